/*
 * Per-destination tally of connections by state (connecting, active, waiting, closing) plus the
 * time and message of the last error; Lombok's @Data generates the accessors, equals and hashCode.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;

import lombok.Data;

@Data
public class DestinationContainer {
    private final FTPDestinationValue ftpDestinationValue;
    private long errorTs;
    private String errorMessage;
    private int connecting;
    private int active;
    private int waiting;
    private int closing;
    /**
     * Counted apart from the four state counters; neither total nor reset touches it.
     */
    private int count;

    public DestinationContainer(FTPDestinationValue ftpDestinationValue) {
        this.ftpDestinationValue = ftpDestinationValue;
    }

    public void incrementConnecting() {
        connecting++;
    }

    public void incrementActive() {
        active++;
    }

    public void incrementWaiting() {
        waiting++;
    }

    public void incrementClosing() {
        closing++;
    }

    public int total() {
        return connecting + active + waiting + closing;
    }

    /**
     * Clears only the four state counters; errorTs, errorMessage and count are kept.
     */
    public void reset() {
        connecting = 0;
        active = 0;
        waiting = 0;
        closing = 0;
    }

    @Override
    public String toString() {
        return "#" + ftpDestinationValue.getId() + " => { connecting: " + connecting + ", active: " + active + ", waiting: " + waiting + ", closing: " + closing + " }";
    }
}
