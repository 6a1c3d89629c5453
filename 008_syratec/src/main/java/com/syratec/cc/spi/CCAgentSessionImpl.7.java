package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.TaskId;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.gast.AgentPresence;
import com.syratec.gast.AgentPresenceUtils;
import com.syratec.inf.interfaces.AgentApplicationType;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;

public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {
    private Call callLeg;

	/**
	 * Body of changeReadyState. Builds one presence map for call, preview and voicemail readiness
	 * and sends it either as a deferred or an immediate update. Any exception from the presence
	 * manager is logged and swallowed here, so the wrapping advice only sees exceptions from the
	 * access check or from the fallback lookup.
	 */
	private static final StateUpdate changeReadyState_aroundBody8(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			boolean immediately, StateUpdateSource source,
			JoinPoint thisJoinPoint) {

		// Runs before any presence change, so a session that fails the check changes nothing.
		session.checkAccessSession();
		
		boolean call = callReady;
		boolean voicemail = vmReady;
		
		Map<String, Boolean> presenceUpdate = new HashMap<>();
		// PREVIEW always follows the call flag, so an agent can never be ready for preview tasks
		// without also being ready for calls, or the reverse.
		presenceUpdate.put(AcdTaskType.CALL.toString(), call);
		presenceUpdate.put(AcdTaskType.PREVIEW.toString(), call);
		presenceUpdate.put(AcdTaskType.VOICEMAIL.toString(), voicemail);		
		
		try {
			if (!immediately) {
				// The reasonId is sent as its decimal string, so 42 becomes "42"; the manager may
				// defer the change, which is why a current and a future presence come back.
				AgentPresence presenceUpdated = session.ccs.getAgentPresenceManager().setAgentPresence(
						session.userId.toString(), 
						presenceUpdate, 
						Long.toString(reasonId));

				Set<AcdTaskType> presenceCurrent = AgentPresenceUtils.makeMaskedPresence(presenceUpdated.getCurrentPresence());
				
				// A null future presence means no pending change; the future ReadyState and the
				// delay are then passed as null as well.
				Set<AcdTaskType> presenceFuture = null != presenceUpdated.getFuturePresence() 
						? AgentPresenceUtils.makeMaskedPresence(presenceUpdated.getFuturePresence())
						: null;
				
				// Readiness is read from the masked current presence returned by the manager, not
				// from the arguments, so the result can differ from what was asked. Only CALL and
				// VOICEMAIL are checked; PREVIEW is not reported back.
				return new StateUpdate(
						new StateUpdate.ReadyState(
								presenceCurrent.contains(AcdTaskType.CALL),
								presenceCurrent.contains(AcdTaskType.VOICEMAIL),
										AgentPresenceUtils.evalLegacyReasonId(presenceUpdated.getCurrentPresence(), presenceUpdated.getCurrentReason())),
						null != presenceFuture ? new StateUpdate.ReadyState(
								presenceFuture.contains(AcdTaskType.CALL),
								presenceFuture.contains(AcdTaskType.VOICEMAIL),
								AgentPresenceUtils.evalLegacyReasonId(presenceUpdated.getFuturePresence(), presenceUpdated.getFutureReason())) : null,
						null != presenceUpdated.getFutureTs() ? presenceUpdated.getFutureTs() - presenceUpdated.getCurrentTs() : null,
						presenceUpdated.isGracefulModeOn(),
						source);
			} else {
				AgentPresence presenceUpdated = session.ccs.getAgentPresenceManager().setAgentPresenceImmediately(
						session.userId.toString(), 
						presenceUpdate,
						Long.toString(reasonId));
				
				// The immediate path echoes the requested flags and reasonId rather than reading
				// them back from the returned presence, and never reports a future state or delay;
				// only the graceful-mode flag comes from the manager's answer.
				return new StateUpdate(
						new StateUpdate.ReadyState(call, voicemail, reasonId),
						null,
						null,
						presenceUpdated.isGracefulModeOn(),
						source);
			}
		} catch (Exception e) {
			// A failed presence update still returns a StateUpdate instead of throwing; it is
			// rebuilt from the agent state manager's stored value, so callers see the state that
			// actually holds, never the requested one, and graceful mode is reported off.
			session.log(e);
			
			// restore agent session ready state from current state
			AgentStateValue agentStateValue = session.ccs.getAgentStateManager().getAgentStateValue(session.userId);
			return new StateUpdate(
					new StateUpdate.ReadyState(agentStateValue.isReadyForCalls(), agentStateValue.isReadyForVMs(), agentStateValue.getReasonId()),
					null,
					null,
					false,
					source);
		}		
	}

	/**
	 * Around advice for changeReadyState. Every wrapper below follows the same pattern: log entry,
	 * run the body, log return, and turn any RuntimeException into a VCCServerRuntimeException
	 * after logging it with the session prefix. Checked exceptions are not caught here and pass
	 * through unchanged.
	 */
	private static final Object changeReadyState_aroundBody9$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId,
			final boolean immediately, StateUpdateSource source, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			// The body receives preJoinPoint, while the logging calls use thisJoinPoint049.
			result = changeReadyState_aroundBody8(session, callReady, vmReady, reasonId, immediately, source, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			// The original exception is kept as the cause and its message is reused, so callers
			// still see the root failure.
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * changeReadyState with three flags: a deferred update attributed to the agent.
	 */
	private static final StateUpdate changeReadyState_aroundBody10(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			JoinPoint thisJoinPoint) {

		return session.changeReadyState(callReady, vmReady, reasonId, false, StateUpdateSource.AGENT);
	}

	private static final Object changeReadyState_aroundBody11$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = changeReadyState_aroundBody10(session, callReady, vmReady, reasonId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Same as the three-argument changeReadyState except that immediately is true, so the manager
	 * applies the change at once and no future state is returned.
	 */
	private static final StateUpdate changeReadyStateImmediately_aroundBody12(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			JoinPoint thisJoinPoint) {

		return session.changeReadyState(callReady, vmReady, reasonId, true, StateUpdateSource.AGENT);
	}

	private static final Object changeReadyStateImmediately_aroundBody13$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = changeReadyStateImmediately_aroundBody12(session, callReady, vmReady, reasonId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The body is identical to changeReadyState, a deferred update from the agent; nothing here
	 * ties it to the end of a call beyond the manager's own deferral.
	 */
	private static final StateUpdate changeReadyStateAtEndOfCall_aroundBody14(CCAgentSessionImpl session,
			boolean callReady, boolean vmReady, long reasonId,
			JoinPoint thisJoinPoint) {

		return session.changeReadyState(callReady, vmReady, reasonId, false, StateUpdateSource.AGENT);
	}

	private static final Object changeReadyStateAtEndOfCall_aroundBody15$advice(final CCAgentSessionImpl session,
			final boolean callReady, final boolean vmReady, final long reasonId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = changeReadyStateAtEndOfCall_aroundBody14(session, callReady, vmReady, reasonId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of setActiveSkills. For AGENT_PLUS and CRM integration clients the skills are first
	 * mirrored to the graceful mode manager as strings; the ACD manager is then updated for every
	 * application type.
	 */
	private static final Collection setActiveSkills_aroundBody16(CCAgentSessionImpl session,
			Collection<Long> activeSkills, JoinPoint thisJoinPoint) {

		session.log("setActiveSkills", activeSkills);
        session.checkAccessSession();
        
        AgentApplicationType appType = session.getApplicationType();
        
        if (AgentApplicationType.AGENT_PLUS == appType || AgentApplicationType.CRM_INTEGRATIONS.contains(appType)) {
        	
        	// Skill ids become decimal strings, e.g. 17L becomes "17". Collecting into a set drops
        	// duplicate ids.
        	Set<String> skills = activeSkills.stream()
        		.map(Object::toString)
        		.collect(Collectors.toSet());
        		
        	// A failure in the graceful mode manager is only logged, so the ACD update below still
        	// runs and the two stores can disagree.
        	try {
        		session.ccs.getGracefulModeManager().setAgentSkills(session.userId.toString(), skills);
        	} catch (Exception e) {
        		session.log("error", e);
        	}
        }
        
        // The collection returned by the ACD manager is what the caller gets.
        return session.ccs.getACDManager().setActiveSkills(session.userId, activeSkills);
	}

	private static final Object setActiveSkills_aroundBody17$advice(final CCAgentSessionImpl session,
			final Collection<Long> activeSkills, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = setActiveSkills_aroundBody16(session, activeSkills, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Reports a bad JMS connection for this session's username. Unlike most bodies it skips
	 * checkAccessSession.
	 */
	private static final void logBadJmsConnection_aroundBody18(CCAgentSessionImpl session,
			JoinPoint thisJoinPoint) {

		session.ccs.logBadJmsConnection(session.username);
	}

	private static final Object logBadJmsConnection_aroundBody19$advice(final CCAgentSessionImpl session,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			logBadJmsConnection_aroundBody18(session, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the CRM manager's number names after the access check.
	 */
	private static final String[] getNumberNames_aroundBody20(CCAgentSessionImpl session,
			JoinPoint thisJoinPoint) {

		session.checkAccessSession();
		return session.ccs.getCRMManager().getNumberNames();
	}

	private static final Object getNumberNames_aroundBody21$advice(final CCAgentSessionImpl session,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			result = getNumberNames_aroundBody20(session, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Test calls go to this session's own user id.
	 */
	private static final void requestTestCall_aroundBody22(CCAgentSessionImpl session,
			JoinPoint thisJoinPoint) {
		try {
			session.checkAccessSession();
			session.ccs.getCallManager().createTestCall(session.getUserId());
		} catch (Throwable undeclared$) {
			// checked exceptions are passed on undeclared
			throw rethrow$(undeclared$);
		}
	}

	private static final Object requestTestCall_aroundBody23$advice(final CCAgentSessionImpl session,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			requestTestCall_aroundBody22(session, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of taskAccepted. The ACD accept runs first; the call leg is looked up by the same call
	 * session id only after that, and is stored only if the call manager knows it.
	 */
	private static final void taskAccepted_aroundBody24(CCAgentSessionImpl session, TaskId taskId,
			long offerId, boolean playTone, boolean placeOnHold, JoinPoint thisJoinPoint) {
		try {
			session.log.debug("taskAccepted started");
			session.checkAccessSession();
			session.ccs.getACDManager().acceptTask(session, taskId.getCallSessionId(), offerId, playTone, placeOnHold);
			Call call = session.ccs.getCallManager().getCallByID(taskId.getCallSessionId());
			// If no call is found the previously active call leg stays as it was.
			if (call != null) {
				session.setActiveCallLeg(call);
			}
			session.log.debug("taskAccepted finished");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object taskAccepted_aroundBody25$advice(final CCAgentSessionImpl session,
			final TaskId taskId, final long offerId, final boolean playTone, final boolean placeOnHold,
			final JoinPoint preJoinPoint, final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			taskAccepted_aroundBody24(session, taskId, offerId, playTone, placeOnHold, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Rejects the offer for this user; the task is identified only by its call session id and the
	 * offer id.
	 */
	private static final void taskRejected_aroundBody26(CCAgentSessionImpl session, TaskId taskId,
			long offerId, JoinPoint thisJoinPoint) {
		session.checkAccessSession();
		session.ccs.getACDManager().rejectTask(session.getUserId(), taskId.getCallSessionId(), offerId);
	}

	private static final Object taskRejected_aroundBody27$advice(final CCAgentSessionImpl session,
			final TaskId taskId, final long offerId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			taskRejected_aroundBody26(session, taskId, offerId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of callDisconnected. The access check runs outside the try, so its failures are not
	 * logged as a disconnect error.
	 */
	private static final void callDisconnected_aroundBody28(CCAgentSessionImpl session, String callSessionId,
			JoinPoint thisJoinPoint) {
		session.log("callDisconnected", callSessionId);
		session.checkAccessSession();
		try {
			Call callLeg = session.getActiveCallLeg(callSessionId);
			// When no active leg matches the id, the disconnect is still sent using the raw call
			// session id, so the request is never dropped silently.
			if (callLeg != null) {
				session.ccs.getCallManager().callDisconnected(session.userId, callLeg);
			} else {
				session.log.warn("Could not get active call leg, try use call session id " + callSessionId);
				session.ccs.getCallManager().callDisconnected(session.userId, callSessionId);
			}
		} catch (RuntimeException e) {
			session.log.error("can't disconnect: ", e);
			throw e;
		}
	}

	private static final Object callDisconnected_aroundBody29$advice(final CCAgentSessionImpl session,
			final String callSessionId, final JoinPoint preJoinPoint,
			final UIClientLogger aspectInstance,
			final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure,
			final org.aspectj.lang.JoinPoint thisJoinPoint049) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint049);
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2 = ajc$aroundClosure;
			callDisconnected_aroundBody28(session, callSessionId, preJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint049);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger
					.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint049.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append(
					"RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

}
