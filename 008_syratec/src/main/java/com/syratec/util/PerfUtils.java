package com.syratec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to write lines of performance statistics.
 */
public class PerfUtils {

    /**
     * One tracker per thread; it must be stopped on the same thread it was started on.
     */
    public static final ThreadLocal<PerfTracker> trackerThreadLocal = new ThreadLocal<PerfTracker>();

    /**
     * Logs under PerfTracker's logger category.
     */
    private static final org.jboss.logging.Logger LOG = org.jboss.logging.Logger.getLogger(PerfTracker.class);

    public static final String DEFAULT_LEVEL_INDENT = "    ";
    public static final String DEFAULT_NAME_DELIMITER = ".";
    public static final String DEFAULT_VALUE_DELIMITER = "=";

    private PerfUtils() {
    }

    /**
     * Call it to indicate that measurement of some group of lines started. It
     * will initialize performance tracker if it is not yet initialized.
     */
    public static void start(String name) {
        PerfTracker tracker = getOrCreateTracker();
        tracker.startGroup(name);
    }

    /**
     * Call it to indicate that performance tracking of top-level group started.
     * It will close existing tracker (if any) and initialize new one.
     */
    public static void startTop(String name) {
        // Starting a new top group dumps and drops any tracker left open, so stale groups don't
        // nest into the new one.
        PerfTracker tracker = trackerThreadLocal.get();
        if (tracker != null) {
            LOG.warn("Closing existing performance measure");
            dumpPerformanceStats();
            trackerThreadLocal.set(null);
        }
        start(name);
    }

    /**
     * Call it to indicate measurement of a simple operation started.
     */
    public static void startSimple(String name) {
        PerfTracker tracker = trackerThreadLocal.get();
        if (tracker != null) {
            tracker.startSimple(name);
        } else {
            LOG.warn("PerfUtils.startSimple(" + name + ") called w/o performance tracker");
        }
    }

    /**
     * Call it to indicate that the last started measurement of node ended.
     *
     * @return closed tracker if its root node is closed, null else.
     */
    public static PerfTracker stop() {
        PerfTracker tracker = trackerThreadLocal.get();
        if (tracker != null) {
            // endGroup returns false only once the root closes; then the stats are dumped and the
            // tracker cleared.
            if (!tracker.endGroup()) {
                topLevelClosed();
                return tracker;
            }
        } else {
            LOG.warn("PerfUtils.stop() called w/o performance tracker");
        }
        return null;
    }

    /**
     * Call it to indicate that the top measurement of node ended.
     *
     * @return closed tracker, or null if there was nothing to close.
     */
    public static PerfTracker stopTop() {
        PerfTracker tracker = trackerThreadLocal.get();
        if (tracker != null) {
            // endTop returns false after closing the root; true means nothing was open.
            if (!tracker.endTop()) {
                topLevelClosed();
                return tracker;
            }
        } else {
            LOG.warn("PerfUtils.stopTop() called w/o performance tracker");
        }
        return null;
    }

    private static void topLevelClosed() {
        LOG.debug("PerfUtils.end() closed top level group. Dumping collected statistics");
        dumpPerformanceStats();
        LOG.debug("PerfUtils.end() : closing performance tracker");
        // Clearing the thread-local lets the next start begin a new tree on this thread.
        trackerThreadLocal.set(null);
    }
    
    private static PerfTracker getOrCreateTracker() {
        PerfTracker tracker = trackerThreadLocal.get();
        // Created lazily; the first start on this thread becomes the root group.
        if(tracker == null) {
            tracker = new PerfTracker();
            trackerThreadLocal.set(tracker);
        }
        return tracker;
    }

    /**
     * Dump with default settings all lines to a logger as info lines.
     */
    public static void dumpPerformanceStats() {
        dumpPerformanceStats(DEFAULT_LEVEL_INDENT, DEFAULT_NAME_DELIMITER, DEFAULT_VALUE_DELIMITER);
    }

    /**
     * Dump all lines to a logger as info lines.
     */
    public static void dumpPerformanceStats(String levelIndent, String nameDelimiter, String valueDelimiter) {
        PerfTracker tracker = trackerThreadLocal.get();
        if (tracker != null) {
            List<String> lines = new ArrayList<String>();
            dumpPerformanceStats(lines, levelIndent, nameDelimiter, valueDelimiter);
            LOG.info("Performance statistics for " + tracker.getName());
            for (String s : lines) {
                LOG.info(s);
            }
        } else {
            LOG.error("PerfUtils.dumpPerformanceStats() called w/o performance tracker");
        }
    }

    /**
     * Dump all lines to lines with the settings.
     */
    public static void dumpPerformanceStats(List<String> lines, String levelIndent, String nameDelimiter, String valueDelimiter) {
        PerfTracker tracker = trackerThreadLocal.get();
        if (tracker != null) {
            tracker.dumpResult(lines, levelIndent, nameDelimiter, valueDelimiter);
        } else {
            LOG.error("PerfUtils.dumpPerformanceStats() called w/o performance tracker");
        }
    }
}
