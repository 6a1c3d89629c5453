package com.syratec.messenger;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads one type of notification message and passes its content to the messenger it is given.
 *
 * @param <L> the messenger (listener) the messages are meant for
 */
public interface SingleMessageConsumer<L> {

    /**
     * @return the message type this consumer reads; it must equal the type of the notification
     */
    int getMessageType();

    /**
     * When dispatched by MessageConsumer, this is called only for messages whose type equals
     * getMessageType.
     */
    void consumeMessage(L messenger, Message msg) throws JMSException;
}
