/*
 * Serializable record of one parked call: the customer, campaign id, skill id and parked-since
 * value, each readable and replaceable through its getter and setter.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

public class ParkedCall implements Serializable {

    private static final long serialVersionUID = -589959017731231332L;

    private String customer;
    private Long campaignId;
    private long parkedSince;
    private Long skillId;

    /**
     * campaignId and skillId are boxed and may be null. parkedSince is a primitive long, so it has
     * no unset state, and its unit is not fixed by this class.
     */
    public ParkedCall(String customer, Long campaignId, long parkedSince, Long skillId) {
        super();
        this.customer = customer;
        this.campaignId = campaignId;
        this.parkedSince = parkedSince;
        this.skillId = skillId;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public Long getSkillId() {
        return skillId;
    }

    public void setSkillId(Long skillId) {
        this.skillId = skillId;
    }

    public long getParkedSince() {
        return parkedSince;
    }

    public void setParkedSince(long parkedSince) {
        this.parkedSince = parkedSince;
    }
}
