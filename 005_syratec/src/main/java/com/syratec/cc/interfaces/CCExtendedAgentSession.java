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
 * This is a remote session interface, so every method can throw RemoteException on top of its own
 * failures.
 */
public interface CCExtendedAgentSession extends CCAgentSession {
    CampaignAllDispositionsValue getCampaignAllDispositions(long campaignId) throws RemoteException, ObjectNotFoundException;

    /**
     * Single lookups by id or name throw ObjectNotFoundException when nothing matches, instead of
     * returning null.
     */
    FdmUserValue getUserById(long id_) throws RemoteException, ObjectNotFoundException;

    FdmUserValue getUserByName(String name) throws RemoteException, ObjectNotFoundException;

    String getSpeedDialNumberById(long id_) throws RemoteException, ObjectNotFoundException;

    SpeedDialLightValue getSpeedDialById(long id_) throws RemoteException, ObjectNotFoundException;

    FdmUserGroupValue getSkillById(long id_) throws RemoteException, ObjectNotFoundException;

    /**
     * Unlike the getSkills(Set) overload, this one declares ObjectNotFoundException.
     */
    Collection<NamedIdObject<Long>> getSkillsByIds(Collection<Long> ids) throws RemoteException, ObjectNotFoundException;

    Collection<FdmUserGroupValue> getAgentSkills(long agent_id) throws RemoteException, ObjectNotFoundException;

    Collection<FdmUserGroupValue> getSkills() throws RemoteException;

    Collection<FdmUserGroupValue> getSkills(Set<Long> skillIds) throws RemoteException;

    /**
     * Each pair holds a set of skill ids and a set of user ids.
     */
    Set<Long> getSkillsUsersDisjoint(Collection<Pair<Set<Long>, Set<Long>>> skillUserPairs) throws RemoteException;

    FdmUserGroupValue getSkillByName(String name) throws RemoteException, ObjectNotFoundException;

    AgentCampaignValue getCampaignById(long id_) throws RemoteException, ObjectNotFoundException;

    AgentCampaignValue getCampaignByName(String name) throws RemoteException, ObjectNotFoundException;

    PersonalCallCounters getPersonalCallCounters(CallHistorySearchCriteria criteria) throws RemoteException, InfException;

    CallHistoryItemLookupResult getCallHistory(CallHistorySearchCriteria criteria) throws RemoteException, InfException;

    CallHistoryItemLookupResult.CallHistoryItem getCallSession(long sessionId) throws RemoteException, InfException;

    /**
     * The single-callback methods throw FinderException for an unknown id. The batch methods below
     * report unknown ids in their result instead.
     */
    CallbackValue getCallback(long callbackId) throws RemoteException, FinderException;

    /**
     * Declines the callback removing it from callback list.
     * Returns the removed callback.
     *
     * @param callbackId
     * @return
     * @throws RemoteException
     * @throws FinderException if callback does not exist
     */
    CallbackValue removeCallback(long callbackId) throws RemoteException, FinderException;

    /**
     * Declines callbacks removing them from callback list.
     * Returns not located callbacks ids (if no callback was located an empty collection is returned).
     *
     * @param callbackIds
     * @return
     * @throws RemoteException
     */
    Collection<Long> removeCallbacks(Collection<Long> callbackIds) throws RemoteException;

    /**
     * Modifies the callbacks.
     *
     * @param callbacks
     * @return updated callbacks
     * @throws RemoteException
     */
    Collection<CallbackValue> updateCallbacks(Collection<CallbackValue> callbacks) throws RemoteException;

    /**
     * Marks the VoicemailValue read (and saved) and sets the result for it.
     *
     * @param prompt
     * @param voicemailId
     * @param result
     * @throws RemoteException
     * @throws com.syratec.cc.vm.common.VoicemailNotFoundException
     *                         if the personal voicemail is not found for given prompt and id
     */
    VoicemailValue updatePersonalVoicemailWithResult(long voicemailId, String prompt, String result) throws RemoteException, VoicemailNotFoundException, com.syratec.db.DatabaseException;

    /**
     * Returns the prompts by id.
     *
     * @param promptIds
     * @return
     * @throws RemoteException
     * @throws ObjectNotFoundException if one of the specified prompts is not found
     */
    Collection<AgentPromptValue> getPrompts(Collection<Long> promptIds) throws RemoteException, ObjectNotFoundException;

