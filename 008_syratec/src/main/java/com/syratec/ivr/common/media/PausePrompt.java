/*
 * A prompt item holding only a pause length, which it hands to a visitor's visitPausePrompt. It
 * reads no variables, and since it holds just an int, the inherited clone copies it fully.
 */
package com.syratec.ivr.common.media;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Silence of a given length (milliseconds), during which the caller may still press keys.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class PausePrompt extends PromptItem {

    private static final long serialVersionUID = 1L;

    /**
     * Zero after the no-argument constructor.
     */
    private int timeout;

    public PausePrompt() {
    }

    public PausePrompt(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitPausePrompt(this);
    }

    @Override
    public String toString() {
        return "PausePrompt{" + timeout + "}";
    }
}
