/*
 * Agent event of type 18 that carries the skill ids now active for the agent and a flag for
 * whether this update is the initial skill load.
 */
package com.syratec.inf.interfaces;

import java.util.ArrayList;
import java.util.Collection;

public class AgentActiveSkillsChangedEventValue extends AgentEventValue {
    private final ArrayList<Long> activeSkills = new ArrayList<Long>();

    public ArrayList<Long> getActiveSkills() {
        return activeSkills;
    }

    public boolean isSkillsInitializaton() {
        return skillsInitializaton;
    }

    private final boolean skillsInitializaton;

    public AgentActiveSkillsChangedEventValue(long userId, long domainId, boolean skillsInitialization,
                                       Collection<Long> activeSkills) {
        super(userId, domainId);
        this.skillsInitializaton = skillsInitialization;
        // The ids are copied into the event's own list, so later changes to the caller's
        // collection don't reach the event; a null collection throws here.
        this.activeSkills.addAll(activeSkills);
        eventType = 18;
    }
}
