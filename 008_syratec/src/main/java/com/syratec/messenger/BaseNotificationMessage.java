/*
 * Base for notification messages whose JMS message object comes from a subclass. build asks
 * createMessage for the message, then lets NotificationMessage.build fill it in. The logger is
 * looked up for the concrete subclass.
 */
package com.syratec.messenger;

import com.syratec.inf.notification.NotificationMessage;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public abstract class BaseNotificationMessage extends NotificationMessage {
    public BaseNotificationMessage(int type, String topicName) {
        super(type, topicName);
    }

    @Override
    public final Logger getLog() {
        return Logger.getLogger(getClass());
    }

    @Override
    public final Message build(TopicSession session) throws JMSException {
        Message msg = createMessage(session);
        super.build(msg);
        return msg;
    }

    protected abstract Message createMessage(TopicSession session) throws JMSException;
}
