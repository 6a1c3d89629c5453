package com.syratec.cc.interfaces;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A period of the schedule of a {@link CampaignStrategy}: from the start (milliseconds after the
 * first dial, in whole days) numbers are redialed after the timeout. A period lasts until the next
 * one starts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignStrategyPeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whole days in milliseconds: day 2 starts at 2 × 86,400,000 = 172,800,000.
     */
    private long startTime;
    private long timeout;

    /**
     * JAXB needs a no-argument constructor; both times start at 0.
     */
    public CampaignStrategyPeriod() {
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Milliseconds to wait before a number is redialed during the period.
     */
    public long getTimeout() {
        return timeout;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CampaignStrategyPeriod that = (CampaignStrategyPeriod) o;
        return startTime == that.startTime && timeout == that.timeout;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal periods hash alike.
        return 31 * Long.hashCode(startTime) + Long.hashCode(timeout);
    }

    @Override
    public String toString() {
        return "{startTime=" + startTime + ", timeout=" + timeout + '}';
    }
}
