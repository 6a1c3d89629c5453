/*
 * Dispatches a reflective call message to one fixed target object. A message qualifies only if its
 * int "type" property equals the configured type and its body is an InvocationParams. The method
 * is then looked up on the target's runtime class by name and parameter types and invoked with the
 * carried arguments.
 */
package com.syratec.messenger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.jboss.logging.Logger;

/**
 * The receiving side of {@link MessageProducerProxy}: calls on the messenger the method that a
 * message of its type carries (an {@link InvocationParams} payload).
 */
public class MethodMessageConsumer implements JmsMessageConsumer {

    private static final Logger LOG = Logger.getLogger(MethodMessageConsumer.class);

    private final Object messenger;
    private final int messageType;

    public MethodMessageConsumer(Object messenger, int messageType) {
        this.messenger = messenger;
        this.messageType = messageType;
    }

    @Override
    public boolean consumeMessage(Message message) throws JMSException {
        // The existence check comes first, so a message without "type" is rejected rather than
        // failing the int read; a non-object message is left for other consumers.
        if (!message.propertyExists("type") || message.getIntProperty("type") != messageType
                || !(message instanceof ObjectMessage)) {
            return false;
        }
        Serializable payload = ((ObjectMessage) message).getObject();
        if (!(payload instanceof InvocationParams)) {
            return false;
        }
        InvocationParams params = (InvocationParams) payload;
        try {
            // getMethod finds only public methods, inherited ones included, so the target must
            // have a public method whose parameter types match exactly.
            Method method = messenger.getClass().getMethod(params.getMethodName(), params.getMethodParameterTypes());
            method.invoke(messenger, params.getArgs());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            LOG.warn("cannot call " + params + " on " + messenger.getClass().getName(), e);
            return false;
        } catch (InvocationTargetException e) {
            // An exception thrown by the called method is logged with its own cause, and the
            // message still counts as consumed.
            LOG.error("call of " + params + " failed", e.getCause());
        }
        return true;
    }
}
