package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Frame;
import java.awt.Taskbar;
import java.util.Arrays;
import java.util.List;

/** Helpers of the agent desktop: the numbers of a record, their restrictions, audio file names, attention. */
public final class Utils {

    private Utils() {
    }

    /** The index of the number field among the record's numbers (-1 when it is not one). */
    public static int getPredefinedNumberIndex(String fieldName) {
        // indexOf also gives -1 for a null or unknown field name.
        return Arrays.asList(CRMRecordValue.NUMBER_FIELDS).indexOf(fieldName);
    }

    public static boolean isPredefinedNumberField(String fieldName) {
        return getPredefinedNumberIndex(fieldName) >= 0;
    }

    /** Whether every number the record has is a valid number. */
    public static boolean areNumbersValid(CRMRecordValue record, PhoneUtils.NumberFormat nf) {
        // No record means no numbers to check, so it counts as valid.
        if (record == null) {
            return true;
        }
        for (String field : CRMRecordValue.NUMBER_FIELDS) {
            String number = record.getField(field);
            // Blank fields are skipped; a number is invalid when the E.164 conversion throws.
            if (number != null && !number.trim().isEmpty()) {
                try {
                    PhoneUtils.localizedToE164(number, nf);
                } catch (RuntimeException e) {
                    return false;
                }
            }
        }
        return true;
    }

    private static NumberDialingRestriction find(List<NumberDialingRestriction> restrictions, int numberIndex) {
        if (restrictions == null) {
            return null;
        }
        for (NumberDialingRestriction restriction : restrictions) {
            if (restriction != null && restriction.getNumberIndex() == numberIndex) {
                return restriction;
            }
        }
        return null;
    }

    /** Why the number may not be dialed now (null when nothing is known about it). */
    public static RestrictionCause getRestrictionCause(List<NumberDialingRestriction> restrictions, int numberIndex) {
        NumberDialingRestriction restriction = find(restrictions, numberIndex);
        return restriction == null ? null : restriction.getCause();
    }

    /** Whether the number may be dialed (nothing restricts it). */
    public static boolean isNumberIndexAllowed(List<NumberDialingRestriction> restrictions, int numberIndex) {
        RestrictionCause cause = getRestrictionCause(restrictions, numberIndex);
        // An index with no restriction entry counts as allowed, the same as an explicit
        // NO_RESTRICTIONS.
        return cause == null || cause == RestrictionCause.NO_RESTRICTIONS;
    }

    /** The first number that may be dialed (-1 when none may). */
    public static int getPreferredNumberIndex(List<NumberDialingRestriction> restrictions) {
        if (restrictions == null) {
            return -1;
        }
        int best = -1;
        // Takes the lowest allowed index, not the first in list order: allowed entries for 2 and 0
        // give 0.
        for (NumberDialingRestriction restriction : restrictions) {
            if (restriction != null && restriction.getCause() == RestrictionCause.NO_RESTRICTIONS
                    && (best < 0 || restriction.getNumberIndex() < best)) {
                best = restriction.getNumberIndex();
            }
        }
        return best;
    }

    /** A duration of an audio file (milliseconds) as m:ss. */
    public static String audioFileDuration(long duration) {
        // Negative durations count as 0; milliseconds are cut to whole seconds: 125900 gives 2:05.
        long seconds = Math.max(0, duration) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static String audioFileNameAndDuration(String name, long duration) {
        return name + " (" + audioFileDuration(duration) + ")";
    }

    /** Draws the user's attention to the window when it is not the active one. */
    public static void flashIfInactive(Frame frame) {
        if (frame == null || frame.isActive()) {
            return;
        }
        // Asks the taskbar for attention where the platform supports it; otherwise brings the
        // window to the front.
        if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.USER_ATTENTION_WINDOW)) {
            Taskbar.getTaskbar().requestWindowUserAttention(frame);
        } else {
            frame.toFront();
        }
    }
}
