package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.agent.AgentPromptValue;
import com.syratec.cc.interfaces.agent.CampaignAllDispositionsValue;
import com.syratec.cc.interfaces.freedom.AgentVoiceStateValue;
import com.syratec.cc.interfaces.freedom.DomainInfo;
import com.syratec.cc.interfaces.freedom.FdmUserGroupValue;
import com.syratec.cc.interfaces.freedom.FdmUserValue;
import com.syratec.cc.interfaces.freedom.agent.AgentUnifiedCommunication;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.i18n.ApplicationTranslationsGetException;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValidationException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallHistoryItemLookupResult;
import com.syratec.inf.interfaces.CallHistorySearchCriteria;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NoValidNumberException;
import com.syratec.inf.interfaces.OutOfHardwareResources;
import com.syratec.inf.interfaces.PersonalCallCounters;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.SimilarCRMRecordException2;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.util.Pair;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Agent session operations; not-found here is mostly ObjectNotFoundException, even for name
 * lookups.
 */
public interface CCExtendedAgentSession extends CCAgentSession {

    /**
     * Get disposition information about campaign
     *
     * @param id
     * @return specified campaign disposition
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public CampaignAllDispositionsValue getCampaignAllDispositions(long id)
        throws RemoteException, ObjectNotFoundException;

    /**
     * Retrieve specified agent by identifier
     *
     * @param userId
     * @return specified user
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public FdmUserValue getUserById(long userId) throws RemoteException, ObjectNotFoundException;

    /**
     * Retrieve specified agent by name
     *
     * @param userName
     * @return specified user
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public FdmUserValue getUserByName(String userName) throws RemoteException, ObjectNotFoundException;

    /**
     * Get speed dial number by its identifier
     *
     * @param id
     * @return speed dial number
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public String getSpeedDialNumberById(long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Get speed dial information by its identifier
     *
     * @param id
     * @return speed dial information
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public SpeedDialLightValue getSpeedDialById(long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Get skill group (Skill) by its identifier
     *
     * @param id
     * @return skill
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */

