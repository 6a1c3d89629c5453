/*
 * A mutable holder for the routing fields of one queued task, filled through chained setters.
 * TaskRoutingComparators reads these fields in a fixed order: the skill's level for the agent,
 * then ignorePresence, priority, waiting time (vmArrivedAt or createTime) and serial.
 */
package com.syratec.cc.acd.impl.routing.tasks;

import com.syratec.cc.acd.AcdTaskType;

/**
 * What a queued task is routed by, for one of its skills.
 */
public class TaskRoutingValue {

    private String id;
    private AcdTaskType type;
    private long serial;
    /**
     * The comparator looks this id up in the agent's skill levels; an id the agent does not have
     * gets Long.MAX_VALUE and sorts last.
     */
    private long skill;
    private int priority;
    private long createTime;
    /**
     * At equal skill level, a value with this set to true sorts ahead of one with it false.
     */
    private boolean ignorePresence;
    private long vmArrivedAt;

    public String getId() {
        return id;
    }

    /**
     * Each setter returns this, so a value can be built in one expression, such as new
     * TaskRoutingValue().setId(id).setSkill(s).
     */
    public TaskRoutingValue setId(String id) {
        this.id = id;
        return this;
    }

    public AcdTaskType getType() {
        return type;
    }

    public TaskRoutingValue setType(AcdTaskType type) {
        this.type = type;
        return this;
    }

    public long getSerial() {
        return serial;
    }

    public TaskRoutingValue setSerial(long serial) {
        this.serial = serial;
        return this;
    }

    public long getSkill() {
        return skill;
    }

    public TaskRoutingValue setSkill(long skill) {
        this.skill = skill;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public TaskRoutingValue setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public TaskRoutingValue setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public boolean isIgnorePresence() {
        return ignorePresence;
    }

    public TaskRoutingValue setIgnorePresence(boolean ignorePresence) {
        this.ignorePresence = ignorePresence;
        return this;
    }

    /**
     * @return when the voicemail of a voicemail task arrived (the creation time for others)
     */
    public long getVmArrivedAt() {
        // The comparator uses this field instead of createTime only for VOICEMAIL tasks; if it is
        // left at 0, the task sorts as the longest waiting.
        return vmArrivedAt;
    }

    public TaskRoutingValue setVmArrivedAt(long vmArrivedAt) {
        this.vmArrivedAt = vmArrivedAt;
        return this;
    }

    @Override
    public String toString() {
        // createTime, ignorePresence and vmArrivedAt are not printed.
        return "TaskRoutingValue{id=" + id + ", type=" + type + ", skill=" + skill + ", priority=" + priority
                + ", serial=" + serial + "}";
    }
}
