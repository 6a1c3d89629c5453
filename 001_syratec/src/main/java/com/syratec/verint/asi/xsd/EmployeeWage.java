package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>This object contains the wage of an employee and the date it takes effect.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"wage", "startDate"})
@XmlRootElement(name = "EmployeeWage")
public class EmployeeWage {

    /**
     * Indicates the wage.
     */
    @XmlElement(name = "Wage")
    protected double wage;

    /**
     * Specifies when the wage is effective.
     */
    @XmlElement(name = "StartDate", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDate;

    /**
     * Gets the value of the wage property.
     */
    public double getWage() {
        // A primitive, so a missing Wage element reads as 0.0 and cannot be told apart from a real
        // zero wage.
        return wage;
    }

    /**
     * Sets the value of the wage property.
     */
    public void setWage(double value) {
        // Always marshalled, even when it was never set.
        wage = value;
    }

    /**
     * Gets the value of the startDate property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStartDate() {
        // Returns the stored calendar itself; changes made to it affect this object.
        return startDate;
    }

    /**
     * Sets the value of the startDate property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setStartDate(XMLGregorianCalendar value) {
        // Null leaves out the required StartDate element.
        startDate = value;
    }

}
