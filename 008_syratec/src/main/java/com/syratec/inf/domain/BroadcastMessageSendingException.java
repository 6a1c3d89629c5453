/*
 * Checked exception that DomainHostServiceMBean.sendBroadcastMsgAPI declares for a broadcast
 * message that could not be sent.
 */
package com.syratec.inf.domain;

public class BroadcastMessageSendingException extends Exception {

    private static final long serialVersionUID = -6700361046550935242L;

    public BroadcastMessageSendingException(String message) {
        super(message);
    }

    public BroadcastMessageSendingException(String message, Throwable cause) {
        super(message, cause);
    }

}
