package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorListValue;
import com.syratec.cc.interfaces.supervisor.SupervisorMiscConfig;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.rec.RecordingNotFoundException;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.StatsWindow;
import com.syratec.util.Pair;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * The <code>CCSupervisorSession</code> interface
 * is supposed to provide all common routines for
 * Supervisor sessions.
 */
public interface CCSupervisorSession extends CCUserSession {

    /**
     * Source control identifier string kept for tracing this interface; it carries no runtime
     * behavior.
     */
    String RCSID =
            "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/cc/interfaces/CCSupervisorSession.java#2 $";

    /**
     * Returns string that contains up time.
     */

    public String getUptime()
            throws
            RemoteException;

    /**
     * Returns the time window of the statistics this session is subscribed to.
     */
    StatsWindow getStatsWindow() throws RemoteException;

    /**
     * Returns collection of <code>UserSessionValue</code> objects
     * that can be used in statistics. Only active (in-use) agents
     * must he in the collection.
     */

    public Collection<UserSessionValue> getActiveUserSessionValues()
            throws
            RemoteException;

    /**
     * Returns collection of <code>ChatSessionValue</code> objects
     * that can be used in statistics. Only active chat sessions
     * must be in the collection.
     */

    public Collection<ChatSessionValue> getActiveChatSessionValues()
            throws
            RemoteException;

    /**
     * Returns collection of <code>AgentStateValue</code> objects
     * that can be used in statistics.
     */
    public Collection<AgentStateValue> getAgentStateValues()
            throws
            RemoteException;

    /**
     * Returns collection of <code>AgentStateValue</code> objects that have been updated since
     * the last update time passed in.
     *
     * @param lastUpdate
     * @throws RemoteException
     * @throws Exception
     */
    public Collection<AgentStateValue> getUpdatedAgentState(long lastUpdate)
            throws RemoteException, Exception;


    /**
     * logout agent with given login name
     *
     * @param agentName agent login name
     * @throws RemoteException        rmi error
     * @throws ForceLogoutException   if agent not found or don't login into system
     * @throws AccessControlException if user don't have rights
     */
    public void forcibleLogout(String agentName, String clientIP)
            throws
            RemoteException, ForceLogoutException;

    /**
     * Get stations groups
     */

    public Collection<StationGroupValue> getStationGroups()
            throws
            RemoteException, FinderException;

    /**
     * Sending test call.
     */

    public void sendTestCall(long skillId, String address, String callerId)
            throws
            RemoteException,
            Exception;

    /**
     * Returns ids for the campaigns which this agent is allowed to manually dial.
     * The collection of campaigns includes those campaigns which are either
     * running or which are allowed to be paused and this agent is in the
     * manual dialing group for those campaigns.
     *
     * @param agentId the id of the agent whose valid campaigns information is required.
     * @return a collection of Longs
     * @throws RemoteException      upon rmi-related errors.
     * @throws FinderException      if the select can't be performed.
     */
    public Collection<Long> getValidCampaignsForAgent(Long agentId)
            throws RemoteException, FinderException;

    /**
     * Monitor agent's call or get access to agents' desktop
     */

    public void monitorAgent(Long agentId, MonitorType type)
            throws
            RemoteException, Exception, MonitorAgentException;

    /**
     * Sending each test call.
     */

    public void sendTestCallsToSkills(Collection skillIds, Long campaignId, int listId, int recId, int delay)
            throws
            RemoteException,
            Exception;

    /**
     * Get limited (without agents' info) skill's statistics
     */

    public DetailedSkillGroupSnapshotValue getDetailedACDSnapshot(Long skillGroupId)
            throws
            RemoteException;

    /**
     * Returns information about dial profile that can be done for creation of scheduler wizard
     */

    public DialProfileInfo getDialProfileInfo(Long dialProfileId)
            throws
            RemoteException, ObjectNotFoundException;

    /**
     * Get collection of dispositions for supervisor.
     *
     * @return collection of <code>SupervisorDispositionValue</code> objects.
     */

    public Collection<SupervisorDispositionValue> getDispositions()
            throws
            RemoteException;

    /**
     * Get list of users for the supervisor.
     *
     * @return list of <code>SupervisorUserValue</code>
     * @throws RemoteException
     */
    public Collection<SupervisorUserValue> getUsers()
            throws
            RemoteException;

    /**
     * Get campaigns
     *
     * @return collection of <code>SupervisorCampaignValue</code> objects
     */

    public Collection<SupervisorCampaignValue> getCampaigns()
            throws
            RemoteException;

    /**
     * Get skills.
     *
     * @return collection of <code>SupervisorUserGroupValue</code> objects
     */

    public Collection<SupervisorUserGroupValue> getSkills()
            throws
            RemoteException;