    public FdmUserGroupValue getSkillById(long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Get skill groups by identifiers
     *
     * @param ids
     * @return skill groups
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public Collection<NamedIdObject<Long>> getSkillsByIds(Collection<Long> ids)
        throws RemoteException, ObjectNotFoundException;

    /**
     * Get agent skills
     *
     * @param userId
     * @return skills
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public Collection<FdmUserGroupValue> getAgentSkills(long userId)
        throws RemoteException, ObjectNotFoundException;

    /**
     * Lookup that declares no not-found exception; compare getSkillById.
     */
    public Collection<FdmUserGroupValue> getSkills()
        throws RemoteException;

    /**
     * Set-based overload: ids that are missing do not raise an exception.
     */
    public Collection<FdmUserGroupValue> getSkills(Set<Long> ids)
        throws RemoteException;

    /**
     * getSkillsUsersDisjoint - returns list of user ids from the first set of pairs (key:Set(Long),value:Set(Long))
     * that has no items from the second parameter. If no more user ids could be found, return user id which no more
     * skills to check and which has least amount of seized skills
     *
     * @param skillsByUsersMap
     */
    public Set<Long> getSkillsUsersDisjoint(Collection<Pair<Set<Long>, Set<Long>>> skillsByUsersMap)
        throws RemoteException;

    /**
     * Get skill group (Skill) by its name
     *
     * @param skillName
     * @return skill
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */

    public FdmUserGroupValue getSkillByName(String skillName) throws RemoteException, ObjectNotFoundException;

    /**
     * Get outbound campaign by identifier
     *
     * @param id
     * @return campaign
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */

    public AgentCampaignValue getCampaignById(long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Get outbound campaign by its name
     *
     * @param name
     * @return campaign
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */

    public AgentCampaignValue getCampaignByName(String name) throws RemoteException, ObjectNotFoundException;

    /**
     * getPersonalCallCounters.
     *
     * @param criteria
     * @return
     * @throws RemoteException
     * @throws InfException
     */
    public PersonalCallCounters getPersonalCallCounters(CallHistorySearchCriteria criteria)
        throws RemoteException, InfException;

    /**
     * getCallHistory
     *
     * @param criteria
     * @return
     * @throws RemoteException
     * @throws InfException
     */
    public CallHistoryItemLookupResult getCallHistory(CallHistorySearchCriteria criteria)
        throws RemoteException, InfException;

    /**
     * getCallSession
     *
     * @param sessionId
     * @return
     * @throws RemoteException
     * @throws InfException
     */
    public CallHistoryItemLookupResult.CallHistoryItem getCallSession(long sessionId)
        throws RemoteException, InfException;

    /**
     * Callback lookup and removal report a missing id through FinderException.
     */
    public CallbackValue getCallback(long id)
        throws RemoteException, FinderException;

    /**
     * Returns the value of the removed callback.
     */
    public CallbackValue removeCallback(long id)
        throws RemoteException, FinderException;

    /**
     * Returns a collection of ids, presumably those removed.
     */
    public Collection<Long> removeCallbacks(Collection<Long> callbackIds)
        throws RemoteException;

    public Collection<CallbackValue> updateCallbacks(Collection<CallbackValue> callbacks)
        throws RemoteException;

    /**
     * Stores the filename and result on the personal voicemail with this id.
     */
    public VoicemailValue updatePersonalVoicemailWithResult(long id, String filename, String result)
        throws RemoteException, VoicemailNotFoundException, DatabaseException;

    public Collection<AgentPromptValue> getPrompts(
        Collection<Long> filterIds)
        throws RemoteException, ObjectNotFoundException;

    /**
     * Continues playback identified by playID.
     */
    public void resumePlaying(String playID)
        throws RemoteException;

    /**
     * Returns a long, and fails when the call is in the wrong state or hardware resources run out.
     */
    public long playPromptWithDuration(
        String name,
        long duration)
        throws RemoteException, FileNotFoundException,
        IllegalCallStateException, OutOfHardwareResources;

    public long playRecordingWithDuration(
        String name,
        long duration)
        throws RemoteException, FileNotFoundException,
        IllegalCallStateException, OutOfHardwareResources;

    /**
     * getActiveAgents
     *
     * @return
     * @throws RemoteException
     */
    public Collection<FdmUserValue> getActiveAgents(int index, int page)
        throws RemoteException;

    /**
     * createEventSoundResource
     *
     * @param event
     * @param fileName
     * @return
     * @throws RemoteException
     * @throws CreateException
     */
    public CustomResourceValue createEventSoundResource(AgentEventSoundType event, String fileName)
        throws RemoteException, CreateException;

    /**
     * uploadEventSound
     *
     * @param customResourceValue
     * @return
     * @throws RemoteException
     * @throws UnknownResourceTypeException
     */
    public UploadFile uploadEventSound(CustomResourceValue customResourceValue)
        throws RemoteException, UnknownResourceTypeException;

    /**
     * setSoundForEvent
     *
     * @param soundType
     * @param soundResourceId
     * @throws InfException
     * @throws RemoteException
     */
    public void setSoundForEvent(AgentEventSoundType soundType, long soundResourceId)
        throws InfException, RemoteException;

    public AgentSettings getAgentSettings()
        throws RemoteException;

    /**
     * Voice state of active agents, keyed by agent id.
     */
    public Map<Long, AgentVoiceStateValue> getActiveAgentsState()
        throws RemoteException;

    /**
     * getTransferableAgents
     *
     * @return
     * @throws RemoteException
     */
    public Collection<FdmUserValue> getTransferableAgents(int index, int page)
        throws RemoteException;

    /**
     * getConfereeAgents
     *
     * @return
     * @throws RemoteException
     */
    public Collection<FdmUserValue> getConfereeAgents(int index, int page)
        throws RemoteException;

    public VoicemailValue getPersonalVoicemail(long id)
        throws RemoteException, VoicemailNotFoundException, DatabaseException;

    public Collection<AgentUnifiedCommunication> getUnifiedCommunications()
        throws RemoteException;

    public void logVideoEvent(
        String callId,
        VideoEvent videoEvent,
        long eventData)
        throws RemoteException;

    /**
     * getConfigurationBundle
     *
     * @param userId
     * @return
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    public Collection<AgentConfigTranslationValue> getConfigurationBundle(long userId)
        throws RemoteException, ObjectNotFoundException;

    public Map<String, String> getApplicationTranslations(I18nAppName appName, long id)
        throws RemoteException, ApplicationTranslationsGetException, ObjectNotFoundException;

    /**
     * Lock and unlock here are keyed by user id; no lock id is returned.
     */
    public void lockUser(long id)
        throws RemoteException, NameNotFoundException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    public void unlockUser(long id)
        throws RemoteException, IsNotLockOwnerException, ObjectAlreadyLockedException;

    /**
     * Same signature as the admin createUser; user count and extension limits apply here too.
     */
    public UserValue createUser(String userName) throws
        RemoteException,
        FinderException,
        CreateException,
        UserCountLimitException, UserExtensionLimitException;

    /**
     * Single-user lookup by id; the overload with no arguments returns a collection.
     */
    public UserValue getUserAttributes(long id)
        throws RemoteException, FinderException;

    public Collection<UserValue> getUserAttributes()
        throws RemoteException;

    /**
     * Saving can fail on extension conflicts, DNIS assignment, password policy or a concurrent
     * profile change.
     */
    public void updateUserAttributes(
        UserValue userNew)
        throws RemoteException, CannotChangeAgentActivityStatusUsedInIvrException,
        CannotRemoveUserRoleUsedInAgentGroupException, NiceLicenseException, FinderException,
        ExtensionAlreadyInUseException, ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
        ExtensionIncorrectFormatException, UserNameAlreadyExistsException, NiceScreenWrongConfigException,
        ProfileWasChangedException, PwdPolicyViolationException, DNISAlreadyAssignedException, DNISNotFoundException,
        IncorrectFlagsException;

    /**
     * When checkSimilar is true, a matching existing record can raise SimilarCRMRecordException2.
     */
    public CRMRecordValue addCRMRecord2(CRMRecordValue rec, boolean checkSimilar)
        throws CRMFieldValueIncorrectException, SimilarCRMRecordException2,
        NoValidNumberException, CRMRecordValidationException, InfException, RemoteException;

    /**
     * Adds the record in the context of a campaign and disposition; an unknown campaign id raises
     * CampaignDoesNotExistException.
     */
    public CRMRecordValue addCRMRecord2(CRMRecordValue rec, Long campaignId, String dispositionName)
        throws CRMFieldValueIncorrectException, SimilarCRMRecordException2,
        NoValidNumberException, CRMRecordValidationException, CampaignDoesNotExistException, InfException, RemoteException;

    /**
     * Updating a record that has gone stale raises CRMRecordObsoleteException.
     */
    public CRMRecordValue updateCRMRecord2(CRMRecordValue rec, Long campaignId)
        throws CRMFieldValueIncorrectException, CRMRecordObsoleteException,
        CRMRecordDoesNotExistException, SimilarCRMRecordException2,
        NoValidNumberException, CRMRecordValidationException, CampaignDoesNotExistException, InfException, RemoteException;

    /**
     * getFieldViews
     *
     * @return
     * @throws RemoteException
     */
    public Collection<FieldViewFullValue> getFieldViews()
        throws RemoteException;

    /**
     * getCampaignFieldViews
     *
     * @param campaignId
     * @return
     * @throws CampaignDoesNotExistException
     * @throws InfException
     * @throws RemoteException
     */
    public Collection<FieldViewFullValue> getCampaignFieldViews(long campaignId)
        throws CampaignDoesNotExistException, InfException, RemoteException;

    /**
     * getDomainInfo
     *
     * @return
     * @throws RemoteException
     * @throws InfException
     */
    public DomainInfo getDomainInfo()
        throws InfException, RemoteException;

    /**
     * The new password must satisfy policy and must not match a previous one; it comes as a
     * SecureValue while the old one is a plain String.
     */
    public void changePassword(
        SecureValue newPassword,
        String oldPassword)
        throws RemoteException, PwdMatchPreviousException,
        PwdPolicyViolationException;

    /**
     * Variant that also takes a domain admin name.
     */
    public UserValue createUser(
        String userName,
        String domainAdminName)
        throws RemoteException, FinderException, CreateException,
        UserCountLimitException, UserExtensionLimitException;

    /**
     * Removes the given agent from the conference tied to this call.
     */
    public void leaveConference(
        String conferenceID,
        long agentID,
        long callID)
        throws RemoteException, ConferenceException;

    public void transferConference(
        String query,
        String transfer)
        throws RemoteException, ConferenceException;
}
