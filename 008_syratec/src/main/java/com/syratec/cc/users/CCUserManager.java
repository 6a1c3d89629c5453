/*
 * Manages the users of the one domain and partition that the CallCenterService holds: lookups,
 * creation, saving, removal, PINs, federation ids, Verint data and lockout state. createUser,
 * saveUser and removeUser each take a dependency lock from the service's depend manager and do
 * their database work in a joinable transaction. Only after the commit do they refresh the shared
 * objects cache, tell the agent-state, ACD, license and other managers, and post events on the
 * event bus. saveUser queues most follow-up work as Callables inside the transaction and runs them
 * in order after commit, so one failing action is logged without stopping the rest. E-mails,
 * Verint synchronisation and cleanup of per-user alert and widget data go to the shared executor,
 * so callers do not wait for them.
 */
package com.syratec.cc.users;

import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.audit.event.logger.UserRole;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.email.EmailSender;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AgentGroupKeyValue;
import com.syratec.cc.interfaces.AgentGroupLocal;
import com.syratec.cc.interfaces.AgentGroupLocalHome;
import com.syratec.cc.interfaces.AgentGroupUtil;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException;
import com.syratec.cc.interfaces.DNISAlreadyAssignedException;
import com.syratec.cc.interfaces.DNISNotFoundException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.FederationIdAlreadyExistsException;
import com.syratec.cc.interfaces.IncorrectFlagsException;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserCountLimitException;
import com.syratec.cc.interfaces.UserData;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupKeyValueWithUserIds;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.UserLockoutStateValue;
import com.syratec.cc.interfaces.UserNameAlreadyExistsException;
import com.syratec.cc.interfaces.UserPermission;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.UserProfileLocal;
import com.syratec.cc.interfaces.UserProfileLocalHome;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.VerintDataSourceIdent;
import com.syratec.cc.interfaces.VerintFormatException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.skill.event.UserSkillAddedEvent;
import com.syratec.cc.skill.event.UserSkillChangedEvent;
import com.syratec.cc.skill.event.UserSkillRemovedEvent;
import com.syratec.cc.skill.event.UserSkillValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.users.event.UserAddedEvent;
import com.syratec.cc.users.event.UserChangedEvent;
import com.syratec.cc.users.event.UserFederationIdChangedEvent;
import com.syratec.cc.users.event.UserFederationIdValue;
import com.syratec.cc.users.event.UserRemovedEvent;
import com.syratec.cc.users.event.UserVerintPackagesChangedEvent;
import com.syratec.cc.users.event.UserVerintPackagesValue;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.cc.utils.EmailSendingUtil;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.FdmWidgetSettingsDataUtils;
import com.syratec.datamodel.SupervisorPlusAlertDataUtils;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.VerintDataSourceIdentTableImpl;
import com.syratec.datamodel.impl.VerintPackageUserTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.inf.SecureValue;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.inf.interfaces.CompanyConstants;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.PwdVerificator;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserExpirationInfo;
import com.syratec.inf.interfaces.UserLightValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.messages.AgentMessage;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.interfaces.ReportFolderDef;
import com.syratec.messenger.agent.AgentMessageProducer;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.nice.NiceLicense;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.nice.NiceValidations;
import com.syratec.scheduler.AppType;
import com.syratec.scheduler.ScheduleStatus;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.scheduler.sum.SumDBUtils;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.ResourceLoaderUtil;
import com.syratec.util.StrUtils;
import com.syratec.verint.VerintDuplicateIdentifierException;
import com.syratec.verint.VerintPackageUtil;
import com.syratec.verint.VerintSyncClient;
import com.google.common.collect.Collections2;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NameNotFoundException;

import org.hibernate.exception.ConstraintViolationException;
import org.jboss.logging.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * All fields are final and set once in a constructor. Calls on one instance share the executor, so
 * background tasks started by createUser, removeUser and saveUser may still be running when later
 * calls arrive.
 */
public class CCUserManager {

    @SuppressWarnings({"UnusedDeclaration"})
    private static final String RCSID = "$Id$";

    /**
     * The category is the service logger's name with this class's simple name as a suffix, so
     * messages from this manager group under the service that owns it.
     */
    private final Logger log;

    /**
     * Every method takes its context from here, not from arguments: the partition id, domain id,
     * caches, managers, event bus and database info.
     */
    private final CallCenterService ccs;

    /**
     * Runs background work: e-mails, Verint synchronisation and cleanup of alert and widget rows.
     * Tasks are submitted with execute, so their exceptions never reach the method that queued
     * them.
     */
    private final ExecutorService executorService;

    /**
     * Used only by the saveUser post action that pushes a fresh UserInfo to an agent who is logged
     * in while their record changes.
     */
    private final AgentMessenger agentMessenger;

    /**
     * Handed to the e-mail tasks. The resource loader below is passed only to the credentials
     * e-mail.
     */
    private final EmailSender emailSender;

    private final ResourceLoaderUtil resourceLoader;

    /**
     * Milliseconds that saveUser sleeps after releasing its lock when the system property below is
     * not set.
     */
    private static final long SAVE_USER_DEFAULT_DELAY = 500;
    /**
     * System property read on every saveUser call through Long.getLong. A value of zero or less
     * turns the pause off, and a value that does not parse falls back to the default.
     */
    private static final String SAVE_USER_DELAY_NANE = "com.syratec.cc.users.saveUserDelay";

    /**
     * Builds a pool with one core thread and no upper bound. The SynchronousQueue holds no tasks,
     * so each submitted task goes straight to an idle thread or to a new one. Threads beyond the
     * core thread end after 300 idle seconds.
     */
    public CCUserManager(CallCenterService ccs, F9ThreadFactory threadFactory) {
        this(ccs, new ThreadPoolExecutor(1, Integer.MAX_VALUE, 300L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(false), threadFactory));
    }

    /**
     * Accepts any executor, such as a direct or single-threaded one. The other collaborators are
     * taken from ccs here, so ccs must already provide its logger, e-mail sender and resource
     * loader.
     */
    CCUserManager(CallCenterService ccs, ExecutorService executorService) {
        this.ccs = ccs;
        this.executorService = executorService;
        this.log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        this.agentMessenger = new AgentMessageProducer(ccs);
        this.emailSender = ccs.getEmailSender();
        this.resourceLoader = ccs.getResourceLoader();
    }

