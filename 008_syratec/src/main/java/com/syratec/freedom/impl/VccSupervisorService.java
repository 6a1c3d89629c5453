/*
 * Exposes supervisor operations for one call-center domain: reading agents, users, skills, groups,
 * campaigns, stations, sessions, voicemails and recordings, and changing agent skills, presence
 * and logins. Nearly every method first resolves the domain's CallCenterService through getCCS,
 * which also checks the service state, and reads from that service's object cache or managers.
 * Results are mapped into supervisor value objects by the static converters near the top.
 * Agent-specific calls run a permission check through VccSupervisorServiceUtils before touching
 * data, so a supervisor outside the agent's scope gets an exception and no data. updateAgent is
 * the main write path: lock the user object, apply the skill diff, save under the supervisor's
 * session context, then unlock.
 */
package com.syratec.freedom.impl;

import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.audit.event.logger.Source;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentDoesNotExistException;
import com.syratec.cc.interfaces.AgentIsNotLoggedInException;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException;
import com.syratec.cc.interfaces.DNISAlreadyAssignedException;
import com.syratec.cc.interfaces.DNISNotFoundException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.IncorrectFlagsException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.SupervisorCantManageAgentException;
import com.syratec.cc.interfaces.UserNameAlreadyExistsException;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.freedom.FdmCampaignSystemMessage;
import com.syratec.cc.interfaces.freedom.FdmCampaignSystemMessageUtils;
import com.syratec.cc.interfaces.freedom.FdmSupervisorCampaignValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorStationValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorUserSessionValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorUserValue;
import com.syratec.cc.interfaces.freedom.SkillLevelValue;
import com.syratec.cc.interfaces.freedom.VccServiceException;
import com.syratec.cc.interfaces.freedom.supervisor.AgentHasUserProfileException;
import com.syratec.cc.interfaces.freedom.supervisor.AgentIncludeType;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorAgentSkillValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorAgentValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorCampaignListValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorListValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorSkillLevelValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorUserProfileValue;
import com.syratec.cc.interfaces.freedom.supervisor.IVccSupervisorService;
import com.syratec.cc.interfaces.freedom.supervisor.JavaAgentCantBeReadyForNonVoiceMediaException;
import com.syratec.cc.interfaces.freedom.supervisor.Recordings;
import com.syratec.cc.interfaces.freedom.supervisor.SkillDoesNotExistException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorCannotManageSkillException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorDoesNotExistException;
import com.syratec.cc.interfaces.freedom.supervisor.Voicemails;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.SuperObjectsConvertor;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.spi.CCAgentSessionImpl;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.DomainState;
import com.syratec.cc.spi.DomainStateInfo;
import com.syratec.cc.spi.UserSessionUtil;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.db.DatabaseException;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.MigrInfo;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.ReasonCodes;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.StationValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.service.VccServiceManager;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Registered as a named service and as a JMX bean. The class holds no per-domain state of its own;
 * every call looks the domain service up again by id.
 */
@VccService(name = VccSupervisorService.SERVICE_NAME, roles = "core")
@MBean(objectName = "five9.inf:service=VccSupervisor", description = "VCC Supervisor Service.")
public class VccSupervisorService implements IVccSupervisorService {

    /**
     * Also used as the service name in the class annotation, so both registrations share one
     * value.
     */
    public static final String SERVICE_NAME = "VccSupervisor";

    /**
     * Injected collaborators. Only vccServiceManager is used for per-domain lookups; the other two
     * serve the domain-state and migration queries near the end.
     */
    @Inject private Logger log;
    @Inject private VccServiceManager vccServiceManager;
    @Inject private DomainHostService domainHostService;
    @Inject private HaManagerService haManager;

    /**
     * Copies only session id, user, names, session type, start time and station from the session
     * value.
     */
    private static FdmSupervisorUserSessionValue createFdmSupervisorUserSessionValue(UserSessionValue value) {
        return new FdmSupervisorUserSessionValue(value.getSessionID(), value.getUserID(), value.getUsername(), value.getFullName(),
                value.getSessionType(), value.getSessionStart(), value.getStation());
    }

