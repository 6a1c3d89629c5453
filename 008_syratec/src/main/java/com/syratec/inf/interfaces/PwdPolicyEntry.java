package com.syratec.inf.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The rules of a domain's password policy. Each has a range for its value and a default; an
 * optional rule may be switched off (value null). A rule with an owner only applies while its
 * owner does, and switching the owner off switches its slaves off. The last three are always
 * checked and have no setting of their own.
 */
public enum PwdPolicyEntry {

    /** Least number of characters. */
    MIN_LENGTH(8, 1, 64, false, true, null),
    /** Least number of capital letters. */
    CAPITAL_SMBL(0, 0, 64, false, true, null),
    /** Least number of digits. */
    DIGIT(0, 0, 64, false, true, null),
    /** Least number of special characters. */
    SPECIAL_SMBL(0, 0, 64, false, true, null),
    /** Which special characters count: the 13 common ones or all 32 (see PwdVerificator). */
    ALLOWEDSPECIALSMBLS(PwdVerificator.ALL_SPECIAL_SYMBOLS_SET, PwdVerificator.COMMON_SPECIAL_SYMBOLS_SET,
        PwdVerificator.ALL_SPECIAL_SYMBOLS_SET, true, true, SPECIAL_SMBL),
    /** Users may reset a forgotten password (through the security question). */
    CANRESETPASSWORD(1, 1, 1, true, true, null),
    /** The security answer may not contain the password. */
    QUESTCANTCONTAINPWD(1, 1, 1, true, true, CANRESETPASSWORD),
    /** Failed logins of an administrator before the account is locked out. */
    ADMINLOCKOUT(5, 3, 99, true, true, null),
    /** Failed logins of a user before the account is locked out. */
    LOCKOUT(5, 3, 99, true, true, null),
    /** Minutes a locked out account stays locked (off: until an administrator unlocks it). */
    LOCKOUT_DURATION(30, 1, 1440, true, false, LOCKOUT),
    /** Days a password lives (off: passwords do not expire). */
    TIMELIFE(90, 1, 999, true, false, null),
    /** Number of previous passwords a new one may not repeat. */
    REUSELIFE(4, 1, 24, true, false, null),
    /** Most number of characters. */
    MAX_LENGTH(64, 64, 64, false, true, null),
    /** The password may not contain the user name. */
    CANTCONTAINUSERNAME(1, 1, 1, false, true, null),
    /** The password may not be one of the domain's blacklisted (guessable) passwords. */
    GUESSABLE_PASSWORD(1, 1, 1, false, true, null);

    /**
     * On/off rules have the range 1..1, so their only value is 1, and MAX_LENGTH is fixed at 64.
     * ALLOWEDSPECIALSMBLS uses the two set sizes, 13 and 32, as its bounds.
     */
    private final int defValue;
    private final int minValue;
    private final int maxValue;
    private final boolean optional;
    private final boolean enabledByDefault;
    /**
     * An owner must be declared above its slaves, because an enum constant cannot name a later one
     * in its arguments.
     */
    private final PwdPolicyEntry owner;

    /**
     * Arguments: the default, the least and the most value, whether the rule can be switched off,
     * whether it is on by default, and its owner.
     */
    private PwdPolicyEntry(int defValue, int minValue, int maxValue, boolean optional, boolean enabledByDefault,
        PwdPolicyEntry owner) {
        this.defValue = defValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.optional = optional;
        this.enabledByDefault = enabledByDefault;
        this.owner = owner;
    }

    /**
     * For every entry the default lies within min..max.
     */
    public int getDefValue() {
        return defValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Whether the rule may be switched off.
     */
    public boolean isOptional() {
        return optional;
    }

    /**
     * Only LOCKOUT_DURATION, TIMELIFE and REUSELIFE are off by default.
     */
    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    /**
     * The rule this one depends on; null for none.
     */
    public PwdPolicyEntry getOwner() {
        return owner;
    }

    /**
     * The rules that depend on this one.
     */
    public Collection<PwdPolicyEntry> getSlaves() {
        // Scans all constants and builds a new list on each call, in declaration order. Example:
        // LOCKOUT gives [LOCKOUT_DURATION], and MIN_LENGTH gives an empty collection.
        Collection<PwdPolicyEntry> slaves = new ArrayList<PwdPolicyEntry>();
        for (PwdPolicyEntry entry : values()) {
            if (entry.owner == this) {
                slaves.add(entry);
            }
        }
        // Read-only view; add or remove throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(slaves);
    }
}
