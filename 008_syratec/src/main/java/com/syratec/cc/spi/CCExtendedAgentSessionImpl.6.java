package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.UnifiedCommunicationsManager;
import com.syratec.cc.interfaces.AgentEventSoundType;
import com.syratec.cc.interfaces.AgentSettings;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.UnifiedCommunication;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.CustomerLocalHomes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.ejb.ObjectNotFoundException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

/**
 * Agent session operations beyond the base agent session. Each operation is split into a body that
 * does the work and an advice wrapper around it. Most bodies call checkAccessSession before
 * touching any manager.
 */
public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {

	/**
	 * Plays the prompt and returns its duration. Every failure, checked or not, goes through
	 * rethrow$, so the method declares no checked exceptions.
	 */
	private static final long playPromptWithDuration_aroundBody50(CCExtendedAgentSessionImpl self, String callId,
			long promptId, JoinPoint point) {
		try {
			self.checkAccessSession();
			return self.playPromptImpl(promptId).getDuration();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Each *$advice method logs the call and its return, and wraps runtime failures for the UI client.
	private static final Object playPromptWithDuration_aroundBody51$advice(CCExtendedAgentSessionImpl self,
			String callId, long promptId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// The body returns a primitive long, so it is boxed here because the wrapper returns
			// Object.
			o = Conversions.longObject(playPromptWithDuration_aroundBody50(self, callId, promptId, thisJoinPoint));
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Works like playPromptWithDuration, but for a recording. The value returned is the duration
	 * reported by playRecordingImpl.
	 */
	private static final long playRecordingWithDuration_aroundBody52(CCExtendedAgentSessionImpl self, String callID,
			long recordingID, JoinPoint point) {
		try {
			self.checkAccessSession();
			return self.playRecordingImpl(recordingID).getDuration();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object playRecordingWithDuration_aroundBody53$advice(CCExtendedAgentSessionImpl self,
			String callID, long recordingID, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// The long duration is boxed so the wrapper can return it as Object.
			o = Conversions.longObject(playRecordingWithDuration_aroundBody52(self, callID, recordingID,
					thisJoinPoint));
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns one page of active agents, starting at from and holding at most limit of them. The
	 * filter comes from _lambda$getActiveAgents$7, and the shared getActiveAgents overload does
	 * the paging.
	 */
	private static final Collection getActiveAgents_aroundBody54(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint point) {
		// The access check runs before anything is logged or read, so a rejected session leaves no
		// "Attempting" line.
		self.checkAccessSession();
		self.log.info("Attempting to getActiveAgents: " + from + ", " + limit);
		return self.getActiveAgents(from, limit, user -> _lambda$getActiveAgents$7(user));
	}

	private static final Object getActiveAgents_aroundBody55$advice(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getActiveAgents_aroundBody54(self, from, limit, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a new event sound resource and stores it through the custom resources manager. It
	 * returns the object the manager gives back, not the local one built here.
	 */
	private static final CustomResourceValue createEventSoundResource_aroundBody56(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, String filename, JoinPoint point) {
		self.checkAccessSession();
		CustomResourceValue resource = new CustomResourceValue();
		// The resource name is derived from the event type, so each event type gets its own name
		// pattern.
		resource.setName(self.createEventSoundResourceName(eventType));
		resource.setFilename(filename);
		resource.setType(CustomResourceValue.Type.EVENT_SOUND);
		return self.ccs.getCustomResourcesManager().createCustomResource(resource);
	}

	private static final Object createEventSoundResource_aroundBody57$advice(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, String filename, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = createEventSoundResource_aroundBody56(self, eventType, filename, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Uploads the content for a resource that was created earlier. Checked failures are rethrown
	 * through rethrow$.
	 */
	private static final UploadFile uploadEventSound_aroundBody58(CCExtendedAgentSessionImpl self,
			CustomResourceValue resource, JoinPoint point) {
		try {
			self.checkAccessSession();
			return self.ccs.getCustomResourcesManager().uploadCustomResource(resource, false);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object uploadEventSound_aroundBody59$advice(CCExtendedAgentSessionImpl self,
			CustomResourceValue resource, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = uploadEventSound_aroundBody58(self, resource, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Points the user's sound for one event type at resourceId. Any resource that was assigned
	 * before is removed first.
	 */
	private static final void setSoundForEvent_aroundBody60(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, long resourceId, JoinPoint point) {
		try {
			self.checkAccessSession();

			UserLocal userLocal;
			// The user is looked up directly by partition and domain, not from the cache. The
			// change is written to that user record.
			try {
				userLocal = CustomerLocalHomes.getUserHome(self.ccs.getPartitionId())
						.findById(self.userId, self.ccs.getDomainId(), false);
			} catch (ObjectNotFoundException e) {
				// A user that cannot be found is reported as an InfException, not as
				// ObjectNotFoundException.
				throw new InfException("User with id " + self.userId + " has  gone");
			}

			Long existingEventSound;
			// This switch and the one below must handle the same event types. An unhandled type
			// throws here, before anything is removed or changed.
			switch (eventType) {
			case INCOMING_CALL:
				existingEventSound = userLocal.getIncomingCallAudioFile();
				break;
			case INCOMING_VM:
				existingEventSound = userLocal.getIncomingVmAudioFile();
				break;
			case REMINDER:
				existingEventSound = userLocal.getReminderAudioFile();
				break;
			default:
				throw new InfException("Unknown event type " + eventType);
			}

			// the previously assigned sound resource is replaced, so it is removed first
			if (existingEventSound != null && existingEventSound > 0L) {
				try {
					self.ccs.getCustomResourcesManager().removeCustomResource(existingEventSound, true);
				} catch (Exception e) {
					self.log.error("Failed to remove existing audio file resource for event type " + eventType, e);
				}
			}

			switch (eventType) {
			case INCOMING_CALL:
				userLocal.setIncomingCallAudioFile(resourceId);
				break;
			case INCOMING_VM:
				userLocal.setIncomingVmAudioFile(resourceId);
				break;
			case REMINDER:
				userLocal.setReminderAudioFile(resourceId);
				break;
			default:
				throw new InfException("Unknown event type " + eventType);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object setSoundForEvent_aroundBody61$advice(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, long resourceId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			setSoundForEvent_aroundBody60(self, eventType, resourceId, thisJoinPoint);
			// The body returns void, so the wrapper always returns null on success.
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

	/**
	 * Combines the user's locale, the domain's locale, the domain's available locales and the
	 * graceful state transition flag into one settings object. The user is read from the object
	 * cache by the session's user id.
	 */
	private static final AgentSettings getAgentSettings_aroundBody62(CCExtendedAgentSessionImpl self,
			JoinPoint point) {
		self.checkAccessSession();
		UserValue user = (UserValue) self.ccs.getObjectsManager().getCache().getUsers().findById(self.getUserId());
		Set availableLocales = self.ccs.getConfigManager().getDomainLocales();
		return new AgentSettings(user.getLocaleId(), self.ccs.getDomainSettingsLocal().getLocaleId(),
				availableLocales, self.ccs.getConfigManager().getGracefulAgentStateTransitionSettings().isEnabled());
	}

	private static final Object getAgentSettings_aroundBody63$advice(CCExtendedAgentSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getAgentSettings_aroundBody62(self, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Maps agent state values to the cached users through AgentVoiceStateUtil. Unlike most
	 * operations here, this body makes no checkAccessSession call of its own.
	 */
	private static final Map getActiveAgentsState_aroundBody64(CCExtendedAgentSessionImpl self, JoinPoint point) {
		return AgentVoiceStateUtil.getActiveAgentsState(self.getAgentStateValues(),
				self.ccs.getObjectsManager().getCache().getUsers());
	}

	private static final Object getActiveAgentsState_aroundBody65$advice(CCExtendedAgentSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getActiveAgentsState_aroundBody64(self, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Uses the same paging as getActiveAgents, but filters with _lambda$getTransferableAgents$8,
	 * which runs on this session instance.
	 */
	private static final Collection getTransferableAgents_aroundBody66(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint point) {
		return self.getActiveAgents(from, limit, user -> self._lambda$getTransferableAgents$8(user));
	}

	private static final Object getTransferableAgents_aroundBody67$advice(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getTransferableAgents_aroundBody66(self, from, limit, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Uses the same paging as getActiveAgents, but filters with _lambda$getConfereeAgents$9.
	 */
	private static final Collection getConfereeAgents_aroundBody68(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint point) {
		return self.getActiveAgents(from, limit, user -> self._lambda$getConfereeAgents$9(user));
	}

	private static final Object getConfereeAgents_aroundBody69$advice(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getConfereeAgents_aroundBody68(self, from, limit, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns only the enabled unified communications, each converted for the agent. The result is
	 * an empty list when none are enabled.
	 */
	private static final Collection getUnifiedCommunications_aroundBody70(CCExtendedAgentSessionImpl self,
			JoinPoint point) {
		self.checkAccessSession();

		UnifiedCommunicationsManager manager = self.ccs.getConfigManager().getUnifiedCommunicationsManager();

		// The field values are fetched once and shared by every conversion in the stream below.
		Collection values = manager.getUnifiedCommunicationsFieldsValues();
		return manager.getUnifiedCommunications().stream()
				.filter(UnifiedCommunication::isEnabled)
				.map(uc -> convert(uc, values))
				.collect(Collectors.toList());
	}

	private static final Object getUnifiedCommunications_aroundBody71$advice(CCExtendedAgentSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getUnifiedCommunications_aroundBody70(self, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Collects the translations of agent-related configuration objects for the given locale and
	 * converts each one to its agent form. The result keeps the order the localization manager
	 * returns. It is empty when there are no translations.
	 */
	private static final Collection getConfigurationBundle_aroundBody72(CCExtendedAgentSessionImpl self,
			long localeId, JoinPoint point) {
		self.checkAccessSession();
		Collection result = new ArrayList<>();
		for (ConfigTranslationValue value : self.ccs.getLocalizationManager().getConfigurationTranslations(localeId,
				I18nObjectType.forAgentsObjectType())) {
			result.add(value.toAgentValue());
		}
		return result;
	}
}
