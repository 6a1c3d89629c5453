package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "immMessages"
})
@XmlRootElement(name = "ImmMessages")
public class ImmMessages {

    // Each repeated element is named ImmMessages, the same as the root element.
    @XmlElement(name = "ImmMessages", required = true)
    protected List<ImmMessage> immMessages;

    /**
     * Gets the value of the immMessages property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the immMessages property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getImmMessages().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ImmMessage }
     * 
     * 
     */
    public List<ImmMessage> getImmMessages() {
        // The list is created lazily, so an empty document reads as an empty list.
        if (immMessages == null) {
            immMessages = new ArrayList<ImmMessage>();
        }
        return this.immMessages;
    }

}
