package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Why a number of a dialing list record can or cannot be dialed now: the cause, the object that
 * causes it (a dialing rule, a disposition, ...; -1 for none), the earliest time it may be dialed
 * (-1 for no such time), when this was worked out and which number of the record it is about (1 to
 * 3; -1 for the whole record). The value is reused: init overwrites it.
 */
public class NumberDialingRestriction implements Serializable {

    private static final long serialVersionUID = 1L;

    private RestrictionCause cause;
    private long causeObjectId;
    private long nextDialTime;
    private long checkTime;
    private int numberIndex;

    /**
     * No restriction, not worked out yet.
     */
    public NumberDialingRestriction() {
        reset();
    }

    public NumberDialingRestriction init(RestrictionCause cause, long causeObjectId, long nextDialTime, long checkTime,
                                         int numberIndex) {
        this.cause = cause;
        this.causeObjectId = causeObjectId;
        this.nextDialTime = nextDialTime;
        this.checkTime = checkTime;
        this.numberIndex = numberIndex;
        return this;
    }

    /**
     * Takes the state of the other restriction.
     */
    public NumberDialingRestriction init(NumberDialingRestriction other) {
        return init(other.cause, other.causeObjectId, other.nextDialTime, other.checkTime, other.numberIndex);
    }

    /**
     * Back to no restriction, not worked out yet.
     */
    public void reset() {
        init(RestrictionCause.NO_RESTRICTIONS, -1, -1, 0, -1);
    }

    public RestrictionCause getCause() {
        return cause;
    }

    public long getCauseObjectId() {
        return causeObjectId;
    }

    public long getNextDialTime() {
        return nextDialTime;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public int getNumberIndex() {
        return numberIndex;
    }

    @Override
    public String toString() {
        return "NumberDialingRestriction[cause=" + cause + ", causeObjectId=" + causeObjectId + ", nextDialTime="
                + nextDialTime + ", checkTime=" + checkTime + ", numberIndex=" + numberIndex + "]";
    }
}
