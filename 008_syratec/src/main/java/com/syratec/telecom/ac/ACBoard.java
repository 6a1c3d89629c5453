package com.syratec.telecom.ac;

import com.syratec.telecom.ac.data.ACBoardParams;
import com.syratec.telecom.ac.interfaces.ACTaskResult;
import com.syratec.telecom.ac.interfaces.BoardOperationListener;
import com.syratec.telecom.ac.tasks.ACTask;
import com.syratec.telecom.interfaces.ChannelCfgValue;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.interfaces.TrunkCfgValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jboss.logging.Logger;

/**
 * An AudioCodes board: a device. This is a plain stand-in: the board driver of this build finds
 * no board hardware, so a board is made from its configuration but cannot start (start throws
 * TelecomException), has no trunks or channels, and its queries report nothing.
 */
public class ACBoard {

    private static final Logger LOG = Logger.getLogger(ACBoard.class);

    private final String dbName;
    private final int type;
    private final int boardId;
    private final int moduleId;
    private final BoardOperationListener listener;
    private final ACContext context;
    /**
     * A TreeMap keeps the trunks in id order, and getTrunks copies them in that order.
     */
    private final Map<Integer, ACTrunk> trunks = new TreeMap<Integer, ACTrunk>();
    /**
     * Insertion order decides which channel getAnyBoardChannel returns.
     */
    private final Map<Integer, ACChannel> channels = new LinkedHashMap<Integer, ACChannel>();
    /**
     * The field is volatile because start writes it while getParams reads it without the board
     * lock.
     */
    private volatile ACBoardParams params;
    /**
     * The bus is created with the board, so getTdmBus has one before start is ever called.
     */
    private volatile TdmBus tdmBus = TdmBusImpl.getTdmBus(1024);

    /**
     * The constructor is package-private and adds no trunks or channels, so both maps start empty.
     */
    ACBoard(String dbName, int type, int boardId, int moduleId, BoardOperationListener listener, ACContext context) {
        this.dbName = dbName;
        this.type = type;
        this.boardId = boardId;
        this.moduleId = moduleId;
        this.listener = listener;
        this.context = context;
    }

    public String getDbName() {
        return dbName;
    }

    /**
     * This returns the same configuration name as getDbName.
     */
    public String getBoardName() {
        return dbName;
    }

    public int getBoardId() {
        return boardId;
    }

    int getType() {
        return type;
    }

    public String getH110ClientName() {
        // The name comes from the board id, so board 3 gives "board-3".
        return "board-" + boardId;
    }

    public TdmBus getTdmBus() {
        return tdmBus;
    }

    public ACBoardParams getBoardParams() {
        return params;
    }

    public ACBoardParams getParams() {
        return params;
    }

    /**
     * @throws TelecomException always: there is no board driver to start the board with
     */
    public void start(ACBoardParams startParams) throws TelecomException {
        // Null leaves the earlier params in place. Non-null params are kept even though start then
        // throws.
        if (startParams != null) {
            this.params = startParams;
        }
        throw new TelecomException("No AudioCodes board driver: board " + dbName + " cannot start");
    }

    public void stop(boolean stop) {
        // Both stop and gracefulStop end here and report the shutdown to the listener.
        listener.onBoardShutdown(this);
    }

    public void gracefulStop() {
        stop(true);
    }

    public synchronized Map<Integer, ACTrunk> getTrunks() {
        // The copy is taken under the lock, so callers can iterate it without holding the lock.
        return Collections.unmodifiableMap(new TreeMap<Integer, ACTrunk>(trunks));
    }

    /** The trunk, or null when the board has no such trunk. */
    public synchronized ACTrunk getTrunk(int trunkId) {
        // The id is autoboxed for the lookup, and a missing id gives null.
        return trunks.get(trunkId);
    }

    /** Any channel of the board (to find a media channel near it), or null when it has none. */
    public synchronized ACChannel getAnyBoardChannel() {
        // This returns the first channel in insertion order.
        return channels.isEmpty() ? null : channels.values().iterator().next();
    }

    public ACTrunk.TTaskResult startTrunk(int trunkId, TrunkCfgValue trunkCfg, List<Object> channelCfgs) {
        // Trunk requests never succeed: startTrunk returns FAILED, and both shutdown methods
        // return false.
        return ACTrunk.TTaskResult.FAILED;
    }

    public boolean shutdownTrunk(int trunkId) {
        return false;
    }

