/*
 * Stores one restriction on a CRM field as a numeric type code and a string value, and converts it
 * to and from CRMFieldRestrictionValue. CAV owns these rows through its cav_restrictions join
 * table.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name="crm_field_restriction")
public class CRMFieldRestriction extends IdEntity {
    public static final String IDENTITY_NAME = "CRMFieldRestriction";

    private int restrictionType;
    /**
     * Starts as an empty string, matching the non-null value column; setValue does not check for
     * null.
     */
    private String value = "";

    private CRMRestrictionRelation crmRestrictionRelation;

    public CRMFieldRestriction() { }

    public CRMFieldRestriction(long id) {
        super(id);
    }

    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "restriction_type", nullable = false)
    public int getRestrictionTypeInternal() {
        return restrictionType;
    }

    public void setRestrictionTypeInternal(int restrictionType) {
        this.restrictionType = restrictionType;
    }

    @Column(name = "value", nullable = false)
    public String getValue() {
        return value;
    }

    @Transient
    public CRMFieldRestrictionType getRestrictionType() {
        // Converts the stored int through CRMFieldRestrictionType; setRestrictionType stores the
        // type's internal int the other way.
        return CRMFieldRestrictionType.getCRMFieldRestrictionType(getRestrictionTypeInternal());
    }

    @Transient
    public void setRestrictionType(CRMFieldRestrictionType restrictionType) {
        setRestrictionTypeInternal(restrictionType.getRestrictionTypeInternal());
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCrmRestrictionRelation(CRMRestrictionRelation crmRestrictionRelation) {
        this.crmRestrictionRelation = crmRestrictionRelation;
    }

    @Transient
    public CRMFieldRestrictionValue getCRMFieldRestrictionValue() {
        // Builds the value from the id, type and value exactly as they are stored.
        return CRMFieldRestrictionValue.unsafeCreate(getId(), getRestrictionType(), getValue());
    }

    @Transient
    public void setCRMFieldRestrictionValue(Session session, CRMFieldRestrictionValue value) {
        // The session argument is not used; only the type and value are copied, and the id is left
        // unchanged.
        setRestrictionType(value.getRestrictionType());
        setValue(value.getValue());
    }
}