    /**
     * Lists users whose password is close to expiring, each with its expiry time in epoch
     * milliseconds. The domain's password lifetime is counted in days. When the lifetime is
     * endless, the loop is skipped and an empty collection is returned. Otherwise every user of
     * the domain is loaded and filtered in memory, and the transaction commits even when nothing
     * matched.
     */
    public Collection<UserExpirationInfo> getSoonExpireUsers() {
        log.debug("ENTRY getSoonExpireUsers()");
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            Integer lifeTime = ccs.getDomainSettingsLocal().getPasswordExpiration();
            Collection<UserExpirationInfo> users = new ArrayList<UserExpirationInfo>();
            if (!PwdVerificator.isEndlessTimeLife(lifeTime)) {
                // The current time is read once, so every user is measured against the same
                // instant.
                long currentTime = System.currentTimeMillis();
                //todo optimize to get only "soon to expire" users
                for (UserLocal user : CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findByDomainId(ccs.getDomainId(), true)) {
                    // Only users with flag index 17 cleared and flag index 15 set are considered.
                    // All others are skipped before any date arithmetic.
                    if (FlagsUtil.isNotSet(user.getFlags(), 17) &&
                            FlagsUtil.isSet(user.getFlags(), 15)) {
                        long lastPasswordTime = user.getLastPasswordTime();
                        // Converts the lifetime in days to milliseconds using long arithmetic. For
                        // example, a 90-day lifetime adds 90 × 86,400,000 = 7,776,000,000 ms to
                        // the time of the last password change.
                        long endTimestampMillis = lastPasswordTime + lifeTime.longValue() * 24 * 60 * 60 * 1000L;
                        // Whole days left, truncated by integer division. For example, 2.7 days
                        // remaining gives 2, and an end time more than a day in the past gives a
                        // negative number.
                        int daysToExpire = (int) ((endTimestampMillis - currentTime) / (24 * 60 * 60 * 1000));
                        // Negative counts are excluded. Whether a non-negative count is close
                        // enough is left to PwdVerificator, which gets the count and the lifetime.
                        if (daysToExpire >= 0 && PwdVerificator.isPasswordSoonExpired(daysToExpire, lifeTime)) {
                            users.add(new UserExpirationInfo(user.getPrimaryKey().longValue(), endTimestampMillis));
                        }
                    }
                }
            }
            // The commit is reached only when no exception was thrown while scanning.
            tx.commit();
            log.trace("EXIT getSoonExpireUsers(): " + users);
            return users;
        }
    }

    /**
     * Returns the user's info; settings of the assigned user profile, if any, are used instead of the user's own.
     *
     * @param id user id
     * @return user info
     * @throws javax.ejb.ObjectNotFoundException if there is no user with the given id
     */
    public UserInfo getUserInfo(long id)
            throws ObjectNotFoundException {
        // Reads only the objects cache, under the USER dependency lock. The finally block releases
        // the lock even when the user is missing.
        Releasable lock = ccs.getDependManager().lock(ObjectType.USER, 1);
        try {
            @SuppressWarnings({"unchecked"})
            CCObjectsCache cache = ccs.getObjectsManager().getCache();

            // A user absent from the cache counts as nonexistent here, even if its database row
            // exists.
            UserValue user = cache.getUsers().findById(id);

            if (user == null) {
                throw new ObjectNotFoundException("there is no user with id = " + id);
            }

            // A profile key whose profile is not in the cache is treated like having no profile,
            // so the user's own settings are used.
            UserProfileKeyValue userProfileKey = user.getUserProfileKey();
            UserProfileFullValue userProfile = (userProfileKey == null) ? null :
                    cache.getUserProfiles().findById(userProfileKey.getId());

            UserInfo.UserProfile userProfileInfo = (userProfile == null) ? null : new UserInfo.UserProfile(
                    userProfile.getFieldViews(),
                    userProfile.getUseFieldViews(),
                    userProfile.getCanSeeOtherSessions(),
                    userProfile.getCanPerformCRMLookup(),
                    userProfile.getCrmCriteria(),
                    userProfile.getFlags(),
                    userProfile.getForceLoggingUntil()
            );

            // The SCC configuration and forced-logging deadline come from the profile when one is
            // found. Flags and locale always come from the user.
            SccUserConfigValue sccConfiveValue = (userProfile == null) ? user.getSccConfig() : userProfile.getSccConfig();
            Long forceLoggingUntil = (userProfile == null) ? user.getForceLoggingUntil() : userProfile.getForceLoggingUntil();

            return new UserInfo(user.getFlags(), sccConfiveValue, userProfileInfo, user.getLocaleId(), forceLoggingUntil);
        } finally {
            lock.release();
        }
    }

    /**
     * Returns UserValue with attributes.
     *
     * @return UserValue
     * @throws FinderException if the user is not found
     */
    public UserValue getUserAttributes(Long userId)
            throws FinderException {
        // Unlike getUserInfo, this reads the customer database rather than the cache, and adds
        // data that only the database holds.
        Releasable lock = ccs.getDependManager().lock(ObjectType.USER, 1);
        try {
            UserLocalHome ulh = CustomerLocalHomes.getUserHome(ccs.getPartitionId());
            UserValue user = ulh.getValueById(userId, ccs.getDomainId());

            // The password hash lives in the main user table, not the customer one, and is
            // attached as the attribute named Password. A missing main row throws FinderException
            // from this line.
            String password = LocalHomes.getUserMainHome(false).findByPrimaryKey(userId).getPasswordHash();
            user.setAttribute("Password", password);

            // Verint packages are filled in only when the integration is enabled. A database error
            // is logged, and the user is returned without them.
            if (isASIEnabled()) {
                try {
                    user.setVerintPackages(getVerintPackages(userId));
                } catch (DatabaseException de) {
                    log.error("DatabaseException in getUserAttributes(" + userId + ")", de);
                }
            }

            return user;
        } finally {
            lock.release();
        }
    }

    /**
     * Looks the entity up within the current partition and domain. It starts no transaction
     * itself, so callers that write through the returned entity wrap the call in one, as the two
     * UI settings methods do.
     */
    public UserLocal getUserLocal(Long userId)
            throws FinderException {
        return CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, ccs.getDomainId(), true);
    }

    /**
     * Keeps the agent's own UI settings (the layout of the agent desktop) with the user.
     */
    public void storeUISettings(Long userId, String settings) throws FinderException {
        // The transaction is ended in finally, so a FinderException for an unknown user leaves
        // without a commit.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            getUserLocal(userId).setAgentSettings(settings);
            tx.commit();
        } finally {
            tx.end();
        }
    }

    /**
     * The agent's UI settings as last stored, or null.
     */
    public String loadUISettings(Long userId) throws FinderException {
        // Commits even though it only reads, so the joinable transaction completes normally before
        // the value is returned.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            String settings = getUserLocal(userId).getAgentSettings();
            tx.commit();
            return settings;
        } finally {
            tx.end();
        }
    }

    /**
     * Creates a new agent user with the given name and an available extension.
     *
     * @param username name of the new user
     * @return created user
     */
    public UserValue createUser(String username)
            throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException {
        if (log.isDebugEnabled()) {
            log.debug("Creating user " + username);
        }
        // Assigned only after the name check passes. It is read after the transaction for the
        // replication warning, the cache update and the notifications.
        UserValue uv = null;

        // Locks USER and CAMPAIGN together for the whole creation, including the cache update. The
        // lock is released before listeners are notified.
        Releasable lock = ccs.getDependManager().lock(new ObjectType[]{ObjectType.USER, ObjectType.CAMPAIGN}, new int[]{15, 1});
        try {
            try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
                PartitionLocal part = LocalHomes.getPartitionHome(true).findByPrimaryKey(ccs.getPartitionId());
                DomainLocal domainLocal = LocalHomes.getDomainHome(true).findByPrimaryKey(ccs.getDomainId());

                // Counts this domain's users against the account's agent limit. With a limit of
                // 50, 49 existing users let the call through, while 50 make it fail with
                // UserCountLimitException.
                int totalUsers = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).getTotalUsers(ccs.getDomainId());
                int maxUsers = part.getAccount().getExtents().getMaxAgents();
                if (totalUsers >= maxUsers) {
                    log.warn("Cannot create user " + username +
                        ", maximum user count has been reached. Current users' count: " + totalUsers + ". Maximum allowed count: " + maxUsers);
                    throw new UserCountLimitException(totalUsers, maxUsers);
                }

                // An available extension is requested before the name is checked, so this call
                // happens even when the name later turns out to be taken.
                String extension = ccs.getExtensionChecker().getAvailableExtension();

                try {
                    // Checks the name in the global main table first, then in this domain's
                    // customer table. A hit in either falls through to the CreateException below.
                    // Only when both lookups throw ObjectNotFoundException does the catch clause
                    // go on to build the user.
                    try {
                        LocalHomes.getUserMainHome(true).findByName(username);
                    } catch (ObjectNotFoundException e) {
                        CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findByName(username, ccs.getDomainId(), false);
                    }

                    log.warn("Cannot create " + username + ", user already exists in system");
                    throw new CreateException("The name " + username + " is already in use, please choose something else.");
                } catch (ObjectNotFoundException notFound) {
                    // there must be no user so let's create new one
                    RoleValue lr;

                    // Every new user gets the Agent role. Any failure to load that role becomes a
                    // CreateException that keeps the original exception as its cause.
                    try {
                        lr = LocalHomes.getRoleHome(true).findByName("Agent").getRoleValue();
                    } catch (Exception ex) {
                        String msg = "exception finding agent role for user creation " +
                                username;
                        log.error(msg, ex);
                        CreateException ce = new CreateException(msg);
                        ce.initCause(ex);
                        throw ce;
                    }

                    uv = new UserValue();
                    uv.setName(username);
                    uv.setExtension(extension);
                    uv.addRole(lr);

                    // When the domain's backup host is the host this code runs on, flag indices 6,
                    // 7 and 8 are switched on before the role-based adjustment.
                    DomainHostLocal backUpHostLocal = domainLocal.getBackupDCDomainHost();

                    boolean isBackUp = false;
                    if (backUpHostLocal != null) {
                        try {
                            isBackUp = backUpHostLocal.isIdentical(LocalHomes.getHostHome(true).findByName(PropUtil.getThisHostName()).getDomainHost());
                        } catch (NameNotFoundException e) {
                            // Wrapped as an unchecked exception, so the outer RuntimeException
                            // handler turns it into the generic CreateException.
                            throw new RuntimeException(e);
                        }
                    }
                    if (isBackUp) {
                        boolean[] userFlags = uv.getFlags();
                        FlagsUtil.set(userFlags, 6, true);
                        FlagsUtil.set(userFlags, 7, true);
                        FlagsUtil.set(userFlags, 8, true);
                        uv.setFlags(userFlags);
                    }
                    // Runs after the backup flags are set, so the adjustment sees them, and before
                    // the row is written.
                    adjustClientRunFlags(uv);
                    // The user row is created in the customer home with the partition and domain
                    // of this service. It becomes durable only when the commit below succeeds.
                    CustomerLocalHomes.getUserHome(ccs.getPartitionId()).create(ccs.getPartitionId(), ccs.getDomainId(), uv, SecureValue.create(true, uv.getName()));


                    tx.commit();
                }
            } catch (ObjectNotFoundException ioe) {
                // ObjectNotFoundException extends FinderException, so this clause must come first
                // to let it through unchanged. Other finder and runtime errors are logged and
                // replaced by a generic CreateException. A CreateException raised above is
                // neither, so it propagates as is.
                throw ioe;
            } catch (FinderException fe) {
                log.error("FinderException when creating user " + username, fe);
                throw new CreateException("This feature is temporary unavailable");
            } catch (RuntimeException rte) {
                log.error("RuntimeException when creating user " + username, rte);
                throw new CreateException("This feature is temporary unavailable");
            }

            // Waits for the main read-write database to reach its read-only replica. A failed wait
            // only logs a warning, and creation continues.
            boolean isRW2ROReplicaOk = ReplicationUtils.waitMainDBRWToROReplication();
            if (!isRW2ROReplicaOk) {
                Exception e = new Exception("It seems there is a problem with replication Main DB RW -> Main DB RO, there can be problems with the user '" + uv.getName() + '\'');
                log.warn("Replication problems", e);
            }

            // The cache is updated while the dependency lock is still held.
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER, uv);
        } finally {
            lock.release();
        }

        // Listeners run after the lock is released. An exception here reaches the caller even
        // though the user is already stored.
        ccs.userAdded(uv);

        ccs.getAgentStateManager().onUserAdded(uv);

        if (log.isInfoEnabled()) {
            log.info("Created user " + username);
        }

        // Verint synchronisation runs on the executor with the id captured in a local variable, so
        // the caller does not wait for it.
        if (isASIEnabled()) {
            long uid = uv.getId();
            executorService.execute(() -> {
                VerintSyncClient.afterUserSave(ccs.getDomainId(), uid);
            });
        }
        return uv;
    }

    /**
     * True only when the domain's Verint flag index 7 is set and the tenant has the
     * workforce-management or the call-recording feature. Both conditions are read again on every
     * call.
     */
    private boolean isASIEnabled() {
        if (FlagsUtil.isSet(ccs.getDomainLocal().getWfmVerintFlags(), 7)) {
            Set<TenantFeature> tfs = ccs.getConfigManager().getTenantFeatures();
            return (tfs.contains(TenantFeature.VERINT_WORKFORCE_MANAGEMENT)
                    || tfs.contains(TenantFeature.VERINT_CALL_RECORDING));
        } else {
            return false;
        }
    }

    /**
     * Failures are logged and swallowed, so removing a user does not stop at this table.
     */
    private void removeVerintPackages(Long userId) {
        try {
            VerintPackageUserTableImpl userAccount = new VerintPackageUserTableImpl(ccs.getCustomerInfo().getDBInfo());
            userAccount.removeVerintPackages(userId);
        } catch (DatabaseException de) {
            log.error("DatabaseException in removeVerintPackages(userId=" + userId + ")", de);
        }
    }

    /**
     * Removes a user by name and returns its id. One transaction validates the target, logs out a
     * live session, and hands SUM schedules to the user in roleId. It also retires report
     * schedules, dumps alert and widget data, deletes personal reports and Verint rows, and
     * finally deletes the main user row. After commit the method refreshes caches and license
     * counts, releases the lock, then notifies managers and listeners.
     */
    public Long removeUser(String userNameToRemove, RoledId roleId, Source source)
            throws FinderException, RemoveException, RemovingObjectIsInUseException, RemovingObjectIsInUseByCampaignDispositionException {
        UserValue uv = null;
        // Locks USER and CALLBACK together for the transaction and all cache refreshes. The lock
        // is released before managers and listeners are notified.
        Releasable lock = ccs.getDependManager().lock(new ObjectType[]{ObjectType.USER, ObjectType.CALLBACK}, new int[]{15, 8});
        try {
            Collection<AgentGroupKeyValue> agentGroups;

            Collection<Long> updatedSkills = new ArrayList<Long>();
            EnumMap<NiceLicense, Integer> niceLicenseDelta;
            Collection<SumAppClasses.SumSchedule> sumSchedules;
            try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
                DomainLocal domainLocal = LocalHomes.getDomainHome(true).findByPrimaryKey(ccs.getDomainId());

                // A name unknown to the main table throws ObjectNotFoundException, which reaches
                // the caller unchanged through the first catch clause below.
                UserMainLocal userMainLocal = LocalHomes.getUserMainHome(true).findByName(userNameToRemove);

                // check if same partition
                if (!userMainLocal.getPartition().isIdentical(domainLocal.getPartition())) {
                    throw new FinderException("User " + userNameToRemove + " not found in partition");
                }

                // The main row's primary key is also the user's id in the customer user table.
                UserLocal userLocal = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById((Long) userMainLocal.getPrimaryKey(), ccs.getDomainId(), true);
                uv = userLocal.getUserValue(true);

                // Partition administrators are refused before any other check or change, so
                // nothing has been modified when this RemoveException is thrown.
                if (CCUtils.userHasAnyRole(uv, "PartitionAdmin")) {
                    log.warn("Cannot remove user " + uv + ", user is a partition admin");
                    throw new RemoveException("Cannot remove " + uv.getName() + ", user is a partition administrator.");
                }

                // The object has to be not in use in order to remove it.
                // Will throw an exception(and no remove) if object in use.
                try {
                    ccs.getConfigManager().checkIsObjectInUse(uv);
                } catch (RemoveException re) {
                    log.info("Error while attempting remove user " + userNameToRemove + " " + re);
                    throw re;
                } catch (RemovingObjectIsInUseException re) {
                    log.info("Error while attempting remove user " + userNameToRemove + " " + re);
                    throw re;
                }

                // Skill group ids are collected while the user still exists. After commit,
                // updateSkillsOnRemovingUser uses them to refresh those groups in the cache.
                for (UserSkillLevelValue v : uv.getUserSkillLevels()) {
                    updatedSkills.add(v.getUserGroupId());
                }

                // A logged-in user is logged out first, with "*" as the role argument. saveUser,
                // by contrast, logs out once per removed role.
                if (ccs.getUserSessionManager().isUserLoggedIn(uv.getId())) {
                    ccs.getUserSessionManager().logoutUser(userNameToRemove, "*", true, -6L, 1L);
                }
                //check nice license before removing
                agentGroups = userLocal.getAgentGroupValues();
                // The agent groups and the license delta are both read from the user's current
                // state before the row goes. They are applied only after commit.
                niceLicenseDelta = ccs.getNiceLicenseManager().checkLicensesBeforeRemovingUser(uv);

                //reassign sum schedules of the removed user
                Collection<AppScheduleLocal> appSchedules = AppScheduleUtil.getLocalHome(ccs.getPartitionId()).getByPartitionType(ccs.getPartitionId(), AppType.SUM.number());
                sumSchedules = new ArrayList<>();
                // Each SUM schedule owned by the removed user is handed to the user id carried in
                // roleId. The schedule's new state is kept for the cache update after commit.
                for (AppScheduleLocal appScheduleL : appSchedules) {
                    if (uv.getId().equals(appScheduleL.getUserId())) {
                        appScheduleL.setUserId(roleId.getUserId());

                        sumSchedules.add(SumDBUtils.instance().getSchedule(appScheduleL));
                    }
                }
                //removing report distribution schedule if necessary
                Collection<AppScheduleLocal> reportSchedules = AppScheduleUtil.getLocalHome(ccs.getPartitionId()).getByPartitionType(ccs.getPartitionId(), AppType.REPORTS.number());
                // Report schedules of the user are not deleted. They are marked DELETED and their
                // next run time is set to 0.
                for (AppScheduleLocal appScheduleL : reportSchedules) {
                    if (uv.getId().equals(appScheduleL.getUserId())) {
                        appScheduleL.setStatus(ScheduleStatus.DELETED.number());
                        appScheduleL.setNextRunTime(0L);
                    }
                }

                //store user alerts and widgets
                UserDumper.get(
                        () -> DBCon.getAppConnection(true),
                        () -> DBCon.getCustomerConnection(ccs.getDBInfo())
                ).dumpAndStoreUserData(userNameToRemove, uv.getId(), source.getUser().getUserId());

                //remove personal report folders and reports
                for (ReportFolderDef folder : ReportDBUtil.getPersonalFoldersForUser(ccs.getDBInfo(), uv.getId())) {
                    try {
                        ReportDBUtil.removeFolderAndReports(ccs.getDBInfo(), folder.getId());
                    } catch (SQLException ex) {
                        log.error("Cannot remove report folder with id=" + folder.getId(), ex);
                    }
                }

                //remove user verint packages info
                removeVerintPackages(uv.getId());


                //remove final user entry
                userMainLocal.remove();

                // The commit comes only after the main user row is removed. An exception at any
                // earlier step leaves the transaction uncommitted.
                tx.commit();
            } catch (ObjectNotFoundException ioe) {
                // Same translation as in createUser: ObjectNotFoundException passes through, and
                // other finder and runtime errors become a generic RemoveException. Exceptions
                // from the steps after the transaction are not covered by these clauses.
                throw ioe;
            } catch (FinderException fe) {
                log.error("FinderException when removing user " + userNameToRemove, fe);
                throw new RemoveException("This feature is temporary unavailable");
            } catch (RuntimeException rte) {
                log.error("RuntimeException when removing user " + userNameToRemove, rte);
                throw new RemoveException("This feature is temporary unavailable");
            }
            //post remove actions

            updateSkillsOnRemovingUser(uv.getId(), updatedSkills);

            //sum schedules
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.SUM_SCHEDULE, sumSchedules);


            //reset licensing for nice
            ccs.getNiceLicenseManager().updateLicensesAfterSaving(niceLicenseDelta);

            //remove avatar
            ccs.getCustomResourcesManager().removeCustomResource(uv.getAvatarResourceId(), true);

            // The user leaves the cache only after skills, schedules, licenses and the avatar have
            // been handled. roleId is passed along with the removal.
            ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.USER, uv.getId(), roleId);

            // A profile the user was assigned to is reloaded and pushed to the cache, so the
            // cached profile reflects the removal. A profile that cannot be found is skipped.
            if (null != uv.getUserProfileKey()) {
                try {
                    UserProfileLocalHome userProfileHome = CustomerLocalHomes.getUserProfileHome(ccs.getPartitionId());
                    UserProfileLocal userProfileLocal = userProfileHome.findByPrimaryKey(uv.getUserProfileKey().getId());
                    UserProfileFullValue userProfileValue = userProfileLocal.getUserProfileFullValue();
                    ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER_PROFILE, userProfileValue);
                } catch (FinderException ignore) {
                }
            }

            // The agent groups the user belonged to are reloaded and pushed to the cache in one
            // batch. Any failure during lookup or update skips the whole batch without failing the
            // removal.
            if (!agentGroups.isEmpty()) {
                Collection<AgentGroupFullValue> updatedAgentsGroups = new ArrayList<AgentGroupFullValue>();
                AgentGroupLocalHome agentGroupHome = AgentGroupUtil.getLocalHome(ccs.getPartitionId());
                try {
                    for (AgentGroupKeyValue agentGroup : agentGroups) {
                        AgentGroupLocal agl = agentGroupHome.findByPrimaryKey(agentGroup.getId());
                        updatedAgentsGroups.add(agl.getAgentGroupFullValue());
                    }

                    ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.AGENT_GROUP, updatedAgentsGroups);
                } catch (Exception ignore) {
                }
            }

        } finally {
            lock.release();
        }

        // Copied into a final local so the lambdas below can capture it.
        final Long userId = uv.getId();

        // Alert and widget rows are deleted on the executor. The dump inside the transaction has
        // already stored them, so the stored copy exists before deletion is scheduled.
        executorService.execute(() -> {
            SupervisorPlusAlertDataUtils.deleteUserAlerts(ccs.getDBInfo(), userId);
        });
        executorService.execute(() -> {
            FdmWidgetSettingsDataUtils.deleteUserItems(ccs.getDBInfo(), userId);
        });

        // These notifications run outside the lock, when the user is already gone from both the
        // database and the cache.
        ccs.getAgentStateManager().onUserRemoved(uv);

        ccs.getRecordingManager().onUserRemoved(userId);

        ccs.getVoicemailManager().onUserRemoved(userId);

        // Verint is told about the deletion in the background, and only if the integration is
        // enabled at this moment.
        if (isASIEnabled()) {
            executorService.execute(() -> {
                VerintSyncClient.afterUserDelete(ccs.getDomainId(), userId);
            });
        }

        ccs.userRemoved(uv);

        if (log.isDebugEnabled()) {
            log.debug("Removed user " + userNameToRemove);
        }

        // The removal event is posted last, after every manager has been told.
        ccs.getEventBus().post(new UserRemovedEvent(uv));

        return userId;
    }

    /**
     * Sets the PIN directly on the entity without starting a transaction or taking a lock. The log
     * shows "null" for a null PIN and an asterisk otherwise, never the PIN itself.
     */
    public void resetUserPin(Long userId, String pin)
            throws FinderException {
        CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, ccs.getDomainId(), false).setPin(pin);
        if (log.isDebugEnabled()) {
            log.debug("PIN for user " + userId + " was successfully reset to " + (null == pin ? "null" : "*"));
        }
    }

    /**
     * Reads the domain config and a shallow_copy of the user on the calling thread, then sends the
     * e-mail on the executor, so the caller never waits on mail delivery.
     */
    private void sendPasswordChangedNotificationEmail(UserValue userValue) {
        DomainConfig domainConfig = ccs.getConfigManager().getDomainConfig();
        UserValue userValueCopy = userValue.shallow_copy();
        executorService.execute(() -> EmailSendingUtil.sendPasswordChangedNotificationEmail(emailSender, userValueCopy, domainConfig, ccs.getDomainId(), Long.valueOf(ccs.getPartitionId())));
    }

    /**
     * Calling the returned action only queues the e-mail. saveUser adds it to its post actions, so
     * nothing is queued unless the transaction committed.
     */
    Collection<Callable<Void>> schedulePasswordChangedNotificationEmail(final UserValue userValue) {
        Callable<Void> action = () -> {
            sendPasswordChangedNotificationEmail(userValue);

            return null;
        };
        return Arrays.asList(action);
    }

    /**
     * Resolves every value for the credentials e-mail on the calling thread, and only the send
     * runs on the executor. A blank full name falls back to the user name, and a blank admin
     * e-mail falls back to the account contact's e-mail. Blank company properties fall back to the
     * company defaults.
     */
    private void sendCredentialsNotificationEmail(UserLocal userLocal, String passwd, UserLocal adminUserLocal) {
        String adminName = adminUserLocal.getFullName();
        String adminEmail = adminUserLocal.getEMail();

        UserLightValue userValue = userLocal.getUserLightValue();
        String userEmail = userValue.getEMail();
        String userName = userValue.getName();

        String fullName_ = userValue.getFullName();
        String fullName = StrUtils.isBlank(fullName_) ? userName : fullName_;

        DomainLocal domain = userLocal.getDomain();
        PartitionLocal partition = domain.getPartition();

        AccountLocal account = partition.getAccount();
        String accountNumber = account.getNum();
        String domainName = domain.getName();

        String fAdminEmail = StrUtils.isBlank(adminEmail) ?
                account.getContact().getEmail() : adminEmail;

        // The properties of the partition's company supply the login URL, support phone and web
        // URL. A missing key yields null and so takes the default below.
        Map<String, String> companyPropertyMap = LocalHomes.getCompanyPropertyHome(false).getCompanyProperties(partition.getCompany().getId());

        String loginURL = companyPropertyMap.get("web.login_URL");
        String phone = companyPropertyMap.get("web.email.phone");
        String webURL = companyPropertyMap.get("web.header.company_URL");

        String fLoginURL = StrUtils.isBlank(loginURL) ? CompanyConstants.DEFAULT_COMPANY_PROPERTIES.get("web.login_URL") : loginURL;
        String fPhone = StrUtils.isBlank(phone) ? CompanyConstants.DEFAULT_COMPANY_PROPERTIES.get("web.email.phone") : phone;
        String fWebURL = StrUtils.isBlank(webURL) ? CompanyConstants.DEFAULT_COMPANY_PROPERTIES.get("web.header.company_URL") : webURL;
        // passwd is whatever saveUser read from the NewPassword attribute. It is null when the
        // save did not change the password.
        executorService.execute(() -> EmailSendingUtil.sendCredentialsNotificationEmail(resourceLoader, emailSender, fLoginURL, fPhone, fWebURL, domainName, fullName, adminName, userEmail, fAdminEmail, userName, passwd, accountNumber));
    }

    /**
     * The admin lookup happens now and the send happens later. When the admin cannot be found, an
     * empty list is returned and saveUser sends no credentials e-mail.
     */
    Collection<Callable<Void>> scheduleCredentialsNotificationEmail(Long adminId, final UserLocal userLocal, final String passwd) {
        Collection<Callable<Void>> postActions = new ArrayList<Callable<Void>>();

        UserLocal adminUserLocal = null;
        try {
            adminUserLocal = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(adminId, ccs.getDomainId(), true);
        } catch (ObjectNotFoundException e) {
            log.error("Can't find admin with id:" + adminId + ". Skip sending credentials email.");
        }
        if (adminUserLocal != null) {
            final UserLocal fAdminUserLocal = adminUserLocal;
            postActions.add(() -> {
                sendCredentialsNotificationEmail(userLocal, passwd, fAdminUserLocal);

                return null;
            });
        }
        return postActions;
    }

    /**
     * A null map means the caller sent no package data, so nothing is written. Database errors are
     * logged, so saveUser keeps going.
     */
    private void saveVerintPackages(Long userId, Map<Integer, Boolean> verintPackages) {
        log.debugf("setVerintPackages(userId=%d, verintPackages=%s", userId, verintPackages);
        if (verintPackages == null) {
            return;
        }
        try {
            setVerintPackages(userId, verintPackages);
        } catch (DatabaseException de) {
            log.error("DatabaseException in saveVerintPackages(userId=" + userId + ", verintPackages=" + verintPackages + ")", de);
        }
    }

    /**
     * Saves as a non-system user with no audit source.
     */
    public void saveUser(UserValue user, Long adminId, String sessionType)
            throws FinderException,
            ExtensionAlreadyInUseByCampaignException,
            ExtensionAlreadyInUseByUserException,
            ExtensionLengthTooSmallException,
            ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException,
            CannotChangeAgentActivityStatusUsedInIvrException,
            CannotRemoveUserRoleUsedInAgentGroupException,
            UserNameAlreadyExistsException,
            NiceLicenseException,
            NiceScreenWrongConfigException,
            ProfileWasChangedException,
            PwdPolicyViolationException,
            DNISAlreadyAssignedException,
            DNISNotFoundException,
            IncorrectFlagsException,
            PhoenixDomainConfigException {
        saveUser(user, adminId, sessionType, false, null);
    }

    /**
     * Same as above, but with an audit source that the password and permission audit entries
     * carry.
     */
    public void saveUser(UserValue user, Long adminId, String sessionType, Source source)
            throws FinderException,
            ExtensionAlreadyInUseByCampaignException,
            ExtensionAlreadyInUseByUserException,
            ExtensionLengthTooSmallException,
            ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException,
            CannotChangeAgentActivityStatusUsedInIvrException,
            CannotRemoveUserRoleUsedInAgentGroupException,
            UserNameAlreadyExistsException,
            NiceLicenseException,
            NiceScreenWrongConfigException,
            ProfileWasChangedException,
            PwdPolicyViolationException,
            DNISAlreadyAssignedException,
            DNISNotFoundException,
            IncorrectFlagsException,
            PhoenixDomainConfigException {
        saveUser(user, adminId, sessionType, false, source);
    }

    /**
     * Recomputes the client run flags from the user's roles and the service's extents flags, and
     * writes them back into the value.
     */
    private void adjustClientRunFlags(UserValue user) {
        user.setFlags(CCUtils.adjustClientRunFlags(user.getFlags(), user.getRoles(), ccs.getExtentsFlags()));
    }

    /**
     * Main save path. It validates the incoming value, then in one transaction checks the name,
     * extension, migration and supervisor rules, licenses and DNIS. It writes the user and the
     * password and diffs roles, profiles and skills against the stored value. Follow-up work is
     * queued as post actions that run after commit, in insertion order, while the lock is still
     * held; the method then sleeps for the configured delay.
     */
    public void saveUser(final UserValue user, Long adminId, String sessionType, boolean isSystemUser, final Source source)
            throws FinderException,
            ExtensionAlreadyInUseByCampaignException,
            ExtensionAlreadyInUseByUserException,
            ExtensionLengthTooSmallException,
            ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException,
            CannotChangeAgentActivityStatusUsedInIvrException,
            CannotRemoveUserRoleUsedInAgentGroupException,
            UserNameAlreadyExistsException,
            NiceLicenseException,
            NiceScreenWrongConfigException,
            ProfileWasChangedException,
            PwdPolicyViolationException,
            DNISAlreadyAssignedException,
            DNISNotFoundException,
            IncorrectFlagsException,
            PhoenixDomainConfigException {

        // Enforced only when assertions are enabled. Otherwise a null user fails with a
        // NullPointerException on the next line.
        assert (null != user) : "user should not be null";

        final long userId = user.getId();

        log.debug("Attempting to save user (id=" + userId + ", name=" + user.getName() + ").");

        // Thrown before the lock and the try block, so this FinderException keeps its own message
        // instead of the generic one.
        if (user.getExtension() == null) {
            throw new FinderException("Please enter a extension");
        }

        // Only domain admin sessions get their flags recomputed from roles. Other sessions keep
        // the flags as sent.
        if ("DomainAdmin".equals(sessionType)) {
            adjustClientRunFlags(user);
        }

        // Also runs before the lock, so an invalid flag combination fails without touching the
        // database.
        validateUserFlags(user.getFlags());

        // The USER lock is held through the transaction and every post action. It is released
        // before the delay at the end.
        Releasable lock = ccs.getDependManager().lock(ObjectType.USER, 15);
        try {
            // Tracks whether anything was written to the read-write main database. It is passed
            // when the after-value is read back and decides whether to wait for replication.
            boolean rwDbUsed = false;

            // Filled inside the transaction and run only after commit. If any exception occurs in
            // the transaction, none of them run.
            Collection<Callable<Void>> postActions = new ArrayList<Callable<Void>>();

            // A non-null NewPassword attribute is the signal to change the password. Null leaves
            // the password untouched.
            String passwd = (String) user.getAttribute("NewPassword");
            try {
                try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
                    // The user is looked up by name, not by id, so a name that belongs to another
                    // user is caught here.
                    UserLocal userLocal = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findByName(user.getName(), ccs.getDomainId(), true);

                    // Compares the incoming id with the key of the row found by name. For example,
                    // saving id 7 under the name alice while alice is row 9 throws; saving row 9
                    // as alice passes.
                    if (!user.getId().equals(userLocal.getPrimaryKey())) {
                        throw new UserNameAlreadyExistsException(user.getName());
                    }
                    // check extension
                    ccs.getExtensionChecker().checkUserExtension(user.getId(), user.getExtension());

                    // init vars
                    UserValue userValueBefore = userLocal.getUserValue(false);
                    // userValueBefore is the stored state used for every before-and-after
                    // comparison below. The incoming value is never compared with the cache.
                    log.debugv("userValueBefore: {0}", userValueBefore);
                    Long userProfileIdBefore = userValueBefore.getUserProfileKey() != null ? userValueBefore.getUserProfileKey().getId() : null;
                    // The old profile comes from the cache and is used only by the permission
                    // audit post action.
                    UserProfileFullValue userProfileBefore = (userProfileIdBefore != null) ? ccs.getObjectsManager().getCache().getUserProfiles().findById(userProfileIdBefore) : null;

                    // phx
                    DomainLocal domainLocal = LocalHomes.getDomainHome(true).findByPrimaryKey(ccs.getDomainId());
                    // Migration rules apply only while the domain is under migration and the save
                    // does not come from a system user.
                    if (domainLocal.getPhoenixMigrationState() > 0 && !isSystemUser) {
                        checkForPhxMigrationConstraints(userValueBefore, user);
                    }

                    // A supervisor session may change only the fields that
                    // checkIfChangesAllowedForSupervisor does not compare. A profile change throws
                    // ProfileWasChangedException, and any other difference throws
                    // IllegalArgumentException.
                    if ("DomainSupervisor".equals(sessionType)) {
                        checkIfChangesAllowedForSupervisor(userValueBefore, user);
                    }

                    // check license
                    EnumMap<NiceLicense, Integer> niceLicenseDelta;

                    // Supervisor sessions skip the license check. The null delta also suppresses
                    // the license update post action.
                    if ("DomainSupervisor".equals(sessionType)) {
                        niceLicenseDelta = null;
                    } else {
                        niceLicenseDelta = ccs.getNiceLicenseManager().checkLicensesBeforeSavingUser(userValueBefore, user);
                    }

                    NiceValidations.checkOsLogin(user, ccs.getObjectsManager().getCache().getUserProfiles());

                    if (log.isDebugEnabled()) {
                        log.debug("Attempting to saveUser " +
                                user + " UserSkillLevels=" + user.getUserSkillLevels() + " AddedUserSkillLevels=" +
                                user.getAddedUserSkillLevels() + " RemovedUserSkillLevels=" + user.getRemovedUserSkillLevels() +
                                " UpdatedUserSkillLevels=" + user.getUpdatedUserSkillLevels() +
                                " OnceAddedUserSkillLevels=" +
                                user.getOnceAddedUserSkillLevels() + " Roles=" +
                                Arrays.toString(user.getRoles()) + " RolesAdded=" +
                                user.getAddedRoles() + " RolesRemoved=" + user.getRemovedRoles() +
                                " RolesUpdated=" +
                                user.getUpdatedRoles() + " RolesOnceAdded=" +
                                user.getOnceAddedRoles() +
                                " UserProfile=" + ((user.getUserProfileKey() != null) ? user.getUserProfileKey().getId() : null) +
                                " NiceFeatures=" + user.getNiceFeatures() +
                                " DnisId=" + user.getDnisId() +
                                " VerintPackages=" + user.getVerintPackages());
                    }

                    // User profile is unassigned: copy its user groups and roles to the user itself
                    if (userValueBefore.getUserProfileKey() != null && user.getUserProfileKey() == null) {
                        // Copies the profile's user groups to the user before the new value is
                        // written.
                        userLocal.copyUserGroupsFromUserProfile();

                        //in case when the user was loaded from cache we would like to replace it with more fresh one from db
                        UserMainLocal userMainLocal = LocalHomes.getUserMainHome(false).findByIdDomainId(user.getId(), ccs.getDomainId());

                        // Compares the individual roles stored in the main table with the roles
                        // the user had before the save.
                        Collection<RoleValue> oldRoleValues = userMainLocal.getIndividualRoleValues();
                        Collection<RoleValue> newRoleValues = Arrays.asList(userValueBefore.getRoles());

                        // Roles are rewritten only if the two collections differ. For example,
                        // stored [Agent] against [Agent, Reporting] differs in size, and same-size
                        // lists with different members fail containsAll. A rewrite marks rwDbUsed.
                        if (newRoleValues.size() != oldRoleValues.size() || !newRoleValues.containsAll(oldRoleValues)) {
                            rwDbUsed = true;
                            userMainLocal = LocalHomes.getUserMainHome(true).findByIdDomainId(user.getId(), ccs.getDomainId());
                            userMainLocal.setIndividualRolesValues(Arrays.asList(userValueBefore.getRoles()));
                        }
                    }

                    //reset dnisId if not Agent
                    if (!CCUtils.checkRoles(user.getRoles(), "Agent")) {
                        user.setDnisId(null);
                    }

                    Long dnisId = user.getDnisId();
                    if (dnisId != null) {
                        // A DNIS id with no DNIS record fails the save.
                        DNISLocal dnisLocal = LocalHomes.getDNISHome(false).findById(dnisId);
                        if (dnisLocal == null) {
                            throw new DNISNotFoundException(dnisId);
                        }
                        Map<Long, Long> dnisIdToCampaignIdMap = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).getDNISIdToCampaignIdMap();
                        Map<Long, Long> dnisIdToUserIdMap = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).getDNISIdToUserIdMap(ccs.getDomainId());
                        // && binds tighter than ||, so the save fails when the DNIS belongs to any
                        // campaign, or to a user other than this one. For example, with DNIS 5
                        // mapped to user 12, user 12 can save and user 13 is rejected.
                        if (dnisIdToCampaignIdMap.get(dnisId) != null ||
                                dnisIdToUserIdMap.get(dnisId) != null && !dnisIdToUserIdMap.get(dnisId).equals(user.getId())) {
                            throw new DNISAlreadyAssignedException(dnisLocal.getName(), dnisIdToCampaignIdMap.get(dnisId), dnisIdToUserIdMap.get(dnisId));
                        }
                    }

                    // setUserValue reports whether it wrote to the read-write database. The |=
                    // keeps any earlier true.
                    rwDbUsed |= userLocal.setUserValue(user);

                    // The password policy and the blacklist are checked before hashing. Any failed
                    // entry aborts the whole save with the list of failures.
                    if (passwd != null) {
                        PwdPolicy policy = ccs.getConfigManager().getPasswordPolicy();
                        Collection<PwdPolicyEntry> fails = PwdVerificator.verify(user.getName(), passwd, policy, ccs.getPasswordBlacklist()::isBlacklisted);
                        if (!fails.isEmpty()) {
                            throw new PwdPolicyViolationException(fails, policy);
                        }
                        // The success audit is deferred to a post action, so it is logged only
                        // after commit.
                        userLocal.hashAndSetPasswordWithoutDupeCheck(passwd);
                        postActions.add(() -> {
                            EventLoggerHolder.log(logger -> logger.onChangePassword(ccs.getDomainId(), source, User.create(userId, user.getName()), true));
                            return null;
                        });
                        // A new password clears the failed-login counter and any lockout
                        // expiration, which getUserLockoutState reads.
                        userLocal.setFailedLoginCount(0);
                        userLocal.setLockoutExpirationTimestamp(null);

                        // The change notice is sent only if the stored user already had an e-mail
                        // address.
                        if (userValueBefore.getEMail() != null) {
                            postActions.addAll(schedulePasswordChangedNotificationEmail(user));
                        }
                    }

                    // Verint package rows are written here. Errors are logged rather than thrown,
                    // so they never abort the save.
                    saveVerintPackages(userId, user.getVerintPackages());

                    if (isASIEnabled()) {
                        postActions.add(() -> {
                            log.debug("post action: Verint sync after user save");

                            VerintSyncClient.afterUserSave(ccs.getDomainId(), userId);
                            return null;
                        });
                    }

                    // Read back from the entity after all writes, passing rwDbUsed. Post actions
                    // work from this stored state, not from the incoming value.
                    UserValue userValueAfter = userLocal.getUserValue(rwDbUsed);

                    // Refreshing the cache is the first post action, so later actions that read
                    // the cached user see the saved state.
                    postActions.add(() -> {
                        com.syratec.cc.objects.ObjectType objectType = com.syratec.cc.objects.ObjectType.USER;
                        ccs.getObjectsManager().update(objectType, userValueAfter);
                        return null;
                    });

                    // True when exactly one of before and after has a profile, or when both have
                    // different ones. For example, profile 3 before and none after refreshes
                    // profile 3 only; 3 before and 4 after refreshes both.
                    if (((null != userValueBefore.getUserProfileKey()) ? 1 : 0)
                            != ((null != userValueAfter.getUserProfileKey()) ? 1 : 0)
                            || ((null != userValueBefore.getUserProfileKey()) && (null != userValueAfter.getUserProfileKey())
                            && !userValueBefore.getUserProfileKey().equals(userValueAfter.getUserProfileKey()))) {
                        if (null != userValueBefore.getUserProfileKey()) {
                            Long userProfileId = userValueBefore.getUserProfileKey().getId();
                            postActions.add(() -> {
                                UserProfileFullValue v1 = CustomerLocalHomes.getUserProfileHome(ccs.getPartitionId()).findByPrimaryKey(userProfileId).getUserProfileFullValue();
                                ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER_PROFILE, v1);
                                return null;
                            });
                        }
                        if (null != userValueAfter.getUserProfileKey()) {
                            Long userProfileId = userValueAfter.getUserProfileKey().getId();
                            postActions.add(() -> {
                                UserProfileFullValue v1 = CustomerLocalHomes.getUserProfileHome(ccs.getPartitionId()).findByPrimaryKey(userProfileId).getUserProfileFullValue();
                                ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER_PROFILE, v1);
                                return null;
                            });
                        }
                    }

                    // Roles held before but not after. They drive the logout post action and the
                    // skill reset below.
                    Set<RoleValue> removedRoles = new HashSet<RoleValue>(Arrays.asList(userValueBefore.getRoles()));
                    removedRoles.removeAll(Arrays.asList(userValueAfter.getRoles()));
                    Set<UserSkillLevelValue> addedGroups = new HashSet<UserSkillLevelValue>();
                    Set<UserSkillLevelValue> changedGroups = new HashSet<UserSkillLevelValue>();
                    Map<Long, UserSkillLevelValue> previousChangedGroups = new HashMap<Long, UserSkillLevelValue>();
                    // Diffs skills by user group id. Equal entries are dropped, and a changed
                    // level goes to changedGroups with its old value kept. A new id goes to
                    // addedGroups, and ids left in oldGroups are removals. For example, before
                    // {g1:1, g2:2} and after {g1:3, g4:1} give changed g1, added g4 and removed
                    // g2.
                    HashMap<Long, UserSkillLevelValue> oldGroups = new HashMap<Long, UserSkillLevelValue>();
                    for (UserSkillLevelValue v : userValueBefore.getUserSkillLevels()) {
                        oldGroups.put(v.getUserGroupId(), v);
                    }
                    for (UserSkillLevelValue v : userValueAfter.getUserSkillLevels()) {
                        Long id = v.getUserGroupId();
                        if (oldGroups.containsKey(id)) {
                            UserSkillLevelValue previousGroup = oldGroups.remove(id);
                            if (!previousGroup.equals(v)) {
                                changedGroups.add(v);
                                previousChangedGroups.put(id, previousGroup);
                            }
                        } else {
                            addedGroups.add(v);
                        }
                    }
                    // Whatever is still in oldGroups had no matching group id after the save.
                    Set<UserSkillLevelValue> removedGroups = new HashSet<UserSkillLevelValue>(oldGroups.values());

                    // no role left that allows skills: drop all user groups unless used in an agent group
                    if (!CCUtils.checkRoles(userValueAfter.getRoles(), "Agent", "DomainSupervisor", "Reporting")) {
                        // Looks through the removed roles for one of the three skill-bearing
                        // roles. The first match decides, and the loop stops there.
                        for (RoleValue rv : removedRoles)
                            if ("Agent".equals(rv.getName()) || "DomainSupervisor".equals(rv.getName()) || "Reporting".equals(rv.getName())) {
                                // Membership in an agent group blocks losing the role. The
                                // exception names the first group found.
                                Collection<AgentGroupKeyValue> agentGroups = userLocal.getAgentGroupValues();
                                if (!agentGroups.isEmpty()) {
                                    throw new CannotRemoveUserRoleUsedInAgentGroupException(userValueAfter, agentGroups.iterator().next(), rv.getName());
                                }
                                // After the groups are reset, the whole skill list of the
                                // after-value counts as removals and any additions are cancelled.
                                userLocal.resetUserGroups();
                                addedGroups.clear();
                                removedGroups.addAll(userValueAfter.getUserSkillLevels());
                                break;
                            }
                    }

                    // Only the change from active to inactive triggers this call, and it runs
                    // inside the transaction rather than as a post action.
                    if (CCUtils.isUserActive(userValueBefore) && !CCUtils.isUserActive(userValueAfter)) {
                        // => true when agent fired
                        ccs.getConfigManager().onUserGoesInactive(userValueAfter);
                    }

                    // A stored value without an e-mail is treated as a first save. It triggers the
                    // credentials e-mail when the domain enables it, and also the UserAddedEvent
                    // below.
                    if (userValueBefore.getEMail() == null && ccs.getConfigManager().getDomainConfig().getSendInitialEmail()) {
                        postActions.addAll(scheduleCredentialsNotificationEmail(adminId, userLocal, passwd));
                    }

                    // Only for a logged-in user: each removed role ends that role's session, and a
                    // user who still has the Agent role receives a new UserInfo.
                    postActions.add(() -> {
                        log.debug("post action: Checking roles");
                        if (ccs.getUserSessionManager().isUserLoggedIn(userId)) {
                            for (RoleValue rv : removedRoles) {
                                ccs.getUserSessionManager().logoutUser(
                                        userValueAfter.getName(), rv.getName(), true, -6L, 0L);
                            }
                            if (CCUtils.checkRoles(userValueAfter.getRoles(), "Agent")) {
                                UserProfileKeyValue upKey = userValueAfter.getUserProfileKey();
                                UserProfileFullValue up =
                                        (upKey == null) ? null : ccs.getObjectsManager().getCache().getUserProfiles().findById(upKey.getId());

                                UserInfo.UserProfile userProfileInfo = (up == null) ? null : new UserInfo.UserProfile(
                                        up.getFieldViews(),
                                        up.getUseFieldViews(),
                                        up.getCanSeeOtherSessions(),
                                        up.getCanPerformCRMLookup(),
                                        up.getCrmCriteria(),
                                        up.getFlags(),
                                        up.getForceLoggingUntil()
                                );

                                // Unlike getUserInfo, this UserInfo takes the SCC configuration
                                // and forced-logging time from the user value itself, with the
                                // profile snapshot attached alongside.
                                agentMessenger.userUpdated(
                                        userId,
                                        new UserInfo(
                                                userValueAfter.getFlags(),
                                                userValueAfter.getSccConfig(),
                                                userProfileInfo,
                                                userValueAfter.getLocaleId(),
                                                userValueAfter.getForceLoggingUntil()
                                        )
                                );
                            }
                        }
                        return null;
                    });

                    // The agent state manager is told about every save, whether or not anything
                    // relevant changed.
                    postActions.add(() -> {
                        ccs.getAgentStateManager().onUserUpdated(userValueAfter);
                        return null;
                    });

                    // Monitoring by this user is stopped when the user has the DomainSupervisor
                    // role and flag index 31 is unset.
                    postActions.add(() -> {
                        log.debug("post action: Stopping monitoring by supervisor if necessary");
                        if (CCUtils.checkRoles(userValueAfter.getRoles(), "DomainSupervisor") &&
                                FlagsUtil.isNotSet(userValueAfter.getFlags(), 31)) {
                            ccs.getMonitorManager().stopMonitoringBySupervisor(userValueAfter.getId());
                        }
                        return null;
                    });

                    // Queued only when the diff found something. The action updates the groups in
                    // its own joinable transaction and then posts skill events.
                    if (!addedGroups.isEmpty() || !removedGroups.isEmpty() || !changedGroups.isEmpty()) {
                        postActions.add(() -> {
                            log.debug("post action: Updating skills");
                            Transaction tx1 = TransactionUtils.beginJoinableTransaction();
                            try {
                                updateSkills(userId, t(addedGroups), t(removedGroups), t(changedGroups));
                                tx1.commit();
                            } finally {
                                tx1.end();
                            }
                            // Events are posted only after the skill transaction commits. A failed
                            // update skips them, because the exception leaves the action first.
                            notifyAboutSkillChanges(user, userId, addedGroups, changedGroups, previousChangedGroups, removedGroups);
                            return null;
                        });
                    }

                    // Runs after the skill action when one was queued, so the ACD manager is told
                    // after the groups are updated.
                    postActions.add(() -> {
                        log.debug("post action: Updating user by ACD");
                        ccs.getACDManager().onUserUpdated(userValueAfter);
                        return null;
                    });

                    // Null for supervisor sessions; see the license check above.
                    if (niceLicenseDelta != null) {
                        postActions.add(() -> {
                            log.debug("post action: Updating nice licenses");
                            ccs.getNiceLicenseManager().updateLicensesAfterSaving(niceLicenseDelta);
                            return null;
                        });
                    }

                    // Compares effective permissions before and after, each built from the user,
                    // its profile, the extents flags and the tenant features. Nothing is logged
                    // when no permission changed. Any profile refresh actions queued above have
                    // already run when the after-profile is read from the cache.
                    postActions.add(() -> {
                        EventLoggerHolder.log(logger -> {
                            log.debug("post action: Preparing event user permission changed");
                            long extentsFlags = ccs.getExtentsFlags();
                            Set<TenantFeature> tenantFeatures = ccs.getPartitionLocal().getTenantFeaturesSet();
                            UserProfileFullValue userProfileAfter = userValueAfter.getUserProfileKey() != null ?
                                    ccs.getObjectsManager().getCache().getUserProfiles().findById(userValueAfter.getUserProfileKey().getId()) :
                                    null;
                            UserData userDataBefore = UserData.createFrom(extentsFlags, userValueBefore, userProfileBefore, tenantFeatures);
                            UserData userDataAfter = UserData.createFrom(extentsFlags, userValueAfter, userProfileAfter, tenantFeatures);
                            Map<UserPermission, Boolean> changedPerms =
                                    UserPermission.getChangedPermissions(userDataBefore, userDataAfter);
                            if (!changedPerms.isEmpty()) {
                                Collection<com.syratec.audit.event.logger.UserPermission> convPerms = getUserPermissions(changedPerms);

                                logger.onUserPermissionChanged(ccs.getDomainId(), source,
                                        User.create(userId, user.getName()), convPerms);
                            }
                        });
                        return null;
                    });

                    // Follows the first-save rule: no stored e-mail posts a UserAddedEvent with
                    // the after-value, otherwise a UserChangedEvent with both values.
                    postActions.add(() -> {
                        String eMail = userValueBefore.getEMail();
                        if (eMail == null) {

                            ccs.getEventBus().post(new UserAddedEvent(userValueAfter));
                        } else {
                            ccs.getEventBus().post(new UserChangedEvent(userValueBefore, userValueAfter));
                        }
                        return null;
                    });
                    // Any exception before this commit skips all post actions and reaches the
                    // catch below.
                    tx.commit();
                    if (log.isDebugEnabled()) {
                        log.debug("Commited transaction on saving user " + user);
                        log.debug("User value after saving - " + userValueAfter);
                    }
                }
            } catch (Exception e) {
                // A failed attempt is audited only when a password change was requested. The
                // original exception is then rethrown, and Java's precise rethrow keeps the
                // declared exception types.
                if (passwd != null) {
                    // audit failed password change attempt
                    EventLoggerHolder.log(logger -> {
                        logger.onChangePassword(ccs.getDomainId(), source, User.create(userId, user.getName()), false);
                    });
                }
                throw e;
            }

            // The replication wait follows only writes to the read-write database, and comes
            // before the post actions refresh caches.
            if (rwDbUsed) {
                boolean isRW2ROReplicaOk = ReplicationUtils.waitMainDBRWToROReplication();
                if (!isRW2ROReplicaOk) {
                    final Exception e = new Exception("It seems there is a problem with replication Main DB RW -> Main DB RO, there can be problems with the user '" + user.getName() + '\'');
                    log.warn("Replication problems", e);
                }
            }

            // Post actions run in insertion order. A failure is logged and the rest still run, so
            // the save itself cannot fail at this stage.
            for (Callable<Void> action : postActions) {
                try {
                    action.call();
                    log.debug("post action finished");
                } catch (Exception e) {
                    log.error("Error when processing postAction: " + e.getMessage(), e);
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("Saved user " + userId);
            }
        } catch (ObjectNotFoundException ioe) {
            // Outer translation: ObjectNotFoundException passes through unchanged. Other
            // FinderExceptions and runtime errors, including the IllegalArgumentException from the
            // supervisor check, become a generic FinderException. Exceptions that are neither pass
            // through unchanged.
            throw ioe;
        } catch (FinderException fe) {
            log.error("FinderException when saving user " + user.getName(), fe);
            throw new FinderException("This feature is temporary unavailable");
        } catch (RuntimeException rte) {
            log.error("RuntimeException when saving user " + user.getName(), rte);
            throw new FinderException("This feature is temporary unavailable");
        } finally {
            lock.release();
        }

        // The pause comes after the lock is released, so it does not block other saves, though the
        // caller still waits the full delay.
        sleep(Long.getLong(SAVE_USER_DELAY_NANE, SAVE_USER_DEFAULT_DELAY));
    }

    /**
     * Posts one event per group: removals first, then changes with old and new levels, then
     * additions. Each event names the user from the incoming value.
     */
    private void notifyAboutSkillChanges(UserValue user, long userId,
            Set<UserSkillLevelValue> addedGroups,
            Set<UserSkillLevelValue> changedGroups,
            Map<Long, UserSkillLevelValue> previousChangedGroups,
            Set<UserSkillLevelValue> removedGroups) {
        for (UserSkillLevelValue userGroup : removedGroups) {
            ccs.getEventBus().post(
                    new UserSkillRemovedEvent(
                            new UserSkillValue(
                                    userGroup.getUserGroupId(),
                                    userGroup.getUserGroupName(),
                                    userId,
                                    user.getName(),
                                    userGroup.getLevel()
                            )
                    )
            );
        }
        for (UserSkillLevelValue userGroup : changedGroups) {
            // Every changed group has a previous entry, because both collections are filled in the
            // same branch of the diff.
            UserSkillLevelValue previousUserGroup = previousChangedGroups.get(userGroup.getUserGroupId());
            ccs.getEventBus().post(
                    new UserSkillChangedEvent(
                            new UserSkillValue(
                                    previousUserGroup.getUserGroupId(),
                                    previousUserGroup.getUserGroupName(),
                                    userId,
                                    user.getName(),
                                    previousUserGroup.getLevel()
                            ),
                            new UserSkillValue(
                                    userGroup.getUserGroupId(),
                                    userGroup.getUserGroupName(),
                                    userId,
                                    user.getName(),
                                    userGroup.getLevel()
                            )
                    )
            );
        }
        for (UserSkillLevelValue userGroup : addedGroups) {
            ccs.getEventBus().post(
                    new UserSkillAddedEvent(
                            new UserSkillValue(
                                    userGroup.getUserGroupId(),
                                    userGroup.getUserGroupName(),
                                    userId,
                                    user.getName(),
                                    userGroup.getLevel()
                            )
                    )
            );
        }
    }

    /**
     * Maps skill entries to their group ids. The order follows the set's iteration order.
     */
    private ArrayList<Long> t(Set<UserSkillLevelValue> uslv) {
        return uslv.stream()
                .map(UserSkillLevelValue::getUserGroupId)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Delays of zero or less return at once. An interruption is logged and ends the pause early.
     */
    void sleep(long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                log.error("Interrupted", e);
            }
        }
    }

    /**
     * Converts changed permissions to audit records. The result is a lazy Guava view, so the
     * mapping runs again each time it is iterated. A role with no audit counterpart of the same
     * name is passed as null instead of failing.
     */
    @NotNull
    private Collection<com.syratec.audit.event.logger.UserPermission> getUserPermissions(Map<UserPermission, Boolean> changedPerms) {
        return Collections2.transform(changedPerms.entrySet(), entry -> {
            UserRole auditRole = null;
            if (entry.getKey().getUserRole() != null) {
                try {
                    // Matches by enum constant name. An IllegalArgumentException from valueOf
                    // means there is no match.
                    auditRole = UserRole.valueOf(entry.getKey().getUserRole().name());
                } catch (IllegalArgumentException ignore) {
                }
            }
            return new com.syratec.audit.event.logger.UserPermission(entry.getKey().getTextName(), entry.getValue(), auditRole);
        });
    }


    /**
     * Validates user's flags.
     *
     * @param flags user's flags
     * @throws IncorrectFlagsException if user's flags are incorrect
     */
    private static void validateUserFlags(boolean[] flags) throws IncorrectFlagsException {
        // Following the message, index 16 is must-change-password and index 17 is
        // can-change-password. An array of 16 entries or fewer throws
        // ArrayIndexOutOfBoundsException on this line.
        if (flags[16] && !flags[17]) {
            throw new IncorrectFlagsException(
                    "Flag \"User Must Change Password on Next Login\" can't be set when flag \"User Can Change Password\" is unset.",
                    IncorrectFlagsException.FailReason.MUST_CHANGE_PWD_WITHOUT_CAN_CHANGE_PWD);
        }
    }

    /**
     * Reloads each group the removed user belonged to and pushes them to the cache in one update.
     * A group that cannot be found throws, and then no group is updated.
     */
    void updateSkillsOnRemovingUser(Long userId, Collection<Long> updatedSkills) throws FinderException {
        log.debug("Update skills on removing user: " + userId);

        UserGroupLocalHome ugLH = CustomerLocalHomes.getUserGroupHome(ccs.getPartitionId());

        Collection<UserGroupFullValue> updList = new ArrayList<>();
        for (Long ugId : updatedSkills) {
            UserGroupFullValue ugfv = ugLH.findById(ccs.getDomainId(), ugId).getUserGroupFullValue();
            updList.add(ugfv);
        }

        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.SKILL, updList);
    }

    /**
     * Reloads the affected groups in removed, added, changed order and updates the cache with them
     * in one call. Before that it publishes two agent messages: type 20 with the removed ids and
     * type 19 with the added ids. Changed groups appear only in the cache update.
     */
    void updateSkills(Long userId, ArrayList<Long> addedGroups, ArrayList<Long> removedGroups, ArrayList<Long> changedGroups) throws FinderException {
        log.debug("Updating skills for user: " + userId);

        UserGroupLocalHome ugLH = CustomerLocalHomes.getUserGroupHome(ccs.getPartitionId());

        Collection<UserGroupFullValue> updList = new ArrayList<>();
        for (Long ugId : removedGroups) {
            UserGroupFullValue ugfv = ugLH.findById(ccs.getDomainId(), ugId).getUserGroupFullValue();
            updList.add(ugfv);
        }
        for (Long ugId : addedGroups) {
            UserGroupFullValue ugfv = ugLH.findById(ccs.getDomainId(), ugId).getUserGroupFullValue();
            updList.add(ugfv);
        }
        for (Long ugId : changedGroups) {
            UserGroupFullValue ugfv = ugLH.findById(ccs.getDomainId(), ugId).getUserGroupFullValue();
            updList.add(ugfv);
        }

        // Both messages are published before the cache update, even when one of the lists is
        // empty.
        ccs.getPublishingService().publishMessage(new AgentMessage(20, userId, removedGroups));
        ccs.getPublishingService().publishMessage(new AgentMessage(19, userId, addedGroups));
        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.SKILL, updList);
    }

    /**
     * Lets a supervisor's save through only if the name, flags from index 14 up, name fields,
     * extension, e-mails, start date, roles, profile, NICE features and OS login all match the
     * stored value. Flag indices below 14 and any other field may differ.
     */
    private void checkIfChangesAllowedForSupervisor(UserValue userValueBefore, UserValue user)
            throws ProfileWasChangedException {
        if (log.isDebugEnabled()) {
            log.debug("checkIsChangesAllowedForSupervisor:\n" +
                    "UserValue before:\n" + userValueBefore + "\n" +
                    "UserValue:\n" + user);
            log.debug("Roles before: " + userValueBefore.getVccRoles());
            log.debug("Roles: " + user.getVccRoles());
        }
        // Accumulates equality. Once it is false, later comparisons short-circuit, except the
        // profile check, which throws on its own.
        boolean lEquals = true;

        if (user.getName() == null) {
            lEquals = lEquals && (userValueBefore.getName() == null);
        } else {
            lEquals = lEquals && user.getName().equals(userValueBefore.getName());
        }
        // The length check must come before the loop: when the lengths differ, lEquals is already
        // false and the loop never indexes past the shorter array.
        lEquals = lEquals && (user.getFlags().length == userValueBefore.getFlags().length);
        // Compares from the last flag down to index 14. For example, 40 flags compare indices 39
        // to 14 and leave 0 to 13 free.
        for (int i = user.getFlags().length - 1; lEquals && i >= 14; i--) {
            lEquals = lEquals && (user.getFlags()[i] == userValueBefore.getFlags()[i]);
        }
        if (user.getFirstName() == null) {
            lEquals = lEquals && (userValueBefore.getFirstName() == null);
        } else {
            lEquals = lEquals && user.getFirstName().equals(userValueBefore.getFirstName());
        }
        if (user.getLastName() == null) {
            lEquals = lEquals && (userValueBefore.getLastName() == null);
        } else {
            lEquals = lEquals && user.getLastName().equals(userValueBefore.getLastName());
        }
        if (user.getFullName() == null) {
            lEquals = lEquals && (userValueBefore.getFullName() == null);
        } else {
            lEquals = lEquals && user.getFullName().equals(userValueBefore.getFullName());
        }
        if (user.getExtension() == null) {
            lEquals = lEquals && (userValueBefore.getExtension() == null);
        } else {
            lEquals = lEquals && user.getExtension().equals(userValueBefore.getExtension());
        }
        if (user.getEMail() == null) {
            lEquals = lEquals && (userValueBefore.getEMail() == null);
        } else {
            lEquals = lEquals && user.getEMail().equals(userValueBefore.getEMail());
        }
        lEquals = lEquals &&
                ((user.getVmCcEmail() == null) ? (userValueBefore.getVmCcEmail() == null) : user.getVmCcEmail().equals(userValueBefore.getVmCcEmail()));
        if (user.getStartDate() == null) {
            lEquals = lEquals && (userValueBefore.getStartDate() == null);
        } else {
            lEquals = lEquals && user.getStartDate().equals(userValueBefore.getStartDate());
        }
        if (user.getRoles() == null) {
            lEquals = lEquals && (userValueBefore.getRoles() == null);
        } else {
            // Role arrays match if they are equal in order, or if they have the same length and
            // the same members as sets. For example, [A, B] against [B, A] passes.
            boolean rolesEqual = Arrays.equals(user.getRoles(), userValueBefore.getRoles());
            if (!rolesEqual && user.getRoles().length == userValueBefore.getRoles().length) {
                rolesEqual =
                        new HashSet<RoleValue>(Arrays.asList(user.getRoles())).equals(
                                new HashSet<RoleValue>(Arrays.asList(userValueBefore.getRoles())));
                if (rolesEqual) {
                    log.debug("Gotcha! Roles order changed.");
                }
            }
            lEquals = lEquals && rolesEqual;
        }
        // Any profile change fails with ProfileWasChangedException, carrying the old and new
        // profile names (null for no profile), before the accumulated result is checked.
        if (user.getUserProfileKey() == null) {
            if (userValueBefore.getUserProfileKey() != null) {
                throw new ProfileWasChangedException(userValueBefore.getUserProfileKey().getName(), null);
            }
        } else {
            if (!user.getUserProfileKey().equals(userValueBefore.getUserProfileKey())) {
                if (userValueBefore.getUserProfileKey() != null) {
                    throw new ProfileWasChangedException(
                            userValueBefore.getUserProfileKey().getName(),
                            user.getUserProfileKey().getName());
                }
                throw new ProfileWasChangedException(null, user.getUserProfileKey().getName());
            }
        }

        if (user.getNiceFeatures() == null) {
            lEquals = lEquals && (userValueBefore.getNiceFeatures() == null);
        } else {
            lEquals = lEquals && (user.getNiceFeatures().equals(userValueBefore.getNiceFeatures()));
        }

        if (user.getOsLogin() == null) {
            lEquals = lEquals && userValueBefore.getOsLogin() == null;
        } else {
            lEquals = lEquals && user.getOsLogin().equals(userValueBefore.getOsLogin());
        }

        // Any other difference ends in IllegalArgumentException, which saveUser's outer handler
        // turns into the generic FinderException.
        if (!lEquals) {
            throw new IllegalArgumentException("Somewhere at checkIsChangesAllowedForSupervisor()");
        }
    }

    /**
     * Applies restrictions based on the user's migration state. A state below 1 imposes nothing. A
     * state of 1 or more forbids changing the profile or the role set, and a state above 1 also
     * requires identical general properties.
     */
    static void checkForPhxMigrationConstraints(UserValue oldUserValue, UserValue newUserValue) throws PhoenixDomainConfigException {
        final PhoenixDomainConfigException newPhoenixDomainConfigException = new PhoenixDomainConfigException("Domain is under authentication migration");

        if (oldUserValue.getPhoenixMigrationState().getState() < 1) {
            return;
        }

        if (!Objects.equals(oldUserValue.getUserProfileKey(), newUserValue.getUserProfileKey())) {
            throw newPhoenixDomainConfigException;
        }

        // Roles are compared as sets, so reordering alone passes.
        Set<RoleValue> oldRoleSet = new HashSet<>(oldUserValue.getRolesList());
        Set<RoleValue> newRoleSet = new HashSet<>(newUserValue.getRolesList());
        if (!oldRoleSet.equals(newRoleSet)) {
            throw newPhoenixDomainConfigException;
        }

        if (oldUserValue.getPhoenixMigrationState().getState() > 1 &&
                !oldUserValue.isGeneralPropertiesIdentical(newUserValue)) {
            throw newPhoenixDomainConfigException;
        }
    }

    /**
     * Reloads every member of the removed skill group from the database and pushes them all to the
     * cache in one update. A user that fails to load is logged and left out, so the others are
     * still updated.
     */
    public void onSkillGroupRemoved(UserGroupKeyValueWithUserIds userGroupKeyValueWithUserIds) {
        Collection<UserValue> affectedUsers = new ArrayList<UserValue>();
        UserLocalHome home = CustomerLocalHomes.getUserHome(ccs.getPartitionId());
        for (Long userId : userGroupKeyValueWithUserIds.getUserIds()) {
            try {
                affectedUsers.add(home.getValueById(userId, ccs.getDomainId()));
            } catch (Exception e) {
                log.error("onSkillGroupRemoved, group name=" + userGroupKeyValueWithUserIds.getName() + ", user not found: " + userId, e);
            }
        }
        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER, affectedUsers);
    }

    /**
     * Sets or clears a user's SAML federation id, storing an empty string as null. Only an actual
     * change is audited and posted as an event. A database constraint violation surfaces as
     * FederationIdAlreadyExistsException.
     */
    public void setUserFederationId(Long userId, String federationId, boolean isSystemUser, final Source source)
            throws FinderException, FederationIdAlreadyExistsException, PhoenixDomainConfigException {
        String nullableFederationId = federationId != null && "".equals(federationId) ? null : federationId;
        // Starts empty, so the exception message has a value if the lookup fails before the name
        // is read.
        String userName = "";
        try {
            UserLocal ul = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, ccs.getDomainId(), false);
            userName = ul.getName();
            String oldFederationId = ul.getSamlFederationId();

            DomainLocal domainLocal = LocalHomes.getDomainHome(true).findByPrimaryKey(ccs.getDomainId());
            // During domain migration, a non-system caller cannot change the id of a user whose
            // own migration state is above 0. Setting the same value again is allowed.
            if (domainLocal.getPhoenixMigrationState() > 0
                    && !isSystemUser) {
                if (ul.getPhoenixMigrationState().getState() > 0 &&
                        !Objects.equals(oldFederationId, nullableFederationId)) {
                    throw new PhoenixDomainConfigException("Domain is under authentication migration");
                }
            }

            ul.setSamlFederationId(nullableFederationId);
            // Compared after normalisation, so an empty string in place of null counts as no
            // change. For example, old null and new empty string produce no audit and no event.
            if (!Objects.equals(oldFederationId, nullableFederationId)) {
                // Audits
                final User user = User.create(userId, userName);
                EventLoggerHolder.log(logger -> logger.onFederationIdChanged(ccs.getDomainId(),
                        source, user,
                        oldFederationId, nullableFederationId));
                ccs.getEventBus().post(
                        new UserFederationIdChangedEvent(
                                new UserFederationIdValue(userId, userName, oldFederationId),
                                new UserFederationIdValue(userId, userName, nullableFederationId)
                        )
                );
            }
        } catch (EJBException e) {
            // Walks the whole cause chain. Any ConstraintViolationException in it means a
            // duplicate federation id; otherwise the message of the deepest cause becomes a
            // FinderException.
            Throwable t = null;
            Throwable t2 = null;
            boolean isConstraintViolation = false;
            for (t = e.getCause(); t != null; t = t.getCause()) {
                if (t instanceof ConstraintViolationException) {
                    isConstraintViolation = true;
                }
                t2 = t;
            }
            if (isConstraintViolation) {
                // The exception reports the id as passed in, before the empty-string
                // normalisation.
                throw new FederationIdAlreadyExistsException(userName, federationId);
            }
            throw new FinderException(t2.getMessage());
        }
    }

    /**
     * setUserFederationId stores an empty id as null, so a cleared id reads back as null.
     */
    public String getUserFederationId(Long userId) throws FinderException {
        return CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, ccs.getDomainId(), false).getSamlFederationId();
    }

    /**
     * Returns null for a null id, and an empty string when no screen-recording row exists.
     * Otherwise it returns the external employee ident of the first row. Database errors become a
     * RemoteException carrying only the message.
     */
    public String getVerintScreenRecordingIdent(Long userId) throws RemoteException {
        if (userId == null) {
            return null;
        }

        try {
            VerintDataSourceIdentTableImpl table =
                    new VerintDataSourceIdentTableImpl(ccs.getCustomerInfo().getDBInfo());
            List<VerintDataSourceIdent> idents = table.getScreenRecordingIdent(userId);
            if (idents.isEmpty()) {
                return "";
            } else {
                return idents.get(0).getExternalEmpIdent();
            }
        } catch (DatabaseException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Creates or updates a user's screen-recording ident. A non-empty value is first checked
     * against other users, and only those present in the cache count as duplicates. With no
     * existing row, one is created with data source code S; otherwise every existing row gets the
     * new value. Format and database errors become a RemoteException.
     */
    public void setVerintScreenRecordingIdent(Long userId, String screenRecordingIdent)
            throws VerintDuplicateIdentifierException, RemoteException {
        if (userId == null) {
            return;
        }

        VerintDataSourceIdentTableImpl table = getVerintDataSourceIdentTableImpl();
        try {
            // An empty ident skips the duplicate check.
            if (!StrUtils.isEmpty(screenRecordingIdent)) {
                List<Long> userIds = table.getUsersByScreenRecordingIdent(userId, screenRecordingIdent);
                @SuppressWarnings({"unchecked"})
                CCObjectsCache cache = ccs.getObjectsManager().getCache();

                for (Long foundUserId : userIds) {
                    UserValue user = cache.getUsers().findById(foundUserId);
                    // Ids not in the cache are ignored, so only users known to the cache block the
                    // value.
                    if (user != null) {
                        throw new VerintDuplicateIdentifierException(user.getName());
                    }
                }
            }

            List<VerintDataSourceIdent> idents = table.getScreenRecordingIdent(userId);
            if (idents.isEmpty()) {
                VerintDataSourceIdent ident = new VerintDataSourceIdent();
                ident.setUserId(userId);
                ident.setDataSourceCode("S"); // Screen recording
                ident.setExternalEmpIdent(screenRecordingIdent);
                // validate may throw VerintFormatException before anything is written for this
                // row.
                ident.validate();
                table.create(ident);
            } else {
                // Rows are updated one at a time. A failure stops the loop, and rows already
                // updated stay changed.
                for (VerintDataSourceIdent ident : idents) {
                    ident.setExternalEmpIdent(screenRecordingIdent);
                    ident.validate();
                    table.update(ident);
                }
            }
        } catch (DatabaseException | VerintFormatException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Package-visible factory that builds a new table accessor on the customer database on each
     * call. setVerintScreenRecordingIdent gets its table here.
     */
    VerintDataSourceIdentTableImpl getVerintDataSourceIdentTableImpl() {
        return new VerintDataSourceIdentTableImpl(ccs.getCustomerInfo().getDBInfo());
    }

    /**
     * Maps every package enabled for the tenant to whether the user has it. All start as false,
     * and stored packages set theirs to true. replace changes only existing keys, so stored
     * packages the tenant no longer has are dropped. For example, enabled {1, 2, 3} and stored {2,
     * 5} give {1=false, 2=true, 3=false}.
     */
    public Map<Integer, Boolean> getVerintPackages(Long userId)
            throws DatabaseException {
        log.debug("getVerintPackages(userId=" + userId + ")");
        Map<Integer, Boolean> result = new HashMap<Integer, Boolean>();
        List<Integer> packages = VerintPackageUtil.getEnabled(ccs.getPartitionLocal().getTenantFeaturesSet());
        for (Integer i : packages) {
            result.put(i, Boolean.FALSE);
        }

        // A null or zero id returns the all-false map without reading the user table.
        if (userId == null || userId == 0) {
            return result;
        }

        VerintPackageUserTableImpl userAccount = new VerintPackageUserTableImpl(ccs.getCustomerInfo().getDBInfo());
        for (Integer i : userAccount.getVerintPackages(userId)) {
            result.replace(i, Boolean.TRUE);
        }
        return result;
    }

    /**
     * Writes each entry of the given map and posts an event with the previous and new maps. The
     * user must be in the cache, and its name labels the event. Previous packages come from the
     * cached value or, when it has none, from the database. The new map in the event is exactly
     * the argument, which may cover only some packages.
     */
    public void setVerintPackages(Long userId, Map<Integer, Boolean> verintPackages)
            throws DatabaseException {
        log.debugf("setVerintPackages(userId=%d, verintPackages=%s", userId, verintPackages);

        UserValue user = ccs.getObjectsManager().getCache().getUsers().findById(userId);
        Map<Integer, Boolean> previousPackages = user.getVerintPackages();
        if (previousPackages == null) {
            previousPackages = getVerintPackages(userId);
        }

        VerintPackageUserTableImpl userAccount = new VerintPackageUserTableImpl(ccs.getCustomerInfo().getDBInfo());
        // Each key is written with its boolean, so false entries are written too rather than
        // skipped.
        for (Map.Entry<Integer, Boolean> v : verintPackages.entrySet()) {
            userAccount.setVerintPackage(userId, v.getKey(), v.getValue());
        }

        ccs.getEventBus().post(
                new UserVerintPackagesChangedEvent(
                        new UserVerintPackagesValue(userId, user.getName(), previousPackages),
                        new UserVerintPackagesValue(userId, user.getName(), verintPackages)
                )
        );
    }

    /**
     * Returns UserLockoutStateValue for user identified by userId.
     * <br>If userId is null, null is returned.
     *
     * @param userId user id
     * @param policy password policy with lockout settings
     * @return UserLockoutStateValue
     * @throws FinderException if the user is not found
     */
    public UserLockoutStateValue getUserLockoutState(Long userId, PwdPolicy policy) throws FinderException {
        if (userId == null) {
            return null;
        }
        UserLocal user = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, ccs.getDomainId(), false);
        Set<String> userRoles = LocalHomes.getUserMainHome(false).findByPrimaryKey(user.getPrimaryKey()).getUserRoles();
        // DomainAdmin users are judged by the admin lockout limit and everyone else by the normal
        // one. Roles come from the main user table.
        Integer lockoutLimit = userRoles.contains("DomainAdmin") ?
                policy.getPolicyEntryValue(PwdPolicyEntry.ADMINLOCKOUT) :
                policy.getPolicyEntryValue(PwdPolicyEntry.LOCKOUT);
        int lockoutDuration = policy.getPolicyEntryValue(PwdPolicyEntry.LOCKOUT_DURATION);
        // A duration of 0 ignores the stored expiration, so such a lock lasts until the
        // failed-login counter is reset, as saveUser does on a password change.
        Long lockoutExpirationTimeStamp = lockoutDuration == 0 ? null : user.getLockoutExpirationTimestamp();
        // Locked when failed logins reach the limit and either the lock never expires or its
        // expiration lies in the future. For example, limit 5, 5 failures, duration 30 and an
        // expiration ten minutes ahead means locked; the same with an expiration in the past means
        // not locked.
        boolean isLocked = user.getFailedLoginCount() >= lockoutLimit &&
                (lockoutDuration == 0 || lockoutExpirationTimeStamp == null || lockoutExpirationTimeStamp > System.currentTimeMillis());
        return new UserLockoutStateValue(lockoutExpirationTimeStamp, isLocked);
    }
}
