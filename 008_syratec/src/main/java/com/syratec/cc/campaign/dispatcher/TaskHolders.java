package com.syratec.cc.campaign.dispatcher;

import com.syratec.cc.campaign.dispatcher.interfaces.Task;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/***
 * The class maintain current queue of tasks to process according to algorithm 
 * that uses priority and ratio.
 * 
 * All dispatched tasks within one priority orders by dispatch priority value obtained 
 * for it from the Task.getDispatchPriority method.
 * 
 */
class TaskHolders {

    /**
     * Thrown when the maximum number of tasks is reached
     */
    static class MaxNumOfTasks extends RuntimeException {
        MaxNumOfTasks(String msg) {
            super(msg);
        }
    }
    // Holds current map of tasks to their holders.
    private final Map<Task, TaskHolder> tasks = new HashMap<Task, TaskHolder>();
    private boolean isPriorityEnabled = false;
    private boolean isRatioEnabled = false;
    // Allowed max number of tasks
    private final int maxNumOfTasks;
    // Holds reference to the current comparator for sorting the tasks
    Comparator<TaskHolder> comparator;
    /**
     * Default ctor.
     * @param maxNumOfTasks max allowed number of tasks.
     */
    @SuppressWarnings("WeakerAccess")
    TaskHolders(int maxNumOfTasks) {
        this.maxNumOfTasks = maxNumOfTasks;
        comparator = getTaskHolderComparator();
    }
    boolean isPriorityEnabled() {
        return isPriorityEnabled;
    }

    void setPriorityEnabled(boolean isPriorityEnabled) {
        this.isPriorityEnabled = isPriorityEnabled;
        comparator = getTaskHolderComparator();
    }

    boolean isRatioEnabled() {
        return isRatioEnabled;
    }

    void setRatioEnabled(boolean isRatioEnabled) {
        this.isRatioEnabled = isRatioEnabled;
        comparator = getTaskHolderComparator();
    }

    /**
     * Add the task to the holder
     * @param task the task to add
     * @param priority the priority of the task to add
     * @param ratio  the ratio of the task to add
     * @return newly added task holder or null if the task is null or already in the holder
     * with the same priority and ratio.
     */
    TaskHolder addTask(Task task, int priority, int ratio) {
        // A task already present with a different priority or ratio is replaced by a new holder,
        // and the old holder is marked removed.
        TaskHolder th = task == null ? null : tasks.get(task);
        // if the task is not exists in the list, or priority or ratio was changed.
        if (task != null && (th == null || !th.getPriority().equals(priority) || th.getRatio() != ratio)) {
            // The size check runs before the old holder is removed, so replacing a task when the
            // map is full also throws.
            if (tasks.size() == maxNumOfTasks) {
                throw new MaxNumOfTasks("Maximum allowed priority queue size(" + maxNumOfTasks + " tasks) is reached. ");
            }
            if (th != null) {
                removeTask(task);
            }
            th = new TaskHolder(task, priority, ratio);
            tasks.put(task, th);
            // When an existing task is replaced, the old holder is marked removed, so a running
            // pass skips it.
            return th;
        }
        return null;
    }
    
    /**
     * Removes task from the holder.
     * @param task the task to remove
     * @return removed taskholder or null
     */
    TaskHolder removeTask(Task task) {
        TaskHolder th = task == null ? null : tasks.remove(task);
        if (th != null) {
            th.setRemoved();
        }
        return th;
    }
    /**
     * Updates the existing task's priority and/or ratio.
     * @param task the task to update
     * @return the updated task holder or null.
     */
    TaskHolder updateTask(Task task, int priority, int ratio) {
        TaskHolder th = task == null ? null : tasks.get(task);
        if (th != null) {
            // Unlike addTask, the holder keeps its identity here, so no removed flag is set and a
            // running pass sees the new values.
            th.setRatio(ratio);
            th.setPriority(priority);
        }
        return th;
    }
    /**
     * Clears the holder
     */
    void clear() {
        // Holders are dropped without being marked removed; only shutdown calls this.
        tasks.clear();
    }
    /**
     * @return current size of the map
     */
    int size() {
        return tasks.size();
    }

    //
    // concrete comparators to support prioritization & ratio
    //
    static final class TaskHolderComparator implements Comparator<TaskHolder> {
        static final TaskHolderComparator instance = new TaskHolderComparator();
        @Override
        public int compare(TaskHolder o1, TaskHolder o2) {
            // Lower dispatch priority sorts first in every comparator.
            return Double.compare(o1.getDispatchPriority(), o2.getDispatchPriority());
        }
    }
    static final class PriorityTaskHolderComparator implements Comparator<TaskHolder> {
        static final PriorityTaskHolderComparator instance = new PriorityTaskHolderComparator();
        @Override
        public int compare(TaskHolder o1, TaskHolder o2) {
            int compareToPriority = o1.getPriority().compareTo(o2.getPriority());
            return compareToPriority == 0 ? Double.compare(o1.getDispatchPriority(), o2.getDispatchPriority()) : compareToPriority;
        }
    }
    static final class RatioTaskHolderComparator implements Comparator<TaskHolder> {
        static final RatioTaskHolderComparator instance = new RatioTaskHolderComparator();
        @Override
        public int compare(TaskHolder o1, TaskHolder o2) {
            // Dividing by the ratio lets a larger ratio move a task earlier: dispatch priority 10
            // with ratio 2 gives 5 and runs before 8 with ratio 1.
            return Double.compare(o1.getDispatchPriority() / o1.getRatio(), o2.getDispatchPriority() / o2.getRatio());
        }
    }
    static final class ComboTaskHolderComparator implements Comparator<TaskHolder> {
        static final ComboTaskHolderComparator instance = new ComboTaskHolderComparator();
        @Override
        public int compare(TaskHolder o1, TaskHolder o2) {
            // Priority sorts first; ratio-adjusted dispatch priority only decides order within the
            // same priority.
            int compareToPriority = o1.getPriority().compareTo(o2.getPriority());
            return compareToPriority == 0 ? 
                Double.compare(o1.getDispatchPriority() / o1.getRatio(), o2.getDispatchPriority() / o2.getRatio()) : 
                compareToPriority;
        }
    }
    
    //
    // choose comparator
    //
    Comparator<TaskHolder> getTaskHolderComparator() {
        // The comparator is chosen again each time a flag changes, so getTasks always uses the
        // current mode.
        if(isRatioEnabled() && isPriorityEnabled()) {
            return ComboTaskHolderComparator.instance;
        } else if(isRatioEnabled()) {
            return RatioTaskHolderComparator.instance;
        } else if(isPriorityEnabled()) {
            return PriorityTaskHolderComparator.instance;
        } else {
            return TaskHolderComparator.instance;
        }
    }

    /**
     * Returns array of tasks sorted by the current comparator.
     * Priority and ratio are taken into account when enabled.
     * @return array of sorted tasks.
     */
    TaskHolder[] getTasks() {
        Collection<TaskHolder> tasks = this.tasks.values();
        TaskHolder [] sortedTasks = new TaskHolder[tasks.size()];
        int idx = 0;
        for (TaskHolder th : tasks) {
            // recalculates dispatch priority for task.
            th.recalcDispatchPriority();
            sortedTasks[idx++] = th;
        }
        Arrays.sort(sortedTasks, comparator);
        return sortedTasks;
    }
}
