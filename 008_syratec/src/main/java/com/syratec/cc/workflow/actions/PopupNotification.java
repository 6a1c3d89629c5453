/*
 * Holds a receiver bit set and a message text for a popup; the bits are an XML attribute and the
 * text is an element. The visitor does the delivery, and getDisplayName and toString only build
 * readable text from the two fields.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.workflow.Action;
import com.syratec.cc.workflow.ActionVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Shows a message in a popup to the administrators (receiver flag 1) and/or the supervisors
 * (receiver flag 2) of the domain.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PopupNotification extends Action {

    private static final long serialVersionUID = 1L;

    /**
     * Bit values for receivers. They can be combined, so ADMINISTRATORS | SUPERVISORS, that is 3,
     * addresses both groups.
     */
    public static final int ADMINISTRATORS = 1;
    public static final int SUPERVISORS = 2;

    /** Flags of the receivers. */
    @XmlAttribute
    protected long receivers;

    @XmlElement
    protected String messageText;

    public PopupNotification() {
    }

    /**
     * The flags are taken as given; no check is made that only known bits are set.
     */
    public PopupNotification(long receivers, String messageText) {
        this.receivers = receivers;
        this.messageText = messageText;
    }

    public long getReceivers() {
        return receivers;
    }

    public void setReceivers(long receivers) {
        this.receivers = receivers;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * A null messageText shows as the word null, by string concatenation.
     */
    public String getDisplayName() {
        return "Show popup notification: " + messageText;
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "PopupNotification{receivers=" + receivers + ", messageText=" + messageText + "}";
    }
}
