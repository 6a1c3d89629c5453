/*
 * Base for agent consumers whose payload is a single serialized object. consumeMessage reads the
 * "to" agent ID and the ObjectMessage body, then passes both to the subclass's typed overload.
 */
package com.syratec.messenger.agent;

import com.syratec.messenger.SingleMessageConsumer;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public abstract class AgentObjectBaseConsumer<T extends Serializable> implements SingleMessageConsumer<AgentMessenger> {
    
    @Override
    public abstract int getMessageType();
        
    @Override
    public void consumeMessage(AgentMessenger messenger, Message msg) throws JMSException {
        Long agentID = msg.getLongProperty("to");
        // The cast to T is erased at runtime. A wrong body type therefore fails only where the
        // subclass uses it as T, while a message that is not an ObjectMessage fails right here
        // with ClassCastException.
        T object = (T) ((ObjectMessage) msg).getObject();
        consumeMessage(messenger, msg, agentID, object);
    }
    
    protected abstract void consumeMessage(AgentMessenger messenger, Message msg, 
            Long agentID, T object) throws JMSException;
}
