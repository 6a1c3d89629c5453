/*
 * Maps a domain-scoped row of the ani_group table and converts it to and from ANIGroupValue
 * transfer objects. The group owns its LocalANI children. The one-to-many is mapped by the child's
 * group field, with full cascade and orphan removal, so a child dropped from the set is deleted on
 * flush. Reads build either a full value with every ANI or a light value with an empty ANI list.
 * Writes go through setAniGroupValue, which copies name and description and then applies the ANI
 * diff through updateAnis.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.LocalANIValue;
import com.syratec.datamodel.entities.NamedIdEntity;
import com.syratec.util.DiffCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
import org.hibernate.annotations.Index;

@SuppressWarnings("serial")
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "ani_group", uniqueConstraints = @UniqueConstraint(columnNames = {"domain_fk", "name"}))
@org.hibernate.annotations.Table(appliesTo = "ani_group", indexes = {@Index(name = "domain_id_index", columnNames = {"domain_fk", "id"})})
@NamedQueries({
        // Every domain query filters on domainId. FIND_BY_ID_DOMAINID returns a group only when
        // that id belongs to the given domain, and FIND_BY_IDS expects a collection bound to :ids.
        @NamedQuery(name = ANIGroup.FIND_BY_DOMAINID, query = "SELECT o FROM ANIGroup o WHERE o.domainId = :domainId"),
        @NamedQuery(name = ANIGroup.FIND_BY_ID_DOMAINID, query = "SELECT o FROM ANIGroup o WHERE o.domainId = :domainId AND o.id = :id"),
        @NamedQuery(name = ANIGroup.FIND_BY_IDS, query = "SELECT o FROM ANIGroup o WHERE o.id IN (:ids)"),
        @NamedQuery(name = ANIGroup.FIND_COUNT_BY_DOMAINID, query = "SELECT COUNT(o) FROM ANIGroup o WHERE o.domainId = :domainId")
})
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false))
public class ANIGroup extends NamedIdEntity {

    public static final String IDENTITY_NAME = "ANIGroup";
    public static final String FIND_BY_DOMAINID = "ANIGroup.findByDomainId";
    public static final String FIND_BY_ID_DOMAINID = "ANIGroup.findByIdDomainId";
    public static final String FIND_BY_IDS = "ANIGroup.findByIds";
    public static final String FIND_COUNT_BY_DOMAINID = "ANIGroup.findCountByDomainId";

    private Long domainId;
    private String description;
    // Starts as an empty set, so ANIs can be added to a new group before it has been persisted or
    // loaded.
    private Set<LocalANI> anis = new HashSet<LocalANI>();

    public ANIGroup() {
    }

    public ANIGroup(Long id) {
        super(id);
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.ALL, CascadeType.REMOVE }, mappedBy = "group", orphanRemoval = true)
    public Set<LocalANI> getAnis() {
        return anis;
    }

    public void setAnis(Set<LocalANI> anis) {
        this.anis = anis;
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Transient
    private Collection<LocalANIValue> getANIValues() {
        ArrayList<LocalANIValue> ret = new ArrayList<LocalANIValue>(getAnis().size());
        for (LocalANI ani : getAnis()) {
            // Each child is flattened to its id, number and area code. This walks the lazy set, so
            // it needs the collection to be loadable.
            ret.add(new LocalANIValue(ani.getId(), ani.getAni(), ani.getAreaCode()));
        }
        return ret;
    }

    @Transient
    public ANIGroupValue getAniGroupValue() {
        return new ANIGroupValue(getId(), getName(), getDescription(), getANIValues());
    }

    @Transient
    public ANIGroupValue getAniGroupLightValue() {
        // Never calls getAnis, so the lazy ANI collection is not initialised when only the header
        // fields are needed.
        return new ANIGroupValue(getId(), getName(), getDescription(), Collections.<LocalANIValue> emptyList());
    }

    // Null-tolerant helper: a null group yields null instead of throwing.
    public static Long getId(ANIGroup group) {
        if (group == null) {
            return null;
        }
        return group.getId();
    }

    @Transient
    public void setAniGroupValue(Session session, ANIGroupValue group) {
        setName(group.getName());
        setDescription(group.getDescription());
        updateAnis(session, group.getLocalAnis());
    }

    @Transient
    private Collection<LocalANI> fromValues(Collection<LocalANIValue> values) {
        // Builds fresh LocalANI objects that carry no id from the value. When these are passed to
        // removeAll, only set members that LocalANI's equals treats as equal to them are removed.
        HashSet<LocalANI> anis = new HashSet<LocalANI>();
        for (LocalANIValue val : values) {
            anis.add(new LocalANI(val.getANI(), val.getAreaCode(), this));
        }
        return anis;
    }

    @Transient
    public void updateAnis(Session session, DiffCollection<LocalANIValue> anis) {
        // With no session, the diff's full value list is added and its removed list is ignored.
        if (session == null) {
            getAnis().addAll(fromValues(anis.getValues()));
        } else {
            getAnis().removeAll(fromValues(anis.getRemoved()));
            // The flush writes the orphan deletes for removed ANIs to the database before any
            // added ANIs are inserted.
            session.flush();
            getAnis().addAll(fromValues(anis.getAdded()));
        }
    }

}
