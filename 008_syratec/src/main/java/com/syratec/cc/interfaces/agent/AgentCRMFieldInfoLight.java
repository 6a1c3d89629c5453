/*
 * Describes a CRM field by its id and name, plus view type, field type, data type and a collection
 * of restriction values, and exposes them through the shared field-info and named-id interfaces.
 * The full constructor goes through the setters, so a null view, field or data type is replaced by
 * a default when the object is built. A later setter call replaces it the same way.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoBase;
import com.syratec.inf.interfaces.CRMFieldType;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.ArrayList;
import java.util.Collection;

public class AgentCRMFieldInfoLight implements CRMFieldInfoBase, NamedIdObject<Long> {
    protected Long id;
    protected String name;
    protected CRMFieldType fieldType;
    protected CRMFieldViewType viewType = CRMFieldViewType.SHORT;
    protected CRMFieldDataType dataType;
    protected Collection<CRMFieldRestrictionValue> restrictions;

    /**
     * Builds a plain string field. The null field type passed on is turned into SYSTEM by
     * setFieldType, and the restrictions start as an empty mutable list.
     */
    public AgentCRMFieldInfoLight(String fieldName, Long fieldId) {
        this(fieldName, fieldId,  CRMFieldViewType.SHORT, null, CRMFieldDataType.STRING, new ArrayList<CRMFieldRestrictionValue>());
    }
    
    public AgentCRMFieldInfoLight(String name, Long id, CRMFieldViewType viewType, CRMFieldType crmFieldType, CRMFieldDataType dataType, Collection<CRMFieldRestrictionValue> restrictions) {
        this.id = id;
    	this.name = name;

        // The setters run after id and name are set so that their null defaults apply to
        // constructor arguments as well.
        setViewType(viewType);
        setFieldType(crmFieldType);
        setDataType(dataType);
        setRestrictions(restrictions);
	}

    @Override
    public Collection<CRMFieldRestrictionValue> getRestrictions() {
        return restrictions;
    }

    /**
     * Unlike the other setters, this one stores the collection as given, with no default, so a
     * null argument leaves getRestrictions returning null.
     */
    public void setRestrictions(Collection<CRMFieldRestrictionValue> restrictions) {
        this.restrictions = restrictions;
    }

    @Override
    public CRMFieldViewType getViewType() {
        return viewType;
    }

    public void setViewType(CRMFieldViewType viewType) {
        // A null view type falls back to SHORT, the same value as the field initializer, which the
        // constructor overwrites in any case.
        this.viewType = viewType == null ? CRMFieldViewType.SHORT : viewType;
    }

    @Override
    public CRMFieldType getFieldType() {
        return fieldType;
    }

    /**
     * The parameter itself is reassigned, so a null argument stores SYSTEM. For example, the
     * two-argument constructor yields fieldType SYSTEM.
     */
    public void setFieldType(CRMFieldType fieldType) {
        if (fieldType == null) {
            fieldType = CRMFieldType.SYSTEM;
        }
        this.fieldType = fieldType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getId() {
        return id;
    }


    @Override
    public CrmMappedContentType getMappedContentType() {
        // No mapped content type is ever attached to these field descriptions, so callers always
        // receive null here.
        return null;
    }

    @Override
    public CRMFieldDataType getDataType() {    
        return dataType;
    }

    /**
     * A null data type is stored as STRING, so getDataType never returns null once the object is
     * built.
     */
    public void setDataType(CRMFieldDataType dataType) {
        if (dataType != null) {
            this.dataType = dataType;
        } else {
            this.dataType = CRMFieldDataType.STRING;    
        }        
    }

    @Override
    public String toString() {
        return "AgentCRMFieldInfoLight(id=" + this.getId() + ", name=" + this.getName() + ", fieldType=" + this.getFieldType() + ", viewType=" + this.getViewType() + ", dataType=" + this.getDataType() + ", restrictions=" + this.getRestrictions() + ")";
    }
	
}
