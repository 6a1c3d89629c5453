/*
 * Wraps a single required IDMap inside a ParentIDMap element, so Organization's parentIDMap field
 * reuses the same IDMap type that it uses for its own idMap.
 */
package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"idMap"})
@XmlRootElement(name = "ParentIDMap")
public class ParentIDMap {

    @XmlElement(name = "IDMap", required = true)
    protected IDMap idMap;

    public IDMap getIDMap() {
        return idMap;
    }

    public void setIDMap(IDMap value) {
        this.idMap = value;
    }
}
