/*
 * Maps the link row between a PDCampaign and a PDDisposition, keyed by both and carrying a long
 * flags value. The embedded key object holds the two relations, and this class's campaign and
 * disposition accessors delegate to it, which is why they are transient.
 * PDCampaignDispositionAttributeValue passes the two ids and the flags to callers, but only flags
 * are copied back.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(
        name = "pd_campaign_dispositions",
        uniqueConstraints = @UniqueConstraint(columnNames = {"pd_campaign_fk", "pd_disposition_fk"})
)
public class PDCampaignDispositionAttribute implements Serializable {

    // Starts as an empty key so that setPDCampaign and setPDDisposition work on a new instance.
    // Any pk passed in later must be non-null, because those delegating accessors dereference it.
    private PDCampaignDispositionAttributeEmbeddedId pk = new PDCampaignDispositionAttributeEmbeddedId();

    private long flags;

    public PDCampaignDispositionAttribute() {
    }

    public PDCampaignDispositionAttribute(PDCampaignDispositionAttributeEmbeddedId pk) {
        this.pk = pk;
    }

    @EmbeddedId
    public PDCampaignDispositionAttributeEmbeddedId getPk() {
        return pk;
    }

    public void setPk(PDCampaignDispositionAttributeEmbeddedId pk) {
        this.pk = pk;
    }

    @Transient
    public PDCampaign getPDCampaign() {
        return getPk().getPDCampaign();
    }

    public void setPDCampaign(PDCampaign pdCampaign) {
        getPk().setPDCampaign(pdCampaign);
    }

    @Transient
    public PDDisposition getPDDisposition() {
        return getPk().getPDDisposition();
    }

    public void setPDDisposition(PDDisposition pdDisposition) {
        getPk().setPDDisposition(pdDisposition);
    }

    // The column DEFAULT 3 applies only to rows inserted outside this mapping. Hibernate inserts
    // the field's value, which is 0 until setFlags is called.
    @Column(name = "flags", columnDefinition = "BIGINT(20) NOT NULL DEFAULT 3", nullable = false)
    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    @Transient
    public PDCampaignDispositionAttributeValue getPDCampaignDispositionAttributeValue() {
        PDCampaign campaign = getPDCampaign();
        // Each side is null-checked, so a half-built key yields null ids instead of throwing.
        Long campaignId = campaign != null ? campaign.getId() : null;
        PDDisposition disposition = getPDDisposition();
        Long dispositionId = disposition != null ? disposition.getId() : null;
        return new PDCampaignDispositionAttributeValue(campaignId, dispositionId, getFlags());
    }

    @Transient
    public void setPDCampaignDispositionAttributeValue(Session session, PDCampaignDispositionAttributeValue value) {
        // The key is left unchanged and the session is not used; only flags move from the value
        // into the entity.
        this.setFlags(value.getFlags());
    }
}
