/*
 * Checks campaign stats against the dial profile's maximum charges, which update caches. check
 * returns a stop criterion once total call charges exceed that cap, and null otherwise.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.MaxChargesReachedException;

import java.text.NumberFormat;

class MaxChargesChecker implements ProfileCriteriaChecker {
    private double maxCharges;

    @Override
    public void update(DialProfileFullValue dialProfile) {
        maxCharges = dialProfile.getMaxCharges();
    }

    @Override
    public ProfileCriteriaChecker.ReachedCriterion check(CampaignStatsValue statsValue) {
        ProfileCriteriaChecker.ReachedCriterion reachedCriterion = null;
        // A cap of zero or less disables the check, including before update first runs. Missing
        // stats count as zero charges, so with a cap of 100 a total of 100 is not reached but
        // 100.01 is.
        if (maxCharges > 0) {
            double totalCharges = (statsValue != null) ? statsValue.getTotalCallCharges() : 0;
            reachedCriterion = (totalCharges > maxCharges) ? new ReachedCriterionImpl(formatDescription(totalCharges)) : null;
        }
        return reachedCriterion;
    }

    private String formatDescription(double totalCharges) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(); //Returns the money format for the default locale.
        // Fixing both fraction limits at two makes every amount show exactly two decimals in the
        // default locale's currency format.
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        return "Maximum charges (" + nf.format(totalCharges) + ") have been reached.";
    }

    /**
     * Carries the formatted description, maps it to the MAX_CHARGES_REACHED stop reason, and can
     * raise it as a MaxChargesReachedException.
     */
    private static class ReachedCriterionImpl implements ProfileCriteriaChecker.ReachedCriterion {
        private final String description;

        private ReachedCriterionImpl(String description) {
            this.description = description;
        }

        @Override
        public CampaignMgr.CampaignStopReason getCampaignStopReason() {
            return CampaignMgr.CampaignStopReason.MAX_CHARGES_REACHED;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public void throwException() throws CampaignException {
            throw new MaxChargesReachedException(description);
        }
    }
}
