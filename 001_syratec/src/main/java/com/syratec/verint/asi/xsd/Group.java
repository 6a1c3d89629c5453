package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"idMap", "name", "newName", "description", "groupType", "parentIDMap", "parentName", "isDeleted"})
@XmlRootElement(name = "Group")
public class Group {

    /**
     * Unique Group identifier.
     */
    @XmlElement(name = "IDMap")
    protected IDMap idMap;

    /**
     * Group Name. This is the value inside &lt;Name&gt; tags.
     */
    @XmlElement(name = "Name", required = true)
    protected String name;

    /**
     * New Name for the group. This is the value inside &lt;NewName&gt; tags.
     */
    @XmlElement(name = "NewName")
    protected String newName;

    /**
     * Group description.
     */
    @XmlElement(name = "Description")
    protected String description;

    /**
     * Group Type
     */
    @XmlElement(name = "GroupType", required = true)
    protected GroupType groupType;

    /**
     * Unique Parent Group identifier.
     */
    @XmlElement(name = "ParentIDMap")
    protected ParentIDMap parentIDMap;

    /**
     * Parent Group Name. This is the value inside &lt;ParentName&gt; tags.
     */
    @XmlElement(name = "ParentName")
    protected String parentName;

    // Has no XmlElement annotation, so under field access it maps to an element named isDeleted,
    // written last in propOrder.
    protected Boolean isDeleted;

    /**
     * Gets the value of the idMap property.
     *
     * @return possible object is {@link IDMap }
     */
    public IDMap getIDMap() {
        // Null when the group carries no IDMap element.
        return idMap;
    }

    /**
     * Sets the value of the idMap property.
     *
     * @param value allowed object is {@link IDMap }
     */
    public void setIDMap(IDMap value) {
        // Null omits the IDMap element.
        idMap = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        // Required element, but it is null until set.
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        // Null leaves out the required Name element.
        name = value;
    }

    /**
     * Gets the value of the newName property.
     *
     * @return possible object is {@link String }
     */
    public String getNewName() {
        // Null when no NewName element is present.
        return newName;
    }

    /**
     * Sets the value of the newName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setNewName(String value) {
        // Null omits the NewName element.
        newName = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     */
    public String getDescription() {
        // Null when the Description element was absent.
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        // Null omits the Description element.
        description = value;
    }

    /**
     * Gets the value of the groupType property.
     *
     * @return possible object is {@link GroupType }
     */
    public GroupType getGroupType() {
        // Required element, but it is null until set.
        return groupType;
    }

    /**
     * Sets the value of the groupType property.
     *
     * @param value allowed object is {@link GroupType }
     */
    public void setGroupType(GroupType value) {
        // Null leaves out the required GroupType element.
        groupType = value;
    }

    /**
     * Gets the value of the parentIDMap property.
     *
     * @return possible object is {@link ParentIDMap }
     */
    public ParentIDMap getParentIDMap() {
        // Null when no ParentIDMap element is present; ParentName is a separate field and is not
        // derived from it.
        return parentIDMap;
    }

    /**
     * Sets the value of the parentIDMap property.
     *
     * @param value allowed object is {@link ParentIDMap }
     */
    public void setParentIDMap(ParentIDMap value) {
        // Nothing keeps this value in step with ParentName.
        parentIDMap = value;
    }

    /**
     * Gets the value of the parentName property.
     *
     * @return possible object is {@link String }
     */
    public String getParentName() {
        // Null when the ParentName element was absent.
        return parentName;
    }

    /**
     * Sets the value of the parentName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setParentName(String value) {
        // Null omits the ParentName element.
        parentName = value;
    }

    /**
     * Gets the value of the isDeleted property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isIsDeleted() {
        // Boxed value, so it is null when the element was absent; unbox it with care.
        return isDeleted;
    }

    /**
     * Sets the value of the isDeleted property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setIsDeleted(Boolean value) {
        // Null omits the isDeleted element rather than writing false.
        isDeleted = value;
    }

}
