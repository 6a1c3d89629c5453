/*
 * Builds and sends email notifications as plain text or HTML through an SMTPProcessor, using a
 * shared default instance unless a sender is constructed with another processor. Both send methods
 * fill in the addresses through assignEmailAddresses, set the subject and body, and hand the
 * message to the processor. Any exception is logged as a warning and not rethrown, so callers get
 * no failure signal.
 */
package com.syratec.cc.email;

import com.syratec.cc.interfaces.ByteArrayDataSource;
import com.syratec.util.EmailUtils;
import com.sun.mail.smtp.SMTPMessage;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSender {
    private static final Logger log = LoggerFactory.getLogger(EmailSender.class);

    /**
     * Created when the class loads, with a processor whose messages take their session from
     * MailUtil.
     */
    private static final EmailSender defaultEmailSender = new EmailSender(new SMTPProcessor());

    private final SMTPProcessor smtpProcessor;

    public EmailSender(SMTPProcessor smtpProcessor) {
        this.smtpProcessor = smtpProcessor;
    }

    public static EmailSender getDefaultEmailSender() {
        return defaultEmailSender;
    }

    public void sendTextMsg(String subject, String replyTo, String from, Collection<String> to, String body) {
        log.debug("Attempting sendTextMsg - subject={}, replyTo={}, to={}, body={}",
                new Object[]{subject, replyTo, to, body});

        try {
            SMTPMessage msg = assignEmailAddresses(smtpProcessor.createSMTPMessage(), replyTo, from, to);

            msg.setSubject(subject);
            msg.setHeader("X-Mailer", "Five9 Virtual Contact Center");
            msg.setSentDate(new Date());
            // The body is wrapped in a data source typed text/plain with UTF-8. Only this path
            // sets the X-Mailer header and the sent date.
            msg.setDataHandler(new DataHandler(new ByteArrayDataSource(body, "text/plain", "UTF-8")));

            smtpProcessor.send(msg);
        } catch (Exception e) {
            log.warn("Error while sending plain text email notification {} to {}",
                    new Object[]{subject, to.toString(), e});
            return;
        }

        log.debug("Plain text email notification {} sent to {} successfully", subject, to.toString());
    }

    public void sendHTMLMsg(String subject, String replyTo, String from, Collection<String> to, String body) {
        log.debug("Attempting sendHTMLMsg - subject={}, replyTo={}, to={}", new Object[]{subject, replyTo, to});
        try {
            SMTPMessage msg = assignEmailAddresses(smtpProcessor.createSMTPMessage(), replyTo, from, to);
            // Both the subject and the HTML body are declared as UTF-8.
            msg.setSubject(subject, "UTF-8");
            msg.setContent(body, "text/html; charset=UTF-8");

            smtpProcessor.send(msg);
        } catch (Exception e) {
            log.warn("Error while sending HTML email notification {} to {}", new Object[]{subject, to.toString(), e});
            return;
        }

        log.debug("HTML email notification {} sent to {} successfully", subject, to.toString());
    }

    /**
     * Static, so it can be used without a sender instance, and unlike the send methods it rethrows
     * after logging. From and reply-to are optional, and reply-to also becomes the SMTP envelope
     * sender.
     */
    static SMTPMessage assignEmailAddresses(SMTPMessage msg, String replyTo, String from, Collection<String> to)
            throws Exception {
        log.debug("Assigning email addresses - from={}, replyTo={}, to={}", new Object[]{from, replyTo, to});

        if (to == null) {
            throw new IllegalArgumentException("Recipient cannot be null");
        }

        try {
            if (from != null) {
                msg.setFrom(new InternetAddress(from));
            }

            if (replyTo != null) {
                msg.setReplyTo(new Address[]{new InternetAddress(replyTo)});
                msg.setEnvelopeFrom(replyTo);
            }

            StringBuilder recipients = new StringBuilder();

            // Each collection element may hold several addresses separated by commas or
            // semicolons. Null elements are skipped, and every address is appended with a trailing
            // comma, so "a@x;b@y" and "c@z" become "a@x,b@y,c@z,". That list is then parsed
            // non-strictly into TO recipients.
            for (Iterator<String> i = to.iterator(); i.hasNext(); ) {
                String addrList = i.next();
                if (addrList != null) {
                    for (String email : EmailUtils.splitEmails(addrList, ",;")) {
                        recipients.append(email).append(",");
                    }
                }
            }
            msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients.toString(), false));

            return msg;
        } catch (Exception e) {
            log.warn("Error while assigning email addresses", e);
            throw e;
        }
    }
}