    /**
     * Get profiles
     *
     * @return collection of <code>SupervisorProfileValue</code> objects
     */

    public Collection<SupervisorProfileValue> getProfiles()
            throws
            RemoteException;

    /**
     * Get lists for show on scheduler
     *
     * @return collection of <code>SupervisorListValue</code>
     */

    public Collection<SupervisorListValue> getLists()
            throws
            RemoteException;

    /**
     * Get agent groups.
     *
     * @return collection of <code>SupervisorAgentGroupValue</code> objects
     */

    public Collection<SupervisorAgentGroupValue> getAgentGroups()
            throws
            RemoteException;

    /**
     * Get reason codes.
     *
     * @return collection of <code>SupervisorReasonCodeValue</code> objects
     */

    public Collection<SupervisorReasonCodeValue> getReasonCodes()
        throws
        RemoteException;

    /**
     * Get campaign states
     *
     * @return collection of <code>CampaignStateValue</code> objects
     */

    public Collection getCampaignStateValues()
        throws
        RemoteException;

    /**
     * Check campaign queuetime.
     */

    public Map<String, Collection<String>> checkCampaignQueueTime(
            Long id,
            int queueTimeLimit)
            throws
            CampaignException,
            RemoteException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException;

    /**
     * Start campaign
     */

    public void startCampaign(Long campaignId)
            throws
            RemoteException,
            CampaignException,
            FinderException,
            IllegalCampaignStateException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException,
            MaintenanceModeStartedException,
            MaxRunningCampaignsException,
            ProhibitedDialingModeException,
            AutodialCampaignSuppressedException;

    /**
     * Stop campaign
     */

    public void stopCampaign(Long id)
            throws
            RemoteException,
            CampaignDoesNotExistException,
            CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            IllegalCampaignStateException,
            MaintenanceModeStartedException;

    /**
     * Forced stop campaign
     */

    public void forceStopCampaign(Long id)
            throws
            RemoteException,
            CampaignDoesNotExistException,
            CanNotCreateCampaignMgrInstanceException,
            IllegalCampaignStateException,
            FinderException,
            CampaignException;

    /**
     * Reset campaign
     */

    public void resetCampaign(Long id)
            throws
            RemoteException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException,
            IllegalCampaignStateException,
            CampaignException;

    /**
     * Reset campaign dispositions
     */

    public void resetCampaignDispositions(
            Long campaignId,
            Collection<Long> dispositions,
            Long fromListId,
            Long toListId,
            String fromListName,
            String toListName)
            throws
            RemoteException,
            CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException,
            IllegalCampaignStateException;

    /**
     * Reset dialing lists position
     */

    public void resetDialingListsPosition(Long id)
            throws
            RemoteException,
            CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException;


    /**
     * Reset campaign drop call statistics
     */

    public void resetCampaignDropCallStats(Long id)
            throws
            RemoteException,
            CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException;

    /**
     * Returns collections of callback values for this user.
     */

    public Collection<CallbackValue> getCallbacks(Long agentId)
            throws
            RemoteException,
            FinderException;

    /**
     * Move callback from user to user
     */

    public void moveCallback(CallbackValue callback, Long skillId, Long agentId)
            throws
            RemoteException,
            FinderException,
            CreateException,
            RemoveException;

    /**
     * Returns recordings list according with conditions of selector
     */

    public java.util.List<RecordingValue> getCallRecordings(Address location, Selector<RecordingField> selector, boolean getValues, Set<Long> skillIds)
            throws
            RemoteException,
            DatabaseException;

    /**
     * Get recordings count according with conditions of selector
     */

    public long getCallRecordingCount(Address location, boolean getValues, Set<Long> skillIds)
            throws
            RemoteException,
            DatabaseException;

    /**
     * Removes recording from database
     */

    public void removeCallRecording(long recordingId)
            throws
            RemoteException,
            RecordingNotFoundException,
            DatabaseException;

    /**
     * Gets blockfile reference according selected recording
     */

    public RemoteBlockFile getRecording(Long recordingId)
            throws
            RemoteException,
            FinderException,
            FileNotFoundException,
            DatabaseException;

    /**
     * Get VoiceMails for selector and status
     *
     * @param location address to get vms for
     * @param statuses status of VMs to search for
     * @param selector field and order to use for sorting
     * @return List of VoicemailValue
     * @throws RemoteException
     * @throws DatabaseException
     */
    public List<VoicemailValue> getVoicemails(Address location, EnumSet<VMStatus> statuses, Selector<VoicemailField> selector)
            throws
            RemoteException, DatabaseException;

