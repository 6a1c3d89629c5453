package com.syratec.cc.users.event;

import com.syratec.inf.interfaces.UserValue;

/**
 * A user of the domain was added, changed or removed. Holds the value before the change (null for an addition) and after it (null for a
 * removal).
 */
public abstract class UserConfigEvent {

    private final UserValue previous;
    private final UserValue current;

    /**
     * Nothing checks that at most one value is null; the subclass decides which is passed.
     */
    protected UserConfigEvent(UserValue previous, UserValue current) {
        this.previous = previous;
        this.current = current;
    }

    public UserValue getPrevious() {
        return previous;
    }

    public UserValue getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // The subclass name tells the kind of change in logs.
        return getClass().getSimpleName() + "{previous=" + previous + ", current=" + current + "}";
    }
}
