package com.syratec.cc.userprofile.event;

import com.syratec.cc.interfaces.UserProfileFullValue;

/**
 * A user profile of the domain was added, changed or removed. Holds the value before the change (null for an addition) and after it (null for a
 * removal).
 */
public abstract class UserProfileConfigEvent {

    private final UserProfileFullValue previous;
    private final UserProfileFullValue current;

    /**
     * Nothing checks that at most one value is null; the subclass passes the right pair.
     */
    protected UserProfileConfigEvent(UserProfileFullValue previous, UserProfileFullValue current) {
        this.previous = previous;
        this.current = current;
    }

    public UserProfileFullValue getPrevious() {
        return previous;
    }

    public UserProfileFullValue getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // Uses the concrete subclass name, so each kind of change reads differently in logs.
        return getClass().getSimpleName() + "{previous=" + previous + ", current=" + current + "}";
    }
}
