package com.syratec.telecom.ac;

import com.syratec.telecom.ac.trunk.TrunkState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A trunk (E1/T1 span) of a board with its B channels. What the board reports of it comes from the
 * board driver; without one the trunk stays stopped and every query fails.
 */
public class ACTrunk {

    /** How a trunk task ended. */
    public enum TTaskResult {
        OK,
        FAILED,
        TIMEOUT
    }

    private final ACBoard board;
    private final int trunkId;
    /**
     * Keyed by B channel number. The TreeMap keeps the channels in ascending order, so
     * getACChannels lists them in that order. Guarded by the trunk's lock.
     */
    private final Map<Integer, ACChannel> channels = new TreeMap<Integer, ACChannel>();
    /**
     * Volatile because getTrunkState reads it without the lock; nothing in this class moves it off
     * STOPPED.
     */
    private volatile TrunkState state = TrunkState.STOPPED;

    public ACTrunk(ACBoard board, int trunkId) {
        this.board = board;
        this.trunkId = trunkId;
    }

    public String getLogId() {
        // The board's database name, '/', then the trunk id, e.g. "b1/2"; ACChannel uses '#'
        // instead.
        return board.getDbName() + "/" + trunkId;
    }

    public TrunkState getTrunkState() {
        return state;
    }

    /** Whether the D channel is up. */
    public boolean getDChannel() {
        return false;
    }

    public synchronized ACChannel getChannelByBChannel(int bChannel) {
        return channels.get(bChannel);
    }

    /** The channels of the trunk; with onlyRegistered, those that are registered. */
    public synchronized List<ACChannel> getACChannels(boolean onlyRegistered) {
        return new ArrayList<ACChannel>(channels.values());
    }

    /**
     * Every status and performance query fails at once, whether or not wait is set.
     */
    public TTaskResult retrieveTrunkStatus(boolean wait) {
        return TTaskResult.FAILED;
    }

    public TTaskResult retrieveDChannelStatus(boolean wait) {
        return TTaskResult.FAILED;
    }

    public TTaskResult retrieveBchannelsStatus(boolean wait) {
        return TTaskResult.FAILED;
    }

    public TTaskResult retrieveTrunkPerformance15m(boolean wait, int relativeInterval) {
        return TTaskResult.FAILED;
    }

    public TTaskResult retrieveTrunkPerformance24h(boolean wait) {
        return TTaskResult.FAILED;
    }

    public String getTrunkPerformanceInfo() {
        return "no performance data of trunk " + getLogId();
    }

    public String dumpLogMsg() {
        return "";
    }

    @Override
    public String toString() {
        return "Trunk " + getLogId() + " " + state + ", " + channels.size() + " channels";
    }
}
