/*
 * Local object over a campaign's accumulative statistics. Counters and the campaign id are read
 * straight from the entity, and the campaign comes back as its own local object. The whole record
 * can be read or replaced as a value object.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CampaignAccumulativeStatsLocal;
import com.syratec.cc.interfaces.CampaignAccumulativeStatsValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.datamodel.entities.customer.CampaignAccumulativeStats;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.impl.EntityLocalObject;

public class CampaignAccumulativeStatsLocalImpl
    extends EntityLocalObject<CampaignAccumulativeStats, CampaignAccumulativeStatsLocal, Long>
    implements CampaignAccumulativeStatsLocal {

    public Long getId() {
        return this.getEntity().getId();
    }

    /**
     * Each counter is returned as a primitive int from the entity, with no caching in this object.
     */
    public int getDialingAttempts() {
        return getEntity().getDialingAttempts();
    }

    public int getSkipped() {
        return getEntity().getSkipped();
    }

    public int getAnswered() {
        return getEntity().getAnswered();
    }

    public int getDispositioned() {
        return getEntity().getDispositioned();
    }

    public int getCallsSkippedInPreview() {
        return getEntity().getCallsSkippedInPreview();
    }

    public Long getCampaignId() {
        return this.getEntity().getCampaignId();
    }

    /**
     * Null when the entity has no campaign; otherwise a campaign local object in this partition,
     * looked up by the campaign's id.
     */
    public PDCampaignLocal getCampaign() {
        PDCampaign campaign = this.getEntity().getCampaign();
        return (campaign != null) ?
                    EntityLocalObject.createLocalObject(PDCampaignLocalImpl.class, getPartitionId(), campaign.getId()) :
                    null;
    }

    public CampaignAccumulativeStatsValue getCampaignAccumulativeStatsValue() {
        return this.getEntity().getCampaignAccumulativeStatsValue();
    }

    /**
     * The entity receives the current session together with the value.
     */
    public void setCampaignAccumulativeStatsValue(CampaignAccumulativeStatsValue value) {
        this.getEntity().setCampaignAccumulativeStatsValue(this.getCurrentSession(), value);
    }
}
