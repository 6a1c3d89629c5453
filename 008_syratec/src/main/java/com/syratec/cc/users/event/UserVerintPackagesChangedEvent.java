/*
 * Verint package change event for one user that passes the previous and current package values
 * straight to the base event.
 */
package com.syratec.cc.users.event;

public class UserVerintPackagesChangedEvent extends VerintPackagesChangedEvent {
    public UserVerintPackagesChangedEvent(UserVerintPackagesValue previous, UserVerintPackagesValue current) {
        super(previous, current);
    }
}
