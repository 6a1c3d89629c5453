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
 * Quality monitoring settings of an employee.
 * <p>
 * 1 AudioRecPCT: the percentage of agent calls to record.
 * <p>
 * 2 ScreenRecPCT: the percentage of agent screen activity to record.
 * <p>
 * 3 IsAgent: identifies the employee as an agent to the recording system.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"audioRecPCT", "screenRecPCT", "isAgent", "employeeCCD", "employeeFilter"})
@XmlRootElement(name = "EmployeeQM")
public class EmployeeQM {

    /**
     * Represents the percent of audio recorded for this agent.
     */
    @XmlElement(name = "AudioRecPCT")
    protected Double audioRecPCT;

    /**
     * Represents the percent of screen recorded for this agent.
     */
    @XmlElement(name = "ScreenRecPCT")
    protected Double screenRecPCT;

    /**
     * Marks whether the current employee is an agent.
     */
    @XmlElement(name = "IsAgent")
    protected Boolean isAgent;

    /**
     * The CCD objects associated with this employee.
     */
    @XmlElement(name = "EmployeeCCD")
    protected List<EmployeeCCD> employeeCCD;

    /**
     * The filter objects associated with this employee.
     */
    @XmlElement(name = "EmployeeFilter")
    protected List<EmployeeFilter> employeeFilter;

    /**
     * Gets the value of the audioRecPCT property.
     *
     * @return possible object is {@link Double }
     */
    public Double getAudioRecPCT() {
        // Null means the AudioRecPCT element was absent from the XML, which is distinct from a
        // recorded share of zero.
        return audioRecPCT;
    }

    /**
     * Sets the value of the audioRecPCT property.
     *
     * @param value allowed object is {@link Double }
     */
    public void setAudioRecPCT(Double value) {
        // Passing null drops the AudioRecPCT element on marshalling; no range check is made here,
        // so a bound on the percentage must be enforced by the caller.
        audioRecPCT = value;
    }

    /**
     * Gets the value of the screenRecPCT property.
     *
     * @return possible object is {@link Double }
     */
    public Double getScreenRecPCT() {
        // Null means the ScreenRecPCT element was absent, not that screen recording is zero.
        return screenRecPCT;
    }

    /**
     * Sets the value of the screenRecPCT property.
     *
     * @param value allowed object is {@link Double }
     */
    public void setScreenRecPCT(Double value) {
        // No range check is made here; null omits the ScreenRecPCT element from the output.
        screenRecPCT = value;
    }

    /**
     * Gets the value of the isAgent property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isIsAgent() {
        // Returns the boxed value, so a caller that unboxes it directly throws a
        // NullPointerException when the IsAgent element was absent.
        return isAgent;
    }

    /**
     * Sets the value of the isAgent property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setIsAgent(Boolean value) {
        // Null omits the IsAgent element rather than writing false.
        isAgent = value;
    }

    /**
     * Gets the value of the employeeCCD property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the employeeCCD property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getEmployeeCCD().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link EmployeeCCD }
     */
    public List<EmployeeCCD> getEmployeeCCD() {
        // The list is created on first access, so an employee with no EmployeeCCD elements yields
        // an empty list and never null to callers.
        if (employeeCCD == null) {
            employeeCCD = new ArrayList<>();
        }
        return employeeCCD;
    }

    /**
     * Gets the value of the employeeFilter property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list
     * will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the employeeFilter property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getEmployeeFilter().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link EmployeeFilter }
     */
    public List<EmployeeFilter> getEmployeeFilter() {
        // Created lazily like the CCD list, so callers may add filters without a null check.
        if (employeeFilter == null) {
            employeeFilter = new ArrayList<>();
        }
        return employeeFilter;
    }

}
