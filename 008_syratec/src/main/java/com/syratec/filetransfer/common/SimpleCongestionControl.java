/*
 * Tracks a retry delay for each destination id and turns it into a randomized next-attempt
 * timestamp. Each failed attempt multiplies the delay by delayGrowFactor, capped at maxDelay, and
 * each success lowers it by delayDelta, floored at minDelay. These tunables are static volatile
 * fields that every instance shares; they start from system properties and can be changed through
 * the static setters. Each instance keeps its own delay map and a single last-update timestamp
 * that covers all its destinations. When nothing has been updated for longer than cleanupPeriod,
 * calculateNextAttemptTs resets the destination and returns minDelay.
 */
package com.syratec.filetransfer.common;

import com.syratec.helper.Supplier;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.logging.Logger;

public class SimpleCongestionControl implements CongestionControl {
    private static final Logger LOG = Logger.getLogger(SimpleCongestionControl.class);

    private static volatile boolean enabled = Boolean.parseBoolean(System.getProperty("com.syratec.fileTransfer.simpleCongestionControl.enabled", Boolean.FALSE.toString()));

    // default 1 sec
    private static volatile long minDelay = Long.getLong("com.syratec.fileTransfer.simpleCongestionControl.minDelay", 1000L);

    private static volatile long maxDelay = Long.getLong("com.syratec.fileTransfer.simpleCongestionControl.maxDelay", FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT);

    /**
     * Subtracted from a destination's delay on each success, 150000 ms unless the property is set.
     */
    private static volatile long delayDelta = Long.getLong("com.syratec.fileTransfer.simpleCongestionControl.delayDelta", 150000L);

    /**
     * Multiplier applied on each failure; with the default 1.02 a delay of 1000 becomes (long)
     * 1020.0 = 1020.
     */
    private static volatile double delayGrowFactor = Double.parseDouble(System.getProperty("com.syratec.fileTransfer.simpleCongestionControl.delayGrowFactor", "1.02"));

    private static final int CONGESTION_CONTROL_DEFAULT_CLEANUP_PERIOD_MS = 60 * 60 * 1000; // 1 hour

    private final long domainId;
    private final Random random = new Random();
    /**
     * A missing key means the destination is at minDelay. The map is synchronized, so each compute
     * call runs under the map's lock, and concurrent success and failure updates for one id do not
     * lose each other.
     */
    private final Map<Long,Long> delayPerDestination = Collections.synchronizedMap(new HashMap<>());
    /**
     * One timestamp for the whole instance, not one per destination. It starts at 0, so with the
     * real clock the first calculateNextAttemptTs call already exceeds cleanupPeriod and takes the
     * reset branch.
     */
    private final AtomicLong lastUpdatedTs = new AtomicLong();
    private long cleanupPeriod = CONGESTION_CONTROL_DEFAULT_CLEANUP_PERIOD_MS;
    /**
     * Replaceable through setCurrentTimeSupplier; every timestamp in this class comes from here.
     */
    private Supplier<Long> currentTimeSupplier = () -> System.currentTimeMillis();

    public SimpleCongestionControl(long domainId) {
        this.domainId = domainId;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SimpleCongestionControl.enabled = enabled;
    }

    public static long getMinDelay() {
        return minDelay;
    }

    public static void setMinDelay(long minDelay) {
        SimpleCongestionControl.minDelay = minDelay;
    }

    public static long getMaxDelay() {
        return maxDelay;
    }

    public static void setMaxDelay(long maxDelay) {
        SimpleCongestionControl.maxDelay = maxDelay;
    }

    public static long getDelayDelta() {
        return delayDelta;
    }

    public static void setDelayDelta(long delayDelta) {
        SimpleCongestionControl.delayDelta = delayDelta;
    }

    public static double getDelayGrowFactor() {
        return delayGrowFactor;
    }

    public static void setDelayGrowFactor(double delayGrowFactor) {
        SimpleCongestionControl.delayGrowFactor = delayGrowFactor;
    }

    protected void setCleanupPeriod(long cleanupPeriod) {
        this.cleanupPeriod = cleanupPeriod;
    }


    protected void setCurrentTimeSupplier(Supplier<Long> currentTimeSupplier) {
        this.currentTimeSupplier = currentTimeSupplier;
    }

    /**
     * Reads a destination that has not been seen yet as minDelay without inserting it.
     */
    protected long getCurrentDelay(long destinationId) {
        return delayPerDestination.getOrDefault(destinationId, minDelay);
    }

    @Override
    public long calculateNextAttemptTs(long destinationId) {
        long currentTs = currentTimeSupplier.get();
        // Any update to any destination within cleanupPeriod keeps the stored delays; only a full
        // idle period resets.
        if (currentTs - lastUpdatedTs.get() > cleanupPeriod) {
            resetNextAttemptTs(destinationId);
            return minDelay;
        }
        long currentDelay = getCurrentDelay(destinationId);
        // Uniform jitter in [currentTs, currentTs + currentDelay): with a delay of 1000 and
        // nextDouble 0.25, the attempt is at currentTs + 250.
        long nextAttempt = currentTs + (long)(currentDelay * random.nextDouble());
        LOG.debug(logMessage("calculateNextAttemptTs - " + new Date(nextAttempt), destinationId, currentDelay));
        return nextAttempt;
    }

    @Override
    public void resetNextAttemptTs(long destinationId) {
        delayPerDestination.remove(destinationId);
        lastUpdatedTs.set(currentTimeSupplier.get());
        LOG.debug(logMessage("resetNextAttemptTs", destinationId, null));
    }

    @Override
    public void onFailedAttempt(long destinationId) {
        // Atomic read-modify-write. For example, 1000 becomes 1020, and any result above maxDelay
        // is clamped to maxDelay.
        long newDelayValue = delayPerDestination.compute(destinationId,
                (id, currentDelay) -> Math.min((long)(getOrDefault(currentDelay) * delayGrowFactor), maxDelay));
        lastUpdatedTs.set(currentTimeSupplier.get());
        LOG.debug(logMessage("onFailedAttempt", destinationId, newDelayValue));
    }

    @Override
    public void onSuccessAttempt(long destinationId) {
        // With the default delta, 200000 drops to 50000, while 100000 drops to minDelay because
        // 100000 - 150000 is below the floor.
        long newDelayValue = delayPerDestination.compute(destinationId,
                (id, currentDelay) -> Math.max(minDelay, getOrDefault(currentDelay) - delayDelta));
        lastUpdatedTs.set(currentTimeSupplier.get());
        LOG.debug(logMessage("onSuccessAttempt", destinationId, newDelayValue));
    }

    /**
     * Lets the compute lambdas treat a first observation of a destination as starting from
     * minDelay.
     */
    private Long getOrDefault(Long value) {
        return value != null ? value : minDelay;
    }

    /**
     * Omits the delay part when the value is null, as resetNextAttemptTs passes.
     */
    private String logMessage(String message, long destinationId, Long currentDelayValue) {
        return "SimpleCongestionControl: domainId - " + domainId + ", destinationId - " + destinationId +
                (currentDelayValue != null ? ", delay - " + currentDelayValue : "") + ": " + message;
    }
}
