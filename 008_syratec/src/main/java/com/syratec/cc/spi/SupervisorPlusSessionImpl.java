/*
 * Implements the extended supervisor remote session on top of CCSupervisorSessionImpl, delegating
 * each operation to the managers reached through the shared ccs service. Most operations first
 * call checkAccessSession and then check permissions: agent-targeted calls go through checkAgents,
 * which uses getPermittedAgents, and skill-targeted calls go through
 * VccSupervisorServiceUtils.checkPermittedSkill. Campaign operations run inside a CampaignLock,
 * which takes the campaign's object lock before the work and releases it afterwards. Voicemail and
 * recording batches are processed one id at a time by BatchOperations, which turns per-id failures
 * into a batch result. Permissions come from the supervisor's user flags and the cached agent
 * groups and skills.
 */
package com.syratec.cc.spi;

import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.conf.CallbackManager;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.AgentDoesNotExistException;
import com.syratec.cc.interfaces.AgentIsNotLoggedInException;
import com.syratec.cc.interfaces.AgentPermissionException;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.CallbackDoesNotExistException;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.ISupervisorPlusSession;
import com.syratec.cc.interfaces.IllegalAgentStateException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.SupervisorCantManageAgentException;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.freedom.AgentVoiceStateValue;
import com.syratec.cc.interfaces.freedom.DomainInfo;
import com.syratec.cc.interfaces.freedom.supervisor.BatchOperationException;
import com.syratec.cc.interfaces.freedom.supervisor.EchoCallException;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSkillGroupSnapshotValue;
import com.syratec.cc.interfaces.freedom.supervisor.SkillDoesNotExistException;
import com.syratec.cc.interfaces.freedom.supervisor.StationRestartException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorCannotManageSkillException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorDoesNotExistException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.RecordingNotFoundException;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.freedom.impl.VccSupervisorServiceUtils;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.BatchOperations;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.ImmutableList;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public class SupervisorPlusSessionImpl extends CCSupervisorSessionImpl implements ISupervisorPlusSession {

    /**
     * Only hands the session id, login properties and service to the base session; this class
     * keeps no state of its own beyond what it inherits.
     */
    public SupervisorPlusSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs) throws RemoteException, ServerLoginException {
        super(sessionID, props, ccs);
    }
    
    /**
     * Audit events raised through the inherited session logic are tagged with the
     * FREEDOM_SUPERVISOR application type instead of the base class's type.
     */
    @Override
    protected ApplicationType getAuditApplicationType() {
        return ApplicationType.FREEDOM_SUPERVISOR;
    }

    /**
     * Builds a new DomainInfo on each call from four values read from ccs, so callers get a fresh
     * object and changing it does not touch the service.
     */
    @Override
    public DomainInfo getDomainInfo() throws InfException {
        checkAccessSession();

        DomainInfo di = new DomainInfo();
        di.setCoreHostId(ccs.getCoreHostId());
        di.setDomainId(ccs.getDomainId());
        di.setDomainName(ccs.getDomainName());
        di.setJmsHost(ccs.getJmsHost());

        return di;
    }

    /**
     * Returns null rather than throwing when the user manager cannot find the session's own user;
     * the ObjectNotFoundException is only logged as a warning.
     */
    @Override
    public UserInfo getUserInfo() {
        checkAccessSession();
        try {
            return ccs.getUserManager().getUserInfo(userId);
        } catch (ObjectNotFoundException e) {
            log.warn("can't get user info for user by id = " + userId, e);
        }
        return null;
    }

    /**
     * The monitored campaign set is stored under this supervisor's userId, so each supervisor has
     * a separate selection; the returned set comes straight from the random monitor manager.
     */
    @Override
    public Set<Long> setMonitoredCampaigns(Set<Long> campaigns) {
        return ccs.getRandomMonitorManager().setMonitoredCampaigns(userId, campaigns);
    }

    @Override
    public Set<Long> getMonitoredCampaigns() {
        return ccs.getRandomMonitorManager().getMonitoredCampaigns(userId);
    }

    /**
     * Agent existence and permission are checked first, so the cache lookup below always finds the
     * agent; state 4 and state 7 are refused with the messages shown, and any other state is
     * passed on to setAgentVMState.
     */
    @Override
    public void setAgentVoicemailState(long agentId, boolean vmReady) throws SupervisorCantManageAgentException,
                                                                             AgentPermissionException,
                                                                             IllegalAgentStateException,
                                                                             AgentIsNotLoggedInException,
                                                                             AgentDoesNotExistException,
                                                                             RemoteException {
        log.infov("setAgentVoicemailState agentId={0}. vmReady={1}", agentId, vmReady);
        checkAccessSession();
        checkAgents(agentId);
        UserValue userValue = ccs.getObjectsManager().getCache().getUsers().findById(agentId);
        SccUserConfigValue sccConfig = userValue.getSccConfig();
        // A missing SCC config counts as voice enabled, so an agent with no config and flag 37 set
        // passes; an agent whose config disables VOICE is refused even with flag 37 set.
        boolean voiceEnabled = (null == sccConfig) || sccConfig.isMediaEnabled(MediaType.VOICE);
        String errPrefix = "Cannot change agent state; Agent " + agentId;
        // флаг 37 - агент может обрабатывать голосовую почту
        if (voiceEnabled && FlagsUtil.isSet(userValue.getFlags(), 37)) {
            final AgentStateValue asv = ccs.getAgentStateManager().getAgentStateValue(agentId);
            if (asv.getState() == 4) {
                throw new IllegalAgentStateException(errPrefix + " is currently processing calls");
            } else if (asv.getState() == 7) {
                throw new IllegalAgentStateException(errPrefix + " is currently processing voice mails");
            } else {
                setAgentVMState(agentId, vmReady);
            }
        } else {
            throw new AgentPermissionException(errPrefix + " is not configured to process voice mails");
        }

    }


    /**
     * The destination agent is checked before the source, so when both fail the exception names
     * agentIdTo; the callback is looked up under agentIdFrom, so an id that does not belong to
     * that agent fails with CallbackDoesNotExistException.
     */
    @Override
    public void moveCallback(long callbackId, long agentIdFrom, long agentIdTo) throws SupervisorCantManageAgentException,
                                                        AgentDoesNotExistException,
                                                        CampaignDoesNotExistException,
                                                        CallbackDoesNotExistException {
        checkAccessSession();
        checkAgents(agentIdTo, agentIdFrom);
        CallbackValue callback = null;
        try {
            callback = ccs.getConfigManager()
                          .getCallbackManager()
                          .getCallback(sessionID, agentIdFrom, callbackId);
        } catch (FinderException e) {
            throw new CallbackDoesNotExistException(callbackId);
        }
        ccs.getConfigManager().getCallbackManager().moveCallback2(sessionID, callback, agentIdFrom, agentIdTo);
    }

    /**
     * Unlike moveCallback, a failure here does not stop the loop: each callback is fetched and
     * moved on its own, and any exception is logged and the id skipped.
     */
    @Override
    public Collection<Long> moveCallbacks(Collection<Long> callbackIds,
                                          long agentIdFrom,
                                          long agentIdTo) throws SupervisorCantManageAgentException, AgentDoesNotExistException {
        checkAccessSession();
        checkAgents(agentIdTo, agentIdFrom);
        Collection<Long> movedCallbackIds = new ArrayList<>();
        CallbackManager callbackManager = ccs.getConfigManager().getCallbackManager();
        for (Long callbackId : callbackIds) {
            try {
                CallbackValue callback = callbackManager.getCallback(sessionID, agentIdFrom, callbackId);
                callbackManager.moveCallback2(sessionID, callback, agentIdFrom, agentIdTo);
                // An id is recorded only after moveCallback2 returns, so the result lists just the
                // moved callbacks in input order; for ids 10, 11, 12 with 11 failing, the result
                // is 10, 12.
                movedCallbackIds.add(callbackId);
            } catch (Exception e) {
                log.error("Can't move callback " + callbackId + " from agent " + agentIdFrom + " to agent " + agentIdTo, e);
            }
        }
        return movedCallbackIds;
    }

    /**
     * Проверяет, что текущий пользователь может управлять запрошенными агентами
     *
     * @param agentIds идентификаторы проверяемых агентов
     */
    private void checkAgents(long... agentIds) throws AgentDoesNotExistException,
                                                      SupervisorCantManageAgentException {
        // The permitted set is computed once per call and reused for every agent; with no agent
        // ids, nothing is checked but the set is still built.
        ObjectStorage<UserValue> agentsCache = ccs.getObjectsManager().getCache().getUsers();
        Set<Long> permittedAgentList = getPermittedAgents();

        // Agents are checked in argument order and the first failure throws, so later agents are
        // not examined; inactive agents are rejected even when there is no group restriction.
        for (Long agentId : agentIds) {
            // Проверка существования
            UserValue userValue = agentsCache.findById(agentId);
            if(userValue == null) {
                throw new AgentDoesNotExistException(agentId);
            }
            // Проверка активности
            if(!CCUtilsLight.isActiveAgent(userValue)) {
                throw new SupervisorCantManageAgentException(userValue.getId());
            }
            // Проверка разрешённых
            if(permittedAgentList != null && !permittedAgentList.contains(userValue.getId())) {
                throw new SupervisorCantManageAgentException(userValue.getId());
            }
        }

    }

    /**
     * Returns null for no restriction, otherwise the set of agent ids the supervisor may manage;
     * the two flag values pick one of four cases.
     */
    private Set<Long> getPermittedAgents() {
        Set<Long> permittedAgents;
        // флаг 60 - доступны все группы агентов, флаг 48 - доступ ограничен по скиллам
        boolean allAgentGroupsAllowed = FlagsUtil.isSet(getUser().getFlags(), 60);
        boolean allSkillGroupsAllowed = FlagsUtil.isNotSet(getUser().getFlags(), 48);

        // With flag 60 set and flag 48 set, only skill groups limit access; with neither set, both
        // limit it and the result is their intersection, for example agent groups giving 1, 2, 3
        // and skills giving 2, 3, 4 leave 2, 3.
        if (allAgentGroupsAllowed && allSkillGroupsAllowed) {
            permittedAgents = null;
        } else if (!allAgentGroupsAllowed && allSkillGroupsAllowed) {
            permittedAgents = getPermittedAgentsFromAgentGroups();
        } else if (allAgentGroupsAllowed) {
            permittedAgents = getPermittedAgentsFromSkillGroups();
        } else {
            permittedAgents = getPermittedAgentsFromAgentGroups();
            permittedAgents.retainAll(getPermittedAgentsFromSkillGroups());
        }
        return permittedAgents;
    }

    /**
     * Collects every member of each cached agent group that contains the supervisor, so the
     * supervisor's own id is in the result whenever any group matches; no matching group gives an
     * empty set and so denies every agent.
     */
    private Set<Long> getPermittedAgentsFromAgentGroups() {
        return ccs.getObjectsManager().getCache().getAgentGroups().getValues().stream()
                .filter(g -> g.getUsers().contains(getUserId()))
                .flatMap(g -> g.getUsers().getValues().stream())
                .collect(Collectors.toSet());
    }

    /**
     * Same rule applied to skills: a skill counts when any of its user keys has the supervisor's
     * id, and all user ids of such skills are merged into one set.
     */
    private Set<Long> getPermittedAgentsFromSkillGroups() {
        return ccs.getObjectsManager().getCache().getSkills().getValues().stream()
                .filter(g -> Arrays.stream(g.getUserKeys()).filter(u -> u.getId().equals(getUserId())).findAny().isPresent())
                .flatMap(g -> Arrays.stream(g.getUserKeys()))
                .map(UserKeyValue::getId)
                .collect(Collectors.toSet());
    }


    /**
     * Java serialization hook: when this session is serialized, the remote stub from getRemoteStub
     * is written in its place, so the receiver gets a remote reference instead of a copy of the
     * session.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }
    
    @Override
    public void subscribeToAgentParkedCalls(Set<Long> agents) {
        checkAccessSession();
        ccs.getLiveUpdateManager().subscribeToAgentParkedCalls(agents);
    }

    /**
     * The source agent is checked once before the batch; each voicemail id is then handled on its
     * own by BatchOperations, with errors reported through log::error.
     */
    @Override
    public void deleteAgentVoicemails(final Set<Long> voicemailIds, final long fromAgentId) throws AgentDoesNotExistException,
                                                                      SupervisorCantManageAgentException,
                                                                      BatchOperationException {
        checkAccessSession();
        checkAgents(fromAgentId);
        BatchOperations.performBatchOperation(
                voicemailIds,
                id -> {
                    try {
                        // The voicemail is looked up for fromAgentId before removal, so an id that
                        // this lookup reports as not found is never removed and is reported to the
                        // batch as not found.
                        ccs.getVoicemailManager().getPersonalVoicemail(id, fromAgentId);
                        ccs.getVoicemailManager().removePersonalVoicemail(id, false);
                    } catch (VoicemailNotFoundException e) {
                        throw new BatchOperations.BatchObjectNotFoundException(e);
                    }
                },
                log::error);
    }

    /**
     * Same batch pattern as deleteAgentVoicemails, but the voicemail is passed to the voicemail
     * manager's transfer with the supervisor's userId; the skill argument is null because the
     * source is an agent.
     */
    @Override
    public void transferAgentVoicemails(final Set<Long> voicemailIds, final long fromAgentId, final Address recipient) throws AgentDoesNotExistException,
                                                                                               SupervisorCantManageAgentException,
                                                                                               BatchOperationException {
        checkAccessSession();
        checkAgents(fromAgentId);
        BatchOperations.performBatchOperation(
                voicemailIds,
                id -> {
                    try {
                        ccs.getVoicemailManager().transfer(id, null, fromAgentId, recipient, null, userId, false);
                    } catch (VoicemailNotFoundException e) {
                        throw new BatchOperations.BatchObjectNotFoundException(e);
                    } catch (VoicemailException e) {
                        throw new RuntimeException(e);
                    }
                },
                log::error);
    }

    /**
     * Skill counterpart of transferAgentVoicemails: permission is checked for fromSkillId, and
     * transfer gets that skill with a null agent argument.
     */
    @Override
    public void transferSkillVoicemails(final Set<Long> voicemailIds,
                                        final long fromSkillId,
                                        final Address recipient) throws BatchOperationException,
                                                                        SupervisorCannotManageSkillException,
                                                                        SkillDoesNotExistException {
        checkAccessSession();
        VccSupervisorServiceUtils.checkPermittedSkill(ccs.getObjectsManager().getCache(), getUserId(), fromSkillId);
        BatchOperations.performBatchOperation(
                voicemailIds,
                id -> {
                    try {
                        ccs.getVoicemailManager().transfer(id, fromSkillId, null, recipient, null, userId, false);
                    } catch (VoicemailNotFoundException e) {
                        throw new BatchOperations.BatchObjectNotFoundException(e);
                    } catch (VoicemailException e) {
                        throw new RuntimeException(e);
                    }
                },
                log::error);
    }

    /**
     * The voicemail manager changes all entries at once and returns a map of failed ids to
     * exceptions; an empty map means every id succeeded and the method returns normally.
     */
    @Override
    public void changeSkillVMState(Map<Long, VMStatus> skillVoicemailIds, long fromSkillId,
                                   VMStatus newState) throws RemoteException,
                                                             SupervisorCannotManageSkillException,
                                                             SkillDoesNotExistException,
                                                             BatchOperationException {
        checkAccessSession();
        VccSupervisorServiceUtils.checkPermittedSkill(ccs.getObjectsManager().getCache(), getUserId(), fromSkillId);
        Map<Long, Exception> result = ccs.getVoicemailManager().batchStateChange(fromSkillId, skillVoicemailIds, newState, userId);
        // Each failure becomes a reason: VoicemailNotFoundException maps to OBJECT_NOT_FOUND and
        // every other exception to INTERNAL_ERROR, so {5: not found, 6: other} becomes {5:
        // OBJECT_NOT_FOUND, 6: INTERNAL_ERROR}.
        Map<Long, BatchOperationException.FailReason> batchExceptions = result.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> {
                    Exception exception = e.getValue();
                    if (exception instanceof VoicemailNotFoundException) {
                        return BatchOperationException.FailReason.OBJECT_NOT_FOUND;
                    } else {
                        return BatchOperationException.FailReason.INTERNAL_ERROR;
                    }
                }));
        if (!batchExceptions.isEmpty()) {
            throw new BatchOperationException(batchExceptions);
        }
    }

    /**
     * Recordings are deleted one id at a time after the source agent check; a recording owned by
     * another user is treated the same as a missing one.
     */
    @Override
    public void deleteCallRecordings(final Set<Long> recordingIds, final long fromAgentId)
            throws AgentDoesNotExistException, SupervisorCantManageAgentException, BatchOperationException {
        checkAccessSession();
        checkAgents(fromAgentId);
        BatchOperations.performBatchOperation(
                recordingIds,
                id -> {
                    try {
                        RecordingValue recording = ccs.getCustomerInfo().getRecordingTable().findById(id);
                        // fromAgentId is boxed so it can be compared with the recording's user id
                        // by equals; a null user id never matches and the recording is rejected.
                        if (!Long.valueOf(fromAgentId).equals(recording.getUserId())) {
                            // Thrown inside the try so the shared catch below reports the
                            // ownership mismatch to the batch as not found, and
                            // removeCallRecording is skipped.
                            throw new RecordingNotFoundException("Recording " + id + " is not addressed to the user with id " + fromAgentId);
                        }
                        ccs.getRecordingManager().removeCallRecording(id);
                    } catch (RecordingNotFoundException | FinderException e) {
                        throw new BatchOperations.BatchObjectNotFoundException(e);
                    }
                },
                log::error);
    }

    /**
     * Two preconditions are checked in order, so a disconnected station reports
     * STATION_NOT_CONNECTED even while monitoring is in progress.
     */
    @Override
    public void makeSupervisorEchoCall() throws EchoCallException {
        if (!isStationConnected()) {
            throw new EchoCallException("Echo call can only be done with station in connected state",
                    EchoCallException.FailReason.STATION_NOT_CONNECTED);
        }

        if (ccs.getMonitorManager().isSupervisorMonitoringAgent(getUserId())) {
            throw new EchoCallException("Echo call cannot be done during agent monitoring",
                    EchoCallException.FailReason.MONITORING_IS_IN_PROGRESS);
        }

        makeEchoCall();
    }

    /**
     * Holds the campaign lock for the whole startCampaign call; if the lock cannot be taken,
     * ObjectAlreadyLockedException is thrown before the campaign is touched.
     */
    @Override
    public void makeStartCampaign(long campaignId) throws CampaignException,
                                                          FinderException,
                                                          IllegalCampaignStateException,
                                                          CanNotCreateCampaignMgrInstanceException,
                                                          CampaignDoesNotExistException,
                                                          MaintenanceModeStartedException,
                                                          MaxRunningCampaignsException,
                                                          ProhibitedDialingModeException,
                                                          AutodialCampaignSuppressedException,
                                                          ObjectAlreadyLockedException,
                                                          RemoteException {
        try (CampaignLock ignored = CampaignLock.lock(this, campaignId)) {
            startCampaign(campaignId);
        }
    }

    /**
     * Same pattern as makeStartCampaign: stopCampaign runs only while this session holds the
     * campaign lock, and the lock is released when the block exits, on success or failure.
     */
    @Override
    public void makeStopCampaign(long campaignId) throws CampaignDoesNotExistException,
                                                         CampaignException,
                                                         CanNotCreateCampaignMgrInstanceException,
                                                         IllegalCampaignStateException,
                                                         MaintenanceModeStartedException,
                                                         ObjectAlreadyLockedException,
                                                         RemoteException {
        try (CampaignLock ignored = CampaignLock.lock(this, campaignId)) {
            stopCampaign(campaignId);
        }
    }

    /**
     * Uses the same lock pattern; forceStopCampaign runs only while the lock is held.
     */
    @Override
    public void makeForceStopCampaign(long campaignId) throws CampaignDoesNotExistException,
                                                              CanNotCreateCampaignMgrInstanceException,
                                                              IllegalCampaignStateException,
                                                              FinderException,
                                                              CampaignException,
                                                              ObjectAlreadyLockedException,
                                                              RemoteException {
        try (CampaignLock ignored = CampaignLock.lock(this, campaignId)) {
            forceStopCampaign(campaignId);
        }
    }

    /**
     * Обработчик блокировки пока аналогичен {@link SupervisorPlusSessionImpl#makeStopCampaign}
     */
    @Override
    public void makeResetCampaign(long campaignId) throws CanNotCreateCampaignMgrInstanceException,
                                                          CampaignDoesNotExistException,
                                                          IllegalCampaignStateException,
                                                          CampaignException,
                                                          ObjectAlreadyLockedException,
                                                          RemoteException {
        try (CampaignLock ignored = CampaignLock.lock(this, campaignId)) {
            resetCampaign(campaignId);
        }
    }

    /**
     * Resets dialing list positions under the campaign lock, so it cannot run alongside another
     * locked campaign operation on the same campaign.
     */
    @Override
    public void makeResetDialingListsPosition(long campaignId) throws CampaignException,
                                                                      CanNotCreateCampaignMgrInstanceException,
                                                                      CampaignDoesNotExistException,
                                                                      ObjectAlreadyLockedException {
        try (CampaignLock ignored = CampaignLock.lock(this, campaignId)) {
            resetDialingListsPosition(campaignId);
        }
    }

    /**
     * Resets drop-call statistics under the campaign lock, following the same acquire and release
     * order as the other make methods.
     */
    @Override
    public void makeResetCampaignDropCallStats(long campaignId) throws CampaignException,
                                                                       CanNotCreateCampaignMgrInstanceException,
                                                                       CampaignDoesNotExistException,
                                                                       ObjectAlreadyLockedException {
        try (CampaignLock ignored = CampaignLock.lock(this, campaignId)) {
            resetCampaignDropCallStats(campaignId);
        }
    }

    /**
     * The session is checked before the lock is taken; the campaign controller gets the caller's
     * transaction id, disposition filter and time bounds, plus the username and the fixed source
     * label "DomainSupervisor".
     */
    @Override
    public void makeResetCampaignDispositions(String txId,
                                              long campaignId,
                                              Collection<Long> dispositions,
                                              long after,
                                              long before) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException, ObjectAlreadyLockedException {
        checkAccessSession();
        try (CampaignLock ignored = CampaignLock.lock(this, campaignId)) {
            ccs.getCampaignController()
                    .resetCampaignDispositions(
                        txId,
                        campaignId,
                        dispositions,
                        after,
                        before,
                        getUsername(),
                        "DomainSupervisor"
                    );
        }
    }

    /**
     * Объединяет логику, связанную с локами кампаний
     */
    private static class CampaignLock implements AutoCloseable {

        /**
         * Kept as a String because updateObjectLock takes the object key as text; it is converted
         * once in the constructor and reused for lock and unlock.
         */
        private final String campaignId;
        private final SupervisorPlusSessionImpl session;

        /**
         * Private so that a CampaignLock exists only after lock has taken the object lock;
         * try-with-resources then calls close only for a lock that was taken.
         */
        private CampaignLock(SupervisorPlusSessionImpl session, long campaignId) {
            this.session = session;
            this.campaignId = String.valueOf(campaignId);
        }

        /**
         * If updateObjectLock throws ObjectAlreadyLockedException, the exception reaches the
         * caller and no lock object is returned, so close is never called for a lock that was not
         * taken.
         */
        static CampaignLock lock(SupervisorPlusSessionImpl session, long campaignId) throws ObjectAlreadyLockedException {
            CampaignLock lock = new CampaignLock(session, campaignId);
            try {
                session.updateObjectLock(ObjectType.CAMPAIGN, lock.campaignId, true);
            } catch (IsNotLockOwnerException e) {
                // IsNotLockOwnerException is wrapped unchecked so callers only need to declare
                // ObjectAlreadyLockedException.
                throw new RuntimeException(e);
            }
            return lock;
        }

        @Override
        public void close() throws ObjectAlreadyLockedException {
            try {
                session.updateObjectLock(ObjectType.CAMPAIGN, campaignId, false);
            } catch (IsNotLockOwnerException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Refuses a restart while this supervisor is monitoring an agent; otherwise it returns
     * whatever the inherited restartStation returns.
     */
    @Override
    public int makeRestartStation() throws RemoteException,
                                            StationRestartException {
        long supervisorId = getUserId();

        if(ccs.getMonitorManager().isSupervisorMonitoringAgent(supervisorId)) {
            throw new StationRestartException("Station restart cannot be done during agent monitoring",
                    StationRestartException.FailReason.MONITORING_IS_IN_PROGRESS);
        }

        return super.restartStation();
    }
    
    @Override
    public FdmSkillGroupSnapshotValue getDetailedACDSnapshot(long skillId) throws SupervisorDoesNotExistException,
                                                                         SupervisorCannotManageSkillException,
                                                                         SkillDoesNotExistException {
        checkAccessSession();
        // A skill id of 0 skips the permission check and is passed to takeDetailedACDSnapshot as
        // is; any other id must be a skill the supervisor is allowed to manage.
        if (skillId != 0) {
            VccSupervisorServiceUtils.checkPermittedSkill(ccs.getObjectsManager().getCache(), getUserId(), skillId);
        }
        // The raw ACD snapshot is wrapped with the configured number format, so the value object
        // can format its numbers.
        return new FdmSkillGroupSnapshotValue(ccs.getACDManager().takeDetailedACDSnapshot(skillId),
                ccs.getConfigManager().getNumberFormat());
    }

    @Override
    public Collection<AgentConfigTranslationValue> getConfigurationBundle(long localeId) throws RemoteException, ObjectNotFoundException {
        return getConfigurationTranslations(localeId);
    }

    @Override
    public Map<Long, AgentVoiceStateValue> getActiveAgentsVoiceState() {
        return AgentVoiceStateUtil.getActiveAgentsState(getAgentStateValues(),
                ccs.getObjectsManager().getCache().getUsers());
    }

    @Override
    public CRMRecordValue[] getCRMRecords(long[] ids) throws RemoteException, InfException {
        checkAccessSession();
        // The primitive long array is copied into an immutable list because the CRM manager takes
        // a list of boxed ids; an empty array gives an empty list.
        ImmutableList.Builder<Long> builder = ImmutableList.builder();
        for (long id : ids) {
            builder.add(id);
        }
        // The records list is turned back into an array to match the remote interface; passing a
        // zero-length array lets toArray create one of the right size.
        return ccs.getCRMManager().getCRMRecords(builder.build()).toArray(new CRMRecordValue[0]);
    }

}
