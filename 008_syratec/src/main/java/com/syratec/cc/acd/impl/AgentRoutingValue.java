/*
 * Holds the per-agent values that routing ranks agents by. These are creation time, skills, skill
 * level, busyness, two last-available moments, and handled-task counts and times per task type and
 * time window. Setters return this so calls can be chained, and the comparators in this package
 * read these fields to order candidates. Numeric fields start at -1 and skills starts null until
 * set.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AgentRoutingValue {
    private long agentId = -1;
    private long agentCreatedAt = -1;
    private Set<Long> skills;
    private int skillLevel = -1;
    private int busyness = -1;
    private long lastAvailableMoment = -1;
    private long lastAvailableMomentExcludeMc = -1;     // last available moment, MC time excluded
    /**
     * Both maps start as empty mutable EnumMaps and become immutable once replaced through their
     * setters.
     */
    private Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Integer>> handledTaskCounts = new EnumMap<>(AcdTaskType.class);
    private Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Long>> handledTaskTimes = new EnumMap<>(AcdTaskType.class);

    public AgentRoutingValue() {
    }

    /**
     * Copies references, not contents: the skills set and both maps are shared with the source. An
     * in-place change to a default mutable map or to an inner EnumMap therefore shows in both
     * objects.
     */
    public AgentRoutingValue(final AgentRoutingValue that) {
        this.agentId = that.agentId;
        this.agentCreatedAt = that.agentCreatedAt;
        this.skills = that.skills;
        this.skillLevel = that.skillLevel;
        this.busyness = that.busyness;
        this.lastAvailableMoment = that.lastAvailableMoment;
        this.lastAvailableMomentExcludeMc = that.lastAvailableMomentExcludeMc;
        this.handledTaskCounts = that.handledTaskCounts;
        this.handledTaskTimes = that.handledTaskTimes;
    }

    public long getAgentId() {
        return agentId;
    }

    public AgentRoutingValue setAgentId(final long agentId) {
        this.agentId = agentId;
        return this;
    }

    public long getAgentCreatedAt() {
        return agentCreatedAt;
    }

    public AgentRoutingValue setAgentCreatedAt(final long agentCreatedAt) {
        this.agentCreatedAt = agentCreatedAt;
        return this;
    }

    public Set<Long> getSkills() {
        return skills;
    }

    public AgentRoutingValue setSkills(final Set<Long> skills) {
        // Copies the given set, so later changes to the caller's set do not reach this value; a
        // null argument makes the HashSet constructor throw NullPointerException.
        this.skills = new HashSet<Long>(skills);
        return this;
    }

    public int getSkillLevel() {
        return skillLevel;
    }

    public AgentRoutingValue setSkillLevel(final int skillLevel) {
        this.skillLevel = skillLevel;
        return this;
    }

    public int getBusyness() {
        return busyness;
    }

    public AgentRoutingValue setBusyness(final int busyness) {
        this.busyness = busyness;
        return this;
    }

    public long getLastAvailableMoment() {
        return lastAvailableMoment;
    }

    public AgentRoutingValue setLastAvailableMoment(final long lastAvailableMoment) {
        this.lastAvailableMoment = lastAvailableMoment;
        return this;
    }

    public long getLastAvailableMomentExcludeMc() {
        return lastAvailableMomentExcludeMc;
    }

    public AgentRoutingValue setLastAvailableMomentExcludeMc(final long lastAvailableMomentExcludeMc) {
        this.lastAvailableMomentExcludeMc = lastAvailableMomentExcludeMc;
        return this;
    }

    public Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Integer>> getHandledTaskCounts() {
        return handledTaskCounts;
    }

    public AgentRoutingValue setHandledTaskCounts(final Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Integer>> handledTaskCounts) {
        // The outer map becomes an immutable copy, but its inner EnumMap values are the same
        // objects the caller passed in and remain mutable.
        this.handledTaskCounts = Maps.immutableEnumMap(handledTaskCounts);
        return this;
    }

    public Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Long>> getHandledTaskTimes() {
        return handledTaskTimes;
    }

    public AgentRoutingValue setHandledTaskTimes(final Map<AcdTaskType, EnumMap<SkillTransferAlgorithmTimeWindow, Long>> handledTasTimes) {
        // A null argument re-wraps the map already held, so the current times are kept rather than
        // cleared.
        this.handledTaskTimes = Maps.immutableEnumMap(null != handledTasTimes ? handledTasTimes : handledTaskTimes);
        return this;
    }

    @Override
    public String toString() {
        return String.format("agentId:%d, agentCreatedAt:%d, skills:%s, skillLevel:%d, busyness:%d, lastAvailableMoment:%d, lastAvailableMomentExcludeMc:%d, handledTaskCounts:%s, handledTaskTimes:%s",
                agentId, agentCreatedAt, skills, skillLevel, busyness, lastAvailableMoment, lastAvailableMomentExcludeMc, handledTaskCounts, handledTaskTimes);
    }
}
