package com.syratec.nice.imm;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CallStateMessage complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CallStateMessage", propOrder = {
    "callID",
    "globalCallID",
    "cause",
    "type",
    "message",
    "callInfoData",
    "latency"
})
public class CallStateMessage {

    // callID and message are required by the schema; the other fields may be null.
    @XmlElement(required = true)
    protected String callID;
    protected String globalCallID;
    @XmlSchemaType(name = "string")
    protected MessageCause cause;
    @XmlSchemaType(name = "string")
    protected CallType type;
    @XmlElement(required = true)
    protected Message message;
    protected MessageData callInfoData;
    // latency is constrained to positive integers by the schema but not by this setter.
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger latency;

    /**
     * Gets the value of the callID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCallID() {
        return callID;
    }

    /**
     * Sets the value of the callID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCallID(String value) {
        this.callID = value;
    }

    /**
     * Gets the value of the globalCallID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGlobalCallID() {
        return globalCallID;
    }

    /**
     * Sets the value of the globalCallID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGlobalCallID(String value) {
        this.globalCallID = value;
    }

    /**
     * Gets the value of the cause property.
     * 
     * @return
     *     possible object is
     *     {@link MessageCause }
     *     
     */
    public MessageCause getCause() {
        return cause;
    }

    /**
     * Sets the value of the cause property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageCause }
     *     
     */
    public void setCause(MessageCause value) {
        this.cause = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link CallType }
     *     
     */
    public CallType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link CallType }
     *     
     */
    public void setType(CallType value) {
        this.type = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link Message }
     *     
     */
    public Message getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link Message }
     *     
     */
    public void setMessage(Message value) {
        this.message = value;
    }

    /**
     * Gets the value of the callInfoData property.
     * 
     * @return
     *     possible object is
     *     {@link MessageData }
     *     
     */
    public MessageData getCallInfoData() {
        return callInfoData;
    }

    /**
     * Sets the value of the callInfoData property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageData }
     *     
     */
    public void setCallInfoData(MessageData value) {
        this.callInfoData = value;
    }

    /**
     * Gets the value of the latency property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getLatency() {
        return latency;
    }

    /**
     * Sets the value of the latency property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setLatency(BigInteger value) {
        this.latency = value;
    }

}
