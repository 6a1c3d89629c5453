package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileInfo;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.objects.SuperObjectsConvertor;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.UserValue;
import java.util.ArrayList;
import java.util.Collection;
import javax.ejb.ObjectNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

public class CCSupervisorSessionImpl extends CCUserSessionImpl implements CCSupervisorSession {

    // Logging advice: logs invocation and return, wraps runtime failures into VCCServerRuntimeException.
    private static final Object getUpdatedAgentState_aroundBody9$advice(CCSupervisorSessionImpl session,
            long lastUpdate, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUpdatedAgentState_aroundBody8(session, lastUpdate, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            // Logged at info, not error, with the session's log prefix, because the wrapped
            // exception is rethrown right after and the caller sees the failure anyway.
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The access check sits outside the inner try, so its failure reaches the caller as is and not
     * as ForceLogoutException.
     */
    private static final void forcibleLogout_aroundBody10(CCSupervisorSessionImpl session, String username,
            String sessionType, JoinPoint point) {
        try {
            session.checkAccessSession();
            try {
                // Any RuntimeException or Error from the session manager, including an Error such
                // as OutOfMemoryError, becomes ForceLogoutException.serverError. The caller then
                // always gets one logout-specific failure type for server-side problems.
                session.ccs.getUserSessionManager().forcibleLogout(username, sessionType, -6L, 4);
                return;
            } catch (RuntimeException e) {
                throw ForceLogoutException.serverError(e);
            } catch (Error e) {
                throw ForceLogoutException.serverError(e);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The target method is void, so this advice always returns null after a normal return.
     */
    private static final Object forcibleLogout_aroundBody11$advice(CCSupervisorSessionImpl session, String username,
            String sessionType, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            forcibleLogout_aroundBody10(session, username, sessionType, thisJoinPoint);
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
     * Station groups are looked up by this session's id, so the result depends on the calling
     * session and not only on global configuration.
     */
    private static final Collection getStationGroups_aroundBody12(CCSupervisorSessionImpl session, JoinPoint point) {
        // Every operation checks session access first, before touching any manager or cache.
        session.checkAccessSession();
        return session.ccs.getConfigManager().getStationGroups(session.sessionID);
    }

    private static final Object getStationGroups_aroundBody13$advice(CCSupervisorSessionImpl session,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getStationGroups_aroundBody12(session, thisJoinPoint);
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
     * The agent must be logged in and ready before the call is created. If either check fails, no
     * test call is placed.
     */
    private static final void sendTestCall_aroundBody14(CCSupervisorSessionImpl session, long agentId, String number,
            String campaignName, JoinPoint point) {
        try {
            session.checkAccessSession();
            // This check comes before the readiness check, so an agent who is not logged in fails
            // here and not on readiness.
            session.checkAgentLoggedIn(agentId);
            session.checkAgentReady(agentId);
            session.ccs.getCallManager().createTestCall(Long.valueOf(agentId), number, campaignName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object sendTestCall_aroundBody15$advice(CCSupervisorSessionImpl session, long agentId,
            String number, String campaignName, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            sendTestCall_aroundBody14(session, agentId, number, campaignName, thisJoinPoint);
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
     * The first log line names the supervisor's own session user. The second names the agent id
     * whose campaigns were asked for.
     */
    private static final Collection getValidCampaignsForAgent_aroundBody16(CCSupervisorSessionImpl session,
            Long userId, JoinPoint point) {
        if (session.log.isInfoEnabled()) {
            session.log.info("Attempting to getValidCampaignsForAgent " + session.username);
        }
        session.checkAccessSession();
        // Campaigns come from the contact-center service for the given user id, not from the
        // object cache used by getCampaigns.
        Collection cmp = session.ccs.getCampaignsForUser(userId);
        if (session.log.isInfoEnabled()) {
            session.log.info("Got " + cmp.size() + " campaigns for agent with id" + userId);
        }
        return cmp;
    }

    private static final Object getValidCampaignsForAgent_aroundBody17$advice(CCSupervisorSessionImpl session,
            Long userId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getValidCampaignsForAgent_aroundBody16(session, userId, thisJoinPoint);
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
     * The checks run in a fixed order: session access first, then migration, then station state.
     * While a migration is active, every request is refused, OFF included.
     */
    private static final void monitorAgent_aroundBody18(CCSupervisorSessionImpl session, Long agentId,
            MonitorType monitorType, JoinPoint point) {
        try {
            session.checkAccessSession();
            if (session.ccs.isMigrating()) {
                throw new MonitorAgentException("Maintenance migration is active.",
                        MonitorAgentException.FailReason.MIGRATION_IS_ACTIVE);
            }
            try {
                // Switching monitoring OFF is allowed without a connected station. Any other
                // monitor type needs one, because the monitor manager is given this session's
                // station.
                if (!session.isStationConnected() && MonitorType.OFF != monitorType) {
                    throw new MonitorAgentException("Can't start monitor: station is not connected",
                            MonitorAgentException.FailReason.CANT_MONITOR_STATION_NOT_CONNECTED);
                }
                session.ccs.getMonitorManager().monitorAgent(agentId, session.getStation(), monitorType);
                return;
            } catch (MonitorAgentException e) {
                session.log.warn("Can't start monitoring:", e);
                throw e;
            } catch (Throwable t) {
                session.log.warn("Can't start monitoring", t);
                throw new MonitorAgentException("Can't start monitoring.", MonitorAgentException.FailReason.CUSTOM);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object monitorAgent_aroundBody19$advice(CCSupervisorSessionImpl session, Long agentId,
            MonitorType monitorType, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            monitorAgent_aroundBody18(session, agentId, monitorType, thisJoinPoint);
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
     * The skills, count, priority and timeout go to the call manager unchecked. A zero or negative
     * howMany is whatever the call manager makes of it.
     */
    private static final void sendTestCallsToSkills_aroundBody20(CCSupervisorSessionImpl session, Collection skills,
            Long campaignId, int howMany, int priority, int timeout, JoinPoint point) {
        try {
            session.checkAccessSession();
            session.ccs.getCallManager().createTestCalls(skills, campaignId, howMany, priority, timeout);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object sendTestCallsToSkills_aroundBody21$advice(CCSupervisorSessionImpl session,
            Collection skills, Long campaignId, int howMany, int priority, int timeout, JoinPoint thisJoinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            sendTestCallsToSkills_aroundBody20(session, skills, campaignId, howMany, priority, timeout, thisJoinPoint);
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
     * The snapshot is taken by the ACD manager at call time for the one skill id given.
     */
    private static final DetailedSkillGroupSnapshotValue getDetailedACDSnapshot_aroundBody22(CCSupervisorSessionImpl session,
            Long skillId, JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getACDManager().takeDetailedACDSnapshot(skillId);
    }

    private static final Object getDetailedACDSnapshot_aroundBody23$advice(CCSupervisorSessionImpl session,
            Long skillId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getDetailedACDSnapshot_aroundBody22(session, skillId, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DialProfileInfo getDialProfileInfo_aroundBody24(CCSupervisorSessionImpl session,
            Long profileId, JoinPoint point) {
        session.checkAccessSession();
        DialProfileFullValue dialProfile = (DialProfileFullValue) session.ccs.getObjectsManager().getCache()
                .getProfiles().findById(profileId);
        // An unknown profile id raises ObjectNotFoundException, which this method does not
        // declare. It is not a RuntimeException, so the logging advice does not wrap it into
        // VCCServerRuntimeException. The caller receives the checked exception itself.
        if (dialProfile == null) {
            // checked exception passed through undeclared
            throw rethrow$(new ObjectNotFoundException(String.format("Profile with id = %d doesn't exists", profileId)));
        }
        // Only the id and the disposition criteria are handed out, not the full cached profile.
        return new DialProfileInfo(dialProfile.getId(), dialProfile.getDispositionCriteria());
    }

    private static final Object getDialProfileInfo_aroundBody25$advice(CCSupervisorSessionImpl session, Long profileId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getDialProfileInfo_aroundBody24(session, profileId, thisJoinPoint);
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
     * Each cached disposition is copied into a SupervisorDispositionValue, so callers get a new
     * list and never the cache's own collection. The list is presized to the cache size, and an
     * empty cache yields an empty list.
     */
    private static final Collection getDispositions_aroundBody26(CCSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Collection fullValues = session.ccs.getObjectsManager().getCache().getDispositions().getValues();
        ArrayList result = new ArrayList<>(fullValues.size());
        for (PDDispositionFullValue fullValue : (Collection<PDDispositionFullValue>) fullValues) {
            result.add(new SupervisorDispositionValue(fullValue.getId(), fullValue.getName(), fullValue.getFlags(),
                    fullValue.getDescription(), fullValue.getSystemResult()));
        }
        return result;
    }

    private static final Object getDispositions_aroundBody27$advice(CCSupervisorSessionImpl session,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getDispositions_aroundBody26(session, thisJoinPoint);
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
     * Each cached user is converted by SuperObjectsConvertor before it is returned. The count is
     * logged only when info logging is on, to skip building the string otherwise.
     */
    private static final Collection getUsers_aroundBody28(CCSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Collection result = new ArrayList<>();
        for (UserValue agent : session.ccs.getObjectsManager().getCache().getUsers().getValues()) {
            result.add(SuperObjectsConvertor.convert(agent));
        }
        if (session.log.isInfoEnabled()) {
            session.log.info("Got " + result.size() + " users(s)");
        }
        return result;
    }

    private static final Object getUsers_aroundBody29$advice(CCSupervisorSessionImpl session, JoinPoint thisJoinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUsers_aroundBody28(session, thisJoinPoint);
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
     * Campaigns are read from the object cache and copied into SupervisorCampaignValue with the
     * dialing priority and ratio. An empty cache returns an empty list and logs "Got 0
     * campaign(s)".
     */
    private static final Collection getCampaigns_aroundBody30(CCSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Collection result = new ArrayList<>();
        for (PDCampaignValue value : session.ccs.getObjectsManager().getCache().getCampaigns().getValues()) {
            result.add(new SupervisorCampaignValue(value.getId(), value.getName(), value.getFlags(),
                    value.getExtension(), value.getSkillGroups(), value.getPDListStates(), value.getLine2Agent(),
                    value.getDialingPriority(), value.getDialingRatio()));
        }
        if (session.log.isInfoEnabled()) {
            session.log.info("Got " + result.size() + " campaign(s)");
        }
        return result;
    }

    private static final Object getCampaigns_aroundBody31$advice(CCSupervisorSessionImpl session,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getCampaigns_aroundBody30(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }
}
