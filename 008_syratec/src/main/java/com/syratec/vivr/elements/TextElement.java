/*
 * A piece of fixed text in a visual IVR page, bound by JAXB to a text element.
 */
package com.syratec.vivr.elements;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A text of a visual IVR page.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "text")
public class TextElement extends Element {

    private static final long serialVersionUID = 1L;

    /**
     * Filled from the value attribute; stays null when that attribute is absent.
     */
    @XmlAttribute(name = "value")
    private String text;

    /**
     * JAXB needs this constructor to create instances while unmarshalling.
     */
    public TextElement() {
    }

    public TextElement(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Text[" + text + "]";
    }
}
