/*
 * Tracks, for each task type, how many tasks are running against a capacity limit, whether the
 * type is present, and which included tasks object to it being interrupted. The constructor and
 * setCapacity set the limits and setPresence sets presence; includeTask and excludeTask keep the
 * counts, the task-to-type map and the objector sets in step. The query methods read that shared
 * per-type state: capability needs only count below capacity, while availability also needs
 * presence and no objectors. Included tasks must be excluded under the same id to release their
 * count and objections.
 */
package com.syratec.cc.acd.impl.capacity;

import com.syratec.cc.acd.AcdTaskType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Not synchronized; callers sharing one instance across threads must guard it themselves.
 */
public class CapacityModelImpl implements CapacityModel {

    // Private

    private static class CType {

        private int capacity = 0;

        private boolean present = false;

        private int count = 0;

        /**
         * Ids of included tasks that this type may not interrupt; any entry makes the type
         * unavailable.
         */
        private Set<String> objectors = new HashSet<String>();

        public CType(int capacity) {
            this.capacity = capacity;
        }

        // Configuration change methods

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public boolean isPresent() {
            return present;
        }

        public void setPresent(boolean present) {
            this.present = present;
        }

        // Accessors

        public boolean isCapable() {
            // A capacity of 0 is never capable; with capacity 2, counts 0 and 1 pass and count 2
            // fails.
            return count < capacity;
        }

        public boolean isAvailable() {
            return isCapable() && present && objectors.isEmpty();
        }

        // Accounting methods

        public void increaseCount() {
            ++count;
        }

        public void decreaseCount() {
            // Checked only when assertions are enabled; otherwise an unmatched decrease would make
            // count negative.
            assert count > 0 : "count > 0";
            --count;
        }

        public void insertObjector(String taskId) {
            assert null != taskId : "null != taskId";
            assert !taskId.isEmpty() : "!taskId.isEmpty()";

            objectors.add(taskId);
        }

        public void removeObjector(String taskId) {
            assert null != taskId : "null != taskId";
            assert !taskId.isEmpty() : "!taskId.isEmpty()";

            objectors.remove(taskId);
        }
    };

    // Private

    private final Map<AcdTaskType, CType> by_type;

    /**
     * Remembers each included task's type so excludeTask can find which count to decrease.
     */
    private final Map<String, AcdTaskType> by_task = new HashMap<String, AcdTaskType>();

    public CapacityModelImpl(Map<AcdTaskType, Integer> capacity) {
        if(null == capacity) {
            throw new IllegalArgumentException("capacity == null");
        }

        Map<AcdTaskType, CType> by_type = new HashMap<AcdTaskType, CType>();

        // Types missing from the argument get capacity 0, so they are never capable until a later
        // setCapacity raises it.
        for(AcdTaskType acdTaskType : AcdTaskType.values()) {
            if(capacity.containsKey(acdTaskType)) {
                Integer cty = capacity.get(acdTaskType);

                if(null == cty) {
                    throw new IllegalArgumentException("capacity contains null");
                }

                by_type.put(acdTaskType, new CType(cty));
            } else {
                by_type.put(acdTaskType, new CType(0));
            }
        }

        this.by_type = Collections.unmodifiableMap(by_type);
    }

    // Public interface

    @Override
    public void setCapacity(Map<AcdTaskType, Integer> capacity) {
        if(null == capacity) {
            throw new IllegalArgumentException("capacity == null");
        }

        // Counts are kept, so lowering a capacity to or below the current count makes that type
        // not capable until enough tasks are excluded; a null value throws after earlier types in
        // enum order have already been updated.
        for(AcdTaskType acdTaskType : AcdTaskType.values()) {
            CType ctype = by_type.get(acdTaskType);

            if(capacity.containsKey(acdTaskType)) {
                Integer cty = capacity.get(acdTaskType);

                if(null == cty) {
                    throw new IllegalArgumentException("capacity contains null");
                }

                ctype.setCapacity(cty);
            } else {
                ctype.setCapacity(0);
            }
        }
    }

    @Override
    public void setPresence(Set<AcdTaskType> presence) {
        if(null == presence) {
            throw new IllegalArgumentException("presence == null");
        }

        // Presence is replaced as a whole: any type absent from the given set becomes not present.
        for(AcdTaskType acdTaskType : AcdTaskType.values()) {
            CType ctype = by_type.get(acdTaskType);
            boolean isPresent = presence.contains(acdTaskType);
            ctype.setPresent(isPresent);
        }
    }

    @Override
    public boolean isPresentFor(AcdTaskType type) {
        if(null == type) {
            throw new IllegalArgumentException("type == null");
        }

        CType ctype = by_type.get(type);
        return ctype.isPresent();
    }

