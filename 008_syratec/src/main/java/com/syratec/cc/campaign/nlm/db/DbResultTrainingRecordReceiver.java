/*
 * Callback invoked with a list id and its training-records table string.
 */
package com.syratec.cc.campaign.nlm.db;

public interface DbResultTrainingRecordReceiver extends DbResultReceiver {

		void onRead(long listId, String tableTrainingRecords);

}
