package com.syratec.cc.interfaces;

import com.syratec.cc.campaign.lf.LFRecordsExportResponse;
import com.syratec.cc.campaign.lf.LFRecordsPreviewResponse;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.conf.dr.DialingRule;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.eventLog.ResultHolder;
import com.syratec.cc.interfaces.admin.TrustedOriginValue;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainInfo;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.rec.RecordingNotFoundException;
import com.syratec.cc.ssl.CertificateManagerException;
import com.syratec.cc.ssl.UnsupportedCertificateException;
import com.syratec.cc.userprofile.CanNotAddUsersToUserProfileException;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentialException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.AutomationRuleAlreadyExistException;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionsRemoveException;
import com.syratec.inf.interfaces.CampaignsAreRunningException;
import com.syratec.inf.interfaces.CanNotDisableFieldValueException;
import com.syratec.inf.interfaces.CrmLookupDncOption;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.FileExportConfigurationValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.IvrRestoreCallback;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.RemovingAniGroupIsInCustomerSettingsException;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SAMLConfig;
import com.syratec.inf.interfaces.SAMLConfigIncorrectException;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UserExpirationInfo;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.ivr.backup.IvrBackupException;
import com.syratec.ivr.backup.IvrRestoreException;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.variables.Variable;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.scheduler.sum.SumUiProperties;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.DiffCollection;
import com.syratec.util.NetUtils;
import com.syratec.util.Pair;
import com.syratec.verint.VerintDuplicateIdentifierException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NoPermissionException;

/**
 * This interface aggregates all functionalities, that might be used by administrative web-consoles clients (both admin
 * console application and supervisors console). However some functionality is available to supervisors only (like
 * attribute protection) or to admins only (like users list etc). All methods in this class must be invoked under
 * security context left after admin logged in. This context contain:
 * <p/>
 * Domain <br> Agent or admin <br> agent id <br> admin id <br> user role in agent application (this definition not true
 * in each case, but we will follow this until we change domain model <br> Agent application name Some of this information
 * is provided automatically by methods in this interface, but logon must be preformed in {@link DomainSession#login
 * DomainSession domain} class, which would create instance of {@link CCAdminSession} if logon success, Otherwise logon
 * would fail.
 */
public interface CCAdminSession extends CCUserSession {
    /**
     * Returns the uptime as a formatted string.
     */
    String getUptime() throws RemoteException;

    /**
     * Returns the current log level as a string.
     */
    String getLogLevel() throws RemoteException;

    /**
     * Sets the log level from a string, in the same form getLogLevel returns.
     */
    void setLogLevel(String level) throws RemoteException;

    /**
     * Returns true if is used is partition administrator, in partioned domain.
     * <p/>
     * Partition administrator is user, which can be member of any number of partitions and can be assigned any grants
     * (like campaign create/update/delete, or IVR create/update/delete)
     *
     * @return true if it is partition administrator user
     */
    boolean isPartitionAdmin() throws RemoteException;

    /**
     * @return values of main and alternate ANIs for this domain
     */
    Pair<String, String> getAnis() throws RemoteException;

    /**
     * Updates ANIs on this domain.
     *
     * @param anis A pair of main and alternate ANIs, where the alternate ANI is optional and can be null or blank
     */
    void setAnis(Pair<String, String> anis)
            throws RemoteException, InvalidANIException, NoPermissionException;

    /**
     * Validate a local ANI in non-strict mode
     *
     * @param ani local ANI to validate
     * @return ANI validation result
     */
    ANIvalidationResult validateANI(String ani) throws RemoteException;

    /**
     * Checks if passed phone number is in dialer's do-not-call list.
     * <p/>
     * <div style='display: none'> This method is also available as OpenAPI service method with the name:
     * <code>CheckDNC</code>. </div>
     *
     * @param phoneNumber phone to check
     * @return <code>true</code> if phone is in dialer's do-not-call list
     * @throws RemoteException on communication problems with remote server
     */
    boolean checkDncForNumber(String phoneNumber) throws RemoteException, Exception;

    /**
     * Checks if passed phone numbers are in dialer's do-not-call list
     * <p/>
     * <div style='display: none'> This method is also available as OpenAPI service method with the name:
     * <code>CheckDNCList</code>. </div>
     *
     * @param phoneNumbers phone numbers to check
     * @return array of boolean corresponding to {@code phoneNumbers}'s order indicating whether the corresponding
     * number belongs to DNC or not
     * @throws RemoteException on communication problems with remote server
     */
    boolean[] checkDncForNumbers(String[] phoneNumbers) throws RemoteException;

    /**
     * Imports passed list of phone numbers into dialer's do-not-call list.
     * <p/>
     * <div style='display: none'> This method is also available as OpenAPI service method with the name:
     * <code>ImportDNC</code>. </div>
     *
     * @param phoneNumbers list of phone numbers
     * @return count of successfully imported numbers.
     * @throws RemoteException on communication problems with remote server
     */
    int importDnc(Collection<String> phoneNumbers) throws RemoteException, Exception;

    /**
     * Removes specified phone from dialer's do-not-call list.
     * <p/>
     * <div style='display: none'> This method is also available as OpenAPI service method with the name:
     * <code>RemovePhoneNumberFromDNC</code>. </div>
     *
     * @param phoneNumber phone number to remove
     * @return count of removed numbers, most probably {@code 0} or {@code 1}. Only removed numbers are counted so that
     * instead of throwing an exception on non-existent number, it is silently ignored
     * @throws RemoteException on communication problems with remote server
     */
    int removeNumberFromDnc(String phoneNumber) throws RemoteException, Exception;

    /**
     * Removes passed phone numbers from dialer's do-not-call list.
     * <p/>
     * <div style='display: none'> This method is also available as OpenAPI service method with the name:
     * <code>RemovePhoneNumbersFromDNC</code>. </div>
     *
     * @param phoneNumbers list of phone numbers
     * @return count of successfully removed numbers.
     * @throws RemoteException on communication problems with remote server
     */
    int removeNumbersFromDnc(String[] phoneNumbers) throws RemoteException, Exception;

    /**
     * Get all agent roles defined in system. Agent role is supposed do define agents permissions in call center, For
     * example who can listen monitored agent calls.
     *
     * @return collection of RoleValue
     */
    Collection<RoleValue> getRoles() throws RemoteException, FinderException;

    /**
     * Returns maximum number of extended fields in Call Center Fusion
     *
     * @return max number of CCFF fields
     */
    int getMaxCCFFields() throws RemoteException;

    /**
     * Check if the user is logged into a call center on any phone
     *
     * @param userId user id
     * @return true/false
     */
    boolean isUserLoggedIn(long userId) throws RemoteException;

    /**
     * Topologically service method. Returns all master backup dnis available in vpop.
     */
    Collection<MasterBackupDNISValue> getMasterBackupDNISs() throws RemoteException;

    /**
     * Get names of the CRM fields
     *
     * @return array of CRM field names
     */
    String[] getNumberNames() throws RemoteException;

    /**
     * Create a new field with the specified information.
     *
     * @return new field value
     */
    long addCRMField(CRMFieldInfoLight field)
            throws RemoteException, FieldAlreadyExistException, CRMMaxCustomFieldsException, InfException;

    /**
     * Remove a field
     */
    void removeCRMField(CRMFieldInfoLight field)
            throws RemoteException, RemoveException, FieldDoesNotExistException, InfException,
                   CampaignsAreRunningException, RemovingObjectIsInUseException;

    /**
     * Update a field Name and type of filed cant be changed!
     */
    void updateCRMField(CRMFieldInfoLight field) throws RemoteException, FieldDoesNotExistException,
            FieldAlreadyExistException, MappingAlreadyExistException, CanNotDisableFieldValueException, InfException;

    /**
     * Find CRM record by id.
     *
     * @param id ID of the CRM record
     * @return record with the specified ID
     * @throws InfException CRMRecordDoesNotExistException
     */
    CRMRecordValue lookupCRM(Long id)
            throws RemoteException, InfException, CRMRecordDoesNotExistException;

    /**
     * Find CRM records by criteria.
     *
     * @param criteria  search criteria (name + value)
     * @param dncOption Do Not Call Option
     * @param cursor    cursor for continuing previous find request
     * @param pageSize  max records per page
     * @return result of lookup. Includes a list of CRM records and find cursor
     * @throws InfException CRMRecordDoesNotExistException
     */
    CRMLookupResult lookupCRMByCriteria(
            Map<Object, Map<String, String>> criteria,
            CrmLookupDncOption dncOption, CRMCursor cursor, int pageSize)
            throws RemoteException, InfException, FieldDoesNotExistException;

    /**
     * Add new CRM record.
     *
     * @param value new CRM record
     * @return created record
     * @throws InfException CRMFieldValue_IncorrectValue, CRMRecord_AlreadyExists
     */
    CRMRecordValue addCRMRecord(CRMRecordValue value)
            throws RemoteException, CRMFieldValueIncorrectException, CRMRecordAlreadyExistsException, InfException;

    /**
     * Update the CRM record value
     *
     * @param value CRM record
     * @return updated record
     * @throws InfException CRMRecordDoesNotExist
     */
    CRMRecordValue updateCRMRecord(CRMRecordValue value) throws RemoteException,
            CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException,
            CRMRecordAlreadyExistsException, InfException;

    /**
     * Batch delete of CRM records. Method could throw CRMSessionsRemove_Exception.
     *
     * @param ids array of CRM record IDs
     * @throws InfException methods throws CRMSessionsRemove_Exception
     */
    void removeCRMrecords(Long[] ids) throws RemoteException, InfException, CRMSessionsRemoveException;

    /**
     * Get list of all uploaded file.
     *
     * @return collection of uploaded files
     */
    Collection<PDEmailUploadedFileValue> getEmailUploadedFiles() throws RemoteException;

