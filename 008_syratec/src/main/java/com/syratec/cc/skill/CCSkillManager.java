/*
 * Manages the skills (user groups) of one domain: creating, listing, reading, saving and removing
 * them, plus checking which skills reference a prompt. The domain id and the user-group and
 * user-profile homes are fixed at construction and shared by every method. Each mutating method
 * takes a dependency-manager lock on user groups, does its entity work inside a joinable
 * transaction, and only after that transaction ends notifies the ACD manager, the objects-manager
 * cache and the event bus. Agent messages and the optional external sync task are issued last.
 * Prompt checks read the objects-manager cache rather than the entities.
 */
package com.syratec.cc.skill;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.MaxPlayFileCountExceededException;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.SkillCountLimitException;
import com.syratec.cc.interfaces.SkillPromptNotFoundException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.cc.interfaces.UserGroupKeyValueWithUserIds;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.UserGroupPromptValue;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.UserProfileLocal;
import com.syratec.cc.interfaces.UserProfileLocalHome;
import com.syratec.cc.skill.event.SkillAddedEvent;
import com.syratec.cc.skill.event.SkillChangedEvent;
import com.syratec.cc.skill.event.SkillRemovedEvent;
import com.syratec.cc.skill.event.UserSkillAddedEvent;
import com.syratec.cc.skill.event.UserSkillChangedEvent;
import com.syratec.cc.skill.event.UserSkillRemovedEvent;
import com.syratec.cc.skill.event.UserSkillValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.messages.AgentMessage;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.verint.VerintSyncClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * This class encapsulates the skill management functionality exposed by the Call Center
 */
public class CCSkillManager
{
    private static final String RCSID = "$Id$";

    /** access point to CallCenterService */
    private final CallCenterService ccs;

    /** where we log */
    private final Logger log;

    /**
     * Captured once from the service; every finder, count and create below is scoped to it, so an
     * instance only ever works on this single domain.
     */
    private final Long domainId;

    /** local home for accessing user groups in ejb */
    private final UserGroupLocalHome ugLH;

    /** local home for accessing user profiles in ejb */
    private final UserProfileLocalHome upLH;

    /**
     * Constructor
     *
     * @param ccs access point to CallCenterService
     */
    public CCSkillManager (CallCenterService ccs)
    {
        this.ccs = ccs;
        // The two-argument JBoss getLogger appends the class's simple name as a suffix, making
        // this a child of the service's own logger category.
        this.log = Logger.getLogger(ccs.getLogger ().getName (), getClass ().getSimpleName ());

        this.domainId = ccs.getDomainId ();

        // Both homes are resolved for the service's partition here and reused for the instance's
        // lifetime; saveSkill resolves its user-group home again on each call instead of using
        // ugLH.
        this.ugLH = CustomerLocalHomes.getUserGroupHome (ccs.getPartitionId ());
        this.upLH = CustomerLocalHomes.getUserProfileHome (ccs.getPartitionId ());
    }

    /**
     * getExtentsLocal().getMaxPlayFilesPerSkill()
     *
     * @return getExtentsLocal().getMaxPlayFilesPerSkill()
     *
     */
    public int getMaxPlayFilesPerSkill ()
    {
       // Read from the extents on every call rather than cached, so a changed limit takes effect
       // at once; saveSkill reads the same value itself.
       return this.ccs.getExtentsLocal ().getMaxPlayFilesPerSkill ();
    }

