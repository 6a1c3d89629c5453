package com.syratec.messenger;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Hook for adding properties to a message before publishing; it runs before the base fields are
 * filled.
 */
public interface MessageCustomizer {
    /**
     * Customizes given JMS message object before it is sent by publisher.
     *
     * @param msg JMS message, can be customized by client implementation.
     *
     * @throws JMSException to signal about error in interaction with JMS messaging API while customizing JMS message.
     */
    void customize(Message msg) throws JMSException;
}
