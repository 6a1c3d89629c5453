/*
 * Declares the operations on an NlmRecord's dialing state: next dial time, choosing the next
 * number, recomputing and previewing restrictions, applying dispositions, skipping the active
 * number, reverting, and the statistic type. Most methods take a checkTime as the reference time.
 * ShouldChange is a serializable set of eight flags, passed to updateRecordState and
 * setDisposition as changes. It is built from an all-true or all-false start and then adjusted
 * through chained setters.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.interfaces.NumberSkipReason;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.NumberDialingRestriction;

import java.io.Serializable;
import java.util.Collection;

// Controls dialing state of NLM records
public interface RecordStateController {
    public long getNextDialTime(long checkTime, NlmRecord record);
    public void selectNextNumberForDialing(long checkTime, NlmRecord record);

    public void recalculateDialingRestrictions(long checkTime, NlmRecord record);

    public Collection<NumberDialingRestriction> getDialingRestrictionsForPreview(long checkTime, NlmRecord record);

    /**
     * RecoverableNlmException is unchecked, so this throws clause documents the case without
     * forcing callers to catch it.
     */
    public DispositionResult updateRecordState(long checkTime, NlmRecord record, DispositionSetting ds, int currNumberIndex,
                                               ShouldChange changes) throws RecoverableNlmException;
    /**
     * Same parameters as updateRecordState but declares no exception.
     */
    public DispositionResult setDisposition(long checkTime, NlmRecord record, DispositionSetting ds, int currNumberIndex,
                                            ShouldChange changes);

    /**
     * abandonMarginMs is in milliseconds, by its name; checkTime is the reference time as
     * elsewhere.
     */
    public void skipActiveNumber(long checkTime, long abandonMarginMs, NlmRecord record, NumberSkipReason reason);

    public void revertRecord(NlmRecord record);
    public RuntimeStatisticType getRuntimeStatisticType(NlmRecord record);

    // Flags selecting which parts of the record state an update may change
    public static class ShouldChange implements Serializable {
        /**
         * The flags are public and mutable, so they can be set directly as well as through the
         * chained setters.
         */
        public boolean countRedialAttempt;
        public boolean countDialAttempt;
        public boolean activeNumberIndex;
        public boolean considerationTime;
        public boolean applyDialingModeOrder;
        public boolean updateRecordState;

        public boolean applyMDToNumber;
        public boolean applyDispositionSetting;

        /**
         * The private constructor forces creation through withAllEnabledValues or
         * withAllDisabledValues.
         */
        private ShouldChange() {
        }

        /**
         * Sets all eight flags to the same value; a new flag must be added to this chain or it
         * keeps the Java default false.
         */
        private static ShouldChange withAllValues(final boolean val) {
            return new ShouldChange().
                countRedialAttempt(val).
                countDialAttempt(val).
                activeNumberIndex(val).
                considerationTime(val).
                applyDialingModeOrder(val).
                updateRecordState(val).
                applyMDToNumber(val).
                applyDispositionSetting(val);
        }

        /**
         * Each call returns a new instance, so adjusting one does not affect another caller's
         * copy.
         */
        public static ShouldChange withAllEnabledValues() {
            return withAllValues(true);
        }

        public static ShouldChange withAllDisabledValues() {
            return withAllValues(false);
        }

        /**
         * Each setter returns this for chaining; e.g.
         * withAllDisabledValues().countDialAttempt(true) enables only dial-attempt counting.
         */
        public ShouldChange countRedialAttempt(boolean countRedialAttempt) {
            this.countRedialAttempt = countRedialAttempt;
            return this;
        }

        public ShouldChange countDialAttempt(boolean countDialAttempt) {
            this.countDialAttempt = countDialAttempt;
            return this;
        }

        public ShouldChange activeNumberIndex(boolean activeNumberIndex) {
            this.activeNumberIndex = activeNumberIndex;
            return this;
        }

        public ShouldChange considerationTime(boolean considerationTime) {
            this.considerationTime = considerationTime;
            return this;
        }

        public ShouldChange applyDialingModeOrder(boolean applyDialingModeOrder) {
            this.applyDialingModeOrder = applyDialingModeOrder;
            return this;
        }

        public ShouldChange updateRecordState(boolean updateRecordState) {
            this.updateRecordState = updateRecordState;
            return this;
        }

        public ShouldChange applyMDToNumber(boolean applyMDToNumber) {
            this.applyMDToNumber = applyMDToNumber;
            return this;
        }

        public ShouldChange applyDispositionSetting(boolean applyDispositionSetting) {
            this.applyDispositionSetting = applyDispositionSetting;
            return this;
        }

        @Override
        public String toString() {
            // Lists every flag; keep it in step when flags are added.
            return "RecordStateController.ShouldChange(" +
                "countRedialAttempt=" + countRedialAttempt +
                ", countDialAttempt=" + countDialAttempt +
                ", activeNumberIndex=" + activeNumberIndex +
                ", considerationTime=" + considerationTime +
                ", applyDialingModeOrder=" + applyDialingModeOrder +
                ", updateRecordState=" + updateRecordState +
                ", applyMDToNumber=" + applyMDToNumber +
                ", applyDispositionSetting=" + applyDispositionSetting +
                ")";
        }
    }

}
