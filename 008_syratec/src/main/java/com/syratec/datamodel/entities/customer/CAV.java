/*
 * Maps one CAV row to its group, its CRM field restrictions and the disposition CCFs that name it
 * as destination, and converts it to and from the CAVFullValue transfer object. getCAVFullValue
 * copies the scalar fields and builds value lists from both sets. setCAVFullValue writes the
 * fields, then applies the value's added, updated and removed lists through the add, update and
 * remove methods. Each of those takes an optional Hibernate Session: with one, rows are persisted,
 * fetched or deleted through it; with null, only the in-memory sets change.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

/**
 * CAV type is related with specific CAVGroup and described by specific Crm field.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name="cav")
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
@NamedQueries({
        // Every query reaches the domain through the CAV's group, so a CAV with no group matches
        // none of them. The last query returns the CAVs that hold a CCF whose source is :cavId and
        // whose destination is some other CAV, that is, the CAVs that take a value from the given
        // one. The one before it returns CAVs that have both the CCF flag and the
        // apply-to-all-dispositions flag set.
        @NamedQuery(name = CAV.FIND_BY_DOMAINID, query = "SELECT o FROM CAV o WHERE o.CAVGroup.domainId = :domainId"),
        @NamedQuery(name = CAV.FIND_ID_BY_ID_DOMAINID, query = "SELECT o.id FROM CAV o WHERE o.id = :id AND o.CAVGroup.domainId = :domainId"),
        @NamedQuery(name = CAV.FIND_ID_BY_DOMAINID_GROUPID_NAME, query = "SELECT o.id FROM CAV o WHERE o.CAVGroup.domainId = :domainId AND o.CAVGroup.id = :cavGroupId AND o.name = :name"),
        @NamedQuery(name = CAV.FIND_ID_BY_DOMAINID_ADDTOALLDISP, query = "SELECT o.id FROM CAV o WHERE o.CAVGroup.domainId = :domainId AND o.applyToAllDispositions!=0 AND o.isCCF!=0"),
        @NamedQuery(name = CAV.FIND_ID_BY_DOMAINID_USED_CAV_ID, query = "SELECT o.id FROM CAV o JOIN o.dispositionCCFs ccf WHERE o.CAVGroup.domainId = :domainId AND ccf.sourceCAV.id=:cavId AND ccf.destinationCAV.id!=:cavId")
})
public class CAV extends NamedIdEntity {
    public static final String IDENTITY_NAME = "CAV";
    public static final String FIND_BY_DOMAINID = "CAV.findByDomainId";
    public static final String FIND_ID_BY_ID_DOMAINID = "CAV.findIdByIdDomainId";
    public static final String FIND_ID_BY_DOMAINID_GROUPID_NAME = "CAV.findIdByDomainIdGroupIdName";
    public static final String FIND_ID_BY_DOMAINID_ADDTOALLDISP = "CAV.findIdByDomainIdAndApplyToAllDisp";
    public static final String FIND_ID_BY_DOMAINID_USED_CAV_ID = "CAV.findIdByDomainIdAndUsedCAV";

    // Fields
    private Long systemId;
    private String description;
    // Raw id of the CRMFieldDataType, stored in the non-null type column; getType and setType
    // convert between the two.
    private byte typeInternal;
    private String defaultValue;
    private CAVGroup cavGroup;
    private boolean isCCF;
    private boolean applyToAllDispositions;
    private boolean secure;

    // Owned through the cav_restrictions join table; persist and remove cascade from the CAV to
    // the restriction rows.
    private java.util.Set<CRMFieldRestriction> fieldRestrictions = new HashSet<CRMFieldRestriction>();
    // Inverse side of DispositionCCF.destinationCAV, so the CCF rows hold the link and this set
    // only mirrors them.
    private java.util.Set<DispositionCCF> dispositionCCFs = new HashSet<DispositionCCF>();

    public CAV() {
        // Starts the name as an empty string rather than null; the name column is declared
        // non-null.
        this.name = "";
    }

    public CAV(long id) {
        super(id);
        this.name = "";
    }

    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "system_id")
    @org.hibernate.annotations.Index(name = "system_id")
    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "type", nullable = false)
    public byte getTypeInternal() {
        return typeInternal;
    }

    public void setTypeInternal(byte typeInternal) {
        this.typeInternal = typeInternal;
    }

    @Column(name = "is_ccf", nullable = false)
    public boolean getIsCCF() {
        return this.isCCF;
    }

    public void setIsCCF(boolean isCCF) {
        this.isCCF = isCCF;
    }

    @Column(name = "apply_to_all_disp", nullable = false)
    public boolean getApplyToAllDispositions() {
        return this.applyToAllDispositions;
    }

    public void setApplyToAllDispositions(boolean applyToAllDispositions) {
        this.applyToAllDispositions = applyToAllDispositions;
    }

    @Transient
    public CRMFieldDataType getType() {
        // Converts the stored byte back through CRMFieldDataType. setType stores type.getId() the
        // other way, so passing a null type there throws NullPointerException.
        return CRMFieldDataType.getCRMFieldDataTypeFromId(getTypeInternal());
    }

    public void setType(CRMFieldDataType type) {
        setTypeInternal(type.getId());
    }

    @Column(name = "default_value")
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    // The column definition gives the column a default of 0, which reads as false.
    @Column(name = "secure", nullable = false, columnDefinition = "TINYINT NOT NULL DEFAULT 0")
    public boolean getSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Returns the CAVGroup to which the CAV is related.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cav_group_fk")
    @ForeignKey(name = "fk_cav_cav_group")
    public CAVGroup getCAVGroup() {
        return cavGroup;
    }

    /**
     * Sets the CAVGroup to which the CAV is related.
     */
    public void setCAVGroup(CAVGroup cavGroup) {
        this.cavGroup = cavGroup;
    }

    /**
     * Returns the set of all field restrictions of the CAV.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    @JoinTable(name = "cav_restrictions",
            joinColumns = @JoinColumn(name = "cav_fk", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "crm_field_restriction_fk", nullable = false))
    @ForeignKey(name = "fk_cav_restrictions_cav", inverseName = "fk_cav_restrictions_crm_field_restriction")
    public Set<CRMFieldRestriction> getFieldRestrictions() {
        return fieldRestrictions;
    }

    public void setFieldRestrictions(java.util.Set<CRMFieldRestriction> fieldRestrictions) {
        this.fieldRestrictions = fieldRestrictions;
    }

    @Transient
    public void addFieldRestriction(Session session, CRMFieldRestrictionValue value) {
        CRMFieldRestriction relation = new CRMFieldRestriction();
        // Passes null for the session; CRMFieldRestriction.setCRMFieldRestrictionValue copies only
        // the type and value and does not use the session.
        relation.setCRMFieldRestrictionValue(null, value);

        if (session != null) {
            // With no session the relation is only added to the set and nothing is written.
            session.persist(relation);
        }
        getFieldRestrictions().add(relation);

        // Copies the relation's id back into the caller's value; the update and remove methods
        // look rows up by that id.
        value.setId(relation.getId());
    }

    @Transient
    public void updateFieldRestriction(Session session, CRMFieldRestrictionValue value)
    throws ObjectNotFoundException {
        if (session != null) {
            // session.get returns null for a missing id, which becomes ObjectNotFoundException;
            // setCAVFullValue wraps that in EJBException.
            CRMFieldRestriction relation = (CRMFieldRestriction) session.get(CRMFieldRestriction.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find CRMFieldRestriction by ID " + value.getId());
            }
            relation.setCRMFieldRestrictionValue(session, value);
        } else {
            // Without a session, elements are matched by isIdentity; when none matches, nothing
            // changes and no exception is thrown.
            for (CRMFieldRestriction e : getFieldRestrictions()) {
                if (e.isIdentity(value.getId())) {
                    e.setCRMFieldRestrictionValue(null, value);
                }
            }
        }
    }

    @Transient
    public void removeFieldRestriction(Session session, CRMFieldRestrictionValue value) {
        if (session != null) {
            // session.load returns a reference without checking that the row exists, unlike the
            // get used in update. The element is dropped from the set before the delete, so the
            // set does not keep referring to a deleted row.
            CRMFieldRestriction relation = (CRMFieldRestriction) session.load(CRMFieldRestriction.class, value.getId());
            getFieldRestrictions().remove(relation);
            session.delete(relation);
        } else {
            removeFromCollection(getFieldRestrictions(), value.getId());
        }
    }

    /**
     * Returns the set of all CCFs.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE}, mappedBy = "destinationCAV")
    public Set<DispositionCCF> getDispositionCCFs() {
        return dispositionCCFs;
    }

    public void setDispositionCCFs(java.util.Set<DispositionCCF> dispositionCCFs) {
        this.dispositionCCFs = dispositionCCFs;
    }

    @Transient
    public void addDispositionCCF(Session session, DispositionCCFFullValue value) {
        DispositionCCF relation = new DispositionCCF();
        relation.setDispositionCCFFullValue(null, value);
        // The set is mapped by destinationCAV, so this call is what stores the CCF's CAV
        // reference; adding it to the set alone would not.
        relation.setDestinationCAV(this);

        // by default source CAV = destination CAV
        if (value.getCCFSource() == null) {
            relation.setSourceCAV(this);
        }

        if (session != null) {
            session.persist(relation);
        }
        getDispositionCCFs().add(relation);

        value.setId(relation.getId());
    }

    @Transient
    public void updateDispositionCCF(Session session, DispositionCCFFullValue value)
    throws ObjectNotFoundException {
        if (session != null) {
            DispositionCCF relation = (DispositionCCF) session.get(DispositionCCF.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find DispositionCCF by ID " + value.getId());
            }
            // Unlike add, the update passes the live session on to setDispositionCCFFullValue.
            relation.setDispositionCCFFullValue(session, value);
        } else {
            for (DispositionCCF e : getDispositionCCFs()) {
                if (e.isIdentity(value.getId())) {
                    e.setDispositionCCFFullValue(null, value);
                }
            }
        }
    }

    @Transient
    public void removeDispositionCCF(Session session, DispositionCCFFullValue value) {
        if (session != null) {
            // Same order as for restrictions: remove from the set first, then delete the loaded
            // reference.
            DispositionCCF relation = (DispositionCCF) session.load(DispositionCCF.class, value.getId());
            getDispositionCCFs().remove(relation);
            session.delete(relation);
        } else {
            removeFromCollection(getDispositionCCFs(), value.getId()); 
        }
    }

    @Transient
    public CAVFullValue getCAVFullValue() {
        // getCAVGroup() must not be null here, or building the value throws NullPointerException.
        // The group is fetched lazily, and so are both sets iterated below.
        CAVFullValue v = new CAVFullValue(
                        getId(),
                        getName(),
                        getSystemId(),
                        getDescription(),
                        getType(),
                        getDefaultValue(),
                        getIsCCF(),
                        getCAVGroup().getNamedIdObject()
            );
        v.setApplyToAllDispositions( getApplyToAllDispositions() );
        v.setSecure(getSecure());

        // set partial values
        Collection<CRMFieldRestrictionValue> values = new ArrayList<CRMFieldRestrictionValue>();
        for (CRMFieldRestriction x : getFieldRestrictions()) {
            values.add( x.getCRMFieldRestrictionValue() );
        }
        // Both sets are read into lists in their iteration order, which is not sorted, and handed
        // to the value's partial collections through set().
        v.getFieldRestrictions().set(values);

        Collection<DispositionCCFFullValue> ccfValues = new ArrayList<DispositionCCFFullValue>();
        for (DispositionCCF x : getDispositionCCFs()) {
            ccfValues.add( x.getDispositionCCFFullValue() );
        }
        v.getDispositionCCFs().set(ccfValues);

        return v;
    }

    @Transient
    public void setCAVFullValue(Session session, CAVFullValue value) {
        try {
            CAVGroup cavGroup;

            if (session != null) {
                // With a session, the group is loaded as a reference by id. Without one, a bare
                // CAVGroup carrying only that id is built. In both cases value.getCavGroup() must
                // not be null.
                cavGroup = (CAVGroup) session.load(CAVGroup.class, (Serializable) value.getCavGroup().getId());
            } else {
                cavGroup = new CAVGroup( value.getCavGroup().getId() );
            }

            // systemId is taken from the value only while id is null; an existing CAV keeps its
            // systemId whatever the value holds.
            if (id == null) {
                setSystemId( value.getSystemId() );
            }
            // Example: an existing CAV with systemId 5 keeps its group, name, description and
            // type. A CAV whose systemId is null, or whose id is still null, takes all four from
            // the value.
            boolean system = getSystemId() != null;

            // cannot move existing system object to another group
            if (!system || id == null) {
                setCAVGroup(cavGroup);
            }

            if (!system || id == null) {
                setName( value.getName() );
            }
            if (!system || id == null) {
                setDescription( value.getDescription() );
            }
            // cannot change type for existing system object
            if (!system || id == null) {
                setType( value.getType() );
            }
            // default value and flags can always be changed
            setDefaultValue( value.getDefaultValue() );
            setIsCCF( value.isCCF() );
            setApplyToAllDispositions( value.getApplyToAllDispositions() );
            setSecure( value.isSecure() );

            // Restrictions are applied before CCFs, each in added, updated, removed order, and the
            // same session or null is passed to every step.
            for (CRMFieldRestrictionValue x : value.getFieldRestrictions().getAdded()) {
                addFieldRestriction(session, x);
            }
            for (CRMFieldRestrictionValue x : value.getFieldRestrictions().getUpdated()) {
                updateFieldRestriction(session, x);
            }
            for (CRMFieldRestrictionValue x : value.getFieldRestrictions().getRemoved()) {
                removeFieldRestriction(session, x);
            }

            for (DispositionCCFFullValue x : value.getDispositionCCFs().getAdded()) {
                addDispositionCCF(session, x);
            }
            for (DispositionCCFFullValue x : value.getDispositionCCFs().getUpdated()) {
                updateDispositionCCF(session, x);
            }
            for (DispositionCCFFullValue x : value.getDispositionCCFs().getRemoved()) {
                removeDispositionCCF(session, x);
            }

        } catch (ObjectNotFoundException e) {
            // Only a row missing during an update reaches here; it is rethrown unchecked as
            // EJBException.
            throw new EJBException(e);
        }
    }
}
