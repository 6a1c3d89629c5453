/*
 * Declares the remote session contract for extended administration. It covers lookups that turn
 * names into ids and back, reads of full value objects, create, save and remove calls, and locks
 * over many object kinds. Every method declares RemoteException, so each call can fail in
 * transport as well as with its own checked exceptions. Many lookups come in pairs: a name-keyed
 * one that reports NameNotFoundException and an id-keyed one that reports ObjectNotFoundException.
 * Lock calls return a lock id that the unlock call takes back, so a caller must keep that id
 * between the two calls.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.userprofile.CanNotAddUsersToUserProfileException;
import com.syratec.helper.SerializableFunction;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.DomainDetailsDto;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.ReasonCodeType;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.ReportNotFoundForUserException;
import com.syratec.inf.interfaces.SessionDetailsDto;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.UserDetailsDto;
import com.syratec.inf.interfaces.UserLaunchException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.scheduler.sum.ImportResult;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.util.Pair;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public interface CCExtendedAdminSession extends CCAdminSession {

    /**
     * Returns a Boolean for a single name, whereas the id overload below returns nothing and
     * signals absence only by throwing ObjectsNotFoundException.
     */
    public Boolean checkObjectExists(ObjectType objectType, String name) throws RemoteException;

    /**
     * A normal return from this batch check means none of the given ids raised
     * ObjectsNotFoundException; there is no result value to inspect.
     */
    public void checkObjectExists(ObjectType objectType, Collection<Long> ids) throws RemoteException, ObjectsNotFoundException;

    /**
     * Returns bare ids without recording which name produced each one; use getIdsByNames when ids
     * must be matched back to their names.
     */
    public Collection<Long> getObjectsIds(ObjectType objectType, Collection<String> names) throws RemoteException, NameNotFoundException;

    /**
     * Results are keyed by name, and a Map holds each key once, so duplicate names in the argument
     * collapse into a single entry.
     */
    public Map<String, Long> getIdsByNames(ObjectType objectType, Collection<String> names) throws RemoteException,
        NameNotFoundException;

    /**
     * Reverse of getIdsByNames; an unknown id is reported as ObjectNotFoundException, not as
     * NameNotFoundException.
     */
    public Map<Long, String> getNamesByIds(ObjectType objectType, Collection<Long> ids) throws RemoteException,
        ObjectNotFoundException;

    /**
     * The name overload reports NameNotFoundException while the id overload below reports
     * ObjectNotFoundException, so switching overloads changes which exception a caller must catch.
     */
    public UserValue getUser(String userName) throws RemoteException, NameNotFoundException;

    public UserValue getUser(Long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Declares no not-found exception, so a caller cannot rely on an exception to learn that
     * nothing matched and must inspect the returned collection.
     */
    public Collection<UserValue> getUsers(String name) throws RemoteException;

    /**
     * Keyed by user name; as with getIdsByNames, a missing name surfaces as NameNotFoundException
     * rather than as an absent key.
     */
    public Map<String, UserValue> getUsersByNames(Collection<String> names) throws RemoteException, NameNotFoundException;

    /**
     * Declares FinderException and FieldIsNotDefinedException separately, so a caller must handle
     * the two failures on different paths.
     */
    public RemoteBlockFile getUserGreeting(Long id) throws FinderException, FieldIsNotDefinedException, RemoteException;

    /**
     * Skills are returned as UserGroupFullValue, the same type used by every skill lookup in this
     * interface.
     */
    public UserGroupFullValue getSkill(String skillName) throws RemoteException, NameNotFoundException;

    public Collection<UserGroupFullValue> getSkills(String name) throws RemoteException;

    /**
     * Unlike getSkillsByNames, this id-based variant declares no not-found exception, so ids that
     * match nothing give no signal beyond the returned collection.
     */
    public Collection<UserGroupFullValue> getSkills(Collection<Long> ids) throws RemoteException;

    public Collection<UserGroupFullValue> getSkillsForUser(Long userId) throws RemoteException;

    public Map<String, UserGroupFullValue> getSkillsByNames(Collection<String> names) throws RemoteException,
        NameNotFoundException;

    /**
     * Both canned-report calls take the user id first and report a report unknown for that user
     * through ReportNotFoundForUserException.
     */
    public void removeCannedReport(Long userId, Long cannedReportId) throws RemoteException, ReportNotFoundForUserException;

    public void setCannedReportsForUser(Long userId, Collection<Long> cannedReportIds) throws RemoteException,
        ReportNotFoundForUserException;

//	-----
//	Campaign
//	-----

    public Long getCampaignId(String name) throws NameNotFoundException, RemoteException;

    /**
     * Id-to-name counterpart of getCampaignId; an unknown id raises ObjectNotFoundException.
     */
    public String getCampaignName(Long id) throws ObjectNotFoundException, RemoteException;

    public PDCampaignValue getCampaign(String name) throws RemoteException, NameNotFoundException;

    /**
     * Declares java.util.regex.PatternSyntaxException, which that package throws for a malformed
     * pattern, so a name that is not a valid pattern can fail here; limit is a boxed Integer and
     * so may be null.
     */
    public Collection<PDCampaignValue> getCampaigns(String name, Integer limit) throws RemoteException, PatternSyntaxException;

    /**
     * Each list of the campaign comes paired with its state value in one Pair.
     */
    public Collection<Pair<PDListValue, PDListStateValue>> getCampaignLists(String campaignName) throws RemoteException,
        NameNotFoundException;

    /**
     * Besides lookup failures, a caller must handle campaign-state and campaign-manager creation
     * failures; the reset is bounded by a start and an end Date.
     */
    public void resetCampaignDispositions(String campaignName, Collection<String> dispositionNames, Date startDate, Date endDate) throws RemoteException, FinderException, NameNotFoundException, CampaignException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException;

    /**
     * Returns the campaign state as a raw int, not an enum.
     */
    public int getCampaignState(String name) throws RemoteException, NameNotFoundException;

    //	-----
//	Web services
//	-----
    public SumAppClasses.SumSchedule getSumSchedule(String name) throws RemoteException, NameNotFoundException;

    /**
     * Looks up by schedule name and declares no not-found exception, unlike getSumSchedule.
     */
    public Boolean wsIsScheduleRunning(String name) throws RemoteException;

    public ImportResult wsGetScheduleResult(String name) throws RemoteException;

    /**
     * The synchronous import returns an ImportResult and alone declares ImportCancelledException.
     */
    public ImportResult executeImmediateTask(SumAppClasses.SumTask task, String[][] values) throws RemoteException,
        IncorrectImportDataException, InternalImportException, ImportCancelledException;

    /**
     * The asynchronous variant returns a String instead of an ImportResult and does not declare
     * ImportCancelledException.
     */
    public String executeAsyncImmediateTask(SumAppClasses.SumTask task, String[][] values) throws RemoteException,
        IncorrectImportDataException, InternalImportException;

    public PDDispositionFullValue getDisposition(String dispositionName) throws RemoteException, NameNotFoundException;

    public Long getDispositionId(String dispositionName) throws RemoteException, NameNotFoundException;

    public Long getListId(String name) throws RemoteException, NameNotFoundException;

    public String getListName(Long id) throws ObjectNotFoundException, RemoteException;

    public PDListValue getList(Long id) throws RemoteException, FinderException;

    public LocaleValue getLocale(Long id) throws ObjectNotFoundException, RemoteException;

    public LocaleValue getLocale(String name) throws NameNotFoundException, RemoteException;

    public LocaleValue getDomainLocale() throws RemoteException;

    public DialProfileFullValue getDialProfile(String dialProfileName) throws RemoteException, NameNotFoundException;

    public Long getDialProfileId(String dialProfileName) throws RemoteException, NameNotFoundException;

    /**
     * Returns the lighter DialProfileValue rather than the DialProfileFullValue of the name
     * overload, and declares both ObjectNotFoundException and NameNotFoundException.
     */
    public DialProfileValue getDialProfile(Long id) throws RemoteException, ObjectNotFoundException, NameNotFoundException;

    public Collection<DialProfileFullValue> getDialProfiles() throws RemoteException;

    /**
     * Both IVR script reads also declare AccessDeniedException, so a script that exists can still
     * be refused.
     */
    public IvrScriptValue getIvrScript(String scriptName) throws RemoteException, NameNotFoundException, AccessDeniedException;

    public IvrScriptValue getIvrScript(Long id) throws RemoteException, ObjectNotFoundException, AccessDeniedException;

    /**
     * Returns light values matched by a name pattern with no not-found exception;
     * getLightIvrScript below reports a missing id through FinderException.
     */
    public Collection<IvrScriptLightValue> getLightIvrScripts(String namePattern) throws RemoteException;

    public IvrScriptLightValue getLightIvrScript(Long id) throws RemoteException, FinderException;

    /**
     * Returns a value rather than void, and can fail with ScriptException as well as
     * CreateException.
     */
    public IvrScriptValue createIvrScript(IvrScriptValue script)
        throws CreateException, ScriptException, RemoteException;

    /**
     * Result maps are keyed by the ids passed in, for ownerships here and for icons in
     * getIvrScriptIconsMap.
     */
    public Map<Long, ObjectOwnershipValue> getIvrScriptOwnerships(Collection<Long> scriptIds) throws RemoteException;

    public Map<Long, IvrScriptIconValue> getIvrScriptIconsMap(Collection<Long> iconIds) throws RemoteException;

    public PromptValue getPromptValue(String promptName) throws RemoteException, NameNotFoundException;

    public Collection<LanguagePromptLightValue> getPromptsByNamePattern(String promptNamePattern) throws RemoteException;

    /**
     * Declares NonFilePromptTypeException apart from FileNotFoundException, so a prompt whose type
     * is not file-based fails differently from a missing file.
     */
    public RemoteBlockFile getPromptFile(Long promptId) throws RemoteException, FileNotFoundException, NonFilePromptTypeException;

    Collection<StationGroupValue> getStationGroups() throws RemoteException, FinderException;

    /**
     * Returns the new profile id as a primitive long; update and remove share
     * ServerUnavailableException and AuthProfileValidationException with this call.
     */
    long createAuthProfile(AuthProfileValue ldapConfig) throws RemoteException, ServerUnavailableException,
        AuthProfileValidationException;

    void updateAuthProfile(AuthProfileValue profile) throws RemoteException, ServerUnavailableException,
        AuthProfileValidationException, AuthProfileDoesNotExistException;

    void removeAuthProfile(Long id) throws RemoteException, ServerUnavailableException,
        AuthProfileValidationException, AuthProfileDoesNotExistException;

    /**
     * Queries the specified data source in the current session context.
     */
    <T> T queryDataSource(SerializableFunction<CCExtendedAdminSession, T> query)
        throws RemoteException;

    /**
     * Generic lookups below work for any ObjectType and return NamedIdObject values carrying a
     * Long id and a name.
     */
    public NamedIdObject<Long> getObjectById(ObjectType objectType, Long id) throws RemoteException, ObjectNotFoundException;

    public Collection<NamedIdObject<Long>> getObjectsByIds(ObjectType objectType, Collection<Long> ids)
        throws RemoteException, ObjectsNotFoundException;

    public Collection<NamedIdObject<Long>> getObjectsByNamePattern(ObjectType objectType, String namePattern)
        throws RemoteException, ObjectNotFoundException;

    /**
     * Paged read: index is a long position and itemsOnPage an int page size.
     */
    public Collection<NamedIdObject<Long>> getObjects(ObjectType objectType, long index, int itemsOnPage)
        throws RemoteException, ObjectNotFoundException;

    public ReasonCodeLightValue getReasonCode(String name, ReasonCodeType type) throws RemoteException, NameNotFoundException;

    /**
     * Reads CRM records matching the criteria, starting from the given cursor, with size as the
     * requested batch size.
     */
    public CRMLookupResult getCRMRecordsByCriteria(CrmCriteriaExt criteria, CRMCursor cursor, int size)
        throws RemoteException, FieldDoesNotExistException, InfException;

    /// locks
    public String lockObject(String name, ObjectType type)
        throws RemoteException, NameNotFoundException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    /**
     * Locking by id does not declare NameNotFoundException, unlike the name overload; both return
     * the String lock id.
     */
    public String lockObject(Long objectId, ObjectType type)
        throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    /**
     * Takes the String lock id returned by lockObject, not the object name or id.
     */
    public void unlockObject(String lockId, ObjectType type)
        throws RemoteException, IsNotLockOwnerException;

    /**
     * Batch lock returns no lock ids, unlike the single-object calls; the parameter named uuids
     * holds Long values.
     */
    public void lockObjects(ObjectType type, Collection<Long> uuids)
        throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    /**
     * Batch unlock also declares ObjectAlreadyLockedException besides IsNotLockOwnerException.
     */
    public void unlockObjects(ObjectType type, Collection<Long> uuids)
        throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException;

    /**
     * Agent groups follow the usual pair: name lookups report NameNotFoundException, the id lookup
     * ObjectNotFoundException.
     */
    public AgentGroupFullValue getAgentGroup(String name) throws RemoteException, NameNotFoundException;

    public Long getAgentGroupId(String name) throws RemoteException, NameNotFoundException;

    public AgentGroupFullValue getAgentGroup(Long id) throws RemoteException, ObjectNotFoundException;

    public Long getUserProfileId(String userProfileName) throws RemoteException, NameNotFoundException;

    public UserProfileFullValue getUserProfile(String userProfileName) throws RemoteException, NameNotFoundException;

    public CAVGroupValue getCallVariableGroup(String groupName) throws NameNotFoundException, RemoteException;

    /**
     * The name overload can throw NameNotFoundException, while the id overload below declares no
     * lookup exception.
     */
    public Collection<CAVFullValue> getCallVariablesFromGroup(String groupName) throws NameNotFoundException, RemoteException;

    public Collection<CAVFullValue> getCallVariablesFromGroup(Long groupId) throws RemoteException;

    /**
     * Removal by name or by id can fail with RemovingObjectIsInUseException, which a caller must
     * handle separately from a failed lookup.
     */
    public void removeCallVariableGroup(String name) throws NameNotFoundException,
        RemovingObjectIsInUseException, RemoteException;

    public void removeCallVariableGroup(Long id) throws RemovingObjectIsInUseException, RemoteException,
        ObjectNotFoundException;

    /**
     * A call variable is found by its group name together with its own name.
     */
    public CAVFullValue getCallVariable(String groupName, String varName) throws NameNotFoundException, RemoteException;

    public CRMFieldInfoLight getContactField(String name) throws NameNotFoundException, RemoteException;

    public CRMFieldInfoLight getContactField(Long id) throws ObjectNotFoundException, RemoteException;

    /**
     * Classic connectors are looked up by name only; getValidConnetorFieldNames returns a Set, so
     * each field name appears at most once.
     */
    public ConnectorValue getClassicConnector(String connectorName) throws NameNotFoundException, RemoteException;

    public Set<String> getValidConnetorFieldNames() throws RemoteException;

    /**
     * Creates or updates existing user.
     * If the value has no Primary Key specified - we consider it as new user, otherwise - existing.
     *
     * @param value
     * @throws RemoteException
     * @throws FinderException
     * @throws ExtensionAlreadyInUseByCampaignException
     * @throws ExtensionAlreadyInUseByUserException
     * @throws ExtensionLengthTooSmallException
     * @throws ExtensionLengthTooLargeException
     * @throws ExtensionIncorrectFormatException
     * @throws CannotChangeAgentActivityStatusUsedInIvrException
     * @throws CannotRemoveUserRoleUsedInAgentGroupException
     * @throws UserNameAlreadyExistsException
     * @throws NiceLicenseException
     * @throws NiceScreenWrongConfigException
     * @throws ProfileWasChangedException
     * @throws PwdPolicyViolationException
     * @throws DNISAlreadyAssignedException
     * @throws DNISNotFoundException
     * @throws IncorrectFlagsException
     * @throws PhoenixDomainConfigException
     */
    @Override
    public void saveUser(UserValue value)
        throws RemoteException, FinderException, ExtensionAlreadyInUseByCampaignException,
        ExtensionAlreadyInUseByUserException, ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
        ExtensionIncorrectFormatException, CannotChangeAgentActivityStatusUsedInIvrException,
        CannotRemoveUserRoleUsedInAgentGroupException, UserNameAlreadyExistsException, NiceLicenseException,
        NiceScreenWrongConfigException, ProfileWasChangedException, PwdPolicyViolationException,
        DNISAlreadyAssignedException,DNISNotFoundException, IncorrectFlagsException, PhoenixDomainConfigException;
    /**
     * Restates the inherited method with IllegalClientAddressException and IllegalIPRangeException
     * as its only non-remote failures.
     */
    @Override
    public void setTrustedIPs(TrustedIPInfo trustedIPInfo)
        throws RemoteException, IllegalClientAddressException, IllegalIPRangeException;
    /**
     * Creates user with the specified name.
     **/
    @Override
    public UserValue createUser(String userName) throws
        RemoteException,
        FinderException,
        CreateException,
        UserCountLimitException, UserExtensionLimitException;

    /**
     * Removes user.
     **/
    @Override
    public void removeUser(String userName)
        throws RemoteException, FinderException, RemovingObjectIsInUseException, RemovingObjectIsInUseByCampaignDispositionException, RemoveException;


    /**
     * Creation returns the new id as a primitive long, while saveUserProfile returns nothing and
     * adds ObjectNotFoundException for a profile that does not exist.
     */
    @Override
    public long createUserProfile(UserProfileFullValue userProfile)
        throws RemoteException, NameUniquenessException, CanNotAddUsersToUserProfileException,
        NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException;

    @Override
    public void saveUserProfile(UserProfileFullValue userProfile)
        throws RemoteException, ObjectNotFoundException, NameUniquenessException,
        CanNotAddUsersToUserProfileException, NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException;

    /**
     * Takes a primitive long, so a null id cannot be passed.
     */
    @Override
    public void removeUserProfile(long id)
        throws RemoteException, ObjectNotFoundException;
    //Domain schedule Part
    public DomainScheduleValue createDomainSchedule(DomainScheduleValue value) throws RemoteException, DomainScheduleException;
    /**
     * Each domain schedule call reports failures through DomainScheduleException only, besides
     * RemoteException.
     */
    public DomainScheduleValue updateDomainSchedule(DomainScheduleValue value) throws RemoteException, DomainScheduleException;
    /**
     * Removal returns a DomainScheduleValue rather than void.
     */
    public DomainScheduleValue removeDomainSchedule(long id) throws RemoteException, DomainScheduleException;
    public DomainScheduleValue getDomainSchedule(long id) throws RemoteException, DomainScheduleException;


    /**
     * Takes no arguments, so what it returns depends only on this session; the same holds for
     * getSessionDetails and getDomainDetails.
     */
    public UserDetailsDto getUserDetails() throws RemoteException;

    public ANIGroupValue getAniGroup(Long id) throws RemoteException;

    UnifiedCommunication getUnifiedCommunication(Long id) throws RemoteException, UniComException;

    /**
     * Returns the field definition together with its value in one Pair, both looked up by the
     * communication id and the field id.
     */
    Pair<UnifiedCommunicationField, UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldValue(Long id, Long fieldId)
        throws RemoteException, UniComException;

    SessionDetailsDto getSessionDetails() throws RemoteException;

    DomainDetailsDto getDomainDetails() throws RemoteException;

    /**
     * Returns a ticket with which the given software starts a session for the user.
     */
    String createUserSessionTicket(long userId, String softwareName)
        throws RemoteException, ObjectNotFoundException, UserLaunchException;

}
