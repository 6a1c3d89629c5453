/*
 * Shares one total record-buffer budget among registered requestors and slows down bursts of
 * database reads. Requestors register, then ask for a default size or a specific size. Each answer
 * compares the larger of all requestors' reserved and cached sums against maxAllBuffersSize, and
 * shrinks toward 100 as usage nears that budget. Each read into a buffer is reported to an inner
 * time window; when too many reads fall in one window, the readers' buffer lifetimes are
 * randomized. The requestor set and window counters are read and changed under the singleton's
 * monitor, and status is logged at most every two minutes.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.impl.util.SystemProperty;
import com.syratec.cc.campaign.interfaces.ResourceController;
import com.syratec.cc.campaign.interfaces.ResourceRequestor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import org.jboss.logging.Logger;

/**
 * ResourceControllerSingleton.java<br>
 * <p/>
 * It arrages requestors, calculate buffer sizes for each requestor, which then
 * apply to requestor's.
 */
public final class ResourceControllerSingleton implements ResourceController {

    private static final String PREFIX_FOR_FIVE9_PROPERTY_NAME = "com.syratec.cc.campaign.nlm.resource_cntrl.";
    private static final String DEFAULT_MAX_ALL_BUFFERS_SIZE_PROPERTY_NAME = "max_all_buffers_size";
    /**
     * Lower bound for the divisor in getDefaultBufferSize, and the slot count used to split what
     * is left of the budget under starvation in requestBufferSize.
     */
    static final int MAX_REQUESTORS = 500;
    /**
     * Floor used in the degradation branch of getDefaultBufferSize and in both clamped branches of
     * requestBufferSize, where it wins even over a smaller requested size.
     */
    static final int MIN_BUFFERS_SIZE = 100;
    /**
     * Low level of record buffer reservation. 
     */
    private static final int MIN_ALL_BUFFERS_SIZE = 50000;
    /**
     * Default total budget. 10 * 1,000,000 / 2 = 5,000,000 is passed as the property's upper bound
     * and 50,000 as its lower bound.
     */
    static final int DEFAULT_MAX_ALL_BUFFERS_SIZE = 1000000;
    /**
     * Read once at class load. It is computed by a method call, so the instance declared below
     * must stay after it: declared earlier, the instance's maxAllBuffersSize initializer would
     * read 0.
     */
    private static final int INIT_SYSTEM_MAX_ALL_BUFFERS_SIZE = getInt(
            MIN_ALL_BUFFERS_SIZE,
            10 * DEFAULT_MAX_ALL_BUFFERS_SIZE / 2,
            DEFAULT_MAX_ALL_BUFFERS_SIZE,
            DEFAULT_MAX_ALL_BUFFERS_SIZE_PROPERTY_NAME);
    private static ResourceControllerSingleton instance = new ResourceControllerSingleton();
    private Logger log = Logger.getLogger(ResourceControllerSingleton.class);
    private int maxAllBuffersSize = INIT_SYSTEM_MAX_ALL_BUFFERS_SIZE;
    /**
     * A HashSet, so registering the same requestor twice keeps one entry; every sum over it is
     * taken while holding the monitor.
     */
    private HashSet<ResourceRequestor> requestors = new HashSet<ResourceRequestor>();
    private RequestsWindow rWindow = new RequestsWindow();
    /**
     * Starts at zero, so the first call to loggingStatus always logs.
     */
    private long lastLogTime = 0;
    /**
     * When false, requestBufferSize passes requests through, getDefaultBufferSize returns a fixed
     * share, and spread lifetimes are not applied.
     */
    private boolean enabled = true;

    /**
     * Tracks database reads within a 30,000 ms window. Its fields are only touched while holding
     * the outer instance's monitor.
     */
    private class RequestsWindow {

        private static final long WINDOW_SIZE = 30000;
        private static final long NUMBER_OF_INTERVALS = 30;
        /**
         * After a spread, reads are ignored for 300,000 ms counted from reviewTime.
         */
        private static final long REVIEW_INTERVAL = 300000;
        private long startTime = 0;
        private long reviewTime = 0;
        private ArrayList<ResourceRequestor> requestorsInWindow = new ArrayList<ResourceRequestor>();
        private int buffers = 0;

