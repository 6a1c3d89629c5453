package com.syratec.cc.users.event;



/**
 * The Verint packages of a user or user profile changed. Holds the value before the change (null for an addition) and after it (null for a
 * removal).
 */
public abstract class VerintPackagesChangedEvent {

    private final UserVerintPackagesValue previous;
    private final UserVerintPackagesValue current;

    /**
     * Nothing checks that at most one value is null; the subclass passes the right pair.
     */
    protected VerintPackagesChangedEvent(UserVerintPackagesValue previous, UserVerintPackagesValue current) {
        this.previous = previous;
        this.current = current;
    }

    public UserVerintPackagesValue getPrevious() {
        return previous;
    }

    public UserVerintPackagesValue getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // The subclass name tells whether a user or a profile changed.
        return getClass().getSimpleName() + "{previous=" + previous + ", current=" + current + "}";
    }
}