    /**
     * Creates object of uploaded file value on EJB side, making a preparation for uploading file itself. If file with
     * specified name already exists it's replaced.
     *
     * @param name name of uploaded file.
     * @param size file size in bytes
     * @return uploader side endpoint for uploading file to server side
     * @throws MaxStorageSizeException   in case of attempt to upload files greater than max storage size per domain
     * @throws ObjectAlreadyExistException in case of attempt to upload two or more files with same name, but different type
     */
    UploadFile createEmailUploadedFile(String name, int size, PDEmailUploadedFileAttributes.Type type)
            throws CreateException, MaxStorageSizeException, ObjectAlreadyExistException, RemoteException;

    /**
     * Updates uploaded file In case if size of file changes, but present file stays same. Note that file title may not
     * be changed via this method.
     *
     * @param id   id of uploaded file
     * @param size file size in bytes
     * @return uploader side endpoint for uploading file to server side
     * @throws MaxStorageSizeException   in case of attempt to upload files greater than max storage size per domain
     * @throws ObjectDoesNotExistException in case of uploaded file with such id does not exist
     */
    UploadFile updateEmailUploadedFile(Long id, int size)
            throws MaxStorageSizeException, ObjectDoesNotExistException, RemoteException;

    /**
     * Find uploaded file and send it to client
     *
     * @param fileId file ID returned as a part of {@link PDEmailUploadedFileValue}
     * @return File as a RemoteBlockFile in case of success.
     */
    RemoteBlockFile downloadEmailUploadedFile(long fileId)
            throws FinderException, RemoteException, FileNotFoundException;

    /**
     * Removes file with specified id from the system. It is possible to remove only the file that is not used by any
     * {@link PDDispositionEMailValue} object.
     *
     * @param fileId file id
     */
    void removeEmailUploadedFile(long fileId)
            throws RemoteException, FinderException, RemoveException, ObjectInUseException;

    /**
     * Returns the total size of all uploaded files in current domain.
     *
     * @return the total size of all uploaded files in current domain.
     */
    int getEmailUploadedFileStorageSize() throws RemoteException;

    /**
     * Add new ftp schedule and returns added object with updated attributes like id
     */
    SumAppClasses.SumSchedule addFtpSchedule(SumAppClasses.SumSchedule schedule)
            throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

    /**
     * Updates attributes of specified schedule.
     */
    void updateSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleNotFoundException,
            ScheduleIsProcessingException, ScheduleUpdationException, ScheduleInvalidCrmFieldException;

    /**
     * Removes specified schedule from scheduler
     *
     * @param scheduleId id of schedule(for update this is {@link SumAppClasses.SumSchedule#getId()}). in case of
     *                   remove this is {@link com.syratec.util.SimpleScheduler.Schedule#getId()}
     */
    void removeSchedule(Long scheduleId)
            throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleDeletionException;

    /**
     * Cancel pending update. Do nothing if update is in progress
     *
     * @param objectId id - {@link SumAppClasses.SumSchedule#getObjectId()}
     * @throws ScheduleNotQueuedException on attempt to cancel update that is not in QUEUED state
     */
    void cancelUpdate(Long objectId) throws RemoteException, ScheduleNotFoundException, ScheduleNotQueuedException,
            CantCancelScheduledUpdateException;

    /**
     * Cancel pending updates for passed object.
     */
    void cancelUpdates(ObjectType objectType, Long objectId) throws RemoteException, CantCancelScheduledUpdateException;

    /**
     * Add new real time import schedule.
     */
    UploadFile addRealTimeSchedule(SumAppClasses.SumSchedule schedule)
            throws RemoteException, ScheduleValidationException, ScheduleCreationException,
                   ScheduleInvalidCrmFieldException;

    /**
     * Import passed collection of crm fields values into dialing list with specified id.
     *
     * @throws ScheduleCreationException if failed to insert fake schedule with setting STATUS_INPROCESS for it
     */
    void addRealtimeListUpdate(long listId, Collection<Long> fields, String fileName)
            throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

    /**
     * Gets list of scheduled imports.
     */
    Collection<SumAppClasses.SumSchedule> getSumSchedules() throws RemoteException;

    /**
     * Sets or reset of lock flag of any administrated object
     *
     * @param lockFlag flag for setting or reset lock of an object
     */
    void updateObjectLock(ObjectType objectType, String objectID, boolean lockFlag) throws RemoteException,
            ObjectAlreadyLockedException, IsNotLockOwnerException;

    /**
     * Get locked objects and those owner.
     *
     * @return map of locked objects and accordingly owners
     */
    Map<LockedObject, RoledId> getExistingObjectLocks() throws RemoteException;

    // -------------------------------------------------------------------------------------------
    // list callbacks
    // -------------------------------------------------------------------------------------------

    Collection<CallbackValue> getCallbacks(Long ownerId) throws RemoteException, FinderException;

    /**
     * Returns numbers of callbacks for passed owner.
     *
     * @return count of callbacks
     */
    long getCallbacksCount(Long id) throws RemoteException;

    /**
     * Moves a callback from one list to another. It declares both CreateException and
     * RemoveException, so the move is made as a create in the target list and a remove from the
     * source list, and either step can fail.
     */
    void moveCallback(CallbackValue callback, Long fromListId, Long toListId)
            throws RemoteException, FinderException, CreateException, RemoveException;

    /**
     * Removes specified callback from list. This callback couldn't be managed after this moment.
     */
    void removeCallback(CallbackValue callback, Long listId) throws RemoteException, RemoveException;

    /**
     * Returns call recordings for the given manager address. The selector controls sorting and
     * paging, and withDnis changes which recordings are included. Pass the same withDnis to
     * getCallRecordingCount so the totals match.
     */
    List<RecordingValue> getCallRecordings(Address manager, Selector<RecordingField> selector, boolean withDnis)
            throws RemoteException, DatabaseException;

    /**
     * Counts the recordings getCallRecordings would return for the same manager and withDnis,
     * without the selector's paging.
     */
    long getCallRecordingCount(Address manager, boolean withDnis) throws RemoteException, DatabaseException;

    /**
     * Deletes the recording of one call and throws RecordingNotFoundException when that call has
     * none.
     */
    void removeCallRecording(long callId) throws RemoteException, RecordingNotFoundException, DatabaseException;

    /**
     * Streams the recording for a call as a block file. FileNotFoundException means the database
     * row exists but the audio file does not.
     */
    RemoteBlockFile getRecording(Long callId) throws RemoteException, FinderException, FileNotFoundException,
            DatabaseException;

    /**
     * Returns a list of voicemails, sorted according to sort parameters.
     */
    List<VoicemailValue> getVoicemails(Address owner, EnumSet<VMStatus> statuses, Selector<VoicemailField> selector)
            throws RemoteException, DatabaseException;

    /**
     * Returns voicemails count per status for skill {@code owner}
     *
     * @param owner    owner of the voicemails
     * @param statuses statuses to count
     * @return voicemails count per status
     */
    Pair<Integer, Integer> getVoicemailCount(Address owner, EnumSet<VMStatus> statuses)
            throws RemoteException, DatabaseException;

    /**
     * Change status for a set of voicemails of a skill.
     *
     * @param ownerId    skill id
     * @param currStatus map of voicemails id against status
     * @param newStatus  new voicemails status
     * @throws VoicemailException on unknown status of a voicemails, from a criteria parameter
     */
    boolean changeSkillVoicemailState(long ownerId, Map<Long, VMStatus> currStatus, VMStatus newStatus)
            throws RemoteException, VoicemailException, DatabaseException;

    /**
     * Transfer voicemail to another skill.
     *
     * @param vmId         id of transferred voicemail
     * @param currentOwner id of my skill from where the voicemail is being transferred
     * @param targetOwner  id of skill that is targeted for voicemail transfer
     * @throws VoicemailException
     */
    void transferVoicemail(long vmId, Long currentOwner, Long targetOwner, Address agent)
            throws RemoteException, VoicemailNotFoundException, DatabaseException, VoicemailException;

    /**
     * Removes specified voicemail from DB.
     */
    void removePersonalVoicemail(long vmId, long userId) throws VoicemailNotFoundException, DatabaseException,
            RemoteException;

    // -------------------------------------------------------------------------------------------
    // users
    // -------------------------------------------------------------------------------------------

    /**
     * Returns login user value.
     *
     * @return logged in user value
     */
    UserValue getLoggedInUserValue() throws RemoteException;

    /**
     * Create new user. User name must be unique in domain scope. If user with specified name not exists, new user is
     * created. User instance are initialized with defaults (all attributes are initialized with default values, except
     * name, that is set to value of {@code userName} parameter.
     *
     * @param userName new user name. Once assigned, user name can't be changed
     * @return created user value
     */
    UserValue createUser(String userName)
            throws RemoteException, FinderException, CreateException, UserCountLimitException,
                   UserExtensionLimitException;

    /**
     * Get all users added to admin system. Each user contain basic attributes, like userId, name, active state, skill
     * list etc. This is intended to display all users in management view, where it's required to show basic user
     * properties. Detailed properties are loaded using separate method, when admin switch to user editor-viewer
     */
    Collection<UserValue> getUsers() throws RemoteException;

    /**
     * Remove user from system.
     */
    void removeUser(String userName) throws RemoteException, FinderException,
            RemovingObjectIsInUseException, RemovingObjectIsInUseByCampaignDispositionException, RemoveException;

    /**
     * Sets the user's PIN to the value given. The overload without a pin lets the server choose
     * the reset value.
     */
    void resetPin(Long userId, String pin) throws RemoteException, FinderException;

    /**
     * Resets the user's PIN without a caller-supplied value. Use the two-argument overload to set
     * a specific PIN.
     */
    void resetPin(Long userId) throws RemoteException, FinderException;

    /**
     * Get all attributes for single user. Method returns instance of UserValue with all attributes filled with data from
     * corresponding db row. This method could be used to load existing user data into form.
     *
     * @param userId ID of the user to retrieve information
     */
    UserValue getUserAttributes(Long userId) throws RemoteException, FinderException;

