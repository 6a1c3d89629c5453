/*
 * Holds the two relations that together form the primary key of the campaign-disposition row,
 * stored in the pd_campaign_fk and pd_disposition_fk columns. The campaign is fetched lazily,
 * while the disposition is loaded eagerly along with the key. Equality and hashing delegate to the
 * two referenced entities, and toString prints their ids.
 */
package com.syratec.datamodel.entities.customer;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

@Embeddable
public class PDCampaignDispositionAttributeEmbeddedId implements Serializable {

    private PDCampaign pdCampaign;
    private PDDisposition pdDisposition;

    public PDCampaignDispositionAttributeEmbeddedId() {
    }

    public PDCampaignDispositionAttributeEmbeddedId(PDCampaign pdCampaign, PDDisposition pdDisposition) {
        this.pdCampaign = pdCampaign;
        this.pdDisposition = pdDisposition;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pd_campaign_fk", nullable = false)
    @ForeignKey(name = "fk_pd_campaign_dispositions_pd_campaign")
    public PDCampaign getPDCampaign() {
        return pdCampaign;
    }

    public void setPDCampaign(PDCampaign pdCampaign) {
        this.pdCampaign = pdCampaign;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "pd_disposition_fk", nullable = false)
    @ForeignKey(name = "fk_pd_campaign_dispositions_pd_disposition")
    public PDDisposition getPDDisposition() {
        return pdDisposition;
    }

    public void setPDDisposition(PDDisposition pdDisposition) {
        this.pdDisposition = pdDisposition;
    }

    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        PDCampaignDispositionAttributeEmbeddedId that = (PDCampaignDispositionAttributeEmbeddedId) other;
        // A null side equals only a null side; otherwise the referenced entity's own equals
        // decides, one side at a time.
        if (pdCampaign != null ? !pdCampaign.equals(that.pdCampaign) : that.pdCampaign != null) {
            return false;
        }
        if (pdDisposition != null ? !pdDisposition.equals(that.pdDisposition) : that.pdDisposition != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result;
        // Example: a campaign hash of 2 and a disposition hash of 3 give 31*2 + 3 = 65; a null
        // side contributes 0.
        result = (pdCampaign != null ? pdCampaign.hashCode() : 0);
        result = 31 * result + (pdDisposition != null ? pdDisposition.hashCode() : 0);
        return result;
    }

    @Transient
    public String toString() {
        // Produces campaignId:dispositionId, for example 12:7, or null:7 when the campaign is
        // unset.
        StringBuilder out = new StringBuilder(32);
        out.append(getPDCampaign() != null ? getPDCampaign().getId() : "null");
        out.append(':');
        out.append(getPDDisposition() != null ? getPDDisposition().getId() : "null");
        return out.toString();
    }
}
