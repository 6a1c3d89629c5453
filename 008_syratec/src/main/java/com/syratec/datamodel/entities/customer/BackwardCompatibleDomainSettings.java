/*
 * Persisted base for a domain's settings, mapped through its getters: password-policy limits, a
 * default locale, a free-text settings blob and access-window fields. Subclasses become the actual
 * entity and inherit these columns. Two @Transient getters build value objects on demand.
 * getPasswordPolicy copies each stored limit into a new PwdPolicy through safeSetPolicyEntryValue,
 * which replaces a rejected value with the entry's default. getFive9AccessSettings turns the
 * stored mode number and the other access columns into one Five9AccessSettings. Neither result is
 * cached, so each call reflects the current field values.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdPolicyOutOfRangeValueException;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.jboss.logging.Logger;

@MappedSuperclass
public abstract class BackwardCompatibleDomainSettings implements Serializable {
    /**
     * Logs policy values rejected in safeSetPolicyEntryValue; it is registered under the
     * SatDomainSettings category, not this class.
     */
    private static final Logger LOG = Logger.getLogger(SatDomainSettings.class);

    private long id;

    /**
     * Field initializers apply only to instances created in Java, and loading a row overwrites
     * them. The columnDefinition defaults apply only to rows inserted without these columns. The
     * boxed Integer types let a column hold NULL, which then reaches getPasswordPolicy as null.
     */
    private Integer minPasswordLength = 8;
    private Integer minCapitalCharsCount = 1;
    private Integer minDigitalCharsCount = 1;
    private Integer minSpecialCharsCount = 1;
    private Integer adminLockoutLimit = 5;
    private Integer userLockoutLimit = 5;
    private Integer passwordExpiration = 90;
    private Integer passwordHistorySize = 3;
    private Integer allowedSpecialCharsType = 0;
    private boolean canResetPassword = true;
    private Locale locale;

    /**
     * Unstructured text stored as a TEXT column; nothing in this class parses or checks it.
     */
    private String settings;

    /**
     * The access fields are primitives because their columns are NOT NULL with defaults. The mode
     * is kept as its raw number and becomes an AccessMode only in getFive9AccessSettings.
     */
    private int f9AccessMode;
    private long f9AccessGrantedFromTime;
    private long f9AccessGrantedToTime;
    private boolean f9AccessEmailNotificationsEnabled;
    private String f9AccessNotificationsEmail;

    @Id
    @Column(name = "id", nullable = false)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Column(name = "min_pwd_len", columnDefinition = "TINYINT DEFAULT 8")
    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    @Column(name = "min_capital_chars_cnt", columnDefinition = "TINYINT DEFAULT 1")
    public Integer getMinCapitalCharsCount() {
        return minCapitalCharsCount;
    }

    public void setMinCapitalCharsCount(Integer minCapitalCharsCount) {
        this.minCapitalCharsCount = minCapitalCharsCount;
    }

    @Column(name = "min_digital_chars_cnt", columnDefinition = "TINYINT DEFAULT 1")
    public Integer getMinDigitalCharsCount() {
        return minDigitalCharsCount;
    }

    public void setMinDigitalCharsCount(Integer minDigitalCharsCount) {
        this.minDigitalCharsCount = minDigitalCharsCount;
    }

    @Column(name = "min_special_chars_cnt", columnDefinition = "TINYINT DEFAULT 1")
    public Integer getMinSpecialCharsCount() {
        return minSpecialCharsCount;
    }

    public void setMinSpecialCharsCount(Integer minSpecialCharsCount) {
        this.minSpecialCharsCount = minSpecialCharsCount;
    }

    @Column(name = "admin_lockout_limit", columnDefinition = "TINYINT DEFAULT 5")
    public Integer getAdminLockoutLimit() {
        return adminLockoutLimit;
    }

    public void setAdminLockoutLimit(Integer adminLockoutLimit) {
        this.adminLockoutLimit = adminLockoutLimit;
    }

    @Column(name = "user_lockout_limit", columnDefinition = "TINYINT DEFAULT 5")
    public Integer getUserLockoutLimit() {
        return userLockoutLimit;
    }

    public void setUserLockoutLimit(Integer userLockoutLimit) {
        this.userLockoutLimit = userLockoutLimit;
    }

    @Column(name = "pwd_expiration", columnDefinition = "SMALLINT DEFAULT 90")
    public Integer getPasswordExpiration() {
        return passwordExpiration;
    }

    public void setPasswordExpiration(Integer passwordExpiration) {
        this.passwordExpiration = passwordExpiration;
    }

    @Column(name = "pwd_history_size", columnDefinition = "TINYINT DEFAULT 3")
    public Integer getPasswordHistorySize() {
        return passwordHistorySize;
    }

    public void setPasswordHistorySize(Integer passwordHistorySize) {
        this.passwordHistorySize = passwordHistorySize;
    }

    /**
     * The JPA property is named allowedSpecialSymbols after this getter pair, although the field
     * and column use allowed_special_chars_type naming.
     */
    @Column(name = "allowed_special_chars_type", columnDefinition = "TINYINT DEFAULT 32")
    public Integer getAllowedSpecialSymbols() {
        return allowedSpecialCharsType;
    }

    public void setAllowedSpecialSymbols(Integer allowedSpecialCharsType) {
        this.allowedSpecialCharsType = allowedSpecialCharsType;
    }

    /**
     * Stored as TINYINT 0 or 1; the primitive boolean cannot represent a NULL column, hence NOT
     * NULL.
     */
    @Column(name = "can_reset_pwd", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 1")
    public boolean getCanResetPassword() {
        return canResetPassword;
    }

    public void setCanResetPassword(boolean canResetPassword) {
        this.canResetPassword = canResetPassword;
    }

    /**
     * The default language is loaded together with the settings, and it may be null since lang_fk
     * is nullable.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "lang_fk", nullable = true)
    @ForeignKey(name = "fk_domain_settings_default_lang")
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Column(name = "settings", columnDefinition = "TEXT")
    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    @Transient
    public PwdPolicy getPasswordPolicy() {
        PwdPolicy policy = new PwdPolicy();

        // Each entry is set on its own, so a rejected column falls back to the default only for
        // its own entry. For example, if the policy rejects the stored min_pwd_len, only
        // MIN_LENGTH takes its default and the other entries keep their stored values.
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.ADMINLOCKOUT, getAdminLockoutLimit());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.CAPITAL_SMBL, getMinCapitalCharsCount());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.DIGIT, getMinDigitalCharsCount());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.LOCKOUT, getUserLockoutLimit());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.MIN_LENGTH, getMinPasswordLength());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.SPECIAL_SMBL, getMinSpecialCharsCount());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.TIMELIFE, getPasswordExpiration());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.REUSELIFE, getPasswordHistorySize());
        // The reset flag is encoded as a value: true passes the entry's default and false passes
        // null, so the policy decides what null means for CANRESETPASSWORD.
        int defValue = PwdPolicyEntry.CANRESETPASSWORD.getDefValue();
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.CANRESETPASSWORD, (getCanResetPassword() ? defValue : null));

        // No column backs this entry; it is always set to its default.
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.QUESTCANTCONTAINPWD, PwdPolicyEntry.QUESTCANTCONTAINPWD.getDefValue());
        safeSetPolicyEntryValue(policy, PwdPolicyEntry.ALLOWEDSPECIALSMBLS, getAllowedSpecialSymbols());

        return policy;
    }

    @Column(name = "f9_access_mode", nullable = false, columnDefinition = "SMALLINT NOT NULL DEFAULT 0")
    public int getFive9AccessModeValue() {
        return f9AccessMode;
    }

    public void setFive9AccessModeValue(int f9AccessMode) {
        this.f9AccessMode = f9AccessMode;
    }

    /**
     * Both bounds are passed unchanged into Five9AccessSettings; 0 is the column default for each.
     */
    @Column(name = "f9_access_granted_from", nullable = false, columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0")
    public long getFive9AccessGrantedFromTime() {
        return f9AccessGrantedFromTime;
    }

    public void setFive9AccessGrantedFromTime(long f9AccessGrantedFromTime) {
        this.f9AccessGrantedFromTime = f9AccessGrantedFromTime;
    }

    @Column(name = "f9_access_granted_to", nullable = false, columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0")
    public long getFive9AccessGrantedToTime() {
        return f9AccessGrantedToTime;
    }

    public void setFive9AccessGrantedToTime(long f9AccessGrantedToTime) {
        this.f9AccessGrantedToTime = f9AccessGrantedToTime;
    }

    @Column(name = "f9_access_notifications_enabled", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getFive9AccessEmailNotificationsEnabled() {
        return f9AccessEmailNotificationsEnabled;
    }

    public void setFive9AccessEmailNotificationsEnabled(boolean f9AccessEmailNotificationsEnabled) {
        this.f9AccessEmailNotificationsEnabled = f9AccessEmailNotificationsEnabled;
    }

    /**
     * This is the only nullable access column; the address is passed on even while notifications
     * are disabled.
     */
    @Column(name = "f9_access_notifications_email")
    public String getFive9AccessNotificationsEmail() {
        return f9AccessNotificationsEmail;
    }

    public void setFive9AccessNotificationsEmail(String f9AccessNotificationsEmail) {
        this.f9AccessNotificationsEmail = f9AccessNotificationsEmail;
    }

    @Transient
    public Five9AccessSettings getFive9AccessSettings() {
        // The stored number is converted on every call; what happens with an unknown number is
        // decided by AccessMode.fromInt.
        Five9AccessSettings.AccessMode accessMode = Five9AccessSettings.AccessMode.fromInt(getFive9AccessModeValue());
        return new Five9AccessSettings(accessMode, getFive9AccessGrantedFromTime(), getFive9AccessGrantedToTime(), getFive9AccessEmailNotificationsEnabled(),
                getFive9AccessNotificationsEmail());
    }

    // Sets the entry value, falling back to the entry's default when the value is out of range.
    static void safeSetPolicyEntryValue(PwdPolicy policy, PwdPolicyEntry entry, Integer value) {
        // Only PwdPolicyOutOfRangeValueException is caught; any other exception from
        // setPolicyEntryValue reaches the caller of getPasswordPolicy.
        try {
            policy.setPolicyEntryValue(entry, value);
        } catch (PwdPolicyOutOfRangeValueException e) {
            // The rejected value and its entry are logged before the retry with the default.
            LOG.error("Domain value for PasswordPolicy [" + entry + "] is out of range:" + value + ". Default value is used.", e);
            try {
                // This second attempt uses the entry's own default value.
                policy.setPolicyEntryValue(entry, entry.getDefValue());
            } catch (PwdPolicyOutOfRangeValueException e1) {
                // If even the default is rejected, the error is only logged and the entry stays as
                // the policy had it, so getPasswordPolicy still returns a policy.
                LOG.error(e1);
            }
        }
    }
}
