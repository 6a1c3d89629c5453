/*
 * Event for an edited user, carrying both the previous and the current value.
 */
package com.syratec.cc.users.event;

import com.syratec.inf.interfaces.UserValue;

public class UserChangedEvent extends UserConfigEvent {
    public UserChangedEvent(UserValue previous, UserValue current) {
        super(previous, current);
    }
}
