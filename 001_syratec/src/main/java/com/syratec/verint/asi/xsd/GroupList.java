package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the list of groups
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"syncMethod", "group"})
@XmlRootElement(name = "GroupList")
public class GroupList {

    /**
     * Indicates the operation to perform on the Group objects.
     */
    @XmlElement(name = "SyncMethod", required = true)
    protected SyncMethod syncMethod;

    /**
     * A list of Group objects.
     */
    @XmlElement(name = "Group", required = true)
    protected List<Group> group;

    /**
     * Gets the value of the syncMethod property.
     */
    public SyncMethod getSyncMethod() {
        // Required element, but it is null until set.
        return syncMethod;
    }

    /**
     * Sets the value of the syncMethod property.
     */
    public void setSyncMethod(SyncMethod value) {
        // Null leaves out the required SyncMethod element.
        syncMethod = value;
    }

    /**
     * Gets the value of the group property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the group property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getGroup().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Group }
     */
    public List<Group> getGroup() {
        // Lazily created; an empty list writes no Group element even though that element is
        // required.
        if (group == null) {
            group = new ArrayList<Group>();
        }
        return group;
    }

}
