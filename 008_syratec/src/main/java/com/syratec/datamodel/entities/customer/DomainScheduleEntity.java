/*
 * Maps one row of the domain_schedule table to an entity whose name column is non-null and unique.
 * Next to the name it keeps a free-text description, a schedule body stored as text, and an
 * optional script id held as a plain number. The three named queries find a schedule by exact
 * name, return only the ids of the rows carrying a given script id, and delete rows by a list of
 * ids. The ids the second query returns fit straight into the third query's ids parameter, so no
 * entities need loading between the two calls.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.NamedIdEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Hibernate entity for a named schedule of the domain (its expression in schedule), which
 * campaigns refer to; an IVR script may own it. Names are unique.
 */
@SuppressWarnings("serial")
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "domain_schedule")
@NamedQueries({
        // With the unique constraint on name, this exact-match query finds at most one row.
        @NamedQuery(name = DomainScheduleEntity.FIND_BY_NAME, query = "SELECT o FROM DomainScheduleEntity o WHERE o.name = :name"),
        @NamedQuery(name = DomainScheduleEntity.FIND_ID_BY_SCRIPT_ID, query = "SELECT o.id FROM DomainScheduleEntity o WHERE o.scriptId = :scriptId"),
        @NamedQuery(name = DomainScheduleEntity.DELETE_BY_IDS, query = "DELETE FROM DomainScheduleEntity o WHERE o.id IN (:ids)")
})
@AttributeOverride(name = "name", column = @Column(name = "name", nullable = false, unique = true))
public class DomainScheduleEntity extends NamedIdEntity {

    public static final String IDENTITY_NAME = "DomainScheduleEntity";
    // Each constant must equal the name attribute of its query in the annotation above, or lookups
    // by the constant fail when run.
    public static final String FIND_BY_NAME = "DomainScheduleEntity.findByName";
    public static final String FIND_ID_BY_SCRIPT_ID = "DomainScheduleEntity.findIdByScriptId";
    public static final String DELETE_BY_IDS = "DomainScheduleEntity.deleteByIds";

    private String description;
    private String schedule;
    private Long scriptId;
    // Starts as an empty set, so a new, unsaved schedule never returns null from getCampaigns.
    // Because the relation is lazy, the stored links are read only when the set is first used.
    private Set<DomainScheduleCampaignEntity> campaigns = new HashSet<>();

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // The @Lob and text column definition let the schedule body grow past a plain string column's
    // length.
    @Lob
    @Column(name = "schedule", columnDefinition = "text")
    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    // Only the id is mapped, not a relation, so loading a schedule never loads the script.
    @Column(name = "script_fk")
    public Long getScriptId() {
        return scriptId;
    }

    public void setScriptId(Long scriptId) {
        this.scriptId = scriptId;
    }

    /**
     * The links of campaigns to this schedule (the inverse side of DomainScheduleCampaignEntity.schedule).
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "schedule")
    public Set<DomainScheduleCampaignEntity> getCampaigns() {
        return campaigns;
    }

    // On this mappedBy side, replacing or editing the set does not change any stored link. Links
    // are saved through each link entity's own schedule field.
    public void setCampaigns(Set<DomainScheduleCampaignEntity> campaigns) {
        this.campaigns = campaigns;
    }
}
