/*
 * Mutable, serializable statistics of one dialing list of a campaign: event counters for an
 * interval (the acc fields), record counts by state, counts of unreachable records by reason,
 * ready agents, and the list's current action and status flags. The copy constructor copies every
 * field, with currentAction shared by reference. reset zeroes the counters and record counts but
 * keeps identity and status. addForList sums another list's figures into this one and keeps the
 * later time stamp, so a campaign total can be built from a copy of one list with the others added
 * in. No method synchronizes, so callers sharing an instance across threads must guard it
 * themselves.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Statistics of one dialing list of an outbound campaign. The acc* counters count events since
 * the previous send; the record counts are the list's current totals.
 */
public class CampaignListStatsValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * campaignId and listId are set only by the constructors; no setter changes them.
     */
    private long campaignId;
    private long listId;
    /**
     * Starts at the creation time; setTimeStamp replaces it, and addForList raises it to the later
     * of the two stamps.
     */
    private long timeStamp;

    /**
     * The acc counters are ints, so a sum above Integer.MAX_VALUE in addForList wraps to a
     * negative number, as int addition does.
     */
    private int accDialingAttempts;
    private int accContacted;
    private int accDispositioned;
    private int accNoPartyContact;
    private int accAbandoned;
    private int accSkipped;
    private int accCallsSkippedInPreview;
    private int accDialedAsap;
    private int accDialedListCycle;
    private int accRedialedTimer;

    /**
     * agentsReady is neither zeroed by reset nor summed by addForList, so a total built from
     * several lists keeps the count of the list it started from.
     */
    private int agentsReady;
    /**
     * Record counts by state; getAvailableRecords derives its result from newRecords and
     * inProgressRecords.
     */
    private int totalRecords;
    private int newRecords;
    private int inProgressRecords;
    private int finalRecords;
    /**
     * Counts of unreachable records, one per reason, which reset and addForList treat like the
     * record counts.
     */
    private int unreachableDNDDNC;
    private int unreachableMaxAttempts;
    private int unreachableCriteria;
    private int unreachableDisableNumbers;

    /**
     * Starts as NONE rather than null; reset and addForList leave it unchanged.
     */
    private CurrentAction currentAction = CurrentAction.NONE;
    /**
     * disabled, recalculatingStats and intervalDuration are status, not counts: reset keeps them,
     * and addForList keeps this object's values.
     */
    private boolean disabled;
    private boolean recalculatingStats;
    private int intervalDuration;

    /**
     * The time stamp starts at the creation time.
     */
    public CampaignListStatsValue(Long campaignId, long listId, long creationTime) {
        // The Long id unboxes into the long field, so passing null throws NullPointerException;
        // every counter starts at zero.
        this.campaignId = campaignId;
        this.listId = listId;
        this.timeStamp = creationTime;
    }

    /**
     * Copies the time stamp and status as well as the counts, so a copy taken before reset or
     * addForList keeps the earlier figures.
     */
    public CampaignListStatsValue(CampaignListStatsValue other) {
        this.campaignId = other.campaignId;
        this.listId = other.listId;
        this.timeStamp = other.timeStamp;
        this.accDialingAttempts = other.accDialingAttempts;
        this.accContacted = other.accContacted;
        this.accDispositioned = other.accDispositioned;
        this.accNoPartyContact = other.accNoPartyContact;
        this.accAbandoned = other.accAbandoned;
        this.accSkipped = other.accSkipped;
        this.accCallsSkippedInPreview = other.accCallsSkippedInPreview;
        this.accDialedAsap = other.accDialedAsap;
        this.accDialedListCycle = other.accDialedListCycle;
        this.accRedialedTimer = other.accRedialedTimer;
        this.agentsReady = other.agentsReady;
        this.totalRecords = other.totalRecords;
        this.newRecords = other.newRecords;
        this.inProgressRecords = other.inProgressRecords;
        this.finalRecords = other.finalRecords;
        this.unreachableDNDDNC = other.unreachableDNDDNC;
        this.unreachableMaxAttempts = other.unreachableMaxAttempts;
        this.unreachableCriteria = other.unreachableCriteria;
        this.unreachableDisableNumbers = other.unreachableDisableNumbers;
        this.currentAction = other.currentAction;
        this.disabled = other.disabled;
        this.recalculatingStats = other.recalculatingStats;
        this.intervalDuration = other.intervalDuration;
    }

    /**
     * Zeroes the counters and record counts, as for a disabled list. Identity, time stamp, current
     * action and flags stay.
     */
    public void reset() {
        // agentsReady is not among the zeroed fields, so its value survives a reset.
        accDialingAttempts = 0;
        accContacted = 0;
        accDispositioned = 0;
        accNoPartyContact = 0;
        accAbandoned = 0;
        accSkipped = 0;
        accCallsSkippedInPreview = 0;
        accDialedAsap = 0;
        accDialedListCycle = 0;
        accRedialedTimer = 0;
        // The record counts are zeroed too, so getAvailableRecords returns 0 after a reset.
        totalRecords = 0;
        newRecords = 0;
        inProgressRecords = 0;
        finalRecords = 0;
        unreachableDNDDNC = 0;
        unreachableMaxAttempts = 0;
        unreachableCriteria = 0;
        unreachableDisableNumbers = 0;
    }

    /**
     * Adds the counters and record counts of another list of the same campaign, to make a campaign
     * total. The later time stamp is kept.
     */
    public void addForList(CampaignListStatsValue other) {
        // Sums field by field: lists with 5 and 7 attempts give 12. Nothing records which lists
        // were added, so adding the same list twice counts it twice.
        accDialingAttempts += other.accDialingAttempts;
        accContacted += other.accContacted;
        accDispositioned += other.accDispositioned;
        accNoPartyContact += other.accNoPartyContact;
        accAbandoned += other.accAbandoned;
        accSkipped += other.accSkipped;
        accCallsSkippedInPreview += other.accCallsSkippedInPreview;
        accDialedAsap += other.accDialedAsap;
        accDialedListCycle += other.accDialedListCycle;
        accRedialedTimer += other.accRedialedTimer;
        totalRecords += other.totalRecords;
        newRecords += other.newRecords;
        inProgressRecords += other.inProgressRecords;
        finalRecords += other.finalRecords;
        unreachableDNDDNC += other.unreachableDNDDNC;
        unreachableMaxAttempts += other.unreachableMaxAttempts;
        unreachableCriteria += other.unreachableCriteria;
        unreachableDisableNumbers += other.unreachableDisableNumbers;
        // With stamps 1000 and 1500 the result is 1500, whichever list is added into which.
        timeStamp = Math.max(timeStamp, other.timeStamp);
    }

    public long getCampaignId() {
        return campaignId;
    }

    public long getListId() {
        return listId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Replaces the stamp outright, even with an earlier one; only addForList takes the maximum.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getAccDialingAttempts() {
        return accDialingAttempts;
    }

    /**
     * The setters overwrite rather than add; counts add up only in addForList.
     */
    public void setAccDialingAttempts(int accDialingAttempts) {
        this.accDialingAttempts = accDialingAttempts;
    }

    public int getAccContacted() {
        return accContacted;
    }

    public void setAccContacted(int accContacted) {
        this.accContacted = accContacted;
    }

    public int getAccDispositioned() {
        return accDispositioned;
    }

    public void setAccDispositioned(int accDispositioned) {
        this.accDispositioned = accDispositioned;
    }

    public int getAccNoPartyContact() {
        return accNoPartyContact;
    }

    public void setAccNoPartyContact(int accNoPartyContact) {
        this.accNoPartyContact = accNoPartyContact;
    }

    public int getAccAbandoned() {
        return accAbandoned;
    }

    public void setAccAbandoned(int accAbandoned) {
        this.accAbandoned = accAbandoned;
    }

    /**
     * accSkipped is set, zeroed and summed like the other counters, but no getter or toString
     * shows it.
     */
    public void setAccSkipped(int accSkipped) {
        this.accSkipped = accSkipped;
    }

    public int getAccCallsSkippedInPreview() {
        return accCallsSkippedInPreview;
    }

    public void setAccCallsSkippedInPreview(int accCallsSkippedInPreview) {
        this.accCallsSkippedInPreview = accCallsSkippedInPreview;
    }

    public int getAccDialedAsap() {
        return accDialedAsap;
    }

    public void setAccDialedAsap(int accDialedAsap) {
        this.accDialedAsap = accDialedAsap;
    }

    public int getAccDialedListCycle() {
        return accDialedListCycle;
    }

    public void setAccDialedListCycle(int accDialedListCycle) {
        this.accDialedListCycle = accDialedListCycle;
    }

    public int getAccRedialedTimer() {
        return accRedialedTimer;
    }

    public void setAccRedialedTimer(int accRedialedTimer) {
        this.accRedialedTimer = accRedialedTimer;
    }

    public int getAgentsReady() {
        return agentsReady;
    }

    public void setAgentsReady(int agentsReady) {
        this.agentsReady = agentsReady;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public int getNewRecords() {
        return newRecords;
    }

    public void setNewRecords(int newRecords) {
        this.newRecords = newRecords;
    }

    public int getInProgressRecords() {
        return inProgressRecords;
    }

    public void setInProgressRecords(int inProgressRecords) {
        this.inProgressRecords = inProgressRecords;
    }

    /**
     * Records that can still be dialed: the new ones and those in progress.
     */
    public int getAvailableRecords() {
        // With 40 new and 10 in progress this gives 50; final and unreachable records are not
        // counted.
        return newRecords + inProgressRecords;
    }

    public int getFinalRecords() {
        return finalRecords;
    }

    public void setFinalRecords(int finalRecords) {
        this.finalRecords = finalRecords;
    }

    public int getUnreachableDNDDNC() {
        return unreachableDNDDNC;
    }

    public void setUnreachableDNDDNC(int unreachableDNDDNC) {
        this.unreachableDNDDNC = unreachableDNDDNC;
    }

    public int getUnreachableMaxAttempts() {
        return unreachableMaxAttempts;
    }

    public void setUnreachableMaxAttempts(int unreachableMaxAttempts) {
        this.unreachableMaxAttempts = unreachableMaxAttempts;
    }

    public int getUnreachableCriteria() {
        return unreachableCriteria;
    }

    public void setUnreachableCriteria(int unreachableCriteria) {
        this.unreachableCriteria = unreachableCriteria;
    }

    public int getUnreachableDisableNumbers() {
        return unreachableDisableNumbers;
    }

    public void setUnreachableDisableNumbers(int unreachableDisableNumbers) {
        this.unreachableDisableNumbers = unreachableDisableNumbers;
    }

    public CurrentAction getCurrentAction() {
        return currentAction;
    }

    /**
     * Accepts null, which replaces the NONE default, and toString would then print null.
     */
    public void setCurrentAction(CurrentAction currentAction) {
        this.currentAction = currentAction;
    }

    /**
     * disabled is read only by toString and the copy constructor.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isRecalculatingStats() {
        return recalculatingStats;
    }

    public void setRecalculatingStats(boolean recalculatingStats) {
        this.recalculatingStats = recalculatingStats;
    }

    /**
     * intervalDuration is only stored and copied; reset and addForList leave it unchanged.
     */
    public void setIntervalDuration(int intervalDuration) {
        this.intervalDuration = intervalDuration;
    }

    @Override
    public String toString() {
        // Shows identity, time stamp, three of the acc counters, the record counts by state, the
        // action and disabled. The unreachable counts, agentsReady, recalculatingStats and
        // intervalDuration are left out.
        return "CampaignListStatsValue{campaignId=" + campaignId + ", listId=" + listId + ", timeStamp=" + timeStamp
                + ", attempts=" + accDialingAttempts + ", contacted=" + accContacted + ", dispositioned=" + accDispositioned
                + ", total=" + totalRecords + ", new=" + newRecords + ", inProgress=" + inProgressRecords
                + ", final=" + finalRecords + ", action=" + currentAction + ", disabled=" + disabled + '}';
    }
}