    /**
     * Creates skill (user group) with specified name.
     *
     * @param skillName new skill name
     * @return created skill
     * @throws FinderException if looking up skills fails
     * @throws CreateException if skill cannot be created with specified name
     * @throws SkillCountLimitException if number of skills in domain has reached limit
     *
     */
    public UserGroupFullValue createSkill (String skillName) throws FinderException, CreateException, com.syratec.cc.interfaces.SkillCountLimitException
    {
        log.debug ("Attempting to createSkill " + skillName);

        final UserGroupFullValue skill;
        // The limit is read before the lock, but the count is compared inside the transaction:
        // with a limit of 50 and 50 skills already in the domain, the call throws
        // SkillCountLimitException and creates nothing.
        int maxUserGroups = this.ccs.getExtentsLocal ().getMaxUserGroups ();
        // The outer finally releases this lock on every path, including the limit and
        // duplicate-name failures.
        Releasable lock = this.ccs.getDependManager ().lock (ObjectType.USER_GROUP, 8);
        try
        {
            // tx.end() in the finally runs whether or not commit was reached, so a thrown limit or
            // duplicate error ends the transaction without committing.
            Transaction tx = TransactionUtils.beginJoinableTransaction ();
            try
            {
                if (ugLH.countByDomainId (domainId) >= maxUserGroups)
                {
                    throw new com.syratec.cc.interfaces.SkillCountLimitException (maxUserGroups);
                }
                try
                {
                    // Uniqueness check by name: a found skill falls through to a CreateException.
                    // Only the ObjectNotFoundException that findByName throws for an absent name
                    // leads to creation.
                    ugLH.findByName (domainId, skillName);
                    log.warn ("Cannot create " + skillName + ", skill already exists");
                    throw new CreateException (skillName + " already exists in domain");
                }
                catch (ObjectNotFoundException onfe)
                {
                    // Only the name is set before creation; the new entity's primary key is copied
                    // back so the returned value and the notifications below carry the id.
                    skill = new UserGroupFullValue ();
                    skill.setName (skillName);
                    UserGroupLocal skillLocal = ugLH.create (domainId, skill);
                    skill.setId (skillLocal.getPrimaryKey ());
                    tx.commit ();
                }
            }
            finally
            {
                tx.end ();
            }

            // The ACD manager, cache and event bus are notified after the transaction has ended
            // but before the lock is released.
            this.ccs.getACDManager ().onSkillAdded (skill);

            this.ccs.getObjectsManager ().update (com.syratec.cc.objects.ObjectType.SKILL, skill);
            ccs.getEventBus ().post (new SkillAddedEvent (skill));
        }
        finally
        {
            lock.release ();
        }

        // The sync task is queued through executeTask after the lock is released; skill is final,
        // so the lambda can capture it.
        if (isASIEnabled ()) {
            ccs.executeTask(() -> VerintSyncClient.afterSkillSave(this.ccs.getDomainId(), skill.getId()));
        }

        log.info ("Created skill " + skill);

        return skill;
    }

    private boolean isASIEnabled() {
        // The domain flag is tested first, so tenant features are fetched only when FlagsUtil
        // reports flag 7 set. The result is true when either of the two listed tenant features is
        // present.
        if (FlagsUtil.isSet(this.ccs.getDomainLocal ().getWfmVerintFlags (), 7)) {
            Set<TenantFeature> tfs = ccs.getConfigManager().getTenantFeatures();
            return (tfs.contains(TenantFeature.VERINT_WORKFORCE_MANAGEMENT)
                    || tfs.contains(TenantFeature.VERINT_CALL_RECORDING));
        }
        return false;
    }

    /**
     * Retrieves user groups within domain.
     *
     * @param sessionID key for Call Center session
     * @return retrieved user group full values
     */
    public Collection<UserGroupFullValue> getSkillsFull (CCSessionId sessionID)
    {
        log.debug ("Attempting to getSkillsFull");

        // Service state and session are validated before any lookup, so an invalid session fails
        // here rather than at the finder.
        this.ccs.checkServiceState ();
        this.ccs.checkForValidSession (sessionID);

        Collection<UserGroupFullValue> skills = ugLH.findFullValuesByDomainId (domainId);

        log.debug ("Got " + skills.size () + " skill(s)");

        return skills;
    }

    /**
     * Retrieves user groups within domain.
     *
     * @param sessionID key for Call Center session
     * @return retrieved user group values
     */
    public Collection<UserGroupValue> getSkills (CCSessionId sessionID)
    {
        log.debug ("Attempting to getSkills");

        this.ccs.checkServiceState ();
        this.ccs.checkForValidSession (sessionID);

        // Same checks as getSkillsFull, but returns the lighter UserGroupValue type.
        Collection<UserGroupValue> skills = ugLH.findValuesByDomainId (domainId);

        log.debug ("Got " + skills.size () + " skill(s)");

        return skills;
    }