    /**
     * Validates and saves the user but only if there are no errors in validation
     */
    void saveUser(UserValue userValue)
            throws RemoteException, FinderException, ExtensionAlreadyInUseByCampaignException,
                   ExtensionAlreadyInUseByUserException, ExtensionLengthTooSmallException,
                   ExtensionLengthTooLargeException, ExtensionIncorrectFormatException,
                   CannotRemoveAgentRoleUsedInIvrException, CannotChangeAgentActivityStatusUsedInIvrException,
                   CannotRemoveUserRoleUsedInAgentGroupException, UserNameAlreadyExistsException,
                   NiceLicenseException, NiceScreenWrongConfigException, ProfileWasChangedException,
                   PwdPolicyViolationException, DNISAlreadyAssignedException, DNISNotFoundException,
                   IncorrectFlagsException, PhoenixDomainConfigException;

    /**
     * Lists users, which will expire soon. IMPL: User considered to expire soon, if it expirationdate-now <= days,
     * specified in {@code domain.user.stale.warning.days}'
     * <p/>
     * How expiration mechanism works. User expiration logic have next parameters : {@code loginRetryMaxCount} -- max
     * Logins for one user session {@code expirationDate} -- date when logins expires {@code expired} -- false by
     * default. Set to true in case if expiration date is before now batch expire process checks users/admins with
     * {@code last_log_in - now >= domain.user.stale.warning.days} interval. If user/admin expiration date becomes
     * expired ({@code domain.user.stale.warning.days is too large}) expire process set {@code max_log_runs = 0 }
     * Updating expireDate starts at User updating screen or on creation when {@code expirationDate } setting becomes
     * initialized.
     *
     * @return list of soon expired users
     */
    Collection<UserExpirationInfo> getSoonExpireUsers() throws RemoteException;

    /**
     * Upload a user greeting.
     */
    UploadFile uploadGreeting(String userName, String version) throws RemoteException, FinderException;

    /**
     * In case if user has greeting, it will be sent back, if not - exception is thrown.
     *
     * @throws FieldIsNotDefinedException in case user doest have greetings
     */
    RemoteBlockFile getUserGreeting(String userName) throws FinderException,
            FieldIsNotDefinedException, RemoteException;

    /**
     * Looks the user up by id, while the other greeting methods take a user name. Check with this
     * method before getUserGreeting, which throws when no greeting exists.
     */
    boolean userHasGreeting(long userId) throws FinderException, RemoteException;

    /**
     * Reset user greetings back to default.
     */
    void resetUserGreeting(long userId) throws IOException, FinderException, RemoteException;

    /**
     * Returns list of User Groups.
     *
     * @deprecated use method {@link #getCAVs()} (cavs)
     */
    @Deprecated
    Collection<CAVGroupFullValue> deprecatedGetCAVGroups() throws RemoteException;

    /**
     * Creates new User Group.
     *
     * @param group User Group to save
     * @return id of created User Group
     * @throws NameUniquenessException if name of User Group is not unique
     * @deprecated use method {@link #createCAV(CAVFullValue)}
     */
    @Deprecated
    long deprecatedCreateCAVGroup(CAVGroupFullValue group) throws RemoteException, NameUniquenessException;

    /**
     * Creates new User Group.
     *
     * @param group User Group to save
     * @return id of created User Group
     * @throws NameUniquenessException if name of User Group is not unique
     */
    long createCAVGroup(CAVGroupValue group) throws RemoteException, NameUniquenessException;

    /**
     * Remove existed User Group
     *
     * @throws ObjectNotFoundException if Group with specified id not exists
     */
    void removeCAVGroup(long groupId)
            throws RemoteException, ObjectNotFoundException, RemovingObjectIsInUseException;

    /**
     * Updates existed User Group.
     *
     * @param group User Group to update
     * @throws NameUniquenessException if name of User Group is not unique
     * @throws ObjectNotFoundException if Group with specified id not exists
     * @deprecated use method {@link #saveCAVGroup(CAVGroupValue)}
     */
    @Deprecated
    void deprecatedSaveCAVGroup(CAVGroupFullValue group) throws RemoteException,
            ObjectNotFoundException, NameUniquenessException;

    /**
     * Updates existed User Group.
     *
     * @param group User Group to update
     * @throws NameUniquenessException if name of User Group is not unique
     * @throws ObjectNotFoundException if Group with specified id not exists
     */
    void saveCAVGroup(CAVGroupValue group) throws RemoteException, ObjectNotFoundException, NameUniquenessException;

    /**
     * Gets list of all available CAVs.
     *
     * @return list of CAVs
     */
    Collection<CAVFullValue> getCAVs() throws RemoteException;

    /**
     * Creates new CAV record.
     *
     * @param cav to save
     * @return id of created cav record
     * @throws NameUniquenessException if name of User Group is not unique
     * @throws MaxCCFCountException    if domain already has the maximum number of cavs
     */
    long createCAV(CAVFullValue cav) throws RemoteException, NameUniquenessException, MaxCCFCountException;

    /**
     * Removes CAV with specified ID from DB.
     *
     * @throws ObjectNotFoundException if cav with specified id not exists
     */
    void removeCAV(long id) throws RemoteException, ObjectNotFoundException, RemovingObjectIsInUseException,
            RemoveException;

    /**
     * Updates CAV record.
     *
     * @param cav to save
     * @throws NameUniquenessException if name of User Group is not unique
     * @throws ObjectNotFoundException if cav with specified id not exists
     * @throws MaxCCFCountException    if domain already has the maximum number of cavs
     */
    void saveCAV(CAVFullValue cav)
            throws RemoteException, ObjectNotFoundException, NameUniquenessException, MaxCCFCountException;

    /**
     * Gets list of available user profiles.
     */
    Collection<UserProfileFullValue> getUserProfiles() throws RemoteException;

