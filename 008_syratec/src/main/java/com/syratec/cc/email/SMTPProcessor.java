/*
 * Creates SMTP messages bound to the JavaMail session from MailUtil and sends them with
 * Transport.send for EmailSender, which takes a processor in its constructor.
 */
package com.syratec.cc.email;

import com.syratec.inf.interfaces.MailUtil;
import com.sun.mail.smtp.SMTPMessage;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.naming.NamingException;

public class SMTPProcessor {
    public SMTPMessage createSMTPMessage() throws NamingException {
        return new SMTPMessage(MailUtil.getJavamailSession());
    }

    public void send(SMTPMessage msg) throws MessagingException {
        Transport.send(msg);
    }
}
