/*
 * Mutable, lightweight description of a CRM field: id, name, field type, view type, data type and
 * restrictions. The constructor routes the three type values through their setters, and these
 * replace null with defaults (SHORT view, SYSTEM field type, STRING data type). Whether a value
 * arrives at construction or later through a setter, those three fields therefore end up non-null.
 * getMappedContentType returns null, and toString is written by hand over the getters.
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

import static com.syratec.inf.interfaces.CRMFieldDataType.STRING;
import static com.syratec.inf.interfaces.CRMFieldType.SYSTEM;
import static com.syratec.inf.interfaces.CRMFieldViewType.SHORT;

public class AgentCRMFieldInfoLight implements CRMFieldInfoBase, NamedIdObject<Long> {

    protected Long id;
    protected String name;
    protected CRMFieldType fieldType;
    /**
     * This initializer runs before the constructor body, but the constructor then overwrites the
     * value through setViewType.
     */
    protected CRMFieldViewType viewType = SHORT;
    protected CRMFieldDataType dataType;
    protected Collection<CRMFieldRestrictionValue> restrictions;

    @SuppressWarnings("unused")
    public AgentCRMFieldInfoLight(String name, Long id) {
        // Shorthand for a field known only by name and id: view type SHORT, a null field type that
        // setFieldType turns into SYSTEM, data type STRING and an empty, modifiable restriction
        // list.
        this(name, id, SHORT, null, STRING, new ArrayList<CRMFieldRestrictionValue>());
    }

    public AgentCRMFieldInfoLight(final String name,
                                  final Long id,
                                  final CRMFieldViewType viewType,
                                  final CRMFieldType fieldType,
                                  final CRMFieldDataType dataType,
                                  final Collection<CRMFieldRestrictionValue> fr) {
        this.id = id;
        this.name = name;
        this.setViewType(viewType);
        this.setFieldType(fieldType);
        this.setDataType(dataType);
        // Restrictions, unlike the type values, get no default, so a null passed here is stored as
        // is and getRestrictions returns null.
        this.setRestrictions(fr);
    }

    public Collection<CRMFieldRestrictionValue> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Collection<CRMFieldRestrictionValue> restrictions) {
        this.restrictions = restrictions;
    }

    public CRMFieldViewType getViewType() {
        return viewType;
    }

    public void setViewType(CRMFieldViewType viewType) {
        this.viewType = viewType == null ? SHORT : viewType;
    }

    public CRMFieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(CRMFieldType fieldType) {
        // Reassigns the parameter before storing it; for example, setFieldType(null) leaves
        // fieldType as SYSTEM.
        if (fieldType == null) {
            fieldType = SYSTEM;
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

    public CrmMappedContentType getMappedContentType() {
        return null;
    }

    public CRMFieldDataType getDataType() {
        return this.dataType;
    }

    public void setDataType(CRMFieldDataType dataType) {
        if (dataType != null) {
            this.dataType = dataType;
        } else {
            this.dataType = STRING;
        }
    }

    @Override
    public String toString() {
        return "AgentCRMFieldInfoLight(" + "id=" + getId() + ", name=" + getName() + ", fieldType=" + getFieldType() + ", viewType=" + getViewType() + ", dataType=" + getDataType() + ", restrictions=" + getRestrictions() + ")";
    }
}
