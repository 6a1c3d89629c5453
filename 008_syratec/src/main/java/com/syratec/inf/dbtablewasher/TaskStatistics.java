package com.syratec.inf.dbtablewasher;

import java.util.Date;

/**
 * Output for the cleanup procedure in database.
 * 
 */
public class TaskStatistics {

    private final long initializationTime;

    private final long completitionTime;

    private final long id;

    /**
     * Both times are epoch milliseconds, since toString renders them with new Date(long); id is
     * the domain id, and no check is made that completion is not before initialization.
     */
    public TaskStatistics(long id, long initializationTime, long completitionTime) {
        this.initializationTime = initializationTime;
        this.completitionTime = completitionTime;
        this.id = id;
    }

    /**
     * @return domain id
     */
    public long getId() {
        return id;
    }

    /**
     * @return date of start clean
     */
    public long getInitializationTime() {
        return initializationTime;
    }

    /**
     * @return date of stop cleaning
     */
    public long getCompletitionTime() {
        return completitionTime;
    }

    @Override
    public String toString() {
        // Dates are formatted in the default time zone of the running JVM.
        return "Cleanup procedures completed for domain[" + id + "]."
            + " Started in " + new Date(initializationTime)
            + ". Completed in " + new Date(completitionTime) + ".";
    }

}