        /** 
         * Checks and recreates window of requiestors after timeout. 
         * Recounts the buffers of all registered requestors.
         */
        private void checkWindow(long currentTime) {
            // The current window is kept for 30,000 ms after startTime; since startTime starts at
            // 0, the first call always opens a new window.
            if (currentTime < startTime + WINDOW_SIZE) {
                return;
            }
            buffers = 0;
            requestorsInWindow.clear();
            for (ResourceRequestor requestor : requestors) {
                // The limit basis is recounted only when a window starts, so buffer changes inside
                // a window do not move maxReads.
                buffers += requestor.getBuffersCount();
            }
            startTime = currentTime;
            if (log.isDebugEnabled()) {
                log.debug("Re-create check window" + this);
            }
        }

        /** 
         * Adds requestors to window after every read from DB. 
         * If too many reads happen within the window, the buffers lifetime
         * of the requestors in the window is spread randomly.
         */
        private void onReadFromDb(ResourceRequestor rr) {
            HashSet<ResourceRequestor> spreadRqstrs = null;
            synchronized (ResourceControllerSingleton.this) {
                if (log.isDebugEnabled()) {
                    log.debug("On read from DB " + rr);
                }
                loggingStatus();
                long currentTime = System.currentTimeMillis();
                // Skips all tracking for five minutes after the last spread, so the same readers
                // are not spread again at once.
                if (currentTime < reviewTime + REVIEW_INTERVAL) {
                    return;
                }
                checkWindow(currentTime);
                // This is a list, so a requestor that reads several times counts once per read
                // toward the limit.
                requestorsInWindow.add(rr);
                // 3 * buffers / 30 is one tenth of the buffers. Example: buffers = 500 gives 50,
                // so the 51st read in the window triggers a spread. maxReads > 20 needs at least
                // 210 buffers, so smaller totals never spread.
                int maxReads = (int) (3 * buffers / NUMBER_OF_INTERVALS);
                if (maxReads > 20 && requestorsInWindow.size() > maxReads) {
                    log.info("Spread readers: maxReads=" + maxReads + this);
                    reviewTime = currentTime;
                    // The readers are copied into a set, which drops repeats, so the lifetime
                    // calls can run after the monitor is released.
                    spreadRqstrs = new HashSet<ResourceRequestor>();
                    for (ResourceRequestor r : requestorsInWindow) {
                        spreadRqstrs.add(r);
                    }
                }
            }
            if (enabled && spreadRqstrs != null) {
                Random rnd = new Random();
                for (ResourceRequestor r : spreadRqstrs) {
                    // 720,000 ms plus 1 to 6 steps of 30,000 ms gives 750,000 to 900,000 ms, so
                    // the spread readers expire at different times.
                    r.setBuffersLifeTime(720000 + (1 + rnd.nextInt(6)) * 30000);
                }
            }
        }

        @Override
        public String toString() {
            return " RequestsWindow{"
                    + " startTime=" + getHumanTimestemp(startTime) + ", reviewTime=" + getHumanTimestemp(reviewTime) + ", winSize=" + requestorsInWindow.size() + ", buffers=" + buffers + "}";
        }
    }

    private ResourceControllerSingleton() {
    }

    private String getHumanTimestemp(long timestamp) {
        // Prints the raw milliseconds followed by their %tc date-time rendering.
        return String.format(" %1$d(%1$tc) ", timestamp);
    }

    private int calcReservedSize() {
        int used = 0;
        for (ResourceRequestor requestor : requestors) {
            used += requestor.getMaximumBuffersSize();
        }
        return used;
    }

    /**
     * Both sizing methods take the larger of this sum and the reserved sum as usage.
     */
    private int calcCacheSize() {
        int used = 0;
        for (ResourceRequestor requestor : requestors) {
            used += requestor.getCacheSize();
        }
        return used;
    }

    /**
     * This method logs status to log file with interval of 2 minutes.
     */
    private void loggingStatus() {
        long currentTime = System.currentTimeMillis();
        // Callers always hold the monitor, so lastLogTime is read and written under it.
        if (lastLogTime + 120000 > currentTime) {
            return;
        }
        lastLogTime = currentTime;

        final StringBuilder sb = new StringBuilder();
        sb.append("requestors#=").append(requestors.size()).append(", reserved=").append(calcReservedSize()).append(", cached=").append(calcCacheSize()).append(", maxBufferSize=").append(maxAllBuffersSize).append(rWindow);
        log.info("Status: " + sb.toString());
    }

