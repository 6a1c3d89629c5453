package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AgentStatus complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgentStatus", propOrder = {
    "agentStatusType",
    "agentStatusString"
})
public class AgentStatus {

    // The enum is written to XML as its constant name in an xs:string element.
    @XmlSchemaType(name = "string")
    protected AgentStatusType agentStatusType;
    // Free-text status that goes with the typed status above.
    protected String agentStatusString;

    /**
     * Gets the value of the agentStatusType property.
     * 
     * @return
     *     possible object is
     *     {@link AgentStatusType }
     *     
     */
    public AgentStatusType getAgentStatusType() {
        return agentStatusType;
    }

    /**
     * Sets the value of the agentStatusType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AgentStatusType }
     *     
     */
    public void setAgentStatusType(AgentStatusType value) {
        this.agentStatusType = value;
    }

    /**
     * Gets the value of the agentStatusString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAgentStatusString() {
        return agentStatusString;
    }

    /**
     * Sets the value of the agentStatusString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAgentStatusString(String value) {
        this.agentStatusString = value;
    }

}
