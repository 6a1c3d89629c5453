/*
 * Tracks campaigns recorded for call analysis. Each campaign has an expiring set entry plus a
 * DebugRecordingResource that limits concurrent recordings to linesNumber. add replaces any
 * earlier counter for the campaign. remove and clear drop the entry and the counter together under
 * one lock.
 */
package com.syratec.cc.spi;

import com.syratec.util.ConcurrentExpireSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordCallAnalysis {
    private final ConcurrentExpireSet<Long> campaignAnalyzeRecoring = new ConcurrentExpireSet<Long>();
    private final Map<Long, DebugRecordingResource> counters = new ConcurrentHashMap<Long, DebugRecordingResource>();
    public boolean add(long campaignId, long duration, int linesNumber) {
        synchronized (campaignAnalyzeRecoring) {
            counters.put(campaignId, new DebugRecordingResource(linesNumber));
            return campaignAnalyzeRecoring.add(campaignId, duration);
        }
    }
    public boolean remove(long campaignId) {
        synchronized (campaignAnalyzeRecoring) {
            counters.remove(campaignId);
            return campaignAnalyzeRecoring.remove(campaignId);
        }
    }
    public void clear(){
        synchronized (campaignAnalyzeRecoring){
            campaignAnalyzeRecoring.clear();
            counters.clear();
        }
    }
    /**
     * Returns the counter only after taking a slot from it, so the caller must release it. For
     * example, after add(5, d, 2) two calls succeed and a third returns null. Once the campaign's
     * entry has expired, the stale counter is removed and null is returned.
     */
    public DebugRecordingResource getRecordingCounterForCampaign(long campaignId) {
        if (campaignAnalyzeRecoring.contains(campaignId)) {
            synchronized (campaignAnalyzeRecoring) {
                DebugRecordingResource debugRecordingResource = counters.get(campaignId);
                if (debugRecordingResource != null && debugRecordingResource.get())
                    return debugRecordingResource;
            }
        } else {
            counters.remove(campaignId);
        }
        return null;
    }
}
