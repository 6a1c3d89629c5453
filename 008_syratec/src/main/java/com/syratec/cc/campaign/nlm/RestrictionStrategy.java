/*
 * Works out one NumberDialingRestriction for each of a record's three numbers, using three
 * configured lists of restriction causes and a RestrictionCalculator. Record-level causes are
 * checked first. If one applies, its result is copied to all three entries. Otherwise each number
 * goes through its simple causes, then its advanced causes, and if neither applies it gets
 * NO_RESTRICTIONS with a computed next dial time. The recalculate methods write into the record's
 * own restriction objects, while the public calculate fills new objects and returns them. An
 * optional visitor, such as MinDialTimeCollector, sees each entry after it is set.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignStrategyInf;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.RestrictionCause;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RestrictionStrategy {
    protected final List<RestrictionCause> simpleRecordRestrictions;
    protected final List<RestrictionCause> simpleNumberRestrictions;
    protected final List<RestrictionCause> advancedNumberRestrictions;
    /**
     * When true, neither the record's consideration time nor a number's stored next dial time
     * delays dialing, so each number's next dial time is simply checkTime.
     */
    protected final boolean ignoreConsiderationTime;

    RestrictionStrategy(
        List<RestrictionCause> simpleRecordRestrictions,
        List<RestrictionCause> simpleNumberRestrictions,
        List<RestrictionCause> advancedNumberRestrictions,
        boolean ignoreConsiderationTime) {
        this.simpleRecordRestrictions = simpleRecordRestrictions;
        this.simpleNumberRestrictions = simpleNumberRestrictions;
        this.advancedNumberRestrictions = advancedNumberRestrictions;
        this.ignoreConsiderationTime = ignoreConsiderationTime;
    }

    /**
     * Copies each list into a new ArrayList, so later changes to the caller's lists don't reach
     * this strategy; the constructor alone stores the lists exactly as given.
     */
    public static RestrictionStrategy create(
        List<RestrictionCause> simpleRecordRestrictions,
        List<RestrictionCause> simpleNumberRestrictions,
        List<RestrictionCause> advancedNumberRestrictions,
        boolean ignoreConsiderationTime) {
        return new RestrictionStrategy(
            new ArrayList<>(simpleRecordRestrictions),
            new ArrayList<>(simpleNumberRestrictions),
            new ArrayList<>(advancedNumberRestrictions), ignoreConsiderationTime);
    }

    /**
     * Recomputes in place: results land in the record's per-number restriction objects, and the
     * visitor, when given, sees each entry after it is set.
     */
    public void recalculate(
        RestrictionCalculator restrictionCalc,
        ExtendedStrategiesCalculator strategiesCalculator,
        NlmRecord record,
        long checktime,
        Consumer<NumberDialingRestriction> visitor) {
        calculate(restrictionCalc, strategiesCalculator, record, checktime, visitor, true);
    }

    public void recalculate(
        RestrictionCalculator restrictionCalc,
        ExtendedStrategiesCalculator strategiesCalculator,
        NlmRecord record,
        long checktime) {
        calculate(restrictionCalc, strategiesCalculator, record, checktime, null, true);
    }

    /**
     * Tracks the earliest next dial time seen and treats -1 as no value. For 500, -1, 300 it ends
     * at 300. It stays -1 when nothing, or only -1, was accepted.
     */
    public static class MinDialTimeCollector implements Consumer<NumberDialingRestriction> {
        long minNdt = -1;

        @Override
        public void accept(NumberDialingRestriction r) {
            long ndt = r.getNextDialTime();
            if (minNdt == -1 || (ndt != -1 && minNdt > ndt)) {
                minNdt = ndt;
            }
        }

        public long getMinNdt() {
            return minNdt;
        }
    }

    /**
     * Works on three new restriction objects, so the record's stored restrictions stay untouched,
     * and returns them in number order.
     */
    public List<NumberDialingRestriction> calculate(
        RestrictionCalculator restrictionCalc,
        ExtendedStrategiesCalculator strategiesCalculator,
        NlmRecord record, long checkTime) {
        return calculate(restrictionCalc, strategiesCalculator, record, checkTime, null, false);
    }

    protected List<NumberDialingRestriction> calculate(
        RestrictionCalculator restrictionCalc,
        ExtendedStrategiesCalculator strategiesCalculator,
        NlmRecord record,
        long checkTime, Consumer<NumberDialingRestriction> visitor, boolean inplace) {
        // Entry 0 also holds the record-level result, because record restrictions are computed
        // before any number entry is filled; when in place, these are the record's own objects.
        List<NumberDialingRestriction> numberRestrictions = copyRestrictions(inplace ? record : null, true);
        NumberDialingRestriction recordRestriction = numberRestrictions.get(0);
        long considerationTime = record.getConsiderationTime();

        // In extended-strategy mode, a record without stored state can't be dialed before the
        // matched strategy's start-after time plus the list ownership added time, converted from
        // seconds. With start-after 10,000 and 5 seconds added, the floor is 15,000, unless the
        // record's own consideration time is later.
        if (
            !ignoreConsiderationTime &&
                restrictionCalc.campaignEnvironment.getCampaignDialSettings().getDialMode() == CampaignDialMode.EXTENDED_STRATEGY &&
                record.hasNoStoredState()) {
            CampaignStrategyInf apliedStrategy = strategiesCalculator.findMatchedStrategy(record, checkTime);
            considerationTime = Math.max(
                record.getConsiderationTime(),
                apliedStrategy.getStartAfterTime() +
                    (record.getEffectiveListOwnershipInfo().addedTimeInSec * 1000L));
        }

        // The calculator receives the entry-0 object, and its content becomes the template for
        // every entry when a record cause applies.
        boolean isRestricted = restrictionCalc.calculateSimpleRecordRestrictions(
            record, checkTime, simpleRecordRestrictions, recordRestriction);

        // A record-level restriction overrides every number: all three entries are initialised
        // from it.
        if (isRestricted) {
            applyToList(recordRestriction, numberRestrictions, visitor);
        } else {
            // Advanced causes are consulted only when no simple number cause applies, and they
            // receive the computed nextDialTime.
            for (int numberIdx = 0; numberIdx < 3; numberIdx++) {
                NumberDialingRestriction numberRestriction = numberRestrictions.get(numberIdx);
                NlmRecord.NlmRecordNumberImpl number = (NlmRecord.NlmRecordNumberImpl) record.getNumberStateData(numberIdx);

                long nextDialTime = checkTime;

                // The next dial time is the latest of the number's own next dial time, the
                // consideration time and checkTime, so it never falls before checkTime. For
                // example, 2,000, 15,000 and 9,000 give 15,000.
                if (!ignoreConsiderationTime) {
                    nextDialTime = Math.max(Math.max(
                        number.getNextDialTime(), considerationTime), checkTime);
                }

                isRestricted = restrictionCalc.calculateSimpleNumberRestrictions(
                    number, checkTime, simpleNumberRestrictions, numberRestriction);

                if (!isRestricted) {
                    isRestricted = restrictionCalc.calculateAdvancedNumberRestriction(
                        record, number, nextDialTime, checkTime, advancedNumberRestrictions,
                        numberRestriction, true
                    );
                }
                // An unrestricted number still gets a filled entry, with cause NO_RESTRICTIONS and
                // the computed next dial time.
                if (!isRestricted) {
                    restrictionCalc.initNumberDialingRestriction(
                        RestrictionCause.NO_RESTRICTIONS, -1, nextDialTime, checkTime,
                        number.getIndex(), numberRestriction);
                }
                if (visitor != null) {
                    visitor.accept(numberRestriction);
                }
            }
        }
        return numberRestrictions;
    }

    /**
     * Initialises every list entry from the given restriction and passes each one to the visitor
     * when a visitor is given.
     */
    public static void applyToList(NumberDialingRestriction restriction,
                                   List<NumberDialingRestriction> list, Consumer<NumberDialingRestriction> visitor) {
        list.stream().forEach(r -> {
            r.init(restriction);
            if (visitor != null) {
                visitor.accept(r);
            }
        });
    }

    /**
     * Always returns three restrictions, one per number. With a null record these are three new
     * empty ones. Otherwise they are the record's stored objects when shallow, or new copies of
     * those objects when not shallow.
     */
    public static List<NumberDialingRestriction> copyRestrictions(NlmRecord record, boolean shallow) {
        List<NumberDialingRestriction> ret = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            NumberDialingRestriction ndr = record != null ?
                ((NlmRecord.NlmRecordNumberImpl) record.getNumberStateData(i)).restriction :
                new NumberDialingRestriction();
            if (shallow) {
                ret.add(ndr);
            } else {
                ret.add(new NumberDialingRestriction().init(ndr));
            }
        }
        return ret;
    }
}
