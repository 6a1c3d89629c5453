package com.syratec.cc.campaign.dispatcher;

import com.syratec.cc.campaign.dispatcher.interfaces.Task;

/**
 * Wrapper class to store some additional scheduler's specific data 
 * for processing tasks.
 *
 */

final class TaskHolder {
    // The value that is assigned to ratio 
    // when user specified ratio coef. is Zero.
    // This quantity represents what "zero' means for 
    // Task holder.
    static double ZERO_RATIO = 1.0;
            
    private final Task task;
    /**
     * Stored as Integer so the comparators can use compareTo; lower numbers sort first.
     */
    private Integer priority;
    private double ratio;
    // Marks the task as removed so that processing skips it
    private boolean removed = false;
    // The dispatch priority last obtained from the task
    private double dispatchPriority = 0;
    /**
     * Standard constructor.
     * @param task the task to hold
     * @param priority priority where the higher is 1
     * @param ratio the adjustment coefficient that adjusts the queue tasks 
     * that have same priority. 
     */
    TaskHolder(Task task, int priority, double ratio) {
        this.task = task;
        setPriority(priority);
        setRatio(ratio);
    }
    /**
     * Set new priority
     */
    void setPriority(int priority) {
        this.priority = priority;
    }
    /**
     * @return the priority
     */
    Integer getPriority() {
        return priority;
    }
    /**
     * @param ratio the ratio to set
     */
    void setRatio(double ratio) {
        this.ratio = ratio == 0 ? ZERO_RATIO : ratio;
    }
    /**
     * @return the ratio
     */
    double getRatio() {
        return ratio;
    }
    /**
     * Ask the task for recent dispatchPriority.
     */
    void recalcDispatchPriority() {
        // The value is cached so the sort sees a fixed key; asking the task during the sort could
        // break comparator consistency.
        dispatchPriority = getTask().getDispatchPriority();
    }
    /**
     * @return dispatchPriority value for the task.
     */
    double getDispatchPriority() {
        return dispatchPriority;
    }
    /**
     * @return the removed flag
     */
    boolean isRemoved() {
        return removed;
    }
    /**
     * Make this task be removed
     */
    void setRemoved() {
        this.removed = true;
    }
    /**
     * @return the runnableTask
     */
    Task getTask() {
        return task;
    }
    @Override
    public String toString() {
        return "TaskHolder[" +
                hashCode() +
                ", priority=" + priority +
                ", ratio=" + ratio +
                ", dispatchPriority=" + dispatchPriority +
                ", removed=" + isRemoved() +
                ", task=[" + getTask() +
                ']';
    }
}