    @Override
    public Set<AcdTaskType> getPresence() {
        // A fresh EnumSet each call, so the caller may change it without affecting the model.
        Set<AcdTaskType> result = EnumSet.noneOf(AcdTaskType.class);

        for(Map.Entry<AcdTaskType, CType> entry : by_type.entrySet()) {
            AcdTaskType acdTaskType = entry.getKey();
            CType ctype = entry.getValue();

            if(ctype.isPresent()) {
                result.add(acdTaskType);
            }
        }

        return result;
    }

    @Override
    public void includeTask(String taskId, AcdTaskType taskType, AcdTaskType... interruptsBy) {
        // All argument and state checks run before any change, so a rejected call leaves counts,
        // map and objectors as they were.
        if(null == taskId) {
            throw new IllegalArgumentException("taskId is null");
        }

        if(taskId.isEmpty()) {
            throw new IllegalArgumentException("taskId is empty");
        }

        if(null == taskType) {
            throw new IllegalArgumentException("taskType == null");
        }

        if(null == interruptsBy) {
            throw new IllegalArgumentException("interruptsBy = null");
        }

        for(AcdTaskType acdTaskType : interruptsBy) {
            if(null == acdTaskType) {
                throw new IllegalArgumentException("interruptsBy contains null");
            }
        }

        if(by_task.containsKey(taskId)) {
            throw new IllegalArgumentException("attemp to include duplicate task");
        }

        CType ctype = by_type.get(taskType);

        // Capacity is enforced here: including a task into a full type fails with
        // IllegalStateException instead of overcounting.
        if(!ctype.isCapable()) {
            throw new IllegalStateException("not capable to handle task");
        }

        ctype.increaseCount();

        by_task.put(taskId, taskType);

        // Every type not listed in interruptsBy receives this task as an objector, including the
        // task's own type unless listed. Example: with types A, B, C, including a task of type A
        // interruptible by B marks A and C unavailable and leaves B unaffected; with no
        // interruptsBy every type becomes unavailable.
        Set<AcdTaskType> mindedTypes = EnumSet.allOf(AcdTaskType.class);

        for(AcdTaskType acdTaskType : interruptsBy) {
            mindedTypes.remove(acdTaskType);
        }

        for(AcdTaskType acdTaskType : mindedTypes) {
            by_type.get(acdTaskType).insertObjector(taskId);
        }
    }

    @Override
    public void excludeTask(String taskId) {
        if(null == taskId) {
            throw new IllegalArgumentException("taskId is null");
        }

        if(taskId.isEmpty()) {
            throw new IllegalArgumentException("taskId is empty");
        }

        if(!by_task.containsKey(taskId)) {
            throw new IllegalStateException("removing not added task: " + taskId);
        }

        AcdTaskType taskType = by_task.get(taskId);
        CType ctype = by_type.get(taskType);
        ctype.decreaseCount();

        // The task objects to a subset of types that is not stored, so it is removed from every
        // type; removal where absent does nothing.
        for(AcdTaskType acdTaskType : AcdTaskType.values()) {
            by_type.get(acdTaskType).removeObjector(taskId);
        }

        // Removed last, after the type lookup above has used it.
        by_task.remove(taskId);
    }

    @Override
    public Set<AcdTaskType> getCapability() {
        Set<AcdTaskType> result = EnumSet.noneOf(AcdTaskType.class);

        for(Map.Entry<AcdTaskType, CType> entry : by_type.entrySet()) {
            AcdTaskType acdTaskType = entry.getKey();
            CType ctype = entry.getValue();

            // Ignores presence and objectors; getAvailability applies those extra conditions, so
            // its result is always a subset of this one.
            if(ctype.isCapable()) {
                result.add(acdTaskType);
            }
        }

        return result;
    }

    @Override
    public boolean isCapableFor(AcdTaskType taskType) {
        if(null == taskType) {
            throw new IllegalArgumentException("taskType == null");
        }

        CType ctype = by_type.get(taskType);
        return ctype.isCapable();
    }

    @Override
    public Set<AcdTaskType> getAvailability() {
        Set<AcdTaskType> result = EnumSet.noneOf(AcdTaskType.class);

        for(Map.Entry<AcdTaskType, CType> entry : by_type.entrySet()) {
            AcdTaskType acdTaskType = entry.getKey();
            CType ctype = entry.getValue();

            if(ctype.isAvailable()) {
                result.add(acdTaskType);
            }
        }

        return result;
    }

    @Override
    public boolean isAvailableFor(AcdTaskType taskType) {
        if(null == taskType) {
            throw new IllegalArgumentException("taskType == null");
        }

        CType ctype = by_type.get(taskType);
        return ctype.isAvailable();
    }
}