    public static ResourceControllerSingleton instance() {
        return instance;
    }

    @Override
    public synchronized int getDefaultBufferSize(ResourceRequestor rr) {

        loggingStatus();

        if (!enabled) {
            // Uses the starting budget, not the current one: e.g. 1,000,000 / 500 = 2000.
            return INIT_SYSTEM_MAX_ALL_BUFFERS_SIZE / MAX_REQUESTORS;
        }

        if (!requestors.contains(rr)) {
            log.warn("Unregistered requestor acquares default buffer size. " + rr);
            return 0;
        }

        // The divisor is never below 500, so the share never exceeds maxAllBuffersSize / 500,
        // however few requestors are registered.
        int reqstrs = Math.max(requestors.size(), MAX_REQUESTORS);
        if (reqstrs > MAX_REQUESTORS) {
            log.warn("Number of registered("
                    + reqstrs + ") requiestors exceeds maximum value(" + MAX_REQUESTORS + ")");
        }

        int used = Math.max(calcReservedSize(), calcCacheSize());
        int ninetyPercentage = 90 * maxAllBuffersSize / 100;
        // At 90% usage or more, the share falls linearly from maxValue at 90% to 100 at full
        // usage. Example: budget 1,000,000 and 500 requestors give maxValue 2000 and
        // ninetyPercentage 900,000; used 950,000 yields 100 + 1900 * 50,000 / 100,000 = 1050.
        if (used >= ninetyPercentage) {
            // Gradual degradation
            int maxValue = Math.max(MIN_BUFFERS_SIZE, maxAllBuffersSize / reqstrs);
            if (maxValue > MIN_BUFFERS_SIZE && maxAllBuffersSize > used) {
                return MIN_BUFFERS_SIZE
                        + (maxValue - MIN_BUFFERS_SIZE)
                        * (maxAllBuffersSize - used) / (maxAllBuffersSize - ninetyPercentage);
            }
            // Reached when usage meets or exceeds the budget, or when the even share is no more
            // than 100.
            return MIN_BUFFERS_SIZE;
        }
        // Below 90% usage the budget is split evenly, e.g. 1,000,000 / 500 = 2000.
        return maxAllBuffersSize / reqstrs;
    }

    @Override
    public synchronized void register(ResourceRequestor rr) {

        log.info("registering " + rr);

        requestors.add(rr);

        loggingStatus();
    }

    /**
     * True while the last requestBufferSize call saw usage above 85%; only changes of this flag
     * are logged.
     */
    private boolean starvation = false;

