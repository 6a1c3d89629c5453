package com.syratec.cc.skill.event;



/**
 * A user got, changed the level of, or lost a skill. Holds the value before the change (null for an addition) and after it (null for a
 * removal).
 */
public abstract class UserSkillConfigEvent {

    private final UserSkillValue previous;
    private final UserSkillValue current;

    /**
     * The constructor takes null for either value; the subclass decides which it passes.
     */
    protected UserSkillConfigEvent(UserSkillValue previous, UserSkillValue current) {
        this.previous = previous;
        this.current = current;
    }

    public UserSkillValue getPrevious() {
        return previous;
    }

    public UserSkillValue getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // Uses the concrete subclass's simple name, so each kind of event shows its own name.
        return getClass().getSimpleName() + "{previous=" + previous + ", current=" + current + "}";
    }
}
