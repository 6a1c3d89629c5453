/*
 * Exposes a campaign manager to the switchover machinery through two handler objects built over
 * the same manager, so both share its lock and its fields. Nearly every handler method takes the
 * manager's lock, checks that the manager has a number list manager, and forwards the call to that
 * manager's switchover controller; the campaign id getter just reads the manager. Around these
 * calls the handlers keep the manager's canNotUpdateListStatesInDB flag. They set it when entering
 * listening or proxying state and clear it when a switchover completes or dialed record and list
 * states have been transferred. The M2P side also records on the manager that a switchover has
 * started.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.M2PHandler;
import com.syratec.cc.campaign.impl.switchover.interfaces.P2MHandler;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.campaign.nlm.interfaces.OnEnterProxyingStateResult;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;

import java.util.Collection;
import java.util.concurrent.locks.Lock;

public class OutboundCampaignSwithoverController implements CampaignSwithoverController {
    /**
     * Built once in the constructor and handed out unchanged by the getter, so every caller sees
     * the same handler.
     */
    private final P2MHandler p2MHandler;
    private final M2PHandler m2PHandler;
    private final BaseOutboundCampaignMgr mgr;

    /**
     * Both handlers take the same manager, so their calls serialize on that manager's single lock.
     */
    OutboundCampaignSwithoverController(BaseOutboundCampaignMgr mgr) {
        this.mgr = mgr;
        p2MHandler = new P2MHandlerImpl(mgr);
        m2PHandler = new M2PHandlerImpl(mgr);
    }

    @Override
    public long getCampaignId() {
        return mgr.getCampaignId();
    }

    @Override
    public M2PHandler getM2PHandler() {
        return m2PHandler;
    }

    @Override
    public P2MHandler getP2MHandler() {
        return p2MHandler;
    }

    /**
     * Handler whose debug messages speak of the maintenance controller and of notifications from
     * the primary host; each method forwards under the manager's lock.
     */
    private static class P2MHandlerImpl implements P2MHandler {
        private final BaseOutboundCampaignMgr mgr;

        P2MHandlerImpl(BaseOutboundCampaignMgr mgr) {
            this.mgr = mgr;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public CRMRecordDialingRestriction getRecordRestrictionForPreview(long campaignId, long crmId, int lastDialedNumberIdx, long crmModificationTime) {
            // Stays null when the manager has no number list manager or the campaign id does not
            // match, and null is what the caller then receives.
            CRMRecordDialingRestriction restriction = null;
            final Lock lock = mgr.getLock();
            lock.lock();
            try {
                if (mgr.log.isDebugEnabled()) {
                    mgr.log.debug("maintenance controller try to handle getRecordRestrictionForPreview() notification from primary host");
                }
                if (mgr.numberListManager != null) {
                    // Requests for another campaign are ignored; for example campaignId 7 against
                    // a manager whose id is 5 yields null.
                    if (campaignId == mgr.getCampaignId()) {
                        restriction = mgr.numberListManager.getSwitchoverController().getRecordRestrictionForPreview(crmId, lastDialedNumberIdx, crmModificationTime);
                    }
                }
            } finally {
                lock.unlock();
            }
            return restriction;
        }


        @Override
        public void onSwitchoverCompleted() {
            if (mgr.log.isDebugEnabled()) {
                mgr.log.debug("maintenance controller handle onSwitchoverCompleted event");
            }

            final Lock lock = mgr.getLock();
            lock.lock();
            try {
                // The flag is cleared even when no number list manager exists, unlike in
                // onDialedRecordsAndListsStatesTransferred.
                mgr.canNotUpdateListStatesInDB = false;
                // the number list manager may be absent on this host
                if (mgr.numberListManager != null) {
                    // This side passes false, while the M2P handler passes true for the same
                    // event.
                    mgr.numberListManager.getSwitchoverController().onSwitchoverCompleted(false);
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Template for the forwarding methods below. execute supplies the locking and the null
         * check, and subclasses supply only the default value and the actual call.
         */
        private abstract class NlmAction<T> {
            abstract T getDefaultValue();

            abstract String wrapMessage(String message);

            abstract T defineAction();

            T execute() {
                final Lock lock = mgr.getLock();
                lock.lock();
                try {
                    if (mgr.log.isDebugEnabled()) {
                        mgr.log.debug("maintenance controller tries to execute the action");
                    }
                    // The default is what the caller gets when the number list manager is absent.
                    T result = getDefaultValue();
                    if (mgr.numberListManager != null) {
                        // defineAction runs only after this null check, so its bodies may
                        // dereference numberListManager directly.
                        result = defineAction();
                    } else if (mgr.log.isDebugEnabled()) {
                        mgr.log.debug("maintenance controller no nlm found, skipping");
                    }
                    if (mgr.log.isDebugEnabled()) {
                        mgr.log.debug("maintenance controller completed");
                    }
                    return result;
                } finally {
                    // Unlocks even when defineAction throws; the exception then reaches the
                    // caller.
                    lock.unlock();
                }
            }
        }

        /**
         * Disposition forwarders share this base, so a missing number list manager yields a fresh
         * empty DispositionResult rather than null.
         */
        private abstract class DispositionAction extends NlmAction<DispositionResult> {
            private String functionName;

            public DispositionAction(String functionName) {
                this.functionName = functionName;
            }

            @Override
            DispositionResult getDefaultValue() {
                return new DispositionResult();
            }

            @Override
            String wrapMessage(String message) {
                // For example, a functionName of "setDisposition" with "no active records" gives
                // "setDisposition: no active records".
                return functionName + ": " + message;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void enterListeningState(final Collection<DialedRecordInfo> recordsInfo) {

            // The Integer result only satisfies the generic type and is discarded.
            new NlmAction<Integer>() {
                @Override
                Integer defineAction() {
                    // The flag is set before the size check, so it becomes true even when no
                    // records are forwarded, but only if a number list manager exists.
                    mgr.canNotUpdateListStatesInDB = true;
                    // Null and empty collections are both treated as having no active records and
                    // are not forwarded.
                    if (recordsInfo != null && recordsInfo.size() >= 1) {
                        mgr.numberListManager.getSwitchoverController().enterListeningState(recordsInfo);
                    } else {
                        if (mgr.log.isDebugEnabled()) {
                            mgr.log.debug(wrapMessage("skipping notification, because no active records"));
                        }
                    }
                    return 0;
                }

                @Override
                Integer getDefaultValue() {
                    return 0;
                }

                @Override
                String wrapMessage(String message) {
                    return "setDialedRecords: " + message;
                }
            }.execute();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public DispositionResult setDisposition(final DispositionedRecord dispositionedRecord) {
            // Each disposition method wraps its single forwarded call in a one-off
            // DispositionAction; the function name only prefixes log messages.
            return new DispositionAction("setDisposition") {
                @Override
                DispositionResult defineAction() {
                    return mgr.numberListManager.getSwitchoverController().setDisposition(dispositionedRecord);
                }
            }.execute();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public DispositionResult dialedRecordUpdateRecordState(final DispositionedRecord dispositionedRecord) {
            return new DispositionAction("dialedRecordUpdateRecordState") {
                @Override
                DispositionResult defineAction() {
                    return mgr.numberListManager.getSwitchoverController().dialedRecordUpdateRecordState(dispositionedRecord);
                }
            }.execute();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public DispositionResult dialedRecordFree(final DispositionedRecord dispositionedRecord) {
            return new DispositionAction("dialedRecordUpdateRecordState") {
                @Override
                DispositionResult defineAction() {
                    return mgr.numberListManager.getSwitchoverController().dialedRecordFree(dispositionedRecord);
                }
            }.execute();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord) {
            return new DispositionAction("dialedRecordSetDisposition") {
                @Override
                DispositionResult defineAction() {
                    return mgr.numberListManager.getSwitchoverController().dialedRecordSetDisposition(dispositionedRecord);
                }
            }.execute();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public DispositionResult dialedRecordSetDisposition(final DispositionedRecord dispositionedRecord,
                                                            final long attachedCrmId, final String number) {
            // This overload also forwards the attached CRM id and the number unchanged.
            return new DispositionAction("dialedRecordSetDisposition") {
                @Override
                DispositionResult defineAction() {
                    return mgr.numberListManager.getSwitchoverController().dialedRecordSetDisposition(
                            dispositionedRecord, attachedCrmId, number);
                }
            }.execute();
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void onAllActiveRecordsDisposed() {
            new NlmAction<Integer>() {
                @Override
                Integer defineAction() {
                    // This side passes false here too.
                    mgr.numberListManager.getSwitchoverController().onAllActiveRecordsDisposed(false);
                    return 0;
                }

                @Override
                Integer getDefaultValue() {
                    return 0;
                }

                @Override
                String wrapMessage(String message) {
                    return "onAllActiveRecordsDisposed: " + message;
                }
            }.execute();
        }

        @Override
        public void onDialedRecordsAndListsStatesTransferred() {
            new NlmAction<Integer>() {
                @Override
                Integer defineAction() {
                    // Cleared inside defineAction, so the flag stays set when no number list
                    // manager exists.
                    mgr.canNotUpdateListStatesInDB = false;
                    mgr.numberListManager.getSwitchoverController()
                            .onDialedRecordsAndListsStatesTransferred(false);
                    return 0;
                }

                @Override
                Integer getDefaultValue() {
                    return 0;
                }

                @Override
                String wrapMessage(String message) {
                    return "onDialedRecordsAndListsStatesTransferred: " + message;
                }
            }.execute();
        }
    }

    /**
     * Handler whose debug messages speak of the primary controller; the manager is kept by
     * AbstractM2PHandler.
     */
    private static class M2PHandlerImpl extends AbstractM2PHandler<BaseOutboundCampaignMgr> {
        M2PHandlerImpl(BaseOutboundCampaignMgr mgr) {
            super(mgr);
        }

        @Override
        public OnEnterProxyingStateResult enterProxyingState() {
            if (mgr.log.isDebugEnabled()) {
                mgr.log.debug("primary controller handle enterProxyingState event");
            }
            final Lock lock = mgr.getLock();
            lock.lock();
            try {
                final OnEnterProxyingStateResult onEnterProxyingStateResult;
                // Without a number list manager the caller gets an empty result instead of null.
                if (mgr.numberListManager != null) {
                    onEnterProxyingStateResult = mgr.numberListManager.getSwitchoverController().enterProxyingState();
                } else {
                    onEnterProxyingStateResult = OnEnterProxyingStateResult.empty();
                }
                // The flag is set after the result is obtained and regardless of whether a number
                // list manager exists.
                mgr.canNotUpdateListStatesInDB = true;
                return onEnterProxyingStateResult;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onSwitchoverCompleted() {
            if (mgr.log.isDebugEnabled()) {
                mgr.log.debug("primary controller handle onSwitchoverCompleted event");
            }
            // The superclass handling runs before the manager's lock is taken.
            super.onSwitchoverCompleted();
            final Lock lock = mgr.getLock();
            try {
                lock.lock();

                if (mgr.numberListManager != null) {
                    mgr.numberListManager.getSwitchoverController().onSwitchoverCompleted(true);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onSwitchoverStarted() {
            if (mgr.log.isDebugEnabled()) {
                mgr.log.debug("primary controller handle onSwitchoverStarted event");
            }
            final Lock lock = mgr.getLock();
            try {
                lock.lock();

                if (mgr.numberListManager != null) {
                    mgr.numberListManager.getSwitchoverController().onSwitchoverStarted();
                }
                // Recorded after forwarding and even when no number list manager is present.
                mgr.isSwitchoverStartedOnPrimary = true;
            } finally {
                lock.unlock();
            }
        }
    }
}
