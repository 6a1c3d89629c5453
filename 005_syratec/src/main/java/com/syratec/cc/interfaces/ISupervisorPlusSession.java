package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.freedom.AgentVoiceStateValue;
import com.syratec.cc.interfaces.freedom.DomainInfo;
import com.syratec.cc.interfaces.freedom.supervisor.BatchOperationException;
import com.syratec.cc.interfaces.freedom.supervisor.EchoCallException;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSkillGroupSnapshotValue;
import com.syratec.cc.interfaces.freedom.supervisor.SkillDoesNotExistException;
import com.syratec.cc.interfaces.freedom.supervisor.StationRestartException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorCannotManageSkillException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorDoesNotExistException;
import com.syratec.cc.interfaces.supervisor.SupervisorMiscConfig;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * This is a remote supervisor session, so every method can throw RemoteException on top of its own
 * failures.
 */
public interface ISupervisorPlusSession extends CCUserSession {

    DomainInfo getDomainInfo() throws RemoteException, InfException;

    com.syratec.cc.interfaces.UserInfo getUserInfo() throws RemoteException;

    SupervisorMiscConfig getMiscConfig() throws RemoteException, ObjectNotFoundException;

    /**
     * Lists callbacks for one agent, chosen by agentId, which may be null.
     */
    Collection<CallbackValue> getCallbacks(Long agentId) throws RemoteException, FinderException;

    /**
     * Moves the callback.
     *
     * @param callbackId
     * @param agentId
     * @param campaignId
     * @throws com.syratec.cc.interfaces.SupervisorCantManageAgentException
     *
     * @throws com.syratec.cc.interfaces.AgentDoesNotExistException
     *
     * @throws CampaignDoesNotExistException
     * @throws CallbackDoesNotExistException
     * @throws RemoteException
     */
    void moveCallback(long callbackId, long agentId, long campaignId)
            throws SupervisorCantManageAgentException, AgentDoesNotExistException,
            CampaignDoesNotExistException, CallbackDoesNotExistException, RemoteException;

    /**
     * Moves several callbacks.
     *
     * @param callbackIds
     * @param agentId
     * @param campaignId
     * @return not located/expired callbackId's
     * @throws SupervisorCantManageAgentException
     *
     * @throws AgentDoesNotExistException
     *
     * @throws RemoteException
     */
    Collection<Long> moveCallbacks(Collection<Long> callbackIds, long agentId, long campaignId)
            throws SupervisorCantManageAgentException, AgentDoesNotExistException, RemoteException;

    /**
     * Also declares plain Exception, so callers must handle any checked exception.
     */
    void monitorAgent(Long agentId, MonitorType monitorType) throws RemoteException, Exception, MonitorAgentException;

    /**
     * Returns a set of campaign ids.
     */
    Set<Long> setMonitoredCampaigns(Set<Long> campaignIds) throws RemoteException;

    Set<Long> getMonitoredCampaigns() throws RemoteException;

    /**
     * s_type selects the statistics kind. The start and end times are passed as int values.
     */
    void requestStatistics(int s_type, int startTime, int endTime) throws RemoteException;

    /**
     * The campaign control methods below all throw ObjectAlreadyLockedException when the campaign
     * is held by another lock.
     */
    void makeStartCampaign(long campaignId) throws RemoteException, CampaignException,
            FinderException, IllegalCampaignStateException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, MaintenanceModeStartedException, MaxRunningCampaignsException, ProhibitedDialingModeException, AutodialCampaignSuppressedException, ObjectAlreadyLockedException;

    void makeStopCampaign(long campaignId) throws RemoteException, CampaignDoesNotExistException, CampaignException,
            CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, MaintenanceModeStartedException, ObjectAlreadyLockedException;

    void makeForceStopCampaign(long campaignId) throws RemoteException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, FinderException, CampaignException, ObjectAlreadyLockedException;

    void makeResetCampaign(long campaignId) throws RemoteException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException, CampaignException, ObjectAlreadyLockedException;

    /**
     * Resets the given dispositions for results between fromDate and toDate.
     */
    void makeResetCampaignDispositions(String externalMode, long campaignId, Collection<Long> dispositionIds, long fromDate, long toDate) throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException, ObjectAlreadyLockedException;

    void makeResetDialingListsPosition(long campaignId) throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, ObjectAlreadyLockedException;

    void makeResetCampaignDropCallStats(long campaignId) throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, ObjectAlreadyLockedException;

    /**
     * Returns the parked calls on agent.
     *
     * @param agentId of the agent
     * @return list of parked calls of given agent
     * @throws RemoteException
     */
    Collection<ParkedCall> getParkedCallsList(Long agentId) throws RemoteException;


