/*
 * Bean for one Organization element: JAXB reads and writes its fields directly, in the order given
 * by propOrder, while the getters and setters serve Java callers. It carries the organisation's
 * own IDMap, a required Name, optional scalar settings, a ParentIDMap and an optional
 * OrganizationQM block; every field is a reference type, so null means the element is left out
 * when written.
 */
package com.syratec.verint.asi.xsd;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"idMap", "name", "newName", "timeZoneName", "weekStartDay", "dayBoundaryOffset", "parentOrg", "numberOfSeats", "is24Hour", "canCrossDayBoundary", "parentIDMap", "isDeleted", "location", "usedInEval", "organizationQM"})
@XmlRootElement(name = "Organization")
public class Organization {

    @XmlElement(name = "IDMap")
    protected IDMap idMap;

    // required = true only marks Name as mandatory in a generated schema or under validation;
    // marshalling with a null name simply omits the element.
    @XmlElement(name = "Name", required = true)
    protected String name;

    @XmlElement(name = "NewName")
    protected String newName;

    @XmlElement(name = "TimeZoneName")
    protected String timeZoneName;

    // BigInteger rather than int, so any integer value the XML holds is accepted and an absent
    // value stays null instead of turning into zero.
    @XmlElement(name = "WeekStartDay")
    protected BigInteger weekStartDay;

    @XmlElement(name = "DayBoundaryOffset")
    protected BigInteger dayBoundaryOffset;

    @XmlElement(name = "ParentOrg")
    protected String parentOrg;

    @XmlElement(name = "NumberOfSeats")
    protected BigInteger numberOfSeats;

    @XmlElement(name = "Is24Hour")
    protected Boolean is24Hour;

    @XmlElement(name = "CanCrossDayBoundary")
    protected Boolean canCrossDayBoundary;

    @XmlElement(name = "ParentIDMap")
    protected ParentIDMap parentIDMap;

    // With no @XmlElement, the element name defaults to the field name isDeleted, lower-case
    // unlike its capitalised neighbours; the same holds for usedInEval.
    protected Boolean isDeleted;

    @XmlElement(name = "Location")
    protected String location;

    protected Boolean usedInEval;

    @XmlElement(name = "OrganizationQM")
    protected OrganizationQM organizationQM;

    public IDMap getIDMap() {
        return idMap;
    }

    public void setIDMap(IDMap value) {
        this.idMap = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String value) {
        this.newName = value;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setTimeZoneName(String value) {
        this.timeZoneName = value;
    }

    public BigInteger getWeekStartDay() {
        return weekStartDay;
    }

    public void setWeekStartDay(BigInteger value) {
        this.weekStartDay = value;
    }

    public BigInteger getDayBoundaryOffset() {
        return dayBoundaryOffset;
    }

    public void setDayBoundaryOffset(BigInteger value) {
        this.dayBoundaryOffset = value;
    }

    public String getParentOrg() {
        return parentOrg;
    }

    public void setParentOrg(String value) {
        this.parentOrg = value;
    }

    public BigInteger getNumberOfSeats() {
        return numberOfSeats;
    }

    public void setNumberOfSeats(BigInteger value) {
        this.numberOfSeats = value;
    }

    // These is-prefixed getters return the Boolean wrapper, so callers must check for null before
    // unboxing, since an absent element leaves the field null.
    public Boolean isIs24Hour() {
        return is24Hour;
    }

    public void setIs24Hour(Boolean value) {
        this.is24Hour = value;
    }

    public Boolean isCanCrossDayBoundary() {
        return canCrossDayBoundary;
    }

    public void setCanCrossDayBoundary(Boolean value) {
        this.canCrossDayBoundary = value;
    }

    public ParentIDMap getParentIDMap() {
        return parentIDMap;
    }

    public void setParentIDMap(ParentIDMap value) {
        this.parentIDMap = value;
    }

    public Boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean value) {
        this.isDeleted = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public Boolean isUsedInEval() {
        return usedInEval;
    }

    public void setUsedInEval(Boolean value) {
        this.usedInEval = value;
    }

    public OrganizationQM getOrganizationQM() {
        return organizationQM;
    }

    public void setOrganizationQM(OrganizationQM value) {
        this.organizationQM = value;
    }
}
