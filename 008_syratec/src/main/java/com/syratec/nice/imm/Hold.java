package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Hold complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Hold", propOrder = {
    "heldParticipant",
    "otherParticipant"
})
public class Hold {

    protected Participant heldParticipant;
    protected List<Participant> otherParticipant;

    /**
     * Gets the value of the heldParticipant property.
     * 
     * @return
     *     possible object is
     *     {@link Participant }
     *     
     */
    public Participant getHeldParticipant() {
        return heldParticipant;
    }

    /**
     * Sets the value of the heldParticipant property.
     * 
     * @param value
     *     allowed object is
     *     {@link Participant }
     *     
     */
    public void setHeldParticipant(Participant value) {
        this.heldParticipant = value;
    }

    /**
     * Gets the value of the otherParticipant property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the otherParticipant property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOtherParticipant().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Participant }
     * 
     * 
     */
    public List<Participant> getOtherParticipant() {
        // The list is created on first access, so this getter never returns null.
        if (otherParticipant == null) {
            otherParticipant = new ArrayList<Participant>();
        }
        return this.otherParticipant;
    }

}
