/*
 * Persists a customer user as a Hibernate entity on table user_cust and converts it to and from
 * the UserValue, UserLightValue and UserKeyValue transfer objects. An assigned UserProfile takes
 * over most derived data: flags outside UserAttributes.USER_INDIVIDUAL_FLAGS, the NiceFeature set,
 * locale, skill groups, roles and SCC settings come from it, while the user's own columns apply
 * when no profile is set. The 256 boolean flags live as bits in four long columns, flags1 from the
 * superclass and flags2 to flags4 here. Methods that use a Hibernate Session load proxies and
 * persist or delete rows through it when it is non-null, and otherwise only change in-memory
 * objects built from bare ids. When the entity is removed, onPostRemove also removes the EJB user
 * bean with the same id.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.phoenix.PhoenixMigrationState;
import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PostRemoveCallback;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserLightValue;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserTimeZone;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceFeature;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.RemoveException;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 * dynamicUpdate makes Hibernate put only the columns whose values changed into each UPDATE, so
 * rewriting all four flag words in setFlags adds no SQL for unchanged words. The name column
 * carries the index name_index.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "user_cust")
@org.hibernate.annotations.Table(appliesTo = "user_cust", indexes = {
    @Index(name = "name_index", columnNames = {"name"})
})
@NamedQueries({
    // Each query name is repeated as a string constant below, and both must change together, since
    // Session.getNamedQuery fails at run time for an unknown name. selectWithOutOfRangeExtension
    // expects min_ext_len and max_ext_len bounds on the extension's length, and
    // selectOthersByDomainIdExtension leaves out the row whose id is passed as exceptId.
    @NamedQuery(name = "User.selectPwdHistoriesDesc", query = "SELECT u FROM User o INNER JOIN o.pwdHistories u WHERE o.id = :id ORDER BY u.time DESC"),
    @NamedQuery(name = "User.selectPwdHistoriesAsc", query = "SELECT u FROM User o INNER JOIN o.pwdHistories u WHERE o.id = :id ORDER BY u.time ASC"),
    @NamedQuery(name = "User.selectUserGroupsIds", query = "SELECT u.id FROM User o INNER JOIN o.userGroups u WHERE o.id = :id"),
    @NamedQuery(name = "User.selectUserProfileUserGroupsIds", query = "SELECT u.id FROM User o INNER JOIN o.userProfile.userGroups u WHERE o.id = :id"),
    @NamedQuery(name = "User.findByDomainIdName", query = "SELECT o FROM User o WHERE o.name = :name AND o.domainId = :domainId"),
    @NamedQuery(name = "User.findIdByDomainIdName", query = "SELECT o.id FROM User o WHERE o.name = :name AND o.domainId = :domainId"),
    @NamedQuery(name = "User.findId", query = "SELECT o FROM User o WHERE o.id = :id"),
    @NamedQuery(name = "User.findIdByName", query = "SELECT o.id FROM User o WHERE o.name = :name"),
    @NamedQuery(name = "User.findByDomainId", query = "SELECT o FROM User o WHERE o.domainId = :domainId"),
    @NamedQuery(name = "User.findIdsByDomainId", query = "SELECT o.id FROM User o WHERE o.domainId = :domainId"),
    @NamedQuery(name = "User.findByIdDomainId", query = "SELECT o FROM User o WHERE o.id = :id AND o.domainId = :domainId"),
    @NamedQuery(name = "User.findByDomainIdLocaleId", query = "SELECT o.name FROM User o WHERE o.domainId = :domainId AND o.locale.localeId = :localeId"),
    @NamedQuery(name = "User.findIdByIdDomainId", query = "SELECT o.id FROM User o WHERE o.id = :id AND o.domainId = :domainId"),
    @NamedQuery(name = "User.selectExtensionsByDomainId", query = "SELECT o.extension FROM User o WHERE o.domainId = :domainId"),
    @NamedQuery(name = "User.selectByDomainIdExtension", query = "SELECT o FROM User o WHERE o.domainId = :domainId AND o.extension = :extension"),
    @NamedQuery(name = "User.selectWithOutOfRangeExtension", query = "SELECT o.id FROM User o WHERE o.domainId = :domainId AND (length(o.extension) < :min_ext_len OR length(o.extension) > :max_ext_len)"),
    @NamedQuery(name = "User.selectIdByDomainIdExtension", query = "SELECT o.id FROM User o WHERE o.domainId = :domainId AND o.extension = :extension"),
    @NamedQuery(name = "User.selectOthersByDomainIdExtension", query = "SELECT o FROM User o WHERE o.domainId = :domainId AND o.extension = :extension AND o.id != :exceptId"),
    @NamedQuery(name = "User.countSecurityAnswers", query = "SELECT COUNT(s) FROM SecurityAnswer s WHERE s.user.id = :id"),
    @NamedQuery(name = "User.countUsers", query = "SELECT COUNT(o) FROM User o WHERE o.domainId = :domainId"),
    @NamedQuery(name = "User.selectUserProfileIdByIdDomainId", query = "SELECT o.userProfile.id FROM User o WHERE o.id = :id AND o.domainId = :domainId"),
    @NamedQuery(name = "User.selectUserProfileIdById", query = "SELECT o.userProfile.id FROM User o WHERE o.id = :id"),
    @NamedQuery(name = "User.selectUserGroupKeys", query = "SELECT u.id,u.name FROM User o INNER JOIN o.userGroups u WHERE o.id = :id"),
    @NamedQuery(name = "User.selectUserProfileUserGroupKeys", query = "SELECT u.id,u.name FROM User o INNER JOIN o.userProfile.userGroups u WHERE o.id = :id"),
    @NamedQuery(name = "User.selectUserProfileIdAndRolesByIdDomainId", query = "SELECT o.userProfile.id, r FROM User o LEFT JOIN o.userProfile.roles r WHERE o.id = :id AND o.domainId = :domainId"),
    @NamedQuery(name = "User.findUserIdByFederationId", query = "SELECT o.id FROM User o WHERE o.samlFederationId = :federationId"),
    @NamedQuery(name = "User.UPDATE_LOCALE", query = "UPDATE User u SET u.locale = :newLocale where u.locale = :oldLocale"),
    @NamedQuery(name = "User.selectDnisIdUserIdByDomainId", query = "SELECT o.dnisId, o.id FROM User o WHERE o.domainId = :domainId AND o.dnisId IS NOT NULL")
})
public class User extends User125 implements PostRemoveCallback{

    // Names of the queries above, for callers to pass to getNamedQuery; the PwdHistory pair
    // differs only in sort order by time, with DESC returning the newest first.
    public final static String SELECT_PWD_HISTORIES_DESC = "User.selectPwdHistoriesDesc";
    public final static String SELECT_PWD_HISTORIES_ASC = "User.selectPwdHistoriesAsc";
    public final static String SELECT_USER_GROUPS_IDS = "User.selectUserGroupsIds";
    public final static String SELECT_USER_PROFILE_USER_GROUPS_IDS = "User.selectUserProfileUserGroupsIds";
    public static final String FIND_BY_DOMAINID_NAME = "User.findByDomainIdName";
    public static final String FIND_ID_BY_DOMAINID_NAME = "User.findIdByDomainIdName";
    public static final String FIND_BY_ID = "User.findId";
    public static final String FIND_ID_BY_NAME = "User.findIdByName";
    public static final String FIND_BY_DOMAINID = "User.findByDomainId";
    public static final String FIND_IDS_BY_DOMAINID = "User.findIdsByDomainId";
    public static final String FIND_BY_ID_DOMAINID = "User.findByIdDomainId";
    public static final String FIND_BY_DOMAINID_LOCALEID = "User.findByDomainIdLocaleId";
    public static final String FIND_ID_BY_ID_DOMAINID = "User.findIdByIdDomainId";
    public static final String SELECT_EXTENSIONS_BY_DOMAINID = "User.selectExtensionsByDomainId";
    public static final String SELECT_BY_DOMAINID_EXTENSION = "User.selectByDomainIdExtension";
    public static final String SELECT_WITH_OUT_OF_RANGE_EXTENSION = "User.selectWithOutOfRangeExtension";
    public static final String SELECT_ID_BY_DOMAINID_EXTENSION = "User.selectIdByDomainIdExtension";
    public final static String SELECT_OTHERS_BY_DOMAINID_EXTENSION = "User.selectOthersByDomainIdExtension";
    public static final String COUNT_SECURITY_ANSWERS = "User.countSecurityAnswers";
    public static final String COUNT_USERS = "User.countUsers";
    public static final String SELECT_USER_PROFILEID_BY_ID_DOMAINID = "User.selectUserProfileIdByIdDomainId";
    public static final String SELECT_USER_PROFILEID_BY_ID = "User.selectUserProfileIdById";
    public static final String SELECT_USER_GROUP_KEYS = "User.selectUserGroupKeys";
    public static final String SELECT_USER_PROFILE_USER_GROUP_KEYS = "User.selectUserProfileUserGroupKeys";
    public static final String SELECT_USER_PROFILE_ID_AND_ROLES_BY_ID_DOMAINID = "User.selectUserProfileIdAndRolesByIdDomainId";
    public static final String FIND_ID_BY_FEDERATION_ID = "User.findUserIdByFederationId";
    // Names a bulk JPQL UPDATE that moves every user from oldLocale to newLocale in the database;
    // User instances already loaded in a session keep the old locale until they are reloaded.
    public final static String UPDATE_LOCALE = "User.UPDATE_LOCALE";
    // Returns dnisId and id pairs for one domain, skipping users whose dnisId is null.
    public final static String SELECT_DNISID_USERID_BY_DOMAIN_ID = "User.selectDnisIdUserIdByDomainId";
    
    // With flags1 from the superclass these three words hold flags 64–127, 128–191 and 192–255:
    // flag n is bit n mod 64 of word n / 64 + 1, so flag 70 is bit 6 of flags2.
    private long flags2;
    private long flags3;
    private long flags4;
    private Long expiration;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private Long startDate;
    private String supervisorSettings;
    private String agentSettings;
    private boolean forwardCalls;
    private String forwardCallTo;
    // Starts at 30 to match the column's DEFAULT 30, so a fresh object and a row inserted without
    // this column agree.
    private int forwardRingTimeout = 30;

    private boolean autoLogin;
    private String agentLaunchStationType;
    private String agentLaunchStation;
    private String supervisorLaunchStationType;
    private String supervisorLaunchStation;
    private int failedSecurityQuestionAnswerCount;
    private Long passwordResetLockTimestamp;
    private Long lockoutExpirationTimestamp;
    private Long pwdValidationTimestamp;
    private Long forcedPwdExpirationTimestamp;
    private String pin;
    private String vmCcEmail;
    private Long securityQuestionId;
    private String securityQuestionAnswerHash;
    private String osLogin;
    // Bit set of NiceFeature values written by setNiceFeatures; getNiceFeatures reads it only
    // while the user has no profile.
    private long niceFlags;
    // Holds "SYSTEM" for the system zone or a zone id for a custom zone; getUserValue maps null to
    // the default zone.
    private String timeZoneString;
    private Long avatarResourceId;
    // When set, getFlags, getNiceFeatures, getUserValue and setUserValue take profile-governed
    // data from here instead of the user's own columns and collections.
    private UserProfile userProfile;
    // Relation sets start empty rather than null, so a new user can gain relations before being
    // persisted; the add, remove and copy helpers iterate them without null checks.
    private Set<UserGroup> userGroups = new HashSet<UserGroup>();
    private Set<UserSkillLevel> userSkillLevels = new HashSet<UserSkillLevel>();
    private Set<UserLaunch> userLaunches = new HashSet<UserLaunch>();
    private Set<PwdHistory> pwdHistories = new HashSet<PwdHistory>();
    private Set<PwdResetRequest> pwdResetRequests = new HashSet<PwdResetRequest>();
    private Set<AgentGroup> agentGroups = new HashSet<AgentGroup>();
    private Set<PDDisposition> dispositions = new HashSet<PDDisposition>();
    private Set<AppSchedule> appSchedules = new HashSet<AppSchedule>();
    // Used only while the user has no profile; setUserValue sets it to null when a profile is
    // present.
    private SccUserSettings sccUserSettings;
    private String samlFederationId;
    private String unifiedId;
    private Long forceLoggingUntil;
    private String loggingTimeZoneString;
    // The user's own language, read by getUserValue and written by setUserValue only when no
    // profile is assigned.
    private Locale locale;
    private Long incomingCallAudioFile;
    private Long incomingVmAudioFile;
    private Long reminderAudioFile;
    // No-argument constructor needed by JPA to build instances from rows.
    public User() {
    }

    // Builds an instance carrying only an id, every other field keeping its default.
    public User(long id) {
        setId(id);
    }

    public User(long id, String name) {
        setId(id);
        setName(name);
    }

    // Runs after this entity is removed and removes the EJB user bean found under the same id. A
    // FinderException or NoSuchObjectLocalException from the lookup or removal is ignored so the
    // delete still completes; a RemoveException is rethrown wrapped in the unchecked EJBException.
    @Override
    @Transient
    public void onPostRemove(CallbackSource source) {
        try {
            LocalHomes.getUserMainHome(true).findByPrimaryKey(getId()).remove();
        } catch (RemoveException e) {
            throw new EJBException(e);
        } catch (FinderException e) {
            // Ignore
        } catch (NoSuchObjectLocalException e) {
            // Ignore
        }
    }

    // Returns false whenever this user has no id yet, so an unsaved user never matches, not even a
    // null argument.
    @Transient
    public boolean isIdentity(Long id) {
        return (getId() != null && getId().equals(id));
    }

    // Removes the first User in the collection whose id equals id and returns it, or returns null
    // when none matches; a null id never matches because isIdentity then compares against null.
    @Transient
    protected static User removeFromCollection(
        Collection<User> collection, Long id
    ) {
        // Removal goes through the iterator itself, since removing from the collection during the
        // loop would throw ConcurrentModificationException.
        Iterator<User> i = collection.iterator();
        while (i.hasNext()){
            User e = i.next();
            if (e.isIdentity(id)) {
                i.remove();
                return e;
            }
        }
        return null;
    }

    // The primitive long cannot hold null, so the column is declared NOT NULL with default 0;
    // flags3, flags4 and nice_flags follow the same pattern.
    @Column(name = "flags2", nullable = false, columnDefinition = "BIGINT NOT NULL DEFAULT 0")
    public long getFlags2() {
        return flags2;
    }

    public void setFlags2(long flags2) {
        this.flags2 = flags2;
    }

    @Column(name = "flags3", nullable = false, columnDefinition = "BIGINT NOT NULL DEFAULT 0")
    public long getFlags3() {
        return flags3;
    }

    public void setFlags3(long flags3) {
        this.flags3 = flags3;
    }

    @Column(name = "flags4", nullable = false, columnDefinition = "BIGINT NOT NULL DEFAULT 0")
    public long getFlags4() {
        return flags4;
    }

    public void setFlags4(long flags4) {
        this.flags4 = flags4;
    }

    @Column(name = "expiration")
    public Long getExpiration() {
        return expiration;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    @Column(name = "first_name")
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Column(name = "last_name")
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Column(name = "phone_number")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Column(name = "start_date")
    public java.lang.Long getStartDate() {
        return startDate;
    }

    public void setStartDate(java.lang.Long startDate) {
        this.startDate = startDate;
    }

    @Column(name = "supervisor_settings", columnDefinition = "MEDIUMTEXT")
    public String getSupervisorSettings() {
        return supervisorSettings;
    }

    public void setSupervisorSettings(String supervisorSettings) {
        this.supervisorSettings = supervisorSettings;
    }

    @Column(name = "agent_settings", columnDefinition = "MEDIUMTEXT")
    public String getAgentSettings() {
        return agentSettings;
    }

    public void setAgentSettings(String agentSettings) {
        this.agentSettings = agentSettings;
    }

    // Boolean stored as TINYINT, defaulting to 0 (off) for rows written without it.
    @Column(name = "forward_calls", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getForwardCalls() {
        return forwardCalls;
    }

    public void setForwardCalls(boolean forwardCalls) {
        this.forwardCalls = forwardCalls;
    }

    @Column(name = "forward_call_to", length = 128)
    public String getForwardCallTo() {
        return forwardCallTo;
    }

    public void setForwardCallTo(String forwardCallTo) {
        this.forwardCallTo = forwardCallTo;
    }

    @Column(name = "forward_ring_timeout", nullable = false, columnDefinition = "INT NOT NULL DEFAULT 30")
    public int getForwardRingTimeout() {
        return forwardRingTimeout;
    }

    public void setForwardRingTimeout(int forwardRingTimeout) {
        this.forwardRingTimeout = forwardRingTimeout;
    }

    @Column(name = "auto_login", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Column(name = "agent_launch_station_type", length = 128)
    public String getAgentLaunchStationType() {
        return agentLaunchStationType;
    }

    public void setAgentLaunchStationType(String agentLaunchStationType) {
        this.agentLaunchStationType = agentLaunchStationType;
    }

    @Column(name = "agent_launch_station", length = 128)
    public String getAgentLaunchStation() {
        return agentLaunchStation;
    }

    public void setAgentLaunchStation(String agentLaunchStation) {
        this.agentLaunchStation = agentLaunchStation;
    }

    @Column(name = "svisor_launch_station_type", length = 128)
    public String getSupervisorLaunchStationType() {
        return supervisorLaunchStationType;
    }

    public void setSupervisorLaunchStationType(String supervisorLaunchStationType) {
        this.supervisorLaunchStationType = supervisorLaunchStationType;
    }

    @Column(name = "svisor_launch_station", length = 128)
    public String getSupervisorLaunchStation() {
        return supervisorLaunchStation;
    }

    public void setSupervisorLaunchStation(String supervisorLaunchStation) {
        this.supervisorLaunchStation = supervisorLaunchStation;
    }

    // Counter kept in a TINYINT column; incFailedSecurityQuestionAnswerCount raises it by one and
    // resetFailedSecurityQuestionAnswerCount sets it back to 0.
    @Column(name = "failed_security_question_answer_cnt", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public int getFailedSecurityQuestionAnswerCount() {
        return failedSecurityQuestionAnswerCount;
    }

    public void setFailedSecurityQuestionAnswerCount(int failedSecurityQuestionAnswerCount) {
        this.failedSecurityQuestionAnswerCount = failedSecurityQuestionAnswerCount;
    }

    @Column(name = "psw_reset_lock_ts")
    public Long getPasswordResetLockTimestamp() {
        return passwordResetLockTimestamp;
    }

    public void setPasswordResetLockTimestamp(Long passwordResetLockTimestamp) {
        this.passwordResetLockTimestamp = passwordResetLockTimestamp;
    }

    @Column(name = "lockout_expiration")
    public Long getLockoutExpirationTimestamp() {
        return lockoutExpirationTimestamp;
    }

    public void setLockoutExpirationTimestamp(Long lockoutExpirationTimestamp) {
        this.lockoutExpirationTimestamp = lockoutExpirationTimestamp;
    }

    @Column(name = "pwd_validation_time")
    public Long getPasswordValidationTimestamp() {
        return pwdValidationTimestamp;
    }

    public void setPasswordValidationTimestamp(Long pwdValidationTimestamp) {
        this.pwdValidationTimestamp = pwdValidationTimestamp;
    }

    @Column(name = "forced_pwd_expiration_time")
    public Long getForcedPasswordExpirationTimestamp() {
        return forcedPwdExpirationTimestamp;
    }

    public void setForcedPasswordExpirationTimestamp(Long forcedPwdExpirationTimestamp) {
        this.forcedPwdExpirationTimestamp = forcedPwdExpirationTimestamp;
    }

    @Column(name = "pin")
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Column(name = "vm_cc_email")
    public String getVmCcEmail() {
        return vmCcEmail;
    }

    public void setVmCcEmail(String vmCcEmail) {
        this.vmCcEmail = vmCcEmail;
    }

    @Column(name = "security_question_fk")
    public Long getSecurityQuestionId() {
        return securityQuestionId;
    }

    public void setSecurityQuestionId(Long securityQuestionId) {
        this.securityQuestionId = securityQuestionId;
    }

    // The column security_question_answer keeps whatever string is passed to
    // setSecurityQuestionAnswerHash; no hashing happens in this class.
    @Column(name = "security_question_answer")
    public String getSecurityQuestionAnswerHash() {
        return securityQuestionAnswerHash;
    }

    public void setSecurityQuestionAnswerHash(String securityQuestionAnswerHash) {
        this.securityQuestionAnswerHash = securityQuestionAnswerHash;
    }

    @Column(name = "os_login")
    public String getOsLogin() {
        return osLogin;
    }

    public void setOsLogin(String osLogin) {
        this.osLogin = osLogin;
    }

    @Column(name = "nice_flags", nullable = false, columnDefinition = "BIGINT NOT NULL DEFAULT 0")
    public long getNiceFlags() {
        return niceFlags;
    }

    public void setNiceFlags(long niceFlags) {
        this.niceFlags = niceFlags;
    }

    @Column(name = "time_zone", length = 64)
    public String getTimeZoneString() {
        return timeZoneString;
    }

    public void setTimeZoneString(String timeZoneString) {
        this.timeZoneString = timeZoneString;
    }

    // Lazy many-to-one: getUserProfile may return an uninitialised proxy, and reading anything
    // other than its id needs an open session.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_profile_fk")
    @ForeignKey(name = "fk_user_cust_user_profile")
    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    // Inverse side of the UserGroup.users many-to-many: only changes to the group's users
    // collection reach the join table, so addUserGroup, removeUserGroup and the copy and reset
    // methods update both sides.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "users")
    public Set<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(Set<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }

    // Cascades persist and remove, so persisting a user saves new skill-level rows in this set and
    // deleting the user deletes them; launches, password histories, reset requests and app
    // schedules below behave the same way.
    @OneToMany(fetch = FetchType.LAZY, cascade= { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "user")
    public Set<UserSkillLevel> getUserSkillLevels() {
        return userSkillLevels;
    }

    public void setUserSkillLevels(Set<UserSkillLevel> userSkillLevels) {
        this.userSkillLevels = userSkillLevels;
    }

    @OneToMany(fetch = FetchType.LAZY, cascade= { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "user")
    public Set<UserLaunch> getUserLaunches() {
        return userLaunches;
    }

    public void setUserLaunches(Set<UserLaunch> userLaunches) {
        this.userLaunches = userLaunches;
    }

    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "user")
    public Set<PwdHistory> getPwdHistories() {
        return pwdHistories;
    }

    public void setPwdHistories(Set<PwdHistory> pwdHistories) {
        this.pwdHistories = pwdHistories;
    }

    // addPwdResetRequest keeps at most one element here, creating one only when the set is empty
    // and otherwise reusing the first.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "user")
    @PrimaryKeyJoinColumn
    public Set<PwdResetRequest> getPwdResetRequests() {
        return pwdResetRequests;
    }

    public void setPwdResetRequests(Set<PwdResetRequest> pwdResetRequests) {
        this.pwdResetRequests = pwdResetRequests;
    }

    // Inverse side like userGroups: membership is written from AgentGroup.users, and dispositions
    // below work the same way.
    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "users")
    public Set<AgentGroup> getAgentGroups() {
        return agentGroups;
    }

    public void setAgentGroups(Set<AgentGroup> agentGroups) {
        this.agentGroups = agentGroups;
    }

    @ManyToMany(fetch = FetchType.LAZY, mappedBy = "users")
    public Set<PDDisposition> getDispositions() {
        return dispositions;
    }

    public void setDispositions(Set<PDDisposition> dispositions) {
        this.dispositions = dispositions;
    }

    @OneToMany(fetch = FetchType.LAZY, cascade= { CascadeType.PERSIST, CascadeType.REMOVE }, mappedBy = "user")
    public Set<AppSchedule> getAppSchedules() {
        return appSchedules;
    }

    public void setAppSchedules(Set<AppSchedule> appSchedules) {
        this.appSchedules = appSchedules;
    }

    // Loaded eagerly with the user. orphanRemoval deletes the old settings row on flush when the
    // reference is set to null or replaced, which happens when setUserValue or
    // updateSccConfigValue sets null.
    @OneToOne(fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST }, orphanRemoval = true)
    @JoinColumn(name="scc_user_settings_fk", nullable=true)
    @ForeignKey(name = "fk_user_cust_scc_user_settings")
    public SccUserSettings getSccUserSettings() { return sccUserSettings; }

    public void setSccUserSettings (SccUserSettings sccUserSettings) { this.sccUserSettings = sccUserSettings; }


    @Column(name = "avatar_res_fk")
    @Index(name = "avatar_res_fk")
    public Long getAvatarResourceId() {
        return avatarResourceId;
    }

    public void setAvatarResourceId(Long avatarResourceId) {
        this.avatarResourceId = avatarResourceId;
    }

    // Indexed because FIND_ID_BY_FEDERATION_ID looks users up by this value.
    @Column(name = "saml_federation_id")
    @Index(name = "saml_federation_id")
    public String getSamlFederationId() {
        return samlFederationId;
    }

    public void setSamlFederationId(String samlFederationId) {
        this.samlFederationId = samlFederationId;
    }

    @Column(name = "unified_id")
    public String getUnifiedId() {
        return unifiedId;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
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

    // Eagerly loaded and nullable; it only matters for users without a profile, because
    // getUserValue then reports the profile's locale instead.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "lang_fk", nullable = true)
    @ForeignKey(name = "fk_user_cust_lang")
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Column(name = "incoming_call_audio_file")
    public Long getIncomingCallAudioFile() {
        return incomingCallAudioFile;
    }

    public void setIncomingCallAudioFile(Long incomingCallAudiFile) {
        this.incomingCallAudioFile = incomingCallAudiFile;
    }

    @Column(name = "incoming_vm_audio_file")
    public Long getIncomingVmAudioFile() {
        return incomingVmAudioFile;
    }

    public void setIncomingVmAudioFile(Long incomingVmAudioFile) {
        this.incomingVmAudioFile = incomingVmAudioFile;
    }

    @Column(name = "reminder_audio_file")
    public Long getReminderAudioFile() {
        return reminderAudioFile;
    }

    public void setReminderAudioFile(Long reminderAudioFile) {
        this.reminderAudioFile = reminderAudioFile;
    }

    /**
     * TODO: maybe better move these utility function to some utility class?
     */
    @Transient
    private boolean[] getUserFlags(boolean[] profiledFlags) {
        // Unpacks the four flag words into 256 booleans, index 64·w + b for bit b of word w, with
        // flags1 as w = 0. With no profile array the unpacked bits are returned as they are.
        boolean[] individual = new boolean[256];
        long flags1 = getFlags1();
        long flags2 = this.getFlags2();
        long flags3 = this.getFlags3();
        long flags4 = this.getFlags4();
        for (int i = 0; i < 64; i++) {
            individual[i] = FlagsUtil.isSet(flags1, i);
            individual[i + 64] = FlagsUtil.isSet(flags2, i);
            individual[i + 64 + 64] = FlagsUtil.isSet(flags3, i);
            individual[i + 64 + 64 + 64] = FlagsUtil.isSet(flags4, i);
        }
        // Merge: each index below the shorter array's length takes the profile's value unless it
        // is listed in UserAttributes.USER_INDIVIDUAL_FLAGS, which keeps the user's own bit.
        // Indices past that length stay false; with a 128-entry profile array, flags 128–255 come
        // back false even if set in flags3 or flags4.
        if (profiledFlags != null) {
            boolean[] result = new boolean[256];
            for (int i = 0; i < Math.min(individual.length, profiledFlags.length); i++) {
                boolean isProfiled = true;
                // Linear scan of the individual-flag list for every index, so up to 256 passes
                // over it.
                for (int f : UserAttributes.USER_INDIVIDUAL_FLAGS) {
                    if (f == i) {
                        isProfiled = false;
                        break;
                    }
                }
                if (isProfiled) {
                    result[i] = profiledFlags[i];
                } else {
                    result[i] = individual[i];
                }
            }
            return result;
        }
        return individual;
    }

    @Transient
    public boolean[] getFlags() {
        boolean[] profiledFlags = null;
        UserProfile prof = getUserProfile();
        if (prof != null) {
            profiledFlags = prof.getFlags();
        }
        return getUserFlags(profiledFlags);
    }

    // Writes into the four words only the flags the user controls: every flag when there is no
    // profile, otherwise only those in USER_INDIVIDUAL_FLAGS, leaving profile-governed bits as
    // stored. Without a profile every index 0–255 is read, so flags needs at least 256 entries;
    // with a profile only the individual indices are read.
    @Transient
    public void setFlags(boolean[] flags) {
        long flags1 = this.getFlags1();
        long flags2 = this.getFlags2();
        long flags3 = this.getFlags3();
        long fieldFlags4 = this.getFlags4();
        UserProfile userProfile = getUserProfile();
        for (int i = 0; i < 64; i++) {
            boolean isProfiled1 = true;
            boolean isProfiled2 = true;
            boolean isProfiled3 = true;
            boolean isProfiled4 = true;
            // Marks each of the four bit positions as individual when its flag index appears in
            // the list; with no profile every position counts as individual.
            if (userProfile != null) {
                for (int f : UserAttributes.USER_INDIVIDUAL_FLAGS) {
                    if (f == i) {
                        isProfiled1 = false;
                    }
                    if (f == i + 64) {
                        isProfiled2 = false;
                    }
                    if (f == i + 64 + 64) {
                        isProfiled3 = false;
                    }
                    if (f == i + 64 + 64 + 64) {
                        isProfiled4 = false;
                    }
                }
            } else {
                isProfiled1 = false;
                isProfiled2 = false;
                isProfiled3 = false;
                isProfiled4 = false;
            }

            if (!isProfiled1) {
                // Backup flags in the first word are never taken from the array; only
                // setBackUpFlag changes them. isBackUp is checked only for indices 0–63.
                if (!UserAttributes.isBackUp(i)) {
                    flags1 = FlagsUtil.set(flags1, i, flags[i]);
                }
            }
            if (!isProfiled2) {
                flags2 = FlagsUtil.set(flags2, i, flags[i + 64]);
            }
            if (!isProfiled3) {
                flags3 = FlagsUtil.set(flags3, i, flags[i + 64 + 64]);
            }
            if (!isProfiled4){
                fieldFlags4 = FlagsUtil.set(fieldFlags4, i, flags[i +64 +64 + 64]);
            }
        }
        // All four words are written back; words with no writable flags keep their value because
        // the locals started from the stored words.
        this.setFlags1(flags1);
        this.setFlags2(flags2);
        this.setFlags3(flags3);
        this.setFlags4(fieldFlags4);
    }

    // Reads the bit straight from flags1, ignoring the profile and without checking isBackUp, so
    // flag is a bit index within the first word.
    @Transient
    public boolean getBackUpFlag(int flag) {
        long flags1 = this.getFlags1();
        return FlagsUtil.isSet(flags1, flag);
    }

    // Only indices accepted by UserAttributes.isBackUp may be set, and they go into flags1; any
    // other index throws IllegalArgumentException and leaves the flags unchanged.
    @Transient
    public void setBackUpFlag(int flag, boolean value) {
        if (UserAttributes.isBackUp(flag)) {
            long flags1 = this.getFlags1();
            flags1 = FlagsUtil.set(flags1, flag, value);
            this.setFlags1(flags1);
        }else{
            throw new IllegalArgumentException("This isn't backup flag.");
        }
    }

    // Adds one to the superclass's failed-login counter and returns the new value: a stored 2
    // becomes 3 and 3 is returned.
    @Transient
    public int incFailedLoginCount() {
        final int newValue = getFailedLoginCount() + 1;
        setFailedLoginCount(newValue);
        return newValue;
    }

    @Transient
    public void resetFailedLoginCount() {
        setFailedLoginCount(0);
    }

    @Transient
    public int incFailedSecurityQuestionAnswerCount() {
        final int newValue = getFailedSecurityQuestionAnswerCount() + 1;
        setFailedSecurityQuestionAnswerCount(newValue);
        return newValue;
    }

    @Transient
    public void resetFailedSecurityQuestionAnswerCount() {
        setFailedSecurityQuestionAnswerCount(0);
    }

    // Keeps a single reset request per user: with none yet, a new one is linked to this user,
    // persisted when a session is given and added to the set; otherwise the first existing request
    // gets the new hash and expiration time. Without a session the new request is only added to
    // the in-memory set.
    @Transient
    public void addPwdResetRequest(Session session, String requestHash, long expirationTime) {
        Set<PwdResetRequest> relations = getPwdResetRequests();
        if (relations.isEmpty()) {
            PwdResetRequest e = new PwdResetRequest();
            e.setUser(this);
            e.setRequestHash(requestHash);
            e.setExpirationTime(expirationTime);
            if (session != null) {
                session.persist(e);
            }
            relations.add(e);
        } else {
            PwdResetRequest e = relations.iterator().next();
            e.setRequestHash(requestHash);
            e.setExpirationTime(expirationTime);
        }
    }

    // Deletes the first request through the session when one is given and then empties the whole
    // set; an empty set is left alone.
    @Transient
    public void removePwdResetRequest(Session session) {
        Set<PwdResetRequest> relations = getPwdResetRequests();
        if (!relations.isEmpty()) {
            PwdResetRequest e = relations.iterator().next();
            if (session != null) {
                session.delete(e);
            }
            relations.clear();
        }
    }

    // A profile's NiceFeature set wins outright; the user's own niceFlags are decoded only when no
    // profile is assigned.
    @Transient
    public EnumSet<NiceFeature> getNiceFeatures() {
        final UserProfile userProfile = getUserProfile();
        return userProfile != null ? userProfile.getNiceFeatures() : NiceFeature.flags2features(getNiceFlags());
    }

    // Writes the user's own niceFlags every time, even while a profile overrides them on read.
    @Transient
    public void setNiceFeatures(EnumSet<NiceFeature> features) {
        setNiceFlags(NiceFeature.features2flags(features));
    }

    // Returns null when no profile is assigned.
    @Transient
    public Long getUserProfileId() {
        UserProfile relation = getUserProfile();
        return (relation != null) ? relation.getId() : null;
    }

    // With a session, load returns a proxy for the profile without querying the database, so a
    // missing id surfaces only when the proxy is used; without one, an id-only UserProfile is set.
    // A null id clears the profile.
    @Transient
    public void setUserProfileId(Session session, Long userProfileId) {
        if (userProfileId != null) {
            if (session != null) {
                setUserProfile((UserProfile) session.load(UserProfile.class, userProfileId));
            } else {
                setUserProfile(new UserProfile(userProfileId));
            }
        } else {
            setUserProfile(null);
        }
    }

    // Adds the group on both sides, since UserGroup.users owns the join table. With a session the
    // group is a loaded proxy; without one it is a new id-only UserGroup.
    @Transient
    public void addUserGroup(Session session, Long userGroupId) {
        UserGroup relation;
        if (session != null) {
            relation = (UserGroup)session.load(UserGroup.class, userGroupId);
        } else {
            relation = new UserGroup(userGroupId);
        }
        getUserGroups().add(relation);
        relation.getUsers().add(this);
    }

    // With a session both sides drop the loaded group object. Without one the group is found by id
    // in this user's set, and this user is then removed from its users by this user's id, which
    // finds nothing if the user has no id yet.
    @Transient
    public void removeUserGroup(Session session, Long userGroupId) {
        if (session != null) {
            UserGroup relation = (UserGroup)session.load(UserGroup.class, userGroupId);
            getUserGroups().remove(relation);
            relation.getUsers().remove(this);
        } else {
            UserGroup relation = IdEntity.<UserGroup>removeFromCollection(getUserGroups(), userGroupId);
            if (relation != null) {
                removeFromCollection(relation.getUsers(), getId());
            }
        }
    }

    @Transient
    public UserKeyValue getUserKeyValue() {
        return new UserKeyValue(getId(), getName());
    }

    // Copies only the name; the session and the key's id are not used.
    @Transient
    public void setUserKeyValue(Session session, UserKeyValue value) {
        setName(value.getName());
    }

    // Builds the full transfer object; profile-governed parts (flags, NiceFeature set, locale,
    // skills, roles, SCC config) come from the profile when one is assigned.
    @Transient
    public UserValue getUserValue() {
        UserValue v = new UserValue();
        UserProfile userProfile = getUserProfile();
        v.setId(getId());
        v.setName(getName());
        v.setFlags(getFlags());
        v.setFirstName(getFirstName());
        v.setLastName(getLastName());
        v.setFullName(getFullName());
        v.setExtension(getExtension());
        v.setPhoneNumber(getPhoneNumber());
        v.setEMail(getEMail());
        v.setVmCcEmail(getVmCcEmail());
        v.setStartDate(getStartDate());
        v.setUserProfileKey(userProfile != null
                ? userProfile.getUserProfileKeyValue() : null);
        v.setOsLogin(getOsLogin());
        v.setNiceFeatures(getNiceFeatures());
        v.setAvatarResourceId(getAvatarResourceId());

        // The user's own locale is used only when there is no profile; a profile without a locale
        // yields a null locale id rather than falling back to the user's.
        Locale actualLocale = (userProfile == null) ? locale : userProfile.getLocale();
        v.setLocaleId( (actualLocale ==null) ? null : actualLocale.getId());

        v.setUnifiedId(getUnifiedId());
        v.setForceLoggingUntil(getForceLoggingUntil());
        v.setLoggingTimeZoneString(getLoggingTimeZoneString());
        v.setDnisId(getDnisId());
        v.setPhoenixMigrationState(PhoenixMigrationState.getByState(getPhoenixMigrationState()));

        // Skills come from the profile's user groups if there is a profile, otherwise from the user's own, all at level 1
        Set<UserGroup> userGroups = userProfile != null ? userProfile.getUserGroups() : getUserGroups();
        Collection<UserSkillLevelValue> values = new ArrayList<UserSkillLevelValue>(userGroups.size());
        // Stored levels in userSkillLevels are not read here; only group id and name are taken
        // from each group.
        for (UserGroup x: userGroups) {
            values.add(new UserSkillLevelValue(
                    x.getId(), x.getName(), getId(), 1
            ));
        }
        v.setUserSkillLevels(values);
        // Roles are set on the value only when a profile exists.
        if (userProfile != null) {
            Collection<RoleValue> roles = userProfile.getRoleValues();
            v.setRoles(roles.toArray(new RoleValue[roles.size()]));
        }

        // "SYSTEM" in any letter case maps to the system zone, any other string to a custom zone
        // with that id, and null to the default zone. setUserValue stores "SYSTEM" for a
        // system-source zone, so the two round-trip.
        String tz = this.getTimeZoneString();
        UserTimeZone userTZ = null;
        if (tz != null){
            if ("SYSTEM".equalsIgnoreCase(tz)){
                userTZ = UserTimeZone.createSystemTimeZone();
            } else {
                userTZ = UserTimeZone.createCustomTimeZone(tz);
            }
        } else {
            //default tz
            userTZ = UserTimeZone.createDefaultTimeZone();
        }
        v.setUserTimeZone(userTZ);
        // SCC config comes from the profile's settings when a profile exists, otherwise from the
        // user's own, and is null when that settings object is null.
        SccUserSettings e = userProfile != null ?
                userProfile.getSccUserSettings() : getSccUserSettings();
        v.setSccConfig(e != null ? e.getSccUserConfig() : null);
        return v;
    }

    // Copies a UserValue into this entity and returns true only when individual roles were changed
    // through the EJB user bean, which needs a session, no profile and a non-empty added or
    // removed role list. A FinderException from that bean lookup is rethrown as EJBException.
    @Transient
    public boolean setUserValue(Session session, UserValue value) {
        boolean rwDbUsed = false;
       try {

            setName(value.getName());
            setFirstName(value.getFirstName());
            setLastName(value.getLastName());
            setFullName(value.getFullName());
            setExtension(value.getExtension());
            setPhoneNumber(value.getPhoneNumber());
            setEMail(value.getEMail());
            setVmCcEmail(value.getVmCcEmail());
            setStartDate(value.getStartDate());
            setUserProfileId(session, value.getUserProfileKey() != null ? value.getUserProfileKey().getId() : null);
            setForceLoggingUntil(value.getForceLoggingUntil());
            setLoggingTimeZoneString(value.getLoggingTimeZoneString());
            // setFlags decides which bits are writable from getUserProfile, so the profile taken
            // from the value must already be in place.
            setFlags(value.getFlags()); // must be invoked after setUserProfileId method call
            setOsLogin(value.getOsLogin());
            // A null NiceFeature set leaves the stored niceFlags as they are, whereas the other
            // fields here are overwritten even with null.
            if (value.getNiceFeatures() != null) {
                setNiceFeatures(value.getNiceFeatures());
            }
            setAvatarResourceId(value.getAvatarResourceId());
            setUnifiedId(value.getUnifiedId());

            if (this.getUserProfile() == null) {
                // In case of individual user setup everything in user if no profile available
                // Without a session a bare Locale holding only the id is used, as for the profile.
                final Locale locale;
                if (value.getLocaleId() == null) {
                    locale = null;
                } else if (session != null) {
                    locale = (Locale) session.load(Locale.class, value.getLocaleId());
                } else {
                    locale = new Locale();
                    locale.setId(value.getLocaleId());
                }
                this.setLocale(locale);
                // Skill additions and removals become group memberships; adds run first, so a
                // group id present in both lists ends up not a member.
                for (UserSkillLevelValue x: value.getAddedUserSkillLevels()) {
                    addUserGroup(session, x.getUserGroupId());
                }
                for (UserSkillLevelValue x: value.getRemovedUserSkillLevels()) {
                    removeUserGroup(session, x.getUserGroupId());
                }
                if (session != null && (!value.getAddedRoles().isEmpty() || !value.getRemovedRoles().isEmpty())) {
                    rwDbUsed = true;
                    // Roles are changed only with a session, through the EJB user bean for this
                    // id; if no bean is found the FinderException ends the method as an
                    // EJBException.
                    UserMainLocal userMainLocal = LocalHomes.getUserMainHome(true).findByPrimaryKey(getId());
                    for (RoleValue role: value.getAddedRoles()) {
                        userMainLocal.addIndividualRole(role);
                    }
                    for (RoleValue role: value.getRemovedRoles()) {
                        userMainLocal.removeIndividualRole(role);
                    }
                }
            }

            // Added and updated skill levels are merged by user-group id; added entries are put
            // last, so they win on a clash: updated {5 → level 2} with added {5 → level 3} leaves
            // {5 → 3}. This runs whether or not a profile is assigned.
            int total = value.getAddedUserSkillLevels().size() + value.getUpdatedUserSkillLevels().size();
            if (total > 0) {
                Map<Long, UserSkillLevelValue> userGroupIdToLevelMap = new HashMap<>();
                for (UserSkillLevelValue x: value.getUpdatedUserSkillLevels()) {
                    userGroupIdToLevelMap.put(x.getUserGroupId(), x);
                }
                for (UserSkillLevelValue x: value.getAddedUserSkillLevels()) {
                    userGroupIdToLevelMap.put(x.getUserGroupId(), x);
                }
                if (session != null) {
                    // With a session, existing rows for this user and the map's group ids take
                    // their new level and leave the map, so whatever remains has no row yet.
                    Collection<?> entities = session.getNamedQuery("UserSkillLevel.selectByUserIdAndUserGroupIds").
                            setParameter("userId", getId()).
                            setParameterList("userGroupIds", userGroupIdToLevelMap.keySet()).list();
                    for (Object obj: entities) {
                        UserSkillLevel e = (UserSkillLevel)obj;
                        Long id = e.getUserGroup().getId();
                        e.setLevel(userGroupIdToLevelMap.remove(id).getLevel());
                    }
                    // Creates a row for each remaining group, persists it and links it into both
                    // this user's and the group's skill-level sets.
                    for (UserSkillLevelValue x: userGroupIdToLevelMap.values()) {
                        UserGroup userGroup = (UserGroup)session.load(
                                UserGroup.class, x.getUserGroupId());
                        UserSkillLevel e = new UserSkillLevel();
                        e.setUserSkillLevelValue(session, x);
                        e.setUser(this);
                        e.setUserGroup(userGroup);
                        session.persist(e);
                        getUserSkillLevels().add(e);
                        userGroup.getUserSkillLevels().add(e);
                    }
                } else {
                    // Without a session, in-memory skill levels are matched by group id; entries
                    // lacking a group or group id are skipped, and unmatched map entries become
                    // new in-memory rows pointing at id-only groups.
                    for (UserSkillLevel e: getUserSkillLevels()) {
                        if (e.getUserGroup() != null && e.getUserGroup().getId() != null) {
                            UserSkillLevelValue v = userGroupIdToLevelMap.remove(e.getUserGroup().getId());
                            if (v != null) {
                                e.setLevel(v.getLevel());
                            }
                        }
                    }
                    for (UserSkillLevelValue x: userGroupIdToLevelMap.values()) {
                        UserSkillLevel e = new UserSkillLevel();
                        e.setUserSkillLevelValue(session, x);
                        e.setUser(this);
                        e.setUserGroup(new UserGroup(x.getUserGroupId()));
                        getUserSkillLevels().add(e);
                    }
                }
            }
            // Removed skill levels are deleted only with a session, by querying this user's rows
            // for the removed group ids; without a session this step does nothing.
            if (value.getRemovedUserSkillLevels().size() > 0 && session != null) {
                Map<Long, UserSkillLevelValue> removedUserGroupIdToLevelMap = new HashMap<>();
                for (UserSkillLevelValue x: value.getRemovedUserSkillLevels()) {
                    removedUserGroupIdToLevelMap.put(x.getUserGroupId(), x);
                }
                Collection<?> entities = session.getNamedQuery("UserSkillLevel.selectByUserIdAndUserGroupIds").
                        setParameter("userId", getId()).
                        setParameterList("userGroupIds", removedUserGroupIdToLevelMap.keySet()).list();
                for (Object obj: entities) {
                    UserSkillLevel e = (UserSkillLevel)obj;
                    session.delete(e);
                }
            }

            // Updates time zone
            UserTimeZone userTZ = value.getUserTimeZone();
            // The value must carry a UserTimeZone, since its source is read without a null check.
            // A SYSTEM source is stored as the literal "SYSTEM", any other source as its zone id.
            if (userTZ.getUserTZSource() == UserTimeZone.UserTimeZoneSource.SYSTEM) {
                setTimeZoneString("SYSTEM");
            } else {
                setTimeZoneString(userTZ.getUserTZID());
            }
           // With a profile the user's own SCC settings are dropped, and orphanRemoval then
           // deletes the old row on flush.
           if (getUserProfile() == null) {
               updateSccConfigValue(session, value.getSccConfig());
           } else {
               // reset SCC user settings since it is for individual user only
               setSccUserSettings(null);
           }
           // dnisId is copied for profiled and individual users alike.
           setDnisId(value.getDnisId());
           return rwDbUsed;
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    // Lighter transfer object: it adds the call-forwarding fields, which getUserValue does not
    // set, and leaves out profile, locale, skills, roles, time zone and SCC data.
    @Transient
    public UserLightValue getUserLightValue() {
        UserLightValue v = new UserLightValue();
        v.setId(getId());
        v.setName(getName());
        v.setFlags(getFlags());
        v.setFirstName(getFirstName());
        v.setLastName(getLastName());
        v.setFullName(getFullName());
        v.setExtension(getExtension());
        v.setEMail(getEMail());
        v.setStartDate(getStartDate());
        v.setForwardCalls(getForwardCalls());
        v.setForwardCallTo(getForwardCallTo());
        v.setForwardRingTimeout(getForwardRingTimeout());
        v.setVmCcEmail(getVmCcEmail());
        return v;
    }

    // setFlags runs against the profile currently assigned, since this method does not change it;
    // without a profile value.getFlags() must hold all 256 flags. The session is not used.
    @Transient
    public void setUserLightValue(Session session, UserLightValue value) {
        setName(value.getName());
        setFlags(value.getFlags());
        setFirstName(value.getFirstName());
        setLastName(value.getLastName());
        setFullName(value.getFullName());
        setExtension(value.getExtension());
        setEMail(value.getEMail());
        setStartDate(value.getStartDate());
        setForwardCalls(value.getForwardCalls());
        setForwardCallTo(value.getForwardCallTo());
        setForwardRingTimeout(value.getForwardRingTimeout());
        setVmCcEmail(value.getVmCcEmail());
    }

    // Replaces the user's own group memberships with the profile's groups, updating each group's
    // users set because that side owns the join table; with no profile nothing changes. This user
    // leaves the old groups before the set is cleared, since afterwards those groups are no longer
    // reachable from here.
    @Transient
    public void copyUserGroupsFromUserProfile() {
        UserProfile profile = getUserProfile();
        if (profile != null) {
            Set<UserGroup> userGroups = getUserGroups();
            for (UserGroup e: userGroups) {
                e.getUsers().remove(this);
            }
            userGroups.clear();
            userGroups.addAll(profile.getUserGroups());
            for (UserGroup e: userGroups) {
                e.getUsers().add(this);
            }
        }
    }

    // Removes the user from every group on both sides, leaving an empty set.
    @Transient
    public void resetUserGroups() {
        Set<UserGroup> userGroups = getUserGroups();
        for (UserGroup e: userGroups) {
            e.getUsers().remove(this);
        }
        userGroups.clear();
    }

    // A null config sets the settings to null, which orphanRemoval turns into a delete of any
    // existing row. Otherwise the existing settings object is updated in place, or a new one is
    // created, persisted when a session is given, and attached.
    @Transient
    public void updateSccConfigValue(Session session, SccUserConfigValue sccConfig) {
        SccUserSettings entity = null;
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
    }

}
