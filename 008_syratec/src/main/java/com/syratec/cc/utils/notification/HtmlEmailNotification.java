/*
 * Sends the notification as HTML: the final send first runs the preSend hook, which subclasses
 * override to prepare the body, then passes all fields to the sender.
 */
package com.syratec.cc.utils.notification;

import com.syratec.cc.email.EmailSender;

public abstract class HtmlEmailNotification extends EmailNotification {
    
    @Override
    public void preSend() {
    }

    @Override
    public final void send(EmailSender sender) {
        preSend();
        sender.sendHTMLMsg(getSubject(), getReplyTo(), getFrom(), getTo(), getBody());        
    }
    
}
