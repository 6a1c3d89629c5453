package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * The EmployeeUserPropertyNameValue object holds the user defined properties (UDP) of an agent account as one or more UserDefine
 * entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "userDefine")
@XmlRootElement(name = "EmployeeUserPropertyNameValue")
public class EmployeeUserPropertyNameValue {

    /**
     * The element is required, but an empty list writes no UserDefine elements, so at least one
     * entry must be added before marshalling.
     */
    @XmlElement(name = "UserDefine", required = true)
    protected List<UserDefine> userDefine;

    /**
     * Gets the value of the userDefine property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the userDefine property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getUserDefine().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link UserDefine }
     */
    public List<UserDefine> getUserDefine() {
        // Lazily created; callers add entries through the returned live list.
        if (userDefine == null) {
            userDefine = new ArrayList<>();
        }
        return userDefine;
    }

}
