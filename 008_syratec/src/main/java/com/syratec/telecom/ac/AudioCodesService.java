/*
 * Manages AudioCodes boards for this host and exposes them both to the telephony manager, as a
 * ChannelProvider, and to JMX, as an MBean. At @PostConstruct it registers with the maintenance
 * and telephony services and starts the boards, unless this host is in maintenance mode; in that
 * case the switchover listener starts them once the maintenance host connects. Board configuration
 * is read from the database, sorted and started in groups on worker threads. Board callbacks move
 * each board between the shared activeBoards and stoppedBoards maps, which every lookup uses.
 * Trunk, channel, ISDN NFAS and net-cause operations resolve their board through those maps and
 * then delegate to the board, trunk or channel.
 */
package com.syratec.telecom.ac;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.ACBoardOperationManager;
import com.syratec.telecom.ACBoardOperationManager.ACBoardEvent;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.PstnNetCauseCache;
import com.syratec.telecom.RegisterChannel;
import com.syratec.telecom.TSManagerService;
import com.syratec.telecom.TelecomUtils;
import com.syratec.telecom.ac.ACTrunk.TTaskResult;
import com.syratec.telecom.ac.TdmBus.TdmBusState;
import com.syratec.telecom.ac.embeddedtest.ACEmbeddedTestManagerImpl;
import com.syratec.telecom.ac.embeddedtest.ACTestThread;
import com.syratec.telecom.ac.interfaces.ACTaskResult;
import com.syratec.telecom.ac.interfaces.BoardOperationListener;
import com.syratec.telecom.ac.interfaces.H110BusProvider;
import com.syratec.telecom.ac.tasks.ACTask;
import com.syratec.telecom.ac.tasks.BChannelRestartListener;
import com.syratec.telecom.ac.tasks.RestartBChannelTask;
import com.syratec.telecom.ac.trunk.TrunkState;
import com.syratec.telecom.interfaces.ACBoardOperationType;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.BoardCfgValue;
import com.syratec.telecom.interfaces.CallState;
import com.syratec.telecom.interfaces.ChannelCfgLocal;
import com.syratec.telecom.interfaces.ChannelCfgLocalHome;
import com.syratec.telecom.interfaces.ChannelCfgValue;
import com.syratec.telecom.interfaces.ChannelProvider;
import com.syratec.telecom.interfaces.ConferenceChannelProvider;
import com.syratec.telecom.interfaces.NasCfg;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.interfaces.TrunkCfgLocal;
import com.syratec.telecom.interfaces.TrunkCfgValue;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = AudioCodesService.SERVICE_NAME,
            roles = "telephony",
            dependsOn = {"EJB",
                         "TSManager",
                         "Conference",
                         "H110ServiceLoader",
                         "DCComRmq",
                         "ChannelServiceLoader",
                         "MediaFileInfoCache"})
@MBean(objectName = AudioCodesService.OBJECT_NAME,
       description = "Audio Codes boards/channels manager.")
public class AudioCodesService implements ChannelProvider, BoardOperationListener {

    /** Settings for the network of a board created with default configuration. */
    public static final String DEFAULT_BOARD_IP_PROPERTY = "five9.ac.defaultBoard.ip";
    public static final String DEFAULT_BOARD_SUBNET_PROPERTY = "five9.ac.defaultBoard.subnet";
    public static final String DEFAULT_BOARD_GATEWAY_PROPERTY = "five9.ac.defaultBoard.gateway";


    public static final String SERVICE_NAME = "AudioCodes";
    public static final String OBJECT_NAME = "five9.telecom.driver:service=" + SERVICE_NAME;

    @Inject
    private ConferenceChannelProvider conferenceChannelProvider;

    @Inject
    private TSManagerService tsManagerService;

    @Inject
    private H110ServiceLoaderService h110Loader;

    @Inject
    private DCComProvider dccomProvider;

    final static Logger log = Logger.getLogger(AudioCodesService.class);
    private static final long ACJNI_STACK_SIZE_IN_KB = 1024;
    // The system property gives the stack size in kilobytes, and multiplying by 1024 turns it into
    // bytes. The default 1024 kB gives 1048576 bytes for each board start and restart thread
    // created through BoardTaskThreadFactory.
    private static final long THREAD_STACK_SIZE = Long.getLong("five9.acJNI.stackSize", ACJNI_STACK_SIZE_IN_KB) * 1024L;
    // When this system property is true, onBoardStart skips queueing the H110 DTMF test that
    // otherwise runs after each board synchronizes.
    private static final boolean DISABLE_TESTS_ON_START = Boolean.getBoolean("five9.ac.disableTestsOnStart");
    // Init orders are divided by this value to form start groups, and the remainder is handed to
    // StartBoardTask. It is also added as extra seconds to each group's wait. With init orders 5
    // and 33, the boards fall in groups 0 and 1 and get remainders 5 and 1.
    private static final int INIT_ORDER_TO_DELAY = 32;

    static {
        log.info("Using " + (THREAD_STACK_SIZE / 1024) + "kB start board thread stack size");
    }

    // Static and only ever set to true, in getBoardsToInitConfig when at most one board is
    // configured. After that the missing-master-clock check is skipped for every later read of the
    // board list.
    private static boolean ignoreMasterClock = false;

    // Registrar passed to each channel's register and unregister calls. It is created in
    // initService only after the configured-service check passes.
    private ChannelRegistrar cr;

    // Raised in onBoardStart for each board that reports a state other than SYNCHRONIZED or INIT.
    // Lowered, but not below zero, for each board queued in startBoards. The maintenance-host
    // listener reads it to decide whether startup succeeded.
    int numBoardsFailedToInitialize = 0;
    private int numBoardsSkipped = 0;
    private int numBoardsUnused = 0;
    private int numBoardsFromDb = 0;

    // Boards that reported a synchronized TDM bus, keyed by their DB name. Compound moves between
    // this map and stoppedBoards are done while holding this map's monitor, and the aggregate
    // getters lock it too, so a sum is not taken halfway through a move.
    private Map<String, ACBoard> activeBoards = new ConcurrentHashMap<String, ACBoard>();
    // The params of the last board set started by startBoards(). getBoardsToInitConfig falls back
    // to this list when the database read throws an EJBException.
    private List<BoardInitParams> startedBoardsInitParams = new ArrayList<BoardInitParams>();

    // Boards that reported shutdown, keyed by DB name. getCreateACBoard reuses them instead of
    // creating new driver boards, and restartBoard requires the board to be here.
    private Map<String, ACBoard> stoppedBoards = new ConcurrentHashMap<String, ACBoard>();
    private ACBoardOperationManager boardsOpMgr;

    // The single entry is replaced in initService with the driver's 6310 board type.
    int[] supportedBoardTypes = {0};

    private ACSystemConfiguration sysCfg = null;

    // Runs the post-start H110 tests. With core size 1, at most 8 threads and a SynchronousQueue,
    // nothing is queued: each task needs a free or new thread, and a ninth concurrent task is
    // rejected by the default abort policy.
    private ThreadPoolExecutor testExecutor = new ThreadPoolExecutor(1, 8, 60, TimeUnit.SECONDS, new SynchronousQueue(),
            F9ThreadFactoryFactory.newThreadFactory("AudioCodesService.testExecutor"));

    // Set only by startService: true after the driver and boards started without an exception,
    // false otherwise. The maintenance-host listener returns it.
    boolean startedOK = false;

    private PstnNetCauseCache netCauseCache = null;
    private ACContext acContext;

    // Reacts to maintenance switchover events. It is registered in initService, and both callbacks
    // catch every exception and log it rather than propagating it.
    private final SwitchoverListener switchoverListener = new SwitchoverListenerHelper() {
        @Override
        public void onSwitchoverStarted(final SwitchoverContext ctx) {
            try {
                // Connect mode is the negation of isMaintenanceHost. The system configuration is
                // reapplied before the mode is pushed to the board operation manager.
                boolean connectMode = ctx.isMaintenanceHost() ? false : true;
                sysCfg.setSysCfg();
                log.info("Service was switched in " + (connectMode ? "MAINTENANCE" : "PRIMARY") + " control mode");
                boardsOpMgr.setConnectedMode(connectMode);
            } catch (Exception e) {
                log.error("exception setting service maintenance state", e);
            }
        }

        @Override
        public boolean onMaintenanceHostConnected(final SwitchoverContext ctx) {
            try {
                // Only a maintenance host that has not yet started runs startService here. Any
                // board start failure recorded by onBoardStart makes the callback report false,
                // even if startService itself finished.
                if (ctx.isMaintenanceHost()) {
                    if (!startedOK) {
                        startService();
                        if (numBoardsFailedToInitialize != 0) {
                            log.error("onMaintenanceHostConnected failed due to error on board start");
                            return false;
                        }
                    }
                }
                return startedOK;
            } catch (Exception e) {
                log.error("exception setting service maintenance state", e);
            }
            return false;
        }
    };

    // command definitions
    private static final int NET_CAUSES_SHOW = 0;
    private static final int NET_CAUSES_CLEAR = 1;

    @MBeanAttribute(description = "Total number of initialized AC modules")
    public int getNumBoardsInitialized() {
        return activeBoards.size();
    }

    @MBeanAttribute(description = "Total number of failed to initalize AC modules")
    public int getNumBoardsFailedToInitialize() {
        return numBoardsFailedToInitialize;
    }

    @MBeanAttribute(description = "Total number of skipped to initialize AC modules")
    public int getNumBoardsSkipped() {
        return numBoardsSkipped;
    }

    @MBeanAttribute(description = "Total number of unused modules")
    public int getNumBoardsUnused() {
        return numBoardsUnused;
    }

    @MBeanAttribute(description = "VoIPlib version")
    public String getVoIPlibVersionString() {
        return ACDriver.acGetVoIPlibVersionString();
    }

    @MBeanAttribute(description = "Total number of AC modules for this host in DB")
    public int getNumBoards() {
        return numBoardsFromDb;
    }

    @MBeanAttribute(description = "Integral local MOS value")
    public float getLocalIntegralMOS() {
        return (float) ACDriver.getLocalIntegralMOS();
    }

    @MBeanAttribute(description = "Integral remote MOS value")
    public float getRemoteIntegralMOS() {
        return (float) ACDriver.getRemoteIntegralMOS();
    }

    @MBeanAttribute(description = "Integral MOS values frame size")
    public int getMOSValuesFrameSize() {
        return ACDriver.getMOSValuesFrameSize();
    }

    @MBeanAttribute
    public void setMOSValuesFrameSize(int value) {
        ACDriver.setMOSValuesFrameSize(value);
    }

    @MBeanAttribute(description = "Total number of DSP channels")
    public int getNumDspChannels() {
        return getNumChannelsByType(5);
    }

    @MBeanAttribute(description = "Total number of PSTN channels")
    public int getNumPstnChannels() {
        return getNumChannelsByType(2);
    }

    // Sums the per-board channel count for one channel type. The public getters pass 5 for DSP and
    // 2 for PSTN.
    private int getNumChannelsByType(final int type) {
        int totalChannels = 0;
        synchronized (activeBoards) {
            for (ACBoard board : activeBoards.values()) {
                totalChannels += board.getNumChannelsByType(type);
            }
        }
        return totalChannels;
    }

    @MBeanAttribute(description = "Prefix for international calls")
    public String getI18nPrefix() {
        return ACDriver.getI18nPrefix();
    }

    @MBeanAttribute
    public void setI18nPrefix(String i18nPrefix) {
        ACDriver.setI18nPrefix(i18nPrefix);
    }

    @MBeanAttribute(description = "Total events received from all boards")
    public long getNumGetEventCalls() {
        int numGetEventCalls = 0;
        try {
            synchronized (activeBoards) {
                for (ACBoard board : activeBoards.values()) {
                    numGetEventCalls += board.getNumGetEventCalls();
                }
            }
        } catch (Exception e) {
            log.warn("Error while getting num get event calls", e);
        }
        return numGetEventCalls;
    }

    @MBeanAttribute(description = "Total number of media function calls on all boards")
    public long getNumXferCalls() {
        int getNumXferCalls = 0;
        synchronized (activeBoards) {
            for (ACBoard board : activeBoards.values()) {
                getNumXferCalls += board.getNumXferCalls();
            }
        }
        return getNumXferCalls;
    }

    @MBeanAttribute(description = "Total number of media packets received on all boards")
    public long getNumPacketsXfered() {
        int numPacketsXfered = 0;
        synchronized (activeBoards) {
            for (ACBoard board : activeBoards.values()) {
                numPacketsXfered += board.getNumPacketsXfered();
            }
        }
        return numPacketsXfered;
    }

