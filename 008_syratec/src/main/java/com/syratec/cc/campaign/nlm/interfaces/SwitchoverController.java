package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;

import java.util.Collection;

/**
 * Runs a campaign's part in switchover between hosts: listening, proxying, and disposing of
 * records that crossed over.
 */
public interface SwitchoverController {

	/**
	 * @return p2mProxy that can be used for saving disposition even in listening state
	 */
	P2MProxy getP2MProxy();

	/**
	 * @return switchover state in which campaign is now located
	 */
	SwitchoverState getSwitchoverState();

	/**
	 * Return dialing restriction for a record
	 * This piece of code is out of dialing controller since in some cases
	 * dialing controller may be deactivated while we have no right to discard dialing restrictions.
	 *
	 * @param listId        List to be used in restriction
	 * @param campaignState Campaign state
	 * @param dialedFk      Record which restriction is to be computed
	 * @return Record dialing restriction
	 */
	CRMRecordDialingRestriction getRecordRestrictionForPreview(long listId, int campaignState, long dialedFk) ;

	/**
	 * Notifies switchover controller that switchover was completed or canceled and all channels was dropped out.
	 *
	 * @param switchoverSucceed true if switchover was completed and false otherwise
	 */
	void onSwitchoverCompleted(boolean switchoverSucceed);

	/**
	 * Changes nlm state from primary active to switchover listening.
	 * <b>Note that this method called from gate thread of secondary host</b> and so it shouldn't be no any heavy work.
	 *
	 * @param activeRecordsFromSnapshot active records from channel snapshot
	 */
	void enterListeningState(Collection<DialedRecordInfo> activeRecordsFromSnapshot);

	/**
	 * Sets disposition to record that was not received by secondary on it activation
	 *
	 * @param record record info for which disposition should be set
	 * @return {@code DispositionResult} that indicates setting status
	 * <b>Note:</b> this method is called from dispatcher thread of campaign (which is one to be switched over).
	 */
	DispositionResult setDisposition(DispositionedRecord record);

	/**
	 * Notifies switchover controller that granted record (by local disposition) has no in queue.
	 *
	 * @param record {@code DispositionedRecord} for which no in active set
	 * @return {@code DispositionResult} that indicates notification status
	 *          <b>Note:</b> this method has return value only for code simplification.
	 *                         Return value is always {@link DispositionResult#OK}
	 * </p>
	 * <b>Note:</b> this method is called from dispatcher thread of campaign (which is one to be switched over).
	 */
	DispositionResult dialedRecordFree(DispositionedRecord record);
	
	/**
	 * Works on the same DispositionedRecord as the other dialed-record calls, but updates the
	 * record's state instead of setting a disposition.
	 */
	DispositionResult dialedRecordUpdateRecordState(DispositionedRecord record);

	/**
	 * Sets disposition to record that was granted by the campaign itself.
	 * <p>
	 * If switchover is not about to start from master to slave campaign starts disposition setting immediately.
	 * If switchover is about to start we immediately return {@link DispositionResult#OK} status.
	 *
	 * @param record disposition to be set
	 * @return {@code DispositionResult} that indicates setting status
	 * <b>Note:</b> this method is called from gate thread of campaign (which is one to be maintenance).
	 *                 Plus, only certain implementations of {@link NumberListManager} must be able to call this method.
	 */
	DispositionResult dialedRecordSetDisposition(DispositionedRecord record);

	/**
	 * Sets disposition to record that was not received on secondary before switchover
	 * <p>
	 * If switchover is not about to start from master to slave campaign starts disposition setting immediately.
	 * If switchover is about to start we immediately return {@link DispositionResult#OK} status.
	 *
	 * @param record disposition to be set
	 * @param crmRecordId id of the record to set disposition to
	 * @param params additional params for disposition
	 * @return {@code DispositionResult} that indicates setting status
	 * <b>Note:</b> this method is called from dispatcher thread of campaign (which is one to be switched over).
	 *                  Plus, only certain implementations of {@link NumberListManager} must be able to call this method.
	 */
	DispositionResult dialedRecordSetDisposition(DispositionedRecord record, long crmRecordId, String params);

	/**
	 * Clears phase of campaign after switchover.
	 * <p>
	 * After returning from this method campaign must be ready to work in primary proxying mode.
	 *
	 * @return {@link OnEnterProxyingStateResult} with information that should be reported from secondary to primary.
	 */
	OnEnterProxyingStateResult enterProxyingState();

	/**
	 * Called when switchover begins; isSwitchoverStartedOnPrimary reports whether it began on the
	 * primary host.
	 */
	void onSwitchoverStarted();

	boolean isSwitchoverStartedOnPrimary();

	/**
	 * The flag reports whether every active record was disposed without error.
	 */
	void onAllActiveRecordsDisposed(boolean disposedSuccessfully);

	/**
	 * The flag reports whether dialed records and list states reached the other host.
	 */
	void onDialedRecordsAndListsStatesTransferred(boolean dialedRecordsAndListsStatesTransferred);
}