    /**
     * The profile flag is true whenever the user has any profile key, whatever the key is. Roles
     * are reduced to their names, and each skill level goes through createSkillLevelValue.
     */
    public static FdmSupervisorUserValue createFdmSupervisorUserValue(UserValue value) {
        Collection<String> roles = Arrays.stream(value.getRoles()).map(RoleValue::getName).collect(Collectors.toList());
        long[] flags = FlagsUtil.castFlags(value.getFlags());
        Collection<SkillLevelValue> skillLevels = value.getUserSkillLevels().stream().map(VccSupervisorService::createSkillLevelValue)
                .collect(Collectors.toList());
        return new FdmSupervisorUserValue(value.getId(), value.getName(), value.getFirstName(), value.getLastName(), value.getFullName(),
                value.getEMail(), value.getExtension(), value.getUserProfileKey() != null, flags, value.getSccConfig(), roles, skillLevels);
    }

    private static SkillLevelValue createSkillLevelValue(UserSkillLevelValue value) {
        // The level is narrowed to int by a plain cast, so any value outside the int range would
        // be truncated and not rejected.
        return new SkillLevelValue(value.getUserGroupId(), (int) value.getLevel());
    }

    /**
     * Skill groups and list states are copied into new HashSets, which drops duplicate entries and
     * makes later changes to the result independent of the source arrays.
     */
    public static FdmSupervisorCampaignValue createFdmSupervisorCampaignValue(PDCampaignValue value) {
        return new FdmSupervisorCampaignValue(value.getId(), value.getName(), value.getFlags(), value.getState(), value.getExtension(),
                Sets.newHashSet(value.getSkillGroups()), Sets.newHashSet(value.getPDListStates()), value.getLine2Agent(),
                value.getDialingPriority(), value.getDialingRatio(), value.getStateSinceTime(), value.getMode(), value.getProfileId());
    }

    private static Collection<FdmSupervisorStationValue> createFdmSupervisorStationValues(StationGroupValue value) {
        // Bit 0 of the group flags is read once and combined with each station's own bit 0 below.
        boolean groupDisabled = FlagsUtil.isSet(value.getFlags(), 0);
        // A HashSet, so stations that produce equal values collapse into one entry.
        Collection<FdmSupervisorStationValue> stations = new HashSet<>();
        for (StationValue station : value.getStations()) {
            Boolean stationDisabled = !groupDisabled && !FlagsUtil.isSet(station.getFlags(), 0);

            String idStr = station.getId();
            // A null station id becomes 0. A non-numeric id throws NumberFormatException out of
            // getFdmStations, because only FinderException is caught there.
            long id = idStr == null ? 0L : Long.valueOf(idStr);

            // Group id, name, serial number and MAC come from the group and not the station. Bit
            // 33 of the station flags is passed on as its own boolean.
            FdmSupervisorStationValue fdmStation = new FdmSupervisorStationValue(id, value.getId(), value.getName(),
                    value.getSerialNum(), value.getMac(), FlagsUtil.isSet(station.getFlags(), 33), stationDisabled);

            stations.add(fdmStation);
        }

        return stations;
    }

    private static FdmSupervisorCampaignListValue convertToFdmCampaignListDetails(CampaignListStatsValue value) {

        return new FdmSupervisorCampaignListValue(value.getTimeStamp(), value.getTotalRecords(), value.getNewRecords(), value.getFinalRecords(),
                value.getInProgressRecords(), value.getUnreachableCriteria(), value.getUnreachableMaxAttempts(), value.getUnreachableDNDDNC(),
                value.getUnreachableDisableNumbers());
    }

