package com.syratec.cc.skill.event;

import com.syratec.cc.interfaces.UserGroupFullValue;

/**
 * A skill of the domain was added, changed or removed. Holds the value before the change (null for an addition) and after it (null for a
 * removal).
 */
public abstract class SkillConfigEvent {

    private final UserGroupFullValue previous;
    private final UserGroupFullValue current;

    /**
     * The constructor takes null for either value; the subclass decides which it passes.
     */
    protected SkillConfigEvent(UserGroupFullValue previous, UserGroupFullValue current) {
        this.previous = previous;
        this.current = current;
    }

    public UserGroupFullValue getPrevious() {
        return previous;
    }

    public UserGroupFullValue getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // Uses the concrete subclass's simple name, so each kind of event shows its own name.
        return getClass().getSimpleName() + "{previous=" + previous + ", current=" + current + "}";
    }
}
