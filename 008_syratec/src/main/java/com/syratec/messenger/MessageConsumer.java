package com.syratec.messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;

import org.jboss.logging.Logger;

/**
 * Hands each received notification message to the consumer registered for its type, read from the
 * given int property; messages of a type nobody consumes are skipped.
 *
 * @param <L> the messenger (listener) the consumers call
 */
public class MessageConsumer<L> {

    private static final Logger LOG = Logger.getLogger(MessageConsumer.class);

    private final String typePropertyName;
    /**
     * Keyed by message type. The map is concurrent, so consumers can be added while messages are
     * being dispatched.
     */
    private final Map<Integer, SingleMessageConsumer<? super L>> consumers = new ConcurrentHashMap<>();

    public MessageConsumer(String typePropertyName) {
        this.typePropertyName = typePropertyName;
    }

    /**
     * Registers the consumer for its message type; a later consumer for the same type replaces the
     * earlier one.
     */
    public void addConsumer(SingleMessageConsumer<? super L> consumer) {
        consumers.put(consumer.getMessageType(), consumer);
    }

    /**
     * @return whether a consumer took the message
     */
    public boolean consumeMessage(L messenger, Message message) throws JMSException {
        // Checked first because getIntProperty throws on a missing property rather than returning
        // a default.
        if (!message.propertyExists(typePropertyName)) {
            LOG.debugf("message without '%s' property skipped", typePropertyName);
            return false;
        }
        int type = message.getIntProperty(typePropertyName);
        SingleMessageConsumer<? super L> consumer = consumers.get(type);
        if (consumer == null) {
            LOG.debugf("no consumer for message type %d", type);
            return false;
        }
        // An exception from the consumer propagates, so true means the consumer finished without
        // throwing.
        consumer.consumeMessage(messenger, message);
        return true;
    }
}
