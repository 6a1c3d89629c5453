/*
 * Serves a supervisor client's remote calls on top of the user session it extends: agent and
 * session snapshots, campaign control, callbacks, recordings, voicemail, object locks, statistics
 * windows and stored UI settings. Most public methods build an AspectJ JoinPoint from a static
 * part prepared by ajc$preClinit, then call a static $advice method that logs invocation and
 * return through UIClientLogger around a static body. That body usually checks session access and
 * forwards to a manager reached through ccs. Runtime failures are logged in the advice and
 * rethrown as VCCServerRuntimeException, checked exceptions leave the body through rethrow$
 * untouched, and the public method hands whatever escapes to UIClientLogger's after-throwing hook
 * before rethrowing it. The only per-instance state added here is the volatile statistics window,
 * written by requestStatistics or setStatisticsWindow and read by getStatsWindow and the resend
 * path.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorListValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.db.DatabaseException;
import com.syratec.cc.rec.RecordingNotFoundException;
import java.io.FileNotFoundException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.cc.interfaces.IllegalCampaignTypeException;
import com.syratec.cc.interfaces.AgentIsNotLoggedInException;
import com.syratec.cc.interfaces.InvalidRecordingStateException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.inf.interfaces.DomainValue;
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
import com.syratec.inf.station.Station;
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
import com.syratec.util.SerializableObject;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.interfaces.WebApplication;
import java.util.HashMap;
import java.util.Arrays;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.ServerLoginException;

/**
 * Relies on inherited members (ccs, sessionID, userId, username, sessionType, log,
 * checkAccessSession), which the static bodies below reach through their session argument because
 * a static method has no this of its own.
 */
