/*
 * Holds a field name and the total-row function applied to it, as a JAXB-mapped bean. The
 * package-private no-argument constructor and the setters let JAXB build instances. The copy
 * constructor makes a shallow copy that shares the same function reference.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.TotalRowFunction;

import javax.xml.bind.annotation.XmlType;

@XmlType
public class SummaryFieldInfo {
    private String fieldName;
    private TotalRowFunction summaryFunction;
   
    SummaryFieldInfo() {
    }
    
    public SummaryFieldInfo(String fieldName, TotalRowFunction summaryFunction) {
        this.fieldName = fieldName;
        this.summaryFunction = summaryFunction;
    }
    
    public SummaryFieldInfo(SummaryFieldInfo v) {
        this.fieldName = v.fieldName;
        this.summaryFunction = v.summaryFunction;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String name) {
        this.fieldName = name;
    }

    public TotalRowFunction getSummaryFunction() {
        return summaryFunction;
    }

    public void setSummaryFunction(TotalRowFunction summaryFunction) {
        this.summaryFunction = summaryFunction;
    }
    
    
    
}
