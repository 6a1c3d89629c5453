package com.syratec.inf.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Checks passwords against a password policy and tells when they expire.
 */
public final class PwdVerificator {

    /** ALLOWEDSPECIALSMBLS value: only the 13 common special characters count. */
    public static final int COMMON_SPECIAL_SYMBOLS_SET = 13;
    /** ALLOWEDSPECIALSMBLS value: all 32 special (punctuation) characters of ASCII count. */
    public static final int ALL_SPECIAL_SYMBOLS_SET = 32;

    public static final String COMMON_SPECIAL_SYMBOLS = "!#$%&*+-=?@^_";
    public static final String ALL_SPECIAL_SYMBOLS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";

    /** Days before its expiry from which a password counts as soon expired. */
    public static final int SOON_EXPIRED_DAYS = 10;

    private PwdVerificator() {
    }

    /**
     * Whether passwords of a policy with this life time never expire (no life time, or none
     * positive).
     */
    public static boolean isEndlessTimeLife(Integer lifeTime) {
        // Null, zero or negative all mean the password never expires.
        return lifeTime == null || lifeTime.intValue() <= 0;
    }

    /**
     * Whether a password expiring in the given number of days should be changed soon: its
     * policy lets passwords expire and fewer than SOON_EXPIRED_DAYS days (at most the life time)
     * remain.
     */
    public static boolean isPasswordSoonExpired(int daysToExpire, Integer lifeTime) {
        if (isEndlessTimeLife(lifeTime)) {
            return false;
        }
        // Example: with a life time of 90, 9 days left gives true and 10 gives false. With a life
        // time of 5 the bound is 5, so 4 days left gives true.
        return daysToExpire < Math.min(SOON_EXPIRED_DAYS, lifeTime.intValue());
    }

    /**
     * The rules of the policy the password breaks; empty when it keeps them all. Rules switched
     * off in the policy are not checked.
     *
     * @param isBlacklisted tells whether a password is on the domain's blacklist
     */
    public static Collection<PwdPolicyEntry> verify(String userName, String password, PwdPolicy policy,
        Predicate<String> isBlacklisted) {
        Collection<PwdPolicyEntry> fails = new ArrayList<PwdPolicyEntry>();
        // A null password is checked as empty: it fails any minimum length and counts no
        // characters.
        String pwd = password == null ? "" : password;

        Integer minLength = value(policy, PwdPolicyEntry.MIN_LENGTH);
        if (minLength != null && pwd.length() < minLength.intValue()) {
            fails.add(PwdPolicyEntry.MIN_LENGTH);
        }
        Integer maxLength = value(policy, PwdPolicyEntry.MAX_LENGTH);
        if (maxLength != null && pwd.length() > maxLength.intValue()) {
            fails.add(PwdPolicyEntry.MAX_LENGTH);
        }

        int capitals = 0;
        int digits = 0;
        int specials = 0;
        Integer specialSet = value(policy, PwdPolicyEntry.ALLOWEDSPECIALSMBLS);
        // Any set value other than 13, or a switched-off setting, counts all 32 characters.
        String allowedSpecials = specialSet != null && specialSet.intValue() == COMMON_SPECIAL_SYMBOLS_SET
            ? COMMON_SPECIAL_SYMBOLS : ALL_SPECIAL_SYMBOLS;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            // Each character counts in one class only, checking upper case first. Capitals and
            // digits outside ASCII count too, as Character decides.
            if (Character.isUpperCase(c)) {
                capitals++;
            } else if (Character.isDigit(c)) {
                digits++;
            } else if (allowedSpecials.indexOf(c) >= 0) {
                specials++;
            }
        }
        Integer minCapitals = value(policy, PwdPolicyEntry.CAPITAL_SMBL);
        if (minCapitals != null && capitals < minCapitals.intValue()) {
            fails.add(PwdPolicyEntry.CAPITAL_SMBL);
        }
        Integer minDigits = value(policy, PwdPolicyEntry.DIGIT);
        if (minDigits != null && digits < minDigits.intValue()) {
            fails.add(PwdPolicyEntry.DIGIT);
        }
        Integer minSpecials = value(policy, PwdPolicyEntry.SPECIAL_SMBL);
        if (minSpecials != null && specials < minSpecials.intValue()) {
            fails.add(PwdPolicyEntry.SPECIAL_SMBL);
        }

        // Case is ignored under the root locale. A null or empty user name skips the check, since
        // every string contains the empty one.
        if (value(policy, PwdPolicyEntry.CANTCONTAINUSERNAME) != null && userName != null && !userName.isEmpty()
            && pwd.toLowerCase(Locale.ROOT).contains(userName.toLowerCase(Locale.ROOT))) {
            fails.add(PwdPolicyEntry.CANTCONTAINUSERNAME);
        }
        // A null predicate skips the blacklist check; the predicate gets the password as checked,
        // which is empty for null.
        if (value(policy, PwdPolicyEntry.GUESSABLE_PASSWORD) != null && isBlacklisted != null && isBlacklisted.test(pwd)) {
            fails.add(PwdPolicyEntry.GUESSABLE_PASSWORD);
        }
        // Gathers every failed rule, not just the first: length first, then character classes,
        // then user name and blacklist.
        return fails;
    }

    private static Integer value(PwdPolicy policy, PwdPolicyEntry entry) {
        // Null marks a switched-off rule, so every check above skips it.
        return policy.isPolicyEntryEnabled(entry) ? policy.getPolicyEntryValue(entry) : null;
    }
}
