package com.syratec.inf.stats;

import com.syratec.cc.interfaces.CampaignListStatsValue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The latest statistics of each list of a campaign (as reported by the campaign's dialer) and the
 * number of agents available for the campaign. The campaign total has list id 0.
 */
class CampaignListStats {

    /** The list statistics are sent again at least this often, in milliseconds. */
    static final long RESEND_INTERVAL_MS = 60 * 1000L;

    private final Long campaignId;
    private final Map<Long, CampaignListStatsValue> lists = new TreeMap<>();
    private int availableAgentsCount;
    private long lastCheck = System.currentTimeMillis();

    CampaignListStats(Long campaignId) {
        this.campaignId = campaignId;
    }

    /** Takes the reported values; a list's value replaces its previous one. */
    synchronized void add(Collection<CampaignListStatsValue> values) {
        for (CampaignListStatsValue value : values) {
            // List id 0 is skipped because getStats builds the total itself from the lists; a
            // reported total would otherwise be summed in as well.
            if (value.getListId() != 0) {
                // A new instance is stored, not the reported object.
                lists.put(value.getListId(), new CampaignListStatsValue(value));
            }
        }
    }

    /** Forgets the lists; they are reported again by the dialer. */
    synchronized void reset() {
        lists.clear();
    }

    /**
     * @return true if the count changed
     */
    synchronized boolean setAvailableAgentsCount(int count) {
        // The return value lets the caller send only when the count really changed.
        if (availableAgentsCount == count) {
            return false;
        }
        availableAgentsCount = count;
        return true;
    }

    synchronized int getAvailableAgentsCount() {
        return availableAgentsCount;
    }

    /**
     * True once per {@link #RESEND_INTERVAL_MS}: the values are then sent again even if they did
     * not change.
     */
    synchronized boolean checkInterval() {
        long now = System.currentTimeMillis();
        // The first true comes one interval after construction, not on the first call. If the
        // clock goes back, this stays false until it passes the old time again.
        if (now - lastCheck >= RESEND_INTERVAL_MS) {
            lastCheck = now;
            return true;
        }
        return false;
    }

    /**
     * Adds the current values: the campaign total (list id 0) and/or a copy of each list, with the
     * interval and the available agents set.
     *
     * @param interval the interval the subscriber gets values for, in milliseconds
     * @param maxCount at most this many values per list (only the current one is kept)
     */
    synchronized void getStats(List<CampaignListStatsValue> out, int interval, int maxCount, boolean includeAllLists,
                               boolean includeIndividualLists) {
        // Zero or a negative count adds nothing, not even the total.
        if (maxCount <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (includeAllLists) {
            // The total has list id 0 and reset time now. With no lists it carries only the
            // available agents.
            CampaignListStatsValue total = new CampaignListStatsValue(campaignId, 0L, now);
            for (CampaignListStatsValue value : lists.values()) {
                total.addForList(value);
            }
            total.setAgentsReady(availableAgentsCount);
            total.setIntervalDuration(interval);
            out.add(total);
        }
        if (includeIndividualLists) {
            // Every list gets the same available-agents count and interval as the total.
            for (CampaignListStatsValue value : lists.values()) {
                CampaignListStatsValue copy = new CampaignListStatsValue(value);
                copy.setAgentsReady(availableAgentsCount);
                copy.setIntervalDuration(interval);
                out.add(copy);
            }
        }
    }

    @Override
    public synchronized String toString() {
        return "CampaignListStats [campaignId=" + campaignId + ", lists=" + lists.keySet() + ", availableAgents="
            + availableAgentsCount + "]";
    }
}