    /**
     * Resumes the smooth playing of a greeting or a VoiceMail message of the
     * given call. If the agent is not using softphone, or there is no playing,
     * a <code>NoSuchIvrPortBeanException</code> error will occur
     *
     * @param callId the call
     * @throws RemoteException
     */
    void resumePlaying(String callId) throws RemoteException;

    /**
     * Play the prompt in background on the agent's port keeping track of time.
     * If a new file is played before the existing has ended, then the latest
     * played file terminates the earlier.
     *
     * @param fileName
     * @param duration
     * @return the expected duration to get when the play finishes
     * @throws RemoteException
     */
    long playPromptWithDuration(String fileName, long duration)
            throws RemoteException, FileNotFoundException, IllegalCallStateException, OutOfHardwareResources;

    /**
     * Play the recording in background on the agent's port keeping track of time.
     * If a new file is played before the existing has ended, then the latest
     * played file terminates the earlier.
     *
     * @param fileId
     * @param duration
     * @return the expected duration to get when the play finishes
     * @throws RemoteException
     */
    long playRecordingWithDuration(String fileId, long duration)
            throws RemoteException, FileNotFoundException, IllegalCallStateException, OutOfHardwareResources;

    /**
     * Paging here is by limit and offset. getTransferableAgents and getConfereeAgents take a page
     * and a page size instead.
     */
    Collection<FdmUserValue> getActiveAgents(int limit, int offset) throws RemoteException;

    /**
     * Sound setup has three steps: create the resource for an event type, upload it with
     * uploadEventSound, then bind it with setSoundForEvent.
     */
    CustomResourceValue createEventSoundResource(AgentEventSoundType type, String fileName)
            throws RemoteException, CreateException;

    /**
     * Takes a resource value, such as the one createEventSoundResource returns.
     */
    UploadFile uploadEventSound(CustomResourceValue resourceValue)
            throws RemoteException, UnknownResourceTypeException;

    /**
     * soundId identifies the sound resource to play for the given event type.
     */
    void setSoundForEvent(AgentEventSoundType type, long soundId)
            throws InfException, RemoteException;

    AgentSettings getAgentSettings() throws RemoteException;

    /**
     * The map is keyed by agent id.
     */
    Map<Long, AgentVoiceStateValue> getActiveAgentsState() throws RemoteException;

    /**
     * Returns the collection of agents (that are available for transfer
     * is Agent Client during warm-transfering a call to them).
     * This collection is ordered by OST column in descending order.
     *
     * @param page
     * @param pageSize
     * @return
     */
    Collection<FdmUserValue> getTransferableAgents(int page, int pageSize) throws RemoteException;

    /**
     * Returns the collection of agents (that are available for conference
     * is Agent Client)
     * This collection is ordered by OST column in descending order.
     *
     * @param page
     * @param pageSize
     * @return
     */
    Collection<FdmUserValue> getConfereeAgents(int page, int pageSize) throws RemoteException;

    /**
     * Returns the personal voicemail by id.
     *
     * @param voicemailId
     * @return
     * @throws RemoteException
     * @throws VoicemailNotFoundException if the personal voicemail is not found
     */
    VoicemailValue getPersonalVoicemail(long voicemailId) throws RemoteException, VoicemailNotFoundException, com.syratec.db.DatabaseException;

    Collection<AgentUnifiedCommunication> getUnifiedCommunications() throws RemoteException;

    void logVideoEvent(String callId, VideoEvent videoEvent, long requestId) throws RemoteException;

    /**
     * Returns the configuration bundle (collection of configuration entries) the specified agent is using.
     *
     * @param agentId
     * @return
     */
    Collection<AgentConfigTranslationValue> getConfigurationBundle(long agentId) throws RemoteException,
            ObjectNotFoundException;

    /**
     * Translations come back as a key-to-text map for the named application and agent.
     */
    Map<String, String> getApplicationTranslations(I18nAppName name, long agentId)
            throws RemoteException, ApplicationTranslationsGetException, ObjectNotFoundException;

    /**
     * lockUser and unlockUser are used as a pair. Unlocking a user locked by someone else throws
     * IsNotLockOwnerException.
     */
    void lockUser(long userId)
            throws RemoteException, NameNotFoundException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    void unlockUser(long userId) throws RemoteException, IsNotLockOwnerException, ObjectAlreadyLockedException;

    /**
     * Checks the access-denied roles and a size of the user directory.
     * If current agent does not have right to manage users or the users directory
     * is full, than <code>ObjectPermissionException</code> or <code>UserCountLimitException</code>
     * will be thrown. Otherwise a new user with default attributes will be created.
     *
     * @param agentUserName
     * @return
     * @throws RemoteException
     */
    UserValue createUser(String agentUserName)
            throws RemoteException, FinderException, CreateException, UserCountLimitException, UserExtensionLimitException;

