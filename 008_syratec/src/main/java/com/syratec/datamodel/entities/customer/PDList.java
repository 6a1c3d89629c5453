/*
 * Maps a named list in the "pd_list" table that belongs to a domain, records its size and creation
 * and modification times, and links to the PDListState rows that tie it to campaigns. A list name
 * is unique within a domain, enforced by a unique constraint and backed by an index on the same
 * pair. The named queries look lists up by domain, by id within a domain, by name within a domain,
 * and find lists whose external flags are set. The value conversion exposes the dates as
 * Timestamps, and the setter copies back only name, size and creation time.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.PDListValue;
import com.syratec.datamodel.entities.NamedIdEntity;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.annotations.Index;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(
        name = PDList.TABLE_BASE,
        uniqueConstraints = {@UniqueConstraint(columnNames = {"domain_fk", "name"})}
)
@org.hibernate.annotations.Table(appliesTo = PDList.TABLE_BASE, indexes =
@Index(name = "name_domain_fk_index", columnNames = {"name", "domain_fk"})
)
@NamedQueries( {
        // Only positive external flag values match, so with a signed byte just 1 to 127 count as
        // modified and 0 or any negative value does not.
        @NamedQuery(name = PDList.FIND_MODIFIED_OBJECTS,
                query = "SELECT o.id FROM PDList o WHERE o.domainId = :domainId AND o.externalFlags > 0"),
        @NamedQuery(name = PDList.FIND_BY_DOMAINID,
                query = "SELECT o FROM PDList o WHERE o.domainId = :domainId"),
        @NamedQuery(name = PDList.FIND_ID_BY_DOMAINID_NAME,
                query = "SELECT o.id FROM PDList o WHERE o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = PDList.FIND_BY_ID_DOMAINID,
                query = "SELECT o FROM PDList o WHERE o.id = :id AND o.domainId = :domainId"),
})
public class PDList extends NamedIdEntity {

    public static final String IDENTITY_NAME = "PDList";

    // Used in both @Table and the Hibernate table annotation so the index is applied to the same
    // table name.
    public static final String TABLE_BASE = "pd_list";

    public static final String FIND_MODIFIED_OBJECTS = IDENTITY_NAME + ".findModifiedObjects";
    public static final String FIND_BY_DOMAINID = IDENTITY_NAME + ".findByDomainId";
    public static final String FIND_ID_BY_DOMAINID_NAME = IDENTITY_NAME + ".findIdByDomainIdName";
    public static final String FIND_BY_ID_DOMAINID = IDENTITY_NAME + ".findByIdDomainId";


    private Long domainId;
    private int size;
    // Not written by setPDListValue, so it changes only through setExternalFlags.
    private byte externalFlags;

    private Set<PDListState> pdListStates = new HashSet<PDListState>();

    private Date created;
    private Date modified;

    public PDList() {
        super();
        // Both one-argument and no-argument constructors stamp the current time as the creation
        // time; Hibernate then overwrites it with the stored value when loading.
        created = new Date(Calendar.getInstance().getTimeInMillis());
    }

    public PDList(long recordId) {
        super(recordId);
        created = new Date(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    public PDList(long record, String name) {
        // Unlike the other constructors, this one does not set created, so it remains null until
        // setCreated is called.
        super(record, name);
        this.size = 0;
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "size", nullable = false)
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Column(name = "external_flags", nullable = false)
    public byte getExternalFlags() {
        return externalFlags;
    }

    public void setExternalFlags(byte externalFlags) {
        this.externalFlags = externalFlags;
    }

    // Inverse side of PDListState.getPDList; the list-to-campaign link is written through the
    // state rows, not through this set.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "PDList")
    public Set<PDListState> getPDListStates() {
        return pdListStates;
    }

    public void setPDListStates(Set<PDListState> pdListStates) {
        this.pdListStates = pdListStates;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created", columnDefinition = "TIMESTAMP NULL DEFAULT NULL")
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    // The column is neither inserted nor updated by Hibernate; the database fills it on each row
    // update, so setModified only changes the in-memory value.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "modified", nullable = true, insertable = false, updatable = false,
            columnDefinition = "TIMESTAMP NULL DEFAULT NULL ON UPDATE CURRENT_TIMESTAMP")
    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    @Transient
    public PDListValue getPDListValue() {
        // Each date is wrapped in a new Timestamp with the same millisecond value, and a null date
        // stays null.
        return new PDListValue(getId(), getName(), getSize(), getCreated() != null ? new Timestamp(getCreated().getTime()) : null, getModified() != null ? new Timestamp(getModified().getTime()) : null);
    }

    @Transient
    public void setPDListValue(Session session, PDListValue v) {
        // The session argument is unused, and the id, domain and modified time are left unchanged.
        this.setName(v.getName());
        this.setSize(v.getSize());
        this.setCreated(v.getCreated());
    }

}
