package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DevicePresenceMessage complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DevicePresenceMessage", propOrder = {
    "device",
    "devicePresence",
    "any"
})
public class DevicePresenceMessage {

    @XmlElement(required = true)
    protected Device device;
    @XmlElement(required = true)
    protected DevicePresence devicePresence;
    // Unknown extra elements are kept here; lax means known types are unmarshalled as objects, the
    // rest as DOM elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * Gets the value of the device property.
     * 
     * @return
     *     possible object is
     *     {@link Device }
     *     
     */
    public Device getDevice() {
        return device;
    }

    /**
     * Sets the value of the device property.
     * 
     * @param value
     *     allowed object is
     *     {@link Device }
     *     
     */
    public void setDevice(Device value) {
        this.device = value;
    }

    /**
     * Gets the value of the devicePresence property.
     * 
     * @return
     *     possible object is
     *     {@link DevicePresence }
     *     
     */
    public DevicePresence getDevicePresence() {
        return devicePresence;
    }

    /**
     * Sets the value of the devicePresence property.
     * 
     * @param value
     *     allowed object is
     *     {@link DevicePresence }
     *     
     */
    public void setDevicePresence(DevicePresence value) {
        this.devicePresence = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the any property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAny().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getAny() {
        // The list is created lazily, so callers get an empty list rather than null.
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
