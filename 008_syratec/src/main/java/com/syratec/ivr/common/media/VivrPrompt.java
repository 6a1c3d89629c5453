/*
 * Holds a tree of visual elements for a visual IVR page item and hands itself to the visitor's
 * visual-prompt method.
 */
package com.syratec.ivr.common.media;

import com.syratec.vivr.elements.Element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The content of a visual IVR page item, as a tree of visual elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class VivrPrompt extends PromptItem {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setRoot is called, so toString then shows VivrPrompt{null}.
     */
    private Element root;

    public VivrPrompt() {
    }

    public Element getRoot() {
        return root;
    }

    public void setRoot(Element root) {
        this.root = root;
    }

    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitVivrPrompt(this);
    }

    @Override
    public String toString() {
        return "VivrPrompt{" + root + "}";
    }
}
