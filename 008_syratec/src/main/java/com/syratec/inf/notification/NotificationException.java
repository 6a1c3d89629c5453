package com.syratec.inf.notification;

import javax.jms.JMSException;

/**
 * An exception for notification API.
 * 
 *
 */
public class NotificationException extends JMSException {

    /**
     * Carries only a message text, with no linked cause.
     */
    public NotificationException(String msg) {
        super(msg);
    }

}
