/*
 * Tracks which resource updates are in flight for a campaign: whether a campaign state update is
 * running, and which dial list ids are being changed. Callers record the intended changes in an
 * UpdateTransaction and apply it with applyUpdateStartedTransaction when the update begins. When
 * the update ends, the same transaction goes to applyUpdateCompleteTrasaction, which clears the
 * recorded items and reports what follow-up work, if any, is due. While the state flag is set,
 * both query methods report true.
 */
package com.syratec.cc.campaign.common;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ResourceUpdateStatus {

    /**
     * Set by a started transaction that carries a state update. Cleared only by a completed
     * transaction that carries one, or by reset.
     */
    private boolean campaignStateUpdate;
    private Set<Long> changedDialLists;

    enum UpdateCompleteResult {
        NO_UPDATES,
        DIALING_UPDATE_WITH_FORCE_STAT_RECALC,
        DIALING_UPDATE_WITH_STAT_RECALC,
        STAT_RECALC
    }

    public ResourceUpdateStatus() {
        changedDialLists = new HashSet<>();
    }

    public boolean isDialingBlocked() {
        return campaignStateUpdate;
    }

    public boolean isStateUnderChanging() {
        return campaignStateUpdate;
    }

    /**
     * Keeps only the pending ids still present in campaignLists, dropping dial lists no longer
     * attached to the campaign. A fresh set is built instead of removing entries from the field
     * while iterating over it.
     */
    public void updateChangedDialLists(Set<Long> campaignLists) {
        Set<Long> dialLists = new HashSet<>();

        for(Long id:changedDialLists)
            if(campaignLists.contains(id))
                dialLists.add(id);

        changedDialLists = dialLists;
    }


    public void reset() {
        campaignStateUpdate = false;
        changedDialLists.clear();
    }

    public void applyUpdateStartedTransaction(UpdateTransaction transaction) {

        if (transaction.changedDialLists != null)
            changedDialLists.addAll(transaction.changedDialLists);

        if (transaction.campaignStateUpdateChanged)
            campaignStateUpdate = true;
    }


    /**
     * Later checks overwrite earlier ones, so the strongest applicable result wins: a state update
     * beats dialing rule changes, which beat a stat recalculation. Example: a transaction with
     * dial list 5 pending and stateDialingRulesUpdateChanged set removes 5 and yields
     * DIALING_UPDATE_WITH_STAT_RECALC.
     */
    public UpdateCompleteResult applyUpdateCompleteTrasaction(UpdateTransaction transaction) {

        UpdateCompleteResult result = UpdateCompleteResult.NO_UPDATES;

        // removeAll returns true only if at least one listed id was still pending, so ids already
        // removed or never started cause no recalculation.
        if (transaction.changedDialLists != null && changedDialLists.removeAll(transaction.changedDialLists))
            result = UpdateCompleteResult.STAT_RECALC;

        if (transaction.statRecalcRequired)
            result = UpdateCompleteResult.STAT_RECALC;

        if (transaction.anyDialingRulesUpdateChanged ||   transaction.stateDialingRulesUpdateChanged)
            result = UpdateCompleteResult.DIALING_UPDATE_WITH_STAT_RECALC;

        if (transaction.campaignStateUpdateChanged){
            campaignStateUpdate = false;
            result = UpdateCompleteResult.DIALING_UPDATE_WITH_FORCE_STAT_RECALC;
        }

        // a campaign state update still in progress suppresses any result
        if (campaignStateUpdate)
            result = UpdateCompleteResult.NO_UPDATES;

        return result;
    }


    public boolean isAnyDialingRulesChanged(UpdateTransaction transaction)
    {
        return transaction.anyDialingRulesUpdateChanged;
    }


    static class UpdateTransaction {

        private boolean campaignStateUpdateChanged;
        private boolean anyDialingRulesUpdateChanged;
        private boolean stateDialingRulesUpdateChanged;
        private boolean statRecalcRequired;
        private Set<Long> changedDialLists;

        public void setCampaignStateUpdate() {
            this.campaignStateUpdateChanged = true;
        }

        /**
         * false marks only the state dialing rules. Calling this twice with different values sets
         * both flags.
         */
        public void setDialingRulesUpdate(boolean anyRulesChanged) {
            if( anyRulesChanged)
                this.anyDialingRulesUpdateChanged = true;
            else
                this.stateDialingRulesUpdateChanged = true;
        }

        public void setStatRecalcRequired() {
            this.statRecalcRequired = true;
        }

        /**
         * The set is created lazily, so a transaction without dial list changes keeps null. Both
         * apply methods treat null as nothing to add or remove.
         */
        public void addDialListUpdate(Long id) {
            if (changedDialLists == null)
                changedDialLists = new HashSet<>();
            changedDialLists.add(id);
        }

        public void addDialListUpdates(Collection<Long> ids) {
            if (changedDialLists == null)
                changedDialLists = new HashSet<>();

            changedDialLists.addAll(ids);
        }
    }
}