    public boolean gracefulShutdownTrunk(int trunkId) {
        return false;
    }

    /**
     * @throws TelecomException when the board has no such trunk
     */
    public synchronized List<ACChannel> getTrunkChannels(int trunkId, boolean onlyRegistered) throws TelecomException {
        // getTrunk is also synchronized, and the same thread may re-enter the board lock.
        ACTrunk t = getTrunk(trunkId);
        if (t == null) {
            throw new TelecomException("Board " + dbName + " has no trunk " + trunkId);
        }
        return t.getACChannels(onlyRegistered);
    }

    public synchronized List<ACChannel> getBoardChannels(boolean onlyRegistered) {
        // A new list is made on each call, so the caller may change it freely.
        return new ArrayList<ACChannel>(channels.values());
    }

    /** The channel, or null when the board has no such channel. */
    public synchronized ACChannel getChannelByChanId(int chanId) {
        return channels.get(chanId);
    }

    public synchronized List<ACChannel> getChannelByRegisterGroup(String group) {
        List<ACChannel> result = new ArrayList<ACChannel>();
        for (ACChannel c : channels.values()) {
            // The group is tested first, so a null group matches no channel, not even one with a
            // null register group.
            if (group != null && group.equals(c.getRegisterGroup())) {
                result.add(c);
            }
        }
        return result;
    }

    public synchronized List<ACChannel> getChannelByBillingGroup(String group) {
        List<ACChannel> result = new ArrayList<ACChannel>();
        for (ACChannel c : channels.values()) {
            // Only PSTN channels have a billing group, so all other channels are skipped.
            if (c instanceof PstnChannelImpl && group != null
                    && group.equals(((PstnChannelImpl) c).getBillingGroup())) {
                result.add(c);
            }
        }
        return result;
    }

    public synchronized int getNumChannelsByType(int channelType) {
        int n = 0;
        for (ACChannel c : channels.values()) {
            if (c.getMode() == channelType) {
                n++;
            }
        }
        return n;
    }

    public String showChannelsByType(int channelType) {
        StringBuilder sb = new StringBuilder();
        // This works on a copy, so the lock is held only while copying, not while the text is
        // built.
        for (ACChannel c : getBoardChannels(false)) {
            if (c.getMode() == channelType) {
                sb.append(c).append('\n');
            }
        }
        return sb.toString();
    }

    public String showBoardInfo() {
        return toString() + "\n" + trunks.size() + " trunks, " + channels.size() + " channels, TDM bus "
                + tdmBus.getTdmBusState();
    }

    /** The configuration id of the board's conference channel; -1 for none. */
    public int getConferenceDBID() {
        return -1;
    }

    public void reAssignConferenceChannel(String regGroup) {
    }

    /**
     * @throws TelecomException always: channels are made by the board driver
     */
    public void createChannelsBy3rdParty(ChannelCfgValue[] cfgs) throws TelecomException {
        throw new TelecomException("No AudioCodes board driver: board " + dbName + " makes no channels");
    }

    /**
     * @throws TelecomException always: channels are made by the board driver
     */
    public void createChannelBy3rdParty(ChannelCfgValue cfg) throws TelecomException {
        throw new TelecomException("No AudioCodes board driver: board " + dbName + " makes no channels");
    }

    /** Runs a maintenance task; without a driver the task ends failed at once. */
    public void startMaintenanceTask(ACTask task, boolean wait) {
        // The task ends as FAILED at once, whatever wait is, so a waiting caller is not left
        // blocked.
        task.finish(ACTaskResult.FAILED);
    }

    public void serviceRequestBChannel(int trunkId, ACChannel channel, int serviceStatus) {
    }

    public void sendDspErrorEvent(int chanId) {
    }

    public void queryClockStatus() {
    }

    public void queryAllTdmConnections() {
    }

    /** Loads a licence key into the board; without a board driver no key is loaded. */
    public void updateLicenseKey(String key) {
        // Only a warning is logged, and the key itself is kept out of the message.
        LOG.warn("No AudioCodes board driver: licence key not loaded into board " + dbName);
    }

    /**
     * No events or transfers run on this board, so these counters report 0.
     */
    public long getNumGetEventCalls() {
        return 0;
    }

    public long getNumXferCalls() {
        return 0;
    }

    public long getNumPacketsXfered() {
        return 0;
    }

    @Override
    public String toString() {
        return "ACBoard[" + dbName + ", type=" + type + ", id=" + boardId + ", module=" + moduleId + "]";
    }
}
