/*
 * Holds tuning values for an upload controller. They are read from system properties at
 * construction and can be changed later through setters. A property can be overridden per data
 * source: the key with "." + dsName appended is used when that system property exists, otherwise
 * the base key. Every setter except setCommitEachRow routes through setRangedValue, which clamps
 * to bounds and logs the outcome. The setters for coefRangeStart, coefRangeEnd and measCount
 * rebuild a normalized weight array from a cosine curve, which getCoeffs returns as a copy.
 */
package com.syratec.scheduler.sum;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.SystemPropertiesOrganizer;

import org.jboss.logging.Logger;

public class SumUcProperties {
    private final Logger log;
    private final String dsName;
    private double[] coeffs = null;

    // Checkpoint interval
    private static final String PROP_CHECKPOINT_INTERVAL = "five9.sum.db.checkPointInterval";
    /**
     * Static and shared by every instance, and its key does not pass through getPropName, so it
     * has no per-data-source override.
     */
    public static final SystemPropertiesOrganizer.IntegerProperty checkPointInterval = new SystemPropertiesOrganizer.IntegerProperty(
        PROP_CHECKPOINT_INTERVAL, 30, 0, null);

    // Minimum batch size
    private static final String PROP_MIN_BATCH_SIZE = "five9.sum.db.minBatchSize";
    private static final int DEF_MIN_BATCH_SIZE = 50;
    /**
     * These bounds apply to both the minimum and the maximum batch size; each is clamped on its
     * own, with no check between the two.
     */
    private static final int BATCH_SIZE_LB = 50;
    private static final int BATCH_SIZE_UB = 1000;
    private volatile int minBatchSize;

    // Maximum batch size
    private static final String PROP_MAX_BATCH_SIZE = "five9.sum.db.maxBatchSize";
    private static final int DEF_MAX_BATCH_SIZE = 1000;
    private volatile int maxBatchSize;

    // Minimal slowdown delay
    private static final String PROP_MIN_SLOWDOWN_DELAY = "five9.sum.db.minSlowdownDelay";
    private final long DEF_MIN_SLOWDOWN_DELAY = 30;
    private final long SLOWDOWN_DELAY_LB = 1;
    private volatile long minSlowdownDelay;

    // Maximum slowdown delay
    private static final String PROP_MAX_SLOWDOWN_DELAY = "five9.sum.db.maxSlowdownDelay";
    private final long DEF_MAX_SLOWDOWN_DELAY = 1800;
    private volatile long maxSlowdownDelay;

    // Coefficient range start
    private static final String PROP_COEF_RANGE_START = "five9.sum.db.coefRangeStart";
    private static final double DEF_COEF_RANGE_START = 0.0;
    private volatile double coefRangeStart;

    // Coefficient range end
    private static final String PROP_COEF_RANGE_END = "five9.sum.db.coefRangeEnd";
    private static final double DEF_COEF_RANGE_END = 1.0;
    private volatile double coefRangeEnd;

    // Amount of measurements, i.e. the number of coefficients
    private static final String PROP_MEAS_COUNT = "five9.sum.db.measCount";
    private static final int DEF_MEAS_COUNT = 10;
    private static final int MEAS_COUNT_LB = 1;
    /**
     * A lower bound of 1 ensures that, once construction finishes, recalcCoeffs builds at least
     * one coefficient.
     */
    private volatile int measCount;

    // Resilience index
    private static final String PROP_RESILIENCE_INDEX = "five9.sum.db.resilienceIndex";
    private final int DEF_RESILIENCE_INDEX = 3;
    private final int RESILIENCE_INDEX_LB = 1;
    private final int RESILIENCE_INDEX_UB = 50;
    private volatile int resilienceIndex;

    // Minimum sleep duration
    private static final String PROP_MIN_SLEEP_DURATION = "five9.sum.db.minSleepDuration";
    private static final int DEF_MIN_SLEEP_DURATION = 0;
    private volatile int minSleepDuration;

    // Maximum sleep duration
    private static final String PROP_MAX_SLEEP_DURATION = "five9.sum.db.maxSleepDuration";
    private static final int DEF_MAX_SLEEP_DURATION = 1;
    private volatile int maxSleepDuration;

    // Commit each row
    private static final String PROP_COMMIT_EACH_ROW = "five9.sum.db.commitEachRow";
    private static final int DEF_COMMIT_EACH_ROW = 1;
    private volatile int commitEachRow;

