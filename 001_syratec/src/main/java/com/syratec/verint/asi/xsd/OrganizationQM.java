/*
 * Holds two optional Double values and two repeatable child lists, EmployeeCCD and EmployeeFilter,
 * written in that order; Organization nests it as its OrganizationQM element.
 */
package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"audioRecPCT", "screenRecPCT", "employeeCCD", "employeeFilter"})
@XmlRootElement(name = "OrganizationQM")
public class OrganizationQM {

    // Double wrappers keep an absent value null; no range is checked here, so any double, negative
    // ones included, is stored exactly as given.
    @XmlElement(name = "AudioRecPCT")
    protected Double audioRecPCT;

    @XmlElement(name = "ScreenRecPCT")
    protected Double screenRecPCT;

    @XmlElement(name = "EmployeeCCD")
    protected List<EmployeeCCD> employeeCCD;

    @XmlElement(name = "EmployeeFilter")
    protected List<EmployeeFilter> employeeFilter;

    public Double getAudioRecPCT() {
        return audioRecPCT;
    }

    public void setAudioRecPCT(Double value) {
        this.audioRecPCT = value;
    }

    public Double getScreenRecPCT() {
        return screenRecPCT;
    }

    public void setScreenRecPCT(Double value) {
        this.screenRecPCT = value;
    }

    // Both list getters create their list on first call and return it live, so entries are added
    // through the returned list rather than through a setter.
    public List<EmployeeCCD> getEmployeeCCD() {
        if (employeeCCD == null) {
            employeeCCD = new ArrayList<>();
        }
        return this.employeeCCD;
    }

    public List<EmployeeFilter> getEmployeeFilter() {
        if (employeeFilter == null) {
            employeeFilter = new ArrayList<>();
        }
        return this.employeeFilter;
    }
}
