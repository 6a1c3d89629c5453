/*
 * Adapts the number list manager to the switchover controller contract, mostly by forwarding calls
 * to the manager, its campaign environment or its remote dialing controller. Event handlers that
 * touch shared manager state take the manager's lock. They log any Throwable instead of rethrowing
 * it, so a failing event does not propagate to the caller. On the non-primary side, the set of
 * records active on the other node is cleared in three cases: at once, after all active records
 * are disposed, or after a delay when switchover completes outside listening state.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;
import com.syratec.cc.campaign.nlm.interfaces.OnEnterProxyingStateResult;
import com.syratec.cc.campaign.nlm.interfaces.SwitchoverController;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.util.LoggerDecorator;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Is used to implement interface @see SwitchoverController which NLM provides to P2MProxy .
 */
public class SwitchoverControllerImpl extends LoggerDecorator implements SwitchoverController {

    /**
     * Supplies the lock, the remote active set and the controllers this class drives. It also
     * serves as this object's logger.
     */
    private final NumberListManagerImpl nlm;
    /**
     * Set to true under the manager lock in onSwitchoverStarted and never reset in this class. It
     * is read without the lock.
     */
    private       boolean               isSwitchoverStartedOnPrimary = false;

    // Seconds to wait after switchover completion before clearing remoteActiveSet.
    private final long WAIT_BEFORE_CLEANING_REMOTE_ACTIVE_SET = 10 * 60L;

    SwitchoverControllerImpl(NumberListManagerImpl nlm) {
        this.nlm = nlm;
        setLogger(nlm);
    }

    @Override
    public SwitchoverState getSwitchoverState() {
        return nlm.campaignEnvironment.getSwitchoverState();
    }

    @Override
    public P2MProxy getP2MProxy() {
        return nlm.campaignEnvironment.getP2MProxy();
    }

    @Override
    public void onSwitchoverCompleted(boolean isPrimary) {

        // The primary side does nothing when switchover completes.
        if (!isPrimary) {
            nlm.lock.lock();
            try {
                // In listening state the remote set is cleared immediately. Otherwise a non-empty
                // set is cleared on the scheduled pool after 600 seconds (10 * 60).
                if (NumberListManager.SwitchoverState.LISTENING == nlm.getSwitchoverState()) {
                    debug("Clear remote active records set");
                    nlm.getRemoteDialingController().clearRemoteActiveSet();
                } else if (nlm.remoteActiveSet.size() > 0) {
                    nlm.campaignEnvironment.getScheduledThreadPool().schedule(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task runs on a pool thread, so it takes the lock itself.
                            // It rechecks the size because onAllActiveRecordsDisposed may already
                            // have emptied the set.
                            nlm.lock.lock();
                            try {
                                if (nlm.remoteActiveSet.size() > 0) {
                                    debug("Clear remote active records set after waiting ",
                                            WAIT_BEFORE_CLEANING_REMOTE_ACTIVE_SET, " sec");
                                    nlm.getRemoteDialingController().clearRemoteActiveSet();
                                }
                            } finally {
                                nlm.lock.unlock();
                            }
                        }
                    }, WAIT_BEFORE_CLEANING_REMOTE_ACTIVE_SET, TimeUnit.SECONDS);
                    debug("Schedule cleaning of remote active records set");
                } else {
                    debug("Remote active records set is empty");
                }
            } finally {
                nlm.lock.unlock();
            }
        }
    }

    @Override
    public void enterListeningState(Collection<DialedRecordInfo> recordsInfo) {
        nlm.enterListeningState(recordsInfo);
    }

    @Override
    public OnEnterProxyingStateResult enterProxyingState() {
        return nlm.enterProxyingState();
    }

    @Override
    public void onSwitchoverStarted() {
        nlm.lock.lock();
        try {
            // The flag is set before the flush, so it reads true even if flushing throws.
            isSwitchoverStartedOnPrimary = true;
            info("Flush all records");
            nlm.cm.flush();
        } catch (Throwable t) {
            error("Processing of onSwitchoverStarted event fails, ", t);
            //TODO: How to handle error on processing of this event?
        } finally {
            nlm.lock.unlock();
        }
    }

    @Override
    public boolean isSwitchoverStartedOnPrimary() {
        return isSwitchoverStartedOnPrimary;
    }

    @Override
    public DispositionResult setDisposition(DispositionedRecord dr) {
        // Unlike the event handlers, this method and the dialed-record calls below take no lock
        // here. They pass the record's fields through unchanged.
        return nlm.getCampaignStateController().remoteSetDisposition(
                dr.dispositionSetting,
                dr.crmFk,
                dr.number,
                dr.shouldChange,
                dr.tryToPutIntoQueues);
    }

    @Override
    public DispositionResult dialedRecordUpdateRecordState(DispositionedRecord dr) {
        // The remote dialed record is looked up by its CRM key on every call, and the result is
        // used directly.
        return nlm.getRemoteDialingController()
                .getRemoteDialedRecord(dr.crmFk)
                .updateRecordState(dr.dispositionSetting, dr.number, dr.shouldChange);
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(DispositionedRecord dr) {
        return nlm.getRemoteDialingController()
                .getRemoteDialedRecord(dr.crmFk)
                .setDisposition(dr.dispositionSetting);
    }

    @Override
    public DispositionResult dialedRecordSetDisposition(
            DispositionedRecord dr, long attachedCrmId, String number
    ) {
        return nlm.getRemoteDialingController()
                .getRemoteDialedRecord(dr.crmFk)
                .setDisposition(dr.dispositionSetting, attachedCrmId, number);
    }

    @Override
    public DispositionResult dialedRecordFree(DispositionedRecord dr) {
        return nlm.getRemoteDialingController()
                .getRemoteDialedRecord(dr.crmFk)
                .free();
    }

    @Override
    public CRMRecordDialingRestriction getRecordRestrictionForPreview(
            long crmId, int lastDialedNumberIdx, long crmModificationTime
    ) {

        // The same crmId is used both for the lookup and as an argument to the found record.
        return nlm.getRemoteDialingController()
                .getRemoteDialedRecord(crmId)
                .getRecordRestrictionForPreview(crmId, lastDialedNumberIdx, crmModificationTime);
    }

    @Override
    public void onAllActiveRecordsDisposed(boolean isPrimary) {
        nlm.lock.lock();
        try {
            // The primary reports to the P2M proxy with this campaign's id. The secondary clears
            // its remote active set only if the set holds entries.
            if (isPrimary) {
                nlm.getSwitchoverController().getP2MProxy()
                        .onAllActiveRecordsDisposed(nlm.campaignEnvironment.getCampaignId());
            } else if (nlm.remoteActiveSet.size() > 0) {
                debug("Clear remote active records set");
                nlm.getRemoteDialingController().clearRemoteActiveSet();
            }
        } catch (Throwable t) {
            error("Processing of onAllActiveRecordsDisposed event fails, ", t);
        } finally {
            nlm.lock.unlock();
        }
    }

    @Override
    public void onDialedRecordsAndListsStatesTransferred(boolean isPrimary) {
        nlm.lock.lock();
        try {
            // Queues are rebuilt with list positions reloaded from the DB only on the non-primary
            // side and only while the manager is running.
            if (!isPrimary && nlm.isRunning()) {
                debug("Reload lists positions from DB and recreate queues");
                nlm.dialingController.reloadQueuesWithSyncListsPositions();
            }
        } catch (Throwable t) {
            error("Processing of onDialedRecordsAndListsStatesTransferred event fails, ", t);
        } finally {
            nlm.lock.unlock();
        }
    }
}
