/*
 * Implements every P2MHandler method as a no-op: methods that return a value give null and signal
 * methods do nothing, so a subclass overrides only the calls it needs.
 */
package com.syratec.cc.campaign.impl.switchover.interfaces;

import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;

import java.util.Collection;

/**
 * This class provides default implementation of P2MHandler  
 */
public class P2MHandlerHelper implements P2MHandler {

    /**
     * Null here means no restriction object at all, so callers relying on this default must handle
     * null.
     */
    @Override
    public CRMRecordDialingRestriction getRecordRestrictionForPreview(long campaignId, long crmId, int lastDialedNumberIdx, long crmModificationTime) {
        return null;
    }

    @Override
    public void onSwitchoverCompleted() {
    }

    /**
     * The given records are ignored; nothing is stored and no state changes.
     */
    @Override
    public void enterListeningState(Collection<DialedRecordInfo> recordsInfo) {

    }

    /**
     * Like every disposition call in this class, ignores the record and returns null instead of a
     * DispositionResult.
     */
    @Override
    public DispositionResult dialedRecordFree(DispositionedRecord dispositionedRecord) {
        return null;
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(DispositionedRecord dispositionedRecord) {
        return null;
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(DispositionedRecord dispositionedRecord, long attachedCrmId, String number) {
        return null;
    }

    @Override
    public DispositionResult dialedRecordUpdateRecordState(DispositionedRecord dispositionedRecord) {
        return null;
    }

    @Override
    public DispositionResult setDisposition(DispositionedRecord dispositionedRecord) {
        return null;
    }

    /**
     * These signal methods keep no state, so calling them repeatedly or in any order has no
     * effect.
     */
    @Override
    public void onAllActiveRecordsDisposed() {
    }
	@Override
	public void onDialedRecordsAndListsStatesTransferred() {
	}
}
