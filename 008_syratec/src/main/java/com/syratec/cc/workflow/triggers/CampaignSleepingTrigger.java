/*
 * Combines a configured minimum idle time in seconds with two pieces of runtime state: why the
 * campaign is idle and a pending scheduled task. Only campaignId and minSleepTime are marshalled
 * and take part in equality. The runtime fields are transient, skipped by XML, and volatile, so
 * writes from one thread are seen by others.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.workflow.TriggerVisitor;

import java.util.concurrent.ScheduledFuture;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Triggered when the campaign has made no calls for at least the given number of seconds.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignSleepingTrigger extends CampaignTrigger {

    private static final long serialVersionUID = 1L;

    /**
     * Why the campaign makes no calls.
     */
    public enum Reason {
        NO_CALLS,
        SLEEPING,
        SLEEPING_WITH_AVAILABLE_RESOURCES,
        OUT_OF_NUMBERS
    }

    /** Seconds. */
    @XmlAttribute
    protected long minSleepTime;

    /**
     * Null until something sets it, and null again after Java deserialization because the field is
     * transient.
     */
    @XmlTransient
    private transient volatile Reason reason;

    /**
     * This class never starts or cancels the task; it only holds the handle.
     */
    @XmlTransient
    private transient volatile ScheduledFuture<?> scheduledEventRepeater;

    public CampaignSleepingTrigger() {
    }

    public CampaignSleepingTrigger(long campaignId, long minSleepTime) {
        super(campaignId);
        this.minSleepTime = minSleepTime;
    }

    public long getMinSleepTime() {
        return minSleepTime;
    }

    public void setMinSleepTime(long minSleepTime) {
        this.minSleepTime = minSleepTime;
    }

    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    /**
     * @return the pending re-check of the campaign, or null
     */
    public ScheduledFuture<?> getScheduledEventRepeater() {
        return scheduledEventRepeater;
    }

    public void setScheduledEventRepeater(ScheduledFuture<?> scheduledEventRepeater) {
        this.scheduledEventRepeater = scheduledEventRepeater;
    }

    @Override
    public void accept(TriggerVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is safe because super.equals has already required the same class.
        return super.equals(obj) && ((CampaignSleepingTrigger) obj).minSleepTime == minSleepTime;
    }

    @Override
    public int hashCode() {
        // For example, campaign 5 and 60 seconds give (class hash * 31 + 5) * 31 + 60.
        return super.hashCode() * 31 + Long.hashCode(minSleepTime);
    }
}
