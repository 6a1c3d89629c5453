/*
 * Describes one e-mail: recipients, sender, subject, whether the body is fixed text or event
 * details, and the text itself. Addresses marshal as repeated address elements, sender and content
 * as attributes, and subject and text as elements. The visitor sends it; this class only holds and
 * copies the values.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.workflow.Action;
import com.syratec.cc.workflow.ActionVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sends an e-mail: a given text, or a description of the condition and event that triggered the
 * rule.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SendEmail extends Action {

    private static final long serialVersionUID = 1L;

    /**
     * What the body of the mail holds.
     */
    public enum Content {
        TEXT,
        EVENTS
    }

    /**
     * Starts empty, so an instance unmarshalled with no address elements has a list rather than
     * null.
     */
    @XmlElement(name = "address")
    protected List<String> addresses = new ArrayList<>();

    @XmlAttribute
    protected String fromAddress;

    @XmlElement
    protected String subject;

    /**
     * Defaults to TEXT, but the full constructor and the setter store whatever they get, including
     * null.
     */
    @XmlAttribute
    protected Content content = Content.TEXT;

    @XmlElement
    protected String text;

    public SendEmail() {
    }

    public SendEmail(List<String> addresses, String fromAddress, String subject, Content content, String text) {
        // Copies the caller's list, so later changes to it do not affect this action; a null list
        // throws NullPointerException.
        this.addresses = new ArrayList<>(addresses);
        this.fromAddress = fromAddress;
        this.subject = subject;
        this.content = content;
        this.text = text;
    }

    /**
     * Returns the internal list itself, so adding to it changes the recipients.
     */
    public List<String> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<String> addresses) {
        this.addresses = new ArrayList<>(addresses);
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Leaves out the body text.
        return "SendEmail{to=" + addresses + ", from=" + fromAddress + ", subject=" + subject + ", content=" + content + "}";
    }
}
