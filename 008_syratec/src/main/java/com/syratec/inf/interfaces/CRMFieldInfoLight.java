/*
 * Holds the metadata of one CRM field (id, name, field type, view type, mapped content type, data
 * type and value restrictions) and keeps field type and mapping consistent through its setters.
 * Every constructor chains to the eight-argument one, which fills nulls with defaults by running
 * the setters in a fixed order. Equality and hashing cover the mutable fields, so changing one
 * after an instance is placed in a hash-based collection changes its hash.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.FieldSetType;
import com.syratec.util.FieldAppender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

// Lightweight field info object
public class CRMFieldInfoLight implements CRMFieldInfoBase, Serializable, NamedIdObject<Long> {

    /**
     * Marks an id with no stored counterpart; isPersisted compares against it, and the
     * one-argument constructor passes the same -1.
     */
    private static final long NOT_PERSISTED_ID = -1L;
    protected long id;
    protected String name;
    protected CRMFieldType fieldType;
    protected CRMFieldViewType viewType = CRMFieldViewType.SHORT;
    protected CrmMappedContentType mappedContentType;
    protected CRMFieldDataType dataType;
    protected Collection<CRMFieldRestrictionValue> restrictions;
    /**
     * Computed once in the constructor from the initial restrictions; setRestrictions does not
     * recompute it. Neither this nor isPermanent takes part in equals or hashCode.
     */
    private final FieldSetType fieldSetType;
    private final boolean isPermanent;


    /**
     * Gives id -1, so isPersisted returns false until setId assigns another value.
     */
    public CRMFieldInfoLight(String name) {
        this(name, (long) -1);
    }

    /**
     * Defaults are SHORT view, null field type and mapping (the setters turn these into SYSTEM and
     * NONE), STRING data, not permanent, and an empty mutable restrictions list.
     */
    public CRMFieldInfoLight(String name, long id) {
        this(
            name,
            id,
            CRMFieldViewType.SHORT,
            null,
            null,
            CRMFieldDataType.STRING,
            false, new ArrayList<>());
    }


    public CRMFieldInfoLight(
        String name, long id, CRMFieldViewType viewType, CRMFieldType fieldType,
        CrmMappedContentType mappedContentType,
        CRMFieldDataType dataType,  Collection<CRMFieldRestrictionValue> restrictions)
    {
        this(name, id, viewType, fieldType, mappedContentType, dataType, false, restrictions);
    }

    public CRMFieldInfoLight(
        String name, long id,  CRMFieldViewType viewType, CRMFieldType fieldType,
        CrmMappedContentType mappedContentType,
        CRMFieldDataType dataType, boolean isPermanent,  Collection<CRMFieldRestrictionValue> restrictions)
    {
        this.id = id;
        this.name = name;
        // Derived from the restrictions argument before that argument is stored by
        // setRestrictions.
        this.fieldSetType = FieldSetType.getFieldSetType(restrictions);
        this.isPermanent = isPermanent;
        setViewType(viewType);
        // setFieldType must run before setMappedContentType, which dereferences fieldType; it
        // turns a null type into SYSTEM. Example: a null fieldType with a non-NONE mapping becomes
        // SYSTEM and then throws IllegalArgumentException, while CUSTOM with a non-NONE mapping
        // ends as MAPPED.
        setFieldType(fieldType);
        setMappedContentType(mappedContentType);
        setDataType(dataType);
        setRestrictions(restrictions);
    }



    /**
     * Boxes the primitive id to satisfy NamedIdObject<Long>.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public FieldSetType getFieldSetType() {
        return fieldSetType;
    }

    @Override
    public CRMFieldType getFieldType() {
        return fieldType;
    }

    /**
     * A null type becomes SYSTEM. SYSTEM and CUSTOM reset the mapping to NONE; MAPPED leaves the
     * current mapping as it is, so setting MAPPED alone can leave the mapping at NONE.
     */
    public void setFieldType(CRMFieldType fieldType) {
        if (fieldType == null) {
            fieldType = CRMFieldType.SYSTEM;
        }
        this.fieldType = fieldType;
        if (fieldType.equals(CRMFieldType.SYSTEM) || fieldType.equals(CRMFieldType.CUSTOM)) {
            mappedContentType = CrmMappedContentType.NONE;
        }
    }

    @Override
    public CRMFieldViewType getViewType() {
        return viewType;
    }

    public void setViewType(CRMFieldViewType viewType) {
        this.viewType = viewType == null ? CRMFieldViewType.SHORT : viewType;
    }

    @Override
    public CrmMappedContentType getMappedContentType() {
        return mappedContentType;
    }

    /**
     * Turns null into NONE, rejects a real mapping on a SYSTEM field, then aligns the field type:
     * a NONE mapping turns MAPPED into CUSTOM, and any other mapping forces MAPPED.
     */
    public void setMappedContentType(CrmMappedContentType mappedContentType) {
        if (mappedContentType == null) {
            mappedContentType = CrmMappedContentType.NONE;
        }
        if (fieldType.equals(CRMFieldType.SYSTEM)
                && !CrmMappedContentType.isNone(mappedContentType))
        {
            throw new IllegalArgumentException(
                    "Field type is " + fieldType + ". Cannot set mapping to " + mappedContentType);
        }
        if(CrmMappedContentType.isNone(mappedContentType)) {
            if(fieldType.equals(CRMFieldType.MAPPED)) {
                setFieldType(CRMFieldType.CUSTOM);
            }
        } else {
            setFieldType(CRMFieldType.MAPPED);
        }
        this.mappedContentType = mappedContentType;
    }

    @Override
    public CRMFieldDataType getDataType() {
        return dataType;
    }

    /**
     * Null falls back to STRING, so getDataType never returns null after construction.
     */
    public void setDataType(CRMFieldDataType dataType) {
        if (dataType != null){
            this.dataType = dataType;
        } else {
            this.dataType = CRMFieldDataType.STRING;
        }
    }

    @Override
    public Collection<CRMFieldRestrictionValue> getRestrictions() {
        return restrictions;
    }

    /**
     * Stores the given collection itself, not a copy, and leaves fieldSetType unchanged.
     */
    public void setRestrictions(Collection<CRMFieldRestrictionValue> restrictions) {
        this.restrictions = restrictions;
    }

    public boolean isPersisted() {
        return id != NOT_PERSISTED_ID;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }

    /**
     * Combines the same seven fields that equals compares, using the usual multiply-by-31 scheme.
     * The long id is folded to an int by XOR-ing its high and low 32 bits; for example, id 5
     * contributes 5.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
        result = prime * result + ((fieldType == null) ? 0 : fieldType.hashCode());
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((mappedContentType == null) ? 0 : mappedContentType.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((restrictions == null) ? 0 : restrictions.hashCode());
        result = prime * result + ((viewType == null) ? 0 : viewType.hashCode());
        return result;
    }

    /**
     * Uses getClass, so a subclass instance is never equal to a plain CRMFieldInfoLight.
     * Restrictions are compared with the collection's own equals, so for lists the element order
     * counts.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CRMFieldInfoLight other = (CRMFieldInfoLight) obj;
        if (dataType == null) {
            if (other.dataType != null) {
                return false;
            }
        } else if (!dataType.equals(other.dataType)) {
            return false;
        }
        if (fieldType == null) {
            if (other.fieldType != null) {
                return false;
            }
        } else if (!fieldType.equals(other.fieldType)) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (mappedContentType == null) {
            if (other.mappedContentType != null) {
                return false;
            }
        } else if (!mappedContentType.equals(other.mappedContentType)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (restrictions == null) {
            if (other.restrictions != null) {
                return false;
            }
        } else if (!restrictions.equals(other.restrictions)) {
            return false;
        }
        if (viewType == null) {
            if (other.viewType != null) {
                return false;
            }
        } else if (!viewType.equals(other.viewType)) {
            return false;
        }
        return true;
    }
}
