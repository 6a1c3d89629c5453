package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.ConferenceException;
import com.syratec.cc.interfaces.DialProfileFieldViewMode;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.VideoEvent;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.freedom.DomainInfo;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.UserValue;
import java.util.Collection;
import javax.ejb.ObjectNotFoundException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {

   // Advice wrappers log the invocation and its return, and turn runtime failures into VCCServerRuntimeException.
   private static final Object updateCRMRecord2_aroundBody93$advice(CCExtendedAgentSessionImpl session, CRMRecordValue crmV, Long campaignId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         ret = updateCRMRecord2_aroundBody92(session, crmV, campaignId, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final Collection getFieldViews_aroundBody94(final CCExtendedAgentSessionImpl session, JoinPoint joinPoint) {
      session.checkAccessSession();
      UserInfo.UserProfile userProfile = session.getUserInfo().getUserProfile();
      return userProfile != null && userProfile.getUseFieldViews()?CCUtilsLight.getOrderedFieldViews(userProfile.getFieldViews()):session.getDefaultFieldViews();
   }

   private static final Object getFieldViews_aroundBody95$advice(CCExtendedAgentSessionImpl session, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         ret = getFieldViews_aroundBody94(session, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final Collection getCampaignFieldViews_aroundBody96(final CCExtendedAgentSessionImpl session, final long campaignId, JoinPoint joinPoint) {
      try {
         session.checkAccessSession();

         PDCampaignValue campaign;
         try {
            campaign = findById(session.ccs.getObjectsManager().getCache().getCampaigns(), campaignId);
         } catch (ObjectNotFoundException e) {
            throw new CampaignDoesNotExistException(campaignId);
         }

         DialProfileFullValue campaignProfile;
         try {
            campaignProfile = campaign.getProfileId() == null?null:findById(session.ccs.getObjectsManager().getCache().getProfiles(), campaign.getProfileId().longValue());
         } catch (ObjectNotFoundException e) {
            throw new InfException("Campaign profileId value points to non-existing profile");
         }

         // without a campaign profile the agent's own configuration applies
         DialProfileFieldViewMode fieldViewMode = campaignProfile == null?DialProfileFieldViewMode.AGENT_CONFIG:campaignProfile.getDialProfileFieldViewMode();
         switch (fieldViewMode) {
            case AGENT_CONFIG:
               return session.getFieldViews();
            case DIAL_PROFILE_CONFIG:
               return CCUtilsLight.getOrderedFieldViews(campaignProfile.getFieldViews());
            default:
               return session.getDefaultFieldViews();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object getCampaignFieldViews_aroundBody97$advice(CCExtendedAgentSessionImpl session, long campaignId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         ret = getCampaignFieldViews_aroundBody96(session, campaignId, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final DomainInfo getDomainInfo_aroundBody98(final CCExtendedAgentSessionImpl session, JoinPoint joinPoint) {
      session.checkAccessSession();
      DomainInfo domainInfo = new DomainInfo();
      domainInfo.setCoreHostId(session.ccs.getCoreHostId());
      domainInfo.setDomainId(session.ccs.getDomainId());
      domainInfo.setDomainName(session.ccs.getDomainName());
      domainInfo.setJmsHost(session.ccs.getJmsHost());
      return domainInfo;
   }

   private static final Object getDomainInfo_aroundBody99$advice(CCExtendedAgentSessionImpl session, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         ret = getDomainInfo_aroundBody98(session, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void logVideoEvent_aroundBody100(final CCExtendedAgentSessionImpl session, final String callSessionId, final VideoEvent event, final long timestamp, JoinPoint joinPoint) {
      session.checkAccessSession();
      Call call = session.ccs.getCallManager().getCallByID(callSessionId);
      if(call == null) {
         session.log.warn("Call " + callSessionId + " not found to logVideoEvent");
      } else {
         CDRSession cdrSession = call.getCDRSession();
         CDRParticipant p1 = call.getCDRParticipant();
         CDRParticipant p2 = call.getPairedCDRParticipant();
         cdrSession.logVideoEvent(p1, p2, timestamp, event.getSegmentEvent());
      }
   }

   private static final Object logVideoEvent_aroundBody101$advice(CCExtendedAgentSessionImpl session, String callSessionId, VideoEvent event, long timestamp, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         logVideoEvent_aroundBody100(session, callSessionId, event, timestamp, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void changePassword_aroundBody102(final CCExtendedAgentSessionImpl session, final SecureValue newPassword, final String sourceIpAddresses, JoinPoint joinPoint) {
      try {
         session.changePasswordImpl(newPassword, sourceIpAddresses);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object changePassword_aroundBody103$advice(CCExtendedAgentSessionImpl session, SecureValue newPassword, String sourceIpAddresses, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         changePassword_aroundBody102(session, newPassword, sourceIpAddresses, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final VoicemailValue getPersonalVoicemail_aroundBody104(CCExtendedAgentSessionImpl session, long voicemailId, JoinPoint joinPoint) {
      try {
         return session.ccs.getVoicemailManager().getVoicemailById(voicemailId);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object getPersonalVoicemail_aroundBody105$advice(CCExtendedAgentSessionImpl session, long voicemailId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         ret = getPersonalVoicemail_aroundBody104(session, voicemailId, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final UserValue createUser_aroundBody106(final CCExtendedAgentSessionImpl session, final String username, final String sourceInetAddresses, JoinPoint joinPoint) {
      try {
        session.checkAccessSession();
        if (session.log.isInfoEnabled()) {
            session.log.info("Attempting to createUser - username: " + username);
        }

        final Source source = Source.create(session.getUserId(), session.getUsername_NR(), ApplicationType.USER_SYNC, sourceInetAddresses);
        final UserValue user = session.ccs.getUserManager().createUser(username);

        EventLoggerHolder.log(eventLogger -> session._lambda$createUser$15(source, user, username, (EventLogger) eventLogger));

        if (session.log.isInfoEnabled()) {
            session.log.info("Created user - username: " + user.getName() + ", extension: " + user.getExtension() + ", id: " + user.getId());
        }

        return user;
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
    }

   private static final Object createUser_aroundBody107$advice(CCExtendedAgentSessionImpl session, String username, String sourceInetAddresses, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         ret = createUser_aroundBody106(session, username, sourceInetAddresses, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void leaveConference_aroundBody108(final CCExtendedAgentSessionImpl session, final String callID, final long dispositionId, final long dispTimeout, JoinPoint joinPoint) {
      try {
         try {
            session.leaveConference_NR(callID, dispositionId, dispTimeout, null);
         } catch (final Exception e) {
            session.log.warn(e.getMessage(), e);
            throw ConferenceException.cannotLeaveConferenceInternalError();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object leaveConference_aroundBody109$advice(CCExtendedAgentSessionImpl session, String callID, long dispositionId, long dispTimeout, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         leaveConference_aroundBody108(session, callID, dispositionId, dispTimeout, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void transferConference_aroundBody110(final CCExtendedAgentSessionImpl session, final String callID, final String transferToCallId, JoinPoint joinPoint) {
      try {
         try {
            session.leaveConference_NR(callID, null, 0L, transferToCallId);
         } catch (final Exception e) {
            session.log.warn(e.getMessage(), e);
            throw ConferenceException.cannotLeaveConferenceInternalError();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object transferConference_aroundBody111$advice(CCExtendedAgentSessionImpl session, String callID, String transferToCallId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         transferConference_aroundBody110(session, callID, transferToCallId, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

}
