/*
 * Holds one sort key for a System Info lookup, which is the attribute to order by and its
 * direction, and is mapped to XML by its fields.
 */
package com.syratec.ivr.modules.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A key of the order of the records a System Info lookup finds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemInfoSortParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The attribute to order by; it may stay null and then prints as null in toString.
     */
    public SystemInfoModuleData.SystemInfoAttr field;

    /**
     * Ascending unless set otherwise; the no-argument constructor leaves it true.
     */
    public boolean ascend = true;

    public SystemInfoSortParam() {
    }

    public SystemInfoSortParam(SystemInfoModuleData.SystemInfoAttr field, boolean ascend) {
        this.field = field;
        this.ascend = ascend;
    }

    @Override
    public String toString() {
        // Example: an attribute X with ascend false prints as X DESC.
        return field + (ascend ? " ASC" : " DESC");
    }
}