    @MBeanAttribute(description = "Total number of AC6310 boards")
    public int getNumTP6310Boards() {
        return ACDriver.getNumBoardsOfType(ACDriver.getACTrunkPack6310Type());
    }

    @MBeanAttribute(description = "Delay between calls, ms")
    public int getMinCallSetupInterval() {
        return ACDriver.getMinCallSetupInterval();
    }

    @MBeanAttribute
    public void setMinCallSetupInterval(int value) {
        ACDriver.setMinCallSetupInterval(value);
    }

    @MBeanAttribute(description = "Accept PROGRESS")
    public boolean getAcceptProgress() {
        return ACDriver.acceptProgress;
    }

    @MBeanAttribute
    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "Diagnostics method")
    public void setAcceptProgress(boolean b) {
        ACDriver.acceptProgress = b;
    }

    @MBeanAttribute(description = "Accept PROCEEDING")
    public boolean getAcceptProceeding() {
        return ACDriver.acceptProceeding;
    }

    @MBeanAttribute
    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "Diagnostics method")
    public void setAcceptProceeding(boolean b) {
        ACDriver.acceptProceeding = b;
    }

    @MBeanAttribute(description = "Ignore DISCONNECT while analyze")
    public boolean getIgnoreDisconnectEventDuringAnalyze() {
        return ACDriver.ignoreDisconnectEventDuringAnalyze;
    }

    @MBeanAttribute
    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "Diagnostics method")
    public void setIgnoreDisconnectEventDuringAnalyze(boolean b) {
        ACDriver.ignoreDisconnectEventDuringAnalyze = b;
    }

    @MBeanAttribute(description = "Delay on bridge, ms")
    public long getBridgeDelay() {
        return Bridge.delay;
    }

    @MBeanAttribute
    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "Diagnostics method")
    public void setBridgeDelay(long ms) {
        Bridge.delay = ms;
    }

    // Adds up the overrun counter of every NAS in the system configuration. getPlayTimeoutsNumber
    // below does the same with the underrun counters.
    @MBeanAttribute(description = "Record timeouts number")
    public long getRecordTimeoutsNumber() {
        long number = 0;
        for (NasCfg nas : sysCfg.getAcSysCfg().getNases()) {
            number += nas.getOverRunCounter();
        }
        return number;
    }

    @MBeanAttribute(description = "Play timeouts number")
    public long getPlayTimeoutsNumber() {
        long number = 0;
        for (NasCfg nas : sysCfg.getAcSysCfg().getNases()) {
            number += nas.getUnderRunCounter();
        }
        return number;
    }

    @MBeanOperation(description = "Show NAS statistic",
                    impactType = ImpactType.INFO)
    public String showNASes() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("NAS:\n\n");
        for (NasCfg nas : sysCfg.getAcSysCfg().getNases()) {
            sb.append(nas.toString() + "\n");
        }
        return sb.toString();
    }

    // Looks in activeBoards first and, when all is true, falls back to stoppedBoards. It throws
    // TelecomException when neither map has the name, so callers never get null.
    private ACBoard getACBoard(String boardName, boolean all) throws TelecomException {
        ACBoard board = null;
        synchronized (activeBoards) {
            board = activeBoards.get(boardName);
            if ((board == null) && all) {
                board = stoppedBoards.get(boardName);
            }
        }
        if (board == null) {
            throw new TelecomException("Couldn't find board " + boardName);
        }
        return board;
    }

    @MBeanOperation(description = "Set active SIT template",
                    impactType = ImpactType.ACTION)
    public String setSitTemplate(@MBeanParameter(name = "number",
                                                 description = "0-default, 1 - extended, 2 - extra") int number) {
        if (ACDriver.setTemplate(number)) {
            return "Ok";
        } else {
            return "Can not set active template";
        }

    }

    // Writes one line plus the board's channel dump for each active board, followed by a total
    // line. Type is the numeric class listed in the parameter description.
    @MBeanOperation(description = "Show AudioCodes channels by type",
                    impactType = ImpactType.INFO)
    public String showChannelsByType(@MBeanParameter(name = "type",
                                                     description = "Channel type: 1-RTP, 2-PSTN, 4-Conference, 5-DSP, 6-IVR") int type) {
        StringBuilder sb = new StringBuilder();
        int totalChannels = 0;
        int boardChannels = 0;

        synchronized (activeBoards) {
            for (ACBoard board : activeBoards.values()) {
                boardChannels = board.getNumChannelsByType(type);
                totalChannels += boardChannels;
                sb.append("Board " + board.getBoardName() + " has " + boardChannels + " "
                        + ACUtils.channelTypeToString(type) + " channels" + "\n");
                sb.append(board.showChannelsByType(type));
            }
        }
        sb.append("=====================" + "\n");
        sb.append("AudioCodes boards have " + totalChannels + " " + ACUtils.channelTypeToString(type) + " channels.\n");
        return sb.toString();
    }

    @MBeanOperation(description = "Show boards channels",
                    impactType = ImpactType.INFO)
    public String showBoardInformation(@MBeanParameter(name = "boardName",
                                                       description = "The board name") String boardName) {
        ACBoard board = null;
        try {
            board = getACBoard(boardName, false);
        } catch (Exception ex) {
            return "Could not find board " + boardName;
        }
        return board.showBoardInfo();
    }

    @MBeanOperation(description = "Show all started AC boards",
                    impactType = ImpactType.INFO)
    public String showBoards() {
        if (activeBoards == null) {
            return "No board table available.";
        }
        StringBuilder sb = new StringBuilder();
        synchronized (activeBoards) {
            for (ACBoard board : activeBoards.values()) {
                sb.append(board);
                sb.append('\n');
            }
        }

        return sb.toString();
    }

    @MBeanOperation(description = "Show D channel status on trunk",
                    impactType = ImpactType.INFO)
    public String getDChannelStatus(@MBeanParameter(name = "boardName",
                                                    description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId) {
        try {
            ACBoard board = getACBoard(boardName, false);
            ACTrunk t = board.getTrunk(trunkId);
            if (t == null) {
                return "Couldn't not locate trunk " + trunkId + " on board " + boardName;
            }

            return t.getDChannel() ? "DCHANNEL OK" : "DCHANNEL DOWN";
        } catch (TelecomException ex) {
            log.error("Exception in getDChannelStatus for board " + boardName, ex);
            return "Exception in getDChannelStatus for board " + boardName;
        }
    }

    @MBeanOperation(description = "Send error event to DSP",
                    impactType = ImpactType.ACTION)
    public String sendDspErrorEvent(@MBeanParameter(name = "boardName",
                                                    description = "Module name") String boardName,
            @MBeanParameter(name = "chanId",
                            description = "DSP Channel ID") int chanId) {
        try {
            ACBoard board = getACBoard(boardName, false);
            board.sendDspErrorEvent(chanId);
            return "Event sent";
        } catch (TelecomException ex) {
            log.error("Exception in sendDspErrorEvent for board " + boardName, ex);
            return "Exception in sendDspErrorEvent for board " + boardName;
        }
    }

    @MBeanOperation(description = "Query SERVICE for trunk bchannels",
                    impactType = ImpactType.ACTION)
    public String queryBChannelsServiceStatus(@MBeanParameter(name = "boardName",
                                                              description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId) {
        try {
            ACBoard board = getACBoard(boardName, false);
            ACTrunk t = board.getTrunk(trunkId);
            if (t == null) { return "Couldn't not locate trunk " + trunkId + " on board " + boardName; }
            return t.retrieveBchannelsStatus(false).toString();
        } catch (TelecomException ex) {
            log.error("Exception in retrieveBchannelsStatus for board " + boardName, ex);
            return "Exception in retrieveBchannelsStatus for board " + boardName;
        }
    }

    @MBeanOperation(description = "Query PERFORMANCE for trunk",
                    impactType = ImpactType.ACTION)
    public String queryTrunkPerformanceInfo(@MBeanParameter(name = "boardName",
                                                            description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId,
            @MBeanParameter(name = "interval",
                            description = "interval 15min/24h (0/1)") int interval,
            @MBeanParameter(name = "relativeInterval",
                            description = "relative interval for 15 min interval(0-96)") int relativeInterval) {
        try {
            ACBoard board = getACBoard(boardName, false);
            ACTrunk t = board.getTrunk(trunkId);
            if (t == null) { return "Couldn't not locate trunk " + trunkId + " on board " + boardName; }
            // An interval of 0 asks for the 15-minute counters at the given relative interval. Any
            // other value asks for the 24-hour counters. Info is returned only when the retrieval
            // reports OK.
            TTaskResult res = interval == 0 ? t.retrieveTrunkPerformance15m(true, relativeInterval) : t
                    .retrieveTrunkPerformance24h(true);
            if (res == TTaskResult.OK) {
                return t.getTrunkPerformanceInfo();
            } else {
                return "Trunk performance info is unavailable or not received";
            }
        } catch (TelecomException ex) {
            log.error("Exception in retrieveBchannelsStatus for board " + boardName, ex);
            return "Exception in retrieveBchannelsStatus for board " + boardName;
        }
    }

    @MBeanOperation(description = "Test H110 or TDM on board",
                    impactType = ImpactType.ACTION)
    public String testH110VP() {
        ACEmbeddedTestManagerImpl test = ACEmbeddedTestManagerImpl.getInstance();
        return test.runTest("H110 DTMF TEST", 0, 0, 0);
    }

    @MBeanOperation(description = "Test VoicePath",
                    impactType = ImpactType.ACTION)
    public String testVP(@MBeanParameter(name = "testThreadsNumber",
                                         description = "Number of test threads") int testThreadsNumber, @MBeanParameter(
            name = "testsNumber",
            description = "Number of tests to repeat") int testsNumber) {
        ACEmbeddedTestManagerImpl test = ACEmbeddedTestManagerImpl.getInstance();
        return test.runTest("VOICE PATH TEST", testThreadsNumber, testsNumber, 0);
    }

    @MBeanOperation(description = "Test Bridges Voice quality",
                    impactType = ImpactType.ACTION)
    public String testBridgesVoiceQuality(@MBeanParameter(name = "testThreadsNumber",
                                                          description = "Number of test threads") int testThreadsNumber,
            @MBeanParameter(name = "testsNumber",
                            description = "Number of tests to repeat") int testsNumber,
            @MBeanParameter(name = "testType",
                            description = "Test to run") int testType) {
        ACEmbeddedTestManagerImpl test = ACEmbeddedTestManagerImpl.getInstance();
        return test.runTest("VOICE BRIDGES TEST", testThreadsNumber, testsNumber, testType);
    }

    @MBeanOperation(description = "Run test by cmd",
                    impactType = ImpactType.ACTION)
    public String runTestByCommand(@MBeanParameter(name = "Command",
                                                   description = "string with command") String cmd) {
        ACEmbeddedTestManagerImpl test = ACEmbeddedTestManagerImpl.getInstance();
        return test.runTest(cmd);
    }

    @MBeanOperation(description = "Send acQueryTdmConnection on board channel",
                    impactType = ImpactType.ACTION)
    public String queryChannelTdmConnection(@MBeanParameter(name = "boardName",
                                                             description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk number for PSTN or -1 for DSP") int trunkId,
            @MBeanParameter(name = "bChannelOrCid",
                            description = "bChannel number for PSTN or CID for DSP") int bChannelOrCid) {
        try {
            ACBoard board = getACBoard(boardName, false);
            ACChannel acc = null;
            // A trunk ID of -1 selects a DSP channel: its chanId is the CID plus 5000, so CID 3
            // looks up channel 5003. A missing channel or trunk ends in a NullPointerException,
            // which the catch below turns into the error string.
            if (trunkId == -1) {
                bChannelOrCid += 5000;
                acc = board.getChannelByChanId(bChannelOrCid);
            } else {
                ACTrunk trunk = board.getTrunk(trunkId);
                acc = trunk.getChannelByBChannel(bChannelOrCid);
            }
            acc.queryTDMConnection();
            return "send OK: see ACJNI INFO events";
        } catch (Exception ex) {
            log.error("Exception in queryAllTdmConnections for board " + boardName, ex);
            return "Exception in queryAllTdmConnections for board " + boardName;
        }
    }

    @MBeanOperation(description = "Send acGetClockStatus on board",
                    impactType = ImpactType.ACTION)
    public String queryBoardsClockStatus() {
        // Each board has its own try, so one failing board does not stop the query on the rest.
        // The results arrive later as driver events, not in the return value.
        for (ACBoard brd : this.activeBoards.values()) {
            try {
                brd.queryClockStatus();
            } catch (Exception ex) {
                log.error("Exception in queryBoardClockStatus for board", ex);
            }
        }
        return "send OK: see ACJNI EV_CLOCK_STATUS INFO events";
    }

    @MBeanOperation(description = "Send acQueryTdmConnection on boards",
                    impactType = ImpactType.ACTION)
    public String queryAllTdmConnections() {
        // Unlike queryBoardsClockStatus, one try wraps the whole loop, so the first board that
        // throws ends the loop for the boards after it.
        try {
            for (ACBoard board : activeBoards.values()) {
                board.queryAllTdmConnections();
            }
        } catch (Exception ex) {
            return "Exception in queryAllTdmConnections";
        }
        return "send OK: see ACJNI INFO events";
    }

    @MBeanOperation(description = "Perform operation on BChannel",
                    impactType = ImpactType.ACTION)
    public String performTestOnBchannel(@MBeanParameter(name = "key",
                                                        description = "secret key") int key,
            @MBeanParameter(name = "moduleName",
                            description = "Board name from DB") String moduleName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk no") int trunkId,
            @MBeanParameter(name = "bChannel",
                            description = "bChannel") int bChannel,
            @MBeanParameter(name = "state",
                            description = "State to set") String state,
            @MBeanParameter(name = "event",
                            description = "eventId") int event) {
        // Runs only when key equals the fixed value tested here. The channel is cast to
        // PstnChannelImpl and forced into the named CallState with the given event. A non-PSTN
        // channel or an unknown state name throws, and the catch turns that into the error string.
        if (key == 1356) {
            try {
                PstnChannelImpl acc = (PstnChannelImpl) getChannelByTrunkBChannel(moduleName, trunkId, bChannel);
                acc.setStateNeverUseItIn(CallState.valueOf(state), event);
                return "OK";
            } catch (Exception ex) {
                log.error("Exception performing operation", ex);
                return "Exception performing operation";
            }
        }
        return "Error: Wrong key (possibly you should ask for key to do it)";
    }

    // Wraps any failure from the board's stop in a TelecomException, after logging it. The stop
    // flag is passed through unchanged.
    protected void stopBoard(ACBoard board, boolean stop) throws TelecomException {
        log.info("stopping board " + board.getBoardName());
        try {
            board.stop(stop);
        } catch (Exception e) {
            log.error("exception stopping board " + board.getBoardName(), e);
            throw new TelecomException("Could not stop board " + board.getBoardName());
        }
    }

    // Default layout: PSTN class 2, channel IDs from 0, trunk 0, B-channel 1, 23 channels per
    // trunk, 644 channels, none disabled. 644 is 28 trunks times 23, so the last channel, ID 643,
    // lands on trunk 27, B-channel 23.
    public void createPSTNChannelsFor6310Module(String boardName) {
        // create PSTN default channels
        createChannels(boardName,
                2,
                0,
                0,
                1,
                23,
                644,
                -1);
    }

    @MBeanOperation(description = "Create channels for AC module",
                    impactType = ImpactType.ACTION)
    public void createChannels(@MBeanParameter(name = "boardName",
                                               description = "Module name") String boardName,
            @MBeanParameter(name = "cls",
                            description = "Type of channel (1-RTP, 2-PSTN)") int cls,
            @MBeanParameter(name = "startChanId",
                            description = "Initial value of channel ID") int startChanId,
            @MBeanParameter(name = "startTrunk",
                            description = "Trunk where placed first channel") int startTrunk,
            @MBeanParameter(name = "startChan",
                            description = "First B channel for start") int startChan,
            @MBeanParameter(name = "chansperTrunk",
                            description = "Number channels per trunk") int chansPerTrunk,
            @MBeanParameter(name = "numChans",
                            description = "Total numbers of channels") int numChans,
            @MBeanParameter(name = "enableUpTo",
                            description = "Enable setting flags for channels") int enableUpTo) {
        // Runs in a joinable transaction that is committed only if every step succeeds and is
        // ended in finally either way. Validation failures and DB errors are logged, not thrown,
        // so the MBean caller gets no error.
        Transaction tx = null;
        try {
            tx = TransactionUtils.beginJoinableTransaction();
            BoardCfgLocal bcl = LocalHomes.getBoardCfgHome(true).findByName(boardName);
            BoardCfgValue bcv = bcl.getBoardCfgValue();
            if (log.isDebugEnabled()) {
                log.debug("creating uninitialized channel configuration for type " + bcv);
            }

            // A board whose manufacturer code is not 2 is rejected with the AudioCodes-only
            // message.
            if (bcv.getManuf() != 2) { throw new TelecomException(
                    "Can only create default channels for an AudioCodes board."); }

            log.debug("going to create " + numChans + " channels");

            // Allowed ranges: start trunk 0 to 28, start B-channel 1 to 30, channels per trunk 0
            // to 30, and total channels 0 to 672.
            if (startTrunk < 0 || startTrunk > 28) { throw new TelecomException("Invalid start trunk " + startTrunk); }

            if (startChan < 1 || startChan > 30) { throw new TelecomException("Invalid start channel " + startChan); }

            if (chansPerTrunk < 0 || chansPerTrunk > 30) { throw new TelecomException(
                    "Invalid number of channels per trunk " + chansPerTrunk); }

            if (numChans < 0 || numChans > 672) { throw new TelecomException("Invalid number of channels " + numChans
                    + "."); }

            // The B-channel counter wraps to 1 on the next trunk once it passes chansPerTrunk.
            // With start channel 1 and 23 per trunk, i=22 gets B-channel 23 and i=23 gets trunk+1,
            // B-channel 1. With chansPerTrunk 0, every channel after the first moves to a new
            // trunk.
            int bTrunkCounter = startTrunk;
            int bChannelCounter = startChan;

            for (int i = 0; i < numChans; i++) {
                if (log.isDebugEnabled()) {
                    log.debug("creating channel " + i);
                }

                // create new channels until numChans is satisfied
                ChannelCfgValue cc = new ChannelCfgValue();
                cc.setChanId(startChanId + i);
                cc.setManuf(bcv.getManuf());
                cc.setFlags(0);

                // Channels at index enableUpTo and above get flag bit 0 set, and -1 sets it on
                // none. startTrunk builds only channels with that bit clear, so flagged channels
                // are left out when the trunk starts.
                if (enableUpTo != -1 && i >= enableUpTo) {
                    cc.setFlags(1L);
                }

                cc.setTrunk(bTrunkCounter);
                cc.setBChannel(bChannelCounter++);
                cc.setVoiceVolume(-1);
                cc.setInputGain(-1);

                // once chansPerTrunk is exceeded, switch to the next trunk
                if (bChannelCounter > chansPerTrunk) {
                    bTrunkCounter++;
                    bChannelCounter = 1;
                }

                cc.setCls(cls);
                cc.setType(0);

                bcv.addChannelCfg(cc);
            }

            log.debug("updating board configuration for " + bcv.getName());
            // The whole channel list is written back to the board entity in one call, inside the
            // same transaction.
            bcl.setBoardCfgValue(bcv);
            tx.commit();
        } catch (Exception e) {
            log.error("exception during create default board channels", e);
        } finally {
            if (tx != null) {
                tx.end();
            }
        }
    }

    @MBeanOperation(description = "Create channels for AC module",
                    impactType = ImpactType.ACTION)
    public BoardCfgLocal createDefaultBoardCfg(@MBeanParameter(name = "boardType",
                                                               description = "Board type (24-AC6310)") int boardType,
            @MBeanParameter(name = "moduleId",
                            description = "Module ID") int moduleId,
            @MBeanParameter(name = "name",
                            description = "The full name of the AC module") String name) {
        Transaction tx = null;

        try {
            tx = TransactionUtils.beginJoinableTransaction();

            log.debug("creating uninitialized board configuration for type " + boardType + ", module " + moduleId
                    + ", name " + name);

            // Creates the board row for the current host with manufacturer 2 and the given type
            // and name, a fixed base UDP port and a 120-second init timeout.
            BoardCfgLocal bcl = LocalHomes.getBoardCfgHome(true).create(
                    LocalHomes.getHostHome(true)
                            .findByPrimaryKey((Long) sysCfg.getCurrentHost().getPrimaryKey()), 2,
                    boardType, name);
            bcl.setModuleId(moduleId);
            // The board's network defaults come from settings; unset, they point at this machine.
            bcl.setIPAddr(System.getProperty(DEFAULT_BOARD_IP_PROPERTY, "127.0.0.1"));
            bcl.setSubnetAddr(System.getProperty(DEFAULT_BOARD_SUBNET_PROPERTY, "255.255.255.0"));
            bcl.setGatewayAddr(System.getProperty(DEFAULT_BOARD_GATEWAY_PROPERTY, "127.0.0.1"));
            bcl.setBaseUDP(6000);

            // Only the 6310 type gets trunks (28). For any other type the count stays -1, so the
            // loop below adds no trunk rows.
            int numTrunks = -1;

            if (boardType == ACDriver.getACTrunkPack6310Type()) {
                numTrunks = 28;
            }

            bcl.setInitTimeout(120);

            for (int i = 0; i < numTrunks; i++) {
                TrunkCfgValue tcv = new TrunkCfgValue();
                tcv.setTrunkId(i);
                tcv.setFlags(0);

                tcv.setProtocol(0);

                // Everything else is left to defaults
                tcv.setTraceLevel(-1);
                tcv.setClockMaster(-1);
                tcv.setTerminationSide(-1);
                tcv.setFramingMethod(-1);
                tcv.setLineCode(-1);
                tcv.setLboLoss(-1);
                tcv.setLboOverwrite(-1);
                tcv.setLboXPM0(-1);
                tcv.setLboXPM1(-1);
                tcv.setLboXPM2(-1);
                tcv.setDCh(-1);
                tcv.setIsdnNfasGroup(-1);
                tcv.setIsdnNfasId(-1);

                bcl.addTrunkCfg(tcv);
            }

            // The board row and trunks are committed before the 6310 channels are created.
            // createChannels then finds the board by name in its own transaction. It returns the
            // entity on success and null after any logged failure.
            tx.commit();

            if (boardType == ACDriver.getACTrunkPack6310Type()) {
                if (log.isInfoEnabled()) {
                    log.info("creating PSTN channels for 6310 module");
                }
                this.createPSTNChannelsFor6310Module(name);
            }
            return bcl;
        } catch (Exception e) {
            log.error("exception during create default board config", e);
        } finally {
            if (tx != null) {
                tx.end();
            }
        }
        return null;
    }

    // Builds the init params for one board from its DB entity. Exceptions from the read propagate
    // to getBoardsToInitConfig, which skips that board.
    BoardInitParams bipInit(BoardCfgLocal bcl) throws Exception {
        BoardInitParams bp = new BoardInitParams(log);
        bp.init(bcl);
        return bp;
    }

    // Reads this host's assigned boards and turns them into sorted init params with server IDs and
    // board indexes. Boards whose params cannot be read are skipped. Every other board is added
    // whatever its mode, and the switch only logs, counts and, for mode 2 6310 boards with module
    // 0, registers the type with the driver. Each call repeats these counter increments and
    // registrations.
    private ArrayList<BoardInitParams> getBoardsToInitConfig() {
        ArrayList<BoardInitParams> bip = new ArrayList<BoardInitParams>();
        boolean masterClockConfigured = false;

        try {
            log.info("Getting boards for " + sysCfg.getCurrentHost().getName() + " using "
                    + LocalHomes.getBoardCfgHome(false));
            Collection<BoardCfgLocal> boards = TelecomUtils.getAssignedBoards();
            numBoardsFromDb = boards.size();

            for (BoardCfgLocal bcl : boards) {
                BoardInitParams bp = null;
                try {
                    bp = bipInit(bcl);
                } catch (Exception e) {
                    log.error("exception reading board params for " + bcl.getName(), e);
                    continue;
                }
                // An invalid board type is only logged, and the board still goes through the mode
                // switch and into the result list.
                if (!ACDriver.isValidBoardType(bp.getType())) {
                    log.warn(bcl + " board type is not valid, init skipped");
                }

                switch (bp.getMode()) {
                case 0:
                    log.warn(bp.getDbName() + " board belongs to TS but is disabled in DB, init skipped");
                    numBoardsUnused++;
                    break;

                case 1:
                    log.error("AC board type " + bp.getType()
                            + " is configured to use PCI but it is not supported, init skipped");
                    numBoardsSkipped++;
                    break;

                case 2:
                    if (bp.getType() == ACDriver.getACTrunkPack6310Type()) {
                        log.debug("TPNCP_MODE: adding " + bp.getDbName() + " board to ACDriver");
                        if (bp.getModuleId() == 0) {
                            ACDriver.acAddBoardOfType(bp.getType());
                        } else {
                            log.error("only module 0 is supported, skipping board");
                            numBoardsSkipped++;
                        }
                    } else {
                        log.error("AC board type " + bp.getType() + " is not supported on TPNCP");
                    }
                    break;

                default:
                    log.warn(bp.getDbName() + " board belongs to TS but has wrong mode (" + bp.getMode()
                            + "), init skipped");
                    numBoardsSkipped++;
                }
                // The master-clock flag is ORed across boards, so one board configured as H110
                // master clock satisfies the check at the end.
                masterClockConfigured |= bp.getMasterClock();
                bip.add(bp);
            }
            // With two or more boards the list is sorted. With zero or one board,
            // ignoreMasterClock is set instead and stays set from then on.
            if (bip.size() > 1) {
                Collections.sort(bip);
            } else {
                ignoreMasterClock = true;
            }

            // Board indexes follow the sorted order (0, 1, 2, ...), and each index also selects
            // the server ID that serverIdManager returns for this host name.
            int i = 0;
            for (BoardInitParams bp : bip) {
                bp.setServerId(serverIdManager.getServerIdForHost(System.getProperty("five9.domainhost", "TS"), i));
                bp.setBoardIdx(i++);
            }
        } catch (EJBException ejbe) {
            log.error("Error processing boards cfg due to DB error", ejbe);
            if (!startedBoardsInitParams.isEmpty()) {
                bip.clear();
                bip.addAll(startedBoardsInitParams);
                masterClockConfigured = true;
            }
        } catch (Exception e) {
            log.error("Error getting boards to init", e);
        }
        // If no board is master clock and the check is not ignored, the list is emptied. For
        // example, two boards without the master-clock flag lead to no board starting at all.
        if (!masterClockConfigured && !ignoreMasterClock) {
            log.error("H110 Master Clock Board was not configured, clearing BoardsToStart list..");
            bip.clear();
        }
        return bip;
    }

    // With activeToo false, as in startBoards, only the stopped map is consulted before asking the
    // driver to create a new board. A previously stopped board object is therefore reused rather
    // than duplicated.
    private ACBoard getCreateACBoard(BoardInitParams bip, boolean activeToo) throws TelecomException {
        ACBoard board = null;
        if (activeToo) {
            board = activeBoards.get(bip.getDbName());
            if (board != null) { return board; }
        }

        board = stoppedBoards.get(bip.getDbName());
        if (board != null) { return board; }

        board = ACDriver.createBoard(bip.getDbName(),
                bip.getType(),
                bip.getBoardIdx(),
                bip.getModuleId(),
                this,
                acContext);
        return board;
    }

    // Starts boards in groups: consecutive params whose init order divided by 32 is equal share
    // one executor and are started in parallel. Each group is awaited before the next one begins.
    // The list must already be sorted for groups to be contiguous.
    private List<ACBoard> startBoards(ArrayList<BoardInitParams> boardsToInit) throws TelecomException {
        BoardTaskThreadFactory bTF = new BoardTaskThreadFactory(THREAD_STACK_SIZE, "ACStartBoard.");
        List<ACBoard> boardsList = new ArrayList<ACBoard>();
        // This iterator is advanced one element ahead of groupIter, so each board can be compared
        // with the one after it to see whether the group ends there.
        Iterator<BoardInitParams> nextParams = boardsToInit.iterator();
        if (nextParams.hasNext()) {
            nextParams.next();
        }
        // Declared outside the group loop, so it keeps the largest init timeout seen so far across
        // all groups, not only the current one.
        int initTimeout = 0;
        for (Iterator<BoardInitParams> groupIter = boardsToInit.iterator(); groupIter.hasNext();) {
            boolean sameGroup = true;
            int initOrder = -1;
            // The maximum pool size equals the total board count and the queue is synchronous, so
            // each board in a group gets its own thread.
            ThreadPoolExecutor boardStartExecutor =
                    new ThreadPoolExecutor(1,
                            boardsToInit.size(),
                            60,
                            TimeUnit.SECONDS,
                            new SynchronousQueue(),
                            bTF);
            while (sameGroup) {
                BoardInitParams bip = null;
                if (groupIter.hasNext()) {
                    bip = groupIter.next();
                    int order = bip.getInitOrder();
                    // For init orders 0, 5 and 33 the buckets are 0, 0 and 1. After reading 5, the
                    // lookahead sees 33 in another bucket and ends the group, so boards 0 and 5
                    // start together and 33 starts afterwards. For the last element the lookahead
                    // is exhausted, and the loop ends on the next pass when groupIter has no more
                    // elements.
                    initOrder = order / INIT_ORDER_TO_DELAY;
                    if (nextParams.hasNext()) {
                        BoardInitParams nbip = nextParams.next();
                        if (initOrder != nbip.getInitOrder() / INIT_ORDER_TO_DELAY) {
                            sameGroup = false;
                        }
                    }
                } else {
                    break;
                }
                if (log.isInfoEnabled()) {
                    log.info("initializing board " + bip.getDbName() + " (initOrder=" + bip.getInitOrder() + ")");
                }
                try {
                    // Each board is added to the returned list before its start task runs. The
                    // caller then checks the TDM bus state of every board in the list, whatever
                    // the outcome.
                    ACBoard board = getCreateACBoard(bip, false);
                    boardsList.add(board);
                    H110BusProvider h110 = getH110Provider();
                    // The shared TDM bus is put into INIT before each board task is queued.
                    // onBoardStart later moves it to SYNCHRONIZED or FAILED.
                    h110.updateTdmBusState(TdmBus.TdmBusState.INIT);
                    // The value passed is the init order modulo 32 for orders of -32 and above.
                    // For example, 33 gives (33+32)%32 = 1 and -1 gives 31.
                    BoardTask startBoard = new StartBoardTask(board, bip, sysCfg,
                            (bip.getInitOrder() + INIT_ORDER_TO_DELAY) % INIT_ORDER_TO_DELAY, log, h110);
                    if (this.numBoardsFailedToInitialize > 0)
                        this.numBoardsFailedToInitialize--;

                    boardStartExecutor.execute(startBoard);
                    // The group wait below uses this maximum plus 32 seconds. For example, init
                    // timeouts 120 and 90 give a 152-second wait.
                    initTimeout = initTimeout > bip.getInitTimeout() ? initTimeout : bip.getInitTimeout();
                } catch (Exception e) {
                    log.error("Error while creating board " + bip.getDbName(), e);
                }
            }
            try {
                boardStartExecutor.shutdown();
                // shutdown lets the queued start tasks finish, and awaitTermination bounds the
                // wait for the whole group.
                if (boardStartExecutor.awaitTermination(initTimeout + INIT_ORDER_TO_DELAY, TimeUnit.SECONDS)) {
                    log.debug("Group of boards (initOrder=" + initOrder + ") started");
                } else {
                    log.error(initTimeout + INIT_ORDER_TO_DELAY + " sec. timeout initialising group of boards, initOrder="
                            + initOrder);
                    try {
                        // shutdownNow interrupts running tasks and returns the tasks that never
                        // started. Each returned task's board is stopped with stop(true), and a
                        // failure on one board is logged without skipping the rest.
                        List<Runnable> tasks = boardStartExecutor.shutdownNow();
                        for (Iterator<Runnable> taskIter = tasks.iterator(); taskIter.hasNext();) {
                            BoardTask bt = (BoardTask) taskIter.next();
                            try {
                                log.error("Stoping board due to timeout " + bt.getBoard().getBoardName());
                                bt.getBoard().stop(true);
                            } catch (Exception ex) {
                                log.error("exception stoping board " + bt.getBoard().getBoardName(), ex);
                            }
                        }
                    } catch (SecurityException se) {
                        log.error("Terminating boards start executer:", se);
                    }
                }

            } catch (Exception e) {
                log.error("Exception waiting board group init (initOrder=" + initOrder + ")", e);
            }

            boardStartExecutor = null;
        }
        bTF = null;
        return boardsList;
    }

    // Uses the H110 service for TDM bus 0 when the loader provides one. Otherwise it falls back to
    // an internal TDM bus, which the log describes as the single-board setup.
    private H110BusProvider getH110Provider() {
        try {
            return h110Loader.getH110ServiceForTdmBusId(0);
        } catch (TelecomException te) {
            log.info("Using internal TDM bus only for one board configuration");
        }
        return TdmBusImpl.getTdmBus(1024);
    }

    // Synchronized so that two full start-ups do not overlap. Each board is registered with the
    // operation manager before any start task runs, so the manager knows the board when its start
    // events arrive.
    public synchronized void startBoards() throws TelecomException {
        ArrayList<BoardInitParams> boardsToInit = getBoardsToInitConfig();
        // add board to Operations Manager
        for (BoardInitParams param : boardsToInit) {
            this.boardsOpMgr.addBoard(param.getId(), param.getDbName(), param.getBoardIdx());
        }

        log.debug("about to init " + boardsToInit.size() + " boards");
        // init boards in groups by init order
        List<ACBoard> boards = startBoards(boardsToInit);
        // This is a warning only. Boards that did not reach SYNCHRONIZED are logged but stay in
        // the returned list and in the count below.
        for (ACBoard board : boards) {
            if (board.getTdmBus().getTdmBusState() != TdmBusState.SYNCHRONIZED) {
                log.error(board.getDbName() + " possibly is not synchronized, " + board.getTdmBus().getTdmBusState());
            }
        }
        log.info("initialized " + boards.size() + " boards, " + getNumDspChannels() + " DSP channels, "
                + getNumPstnChannels() + " PSTN channels");
        // Recorded even when some boards failed, so a later DB error in getBoardsToInitConfig
        // reuses this same list.
        startedBoardsInitParams = boardsToInit;
    }

    // Stops every active board with stop=true. A failure is logged and the remaining boards are
    // still stopped.
    public synchronized void stopBoards() {
        for (ACBoard board : activeBoards.values()) {
            try {
                stopBoard(board, true);
            } catch (Exception e) {
                log.error("exception stopping board " + board.getBoardName(), e);
            }
        }
    }

    @MBeanOperation(description = "Update license key on board",
                    impactType = ImpactType.ACTION)
    public void updateLicenseKey(@MBeanParameter(name = "boardName",
                                                 description = "Module name") String boardName,
            @MBeanParameter(name = "key",
                            description = "License key") String key) {
        ACBoard board = activeBoards.get(boardName);
        if (board != null) {
            board.updateLicenseKey(key);
        } else {
            log.warn("could not locate board " + boardName + " to update license");
        }
    }

    @MBeanOperation(description = "Updates several board's license keys from a license file.",
                    impactType = ImpactType.ACTION)
    public void downloadLicenseFile(@MBeanParameter(name = "filename",
                                                    description = "File name of license file") String filename) {
        if (filename != null && filename.length() > 0) {
            ACDriver.downloadLicenseFile(filename);
        }
    }

    // The counters and the system configuration are set up even when no board is assigned.
    // Returning early then leaves cr, boardsOpMgr, netCauseCache and acContext null and registers
    // nothing. Any later startup exception shuts the driver down.
    @PostConstruct
    private void initService() {
        numBoardsFailedToInitialize = 0;
        numBoardsSkipped = 0;
        numBoardsUnused = 0;

        supportedBoardTypes[0] = ACDriver.getACTrunkPack6310Type();
        sysCfg = new ACSystemConfiguration(log);
        if (!TelecomUtils.isAudioCodesServiceConfigured()) {
            log.info("Skipping AudioCodes service init because no boards are assigned to this host or maintenance group");
            return;
        }

        try {
            // The registrar and server ID manager are set up before the switchover listener is
            // added, so a switchover callback that calls startService finds both ready.
            cr = new ChannelRegistrar();
            initServerIdManager();

            // register for switchover events
            try {
                MaintenanceUtils.getMaintenanceManager().addSwitchoverListener(switchoverListener);
            } catch (Exception e) {
                log.error("Error setting switchover listener", e);
            }

            ACDriver.setChannelProvider(this);
            ACDriver.setConferenceChannelProvider(conferenceChannelProvider);

            tsManagerService.registerChannelProvider(this);

            // The operation manager is given the current maintenance mode. Board events from
            // onBoardStart and related callbacks are forwarded to it whenever it is non-null.
            boardsOpMgr = new ACBoardOperationManager(this.dccomProvider, LocalHomes.getHostHome(false), this, MaintenanceUtils.getMaintenanceManager(), MaintenanceUtils.isCurrentHostInMaintenanceMode());
            netCauseCache = new PstnNetCauseCache(LocalHomes.getPstnNetCauseHome(false), LocalHomes.getCarrierGroupHome(false) , this.dccomProvider);
            netCauseCache.start();

            acContext = new ACContext(new Timer("ACTimer"), ACDriver.timerTaskPool);
            // A host in maintenance mode does not start boards here. startService runs later from
            // onMaintenanceHostConnected.
            if (!MaintenanceUtils.isCurrentHostInMaintenanceMode()) {
                startService();
            }
        } catch (Exception e) {
            log.error("Exception starting AudioCodes Service: ", e);
            ACDriver.shutdown();
        }
    }

    // Order matters: the operation manager is initialised, the system configuration applied, the
    // driver started and then the boards started. Failures in the first two steps are only logged,
    // while a failure in the last two leaves startedOK false. The calling thread is renamed for
    // the duration and restored in finally.
    private void startService() {
        try {
            boardsOpMgr.init();
        } catch (TelecomException te) {
            log.error("Error starting BoardsOperationManager", te);
        }
        Thread initThread = Thread.currentThread();
        String oldThreadName = initThread.getName();
        initThread.setName("AudioCodes Service Initializer");
        log.info("Start AC Boards");
        try {
            sysCfg.setSysCfg();
        } catch (TelecomException te) {
            log.error("init syscfg error", te);
        }
        log.debug("InitTask is started.");
        try {
            log.debug("going to start ACDriver");
            ACDriver.start();

            log.debug("ACDriver's started; going to start boards");
            this.startBoards();

            log.debug("Boards have been started");
            startedOK = true;
        } catch (Exception e) {
            startedOK = false;
            log.fatal("Error while initializing AudioCodes service", e);
        } finally {
            log.debug("InitTask is done.");
            initThread.setName(oldThreadName);
        }
    }

    // The net-cause cache is stopped first. Nulling boardsOpMgr before the boards are stopped
    // means the board shutdown callbacks skip notifying it. On a maintenance host, connect mode is
    // set before the boards are stopped.
    @PreDestroy
    private void destroyService() {
        if (netCauseCache != null) {
            netCauseCache.stop();
        }
        boardsOpMgr = null;
        if (MaintenanceUtils.isCurrentHostInMaintenanceMode()) {
            sysCfg.getAcSysCfg().setConnectMode(true);
        }
        try {
            stopBoards();
            ACDriver.shutdown();
        } catch (Exception e) {
            log.error("exception destroying AudioCodes service", e);
        }
        ACDriver.setChannelProvider(null);
    }

    // Returns the channel that was found, or null when the board or channel lookup failed; the
    // failure is logged, not thrown.
    @Override
    public RegisterChannel unregisterChannel(final String boardName, final int chanId) {
        ACChannel channel = null;

        try {
            channel = getChannelByChanId(boardName, chanId);
            unregisterChannel(channel);
        } catch (TelecomException ex) {
            log.error("Exception on unregister channel with id " + chanId + " on board " + boardName, ex);
        }

        return channel;
    }

    @Override
    public void unregisterChannel(RegisterChannel channel) {
        if (channel == null) {
            log.warn("There is no channel to unregister");
            return;
        }

        channel.unregister(cr);
    }

    public void registerChannel(RegisterChannel channel, String regGroup, int channelType) {
        if (channel == null) {
            log.warn("There is no channel to register");
            return;
        }

        channel.register(cr, regGroup);
    }

    // Looks only at active boards and throws when either the board or the channel ID is missing,
    // so the result is never null.
    private ACChannel getChannelByChanId(String boardName, int chanId) throws TelecomException {
        ACBoard board = getACBoard(boardName, false);
        ACChannel chan = board.getChannelByChanId(chanId);
        if (chan == null) { throw new TelecomException("Couldn't find channel with id " + chanId + " on board "
                + boardName); }
        return chan;
    }

    // Resolves the channel through the trunk's B-channel index. A missing channel gives a
    // TelecomException, and a missing trunk gives a NullPointerException from the getTrunk result.
    private ACChannel getChannelByTrunkBChannel(String boardName, int trunkId, int bChannel) throws TelecomException {
        ACBoard board = getACBoard(boardName, false);
        ACTrunk trunk = board.getTrunk(trunkId);
        ACChannel chan = trunk.getChannelByBChannel(bChannel);
        if (chan == null) { throw new TelecomException("Couldn't find channel with id " + bChannel + " on board "
                + boardName); }
        return chan;
    }

    public RegisterChannel getChannelById(String boardName, int channelId) throws TelecomException {
        return getChannelByChanId(boardName, channelId);
    }

    @Override
    public void gracefulShutdownChannel(String boardName, int chanId) throws TelecomException {
        log.info("Graceful shutdown channel " + chanId + " of board " + boardName);

        gracefulShutdownChannel(getChannelByChanId(boardName, chanId));
    }

    // PSTN channels get a graceful shutdown, other AudioCodes channels are shut down at once, and
    // any other channel type is rejected with a TelecomException.
    public void gracefulShutdownChannel(RegisterChannel acc) throws TelecomException {
        if (acc instanceof ACChannel) {
            if (acc instanceof PstnChannelImpl) {
                ((ACChannel) acc).gracefulShutdown();
            } else {
                ((ACChannel) acc).shutdown();
            }
        } else {
            throw new TelecomException("The shutdowned channel " + acc + " doesn't belong to AudioCodes");
        }
    }

    @Override
    public void gracefulShutdownTrunk(String boardName, int trunkId) throws TelecomException {
        log.info("Graceful shutdown trunk " + trunkId + " of board " + boardName);
        ACBoard board = getACBoard(boardName, false);
        if (!board.gracefulShutdownTrunk(trunkId)) { throw new TelecomException("Operation failed. Could not shutdown trunk "
                + trunkId + " on board " + boardName); }
    }

    @Override
    public void gracefulShutdownBoard(String boardName) throws TelecomException {
        log.info("Graceful shutdown board " + boardName);
        ACBoard board = getACBoard(boardName, false);
        log.info("stopping board " + boardName + " gracefully");
        try {
            board.gracefulStop();
        } catch (Exception e) {
            log.error("exception stopping board " + boardName, e);
            throw new TelecomException("Could not stop board.");
        }
    }

    public void shutdownChannel(String boardName, int chanId) throws TelecomException {
        shutdownChannel(getChannelByChanId(boardName, chanId));
    }

    @Override
    public void shutdownChannel(RegisterChannel acc) throws TelecomException {
        if (acc instanceof ACChannel) {
            ((ACChannel) acc).shutdown();
        } else {
            throw new TelecomException("The shutdowned channel " + acc + " doesn't belong to AudioCodes");
        }
    }

    @Override
    public void restartChannel(String boardName, int chanId) throws TelecomException {
        restartChannel(getChannelByChanId(boardName, chanId));
    }

    @Override
    public void restartChannel(RegisterChannel channel) throws TelecomException {
        // Non-AudioCodes channels are not checked here, so they fail with a ClassCastException
        // rather than a TelecomException.
        if (channel == null) { throw new TelecomException("There is no channel to restart"); }
        ((ACChannel) channel).restart();
    }

    @Override
    public void startChannel(String boardName, int chanId) throws TelecomException {
        ACBoard board = getACBoard(boardName, false);
        try {
            // A chanId of -1 passes every channel configuration of the board from the DB to the
            // board. A specific ID is created only when its class is 2.
            if (chanId == -1) {
                BoardCfgLocal bcl = LocalHomes.getBoardCfgHome(false).findByName(boardName);
                BoardCfgValue bcv = bcl.getBoardCfgValue();
                ChannelCfgValue[] ccvs = bcv.getChannelCfgs();
                board.createChannelsBy3rdParty(ccvs);
            } else {
                ChannelCfgLocal ccl = LocalHomes.getChannelCfgHome(false).findByBoardChannel(boardName, chanId);
                ChannelCfgValue ccv = ccl.getChannelCfgValue();
                // create only PSTN channels
                if (ccv.getCls() == 2) {
                    board.createChannelBy3rdParty(ccv);
                }
            }
        } catch (FinderException ex) {
            throw new TelecomException("Coudl not find board and channel configuration in DataBase. Board: "
                    + boardName + ", ChannelId: " + chanId);
        }
    }

    // Checks the active boards first. Otherwise the board belongs here if its DB row has
    // manufacturer 2 and flag bit 0 clear. A board missing from the DB is logged and reported as
    // not belonging.
    @Override
    public boolean boardBelongToProvider(String boardName) {
        boolean belong = false;
        synchronized (activeBoards) {
            belong = activeBoards.containsKey(boardName);
        }
        if (!belong) {// check in DB
            try {
                BoardCfgLocal bcl = LocalHomes.getBoardCfgHome(false).findByName(boardName);
                belong =
                        bcl.getManuf() == 2
                                && FlagsUtil.isNotSet(bcl.getFlags(), 0);
            } catch (FinderException ex) {
                log.error("Couldn find board " + boardName + " in DB");
            }
        }
        return belong;
    }

    // Returns null, not an empty list, when the board is not active.
    @Override
    public List<RegisterChannel> getChannelsForBoard(String boardName) {
        List<ACChannel> ac_list = null;
        try {
            ACBoard board = getACBoard(boardName, false);
            ac_list = board.getBoardChannels(true);
        } catch (TelecomException ex) {
            log.error("Exception on getChannelsForBoard for board " + boardName, ex);
        }
        return ac_list != null ? new ArrayList<RegisterChannel>(ac_list) : null;
    }

    // Finding the board active means it is already started, so that case falls through to the
    // throw at the end. The start path runs only when the lookup fails, and every exception on
    // that path is wrapped in a TelecomException.
    @Override
    public void startBoard(String boardName) throws TelecomException {
        try {
            getACBoard(boardName, false);
        } catch (TelecomException te) {
            log.info("Starting " + boardName + ", stopped=" + stoppedBoards.get(boardName));
            try {
                ArrayList<BoardInitParams> blist = new ArrayList<BoardInitParams>();
                BoardInitParams bip = getBoardInitParam(boardName);
                // Init order 0 with a single-entry list makes startBoards run this board as its
                // own group. An unknown board name gives null params, and the resulting exception
                // is wrapped by the catch below.
                bip.setInitOrder(0);

                String hostname = System.getProperty("five9.domainhost", "TS");
                // Only a host outside connect mode records itself in the server ID manager for
                // this board index. Both modes then read the server ID back from it.
                if (!sysCfg.getAcSysCfg().getConnectMode()) {
                    serverIdManager.setHost(hostname, bip.getBoardIdx());
                }
                bip.setServerId(serverIdManager.getServerIdForHost(hostname, bip.getBoardIdx()));

                blist.add(bip);
                this.startBoards(blist);
            } catch (Exception e) {
                throw new TelecomException("Error start board " + boardName, e);
            }
            return;
        }
        throw new TelecomException("Could not start board " + boardName + " . The board already started");
    }

    // Rebuilds the full board list through getBoardsToInitConfig, with its counter increments and
    // master-clock check, and matches the DB name ignoring case. It returns null when the name is
    // absent, including when the master-clock check emptied the list.
    private BoardInitParams getBoardInitParam(String moduleName) throws TelecomException {
        ArrayList<BoardInitParams> bips = this.getBoardsToInitConfig();
        BoardInitParams bip = null;
        for (BoardInitParams bp : bips) {
            if (bp.getDbName().equalsIgnoreCase(moduleName)) {
                bip = bp;
                break;
            }
        }
        if (null == bip) {
            log.error(" board " + moduleName + " absent in DB");
        }
        return bip;
    }

    @Override
    public void shutdownBoard(String boardName, boolean stop) throws TelecomException {
        shutdownModule(boardName, stop);
    }

    // Looks in stopped boards too, so an already stopped board can be stopped again with a
    // different stop flag.
    private void shutdownModule(String boardName, boolean stop) throws TelecomException {
        ACBoard board = getACBoard(boardName, true);
        stopBoard(board, stop);
    }

    // The board must be in stoppedBoards: an active board is rejected, and a board in neither map
    // makes getACBoard throw. The server ID is refreshed on both the fresh params and the board's
    // own params before the restart task runs.
    @Override
    public void restartBoard(String boardName) throws TelecomException {
        boolean active = true;
        try {
            getACBoard(boardName, false);
        } catch (TelecomException te) {
            active = false;
            log.info("Restarting " + boardName + ", stopped=" + stoppedBoards.get(boardName));
        }
        if (active) {
            throw new TelecomException("Could not restart board " + boardName + " . The board already started");
        }
        ACBoard brd = getACBoard(boardName, true);
        BoardInitParams bip = getBoardInitParam(boardName);
        String hostname = System.getProperty("five9.domainhost", "TS");

        try {
            if (!sysCfg.getAcSysCfg().getConnectMode()) {
                serverIdManager.setHost(hostname, bip.getBoardIdx());
            }
            int id = serverIdManager.getServerIdForHost(hostname, bip.getBoardIdx());
            bip.setServerId(id);
            brd.getBoardParams().setServerId(id);
        } catch (Exception e) {
            log.error("Exception restarting board " + brd.getBoardName(), e);
        }

        BoardTaskThreadFactory bTF = new BoardTaskThreadFactory(THREAD_STACK_SIZE, "ACRestartBoard.");
        // A single-thread executor runs the one restart task, so the wait below covers just this
        // board.
        ThreadPoolExecutor boardStartExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new SynchronousQueue(), bTF);
        try {
            BoardTask restartBoard = new RestartBoardTask(brd, log);
            boardStartExecutor.execute(restartBoard);
        } catch (Exception e) {
            log.error("Error restarting board " + brd.getBoardName(), e);
        }

        try {
            long initTimeout = brd.getParams().getInitTimeout();
            boardStartExecutor.shutdown();
            // The wait is the board's own init timeout, without the extra 32 seconds used for
            // group starts. On timeout, the same shutdownNow and stop sequence as in startBoards
            // is used.
            if (boardStartExecutor.awaitTermination(initTimeout, TimeUnit.SECONDS)) {
                log.debug("Board restarted");
            } else {
                log.error(initTimeout + " sec. timeout restarting board");
                try {
                    List<Runnable> tasks = boardStartExecutor.shutdownNow();
                    for (Iterator<Runnable> taskIter = tasks.iterator(); taskIter.hasNext();) {
                        BoardTask bt = (BoardTask) taskIter.next();
                        try {
                            log.error("Stoping board due to timeout " + bt.getBoard().getBoardName());
                            bt.getBoard().stop(true);
                        } catch (Exception ex) {
                            log.error("exception stoping board " + bt.getBoard().getBoardName(), ex);
                        }
                    }
                } catch (SecurityException se) {
                    log.error("Terminating board restart executer:", se);
                }
            }
        } catch (Exception e) {
            log.error("Exception waiting board restart", e);
        }
    }

    // Converts the finder failure into a TelecomException that keeps the cause.
    private static TrunkCfgValue getTrunkCfgValue(String boardName, int trunkId) throws TelecomException {
        TrunkCfgLocal tcl = null;
        try {
            tcl = LocalHomes.getTrunkCfgHome(false).findByAudioCodesTrunk(boardName, trunkId);
        } catch (FinderException ex) {
            throw new TelecomException("Could not find trunk configuration in DataBase. Board:" + boardName
                    + "TrunkId: " + trunkId, ex);
        }
        return tcl.getTrunkCfgValue();
    }

    // Returns the trunk's channels as RegisterChannel objects, or null when the board is not
    // active.
    public List<RegisterChannel> getChannelsForTrunk(String boardName, int trunkID) {
        List<ACChannel> accs = null;
        try {
            ACBoard board = getACBoard(boardName, false);
            accs = board.getTrunkChannels(trunkID, false);
        } catch (TelecomException ex) {
            log.error("Exception in getChannelsForTrunk for board " + boardName + " and trunk " + trunkID, ex);
        }
        return accs != null ? new ArrayList<RegisterChannel>(accs) : null;
    }

    // Rejected while the system configuration is in connect mode, which the message calls the
    // maintenance host. Otherwise the trunk is started from its DB configuration with NFAS
    // handling.
    @Override
    public void startTrunk(String boardName, int trunkId) throws TelecomException {
        if (sysCfg.getAcSysCfg().getConnectMode()) { throw new TelecomException(
                "This is MAINTENANCE host, use PRIMARY host for operation"); }
        startTrunk(boardName, trunkId, false, null);
    }

    // force=true uses the given configuration and skips the NFAS branching. This is how the NFAS
    // helpers start each trunk of a group once. force=false reads the configuration from the DB.
    private void startTrunk(String boardName, int trunkId, boolean force, TrunkCfgValue newTcv)
            throws TelecomException {
        log.info("Start trunk " + trunkId + " of board " + boardName);
        ACBoard board = activeBoards.get(boardName);
        if (board == null) { throw new TelecomException("Could not find board " + boardName + " to start trunk "
                + trunkId); }
        TrunkCfgValue tcv = force ? newTcv : getTrunkCfgValue(boardName, trunkId);
        // For an NFAS trunk, D-channel value 0 starts the whole group through
        // startMasterNfasTrunk. Value 2 is a slave and may start only when its group's master
        // trunk is STARTED or IN_SERVICE.
        if (!force && tcv.getIsdnNfasGroup() > 0) {
            if (tcv.getDCh() == 0) {
                startMasterNfasTrunk(boardName, trunkId);
                return;
            } else if (tcv.getDCh() == 2) {
                // Throws when no trunk of the group has D-channel value 0.
                TrunkCfgValue mtcv = findMasterNfasTrunks(boardName, tcv.getIsdnNfasGroup());
                int mtrunkId = mtcv.getTrunkId();
                TrunkState state = board.getTrunk(mtrunkId).getTrunkState();
                if (state == TrunkState.STARTED || state == TrunkState.IN_SERVICE) {
                    // start the slave trunk
                } else {
                    throw new TelecomException("Can not start NFAS trunk as primary is not started");
                }
            } else {
                // start the trunk
            }
        }
        Collection<ChannelCfgLocal> channels = null;
        ChannelCfgLocal[] ccl = null;
        List<Object> chanCfgs = new ArrayList<Object>();
        Transaction tx = null;
        try {
            tx = TransactionUtils.beginJoinableTransaction();
            // Only channels of class 2 with flag bit 0 clear are collected. createChannels sets
            // that bit at and above its enableUpTo index. A channel whose details cannot be read
            // is logged and left out.
            channels =
                    CollectionDecorator.genericsCast(LocalHomes.getChannelCfgHome(false).findByBoardTrunk(boardName,
                            trunkId));
            ccl = channels.toArray(new ChannelCfgLocal[channels.size()]);
            for (int count = 0; count < ccl.length; count++) {
                try {
                    ChannelCfgValue ccv = ccl[count].getChannelCfgValue();
                    // create only PSTN channels
                    if (FlagsUtil.isNotSet(ccl[count].getFlags(), 0)
                            && ccv.getCls() == 2) {
                        chanCfgs.add(ccv);
                    }
                } catch (Exception ex) {
                    log.error("Exception getting info about a channel on trunk " + trunkId, ex);
                }
            }
            tx.commit();
        } catch (FinderException ex) {
            throw new TelecomException("Could not find channels on board " + boardName + " and trunk " + trunkId
                    + " in DataBase", ex);
        } catch (Exception ex) {
            throw new TelecomException("Could not read channels configuration for trunk " + trunkId + " on board ");
        } finally {
            if (tx != null) {
                tx.end();
            }
        }
        TTaskResult result = null;
        try {
            result = board.startTrunk(trunkId, tcv, chanCfgs);
        } catch (Exception ex) {
            throw new TelecomException("Could not start trunk " + trunkId, ex);
        }
        // Anything other than an OK result, including null, is reported as a hardware or
        // configuration problem.
        if (result != null && result == TTaskResult.OK) {
            return;
        }
        throw new TelecomException("Could not start trunk " + trunkId + " due to hardware or configuration problem");
    }

    // The master trunk is started first with its own copied configuration, then each slave with
    // its stored configuration. A master failure propagates before any slave is touched, while
    // slave failures are logged at debug level and the rest are still started.
    private void startMasterNfasTrunk(String boardName, int trunkId) throws TelecomException {
        TrunkCfgValue master = new TrunkCfgValue(getTrunkCfgValue(boardName, trunkId));
        int nfasGroup = master.getIsdnNfasGroup();
        Set<TrunkCfgValue> slaves = findSlaveNfasTrunks(boardName, master, nfasGroup);
        startTrunk(boardName, trunkId, true, master);
        log.info("NFAS master trunk for group " + nfasGroup + " was started");
        for (TrunkCfgValue tcv : slaves) {
            int tId = tcv.getTrunkId();
            try {
                startTrunk(boardName, tId, true, tcv);
            } catch (TelecomException te) {
                log.debug(" stopping trunk exception", te);
            }
        }
        log.info("slave trunks NFAS group " + nfasGroup + " are started");
    }

    public void restartTrunk(String boardName, int trunkId) throws TelecomException {
        throw new TelecomException("Restart TRUNK must be performed by TSManager (shutdown, start), not AudioCodes");
    }

    @Override
    public void shutdownTrunk(String boardName, int trunkId) throws TelecomException {
        if (sysCfg.getAcSysCfg().getConnectMode()) { throw new TelecomException(
                "This is MAINTENANCE host, use PRIMARY host for operation"); }
        shutdownTrunk(boardName, trunkId, false);
    }

    // NFAS trunks are handed to the master or slave helpers unless force is set. For a plain
    // trunk, a shutdown is refused when the trunk is the board's TDM bus clock source and neither
    // PSTN auto clock nor TDM fallback is enabled.
    private void shutdownTrunk(String boardName, int trunkId, boolean force) throws TelecomException {
        log.info("Shutdown trunk " + trunkId + " of board " + boardName);
        try {
            TrunkCfgValue tcv = getTrunkCfgValue(boardName, trunkId);
            if (!force && tcv.getIsdnNfasGroup() > 0) {
                if (tcv.getDCh() == 0) {
                    shutdownMasterNfasTrunk(boardName, trunkId);
                } else if (tcv.getDCh() == 2) {
                    shutdownNfasTrunk(boardName, trunkId);
                } else {
                    // shutdown the trunk
                }
                return;
            }
        } catch (Exception e) {
            throw new TelecomException("error processing NFAS trunk", e);
        }
        ACBoard board = getACBoard(boardName, false);
        // If the board params cannot be read, the source stays -1 and the clock check below does
        // not block a non-negative trunk ID.
        int tdmClockSource = -1;
        boolean multipleClockSource = false;
        try {
            tdmClockSource = board.getBoardParams().getNetworkTDMBusClockSource();
            multipleClockSource =
                    board.getBoardParams().isPstnAutoClockEnabled() || board.getBoardParams().isTDMBusEnableFallback();
        } catch (Exception e) {
            log.error("error verifying tdmLocalRef", e);
        }
        // For example, with the clock source on trunk 3 and no fallback, shutting down trunk 3
        // throws, while trunk 4 proceeds.
        if (trunkId == tdmClockSource && !multipleClockSource) {
            log.error("Trunk " + trunkId + " looks single clock reference for TDM, can not be shutdowned");
            throw new TelecomException("Trunk " + trunkId
                    + " looks single clock reference for TDM, can not be shutdowned");
        }
        if (!board.shutdownTrunk(trunkId)) { throw new TelecomException("Operation failed. Could not shutdown trunk "
                + trunkId + " on board " + boardName); }
    }

    // Takes a trunk out of its NFAS group. The channel list is captured before the forced
    // shutdown, and the server is stopped for each of those channels. The trunk is then restarted
    // forcibly as a standalone trunk with its NFAS fields cleared. Failures in either phase are
    // logged at debug level and do not stop the other phase.
    private void shutdownNfasTrunk(String boardName, int trunkId) throws TelecomException {
        TrunkCfgValue tcv = new TrunkCfgValue(getTrunkCfgValue(boardName, trunkId));
        int nfasGroup = tcv.getIsdnNfasGroup();
        if (nfasGroup < 1) { throw new TelecomException("nfas trunk shutdown was called with nfasGroup=" + nfasGroup); }

        try {
            List<RegisterChannel> accl = getChannelsForTrunk(boardName, trunkId);
            shutdownTrunk(boardName, trunkId, true);
            for (RegisterChannel acc : accl) {
                ChannelRegistrar.stopServerForChannel(acc);
            }
        } catch (TelecomException te) {
            log.debug(" stopping trunk exception", te);
        }

        // These values change only the local copy passed to the forced start. Nothing here writes
        // them back to the database.
        tcv.setProtocol(0);
        tcv.setDCh(-1);
        tcv.setIsdnNfasGroup(-1);
        tcv.setIsdnNfasId(-1);
        tcv.setFlags(0);

        try {
            startTrunk(boardName, trunkId, true, tcv);
        } catch (TelecomException te) {
            log.debug(" stopping trunk exception", te);
        }

        log.info("slave trunk of NFAS group " + nfasGroup + " is shutdowned and cleaned up");
    }

    // Returns the first trunk of the group with D-channel value 0. It throws when the finder fails
    // or when no trunk qualifies.
    private static TrunkCfgValue findMasterNfasTrunks(String boardName, int nfasGroup) throws TelecomException {
        Collection<TrunkCfgLocal> tcls = null;
        try {
            log.info("Starting search of NFAS master trunk for group " + nfasGroup);
            tcls =
                    CollectionDecorator.genericsCast(LocalHomes.getTrunkCfgHome(false).findByAudioCodesNfasGroup(
                            boardName,
                            nfasGroup));
            for (TrunkCfgLocal tcl : tcls) {
                TrunkCfgValue tcv = tcl.getTrunkCfgValue();
                int tId = tcv.getTrunkId();
                if (tcv.getDCh() == 0) {
                    log.debug("Trunk " + tId + " is master in NFAS group " + nfasGroup);
                    return tcv;
                } else {
                    log.debug("Trunk " + tId + " is NFAS trunk in group " + nfasGroup);
                }
            }
        } catch (FinderException fe) {
            throw new TelecomException("error finding NFAS trunks for trunk", fe);
        }
        throw new TelecomException("error finding master NFAS trunk for group " + nfasGroup);
    }

    // Collects copies of every group trunk whose entity has D-channel value 2. Every other value
    // is logged as master and excluded.
    private static Set<TrunkCfgValue> findSlaveNfasTrunks(String boardName, TrunkCfgValue master, int nfasGroup)
            throws TelecomException {
        Collection<TrunkCfgLocal> tcls = null;
        Set<TrunkCfgValue> slaves = new HashSet<TrunkCfgValue>();
        try {
            log.info("Starting search of NFAS slave trunks for group " + nfasGroup);
            tcls =
                    CollectionDecorator.genericsCast(LocalHomes.getTrunkCfgHome(false).findByAudioCodesNfasGroup(
                            boardName,
                            nfasGroup));
            for (TrunkCfgLocal tcl : tcls) {
                TrunkCfgValue tcv = tcl.getTrunkCfgValue();
                int tId = tcv.getTrunkId();
                if (tcl.getDCh() == 2) {
                    log.debug("Trunk " + tId + " is slave in NFAS group " + nfasGroup);
                    slaves.add(new TrunkCfgValue(tcv));
                } else {
                    log.debug("Trunk " + tId + " is master in NFAS group " + nfasGroup);
                }
            }
            return slaves;
        } catch (FinderException fe) {
            throw new TelecomException("error finding NFAS trunks for trunk", fe);
        }
    }

    // Slaves are detached first and the master last, and each goes through shutdownNfasTrunk, so
    // each is restarted as a standalone trunk afterwards.
    private void shutdownMasterNfasTrunk(String boardName, int trunkId) throws TelecomException {
        TrunkCfgValue master = new TrunkCfgValue(getTrunkCfgValue(boardName, trunkId));
        int nfasGroup = master.getIsdnNfasGroup();
        Set<TrunkCfgValue> slaves = findSlaveNfasTrunks(boardName, master, nfasGroup);
        for (TrunkCfgValue tcv : slaves) {
            int tId = tcv.getTrunkId();
            shutdownNfasTrunk(boardName, tId);
        }
        log.info("slave trunks NFAS group " + nfasGroup + " are shutdowned and cleaned up");
        shutdownNfasTrunk(boardName, trunkId);
    }

    // Channels that are not AudioCodes channels are ignored without an error. An AudioCodes
    // channel without a board throws.
    public void reAssignChannel(RegisterChannel channel) throws TelecomException {
        if (channel instanceof ACChannel) {
            ACChannel acc = (ACChannel) channel;
            ACBoard board = acc.getBoard();
            if (board == null) { throw new TelecomException("Could not reassign channel  " + acc + " board not found"); }
            reAssignChannel(board.getDbName(), acc);
        }
    }

    // The channel is hung up and unregistered before it is registered again under the group read
    // from the DB. The register type comes from the channel's mode.
    private void reAssignChannel(String boardName, ACChannel acc) throws TelecomException {
        try {
            String regGroup = getChannelRegisterGroup(boardName, acc.getChanId());
            acc.hangUp();
            unregisterChannel(acc);
            registerChannel(acc, regGroup, ACUtils.getChannelRegisterType(acc.getMode()));
        } catch (FinderException ex) {
            throw new TelecomException("Could not find channel " + acc + " in DB", ex);
        }
    }

    // Uses the first conference-class (4) channel configured for the board and returns the name of
    // its register group. With no conference channel configured, it throws FinderException.
    private static String getChannelRegisterGroup(String boardName, int chanId) throws FinderException {
        // the register group is taken from the board's conference channel
        Iterator<?> confChannels =
                LocalHomes.getChannelCfgHome(false).findByBoardChannelType(boardName, 4).iterator();
        ChannelCfgLocal confChannel = confChannels.hasNext() ? (ChannelCfgLocal) confChannels.next() : null;
        if (confChannel == null) { throw new FinderException(
                "ConferenceChannel is not configured, can not discover register group"); }
        return confChannel.getRegisterGroup().getName();
    }

    // Holds the activeBoards lock for the whole pass. Each board's conference channel, when its DB
    // ID is 0 or more, and then each channel is re-registered, and every failure is logged so the
    // remaining boards and channels still run.
    @Override
    public void reAssignChannels() throws TelecomException {
        synchronized (activeBoards) {
            for (ACBoard board : activeBoards.values()) {
                try {
                    if (board.getConferenceDBID() >= 0) {
                        board.reAssignConferenceChannel(getChannelRegisterGroup(board.getDbName(),
                                board.getConferenceDBID()));
                    }
                } catch (Exception ex) {
                    log.error("Exception on re-assign conference channel", ex);
                }
                try {
                    List<ACChannel> accs = board.getBoardChannels(true);
                    for (ACChannel acc : accs) {
                        try {
                            reAssignChannel(board.getDbName(), acc);
                        } catch (Exception ex) {
                            log.error("Exception on re-assign channel " + acc, ex);
                        }
                    }
                } catch (Exception ex) {
                    log.error("Exception on re-assign channel on board", ex);
                }
            }
        }
    }

    @MBeanOperation(description = "Show trunks information on board",
                    impactType = ImpactType.INFO)
    public String showBoardTrunks(@MBeanParameter(name = "boardName",
                                                  description = "Module name") String boardName,
            @MBeanParameter(name = "update",
                            description = "0=curent state, 1=read from board") int update) {
        StringBuilder sb = new StringBuilder();
        try {
            ACBoard board = getACBoard(boardName, false);
            Map<Integer, ACTrunk> trunks = board.getTrunks();
            sb.append("Board " + boardName + " has " + trunks.size() + " active trunks\n");
            for (ACTrunk trunk : trunks.values()) {
                // With update 1, the trunk status is re-read from the board. For a trunk that is
                // not STOPPED, the D-channel status is also re-read after a 50 ms pause. Any other
                // value prints the cached state.
                if (update == 1) {
                    trunk.retrieveTrunkStatus(true);
                    if (trunk.getTrunkState() != TrunkState.STOPPED) {
                        Thread.sleep(50);
                        trunk.retrieveDChannelStatus(true);
                    }
                }
                sb.append(trunk.toString());
                sb.append("\n");
            }
        } catch (Exception ex) {
            sb.append("Exception on showBaordTrunks " + ex.getMessage());
        }

        return sb.toString();
    }

    @MBeanOperation(description = "Show last messages on trunk",
                    impactType = ImpactType.INFO)
    public String showTrunksMsg(@MBeanParameter(name = "boardName",
                                                description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId) {
        try {
            ACBoard board = getACBoard(boardName, false);
            ACTrunk trunk = board.getTrunk(trunkId);
            if (trunk == null) { return "Could not find trunk " + trunkId + " on board " + boardName; }
            return "Trunk:" + trunkId + "\n" + trunk.dumpLogMsg();
        } catch (TelecomException ex) {
            return "Exception on showTrunkMsg " + ex.getMessage();
        }
    }

    @MBeanOperation(description = "Send RESTART message on channel",
                    impactType = ImpactType.ACTION)
    public String restartBChannel(@MBeanParameter(name = "boardName",
                                                  description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId,
            @MBeanParameter(name = "bChannel",
                            description = "Channel ID (-1 all channels on trunk)") int bChannel) {
        StringBuilder sb = new StringBuilder();
        try {
            ACBoard board = getACBoard(boardName, false);
            ACChannel acc = null;
            // -1 targets every B-channel on the trunk, passing a null channel to the task.
            // Otherwise the single channel is hung up first. A missing channel throws before the
            // task is built, so acc is non-null in that branch.
            if (bChannel != -1) {
                acc = getChannelByTrunkBChannel(boardName, trunkId, bChannel);
                acc.hangUp();
            }
            if (bChannel == -1 || acc != null) {
                BChannelRestartListener listener = new BChannelRestartListener(log);
                ACTask task =
                        new RestartBChannelTask(board,
                                trunkId,
                                (PstnChannelImpl) acc,
                                0,
                                1,
                                log,
                                listener);
                board.startMaintenanceTask(task, true);
                // The maintenance task is started with the wait flag set, and the outcome is read
                // from the listener.
                ACTaskResult res = listener.getResult();
                sb.append("Request to restart " + (acc == null ? "all" : acc.getBChannel()) + " b channel on trunk "
                        + trunkId + " and board " + boardName + " has been send, result=" + res);
            }
        } catch (TelecomException ex) {
            sb.append("Exception on restartBChannel " + ex.getMessage());
        }
        return sb.toString();
    }

    @MBeanOperation(description = "Send SERVICE message on channel",
                    impactType = ImpactType.ACTION)
    public String serviceRequestBChannel(@MBeanParameter(name = "boardName",
                                                         description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId,
            @MBeanParameter(name = "bChannel",
                            description = "BChannel ID (-1 all channels on trunk)") int bChannel,
            @MBeanParameter(name = "serviceStatus",
                            description = "0 - in service, 2 - out of service") int serviceStatus) {
        StringBuilder sb = new StringBuilder();
        // Only service statuses 0 to 2 are sent. As with restartBChannel, -1 means all channels
        // and a specific channel is hung up before the request.
        if (serviceStatus >= 0 && serviceStatus <= 2) {
            try {
                ACBoard board = getACBoard(boardName, false);
                ACChannel acc = null;
                if (bChannel != -1) {
                    acc = getChannelByTrunkBChannel(boardName, trunkId, bChannel);
                    acc.hangUp();
                }
                if (bChannel == -1 || acc != null) {
                    board.serviceRequestBChannel(trunkId, acc, serviceStatus);
                    sb.append("Service request of BChannel " + bChannel + " on trunk " + trunkId
                            + " and board " + boardName + " has been sent");
                }
            } catch (TelecomException ex) {
                sb.append("Exception on serviceRequestBChannel " + ex.getMessage());
            }
        } else {
            sb.append("Illegal service status. The valid value is BCHANNEL_IN_SERVICE(0), "
                    + "acBCHANNEL_IN_MAINTENANCE(1), BCHANNEL_OUT_OF_SERVICE(2)");
        }
        return sb.toString();
    }

    // Collects the matching channels from every active board under the lock. Group types other
    // than REGISTER and BILLING collect nothing, and an empty result is reported as a
    // TelecomException rather than an empty list.
    @Override
    public List<RegisterChannel> getChannelsByGroup(ChannelGroupType groupType, String groupName)
            throws TelecomException {
        List<RegisterChannel> accs = new ArrayList<RegisterChannel>();
        if (groupType == ChannelGroupType.REGISTER) {
            synchronized (activeBoards) {
                for (ACBoard board : activeBoards.values()) {
                    accs.addAll(board.getChannelByRegisterGroup(groupName));
                }
            }
        } else if (groupType == ChannelGroupType.BILLING) {
            synchronized (activeBoards) {
                for (ACBoard board : activeBoards.values()) {
                    accs.addAll(board.getChannelByBillingGroup(groupName));
                }
            }
        }
        if (accs.isEmpty()) { throw new TelecomException("No channels found in group " + groupName); }
        return accs;
    }

    @Override
    public void startChannelsByGroup(ChannelGroupType groupType, String groupName) throws TelecomException {
        Collection<ChannelCfgLocal> channels = null;
        ChannelCfgLocalHome ccLH = LocalHomes.getChannelCfgHome(false);
        Transaction tx = null;
        try {
            tx = TransactionUtils.beginJoinableTransaction();
            switch (groupType) {
                case BILLING:
                    // A null or "default" billing group uses the default-billing finder for class
                    // 2 channels. A null register group uses the host's default register group.
                    if (groupName == null || groupName.equals("default")) {
                        channels =
                                CollectionDecorator.genericsCast(ccLH.findByHostIdDefaultBillingGroupChanType(sysCfg
                                        .getCurrentHost().getId(),
                                        "default",
                                        2));
                    } else {
                        channels =
                                CollectionDecorator.genericsCast(ccLH.findByHostIdBillingGroupName(sysCfg
                                        .getCurrentHost().getId(), groupName));
                    }
                    break;
                case REGISTER:
                    if (groupName == null) {
                        channels =
                                CollectionDecorator.genericsCast(ccLH.findByHostIdDefaultRegisterGroup(sysCfg
                                        .getCurrentHost().getId()));
                    } else {
                        channels =
                                CollectionDecorator.genericsCast(ccLH.findByHostIdRegisterGroupName(sysCfg
                                        .getCurrentHost().getId(), groupName));
                    }
                    break;
                default:
                    throw new TelecomException("Unexpected groupType=" + groupType);
            }
            ChannelCfgLocal[] ccl = null;
            ccl = channels.toArray(new ChannelCfgLocal[channels.size()]);
            // The transaction is committed once the entities are copied into an array, before any
            // channel starts. Each startChannel call then does its own lookups.
            tx.commit();
            log.info("startChannelsByGroup(" + groupName + ") Found " + ccl.length + " channels");
            for (int count = 0; count < ccl.length; count++) {
                String boardName = ccl[count].getBoard().getName();
                // Billing groups skip class 1 channels. Each start failure is logged, and the
                // remaining channels still start.
                if (groupType == ChannelGroupType.BILLING && ccl[count].getCls() == 1) {
                    continue;
                }
                try {
                    startChannel(boardName, ccl[count].getChanId());
                } catch (TelecomException ex) {
                    log.error("Exception on start channel by group", ex);
                }
            }
        } catch (FinderException ex) {
            log.warn("startChannelsByGroup(" + groupName + "): exception", ex);
            throw new TelecomException("Could not find channels in " + groupName + " group", ex);
        } catch (Exception ex) {
            log.warn("startChannelsByGroup(" + groupName + "): exception", ex);
            throw new TelecomException("Could not find channels in " + groupName + " group", ex);
        } finally {
            if (tx != null) {
                tx.end();
            }
        }
    }

    @MBeanOperation(description = "Show net causes per trunk",
                    impactType = ImpactType.INFO)
    public String showNetCausesPerTrunk(@MBeanParameter(name = "boardName",
                                                        description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId) {
        return netCausesForTrunk(boardName, trunkId, NET_CAUSES_SHOW);
    }

    @MBeanOperation(description = "Show net causes per board",
                    impactType = ImpactType.INFO)
    public String showNetCausesPerBoard(@MBeanParameter(name = "boardName",
                                                        description = "Module name") String boardName) {
        return netCausesForBoard(boardName, NET_CAUSES_SHOW);
    }

    @MBeanOperation(description = "Show net causes per host",
                    impactType = ImpactType.INFO)
    public String showNetCausesPerHost() {
        return netCausesForHost(NET_CAUSES_SHOW);
    }

    @MBeanOperation(description = "Clear net causes per trunk",
                    impactType = ImpactType.ACTION)
    public String clearNetCausesPerTrunk(@MBeanParameter(name = "boardName",
                                                         description = "Module name") String boardName,
            @MBeanParameter(name = "trunkId",
                            description = "Trunk ID") int trunkId) {
        return netCausesForTrunk(boardName, trunkId, NET_CAUSES_CLEAR);
    }

    @MBeanOperation(description = "Clear net causes per board",
                    impactType = ImpactType.ACTION)
    public String clearNetCausesPerBoard(@MBeanParameter(name = "boardName",
                                                         description = "Module name") String boardName) {
        return netCausesForBoard(boardName, NET_CAUSES_CLEAR);
    }

    @MBeanOperation(description = "lear net causes per host",
                    impactType = ImpactType.ACTION)
    public String clearNetCausesPerHost() {
        return netCausesForHost(NET_CAUSES_CLEAR);
    }

    // Looks the board up among active boards only. A missing board or trunk is reported as text
    // rather than thrown.
    private String netCausesForTrunk(String boardName, int trunkId, int operation) {
        ACBoard board = null;
        synchronized (activeBoards) {
            board = activeBoards.get(boardName);
        }
        if (board == null) { return "Could not find board " + boardName; }
        ACTrunk trunk = board.getTrunk(trunkId);
        if (trunk == null) { return "Could not find trunk " + trunkId + " on board " + boardName; }
        return netCausesForTrunk(trunk, operation);
    }

    private String netCausesForBoard(String boardName, int operation) {
        ACBoard board = null;
        synchronized (activeBoards) {
            board = activeBoards.get(boardName);
        }
        if (board == null) {
            return "Could not find board " + boardName;
        } else {
            return netCausesForBoard(board, operation);
        }
    }

    private String netCausesForHost(int operation) {
        StringBuilder sb = new StringBuilder();
        synchronized (activeBoards) {
            for (ACBoard board : activeBoards.values()) {
                sb.append(netCausesForBoard(board, operation));
            }
        }
        return sb.toString();
    }

    // Works on a copy of the board's trunk map, so changes to the board's own map do not affect
    // the iteration.
    private static String netCausesForBoard(ACBoard board, int operation) {
        StringBuilder sb = new StringBuilder();
        Map<Integer, ACTrunk> trunks = new HashMap<Integer, ACTrunk>(board.getTrunks());
        for (ACTrunk trunk : trunks.values()) {
            sb.append(netCausesForTrunk(trunk, operation));
        }
        return sb.toString();
    }

    // Casts every channel on the trunk to PstnChannelImpl. Show merges the per-channel cause
    // counters into one map: two channels reporting the same cause with counts 2 and 3 give a
    // single line with 5. Clear resets each channel's counters and prints only a confirmation.
    private static String netCausesForTrunk(ACTrunk trunk, int operation) {
        StringBuilder sb = new StringBuilder();
        List<ACChannel> accs = trunk.getACChannels(true);
        Map<Integer, AtomicInteger> causes = new HashMap<Integer, AtomicInteger>();
        for (ACChannel acc : accs) {
            PstnChannelImpl pstn = (PstnChannelImpl) acc;
            if (operation == NET_CAUSES_SHOW) {
                Map<Integer, AtomicInteger> pstnCauses = pstn.getNetCauses();
                // A total is created at zero the first time a cause is seen and then increased by
                // each channel's count.
                for (Entry<Integer, AtomicInteger> entry : pstnCauses.entrySet()) {
                    if (!causes.containsKey(entry.getKey())) {
                        causes.put(entry.getKey(), new AtomicInteger());
                    }
                    AtomicInteger count = causes.get(entry.getKey());
                    count.addAndGet(entry.getValue().get());
                }
            } else {
                pstn.clearNetCauses();
            }
        }
        sb.append("Trunk " + trunk.getLogId() + ":\n");
        if (operation == NET_CAUSES_SHOW) {
            if (causes.size() == 0) {
                sb.append("\tNo NC\n");
            } else {
                for (Entry<Integer, AtomicInteger> entry : causes.entrySet()) {
                    sb.append("\tNC " + entry.getKey() + ":" + "\t" + entry.getValue().get() + "\n");
                }
            }
        } else {
            sb.append("\tNC has been cleared\n");
        }
        return sb.toString();
    }

    // Under the activeBoards lock, the board moves from the active to the stopped map, even if it
    // was not active, so restartBoard and getCreateACBoard can find it later. The operation
    // manager is told only when present.
    public void onBoardShutdown(ACBoard board) {
        log.info(board.getDbName() + " stopped");
        synchronized (activeBoards) {
            if (activeBoards.remove(board.getDbName()) == null) {
                log.info(board.getDbName() + " was not active");
            }
            stoppedBoards.put(board.getDbName(), board);
        }
        if (boardsOpMgr != null) {
            boardsOpMgr.onBoardEvent(board.getDbName(), ACBoardEvent.STOPPED);
        }
    }

    // Only SYNCHRONIZED makes a board active: the bus is marked, the board moves from stopped to
    // active, it is added to the driver and the H110 test is queued unless disabled. INIT only
    // reports STARTED. Any other state releases the board, counts a failure, marks the bus FAILED
    // and reports ERROR.
    public void onBoardStart(ACBoard board, TdmBusState status) {
        log.info(board.getDbName() + " started with " + status);
        if (status == TdmBusState.SYNCHRONIZED) {
            board.getTdmBus().updateTdmBusState(TdmBus.TdmBusState.SYNCHRONIZED);
            synchronized (activeBoards) {
                if (stoppedBoards.get(board.getDbName()) != null) {
                    log.info("Stopped board " + board.getDbName() + " started");
                    stoppedBoards.remove(board.getDbName());
                }
                activeBoards.put(board.getDbName(), board);
                ACDriver.addBoard(board);
            }
            if (boardsOpMgr != null) {
                boardsOpMgr.onBoardEvent(board.getDbName(), ACBoardEvent.STARTED);
            }
            if (!DISABLE_TESTS_ON_START) {
                ACTestThread test = new ACTestThread("H110 DTMF TEST", 60000);
                testExecutor.execute(test);
            }
        } else if (status == TdmBusState.INIT) {
            if (boardsOpMgr != null) {
                boardsOpMgr.onBoardEvent(board.getDbName(), ACBoardEvent.STARTED);
            }
        } else {
            ACDriver.releaseBoard(board);
            this.numBoardsFailedToInitialize++;
            board.getTdmBus().updateTdmBusState(TdmBus.TdmBusState.FAILED);
            if (boardsOpMgr != null) {
                boardsOpMgr.onBoardEvent(board.getDbName(), ACBoardEvent.ERROR);
            }
        }
    }

    public void onBoardDisconnected(ACBoard board) {
        String dbName = board.getDbName();
        log.error("Board " + dbName + " was disconnected");
        if (boardsOpMgr != null) {
            boardsOpMgr.onBoardEvent(dbName, ACBoardEvent.DISCONNECTED);
        }
    }

    public void onBoardConnected(ACBoard board) {
        String dbName = board.getDbName();
        log.error("Board " + dbName + " was connected");
        if (boardsOpMgr != null) {
            boardsOpMgr.onBoardEvent(dbName, ACBoardEvent.CONNECTED);
        }
    }

    // Static and replaced on each initServerIdManager call. startBoard, restartBoard and
    // getBoardsToInitConfig all read it.
    static ServerIdManager serverIdManager = null;

    // Registers a ServerIdManagerImpl as a shared service through the maintenance manager and uses
    // the instance that the call returns. If that fails, a local instance is used instead.
    void initServerIdManager() {
        try {
            SwitchoverManager mm = MaintenanceUtils.getMaintenanceManager();
            AudioCodesService.serverIdManager =
                    mm.registerSharedService(new ServerIdManagerImpl(log), ServerIdManager.class, "ServerIdManager");
        } catch (Exception e) {
            log.warn("Problem getting Maintenance Manager");
            AudioCodesService.serverIdManager = new ServerIdManagerImpl(log);
            log.info("using local ServerId managment");
        }
    }

    @MBeanOperation(description = "Update Net Cause Mappings from DB",
                    impactType = ImpactType.ACTION)
    public String syncNetCauseMapping() throws Exception {
        netCauseCache.init();
        return netCauseCache.toString();
    }

    // Maps a PSTN net cause to a dial event for the given group through the cache, which
    // initService creates.
    public int dialEventByPstnNetCause(final String groupName, final int netCause) {
        return netCauseCache.dialEventFromNetCause(groupName, netCause);
    }

    @Override
    public void performBoardOperation(String boardName,
                                      ACBoardOperationType type,
                                      int timeout,
                                      List<String> hosts) throws TelecomException {
        if (boardsOpMgr != null) {
            boardsOpMgr.performBoardOperation(boardName, type, timeout, hosts);
        } else {
            throw new TelecomException("AcBoardOperationManager is null");
        }
    }

    // Total channels of classes 5, 2 and 4, which are DSP, PSTN and conference per the
    // descriptions above, on one active board.
    public int getNumChannelsForBoard(String boardName) throws TelecomException {
        ACBoard board = getACBoard(boardName, false);
        return board.getNumChannelsByType(5) + board.getNumChannelsByType(2)
                + board.getNumChannelsByType(4);
    }

    // Timer.purge removes cancelled tasks from the timer queue and returns how many it removed.
    @MBeanOperation(description = "Purge timer queue",
                    impactType = ImpactType.ACTION)
    public String purgeTimerQueue() {
        return "canceled task #: " + acContext.getTimer().purge();
    }
}
