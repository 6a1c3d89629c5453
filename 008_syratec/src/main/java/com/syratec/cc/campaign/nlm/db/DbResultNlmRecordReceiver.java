/*
 * Receives database records for each CRM key, is told when reading for a key ends, and supplies
 * the record ordering.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.nlm.NlmRecord;

import java.util.Comparator;

public interface DbResultNlmRecordReceiver extends DbResultReceiver {

		void onRead(long crmFk, NlmRecord record);

		void onEndReading(long crmFk);

		boolean isReceiverDestroyed();

		Comparator<NlmRecord> getResultComparator();
}
