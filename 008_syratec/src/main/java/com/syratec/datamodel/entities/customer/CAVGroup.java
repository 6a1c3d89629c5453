/*
 * Holds a named set of CAVs, optionally tied to a domain, and converts it to and from
 * CAVGroupValue and CAVGroupFullValue. setCAVGroupFullValue writes the group's own fields through
 * setCAVGroupValue. It then applies the value's added, updated and removed CAV lists through
 * addCAVFull, updateCAVFull and removeCAVFull. These work through a Session when one is given, and
 * only on the in-memory set when it is null. The table keeps each pair of domain and name unique.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.datamodel.entities.NamedIdEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;

/**
 * CAV Group is a named set of CAVs, optionally bound to a domain.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "cav_group", uniqueConstraints = {@UniqueConstraint(columnNames = {"domain_fk", "name"})})
@NamedQueries({
        // All three queries filter on the group's own domain_fk column, so an equality test on
        // :domainId never matches a group whose domain is null.
        @NamedQuery(name = CAVGroup.FIND_ID_BY_DOMAINID_NAME, query = "SELECT o.id FROM CAVGroup o WHERE o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = CAVGroup.FIND_ID_BY_ID_DOMAINID, query = "SELECT o.id FROM CAVGroup o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = CAVGroup.FIND_BY_DOMAINID, query = "SELECT o FROM CAVGroup o WHERE o.domainId = :domainId")
})
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
public class CAVGroup extends NamedIdEntity {
    public static final String IDENTITY_NAME = "CAVGroup";
    public static final String FIND_ID_BY_DOMAINID_NAME = "CAVGroup.findIdByDomainIdName";
    public static final String FIND_ID_BY_ID_DOMAINID = "CAVGroup.findIdByIdDomainId";
    public static final String FIND_BY_DOMAINID = "CAVGroup.findByDomainId";

    // Fields
    private Long systemId;
    private String description;
    // Inverse side of CAV.CAVGroup: the CAV row holds the link, and persist and remove cascade
    // from the group to its CAVs.
    private java.util.Set<CAV> cavs = new HashSet<CAV>();
    private Long domainId;

    public CAVGroup() {
        this.name = "";
    }

    public CAVGroup(long id) {
        super(id);
        this.name = "";
    }

    @Column(name = "system_id")
    @org.hibernate.annotations.Index(name = "system_id")
    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "description")
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.REMOVE}, mappedBy = "CAVGroup")
    public Set<CAV> getCAVs() {
        return cavs;
    }

    public void setCAVs(java.util.Set<CAV> cavs) {
        this.cavs = cavs;
    }

    /**
     * Domain is optional
     */
    @Column(name = "domain_fk")
    @org.hibernate.annotations.Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Transient
    public void addCAVFull(Session session, CAVFullValue value) {
        CAV relation = new CAV();
        // The CAV is filled with no session, so its restrictions and CCFs go only into its
        // in-memory sets, and its group starts as a bare CAVGroup with the value's group id;
        // setCAVGroup(this) then replaces that group.
        relation.setCAVFullValue(null, value);
        relation.setCAVGroup(this);

        if (session != null) {
            // With a session, the CAV is persisted and its persist cascade reaches its
            // restrictions and CCFs, but it is not added to this group's set; the link comes from
            // setCAVGroup. Without a session, it is only added to the set.
            session.persist(relation);
        } else {
            getCAVs().add(relation);
        }
        value.setId(relation.getId());
    }

    @Transient
    public void updateCAVFull(Session session, CAVFullValue value)
        throws ObjectNotFoundException {
        if (session != null) {
            // A missing id raises ObjectNotFoundException, which setCAVGroupFullValue catches as a
            // FinderException and wraps in EJBException.
            CAV relation = (CAV) session.get(CAV.class, value.getId());
            if (relation == null) {
                throw new ObjectNotFoundException("Unable to find CAV by ID " + value.getId());
            }
            relation.setCAVFullValue(session, value);
        } else {
            // In-memory path: a value whose id matches no CAV in the set is ignored.
            for (CAV e : getCAVs()) {
                if (e.isIdentity(value.getId())) {
                    e.setCAVFullValue(null, value);
                }
            }
        }
    }

    @Transient
    public void removeCAVFull(Session session, CAVFullValue value) {
        if (session != null) {
            // Deletes by reference without touching this group's set; the CAV's remove cascades
            // carry the delete to its restrictions and CCFs.
            session.delete(session.load(CAV.class, value.getId()));
        } else {
            // Without a session, the matched CAV also has its group cleared; when nothing is
            // returned, no CAV had that id and nothing else happens.
            CAV e = removeFromCollection(getCAVs(), value.getId());
            if (e != null) {
                e.setCAVGroup(null);
            }
        }
    }

    @Transient
    public CAVGroupValue getCAVGroupValue() {
        return new CAVGroupValue(
                        getId(),
                        getName(),
                        getDescription()
            );
    }

    /**
     * Update in CAV and CAV Group does not change collections, only fields.
     */
    @Transient
    public void setCAVGroupValue(CAVGroupValue value) {
        // systemId is copied from the value only while the group has none, so once set it is never
        // replaced here.
        if (getSystemId() == null) {
            setSystemId( value.getSystemId() );
        }
        // For a system group, name and description are written only while they are null. Name is
        // also written while it is empty, because the constructors set it to "", not null.
        boolean system = getSystemId() != null;

        if (!system || getName() == null || getName().isEmpty()) {
            setName( value.getName() );
        }
        if (!system || getDescription() == null) {
            setDescription( value.getDescription() );
        }
    }

    @Transient
    public CAVGroupFullValue getCAVGroupFullValue() {
        // Each CAV is converted through getCAVFullValue, which needs that CAV to have a group.
        CAVGroupFullValue v = new CAVGroupFullValue(
                        getId(),
                        getName(),
                        getDescription(),
                        getSystemId()
            );

        Collection<CAVFullValue> values = new ArrayList<CAVFullValue>();
        for (CAV x : getCAVs()) {
            values.add( x.getCAVFullValue() );
        }
        v.getCavs().set(values);

        return v;
    }

    @Transient
    public void setCAVGroupFullValue(Session session, CAVGroupFullValue value) {
        try {
            // The group's own fields are written first, then the CAV lists in added, updated,
            // removed order.
            setCAVGroupValue(value);

            for (CAVFullValue x : value.getCavs().getAdded()) {
                addCAVFull(session, x);
            }
            for (CAVFullValue x : value.getCavs().getUpdated()) {
                updateCAVFull(session, x);
            }
            for (CAVFullValue x : value.getCavs().getRemoved()) {
                removeCAVFull(session, x);
            }

        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }
}
