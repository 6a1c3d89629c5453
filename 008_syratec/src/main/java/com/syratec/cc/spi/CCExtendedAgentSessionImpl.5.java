package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.inf.interfaces.CallHistoryItemLookupResult;
import com.syratec.inf.interfaces.CallHistorySearchCriteria;
import com.syratec.inf.interfaces.PersonalCallCounters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Each *_aroundBody method holds the body of a session method; its *$advice companion logs the
// invocation and return, and turns runtime exceptions into VCCServerRuntimeException.
public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {

	private static final Object createFdmUserGroupValue_aroundBody25$advice(UserGroupFullValue userGroupFullValue, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			// Only RuntimeException is caught below; checked exceptions and Errors pass through
			// unlogged and unwrapped. Unlike the other advice methods, this one gets no session
			// argument, so the log prefix comes only from adviceJoinPoint.getThis().
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = createFdmUserGroupValue_aroundBody24(userGroupFullValue, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			// This is logged at info, not error. The log ID prefix is built from the intercepted
			// object, so entries from one session can be grouped.
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			// The original message is kept and the caught exception becomes the cause, so callers
			// see a single exception type while the stack trace survives.
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final AgentCampaignValue getCampaignById_aroundBody26(CCExtendedAgentSessionImpl session, long id, JoinPoint joinPoint) {
		// The access check runs before the cache is read, so a session that fails it never reaches
		// campaign data.
		session.checkAccessSession();
		return createAgentCampaignValue(findById(session.ccs.getObjectsManager().getCache().getCampaigns(), id));
	}

	private static final Object getCampaignById_aroundBody27$advice(CCExtendedAgentSessionImpl session, long id, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = getCampaignById_aroundBody26(session, id, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Lookup is by name over the same cached campaign collection that getCampaignById searches by
	 * id. Both build the result through createAgentCampaignValue.
	 */
	private static final AgentCampaignValue getCampaignByName_aroundBody28(CCExtendedAgentSessionImpl session, String name, JoinPoint joinPoint) {
		session.checkAccessSession();
		return createAgentCampaignValue(findByName(session.ccs.getObjectsManager().getCache().getCampaigns(), name));
	}

	private static final Object getCampaignByName_aroundBody29$advice(CCExtendedAgentSessionImpl session, String name, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = getCampaignByName_aroundBody28(session, name, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final PersonalCallCounters getPersonalCallCounters_aroundBody30(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			// The user comes from the session, not from the criteria, so callers cannot ask for
			// another user's counters.
			return session.ccs.getCRMManager().getPersonalCallCounters(session.userId, criteria);
		} catch (Throwable undeclared) {
			// Any Throwable from the access check or the CRM manager is handed to rethrow$. The
			// result is thrown, so the method never falls through without a return value.
			throw rethrow$(undeclared);
		}
	}

	private static final Object getPersonalCallCounters_aroundBody31$advice(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = getPersonalCallCounters_aroundBody30(session, criteria, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CallHistoryItemLookupResult getCallHistory_aroundBody32(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			return session.ccs.getCRMManager().getCallHistory(session.userId, criteria);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getCallHistory_aroundBody33$advice(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = getCallHistory_aroundBody32(session, criteria, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * sessionId here is the call session being looked up. It is a different value from
	 * session.sessionID, which identifies this agent session.
	 */
	private static final CallHistoryItemLookupResult.CallHistoryItem getCallSession_aroundBody34(CCExtendedAgentSessionImpl session, long sessionId, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			return session.ccs.getCRMManager().getCallSession(session.userId, sessionId);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getCallSession_aroundBody35$advice(CCExtendedAgentSessionImpl session, long sessionId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = getCallSession_aroundBody34(session, sessionId, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CallbackValue getCallback_aroundBody36(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint) {
		session.checkAccessSession();
		// Callback reads and removals pass both the agent session ID and the user ID.
		return session.ccs.getConfigManager().getCallbackManager().getCallback(
				session.sessionID, session.userId, callbackId);
	}

	private static final Object getCallback_aroundBody37$advice(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = getCallback_aroundBody36(session, callbackId, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CallbackValue removeCallback_aroundBody38(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint) {
		session.checkAccessSession();
		// The id is boxed to Long for removeCallback; removeCallbacks takes the caller's
		// collection as given.
		return session.ccs.getConfigManager().getCallbackManager().removeCallback(
				session.sessionID, session.userId, Long.valueOf(callbackId));
	}

	private static final Object removeCallback_aroundBody39$advice(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = removeCallback_aroundBody38(session, callbackId, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection removeCallbacks_aroundBody40(CCExtendedAgentSessionImpl session, Collection callbackIds, JoinPoint joinPoint) {
		session.checkAccessSession();
		return session.ccs.getConfigManager().getCallbackManager().removeCallbacks(
				session.sessionID, session.userId, callbackIds);
	}

	private static final Object removeCallbacks_aroundBody41$advice(CCExtendedAgentSessionImpl session, Collection callbackIds, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = removeCallbacks_aroundBody40(session, callbackIds, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection updateCallbacks_aroundBody42(CCExtendedAgentSessionImpl session, Collection callbacks, JoinPoint joinPoint) {
		session.checkAccessSession();
		// Unlike the other callback calls, updateCallbacks is given the session's username rather
		// than its userId.
		return session.ccs.getConfigManager().getCallbackManager().updateCallbacks(
				session.sessionID, callbacks, session.username);
	}

	private static final Object updateCallbacks_aroundBody43$advice(CCExtendedAgentSessionImpl session, Collection callbacks, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = updateCallbacks_aroundBody42(session, callbacks, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final VoicemailValue updatePersonalVoicemailWithResult_aroundBody44(CCExtendedAgentSessionImpl session, long voicemailId, String number, String comment, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			// The voicemail is addressed by voicemailId together with the session's userId, so the
			// call only names voicemails under this session's user.
			return session.ccs.getVoicemailManager().updatePersonalVoicemail(voicemailId, session.userId, number, comment);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object updatePersonalVoicemailWithResult_aroundBody45$advice(CCExtendedAgentSessionImpl session, long voicemailId, String number, String comment, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = updatePersonalVoicemailWithResult_aroundBody44(session, voicemailId, number, comment, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Requires promptIds to be non-null and to hold only Long values. A null collection, a null
	 * element or a non-Long element throws a RuntimeException, which the advice wraps.
	 */
	private static final Collection getPrompts_aroundBody46(CCExtendedAgentSessionImpl session, Collection promptIds, JoinPoint joinPoint) {
		session.checkAccessSession();

		// The result keeps the order and the size of the input: one converted entry per id,
		// duplicates included. An empty input gives an empty list, and the access check still
		// runs.
		ArrayList result = new ArrayList(promptIds.size());

		Iterator iterator = promptIds.iterator();
		while (iterator.hasNext()) {
			Long promptId = (Long) iterator.next();
			// The prompt cache is fetched again for every id instead of once before the loop.
			result.add(AgentObjectsConvertor.convert(findById(session.ccs.getObjectsManager().getCache().getPrompts(),
					promptId.longValue())));
		}
		return result;
	}

	private static final Object getPrompts_aroundBody47$advice(CCExtendedAgentSessionImpl session, Collection promptIds, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			Object value = getPrompts_aroundBody46(session, promptIds, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void resumePlaying_aroundBody48(CCExtendedAgentSessionImpl session, String callId, JoinPoint joinPoint) {
		// The check comes before the call lookup, so a session that fails it cannot learn whether
		// a call ID exists.
		session.checkAccessSession();

		Call call = session.ccs.getCallManager().getCallByID(callId);
		// An unknown call ID is logged as an error and the method returns normally, so the caller
		// gets no exception and cannot tell this case apart from success.
		if (call == null) {
			session.log.error("Can't find call for id " + callId);
			return;
		}
		call.resumePromptPlaying();
	}

	/**
	 * The body returns void, so this advice always returns null after logging the return.
	 */
	private static final Object resumePlaying_aroundBody49$advice(CCExtendedAgentSessionImpl session, String callId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			resumePlaying_aroundBody48(session, callId, joinPoint);
			Object value = null;
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}
}
