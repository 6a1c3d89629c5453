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
 * <p>The EmployeeTimeOff object identifies:
 * <ul>
 * <li>the employee's time-off activity (for example, Sick or Vacation) and the hours available to the employee for it</li>
 * <li>the balance and the yearly hours and accrual for the time-off activity</li>
 * </ul>
 * </p>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"activityName", "hoursPerDay", "hoursPerWeek", "currentBalance", "updateDate", "maxBalance",
        "maxCarryOver", "hoursPerYear"})
@XmlRootElement(name = "EmployeeTimeOff")
public class EmployeeTimeOff {

    /**
     * Indicates the type of time off. This parameter is mandatory.
     */
    @XmlElement(name = "ActivityName", required = true)
    protected String activityName;

    /**
     * Indicates the hours per day.
     */
    @XmlElement(name = "HoursPerDay")
    protected Double hoursPerDay;

    /**
     * Indicates the hours per week.
     */
    @XmlElement(name = "HoursPerWeek")
    protected Double hoursPerWeek;

    /**
     * Indicates the current balance.
     */
    @XmlElement(name = "CurrentBalance")
    protected Double currentBalance;

    /**
     * Indicates when the given information is updated.
     */
    @XmlElement(name = "UpdateDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updateDate;

    /**
     * The maximum balance.
     */
    @XmlElement(name = "MaxBalance")
    protected Double maxBalance;

    /**
     * The maximum carryover.
     */
    @XmlElement(name = "MaxCarryOver")
    protected Double maxCarryOver;

    /**
     * An amount of hours of time off for a specific year.
     */
    @XmlElement(name = "HoursPerYear")
    protected List<HoursPerYear> hoursPerYear;

    /**
     * Gets the value of the activityName property.
     *
     * @return possible object is {@link String }
     */
    public String getActivityName() {
        // Required element, but it is null on a new object until it is set.
        return activityName;
    }

    /**
     * Sets the value of the activityName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setActivityName(String value) {
        // Null leaves out the required ActivityName element.
        activityName = value;
    }

    /**
     * Gets the value of the hoursPerDay property.
     *
     * @return possible object is {@link Double }
     */
    public Double getHoursPerDay() {
        // Null means the HoursPerDay element was absent rather than zero hours.
        return hoursPerDay;
    }

    /**
     * Sets the value of the hoursPerDay property.
     *
     * @param value allowed object is {@link Double }
     */
    public void setHoursPerDay(Double value) {
        // No check ties this value to HoursPerWeek; each field is stored on its own.
        hoursPerDay = value;
    }

    /**
     * Gets the value of the hoursPerWeek property.
     *
     * @return possible object is {@link Double }
     */
    public Double getHoursPerWeek() {
        // Null when the HoursPerWeek element was absent.
        return hoursPerWeek;
    }

    /**
     * Sets the value of the hoursPerWeek property.
     *
     * @param value allowed object is {@link Double }
     */
    public void setHoursPerWeek(Double value) {
        // Null omits the HoursPerWeek element.
        hoursPerWeek = value;
    }

    /**
     * Gets the value of the currentBalance property.
     *
     * @return possible object is {@link Double }
     */
    public Double getCurrentBalance() {
        // Null when the CurrentBalance element was absent, which differs from a zero balance.
        return currentBalance;
    }

    /**
     * Sets the value of the currentBalance property.
     *
     * @param value allowed object is {@link Double }
     */
    public void setCurrentBalance(Double value) {
        // Not checked against MaxBalance; a value above it is stored as given.
        currentBalance = value;
    }

    /**
     * Gets the value of the updateDate property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getUpdateDate() {
        // Returns the stored calendar object itself, so changes made to it affect this object.
        return updateDate;
    }

    /**
     * Sets the value of the updateDate property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setUpdateDate(XMLGregorianCalendar value) {
        // Stores the reference without copying it; the value is written in the xsd dateTime form.
        updateDate = value;
    }

    /**
     * Gets the value of the maxBalance property.
     *
     * @return possible object is {@link Double }
     */
    public Double getMaxBalance() {
        // Null when the MaxBalance element was absent.
        return maxBalance;
    }

    /**
     * Sets the value of the maxBalance property.
     *
     * @param value allowed object is {@link Double }
     */
    public void setMaxBalance(Double value) {
        // Null omits the MaxBalance element.
        maxBalance = value;
    }

    /**
     * Gets the value of the maxCarryOver property.
     *
     * @return possible object is {@link Double }
     */
    public Double getMaxCarryOver() {
        // Null when the MaxCarryOver element was absent.
        return maxCarryOver;
    }

    /**
     * Sets the value of the maxCarryOver property.
     *
     * @param value allowed object is {@link Double }
     */
    public void setMaxCarryOver(Double value) {
        // Null omits the MaxCarryOver element.
        maxCarryOver = value;
    }

    /**
     * Gets the value of the hoursPerYear property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the hoursPerYear property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getHoursPerYear().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link HoursPerYear }
     */
    public List<HoursPerYear> getHoursPerYear() {
        // Lazily created; duplicate years are kept as separate entries in list order.
        if (hoursPerYear == null) {
            hoursPerYear = new ArrayList<>();
        }
        return hoursPerYear;
    }

    /**
     * <p>
     * Hours and accrual rate of the time-off activity for one year.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"hours", "year", "accrualRate"})
    public static class HoursPerYear {

        /**
         * Indicates the hours.
         */
        @XmlElement(name = "Hours")
        protected Double hours;

        /**
         * Indicates the year.
         */
        @XmlElement(name = "Year", required = true)
        protected BigInteger year;

        /**
         * Indicates the accrual rate.
         */
        @XmlElement(name = "AccrualRate")
        protected Double accrualRate;

        /**
         * Gets the value of the hours property.
         *
         * @return possible object is {@link Double }
         */
        public Double getHours() {
            // Null when the Hours element was absent.
            return hours;
        }

        /**
         * Sets the value of the hours property.
         *
         * @param value allowed object is {@link Double }
         */
        public void setHours(Double value) {
            // Null omits the Hours element.
            hours = value;
        }

        /**
         * Gets the value of the year property.
         *
         * @return possible object is {@link BigInteger }
         */
        public BigInteger getYear() {
            // Required element, but it is null until set; BigInteger places no bound on its size.
            return year;
        }

        /**
         * Sets the value of the year property.
         *
         * @param value allowed object is {@link BigInteger }
         */
        public void setYear(BigInteger value) {
            // Null leaves out the required Year element.
            year = value;
        }

        /**
         * Gets the value of the accrualRate property.
         *
         * @return possible object is {@link Double }
         */
        public Double getAccrualRate() {
            // Null when the AccrualRate element was absent.
            return accrualRate;
        }

        /**
         * Sets the value of the accrualRate property.
         *
         * @param value allowed object is {@link Double }
         */
        public void setAccrualRate(Double value) {
            // Null omits the AccrualRate element.
            accrualRate = value;
        }

    }

}
