package com.syratec.cc.skill.event;



/**
 * A user profile got, changed or lost a skill. Holds the value before the change (null for an addition) and after it (null for a
 * removal).
 */
public abstract class UserProfileSkillConfigEvent {

    private final UserProfileSkillValue previous;
    private final UserProfileSkillValue current;

    /**
     * The constructor takes null for either value; the subclass decides which it passes.
     */
    protected UserProfileSkillConfigEvent(UserProfileSkillValue previous, UserProfileSkillValue current) {
        this.previous = previous;
        this.current = current;
    }

    public UserProfileSkillValue getPrevious() {
        return previous;
    }

    public UserProfileSkillValue getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // Uses the concrete subclass's simple name, so each kind of event shows its own name.
        return getClass().getSimpleName() + "{previous=" + previous + ", current=" + current + "}";
    }
}
