/*
 * Tracks, for one outbound campaign, which data modifications of its own campaign state and
 * dialing lists are in progress, and reacts when they complete. Start events from the data-change
 * subscriber build an UpdateTransaction that is applied to the shared ResourceUpdateStatus.
 * Completion events build a second transaction whose result chooses how the dialing controller
 * resets buffers or recalculates statistics, and then the campaign manager is woken under its own
 * lock. CRM record changes collected during completion are dispatched last, after this object's
 * monitor is released. activate seeds the status with modifications already underway, and
 * deactivate clears it.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.nlm.interfaces.DialingController;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.CampaignStateResource;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.dc.ResourceType;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.InfException;
import com.syratec.util.interfaces.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

final class UpdateNotificationListener implements DCListener {
    private final Logger log;
    private final BaseOutboundCampaignMgr campaignMgr;
    /**
     * Ids of the dialing lists that belong to the campaign. DIAL_LIST events for any other id are
     * ignored. The reference passed in is stored as is.
     */
    private HashSet<Long> campaignLists = null;
    /**
     * Set from a CampaignStateResource when this campaign's state change starts, and cleared on
     * completion. In the code here it is only read by toString.
     */
    private String sumTaskName = null;

    /**
     * Shared record of in-progress updates, read and written under this object's monitor, apart
     * from the dialing-rules check in onDataModificationCompleted.
     */
    private ResourceUpdateStatus status = new ResourceUpdateStatus();
    private boolean isActivated = false;

    UpdateNotificationListener(BaseOutboundCampaignMgr campaignMgr, Logger log) {
        this.campaignMgr = campaignMgr;
        this.log = log;
        // Seeds campaignLists from the manager so DIAL_LIST filtering works before any
        // list-of-lists update arrives.
        onCampaignListOfListsIsUpdated(campaignMgr.getCampaignListsIds());
    }

    synchronized boolean isActivated(){
        return this.isActivated;
    }

    /**
     * Called by the factory after subscription to record modifications already running. A null
     * collection, which the factory's lookups return on failure, adds nothing.
     */
    synchronized void activate(Collection<Long> campaignIds, Collection<Long> dialingListIds){
        // Only this campaign's own id counts; other modified campaigns are ignored.
        if (campaignIds != null && campaignIds.contains(campaignMgr.getCampaignId())) {
            // campaign state was modified
            ResourceUpdateStatus.UpdateTransaction ut =
                    new ResourceUpdateStatus.UpdateTransaction();
            ut.setCampaignStateUpdate();
            status.applyUpdateStartedTransaction(ut);
            log.debug("INIT: The campaign state is being changed right now.");
        }
        if (dialingListIds != null) {
            // The passed list ids are handed to status without the campaignLists filter that the
            // event handlers apply.
            ResourceUpdateStatus.UpdateTransaction ut =
                    new ResourceUpdateStatus.UpdateTransaction();
            ut.addDialListUpdates(dialingListIds);
            status.applyUpdateStartedTransaction(ut);
            log.debug("INIT: The lists are being changed right now ", dialingListIds);
        }
        this.isActivated = true;
    }

    synchronized void deactivate(){
        // Dropping all tracked transactions lets a later activate start from the current
        // modifications only.
        status.reset();
        this.isActivated = false;
    }

    private synchronized boolean isCampaignList(long listId) {
        return campaignLists.contains(listId);
    }

    synchronized boolean canBeRemoved() {
        // True only while status reports that the campaign state is not under change.
        return !status.isStateUnderChanging();
    }

    synchronized boolean isDialingBlocked() {
        return status.isDialingBlocked();
    }

    synchronized void onCampaignListOfListsIsUpdated(HashSet<Long> campaignLists) {
        this.campaignLists = campaignLists;
        // The new set also goes to status, so tracked dial-list updates are kept in step with the
        // replaced membership.
        status.updateChangedDialLists(campaignLists);
    }

    @Override
    public synchronized void onDataModificationStarted(Long partitionId, List<? extends Resource> resources) {
        if (resources != null && resources.size() > 0) {
            ResourceUpdateStatus.UpdateTransaction ut = new ResourceUpdateStatus.UpdateTransaction();

            for (Resource resource : resources) {
                if (resource.getType().equals(ResourceType.CAMPAIGN_STATE)
                        && resource.getId().equals(campaignMgr.getCampaignId())) {
                    log.debug("Campaign state changed notification, resource=" + resource);
                    // Gets null when the resource is not a CampaignStateResource.
                    sumTaskName = getSumTaskName(resource);
                    ut.setCampaignStateUpdate();
                } else if (resource.getType().equals(ResourceType.CRM)) {
                    log.debug("CRM changed notification");
                } else if (resource.getType().equals(ResourceType.DNC)) {
                    log.debug("DNC changed notification");
                } else if (resource.getType().equals(ResourceType.DIAL_LIST)) {
                    log.debug("Dial List changed notification");
                    Long listId = resource.getId();
                    if (campaignLists.contains(listId)) {
                        ut.addDialListUpdate(listId);
                    }
                }
            }
            status.applyUpdateStartedTransaction(ut);
        }
    }

    @Override
    public void onDataModificationCompleted(Long partitionId, List<? extends Resource> resources) {
        Collection<CRMRecordsResource.ChangedResources> changedResources = null;

        // Starting at NO_UPDATES means a null or empty resource list skips the notification and
        // wake phase.
        ResourceUpdateStatus.UpdateCompleteResult result = ResourceUpdateStatus.UpdateCompleteResult.NO_UPDATES;
        ResourceUpdateStatus.UpdateTransaction ut = new ResourceUpdateStatus.UpdateTransaction();
        synchronized (this){
            if (resources != null && resources.size() > 0) {
                for (Resource resource : resources) {
                    if (resource.getType().equals(ResourceType.CAMPAIGN_STATE)
                            && resource.getId().equals(campaignMgr.getCampaignId())) {
                        log.debug("End campaign state changed notification, resource=" + resource);
                        // The modification is completed. No need to block updates.
                        ut.setCampaignStateUpdate();
                        sumTaskName = null;
                    } else if (resource.getType().equals(ResourceType.CRM)) {
                        log.debug("End CRM changed notification");
                        // CRM and DNC completions only request a statistics recalculation.
                        ut.setStatRecalcRequired();

                    } else if (resource.getType().equals(ResourceType.DNC)) {
                        log.debug("End DNC changed notification");
                        ut.setStatRecalcRequired();

                    } else if (resource.getType().equals(ResourceType.DIAL_LIST)) {
                        log.debug("End Dial List changed notification");
                        Long listId = resource.getId();
                        if (campaignLists.contains(listId)) {
                            ut.addDialListUpdate(listId);
                        }
                    } else if (resource.getType().equals(ResourceType.DIALING_RULES)) {
                        // The payload is unboxed as Boolean, and true marks a state dialing-rules
                        // change. The flag passed on is its negation, so data false gives
                        // setDialingRulesUpdate(true).
                        boolean isStateDialingRulesChanged = (Boolean)resource.getData();
                        CampaignSettings campaign = campaignMgr.getCampaignSettings();
                        // State dialing rules changes are skipped unless the campaign has flag 33 set
                        if(isStateDialingRulesChanged && (campaign==null || !FlagsUtil.isSet(campaign.getFlags(), 33))){
                            continue;
                        }
                        log.debug("End dialing rules change notification");
                        ut.setDialingRulesUpdate(!isStateDialingRulesChanged);
                    } else if (resource.getType().equals(ResourceType.CRM_RECORDS)) {
                        // Payloads are gathered lazily. The collection stays null when there are
                        // none, which onContactRecordsChanged treats as nothing to do.
                        if (resource.getData() instanceof CRMRecordsResource.ChangedResources) {
                            if (changedResources == null) {
                                changedResources = new ArrayList<CRMRecordsResource.ChangedResources>();
                            }
                            changedResources.add((CRMRecordsResource.ChangedResources) resource.getData());
                        }
                    }
                }
                result = status.applyUpdateCompleteTrasaction(ut);
            }// end if has resources in event
        }// end synchronized
        if(result != ResourceUpdateStatus.UpdateCompleteResult.NO_UPDATES){
            DialingController dc = campaignMgr.numberListManager.getDialingController();
            if(dc != null){
                // Result mapping: force recalc gives (true, true), recalc gives (true, false), and
                // stat recalc alone gives (false, false). With a null controller this step is
                // skipped, but the wake below still runs.
                switch (result){
                    case DIALING_UPDATE_WITH_FORCE_STAT_RECALC:
                        log.info("Reset campaign buffers and start dialing. Force stat recalculation.");
                        dc.onGlobalChanges(true, true); break;
                    case DIALING_UPDATE_WITH_STAT_RECALC:
                        log.info("Reset campaign buffers and start dialing.");
                        dc.onGlobalChanges(true, false); break;
                    case STAT_RECALC:
                        log.info("Schedule stat recalculation.");
                        dc.onGlobalChanges(false, false); break;
                    default: log.error("Unexpected case.");
                }
            }
            // The campaign lock is held across both the dialing-rules check and awake.
            campaignMgr.getLock().lock();
            try {
                boolean awake = true;
                // When dialing rules changed, the manager is woken only if the any-state check
                // returns true. Otherwise it is always woken.
                if(status.isAnyDialingRulesChanged(ut)){
                    awake = campaignMgr.checkStateDialingRulesOfAnyState(true); // check dialing rules of any state
                }
                if(awake){
                    campaignMgr.awake();
                }
            } finally {
                campaignMgr.getLock().unlock();
            }
        }
        // Runs even when result is NO_UPDATES, because CRM_RECORDS payloads do not touch the
        // transaction.
        onContactRecordsChanged(changedResources);
    }

    /**
     * Handles each notification in turn. A removed CRM record triggers only onRemoveCrmRecord.
     * List actions run only for lists of this campaign. An UPDATED record is reloaded and passed
     * to the controller.
     */
    private void onContactRecordsChanged(Collection<CRMRecordsResource.ChangedResources> changedResources) {
        if (changedResources == null || changedResources.size() < 1) {
            return;
        }

        for (CRMRecordsResource.ChangedResources changedSet : changedResources) {
            for (CRMRecordsResource.UpdateNotification n : changedSet.getNotifications()) {
                // Fetched per notification. When it is null, controller callbacks are skipped, but
                // ASAP and scheduling calls still run.
                DialingController dc = campaignMgr.numberListManager.getDialingController();
                long crmFK = n.getCrmRecordId();
                if (n.getCrmChangeStatus() == CRMRecordsResource.CrmChangeStatus.REMOVED) {
                    if(log.isDebugEnabled()){
                        log.debug("Remove record notification ", n);
                    }
                    if (dc != null) {
                        dc.onRemoveCrmRecord(crmFK);
                    }
                    continue;
                }

                //Proceed with the rest actions only if the crm record is still from our campaign
                if (isCampaignList(n.getListId())) {
                    log.info("List change notification: ", n);
                    // ASAP wins. Otherwise the record is scheduled only for a positive scheduled
                    // time, so zero or a negative time schedules nothing.
                    if (n.isCallAsap()) {
                        campaignMgr.numberListManager.getCampaignStateController().asapControl(n.getListId(), crmFK, n.getScheduledTime(), true);
                    } else {
                        if (n.getScheduledTime()>0) {
                            campaignMgr.numberListManager.getCampaignStateController().scheduleRecord(n.getListId(), crmFK, n.getScheduledTime());
                        }
                    }
                    if (dc != null) {
                        if(n.getListChangeStatus() == CRMRecordsResource.ListChangeStatus.REMOVED){
                            dc.onRecordRemovedFromList(n.getListId(), crmFK);
                        }
                        if (n.getListChangeStatus() == CRMRecordsResource.ListChangeStatus.ADDED) {
                            dc.onRecordAddedToList(n.getListId(), crmFK, true);
                        }
                    }
                }

                // Checked regardless of list membership, so an update on a record outside the
                // campaign's lists still reaches the controller.
                if (n.getCrmChangeStatus() == CRMRecordsResource.CrmChangeStatus.UPDATED) {
                    if (dc != null) {
                        if(log.isDebugEnabled()){
                            log.debug("Update record notification ", n);
                        }
                        try {
                            long time = n.getNanoTime();//use time from an event, the CRM is not necessary more fresh than
                            // The event's nanoTime is the lower bound for freshness. An
                            // InfException is logged, and the loop goes on with the next
                            // notification.
                            CRMRecord record = campaignMgr.ccs.getCRMManager().getMoreFreshThan(crmFK, time);
                            dc.onUpdateCrmRecord(record);
                        } catch (InfException e) {
                            log.warn("Cannot notify campaign about crm update: " + crmFK + ", error msg: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    private String getSumTaskName(Resource r) {
        if (r instanceof CampaignStateResource) {
            return ((CampaignStateResource) r).getSumTaskName();
        }
        return null;
    }

    long getCampaignId() {
        return campaignMgr.getCampaignId();
    }

    @Override
    public String toString() {
        // Reports whether the state is under change, plus the current sumTaskName.
        return "UpdateNotificationListener: cid=" + campaignMgr.getCampaignId() +
                ", Changed{st=" + status.isStateUnderChanging() +
                "; sumTaskName=" + sumTaskName + "}";
    }
}
