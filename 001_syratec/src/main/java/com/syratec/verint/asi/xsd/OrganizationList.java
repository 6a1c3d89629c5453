/*
 * Wraps a batch of Organization entries together with one SyncMethod element, which propOrder
 * writes before them.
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
@XmlType(name = "", propOrder = {"syncMethod", "organization"})
@XmlRootElement(name = "OrganizationList")
public class OrganizationList {

    @XmlElement(name = "SyncMethod", required = true)
    protected SyncMethod syncMethod;

    @XmlElement(name = "Organization", required = true)
    protected List<Organization> organization;

    public SyncMethod getSyncMethod() {
        return syncMethod;
    }

    public void setSyncMethod(SyncMethod value) {
        this.syncMethod = value;
    }

    // No setter exists: the list is created on first call and returned live, so callers add
    // entries to it directly; an empty list writes no Organization elements even though the
    // element is marked required.
    public List<Organization> getOrganization() {
        if (organization == null) {
            organization = new ArrayList<>();
        }
        return this.organization;
    }
}