    /**
     * Checks the access-denied roles for given userId and creates Voicemail and Recordings folders and profile for it.
     * If user has access-denied role than <code>ObjectPermissionException</code> will be thrown.
     * After all creates a UserValue to manage by user.
     *
     * @param userId
     * @return
     * @throws RemoteException, <code>FinderException</code>
     */
    UserValue getUserAttributes(long userId) throws RemoteException, FinderException;

    /**
     * Checks the access-denied roles for current user and creates a collection of UserValue for him.
     *
     * @return Collection
     * @throws RemoteException
     */
    Collection<UserValue> getUserAttributes() throws RemoteException;

    /**
     * Checks the access-denied roles for current user and updates the user from his argument.
     *
     * @param attr
     * @throws RemoteException,
     *                         CannotChangeAgentActivityStatusUsedInIvrException,
     *                         CannotRemoveUserRoleUsedInAgentGroupException,
     *                         NiceLicenseException, FinderException,
     *                         ExtensionAlreadyInUseException, ExtensionLengthTooSmallException,
     *                         ExtensionLengthTooLargeException, ExtensionIncorrectFormatException,
     *                         UserNameAlreadyExistsException, NiceScreenWrongConfigException,
     *                         ProfileWasChangedException, PwdPolicyViolationException,
     *                         DNISAlreadyAssignedException, DNISNotFoundException, IncorrectFlagsException
     */
    void updateUserAttributes(UserValue attr)
            throws RemoteException, CannotChangeAgentActivityStatusUsedInIvrException,
            CannotRemoveUserRoleUsedInAgentGroupException, NiceLicenseException,
            FinderException, ExtensionAlreadyInUseException, ExtensionLengthTooSmallException,
            ExtensionLengthTooLargeException, ExtensionIncorrectFormatException, UserNameAlreadyExistsException,
            NiceScreenWrongConfigException, ProfileWasChangedException,
            PwdPolicyViolationException, DNISAlreadyAssignedException,
            DNISNotFoundException, IncorrectFlagsException;


    /**
     * fail is passed through to the record check. A similar existing record is reported as
     * SimilarCRMRecordException2.
     */
    CRMRecordValue addCRMRecord2(CRMRecordValue value, boolean fail)
            throws CRMFieldValueIncorrectException, SimilarCRMRecordException2,
            NoValidNumberException, CRMRecordValidationException, InfException, RemoteException;

    /**
     * This overload also ties the record to a list by id or name, and can throw
     * CampaignDoesNotExistException.
     */
    CRMRecordValue addCRMRecord2(CRMRecordValue value, Long listId, String listName)
            throws CRMFieldValueIncorrectException, SimilarCRMRecordException2,
            NoValidNumberException, CRMRecordValidationException, CampaignDoesNotExistException, InfException, RemoteException;

    /**
     * CRMRecordObsoleteException signals that the stored record differs from the one being
     * updated.
     */
    CRMRecordValue updateCRMRecord2(CRMRecordValue value, Long listId)
            throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException,
            SimilarCRMRecordException2, NoValidNumberException, CRMRecordValidationException, CampaignDoesNotExistException, InfException, RemoteException;

    Collection<FieldViewFullValue> getFieldViews() throws RemoteException;

    Collection<FieldViewFullValue> getCampaignFieldViews(long campaignId)
            throws CampaignDoesNotExistException, InfException, RemoteException;

    DomainInfo getDomainInfo() throws InfException, RemoteException;

    /**
     * secureValue carries the current credential. The new password must pass policy and must not
     * match an earlier one.
     */
    void changePassword(SecureValue secureValue, String newPassword)
            throws RemoteException, PwdMatchPreviousException, PwdPolicyViolationException;

    /**
     * This overload also names the resource group for the new user and throws the same limit
     * exceptions as createUser(String).
     */
    UserValue createUser(String userName, String resourceGroupName)
            throws RemoteException, FinderException, CreateException, UserCountLimitException, UserExtensionLimitException;

    /**
     * transferTime is passed on with the call id when the agent leaves the conference.
     */
    void leaveConference(String agentUsername, long callId, long transferTime) throws RemoteException, ConferenceException;

    void transferConference(String agentUsername, String phoneNumberParam) throws RemoteException, ConferenceException;

    Collection<ExtendedAgentCampaignValue> getExtendedCampaigns() throws RemoteException;
}
