/*
 * An immutable two-part key whose equals and hashCode both use the campaign id and the number, so
 * two instances built from equal values match in hash maps and sets.
 */
package com.syratec.cc.acd.impl;

import java.util.Objects;

/**
 * Key of a queue callback: the campaign and the number to call back.
 */
final class QcbCampaignNumber {

    private final Long campaignId;
    private final String number;

    QcbCampaignNumber(Long campaignId, String number) {
        this.campaignId = campaignId;
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QcbCampaignNumber)) {
            return false;
        }
        QcbCampaignNumber other = (QcbCampaignNumber) o;
        // Objects.equals allows either part to be null: two keys with null campaign ids and the
        // same number are equal.
        return Objects.equals(campaignId, other.campaignId) && Objects.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(campaignId, number);
    }

    @Override
    public String toString() {
        return "QcbCampaignNumber{campaignId=" + campaignId + ", number=" + number + "}";
    }
}
