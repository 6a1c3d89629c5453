package com.syratec.verint.asi.xsd;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}IDMap" minOccurs="0"/>
 *         &lt;element ref="{}FirstName" minOccurs="0"/>
 *         &lt;element ref="{}LastName" minOccurs="0"/>
 *         &lt;element ref="{}StartDate" minOccurs="0"/>
 *         &lt;element ref="{}IsSupervisor" minOccurs="0"/>
 *         &lt;element ref="{}MiddleInitial" minOccurs="0"/>
 *         &lt;element ref="{}Suffix" minOccurs="0"/>
 *         &lt;element ref="{}SocialSecurity" minOccurs="0"/>
 *         &lt;element ref="{}BirthDay" minOccurs="0"/>
 *         &lt;element ref="{}EndDate" minOccurs="0"/>
 *         &lt;element ref="{}Badge" minOccurs="0"/>
 *         &lt;element ref="{}Rank" minOccurs="0"/>
 *         &lt;element ref="{}EmployeeNumber" minOccurs="0"/>
 *         &lt;element ref="{}EmployeeCallCenter" minOccurs="0"/>
 *         &lt;element ref="{}MinPaidHours" minOccurs="0"/>
 *         &lt;element ref="{}MaxPaidHours" minOccurs="0"/>
 *         &lt;element ref="{}IsTeamLead" minOccurs="0"/>
 *         &lt;element ref="{}TeamLead" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}UserName" minOccurs="0"/>
 *         &lt;element ref="{}IsDeleted" minOccurs="0"/>
 *         &lt;element ref="{}EmployeeType" minOccurs="0"/>
 *         &lt;element ref="{}DisplayName" minOccurs="0"/>
 *         &lt;element ref="{}Description" minOccurs="0"/>
 *         &lt;element ref="{}AdditionalInfo" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "idMap",
    "firstName",
    "lastName",
    "startDate",
    "isSupervisor",
    "middleInitial",
    "suffix",
    "socialSecurity",
    "birthDay",
    "endDate",
    "badge",
    "rank",
    "employeeNumber",
    "employeeCallCenter",
    "minPaidHours",
    "maxPaidHours",
    "isTeamLead",
    "teamLead",
    "userName",
    "isDeleted",
    "employeeType",
    "displayName",
    "description",
    "additionalInfo"
})
@XmlRootElement(name = "Employee")
public class Employee {

