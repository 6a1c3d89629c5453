/*
 * Holds one user's federation-id value before and after a change. Unlike the other user events,
 * this class is concrete rather than abstract, and its text form writes the class name out in full
 * instead of reading getSimpleName.
 */
package com.syratec.cc.users.event;

/**
 * The federation id of a user changed.
 */
public class UserFederationIdChangedEvent {

    private final UserFederationIdValue previous;
    private final UserFederationIdValue current;

    public UserFederationIdChangedEvent(UserFederationIdValue previous, UserFederationIdValue current) {
        this.previous = previous;
        this.current = current;
    }

    public UserFederationIdValue getPrevious() {
        return previous;
    }

    public UserFederationIdValue getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        return "UserFederationIdChangedEvent{previous=" + previous + ", current=" + current + "}";
    }
}