    //-------------------------------------------------------------------------------
    public SumUcProperties(final String dsName) {
        // A non-null dsName gives the logger a name with the data source appended, so each data
        // source's warnings and changes are logged separately.
        this.dsName = dsName;
        if (dsName == null)
            log = Logger.getLogger(SumUcProperties.class);
        else
            log = Logger.getLogger(SumUcProperties.class.getName() + "." + dsName);
        log.info("Creating SumUploadController property holder for " + dsName);
        // Fields still hold 0 when these setters run, so the "from" value in the constructor's log
        // lines is 0. setCoefRangeStart runs while measCount is 0 and builds an empty array; the
        // recalcCoeffs call at the end builds the real one once all three inputs are set.
        setMinBatchSize(PropUtil.getSystemPropertyInt(getPropName(PROP_MIN_BATCH_SIZE), DEF_MIN_BATCH_SIZE, log));
        setMaxBatchSize(PropUtil.getSystemPropertyInt(getPropName(PROP_MAX_BATCH_SIZE), DEF_MAX_BATCH_SIZE, log));
        setMinSlowdownDelay(PropUtil.getSystemPropertyLong(getPropName(PROP_MIN_SLOWDOWN_DELAY), DEF_MIN_SLOWDOWN_DELAY, log));
        setMaxSlowdownDelay(PropUtil.getSystemPropertyLong(getPropName(PROP_MAX_SLOWDOWN_DELAY), DEF_MAX_SLOWDOWN_DELAY, log));
        setCoefRangeStart(PropUtil.getSystemPropertyDouble(getPropName(PROP_COEF_RANGE_START), DEF_COEF_RANGE_START, log));
        setCoefRangeEnd(PropUtil.getSystemPropertyDouble(getPropName(PROP_COEF_RANGE_END), DEF_COEF_RANGE_END, log));
        setMeasCount(PropUtil.getSystemPropertyInt(getPropName(PROP_MEAS_COUNT), DEF_MEAS_COUNT, log));
        setResilienceIndex(PropUtil.getSystemPropertyInt(getPropName(PROP_RESILIENCE_INDEX), DEF_RESILIENCE_INDEX, log));
        setMinSleepDuration(PropUtil.getSystemPropertyInt(getPropName(PROP_MIN_SLEEP_DURATION), DEF_MIN_SLEEP_DURATION, log));
        setMaxSleepDuration(PropUtil.getSystemPropertyInt(getPropName(PROP_MAX_SLEEP_DURATION), DEF_MAX_SLEEP_DURATION, log));
        setCommitEachRow(PropUtil.getSystemPropertyInt(getPropName(PROP_COMMIT_EACH_ROW), DEF_COMMIT_EACH_ROW, log));
        recalcCoeffs();
    }

    //-------------------------------------------------------------------------------
    public int getMinBatchSize() {
        return minBatchSize;
    }

    public void setMinBatchSize(int minBatchSize) {
        // For example, 20 is raised to 50 with a warning, and 5000 is lowered to 1000.
        this.minBatchSize = setRangedValue(PROP_MIN_BATCH_SIZE, this.minBatchSize, minBatchSize, BATCH_SIZE_LB, BATCH_SIZE_UB);
    }