    // Element names are matched case-sensitively against the XML, so IDMap must keep this exact
    // spelling even though the Java field is idMap. Every element in this class is optional
    // (minOccurs 0), so any field may be null after unmarshalling.
    @XmlElement(name = "IDMap")
    protected IDMap idMap;
    @XmlElement(name = "FirstName")
    protected String firstName;
    @XmlElement(name = "LastName")
    protected String lastName;
    // StartDate, BirthDay and EndDate are mapped as xs:dateTime. XMLGregorianCalendar keeps a
    // timezone only if the input carried one, so callers should not assume one is present.
    @XmlElement(name = "StartDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDate;
    // The Boolean wrappers keep three states: null means the element was absent, which is not the
    // same as false. Unboxing them without a null check throws NullPointerException.
    @XmlElement(name = "IsSupervisor")
    protected Boolean isSupervisor;
    @XmlElement(name = "MiddleInitial")
    protected String middleInitial;
    @XmlElement(name = "Suffix")
    protected String suffix;
    @XmlElement(name = "SocialSecurity")
    protected String socialSecurity;
    @XmlElement(name = "BirthDay")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar birthDay;
    @XmlElement(name = "EndDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDate;
    @XmlElement(name = "Badge")
    protected String badge;
    // Rank is a BigInteger, so the value has no fixed upper bound. Narrowing it to int or long can
    // overflow.
    @XmlElement(name = "Rank")
    protected BigInteger rank;
    @XmlElement(name = "EmployeeNumber")
    protected String employeeNumber;
    @XmlElement(name = "EmployeeCallCenter")
    protected String employeeCallCenter;
    // MinPaidHours and MaxPaidHours are separate optional Doubles. Nothing in this class checks
    // that min is not above max.
    @XmlElement(name = "MinPaidHours")
    protected Double minPaidHours;
    @XmlElement(name = "MaxPaidHours")
    protected Double maxPaidHours;
    @XmlElement(name = "IsTeamLead")
    protected Boolean isTeamLead;
    // TeamLead repeats without bound, so it is mapped to a list. The list stays null until first
    // accessed through getTeamLead.
    @XmlElement(name = "TeamLead")
    protected List<TeamLead> teamLead;
    @XmlElement(name = "UserName")
    protected String userName;
    @XmlElement(name = "IsDeleted")
    protected Boolean isDeleted;
    @XmlElement(name = "EmployeeType")
    protected String employeeType;
    @XmlElement(name = "DisplayName")
    protected String displayName;
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "AdditionalInfo")
    protected AdditionalInfo additionalInfo;

    /**
     * Gets the value of the idMap property.
     * 
     * @return
     *     possible object is
     *     {@link IDMap }
     *     
     */
    public IDMap getIDMap() {
        return idMap;
    }

    /**
     * Sets the value of the idMap property.
     * 
     * @param value
     *     allowed object is
     *     {@link IDMap }
     *     
     */
    public void setIDMap(IDMap value) {
        this.idMap = value;
    }

    /**
     * Gets the value of the firstName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstName(String value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the lastName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLastName(String value) {
        this.lastName = value;
    }

    /**
     * Gets the value of the startDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDate() {
        return startDate;
    }

    /**
     * Sets the value of the startDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartDate(XMLGregorianCalendar value) {
        this.startDate = value;
    }

    /**
     * Gets the value of the isSupervisor property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsSupervisor() {
        return isSupervisor;
    }

    /**
     * Sets the value of the isSupervisor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsSupervisor(Boolean value) {
        this.isSupervisor = value;
    }

    /**
     * Gets the value of the middleInitial property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMiddleInitial() {
        return middleInitial;
    }

    /**
     * Sets the value of the middleInitial property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMiddleInitial(String value) {
        this.middleInitial = value;
    }

    /**
     * Gets the value of the suffix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Sets the value of the suffix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSuffix(String value) {
        this.suffix = value;
    }

    /**
     * Gets the value of the socialSecurity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSocialSecurity() {
        return socialSecurity;
    }

    /**
     * Sets the value of the socialSecurity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSocialSecurity(String value) {
        this.socialSecurity = value;
    }

    /**
     * Gets the value of the birthDay property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getBirthDay() {
        return birthDay;
    }

    /**
     * Sets the value of the birthDay property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setBirthDay(XMLGregorianCalendar value) {
        this.birthDay = value;
    }

    /**
     * Gets the value of the endDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    /**
     * Sets the value of the endDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    /**
     * Gets the value of the badge property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBadge() {
        return badge;
    }

    /**
     * Sets the value of the badge property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBadge(String value) {
        this.badge = value;
    }

    /**
     * Gets the value of the rank property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getRank() {
        return rank;
    }

    /**
     * Sets the value of the rank property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setRank(BigInteger value) {
        this.rank = value;
    }

    /**
     * Gets the value of the employeeNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmployeeNumber() {
        return employeeNumber;
    }

    /**
     * Sets the value of the employeeNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmployeeNumber(String value) {
        this.employeeNumber = value;
    }

    /**
     * Gets the value of the employeeCallCenter property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmployeeCallCenter() {
        return employeeCallCenter;
    }

    /**
     * Sets the value of the employeeCallCenter property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmployeeCallCenter(String value) {
        this.employeeCallCenter = value;
    }

    /**
     * Gets the value of the minPaidHours property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getMinPaidHours() {
        return minPaidHours;
    }

    /**
     * Sets the value of the minPaidHours property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setMinPaidHours(Double value) {
        this.minPaidHours = value;
    }

    /**
     * Gets the value of the maxPaidHours property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getMaxPaidHours() {
        return maxPaidHours;
    }

    /**
     * Sets the value of the maxPaidHours property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setMaxPaidHours(Double value) {
        this.maxPaidHours = value;
    }

    /**
     * Gets the value of the isTeamLead property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsTeamLead() {
        return isTeamLead;
    }

    /**
     * Sets the value of the isTeamLead property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsTeamLead(Boolean value) {
        this.isTeamLead = value;
    }

    /**
     * Gets the value of the teamLead property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the teamLead property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTeamLead().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TeamLead }
     * 
     * 
     */
    public List<TeamLead> getTeamLead() {
        // Created lazily, so a caller always gets a non-null list. An absent TeamLead element and
        // an empty list look the same to callers.
        if (teamLead == null) {
            teamLead = new ArrayList<TeamLead>();
        }
        // This is the live backing list. Changes made through it go straight into this object and
        // into whatever is marshalled next.
        return this.teamLead;
    }

    /**
     * Gets the value of the userName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the value of the userName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Gets the value of the isDeleted property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsDeleted() {
        return isDeleted;
    }

    /**
     * Sets the value of the isDeleted property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsDeleted(Boolean value) {
        this.isDeleted = value;
    }

    /**
     * Gets the value of the employeeType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmployeeType() {
        return employeeType;
    }

    /**
     * Sets the value of the employeeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmployeeType(String value) {
        this.employeeType = value;
    }

    /**
     * Gets the value of the displayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the additionalInfo property.
     * 
     * @return
     *     possible object is
     *     {@link AdditionalInfo }
     *     
     */
    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Sets the value of the additionalInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdditionalInfo }
     *     
     */
    public void setAdditionalInfo(AdditionalInfo value) {
        this.additionalInfo = value;
    }

}
