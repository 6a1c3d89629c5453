/*
 * Holds the fields of an outgoing email and leaves the actual sending to subclasses. Callers set
 * subject, sender, reply-to and body through setters, and pick recipients with one of the sendTo
 * overloads, which return the instance for chaining. The string overload splits a list on commas
 * and semicolons into separate addresses before storing it.
 */
package com.syratec.cc.utils.notification;

import com.syratec.cc.email.EmailSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public abstract class EmailNotification {
    
    private static final String EMAIL_DELIMITERS = ",;";

    private String subject;
    private String from;
    private String body;
    private Collection<String> to;
    private String replyTo;
    
    /**
     * Treats any run of ',' or ';' as a separator, trims each token and drops blank ones; e.g.
     * "a@x, ;b@x" yields tokens "a@x", " ", "b@x" and returns [a@x, b@x]. Input with no addresses
     * gives an empty list, and StringTokenizer throws NullPointerException on a null string.
     */
    static Collection<String> extractEmails(String emails) {
        final StringTokenizer st = new StringTokenizer(emails, EMAIL_DELIMITERS);
        final Collection<String> result = new ArrayList<>();
        while (st.hasMoreTokens()) {
            final String nextToken = st.nextToken().trim();
            if (StringUtils.isNotBlank(nextToken)) {
                result.add(nextToken);
            }
        }
        return result;
    }
    
    public String getSubject() {
        return subject;
    }

    public String getFrom() {
        return from;
    }

    public String getBody() {
        return body;
    }

    public Collection<String> getTo() {
        return to;
    }
    
    public String getReplyTo() {
        return replyTo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }
    
    public EmailNotification sendTo(String to) {
        this.to = extractEmails(to);
        return this;
    }
    
    /**
     * Stores the caller's collection as given, so later changes to it show up in the recipients.
     */
    public EmailNotification sendTo(Collection<String> to) {
        this.to = to;
        return this;
    }
    
    public abstract void preSend();
    
    public abstract void send(EmailSender sender);
    
}
