/*
 * Calls the handler makes through p2MProxy: record disposition operations returning
 * DispositionResult, a preview restriction lookup, CRM change delivery, and switchover events
 * carrying replication positions.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.switchover.interfaces.DbReplicationPosition;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.inf.dc.CRMRecordsResource;

public interface P2MNotifications {

	DispositionResult setDisposition(DispositionedRecord ds);


	DispositionResult dialedRecordFree(DispositionedRecord ds);


	DispositionResult dialedRecordSetDisposition(DispositionedRecord ds);


	DispositionResult dialedRecordSetDisposition(
			DispositionedRecord ds, long dispositionId, String description);


	DispositionResult dialedRecordUpdateRecordState(DispositionedRecord ds);

	/**
	 * Used by preview dialer to implement blocking record.
	 */

	CRMRecordDialingRestriction getRecordRestrictionForPreview(long campaignId, long listId, int id, long crmRecordId);


	void onCrmRecordsChanged(CRMRecordsResource change);
	
	
	/**
	 * M2PNotificationsHandler sends this once per campaign after trying to switch it into proxying
	 * state.
	 */
	void enterListeningState(DialedRecords dialedRecords);
	
	/**
	 * Sent once after all campaigns are processed. The position is either the current replication
	 * position or the empty one.
	 */
	void onAllDialedRecordStatesTransferred(DbReplicationPosition position);
	
	
	void onAllActiveRecordsDisposed(long campaignId, DbReplicationPosition position);
}
