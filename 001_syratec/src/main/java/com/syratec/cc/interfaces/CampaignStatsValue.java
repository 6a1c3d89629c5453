/*
 * Holds one campaign's call statistics for a reporting window, on top of the StatsValue base
 * fields (id, window type, hour offset, reset time, total calls, partition), and merges another
 * window's values into it. Counts and time sums are stored as raw totals. Averages are worked out
 * on read by dividing a sum by its count, and some values are also rounded to whole thousands.
 * addStats is the merging path: it adds counts and sums, keeps the larger of the two hold times,
 * and combines service levels through computeFairAvgSum before the call count paired with them is
 * updated. It also merges the disposition and skill counter maps through computeCounterMapSumLong
 * and reports whether anything changed.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.StatsValue;
import com.syratec.util.LongIntMap;

@SuppressWarnings("squid:S1844")
public class CampaignStatsValue extends StatsValue {
    private double totalCallCharges;
    private long sumCallTime;
    private long sumSessionTime;
    private long sumWrapTime;
    /**
     * Divisor for the call, session and wrap time averages; when it is 0 those averages return 0
     * instead of dividing.
     */
    private int callsConnected;
    private int fccCallsConnected;
    private int callsAbandoned;
    private int callsRejected;
    /**
     * Per-key counters that may be null; addStats replaces the whole reference with the result of
     * computeCounterMapSumLong rather than changing it in place.
     */
    private LongIntMap dispositionCounter;
    private LongIntMap skillCounter;
    private long campaignId;
    private long sumAvailableTime;
    private int callsHandled;
    private int callsNoPartyContact;
    private int callsSkipped;
    private long longestHoldTime;
    private long totalLongestHoldTime;
    /**
     * Passed with both service levels when they are merged, and added to only after that merge in
     * addStats.
     */
    private int totalCallsAssociatedWithAgents;
    private double serviceLevelForQueueTime;
    private double serviceLevelForTalkTime;
    /**
     * Paired with countSpeedOfAnswer to give the average speed of answer; addStats sums both
     * fields.
     */
    private long sumSpeedOfAnswer;
    private int countSpeedOfAnswer;
    private int callsSkippedInPreview;
    private int callsFinishedInIVRSuccess;
    private int callsFinishedInIVRError;

    /**
     * Leaves every campaign field at zero or null, so values must be filled in through setters.
     */
    public CampaignStatsValue() {
    }

    public CampaignStatsValue(Long id, int windowType, int hrsDiffWithZone, long resetTime, int totalCalls, double totalCallCharges,
                              long sumCallTime, long sumSessionTime, long sumWrapTime, int callsConnected, int fccCallsConnected,
                              int callsAbandoned, int callsRejected, LongIntMap dispositionCounter, LongIntMap skillCounter,
                              long campaignId, long sumAvailableTime, int callsHandled, int callsNoPartyContact, int callsSkipped,
                              long longestHoldTime, long totalLongestHoldTime, int totalCallsAssociatedWithAgents, double serviceLevelForQueueTime,
                              double serviceLevelForTalkTime, long sumSpeedOfAnswer, int countSpeedOfAnswer, int callsSkippedInPreview,
                              int callsFinishedInIVRSuccess, int callsFinishedInIVRError, Long partitionId) {

        // The base class takes the identity, window and total-call fields; every assignment below
        // is specific to campaigns.
        super(id, windowType, hrsDiffWithZone, resetTime, totalCalls, partitionId);
        this.totalCallCharges = totalCallCharges;
        this.sumCallTime = sumCallTime;
        this.sumSessionTime = sumSessionTime;
        this.sumWrapTime = sumWrapTime;
        this.callsConnected = callsConnected;

        // if fcc connected is unknown, assume that it is the same as connected
        if (fccCallsConnected == -1) {
            this.fccCallsConnected = callsConnected;    
        } else {
            this.fccCallsConnected = fccCallsConnected;
        }
        
        this.callsAbandoned = callsAbandoned;
        this.callsRejected = callsRejected;
        // The counter maps are kept as the passed references, unlike in the copy constructor,
        // which builds new LongIntMap instances.
        this.dispositionCounter = dispositionCounter;
        this.skillCounter = skillCounter;
        this.campaignId = campaignId;
        this.sumAvailableTime = sumAvailableTime;
        this.callsHandled = callsHandled;
        this.callsNoPartyContact = callsNoPartyContact;
        this.callsSkipped = callsSkipped;
        this.longestHoldTime = longestHoldTime;
        this.totalLongestHoldTime = totalLongestHoldTime;
        this.totalCallsAssociatedWithAgents = totalCallsAssociatedWithAgents;
        this.serviceLevelForQueueTime = serviceLevelForQueueTime;
        this.serviceLevelForTalkTime = serviceLevelForTalkTime;
        this.sumSpeedOfAnswer = sumSpeedOfAnswer;
        this.countSpeedOfAnswer = countSpeedOfAnswer;
        this.callsSkippedInPreview = callsSkippedInPreview;
        this.callsFinishedInIVRSuccess = callsFinishedInIVRSuccess;
        this.callsFinishedInIVRError = callsFinishedInIVRError;
    }

    /**
     * The base no-arg constructor runs first, so the base fields are copied through setters.
     * fccCallsConnected is copied as stored, with no -1 substitution.
     */
    public CampaignStatsValue(CampaignStatsValue otherValue) {
        setId(otherValue.getId());
        setWindowType(otherValue.getWindowType());
        setHourOffset(otherValue.getHourOffset());
        setResetTime(otherValue.getResetTime());
        setTotalCalls(otherValue.getTotalCalls());
        setPartitionId(otherValue.getPartitionId());

        this.totalCallCharges = otherValue.totalCallCharges;
        this.sumCallTime = otherValue.sumCallTime;
        this.sumSessionTime = otherValue.sumSessionTime;
        this.sumWrapTime = otherValue.sumWrapTime;
        this.callsConnected = otherValue.callsConnected;
        this.fccCallsConnected = otherValue.fccCallsConnected;
        this.callsAbandoned = otherValue.callsAbandoned;
        this.callsRejected = otherValue.callsRejected;
        this.dispositionCounter = otherValue.dispositionCounter;
        this.skillCounter = otherValue.skillCounter;
        this.campaignId = otherValue.campaignId;
        this.sumAvailableTime = otherValue.sumAvailableTime;
        this.callsHandled = otherValue.callsHandled;
        this.callsNoPartyContact = otherValue.callsNoPartyContact;
        this.callsSkipped = otherValue.callsSkipped;
        this.longestHoldTime = otherValue.longestHoldTime;
        this.totalLongestHoldTime = otherValue.totalLongestHoldTime;
        this.totalCallsAssociatedWithAgents = otherValue.totalCallsAssociatedWithAgents;
        this.serviceLevelForQueueTime = otherValue.serviceLevelForQueueTime;
        this.serviceLevelForTalkTime = otherValue.serviceLevelForTalkTime;
        this.sumSpeedOfAnswer = otherValue.sumSpeedOfAnswer;
        this.countSpeedOfAnswer = otherValue.countSpeedOfAnswer;
        this.callsSkippedInPreview = otherValue.callsSkippedInPreview;
        // Replaces the references assigned above with new LongIntMap instances built from the
        // source maps, keeping null as null, so this object does not hold the source's map
        // objects.
        dispositionCounter = otherValue.dispositionCounter == null ? null : new LongIntMap(otherValue.dispositionCounter);
        skillCounter = otherValue.skillCounter == null ? null : new LongIntMap(otherValue.skillCounter);
        
        this.callsFinishedInIVRSuccess = otherValue.callsFinishedInIVRSuccess;
        this.callsFinishedInIVRError = otherValue.callsFinishedInIVRError;
    }

    public double getTotalCallCharges() {
        return totalCallCharges;
    }

    public void setTotalCallCharges(double totalCallCharges) {
        this.totalCallCharges = totalCallCharges;
    }
    
    /**
     * Integer division truncates: a sum of 7000 over 3 connected calls gives 2333, and no
     * connected calls gives 0.
     */
    public long getAvgCallTime() {
        int c = getCallsConnected();
        return c == 0 ? 0 : getSumCallTime() / c;
    }
    
    public long getSumCallTime() {
        return sumCallTime;
    }

    /**
     * @param sumCallTime sum of call times
     */
    public void setSumCallTime(long sumCallTime) {
        this.sumCallTime = sumCallTime;
    }

    /**
     * Same divisor and zero guard as getAvgCallTime, applied to the session-time sum.
     */
    public long getAvgSessionTime() {
        int c = getCallsConnected();
        return c == 0 ? 0 : getSumSessionTime() / c;
    }
    
    public long getSumSessionTime() {
        return sumSessionTime;
    }

    /**
     * @param sumSessionTime sum of session times
     */
    public void setSumSessionTime(long sumSessionTime) {
        this.sumSessionTime = sumSessionTime;
    }

    /**
     * Same divisor and zero guard as getAvgCallTime, applied to the wrap-time sum.
     */
    public long getAvgWrapTime() {
        int c = getCallsConnected();
        return c == 0 ? 0 : getSumWrapTime() / c;
    }
    
    public long getSumWrapTime() {
        return sumWrapTime;
    }

    /**
     * @param sumWrapTime sum of sessions' ACW times
     */
    public void setSumWrapTime(long sumWrapTime) {
        this.sumWrapTime = sumWrapTime;
    }

    /**
     * @return avarage user availability time for time window, in milliseconds
     */
    public long getAvgAvailableTime() {
        // Divides by total calls, not connected calls, and with zero calls returns the whole sum
        // instead of 0: a sum of 9000 with 3 calls gives 3000, and with 0 calls it gives 9000.
        int c = getTotalCalls();
        return c == 0 ? getSumAvailableTime() : getSumAvailableTime() / c;
    }

    public long getSumAvailableTime() {
        return sumAvailableTime;
    }

    /**
     * @param sumAvailableTime - sum of users availability times in time window, in milliseconds
     */
    public void setSumAvailableTime(long sumAvailableTime) {
        this.sumAvailableTime = sumAvailableTime;
    }

    public int getCallsConnected() {
        return callsConnected;
    }

    /**
     * @param callsConnected number of call sessions connected to an agent
     */
    public void setCallsConnected(int callsConnected) {
        this.callsConnected = callsConnected;
    }

    public int getFccCallsConnected() {
        return fccCallsConnected;
    }

    public void setFccCallsConnected(int callsConnected) {
        this.fccCallsConnected = callsConnected;
    }

    public int getCallsAbandoned() {
        return callsAbandoned;
    }

    /**
     * @param callsAbandoned number of abandoned call sessions
     */
    public void setCallsAbandoned(int callsAbandoned) {
        this.callsAbandoned = callsAbandoned;
    }

    public int getCallsHandled() {
        return callsHandled;
    }

    /**
     * @param callsHandled number of call sessions successfully handled by an agent
     */
    public void setCallsHandled(int callsHandled) {
        this.callsHandled = callsHandled;
    }

    public int getCallsNoPartyContact() {
        return callsNoPartyContact;
    }

    /**
     * @param callsNoPartyContact number of call sessions without a party contact associated
     */
    public void setCallsNoPartyContact(int callsNoPartyContact) {
        this.callsNoPartyContact = callsNoPartyContact;
    }

    public int getCallsSkippedInPreview() {
        return callsSkippedInPreview;
    }

    /**
     * @param callsSkippedInPreview number of call sessions being skipped from preview mode
     */
    public void setCallsSkippedInPreview(int callsSkippedInPreview) {
        this.callsSkippedInPreview = callsSkippedInPreview;
    }

    public int getCallsRejected() {
        return callsRejected;
    }

    /**
     * @param callsRejected number of call sessions rejected by an agent
     */
    public void setCallsRejected(int callsRejected) {
        this.callsRejected = callsRejected;
    }

    public int getCallsSkipped() {
        return callsSkipped;
    }

    /**
     * @param callsSkipped number of dialing queue records skipped by a dialer
     */
    public void setCallsSkipped(int callsSkipped) {
        this.callsSkipped = callsSkipped;
    }

    public long getLongestHoldTime() {
        return longestHoldTime;
    }

    /**
     * Rounds to the nearest thousand through getRoundedValue: 2499 becomes 2000 and 2500 becomes
     * 3000.
     */
    public long getRoundedLongestHoldTime() {
        return getRoundedValue(longestHoldTime);
    }

    /**
     * @param longestHoldTime The longest hold time of any agent seen during this reporting window
     */
    public void setLongestHoldTime(long longestHoldTime) {
        this.longestHoldTime = longestHoldTime;
    }

    public long getTotalLongestHoldTime() {
        return totalLongestHoldTime;
    }

    /**
     * @param totalLongestHoldTime The longest hold time of any agent/campaign seen during this reporting window
     */
    public void setTotalLongestHoldTime(long totalLongestHoldTime) {
        this.totalLongestHoldTime = totalLongestHoldTime;
    }

    public int getTotalCallsAssociatedWithAgents() {
        return totalCallsAssociatedWithAgents;
    }

    /**
     * @param totalCallsAssociatedWithAgents The total number of call sessions assigned to an agent
     */
    public void setTotalCallsAssociatedWithAgents(int totalCallsAssociatedWithAgents) {
        this.totalCallsAssociatedWithAgents = totalCallsAssociatedWithAgents;
    }

    public double getServiceLevelForTalkTime() {
        return serviceLevelForTalkTime;
    }

    /**
     * @param serviceLevelForTalkTime  Service level
     */
    public void setServiceLevelForTalkTime(double serviceLevelForTalkTime) {
        this.serviceLevelForTalkTime = serviceLevelForTalkTime;
    }

    public double getServiceLevelForQueueTime() {
        return serviceLevelForQueueTime;
    }

    /**
     * @param serviceLevelForQueueTime  Service level
     */
    public void setServiceLevelForQueueTime(double serviceLevelForQueueTime) {
        this.serviceLevelForQueueTime = serviceLevelForQueueTime;
    }

    /**
     * Averages over countSpeedOfAnswer rather than callsConnected; returns 0 when no answers were
     * counted.
     */
    public long getAvgSpeedOfAnswer() {
        int c = getCountSpeedOfAnswer();
        return c == 0 ? 0 : sumSpeedOfAnswer / c;
    }

    public long getRoundedAvgSpeedOfAnswer() {
        int c = getCountSpeedOfAnswer();
        // Truncates the average before rounding it: a sum of 5000 over 2 answers gives 2500, which
        // rounds to 3000, while 4999 over 2 gives 2499, which rounds to 2000.
        return c == 0 ? 0 : getRoundedValue(sumSpeedOfAnswer / c);
    }
    
    public long getSumSpeedOfAnswer() {
        return sumSpeedOfAnswer;
    }

    public int getCountSpeedOfAnswer() {
        return countSpeedOfAnswer;
    }

    /**
     * @param countSpeedOfAnswer a total Number of Call Sessions associated with the agents who just handled their first calls for chrono hour
     */
    public void setCountSpeedOfAnswer(int countSpeedOfAnswer) {
        this.countSpeedOfAnswer = countSpeedOfAnswer;
    }

    /**
     * For non-negative input, rounds half up to a multiple of 1000 by adding 500 and letting the
     * division truncate: 1499 gives 1000 and 1500 gives 2000.
     */
    private static long getRoundedValue(long l) {
        if (l == 0L) {
            return 0L;
        } else {
            long k = (l + 500) / 1000;
            return k * 1000;
        }
    }

    /**
     * @param sumSpeedOfAnswer Sum of Speed of Answer per First Callses
     */
    public void setSumSpeedOfAnswer(long sumSpeedOfAnswer) {
        this.sumSpeedOfAnswer = sumSpeedOfAnswer;
    }

    public LongIntMap getDispositionCounter() {
        return dispositionCounter;
    }

    public void setDispositionCounter(LongIntMap dispositionCounter) {
        this.dispositionCounter = dispositionCounter;
    }

    public LongIntMap getSkillCounter() {
        return skillCounter;
    }

    public void setSkillCounter(LongIntMap skillCounter) {
        this.skillCounter = skillCounter;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public int getCallsFinishedInIVRSuccess() {
        return callsFinishedInIVRSuccess;
    }

    public void setCallsFinishedInIVRSuccess(int callsFinishedInIVRSuccess) {
        this.callsFinishedInIVRSuccess = callsFinishedInIVRSuccess;
    }

    public int getCallsFinishedInIVRError() {
        return callsFinishedInIVRError;
    }

    public void setCallsFinishedInIVRError(int callsFinishedInIVRError) {
        this.callsFinishedInIVRError = callsFinishedInIVRError;
    }

    /**
     * Merges src into this object and returns true if any field was changed or filled in; src
     * itself is only read. Per-call counts and sums are merged only when src has calls.
     * Rejections, no-contact calls, skips, preview skips, counter maps and available time are each
     * merged on their own, whenever src holds a nonzero or non-empty value for them.
     */
    public boolean addStats(CampaignStatsValue src) {
        boolean ret = false;
        
        // total calls stats
        int oldDstTC = getTotalCalls();
        int newDstTC = src.getTotalCalls();
        // When src reports no calls, every field in this block is left as it is, even if src holds
        // nonzero values for callsConnected, IVR outcomes or the time sums.
        if (newDstTC > 0) {
            setSumCallTime(getSumCallTime() + src.getSumCallTime());
            setSumSessionTime(getSumSessionTime() + src.getSumSessionTime());
            setSumWrapTime(getSumWrapTime() + src.getSumWrapTime());

            // campaign stats
            setCallsAbandoned(getCallsAbandoned() + src.getCallsAbandoned());

            setCallsConnected(getCallsConnected() + src.getCallsConnected());
            setFccCallsConnected(getFccCallsConnected() + src.getFccCallsConnected());
            // Adds the total read before the merge to src's total: 4 existing calls and 3 from src
            // give 7.
            setTotalCalls(oldDstTC + newDstTC);
            setTotalCallCharges(getTotalCallCharges() + src.getTotalCallCharges());

            setCallsHandled(getCallsHandled() + src.getCallsHandled());

            // get the longest hold time
            setLongestHoldTime(Math.max(getLongestHoldTime(), src.getLongestHoldTime()));

            // Like the line above, this keeps the larger value rather than a sum: 40000 here and
            // 65000 in src leave 65000.
            setTotalLongestHoldTime(Math.max(getTotalLongestHoldTime(), src.getTotalLongestHoldTime()));

            // Each side's service level is passed with its own totalCallsAssociatedWithAgents.
            // Both counts must be read before the count is summed below, or this object's count
            // would already include src's.
            setServiceLevelForQueueTime(computeFairAvgSum(getServiceLevelForQueueTime(), getTotalCallsAssociatedWithAgents(),
                    src.getServiceLevelForQueueTime(), src.getTotalCallsAssociatedWithAgents()));
            setServiceLevelForTalkTime(computeFairAvgSum(getServiceLevelForTalkTime(), getTotalCallsAssociatedWithAgents(),
                    src.getServiceLevelForTalkTime(), src.getTotalCallsAssociatedWithAgents()));

            setSumSpeedOfAnswer(getSumSpeedOfAnswer() + src.getSumSpeedOfAnswer());
            setTotalCallsAssociatedWithAgents(getTotalCallsAssociatedWithAgents() + src.getTotalCallsAssociatedWithAgents());
            setCountSpeedOfAnswer(getCountSpeedOfAnswer() + src.getCountSpeedOfAnswer());
            
            setCallsFinishedInIVRSuccess(getCallsFinishedInIVRSuccess() + src.getCallsFinishedInIVRSuccess());
            setCallsFinishedInIVRError(getCallsFinishedInIVRError() + src.getCallsFinishedInIVRError());

            ret = true;
        }
        // Checked outside the totalCalls block, so a src with no calls can still add rejections
        // and make the result true.
        if (src.getCallsRejected() != 0) {
            setCallsRejected(getCallsRejected() + src.getCallsRejected());
            ret = true;
        }

        if (src.getCallsNoPartyContact() != 0) {
            setCallsNoPartyContact(getCallsNoPartyContact() + src.getCallsNoPartyContact());
            ret = true;
        }

        if (src.getCallsSkipped() != 0) {
            setCallsSkipped(getCallsSkipped() + src.getCallsSkipped());
            ret = true;
        }

        if (src.getCallsSkippedInPreview() != 0) {
            setCallsSkippedInPreview(getCallsSkippedInPreview() + src.getCallsSkippedInPreview());
            ret = true;
        }

        // A null or empty src map is skipped. Otherwise this object's current map, possibly null,
        // and src's map go to computeCounterMapSumLong, and the result replaces the current map.
        if (src.getDispositionCounter() != null &&
                !src.getDispositionCounter().isEmpty()) {
            setDispositionCounter(computeCounterMapSumLong(getDispositionCounter(), src.getDispositionCounter()));
            ret = true;
        }

        if (src.getSkillCounter() != null &&
                !src.getSkillCounter().isEmpty()) {
            setSkillCounter(computeCounterMapSumLong(getSkillCounter(), src.getSkillCounter()));
            ret = true;
        }

        // A change is detected by comparing the sums, so a src sum of 0 leaves ret as it was.
        long newSumAvailableTime = getSumAvailableTime() + src.getSumAvailableTime();
        if (newSumAvailableTime != getSumAvailableTime()) {
            setSumAvailableTime(newSumAvailableTime);
            ret = true;
        }

        // set ID if missing
        long srcType = src.getWindowType();
        long dstType = getWindowType();
        // An id that is null or 0 counts as missing. It is taken from src only when both objects
        // have the same window type and src's id is itself non-null and nonzero. An existing id is
        // never overwritten.
        if ((getId() == null || getId().longValue() == 0) && (srcType == dstType)) {
            if (src.getId() != null && src.getId().longValue() != 0) {
                setId(src.getId());
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("{CampaignStats: ");
        str.append("id=" + getId() + " resetTime=" + getResetTime() + " totalCalls=" +
                getTotalCalls() + " totalCallCharges=" + getTotalCallCharges() + " sumCallTime=" + getSumCallTime() + " sumSessionTime=" +
                getSumSessionTime() + " sumWrapTime=" + getSumWrapTime() + " sumAvailableTime=" + getSumAvailableTime() + " callsConnected=" + getCallsConnected() + " " +
                "fccCallsConnected=" + getFccCallsConnected() + " callsAbandoned=" + getCallsAbandoned() + " callsHandled=" + getCallsHandled() + " callsNoPartyContact=" + getCallsNoPartyContact() +
                " callsSkippedInPreview=" + getCallsSkippedInPreview() + " callsRejected=" + getCallsRejected() + " callsSkipped=" + getCallsSkipped() +
                " longestHoldTime=" +
                getLongestHoldTime() + " totalLongestHoldTime=" + getTotalLongestHoldTime() + " totalCallsAssociatedWithAgents=" + getTotalCallsAssociatedWithAgents() + " serviceLevelForTalkTime=" +
                getServiceLevelForTalkTime() + " serviceLevelForQueueTime=" + getServiceLevelForQueueTime() + " sumSpeedOfAnswer=" + getSumSpeedOfAnswer() + " countSpeedOfAnswer=" +
                getCountSpeedOfAnswer() + " dispositionCounter=" + getDispositionCounter() + " skillCounter=" + getSkillCounter() +
                " campaignId=" + getCampaignId() + " callsFinishedInIVRSuccess=" + 
                getCallsFinishedInIVRSuccess() + " callsFinishedInIVRError=" + getCallsFinishedInIVRError());
        str.append('}');
        return str.toString();
    }
}
