/*
 * Fixes the notification topic to "supervisor", so subclasses pass only their message type.
 */
package com.syratec.messenger.supervisor;

import com.syratec.messenger.BaseNotificationMessage;

public abstract class SuperBaseMessage extends BaseNotificationMessage {

    public SuperBaseMessage(int type) {
        super(type, "supervisor");
    }
}
