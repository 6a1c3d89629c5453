/*
 * Mutable serializable holder of an agent's two call counts, filled through its setters. Both
 * counts start at zero, and the class keeps no relation between them.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * How many personal calls an agent has, and how many of them were missed.
 */
public class PersonalCallCounters implements Serializable {

    private static final long serialVersionUID = 1L;

    private long personalCalls;
    private long missedCalls;

    public long getPersonalCalls() {
        return personalCalls;
    }

    public void setPersonalCalls(long personalCalls) {
        this.personalCalls = personalCalls;
    }

    public long getMissedCalls() {
        return missedCalls;
    }

    public void setMissedCalls(long missedCalls) {
        this.missedCalls = missedCalls;
    }

    @Override
    public String toString() {
        // For 12 personal calls with 3 missed, this gives PersonalCallCounters[personal=12,
        // missed=3].
        return "PersonalCallCounters[personal=" + personalCalls + ", missed=" + missedCalls + "]";
    }
}
