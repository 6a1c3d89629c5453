package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Use this object to create or update additional information for an employee: ten user data fields, five date fields and a
 * description.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"user1", "user2", "user3", "user4", "user5", "user6", "user7", "user8", "user9", "user10", "date1",
        "date2", "date3", "date4", "date5", "description"})
@XmlRootElement(name = "EmployeeUserProperty")
public class EmployeeUserProperty {

    /**
     * Specifies the EmployeeUserProperty object for user data #1.
     */
    @XmlElement(name = "User1")
    protected String user1;

    /**
     * Specifies the EmployeeUserProperty object for user data #2.
     */
    @XmlElement(name = "User2")
    protected String user2;

    /**
     * Specifies the optional EmployeeUserProperty object for user data #3.
     */
    @XmlElement(name = "User3")
    protected String user3;

    /**
     * Specifies the EmployeeUserProperty object for user data #4.
     */
    @XmlElement(name = "User4")
    protected String user4;

    /**
     * Specifies the EmployeeUserProperty object for user data #5.
     */
    @XmlElement(name = "User5")
    protected String user5;

    /**
     * Specifies the EmployeeUserProperty object for user data #6.
     */
    @XmlElement(name = "User6")
    protected String user6;

    /**
     * Specifies the optional EmployeeUserProperty object for user data #7.
     */
    @XmlElement(name = "User7")
    protected String user7;

    /**
     * Specifies the EmployeeUserProperty object for user data #8.
     */
    @XmlElement(name = "User8")
    protected String user8;

    /**
     * Specifies the EmployeeUserProperty object for user data #9.
     */
    @XmlElement(name = "User9")
    protected String user9;

    /**
     * Specifies the EmployeeUserProperty object for user data #10.
     */
    @XmlElement(name = "User10")
    protected String user10;

    /**
     * Specifies the EmployeeUserProperty object for date data #1.
     */
    @XmlElement(name = "Date1")
    protected String date1;

    /**
     * Specifies the EmployeeUserProperty object for date data #2.
     */
    @XmlElement(name = "Date2")
    protected String date2;

    /**
     * Specifies the EmployeeUserProperty object for date data #3.
     */
    @XmlElement(name = "Date3")
    protected String date3;

    /**
     * Specifies the EmployeeUserProperty object for date data #4.
     */
    @XmlElement(name = "Date4")
    protected String date4;

    /**
     * Specifies the EmployeeUserProperty object for date data #5.
     */
    @XmlElement(name = "Date5")
    protected String date5;

    /**
     * Specifies the EmployeeUserProperty object description.
     */
    @XmlElement(name = "Description")
    protected String description;

    /**
     * Gets the value of the user1 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser1() {
        // Null means the User1 element was absent; an empty string would instead write an empty
        // element.
        return user1;
    }

    /**
     * Sets the value of the user1 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser1(String value) {
        // Null omits the User1 element from the output.
        user1 = value;
    }

    /**
     * Gets the value of the user2 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser2() {
        // Null when the User2 element was absent.
        return user2;
    }

    /**
     * Sets the value of the user2 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser2(String value) {
        // Null omits the User2 element.
        user2 = value;
    }

    /**
     * Gets the value of the user3 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser3() {
        // Null when the User3 element was absent.
        return user3;
    }

    /**
     * Sets the value of the user3 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser3(String value) {
        // Null omits the User3 element.
        user3 = value;
    }

    /**
     * Gets the value of the user4 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser4() {
        // Null when the User4 element was absent.
        return user4;
    }

    /**
     * Sets the value of the user4 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser4(String value) {
        // Null omits the User4 element.
        user4 = value;
    }

    /**
     * Gets the value of the user5 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser5() {
        // Null when the User5 element was absent.
        return user5;
    }

    /**
     * Sets the value of the user5 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser5(String value) {
        // Null omits the User5 element.
        user5 = value;
    }

    /**
     * Gets the value of the user6 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser6() {
        // Null when the User6 element was absent.
        return user6;
    }

    /**
     * Sets the value of the user6 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser6(String value) {
        // Null omits the User6 element.
        user6 = value;
    }

    /**
     * Gets the value of the user7 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser7() {
        // Null when the User7 element was absent.
        return user7;
    }

    /**
     * Sets the value of the user7 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser7(String value) {
        // Null omits the User7 element.
        user7 = value;
    }

    /**
     * Gets the value of the user8 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser8() {
        // Null when the User8 element was absent.
        return user8;
    }

    /**
     * Sets the value of the user8 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser8(String value) {
        // Null omits the User8 element.
        user8 = value;
    }

    /**
     * Gets the value of the user9 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser9() {
        // Null when the User9 element was absent.
        return user9;
    }

    /**
     * Sets the value of the user9 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser9(String value) {
        // Null omits the User9 element.
        user9 = value;
    }

    /**
     * Gets the value of the user10 property.
     *
     * @return possible object is {@link String }
     */
    public String getUser10() {
        // Null when the User10 element was absent.
        return user10;
    }

    /**
     * Sets the value of the user10 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setUser10(String value) {
        // Null omits the User10 element.
        user10 = value;
    }

    /**
     * Gets the value of the date1 property.
     *
     * @return possible object is {@link String }
     */
    public String getDate1() {
        // The date is held as plain text, so no date format is checked on read or write.
        return date1;
    }

    /**
     * Sets the value of the date1 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDate1(String value) {
        // Any string is accepted here; any date format must be enforced by the caller.
        date1 = value;
    }

    /**
     * Gets the value of the date2 property.
     *
     * @return possible object is {@link String }
     */
    public String getDate2() {
        // Unparsed text, as with Date1.
        return date2;
    }

    /**
     * Sets the value of the date2 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDate2(String value) {
        // Any string is accepted; null omits the Date2 element.
        date2 = value;
    }

    /**
     * Gets the value of the date3 property.
     *
     * @return possible object is {@link String }
     */
    public String getDate3() {
        // Unparsed text, as with Date1.
        return date3;
    }

    /**
     * Sets the value of the date3 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDate3(String value) {
        // Any string is accepted; null omits the Date3 element.
        date3 = value;
    }

    /**
     * Gets the value of the date4 property.
     *
     * @return possible object is {@link String }
     */
    public String getDate4() {
        // Unparsed text, as with Date1.
        return date4;
    }

    /**
     * Sets the value of the date4 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDate4(String value) {
        // Any string is accepted; null omits the Date4 element.
        date4 = value;
    }

    /**
     * Gets the value of the date5 property.
     *
     * @return possible object is {@link String }
     */
    public String getDate5() {
        // Unparsed text, as with Date1.
        return date5;
    }

    /**
     * Sets the value of the date5 property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDate5(String value) {
        // Any string is accepted; null omits the Date5 element.
        date5 = value;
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

}
