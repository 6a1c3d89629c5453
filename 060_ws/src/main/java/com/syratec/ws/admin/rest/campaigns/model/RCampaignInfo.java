package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.RObjectInfo;

/**
 * A campaign of any type; {@link #accept} calls the visitor's method of its type.
 */
public interface RCampaignInfo extends RObjectInfo {

    /**
     * Each implementation passes itself, so the visitor overload of its own type runs without any
     * cast.
     */
    void accept(RCampaignVisitor visitor);
}
