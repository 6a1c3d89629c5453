/*
 * Collects per-list campaign counters from call events and periodically merges them with runtime
 * list statistics for delivery to the stats manager. onNewCall, onCallAssignedToAgent and
 * onDisposition bump counters in a map keyed by list id, creating entries on demand. sendUpdate,
 * called by the controller's loop or forced by sync, fills each configured list's entry from the
 * runtime statistic provider and posts a completion event. It then hands all values to the stats
 * manager and clears the map. Every counter therefore covers only the events since the previous
 * send, and all entry points synchronize on this object so events and sends do not interleave.
 */
package com.syratec.cc.campaign.statistics;

import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;
import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatistic;
import com.syratec.cc.campaign.statistics.interfaces.Statistic;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CurrentAction;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.workflow.events.ListCompletionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class CampaignStatisticImpl implements Statistic{

    /**
     * Pending values per list id, emptied after each send.
     */
    private HashMap<Long, CampaignListStatsValue> campaignStats = new HashMap<Long, CampaignListStatsValue>();

    private final BaseOutboundCampaignMgr cm;


    /**
     * Creates an entry stamped with the campaign id, list id and current time on first use within
     * a send period.
     */
    private CampaignListStatsValue getListStatsValue(long listId){
        CampaignListStatsValue clsv=campaignStats.get(listId);
        if(clsv==null){
            clsv = new CampaignListStatsValue(cm.getCampaignId(), listId, System.currentTimeMillis());
            campaignStats.put(listId, clsv);
        }
        return clsv;
    }

    /**
     * Called with false by the periodic loop and with true by sync; forceSend bypasses the check
     * for new data.
     */
    synchronized void sendUpdate(boolean forceSend) {

        List<PDListStateValue> pdListStatesValue = cm.getCampaignSettings().getPDListStates();

        // Without force, a send is needed if events have accumulated, or else if the provider
        // reports updated runtime statistics for any configured list.
        boolean needSend = forceSend || !campaignStats.isEmpty();
        if (!needSend) {
            Collection<Long> listIds = new HashSet<>();
            for (PDListStateValue list : pdListStatesValue) {
                Long id = list.getPDListId();
                if (id != null) {
                    listIds.add(id);
                }
            }
            needSend = cm.getNumberListManager().getRuntimeStatisticProvider().wasRuntimeStatisticUpdated(listIds);
        }
        if (needSend) {

            long checkTime=System.currentTimeMillis();
            CurrentAction currentAction=cm.getCurrentAction();

            List<Long> campaignListIds = new ArrayList<Long>(pdListStatesValue.size());
            for (PDListStateValue list : pdListStatesValue) {
                Long id = list.getPDListId();
                if (id != null) {
                    campaignListIds.add(id);

                    long listId = id;
                    CampaignListStatsValue clsv = getListStatsValue(listId);

                    clsv.setCurrentAction(currentAction);
                    // A dialing priority of 0 marks the list disabled and resets its values
                    // instead of loading runtime figures.
                    if (list.getDialingPriority() == 0) {
                        clsv.setDisabled(true);
                        clsv.reset();
                    } else {
                        RuntimeStatistic rs = cm.getNumberListManager().getRuntimeStatisticProvider().getListRuntimeStatistic(listId);
                        if (rs != null) {
                            long total = rs.getTotal().getValue();
                            long newRec = rs.getNew().getValue();
                            long inProgress = rs.getInProgress().getValue();

                            // Runtime figures are longs narrowed to int, so values beyond the int
                            // range wrap.
                            clsv.setTotalRecords((int) total);
                            clsv.setFinalRecords((int) rs.getFinal().getValue());
                            clsv.setUnreachableDNDDNC((int) rs.getUnreachableDnc().getValue());
                            clsv.setUnreachableMaxAttempts((int) rs.getUnreachableMaxAttempts().getValue());
                            clsv.setUnreachableCriteria((int) rs.getUnreachableCriteria().getValue());
                            clsv.setUnreachableDisableNumbers((int) rs.getUnreachableDisabledNumbers().getValue());
                            clsv.setNewRecords((int) newRec);
                            clsv.setInProgressRecords((int) inProgress);
                            clsv.setRecalculatingStats(
                                    cm.getNumberListManager().getRuntimeStatisticProvider().isListRuntimeStatisticExpired(
                                            listId,
                                            checkTime
                                    )
                            );
                            // The total check avoids division by zero. For example, a total of 200
                            // with 30 new and 20 in progress gives 100*(200-30-20)/200 = 75
                            // percent complete.
                            if (total > 0) {
                                cm.getCallCenterService().getWorkflowManager()
                                        .postEvent(new ListCompletionEvent(cm.getCampaignId(), listId, (int) (100 * (total - newRec - inProgress) / total)));
                            }
                        }
                    }
                }
            }
            // Drops entries for lists no longer in the campaign settings, such as ones created by
            // events for a removed list.
            campaignStats.keySet().retainAll(campaignListIds);

            if (!campaignStats.isEmpty()) {
                cm.getLogger().debug("Send stat with currentAction=", currentAction);
            }
        }

        if (cm.getLogger().isTraceEnabled()) {
            cm.getLogger().trace(this);
            for (CampaignListStatsValue statsValue : campaignStats.values()) {
                cm.getLogger().trace(statsValue);
            }
        }

        // Reached even when no send was needed, in which case the map is empty and an empty
        // collection is passed.
        cm.getCallCenterService().getStatsManager().onCampaignListStatsChange(campaignStats.values());
        // Clearing the map makes the next period's counters start from fresh entries.
        campaignStats.clear();
    }

    CampaignStatisticImpl(BaseOutboundCampaignMgr cm) {
        this.cm = cm;
    }

    /**
     * The id is unboxed to long, so a null id throws NullPointerException.
     */
    public synchronized void onCallAssignedToAgent(Long sourceListId) {
        CampaignListStatsValue clsv = getListStatsValue(sourceListId);
        clsv.setAccContacted(clsv.getAccContacted() + 1);
    }

    public synchronized void onDisposition(Collection<Long> listIds, DispositionType type) {
        // A null collection is ignored; otherwise each listed id gets one increment of the counter
        // matching the disposition type.
        if (listIds == null) {
            return;
        }
        for (Long listId : listIds) {
            CampaignListStatsValue clsv = getListStatsValue(listId);

            switch (type) {
                case SKIPPED_IN_PREVIEW:
                    clsv.setAccCallsSkippedInPreview(clsv.getAccCallsSkippedInPreview() + 1);
                    break;

                case ABANDON:
                    clsv.setAccAbandoned(clsv.getAccAbandoned() + 1);
                    break;

                case FINAL:
                    clsv.setAccDispositioned(clsv.getAccDispositioned() + 1);
                    break;
                case NO_PARTY_CONTACT:
                    clsv.setAccNoPartyContact(clsv.getAccNoPartyContact() + 1);
                    break;
            }
        }
    }

    /**
     * Every call counts as a dialing attempt, plus one source counter: the redial queue, the ASAP
     * queue, or list-cycle dialing for any other source, including null.
     */
    public synchronized void onNewCall(Long sourceListId, DialedRecord.Source sourceQueue) {
        CampaignListStatsValue clsv = getListStatsValue(sourceListId);
        clsv.setAccDialingAttempts(clsv.getAccDialingAttempts() + 1);
        if (sourceQueue == DialedRecord.Source.REDIAL_QUEUE) {
            clsv.setAccRedialedTimer(clsv.getAccRedialedTimer() + 1);
        } else if (sourceQueue == DialedRecord.Source.ASAP_QUEUE) {
            clsv.setAccDialedAsap(clsv.getAccDialedAsap() + 1);
        } else {
            clsv.setAccDialedListCycle(clsv.getAccDialedListCycle() + 1);
        }
    }

    /**
     * Always performs a forced send, so the stats manager receives the configured lists' values
     * even if nothing has accumulated.
     */
    public synchronized void sync(boolean immediately) {
        sendUpdate(true);
    }

    @Override
    public String toString() {
        return "CampaignStatisticImpl{ campaignId="+cm.getCampaignId()+"}";
    }
}