    //-------------------------------------------------------------------------------
    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = setRangedValue(PROP_MAX_BATCH_SIZE, this.maxBatchSize, maxBatchSize, BATCH_SIZE_LB, BATCH_SIZE_UB);
    }

    //-------------------------------------------------------------------------------
    public long getMinSlowdownDelay() {
        return minSlowdownDelay;
    }

    public void setMinSlowdownDelay(long minSlowdownDelay) {
        // Only a lower bound of 1 applies; any larger value is accepted.
        this.minSlowdownDelay = setRangedValue(PROP_MIN_SLOWDOWN_DELAY, this.minSlowdownDelay, minSlowdownDelay,
            SLOWDOWN_DELAY_LB, null);
    }

    //-------------------------------------------------------------------------------
    public long getMaxSlowdownDelay() {
        return maxSlowdownDelay;
    }

    public void setMaxSlowdownDelay(long maxSlowdownDelay) {
        this.maxSlowdownDelay = setRangedValue(PROP_MAX_SLOWDOWN_DELAY, this.maxSlowdownDelay, maxSlowdownDelay,
            SLOWDOWN_DELAY_LB, null);
    }

    //-------------------------------------------------------------------------------
    public double getCoefRangeStart() {
        return coefRangeStart;
    }

    public void setCoefRangeStart(double coefRangeStart) {
        // No bounds apply here, so the start may exceed the end; the cosine angles then fall
        // across the range instead of rising.
        this.coefRangeStart = setRangedValue(PROP_COEF_RANGE_START, this.coefRangeStart, coefRangeStart, null, null);
        recalcCoeffs();
    }

    //-------------------------------------------------------------------------------
    public double getCoefRangeEnd() {
        return coefRangeEnd;
    }

    public void setCoefRangeEnd(double coefRangeEnd) {
        this.coefRangeEnd = setRangedValue(PROP_COEF_RANGE_END, this.coefRangeEnd, coefRangeEnd, null, null);
        recalcCoeffs();
    }

    //-------------------------------------------------------------------------------
    public int getMeasCount() {
        return measCount;
    }

    public void setMeasCount(int measCount) {
        this.measCount = setRangedValue(PROP_MEAS_COUNT, this.measCount, measCount, MEAS_COUNT_LB, null);
        recalcCoeffs();
    }

    //-------------------------------------------------------------------------------
    public int getResilienceIndex() {
        return resilienceIndex;
    }

    public void setResilienceIndex(int resilienceIndex) {
        // Clamped to the range 1 to 50.
        this.resilienceIndex = setRangedValue(PROP_RESILIENCE_INDEX, this.resilienceIndex, resilienceIndex,
            RESILIENCE_INDEX_LB, RESILIENCE_INDEX_UB);
    }

    //-------------------------------------------------------------------------------
    public int getMinSleepDuration() {
        return minSleepDuration;
    }

    public void setMinSleepDuration(int minSleepDuration) {
        // No bounds apply to either sleep duration.
        this.minSleepDuration = setRangedValue(PROP_MIN_SLEEP_DURATION, this.minSleepDuration, minSleepDuration,
            null, null);
    }

    //-------------------------------------------------------------------------------
    public int getMaxSleepDuration() {
        return maxSleepDuration;
    }

    public void setMaxSleepDuration(int maxSleepDuration) {
        this.maxSleepDuration = setRangedValue(PROP_MAX_SLEEP_DURATION, this.maxSleepDuration, maxSleepDuration,
            null, null);
    }

    //-------------------------------------------------------------------------------
    public int getCommitEachRow() {
        return commitEachRow;
    }

    public void setCommitEachRow(int commitEachRow) {
        // Stored as given: no clamping and no log line, unlike the other setters.
        this.commitEachRow = commitEachRow;
    }

    //-------------------------------------------------------------------------------
    private String getPropName(final String prefix) {
        // For example, with dsName "ds1", "<prefix>.ds1" is chosen only if that key is present in
        // the system properties; its value is not checked here.
        if (dsName == null) return prefix;
        if (System.getProperties().containsKey(prefix + "." + dsName))
            return prefix + "." + dsName;
        else
            return prefix;
    }

    //-------------------------------------------------------------------------------
    private <T extends Comparable<T>> T setRangedValue(final String propName, final T oldValue, T newValue, final T minValue,
        final T maxValue) {
        // At most one bound applies per call: a value below the minimum becomes the minimum;
        // otherwise a value above the maximum becomes the maximum. A null bound skips that check.
        // The old value is used only in log text, and the caller stores the returned value.
        if (minValue != null && newValue.compareTo(minValue) < 0) {
            log.warn(String
                .format("Attempt to set property '%1$s' from '%2$s' to '%3$s' < '%4$s'; value adjusted", propName,
                    oldValue, newValue, minValue));
            newValue = minValue;
        } else if (maxValue != null && newValue.compareTo(maxValue) > 0) {
            log.warn(String
                .format("Attempt to set property '%1$s' from '%2$s' to '%3$s' > '%4$s'; value adjusted", propName,
                    oldValue, newValue, maxValue));
            newValue = maxValue;
        } else if (oldValue.equals(newValue))
            log.trace(String.format("Property '%1$s' update: value hasn't been changed (remains '%2$s').", propName, oldValue));
        else
            log.info(String.format("Property '%1$s' update: value has been changed from '%2$s' to '%3$s'.", propName, oldValue, newValue));
        return newValue;
    }

    //-------------------------------------------------------------------------------
    private synchronized void recalcCoeffs() {
        // With start 0, end 1 and measCount 2, the raw values are 1-cos(0.5π)=1 and 1-cos(π)=2,
        // summing to 3, so the result is {1/3, 2/3}. Synchronizing with getCoeffs keeps a reader
        // from cloning the array while it is being filled.
        double coefSum = 0;
        // Fill in an array of coefficients
        coeffs = new double[measCount];
        // The point for index i sits at (i+1)/measCount of the range. The first point therefore
        // skips the start, the last lands on the end, and from 0 to 1 the weights rise with the
        // index.
        for (int i = 0; i < measCount; i++) {
            coeffs[i] =
                (1 - Math.cos(Math
                    .PI * (coefRangeStart + (i + 1) * (coefRangeEnd - coefRangeStart) / measCount)));
            // Normalization makes the weights sum to 1. If every raw value is 0, for example when
            // start and end are both 0, the sum is 0 and the zeros are kept as they are to avoid
            // dividing by zero.
            coefSum += coeffs[i];
        }
        // Normalize the coefficients
        if (coefSum != 0.0)
            for (int i = 0; i < measCount; i++) coeffs[i] = coeffs[i] / coefSum;
    }

    //-------------------------------------------------------------------------------
    public synchronized double[] getCoeffs() {
        // Returns a copy so callers cannot modify the shared array.
        return coeffs.clone();
    }
}
