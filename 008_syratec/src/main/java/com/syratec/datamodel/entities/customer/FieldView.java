/*
 * Maps one column of a field view: display order, width, editability and the field it is bound to,
 * which is either a CRM field id or a predefined CAV entity, chosen by a byte type id.
 * getRelatedField and setRelatedField translate between those columns and a RelatedField, and the
 * full-value methods wrap them together with the plain fields. A type other than CRM or
 * PREDEFINED_CAV raises EJBException in both directions.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.datamodel.entities.NamedIdEntity;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "field_view")
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
public class FieldView extends NamedIdEntity {
    public static final String IDENTITY_NAME = "FieldView";

    private int order;
    private int width;
    private boolean editable;
    /**
     * Holds RelatedFieldType's database id; it decides whether crmFieldId or cav is the meaningful
     * reference.
     */
    private byte relatedFieldTypeId;
    private Long crmFieldId;
    private CAV cav;

    public FieldView() {
        // The name column is declared not null, so new instances start with an empty name.
        this.name = "";
    }

    public FieldView(long id) {
        super(id);
        this.name = "";
    }

    @Transient
    @Override
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "fieldOrder", nullable = false)
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Column(name = "width", nullable = false)
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Stored as TINYINT in the database and mapped to a boolean.
     */
    @Column(name = "editable", columnDefinition = "TINYINT(4) NOT NULL", nullable = false)
    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Column(name = "related_field_type_id", nullable = false)
    public byte getRelatedFieldTypeId() {
        return relatedFieldTypeId;
    }

    public void setRelatedFieldTypeId(byte relatedFieldTypeId) {
        this.relatedFieldTypeId = relatedFieldTypeId;
    }

    @Column(name = "crm_field_info_fk")
    public Long getCRMFieldId() {
        return crmFieldId;
    }

    public void setCRMFieldId(Long crmFieldId) {
        this.crmFieldId = crmFieldId;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cav_fk")
    @ForeignKey(name = "fk_field_view_cav")
    public CAV getCAV() {
        return cav;
    }

    public void setCAV(CAV cav) {
        this.cav = cav;
    }

    @Transient
    public RelatedField getRelatedField() {
        RelatedFieldType type = RelatedFieldType.getById(getRelatedFieldTypeId());

        // Example: a stored type id for CRM with crmFieldId 42 yields RelatedField(CRM, 42); for
        // PREDEFINED_CAV the CAV's id is returned, or null when no CAV is set.
        switch (type) {
            case CRM:
                return new RelatedField(type, getCRMFieldId());
            case PREDEFINED_CAV:
                return new RelatedField(type, getCAV() == null ? null : getCAV().getId());
        }

        throw new EJBException("unexpected RelatedFieldType: " + type);
    }

    @Transient
    public void setRelatedField(Session session, RelatedField relatedField) throws ObjectNotFoundException {
        // The type id is written before the switch, so it is already changed if the CAV lookup
        // below throws; the reference column of the other kind is not cleared.
        setRelatedFieldTypeId(relatedField.getType().getDbId());

        switch (relatedField.getType()) {
            case CRM:
                setCRMFieldId(relatedField.getId());
                return;
            case PREDEFINED_CAV:
                if (session != null) {
                    // session.get returns null for a missing row, which is turned into
                    // ObjectNotFoundException.
                    CAV cav = (CAV) session.get(CAV.class, relatedField.getId());
                    if (cav == null) {
                        throw new ObjectNotFoundException("Unable to find CAV by ID " + relatedField.getId());
                    }
                    setCAV(cav);
                } else {
                    // Without a session, a CAV holding only the id is attached, so no database
                    // check is made.
                    setCAV(new CAV(relatedField.getId()));
                }
                return;
        }

        throw new EJBException("unexpected RelatedFieldType: " + relatedField.getType());
    }

    @Transient
    public FieldViewFullValue getFieldViewFullValue() {
        return new FieldViewFullValue(getId(), getName(), getOrder(), getWidth(), getEditable(), getRelatedField());
    }

    @Transient
    public void setFieldViewFullValue(Session session, FieldViewFullValue value) {
        // ObjectNotFoundException is a FinderException, so a missing CAV ends up rethrown as an
        // unchecked EJBException; fields set before the failure keep their new values.
        try {
            setName(value.getName());
            setOrder(value.getOrder());
            setWidth(value.getWidth());
            setEditable(value.getEditable());
            setRelatedField(session, value.getRelatedField());
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }
}
