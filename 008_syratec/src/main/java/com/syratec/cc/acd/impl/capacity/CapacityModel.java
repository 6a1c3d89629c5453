package com.syratec.cc.acd.impl.capacity;

import com.syratec.cc.acd.AcdTaskType;

import java.util.Map;
import java.util.Set;

/**
 * A model for calculating tasks capabilities and availability.
 *
 * In general, there're three most important properties of
 * every state in the model:
 *  capacity (or capable) - count doesn't exceed tasks capacity
 *  objectors - included tasks that may not be interrupted by this kind of tasks
 *  presence - task presence according current customer's state
 *
 */
public interface CapacityModel {

    /**
     * Returns true if this task is present according to customer's state.
     * @param type task type
     * @return true if this task is present according to customer's state
     */
    boolean isPresentFor(AcdTaskType type);

    /** Set current capacity. */
    void setCapacity(Map<AcdTaskType, Integer> capacity);

    /** Set current presence. */
    void setPresence(Set<AcdTaskType> presence);

    /**
     * Returns presence.
     * @return presence
     */
    Set<AcdTaskType> getPresence();

    /**
     * Includes task into capacity model.
     * @param taskId task id
     * @param taskType task type
     * @param interruptsBy task types that may interrupt this task
     */
    void includeTask(String taskId, AcdTaskType taskType, AcdTaskType... interruptsBy);

    /**
     * Excludes task from capacity model.
     */
    void excludeTask(String taskId);

    /**
     * Returns capability.
     *
     * An item exists in capability if its count doesn't reach its capacity.
     *
     * @return capability
     */
    Set<AcdTaskType> getCapability();

    /**
     * Returns true if this task is capable to execute.
     * @param type task type
     * @return true if this task is capable to execute
     */
    boolean isCapableFor(AcdTaskType type);

    /**
     * Returns available tasks.
     * @return availability
     */
    Set<AcdTaskType> getAvailability();

    /**
     * Returns true if this task is available.
     * @param type task type
     * @return true if this task is available
     */
    boolean isAvailableFor(AcdTaskType type);

}
