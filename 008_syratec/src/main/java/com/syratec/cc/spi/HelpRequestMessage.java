/*
 * Notification message that carries a sender and a recipient as JMS string properties named from
 * and to.
 */
package com.syratec.cc.spi;

import com.syratec.inf.notification.NotificationMessage;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public class HelpRequestMessage extends NotificationMessage {

    private final String from;

    private final String to;

    public HelpRequestMessage(String from, String to) {
        // The fixed type code and category go to the base class. The asserts run only when
        // assertions are enabled, so otherwise null values pass.
        super(18, "chat");
        assert null != from : "from cannot be null";
        assert null != to : "to cannot be null";
        this.from = from;
        this.to = to;
    }

    @Override
    public Message build(TopicSession topicSession) throws JMSException {
        assert null != topicSession : "topicSession cannot be null";
        final Message message = topicSession.createMessage();
        // The base properties are applied first, then from and to are added to the same message.
        super.build(message);
        message.setStringProperty("from", from);
        message.setStringProperty("to", to);
        return message;
    }

    @Override
    public Logger getLog() {
        return log;
    }

    private static final Logger log = Logger.getLogger(HelpRequestMessage.class);
}
