package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CannotModifyObjectException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.LockedObject;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.ParkedCall;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.supervisor.SupervisorMiscConfig;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.utils.StatisticsSubscriberLister;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.StatsWindow;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.station.StationType;
import com.syratec.util.StrUtils;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;

public class CCSupervisorSessionImpl extends CCUserSessionImpl implements CCSupervisorSession {
    /**
     * Volatile so a window set on one thread is seen by the thread that later calls forceResend
     * with it; it stays null until something assigns it.
     */
    private volatile StatsWindow statisticsWindow = null;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;

    @Override
    public void sendEmail(String from, String replyTo, String to, String subject, String body) {
        // The JoinPoint packs the arguments in declaration order so the logging aspect can record
        // the call; ajc$tjp_48 identifies this method's static join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this, new Object[] {from, replyTo, to, subject, body});
        try {
            sendEmail_aroundBody97$advice(this, from, replyTo, to, subject, body, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            // The aspect is told about every throwable before it is rethrown unchanged, so
            // failures are logged once here and callers still see the original exception.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateObjectLock(ObjectType objectType, String objectName, boolean lock)
            throws ObjectAlreadyLockedException, IsNotLockOwnerException {
        // The primitive lock flag is boxed with Conversions because join point arguments are
        // Objects.
        JoinPoint point = Factory.makeJP(ajc$tjp_49, this, this,
                new Object[] {objectType, objectName, Conversions.booleanObject(lock)});
        try {
            updateObjectLock_aroundBody99$advice(this, objectType, objectName, lock, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<LockedObject, RoledId> getExistingObjectLocks() {
        JoinPoint point = Factory.makeJP(ajc$tjp_50, this, this);
        try {
            // The advice returns Object, so the result is cast back here; a wrong type shows up as
            // ClassCastException at this line.
            return (Map) getExistingObjectLocks_aroundBody101$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean logoutUnchecked(long reasonId, long subReasonId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this, Conversions.longObject(reasonId),
                Conversions.longObject(subReasonId));
        try {
            // The boolean result comes back boxed from the advice and is unboxed here.
            return Conversions.booleanValue(logoutUnchecked_aroundBody103$advice(this, reasonId, subReasonId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public StatsWindow getStatsWindow() {
        JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this);
        try {
            return (StatsWindow) getStatsWindow_aroundBody105$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ParkedCall> getParkedCallsList(Long agentId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_53, this, this, agentId);
        try {
            return (Collection) getParkedCallsList_aroundBody107$advice(this, agentId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveUser(SupervisorUserValue user) throws FinderException, CannotModifyObjectException,
            ProfileWasChangedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this, user);
        try {
            saveUser_aroundBody109$advice(this, user, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    protected void saveUser(UserValue uv) throws FinderException, CannotModifyObjectException, ProfileWasChangedException {
        try {
            Source source = Source.create(userId,
                                          getUsername_NR(),
                                          getAuditApplicationType(),
                                          this.getClientIp());
            // The Source built above goes with the save so the change is attributed to this user,
            // application type and client IP.
            ccs.getUserManager().saveUser(uv, userId, this.sessionType, source);
        } catch (Error er) {
            log.error("Failed saving user " + uv.getName(), er);
            throw er;
        } catch (RuntimeException rE) {
            log.error("Failed saving user " + uv.getName(), rE);
            throw rE;
        } catch (Exception e) {
            log.error("Failed saving user " + uv.getName(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<CampaignListStatsValue> getCampaignListStats(long campaignId, int step, int maxSteps,
            boolean allowAllLists, boolean allowIndividualLists) {
        JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this, new Object[] {
                Conversions.longObject(campaignId),
                Conversions.intObject(step),
                Conversions.intObject(maxSteps),
                Conversions.booleanObject(allowAllLists),
                Conversions.booleanObject(allowIndividualLists)});
        try {
            return (List) getCampaignListStats_aroundBody111$advice(this, campaignId, step, maxSteps, allowAllLists,
                    allowIndividualLists, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    protected StationType checkStationType(LoginProperties loginProperties) throws InvalidAccountException {
        String station = loginProperties.getStation();

        // A blank station with VOIP type maps to EMPTY, so a supervisor can log in without a
        // station; any other mix goes through the parent's checks. getStationType() must not be
        // null here, since equals is called on it.
        if (StrUtils.isBlank(station) && loginProperties.getStationType().equals(StationType.VOIP.getName())) {
            return StationType.EMPTY;
        }

        return super.checkStationType(loginProperties);
    }

    @Override
    public String getLogId() {
        // The prefix marks log lines from supervisor sessions apart from other user sessions.
        return "Supervisor: " + super.getLogId();
    }

    @Override
    public String getDomainSettings() {
        JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this);
        try {
            return (String) getDomainSettings_aroundBody113$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int restartStation() {
        JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this);
        try {
            // Unboxed from the advice's Object result; a null result would fail during unboxing.
            return Conversions.intValue(restartStation_aroundBody115$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long getExtentsFlags() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_58, this, this);
        try {
            return Conversions.longValue(getExtentsFlags_aroundBody117$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_59, this, this);
        try {
            return (OutboundCampaignPrioritizationSettings) getOutboundCampaignPrioritizationSettings_aroundBody119$advice(this,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Serialization swaps this session for its remote stub, so a client receiving the session gets
     * a proxy back to this server object and not a copy of its state.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    @Override
    public Collection<AgentConfigTranslationValue> getConfigurationTranslations(long localeId) throws RemoteException, ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_60, this, this, Conversions.longObject(localeId));
        try {
            return (Collection) getConfigurationTranslations_aroundBody121$advice(this, localeId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Long getLocaleId() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this);
        try {
            return (Long) getLocaleId_aroundBody123$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<LocaleValue> getDomainLocales() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this);
        try {
            return (Set) getDomainLocales_aroundBody125$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SupervisorMiscConfig getMiscConfig() throws ObjectNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_63, this, this);
        try {
            return (SupervisorMiscConfig) getMiscConfig_aroundBody127$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getWebSupervisorURL() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this);
        try {
            return (String) getWebSupervisorURL_aroundBody129$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    protected void notifyUserStationDisconnected() {
        // A supervisor's station loss is reported to the supervisor messenger under this user's
        // id, in place of the parent's handling.
        ccs.getFreedomSupervisorMessenger().stationDisconnected(getUserId());
    }

    private void subscribeStatisticsAndResend() {
        // The subscriber list is rebuilt from the live user sessions before the resend, so the
        // forced resend goes to the sessions active now and not to a stale list.
        ccs.getStatsManager().setSubscriberList(StatisticsSubscriberLister.listSubscribers(ccs.getUserSessionManager()));

        // Sends this session's window again; statisticsWindow may still be null if nothing has set
        // it.
        ccs.getStatsManager().forceResend(this.statisticsWindow);
    }

    /**
     * Each campaign audit event carries the domain, the campaign, the acting user's id and name,
     * and the caller's IP.
     */
    private void notifyCampaignReset(Long campaignId, String userIp, final EventLogger logger) {
        logger.onCampaignReset(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername()), userIp);
    }

    /**
     * A forced stop is audited through onCampaignStop, the same event as a normal stop, so the
     * audit log does not tell the two apart.
     */
    private void notifyCampaignForceStop(Long campaignId, String userIp, final EventLogger logger) {
        logger.onCampaignStop(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername()), userIp);
    }

    private void notifyCampaignStop(Long campaignId, String userIp, final EventLogger logger) {
        logger.onCampaignStop(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername()), userIp);
    }

    private void notifyCampaignStart(Long campaignId, String userIp, final EventLogger logger) {
        logger.onCampaignStart(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername()), userIp);
    }

    private static final String getUptime_aroundBody0(CCSupervisorSessionImpl session, JoinPoint point) {
        // The session access check runs before any data is read, so an invalid session fails
        // before reaching the server.
        session.checkAccessSession();
        return session.ccs.getUptime(session.sessionID);
    }

    // Logs the call and its return; runtime failures are logged and handed to the client wrapped.
    private static final Object getUptime_aroundBody1$advice(CCSupervisorSessionImpl session, JoinPoint joinPoint,
            UIClientLogger aspect, AroundClosure closure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getUptime_aroundBody0(session, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            // Logged at info with the session prefix, since the failure is also returned to the
            // client.
            logger.info(sessionId + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getActiveUserSessionValues_aroundBody2(CCSupervisorSessionImpl session,
            JoinPoint point) {
        // The session access check comes first; the list covers all active user sessions, not just
        // this supervisor's.
        session.checkAccessSession();
        return session.ccs.getUserSessionManager().getActiveUserSessionValues();
    }

    private static final Object getActiveUserSessionValues_aroundBody3$advice(CCSupervisorSessionImpl session,
            JoinPoint joinPoint, UIClientLogger aspect, AroundClosure closure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getActiveUserSessionValues_aroundBody2(session, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(sessionId + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getActiveChatSessionValues_aroundBody4(CCSupervisorSessionImpl session,
            JoinPoint point) {
        session.checkAccessSession();
        // Chat sessions are looked up by this session's id, so the result depends on which session
        // calls.
        return session.ccs.getChatSessionsManager().getActiveChatSessionValues(session.sessionID);
    }

    private static final Object getActiveChatSessionValues_aroundBody5$advice(CCSupervisorSessionImpl session,
            JoinPoint joinPoint, UIClientLogger aspect, AroundClosure closure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getActiveChatSessionValues_aroundBody4(session, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(sessionId + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getAgentStateValues_aroundBody6(CCSupervisorSessionImpl session, JoinPoint point) {
        // The session access check runs before agent states are read.
        session.checkAccessSession();
        return session.ccs.getAgentStateManager().getAgentStateValues();
    }

    private static final Object getAgentStateValues_aroundBody7$advice(CCSupervisorSessionImpl session,
            JoinPoint joinPoint, UIClientLogger aspect, AroundClosure closure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            result = getAgentStateValues_aroundBody6(session, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(sessionId + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getUpdatedAgentState_aroundBody8(CCSupervisorSessionImpl session, long lastUpdate,
            JoinPoint point) {
        // Only agent states changed after lastUpdate are returned; the check above still runs
        // first.
        session.checkAccessSession();
        return session.ccs.getAgentStateManager().getUpdatedAgentState(lastUpdate);
    }
}
