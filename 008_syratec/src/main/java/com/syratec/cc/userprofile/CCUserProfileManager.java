/*
 * Creates, updates and removes the user profiles of one call-center domain and carries each change
 * through to the users the profile contains. Every write takes the USER_PROFILE dependency lock
 * and validates inside a joinable transaction. It writes the profile and per-user changes there,
 * and it queues follow-up work as Callables that run only after the transaction has ended, with
 * each failure logged without stopping the rest. A per-call UsersCache holds each user's value
 * from before the change and the value read afterwards. The role and skill differences between
 * them drive usersUpdated. A map from profile ID to CRM field IDs, filled by init and refreshed
 * after each write, lets checkCRMfieldExistsInProfiles refuse to remove fields that are still in
 * use.
 */
package com.syratec.cc.userprofile;

import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.audit.event.logger.UserRole;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AgentGroupKeyValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.cc.interfaces.UserData;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.UserPermission;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.UserProfileLocal;
import com.syratec.cc.interfaces.UserProfileLocalHome;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.VerintUserProfileException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.userprofile.event.UserProfileAddedEvent;
import com.syratec.cc.userprofile.event.UserProfileChangedEvent;
import com.syratec.cc.userprofile.event.UserProfileRemovedEvent;
import com.syratec.cc.userprofile.event.UserProfileVerintPackagesChangedEvent;
import com.syratec.cc.users.event.UserVerintPackagesValue;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.VerintDataSourceIdentTableImpl;
import com.syratec.datamodel.impl.VerintPackageUserProfileTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.messages.AgentMessage;
import com.syratec.messenger.agent.AgentMessageProducer;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.nice.NiceLicense;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.nice.NiceValidations;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.syratec.verint.VerintPackage;
import com.syratec.verint.VerintPackageUtil;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.xml.bind.JAXBException;

import org.jetbrains.annotations.NotNull;

/**
 * One instance serves one CallCenterService. The CRM field map starts empty, so init must run
 * before checkCRMfieldExistsInProfiles can see profiles that already exist.
 */
public class CCUserProfileManager {

    private static final String RCSID = "$Id$";
    private static final Logger LOG = new Logger(CCUserProfileManager.class);

    private final CallCenterService ccs;
    private final UserProfileLocalHome userProfileLH;
    private final UserLocalHome userLH;

    /**
     * Used only by the agent-notification post action that usersUpdated queues.
     */
    private final AgentMessenger agentMessenger;
    // profile ID -> IDs of the CRM fields used in its CRM criteria
    private final Map<Long, Set<Long>> profileCRMFields = new HashMap<Long, Set<Long>>();

    /**
     * The profile and user homes are resolved once from the service's partition ID, while the
     * domain ID is read from ccs again on each lookup.
     */
    public CCUserProfileManager(CallCenterService ccs) {
        this.ccs = ccs;
        this.agentMessenger = new AgentMessageProducer(ccs);
        this.userProfileLH = CustomerLocalHomes.getUserProfileHome(ccs.getPartitionId());
        this.userLH = CustomerLocalHomes.getUserHome(ccs.getPartitionId());
    }

    /**
     * Wraps both arrays as lists so that role and skill arrays can be diffed like collections.
     */
    private static <T> Set<T> makeDiff(T[] oldObjs, T[] newObjs) {
        return makeDiff(Arrays.asList(oldObjs), Arrays.asList(newObjs));
    }

    /**
     * Returns the elements of newObjs that are absent from oldObjs, compared by equals and
     * hashCode, with duplicates collapsed. For example, old {A,B} and new {B,C} give {C}. Callers
     * swap the arguments to get the removed side, so makeDiff(new, old) with the same values gives
     * {A}. An empty newObjs always yields an empty set.
     */
    private static <T> Set<T> makeDiff(Collection<T> oldObjs, Collection<T> newObjs) {
        Set<T> diff = new HashSet<T>(newObjs);
        diff.removeAll(oldObjs);
        return diff;
    }

    /**
     * Seeds the CRM field map from every profile in the objects cache. Profiles that are absent
     * from that cache become known here only after they are written through this manager.
     */
    public void init() {
        Collection<UserProfileFullValue> userProfiles = ccs.getObjectsManager().getCache().getUserProfiles().getValues();
        for (UserProfileFullValue uv : userProfiles) {
            cacheCRMfields(uv);
        }
    }