    /**
     * Sets the agent recording state.
     * If no Global_recording feature then throws {@link InvalidRecordingStateException}
     *
     * @param agentId            of the agent
     * @param agentRecordingState state to set
     * @throws InvalidRecordingStateException when operation is not permitted
     * @throws RemoteException
     * @throws AgentIsNotLoggedInException if given agent is not logged in
     */
    void setAgentRecordingState(Long agentId, AgentStateValue.RecState agentRecordingState)
            throws RemoteException, InvalidRecordingStateException, AgentIsNotLoggedInException;

    /**
     * Throws when the agent is not logged in or not ready, and also declares plain Exception.
     */
    void sendTestCall(long agentId, String destination, String secretCode) throws RemoteException, AgentIsNotLoggedInException, AgentIsNotReadyForCallsException, Exception;

    /**
     * Sends calls test calls to the skills in collection, using the caller speed dial. The
     * duration is given as minutes and seconds.
     */
    void sendTestCallsToSkills(Collection<Long> collection, Long callerSpeedDialId, int calls, int minutes, int seconds)
            throws RemoteException, Exception;

    /**
     * enabled turns the agent's voicemail on or off. The agent must be logged in and manageable by
     * this supervisor.
     */
    void setAgentVoicemailState(long agentId, boolean enabled)
            throws SupervisorCantManageAgentException, AgentPermissionException, IllegalAgentStateException,
            AgentIsNotLoggedInException, AgentDoesNotExistException,
            RemoteException;

    /**
     * Subscribes to agent parked calls changes.
     *
     * @param agentIds The list of agents to monitor parked calls.
     * @throws RemoteException
     */
    void subscribeToAgentParkedCalls(Set<Long> agentIds)
            throws RemoteException;

    /**
     * Deletes the agents voicemail.
     *
     * @param agentIds of the agents
     * @throws AgentDoesNotExistException
     * @throws SupervisorCantManageAgentException
     * @throws RemoteException
     * @throws BatchOperationException
     */
    void deleteAgentVoicemails(Set<Long> agentIds, long voicemailId) throws AgentDoesNotExistException, SupervisorCantManageAgentException, RemoteException, BatchOperationException;

    /**
     * Transfers the agents voicemail.
     *
     * @param agentIds of the agents
     * @throws AgentDoesNotExistException
     * @throws SupervisorCantManageAgentException
     * @throws RemoteException
     * @throws BatchOperationException
     */
    void transferAgentVoicemails(Set<Long> agentIds, long voicemailId, Address destination) throws AgentDoesNotExistException, SupervisorCantManageAgentException, RemoteException, BatchOperationException;

    /**
     * Deletes the agents call recording.
     *
     * @param agentIds of the agents
     * @param recordingId
     * @throws AgentDoesNotExistException
     * @throws SupervisorCantManageAgentException
     * @throws RemoteException
     * @throws BatchOperationException
     */
    void deleteCallRecordings(Set<Long> agentIds, long recordingId) throws AgentDoesNotExistException, SupervisorCantManageAgentException, RemoteException, BatchOperationException;

    void makeSupervisorEchoCall() throws RemoteException, EchoCallException;

    /**
     * Returns an int result from the station restart, and throws StationRestartException when the
     * restart fails.
     */
    int makeRestartStation() throws RemoteException, StationRestartException;

    /**
     * Batch skill operations report partial failures through BatchOperationException.
     */
    void transferSkillVoicemails(Set<Long> skillIds, long supervisorId, Address agent)
            throws RemoteException, BatchOperationException, SupervisorCannotManageSkillException, SkillDoesNotExistException;

    /**
     * changeList maps skill ids to voicemail states, and state is the target voicemail state.
     */
    void changeSkillVMState(Map<Long, VMStatus> changeList, long operationId, VMStatus state)
            throws RemoteException, SupervisorCannotManageSkillException, SkillDoesNotExistException, BatchOperationException;

    FdmSkillGroupSnapshotValue getDetailedACDSnapshot(long skillId)
            throws RemoteException, SupervisorDoesNotExistException, SupervisorCannotManageSkillException,
            SkillDoesNotExistException;

    Collection<AgentConfigTranslationValue> getConfigurationBundle(long agentId) throws RemoteException,
            ObjectNotFoundException;

    /**
     * The map is keyed by agent id.
     */
    Map<Long, AgentVoiceStateValue> getActiveAgentsVoiceState() throws RemoteException;

    /**
     * Fetches several CRM records in one call, one per id in recordIds.
     */
    CRMRecordValue[] getCRMRecords(long[] recordIds) throws RemoteException, InfException;
}
