package com.syratec.cc.acd.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Container for construction the order of agent's or group's same level skill routing
 * <p>
 * 1) The new skill is always inserted on the top of the list
 * 2) A rotated skill is moved to the bottom of the list, so the next skill in the list is round robined
 * </p>
 * !!!!!!!!!!!! not thread safe !!!!!!!!!!!!!!!!!!
 */
final class SameLevelSkills {

    /**
     * Index 0 is the newest skill; rotated skills go to the end.
     */
    private final List<Long> skills = new ArrayList<Long>();

    void addSkill(@NotNull Long skillId) {
        // Keeps each skill at most once, so removal and rotation touch one entry.
        if (!skills.contains(skillId)) {
            skills.add(0, skillId);
        }
    }

    void removeSkill(@NotNull Long skillId) {
        // removeAll doesn't throw exception if the skill isn't in the list
        skills.removeAll(Collections.singletonList(skillId));
    }

    /**
     * Returns the live list; outside changes alter the rotation order.
     */
    List<Long> getSkills() {
        return skills;
    }

    /**
     * An absent skill leaves the order unchanged. With [a,b,c], rotating a gives [b,c,a].
     */
    void rotateSkill(Long skill) {
        int index = skills.indexOf(skill);
        if (index != -1) {
            skills.remove(index);
            skills.add(skill);
        }
    }

    int getSize() {
        return skills.size();
    }

}