    /**
     * Removes specified user group (skill) from entire domain.
     *
     * @param skillNameToRemove name of skill to remove
     * @param roledId id of user-object which allows to remove skill (uses in auditing)
     *
     * @throws FinderException thrown if skill cannot be found
     * @throws RemoveException thrown if skill cannot be removed
     * @throws com.syratec.cc.interfaces.RemovingObjectIsInUseException if skill cannot be removed due to using somewhere in the domain
     *
     */
    public Long removeSkill (String skillNameToRemove, RoledId roledId)
        throws FinderException, RemoveException, com.syratec.cc.interfaces.RemovingObjectIsInUseException
    {
        if (log.isDebugEnabled ())
        {
            log.debug ("Attempting to removeSkill " + skillNameToRemove);
        }

        Long userGroupId;
        UserGroupKeyValueWithUserIds userGroupKeyValueWithUserIds;
        UserGroupFullValue userGroupFullValue;
        // A different argument is passed to the same user-group lock than in createSkill and
        // saveSkill; the finally at the end of this try releases it.
        Releasable lock = this.ccs.getDependManager ().lock (ObjectType.USER_GROUP, 10);
        try
        {
            // An unknown name throws FinderException here, before the in-use check or any change
            // is made.
            UserGroupLocal userGroup = ugLH.findByName (domainId, skillNameToRemove);
            // Also read before removal because it is the method's return value and is passed to
            // the sync task after the lock is released.
            userGroupId = userGroup.getId();

            // check for using the skill in other places
            this.ccs.getConfigManager ().checkIsObjectInUse (userGroup.getUserGroupValue ());

            // removes the skill from user profiles
            Collection<UserProfileFullValue> userProfiles = new ArrayList<UserProfileFullValue> ();

            Transaction tx = TransactionUtils.beginJoinableTransaction ();
            try
            {
                userGroupFullValue = userGroup.getUserGroupFullValue();
                // Captured before remove(), because the removed entity can no longer be read. It
                // feeds the managers after commit and the per-member agent messages after the lock
                // is released.
                userGroupKeyValueWithUserIds = userGroup.getUserGroupKeyValueWithUserIds();
                UserGroupKeyValue ugKey = new UserGroupKeyValue (userGroupKeyValueWithUserIds);
                try
                {
                    // Each profile holding this group gets the group key dropped from its full
                    // value and its diff cleared. The profiles are collected only to push into the
                    // objects-manager cache after commit.
                    Collection<UserProfileLocal> userProfileLocals = this.upLH.getByUserGroupId (userGroupId);
                    for (UserProfileLocal upl: userProfileLocals)
                    {
                        UserProfileFullValue upfv = upl.getUserProfileFullValue ();
                        upfv.getUserGroups ().remove (ugKey);
                        upfv.getUserGroups ().clearDiff ();
                        userProfiles.add (upfv);
                    }
                }
                catch (Exception e)
                {
                    // Any failure while loading profiles is logged and swallowed, so the skill is
                    // still removed. userProfiles then holds only the profiles handled before the
                    // failure.
                    this.log.warn ("Problem on retrieving user profiles for modifiable user group.", e);
                }

                // now it is safe to remove the skill
                try
                {
                    userGroup.remove ();
                }
                catch (RemoveException re)
                {
                    // Logged and rethrown; the finally ends the transaction without commit, and no
                    // manager or event is notified.
                    log.info("Error while removing skill " + skillNameToRemove, re);
                    throw re;
                }

                tx.commit ();
            }
            finally
            {
                tx.end ();
            }

            // remove voicemails for that skill if it has any
            this.ccs.getVoicemailManager ().onSkillRemoved (userGroupKeyValueWithUserIds.getId ());

            // normal removal procedure
            this.ccs.getUserManager ().onSkillGroupRemoved (userGroupKeyValueWithUserIds);
            // The skill is removed from the cache with roledId for auditing, and then the stripped
            // profiles are pushed, so cached profiles stop listing the removed group.
            this.ccs.getObjectsManager ().remove (com.syratec.cc.objects.ObjectType.SKILL, userGroupKeyValueWithUserIds.getId (), roledId);
            this.ccs.getObjectsManager ().update (com.syratec.cc.objects.ObjectType.USER_PROFILE, userProfiles);
            this.ccs.getACDManager ().onSkillRemoved (userGroupKeyValueWithUserIds);
            // ACD statistics are keyed by the group id, so they are dropped by id after the ACD
            // manager has been told of the removal.
            this.ccs.getStatsManager ().removeACDStatistics (userGroupKeyValueWithUserIds.getId ());

            ccs.getEventBus ().post (new SkillRemovedEvent (userGroupFullValue));
        }
        catch (RemovingObjectIsInUseByCampaignDispositionException e)
        {
            // This should never happen.
            log.error ("Unexpected exception: " + e.getMessage (), e);
            // Turns this checked exception into an unchecked IllegalStateException, so removeSkill
            // does not declare it. The lock is still released by the finally.
            throw new IllegalStateException ("Unexpected exception: " + e.getMessage (), e);
        }
        catch( RemovingObjectIsInUseException e )
        {
            log.info("Error while removing skill " + skillNameToRemove, e);
            // An in-use skill is logged and rethrown unchanged, before any transaction opened, so
            // nothing is removed.
            throw e;
        } finally
        {
            lock.release ();
        }

        // Published after the lock is released, one message per former member, each carrying a
        // one-element list with the removed group id. Type 20 is the same type saveSkill sends for
        // removed members.
        ArrayList<Long> userGroupIds = new ArrayList<Long>();
        userGroupIds.add(userGroupKeyValueWithUserIds.getId());
        for ( Long userId: userGroupKeyValueWithUserIds.getUserIds() ) {
            ccs.getPublishingService().publishMessage(new AgentMessage(20, userId, userGroupIds));
        }

        if (isASIEnabled ()) {
            long ugi = userGroupId;
            // The task receives the domain, the removed id and the skill name, because the group
            // entity no longer exists.
            ccs.executeTask(() -> VerintSyncClient.afterSkillDelete(this.ccs.getDomainId(), ugi, skillNameToRemove));
        }

        log.info ("Removed skill " + skillNameToRemove);

        // Returns the id of the group just removed, not a count.
        return userGroupId;
    }

