/*
 * Holds one credentials record, by id and optionally the loaded object, with its last error and a
 * tally of connections in each state (connecting, active, idle, closing); callers increment the
 * tallies, sum them with total() and zero them with reset().
 */
package com.syratec.filetransfer.scc;

import com.syratec.inf.fileTransfer.common.FTCredentials;

import lombok.Data;

@Data
public class FTCredentialsContainer {
    private final Long credentialsId;
    private FTCredentials ftCredentials = null;

    private long errorTs;
    private String errorMessage;

    private int connecting;
    private int active;
    private int idle;
    private int closing;
    private int count;

    /**
     * Id-only form; ftCredentials stays null until set through the Lombok setter.
     */
    public FTCredentialsContainer(Long redentialsId) {
        this.credentialsId = redentialsId;
    }

    public FTCredentialsContainer(FTCredentials ftCredentials) {
        this.credentialsId = ftCredentials.getId();
        this.ftCredentials = ftCredentials;
    }

    public void incrementConnecting() {
        connecting++;
    }

    public void incrementActive() {
        active++;
    }

    public void incrementIdle() {
        idle++;
    }

    /**
     * Adds to idle, so waiting connections are tallied as idle.
     */
    public void incrementWaiting() {
        idle++;
    }

    public void incrementClosing() {
        closing++;
    }

    /**
     * Sums the four state counters; count is not included.
     */
    public int total() {
        return connecting + active + idle + closing;
    }

    public void reset() {
        connecting = 0;
        active = 0;
        idle = 0;
        closing = 0;
    }

    @Override
    public String toString() {
        return "#" + credentialsId + ' ' + ftCredentials +
                " => { connecting: " + connecting +
                ", active: " + active +
                ", idle: " + idle +
                ", closing: " + closing + " }";
    }

}
