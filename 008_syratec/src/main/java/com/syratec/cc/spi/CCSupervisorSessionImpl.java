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
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileInfo;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.objects.SuperObjectsConvertor;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import java.util.ArrayList;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.util.Pair;
import java.util.EnumSet;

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

    // Each *$advice method wraps its body with the UIClientLogger invocation/return logging and
    // converts runtime failures into VCCServerRuntimeException.
    private static final Object resetDialingListsPosition_aroundBody57$advice(CCSupervisorSessionImpl this_, Long campaignId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        // Stays null unless the body completes. It is only returned on the normal path, because
        // every failure path throws.
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            resetDialingListsPosition_aroundBody56(this_, campaignId, call);
            // The wrapped body is void, so the advice always reports null as its result.
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            // Only RuntimeException is caught. Errors and checked exceptions leave this method
            // without this log line and without being converted. logReturn is skipped on any
            // failure, so a logged invocation without a matching return marks a failed call.
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            // The original exception is kept as the cause, and its message is copied, so clients
            // see the same text under the VCCServerRuntimeException type.
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final void resetCampaignDropCallStats_aroundBody58(CCSupervisorSessionImpl this_, Long campaignId, JoinPoint thisJoinPoint)
    {
        // checked exceptions of the campaign controller are passed through unchanged
        try
        {
            // The session check comes before any debug output or controller call. A rejected
            // session therefore leaves the campaign stats untouched and logs no attempt.
            this_.checkAccessSession();
            // Guarded so the message string is only built when debug logging is on.
            if(this_.log.isDebugEnabled())
                this_.log.debug("Attempting to resetCampaignDropCallStats for " + campaignId);
            this_.ccs.getCampaignController().resetCampaignDropCallStats(campaignId);
            if(this_.log.isDebugEnabled())
                this_.log.debug("resetCampaignDropCallStats done");
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object resetCampaignDropCallStats_aroundBody59$advice(CCSupervisorSessionImpl this_, Long campaignId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            resetCampaignDropCallStats_aroundBody58(this_, campaignId, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * Unlike the methods with a try block, this body has no catch for Throwable. Only unchecked
     * exceptions can leave it, and the matching advice converts them.
     */
    private static final Collection getCallbacks_aroundBody60(CCSupervisorSessionImpl this_, Long userId, JoinPoint thisJoinPoint)
    {
        // The session is checked before the callback manager is reached. A failed check means no
        // callback data is read.
        this_.checkAccessSession();
        // Both the session ID of this supervisor and the target userId go to the callback manager.
        // The userId picks whose callbacks are listed, and the session identifies who asks.
        return this_.ccs.getConfigManager().getCallbackManager().getCallbacks(this_.sessionID, userId);
    }

    private static final Object getCallbacks_aroundBody61$advice(CCSupervisorSessionImpl this_, Long userId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getCallbacks_aroundBody60(this_, userId, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final void moveCallback_aroundBody62(CCSupervisorSessionImpl this_, CallbackValue cbv, Long userIdFrom, Long userIdTo, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The callback value is moved from userIdFrom to userIdTo under this session's ID. The
        // check on the previous line must stay first so that no move happens for a session that
        // fails it.
        this_.ccs.getConfigManager().getCallbackManager().moveCallback(this_.sessionID, cbv, userIdFrom, userIdTo);
    }

    private static final Object moveCallback_aroundBody63$advice(CCSupervisorSessionImpl this_, CallbackValue cbv, Long userIdFrom, Long userIdTo, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            moveCallback_aroundBody62(this_, cbv, userIdFrom, userIdTo, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The raw Set and List types leave element types unchecked here. Whatever the recording
     * manager returns is passed to the client as is.
     */
    private static final List getCallRecordings_aroundBody64(CCSupervisorSessionImpl this_, Address address, Selector selector, boolean showUploaded, Set skillFilter, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The manager receives the inverse of showUploaded. A true flag from the client becomes
        // false at the recording manager, and the reverse. The count method applies the same
        // inversion, so any change to the meaning of this flag must be made in both places to keep
        // the list and its count in agreement.
        return this_.ccs.getRecordingManager().getCallRecordings(address, selector, !showUploaded, skillFilter);
    }

    private static final Object getCallRecordings_aroundBody65$advice(CCSupervisorSessionImpl this_, Address address, Selector selector, boolean showUploaded, Set skillFilter, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getCallRecordings_aroundBody64(this_, address, selector, showUploaded, skillFilter, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final long getCallRecordingCount_aroundBody66(CCSupervisorSessionImpl this_, Address address, boolean showUploaded, Set skillFilter, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // Same inversion as in getCallRecordings. If only one of the two is changed, a paged view
        // will show a total that does not match the rows it can fetch.
        return this_.ccs.getRecordingManager().getCallRecordingCount(address, !showUploaded, skillFilter);
    }

    /**
     * The result travels as Object through the advice. The boxing on the call line below is what
     * lets a primitive count use the same wrapper shape as the other methods.
     */
    private static final Object getCallRecordingCount_aroundBody67$advice(CCSupervisorSessionImpl this_, Address address, boolean showUploaded, Set skillFilter, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            // The body returns a primitive long but the advice returns Object, so the count is
            // boxed here. Callers unwrapping the result must expect a Long, never a bare long.
            ajc$aroundClosureResult = Conversions.longObject(getCallRecordingCount_aroundBody66(this_, address, showUploaded, skillFilter, call));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final RemoteBlockFile getRecording_aroundBody68(CCSupervisorSessionImpl this_, Long callRecordingId, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The partition and socket type come from the server-side ccs object, not from the
            // caller. A client can only name the recording by its ID.
            return this_.ccs.getMediaFileService().getRecordingFile(callRecordingId, this_.ccs.getPartitionId(), this_.ccs.getSocketType());
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * The returned RemoteBlockFile is passed to the caller without being opened or closed here.
     * Its lifetime is the caller's concern.
     */
    private static final Object getRecording_aroundBody69$advice(CCSupervisorSessionImpl this_, Long callRecordingId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getRecording_aroundBody68(this_, callRecordingId, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final void removeCallRecording_aroundBody70(CCSupervisorSessionImpl this_, long id, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // Removal takes a primitive long ID, so a null ID cannot reach the recording manager
            // from this path.
            this_.ccs.getRecordingManager().removeCallRecording(id);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removeCallRecording_aroundBody71$advice(CCSupervisorSessionImpl this_, long id, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            removeCallRecording_aroundBody70(this_, id, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The raw EnumSet is passed through without a check on its element type.
     */
    private static final List getVoicemails_aroundBody72(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, Selector selector, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The states set and selector are handed on as given. Their filtering and paging are
        // applied by the voicemail manager.
        return this_.ccs.getVoicemailManager().getVoicemails(recipient, states, selector);
    }

    private static final Object getVoicemails_aroundBody73$advice(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, Selector selector, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getVoicemails_aroundBody72(this_, recipient, states, selector, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final Pair getVoicemailCount_aroundBody74(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // Returns the manager's Pair unchanged. This wrapper does not interpret its two values.
        return this_.ccs.getVoicemailManager().getVoicemailCount(recipient, states);
    }

    private static final Object getVoicemailCount_aroundBody75$advice(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getVoicemailCount_aroundBody74(this_, recipient, states, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The voicemails map is passed whole to a single bulk call, so any partial-failure handling
     * belongs to the voicemail manager. The boolean result is returned unchanged.
     */
    private static final boolean changeSkillVoicemailState_aroundBody76(CCSupervisorSessionImpl this_, long skillId, Map voicemails, VMStatus newState, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The acting user passed to the bulk change is this session's own userId. The caller
        // cannot choose it, so the state change is attributed to the logged-in supervisor.
        return this_.ccs.getVoicemailManager().bulkStateChange(skillId, voicemails, newState, this_.userId);
    }

    private static final Object changeSkillVoicemailState_aroundBody77$advice(CCSupervisorSessionImpl this_, long skillId, Map voicemails, VMStatus newState, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            // The boolean result from the bulk state change is boxed to Boolean for the Object
            // return of the advice.
            ajc$aroundClosureResult = Conversions.booleanObject(changeSkillVoicemailState_aroundBody76(this_, skillId, voicemails, newState, call));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * fromSkillId and fromUserId are boxed Longs and may be null. They are forwarded without a
     * check.
     */
    private static final void transferVoicemail_aroundBody78(CCSupervisorSessionImpl this_, long id, Long fromSkillId, Long fromUserId, Address toAgent, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The session's userId is passed as the acting user for the transfer. The null and
            // false arguments are fixed here for every supervisor transfer, whatever the caller
            // sends.
            this_.ccs.getVoicemailManager().transfer(id, fromSkillId, fromUserId, toAgent, null, this_.userId, false);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object transferVoicemail_aroundBody79$advice(CCSupervisorSessionImpl this_, long id, Long fromSkillId, Long fromUserId, Address toAgent, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            transferVoicemail_aroundBody78(this_, id, fromSkillId, fromUserId, toAgent, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The session is checked first. Removal then takes only the ID, so the originatorId parameter
     * does not affect which voicemail is removed.
     */
    private static final void removePersonalVoicemail_aroundBody80(CCSupervisorSessionImpl this_, long id, long originatorId, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The call is made with only the voicemail ID and a fixed false flag.
            this_.ccs.getVoicemailManager().removePersonalVoicemail(id, false);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removePersonalVoicemail_aroundBody81$advice(CCSupervisorSessionImpl this_, long id, long originatorId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            removePersonalVoicemail_aroundBody80(this_, id, originatorId, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    // Throws any throwable unchecked by erasing its type.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t)
            throws T {
        // Erasure turns the cast into a no-op, so the checked throwable propagates without
        // wrapping; the declared return type lets callers write "throw rethrow$(t)".
        throw (T) t;
    }

    /**
     * Exposes the superclass implementation so an override here can still reach it.
     */
    private boolean super$logoutUnchecked(long first, long second) {
        return super.logoutUnchecked(first, second);
    }

    private int super$restartStation() {
        return super.restartStation();
    }
}
