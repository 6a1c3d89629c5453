/*
 * Holds one e-mail of a case as plain fields set one by one, and can be copied with clone.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.api;

import java.util.Date;

/** An e-mail of a case. */
public class SFEmailMessage implements Cloneable {

    private String id;
    private String caseId;
    private Date messageDate;
    private String fromAddress;
    private String fromName;
    private boolean incoming;
    private String subject;
    /**
     * Text and HTML bodies are held apart, and either may be null.
     */
    private String textBody;
    private String htmlBody;
    private String toAddress;
    private String ccAdress;
    private String replyToMessageId;
    private boolean hasAttachment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getCcAdress() {
        return ccAdress;
    }

    public void setCcAdress(String ccAdress) {
        this.ccAdress = ccAdress;
    }

    public String getReplyToMessageId() {
        return replyToMessageId;
    }

    public void setReplyToMessageId(String replyToMessageId) {
        this.replyToMessageId = replyToMessageId;
    }

    /**
     * The getter keeps the field's name, so bean tools see the property as hasAttachment.
     */
    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    @Override
    public SFEmailMessage clone() {
        try {
            return (SFEmailMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable; the checked exception is
            // turned into an error so callers need no catch.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // A null id or subject prints as "null": id "7" with no subject gives "7 null".
        return id + " " + subject;
    }
}
