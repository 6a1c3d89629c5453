/*
 * Implements the P2MProxy API used by campaigns and the dialer by delegating each call to a
 * P2MNotifications instance with the same arguments and returning its result unchanged. The only
 * added work is in onAllActiveRecordsDisposed, which supplies a replication position. Failure
 * handling and defaults are left to the wrapped instance.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;

/*
 * Реализует API проокси используемого кампаниями и дилером для выполнения удаленных запросов.
 */
class P2MProxyAdapder implements P2MProxy {

    /**
     * Every call goes to this instance, so its failure handling decides what callers receive.
     */
    private final P2MNotifications proxy;

    private final SwitchoverEnvironment environment;

    P2MProxyAdapder(final SwitchoverEnvironment environment, final P2MNotifications proxy) {
        this.proxy = proxy;
        this.environment = environment;
    }

    @Override
    public CRMRecordDialingRestriction getRecordRestrictionForPreview(final long campaignId, final long crmId, final int lastDialedNumberIdx, final long crmModificationTime) {
        return proxy.getRecordRestrictionForPreview(campaignId, crmId, lastDialedNumberIdx, crmModificationTime);
    }

    @Override
    public DispositionResult setDisposition(final DispositionedRecord dispositionedRecord) {
        return proxy.setDisposition(dispositionedRecord);
    }

    @Override
    public DispositionResult dialedRecordFree(final DispositionedRecord dispositionedRecord) {
        return proxy.dialedRecordFree(dispositionedRecord);
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord) {
        return proxy.dialedRecordSetDisposition(dispositionedRecord);
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord, final long attachedCrmId, final String number) {
        return proxy.dialedRecordSetDisposition(dispositionedRecord, attachedCrmId, number);
    }

    @Override
    public DispositionResult dialedRecordUpdateRecordState(final DispositionedRecord dispositionedRecord) {
        return proxy.dialedRecordUpdateRecordState(dispositionedRecord);
    }

    @Override
    public void onAllActiveRecordsDisposed(final long campaignId) {
        // P2MProxy passes only the campaign id, so the current replication position is read from
        // the environment at call time and sent along with it.
        proxy.onAllActiveRecordsDisposed(campaignId, environment.getDbReplicationHelper().getCurrentReplicationPosition());
    }

}
