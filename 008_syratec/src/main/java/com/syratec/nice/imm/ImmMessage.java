package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ImmMessage complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImmMessage", propOrder = {
    "callStateMessage",
    "agentStateMessage",
    "devicePresenceMessage"
})
public class ImmMessage {

    // All three message kinds are optional here; callers check which one is non-null.
    protected CallStateMessage callStateMessage;
    protected AgentStatusMessage agentStateMessage;
    protected DevicePresenceMessage devicePresenceMessage;

    /**
     * Gets the value of the callStateMessage property.
     * 
     * @return
     *     possible object is
     *     {@link CallStateMessage }
     *     
     */
    public CallStateMessage getCallStateMessage() {
        return callStateMessage;
    }

    /**
     * Sets the value of the callStateMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link CallStateMessage }
     *     
     */
    public void setCallStateMessage(CallStateMessage value) {
        this.callStateMessage = value;
    }

    /**
     * Gets the value of the agentStateMessage property.
     * 
     * @return
     *     possible object is
     *     {@link AgentStatusMessage }
     *     
     */
    public AgentStatusMessage getAgentStateMessage() {
        return agentStateMessage;
    }

    /**
     * Sets the value of the agentStateMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link AgentStatusMessage }
     *     
     */
    public void setAgentStateMessage(AgentStatusMessage value) {
        this.agentStateMessage = value;
    }

    /**
     * Gets the value of the devicePresenceMessage property.
     * 
     * @return
     *     possible object is
     *     {@link DevicePresenceMessage }
     *     
     */
    public DevicePresenceMessage getDevicePresenceMessage() {
        return devicePresenceMessage;
    }

    /**
     * Sets the value of the devicePresenceMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link DevicePresenceMessage }
     *     
     */
    public void setDevicePresenceMessage(DevicePresenceMessage value) {
        this.devicePresenceMessage = value;
    }

}