    /**
     * Count VoiceMails for status
     * @return pair of all vms and new vms
     */
    public Pair<Integer, Integer> getVoicemailCount(Address location, EnumSet<VMStatus> statuses)
            throws
            RemoteException, DatabaseException;

    /**
     * Change state of voicemails
     * @return true if voicemails list modified
     */
    public boolean changeSkillVoicemailState(long skillVmId, Map<Long, VMStatus> states, VMStatus forAll) throws RemoteException, VoicemailException,
            DatabaseException;

    /**
     * Transfer voicemail from skill to skill or personal voicemail of agent
     */
    public void transferVoicemail(long voicemailId, Long vmSkillId, Long srcSkillId, Address dstAddr) throws
            RemoteException, VoicemailNotFoundException, DatabaseException, VoicemailException;

    /**
     * Remove personal voicemail from storage
     */
    public void removePersonalVoicemail(long agentId, long voicemailId)
            throws VoicemailNotFoundException, DatabaseException, RemoteException;
    /**
     * Store UI settings for this user in database
     */

    public void storeUISettings(String settings)
            throws
            RemoteException,
            FinderException,
            java.security.AccessControlException;

    /**
     * Load UI settings for this user from database
     */

    public String loadUISettings()
            throws
            RemoteException,
            FinderException,
            java.security.AccessControlException;

    /**
     * Send interval and range
     */

    public void requestStatistics(int interval, int range, int detailedStat)
            throws
            RemoteException;


    /**
     * Ask recalculating runtime statistics for particular list of campaigns
     */

    public void refreshCampaignRuntimeStatistic(List<Long> campaignIds)
            throws
            RemoteException, CampaignException,
            CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException,
            IllegalCampaignStateException,
            IllegalCampaignTypeException;

    /**
     * Enable and disable VMs for the Agent with the given id
     */

    public void setAgentVMState(Long agentId, boolean enable)
            throws RemoteException, AgentIsNotLoggedInException;

    /**
     * Change recording state for Agent
     */
    public void setAgentRecordingState(Long agentId, AgentStateValue.RecState state)
            throws RemoteException, InvalidRecordingStateException, AgentIsNotLoggedInException;

    /**
     * Sends an email message from one user to another
     */
    public void sendEmail(String from, String to, String cc, String subject, String message)
            throws RemoteException;

    /**
     * Create and remove obect lock. In case of removal all locks of the specified object will be removed
     */

    void updateObjectLock(ObjectType type, String userName, boolean lock)
            throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    /**
     * Returns every object lock currently held, keyed by the locked object and mapped to the
     * holder's id and role.
     */
    Map<LockedObject, RoledId> getExistingObjectLocks()
        throws RemoteException;

    /**
     * Saves a supervisor-edited user; fails if the object cannot be modified or its profile
     * changed since it was read.
     */
    void saveUser(SupervisorUserValue userValue)
        throws RemoteException, FinderException, CannotModifyObjectException, ProfileWasChangedException;

    /**
     * Lists calls currently parked for the given campaign.
     */
    Collection<ParkedCall> getParkedCallsList(Long campaignId)
            throws
            RemoteException;

    /**
     * Returns per-list statistics for a campaign, for the given rotation and dial cycle,
     * optionally measured by dialing time and including records.
     */
    java.util.List<CampaignListStatsValue> getCampaignListStats(long campaignId, int lastRotation, int dialCycle, boolean useDialingTime, boolean includeRecords)
            throws RemoteException;

    /**
     * Returns the extents flags as a bit set packed into a long.
     */
    long getExtentsFlags() throws RemoteException;

    /**
     * Services - Prioritization
     * Get the campaign prioritization settings
     */
    OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() throws RemoteException;

    /**
     * Returns configuration translations for the given locale id; throws ObjectNotFoundException
     * when the locale has no entry.
     */
    Collection<AgentConfigTranslationValue> getConfigurationTranslations(long localeId)
            throws RemoteException, ObjectNotFoundException;

    /**
     * Returns the locale id of this session's user.
     */
    Long getLocaleId() throws RemoteException;
    /**
     * Returns the locales configured for the domain.
     */
    Set<LocaleValue> getDomainLocales() throws RemoteException;
    
    /**
     * Returns miscellaneous supervisor configuration; throws ObjectNotFoundException when none
     * exists.
     */
    SupervisorMiscConfig getMiscConfig() throws ObjectNotFoundException, RemoteException;

    /**
     * Returns the address of the web supervisor application.
     */
    public String getWebSupervisorURL() throws RemoteException;

    /**
     * Returns the SIP proxy the supervisor's softphone registers with.
     */
    public String getSipProxy() throws RemoteException, FinderException;

    /**
     * Returns the SIP proxy the softphone falls back to.
     */
    public String getBackupSipProxy() throws RemoteException, FinderException;


}
