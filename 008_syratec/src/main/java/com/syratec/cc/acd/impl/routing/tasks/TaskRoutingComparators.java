package com.syratec.cc.acd.impl.routing.tasks;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.interfaces.ACDTaskSelectionMode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders the queued tasks a free agent may take; the first is offered first.
 */
public final class TaskRoutingComparators {

    private TaskRoutingComparators() {
    }

    /**
     * By skill level: tasks of the agent's skills of a lower level (a better skill) come first;
     * then tasks that ignore presence (targeted tasks), higher priority, the longest waiting and
     * the older serial.
     *
     * @param orderedSkills the agent's skills (id to level), in the agent's order
     */
    public static Comparator<TaskRoutingValue> getTaskRoutingComparator(ACDTaskSelectionMode mode,
                                                                        List<Map.Entry<Long, Long>> orderedSkills) {
        switch (mode) {
            case BySkillLevel:
            // Every mode, and only a non-null one, orders by skill level; a null mode throws
            // NullPointerException from the switch.
            default:
                return bySkillLevel(orderedSkills);
        }
    }

    private static Comparator<TaskRoutingValue> bySkillLevel(List<Map.Entry<Long, Long>> orderedSkills) {
        Map<Long, Long> levels = new HashMap<>();
        for (Map.Entry<Long, Long> skill : orderedSkills) {
            // The first level of a skill listed twice wins: (7, 2) then (7, 5) gives level 2.
            levels.putIfAbsent(skill.getKey(), skill.getValue());
        }
        Comparator<TaskRoutingValue> byLevel = Comparator.comparingLong(
                v -> levels.getOrDefault(v.getSkill(), Long.MAX_VALUE));
        // reverseOrder puts targeted tasks (true) before others and higher priority first; equal
        // waits fall back to the lower serial.
        return byLevel
                .thenComparing(TaskRoutingValue::isIgnorePresence, Comparator.reverseOrder())
                .thenComparing(TaskRoutingValue::getPriority, Comparator.reverseOrder())
                .thenComparingLong(TaskRoutingComparators::waitingSince)
                .thenComparingLong(TaskRoutingValue::getSerial);
    }

    private static long waitingSince(TaskRoutingValue value) {
        // Voicemail tasks wait from the voicemail's arrival, others from creation.
        return value.getType() == AcdTaskType.VOICEMAIL ? value.getVmArrivedAt() : value.getCreateTime();
    }
}
