/*
 * Base for agent-channel notifications; it fixes the channel string to "agent" for every subclass.
 */
package com.syratec.messenger.agent;

import com.syratec.messenger.BaseNotificationMessage;

public abstract class AgentBaseMessage extends BaseNotificationMessage {

    public AgentBaseMessage(int type) {
        super(type, "agent");
    }
}
