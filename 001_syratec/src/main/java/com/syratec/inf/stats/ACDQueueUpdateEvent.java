package com.syratec.inf.stats;

/**
 * A call waited in a skill's queue: when it ended (left the queue) it is counted; in any case its
 * queue time may be the longest one.
 */
public class ACDQueueUpdateEvent extends TimedStatsUpdateEvent {

    private final Long skillId;
    private final long queueTime;
    private final boolean callEnded;

    public ACDQueueUpdateEvent(long timestamp, Long skillId, long queueTime, boolean callEnded) {
        super(timestamp);
        this.skillId = skillId;
        this.queueTime = queueTime;
        this.callEnded = callEnded;
    }

    public Long getSkillId() {
        return skillId;
    }

    public long getQueueTime() {
        return queueTime;
    }

    public boolean isCallEnded() {
        return callEnded;
    }

    /**
     * Only ACD windows take queue times; any other holder is left unchanged and reports no change.
     */
    @Override
    public boolean apply(BaseStatsValueHolder stats) {
        if (stats instanceof ACDStatsValueHolder) {
            // skillId is not used here; choosing the skill's windows happens before apply is
            // called, and only timestamp, queueTime and callEnded reach the window.
            return ((ACDStatsValueHolder) stats).updateQueueTime(getTimestamp(), queueTime, callEnded);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ACDQueueUpdateEvent [skillId=" + skillId + ", queueTime=" + queueTime + ", callEnded=" + callEnded
            + ", timestamp=" + getTimestamp() + "]";
    }
}
