/*
 * Immutable serializable snapshot of one board's state, channel count, remaining time, uptime and
 * error text. The constructor fills it once and the getters only read.
 */
package com.syratec.telecom;

import java.io.Serializable;

public class ACBoardStatus implements Serializable {
    private static final long serialVersionUID = -9130336366617401432L;

    /**
     * Includes transitional STARTING and STOPPING values alongside the settled STARTED, STOPPED
     * and ERROR.
     */
    public static enum ACBoardState {
        STARTED,
        STOPPING,
        STOPPED,
        STARTING,
        ERROR,
    }

    final private ACBoardState state;
    final private int numChannels;
    final private long boardId;
    final private long timeLeft;

    final private long uptime;
    /**
     * Stored exactly as passed, so it may be null when there is no error.
     */
    final private String err;

    /**
     * The parameter order (boardId first, then state) differs from the field order, so callers
     * must follow this signature.
     */
    public ACBoardStatus(long boardId, ACBoardState state, int numChannels, long timeLeft, long uptime, String err) {
        this.state = state;
        this.numChannels = numChannels;
        this.boardId = boardId;
        this.timeLeft = timeLeft;
        this.uptime = uptime;
        this.err = err;
    }


    public long getBoardId() {
        return boardId;
    }

    public long getUptime() {
        return uptime;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public ACBoardState getState() {
        return state;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public String getErr() {
        return err;
    }
}
