package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.tts.interfaces.TtsException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;
import javax.ejb.ObjectNotFoundException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

// Woven bodies and logging advice for the speech, TTS voice, IVR script and IVR script icon operations
// of the admin session.
public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

	final Map<Long, RemoteBlockFile> speeches;

	private static final Object createSpeech_aroundBody331$advice(CCAdminSessionImpl session, String ssml,
			JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = Conversions.longObject(createSpeech_aroundBody330(session, ssml, point));
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final RemoteBlockFile getSpeech_aroundBody332(CCAdminSessionImpl session, long fileId,
			JoinPoint point) {
		try {
			session.checkAccessSession();
			if (session.log.isDebugEnabled()) {
				session.log.debug("Attempt to read generated speech file [" + fileId + "]");
			}
			// a generated speech file can be read only once
			RemoteBlockFile bf = session.speeches.remove(fileId);
			if (bf == null) {
				throw new TtsException("can't find file with id " + fileId);
			}
			return bf;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getSpeech_aroundBody333$advice(CCAdminSessionImpl session, long fileId,
			JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getSpeech_aroundBody332(session, fileId, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getTTSVoices_aroundBody334(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return session.ccs.getConfigManager().getTtsVoices().getVoices();
	}

	private static final Object getTTSVoices_aroundBody335$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getTTSVoices_aroundBody334(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final IvrScriptValue createIvrScript_aroundBody336(CCAdminSessionImpl session, String name,
			String data, JoinPoint point) {
		MgrSwitchoverAdminRestrictions.aspectOf()
				.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
		session.checkAccessSession();
		return session.ccs.getConfigManager().createIvrScript(name, data);
	}

	private static final Object createIvrScript_aroundBody337$advice(CCAdminSessionImpl session, String name,
			String data, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = createIvrScript_aroundBody336(session, name, data, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeIvrScript_aroundBody338(CCAdminSessionImpl session, Long idIvrScript,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			if (idIvrScript != null) {
				UserValue user = session.ccs.getObjectsManager().getCache().getUsers().findById(session.userId);

				// partition admins may remove any IVR script
				if (!CCUtilsLight.userHasAnyRole(user, "PartitionAdmin")) {

					session.checkUserCanWriteIvrScript(idIvrScript);
				}
				session.ccs.getConfigManager().removeIvrScript(idIvrScript, session.getRoledUserId());
			} else {
				session.log.debug("Cannot remove IVR script with id null");
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeIvrScript_aroundBody339$advice(CCAdminSessionImpl session, Long idIvrScript,
			JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			removeIvrScript_aroundBody338(session, idIvrScript, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getIvrScripts_aroundBody340(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return session.ccs.getObjectsManager().getCache().getIvrScripts().getValues().stream()
				.filter((i_s) -> session._lambda$getIvrScripts$29(i_s)).collect(Collectors.toList());
	}

	private static final Object getIvrScripts_aroundBody341$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getIvrScripts_aroundBody340(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getLightIvrScripts_aroundBody342(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return session.ccs.getObjectsManager().getCache().getIvrScripts().getValues().stream()
				.map(IvrScriptValue::toLightValue).collect(Collectors.toList());
	}

	private static final Object getLightIvrScripts_aroundBody343$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getLightIvrScripts_aroundBody342(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void saveIvrScript_aroundBody344(CCAdminSessionImpl session, IvrScriptValue ivrScript,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			session.checkUserCanWriteIvrScript(ivrScript.getId());
			session.ccs.getConfigManager().saveIvrScript(ivrScript);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object saveIvrScript_aroundBody345$advice(CCAdminSessionImpl session,
			IvrScriptValue ivrScript, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			saveIvrScript_aroundBody344(session, ivrScript, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getIvrScriptIcons_aroundBody346(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return new ArrayList<>(
				session.ccs.getObjectsManager().getCache().getIvrScriptIcons().getValues());
	}

	private static final Object getIvrScriptIcons_aroundBody347$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getIvrScriptIcons_aroundBody346(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void updateIvrScriptIcon_aroundBody348(CCAdminSessionImpl session,
			IvrScriptIconValue iconValue, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			if (session.ccs.getObjectsManager().getCache().getIvrScripts().findById(iconValue.getId()) == null) {
				throw new ObjectNotFoundException("Object of type " + ObjectType.IVRSCRIPT + " with id = " + iconValue.getId() + " doesn't exist");
			}
			session.checkUserCanWriteIvrScript(iconValue.getId());
			checkIcons(iconValue);

			session.ccs.getConfigManager().updateIvrScriptIcon(iconValue);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateIvrScriptIcon_aroundBody349$advice(CCAdminSessionImpl session,
			IvrScriptIconValue iconValue, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			updateIvrScriptIcon_aroundBody348(session, iconValue, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeIvrScriptIcon_aroundBody350(CCAdminSessionImpl session, Long idIvrScript,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			session.checkUserCanWriteIvrScript(idIvrScript);
			session.ccs.getConfigManager().removeIvrScriptIcon(idIvrScript, session.getRoledUserId());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeIvrScriptIcon_aroundBody351$advice(CCAdminSessionImpl session,
			Long idIvrScript, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			removeIvrScriptIcon_aroundBody350(session, idIvrScript, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final IvrScriptValue getIvrScriptAttributes_aroundBody352(CCAdminSessionImpl session,
			Long idIvrScript, JoinPoint point) {
		try {
			session.checkAccessSession();
			session.checkUserCanReadFullIvrScript(idIvrScript);
			return session.ccs.getConfigManager().getIvrScriptAttributes(session.sessionID, idIvrScript);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getIvrScriptAttributes_aroundBody353$advice(CCAdminSessionImpl session,
			Long idIvrScript, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getIvrScriptAttributes_aroundBody352(session, idIvrScript, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getIvrScriptVariables_aroundBody354(CCAdminSessionImpl session, Long scriptId,
			int type, JoinPoint point) {
		try {
			session.checkAccessSession();
			return new ArrayList<>(session.ccs.getConfigManager().getIvrScriptVariables(scriptId, type));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
