package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.TaskId;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.interfaces.ConsultCallNotFound;
import com.syratec.inf.interfaces.TransferedCallNotFound;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Agent-side call control: hold, park, transfer, conference. Each operation is a pair of static
 * methods, a body that does the work and an advice wrapper that logs entry and return around it.
 */
public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

    /**
     * Wraps the hold body. The operation returns nothing, so the wrapper always returns null after
     * logging the return.
     */
    private static final Object placeCallOnHold_aroundBody49$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object processObjectRes = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            processObjectRes = null;

            placeCallOnHold_aroundBody48(ajc$this, callSessionId, ajc$jp);

            processObjectRes = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return processObjectRes;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            // Every RuntimeException leaving a body is logged at info level and rewrapped as
            // VCCServerRuntimeException with the same message, so callers see one exception type
            // whatever failed inside.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void takeCallOffHold_aroundBody50(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCallManager().takeCallOffHold(ajc$this.sessionID, callSessionId, ajc$this.userId);
        } catch (Throwable th) {
            // rethrow$ lets checked exceptions from the call manager pass out of a method that
            // declares none; the advice wrapper then catches only the RuntimeException ones.
            throw rethrow$(th);
        }
    }

    private static final Object takeCallOffHold_aroundBody51$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            takeCallOffHold_aroundBody50(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void parkCall_aroundBody52(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("parkCall", callSessionId);
            ajc$this.log.debug("parkCall started");
            ajc$this.checkAccessSession();
            // Limitations are checked only after session access passes, so an invalid session
            // fails before any limitation check runs.
            ajc$this.checkLimitations();

            try {
                ajc$this.ccs.getCallManager().parkCall(ajc$this.sessionID, callSessionId);
                // The local active leg is dropped only after the call manager accepts the park. If
                // parkCall throws, the leg is kept and the exception goes out unchanged.
                ajc$this.dropActiveCallLeg();
            } catch (Exception e) {
                throw e;
            }

            ajc$this.log.debug("parkCall finished");

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object parkCall_aroundBody53$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            parkCall_aroundBody52(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * A parked call is always transferred cold: warmTransfer is fixed to false here, and the
     * remaining arguments pass through to transferEx unchanged.
     */
    private static final void transferParkedCall_aroundBody54(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, Long label, long dispTimeout, JoinPoint tjp) {
        try {
            ajc$this.transferEx(transferedTaskId, target, timeout, false, label, dispTimeout);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transferParkedCall_aroundBody55$advice(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, Long label, long dispTimeout, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transferParkedCall_aroundBody54(ajc$this, transferedTaskId, target, timeout, label, dispTimeout, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Same path as transferParkedCall, but the caller chooses between warm and cold transfer.
     */
    private static final void transfer_aroundBody56(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, boolean warmTransfer, Long label, long dispTimeout, JoinPoint tjp) {
        try {
            ajc$this.transferEx(transferedTaskId, target, timeout, warmTransfer, label, dispTimeout);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transfer_aroundBody57$advice(CCAgentSessionImpl ajc$this, TaskId transferedTaskId, Address target, int timeout, boolean warmTransfer, Long label, long dispTimeout, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transfer_aroundBody56(ajc$this, transferedTaskId, target, timeout, warmTransfer, label, dispTimeout, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void transferComplete_aroundBody58(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("transferComplete", callSessionId);

            ajc$this.checkAccessSession();
            try {
                // The active leg is dropped only once the warm transfer completes. Both not-found
                // cases are logged and rethrown, so the leg stays in place when either the
                // transferred call or the consult call is missing.
                ajc$this.ccs.getCallManager().completeWarmTransfer(callSessionId);

                ajc$this.dropActiveCallLeg();
            } catch (TransferedCallNotFound e) {
                ajc$this.log.info("Can't compelte warm transfer: a call to transfer is not found");
                throw e;
            } catch (ConsultCallNotFound e) {
                ajc$this.log.info("Can't compelte warm transfer: a consult call is not found");
                throw e;
            }

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transferComplete_aroundBody59$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transferComplete_aroundBody58(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void transferCancel_aroundBody60(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("transferCancel", callSessionId);
            ajc$this.checkAccessSession();

            // The session id is resolved to this session's active leg, and that leg is what gets
            // cancelled. No null check is made before handing it to cancelWarmTransfer.
            Call activeCallLeg = ajc$this.getActiveCallLeg(callSessionId);
            ajc$this.ccs.getCallManager().cancelWarmTransfer(activeCallLeg);

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object transferCancel_aroundBody61$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            transferCancel_aroundBody60(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void retrieveCall_aroundBody62(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint tjp) {
        try {

            ajc$this.log("retrieveCall", callSessionId);
            ajc$this.log.debug("retrieveCall started");
            // Uses checkAccess, unlike hold and park, which use checkAccessSession. The session
            // itself is passed to retrieveCall along with the user id.
            ajc$this.checkAccess();
            ajc$this.ccs.getCallManager().retrieveCall(ajc$this, callSessionId, ajc$this.userId);

            ajc$this.log.debug("retrieveCall finished");

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object retrieveCall_aroundBody63$advice(CCAgentSessionImpl ajc$this, String callSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            retrieveCall_aroundBody62(ajc$this, callSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CallInfo conferenceIn_aroundBody64(CCAgentSessionImpl ajc$this, String callSessionId, Address destination, boolean warm, boolean sendCallerInfo, JoinPoint tjp) {
        try {
            CallInfo call = null;
            ajc$this.log("conferenceIn", callSessionId, destination, warm, sendCallerInfo);

            // A null destination is rejected before any access or permission check, because the
            // later checks read its type.
            if (destination == null) {
                throw new Exception("No address specified to conference in");
            }
            ajc$this.checkAccessSession();
            // Limitations apply only when the conference target is external; agent and other
            // internal targets skip that check.
            if (destination.getType() == Address.Type.EXTERNAL) {
                ajc$this.checkLimitations();
            }

            // The DNC check and the per-type conference permission run for every destination type,
            // and both run before the station test.
            ajc$this.checkDNCAddress(destination);
            ajc$this.checkConferenceInPerm(destination.getType());

            if (ajc$this.isStationAllocated()) {
                // An agent cannot conference in themselves: the target agent id is compared with
                // this session's user id.
                if (destination.getType() == Address.Type.AGENT && destination.getAgent().getAgentId() == ajc$this.getUserId().longValue()) {
                    ajc$this.log.warn("You can not add yourself to conference.");
                    throw new Exception("You can not add yourself to conference.");
                } else {
                    call = ajc$this.ccs.getConferenceController().conferenceIn(callSessionId, destination, warm, sendCallerInfo);
                }
                return call;
            }

            // Reached only when no station is allocated, so conferencing in always needs a
            // station.
            throw new Exception("User not at a station");
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object conferenceIn_aroundBody65$advice(CCAgentSessionImpl ajc$this, String callSessionId, Address destination, boolean warm, boolean sendCallerInfo, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);

            // The only wrapper here that returns the body's result, the CallInfo from the
            // conference controller.
            o = conferenceIn_aroundBody64(ajc$this, callSessionId, destination, warm, sendCallerInfo, ajc$jp);

            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void completeConference_aroundBody66(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, JoinPoint tjp) {
        try {
            ajc$this.log("completeConference", conferenceCallSessionId);

            ajc$this.checkAccess();
            // Completing a conference checks user access, service state and session validity in
            // that order before calling the controller. addCallToConference follows the same
            // order.
            ajc$this.ccs.checkServiceState();

            ajc$this.ccs.checkForValidSession(ajc$this.sessionID);

            ajc$this.ccs.getConferenceController().completeConference(conferenceCallSessionId);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object completeConference_aroundBody67$advice(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            completeConference_aroundBody66(ajc$this, conferenceCallSessionId, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void addCallToConference_aroundBody68(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, String callSessionIdToAdd, JoinPoint tjp) {
        try {
            ajc$this.log("addCallToConference", conferenceCallSessionId, callSessionIdToAdd, ajc$this.username);

            ajc$this.checkAccess();
            ajc$this.ccs.checkServiceState();

            ajc$this.ccs.checkForValidSession(ajc$this.sessionID);

            ajc$this.ccs.getConferenceController().addCallToConference(conferenceCallSessionId, callSessionIdToAdd);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object addCallToConference_aroundBody69$advice(CCAgentSessionImpl ajc$this, String conferenceCallSessionId, String callSessionIdToAdd, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            addCallToConference_aroundBody68(ajc$this, conferenceCallSessionId, callSessionIdToAdd, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCallFromConference_aroundBody70(CCAgentSessionImpl ajc$this, String callSessionId, String callSessionIdToRemove, boolean park, JoinPoint tjp) {
        try {
            ajc$this.log("removeCallFromConference", callSessionId, callSessionIdToRemove, park, ajc$this.username);
            ajc$this.checkAccessSession();


            try {
                // If this session holds an active leg for the call, removal goes through that leg.
                // Otherwise it falls back to removal by session id, so it still works when this
                // session has no local leg for the call.
                Call activeCall = ajc$this.getActiveCallLeg(callSessionId);
                if (activeCall != null) {
                    ajc$this.ccs.getConferenceController().removeFromConference(activeCall, callSessionIdToRemove, park);
                } else {
                    ajc$this.ccs.getConferenceController().removeCallFromConference(callSessionId, callSessionIdToRemove, park);
                }


            } catch (Exception e) {
                // Removal failures are logged here at info level and rethrown unchanged. The
                // wrapper then logs them again and wraps them.
                ajc$this.log.info("can't remove call from conference", e);
                throw e;
            }

        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object removeCallFromConference_aroundBody71$advice(CCAgentSessionImpl ajc$this, String callSessionId, String callSessionIdToRemove, boolean park, JoinPoint ajc$jp, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint);
            o = null;

            removeCallFromConference_aroundBody70(ajc$this, callSessionId, callSessionIdToRemove, park, ajc$jp);

            o = null;
            UIClientLogger.logReturn(thisJoinPoint);
            return o;
        } catch (RuntimeException e) {
            ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(ajc$aspectInstance.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }

    }
}
