package com.syratec.vivr.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * An element of a visual IVR page: a container of elements (text, variables).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "element")
@XmlSeeAlso({TextElement.class, VariableElement.class})
public class Element implements Serializable {

    private static final long serialVersionUID = 1L;

    // Children are written under their own root names (element, text, variable). @XmlSeeAlso makes
    // JAXB know the subclasses.
    @XmlElementRef
    private List<Element> items = new ArrayList<Element>();

    /** The child elements, in order; the list may be changed. */
    public List<Element> getItems() {
        return items;
    }

    /** Puts the replacement where the item is; does nothing when the item is not a child. */
    public void substituteItem(Element item, Element replacement) {
        // Matches by identity, not equals, and replaces only the first place where that very
        // instance sits.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                items.set(i, replacement);
                return;
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + items;
    }
}