    /**
     * This method accepts requests of requestors to set buffer size.
     * Algorithm is very simple: 
     * - if used memory (new allocated size + currently used) less than 90% of whole size of memory,
     *   than just gives the requested size to this requestor, 
     * - if used memory less than 85% of whole size of memory,
     *   and if size+used is greater than 90% of whole, 
     *   than gives the half size of that remains to this requestor
     * - if used memory greater than 85% of whole size of memory,
     *   myke first save that used memory left to other requestors (500 - number of requestors),
     *   and gives the left size to this requestor. 
     *   min size of memory that can be used by requestor is 100.. 
     */
    @Override
    public synchronized int requestBufferSize(ResourceRequestor rr, int requestedSize) {

        loggingStatus();

        if (!enabled) {
            return requestedSize;
        }

        if (!requestors.contains(rr)) {
            log.warn("Unregistered requestor acquares buffer size=" + requestedSize + ", " + rr);
            return 0;
        }

        int count = requestors.size();
        // Subtracts the caller's own share (the larger of its cache and maximum sizes), so a
        // requestor resizing itself is not counted against itself.
        int used = Math.max(calcReservedSize(), calcCacheSize()) - Math.max(rr.getCacheSize(), rr.getMaximumBuffersSize());
        int result = requestedSize;
        // Starvation: the rest of the budget is split among the 500 - count slots not yet taken.
        // Example: budget 1,000,000, used 900,000 and count 300 give 100,000 / 200 = 500, so a
        // request for 2000 gets 500.
        if (85 * maxAllBuffersSize / 100 < used) {
            if (!starvation) {
                starvation = true;
                log.info("Starvation becomes: count=" + count + ", maxBuffersSize=" + maxAllBuffersSize + ", used=" + used + ", utl=" + (100 * used / maxAllBuffersSize) + "%");
            }
            if (count >= MAX_REQUESTORS) {
                // With 500 or more requestors, 500 - count would be zero or negative, so the
                // registered count is the divisor instead.
                result = Math.max(MIN_BUFFERS_SIZE, Math.min(requestedSize, (maxAllBuffersSize - used) / count));
            } else {
                result = Math.max(MIN_BUFFERS_SIZE, Math.min(requestedSize, (maxAllBuffersSize - used) / (MAX_REQUESTORS - count)));
            }
        } else {
            if (starvation) {
                starvation = false;
                log.info("Starvation is passed: count=" + count + ", maxBuffersSize=" + maxAllBuffersSize + ", used=" + used + ", utl=" + (100 * used / maxAllBuffersSize) + "%");
            }
            // Under 85%, but this grant would reach 90%: the caller gets at most half of what is
            // left. Example: used 800,000 plus a request of 150,000 reaches 950,000, so
            // min(150,000, 100,000) = 100,000 is returned.
            if (requestedSize + used >= 90 * maxAllBuffersSize / 100) {
                result = Math.max(MIN_BUFFERS_SIZE, Math.min(requestedSize, (maxAllBuffersSize - used) / 2));
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("requestBufferSize(): count=" + count + ", maxBuffersSize=" + maxAllBuffersSize + ", used=" + used + ", requestedSize=" + requestedSize + ", returned=" + result + rr);
        }
        return result;
    }

    @Override
    public synchronized void unregister(ResourceRequestor rr) {

        log.info("un-registering " + rr);

        // Status is logged before removal, so a due status line still counts this requestor.
        loggingStatus();

        requestors.remove(rr);
    }

    @Override
    public void onReadRecordsToBuffer(ResourceRequestor rr) {
        // This method is not synchronized. The window takes the singleton's monitor itself and
        // releases it before updating lifetimes.
        rWindow.onReadFromDb(rr);
    }

    public synchronized void setMaxBuffersSize(int maxBuffersSize)
            throws IllegalArgumentException {

        loggingStatus();

        // A budget below 50,000 is rejected; no upper bound is checked here.
        if (MIN_ALL_BUFFERS_SIZE > maxBuffersSize) {
            String msg = "Specified parameter maxBuffersSize cannot be less than " + MIN_ALL_BUFFERS_SIZE;
            log.warn(msg);
            throw new IllegalArgumentException(msg);
        }

        // Only the reserved sum is compared here; the cached sum is not checked.
        int used = calcReservedSize();
        if (maxBuffersSize < used) {
            String msg = "Specified parameter maxBuffersSize="
                    + maxBuffersSize + " is less than currently reserved=" + used;
            log.warn(msg);
            throw new IllegalArgumentException(msg);
        }

        log.info("setMaxBuffersSize(): change maxBuffersSize to " + maxBuffersSize);

        this.maxAllBuffersSize = maxBuffersSize;
    }

    public synchronized int getReservedSize() {
        return calcReservedSize();
    }

    public synchronized int getCacheSize() {
        return calcCacheSize();
    }

    public synchronized String getRequestorsList() {

        StringBuilder sb = new StringBuilder();

        int reserved = 0;
        int cached = 0;
        for (ResourceRequestor rr : requestors) {
            int reservedByRequestor = rr.getMaximumBuffersSize();
            int cachedByRequestor = rr.getCacheSize();
            sb.append("reserved=").append(rr.getMaximumBuffersSize()).append(", cached=").append(rr.getCacheSize()).append(rr).append("\n");
            reserved += reservedByRequestor;
            cached += cachedByRequestor;
        }
        sb.append("total reserved=").append(reserved).append(", cached=").append(cached).append(", maxBuffesSize=").append(maxAllBuffersSize).append(rWindow);

        return sb.toString();
    }

    /**
     * Setting the current value again returns early, so only real changes are logged.
     */
    public synchronized void enable(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            log.info("The resource controller is enabled");
        } else {
            log.warn("The resource controller is disabled!");
        }
    }

    /**
     * The property name is the prefix plus name; min, max and def are passed unchanged to
     * IntegerSystemProperty, and its get() result is returned.
     */
    private static int getInt(int min, int max, int def, String name) {
        return new SystemProperty.IntegerSystemProperty(
                PREFIX_FOR_FIVE9_PROPERTY_NAME + name,
                min,
                max,
                def).get();
    }
}
