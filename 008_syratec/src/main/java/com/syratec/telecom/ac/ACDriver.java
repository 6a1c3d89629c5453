package com.syratec.telecom.ac;

import com.syratec.telecom.Channel;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.ConferenceChannelProvider;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.logging.Logger;

/**
 * The AudioCodes board library: a device driver. This is a plain stand-in: it finds no board
 * hardware (boards can be made from their configuration but not started, see ACBoard), has no
 * media channels, and keeps the settings it is given.
 */
public final class ACDriver {

    private static final Logger LOG = Logger.getLogger(ACDriver.class);

    /**
     * The only board type this driver accepts; isValidBoardType and getACTrunkPack6310Type both
     * use it.
     */
    private static final int TRUNKPACK_6310 = 6310;

    /**
     * Process-wide settings, volatile so that a change made on one thread is seen on others
     * without a lock.
     */
    public static volatile boolean acceptProgress;
    public static volatile boolean acceptProceeding;
    public static volatile boolean ignoreDisconnectEventDuringAnalyze;

    /** The pool the boards' timer tasks run on. */
    public static final ExecutorService timerTaskPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ACTimerTask");
        t.setDaemon(true);
        return t;
    });

    /**
     * Guarded by the class lock: it is only touched inside static synchronized methods.
     */
    private static final List<ACBoard> boards = new ArrayList<ACBoard>();
    private static volatile Object channelProvider;
    private static volatile ConferenceChannelProvider conferenceChannelProvider;
    private static volatile String i18nPrefix = "";
    private static volatile int mosValuesFrameSize;
    private static volatile int minCallSetupInterval;

    private ACDriver() {
    }

    public static String acGetVoIPlibVersionString() {
        return "none (no AudioCodes board library)";
    }

    public static int getACTrunkPack6310Type() {
        return TRUNKPACK_6310;
    }

    public static boolean isValidBoardType(int type) {
        return type == TRUNKPACK_6310;
    }

    /**
     * @throws TelecomException always: no board of the type can be found
     */
    public static void acAddBoardOfType(int type) throws TelecomException {
        throw new TelecomException("No AudioCodes board library: no board of type " + type);
    }

    /**
     * Counts the boards given to addBoard that have this type; 0 when there are none.
     */
    public static synchronized int getNumBoardsOfType(int type) {
        int n = 0;
        for (ACBoard b : boards) {
            if (b.getType() == type) {
                n++;
            }
        }
        return n;
    }

    public static ACBoard createBoard(String dbName, int type, int boardIdx, int moduleId, AudioCodesService service,
            ACContext context) {
        return new ACBoard(dbName, type, boardIdx, moduleId, service, context);
    }

    public static synchronized void addBoard(ACBoard board) {
        // Adding a board that is already listed leaves the list unchanged, so each board is
        // counted once.
        if (!boards.contains(board)) {
            boards.add(board);
        }
    }

    public static synchronized void releaseBoard(ACBoard board) {
        // Removing a board that was never added changes nothing.
        boards.remove(board);
    }

    public static synchronized List<ACBoard> getBoards() {
        // Returns a copy, so callers can iterate over it while boards are added or released.
        return new ArrayList<ACBoard>(boards);
    }

    /** A media channel of a board, near the paired channel; null: there are no DSP channels. */
    public static MediaChannel getMediaChannel(Channel paired, boolean strict, Set<Integer> caps, ChannelMode mode) {
        return null;
    }

    public static void releaseMediaChannel(MediaChannel channel) {
    }

    public static void setChannelProvider(AudioCodesService provider) {
        channelProvider = provider;
    }

    public static ConferenceChannelProvider getConferenceChannelProvider() {
        return conferenceChannelProvider;
    }

    public static void setConferenceChannelProvider(ConferenceChannelProvider provider) {
        conferenceChannelProvider = provider;
    }

    public static void start() {
    }

    public static synchronized void shutdown() {
        // Only forgets the boards: it does not release them one by one, and the timer task pool
        // keeps running.
        boards.clear();
    }

    /** Selects the SIT tone template; false: no board to set it on. */
    public static boolean setTemplate(int number) {
        return false;
    }

    /** Loads the licence keys of a licence file into the boards; without boards none is loaded. */
    public static void downloadLicenseFile(String fileName) {
        LOG.warn("No AudioCodes board library: licence file " + fileName + " not loaded");
    }

    public static String getI18nPrefix() {
        return i18nPrefix;
    }

    public static void setI18nPrefix(String prefix) {
        i18nPrefix = prefix;
    }

    public static double getLocalIntegralMOS() {
        return 0;
    }

    public static double getRemoteIntegralMOS() {
        return 0;
    }

    public static int getMOSValuesFrameSize() {
        return mosValuesFrameSize;
    }

    public static void setMOSValuesFrameSize(int size) {
        mosValuesFrameSize = size;
    }

    public static int getMinCallSetupInterval() {
        return minCallSetupInterval;
    }

    public static void setMinCallSetupInterval(int interval) {
        minCallSetupInterval = interval;
    }
}
