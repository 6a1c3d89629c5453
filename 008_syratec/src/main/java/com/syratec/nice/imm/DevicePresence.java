package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DevicePresence complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DevicePresence", propOrder = {
    "devicePresenceType",
    "devicePresenceString"
})
public class DevicePresence {

    @XmlSchemaType(name = "string")
    protected DevicePresenceType devicePresenceType;
    protected String devicePresenceString;

    /**
     * Gets the value of the devicePresenceType property.
     * 
     * @return
     *     possible object is
     *     {@link DevicePresenceType }
     *     
     */
    public DevicePresenceType getDevicePresenceType() {
        return devicePresenceType;
    }

    /**
     * Sets the value of the devicePresenceType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DevicePresenceType }
     *     
     */
    public void setDevicePresenceType(DevicePresenceType value) {
        this.devicePresenceType = value;
    }

    /**
     * Gets the value of the devicePresenceString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDevicePresenceString() {
        return devicePresenceString;
    }

    /**
     * Sets the value of the devicePresenceString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDevicePresenceString(String value) {
        this.devicePresenceString = value;
    }

}
