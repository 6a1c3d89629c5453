/*
 * Binds a SpecificData element with JAXB, keeping all its child elements in one list.
 */
package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SpecificData complex type: any vendor specific content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SpecificData", propOrder = {"any"})
public class SpecificData {

    // Lax: children of known JAXB classes become those objects, others DOM elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    public List<Object> getAny() {
        // Made on first use; callers add to this live list.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }
}