    /**
     * Returns the ID of the stored profile. Validation, the license check and user snapshots all
     * happen before the entity is created. The objects cache, license counters and event bus are
     * touched only by post actions after commit, and the CRM field map is refreshed last, still
     * under the lock.
     */
    public long create(UserProfileFullValue userProfile, Source source)
        throws NameUniquenessException, CanNotAddUsersToUserProfileException, NiceLicenseException,
               NiceScreenWrongConfigException, VerintUserProfileException {
        LOG.entering("create", new Object[]{userProfile});

        LOG.trace("acquire for lock");
        // Serialises profile writes through the dependency manager. The outer finally releases the
        // lock even when validation, the transaction or a post action throws.
        final Releasable lock = ccs.getDependManager().lock(ObjectType.USER_PROFILE, 14);
        try {
            // The cache is shared by the snapshot step, the diff step and usersUpdated.
            // postActions collects work that must not run inside the transaction.
            UsersCache cache = new UsersCache();
            Collection<Callable<Void>> postActions = new ArrayList<Callable<Void>>();

            LOG.trace("lock is obtained");
            // Joins an enclosing transaction if there is one. tx.end in the finally runs whether
            // or not commit was reached.
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            UserProfileFullValue newUserProfile;
            try {
                // Checks run before any write: name uniqueness first, then the screen-recording
                // configuration. A thrown exception ends the transaction without commit.
                validate(userProfile);

                try {
                    // Loads and caches each member's pre-create value, because UserInfo keeps the
                    // first read as the old value. Diffs taken later therefore compare against the
                    // state before this profile existed. A lookup failure becomes an unchecked
                    // EJBException.
                    for (UserKeyValue v : userProfile.getUsers()) {
                        UserInfo ui = cache.getInfo(v.getId());
                        UserValue oldUserVal = ui.getOldValue();
                    }
                } catch (FinderException e) {
                    throw new EJBException(e);
                }

                // The license delta is computed before saving but applied only by a post action
                // after commit, so a failed save leaves the counters untouched.
                EnumMap<NiceLicense, Integer> niceLicenseDelta =
                    ccs.getNiceLicenseManager().checkLicensesBeforeCreatingUserProfile(userProfile);

                NiceValidations.checkOsLogin(userProfile, ccs.getObjectsManager().getCache().getUsers());

                // The ID used below for the package rows comes from this new entity's primary key.
                UserProfileLocal up = userProfileLH.create(ccs.getDomainId(), userProfile);
                // A null package map means no packages are written. A database failure here is
                // only logged, so the profile can still commit without its package rows.
                if (userProfile.getVerintPackages() != null) {
                    try {
                        setVerintPackages(up.getPrimaryKey(), userProfile.getName(), userProfile.getVerintPackages());
                    } catch (DatabaseException e) {
                        LOG.error("DatabaseException in create while setVerintPackages()", e);
                    }
                }
                // A second read of each member, taken after the entity exists, is diffed against
                // the snapshot. The added and removed sets are stored on the old value, where
                // usersUpdated and updateSkills look for them. For example, old roles {Agent} and
                // new roles {Agent, DomainSupervisor} give added {DomainSupervisor} and removed
                // {}.
                try {
                    for (UserKeyValue v : userProfile.getUsers()) {
                        UserInfo ui = cache.getInfo(v.getId());
                        UserValue oldVal = ui.getOldValue();
                        UserValue newVal = ui.getNewValue(false);
                        oldVal.setRemovedRoles(makeDiff(newVal.getRoles(), oldVal.getRoles()));
                        oldVal.setAddedRoles(makeDiff(oldVal.getRoles(), newVal.getRoles()));

                        oldVal.setRemovedUserSkillLevels(makeDiff(newVal.getUserSkillLevels(), oldVal.getUserSkillLevels()));
                        oldVal.setAddedUserSkillLevels(makeDiff(oldVal.getUserSkillLevels(), newVal.getUserSkillLevels()));
                    }
                } catch (FinderException e) {
                    throw new EJBException(e);
                }
                // Reads the stored value back so that the ID and fields used by the post actions
                // are those that were saved.
                newUserProfile = up.getUserProfileFullValue();

                // A null old profile tells usersUpdated that this is a creation. rwDbUsed is false
                // because create never switches to the read-write home.
                usersUpdated(cache, null, newUserProfile, postActions, false, source);
                cache = null;

                // These actions are appended after those queued by usersUpdated, so per-user work
                // runs before the profile reaches the objects cache, the license counters and the
                // event bus.
                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER_PROFILE, newUserProfile);
                        return null;
                    }
                });
                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        ccs.getNiceLicenseManager().updateLicensesAfterSaving(niceLicenseDelta);
                        return null;
                    }
                });
                postActions.add(() -> {
                    ccs.getEventBus().post(new UserProfileAddedEvent(newUserProfile));
                    return null;
                });

                // If commit throws, the exception leaves before the post-action loop, so none of
                // the queued actions run.
                tx.commit();
                LOG.debug("created user profile: " + newUserProfile);
            } finally {
                tx.end();
            }
            // Runs outside the transaction but still under the lock, in queue order. One action's
            // exception is logged and the next one still runs.
            for (Callable<Void> callable : postActions) {
                try {
                    callable.call();
                } catch (Exception e) {
                    LOG.error("Error on processing postAction: " + e.getMessage(), e);
                }
            }
            // Uses the saved value, because the input may not carry the new ID.
            cacheCRMfields(newUserProfile);
            return newUserProfile.getId();
        } finally {
            lock.release();
        }
    }

    /**
     * Reads a profile under the same lock that the writes take. ObjectNotFoundException reaches
     * the caller when no profile has that ID in this domain.
     */
    public UserProfileFullValue getUserProfileAttributes(long userProfileId) throws ObjectNotFoundException {
        LOG.entering("getUserProfileAttributes", new Object[]{userProfileId});

        LOG.trace("acquire for lock");
        final Releasable lock = ccs.getDependManager().lock(ObjectType.USER_PROFILE, 14);
        try {

            LOG.trace("lock is obtained");
            UserProfileLocal upLocal = userProfileLH.findByIdDomainId(userProfileId, ccs.getDomainId());
            return upLocal.getUserProfileFullValue();
        } finally {
            lock.release();
            LOG.exiting("getUserProfileAttributes");
        }
    }

    /**
     * Replaces the profile's packages when the input carries a map, and a null map leaves them
     * unchanged. The stored packages are read before setVerintPackages overwrites them, which is
     * what lets removed users inherit the old settings. A database error is logged as a warning
     * and the profile update goes on.
     */
    private void updateVerintPackages(UserProfileFullValue userProfile) {
        LOG.debug("update() verintPackages=" + userProfile.getVerintPackages());
        if (userProfile.getVerintPackages() == null) {
            return;
        }
        try {
            Map<Integer, Boolean> verintPackages = getVerintPackages(userProfile.getId());
            if (verintPackages != null) {
                // Users leaving the profile keep the profile's current packages as their own settings.
                for (UserKeyValue v : userProfile.getUsers().getRemoved()) {
                    ccs.getUserManager().setVerintPackages(v.getId(), verintPackages);
                }
            }
            setVerintPackages(userProfile.getId(), userProfile.getName(), userProfile.getVerintPackages());
        } catch (DatabaseException de) {
            LOG.warn("DatabaseException in update() Verint ", de);
        }
    }

    /**
     * Compares the stored profile with the input, checks users and licenses, and moves settings
     * onto users who leave the profile. It saves the profile and packages, diffs every cached
     * user, and queues the post actions. If any removed user's roles were written through the
     * read-write home, it waits for replication before those actions run.
     */
    public void update(final UserProfileFullValue userProfile, Source source)
        throws ObjectNotFoundException, NameUniquenessException, CanNotAddUsersToUserProfileException,
               NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException {

        LOG.entering("update", new Object[]{userProfile});

        Collection<Callable<Void>> postActions = new ArrayList<Callable<Void>>();
        LOG.trace("acquire for lock");
        final Releasable lock = ccs.getDependManager().lock(ObjectType.USER_PROFILE, 14);
        LOG.trace("lock is obtained");
        try {
            // Becomes true only when some removed user's individual roles are rewritten through
            // the read-write home. It then decides which copy of each user is read and whether
            // replication is awaited.
            boolean rwDbUsed = false;
            UsersCache cache = new UsersCache();
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                validate(userProfile);

                // A missing profile raises ObjectNotFoundException, which the catch below rethrows
                // unchanged.
                UserProfileLocal local = userProfileLH.findByIdDomainId(userProfile.getId(), ccs.getDomainId());
                // Taken before setUserProfileFullValue, so it keeps the old roles, groups, flags,
                // features and SCC config that removed users must receive.
                final UserProfileFullValue oldUserProfileVal = local.getUserProfileFullValue();

                // Loads the pre-change value of each user who leaves the profile.
                for (UserKeyValue v : userProfile.getUsers().getRemoved()) {
                    UserInfo ui = cache.getInfo(v.getId());
                    UserValue oldUserVal = ui.getOldValue();
                }
                // Any change of the profile settings that affect users requires re-checking all of its users,
                // otherwise only the newly added ones are checked.
                boolean ensureNewUsersAreCorrect =
                    oldUserProfileVal.getRoles().size() != userProfile.getRoles().size()
                        || !oldUserProfileVal.getRoles().containsAll(userProfile.getRoles())
                        || oldUserProfileVal.getUserGroups().size() != userProfile.getUserGroups().size()
                        || !oldUserProfileVal.getUserGroups().containsAll(userProfile.getUserGroups())
                        || !oldUserProfileVal.getNiceFeatures().equals(userProfile.getNiceFeatures())
                        || !Arrays.equals(oldUserProfileVal.getFlags(), userProfile.getFlags())
                        || (oldUserProfileVal.getSccConfig() == null && userProfile.getSccConfig() != null)
                        || (oldUserProfileVal.getSccConfig() != null
                            && !oldUserProfileVal.getSccConfig().equals(userProfile.getSccConfig()))
                        || !StrUtils.equals(oldUserProfileVal.getName(), userProfile.getName());
                // Role and group lists are compared by size plus containsAll, so reordering alone
                // does not count as a change. For example, renaming the profile loads the snapshot
                // of every member, while growing the membership from {1,2} to {1,2,3} with nothing
                // else changed loads only user 3 here.
                if (ensureNewUsersAreCorrect) {
                    for (UserKeyValue v : userProfile.getUsers()) {
                        UserInfo ui = cache.getInfo(v.getId());
                        UserValue oldUserVal = ui.getOldValue();
                    }
                } else {
                    for (UserKeyValue v : userProfile.getUsers().getAdded()) {
                        UserInfo ui = cache.getInfo(v.getId());
                        UserValue oldUserVal = ui.getOldValue();
                    }
                }

                // The delta between old and new profile settings is applied after commit by a post
                // action, as in create.
                EnumMap<NiceLicense, Integer> niceLicenseDelta = ccs.getNiceLicenseManager()
                    .checkLicensesBeforeSavingUserProfile(oldUserProfileVal, userProfile);

                NiceValidations.checkOsLogin(userProfile, ccs.getObjectsManager().getCache().getUsers());

                LOG.debug("Update of userProfile " + userProfile.getId() + " NICE license delta is " + niceLicenseDelta);

                // Runs before the new profile value is saved. Each leaving user gets the profile's
                // user groups copied and keeps the old profile's SCC config. Individual roles are
                // rewritten only when they differ from the roles in the user's snapshot.
                for (UserKeyValue v : userProfile.getUsers().getRemoved()) {
                    UserInfo ui = cache.getInfo(v.getId());
                    UserLocal userLocal = ui.getLocal();
                    UserValue userVal = ui.getOldValue();
                    userLocal.copyUserGroupsFromUserProfile();

                    UserMainLocal userMainLocal =
                        LocalHomes.getUserMainHome(false).findByIdDomainId(userVal.getId(), ccs.getDomainId());
                    Collection<RoleValue> oldRoleValues = userMainLocal.getIndividualRoleValues();
                    Collection<RoleValue> newRoleValues = Arrays.asList(userVal.getRoles());
                    // For example, snapshot roles {Agent, DomainSupervisor} against individual
                    // roles {Agent} differ in size and trigger a write, while {A,B} against {B,A}
                    // do not.
                    if (newRoleValues.size() != oldRoleValues.size() || !newRoleValues.containsAll(oldRoleValues)) {
                        rwDbUsed = true;
                        // The same user is found again through the read-write main home to write
                        // the roles, and that is why rwDbUsed is set.
                        userMainLocal =
                            LocalHomes.getUserMainHome(true).findByIdDomainId(userVal.getId(), ccs.getDomainId());
                        userMainLocal.setIndividualRolesValues(Arrays.asList(userVal.getRoles()));
                    }
                    userLocal.updateSccConfigValue(oldUserProfileVal.getSccConfig());
                }

                // Flags and features are copied to removed users only after this save, and still
                // from the old profile snapshot.
                local.setUserProfileFullValue(userProfile);

                for (UserKeyValue v : userProfile.getUsers().getRemoved()) {
                    UserInfo ui = cache.getInfo(v.getId());
                    UserLocal userLocal = ui.getLocal();
                    // Leaving users take the old profile's flags except for the individual ones
                    // they already had.
                    copyProfileFlags(userLocal, oldUserProfileVal.getFlags());
                    userLocal.setNiceFeatures(oldUserProfileVal.getNiceFeatures());
                }
                // Runs after the profile save and the flag copying, but within the same
                // transaction.
                updateVerintPackages(userProfile);

                // Covers every cached user: removed and added users, plus all members when profile
                // settings changed. The new value is read from the read-write home when rwDbUsed
                // is true.
                for (UserInfo ui : cache.getInfos()) {
                    UserValue oldUserVal = ui.getOldValue();
                    UserValue newUserVal = ui.getNewValue(rwDbUsed);

                    oldUserVal.setRemovedRoles(makeDiff(newUserVal.getRoles(), oldUserVal.getRoles()));
                    oldUserVal.setAddedRoles(makeDiff(oldUserVal.getRoles(), newUserVal.getRoles()));

                    oldUserVal.setRemovedUserSkillLevels(makeDiff(newUserVal.getUserSkillLevels(),
                                                                  oldUserVal.getUserSkillLevels()));
                    oldUserVal.setAddedUserSkillLevels(makeDiff(oldUserVal.getUserSkillLevels(),
                                                                newUserVal.getUserSkillLevels()));
                }

                // Read back after the save, so the post actions and the changed event carry the
                // stored state.
                final UserProfileFullValue newUserProfileVal = local.getUserProfileFullValue();
                usersUpdated(cache, oldUserProfileVal, newUserProfileVal, postActions, rwDbUsed, source);
                cache = null;

                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER_PROFILE, newUserProfileVal);
                        return null;
                    }
                });
                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        ccs.getNiceLicenseManager().updateLicensesAfterSaving(niceLicenseDelta);
                        return null;
                    }
                });
                postActions.add(() -> {
                    ccs.getEventBus().post(new UserProfileChangedEvent(oldUserProfileVal, newUserProfileVal));
                    return null;
                });

                tx.commit();
                LOG.debug("updated user profile: " + newUserProfileVal);
            } finally {
                tx.end();
            }

            // Waited on only when the read-write database was written. A false result is logged as
            // a warning and the post actions still run.
            if (rwDbUsed && !ReplicationUtils.waitMainDBRWToROReplication()) {
                Exception e = new Exception("It seems there is a problem with replication Main DB RW -> "
                                            + "Main DB RO");
                LOG.warn("Replication problems", e);
            }

            for (Callable<Void> callable : postActions) {
                try {
                    callable.call();
                } catch (Exception e) {
                    LOG.error("Error on processing postAction: " + e.getMessage(), e);
                }
            }
            // Uses the input value. Its ID is the one that was just updated, so the profile's
            // previous entry is replaced.
            cacheCRMfields(userProfile);
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (FinderException e) {
            LOG.error("FinderException when saving user profile " + userProfile.getName(), e);
            throw new RuntimeException("This feature is temporary unavailable");
        } catch (RuntimeException e) {
            LOG.error("RuntimeException when saving user profile " + userProfile.getName(), e);
            throw new RuntimeException("This feature is temporary unavailable");
        } finally {
            lock.release();
        }
        // Reached only on success, because every catch above rethrows.
        LOG.exiting("update", userProfile);
    }

    /**
     * The result takes its length and values from the profile's flags, then each index in
     * USER_INDIVIDUAL_FLAGS is restored from the user. For example, profile [T,F,T], user [F,T,F]
     * and individual {1} give [T,T,T]. Every individual index must be below both array lengths.
     */
    private static void copyProfileFlags(UserLocal userLocal, boolean[] profileFlags) {
        boolean[] userFlags = userLocal.getFlags();
        boolean[] newFlags = new boolean[profileFlags.length];

        System.arraycopy(profileFlags, 0, newFlags, 0, profileFlags.length);
        for (int f : UserAttributes.USER_INDIVIDUAL_FLAGS) {
            newFlags[f] = userFlags[f];
        }
        userLocal.setFlags(newFlags);
    }

    /**
     * Deletes the profile and its package rows, then diffs every former member against its
     * snapshot. A user who would lose the agent roles while still in agent groups makes
     * usersUpdated throw, which is wrapped in EJBException before commit. The CRM field entry is
     * dropped after the post actions.
     */
    public void remove(final Long userProfileId, final RoledId roledId, Source source)
        throws ObjectNotFoundException {
        LOG.entering("remove", new Object[]{userProfileId, roledId});

        Collection<Callable<Void>> postActions = new ArrayList<Callable<Void>>();
        LOG.trace("acquire for lock");
        final Releasable lock = ccs.getDependManager().lock(ObjectType.USER_PROFILE, 10);
        LOG.trace("lock is obtained");
        try {
            UsersCache cache = new UsersCache();
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                UserProfileLocal userProfileLocal = userProfileLH.findByIdDomainId(userProfileId, ccs.getDomainId());
                UserProfileFullValue oldProfileValue = userProfileLocal.getUserProfileFullValue();

                // Loads every member's value before the entity is deleted, so the diffs below show
                // what the removal took away.
                for (UserKeyValue v : oldProfileValue.getUsers()) {
                    UserInfo ui = cache.getInfo(v.getId());
                    UserValue oldUserVal = ui.getOldValue();
                }
                EnumMap<NiceLicense, Integer> niceLicenseDelta =
                    ccs.getNiceLicenseManager().checkLicensesBeforeRemovingUserProfile(oldProfileValue);

                try {
                    // A RemoveException is wrapped unchecked. It ends the transaction uncommitted,
                    // and the method declares only ObjectNotFoundException.
                    userProfileLocal.remove();
                } catch (RemoveException e) {
                    throw new EJBException(e);
                }
                try {
                    // Remove all packages assigned to the user profile.
                    new VerintPackageUserProfileTableImpl(ccs.getCustomerInfo().getDBInfo())
                        .removeVerintPackages(userProfileId);
                } catch (DatabaseException de) {
                    LOG.error("DatabaseException in removeVerintPackages(userProfileId=" + userProfileId + ")", de);
                }

                // Reads each member again after the removal, always from the read-only home
                // because remove never writes individual roles.
                for (UserInfo ui : cache.getInfos()) {
                    UserValue oldUserVal = ui.getOldValue();
                    UserValue newUserVal = ui.getNewValue(false);

                    oldUserVal.setRemovedRoles(makeDiff(newUserVal.getRoles(), oldUserVal.getRoles()));
                    oldUserVal.setAddedRoles(makeDiff(oldUserVal.getRoles(), newUserVal.getRoles()));

                    oldUserVal.setRemovedUserSkillLevels(makeDiff(newUserVal.getUserSkillLevels(),
                                                                  oldUserVal.getUserSkillLevels()));
                    oldUserVal.setAddedUserSkillLevels(makeDiff(oldUserVal.getUserSkillLevels(),
                                                                newUserVal.getUserSkillLevels()));
                }

                // Queued before usersUpdated, so in remove the license update runs ahead of the
                // per-user actions, unlike in create and update.
                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        ccs.getNiceLicenseManager().updateLicensesAfterSaving(niceLicenseDelta);
                        return null;
                    }
                });
                try {
                    // A null new profile marks a removal. The agent-group check inside can fail,
                    // and it is wrapped because remove does not declare that exception.
                    usersUpdated(cache, oldProfileValue, null, postActions, false, source);
                } catch (CanNotAddUsersToUserProfileException e) {
                    throw new EJBException(e);
                }
                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.USER_PROFILE, userProfileId,
                                                       roledId);
                        return null;
                    }
                });
                postActions.add(() -> {
                    ccs.getEventBus().post(new UserProfileRemovedEvent(oldProfileValue));
                    return null;
                });

                tx.commit();
            } finally {
                tx.end();
            }
            for (Callable<Void> callable : postActions) {
                try {
                    callable.call();
                } catch (Exception e) {
                    LOG.error("Error on processing postAction: " + e.getMessage(), e);
                }
            }
            // Runs after the post actions, so the removed profile stops blocking CRM field removal
            // only once its work is done.
            clearCRMfields(userProfileId);
        } finally {
            lock.release();
        }
        LOG.exiting("remove", userProfileId);
    }

    /**
     * Collects the IDs while holding the map's monitor, then throws outside the synchronized
     * block. For example, with {5:{100,101}, 6:{101}}, field 101 throws listing profiles 5 and 6,
     * while field 102 returns normally.
     */
    public void checkCRMfieldExistsInProfiles(Long crmFieldId) throws RemovingObjectIsInUseException {
        Collection<Long> profiles = new ArrayList<Long>();
        synchronized (profileCRMFields) {
            for (Map.Entry<Long, Set<Long>> val : profileCRMFields.entrySet()) {
                if (val.getValue().contains(crmFieldId)) {
                    profiles.add(val.getKey());
                }
            }
        }
        if (!profiles.isEmpty()) {
            throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.USER_PROFILE, profiles,
                                                     ccs.getObjectsManager().getCache().getUserProfiles());
        }
    }

    /**
     * Callers must already have stored the role and skill diffs on each old value. The user-based
     * work runs only when the cache has entries, while the agent notification needs only one of
     * the two profiles to be non-null. Nothing here acts directly, because every effect is queued
     * on postActions.
     */
    private void usersUpdated(UsersCache cache, final UserProfileFullValue oldUserProfile,
                              final UserProfileFullValue newUserProfile, Collection<Callable<Void>> postActions,
                              boolean rwDbUsed, Source source)
        throws CanNotAddUsersToUserProfileException {

        LOG.debug("CCUserProfileManager.usersUpdated(..) invoked, cache=" + cache + ", oldUserProfile.users="
                  + (oldUserProfile != null ? oldUserProfile.getUsers() : null) + ", newUserProfile.users="
                  + (newUserProfile != null ? newUserProfile.getUsers() : null)
                  + ", rwDbUsed=" + rwDbUsed);

        if (!cache.getInfos().isEmpty()) {
            Map<Long, UserGroupFullValue> skillsUpdateMap = new HashMap<Long, UserGroupFullValue>();
            final Collection<UserValue> usersUpdated = new ArrayList<UserValue>();
            final UserGroupLocalHome ugLH = CustomerLocalHomes.getUserGroupHome(ccs.getPartitionId());
            // These are read once, before any action runs, and captured by the audit lambdas, so
            // every user's audit entry uses the same values.
            final long extentsFlags = ccs.getExtentsFlags();
            final Set<TenantFeature> tenantFeatures = ccs.getPartitionLocal().getTenantFeaturesSet();
            try {
                for (UserInfo ui : cache.getInfos()) {
                    final UserLocal userLocal = ui.getLocal();
                    final UserValue oldUserVal = ui.getOldValue();
                    final UserValue newUserVal = ui.getNewValue(rwDbUsed);

                    // When a user ends up with neither role but had one before, the loop stops at
                    // the first such user who still has agent groups, and the exception lists only
                    // that user's groups.
                    if (!CCUtils.userHasAnyRole(newUserVal, "Agent", "DomainSupervisor")) {
                        if (CCUtils.userHasAnyRole(oldUserVal, "Agent", "DomainSupervisor")) {
                            // The user loses the agent/supervisor roles; agent group memberships would be left behind
                            Collection<AgentGroupKeyValue> agentGroups = userLocal.getAgentGroupValues();
                            if (!agentGroups.isEmpty()) {
                                CanNotAddUsersToUserProfileException e = new CanNotAddUsersToUserProfileException();
                                for (AgentGroupKeyValue v : agentGroups) {
                                    e.addUserAgentGroup(new UserAgentGroup(NamedIdObject.Factory.create(newUserVal),
                                                                           NamedIdObject.Factory.create(v)));
                                }
                                throw e;
                            }
                        }
                    }

                    // Queued only on the transition from active to inactive, never for users who
                    // were already inactive.
                    if (!CCUtils.isUserActive(newUserVal) && CCUtils.isUserActive(oldUserVal)) {
                        postActions.add(new Callable<Void>() {
                            public Void call() throws Exception {
                                ccs.getConfigManager().onUserGoesInactive(newUserVal);
                                return null;
                            }
                        });
                    }

                    // Decided when the action runs: each role in the removed set ends that
                    // logged-in user's session for that role. Users who are not logged in and
                    // users with no removed roles are left alone.
                    postActions.add(new Callable<Void>() {
                        public Void call() {
                            if (ccs.getUserSessionManager().isUserLoggedIn(newUserVal.getId())) {
                                for (RoleValue r : oldUserVal.getRemovedRoles()) {
                                    ccs.getUserSessionManager().logoutUser(newUserVal.getName(), r.getName(),
                                                                                 true, -6L, 0L);
                                }
                            }
                            return null;
                        }
                    });
                    postActions.add(new Callable<Void>() {
                        public Void call() throws Exception {
                            ccs.getAgentStateManager().onUserUpdated(newUserVal);
                            return null;
                        }
                    });

                    // Queued only for a resulting DomainSupervisor whose flag 31 is not set.
                    if (CCUtils.userHasAnyRole(newUserVal, "DomainSupervisor")
                        && FlagsUtil.isNotSet(newUserVal.getFlags(), 31)) {

                        postActions.add(new Callable<Void>() {
                            public Void call() throws Exception {
                                ccs.getMonitorManager().stopMonitoringBySupervisor(newUserVal.getId());
                                return null;
                            }
                        });
                    }
                    // Passes the old value, because that is where the added and removed skill
                    // levels were stored.
                    postActions.add(new Callable<Void>() {
                        public Void call() throws Exception {
                            updateSkills(oldUserVal);
                            return null;
                        }
                    });

                    // Each side is given a profile only when that user value carries a profile
                    // key. On create the old side therefore gets null, and on remove the new side
                    // does. The audit logger is called only when at least one permission changed.
                    postActions.add(() -> {
                        EventLoggerHolder.log((EventLogger logger) -> {
                            UserData oldUserData = UserData.createFrom(extentsFlags, oldUserVal,
                                                                       oldUserVal.getUserProfileKey() != null ?
                                                                       oldUserProfile : null,
                                                                       tenantFeatures);
                            UserData newUserData = UserData.createFrom(extentsFlags, newUserVal,
                                                                       newUserVal.getUserProfileKey() != null ?
                                                                       newUserProfile : null,
                                                                       tenantFeatures);

                            final Map<UserPermission, Boolean> changedPerms =
                                UserPermission.getChangedPermissions(oldUserData, newUserData);

                            if (!changedPerms.isEmpty()) {
                                final Collection<com.syratec.audit.event.logger.UserPermission> convPerms =
                                    getUserPermissions(changedPerms);

                                logger.onUserPermissionChanged(ccs.getDomainId(), source,
                                                               User.create(oldUserVal.getId(),
                                                                           oldUserVal.getName()),
                                                               convPerms);
                            }
                        });
                        return null;
                    });

                    // Each user group touched by an added or removed skill level is fetched once,
                    // however many users touch it. For example, user A leaving group 7 and user B
                    // joining it cause one fetch.
                    for (UserSkillLevelValue uslv : oldUserVal.getRemovedUserSkillLevels()) {
                        UserGroupFullValue ugfv = skillsUpdateMap.get(uslv.getUserGroupId());
                        if (ugfv == null) {
                            ugfv = ugLH.getUserGroupFullValue(uslv.getUserGroupId());
                            skillsUpdateMap.put(uslv.getUserGroupId(), ugfv);
                        }
                    }
                    for (UserSkillLevelValue uslv : oldUserVal.getAddedUserSkillLevels()) {
                        UserGroupFullValue ugfv = skillsUpdateMap.get(uslv.getUserGroupId());
                        if (ugfv == null) {
                            ugfv = ugLH.getUserGroupFullValue(uslv.getUserGroupId());
                            skillsUpdateMap.put(uslv.getUserGroupId(), ugfv);
                        }
                    }
                    usersUpdated.add(newUserVal);
                }
            } catch (FinderException e) {
                throw new EJBException(e);
            }

            // All changed users reach the objects cache in one batch, followed by the ACD manager
            // one user at a time.
            if (!usersUpdated.isEmpty()) {
                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        LOG.debug("Massively updating objects cache. Users count = " + usersUpdated.size());
                        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.USER, usersUpdated);
                        for (UserValue uv : usersUpdated) {
                            ccs.getACDManager().onUserUpdated(uv);
                        }
                        return null;
                    }
                });
            }

            if (!skillsUpdateMap.isEmpty()) {
                postActions.add(new Callable<Void>() {
                    public Void call() throws Exception {
                        LOG.debug("Massively updating objects cache. Skills count = " + skillsUpdateMap.size());
                        ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.SKILL, skillsUpdateMap.values());
                        return null;
                    }
                });
            }
        }

        // Builds the union of the old and new members with each user's new value. On update this
        // includes users who just left, and containsKey stops a user present in both lists from
        // being read twice.
        if (oldUserProfile != null || newUserProfile != null) {
            final Map<Long, UserValue> users = new HashMap<Long, UserValue>();
            try {
                if (oldUserProfile != null) {
                    for (UserKeyValue ukv : oldUserProfile.getUsers()) {
                        if (!users.containsKey(ukv.getId())) {
                            users.put(ukv.getId(), cache.getInfo(ukv.getId()).getNewValue(rwDbUsed));
                        }
                    }
                }
                if (newUserProfile != null) {
                    for (UserKeyValue ukv : newUserProfile.getUsers()) {
                        if (!users.containsKey(ukv.getId())) {
                            users.put(ukv.getId(), cache.getInfo(ukv.getId()).getNewValue(rwDbUsed));
                        }
                    }
                }
            } catch (FinderException e) {
                throw new EJBException(e);
            }
            // Only users who have the Agent role and are logged in at run time are notified.
            postActions.add(new Callable<Void>() {
                public Void call() {
                    for (UserValue userVal : users.values()) {
                        if (CCUtils.userHasAnyRole(userVal, "Agent")
                            && ccs.getUserSessionManager().isUserLoggedIn(userVal.getId())) {

                            UserProfileKeyValue upKey = userVal.getUserProfileKey();
                            // Profile details are sent only when the user still has a profile key
                            // and a new profile exists. After a removal, or for a user who left,
                            // this part is null.
                            com.syratec.cc.interfaces.UserInfo.UserProfile userProfileInfo =
                                (upKey == null || newUserProfile == null)
                        ? null : new com.syratec.cc.interfaces.UserInfo.UserProfile(newUserProfile.getFieldViews(),
                                                          newUserProfile.getUseFieldViews(),
                                                          newUserProfile.getCanSeeOtherSessions(),
                                                          newUserProfile.getCanPerformCRMLookup(),
                                                          newUserProfile.getCrmCriteria(),
                                                          newUserProfile.getFlags(),
                                                          newUserProfile.getForceLoggingUntil());
                            com.syratec.cc.interfaces.UserInfo userInfo =
                                new com.syratec.cc.interfaces.UserInfo(userVal.getFlags(), userVal.getSccConfig(),
                                                             userProfileInfo,
                                                             userVal.getLocaleId(),
                                                             userVal.getForceLoggingUntil());
                            LOG.debug("Notifying agent '" + userVal.getName() + "' (ID #" + userVal.getId()
                                      + ") about update");
                            agentMessenger.userUpdated(userVal.getId(), userInfo);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Collections2.transform returns a lazy view, so the mapping runs again on each iteration. The
     * domain role is matched to the audit enum by name, and a name with no match gives a null role
     * instead of an error.
     */
    @NotNull
    private Collection<com.syratec.audit.event.logger.UserPermission> getUserPermissions(
        Map<UserPermission, Boolean> changedPerms) {

        return Collections2.transform(changedPerms.entrySet(), entry -> {
            UserRole auditRole = null;
            if (entry.getKey().getUserRole() != null) {
                try {
                    auditRole =
                        UserRole.valueOf(entry.getKey().getUserRole().name());
                } catch (IllegalArgumentException e) {
                    auditRole = null;
                }

            }
            return new com.syratec.audit.event.logger.UserPermission(entry.getKey().getTextName(),
                                                                   entry.getValue(),
                                                                   auditRole);
        });
    }

    /**
     * Publishes two agent messages: type 20 carries the group IDs of removed skill levels and type
     * 19 those of added ones. Both are sent even when their list is empty. The diffs must already
     * be stored on the value passed in.
     */
    void updateSkills(UserValue userValue) {
        Long userId = userValue.getId();
        LOG.debug("Updating skills for user: " + userId + " as a part of profile changes");

        ArrayList<Long> userGroupIdsRemoved = new ArrayList<Long>();
        for (UserSkillLevelValue uslv : userValue.getRemovedUserSkillLevels()) {
            userGroupIdsRemoved.add(uslv.getUserGroupId());
        }
        ccs.getPublishingService().publishMessage(
            new AgentMessage(20, userId,
                                                 userGroupIdsRemoved));
        ArrayList<Long> userGroupIdsAdded = new ArrayList<Long>();
        for (UserSkillLevelValue uslv : userValue.getAddedUserSkillLevels()) {
            userGroupIdsAdded.add(uslv.getUserGroupId());
        }
        ccs.getPublishingService().publishMessage(
            new AgentMessage(19, userId,
                                                 userGroupIdsAdded));
    }

    /**
     * Name uniqueness is checked first, so a duplicate name is reported even when the
     * screen-recording configuration is also wrong.
     */
    private void validate(UserProfileFullValue userProfile)
        throws NameUniquenessException, VerintUserProfileException {
        LOG.entering("validate", new Object[0]);
        validateNameUniqueness(userProfile);
        validateVerint(userProfile);
    }

    /**
     * Fails only when another profile in the domain has this name under a different ID. Keeping
     * the same name on update passes, and so does finding no match. On create the input ID is
     * expected to be unset, so any existing profile with the name is treated as a clash.
     */
    private void validateNameUniqueness(UserProfileFullValue userProfile)
        throws NameUniquenessException {
        LOG.entering("validateNameUniqueness", new Object[0]);

        try {
            UserProfileLocal local = userProfileLH.findByNameDomainId(userProfile.getName(), ccs.getDomainId());
            if (!local.getPrimaryKey().equals(userProfile.getId())) {
                throw new NameUniquenessException(NamedIdObject.Factory.create(local.getPrimaryKey(),
                                                                               userProfile.getName()),
                                                  "User Profile");
            }
        } catch (ObjectNotFoundException e) {
            return;
        }
    }

    /**
     * Keeps only the left-hand sides of conditions that are CRM field aliases. A parse failure is
     * logged at debug level and the profile's entry is still replaced. Put replaces any earlier
     * set for the same ID.
     */
    private void cacheCRMfields(UserProfileFullValue userProfile) {
        CrmCriteriaImpl criteria = new CrmCriteriaImpl();
        try {
            criteria.unmarshall(userProfile.getCrmCriteria());
        } catch (JAXBException e) {
            LOG.debug("Unable to cache CRM fields for profile " + userProfile);
        }

        Set<Long> crms = new HashSet<Long>();
        for (CrmCriteriaCondition c : criteria.getConditions()) {
            QueryDbAlias a = c.leftValue;
            if (a instanceof QueryCrmFieldAlias) {
                crms.add(((QueryCrmFieldAlias) a).getFieldId());
            }
        }
        synchronized (profileCRMFields) {
            profileCRMFields.put(userProfile.getId(), crms);
        }
        LOG.debug("Cached CRM fields for profile " + userProfile.getId() + ": " + Arrays.toString(crms.toArray()));
    }

    /**
     * Synchronised like every other access to the map, because the check method reads it from
     * other threads.
     */
    private void clearCRMfields(Long profId) {
        synchronized (profileCRMFields) {
            profileCRMFields.remove(profId);
        }
        LOG.debug("Cleared CRM fields for profile " + profId);
    }

    /**
     * Returns true only when the tenant has the screen-recording feature and the map holds TRUE
     * for that package. A null map or a missing entry counts as disabled.
     */
    private boolean isVerintScreenRecordingEnabled(Map<Integer, Boolean> verintPackages) {
        if (!ccs.getPartitionLocal().hasTenantFeature(TenantFeature.VERINT_SCREEN_RECORDING)) {
            return false;
        }
        if (verintPackages == null) {
            return false;
        }
        Boolean isScreenRecordingEnabled = verintPackages.get(VerintPackage.SCREEN_RECORDING.getId());
        return isScreenRecordingEnabled != null && isScreenRecordingEnabled;
    }

    /**
     * Skips the check when screen recording is off or the profile has no users. A database error
     * throws with an empty map, which blocks the save instead of letting it through unchecked. Any
     * mismatch found is returned to the caller as an unmodifiable copy.
     */
    private void validateVerint(UserProfileFullValue userProfile) throws VerintUserProfileException {
        if (!isVerintScreenRecordingEnabled(userProfile.getVerintPackages())) {
            return;
        }
        if (userProfile.getUsers().isEmpty()) {
            return;
        }
        Long userProfileId = userProfile.getId();
        VerintDataSourceIdentTableImpl verintDataSourceIdentTable =
            new VerintDataSourceIdentTableImpl(ccs.getCustomerInfo().getDBInfo());
        Map<UserKeyValue, String> usersWithIncorrectScreenRecordingConfig;
        try {
            usersWithIncorrectScreenRecordingConfig =
                verintDataSourceIdentTable.getUsersWithIncorrectScreenRecordingConfig(userProfileId,
                    userProfile.getUsers().getValues()
                );
        } catch (DatabaseException e) {
            LOG.error("Cannot validate verint configuration for user profile " + userProfileId, e);
            throw new VerintUserProfileException(new HashMap<>());
        }
        if (!usersWithIncorrectScreenRecordingConfig.isEmpty()) {
            String errorSummary = usersWithIncorrectScreenRecordingConfig.entrySet().stream()
                .map(entry -> "User: " + entry.getKey() + ": " + entry.getValue())
                .collect(Collectors.joining("\n"));
            LOG.debug("validateVerint() throw VerintUserProfileException for userProfileId = " + userProfile.getId()
                      + ":\n" + errorSummary);
            throw new VerintUserProfileException(
                Collections.<UserKeyValue, String>unmodifiableMap(
                    new HashMap<UserKeyValue, String>(
                        usersWithIncorrectScreenRecordingConfig)));
        }
    }

    /**
     * Every package enabled for the tenant starts at FALSE, and stored rows switch entries to
     * TRUE. Map.replace ignores stored IDs that are not enabled. For example, enabled [1,2,3] with
     * stored [2,5] gives {1:F,2:T,3:F}. A null or non-positive ID returns the all-FALSE map
     * without touching the database.
     */
    public Map<Integer, Boolean> getVerintPackages(Long userProfileId) throws DatabaseException {
        LOG.debug("getVerintPackages(userProfileId=" + userProfileId + ")");
        Map<Integer, Boolean> result = new HashMap<Integer, Boolean>();
        List<Integer> packages = VerintPackageUtil.getEnabled(ccs.getPartitionLocal().getTenantFeaturesSet());
        for (Integer i : packages) {
            result.put(i, Boolean.FALSE);
        }
        if (userProfileId == null || userProfileId <= 0) {
            return result;
        }
        VerintPackageUserProfileTableImpl table =
            new VerintPackageUserProfileTableImpl(ccs.getCustomerInfo().getDBInfo());
        for (Integer i : table.getVerintPackages(userProfileId)) {
            result.replace(i, Boolean.TRUE);
        }
        LOG.debug("getVerintPackages(userProfileId=" + userProfileId + ") result=" + result);
        return result;
    }

    /**
     * The previous packages are read from the database only when the objects cache already holds
     * the profile. During create it does not, because that cache is updated by a post action, so
     * the event reports an empty previous map. Every entry is written, FALSE values included. The
     * event is posted directly, inside the caller's transaction.
     */
    private void setVerintPackages(Long userProfileId, String name,
                                   Map<Integer, Boolean> verintPackages) throws DatabaseException {
        LOG.debug("setVerintPackages(userProfileId=" + userProfileId + ", verintPackages=" + verintPackages);
        Map<Integer, Boolean> previousPackages;
        UserProfileFullValue userProfile =
            ccs.getObjectsManager().getCache().getUserProfiles().findById(userProfileId);
        if (userProfile == null) {
            previousPackages = Collections.emptyMap();
        } else {
            previousPackages = getVerintPackages(userProfileId);
        }
        VerintPackageUserProfileTableImpl table = new VerintPackageUserProfileTableImpl(
            ccs.getCustomerInfo().getDBInfo());
        for (Map.Entry<Integer, Boolean> v : verintPackages.entrySet()) {
            table.setVerintPackage(userProfileId, v.getKey(), v.getValue());
        }
        ccs.getEventBus().post(
            new UserProfileVerintPackagesChangedEvent(
                new UserVerintPackagesValue(userProfileId, name, previousPackages),
                new UserVerintPackagesValue(userProfileId, name, verintPackages)
            ));
    }

    /**
     * Loads a user lazily and caches each read. The first getOldValue result stays the old value,
     * so it must be requested before the profile changes, while new values are requested
     * afterwards. The two newValues slots hold the read-only (index 0) and read-write (index 1)
     * reads separately.
     */
    private class UserInfo {
        private final Long id;
        private UserLocal local = null;
        private UserValue oldValue = null;
        private final UserValue[] newValues = {null, null};

        public UserInfo(Long id) {
            this.id = id;
        }

        /**
         * Loaded once and reused for the old and new reads and for the writes made in update.
         */
        public UserLocal getLocal() throws ObjectNotFoundException {
            if (local == null) {
                local = userLH.findById(id, ccs.getDomainId(), true);
            }
            return local;
        }

        public UserValue getOldValue() throws ObjectNotFoundException {
            if (oldValue == null) {
                oldValue = getLocal().getUserValue(false);
            }
            return oldValue;
        }

        /**
         * For example, getNewValue(true) fills slot 1 on its first call. Later calls with true
         * return that same object, even if the user changes again in between.
         */
        public UserValue getNewValue(boolean readWrite) throws ObjectNotFoundException {
            int idx = readWrite ? 1 : 0;
            if (newValues[idx] == null) {
                newValues[idx] = getLocal().getUserValue(readWrite);
            }
            return newValues[idx];
        }

        @Override
        public String toString() {
            return "User ID #" + id;
        }
    }

    /**
     * Holds one UserInfo per user ID, created on first request. getInfos returns the map's live
     * values view, so its iteration order is unspecified.
     */
    private class UsersCache {

        private final Map<Long, UserInfo> map = new HashMap<Long, UserInfo>();

        public UserInfo getInfo(Long id) {
            UserInfo ui = map.get(id);
            if (ui == null) {
                ui = new UserInfo(id);
                map.put(id, ui);
            }
            return ui;
        }

        public Collection<UserInfo> getInfos() {
            return map.values();
        }

        @Override
        public String toString() {
            return "UsersCache[" + getInfos().toString() + "]";
        }
    }
}
