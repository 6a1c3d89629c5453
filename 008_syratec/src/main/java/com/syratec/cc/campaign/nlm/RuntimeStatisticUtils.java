/*
 * Sorts a dialing record into one runtime statistic bucket. It checks each of the record's three
 * numbers against the restriction calculator at the current campaign time. Record-level causes
 * stop the scan at once. Number-level causes are tallied and merged: an unrestricted number
 * outranks DNC/DND, which outranks max attempts. When none of those applied, counters decide the
 * fallback.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.RestrictionCause;

import static com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType.RS_FINAL;
import static com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType.RS_IN_PROGRESS;
import static com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType.RS_NEW;
import static com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType.RS_UNREACHABLE_CRITERIA;
import static com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType.RS_UNREACHABLE_DISABLED_NUMBERS;
import static com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType.RS_UNREACHABLE_DNC;
import static com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS;
import static com.syratec.cc.interfaces.RestrictionCause.DISABLED_BY_CRITERIA_IN_CURR_TIME_AND_FUTURE;
import static com.syratec.cc.interfaces.RestrictionCause.DISABLED_IN_PROFILE;
import static com.syratec.cc.interfaces.RestrictionCause.DNC;
import static com.syratec.cc.interfaces.RestrictionCause.DND;
import static com.syratec.cc.interfaces.RestrictionCause.MAX_REDIAL_ATTEMPTS;
import static com.syratec.cc.interfaces.RestrictionCause.RECORD_REMOVED;
import static com.syratec.cc.interfaces.RestrictionCause.WRONG_NUMBER;

/**
 * Helper to calculate runtime statistic type of a record.
 */
public final class RuntimeStatisticUtils {

    private RuntimeStatisticUtils() {}

    /**
     * Returns null when any number reports the record as removed, so callers must handle a null
     * type.
     */
    public static RuntimeStatisticType getType(RestrictionCalculator restrictionCalculator, NlmRecord record) {

        if (record.getState().equals(RecordState.FINAL)) {
            return RS_FINAL;
        }

        // Stays null unless some number yields in-progress, DNC/DND or max attempts. If it is
        // still null after the loop, every number was blocked by other causes.
        RuntimeStatisticType result = null;

        // One restriction holder is reused for all three numbers. Its cause is read only when the
        // call reports a restriction, so a cause left over from an earlier number is never picked
        // up.
        NumberDialingRestriction restriction = new NumberDialingRestriction();
        int                      wrongNumberCount        = 0;
        int                      disabledInProfileCount  = 0;
        int                      totalDialAttempts       = 0;
        for (int idx = 0; idx < 3; idx++) {

            NlmRecordNumber number = record.getNumberStateData(idx);
            boolean isRestricted = RecordDialingRestrictionsUtils.calculateSimpleRestrictionsWithViewInFuture(
                    restrictionCalculator,
                    record,
                    number,
                    restrictionCalculator.campaignEnvironment.currentTimeMillis(),
                    restriction);


            RestrictionCause restrictionCause = isRestricted ? restriction.getCause() : null;

            // These two causes end the scan before this number's attempts are counted or the
            // remaining numbers are checked.
            if (restrictionCause == RECORD_REMOVED) {
                return null;
            } else if (restrictionCause == DISABLED_BY_CRITERIA_IN_CURR_TIME_AND_FUTURE) {
                return RS_UNREACHABLE_CRITERIA;
            }
            // Summed over every number that passes the early returns, including restricted ones. A
            // record with any past attempt is therefore never reported as new.
            totalDialAttempts += number.getDialAttempt();

            if (restrictionCause == WRONG_NUMBER) {
                wrongNumberCount++;
            } else if (restrictionCause == DISABLED_IN_PROFILE) {
                disabledInProfileCount++;
            } else if (restrictionCause == null) {
                result = RS_IN_PROGRESS;
            } else if ((restrictionCause == DNC || restrictionCause == DND) && result != RS_IN_PROGRESS) {
                result = RS_UNREACHABLE_DNC;
            } else if (restrictionCause == MAX_REDIAL_ATTEMPTS) {
                result = result == null ? RS_UNREACHABLE_MAX_ATTEMPTS : result;
            }
        }

        // Example: three unrestricted numbers with 0 attempts each give RS_NEW. One attempt on any
        // number keeps RS_IN_PROGRESS.
        if (result == RS_IN_PROGRESS && totalDialAttempts == 0) {
            result = RS_NEW;
        }

        if (result == null) {
            // All three numbers marked wrong land in the DNC bucket. Otherwise any
            // profile-disabled number wins, and every other mix falls back to criteria.
            if (wrongNumberCount == 3) {
                result = RS_UNREACHABLE_DNC;
            } else if (disabledInProfileCount > 0) {
                result = RS_UNREACHABLE_DISABLED_NUMBERS;
            } else {
                result = RS_UNREACHABLE_CRITERIA;
            }
        }
        return result;
    }

    /**
     * Is runtime statistic type represents record suitable to be retrieved from pool or not.
     */
    public static boolean isAvailablePool(RuntimeStatisticType rst) {
        // Any other type, including the null returned for a removed record, gives false.
        return rst == RS_NEW || rst == RS_IN_PROGRESS;
    }
}
