/*
 * Combines several checkers into one: check returns the first criterion reached, and update
 * forwards the profile to each checker in iteration order.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.DialProfileFullValue;

class ProfileCriteriaCheckers implements ProfileCriteriaChecker {

    private final Iterable<ProfileCriteriaChecker> checkers;

    ProfileCriteriaCheckers(Iterable<ProfileCriteriaChecker> checkers) {
        this.checkers = checkers;
    }

    @Override
    public ReachedCriterion check(CampaignStatsValue stats) {
        ReachedCriterion reachedCriterion = null;
        // Null stats yield null without consulting any checker. Otherwise the loop stops at the
        // first non-null criterion, so later checkers are not run and their order sets the
        // priority.
        if (stats != null) {
            for (ProfileCriteriaChecker checker:checkers) {
                reachedCriterion = checker.check(stats);
                if (reachedCriterion != null) {
                    break;
                }
            }
        }
        return reachedCriterion;
    }

    @Override
    public void update(DialProfileFullValue dialProfile) throws CampaignException {
        // An exception from one checker ends the loop, so the checkers after it keep the old
        // profile.
        for (ProfileCriteriaChecker checker:checkers) {
            checker.update(dialProfile);
        }
    }

  
}