    /**
     * Saves skill as specified. If skill members have been changed, notifies affected user-object.
     *
     * @param skill details to update skill with
     * @throws FinderException if object not found
     * @throws MaxPlayFileCountExceededException if number of prompts attached to skill exceeds domain configuration
     * @throws SkillPromptNotFoundException if a prompt referenced by the skill does not exist
     */
    public void saveSkill (UserGroupFullValue skill) throws FinderException, MaxPlayFileCountExceededException, SkillPromptNotFoundException
    {
        // Held in a final local so the sync lambda at the end can capture it.
        final Long skillId = skill.getId ();
        if (log.isDebugEnabled ())
        {
            log.debug ("Attempting to saveSkill " + skill + "; removed users: " + skill.getRemovedUserKeys() +
                    "; added users: " + skill.getAddedUserKeys () );
        }

        // play file limit check
        int maxPlayFilesPerSkill = this.ccs.getExtentsLocal ().getMaxPlayFilesPerSkill ();
        // The comparison is strict: with a limit of 5, five prompts pass and six throw, before any
        // lock or transaction is taken.
        if ( maxPlayFilesPerSkill < skill.getPrompts ().length )
        {
            throw new MaxPlayFileCountExceededException (maxPlayFilesPerSkill);
        }

        Set<UserKeyValue> affectedUsers;
        Releasable lock = this.ccs.getDependManager ().lock (ObjectType.USER_GROUP, 14);
        try
        {
            // A missing prompt or whisper prompt aborts under the lock, before any transaction
            // opens, so nothing is written.
            checkSkillPrompts(skill);

            // Read from the cache before the entity changes, so it holds the pre-save state. It is
            // used as the previous value in SkillChangedEvent and for previous member levels, and
            // may be null, which the code further down handles.
            UserGroupFullValue previous = this.ccs.getObjectsManager().getCache().getSkills().findById(skill.getId());

            Transaction tx = TransactionUtils.beginJoinableTransaction ();
            try
            {
                UserGroupLocalHome uglh = CustomerLocalHomes.getUserGroupHome (ccs.getPartitionId ());

                UserGroupLocal ugLocal = uglh.findById(this.domainId, skillId);
                // Membership snapshot taken before setUserGroupFullValue; the diff below compares
                // it with the membership after the update.
                Set<UserKeyValue> userKeyValuesBefore = ugLocal.getAllUserValues();
                String nameBefore = ugLocal.getName();

                // assign the new skill attributes
                ugLocal.setUserGroupFullValue(skill);

                Collection<UserKeyValue> userKeyValuesAfter = ugLocal.getAllUserValues();
                // Set differences: before {A,B} and after {B,C} give added {C} and removed {A}.
                // These overwrite any added or removed keys the caller put on skill.
                Set<UserKeyValue> usersAdded = new HashSet<UserKeyValue> (userKeyValuesAfter);
                usersAdded.removeAll(userKeyValuesBefore);
                Set<UserKeyValue> usersRemoved = new HashSet<UserKeyValue> (userKeyValuesBefore);
                usersRemoved.removeAll(userKeyValuesAfter);

                // assign the users removed and added to the skill
                skill.setAddedUserKeys(usersAdded);
                skill.setRemovedUserKeys(usersRemoved);

                // users whose data must be refreshed: removed, added and updated members
                affectedUsers = new HashSet<UserKeyValue>();
                // Affected users are the union of removed, added and updated keys. The updated
                // keys come from the caller unchanged; only added and removed are recomputed here.
                affectedUsers.addAll(skill.getRemovedUserKeys());
                affectedUsers.addAll(skill.getAddedUserKeys());
                affectedUsers.addAll(skill.getUpdatedUserKeys());

                // Compares against the name read from the entity before the update; when it
                // differs, every current member is added to the affected set.
                if( !nameBefore.equals(skill.getName()) ) {
                //statistic contains user group name and if it will be updated, statistic must be resent for all users
                    affectedUsers.addAll( Arrays.asList( skill.getUserKeys() ) );
                }

                tx.commit ();
            }
            finally
            {
                tx.end ();
            }

            ArrayList<Long> userGroupIds = new ArrayList<Long>();
            userGroupIds.add(skillId);

            // notify agents about removed and added skill membership
            for ( UserKeyValue ukv: skill.getRemovedUserKeys() ) {
                // Removed members get type 20 and added members type 19, each carrying a
                // one-element list with this skill id. These messages go out while the lock is
                // still held, unlike in removeSkill.
                ccs.getPublishingService().publishMessage(new AgentMessage(20, ukv.getId(), userGroupIds));
            }
            for ( UserKeyValue ukv: skill.getAddedUserKeys() ) {
                ccs.getPublishingService().publishMessage(new AgentMessage(19, ukv.getId(), userGroupIds));
            }

            Collection<UserValue> affectedUserObjects = new ArrayList<>(affectedUsers.size());
            // Skipped when no member is affected, for example when only prompts changed and the
            // name stayed the same. In that case no second transaction and no USER cache update
            // happen.
            if( !affectedUsers.isEmpty() ) {
                Transaction t = TransactionUtils.beginJoinableTransaction();
                try {
                    UserLocalHome userLH =
                            CustomerLocalHomes.getUserHome(ccs.getPartitionId());

                    for( UserKeyValue ukv: affectedUsers ) {
                        // One lookup per affected user, done inside its own joinable transaction,
                        // so the values are loaded before the cache update.
                        affectedUserObjects.add( userLH.getValueById(ukv.getId(), this.domainId) );
                    }

                    t.commit();
                }
                finally {
                    t.end();
                }

                // affected users are loaded in a transaction first
                this.ccs.getObjectsManager().update( com.syratec.cc.objects.ObjectType.USER, affectedUserObjects );
            }

            // Posted with the cached pre-save value as previous, which is null when the cache had
            // no entry for this id.
            this.ccs.getEventBus ().post (new SkillChangedEvent (previous, skill));

            Collection<UserKeyValue> removed = skill.getRemovedUserKeys();
            // Maps member id to that member's previous key value, or is empty when previous is
            // null. Collectors.toMap without a merge function throws IllegalStateException if two
            // previous members share an id.
            Map<Long, UserKeyValue> userUKV = Optional.ofNullable (previous).map (UserGroupFullValue::getUserKeys).map (Arrays::stream)
                    .map (c -> c.collect (Collectors.toMap (UserKeyValue::getId, Function.identity())))
                    .orElse(Collections.emptyMap());
            for (UserKeyValue userKeyValue : removed) {
                // Falls back to the submitted key when the member is missing from the previous
                // map, so the removed event then reports the submitted name and level. The Level
                // attribute is cast to Long and may be null.
                UserKeyValue previousUser = Optional.ofNullable (userUKV.get (userKeyValue.getId ())).orElse (userKeyValue);
                UserSkillValue previousSV = new UserSkillValue (skill.getId (), skill.getName (), previousUser.getId (), previousUser.getName (), (Long) previousUser.getAttribute ("Level"));
                this.ccs.getEventBus ().post (new UserSkillRemovedEvent (previousSV));
            }
            Collection<UserKeyValue> added = skill.getAddedUserKeys();
            for (UserKeyValue userKeyValue : added) {
                UserSkillValue currentSV = new UserSkillValue (skill.getId (), skill.getName (), userKeyValue.getId (), userKeyValue.getName (), (Long) userKeyValue.getAttribute ("Level"));
                this.ccs.getEventBus ().post (new UserSkillAddedEvent (currentSV));
            }
            Collection<UserKeyValue> updated = skill.getUpdatedUserKeys();
            for (UserKeyValue userKeyValue : updated) {
                // For updated members, the previous level comes from the cached copy and the
                // current level from the submitted skill, giving the before and after values for
                // UserSkillChangedEvent.
                UserKeyValue previousUser = Optional.ofNullable (userUKV.get (userKeyValue.getId ())).orElse (userKeyValue);
                UserSkillValue previousSV = new UserSkillValue (skill.getId (), skill.getName (), previousUser.getId (), previousUser.getName (), (Long) previousUser.getAttribute ("Level"));
                UserSkillValue currentSV = new UserSkillValue (skill.getId (), skill.getName (), userKeyValue.getId (), userKeyValue.getName (), (Long) userKeyValue.getAttribute ("Level"));
                this.ccs.getEventBus ().post (new UserSkillChangedEvent (previousSV, currentSV));
            }

            // A new value built from skill, rather than skill itself, goes to the cache. The ACD
            // manager then receives the skill after the cache update.
            this.ccs.getObjectsManager ().update (com.syratec.cc.objects.ObjectType.SKILL, new UserGroupFullValue(skill));

            // Update the ACD with relevant data
            this.ccs.getACDManager ().onSkillUpdated (skill);
        }
        finally
        {
            lock.release ();
        }

        if (isASIEnabled ()) {
            // Runs only when the sync flag and a tenant feature are set, after the lock is
            // released, using the final skillId.
            ccs.executeTask(() -> VerintSyncClient.afterSkillSave(this.ccs.getDomainId(), skillId));
        }

        if (log.isDebugEnabled ())
        {
            log.debug ("Saved skill " + skill);
        }

    }

