/*
 * Maps one link row that joins a schedule to a campaign, and the unique constraint allows each
 * pair only once. Both sides are lazily fetched many-to-one references with non-null foreign-key
 * columns. Equality and hashing rely only on the inherited id. A campaign can be attached by its
 * id alone through a placeholder object.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;
import com.google.common.base.MoreObjects;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "domain_schedule_campaign", uniqueConstraints = {@UniqueConstraint(
        columnNames = {"schedule_fk", "campaign_fk"})
})
public class DomainScheduleCampaignEntity extends IdEntity {

    // Value that getIdentityName returns to name this entity type.
    public static final String IDENTITY_NAME = "DomainScheduleCampaignEntity";
    
    private PDCampaign campaign;
    private DomainScheduleEntity schedule;

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name = "campaign_fk", nullable = false)
    @ForeignKey(name = "fk_campaign")
    public PDCampaign getCampaign() {
        return campaign;
    }

    public void setCampaign(final PDCampaign campaign) {
        this.campaign = campaign;
    }


    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name = "schedule_fk", nullable = false)
    @ForeignKey(name = "fk_schedule")
    public DomainScheduleEntity getSchedule() {
        return schedule;
    }

    public void setSchedule(DomainScheduleEntity schedule) {
        this.schedule = schedule;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id feeds the hash, so an entity without an id hashes to 31 (31 * 1 + 0), and its
        // hash changes once an id is assigned.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DomainScheduleCampaignEntity other = (DomainScheduleCampaignEntity) obj;
        // Two separate instances that both have a null id are never equal, even when they link the
        // same schedule and campaign.
        return (id != null && id.equals(other.id));
    }
    
    @Transient
    public void setCampaignId(final long campaignId)
    {
        // Only the id is set on this placeholder, which is enough to fill campaign_fk without
        // loading the campaign itself.
        final PDCampaign pdCampaign = new PDCampaign();
        pdCampaign.setId(campaignId);
        setCampaign(pdCampaign);
    }

    @Transient
    @Override
    public String toString() {
    	  // A missing schedule or campaign prints as "<null>" instead of throwing.
    	  return MoreObjects.toStringHelper(this)
                  .add("id", getId())
                  .add("scheduleId", getSchedule() != null ? getSchedule().getId() : "<null>")
                  .add("campaignId", getCampaign() != null ? getCampaign().getId() : "<null>")
                  .toString();
    }
}
