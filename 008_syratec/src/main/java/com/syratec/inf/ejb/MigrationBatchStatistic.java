/*
 * Holds the per-batch unit counts read by the statistics home method of
 * MigrationBatchMaintenanceGroupBean, together with a total derived once in the constructor. There
 * are no setters, so values never change after construction.
 */
package com.syratec.inf.ejb;

public class MigrationBatchStatistic {

    private int totalCount;
    private int committedCount;
    private int inProgressCount;
    private int completedCount;
    private int failedCount;
    private int skippedCount;
    private int forcedCount;

    /**
     * Example: counts 2, 1, 4, 1, 0 with 1 forced give a total of 2+1+4+1+0 = 8, not 9.
     */
    public MigrationBatchStatistic(int committedCount, int inProgressCount, int completedCount, 
            int failedCount, int skippedCount, int forcedCount) {
        // forced units are also counted in one of the state counts
        this.totalCount = committedCount + inProgressCount + completedCount + failedCount + skippedCount;
        this.committedCount = committedCount;
        this.inProgressCount = inProgressCount;
        this.completedCount = completedCount;
        this.failedCount = failedCount;
        this.skippedCount = skippedCount;
        this.forcedCount = forcedCount;
    }

    /**
     * Sum of the five state counts, fixed when the object was built.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public int getCommittedCount() {
        return committedCount;
    }

    public int getInProgressCount() {
        return inProgressCount;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public int getForcedCount() {
        return forcedCount;
    }

    /**
     * Lists every count, the total included, as name=value pairs.
     */
    @Override
    public String toString() {
        return "MigrationBatchStatistic(" +
                "totalCount=" + getTotalCount() +
                ", committedCount=" + getCommittedCount() +
                ", inProgressCount=" + getInProgressCount() +
                ", completedCount=" + getCompletedCount() +
                ", failedCount=" + getFailedCount() +
                ", skippedCount=" + getSkippedCount() +
                ", forcedCount=" + getForcedCount() +
                ")";
    }

    /**
     * Leaves every count, the total included, at zero.
     */
    public MigrationBatchStatistic() {
    }
}
