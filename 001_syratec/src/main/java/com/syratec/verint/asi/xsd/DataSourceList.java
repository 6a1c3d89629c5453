package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "syncMethod",
    "dataSource"
})
@XmlRootElement(name = "DataSourceList")
public class DataSourceList {

    // Required element; marshalling writes whatever value is set, including null.
    @XmlElement(name = "SyncMethod", required = true)
    protected SyncMethod syncMethod;
    // Required repeating element; the list is created lazily by its getter.
    @XmlElement(name = "DataSource", required = true)
    protected List<DataSource> dataSource;

    /**
     * Gets the value of the syncMethod property.
     * 
     * @return
     *     possible object is
     *     {@link SyncMethod }
     *     
     */
    public SyncMethod getSyncMethod() {
        return syncMethod;
    }

    /**
     * Sets the value of the syncMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link SyncMethod }
     *     
     */
    public void setSyncMethod(SyncMethod value) {
        this.syncMethod = value;
    }

    /**
     * Gets the value of the dataSource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataSource property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDataSource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataSource }
     * 
     * 
     */
    public List<DataSource> getDataSource() {
        // Created on first access, so the getter never returns null and additions go straight into
        // this object.
        if (dataSource == null) {
            dataSource = new ArrayList<>();
        }
        return this.dataSource;
    }

}
