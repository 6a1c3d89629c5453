/*
 * Immutable, serializable pair of a domain id and a campaign id. Lombok generates equals and
 * hashCode over both fields, so two instances with the same ids are equal and can be used as map
 * keys.
 */
package com.syratec.cc.interaction;

import java.io.Serializable;

import lombok.EqualsAndHashCode;

@SuppressWarnings("unused")
@EqualsAndHashCode
public class InteractionDnis implements Serializable {
    private final Long domainId;
    private final Long campaignId;


    public InteractionDnis(Long domainId, Long campaignId) {
        this.domainId = domainId;
        this.campaignId = campaignId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    @Override
    public String toString() {
        // For example, domain 5 and campaign 7 print as "domainId:5/campaignId:7", and a null id
        // prints as "null".
        return "domainId:" + domainId + "/campaignId:" + campaignId;
    }
}
