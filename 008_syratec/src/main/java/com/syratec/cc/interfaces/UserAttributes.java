package com.syratec.cc.interfaces;

import com.syratec.util.FlagsUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Meaning of the user flag bits (256 of them, four 64-bit words) beyond the single permissions:
 * which bits stay the user's own under a user profile, which are permissions granted when the bit
 * is clear, which make up full administrator rights, and which are on for a new user.
 */
public final class UserAttributes {

    /** Count of user flag bits. */
    public static final int USER_FLAGS_COUNT = FlagsUtil.WORDS * FlagsUtil.WORD_SIZE;

    /**
     * Bits recording whether the user's last login as agent (6), administrator (7) or supervisor
     * (8) went to a backup domain host. They change only through the backup flag setter.
     */
    private static final int[] BACKUP_FLAGS = {6, 7, 8};

    /**
     * Bits a user profile does not impose: they are the user's own state.
     */
    public static final int[] USER_INDIVIDUAL_FLAGS = BACKUP_FLAGS.clone();

    /**
     * Permissions granted when their bit is clear (e.g. 45: can create callbacks, 127: can change
     * data fields).
     */
    public static final Set<Integer> USER_NEGATIVE_FLAGS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(43, 45, 47, 48, 49, 50, 51, 54, 120, 127)));

    /**
     * Administrator permissions kept in the second flags word (64-127): full permissions, managing
     * users, skills, agent groups, campaigns, lists, CRM and DNC, editing IVR scripts, profiles,
     * connectors, dispositions, prompts, reason codes, workflow rules and CAVs, ANI and IP range
     * configuration and e-mail notifications. All of them make up full administrator rights.
     */
    public static final int[] ADMIN_POSITIVE_FLAGS = {
            64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 84, 85, 86, 88, 89};

    /**
     * Bits on for a new user: access to the recording column of reports (87), configuring auto
     * answer (91) and selecting the system Recycle disposition (96).
     */
    private static final int[] DEFAULT_ON_FLAGS = {87, 91, 96};

    /**
     * Holds only constants and static helpers; it is never instantiated.
     */
    private UserAttributes() {
    }

    /**
     * A new array of the flags of a new user.
     */
    public static boolean[] getDefaultUserFlags() {
        // All 256 bits (FlagsUtil.WORDS * WORD_SIZE) start clear, so every negative flag starts as
        // granted.
        boolean[] flags = new boolean[USER_FLAGS_COUNT];
        for (int bit : DEFAULT_ON_FLAGS) {
            // Only 87, 91 and 96 are set. None of them is a negative flag, so no permission is
            // withdrawn.
            flags[bit] = true;
        }
        // A fresh array on each call, so callers may change it freely.
        return flags;
    }

    /**
     * Whether the bit is one of the backup host login bits.
     */
    public static boolean isBackUp(int flag) {
        // Linear scan: isBackUp(7) is true, isBackUp(9) is false.
        for (int bit : BACKUP_FLAGS) {
            if (bit == flag) {
                return true;
            }
        }
        return false;
    }
}
