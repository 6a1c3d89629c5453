/*
 * Maps a user group to the user_group table through JPA and Hibernate annotations, and converts it
 * to and from the transfer values used by callers. The domain id is kept in the domain_user_groups
 * secondary table. The group has lazy links to direct users, user profiles, skill groups, prompts,
 * per-user skill levels and an optional whisper prompt. Each mutator takes an optional Session.
 * With a session, related rows are loaded or persisted through Hibernate; with null, bare entities
 * holding only an id are built and only the in-memory sets change. setUserGroupFullValue is the
 * main write path: it copies the scalar fields, applies user adds and removes, upserts skill
 * levels, applies prompt changes and finally sets the whisper prompt.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.cc.interfaces.UserGroupKeyValueWithUserIds;
import com.syratec.cc.interfaces.UserGroupPromptValue;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;
import com.syratec.inf.interfaces.UserKeyValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Tables;

/**
 * The secondary table is joined on user_group_fk, so each group has one row holding its domain_fk,
 * and the unique constraint keeps each domain and group pair to one row.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name="user_group")
@Tables({
    @org.hibernate.annotations.Table(appliesTo="user_group", indexes=@Index(name="name_index",columnNames={"name"})),
    @org.hibernate.annotations.Table(appliesTo="domain_user_groups", indexes=@Index(name="domain_fk_index",columnNames={"domain_fk"}), foreignKey=@ForeignKey(name="fk_domain_user_groups_user_group"))
})
@SecondaryTable(name="domain_user_groups", pkJoinColumns=@PrimaryKeyJoinColumn(name="user_group_fk"), uniqueConstraints=@UniqueConstraint(columnNames={"domain_fk", "user_group_fk"}))
@NamedQueries({
    @NamedQuery(name=UserGroup.FIND_BY_DOMAINID, query="SELECT o FROM UserGroup o WHERE o.domainId = :domainId"),
    @NamedQuery(name=UserGroup.FIND_ID_BY_ID_DOMAINID, query="SELECT o.id FROM UserGroup o WHERE o.id = :id AND o.domainId = :domainId"),
    @NamedQuery(name=UserGroup.FIND_ID_BY_DOMAINID_NAME, query="SELECT o.id FROM UserGroup o WHERE o.domainId = :domainId AND o.name = :name"),
    @NamedQuery(name=UserGroup.SELECT_COUNT_BY_DOMAINID, query="SELECT COUNT(o) FROM UserGroup o WHERE o.domainId = :domainId"),
    @NamedQuery(name=UserGroup.SELECT_USERKEYS_BY_ID_DOMAINID, query="SELECT u.id,u.name,usl.level FROM UserGroup o INNER JOIN o.users u "
            + "INNER JOIN o.userSkillLevels usl WHERE o.id = :id AND o.domainId = :domainId AND usl.user.id = u.id "),
    @NamedQuery(name=UserGroup.SELECT_USER_PROFILE_USERKEYS_BY_ID_DOMAINID, query="SELECT u.id,u.name FROM UserGroup o INNER JOIN o.userProfiles p "
            + "INNER JOIN p.users u WHERE o.id = :id AND o.domainId = :domainId")
})
public class UserGroup extends FlaggedNamedIdEntity {
    // Returned by getIdentityName.
    public static final String IDENTITY_NAME = "UserGroup";
    
    // Names of the named queries declared above, for lookup through the session or entity manager.
    public static final String FIND_BY_DOMAINID = "UserGroup.findByDomainId";
    public static final String FIND_ID_BY_ID_DOMAINID = "UserGroup.findIdByIdDomainId";
    public static final String FIND_ID_BY_DOMAINID_NAME = "UserGroup.findIdByDomainIdName";
    public static final String SELECT_COUNT_BY_DOMAINID = "UserGroup.selectCountByDomainId";
    public static final String SELECT_USERKEYS_BY_ID_DOMAINID = "UserGroup.selectUsersByIdDomainId";
    public static final String SELECT_USER_PROFILE_USERKEYS_BY_ID_DOMAINID = "UserGroup.selectUserProfileUsersByIdDomainId";
    
    private String description;
    private String motd;
    private long keepVMailsDaysInterval;
    private long keepVMailsWeeksInterval;
    private int keepVMailsIntervalType;
    private String greeting;
    private long domainId;
    private Integer minimumTime;
    private Integer speedOfAnswer;
    // The collections start empty, so the add and remove helpers below work on a new, unsaved
    // group; each setter replaces its set as a whole.
    private Set<User> users = new HashSet<User>();
    private Set<SkillGroup> skillGroups = new HashSet<SkillGroup>();
    private Set<UserGroupPrompt> userGroupPrompts = new HashSet<UserGroupPrompt>();
    private Set<UserProfile> userProfiles = new HashSet<UserProfile>();
    private Set<UserSkillLevel> userSkillLevels = new HashSet<UserSkillLevel>();
    private Prompt whisperPrompt;

    public UserGroup() {    }

    public UserGroup(long id) {
        super(id);
    }

    public UserGroup(long id, String name) {
        super(id, name);
    }
    
    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }
    
    @Column(name="description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Stored as TEXT, so the message of the day is not limited to the default string column
    // length.
    @Column(name="motd",columnDefinition="TEXT")
    public String getMotD() {
        return motd;
    }

    public void setMotD(String MotD) {
        this.motd = MotD;
    }

    // The column default of 0 means rows inserted without this mapping read back as 0.
    @Column(name="keep_vmails_days_interval",nullable=false,columnDefinition="BIGINT NOT NULL DEFAULT 0")
    public long getKeepVMailsDaysInterval() {
        return keepVMailsDaysInterval;
    }

    public void setKeepVMailsDaysInterval(long keepVMailsDaysInterval) {
        this.keepVMailsDaysInterval = keepVMailsDaysInterval;
    }

    @Column(name="keep_vmails_weeks_interval",nullable=false,columnDefinition="BIGINT NOT NULL DEFAULT 0")
    public long getKeepVMailsWeeksInterval() {
        return keepVMailsWeeksInterval;
    }

    public void setKeepVMailsWeeksInterval(long keepVMailsWeeksInterval) {
        this.keepVMailsWeeksInterval = keepVMailsWeeksInterval;
    }

    @Column(name="keep_vmails_interval_type",nullable=false,columnDefinition="INT NOT NULL DEFAULT 0")
    public int getKeepVMailsIntervalType() {
        return keepVMailsIntervalType;
    }

    public void setKeepVMailsIntervalType(int keepVMailsIntervalType) {
        this.keepVMailsIntervalType = keepVMailsIntervalType;
    }

    @Column(name="greeting_path")
    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    // Written to the secondary table, not to user_group; every named query above filters on this
    // field.
    @Column(name="domain_fk",table="domain_user_groups",nullable=false)
    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    @Column(name="minimum_time")
    public Integer getMinimumTime() {
        return minimumTime;
    }

    public void setMinimumTime(Integer minimumTime) {
        this.minimumTime = minimumTime;
    }

    @Column(name = "speed_of_answer")
    public Integer getSpeedOfAnswer() {
        return speedOfAnswer;
    }

    public void setSpeedOfAnswer(Integer speedOfAnswer) {
        this.speedOfAnswer = speedOfAnswer;
    }

    // The join column is nullable, and updateWhisperPrompt clears it when the value carries no
    // prompt id.
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="whisper_prompt")
    @ForeignKey(name="fk_user_group_whisper_prompt")
    public Prompt getWhisperPrompt() {
        return whisperPrompt;
    }

    public void setWhisperPrompt(Prompt whisperPrompt) {
        this.whisperPrompt = whisperPrompt;
    }

    // This side owns user_group_users, so changes to this set are the ones written. addUserKey and
    // removeUserKey also update User's group set to keep both sides of the link in step in memory.
    @ManyToMany(fetch=FetchType.LAZY)
    @JoinTable(name="user_group_users",joinColumns=@JoinColumn(name="user_group_fk",nullable=false),inverseJoinColumns=@JoinColumn(name="user_fk",nullable=false))
    @ForeignKey(name="fk_user_group_users_user_group",inverseName="fk_user_group_users_user_cust")
    public Set<User> getUsers() {
        return users;
    }

    public void setUsers(Set<User> users) {
        this.users = users;
    }

    // The cascade persists new skill groups with the group, and deleting the group deletes its
    // skill groups.
    @OneToMany(fetch=FetchType.LAZY,cascade={CascadeType.PERSIST,CascadeType.REMOVE},mappedBy="userGroup")
    public Set<SkillGroup> getSkillGroups() {
        return skillGroups;
    }

    public void setSkillGroups(Set<SkillGroup> skillGroups) {
        this.skillGroups = skillGroups;
    }

    // The mappedBy path points into UserGroupPrompt's composite key, where the group is one half
    // of the primary key.
    @OneToMany(fetch=FetchType.LAZY,cascade={CascadeType.PERSIST,CascadeType.REMOVE},mappedBy="pk.userGroup")
    public Set<UserGroupPrompt> getPrompts() {
        return userGroupPrompts;
    }

    public void setPrompts(Set<UserGroupPrompt> userGroupPrompts) {
        this.userGroupPrompts = userGroupPrompts;
    }

    // This is the inverse side, mapped by UserProfile.userGroups, so only changes made on the
    // profile side are written.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "userGroups")
    public Set<UserProfile> getUserProfiles() {
        return userProfiles;
    }

    public void setUserProfiles(Set<UserProfile> userProfiles) {
        this.userProfiles = userProfiles;
    }
    
    @OneToMany(fetch=FetchType.LAZY,cascade={CascadeType.PERSIST,CascadeType.REMOVE},mappedBy="userGroup")
    public Set<UserSkillLevel> getUserSkillLevels() {
        return userSkillLevels;
    }

    public void setUserSkillLevels(Set<UserSkillLevel> userSkillLevels) {
        this.userSkillLevels = userSkillLevels;
    }
    
    // A summary value: the motd, prompts, users and whisper prompt are left out, and
    // getUserGroupFullValue carries them.
    @Transient
    public UserGroupValue getUserGroupValue() {
        return new UserGroupValue(
                getId(), getName(), getDescription(), getFlags(),
                getKeepVMailsDaysInterval(), getKeepVMailsWeeksInterval(),
                getKeepVMailsIntervalType(), getMinimumTime(), getSpeedOfAnswer());
    }

    // With a session, session.load gives a reference to the user by id, which may be an
    // uninitialised proxy. Without one, a new User is built from the value's key fields. Both ends
    // of the link are updated so the in-memory graph stays consistent.
    @Transient
    public void addUserKey(Session session, UserKeyValue value) {
        User relation;
        if (session != null) {
            relation = (User)session.load(User.class, value.getId());
        } else {
            relation = new User(value.getId());
            relation.setUserKeyValue(null, value);
        }
        getUsers().add(relation);
        relation.getUserGroups().add(this);
    }
    
    // With a session, removal depends on the loaded reference being equal to the member held in
    // the set. Without one, the member is removed by id, and the reverse link is cleared only when
    // a matching user was found.
    @Transient
    public void removeUserKey(Session session, UserKeyValue value) {
        if (session != null) {
            User relation = (User)session.load(User.class, value.getId());
            getUsers().remove(relation);
            relation.getUserGroups().remove(this);
        } else {
            User relation = User.removeFromCollection(getUsers(), value.getId());
            if (relation != null) {
                UserGroup.removeFromCollection(relation.getUserGroups(), this.getId());
            }
        }
    }
    
    // The display name is copied and the group is set before the prompt is set. With a session,
    // the new row is persisted directly and the prompts set is left unchanged. The value's group
    // id is then set to this group's id.
    @Transient
    public void addUserGroupPrompt(Session session, UserGroupPromptValue value) {
        UserGroupPrompt relation = new UserGroupPrompt();
        relation.setUserGroupPromptValue(null, value);
        relation.setUserGroup(this);
        if (session != null) {
            relation.setPrompt((Prompt)session.load(Prompt.class, value.getPromptId()));
            session.persist(relation);
        } else {
            relation.setPrompt(new Prompt(value.getPromptId()));
            getPrompts().add(relation);
        }
        value.setUserGroupId(getId());
    }
    
    // With a session, the row is found by a composite key built from this group and a Prompt that
    // carries only the id. If there is no such row, ObjectNotFoundException is thrown. Without a
    // session, every in-memory entry whose prompt id matches gets the new display name.
    @Transient
    public void updateUserGroupPrompt(Session session, UserGroupPromptValue value) throws FinderException {
        if (session != null) {
            UserGroupPromptEmbeddedId relationId = new UserGroupPromptEmbeddedId(this, new Prompt(value.getPromptId()));
            UserGroupPrompt relation = (UserGroupPrompt)session.get(UserGroupPrompt.class, relationId);
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find UserGroupPrompt by ID " + relationId);
            }
            relation.setUserGroupPromptValue(session, value);
        } else {
            for (UserGroupPrompt e : getPrompts()) {
                if (e.getPrompt() != null && e.getPrompt().getId() != null && e.getPrompt().getId().equals(value.getPromptId())) {
                    e.setUserGroupPromptValue(null, value);
                }
            }
        }
    }
    
    // Without a session, only the first matching entry is removed, and its group link is cleared.
    // With a session, the row is deleted by its composite key through session.load.
    @Transient
    public void removeUserGroupPrompt(Session session, UserGroupPromptValue value) {
        if (session == null) {
            Iterator<UserGroupPrompt> i = getPrompts().iterator();
            while (i.hasNext()) {
                UserGroupPrompt e = i.next();
                if (e.getPrompt() != null && e.getPrompt().getId() != null && e.getPrompt().getId().equals(value.getPromptId())) {
                    i.remove();
                    e.setUserGroup(null);
                    break;
                }
            }
        } else {
            UserGroupPromptEmbeddedId relationId = new UserGroupPromptEmbeddedId(this, new Prompt(value.getPromptId()));
            session.delete(session.load(UserGroupPrompt.class, relationId));
        }
    }
    
    // A null prompt id clears the whisper prompt. With a session, the prompt must exist or
    // ObjectNotFoundException is thrown. Without one, a Prompt with only the id is linked.
    @Transient
    public void updateWhisperPrompt(final Session session, final UserGroupFullValue value) throws FinderException {
        if (value.getWhisperPromptId() == null) {
            setWhisperPrompt(null);
        } else {
            Prompt updatedWhisperPrompt = new Prompt(value.getWhisperPromptId());
            if (session != null) {
                updatedWhisperPrompt = (Prompt)session.get(Prompt.class, value.getWhisperPromptId());
                if (updatedWhisperPrompt == null) {
                    throw new ObjectNotFoundException("Unable to find Prompt by ID " + value.getWhisperPromptId());
                }
            }
            setWhisperPrompt(updatedWhisperPrompt);
        }
    }
    
    @Transient
    public UserGroupKeyValue getUserGroupKeyValue() {
        return new UserGroupKeyValue(getNamedIdObject());
    }
    
    // Only the name is copied; the session is not used.
    @Transient
    public void setUserGroupKeyValue(Session session, UserGroupKeyValue value) {
        setName(value.getName());
    }
    
    @Transient
    public UserGroupKeyValueWithUserIds getUserGroupKeyValueWithUserIds() {
        return new UserGroupKeyValueWithUserIds(getId(), getName(), getUserIds());
    }
    
    // Joins direct members that have no user profile with every user of each linked profile, and
    // the Set drops duplicates. Example: direct users 1 (no profile) and 2 (profile P), and P's
    // users 2 and 3, give {1, 2, 3}, where user 2 comes in through P.
    @Transient
    public Set<Long> getUserIds() {
        return Stream.concat(
                        getUsers().stream().filter(u -> u.getUserProfile() == null).map(User::getId),
                        getUserProfiles().stream().flatMap(p -> p.getUsers().stream().map(User::getId)))
                .collect(Collectors.toSet());
    }

    // Builds the full value with its prompts, its users and the whisper prompt id, which is left
    // unset when there is no whisper prompt.
    @Transient
    public UserGroupFullValue getUserGroupFullValue() {
        UserGroupFullValue v = new UserGroupFullValue(
                getId(), getName(), getDescription(), getMotD(), getFlags(), getKeepVMailsDaysInterval(),
                getKeepVMailsWeeksInterval(), getKeepVMailsIntervalType(), getMinimumTime(), getSpeedOfAnswer());
        Collection<UserGroupPrompt> entities = getPrompts();
        UserGroupPromptValue[] values = new UserGroupPromptValue[entities.size()];
        int i = 0;
        for (UserGroupPrompt x : entities) {
            values[i++] = x.getUserGroupPromptValue();
        }
        v.setPrompts(values);
        // The map is keyed by user id, so a user reached both directly and through a profile
        // appears once; the profile pass runs second, so its value wins. The array order follows
        // the HashMap, not the name or the id.
        Map<Long, UserKeyValue> users = new HashMap<Long, UserKeyValue>();
        for (User x : getUsers()) {
            if (x.getUserProfile() == null) {
                UserKeyValue value = x.getUserKeyValue();
                users.put(value.getId(), value);
            }
        }
        for (UserProfile y : getUserProfiles()) {
            for (User x: y.getUsers()) {
                UserKeyValue value = x.getUserKeyValue();
                users.put(value.getId(), value);
            }
        }
        
        v.setUserKeys(users.values().toArray(new UserKeyValue[users.size()]));
        if (getWhisperPrompt() != null) {
            v.setWhisperPromptId(getWhisperPrompt().getId());
        }
        return v;
    }

    @Transient
    public void setUserGroupFullValue(Session session, UserGroupFullValue value) {
        try {
            setName(value.getName());
            setDescription(value.getDescription());
            setMotD(value.getMotD());
            setFlags(value.getFlags());
            setKeepVMailsDaysInterval(value.getKeepVMailsDaysInterval());
            setKeepVMailsWeeksInterval(value.getKeepVMailsWeeksInterval());
            setKeepVMailsIntervalType(value.getKeepVMailsIntervalType());
            setMinimumTime(value.getMinimumTime());
            setSpeedOfAnswer(value.getSpeedOfAnswer());
            // Adds run before removes, so a user id in both lists ends up not a member.
            for (UserKeyValue x : value.getAddedUserKeys()) {
                addUserKey(session, x);
            }
            for (UserKeyValue x : value.getRemovedUserKeys()) {
                removeUserKey(session, x);
            }
            // Skill levels are touched only when users were added or updated.
            int total = value.getAddedUserKeys().size() + value.getUpdatedUserKeys().size();
            if (total > 0) {
                // Added entries are put after updated ones, so when an id is in both lists, the
                // added value's Level attribute wins.
                Map<Long, UserKeyValue> userIdToValueMap = new HashMap<Long, UserKeyValue>();
                for (UserKeyValue x : value.getUpdatedUserKeys()) {
                    userIdToValueMap.put(x.getId(), x);
                }
                for (UserKeyValue x : value.getAddedUserKeys()) {
                    userIdToValueMap.put(x.getId(), x);
                }
                if (session != null) {
                    // Existing skill-level rows for these users are updated, and each matched id
                    // is removed from the map. The ids left over need new rows. A missing Level
                    // attribute becomes 1. Example: for map ids {5, 7}, if the query returns a row
                    // only for 5, then 5's level is updated and a new row is persisted for 7.
                    Collection<?> entities = session
                            .getNamedQuery("UserSkillLevel.selectByUserIdsAndUserGroupId")
                            .setParameter("userGroupId", getId())
                            .setParameterList("userIds", userIdToValueMap.keySet())
                            .list();
                    for (Iterator<?> i = entities.iterator(); i.hasNext();) {
                        UserSkillLevel e = (UserSkillLevel)i.next();
                        Long id = e.getUser().getId();
                        Long level = (Long)userIdToValueMap.remove(id).getAttribute("Level");
                        e.setLevel((level != null) ? level : 1);
                    }
                    for (UserKeyValue x : userIdToValueMap.values()) {
                        // The new row is linked into both the group's and the user's skill-level
                        // sets, so the in-memory graph matches what was persisted.
                        User user = (User)session.load(User.class, x.getId());
                        UserSkillLevel e = new UserSkillLevel();
                        Long level = (Long)x.getAttribute("Level");
                        e.setLevel((level != null) ? level : 1);
                        e.setUserGroup(this);
                        e.setUser(user);
                        session.persist(e);
                        getUserSkillLevels().add(e);
                        user.getUserSkillLevels().add(e);
                    }
                } else {
                    // The same upsert as above, done by scanning the in-memory skill levels;
                    // entries without a user or a user id are skipped.
                    for (UserSkillLevel e : getUserSkillLevels()) {
                        if (e.getUser() != null && e.getUser().getId() != null) {
                            UserKeyValue v = userIdToValueMap.remove(e.getUser().getId());
                            if (v != null) {
                                Long level = (Long)v.getAttribute("Level");
                                e.setLevel((level != null) ? level : 1);
                            }
                        }
                    }
                    for (UserKeyValue x : userIdToValueMap.values()) {
                        UserSkillLevel e = new UserSkillLevel();
                        Long level = (Long)x.getAttribute("Level");
                        e.setLevel((level != null) ? level : 1);
                        e.setUserGroup(this);
                        e.setUser(new User(x.getId()));
                        getUserSkillLevels().add(e);
                    }
                }
            }
            // Prompt changes run in the order update, add, remove, and the whisper prompt is set
            // last. A FinderException from any of these steps is rethrown as an EJBException.
            for (UserGroupPromptValue x : value.getUpdatedPrompts()) {
                updateUserGroupPrompt(session, x);
            }
            for (UserGroupPromptValue x : value.getAddedPrompts()) {
                addUserGroupPrompt(session, x);
            }
            for (UserGroupPromptValue x : value.getRemovedPrompts()) {
                removeUserGroupPrompt(session, x);
            }
            updateWhisperPrompt(session, value);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

}
