/*
 * Dialing services of a number list manager: handing out the next record to dial, fetching or
 * uploading records for the remote side, and keeping lists and caches in step with record, list
 * and global changes. NumberListManager hands out one instance for local dialing and another for
 * remote dialing.
 */
package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.inf.interfaces.CRMRecord;

public interface DialingController {

	public DialedRecord getRecordForDial();

	public DialedRecord getRemoteDialedRecord(Long recordId);

    DialedRecord uploadDialedRecord(DialedRecordInfo recordInfo);

    public void clearRemoteActiveSet();

	void onRecordAddedToList(long listId, long recordId, boolean isQueueCyclicVirtualList) throws IllegalArgumentException;

	void onRecordRemovedFromList(long listId, long recordId) throws IllegalArgumentException;

	void onUpdateCrmRecord(CRMRecord recordMinimal);

	public void onRemoveCrmRecord(long recordFk);

	public void onGlobalChanges(boolean disableListCaches,boolean restrictionsChanged);

	public boolean dialListsFromBeginning();
	
	/** Preview record retrieval support
	 * @param contentPk
	 * @param crmFk
	 * @return dialing restriction
	 */
	public CRMRecordDialingRestriction getRecordRestrictionForPreview(Long contentPk, long crmFk);

	public int getAndCheckCacheStatus();
}
