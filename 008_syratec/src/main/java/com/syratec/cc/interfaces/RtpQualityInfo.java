package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Voice quality of a softphone call: the statistics (round trip time, loss, jitter, mean opinion
 * score) measured at the local and the remote side, and the quality index shown to the agent
 * (1 worst to 5 best; -1 until both sides have reported).
 */
public class RtpQualityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Statistics of one side; RTT stays -1 until the side has reported.
     */
    public static class QualityStats implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * -1 marks a side that has not reported. A measured RTT is never negative, so the marker
         * cannot clash with real data.
         */
        public double RTT = -1;
        public double Loss;
        public double Jitter;
        public double MOS;

        public QualityStats() {
        }

        /**
         * Copies the four numbers into a new object, so later updates to the source do not change
         * the copy.
         */
        public QualityStats(QualityStats other) {
            this.RTT = other.RTT;
            this.Loss = other.Loss;
            this.Jitter = other.Jitter;
            this.MOS = other.MOS;
        }

        @Override
        public String toString() {
            return "[RTT=" + RTT + ", Loss=" + Loss + ", Jitter=" + Jitter + ", MOS=" + MOS + "]";
        }
    }

    /**
     * -1 until both sides have reported. Shown values run from 1 to 5.
     */
    public int index = -1;
    public final QualityStats local;
    public final QualityStats remote;

    public RtpQualityInfo() {
        local = new QualityStats();
        remote = new QualityStats();
    }

    public RtpQualityInfo(RtpQualityInfo other) {
        index = other.index;
        local = new QualityStats(other.local);
        remote = new QualityStats(other.remote);
    }

    /**
     * Whether the other sample shows the same quality index, i.e. nothing the agent would see
     * changed.
     */
    public boolean compare(RtpQualityInfo other) {
        // Only the index is compared. Changes in RTT, loss, jitter or MOS alone count as the same
        // quality. A null sample never matches.
        return other != null && index == other.index;
    }

    @Override
    public String toString() {
        return "RtpQualityInfo[index=" + index + ", local=" + local + ", remote=" + remote + "]";
    }
}
