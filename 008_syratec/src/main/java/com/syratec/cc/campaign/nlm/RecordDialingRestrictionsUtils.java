/*
 * Picks fixed lists of restriction causes and hands them to a RestrictionCalculator, which fills
 * the passed NumberDialingRestriction in place and returns whether a restriction applies. The
 * next-dial-time paths check the record before the number, and the advanced path does so at an
 * effective time. That effective time is the latest of the number's next dial time, the record's
 * consideration time and checkTime. When no advanced cause fires, the result is rewritten to
 * NO_RESTRICTIONS. The preview path always returns three entries, one per number index 0 to 2,
 * using its own, partly different cause lists.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignStrategyInf;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.RestrictionCause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Defines which restrictions are checked for next dial time calculation and for preview
public final class RecordDialingRestrictionsUtils {
    /**
     * Record-level causes for next dial time; criteria are checked only against the current time.
     */
    private final static List<RestrictionCause> SIMPLE_RECORD_RESTRICTIONS_NDT =
        Arrays.asList(RestrictionCause.RECORD_REMOVED, RestrictionCause.FINAL_RECORD, RestrictionCause.DISABLED_BY_CRITERIA_IN_CURR_TIME);

    /**
     * Same record causes, but the criteria cause also looks ahead into the future; used only by
     * calculateSimpleRestrictionsWithViewInFuture.
     */
    private final static List<RestrictionCause> SIMPLE_RECORD_RESTRICTIONS_WITH_FUTURE =
            Arrays.asList(RestrictionCause.RECORD_REMOVED, RestrictionCause.FINAL_RECORD, RestrictionCause.DISABLED_BY_CRITERIA_IN_CURR_TIME_AND_FUTURE);

    /**
     * Per-number causes for next dial time; same content as SIMPLE_NUMBER_RESTRICTIONS_PREVIEW but
     * kept as a separate list.
     */
    private final static List<RestrictionCause> SIMPLE_NUMBER_RESTRICTIONS_NDT =
        Arrays.asList(RestrictionCause.DNC, RestrictionCause.WRONG_NUMBER, RestrictionCause.DND,
            RestrictionCause.MAX_REDIAL_ATTEMPTS, RestrictionCause.DISABLED_IN_PROFILE);

    /**
     * Differs from ADVANCED_NUMBER_RESTRICTIONS_PREVIEW only in the last cause: RECORD_RESTRICTION
     * here, NUMBER_DND_RESTRICTION there.
     */
    private final static List<RestrictionCause> ADVANCED_NUMBER_RESTRICTIONS_NDT =
        Arrays.asList(RestrictionCause.DNC, RestrictionCause.DIALING_RULE, RestrictionCause.PROFILE_LIMITATION, RestrictionCause.RECORD_RESTRICTION);

    /**
     * The preview record list leaves out the criteria cause, so a record disabled by criteria
     * still gets per-number preview entries.
     */
    private final static List<RestrictionCause> SIMPLE_RECORD_RESTRICTIONS_PREVIEW = Arrays.asList(RestrictionCause.RECORD_REMOVED, RestrictionCause.FINAL_RECORD);
    private final static List<RestrictionCause> SIMPLE_NUMBER_RESTRICTIONS_PREVIEW =
        Arrays.asList(RestrictionCause.DNC, RestrictionCause.WRONG_NUMBER, RestrictionCause.DND,
            RestrictionCause.MAX_REDIAL_ATTEMPTS, RestrictionCause.DISABLED_IN_PROFILE);
    private final static List<RestrictionCause> ADVANCED_NUMBER_RESTRICTIONS_PREVIEW =
        Arrays.asList(RestrictionCause.DNC, RestrictionCause.DIALING_RULE, RestrictionCause.PROFILE_LIMITATION, RestrictionCause.NUMBER_DND_RESTRICTION);

    /**
     * Static helpers only; no instances.
     */
    private RecordDialingRestrictionsUtils() {
    }

    public static boolean calculateSimpleRecordRestrictions(RestrictionCalculator restrictionCalc, NlmRecord record, long checkTime, NumberDialingRestriction result) {
        return restrictionCalc.calculateSimpleRecordRestrictions(record, checkTime, SIMPLE_RECORD_RESTRICTIONS_NDT, result);
    }

    public static boolean calculateSimpleNumberRestrictions(RestrictionCalculator restrictionCalc, NlmRecordNumber number, long checkTime, NumberDialingRestriction result) {
        return restrictionCalc.calculateSimpleNumberRestrictions(number, checkTime, SIMPLE_NUMBER_RESTRICTIONS_NDT, result);
    }

    public static boolean calculateSimpleRestrictionsWithViewInFuture(RestrictionCalculator restrictionCalc, NlmRecord record,
            NlmRecordNumber number, long checkTime, NumberDialingRestriction result) {
        // The record is checked first, and number checks run only if it passes, so result holds
        // the first cause that fired; the number step uses the plain NDT number list, not a
        // future-looking one.
        boolean isRestricted = restrictionCalc.calculateSimpleRecordRestrictions(record, checkTime, SIMPLE_RECORD_RESTRICTIONS_WITH_FUTURE, result);
        if (!isRestricted) {
            isRestricted = calculateSimpleNumberRestrictions(restrictionCalc, number, checkTime, result);
        }
        return isRestricted;
    }

    public static boolean calculateAdvancedNumberRestrictions(RestrictionCalculator restrictionCalc, ExtendedStrategiesCalculator strategiesCalculator,
            NlmRecord record, NlmRecord.NlmRecordNumberImpl number, long checkTime, NumberDialingRestriction result, boolean forceCheckDnc) {
        // Effective consideration time for the advanced check; it depends on dial mode and on
        // whether the record has stored state.
        final long considerationTime;
        // For records without stored state in extended strategy mode, the matched strategy start time is shifted by the list added time
        if (restrictionCalc.campaignEnvironment.getCampaignDialSettings().getDialMode() == CampaignDialMode.EXTENDED_STRATEGY && record.hasNoStoredState()) {
            CampaignStrategyInf appliedStrategy = strategiesCalculator.findMatchedStrategy(record, checkTime);
            // addedTimeInSec is seconds, so it is scaled to ms in long arithmetic; e.g.
            // start-after 5000, added 10 s gives 15000, which beats a consideration time of 12000.
            considerationTime = Math.max(record.getConsiderationTime(), appliedStrategy.getStartAfterTime() +
                    record.getEffectiveListOwnershipInfo().addedTimeInSec * 1000L);
        } else {
            considerationTime = record.getConsiderationTime();
        }
        // Example: number next dial 1000, consideration 15000, checkTime 9000 gives 15000; the
        // result is never earlier than checkTime.
        final long nextDialTime = Math.max(Math.max(number.getNextDialTime(), considerationTime), checkTime);
        boolean isRestricted = restrictionCalc.calculateAdvancedNumberRestriction(record, number, nextDialTime, checkTime, ADVANCED_NUMBER_RESTRICTIONS_NDT, result, forceCheckDnc);
        if (!isRestricted) {
            //All restrictions are known here thus we switch state to NO RESTRICTIONS
            restrictionCalc.initNumberDialingRestriction(RestrictionCause.NO_RESTRICTIONS, -1, nextDialTime, checkTime, number.getIndex(), result);
        }
        return isRestricted;
    }

    /**
     * Builds three entries, each a new object initialised from the same record restriction; the
     * count matches the three numbers NlmRecord is created with in RecordsFactoryImpl.
     */
    private static List<NumberDialingRestriction> applyToAllNumbers(NumberDialingRestriction restriction) {
        final List<NumberDialingRestriction> restrictions = new ArrayList<>();
        for (int numberIdx = 0; numberIdx < 3; ++numberIdx) {
            restrictions.add(new NumberDialingRestriction().init(restriction));
        }
        return restrictions;

    }

    public static List<NumberDialingRestriction> calculateRestrictionsForPreview(RestrictionCalculator restrictionCalc, NlmRecord record, long checkTime) {
        final NumberDialingRestriction recordRestriction = new NumberDialingRestriction();
        // If the record itself is restricted, every number shows that record cause and no
        // per-number checks run.
        boolean isRestricted = restrictionCalc.calculateSimpleRecordRestrictions(record, checkTime, SIMPLE_RECORD_RESTRICTIONS_PREVIEW, recordRestriction);
        final List<NumberDialingRestriction> numberRestrictions;
        if (isRestricted) {
            numberRestrictions = applyToAllNumbers(recordRestriction);
        }
        else {
            numberRestrictions = new ArrayList<>();
            for (int numberIdx = 0; numberIdx < 3; ++numberIdx) {
                final NumberDialingRestriction numberRestriction = new NumberDialingRestriction();
                // The cast assumes getNumberStateData returns NlmRecordNumberImpl; any other type
                // throws ClassCastException.
                NlmRecord.NlmRecordNumberImpl number = (NlmRecord.NlmRecordNumberImpl) record.getNumberStateData(numberIdx);
                isRestricted = restrictionCalc.calculateSimpleNumberRestrictions(number, checkTime, SIMPLE_NUMBER_RESTRICTIONS_PREVIEW, numberRestriction);
                if (!isRestricted) {
                    isRestricted =
                            restrictionCalc.calculateAdvancedNumberRestriction(record, number, checkTime, checkTime, ADVANCED_NUMBER_RESTRICTIONS_PREVIEW, numberRestriction, true);
                }
                if (!isRestricted) {
                    //All restrictions are known here thus we switch state to NO RESTRICTIONS
                    restrictionCalc.initNumberDialingRestriction(
                            RestrictionCause.NO_RESTRICTIONS, -1, checkTime, checkTime, number.getIndex(), numberRestriction);
                }
                numberRestrictions.add(numberRestriction);
            }
        }
        return numberRestrictions;
    }
}
