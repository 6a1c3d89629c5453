/*
 * Persists a user profile: a named, domain-scoped record of permission flags, CRM settings,
 * time-zone and logging options and a locale, linked to users, user groups, owned field views,
 * role ids and optional SCC settings. Callers read it as a UserProfileFullValue snapshot and write
 * it back through setUserProfileFullValue. That method overwrites scalar fields and applies each
 * relation as added, updated and removed lists through the add/remove helpers. Each helper has two
 * modes: with a Hibernate Session it loads or persists entities, and with a null session it builds
 * detached objects keyed only by id.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.UserProfileValue;
import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserTimeZone;
import com.syratec.nice.NiceFeature;
import com.syratec.util.UserRoles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "user_profile")
@NamedQueries({
        // UPDATE_LOCALE moves every profile from one locale to another in a single bulk statement.
        // Such a statement goes straight to the database and does not refresh UserProfile
        // instances already loaded in a session.
        @NamedQuery(name = UserProfile.FIND_ID_BY_DOMAINID_NAME, query = "SELECT o.id FROM UserProfile o WHERE o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = UserProfile.FIND_ID_BY_ID_DOMAINID, query = "SELECT o.id FROM UserProfile o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = UserProfile.FIND_BY_DOMAINID, query = "SELECT o FROM UserProfile o WHERE o.domainId = :domainId"),
        @NamedQuery(name = UserProfile.FIND_BY_DOMAINID_LOCALEID, query = "SELECT up.name FROM UserProfile up WHERE up.domainId = :domainId and up.locale.localeId = :localeId"),
        @NamedQuery(name = UserProfile.SELECT_BY_USER_GROUP_ID, query = "SELECT up.id from UserProfile up INNER JOIN up.userGroups ug WHERE ug.id = :user_group_id"),
        @NamedQuery(name = UserProfile.SELECT_ROLEIDS_BY_ID_DOMAINID, query = "SELECT r from UserProfile o INNER JOIN o.roles r WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = UserProfile.UPDATE_LOCALE, query = "UPDATE UserProfile up SET up.locale = :newLocale where up.locale = :oldLocale"),
})
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
public class UserProfile extends NamedIdEntity {
    public static final String IDENTITY_NAME = "UserProfile";

    public static final String FIND_ID_BY_DOMAINID_NAME = "UserProfile.findIdByDomainIdName";
    public static final String FIND_ID_BY_ID_DOMAINID = "UserProfile.findIdByIdDomainId";
    public static final String FIND_BY_DOMAINID = "UserProfile.findByDomainId";
    public static final String FIND_BY_DOMAINID_LOCALEID = "UserProfile.findByDomainIdLocaleId";
    public static final String SELECT_BY_USER_GROUP_ID = "UserProfile.selectByUserGroupId";
    public static final String SELECT_ROLEIDS_BY_ID_DOMAINID = "UserProfile.selectRoleIdsByIdDomainId";
    public static final String UPDATE_LOCALE = "UserProfile.UPDATE_USER_LOCALE";

    // Starts empty rather than null because the flags column is not nullable.
    private String flags = "";
    private String description;
    private Long domainId;
    private String crmCriteria;
    private boolean canSeeOtherSessions;
    private boolean canPerformCRMLookup;
    private Set<User> users = new HashSet<>();
    private Set<UserGroup> userGroups = new HashSet<>();
    private boolean useFieldViews;
    private Set<FieldView> fieldViews = new HashSet<>();
    // Holds role ids only, in an element collection; names are looked up at read time by
    // getRoleValues.
    private Set<Long> roles = new HashSet<>();
    // This is the bit mask behind getNiceFeatures and setNiceFeatures; only those EnumSet
    // conversions are public.
    private long niceFlags;
    // Raw time-zone column, holding null, the literal SYSTEM or a zone id; getUserProfileFullValue
    // shows how each is read.
    private String userTimeZoneString;
    private SccUserSettings sccUserSettings;
    private Long forceLoggingUntil;
    private String loggingTimeZoneString;
    private Locale locale;

    // The name column is declared non-null, so both constructors start with an empty name rather
    // than null.
    public UserProfile() {
        this.name = "";
    }

    public UserProfile(long id) {
        super(id);
        this.name = "";
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "flags", nullable = false)
    public String getFlagsInternal() {
        return flags;
    }

    public void setFlagsInternal(String flags) {
        this.flags = flags;
    }

    // Decodes the stored string through FlagsUtil with a size of 256, the same limit setFlags
    // enforces on the way in.
    @Transient
    public boolean[] getFlags() {
        return FlagsUtil.fromString(getFlagsInternal(), 256);
    }

    // Rejects null and any array longer than 256 before encoding, so the string never holds more
    // flags than getFlags decodes. Shorter arrays pass the checks.
    public void setFlags(boolean[] flags) {
        if (flags == null)
            throw new IllegalArgumentException("flags is null");
        if (flags.length > 256)
            throw new IllegalArgumentException("flags size is more than 256: " + flags.length);

        setFlagsInternal(FlagsUtil.asString(flags));
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "crm_criteria_xml", columnDefinition = "MEDIUMTEXT")
    public String getCRMCriteria() {
        return crmCriteria;
    }

    public void setCRMCriteria(String crmCriteria) {
        this.crmCriteria = crmCriteria;
    }

    @Column(name = "can_see_other_sessions", nullable = false)
    public boolean getCanSeeOtherSessions() {
        return canSeeOtherSessions;
    }

    public void setCanSeeOtherSessions(boolean canSeeOtherSessions) {
        this.canSeeOtherSessions = canSeeOtherSessions;
    }

    @Column(name = "can_lookup_crm", nullable = false)
    public boolean getCanPerformCRMLookup() {
        return canPerformCRMLookup;
    }

    public void setCanPerformCRMLookup(boolean canPerformCRMLookup) {
        this.canPerformCRMLookup = canPerformCRMLookup;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "userProfile")
    public Set<User> getUsers() {
        return users;
    }

    public void setUsers(Set<User> users) {
        this.users = users;
    }

    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "user_profile_user_groups",
            joinColumns = @JoinColumn(name = "user_profile_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "user_group_fk", nullable = false)
    )
    @ForeignKey(name = "fk_user_profile_user_groups_user_profile",
            inverseName = "fk_user_profile_user_groups_user_group")
    public Set<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(Set<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }

    // With a session, load supplies a reference for the id, and the flush at the end writes the
    // join-table row at once. Without a session, a detached UserGroup is built from the key value.
    // In both modes the group joins this set and this profile joins the group's own set, so both
    // sides match in memory.
    @Transient
    public void addUserGroup(Session session, UserGroupKeyValue value) {
        UserGroup relation;
        if (session != null) {
            relation = (UserGroup) session.load(UserGroup.class, value.getId());
        } else {
            relation = new UserGroup(value.getId());
            relation.setUserGroupKeyValue(null, value);
        }
        getUserGroups().add(relation);
        relation.getUserProfiles().add(this);
        if (session != null) {
            session.flush();
        }
    }

    // With a session, the loaded group leaves this set by equality and this profile leaves the
    // group's set by id. Without one, both removals go by id through removeFromCollection, and the
    // group's side is touched only when an element matched. An unlinked id therefore changes
    // nothing in detached mode.
    @Transient
    public void removeUserGroup(Session session, UserGroupKeyValue value) {
        if (session != null) {
            UserGroup relation = (UserGroup) session.load(UserGroup.class, value.getId());
            getUserGroups().remove(relation);
            removeFromCollection(relation.getUserProfiles(), getId());
        } else {
            UserGroup relation = removeFromCollection(getUserGroups(), value.getId());
            if (relation != null) {
                removeFromCollection(relation.getUserProfiles(), getId());
            }
        }
        if (session != null) {
            session.flush();
        }
    }

    // The users set is the inverse side (mappedBy userProfile), so the link is stored by setting
    // the profile on the User; adding to this set only keeps the in-memory view in step. Unlike
    // addUserGroup, nothing is flushed here.
    @Transient
    public void addUserKey(Session session, UserKeyValue value) {
        User relation;
        if (session != null) {
            relation = (User) session.load(User.class, value.getId());
        } else {
            relation = new User(value.getId());
        }
        getUsers().add(relation);
        relation.setUserProfile(this);
    }

    // Clearing the User's profile is what drops the link in the database, for the same owning-side
    // reason as in addUserKey. In detached mode a user id that is not in the set is skipped.
    @Transient
    public void removeUserKey(Session session, UserKeyValue value) {
        if (session != null) {
            User relation = (User) session.load(User.class, value.getId());
            getUsers().remove(relation);
            relation.setUserProfile(null);
        } else {
            User relation = User.removeFromCollection(getUsers(), value.getId());
            if (relation != null) {
                relation.setUserProfile(null);
            }
        }
    }

    @Column(name = "use_field_views", nullable = false)
    public boolean getUseFieldViews() {
        return useFieldViews;
    }

    public void setUseFieldViews(boolean useFieldViews) {
        this.useFieldViews = useFieldViews;
    }

    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    @JoinTable(name = "user_profile_field_views",
            joinColumns = @JoinColumn(name = "user_profile_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "field_view_fk", nullable = false)
    )
    @ForeignKey(name = "fk_user_profile_field_views_user_profile",
            inverseName = "fk_user_profile_field_views_field_view")
    public Set<FieldView> getFieldViews() {
        return fieldViews;
    }

    public void setFieldViews(Set<FieldView> fieldViews) {
        this.fieldViews = fieldViews;
    }

    // Always creates a new FieldView from the value, whatever id the value carries. With a session
    // the view is persisted before being added. Its id is then copied back into the value, so the
    // caller can refer to the new view later.
    @Transient
    public void addFieldView(Session session, FieldViewFullValue value) {
        FieldView relation = new FieldView();
        relation.setFieldViewFullValue(null, value);
        if (session != null) {
            session.persist(relation);
        }
        getFieldViews().add(relation);
        value.setId(relation.getId());
    }

    // With a session, an id that is missing or not in this profile's own set throws. Without
    // one, an id that matches nothing is silently ignored.
    @Transient
    public void updateFieldView(Session session, FieldViewFullValue value) throws ObjectNotFoundException {
        if (session != null) {
            FieldView relation = (FieldView) session.get(FieldView.class, value.getId());
            if (relation == null || !isInCollection(getFieldViews(), value.getId())) {
                throw new ObjectNotFoundException("Unable to find FieldView by ID " + value.getId());
            }
            relation.setFieldViewFullValue(session, value);
        } else {
            // Every entry whose isIdentity matches the value's id is overwritten.
            for (FieldView e : getFieldViews()) {
                if (e.isIdentity(value.getId())) {
                    e.setFieldViewFullValue(null, value);
                }
            }
        }
    }

    @ElementCollection(fetch = FetchType.LAZY)
    @JoinTable(name = "user_profile_roles",
            joinColumns = @JoinColumn(name = "user_profile_fk", nullable = false)
    )
    @Column(name = "role_fk", nullable = false)
    @ForeignKey(name = "fk_user_profile_roles_user_profile")
    public Set<Long> getRoles() {
        return roles;
    }

    public void setRoles(Set<Long> roles) {
        this.roles = roles;
    }

    // Only the value's id is used, and the session is ignored; adding an id that is already
    // present leaves the set unchanged.
    @Transient
    public void addRole(Session session, RoleValue value) {
        getRoles().add(value.getId());
    }

    // Removing an id that is not present does nothing.
    @Transient
    public void removeRole(Session session, RoleValue value) {
        getRoles().remove(value.getId());
    }

    // Pairs each stored role id with its name from the shared UserRoles map and drops ids the map
    // does not know. For example, roles {1, 7} with only 1 in the map yield a single RoleValue,
    // for id 1.
    @Transient
    public Collection<RoleValue> getRoleValues() {
        Map<Long, String> userRoles = UserRoles.getInstance();
        Collection<RoleValue> values = new ArrayList<>();
        for (Long roleId : getRoles()) {
            String roleName = userRoles.get(roleId);
            if (roleName != null) {
                values.add(new RoleValue(roleId, roleName));
            }
        }
        return values;
    }

    // Field views belong to this profile (cascade remove), so with a session the entity is
    // deleted, not just unlinked. An id not in this profile's own set is ignored.
    @Transient
    public void removeFieldView(Session session, FieldViewFullValue value) {
        if (session != null) {
            if (!isInCollection(getFieldViews(), value.getId())) {
                return;
            }
            FieldView relation = (FieldView) session.load(FieldView.class, value.getId());
            getFieldViews().remove(relation);
            session.delete(relation);
        } else {
            // Detached mode only unlinks the view, since there is no session to delete it with.
            removeFromCollection(getFieldViews(), value.getId());
        }
    }

    // Exposes nice_flags only as an EnumSet, converted in both directions by NiceFeature; the
    // private getter and setter below carry the column mapping.
    @Transient
    public EnumSet<NiceFeature> getNiceFeatures() {
        return NiceFeature.flags2features(getNiceFlags());
    }

    @Transient
    public void setNiceFeatures(EnumSet<NiceFeature> features) {
        setNiceFlags(NiceFeature.features2flags(features));
    }

    @Column(name = "nice_flags", columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0", nullable = false)
    private long getNiceFlags() {
        return niceFlags;
    }

    private void setNiceFlags(long niceFlags) {
        this.niceFlags = niceFlags;
    }

    // Private like the nice-flag accessors; outside code sees the zone only as the UserTimeZone
    // built in getUserProfileFullValue.
    @Column(name = "time_zone", columnDefinition = "VARCHAR(64) NULL DEFAULT NULL", nullable = true)
    private String getTimeZoneString() {
        return userTimeZoneString;
    }

    private void setTimeZoneString(String tzString) {
        this.userTimeZoneString = tzString;
    }

    // Eagerly loaded and owned by this profile: persist cascades to new settings, and orphan
    // removal deletes the old row once the link is cleared or replaced.
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.PERSIST, orphanRemoval = true)
    @JoinColumn(name = "scc_user_settings_fk", nullable = true)
    @ForeignKey(name = "fk_user_profile_scc_user_settings")
    public SccUserSettings getSccUserSettings() {
        return sccUserSettings;
    }

    public void setSccUserSettings(SccUserSettings sccUserSettings) {
        this.sccUserSettings = sccUserSettings;
    }

    @Column(name = "force_logging_until")
    public Long getForceLoggingUntil() {
        return forceLoggingUntil;
    }

    public void setForceLoggingUntil(Long forceLoggingUntil) {
        this.forceLoggingUntil = forceLoggingUntil;
    }

    @Column(name = "logging_time_zone", length = 64)
    public String getLoggingTimeZoneString() {
        return loggingTimeZoneString;
    }

    public void setLoggingTimeZoneString(String loggingTimeZoneString) {
        this.loggingTimeZoneString = loggingTimeZoneString;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "lang_fk", nullable = true)
    @ForeignKey(name = "fk_user_profile_lang")
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Transient
    public UserProfileKeyValue getUserProfileKeyValue() {
        return new UserProfileKeyValue(
                getId(),
                getName());
    }

    @Transient
    public UserProfileValue getUserProfileValue() {
        return new UserProfileValue(
                getId(),
                getName(),
                getFlags());
    }

    @Transient
    public void setUserProfileValue(UserProfileValue value) {
        setName(value.getName());
        setFlags(value.getFlags());
    }

    // Builds a full snapshot: scalar fields, nice features, logging settings, the locale id, a
    // resolved time zone, key values for linked groups, field views and users, and named roles.
    // Walking the lazy collections needs them already loaded or an open session.
    @Transient
    public UserProfileFullValue getUserProfileFullValue() {
        UserProfileFullValue v = new UserProfileFullValue(
                getId(),
                getName(),
                getFlags(),
                getDescription(),
                getCRMCriteria(),
                getCanSeeOtherSessions(),
                getCanPerformCRMLookup(),
                getUseFieldViews());

        // nice flags
        v.setNiceFeatures(getNiceFeatures());

        v.setForceLoggingUntil(getForceLoggingUntil());
        v.setLoggingTimeZoneString(getLoggingTimeZoneString());

        // A profile with no locale reports a null locale id.
        v.setLocaleId(locale == null ? null : locale.getId());

        // A null string maps to the default zone, and SYSTEM in any letter case maps to the system
        // zone. Anything else is taken as a custom zone id, so a stored "system" gives the system
        // zone and "Europe/Paris" a custom one.
        String tz = getTimeZoneString();
        UserTimeZone userTZ = null;
        if (tz != null) {
            if ("SYSTEM".equalsIgnoreCase(tz)) {
                userTZ = UserTimeZone.createSystemTimeZone();
            } else {
                userTZ = UserTimeZone.createCustomTimeZone(tz);
            }
        } else {
            userTZ = UserTimeZone.createDefaultTimeZone();
        }
        v.setUserTimeZone(userTZ);

        // customer info
        {
            // Each block copies one relation into the snapshot as value objects that the linked
            // entity builds itself.
            Collection<UserGroupKeyValue> values = new ArrayList<>();
            for (UserGroup x : getUserGroups()) {
                values.add(x.getUserGroupKeyValue());
            }
            v.getUserGroups().set(values);
        }

        {
            Collection<FieldViewFullValue> values = new ArrayList<>();
            for (FieldView x : getFieldViews()) {
                values.add(x.getFieldViewFullValue());
            }
            v.getFieldViews().set(values);
        }

        {
            Collection<UserKeyValue> values = new ArrayList<>();
            for (User x : getUsers()) {
                values.add(x.getUserKeyValue());
            }
            v.getUsers().set(values);
        }

        {
            v.getRoles().set(getRoleValues());
        }

        // When there is no settings entity, the snapshot's SCC config is null.
        SccUserSettings e = getSccUserSettings();
        v.setSccConfig(e != null ? e.getSccUserConfig() : null);

        return v;
    }

    // Scalar fields are overwritten outright, while each relation changes only through the value's
    // added, updated and removed lists, so entries the caller did not touch stay linked. Adds run
    // before removes, so a group, user or role id listed in both ends up unlinked.
    @Transient
    public void setUserProfileFullValue(Session session, UserProfileFullValue value) {
        try {
            setName(value.getName());
            setFlags(value.getFlags());
            setDescription(value.getDescription());
            setCanSeeOtherSessions(value.getCanSeeOtherSessions());
            setCanPerformCRMLookup(value.getCanPerformCRMLookup());
            setCRMCriteria(value.getCrmCriteria());
            setUseFieldViews(value.getUseFieldViews());

            // nice flags
            setNiceFeatures(value.getNiceFeatures());

            setForceLoggingUntil(value.getForceLoggingUntil());
            setLoggingTimeZoneString(value.getLoggingTimeZoneString());

            // A locale id is resolved with session.load, which returns a reference without reading
            // the row, so a session is required whenever an id is set. A null id clears the
            // locale.
            Locale locale = (value.getLocaleId() == null) ? null : (Locale) session.load(Locale.class, value.getLocaleId());
            setLocale(locale);

            // Writes SYSTEM for a system-sourced zone and the zone id otherwise, the same strings
            // getUserProfileFullValue reads back.
            UserTimeZone userTZ = value.getUserTimeZone();
            if (userTZ.getUserTZSource() == UserTimeZone.UserTimeZoneSource.SYSTEM) {
                setTimeZoneString("SYSTEM");
            } else {
                setTimeZoneString(userTZ.getUserTZID());
            }

            // customer info

            for (UserGroupKeyValue x : value.getUserGroups().getAdded()) {
                addUserGroup(session, x);
            }
            for (UserGroupKeyValue x : value.getUserGroups().getRemoved()) {
                removeUserGroup(session, x);
            }

            for (FieldViewFullValue x : value.getFieldViews().getAdded()) {
                addFieldView(session, x);
            }
            for (FieldViewFullValue x : value.getFieldViews().getUpdated()) {
                updateFieldView(session, x);
            }
            for (FieldViewFullValue x : value.getFieldViews().getRemoved()) {
                removeFieldView(session, x);
            }

            for (UserKeyValue x : value.getUsers().getAdded()) {
                addUserKey(session, x);
            }
            for (UserKeyValue x : value.getUsers().getRemoved()) {
                removeUserKey(session, x);
            }

            for (RoleValue x : value.getRoles().getAdded()) {
                addRole(session, x);
            }
            for (RoleValue x : value.getRoles().getRemoved()) {
                removeRole(session, x);
            }

            // A null SCC config leaves entity null, so setSccUserSettings(null) detaches any
            // existing settings and orphan removal deletes them. Otherwise the existing settings
            // are updated in place, or a new entity is created and, with a session, persisted.
            SccUserSettings entity = null;
            SccUserConfigValue sccConfig = value.getSccConfig();
            if (sccConfig != null) {
                entity = getSccUserSettings();
                if (entity == null) {
                    entity = new SccUserSettings();
                    entity.setSccUserConfig(sccConfig);
                    if (session != null) {
                        session.persist(entity);
                    }
                } else {
                    entity.setSccUserConfig(sccConfig);
                }
            }
            setSccUserSettings(entity);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }
}
