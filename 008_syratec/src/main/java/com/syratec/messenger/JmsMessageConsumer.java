package com.syratec.messenger;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Consumes received messages for a messenger it is bound to.
 */
public interface JmsMessageConsumer {

    /**
     * @return whether the message was of this consumer's type and was consumed
     */
    boolean consumeMessage(Message message) throws JMSException;
}
