/*
 * Event for a deleted user: the previous value is kept, and current is null.
 */
package com.syratec.cc.users.event;

import com.syratec.inf.interfaces.UserValue;

public class UserRemovedEvent extends UserConfigEvent {
    public UserRemovedEvent(UserValue previous) {
        super(previous, null);
    }
}