    /**
     * Gathers every prompt id the cache cannot resolve, including the whisper prompt when it is
     * set, and throws once with the full list. An empty prompt array with a null whisper id
     * passes, and an id listed twice that is missing appears twice in the list.
     */
    private void checkSkillPrompts (UserGroupFullValue skill) throws SkillPromptNotFoundException {

        List<Long> missedPromptIds = Arrays.stream( skill.getPrompts() ).map (UserGroupPromptValue::getPromptId)
                            .filter( id -> ccs.getObjectsManager().getCache().getPrompts().findById(id) == null ).collect( Collectors.toList() );

        if( skill.getWhisperPromptId() != null && ccs.getObjectsManager().getCache().getPrompts().findById(skill.getWhisperPromptId()) == null ) {
            missedPromptIds.add( skill.getWhisperPromptId() );
        }

        if( !missedPromptIds.isEmpty() ) {
            throw new SkillPromptNotFoundException(missedPromptIds);
        }
    }

    /**
     * Retrieves skill attributes for editing.
     *
     * @param sessionID key for Call Center session
     * @param id skill id
     * @return retrieved skill full value
     * @throws FinderException if specified skill id not found
     */
    public UserGroupFullValue getSkillAttributes (CCSessionId sessionID, Long id) throws FinderException
    {
        if (log.isDebugEnabled ())
        {
            log.debug ("Attempting to getSkillAttributes for skill id=" + id);
        }

        this.ccs.checkServiceState ();
        this.ccs.checkForValidSession (sessionID);

        UserGroupFullValue skill = null;

        // Reads the entity, not the cache, so the result reflects committed state. An unknown id
        // makes findById throw FinderException, and the method then returns nothing.
        Transaction tx = TransactionUtils.beginJoinableTransaction ();
        try
        {
            skill = this.ugLH.findById (domainId, id).getUserGroupFullValue ();
            tx.commit ();
        }
        finally
        {
            tx.end ();
        }
        if (log.isDebugEnabled ())
        {
            log.debug ("Got attributes for skill " + skill);
        }

        return skill;
    }

    /**
     * Scans the cached skills for any skill whose whisper prompt or any of whose prompts equals
     * this prompt's id. It throws with all matching skill ids and the cached skill collection, and
     * returns normally when there is no match.
     */
    public void checkIsPromptInUse( PromptValue prompt ) throws RemovingObjectIsInUseException {
        Long promptId = prompt.getId();

        List<Long> skillIdsUsingThisPrompt =
                ccs.getObjectsManager().getCache().getSkills().getValues().stream()
                .filter( s -> promptId.equals(s.getWhisperPromptId()) || Arrays.stream( s.getPrompts() )
                                            .map(UserGroupPromptValue::getPromptId).anyMatch(promptId::equals) )
                .map(UserGroupValue :: getId).collect( Collectors.toList());

        if( !skillIdsUsingThisPrompt.isEmpty() ) {
            throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.SKILL, skillIdsUsingThisPrompt, ccs.getObjectsManager().getCache().getSkills());
        }
    }
}