    /**
     * Gets user profile with full info.
     *
     * @throws ObjectNotFoundException if user profile with specified id does not exist
     */
    UserProfileFullValue getUserProfileAttributes(long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Creates new user profile.
     *
     * @return id of created user profile
     * @throws NameUniquenessException if name of user profile is not unique
     */
    long createUserProfile(UserProfileFullValue userProfile)
            throws RemoteException, NameUniquenessException, CanNotAddUsersToUserProfileException,
                   NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException;

    /**
     * Updates user profile.
     *
     * @throws NameUniquenessException if name of user profile is not unique
     * @throws ObjectNotFoundException if user profile with specified id does not exist
     */
    void saveUserProfile(UserProfileFullValue userProfile)
            throws RemoteException, ObjectNotFoundException, NameUniquenessException,
                   CanNotAddUsersToUserProfileException, NiceLicenseException, NiceScreenWrongConfigException,
                   VerintUserProfileException;

    /**
     * Removes user profile.
     *
     * @throws ObjectNotFoundException if user profile with specified id does not exist
     */
    void removeUserProfile(long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Returns all agent groups with full values.
     */
    Collection<AgentGroupFullValue> getAgentGroups() throws RemoteException;

    /**
     * Creates an agent group and returns its id. UserHasNoRequiredRoleException is thrown when a
     * member lacks the role the group needs, and NameUniquenessException when the name is taken.
     */
    long createAgentGroup(AgentGroupFullValue agentGroup)
            throws RemoteException, ObjectNotFoundException, NameUniquenessException, UserHasNoRequiredRoleException;

    /**
     * Saves an existing agent group, applying the same name and role checks as createAgentGroup.
     */
    void saveAgentGroup(AgentGroupFullValue agentGroup)
            throws RemoteException, ObjectNotFoundException, NameUniquenessException, UserHasNoRequiredRoleException;

    /**
     * Removes an agent group by id. Unlike the other remove methods, it declares no in-use
     * exception.
     */
    void removeAgentGroup(long id) throws RemoteException, ObjectNotFoundException;

    /**
     * Creates new skill with specified name. Note that skill must be flashed after creation. No attributes are filled
     * in created instance, except name
     *
     * @param skillName name of skill
     * @return newly created skill instance
     */
    UserGroupFullValue createSkill(String skillName) throws RemoteException, FinderException, CreateException,
            SkillCountLimitException;

    /**
     * Get all skills added to system. Operation returns all skills associated with current user (= provided by method of
     * {@link com.syratec.cc.interfaces.CCAdminSession user session}). Each user group consist basic attributes, like
     * group_id, name, active state, number of agents etc. This is intended to display all skills in management view,
     * where it's required to show only basic skill properties. Detailed properties are loaded using separate method,
     * when admin switch to skill editor-viewer
     *
     * @return list of objects with initialized skill list,
     */
    Collection<UserGroupFullValue> getSkills() throws RemoteException;

    /**
     * Remove skill from admin system.
     *
     * @param name name of the skill, that must be deleted.
     */
    void removeSkill(String name)
            throws RemoteException, FinderException, RemovingObjectIsInUseException, RemoveException;

    /**
     * Get all attributes for single user group. Method returns instance of UserGroupValue with all attributes filed with
     * data from corresponding db row. This method could be used to load existing user group data into form.
     *
     * @param skillId ID of the skill to retrieve information
     * @return UserGroupValue
     */
    UserGroupFullValue getSkillAttributes(Long skillId) throws RemoteException, FinderException;

    /**
     * Validates and saves user skill
     */
    void saveSkill(UserGroupFullValue skill)
            throws RemoteException, FinderException, MaxPlayFileCountExceededException, SkillPromptNotFoundException;

    /**
     * Prepares an upload endpoint for a skill greeting, addressed by skill name.
     */
    UploadFile uploadSkillGreeting(String name) throws RemoteException, DatabaseException, FinderException;

    /**
     * Returns the skill greeting file. FieldIsNotDefinedException signals that the skill has no
     * greeting, so call skillHasGreeting first to avoid it.
     */
    RemoteBlockFile getSkillGreeting(String skillName)
            throws RemoteException, FinderException, FileNotFoundException, FieldIsNotDefinedException;

    /**
     * Tells whether a greeting exists for the skill, so callers can avoid the exception
     * getSkillGreeting throws.
     */
    boolean skillHasGreeting(String skillName) throws RemoteException, FinderException;

    /**
     * Restores the default skill greeting. FileNotFoundException signals that the stored greeting
     * file is missing.
     */
    void resetSkillGreeting(String skillName) throws FileNotFoundException, RemoteException, FinderException;

    /**
     * Creates copy of greeting belonged to source skill and assign new id to the greeting copy.
     */
    void copySkillGreeting(String sourceSkillName, String targetSkillName)
            throws FinderException, FileNotFoundException, CopyException, SkillAlreadyHasGreetingException,
                   RemoteException;

    /**
     * Creates new disposition.
     */
    PDDispositionFullValue createDisposition(String name)
            throws RemoteException, FinderException, CreateException;

    /**
     * Get all dispositions added to system.
     * <p/>
     * Each disposition consist basic attributes, like id, name. This is intended to display all dispositions in
     * management view, where it's required to show only basic disposition properties. Detailed properties are loaded
     * using separate method, when admin switch to disposition editor-viewer
     *
     * @return list of objects with initialized disposition values.
     */
    Collection<PDDispositionFullValue> getDispositions() throws RemoteException;

    /**
     * Remove disposition from the system.
     * <p/>
     * For prevention of deletion of assigned dispositions there is validation checking for existing campaigns
     *
     * @param name name of the disposition, that must be deleted.
     */
    void removeDisposition(String name)
            throws RemoteException, FinderException, RemovingObjectIsInUseException, RemoveException;

    /**
     * Validates and saves the disposition
     */
    void saveDisposition(PDDispositionFullValue disposition) throws RemoteException, FinderException,
            PromptNotFoundException, IVRScriptNotFoundException,
            BothIVRAndPromptAreSpecifiedInDispoException,
            AnsMachineTimeoutIsInvalidException, ScriptException, DispositionAlreadyExistsException, DispositionTypeChangeException;

    /**
     * Sends testing email using settings specified at {@link PDEmailValue} representing settings of email server.
     *
     * @param emails to addess
     * @param subj   email server settings
     */
    void testEmailNotification(String emails, PDEmailValue subj) throws RemoteException, Exception;

    /**
     * Sends testing IM notification.
     * <p/>
     * Sending IM message is considered as successful operation, if when calling method it returns {@code null}.
     */
    String testIMNotification(String user, Collection<Long> phones) throws RemoteException, Exception;

    /**
     * Returns attributes for single disposition. This method is required to initialize form for editing specified
     * disposition.
     */
    PDDispositionFullValue getDispositionAttributes(Long id) throws FinderException, RemoteException;

    /**
     * Create new calling list with specified name
     *
     * @throws NameUniquenessException if a calling list with same name exists
     * @throws RemoteException         on cummnication problems
     */
    PDListValue createList(String listName) throws RemoteException, NameUniquenessException, CreateException;

    /**
     * Get all lists added to system. Each callling list consist basic attributes, like list id, name, list type etc.
     * This is intended to display all groups in management view, where it's required to show only basic properties.
     * Detailed properties are loaded using separate method, when admin switch to list editor-viewer
     *
     * @return collection of objects with initialized (limited set) list values
     */
    Collection<PDListValue> getLists() throws RemoteException;

    /**
     * Lie getLists() but retrieve only calling type lists.
     */
    Collection<PDListValue> retrieveCallLists() throws RemoteException;

    /**
     * Flushes in memory lists from database. Operation is intended update stats after agent imports, or changes.
     * Operation finished asynchronously. Waiting operation finished is not necessary case, since this is short request
     * to server.
     *
     * @throws RemoteException if something happening on remote server
     */
    void refreshLists() throws RemoteException;

    /**
     * Remove the calling list from system. Note that this operation could fail in case if calling list is in use with
     * campaigns or IVR scripts, or calling list is "real time" with some scheduled import right now.
     *
     * @param id ID of the calling list to delete
     */
    void removeList(long id)
            throws RemoteException, ObjectNotFoundException, RemovingObjectIsInUseException, RemoveException,
                   ScheduleIsProcessingException;

    /**
     * Validates and saves the list but only if there are no errors in validation
     */
    void saveList(PDListValue item) throws RemoteException, FinderException;

    /**
     * Get all values for list CCFFs. Method returns instance of PDListCRMData with all CCFFs data for list members.
     * This method used to represent CCFFs values on data screen.
     *
     * @param listId       ID of the list to retrieve information
     * @param crmFieldIDs  IDs of CFFs to retrieve information
     * @param recordOffset record number, from which to count pagination
     * @return collection of CRM values
     */
    PDListCRMData getCRMDataForList(long listId, List<Long> crmFieldIDs, String[] fields, int recordOffset)
            throws RemoteException, Exception;

    /**
     * Finds a calling list by its table name, not by its id or display name.
     */
    PDListValue getList(String tableName) throws RemoteException, FinderException;

    /**
     * Creates new empty campaign instance. Note that campaign must be flushed after creation. No attributes are filled
     * in created instance. Note that campaign must be flushed after creation. No attributes are filled in created
     * instance. For more information of type-campaign see {@link PDCampaignValue}
     *
     * @param name name of campaign
     * @param type type of new campaign
     * @return newly created campaign instance
     */
    PDCampaignValue createCampaign(String name, int type)
            throws RemoteException, FinderException, CreateException;

    /**
     * Get list of campaigns, including "Inbound" and all manually added campaigns.
     * <p/>
     * Each campaign consist only basic attributes, like campaign id, name, campaign type etc,
     *
     * @return list of objects with initialized (limit set) campaign values
     */
    Collection<PDCampaignValue> getCampaigns() throws RemoteException;

    /**
     * Remove a campaign from the system
     * <p/>
     * Note that since "Inbound" is predefined campaign it could not be removed even if it is not "not reusable" type.
     * Quick method checks for campaign usage on list. If someone use one of list data, than exception is thrown.
     *
     * @param id  id of the campaign going to delete
     */
    void removeCampaign(long id, ReconfigOperations mgr)
            throws RemovingObjectIsInUseException, RemoteException, ObjectNotFoundException, RemoveException,
                   ScheduleIsProcessingException, CampaignInUseException, IllegalCampaignStateException,
                   CampaignDoesNotExistException, MaintenanceModeStartedException,
                   CanNotCreateCampaignMgrInstanceException,
                   CampaignIsUsedAsDefaultForManualExternalCallsRemovingException;

    /**
     * Validates and saves the campaign
     */
    void saveCampaign(PDCampaignValue item) throws RemoteException, FinderException, ExtensionLengthTooSmallException,
            ExtensionLengthTooLargeException, ExtensionIncorrectFormatException, LimitOfListsWithTheSamePriorityExceededException,
            IllegalListDialingPriorityException, CampaignExtensionAlreadyInUseByCampaignException,
            CampaignExtensionAlreadyInUseByUserException, CampaignException, BothIVRAndPromptAreSpecifiedInDispoException,
            PromptNotFoundException, IVRScriptNotFoundException, AnsMachineTimeoutIsInvalidException,
            MaintenanceModeStartedException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException,
            WrapupDispositionIsNotRelatedWithCampaignException, ProhibitedDialingModeException;

    /**
     * Returns campaigns attributes. Associations are also initialized with an orderd by id lists
     *
     * @param campaignId ID of the campaign
     * @return value object
     */
    PDCampaignValue getCampaignAttributes(Long campaignId) throws RemoteException, FinderException;

    /**
     * Returns calling list associated statistics for specified campaigns.
     *
     * @param campaginId list of camphain ids
     * @return collecion of result values
     */
    Collection<CampaignListStatsValue> getCampaignListStats(Collection<Long> campaginId)
            throws RemoteException, FinderException;

    /**
     * Start campaign with specified id.
     *
     * @param campaignID ID of the campaign
     */
    void startCampaign(Long campaignID) throws
            RemoteException, CampaignException, IllegalCampaignStateException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, MaintenanceModeStartedException,
            MaxRunningCampaignsException, ProhibitedDialingModeException, AutodialCampaignSuppressedException;

    /**
     * Stops the campaign normally. Unlike forceStopCampaign it can fail with
     * MaintenanceModeStartedException.
     */
    void stopCampaign(Long campaignID) throws
            RemoteException, CampaignException, CampaignException,
            CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException,
            MaintenanceModeStartedException;

    /**
     * Stops the campaign without the maintenance mode check that stopCampaign makes, so it stays
     * usable while maintenance mode is on.
     */
    void forceStopCampaign(Long campaignID) throws
            RemoteException, CampaignException, CampaignException,
            CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException;


    /**
     * Resets the whole campaign. To reset only chosen dispositions within a list range and date
     * window, use resetCampaignDispositions.
     */
    void resetCampaign(Long campaignID)
            throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException,
                   CampaignDoesNotExistException, IllegalCampaignStateException;

    /**
     * Reset campaign in order to be called again
     *
     * @param campaignID ID of the campaign
     * @throws IllegalCampaignStateException, thrown if Campaign is in wrong state.
     */
    void resetCampaignDispositions(Long campaignID, Collection<Long> dispositionIds, Long fromListId,
                                   Long toListId, String startDate, String endDate)
            throws RemoteException, CampaignException, CampaignException, CanNotCreateCampaignMgrInstanceException,
                   CampaignDoesNotExistException, IllegalCampaignStateException;

    /**
     * Resets the dialing position of the campaign's lists so that dialing starts over. Unlike
     * resetCampaign, it declares no IllegalCampaignStateException.
     */
    void resetDialingListsPosition(Long campaignId) throws RemoteException, CampaignException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException;

    /**
     * Returns campaign queue time threshold breaches.
     *
     * @param threshold agent queue threshold in seconds
     * @return a map of source campaigns names grouped by queue names
     */
    Map<String, Collection<String>> checkCampaignQueueTime(Long campaignId, int threshold)
            throws CampaignException, RemoteException, CanNotCreateCampaignMgrInstanceException,
                   CampaignDoesNotExistException;


    /**
     * Clears the drop call statistics that getCampaignDropCallStats reports for this campaign.
     */
    void resetCampaignDropCallStats(Long campaignId) throws RemoteException, CampaignException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException;

    /**
     * Returns drop call statistics keyed by campaign id for the ids asked for. A caller should not
     * assume every requested id has an entry.
     */
    Map<Long, CampaignDropCallStatsValue> getCampaignDropCallStats(Collection<Long> campaignIds)
            throws RemoteException, CampaignException;

    /**
     * Changes name of campaign
     *
     * @param campaignId id of campaign to be renamed
     * @param name       new name
     */
    void renameCampaign(Long campaignId, String name) throws RemoteException, EmptyCampaignNameException,
            InvalidCampaignNameException, DuplicateCampaignNameException,
            MaintenanceModeStartedException, CampaignDoesNotExistException;

    /**
     * Creates dial profile instance.
     * <p/>
     * just an empty object returned. Note that order for all dial rules has name "Default".
     */
    DialProfileValue createProfile(String name) throws RemoteException, CreateException;

    /**
     * Returns all profiles. This method returns only a short list of profiles without detail information. Use
     * getDialProfileFullValue to get detailed profile.
     */
    Collection<DialProfileValue> getProfiles() throws RemoteException;

    /**
     * Remove a dialer's profile from system.
     * <p/>
     * Checks that there is no lists referenced current profile is deleting.
     */
    void removeProfile(String removingProfileName)
            throws RemoteException, FinderException, RemovingObjectIsInUseException, RemoveException;

    /**
     * Save a dialer's profile attributes
     *
     * @param item profile attributes, with reference to DRs
     */
    void saveProfile(DialProfileFullValue item) throws
            RemoteException, ObjectNotFoundException, InvalidANIException,
            com.syratec.inf.interfaces.DisabledCRMFieldValueUsedException, ANIGroupDoesntExistException,
            ANIMappingDoesntExistException;

    /**
     * Dial profile with all dis ordered DRs and same parameters.
     */
    DialProfileFullValue getDialProfileFullValue(Long dialProfileId) throws RemoteException, ObjectNotFoundException;

    /**
     * Create a new connector, using classic connectors' technology.
     *
     * @param connector
     * @return id
     * @throws FinderException
     * @throws CreateException
     * @throws ConnectorConfigurationException
     */
    long createConnector(ConnectorValue connector) throws
            RemoteException, FinderException, CreateException, ConnectorConfigurationException;

    /**
     * Create a new connector, using advanced connectors' technology.
     *
     * @param connector
     * @return id
     * @throws FinderException
     * @throws CreateException
     * @throws ConnectorConfigurationException
     */
    long createAdvancedConnector(AdvancedConnectorValue connector) throws
            RemoteException, FinderException, CreateException, ConnectorConfigurationException;

    /**
     * Get all classic connectors, added to the system.
     * <p/>
     * Connectors are available for all accounts on particular domain, but ony current account can edit them when there
     * is some settings not valid itself. In all other accounts such connector is shown in read-only sense.
     *
     * @throws RemoteException
     */
    Collection<ConnectorValue> getClassicConnectors() throws RemoteException;

    /**
     * Get all advanced connectors, added to the system.
     * <p/>
     * Connectors are available for all accounts on particular domain, but ony current account can edit them when there
     * is some settings not valid itself. In all other accounts such connector is shown in read-only sense.
     *
     * @throws RemoteException
     */
    Collection<AdvancedConnectorValue> getAdvancedConnectors() throws RemoteException;

    /**
     * Get all connectors, with types included. No detail information on each connector is returned. Use
     * getClassicConnector or getAdvanvedConnector methods to get detailed info.
     */
    Collection<ConnectorLightValue> getConnectors() throws RemoteException;

    /**
     * Returns full details for one classic connector by id.
     */
    ConnectorValue getClassicConnector(long connectorId) throws RemoteException, FinderException;

    /**
     * Returns full details for one advanced connector by id.
     */
    AdvancedConnectorValue getAdvancedConnector(long connectorId) throws RemoteException, FinderException;

    /**
     * Renames the connector with the specified name
     *
     * @param name    - new name, specified for connector
     * @throws RemoteException
     * @throws FinderException
     * @throws ConnectorConfigurationException
     */
    void renameConnector(long connectorId, String name) throws RemoteException, FinderException,
            ConnectorConfigurationException;

    /**
     * Remove a classic connector from the system.
     *
     * @param name name of the connector, that must be deleted.
     */
    void removeConnector(String name) throws RemoteException, FinderException, RemovingObjectIsInUseException,
            RemoveException;

    /**
     * Remove an advanced connector from the system.
     * <p/>
     * Checks for all IVR scripts/DRs that are using this particular element. If some one is found, exception is thrown
     * that action couldn't be proceeded.
     *
     * @param name name of the connector, that must be deleted.
     */
    void removeAdvancedConnector(String name) throws RemoteException, FinderException, RemovingObjectIsInUseException,
            RemoveException;

    /**
     * Validates and saves the classic connector
     */
    void saveConnector(ConnectorValue connector) throws RemoteException, FinderException,
            ConnectorConfigurationException;

    /**
     * Validates and saves the advanced connector
     */
    void saveAdvancedConnector(AdvancedConnectorValue connector) throws RemoteException, FinderException,
            ConnectorConfigurationException;

    /**
     * Converts particular classic connector into advanced one.
     *
     * @param connector - classic connector to convert
     * @return <code>AdvancedConnectorValue</code>, containing the advanced connectors parameters, calculated from
     *         classic one
     * @throws RemoteException
     * @throws ConnectorConfigurationException
     */
    AdvancedConnectorValue convertClassicToAdvancedConnector(ConnectorValue connector) throws RemoteException,
            ConnectorConfigurationException;

    /**
     * Converts particular advanced connector into classic one.
     *
     * @param connector        - advanced connector to convert
     * @param connectorNameNew new name for connector
     * @return <code>ConnectorValue</code>, containing the classic connector parameters, calculated from advanced one
     * @throws RemoteException
     * @throws ConnectorConfigurationException
     */
    ConnectorValue convertAdvancedToClassicConnector(AdvancedConnectorValue connector, String connectorNameNew)
            throws RemoteException, ConnectorConfigurationException;

    /**
     * Checks well-form of connectors settings, given via user-form.
     * <p/>
     * Throws {@link ConnectorConfigurationException} in case of inability
     * to create connector settings in BE allowed, even in case of lock on advanced connectors, in order to be validated
     * the possibility of settings creation.
     *
     * @param settingsToCheck
     * @throws RemoteException
     * @throws ConnectorConfigurationException
     */
    void checkWellFormOfAdvancedConnectorSettings(String settingsToCheck)
            throws RemoteException, ConnectorConfigurationException;

    /**
     * Returns <code>boolean</code>, indicating if domain for current account supports advanced connectors or not.
     *
     * @throws RemoteException
     */
    boolean getAdvancedConnectorsFeatureStatus() throws RemoteException;

    /**
     * Retrieves the list uf prompts and corresponding data for each one.
     */
    Collection<PromptValue> getPrompts() throws RemoteException;

    /**
     * Prepare storage for uploading file
     */
    UploadFile uploadPrompt(PromptValue promptAttr, boolean overwrite, String ccLogin)
            throws RemoteException, UploadPromptException;

    /**
     * Removes the prompt
     *
     * @param name name of the prompt to delete
     */
    void removePrompt(String name)
            throws RemovingObjectIsInUseException, RemoteException, FinderException, RemoveException, RemovingObjectIsInUseByCampaignDispositionException;

    /**
     * Removes the override for the prompt.
     */
    void removeOverriddenPrompt(String name) throws RemoteException, FinderException, RemoveException;

    /**
     * Removes language entry for prompt.
     *
     * @param value      prompt
     * @param languageId language of the entry to remove
     * @throws RemoteException
     * @throws FinderException
     * @throws RemoveException
     */
    void removePrompt(PromptValue value, String languageId) throws RemoteException, FinderException, RemoveException;

    /**
     * Saves the specific prompt.
     */
    void savePrompt(PromptValue value) throws RemoteException, FinderException;

    /**
     * Get prompt of the specified type and associated with specified file.
     */
    RemoteBlockFile getPrompt(String name, String language)
            throws FinderException, RemoteException, FileNotFoundException, NonFilePromptTypeException;

    /**
     * Returns prompt information
     */
    PromptValue getPromptAttributes(Long promptId) throws FinderException, RemoteException;

    /**
     * Returns list of reason codes
     */
    Collection<ReasonCodeLightValue> getReasonCodes() throws RemoteException;

    /**
     * Creates new reason code record
     */
    long createReasonCode(ReasonCodeLightValue item) throws RemoteException, CreateException,
            ReasonCodeNameUniquenessException, ReasonCodeShortcutUniquenessException, ReasonCodeCountLimitException;

    /**
     * Updates reason code data
     */
    void saveReasonCode(ReasonCodeLightValue item) throws RemoteException, ObjectNotFoundException,
            ReasonCodeNameUniquenessException, ReasonCodeShortcutUniquenessException, ReasonCodeCountLimitException;

    /**
     * Removes existed reason code
     */
    void removeReasonCode(Long id) throws RemoteException, ObjectNotFoundException,
            RemovingObjectIsInUseException, RemoveException;

    /**
     * Returns list of speed dials
     */
    Collection<SpeedDialAdapter> getSpeedDials() throws RemoteException;

    /**
     * Creates new speed dial record
     */
    SpeedDialAdapter createSpeedDial(String code, String number, String description) throws RemoteException,
            SpeedDialCodeAlreadyExistException, SpeedDialNumberAlreadyExistException, CreateException;

    /**
     * Removes existed speed dial
     */
    void removeSpeedDial(String code) throws RemoteException, FinderException, RemoveException;

    /**
     * Updates speed dial data
     */
    void updateSpeedDial(SpeedDialAdapter item) throws RemoteException, FinderException,
            SpeedDialNumberAlreadyExistException;

    /**
     * Creates ident for speech generation process. Speech itself will be generated asynchronously
     */
    long createSpeech(String text) throws RemoteException, TtsException;

    /**
     * Stops speech generation process
     */
    void cancelSpeechCreation(long id) throws RemoteException, TtsException;

    /**
     * Return generated speech. Note that only finished speech can be returned.
     */
    RemoteBlockFile getSpeech(long id) throws RemoteException, TtsException;

    /**
     * Returns list of available tts voices.
     */
    Collection<TtsVoiceValue> getTTSVoices() throws RemoteException;

    /**
     * Create new IVR script. Name is required and must be specified. Description may be null.
     *
     * @param name        name of created script, must be unique in domain scope
     * @param description optional description. May be null.
     * @return instance of {@link IvrScriptValue} for created script
     * @throws RemoteException         on remote call exception
     * @throws FinderException         in case of script with name already exists
     */
    IvrScriptValue createIvrScript(String name, String description) throws
            RemoteException, FinderException, CreateException;

    /**
     * Removes specified script and all its versions.
     *
     * @param id id of the script, that must be deleted.
     * @throws RemoteException
     * @throws FinderException
     * @throws RemoveException
     */
    void removeIvrScript(Long id) throws
            RemoteException, FinderException, RemovingObjectIsInUseException, RemoveException, RemovingObjectIsInUseByCampaignDispositionException, AccessDeniedException;

    /**
     * Get all IVR scripts (not versions) added to system. Method returns all scripts with all versions, as long as each
     * script is represented by one {@link IvrScriptValue} instance. Each {@link IvrScriptValue} consist basic
     * attributes only, like script name, description, type etc. This is intended to display all scripts in management
     * view, where it's required to show only basic properties Detailed properties are loaded using
     * {@link #getIvrScriptAttributes(Long)} method, when {@link com.syratec.cc.objects.ObjectType IVR editor-viewer}
     * opens
     *
     * @return collection of objects with initialized (minimal set) script values
     */
    Collection<IvrScriptValue> getIvrScripts() throws RemoteException;

    /**
     * Return a list of lightweight IVR script values.
     *
     * @return collection of objects with initialized (minimal set) script values
     */
    Collection<IvrScriptLightValue> getLightIvrScripts() throws RemoteException;

    /**
     * Validates and saves IVR script
     */
    void saveIvrScript(IvrScriptValue script) throws RemoteException, FinderException, ScriptException,
            AccessDeniedException;

    /**
     * Returns the icons that can be assigned to IVR scripts.
     */
    Collection<IvrScriptIconValue> getIvrScriptIcons() throws RemoteException;

    /**
     * Updates an icon. Like the other IVR script calls, it can be refused with
     * AccessDeniedException, and invalid image data raises InvalidIconException.
     */
    void updateIvrScriptIcon(IvrScriptIconValue icon) throws RemoteException, FinderException, AccessDeniedException, InvalidIconException;

    /**
     * Removes an icon by id. AccessDeniedException applies here as it does to the other IVR script
     * calls.
     */
    void removeIvrScriptIcon(Long iconId) throws RemoteException, FinderException, AccessDeniedException;

    /**
     * Returns all scripts attributes. Note that IVR script attributes contain script in XML format and parsed IVR body.
     * <p/>
     * Every call of this method must be accompanied with proper IVR editors handling (com.syratec.cc.objects.ObjectType),
     * i.e. locking/unlocking the IVR.
     *
     * @param scriptId ID of the script that will be retrieved
     * @return retrieved value object
     */
    IvrScriptValue getIvrScriptAttributes(Long scriptId) throws RemoteException, FinderException, AccessDeniedException;

    /**
     * Returns a list of variables from script, at which they were defined.
     *
     * @param scriptId ID of a script, where any of variables was declared
     *                 <p/>
     *                 {@code name, subname, desc, type, default, element, callerovr}
     */
    Collection<Variable> getIvrScriptVariables(Long scriptId, int version) throws RemoteException, ScriptException,
            FinderException;

    /**
     * Export selected IVR to the archive
     *
     * @param ivrname ivr name to export
     * @return A block file with archived content
     */
    RemoteBlockFile exportIvrScriptToArchive(String ivrname) throws RemoteException, IvrBackupException,
            AccessDeniedException;

    /**
     * Results in the run of an asynchronous task. Returns {@link IvrRestoreCallback object}, by means, which one can get
     * a progess from.
     *
     * @param dirOnServer directory on the server, where to extract the archive
     * @param fileName    archive file name, provided by the client, must have a zip extension
     */
    IvrRestoreCallback importIvrScriptFromArchive(String dirOnServer, String fileName)
            throws RemoteException, IvrRestoreException;

    /**
     * Validate IVR run schedule before it will be sent to Edge
     *
     * @param entries schedule entries
     * @return IVR schedule validation result or null if schedule is OK
     * @throws RemoteException in case of some Edge communication problem
     */
    IvrScheduleValidationResult validateIvrScheduleEntries(List<ScheduleEntry> entries) throws RemoteException;

    /**
     * Returns all ownerships created on domain by current user
     */
    Collection<ObjectOwnershipValue> getOwnerships() throws RemoteException;

    /**
     * Creates object ownership for partition administrator.
     */
    void createOwnership(ObjectOwnershipValue ownership)
        throws RemoteException, OwnershipException, ObjectNotFoundException;

    /**
     * Updates specific permission flag by defined object id.
     * @param entityId id of the ownership
     * @param permission flag
     * @throws RemoteException
     * @throws OwnershipException
     */
    void updatePermission(EntityId entityId, int permission) throws RemoteException, OwnershipException;

    /**
     * Removes object ownership
     */
    void removeOwnership(EntityId entityId) throws RemoteException, OwnershipException;

    /**
     * Registers debug request
     *
     * @param params debug request parameters
     * @return optional error message or URL of generated the debug log
     */
    String registerIvrDebugRequest(IvrDebugRequestParams params) throws RemoteException;

    /**
     * Returns authentication profiles of the domain.
     *
     * @throws ServerUnavailableException in case the auth server is unavailable
     */
    Collection<AuthProfileValue> getAuthProfiles() throws RemoteException, ServerUnavailableException;

    /**
     * Validates & updates authentication profiles
     *
     * @throws ObjectDoesNotExistException     attempt to update non existing object
     * @throws ServerUnavailableException in case the auth server is unavailable.
     */
    void updateAuthProfiles(Collection<AuthProfileValue> profiles)
            throws RemoteException, AuthProfileValidationException, ObjectDoesNotExistException,
            ServerUnavailableException;

    /**
     * Returns http authentication header for the specified auth profile.
     */
    String getAuthHeader(Long profileId, int mode) throws IOException, ObjectDoesNotExistException,
            ServerUnavailableException, GeneralSecurityException, HttpResponseException;

    /**
     * Creates an automation rule and returns the stored value, including the values the server
     * assigns. A duplicate rule raises AutomationRuleAlreadyExistException.
     */
    AutoRuleValue createAutoRule(AutoRuleValue rule) throws RemoteException, AutomationRuleAlreadyExistException,
            InfException;

    /**
     * Saves an existing automation rule. The duplicate check from createAutoRule also applies
     * here.
     */
    void saveAutoRule(AutoRuleValue rule) throws RemoteException, AutomationRuleAlreadyExistException, InfException;

    /**
     * Removes an automation rule by id.
     */
    void removeAutoRule(Long ruleId) throws RemoteException, FinderException, InfException;

    /**
     * Returns all automation rules.
     */
    Collection<AutoRuleValue> getAutoRules() throws RemoteException;

    /**
     * Returns the domain's file transfer settings. setDomainConfigurationData writes the same
     * value type back.
     */
    DomainFtpValue getDomainValue() throws RemoteException;

    /**
     * Writes the domain's file transfer settings and requires a permission the session may lack.
     */
    void setDomainConfigurationData(DomainFtpValue value) throws RemoteException, NoPermissionException;

    /**
     * Returns the default items that make up recording file names.
     */
    List<RecordingFileNameItem> getDefaultFilePattern() throws RemoteException;

    /**
     * Tests a file transfer connection with the given credentials, targeting remotePath and
     * fileName. Connection and transfer failures come back as exceptions, not as a false result.
     */
    boolean testFTConnection(FTCredentials credentials, String remotePath, String fileName) throws RemoteException,
            FTCreateConnectionException, FTException;

    /**
     * Deprecated. Unlike testFTConnection it takes no remote path or file name and returns a
     * message instead of a boolean. It can also throw FTCredentialException for bad credentials.
     */
    @Deprecated
    String validateFTConnection(FTCredentials credentials) throws RemoteException, FTCreateConnectionException,
            FTException, FTCredentialException;

    /**
     * Stores the domain's voicemail-to-email settings.
     */
    void setVM2EmailValue(DomainVM2EmailValue value) throws RemoteException;

    /**
     * Returns the domain's voicemail-to-email settings.
     */
    DomainVM2EmailValue getVM2EmailValue() throws RemoteException;

    /**
     * Stores the domain's internal call settings.
     */
    void setInternalCallValue(DomainInternalCallValue value) throws RemoteException;

    /**
     * Returns the domain's internal call settings.
     */
    DomainInternalCallValue getInternalCallValue() throws RemoteException;

    /**
     * Stores the domain's disposition parameters.
     */
    void setDispositionParamValue(DispositionParamValue value) throws RemoteException;

    /**
     * Returns the domain's disposition parameters.
     */
    DispositionParamValue getDispositionParamValue() throws RemoteException;

    /**
     * Returns the extents flags as a raw bit mask.
     */
    long getExtentsFlags() throws RemoteException;

    /**
     * Returns the domain flags as a raw bit mask, separate from the extents flags.
     */
    long getDomainFlags() throws RemoteException;

    /**
     * Returns the features enabled for the tenant.
     */
    Set<TenantFeature> getTenantFeatures() throws RemoteException;

    boolean getWebAnalyticsAgents() throws RemoteException;

    boolean canProcessVideo() throws RemoteException;

    /**
     * Returns the inbound line limit for the domain.
     */
    int getMaxInboundLines() throws RemoteException;

    /**
     * Returns the outbound line limit for the domain.
     */
    int getMaxOutboundLines() throws RemoteException;

    /**
     * Returns the limit on play files per skill. saveSkill throws
     * MaxPlayFileCountExceededException when a skill goes over this limit.
     */
    int getMaxPlayFilesPerSkill() throws RemoteException;

    /**
     * Takes the domain settings as a string and can fail with PhoenixDomainConfigException.
     */
    void setDomainSettings(String settings) throws RemoteException, PhoenixDomainConfigException;

    /**
     * Sets the domain password policy. It can fail with PhoenixDomainConfigException, as
     * setDomainSettings can.
     */
    void setDomainPasswordPolicy(PwdPolicy policy) throws RemoteException, PhoenixDomainConfigException;

    Collection<DialingRule> getDialingRules() throws RemoteException;

    /**
     * Returns a new dialing rule to be filled in and passed back through saveDialingRules.
     */
    DialingRule createDialingRule() throws RemoteException, Exception;

    /**
     * Saves the dialing rules as a list, so their order is part of what is stored.
     */
    void saveDialingRules(List<DialingRule> rules) throws RemoteException, Exception;

    /**
     * Pages through event log entries for one source at or above a given severity, between
     * startTime and endTime. Pass the UUID of the last entry already received as lastMessageId to
     * continue from there, and cap the page size with maxCount. Because the cursor is that id, a
     * caller paging forward must keep the last id from each result and send it with the next
     * request.
     */
    ResultHolder getLogMessages(EventLogger.Source source, int severity, long startTime, long endTime,
                                UUID lastMessageId, int maxCount) throws RemoteException, EventLoggerException;

    /**
     * Counts log entries for the source and severity without a time window, so it need not match
     * the number of entries getLogMessages returns for a bounded range.
     */
    int getLogMessagesCount(EventLogger.Source source, int severity) throws RemoteException, EventLoggerException;

    /**
     * Replaces the trusted IP settings. Malformed client addresses and malformed ranges raise
     * separate exceptions.
     */
    void setTrustedIPs(TrustedIPInfo info) throws RemoteException, IllegalClientAddressException,
            IllegalIPRangeException, RemoteException;

    /**
     * Returns the trusted IP settings that setTrustedIPs stores.
     */
    TrustedIPInfo getTrustedIPs() throws RemoteException;

    /**
     * Returns the canned reports available to the domain, grouped by report folder.
     */
    Map<ReportFolderValue, Collection<ReportValue>> getAvailableCannedReports() throws RemoteException;

    /**
     * Returns the canned reports assigned to one user.
     */
    Collection<ReportValue> getCannedReportsByUserId(Long userId) throws RemoteException;

    /**
     * Sets which canned reports a user has, replacing the collection given to that user before.
     */
    void setCannedReportsForUser(long userId, Collection<ReportValue> reports) throws RemoteException;

    OutboundCallsConfig getOutboundCallsConfig() throws RemoteException;

    String getVivrURL(Long id) throws RemoteException;

    /**
     * Returns all SAML configurations for the domain.
     */
    Collection<SAMLConfig> getDomainSAMLConfiguration() throws FinderException, RemoteException;

    /**
     * Replaces the domain's SAML configurations. It declares remove, create and finder exceptions,
     * so entries can be removed and created while the update runs.
     */
    void setDomainSAMLConfiguration(Collection<SAMLConfig> configs) throws FinderException,
            SAMLConfigIncorrectException, RemoveException, CreateException, RemoteException;

    /**
     * Returns the user's SAML federation id.
     */
    String getUserSAMLFederationId(Long userId) throws FinderException, RemoteException;

    /**
     * Sets the user's federation id and returns a boolean result. An id already held by another
     * user raises FederationIdAlreadyExistsException.
     */
    boolean setUserSAMLFederationId(Long userId, String federationId) throws FederationIdAlreadyExistsException,
            FinderException, PhoenixDomainConfigException, RemoteException;

    /**
     * Returns the default softphone flags as a raw bit mask.
     */
    long getSoftphoneDefaultFlags() throws RemoteException;

    /**
     * Sets the default softphone flags from a raw bit mask.
     */
    void setSoftphoneDefaultFlags(long flags) throws RemoteException;

    /**
     * Returns the custom certificates stored for the domain.
     */
    Collection<Certificate> getCustomCertificates() throws CertificateManagerException, RemoteException;

    /**
     * Replaces the custom certificates. A certificate type that is not supported raises
     * UnsupportedCertificateException.
     */
    void setCustomCertificates(Collection<Certificate> certificates) throws CertificateManagerException,
            UnsupportedCertificateException, RemoteException;

    /**
     * Sets whether the domain accepts all certificates.
     */
    void setAcceptAllCerts(boolean acceptAll) throws RemoteException, Exception;

    /**
     * Returns the value set by setAcceptAllCerts.
     */
    boolean isAcceptAllCerts() throws RemoteException;

    /**
     * Returns the ANI groups of the domain.
     */
    Collection<ANIGroupValue> getANIGroups() throws RemoteException;

    /**
     * Returns the local ANIs that belong to one ANI group.
     */
    Collection<LocalANIValue> getANIAssociations(Long aniGroupId) throws RemoteException;

    /**
     * Creates an ANI group and returns it as stored. Checks cover invalid ANIs and area codes, the
     * number of groups, and the number of ANIs in a group.
     */
    ANIGroupValue createANIGroup(ANIGroupValue group) throws RemoteException, ANIGroupExistException,
            CantCreateANIGroupException, InvalidANIException, InvalidANIGroupException, TooManyAniGroupsException,
            TooManyAnisInAGroupException, InvalidAreaCodeException;

    /**
     * Updates an ANI group with the same ANI, area code and size checks as createANIGroup. An
     * unknown group raises ANIGroupDoesntExistException.
     */
    void setANIGroup(ANIGroupValue group) throws RemoteException, ANIGroupDoesntExistException, InvalidANIException,
            InvalidANIGroupException, TooManyAnisInAGroupException, InvalidAreaCodeException;

    /**
     * Removes an ANI group. This is refused while the group is in use or referenced in customer
     * settings.
     */
    void removeANIGroup(Long aniGroupId) throws RemoteException, RemovingObjectIsInUseException,
            RemovingAniGroupIsInCustomerSettingsException;

    /**
     * Returns the domain-wide ANI group settings.
     */
    DomainAniGroupSettings getDomainAniGroupSettings() throws RemoteException;

    /**
     * Stores the domain-wide ANI group settings.
     */
    void setDomainAniGroupSettings(DomainAniGroupSettings settings) throws RemoteException;

    /**
     * Creates a custom resource record and returns it as stored. The file content goes separately
     * through uploadCustomResource.
     */
    CustomResourceValue createCustomResource(CustomResourceValue resource) throws RemoteException, CreateException;

    /**
     * Prepares an upload endpoint for a custom resource's content. With overwrite true it replaces
     * existing content.
     */
    UploadFile uploadCustomResource(CustomResourceValue resource, boolean overwrite) throws RemoteException,
            UnknownResourceTypeException;

    /**
     * Removes a custom resource by name.
     */
    void removeCustomResource(String name) throws RemoteException, RemoveException;

    /**
     * Removes a custom resource by id. The force flag controls removal in cases the normal path
     * would refuse.
     */
    void removeCustomResourceById(Long id, boolean force) throws FinderException, RemoteException, RemoveException;

    /**
     * Returns a custom resource's file. An unknown resource type raises
     * UnknownResourceTypeException, and missing content raises FileNotFoundException.
     */
    RemoteBlockFile getCustomResource(CustomResourceValue resource) throws FinderException, RemoteException,
            FileNotFoundException, UnknownResourceTypeException;

    /**
     * Looks up a custom resource's value by name.
     */
    CustomResourceValue getCustomResourceValue(String name) throws FinderException, RemoteException;

    /**
     * Looks up a custom resource's value by id.
     */
    CustomResourceValue getCustomResourceValueById(Long id) throws FinderException, RemoteException;

    /**
     * Renames a custom resource, addressed by id.
     */
    void updateCustomResourceName(Long id, String name) throws FinderException, RemoteException;

    GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings() throws RemoteException;

    /**
     * Stores the graceful agent state transition settings. A timeout outside the allowed range
     * raises an exception.
     */
    void setGracefulAgentStateTransitionSettings(GracefulAgentStateTransitionSettings settings)
            throws GracefulAgentStateTransitionTimeoutOutOfRangeException, RemoteException;

    OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() throws RemoteException;

    void setOutboundCampaignPrioritizationSettings(OutboundCampaignPrioritizationSettings settings)
            throws RemoteException;

    /**
     * Returns the domain locale id, matching an entry from getDomainLocales.
     */
    Long getLocaleId() throws RemoteException;

    /**
     * Sets the domain locale by id.
     */
    void setLocaleId(Long localeId) throws RemoteException;

    Set<LocaleValue> getDomainLocales() throws RemoteException;

    UnifiedCommunicationSettings getUnifiedCommunicationSettings() throws RemoteException;

    void setUnifiedCommunicationSettings(UnifiedCommunicationSettings settings) throws RemoteException;

    Collection<UnifiedCommunication> getUnifiedCommunications() throws RemoteException;

    Collection<UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldsValues() throws RemoteException;

    void saveUnifiedCommunicationsFieldsValues(Collection<UnifiedCommunicationFieldValue> values)
            throws RemoteException;

    /**
     * Turns each unified communication on or off, keyed by its id.
     */
    void enableUnifiedCommunications(Map<Long, Boolean> states) throws RemoteException;

    /**
     * Returns the translations of one configuration object.
     */
    Collection<AdminConfigTranslationValue> getConfigurationTranslations(long objectId) throws RemoteException,
            ObjectNotFoundException;

    /**
     * Replaces the translations of one configuration object. An unknown object raises
     * ObjectNotFoundException.
     */
    void updateConfigurationTranslations(long objectId, Collection<AdminConfigTranslationValue> translations)
            throws RemoteException, ObjectNotFoundException;

    WebAnalyticsSettings getWebAnalyticsSettings() throws RemoteException;

    void setWebAnalyticsSettings(WebAnalyticsSettings settings) throws RemoteException;

    ACDTaskSelectionMode getACDTaskSelectionMode() throws RemoteException;

    void setACDTaskSelectionMode(ACDTaskSelectionMode mode) throws RemoteException;

    DomainExtensionsSettings getExtensionRange() throws RemoteException;

    /**
     * Sets the domain extension range. Range, length and format errors each have their own
     * exception.
     */
    void setExtensionRange(DomainExtensionsSettings settings) throws RemoteException, ExtensionsOutOfRangeException,
            ExtensionLengthTooSmallException, ExtensionLengthTooLargeException, ExtensionIncorrectFormatException,
            ExtensionIncorrectRangeException;

    DomainColdTransferSettings getColdTransferSettings() throws RemoteException;

    /**
     * Sets the cold transfer settings. A timeout outside the allowed range raises
     * TransferTimeoutOutOfRangeException.
     */
    void setColdTransferSettings(DomainColdTransferSettings settings) throws RemoteException,
            TransferTimeoutOutOfRangeException;

    boolean canUseSalesForceAgents() throws RemoteException;

    boolean canUseOraclePlusAgents() throws RemoteException;

    /**
     * Returns a service provider login URL for each agent application type.
     */
    Map<AgentApplicationType, String> getServiceProviderLoginURL() throws RemoteException;

    boolean canUsePlusSupervisors() throws RemoteException;

    Collection<TrustedOriginValue> getTrustedOrigins() throws RemoteException;

    /**
     * Applies trusted origin changes in one call: existing entries edited in updatedOrigins, new
     * URLs in addedOrigins, and entries deleted by id in removedIds. New origins are plain strings
     * and are rejected with NetUtils.InvalidURLException when malformed. Duplicates and unknown
     * ids raise their own exceptions.
     */
    void updateTrustedOrigins(Collection<TrustedOriginValue> updatedOrigins, Set<String> addedOrigins,
                              Set<Long> removedIds) throws RemoteException, TrustedOriginNotFoundException,
            TrustedOriginDuplicateException, NetUtils.InvalidURLException;

    /**
     * Returns the user's Verint screen recording identifier.
     */
    String getVerintScreenRecordingIdent(Long userId) throws RemoteException;

    /**
     * Sets the user's Verint identifier. An identifier already used by someone else raises
     * VerintDuplicateIdentifierException.
     */
    void setVerintScreenRecordingIdent(Long userId, String ident) throws RemoteException,
            VerintDuplicateIdentifierException;

    boolean isVerintAgentLevelPackages() throws RemoteException;

    /**
     * Returns the user's Verint packages, mapping each package number to whether it is enabled.
     */
    Map<Integer, Boolean> getVerintPackages(Long userId) throws RemoteException, VerintPackagesException;

    /**
     * Returns the Verint packages of a user profile in the same form as getVerintPackages.
     */
    Map<Integer, Boolean> getUserProfileVerintPackages(Long userProfileId) throws RemoteException,
            VerintPackagesException;

    boolean canUseClearViewDashboard() throws RemoteException;

    String getVisualizationUrl() throws RemoteException;

    void setVisualizationUrl(String url) throws RemoteException;

    SalesforceGatewaySettings getSalesforceGatewaySettings() throws RemoteException;

    void setSalesforceGatewaySettings(SalesforceGatewaySettings settings) throws RemoteException,
            InvalidSalesforceGatewaySettings;

    FileExportConfigurationValue getFileExportConfiguration() throws RemoteException;

    /**
     * Stores the file export configuration. It declares remove, create and finder exceptions, so
     * parts of the configuration can be removed and recreated, and it requires a permission the
     * session may lack.
     */
    void setFileExportConfiguration(FileExportConfigurationValue configuration) throws RemoteException,
            RemoveException, CreateException, FinderException, NoPermissionException;

    /**
     * Tells whether uploads to FTP are paused.
     */
    boolean isFtpUploadPaused() throws RemoteException, FinderException;

    /**
     * Pauses or resumes uploads to FTP.
     */
    void setFtpUploadPaused(boolean paused) throws RemoteException, FinderException;

    Five9AccessSettings getFive9AccessSettings() throws RemoteException;

    /**
     * Stores the access settings. Invalid settings raise Five9AccessIncorrectSettingsException.
     */
    void setFive9AccessSettings(Five9AccessSettings settings) throws RemoteException,
            Five9AccessIncorrectSettingsException;

    SumUiProperties getSumUiProperties() throws RemoteException;

    Set<WebCustomizationValue> getWebCustomizationSettings() throws RemoteException;

    /**
     * Replaces the web customization settings, which are checked against ValidateException.
     */
    void setWebCustomizationSettings(Set<WebCustomizationValue> settings) throws RemoteException, ValidateException;

    @Override
    String getCustomerIp() throws RemoteException;

    @Override
    void setCustomerIp(String customerIp) throws RemoteException;

    /**
     * Returns light values for the IVR resources. Use getIvrResource for full details of one.
     */
    Collection<IvrResourceLightValue> getIvrResources() throws RemoteException;

    /**
     * Creates an IVR resource and returns its id.
     */
    long createIvrResource(IvrResourceFullValue resource) throws RemoteException, IvrResourceException;

    /**
     * Updates only the fields named in the set. Fields left out of it are not written.
     */
    void updateIvrResource(IvrResourceFullValue resource, Set<IvrResourceFullValue.Field> fields)
            throws RemoteException, IvrResourceException;

    /**
     * Returns the full value of one IVR resource.
     */
    IvrResourceFullValue getIvrResource(long id) throws RemoteException, IvrResourceException;

    /**
     * Removes an IVR resource by id.
     */
    void removeIvrResource(long id) throws RemoteException, IvrResourceException;

    /**
     * Starts one run of an export rule under a file export configuration, beginning at startTime.
     * Returns the run id, which cancelFileExportRuleRun needs together with the same
     * configurationId.
     */
    long startFileExportRuleRun(long configurationId, long ruleId, long startTime) throws FileExportException,
            RemoteException;

    /**
     * Cancels a run that startFileExportRuleRun started. Both the configuration id and the run id
     * it returned are required.
     */
    void cancelFileExportRuleRun(long configurationId, long runId) throws FileExportException, RemoteException;

    boolean isSmsRoutingEnabled() throws RemoteException;

    /**
     * Applies a diff of additions and removals to the domain password blacklist instead of
     * replacing the whole list. Returns the resulting list, so callers can refresh their view
     * without a second call.
     */
    List<BlacklistedPasswordValue> updatePasswordBlacklist(DiffCollection<BlacklistedPasswordValue> changes)
            throws RemoteException, PasswordBlacklistException, PhoenixDomainConfigException;

    List<BlacklistedPasswordValue> getPasswordBlacklist() throws RemoteException;

    /**
     * Reads the blacklist shared across domains, separate from the per-domain list above. It can
     * throw PasswordBlacklistException, which getPasswordBlacklist never declares.
     */
    List<BlacklistedPasswordValue> getGlobalPasswordBlacklist() throws RemoteException, PasswordBlacklistException;

    UserLockoutStateValue getUserLockoutState(long userId) throws RemoteException, FinderException;

    /**
     * Returns the overridden translations of one bundle for one locale, mapping keys to text.
     */
    Map<String, String> getOverridenTranslations(String bundle, Locale locale) throws RemoteException;

    Collection<DomainScheduleValue> getDomainSchedules() throws RemoteException;

    /**
     * Applies a diff to domain schedules. Problems are returned as a list of exceptions, one per
     * failed entry, rather than thrown, so the remaining changes still go through. An empty list
     * means every change was accepted.
     */
    List<DomainScheduleException> updateDomainSchedules(DiffCollection<DomainScheduleValue> changes)
            throws RemoteException;

    /**
     * Starts list filtering statistics in the background and returns a request id at once. The
     * same id is what cancelListFilteringStatistic takes, so a caller must keep it to stop the
     * work.
     */
    String requestListFilteringStatisticAsync(ListFilteringConfig config) throws RemoteException,
            RequestOperationException;

    /**
     * Cancels work started by requestListFilteringStatisticAsync, using the id that call returned.
     */
    void cancelListFilteringStatistic(String requestId) throws RemoteException;

    /**
     * Starts a background export of filtered records and returns a request id. Results are fetched
     * in chunks with getListFilteringNextRecords and the export is stopped with
     * cancelListFilteringRecordsExport, both keyed by this id.
     */
    String requestListFilteringRecordsExportAsync(ListFilteringConfig config) throws RemoteException,
            RequestOperationException;

    /**
     * Fetches up to count further records of the export started under requestId. Repeated calls
     * move forward through the export, so the same requestId must be used from start to finish.
     */
    LFRecordsExportResponse getListFilteringNextRecords(String requestId, int count) throws RemoteException,
            RequestOperationException;

    /**
     * Stops the export started under requestId. Use it when a client gives up before reading every
     * record.
     */
    void cancelListFilteringRecordsExport(String requestId) throws RemoteException;

    /**
     * Starts a background preview of filtered records and returns the request id that
     * getListFilteringPreviewRecords and cancelListFilteringRecordsPreview expect.
     */
    String requestListFilteringRecordsPreviewAsync(ListFilteringConfig config) throws RemoteException,
            RequestOperationException;

    /**
     * Returns the preview for a request started with requestListFilteringRecordsPreviewAsync.
     * Unlike the export, it takes no count, so the preview comes back in a single response.
     */
    LFRecordsPreviewResponse getListFilteringPreviewRecords(String requestId) throws RemoteException,
            RequestOperationException;

    /**
     * Cancels a preview that is still running for the given request id.
     */
    void cancelListFilteringRecordsPreview(String requestId) throws RemoteException;

    /**
     * Returns the domain information kept for Phoenix.
     */
    PhoenixDomainInfo getPhoenixDomainInfo() throws RemoteException;
}
