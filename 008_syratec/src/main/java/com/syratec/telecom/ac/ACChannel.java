package com.syratec.telecom.ac;

import com.syratec.telecom.RegisterChannel;

/**
 * A channel of an AudioCodes board (a PSTN B channel or a DSP channel). The channels exist only
 * as the board driver makes them; the driver of this build finds no board (see ACDriver).
 */
public abstract class ACChannel implements RegisterChannel {

    private final ACBoard board;
    private final int chanId;
    private final int bChannel;
    private final int mode;

    /**
     * bChannel is -1 for a DSP channel (see DspChannelImpl); mode is one of the ACUtils channel
     * types.
     */
    protected ACChannel(ACBoard board, int chanId, int bChannel, int mode) {
        this.board = board;
        this.chanId = chanId;
        this.bChannel = bChannel;
        this.mode = mode;
    }

    public ACBoard getBoard() {
        return board;
    }

    public int getChanId() {
        return chanId;
    }

    /** The B channel of the trunk (PSTN channels); -1 for a DSP channel. */
    public int getBChannel() {
        return bChannel;
    }

    /** The channel type (see ACUtils). */
    public int getMode() {
        return mode;
    }

    /**
     * The board's database name, '#', then the channel id; e.g. board "b1", channel 5 gives
     * "b1#5". toString returns the same text.
     */
    public String getLogId() {
        return board.getDbName() + "#" + chanId;
    }

    public abstract int hangUp();

    public abstract void gracefulShutdown();

    public abstract void restart();

    /** Asks the board which TDM time slot the channel is connected to (the answer is logged). */
    public abstract void queryTDMConnection();

    @Override
    public String toString() {
        return getLogId();
    }
}