    /**
     * Shared read helper: func picks one storage from the domain cache, and wrapper converts each
     * stored value into the caller's return type. The result is a new list built from the
     * storage's values at call time.
     */
    private <V extends NamedIdObject<Long>, F> Collection<F> getCacheValues(long domainId, Function<CCObjectsCache, ObjectStorage<V>> func,
                                                                            Function<V, F> wrapper) {
        return func.apply(getCache(domainId)).getValues().stream().map(wrapper).collect(Collectors.toList());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public long getServerTime(long domainId) {
        // Returns this server's clock; domainId plays no part in the result.
        return System.currentTimeMillis();
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<CallSession> getCallSessions(long domainId, long supervisorId, long agentId)
            throws SupervisorCantManageAgentException, AgentDoesNotExistException, SupervisorDoesNotExistException {
        // Runs first, so an unknown or unmanaged agent throws before any session lookup.
        VccSupervisorServiceUtils.checkPermittedAgent(getCache(domainId), supervisorId, agentId);
        // Looks up the agent's live session by user id and the "Agent" role string. The cast
        // assumes the session manager returns the agent session implementation.
        CCAgentSessionImpl agentSession = (CCAgentSessionImpl) getCCS(domainId).getSessionManager()
                .getUserSessionForUser(agentId, "Agent");
        // An agent who is not logged in yields an empty collection, not an exception.
        return agentSession == null ? Collections.emptyList() : agentSession.getCallSessions();
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorAgentValue> getAgents(long domainId, long supervisorId, Set<AgentIncludeType> includes)
            throws SupervisorDoesNotExistException {
        // A null result means no restriction, and the filter below then keeps every active agent.
        Set<Long> permittedAgentList = VccSupervisorServiceUtils.getPermittedAgents(getCache(domainId), supervisorId);
        // getCache is called a second time here, so the domain service is looked up and
        // state-checked again.
        Collection<UserValue> userValueList = getCache(domainId).getUsers().getValues();
        return userValueList.stream().filter(CCUtilsLight::isActiveAgent)
                .filter(uv -> permittedAgentList == null || permittedAgentList.contains(uv.getId()))
                .map(userValue -> createFdmSupervisorAgentValue(domainId, userValue, includes)).collect(Collectors.toList());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public FdmSupervisorAgentValue getAgent(long domainId, long supervisorId, long agentId, Set<AgentIncludeType> includes)
            throws SupervisorCantManageAgentException, AgentDoesNotExistException, SupervisorDoesNotExistException {
        // The permission check also returns the agent's UserValue, which is reused for the
        // conversion.
        UserValue userValue = VccSupervisorServiceUtils.checkPermittedAgent(getCache(domainId), supervisorId, agentId);
        return createFdmSupervisorAgentValue(domainId, userValue, includes);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void updateAgent(long domainId, long supervisorId, long agentId, Collection<FdmSupervisorSkillLevelValue> skillLevels)
            throws AgentDoesNotExistException, SupervisorCantManageAgentException, SupervisorDoesNotExistException, AgentHasUserProfileException,
            ObjectAlreadyLockedException {
        if (log.isInfoEnabled()) {
            log.info("updateAgent(): domainId=" + domainId + ", agentId=" + agentId);
        }

        CallCenterService ccs = getCCS(domainId);
        RoledId roledId = new RoledId(supervisorId, "DomainSupervisor");
        try {
            // Takes the edit lock on the agent's user object as the supervisor. It is acquired
            // outside the try, so an ObjectAlreadyLockedException propagates without the finally
            // block releasing a lock this call never got.
            ccs.getObjectLock().updateObjectLock(roledId, ObjectType.USER, String.valueOf(agentId), true);
        } catch (IsNotLockOwnerException e) {
            // shouldn't happen
            throw new RuntimeException(e);
        }
        try {
            CCObjectsCache cache = getCache(domainId);
            UserValue userValue = VccSupervisorServiceUtils.checkPermittedAgent(cache, supervisorId, agentId);

            // Mutates userValue in place. It may throw AgentHasUserProfileException before
            // anything is saved, and the lock is still released in finally.
            updateAgentSkillLevels(userValue, skillLevels);
            UserValue supervisorValue = cache.getUsers().findById(supervisorId);

            UserSessionImpl supervisorSession = ccs.getUserSessionManager().getUserSessionForUser(
                    supervisorId, "DomainSupervisor");

            // The save needs the supervisor's live session, because the audit Source takes its
            // client address from that session's login context. With no session, only a warning is
            // logged and saveUser is not called.
            if (supervisorSession != null) {
                // The guard installs the supervisor session as the current context for the
                // duration of the block, so UserSessionContext.getCurrent() below resolves to it.
                try (UserSessionContext.Guard guard = supervisorSession.setUpSessionContext()) {
                    InetAddress clientAddress = UserSessionContext.getCurrent().get().getLoginProperties().getClientAddress();
                    Source source = Source.create(supervisorId, supervisorValue.getName(), ApplicationType.FREEDOM_SUPERVISOR,
                            clientAddress.getHostAddress());
                    ccs.getUserManager()
                            .saveUser(userValue, supervisorId, UserSessionType.SUPERVISOR_PLUS_SESSION.getTitle(), source);
                }
            } else {
                log.warnv("There is no active Supervisor session for user: {0} !!!", supervisorValue.getName());
            }
        } catch (AgentDoesNotExistException | SupervisorCantManageAgentException | SupervisorDoesNotExistException
                 | AgentHasUserProfileException e) {
            // The exceptions this method declares are passed to the caller unchanged; the checked
            // exceptions in the next catch, mostly reachable only through saveUser, are wrapped as
            // unchecked.
            throw e;
        } catch (ExtensionAlreadyInUseByCampaignException | ExtensionLengthTooLargeException | ProfileWasChangedException
                 | DNISNotFoundException | NiceScreenWrongConfigException | CannotRemoveUserRoleUsedInAgentGroupException | FinderException
                 | IncorrectFlagsException | ExtensionLengthTooSmallException | PwdPolicyViolationException | ExtensionAlreadyInUseByUserException
                 | DNISAlreadyAssignedException | CannotChangeAgentActivityStatusUsedInIvrException | NiceLicenseException
                 | ExtensionIncorrectFormatException | UserNameAlreadyExistsException | PhoenixDomainConfigException e) {
            // shouldn't happen
            throw new RuntimeException(e);
        } finally {
            // Always releases the lock taken above, even after a failure. A failure to release is
            // only logged, so it cannot hide the original exception.
            try {
                ccs.getObjectLock().updateObjectLock(roledId, ObjectType.USER, String.valueOf(agentId), false);
            } catch (IsNotLockOwnerException | ObjectAlreadyLockedException e) {
                // shouldn't happen
                log.error("", e);
            }
        }
    }

    /**
     * Diffs the requested skill levels against the agent's current ones. For example, with current
     * skills 1 and 2 and a request for skills 1 (new level) and 3: modified starts as {1, 3},
     * added becomes {3} because 3 is not an original id, modified shrinks to {1}, and removed is
     * {2}, being neither modified nor requested. Skill 3 is added, 1 updated, 2 removed.
     */
    private void updateAgentSkillLevels(UserValue userValue, Collection<FdmSupervisorSkillLevelValue> levels)
            throws AgentHasUserProfileException {
        Collection<UserSkillLevelValue> originals = userValue.getUserSkillLevels();
        Set<Long> originalIds = originals.stream().map(UserSkillLevelValue::getUserGroupId).collect(Collectors.toSet());

        Long userId = userValue.getId();
        // Built as a set, so requested entries that are equal to each other are applied once.
        Set<UserSkillLevelValue> updates = levels.stream().map(s -> new UserSkillLevelValue(s.getSkillId(), userId, s.getLevel()))
                .collect(Collectors.toSet());

        // An update equal to its original is left out of modified, and it also escapes removal
        // below because updates contains it, so it stays untouched.
        Set<UserSkillLevelValue> modified = updates.stream().filter(s -> !originals.contains(s)).collect(Collectors.toSet());
        Set<UserSkillLevelValue> added = modified.stream().filter(s -> !originalIds.contains(s.getUserGroupId())).collect(Collectors.toSet());
        modified.removeAll(added);
        Set<Long> modifiedIds = modified.stream().map(UserSkillLevelValue::getUserGroupId).collect(Collectors.toSet());
        Set<UserSkillLevelValue> removed = originals.stream().filter(s -> !modifiedIds.contains(s.getUserGroupId()) && !updates.contains(s))
                .collect(Collectors.toSet());

        UserProfileKeyValue profile = userValue.getUserProfileKey();
        // An agent bound to a user profile may only have levels changed. Any add or remove is
        // rejected here, before the first mutation, so the UserValue is left unchanged on failure.
        if (profile != null && (!added.isEmpty() || !removed.isEmpty())) {
            throw new AgentHasUserProfileException(profile.getId());
        }

        // Applied in the order add, update, remove over disjoint skill ids.
        added.forEach(userValue::addUserSkillLevel);
        modified.forEach(userValue::updateUserSkillLevel);
        removed.forEach(userValue::removeUserSkillLevel);
    }

    /**
     * Same diff as updateAgentSkillLevels, but it carries the skill name into each new value and
     * has no user-profile check, so adds and removes are always applied.
     */
    void updateUserSkillLevels(UserValue userValue, Collection<FdmSupervisorAgentSkillValue> skills) {
        Collection<UserSkillLevelValue> originals = userValue.getUserSkillLevels();
        Set<Long> originalIds = originals.stream().map(UserSkillLevelValue::getUserGroupId).collect(Collectors.toSet());

        Long userId = userValue.getId();
        Collection<UserSkillLevelValue> updates = skills.stream().map(s -> new UserSkillLevelValue(s.getId(), s.getName(), userId, s.getLevel()))
                .collect(Collectors.toSet());

        Collection<UserSkillLevelValue> modified = updates.stream().filter(s -> !originals.contains(s)).collect(Collectors.toSet());
        Collection<UserSkillLevelValue> added = modified.stream().filter(s -> !originalIds.contains(s.getUserGroupId()))
                .collect(Collectors.toSet());
        modified.removeAll(added);
        Set<Long> modifiedIds = modified.stream().map(UserSkillLevelValue::getUserGroupId).collect(Collectors.toSet());
        Collection<UserSkillLevelValue> removed = originals.stream()
                .filter(s -> !modifiedIds.contains(s.getUserGroupId()) && !updates.contains(s)).collect(Collectors.toSet());

        added.forEach(userValue::addUserSkillLevel);
        modified.forEach(userValue::updateUserSkillLevel);
        removed.forEach(userValue::removeUserSkillLevel);
    }

    private FdmSupervisorAgentValue createFdmSupervisorAgentValue(long domainId, UserValue value, Set<AgentIncludeType> includes) {
        // Each optional part is fetched only when its include flag is present. Otherwise it stays
        // null, which separates "not requested" from "requested but empty".
        Map<Long, MonitorType> monitors = includes.contains(AgentIncludeType.MONITOR)
                ? getCCS(domainId).getMonitorManager().getMonitoredAgent(value.getId())
                : null;
        Collection<FdmSupervisorAgentSkillValue> skills = !includes.contains(AgentIncludeType.SKILLS) ? null : getAgentDetailsSkills(domainId,
                value);

        return new FdmSupervisorAgentValue(value.getId(), value.getName(), value.getFirstName(), value.getLastName(), value.getFullName(),
                value.getEMail(), value.getUserProfileKey() != null, FlagsUtil.castFlags(value.getFlags()), value.getSccConfig(), monitors,
                skills);
    }

    private Collection<FdmSupervisorAgentSkillValue> getAgentDetailsSkills(long domainId, UserValue value) {
        // Reads the agent's current active skills from the state manager. A skill is marked active
        // only when its id appears in that collection.
        Collection<Long> activeSkills = getCCS(domainId).getAgentStateManager().getAgentStateValue(value.getId()).getActiveSkills();
        return value.getUserSkillLevels().stream()
                .map(v -> new FdmSupervisorAgentSkillValue(v.getUserGroupId(), v.getUserGroupName(), v.getLevel(),
                        activeSkills.contains(v.getUserGroupId())))
                .collect(Collectors.toList());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public StateUpdate setAgentPresence(long domainId, long agentId, boolean callReady, boolean vmReady, boolean readyForOtherMedia)
            throws AgentIsNotLoggedInException, JavaAgentCantBeReadyForNonVoiceMediaException {
        CallCenterService ccs = getCCS(domainId);
        // Class.cast throws ClassCastException if the session is of another type; null passes
        // through to the check below.
        CCAgentSessionImpl agentSession = CCAgentSessionImpl.class.cast(ccs.getUserSessionManager().getUserSessionForUser(agentId, "Agent"));
        // The login check runs before the media check, so a logged-out agent always gets
        // AgentIsNotLoggedInException whatever the flags say.
        if (agentSession == null) {
            throw new AgentIsNotLoggedInException("Agent " + agentId + " isn't logged in!");
        }
        if (readyForOtherMedia) {
            throw new JavaAgentCantBeReadyForNonVoiceMediaException();
        }
        boolean reasonCodesEnabled = ccs.getConfigManager().getDomainConfig().getReasonCodesEnabled();
        // The reason id is 0 when the agent becomes ready for calls or voicemail. When both flags
        // are false it is -5 with reason codes enabled in the domain config, or -1 without.
        long reasonId = (callReady || vmReady) ? 0 : (reasonCodesEnabled ? -5L : -1L);
        // The change is attributed to the supervisor as its source.
        return agentSession.changeReadyState(callReady, vmReady, reasonId, false, StateUpdateSource.SUPERVISOR);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorUserSessionValue> getFdmUsersSessions(long domainId) {
        return getCCS(domainId).getUserSessionManager().getActiveUserSessionValues().stream()
                .map(VccSupervisorService::createFdmSupervisorUserSessionValue).collect(Collectors.toList());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public void requestActiveUsersSessions(long domainId) {
        // Only forwards the request to the session manager and returns nothing.
        getCCS(domainId).getUserSessionManager().requestActiveUsersSessions();
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorUserValue> getFdmUsers(long domainId) {
        // Only active users are returned; unlike getAgents, no supervisor permission filter is
        // applied.
        return getCache(domainId).getUsers().getValues().stream().filter(CCUtilsLight::isUserActive)
                .map(VccSupervisorService::createFdmSupervisorUserValue).collect(Collectors.toList());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorUserValue> getFdmUsers(long domainId, Set<Long> ids) {
        // Same as the overload above, limited to the given ids before the activity filter.
        return getCache(domainId).getUsers().findByIds(ids).stream().filter(CCUtilsLight::isUserActive)
                .map(VccSupervisorService::createFdmSupervisorUserValue).collect(Collectors.toList());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Map<Long, Set<Long>> getUsersSkills(long domainId, Set<Long> usersIds) {
        // Maps each found user to the set of its skill group ids. A user with no skills maps to an
        // empty set, and Collectors.toMap throws IllegalStateException if two entries share an id.
        return getCache(domainId).getUsers().findByIds(usersIds).stream()
                .collect(Collectors.toMap(u -> u.getId(),
                        u -> u.getUserSkillLevels().stream().map(s -> s.getUserGroupId()).collect(Collectors.toSet())));
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<SupervisorUserGroupValue> getSkills(long domainId) {
        // Every skill in the domain cache, converted for supervisors.
        return getCacheValues(domainId, CCObjectsCache::getSkills, SuperObjectsConvertor::convertSkill);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<SupervisorUserGroupValue> getSkills(long domainId, long userId) throws ObjectNotFoundException {
        // Skills are resolved for one user through the shared session utility, which declares
        // ObjectNotFoundException.
        return UserSessionUtil.getUserSkills(userId, getCache(domainId), SuperObjectsConvertor::convertSkill);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Map<Long, Set<Long>> getSkillsUsers(long domainId, Set<Long> skillsIds) {
        // Inverse of getUsersSkills: each found skill maps to the ids of the users attached to it.
        return getCache(domainId).getSkills().findByIds(skillsIds).stream()
                .collect(Collectors.toMap(s -> s.getId(), s -> Arrays.stream(s.getUserKeys()).map(u -> u.getId()).collect(Collectors.toSet())));
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<SupervisorAgentGroupValue> getAgentGroups(long domainId) {
        return getCacheValues(domainId, CCObjectsCache::getAgentGroups, SuperObjectsConvertor::convertAgentGroup);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<SupervisorAgentGroupValue> getAgentGroups(long domainId, long userId) throws ObjectNotFoundException {
        return UserSessionUtil.getUserAgentGroups(userId, getCache(domainId), SuperObjectsConvertor::convertAgentGroup);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Map<Long, Set<Long>> getUsersAgentGroups(long domainId, Set<Long> usersId) {
        // A HashMultimap, so each user collects a set of group ids and duplicate pairs are stored
        // once.
        Multimap<Long, Long> usersAgentGroups = HashMultimap.create();

        // Scans every agent group and records membership only for the requested users. A requested
        // user who belongs to no group is absent from the result rather than mapped to an empty
        // set.
        getCache(domainId).getAgentGroups().getValues()
                .forEach(ag -> ag.getUsers().stream().filter(userId -> usersId.contains(userId))
                        .forEach(userId -> usersAgentGroups.put(userId, ag.getId())));

        // Each value is copied into a new HashSet because the multimap's asMap collections are
        // live views of the multimap.
        return usersAgentGroups.asMap().entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> new HashSet<>(e.getValue())));
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Map<Long, Set<Long>> getAgentGroupsUsers(long domainId, Set<Long> agentGroupsIds) {
        // Each found group maps to a copy of its member ids, so callers cannot change the group's
        // own collection through the result.
        return getCache(domainId).getAgentGroups().findByIds(agentGroupsIds).stream()
                .collect(Collectors.toMap(ag -> ag.getId(), ag -> new HashSet<>(ag.getUsers())));
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<SupervisorDispositionValue> getDispositions(long domainId) {
        return getCacheValues(domainId, CCObjectsCache::getDispositions, SuperObjectsConvertor::convertDisposition);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<SupervisorProfileValue> getCampaignProfiles(long domainId) {
        // Profiles are wrapped by the SupervisorProfileValue constructor, not a converter method.
        return getCacheValues(domainId, CCObjectsCache::getProfiles, SupervisorProfileValue::new);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorUserProfileValue> getUserProfiles(long domainId) {
        return getCacheValues(domainId, CCObjectsCache::getUserProfiles, SuperObjectsConvertor::convertUserProfile);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<SupervisorReasonCodeValue> getReasonCodes(long domainId) {
        // Domain reason codes from the cache come first; the built-in read-only ones are appended
        // after them.
        Collection<SupervisorReasonCodeValue> reasonCodes = getCacheValues(domainId, CCObjectsCache::getReasonCodes,
                SuperObjectsConvertor::convertReasonCode);
        // Only enabled built-in reason codes are added.
        reasonCodes.addAll(Arrays.stream(ReasonCodes.READONLY_VALUES).filter(ReasonCodeLightValue::getEnabled)
                .map(SuperObjectsConvertor::convertReasonCode).collect(Collectors.toList()));
        return reasonCodes;
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorCampaignValue> getFdmCampaigns(long domainId) {
        return getCacheValues(domainId, CCObjectsCache::getCampaigns, VccSupervisorService::createFdmSupervisorCampaignValue);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public FdmCampaignSystemMessage getCampaignSystemMessage(long domainId, long campaignId) throws CampaignDoesNotExistException {
        // The message is looked up by the domain's partition id and the campaign id; an unknown
        // campaign raises CampaignDoesNotExistException.
        return FdmCampaignSystemMessageUtils.getFdmCampaignSystemMessage(getCCS(domainId).getPartitionId(), campaignId);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void forcibleLogout(long domainId, String sessionId) throws ForceLogoutException {
        CCUserSessionManager sessionManager = getCCS(domainId).getUserSessionManager();
        // Matches the session id case-insensitively against active sessions and takes any match.
        Optional<UserSessionValue> session = sessionManager.getActiveUserSessionValues().stream()
                .filter(s -> sessionId.equalsIgnoreCase(s.getSessionID())).findAny();
        // An unknown or already ended session is ignored silently, with no exception.
        if (session.isPresent()) {
            // Logs out by user name and session type, not by session id, with the fixed arguments
            // -6L and 4.
            sessionManager.forcibleLogout(session.get().getUsername(), session.get().getSessionType(), -6L, 4);
        }
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorStationValue> getFdmStations(long domainId) {

        try {
            // Station groups come from the partition home by the domain's partition id, not from
            // the domain cache.
            Collection<StationGroupValue> stationGroups = LocalHomes.getPartitionHome(false).getStationGroups(getCCS(domainId).getPartitionId());

            // Each group expands to its stations, and the results are concatenated into one list.
            return stationGroups.stream().flatMap(g -> createFdmSupervisorStationValues(g).stream()).collect(Collectors.toList());
        } catch (FinderException e) {
            log.error("can't get stations for domain " + domainId, e);
            // The finder failure is logged with the domain id and rethrown as an unchecked service
            // exception carrying only the message.
            throw new VccServiceException(e.getMessage());
        }
    }

    private CallCenterService getCCS(long domainId) {
        CallCenterService res;
        try {
            // The service is looked up by the name derived from the domain id. Any runtime failure
            // of the lookup is logged and rethrown as VccServiceException.
            res = (CallCenterService) vccServiceManager.getService(CallCenterService.getServiceName(domainId));
        } catch (RuntimeException e) {
            log.warn("can't get service for domain " + domainId, e);
            throw new VccServiceException(e.getMessage());
        }

        // Runs on every call, so each public operation checks the domain service state before
        // doing any work.
        res.checkServiceState();
        return res;
    }

    private CCObjectsCache getCache(long domainId) {
        // Each call repeats the service lookup and state check in getCCS.
        return getCCS(domainId).getObjectsManager().getCache();
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Voicemails getAgentVoicemails(long domainId, long supervisorId, long agentId, EnumSet<VMStatus> states,
                                         Selector<VoicemailField> selector) throws DatabaseException, AgentDoesNotExistException,
            SupervisorCantManageAgentException, SupervisorDoesNotExistException {
        // The permission check runs first, so voicemails are never read for an agent the
        // supervisor cannot manage.
        VccSupervisorServiceUtils.checkPermittedAgent(getCache(domainId), supervisorId, agentId);
        Address address = new Address(new Address.Agent(agentId, true));

        CCVoicemailManager manager = getCCS(domainId).getVoicemailManager();
        // Count and list come from two separate calls, so the count can differ from the list size
        // if voicemails change in between.
        int count = manager.getVoicemailCount(address, states).first;
        List<VoicemailValue> list = manager.getVoicemails(address, states, selector);
        return new Voicemails(list, count);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Voicemails getSkillVoicemails(long domainId, long supervisorId, long skillId, Set<VMStatus> states,
                                         Selector<VoicemailField> selector) throws DatabaseException, SkillDoesNotExistException,
            SupervisorCannotManageSkillException, SupervisorDoesNotExistException {
        VccSupervisorServiceUtils.checkPermittedSkill(getCache(domainId), supervisorId, skillId);
        // Addresses the voicemails of this one skill.
        Address address = new Address(new Address.Skills(Collections.singletonList(skillId), false));

        CCVoicemailManager manager = getCCS(domainId).getVoicemailManager();
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not
        // already an EnumSet, so an empty states set fails here.
        int count = manager.getVoicemailCount(address, EnumSet.copyOf(states)).first;
        List<VoicemailValue> list = manager.getVoicemails(address, EnumSet.copyOf(states), selector);
        return new Voicemails(list, count);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorCampaignListValue> getFdmCampaignListDetails(long domainId, long campaignId, long listId, int step) {
        // Requests one day of statistics split into buckets of step milliseconds. For step 60000
        // the count is 86,400,000 / 60,000 = 1440; a step of 0 throws ArithmeticException. The two
        // flags are set from whether listId is 0, and the result is then narrowed to entries whose
        // list id equals listId.
        return getCCS(domainId).getStatsManager().getCampaignListStats(campaignId, step, (int) TimeUnit.DAYS.toMillis(1) / step, listId == 0,
                listId != 0).stream().filter(v -> v.getListId() == listId).map(VccSupervisorService::convertToFdmCampaignListDetails)
                .collect(Collectors.toList());
    }

    private Set<Long> getSupervisorSkillsFilter(long domainId, long supervisorId) {
        // A supervisor missing from the cache gets an empty filter set.
        UserValue user = getCache(domainId).getUsers().findById(supervisorId);
        if (user == null) {
            return Collections.emptySet();
        }

        // When flag bit 48 is clear the method returns null; only when it is set is the
        // supervisor's own skill set returned.
        if (FlagsUtil.isNotSet(user.getFlags(), 48)) {
            return null;
        }

        return user.getUserSkillLevels().stream().map(UserSkillLevelValue::getUserGroupId).collect(Collectors.toSet());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Recordings getCallRecordings(long domainId, long supervisorId, long agentId, Selector<RecordingField> selector, boolean showUploaded)
            throws DatabaseException, AgentDoesNotExistException, SupervisorCantManageAgentException, SupervisorDoesNotExistException {
        // The permission check comes first, as for voicemails.
        VccSupervisorServiceUtils.checkPermittedAgent(getCache(domainId), supervisorId, agentId);
        Address address = new Address(new Address.Agent(agentId, true));

        CCRecordingManager manager = getCCS(domainId).getRecordingManager();
        // The same filter goes to both the count and the list query, so both are scoped to the
        // same skills.
        Set<Long> skillsFilter = getSupervisorSkillsFilter(domainId, supervisorId);
        // showUploaded is passed inverted. As with voicemails, count and list are separate
        // queries.
        long count = manager.getCallRecordingCount(address, !showUploaded, skillsFilter);
        List<RecordingValue> list = manager.getCallRecordings(address, selector, !showUploaded, skillsFilter);
        return new Recordings(list, count);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void refreshCampaignStatistics(long domainId, long campaignId) {
        // getCCS sits inside the try, so a failed domain lookup is logged and wrapped here like
        // any other failure.
        try {
            getCCS(domainId).getCampaignController().refreshRuntimeStatistic(campaignId);
        } catch (Exception e) {
            log.error("Failed refresh outbound campaign runtime statistics domainId =" + domainId + " campaignId=" + campaignId, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Collection<FdmSupervisorListValue> getLists(long domainId) {
        // Lists are reduced to their id and name only.
        return getCacheValues(domainId, CCObjectsCache::getLists, v -> new FdmSupervisorListValue(v.getId(), v.getName()));
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public Set<Long> checkDomainsState(long domainId, Collection<Long> domainIds) {
        // Returns only the ids whose reported state is DEPLOYED; ids in any other state, or not
        // reported, are left out.
        return domainHostService.getDomainsState(domainIds).stream().filter(ds -> ds.getState() == DomainState.DEPLOYED)
                .map(DomainStateInfo::getDomainId).collect(Collectors.toSet());
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public DomainStateInfo getDomainState(long domainId) {
        // Yields null when no state is reported for the domain.
        return domainHostService.getDomainsState(Arrays.asList(domainId)).stream().findFirst().orElse(null);
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public MigrInfo getMigrationInfo(long domainId) {
        // Every exception is logged and turned into a null result, so callers must treat null as
        // "unavailable".
        try {
            return haManager.getMigrInfo(domainId);
        } catch (Exception ex) {
            log.error("Failed to get migration info domainId = " + domainId, ex);
            return null;
        }
    }
}