public class CCSupervisorSessionImpl extends CCUserSessionImpl implements CCSupervisorSession {
    /**
     * Last window requested by this supervisor; null until requestStatistics or
     * setStatisticsWindow runs, so getStatsWindow returns null before then. Volatile so a window
     * written by one call thread is seen by another thread that reads it or passes it to
     * forceResend; the code here replaces it with a new StatsWindow rather than altering it.
     */
    private volatile StatsWindow statisticsWindow = null;
    /**
     * Static join point parts, one per wrapped public method and matched by index to the makeJP
     * call in that method; ajc$preClinit fills them once during class initialisation and they are
     * only read afterwards.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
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

    static {
        // Has to run before any wrapper builds a join point, since every wrapper passes one of the
        // ajc$tjp fields to Factory.makeJP; putting it in the static initialiser makes class
        // initialisation guarantee that order.
        ajc$preClinit();
    }

    /**
     * Adds nothing to the parent's construction: the statistics window starts null, and the static
     * join point parts already exist from class initialisation. Login problems surface as
     * ServerLoginException from the parent constructor.
     */
    public CCSupervisorSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs) throws RemoteException, ServerLoginException {
        super(sessionID, props, ccs);
    }

    /**
     * Returns the uptime text ccs reports for this session id. Pattern shared by the wrapped
     * methods: makeJP records this session as both this and target, the advice logs around the
     * body, and the catch feeds any escaping throwable to the after-throwing hook. The hook sees
     * the VCCServerRuntimeException built by the advice for runtime failures, or the original
     * Error or checked exception, because the advice catches only RuntimeException.
     */
    @Override
    public String getUptime() {
        // No arguments, so the join point carries only this and target; methods with parameters
        // append them here for logging.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        try {
            return (String) getUptime_aroundBody1$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            // The same object is thrown again after the hook, so the caller's exception type is
            // decided by the advice and body, not by this catch. Java's precise rethrow lets a
            // Throwable-typed e be thrown here since the advice call declares no checked
            // exceptions.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Lists active user sessions straight from the user session manager; the collection comes back
     * as that manager built it, with only an unchecked cast on the way out.
     */
    @Override
    public Collection<UserSessionValue> getActiveUserSessionValues() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        try {
            return (Collection) getActiveUserSessionValues_aroundBody3$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Active chat sessions from the chat sessions manager, which receives this session's id along
     * with the request.
     */
    @Override
    public Collection<ChatSessionValue> getActiveChatSessionValues() {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        try {
            return (Collection) getActiveChatSessionValues_aroundBody5$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Full agent state snapshot from the agent state manager; getUpdatedAgentState is the
     * incremental form.
     */
    @Override
    public Collection<AgentStateValue> getAgentStateValues() {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        try {
            return (Collection) getAgentStateValues_aroundBody7$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Incremental counterpart of getAgentStateValues: the agent state manager receives lastUpdate
     * unchanged. The body adds no checked failures of its own, so errors reach the caller as
     * VCCServerRuntimeException or as an Error.
     */
    @Override
    public Collection<AgentStateValue> getUpdatedAgentState(long lastUpdate) throws Exception {
        // The primitive is boxed only for the join point's argument list; the advice and body take
        // the long itself.
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, Conversions.longObject(lastUpdate));
        try {
            return (Collection) getUpdatedAgentState_aroundBody9$advice(this, lastUpdate, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Logs another user out by name. Runtime failures and Errors inside the session manager are
     * turned by the body into ForceLogoutException.serverError, so the caller gets the declared
     * exception type rather than the raw server failure.
     */
    @Override
    public void forcibleLogout(String agentName, String clientIP) throws ForceLogoutException {
        // Two arguments fit the makeJP overload that takes them directly; methods with three or
        // more pack them into an Object array instead.
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, agentName, clientIP);
        try {
            forcibleLogout_aroundBody11$advice(this, agentName, clientIP, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Station groups from the config manager for this session id; a FinderException from it leaves
     * the body via rethrow$ and passes the advice untouched, reaching the caller as declared.
     */
    @Override
    public Collection<StationGroupValue> getStationGroups() throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this);
        try {
            return (Collection) getStationGroups_aroundBody13$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Places one test call through the call manager after the body checks access and that the id
     * given first is a logged-in and ready agent; a failed check stops before any call is created.
     */
    @Override
    public void sendTestCall(long skillId, String address, String callerId) throws Exception {
        // Three arguments, so they travel to makeJP as an Object array, with the long boxed.
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, new Object[] {Conversions.longObject(skillId), address, callerId});
        try {
            sendTestCall_aroundBody15$advice(this, skillId, address, callerId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Campaign ids usable by the given agent, read from ccs.getCampaignsForUser; the body also
     * writes the attempt and the number found to the info log.
     */
    @Override
    public Collection<Long> getValidCampaignsForAgent(Long agentId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, agentId);
        try {
            return (Collection) getValidCampaignsForAgent_aroundBody17$advice(this, agentId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Starts, changes or stops monitoring of an agent from this supervisor's station. Refusals
     * come back as MonitorAgentException carrying a FailReason: migration active, station not
     * connected, or CUSTOM for any other failure.
     */
    @Override
    public void monitorAgent(Long agentId, MonitorType type) throws Exception, MonitorAgentException {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, agentId, type);
        try {
            monitorAgent_aroundBody19$advice(this, agentId, type, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Places a batch of test calls; the skill collection, campaign id and the three ints go to the
     * call manager's createTestCalls in the order received.
     */
    @Override
    public void sendTestCallsToSkills(Collection skillIds, Long campaignId, int listId, int recId, int delay) throws Exception {
        // The three ints are boxed only for the join point array; the advice and body receive them
        // as primitives.
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, new Object[] {skillIds, campaignId, Conversions.intObject(listId), Conversions.intObject(recId), Conversions.intObject(delay)});
        try {
            sendTestCallsToSkills_aroundBody21$advice(this, skillIds, campaignId, listId, recId, delay, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Detailed ACD snapshot for one skill group, taken by the ACD manager at call time; nothing
     * checked is declared, so failures arrive as VCCServerRuntimeException.
     */
    @Override
    public DetailedSkillGroupSnapshotValue getDetailedACDSnapshot(Long skillGroupId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, skillGroupId);
        try {
            return (DetailedSkillGroupSnapshotValue) getDetailedACDSnapshot_aroundBody23$advice(this, skillGroupId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Looks the dial profile up in the objects cache and returns only its id and disposition
     * criteria; an unknown id yields ObjectNotFoundException.
     */
    @Override
    public DialProfileInfo getDialProfileInfo(Long dialProfileId) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, dialProfileId);
        try {
            return (DialProfileInfo) getDialProfileInfo_aroundBody25$advice(this, dialProfileId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Dispositions from the objects cache, reduced to the supervisor view of id, name, flags,
     * description and system result.
     */
    @Override
    public Collection<SupervisorDispositionValue> getDispositions() {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this);
        try {
            return (Collection) getDispositions_aroundBody27$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Users from the objects cache, each converted by SuperObjectsConvertor.convert; the count
     * goes to the info log.
     */
    @Override
    public Collection<SupervisorUserValue> getUsers() {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this);
        try {
            return (Collection) getUsers_aroundBody29$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Campaigns from the objects cache, each reduced to a SupervisorCampaignValue; the count goes
     * to the info log.
     */
    @Override
    public Collection<SupervisorCampaignValue> getCampaigns() {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
        try {
            return (Collection) getCampaigns_aroundBody31$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Skills from the objects cache, converted one by one with SuperObjectsConvertor.convertSkill.
     */
    @Override
    public Collection<SupervisorUserGroupValue> getSkills() {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this);
        try {
            return (Collection) getSkills_aroundBody33$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Dial profiles from the objects cache, converted one by one with convertProfileValue.
     */
    @Override
    public Collection<SupervisorProfileValue> getProfiles() {
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this);
        try {
            return (Collection) getProfiles_aroundBody35$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Dialing lists from the objects cache, each wrapped in a new SupervisorListValue.
     */
    @Override
    public Collection<SupervisorListValue> getLists() {
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this);
        try {
            return (Collection) getLists_aroundBody37$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Agent groups from the objects cache, converted one by one with convertAgentGroup.
     */
    @Override
    public Collection<SupervisorAgentGroupValue> getAgentGroups() {
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this);
        try {
            return (Collection) getAgentGroups_aroundBody39$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Reason codes from the objects cache, converted from their light form with convertReasonCode.
     */
    @Override
    public Collection<SupervisorReasonCodeValue> getReasonCodes() {
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this);
        try {
            return (Collection) getReasonCodes_aroundBody41$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Campaign state values from the campaign controller, which receives this session's id; the
     * raw Collection type is kept.
     */
    @Override
    public Collection getCampaignStateValues() {
        JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this);
        try {
            return (Collection) getCampaignStateValues_aroundBody43$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Asks the campaign controller to check a campaign's queue time against queueTimeLimit and
     * returns its map from strings to string collections unchanged; the three declared campaign
     * exceptions pass through as they are.
     */
    @Override
    public Map<String, Collection<String>> checkCampaignQueueTime(Long id, int queueTimeLimit) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        // queueTimeLimit is boxed for the join point; the advice and body keep the int.
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, id, Conversions.intObject(queueTimeLimit));
        try {
            return (Map) checkCampaignQueueTime_aroundBody45$advice(this, id, queueTimeLimit, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Starts a campaign as this user and role, then records an audit start event. If the
     * controller throws, no event is logged and its checked exception reaches the caller as
     * declared.
     */
    @Override
    public void startCampaign(Long campaignId) throws CampaignException, FinderException, IllegalCampaignStateException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, MaintenanceModeStartedException, MaxRunningCampaignsException, ProhibitedDialingModeException, AutodialCampaignSuppressedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, campaignId);
        try {
            startCampaign_aroundBody47$advice(this, campaignId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Stops a campaign through the controller using this session's id, then logs an audit stop
     * event.
     */
    @Override
    public void stopCampaign(Long id) throws CampaignDoesNotExistException, CampaignException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, MaintenanceModeStartedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, id);
        try {
            stopCampaign_aroundBody49$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Force-stops a campaign; its audit record uses the same onCampaignStop event as an ordinary
     * stop, so the audit log does not tell the two apart.
     */
    @Override
    public void forceStopCampaign(Long id) throws CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, FinderException, CampaignException {
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, id);
        try {
            forceStopCampaign_aroundBody51$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resets a campaign, then logs an audit reset event; unlike stop, the controller is not given
     * the session id.
     */
    @Override
    public void resetCampaign(Long id) throws CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException, CampaignException {
        JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, id);
        try {
            resetCampaign_aroundBody53$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resets selected dispositions of a campaign between the given lists; unlike start, stop and
     * reset, no audit event is logged.
     */
    @Override
    public void resetCampaignDispositions(Long campaignId, Collection<Long> dispositions, Long fromListId, Long toListId, String fromListName, String toListName) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException {
        // Six arguments, so they are packed into an Object array for the join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this, new Object[] {campaignId, dispositions, fromListId, toListId, fromListName, toListName});
        try {
            resetCampaignDispositions_aroundBody55$advice(this, campaignId, dispositions, fromListId, toListId, fromListName, toListName, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resets the dialing position of a campaign's lists through the controller; no audit event is
     * logged.
     */
    @Override
    public void resetDialingListsPosition(Long id) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, id);
        try {
            resetDialingListsPosition_aroundBody57$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Clears a campaign's dropped-call statistics through the controller; the body brackets the
     * call with debug lines.
     */
    @Override
    public void resetCampaignDropCallStats(Long id) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, id);
        try {
            resetCampaignDropCallStats_aroundBody59$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Callbacks held for one user, read from the callback manager with this session's id.
     */
    @Override
    public Collection<CallbackValue> getCallbacks(Long agentId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, agentId);
        try {
            return (Collection) getCallbacks_aroundBody61$advice(this, agentId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Moves a callback through the callback manager: the value and both ids are passed in order,
     * with this session's id in front. FinderException, CreateException and RemoveException pass
     * through as declared.
     */
    @Override
    public void moveCallback(CallbackValue callback, Long skillId, Long agentId) throws FinderException, CreateException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_31, this, this, new Object[] {callback, skillId, agentId});
        try {
            moveCallback_aroundBody63$advice(this, callback, skillId, agentId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Lists call recordings for an address with a field selector and a skill filter; the boolean
     * is inverted in the body before the recording manager sees it.
     */
    @Override
    public java.util.List<RecordingValue> getCallRecordings(Address location, Selector<RecordingField> selector, boolean getValues, Set<Long> skillIds) throws DatabaseException {
        // Four arguments, so an Object array, with the boolean boxed through
        // Conversions.booleanObject.
        JoinPoint point = Factory.makeJP(ajc$tjp_32, this, this, new Object[] {location, selector, Conversions.booleanObject(getValues), skillIds});
        try {
            return (java.util.List) getCallRecordings_aroundBody65$advice(this, location, selector, getValues, skillIds, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Counts recordings with the same arguments as getCallRecordings, including the inverted
     * boolean, so a count and a listing can be paired.
     */
    @Override
    public long getCallRecordingCount(Address location, boolean getValues, Set<Long> skillIds) throws DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_33, this, this, new Object[] {location, Conversions.booleanObject(getValues), skillIds});
        try {
            // The advice returns the count boxed as a Long; Conversions.longValue unboxes it for
            // the primitive return type.
            return Conversions.longValue(getCallRecordingCount_aroundBody67$advice(this, location, getValues, skillIds, point, UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Deletes one recording by id through the recording manager; RecordingNotFoundException and
     * DatabaseException reach the caller as declared.
     */
    @Override
    public void removeCallRecording(long recordingId) throws RecordingNotFoundException, DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_35, this, this, Conversions.longObject(recordingId));
        try {
            removeCallRecording_aroundBody71$advice(this, recordingId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Opens a recording's media file through the media file service, passing the server's
     * partition id and socket type with the id; the RemoteBlockFile is returned as is.
     */
    @Override
    public RemoteBlockFile getRecording(Long recordingId) throws FinderException, FileNotFoundException, DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_34, this, this, recordingId);
        try {
            return (RemoteBlockFile) getRecording_aroundBody69$advice(this, recordingId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Voicemails for a recipient address limited to the given statuses, with a field selector,
     * from the voicemail manager.
     */
    @Override
    public List<VoicemailValue> getVoicemails(Address location, EnumSet<VMStatus> statuses, Selector<VoicemailField> selector) throws DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this, new Object[] {location, statuses, selector});
        try {
            return (List) getVoicemails_aroundBody73$advice(this, location, statuses, selector, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Voicemail count for a recipient and statuses; the manager's Pair of two integers is returned
     * unchanged.
     */
    @Override
    public Pair<Integer, Integer> getVoicemailCount(Address location, EnumSet<VMStatus> statuses) throws DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, location, statuses);
        try {
            return (Pair) getVoicemailCount_aroundBody75$advice(this, location, statuses, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Changes voicemail states in bulk for one skill, passing forAll on as the new state; the
     * acting user recorded is this session's userId.
     */
    @Override
    public boolean changeSkillVoicemailState(long skillVmId, Map<Long, VMStatus> states, VMStatus forAll) throws VoicemailException, DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, new Object[] {Conversions.longObject(skillVmId), states, forAll});
        try {
            // The advice boxes the manager's boolean; Conversions.booleanValue unboxes it for the
            // return.
            return Conversions.booleanValue(changeSkillVoicemailState_aroundBody77$advice(this, skillVmId, states, forAll, point, UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Transfers one voicemail to a destination address through the voicemail manager, recording
     * this session's userId as the actor; the body adds a null and a false of its own.
     */
    @Override
    public void transferVoicemail(long voicemailId, Long vmSkillId, Long srcSkillId, Address dstAddr) throws VoicemailNotFoundException, DatabaseException, VoicemailException {
        JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this, new Object[] {Conversions.longObject(voicemailId), vmSkillId, srcSkillId, dstAddr});
        try {
            transferVoicemail_aroundBody79$advice(this, voicemailId, vmSkillId, srcSkillId, dstAddr, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Removes a personal voicemail through the voicemail manager; the body forwards its first id
     * argument together with a false flag.
     */
    @Override
    public void removePersonalVoicemail(long agentId, long voicemailId) throws VoicemailNotFoundException, DatabaseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this, Conversions.longObject(agentId), Conversions.longObject(voicemailId));
        try {
            removePersonalVoicemail_aroundBody81$advice(this, agentId, voicemailId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Stores the supervisor's UI settings string on this user's record, inside a transaction.
     */
    @Override
    public void storeUISettings(String settings) throws FinderException, java.security.AccessControlException {
        JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this, settings);
        try {
            storeUISettings_aroundBody83$advice(this, settings, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Reads back the settings string last stored by storeUISettings for this user, inside a
     * transaction.
     */
    @Override
    public String loadUISettings() throws FinderException, java.security.AccessControlException {
        JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this);
        try {
            return (String) loadUISettings_aroundBody85$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Replaces this session's statistics window with the three values, then refreshes the stats
     * subscriber list and forces a resend with the new window.
     */
    @Override
    public void requestStatistics(int interval, int range, int detailedStat) {
        JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this, new Object[] {Conversions.intObject(interval), Conversions.intObject(range), Conversions.intObject(detailedStat)});
        try {
            requestStatistics_aroundBody87$advice(this, interval, range, detailedStat, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Refreshes runtime statistics for each listed campaign in list order; the first failing id
     * stops the loop, leaving earlier campaigns refreshed and later ones untouched. An empty list
     * does nothing.
     */
    @Override
    public void refreshCampaignRuntimeStatistic(List<Long> campaignIds) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException, IllegalCampaignTypeException {
        JoinPoint point = Factory.makeJP(ajc$tjp_44, this, this, campaignIds);
        try {
            refreshCampaignRuntimeStatistic_aroundBody89$advice(this, campaignIds, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Switches an agent's voicemail flag by passing enable as the second flag of the agent
     * session's changeReadyState while keeping its current ready-for-calls flag; an agent without
     * a logged-in Agent session gets AgentIsNotLoggedInException.
     */
    @Override
    public void setAgentVMState(Long agentId, boolean enable) throws AgentIsNotLoggedInException {
        JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this, agentId, Conversions.booleanObject(enable));
        try {
            setAgentVMState_aroundBody91$advice(this, agentId, enable, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Sets an agent's session-level recording state through the agent state manager once the agent
     * is confirmed logged in.
     */
    @Override
    public void setAgentRecordingState(Long agentId, AgentStateValue.RecState state) throws InvalidRecordingStateException, AgentIsNotLoggedInException {
        JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this, agentId, state);
        try {
            setAgentRecordingState_aroundBody93$advice(this, agentId, state, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Sends a plain text mail through the server's email sender; the to string may hold several
     * recipients separated by commas or semicolons.
     */
    @Override
    public void sendEmail(String from, String replyTo, String to, String subject, String body) {
        JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this, new Object[] {from, replyTo, to, subject, body});
        try {
            sendEmail_aroundBody97$advice(this, from, replyTo, to, subject, body, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Takes or releases a lock on a named object for this session's roled user id;
     * ObjectAlreadyLockedException and IsNotLockOwnerException from the lock service pass through
     * as declared.
     */
    @Override
    public void updateObjectLock(ObjectType objectType, String objectName, boolean lock)
            throws ObjectAlreadyLockedException, IsNotLockOwnerException {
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

    /**
     * Current object locks, each mapped to the roled id of its holder, returned as a separate
     * HashMap.
     */
    @Override
    public Map<LockedObject, RoledId> getExistingObjectLocks() {
        JoinPoint point = Factory.makeJP(ajc$tjp_50, this, this);
        try {
            return (Map) getExistingObjectLocks_aroundBody101$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Logs this session out with a reason and sub-reason through the parent's logoutUnchecked,
     * adding only logging; the body performs no checkAccessSession of its own.
     */
    @Override
    public boolean logoutUnchecked(long reasonId, long subReasonId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this, Conversions.longObject(reasonId),
                Conversions.longObject(subReasonId));
        try {
            // The advice boxes the parent's boolean; booleanValue restores it for the return.
            return Conversions.booleanValue(logoutUnchecked_aroundBody103$advice(this, reasonId, subReasonId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the window from the last requestStatistics or setStatisticsWindow, or null if
     * neither has run.
     */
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

    /**
     * Sets the statistics window as requestStatistics does, without subscribing and resending:
     * for sessions that share a subscription already made.
     */
    public void setStatisticsWindow(int interval, int range, int detailedStat) {
        // Not routed through the logging advice, so a runtime failure here reaches the caller
        // unlogged and unwrapped.
        checkAccessSession();
        this.statisticsWindow = new StatsWindow(interval, range, detailedStat);
    }

    /**
     * Parked calls for an agent as the call manager reports them to a supervisor.
     */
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

    /**
     * Saves a user's skill levels as edited by the supervisor; every other field comes from the
     * cached user, not from the caller's value.
     */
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

    /**
     * Shared save path: builds an audit Source, then calls the user manager. Errors, runtime
     * exceptions, FinderException and ProfileWasChangedException are logged and rethrown as they
     * are; any other exception is logged and wrapped in a RuntimeException. RuntimeException has
     * to be caught before the final Exception clause for it to keep its own type.
     */
    protected void saveUser(UserValue uv) throws FinderException, CannotModifyObjectException, ProfileWasChangedException {
        try {
            // The audit source names this session's user, its client IP and application type, so
            // the record shows who made the change rather than whose record changed.
            Source source = Source.create(userId,
                                          getUsername_NR(),
                                          getAuditApplicationType(),
                                          this.getClientIp());
            // The value travels with the acting user id, the session type and the audit source.
            ccs.getUserManager().saveUser(uv, userId, this.sessionType, source);
        } catch (Error er) {
            log.error("Failed saving user " + uv.getName(), er);
            throw er;
        } catch (RuntimeException rE) {
            log.error("Failed saving user " + uv.getName(), rE);
            throw rE;
        } catch (FinderException | ProfileWasChangedException e) {
            log.error("Failed saving user " + uv.getName(), e);
            throw e;
        } catch (Exception e) {
            log.error("Failed saving user " + uv.getName(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Per-list statistics for a campaign from the stats manager; step, maxSteps and the two list
     * flags are passed on unchanged.
     */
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

    /**
     * Lets a supervisor log in with VoIP station type and no station: a blank station with a type
     * string equal to VoIP's name gives StationType.EMPTY and skips the parent's checks. Any other
     * combination, such as a blank station with another type, goes to the parent, which may throw
     * InvalidAccountException.
     */
    @Override
    protected StationType checkStationType(LoginProperties loginProperties) throws InvalidAccountException {
        String station = loginProperties.getStation();

        if (StrUtils.isBlank(station) && loginProperties.getStationType().equals(StationType.VOIP.getName())) {
            return StationType.EMPTY;
        }

        return super.checkStationType(loginProperties);
    }

    /**
     * Prefixes the parent's id, so a parent id of X appears as "Supervisor: X" in log lines.
     */
    @Override
    public String getLogId() {
        return "Supervisor: " + super.getLogId();
    }

    /**
     * Domain settings string from the config manager.
     */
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

    /**
     * Restarts the station through the parent's restartStation, adding only logging; the body has
     * no checkAccessSession of its own and returns the parent's int unchanged.
     */
    @Override
    public int restartStation() {
        JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this);
        try {
            // The advice boxes the int; Conversions.intValue restores it.
            return Conversions.intValue(restartStation_aroundBody115$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Extents flags from ccs, boxed by the advice and unboxed here for the primitive return.
     */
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

    /**
     * Outbound campaign prioritisation settings from the config manager.
     */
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
     * Java serialisation hook: any stream writing this session writes the remote stub instead, so
     * the session's own fields are not written.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    /**
     * Configuration translations for a locale, each wrapped as an AgentConfigTranslationValue.
     */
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

    /**
     * Locale id from the config manager.
     */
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

    /**
     * Locales configured for the domain, from the config manager.
     */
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

    /**
     * Builds the supervisor's miscellaneous settings from this user's flags, the domain config and
     * web customisation; ObjectNotFoundException if this user is missing from the cache.
     */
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

    /**
     * URL of the web supervisor, with the tenant short name appended as a query parameter when the
     * session has a domain.
     */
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

    /**
     * The SIP proxy of the supervisor's station, for the softphone; null without a station.
     */
    @Override
    public String getSipProxy() {
        checkAccessSession();
        // The station is read once into a local so the null check and the proxy read use the same
        // object even if the session's station changes between them.
        Station station = getStation();
        return station == null ? null : station.getSipProxy();
    }

    /**
     * The backup SIP proxy of the supervisor's station, for the softphone; null without a station.
     */
    @Override
    public String getBackupSipProxy() {
        checkAccessSession();
        Station station = getStation();
        return station == null ? null : station.getBackupSipProxy();
    }

    /**
     * Announces a lost station through the supervisor messenger, identified by this user's id.
     */
    @Override
    protected void notifyUserStationDisconnected() {
        ccs.getFreedomSupervisorMessenger().stationDisconnected(getUserId());
    }

    /**
     * Rebuilds the stats subscriber list from current user sessions, then forces a resend using
     * this session's window; doing the list first means the resend goes out against the refreshed
     * list.
     */
    private void subscribeStatisticsAndResend() {
        ccs.getStatsManager().setSubscriberList(StatisticsSubscriberLister.listSubscribers(ccs.getUserSessionManager()));

        // Reads the volatile window; when called from requestStatistics this is the window just
        // stored.
        ccs.getStatsManager().forceResend(this.statisticsWindow);
    }

    /**
     * Audit helpers: each builds a User from this session's id and name and logs against ccs's
     * domain id and the given client IP.
     */
    private void notifyCampaignReset(Long campaignId, String userIp, final EventLogger logger) {
        logger.onCampaignReset(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername()), userIp);
    }

    /**
     * Emits onCampaignStop, the same event notifyCampaignStop emits.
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

    /**
     * Body of getUptime: checks access, then asks ccs for uptime with this session id.
     */
    private static final String getUptime_aroundBody0(CCSupervisorSessionImpl session, JoinPoint point) {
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
            logger.info(sessionId + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body: access check, then the user session manager's list of active sessions.
     */
    private static final Collection getActiveUserSessionValues_aroundBody2(CCSupervisorSessionImpl session,
            JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getUserSessionManager().getActiveUserSessionValues();
    }

    /**
     * Same logging frame as getUptime's advice; the body's collection is returned as Object and
     * cast back by the public method.
     */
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

    /**
     * Body: access check, then the chat sessions manager queried with this session's id.
     */
    private static final Collection getActiveChatSessionValues_aroundBody4(CCSupervisorSessionImpl session,
            JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getChatSessionsManager().getActiveChatSessionValues(session.sessionID);
    }

    /**
     * The chat manager's result is returned untouched between the invocation and return log lines.
     */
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

    /**
     * Body: access check, then the full agent state list.
     */
    private static final Collection getAgentStateValues_aroundBody6(CCSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getAgentStateManager().getAgentStateValues();
    }

    /**
     * A failure from the agent state manager is written to the info log with this session's log
     * prefix before being wrapped.
     */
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

    /**
     * Body: access check, then the updates since lastUpdate.
     */
    private static final Collection getUpdatedAgentState_aroundBody8(CCSupervisorSessionImpl session, long lastUpdate,
            JoinPoint point) {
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
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of forcibleLogout: the session manager receives both strings and two fixed values.
     */
    private static final void forcibleLogout_aroundBody10(CCSupervisorSessionImpl session, String username,
            String sessionType, JoinPoint point) {
        try {
            session.checkAccessSession();
            try {
                // The two trailing constants are the same for every logout made through this
                // method.
                session.ccs.getUserSessionManager().forcibleLogout(username, sessionType, -6L, 4);
                return;
            } catch (RuntimeException e) {
                // Runtime failures and Errors from the manager are both converted to
                // ForceLogoutException.serverError, so an Error does not escape in its raw form.
                throw ForceLogoutException.serverError(e);
            } catch (Error e) {
                throw ForceLogoutException.serverError(e);
            }
        } catch (Throwable thrown) {
            // Outer catch: lets the converted or checked exception leave this void method without
            // a throws clause.
            throw rethrow$(thrown);
        }
    }

    /**
     * Void body, so the advice returns null, which the public method discards.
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
     * Body: access check, then station groups from the config manager; FinderException leaves
     * through rethrow$.
     */
    private static final Collection getStationGroups_aroundBody12(CCSupervisorSessionImpl session, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getConfigManager().getStationGroups(session.sessionID);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the config manager's collection unchanged after logging.
     */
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
     * Body of sendTestCall: three checks, then the call is created.
     */
    private static final void sendTestCall_aroundBody14(CCSupervisorSessionImpl session, long agentId, String number,
            String campaignName, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Both agent checks come before createTestCall, so a failing check stops the call from
            // being created.
            session.checkAgentLoggedIn(agentId);
            session.checkAgentReady(agentId);
            // The agent id is boxed for the call manager.
            session.ccs.getCallManager().createTestCall(Long.valueOf(agentId), number, campaignName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Void body, so the advice returns null after the return log.
     */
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
     * Body of getValidCampaignsForAgent.
     */
    private static final Collection getValidCampaignsForAgent_aroundBody16(CCSupervisorSessionImpl session,
            Long userId, JoinPoint point) {
        try {
            // The log line names this supervisor's username, while the lookup uses the user id
            // argument.
            if (session.log.isInfoEnabled()) {
                session.log.info("Attempting to getValidCampaignsForAgent " + session.username);
            }
            session.checkAccessSession();
            // The info line below reports how many campaign ids were found for that user id.
            Collection cmp = session.ccs.getCampaignsForUser(userId);
            if (session.log.isInfoEnabled()) {
                session.log.info("Got " + cmp.size() + " campaigns for agent with id" + userId);
            }
            return cmp;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the campaign ids unchanged after logging.
     */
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
     * Body of monitorAgent: migration check, station check, then the monitor manager.
     */
    private static final void monitorAgent_aroundBody18(CCSupervisorSessionImpl session, Long agentId,
            MonitorType monitorType, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Migration is checked first and outside the inner try, so during maintenance
            // migration even a request to switch monitoring off is refused, and this refusal is
            // not logged by the inner catches.
            if (session.ccs.isMigrating()) {
                throw new MonitorAgentException("Maintenance migration is active.",
                        MonitorAgentException.FailReason.MIGRATION_IS_ACTIVE);
            }
            try {
                // Only a type other than OFF needs a connected station: with the station down, OFF
                // still reaches the monitor manager, while any other type fails with
                // CANT_MONITOR_STATION_NOT_CONNECTED.
                if (!session.isStationConnected() && MonitorType.OFF != monitorType) {
                    throw new MonitorAgentException("Can't start monitor: station is not connected",
                            MonitorAgentException.FailReason.CANT_MONITOR_STATION_NOT_CONNECTED);
                }
                // The monitor manager receives this supervisor's own station along with the agent
                // id and type.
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

    /**
     * Void body, so null is returned after logging; a MonitorAgentException from the body passes
     * this frame as declared.
     */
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
     * Body of sendTestCallsToSkills.
     */
    private static final void sendTestCallsToSkills_aroundBody20(CCSupervisorSessionImpl session, Collection skills,
            Long campaignId, int howMany, int priority, int timeout, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The collection, campaign id and three ints go to createTestCalls in the order
            // received.
            session.ccs.getCallManager().createTestCalls(skills, campaignId, howMany, priority, timeout);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Void body; returns null after the return log.
     */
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
     * Body: access check, then the ACD manager's snapshot for the id.
     */
    private static final DetailedSkillGroupSnapshotValue getDetailedACDSnapshot_aroundBody22(CCSupervisorSessionImpl session,
            Long skillId, JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getACDManager().takeDetailedACDSnapshot(skillId);
    }

    /**
     * Returns the snapshot as Object; the public method casts it back.
     */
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

    /**
     * Body of getDialProfileInfo: cache lookup, miss handling, then a reduced value.
     */
    private static final DialProfileInfo getDialProfileInfo_aroundBody24(CCSupervisorSessionImpl session,
            Long profileId, JoinPoint point) {
        session.checkAccessSession();
        DialProfileFullValue dialProfile = session.ccs.getObjectsManager().getCache()
                .getProfiles().findById(profileId);
        // For id 42 the message reads "Profile with id = 42 doesn't exists"; a null id is
        // formatted as null.
        if (dialProfile == null) {
            // checked exception passed through undeclared
            throw rethrow$(new ObjectNotFoundException(String.format("Profile with id = %d doesn't exists", profileId)));
        }
        // Only the id and disposition criteria leave the server; the rest of the full profile
        // stays behind.
        return new DialProfileInfo(dialProfile.getId(), dialProfile.getDispositionCriteria());
    }

    /**
     * ObjectNotFoundException passes this frame because only RuntimeException is caught.
     */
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
     * Body of getDispositions.
     */
    private static final Collection getDispositions_aroundBody26(CCSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Collection fullValues = session.ccs.getObjectsManager().getCache().getDispositions().getValues();
        // Sized to the cache's count, since each cached disposition yields exactly one supervisor
        // value.
        ArrayList result = new ArrayList<>(fullValues.size());
        for (PDDispositionFullValue fullValue : (Collection<PDDispositionFullValue>) fullValues) {
            result.add(new SupervisorDispositionValue(fullValue.getId(), fullValue.getName(), fullValue.getFlags(),
                    fullValue.getDescription(), fullValue.getSystemResult()));
        }
        return result;
    }

    /**
     * Returns the converted list unchanged after logging.
     */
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
     * Body of getUsers.
     */
    private static final Collection getUsers_aroundBody28(CCSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Collection result = new ArrayList<>();
        for (UserValue agent : session.ccs.getObjectsManager().getCache().getUsers().getValues()) {
            // convert reduces each cached UserValue to its supervisor view.
            result.add(SuperObjectsConvertor.convert(agent));
        }
        if (session.log.isInfoEnabled()) {
            session.log.info("Got " + result.size() + " users(s)");
        }
        return result;
    }

    /**
     * Returns the converted list after logging; an empty cache gives an empty list.
     */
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
     * Body of getCampaigns.
     */
    private static final Collection getCampaigns_aroundBody30(CCSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Collection result = new ArrayList<>();
        for (PDCampaignValue value : session.ccs.getObjectsManager().getCache().getCampaigns().getValues()) {
            // Copies id, name, flags, extension, skill groups, PD list states, Line2Agent, dialing
            // priority and dialing ratio into the supervisor value.
            result.add(new SupervisorCampaignValue(value.getId(), value.getName(), value.getFlags(),
                    value.getExtension(), value.getSkillGroups(), value.getPDListStates(), value.getLine2Agent(),
                    value.getDialingPriority(), value.getDialingRatio()));
        }
        if (session.log.isInfoEnabled()) {
            session.log.info("Got " + result.size() + " campaign(s)");
        }
        return result;
    }

    /**
     * Returns the converted campaigns after logging.
     */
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
        // Wraps resetDialingListsPosition_aroundBody56; the void body leaves the result null.
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            resetDialingListsPosition_aroundBody56(this_, campaignId, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        // Reached only when the body returned normally; a runtime failure leaves through the catch
        // instead.
        return ajc$aroundClosureResult;
    }

    private static final void resetCampaignDropCallStats_aroundBody58(CCSupervisorSessionImpl this_, Long campaignId, JoinPoint thisJoinPoint)
    {
        // checked exceptions of the campaign controller are passed through unchanged
        try
        {
            this_.checkAccessSession();
            // Debug lines bracket the controller call, so a missing "done" line marks a failure
            // inside it.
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

    /**
     * Void body, so null is returned after the return log.
     */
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
     * Body of getCallbacks.
     */
    private static final Collection getCallbacks_aroundBody60(CCSupervisorSessionImpl this_, Long userId, JoinPoint thisJoinPoint)
    {
        try {
            this_.checkAccessSession();
            // Callbacks are read through the config manager's callback manager with this session's
            // id and the user id.
            return this_.ccs.getConfigManager().getCallbackManager().getCallbacks(this_.sessionID, userId);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the callback collection unchanged after logging.
     */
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

    /**
     * Body of moveCallback; FinderException, CreateException and RemoveException leave through
     * rethrow$.
     */
    private static final void moveCallback_aroundBody62(CCSupervisorSessionImpl this_, CallbackValue cbv, Long userIdFrom, Long userIdTo, JoinPoint thisJoinPoint)
    {
        try {
            this_.checkAccessSession();
            this_.ccs.getConfigManager().getCallbackManager().moveCallback(this_.sessionID, cbv, userIdFrom, userIdTo);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Void body; returns null after logging.
     */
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
     * Body of getCallRecordings.
     */
    private static final List getCallRecordings_aroundBody64(CCSupervisorSessionImpl this_, Address address, Selector selector, boolean showUploaded, Set skillFilter, JoinPoint thisJoinPoint)
    {
        try {
            this_.checkAccessSession();
            // The boolean is inverted here: a caller passing true makes the recording manager
            // receive false, and false gives true.
            return this_.ccs.getRecordingManager().getCallRecordings(address, selector, !showUploaded, skillFilter);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the recording list unchanged after logging.
     */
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

    /**
     * Body of getCallRecordingCount.
     */
    private static final long getCallRecordingCount_aroundBody66(CCSupervisorSessionImpl this_, Address address, boolean showUploaded, Set skillFilter, JoinPoint thisJoinPoint)
    {
        try {
            this_.checkAccessSession();
            // Same inversion as getCallRecordings, so a count and a listing made with the same
            // arguments use the same filter.
            return this_.ccs.getRecordingManager().getCallRecordingCount(address, !showUploaded, skillFilter);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Advice for the count; the primitive result must be boxed to fit the Object return.
     */
    private static final Object getCallRecordingCount_aroundBody67$advice(CCSupervisorSessionImpl this_, Address address, boolean showUploaded, Set skillFilter, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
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

    /**
     * Body of getRecording.
     */
    private static final RemoteBlockFile getRecording_aroundBody68(CCSupervisorSessionImpl this_, Long callRecordingId, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // Partition id and socket type come from ccs, not from the caller.
            return this_.ccs.getMediaFileService().getRecordingFile(callRecordingId, this_.ccs.getPartitionId(), this_.ccs.getSocketType());
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Returns the RemoteBlockFile unchanged after logging.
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

    /**
     * Body of removeCallRecording; its two checked exceptions leave through rethrow$.
     */
    private static final void removeCallRecording_aroundBody70(CCSupervisorSessionImpl this_, long id, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            this_.ccs.getRecordingManager().removeCallRecording(id);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Void body; null after the return log.
     */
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
     * Body of getVoicemails: access check, then the voicemail manager with recipient, states and
     * selector.
     */
    private static final List getVoicemails_aroundBody72(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, Selector selector, JoinPoint thisJoinPoint)
    {
        try {
            this_.checkAccessSession();
            return this_.ccs.getVoicemailManager().getVoicemails(recipient, states, selector);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the voicemail list unchanged after logging.
     */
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

    /**
     * Body of getVoicemailCount; the manager's Pair is returned as is.
     */
    private static final Pair getVoicemailCount_aroundBody74(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, JoinPoint thisJoinPoint)
    {
        try {
            this_.checkAccessSession();
            return this_.ccs.getVoicemailManager().getVoicemailCount(recipient, states);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the Pair as Object; the public method casts it back.
     */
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
     * Unlike most bodies, no rethrow$ frame: bulkStateChange is called directly, with this
     * session's userId as the acting user.
     */
    private static final boolean changeSkillVoicemailState_aroundBody76(CCSupervisorSessionImpl this_, long skillId, Map voicemails, VMStatus newState, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        return this_.ccs.getVoicemailManager().bulkStateChange(skillId, voicemails, newState, this_.userId);
    }

    /**
     * Advice for the bulk state change.
     */
    private static final Object changeSkillVoicemailState_aroundBody77$advice(CCSupervisorSessionImpl this_, long skillId, Map voicemails, VMStatus newState, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            // The boolean result is boxed to fit the Object return.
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
     * Body of transferVoicemail.
     */
    private static final void transferVoicemail_aroundBody78(CCSupervisorSessionImpl this_, long id, Long fromSkillId, Long fromUserId, Address toAgent, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The manager receives the voicemail id, the two Long ids, the target address, a null,
            // this session's userId and false, in that order.
            this_.ccs.getVoicemailManager().transfer(id, fromSkillId, fromUserId, toAgent, null, this_.userId, false);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Void body; null after the return log.
     */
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
     * Body of removePersonalVoicemail.
     */
    private static final void removePersonalVoicemail_aroundBody80(CCSupervisorSessionImpl this_, long id, long originatorId, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The manager receives the body's first id and a false flag.
            this_.ccs.getVoicemailManager().removePersonalVoicemail(id, false);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Void body; null after the return log.
     */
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
        // The cast to T is erased, so nothing is checked at run time and t is thrown as it is;
        // callers write throw rethrow$(...) so the compiler sees the statement end, although this
        // method never returns.
        throw (T) t;
    }

    /**
     * Lets the static logoutUnchecked body reach the parent's implementation, which a static
     * method cannot do through super.
     */
    private boolean super$logoutUnchecked(long first, long second) {
        return super.logoutUnchecked(first, second);
    }

    /**
     * Same bridge for restartStation.
     */
    private int super$restartStation() {
        return super.restartStation();
    }

    // ---- Woven helpers: the method bodies and their UIClientLogger around-advice ----

    private static final Collection<SupervisorUserGroupValue> getSkills_aroundBody32(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Collection<SupervisorUserGroupValue> result = new ArrayList<>();
            // convertSkill maps each cached UserGroupFullValue; an empty cache gives an empty
            // list.
            for (UserGroupFullValue skill : ajc$this.ccs.getObjectsManager().getCache().getSkills().getValues()) {
                result.add(SuperObjectsConvertor.convertSkill(skill));
            }
            return result;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the converted skills after logging.
     */
    private static final Object getSkills_aroundBody33$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getSkills_aroundBody32(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<SupervisorProfileValue> getProfiles_aroundBody34(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Collection<SupervisorProfileValue> result = new ArrayList<>();
            // convertProfileValue maps each cached DialProfileFullValue.
            for (DialProfileFullValue profile : ajc$this.ccs.getObjectsManager().getCache().getProfiles().getValues()) {
                result.add(SuperObjectsConvertor.convertProfileValue(profile));
            }
            return result;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the converted profiles after logging.
     */
    private static final Object getProfiles_aroundBody35$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getProfiles_aroundBody34(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<SupervisorListValue> getLists_aroundBody36(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Collection<SupervisorListValue> result = new ArrayList<>();
            for (PDListValue list : ajc$this.ccs.getObjectsManager().getCache().getLists().getValues()) {
                // Each SupervisorListValue is built directly from the cached PDListValue.
                result.add(new SupervisorListValue(list));
            }
            return result;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the list values after logging.
     */
    private static final Object getLists_aroundBody37$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getLists_aroundBody36(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<SupervisorAgentGroupValue> getAgentGroups_aroundBody38(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Collection<SupervisorAgentGroupValue> result = new ArrayList<>();
            // convertAgentGroup maps each cached AgentGroupFullValue.
            for (AgentGroupFullValue group : ajc$this.ccs.getObjectsManager().getCache().getAgentGroups().getValues()) {
                result.add(SuperObjectsConvertor.convertAgentGroup(group));
            }
            return result;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the converted agent groups after logging.
     */
    private static final Object getAgentGroups_aroundBody39$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getAgentGroups_aroundBody38(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<SupervisorReasonCodeValue> getReasonCodes_aroundBody40(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Collection<SupervisorReasonCodeValue> result = new ArrayList<>();
            // convertReasonCode maps each cached ReasonCodeLightValue.
            for (ReasonCodeLightValue reasonCode : ajc$this.ccs.getObjectsManager().getCache().getReasonCodes().getValues()) {
                result.add(SuperObjectsConvertor.convertReasonCode(reasonCode));
            }
            return result;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the converted reason codes after logging.
     */
    private static final Object getReasonCodes_aroundBody41$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getReasonCodes_aroundBody40(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getCampaignStateValues_aroundBody42(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The controller receives this session's id with the request.
            return ajc$this.ccs.getCampaignController().getCampaignStateValues(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the controller's collection after logging.
     */
    private static final Object getCampaignStateValues_aroundBody43$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCampaignStateValues_aroundBody42(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map<String, Collection<String>> checkCampaignQueueTime_aroundBody44(CCSupervisorSessionImpl ajc$this, Long id, int queueTimeLimit, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // id and queueTimeLimit go to the controller as given.
            return ajc$this.ccs.getCampaignController().checkCampaignQueueTime(id, queueTimeLimit);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the controller's map after logging; checked controller exceptions pass this frame.
     */
    private static final Object checkCampaignQueueTime_aroundBody45$advice(CCSupervisorSessionImpl ajc$this, Long id, int queueTimeLimit, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = checkCampaignQueueTime_aroundBody44(ajc$this, id, queueTimeLimit, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of startCampaign.
     */
    private static final void startCampaign_aroundBody46(CCSupervisorSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The client IP is captured in a local so the audit lambda below can use it.
            String custIP = ajc$this.getClientIp();
            // The controller receives the campaign id, username, role and a false flag; if it
            // throws, the audit line below is skipped.
            ajc$this.ccs.getCampaignController().startCampaign(campaignId, ajc$this.getUsername(), ajc$this.getRoledUserId().getRole(), false);
            // EventLoggerHolder.log supplies the event logger to the lambda, which passes it with
            // the campaign id and client IP to notifyCampaignStart.
            EventLoggerHolder.log(campaignLogger -> ajc$this.notifyCampaignStart(campaignId, custIP, campaignLogger));
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object startCampaign_aroundBody47$advice(CCSupervisorSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            startCampaign_aroundBody46(ajc$this, campaignId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of stopCampaign.
     */
    private static final void stopCampaign_aroundBody48(CCSupervisorSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            String custIP = ajc$this.getClientIp();
            // Stop passes this session's id rather than the username and role that start passes.
            ajc$this.ccs.getCampaignController().stopCampaign(ajc$this.sessionID, id);
            EventLoggerHolder.log(campaignLogger -> ajc$this.notifyCampaignStop(id, custIP, campaignLogger));
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object stopCampaign_aroundBody49$advice(CCSupervisorSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            stopCampaign_aroundBody48(ajc$this, id, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of forceStopCampaign.
     */
    private static final void forceStopCampaign_aroundBody50(CCSupervisorSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            String custIP = ajc$this.getClientIp();
            // Force stop also takes the session id.
            ajc$this.ccs.getCampaignController().forceStopCampaign(ajc$this.sessionID, id);
            // Audited through notifyCampaignForceStop, which emits the same stop event as a plain
            // stop.
            EventLoggerHolder.log(campaignLogger -> ajc$this.notifyCampaignForceStop(id, custIP, campaignLogger));
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object forceStopCampaign_aroundBody51$advice(CCSupervisorSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            forceStopCampaign_aroundBody50(ajc$this, id, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of resetCampaign.
     */
    private static final void resetCampaign_aroundBody52(CCSupervisorSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            String custIP = ajc$this.getClientIp();
            // Reset takes only the campaign id.
            ajc$this.ccs.getCampaignController().resetCampaign(id);
            EventLoggerHolder.log(campaignLogger -> ajc$this.notifyCampaignReset(id, custIP, campaignLogger));
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object resetCampaign_aroundBody53$advice(CCSupervisorSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            resetCampaign_aroundBody52(ajc$this, id, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of resetCampaignDispositions: access check, then all six values go to the controller in
     * order.
     */
    private static final void resetCampaignDispositions_aroundBody54(CCSupervisorSessionImpl ajc$this, Long campaignId, Collection<Long> dispositions, Long fromListId, Long toListId, String fromListName, String toListName, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().resetCampaignDispositions(campaignId, dispositions, fromListId, toListId,
                    fromListName, toListName);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object resetCampaignDispositions_aroundBody55$advice(CCSupervisorSessionImpl ajc$this, Long campaignId, Collection<Long> dispositions, Long fromListId, Long toListId, String fromListName, String toListName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            resetCampaignDispositions_aroundBody54(ajc$this, campaignId, dispositions, fromListId, toListId, fromListName, toListName, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of resetDialingListsPosition: access check, then the controller.
     */
    private static final void resetDialingListsPosition_aroundBody56(CCSupervisorSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().resetDialingListsPosition(id);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Body of storeUISettings.
     */
    private static final void storeUISettings_aroundBody82(CCSupervisorSessionImpl ajc$this, String settings, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // kept with the user, as the supervisor's UI settings
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            // The setter runs inside the transaction opened just above.
            try {
                ajc$this.ccs.getUserManager().getUserLocal(ajc$this.getUserId()).setSupervisorSettings(settings);
                // Commit happens only when the setter returned; a failing setter skips it.
                tx.commit();
            } finally {
                // end runs on both paths, after a commit or after a failure.
                tx.end();
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object storeUISettings_aroundBody83$advice(CCSupervisorSessionImpl ajc$this, String settings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            storeUISettings_aroundBody82(ajc$this, settings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of loadUISettings.
     */
    private static final String loadUISettings_aroundBody84(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                String settings = ajc$this.ccs.getUserManager().getUserLocal(ajc$this.getUserId()).getSupervisorSettings();
                // The value is read before commit and returned after it; end still runs in
                // finally.
                tx.commit();
                return settings;
            } finally {
                tx.end();
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the settings string after logging.
     */
    private static final Object loadUISettings_aroundBody85$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = loadUISettings_aroundBody84(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of requestStatistics.
     */
    private static final void requestStatistics_aroundBody86(CCSupervisorSessionImpl ajc$this, int interval, int range, int detailedStat, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The window is stored before subscribing because subscribeStatisticsAndResend reads
            // the field for forceResend; swapping the two lines would resend the previous window,
            // or null on first use.
            ajc$this.statisticsWindow = new StatsWindow(interval, range, detailedStat);
            ajc$this.subscribeStatisticsAndResend();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object requestStatistics_aroundBody87$advice(CCSupervisorSessionImpl ajc$this, int interval, int range, int detailedStat, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            requestStatistics_aroundBody86(ajc$this, interval, range, detailedStat, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of refreshCampaignRuntimeStatistic.
     */
    private static final void refreshCampaignRuntimeStatistic_aroundBody88(CCSupervisorSessionImpl ajc$this, List<Long> campaignIds, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // A null list throws NullPointerException here, which the advice reports as
            // VCCServerRuntimeException.
            for (Long campaignId : campaignIds) {
                ajc$this.ccs.getCampaignController().refreshRuntimeStatistic(campaignId);
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object refreshCampaignRuntimeStatistic_aroundBody89$advice(CCSupervisorSessionImpl ajc$this, List<Long> campaignIds, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            refreshCampaignRuntimeStatistic_aroundBody88(ajc$this, campaignIds, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of setAgentVMState.
     */
    private static final void setAgentVMState_aroundBody90(CCSupervisorSessionImpl ajc$this, Long agentId, boolean enable, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // Looks up the logged-in session of type "Agent" for this id and casts it to the agent
            // session implementation.
            CCAgentSessionImpl agentSession = (CCAgentSessionImpl) ajc$this.ccs.getUserSessionManager().getUserSessionForUser(agentId, "Agent");
            // No agent session means the agent is not logged in; the checked exception leaves
            // through rethrow$.
            if (agentSession == null) {
                throw new AgentIsNotLoggedInException("Agent " + agentId + " isn't logged in!");
            }
            // The current ready-for-calls flag is read so changeReadyState keeps it while only the
            // second flag takes the value of enable.
            AgentStateValue state = ajc$this.ccs.getAgentStateManager().getAgentStateValue(agentId);
            // The fixed 0L and false and the SUPERVISOR source are passed on every change made
            // here.
            agentSession.changeReadyState(state.isReadyForCalls(), enable, 0L, false, StateUpdateSource.SUPERVISOR);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object setAgentVMState_aroundBody91$advice(CCSupervisorSessionImpl ajc$this, Long agentId, boolean enable, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setAgentVMState_aroundBody90(ajc$this, agentId, enable, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of setAgentRecordingState.
     */
    private static final void setAgentRecordingState_aroundBody92(CCSupervisorSessionImpl ajc$this, Long agentId, AgentStateValue.RecState state, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The logged-in check comes before the update, so an absent agent gets
            // AgentIsNotLoggedInException and no state changes.
            ajc$this.checkAgentLoggedIn(agentId);
            // SESSION is the recording state type set through this method.
            ajc$this.ccs.getAgentStateManager().updateAgentRecordingState(agentId, AgentStateValue.RecStateType.SESSION, state);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object setAgentRecordingState_aroundBody93$advice(CCSupervisorSessionImpl ajc$this, Long agentId, AgentStateValue.RecState state, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setAgentRecordingState_aroundBody92(ajc$this, agentId, state, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of sendEmail.
     */
    private static final void sendEmail_aroundBody96(CCSupervisorSessionImpl ajc$this, String from, String replyTo, String to, String subject, String body, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // Recipients come from splitting to at a comma or semicolon plus any whitespace after
            // it: "first, second;third" gives first, second and third. Whitespace before a
            // separator is kept ("first ,second" gives "first " and "second"), trailing empty
            // parts are dropped, and the sender receives subject, replyTo, from, the list and body
            // in that order.
            ajc$this.ccs.getEmailSender().sendTextMsg(subject, replyTo, from, Arrays.asList(to.split("[,;]\\s*")), body);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object sendEmail_aroundBody97$advice(CCSupervisorSessionImpl ajc$this, String from, String replyTo, String to, String subject, String body, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            sendEmail_aroundBody96(ajc$this, from, replyTo, to, subject, body, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of updateObjectLock.
     */
    private static final void updateObjectLock_aroundBody98(CCSupervisorSessionImpl ajc$this, ObjectType objectType, String objectName, boolean lock, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The lock owner is this session's roled user id, so a later unlock has to come from
            // the same user and role.
            ajc$this.ccs.getObjectLock().updateObjectLock(ajc$this.getRoledUserId(), objectType, objectName, lock);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object updateObjectLock_aroundBody99$advice(CCSupervisorSessionImpl ajc$this, ObjectType objectType, String objectName, boolean lock, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            updateObjectLock_aroundBody98(ajc$this, objectType, objectName, lock, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getExistingObjectLocks.
     */
    private static final Map<LockedObject, RoledId> getExistingObjectLocks_aroundBody100(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // a copy: the lock table itself stays inside CCObjectLock
            return new HashMap<>(ajc$this.ccs.getObjectLock().getExistingObjectLocks());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the HashMap after logging.
     */
    private static final Object getExistingObjectLocks_aroundBody101$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getExistingObjectLocks_aroundBody100(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of logoutUnchecked: forwards to the parent through the bridge method.
     */
    private static final boolean logoutUnchecked_aroundBody102(CCSupervisorSessionImpl ajc$this, long reasonId, long subReasonId, JoinPoint thisJoinPoint) {
        try {
            // No access check here; whatever checks apply are the parent's.
            return ajc$this.super$logoutUnchecked(reasonId, subReasonId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Advice for logoutUnchecked.
     */
    private static final Object logoutUnchecked_aroundBody103$advice(CCSupervisorSessionImpl ajc$this, long reasonId, long subReasonId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            // The parent's boolean is boxed to fit the Object return.
            Object ajc$ret = Conversions.booleanObject(logoutUnchecked_aroundBody102(ajc$this, reasonId, subReasonId, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getStatsWindow.
     */
    private static final StatsWindow getStatsWindow_aroundBody104(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // Single volatile read; null before any statistics window was requested.
            return ajc$this.statisticsWindow;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the window after logging.
     */
    private static final Object getStatsWindow_aroundBody105$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getStatsWindow_aroundBody104(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getParkedCallsList: access check, then the call manager.
     */
    private static final Collection<ParkedCall> getParkedCallsList_aroundBody106(CCSupervisorSessionImpl ajc$this, Long agentId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCallManager().getParkedCallsForSupervisor(agentId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the parked calls after logging.
     */
    private static final Object getParkedCallsList_aroundBody107$advice(CCSupervisorSessionImpl ajc$this, Long agentId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getParkedCallsList_aroundBody106(ajc$this, agentId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of the public saveUser.
     */
    private static final void saveUser_aroundBody108(CCSupervisorSessionImpl ajc$this, SupervisorUserValue user, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // the supervisor edits the agent's skills: they go onto the user as stored, then it is saved
            UserValue stored = ajc$this.ccs.getObjectsManager().getCache().getUsers().findById(user.getId());
            // The user id comes from the caller's value; a missing cache entry gives
            // FinderException, which leaves through rethrow$ and reaches the caller as declared.
            if (stored == null) {
                throw new FinderException("Unable to find user by id " + user.getId());
            }
            // The cached user is passed through SerializableObject.copy before the change below is
            // made.
            UserValue changed = SerializableObject.copy(stored);
            // Only skill levels are taken from the caller's value; every other field of the saved
            // user comes from the cached one.
            changed.setUserSkillLevels(user.getUserSkillLevels());
            // Goes through the protected saveUser, which adds the audit source and the failure
            // logging.
            ajc$this.saveUser(changed);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Void body; null after the return log.
     */
    private static final Object saveUser_aroundBody109$advice(CCSupervisorSessionImpl ajc$this, SupervisorUserValue user, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveUser_aroundBody108(ajc$this, user, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getCampaignListStats: access check, then the stats manager with all five values.
     */
    private static final List<CampaignListStatsValue> getCampaignListStats_aroundBody110(CCSupervisorSessionImpl ajc$this, long campaignId, int step, int maxSteps, boolean allowAllLists, boolean allowIndividualLists, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getStatsManager().getCampaignListStats(campaignId, step, maxSteps, allowAllLists, allowIndividualLists);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the list after logging.
     */
    private static final Object getCampaignListStats_aroundBody111$advice(CCSupervisorSessionImpl ajc$this, long campaignId, int step, int maxSteps, boolean allowAllLists, boolean allowIndividualLists, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCampaignListStats_aroundBody110(ajc$this, campaignId, step, maxSteps, allowAllLists, allowIndividualLists, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getDomainSettings: access check, then the config manager.
     */
    private static final String getDomainSettings_aroundBody112(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDomainSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the settings string after logging.
     */
    private static final Object getDomainSettings_aroundBody113$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDomainSettings_aroundBody112(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of restartStation: forwards to the parent through the bridge method, with no access
     * check here.
     */
    private static final int restartStation_aroundBody114(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            return ajc$this.super$restartStation();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Advice for restartStation; the int is boxed to fit the Object return.
     */
    private static final Object restartStation_aroundBody115$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.intObject(restartStation_aroundBody114(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getExtentsFlags: access check, then ccs.
     */
    private static final long getExtentsFlags_aroundBody116(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getExtentsFlags();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * The long is boxed to fit the Object return.
     */
    private static final Object getExtentsFlags_aroundBody117$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.longObject(getExtentsFlags_aroundBody116(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getOutboundCampaignPrioritizationSettings: access check, then the config manager.
     */
    private static final OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings_aroundBody118(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getOutboundCampaignPrioritizationSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the settings after logging.
     */
    private static final Object getOutboundCampaignPrioritizationSettings_aroundBody119$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getOutboundCampaignPrioritizationSettings_aroundBody118(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getConfigurationTranslations.
     */
    private static final Collection<AgentConfigTranslationValue> getConfigurationTranslations_aroundBody120(CCSupervisorSessionImpl ajc$this, long localeId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Collection<AgentConfigTranslationValue> translations = new ArrayList<>();
            // Each translation from the localisation manager is wrapped as an
            // AgentConfigTranslationValue; an empty source gives an empty list.
            for (ConfigTranslationValue value : ajc$this.ccs.getLocalizationManager().getConfigurationTranslations(localeId)) {
                translations.add(new AgentConfigTranslationValue(value));
            }
            return translations;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the wrapped translations after logging.
     */
    private static final Object getConfigurationTranslations_aroundBody121$advice(CCSupervisorSessionImpl ajc$this, long localeId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getConfigurationTranslations_aroundBody120(ajc$this, localeId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getLocaleId: access check, then the config manager.
     */
    private static final Long getLocaleId_aroundBody122(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getLocaleId();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the locale id after logging.
     */
    private static final Object getLocaleId_aroundBody123$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getLocaleId_aroundBody122(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getDomainLocales: access check, then the config manager.
     */
    private static final Set<LocaleValue> getDomainLocales_aroundBody124(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDomainLocales();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the locale set after logging.
     */
    private static final Object getDomainLocales_aroundBody125$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDomainLocales_aroundBody124(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getMiscConfig.
     */
    private static final SupervisorMiscConfig getMiscConfig_aroundBody126(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            DomainConfig config = ajc$this.ccs.getConfigManager().getDomainConfig();
            // Looked up by this session's own user id; a miss throws ObjectNotFoundException
            // through rethrow$.
            UserValue user = ajc$this.ccs.getObjectsManager().getCache().getUsers().findById(ajc$this.getUserId());
            if (user == null) {
                throw new ObjectNotFoundException("Unable to find user by id " + ajc$this.getUserId());
            }
            // Combines the user's flags, the domain's supervisor app type override and type, and
            // whether the PLUS_SUPERVISOR web application is allowed.
            SupervisorMiscConfig miscConfig = new SupervisorMiscConfig(user.getFlags(), config.getSupervisorAppTypeOverload(),
                    config.getSupervisorAppType(), ajc$this.ccs.getWebCustomizationManager().isApplicationAllowed(WebApplication.PLUS_SUPERVISOR));
            // Softphone default flags are set after construction, from the config manager.
            miscConfig.setSoftphoneDefaultFlags(ajc$this.ccs.getConfigManager().getSoftphoneDefaultFlags());
            return miscConfig;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the config after logging.
     */
    private static final Object getMiscConfig_aroundBody127$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getMiscConfig_aroundBody126(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Body of getWebSupervisorURL.
     */
    private static final String getWebSupervisorURL_aroundBody128(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // Without a domain the suffix stays empty and the bare WEB_SUPERVISOR_URL is returned.
            String suffix = "";
            DomainValue domainValue = ajc$this.getDomain();
            if (domainValue != null) {
                // With tenant short name abc the result is WEB_SUPERVISOR_URL followed by
                // ?tenantName=abc; the name is appended without encoding.
                suffix = "?tenantName=" + domainValue.getTenantShortName();
            }
            return VCCServerProperties.WEB_SUPERVISOR_URL + suffix;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Returns the URL after logging.
     */
    private static final Object getWebSupervisorURL_aroundBody129$advice(CCSupervisorSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getWebSupervisorURL_aroundBody128(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    // Builds the static join point descriptors of the woven methods.
    private static void ajc$preClinit() {
        // The factory ties every static part made below to this class and the given file name.
        Factory factory = new Factory("CCSupervisorSessionImpl.java", CCSupervisorSessionImpl.class);
        // Each makeSJP call describes a method execution: modifiers ("1" is the public bit), name,
        // declaring type, colon-joined parameter types and names, declared exceptions and return
        // type, plus a position number.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUptime", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.lang.String"), 134);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getActiveUserSessionValues", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 145);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getActiveChatSessionValues", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 156);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAgentStateValues", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 167);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUpdatedAgentState", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long", "lastUpdate", "java.lang.Exception", "java.util.Collection"), 178);
        // Parameter lists are read pairwise: here two Strings named agentName and clientIP.
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "forcibleLogout", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.String:java.lang.String", "agentName:clientIP", "com.syratec.cc.interfaces.ForceLogoutException", "void"), 189);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStationGroups", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "javax.ejb.FinderException", "java.util.Collection"), 200);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendTestCall", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long:java.lang.String:java.lang.String", "skillId:address:callerId", "java.lang.Exception", "void"), 211);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getValidCampaignsForAgent", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "agentId", "javax.ejb.FinderException", "java.util.Collection"), 222);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "monitorAgent", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long:com.syratec.cc.interfaces.MonitorType", "agentId:type", "java.lang.Exception:com.syratec.cc.interfaces.MonitorAgentException", "void"), 233);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendTestCallsToSkills", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.util.Collection:java.lang.Long:int:int:int", "skillIds:campaignId:listId:recId:delay", "java.lang.Exception", "void"), 244);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDetailedACDSnapshot", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "skillGroupId", "", "com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue"), 255);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDialProfileInfo", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "dialProfileId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.DialProfileInfo"), 266);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDispositions", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 277);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsers", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 288);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaigns", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 299);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 310);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProfiles", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 321);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLists", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 332);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAgentGroups", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 343);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getReasonCodes", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 354);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignStateValues", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Collection"), 365);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkCampaignQueueTime", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long:int", "id:queueTimeLimit", "CampaignException:CanNotCreateCampaignMgrInstanceException:CampaignDoesNotExistException", "java.util.Map"), 376);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startCampaign", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "campaignId", "CampaignException:javax.ejb.FinderException:IllegalCampaignStateException:CanNotCreateCampaignMgrInstanceException:CampaignDoesNotExistException:MaintenanceModeStartedException:MaxRunningCampaignsException:ProhibitedDialingModeException:AutodialCampaignSuppressedException", "void"), 387);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "stopCampaign", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "id", "CampaignDoesNotExistException:CampaignException:CanNotCreateCampaignMgrInstanceException:IllegalCampaignStateException:MaintenanceModeStartedException", "void"), 398);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "forceStopCampaign", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "id", "CampaignDoesNotExistException:CanNotCreateCampaignMgrInstanceException:IllegalCampaignStateException:javax.ejb.FinderException:CampaignException", "void"), 409);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetCampaign", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "id", "CanNotCreateCampaignMgrInstanceException:CampaignDoesNotExistException:IllegalCampaignStateException:CampaignException", "void"), 420);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetCampaignDispositions", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long:java.util.Collection:java.lang.Long:java.lang.Long:java.lang.String:java.lang.String", "campaignId:dispositions:fromListId:toListId:fromListName:toListName", "CampaignException:CanNotCreateCampaignMgrInstanceException:CampaignDoesNotExistException:IllegalCampaignStateException", "void"), 431);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetDialingListsPosition", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "id", "CampaignException:CanNotCreateCampaignMgrInstanceException:CampaignDoesNotExistException", "void"), 442);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetCampaignDropCallStats", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "id", "CampaignException:CanNotCreateCampaignMgrInstanceException:CampaignDoesNotExistException", "void"), 453);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallbacks", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "agentId", "javax.ejb.FinderException", "java.util.Collection"), 464);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "moveCallback", "com.syratec.cc.spi.CCSupervisorSessionImpl", "com.syratec.cc.interfaces.CallbackValue:java.lang.Long:java.lang.Long", "callback:skillId:agentId", "javax.ejb.FinderException:CreateException:RemoveException", "void"), 475);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallRecordings", "com.syratec.cc.spi.CCSupervisorSessionImpl", "com.syratec.cc.interfaces.Address:com.syratec.cc.vm.common.Selector:boolean:java.util.Set", "location:selector:getValues:skillIds", "DatabaseException", "java.util.List"), 486);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallRecordingCount", "com.syratec.cc.spi.CCSupervisorSessionImpl", "com.syratec.cc.interfaces.Address:boolean:java.util.Set", "location:getValues:skillIds", "DatabaseException", "long"), 497);
        // Index 34 describes getRecording and index 35 removeCallRecording, matching the fields
        // those two wrappers pass to makeJP.
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRecording", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "recordingId", "javax.ejb.FinderException:FileNotFoundException:DatabaseException", "com.syratec.inf.interfaces.RemoteBlockFile"), 519);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCallRecording", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long", "recordingId", "RecordingNotFoundException:DatabaseException", "void"), 508);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVoicemails", "com.syratec.cc.spi.CCSupervisorSessionImpl", "com.syratec.cc.interfaces.Address:java.util.EnumSet:com.syratec.cc.vm.common.Selector", "location:statuses:selector", "DatabaseException", "java.util.List"), 530);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVoicemailCount", "com.syratec.cc.spi.CCSupervisorSessionImpl", "com.syratec.cc.interfaces.Address:java.util.EnumSet", "location:statuses", "DatabaseException", "com.syratec.util.Pair"), 541);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeSkillVoicemailState", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long:java.util.Map:com.syratec.cc.vm.common.VMStatus", "skillVmId:states:forAll", "VoicemailException:DatabaseException", "boolean"), 552);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferVoicemail", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long:java.lang.Long:java.lang.Long:com.syratec.cc.interfaces.Address", "voicemailId:vmSkillId:srcSkillId:dstAddr", "VoicemailNotFoundException:DatabaseException:VoicemailException", "void"), 563);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removePersonalVoicemail", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long:long", "agentId:voicemailId", "VoicemailNotFoundException:DatabaseException", "void"), 574);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "storeUISettings", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.String", "settings", "javax.ejb.FinderException:java.security.AccessControlException", "void"), 585);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "loadUISettings", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "javax.ejb.FinderException:java.security.AccessControlException", "java.lang.String"), 596);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "requestStatistics", "com.syratec.cc.spi.CCSupervisorSessionImpl", "int:int:int", "interval:range:detailedStat", "", "void"), 607);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "refreshCampaignRuntimeStatistic", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.util.List", "campaignIds", "CampaignException:CanNotCreateCampaignMgrInstanceException:CampaignDoesNotExistException:IllegalCampaignStateException:IllegalCampaignTypeException", "void"), 618);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAgentVMState", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long:boolean", "agentId:enable", "AgentIsNotLoggedInException", "void"), 629);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAgentRecordingState", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long:AgentStateValue.RecState", "agentId:state", "InvalidRecordingStateException:AgentIsNotLoggedInException", "void"), 640);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendEmail", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "from:replyTo:to:subject:body", "", "void"), 651);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateObjectLock", "com.syratec.cc.spi.CCSupervisorSessionImpl", "com.syratec.cc.objects.ObjectType:java.lang.String:boolean", "objectType:objectName:lock", "com.syratec.cc.interfaces.ObjectAlreadyLockedException:com.syratec.cc.interfaces.IsNotLockOwnerException", "void"), 667);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExistingObjectLocks", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.util.Map"), 683);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "logoutUnchecked", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long:long", "reasonId:subReasonId", "", "boolean"), 697);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStatsWindow", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "com.syratec.inf.interfaces.StatsWindow"), 711);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getParkedCallsList", "com.syratec.cc.spi.CCSupervisorSessionImpl", "java.lang.Long", "agentId", "", "java.util.Collection"), 723);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveUser", "com.syratec.cc.spi.CCSupervisorSessionImpl", "com.syratec.cc.interfaces.supervisor.SupervisorUserValue", "user", "javax.ejb.FinderException:com.syratec.cc.interfaces.CannotModifyObjectException:com.syratec.cc.interfaces.ProfileWasChangedException", "void"), 735);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignListStats", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long:int:int:boolean:boolean", "campaignId:step:maxSteps:allowAllLists:allowIndividualLists", "", "java.util.List"), 768);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainSettings", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "java.lang.String"), 806);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "restartStation", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "", "int"), 817);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtentsFlags", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "java.rmi.RemoteException", "long"), 830);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOutboundCampaignPrioritizationSettings", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings"), 842);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConfigurationTranslations", "com.syratec.cc.spi.CCSupervisorSessionImpl", "long", "localeId", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException", "java.util.Collection"), 862);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLocaleId", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "java.rmi.RemoteException", "java.lang.Long"), 874);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainLocales", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Set"), 885);
        ajc$tjp_63 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMiscConfig", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "javax.ejb.ObjectNotFoundException:java.rmi.RemoteException", "com.syratec.cc.interfaces.supervisor.SupervisorMiscConfig"), 896);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWebSupervisorURL", "com.syratec.cc.spi.CCSupervisorSessionImpl", "", "", "java.rmi.RemoteException", "java.lang.String"), 908);
    }
}
