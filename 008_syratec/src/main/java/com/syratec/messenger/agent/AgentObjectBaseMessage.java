/*
 * Generic agent notification carrying one Serializable object. createMessage builds an
 * ObjectMessage, addresses it with the agent ID in the "to" long property and sets the object as
 * its body, the layout AgentObjectBaseConsumer reads back.
 */
package com.syratec.messenger.agent;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

public class AgentObjectBaseMessage<T extends Serializable> extends AgentBaseMessage {

    private Long agentID;
    private T object;

    public AgentObjectBaseMessage(int type, Long agentID, T object) {
        super(type);
        this.agentID = agentID;
        this.object = object;
    }

    @Override
    public Message createMessage(TopicSession session) throws JMSException {
        ObjectMessage msg = session.createObjectMessage();
        // agentID is a Long unboxed for setLongProperty, so a null agentID throws
        // NullPointerException when the message is built.
        msg.setLongProperty("to", agentID);
        msg.setObject(object);
        return msg;
    }
}
