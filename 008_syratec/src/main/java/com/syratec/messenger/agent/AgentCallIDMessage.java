/*
 * Adds a call identifier to the agent object message. The subclass's payload and "to" address come
 * from AgentObjectBaseMessage, and createMessage then stamps callID as the "callSessionId" string
 * property.
 */
package com.syratec.messenger.agent;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

public abstract class AgentCallIDMessage<T extends Serializable> extends AgentObjectBaseMessage<T> {

    private final String callID;

    public AgentCallIDMessage(int type, Long agentID, String callID, T object) {
        super(type, agentID, object);
        this.callID = callID;
    }

    @Override
    public Message createMessage(TopicSession session) throws JMSException {
        Message msg = super.createMessage(session);
        msg.setStringProperty("callSessionId", callID);
        return msg;
    }
}
