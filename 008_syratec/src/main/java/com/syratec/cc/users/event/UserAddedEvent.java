/*
 * Event for a new user: only the current value is set, and previous is null.
 */
package com.syratec.cc.users.event;

import com.syratec.inf.interfaces.UserValue;

public class UserAddedEvent extends UserConfigEvent {
    public UserAddedEvent(UserValue current) {
        super(null, current);
    }
}
