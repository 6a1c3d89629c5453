/*
 * Composite key that pairs a campaign id with a second Long id; either part may be null. The
 * public fields and the accessors read and write the same values.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

public class PDCampaignDispositionAttributePK implements Serializable {

    public Long pdCampaignId;
    public Long id;

    public PDCampaignDispositionAttributePK() {
    }

    public PDCampaignDispositionAttributePK(Long pdCampaignId, Long id) {
        this.pdCampaignId = pdCampaignId;
        this.id = id;
    }

    public Long getPDCampaignId() {
        return pdCampaignId;
    }

    public Long getId() {
        return id;
    }

    public void setPDCampaignId(Long pdCampaignId) {
        this.pdCampaignId = pdCampaignId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int hashCode() {

        // Adds the two hashes, with a null part adding 0. Keys (1, 2) and (2, 1) both hash to 3,
        // and equals still tells them apart.
        int _hashCode = 0;

        if (pdCampaignId != null) {
            _hashCode += pdCampaignId.hashCode();
        }
        if (id != null) {
            _hashCode += id.hashCode();
        }
        return _hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PDCampaignDispositionAttributePK)) {
            return false;
        }

        PDCampaignDispositionAttributePK pk = (PDCampaignDispositionAttributePK) obj;


        // Each part must be equal or null on both sides; eq combines the two results with AND.
        boolean eq = true;

        if (obj == null) {
            eq = false;
        } else {
            if (pdCampaignId != null) {
                eq = (eq && pdCampaignId.equals(pk.getPDCampaignId()));
            } else {
                eq = (eq && (pk.getPDCampaignId() == null));
            }

            if (id != null) {
                eq = (eq && id.equals(pk.getId()));
            } else {
                eq = (eq && (pk.getId() == null));
            }

        }

        return eq;
    }

    @Override
    public String toString() {
        // For campaign 7 and id 12 the output is [.7.12.], and a null part prints as null.
        StringBuilder out = new StringBuilder(64);

        out.append("[.");
        out.append(pdCampaignId);
        out.append('.');
        out.append(id);
        out.append(".]");

        return out.toString();
    }
}
