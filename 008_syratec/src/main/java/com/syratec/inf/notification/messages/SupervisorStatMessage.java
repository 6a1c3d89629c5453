/*
 * Packs one supervisor statistics update into a JMS ObjectMessage on the notification channel
 * created by super(6, "supervisor"). The constructor captures the window type, hour offset, window
 * time, full flag and a serializable payload. build lets the base class fill the message first,
 * then adds the four scalars as int and boolean properties and sets the payload as the object
 * body. The expiration timeout returns the constructor value, and the priority is fixed at 2.
 */
package com.syratec.inf.notification.messages;

import com.syratec.cc.jms.SupervisorTopic;
import com.syratec.inf.notification.NotificationMessage;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public class SupervisorStatMessage extends NotificationMessage implements SupervisorTopic {

    public SupervisorStatMessage(int winType, long expiration, int hourOffset, int time, Serializable data, boolean full) {
        super(6, "supervisor");
        type        = winType;
        this.expiration = expiration;
        tz          = hourOffset;
        this.time   = time;
        object       = data;
        isFull      = full;
    }

    /**
     * The initializer runs before the constructor body, so the 0 is always replaced by the
     * expiration argument.
     */
    long expiration = 0;
    @Override
    public long getExpirationTimeout() {
        return expiration;
    }

    @Override
    public Message build(TopicSession session) throws JMSException {
        ObjectMessage msg = session.createObjectMessage();
        super.build(msg);
        msg.setIntProperty("window_type",   type);
        msg.setIntProperty("hour_offset",   tz);
        msg.setIntProperty("window_time",   time);
        msg.setBooleanProperty("is_full", isFull);
        msg.setObject(object);
        return msg;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public Logger getLog() {
        return log;
    }
    
    int             type;
    int             tz;
    int             time;
    boolean         isFull;
    Serializable    object;

    private static final Logger log = Logger.getLogger(SupervisorStatMessage.class);
}
