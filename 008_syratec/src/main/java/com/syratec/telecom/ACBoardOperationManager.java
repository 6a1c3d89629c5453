/*
 * Keeps one ACBoardOperationHandler per board, keyed by board name, and forwards local operations
 * and events to the matching handler. init must run after construction and before addBoard. It
 * registers a switchover listener, exposes this object as a remote call handler, creates a remote
 * proxy under the same interface name, and resolves the channel service that handlers receive.
 * When a switchover starts on the primary host, each handler's state description is sent through
 * the proxy's switchToPrimary. The receiving instance replays those states into its own handlers
 * on the shared scheduler, and holds the replay back while connected mode is on.
 */
package com.syratec.telecom;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.MaintenanceStateInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.telecom.ACBoardOperationHandler.ACOperation;
import com.syratec.telecom.ACBoardOperationHandler.ACState;
import com.syratec.telecom.CoreBoardEventListener.CoreBoardEventType;
import com.syratec.telecom.interfaces.ACBoardOperationType;
import com.syratec.telecom.interfaces.ChannelProvider;
import com.syratec.telecom.interfaces.IACBoardOperationRemote;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.CollectionDecorator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Coordinator for board operation handlers
 * Delegate celling all member functions to designated board handler.
 */
@SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
public class ACBoardOperationManager implements IACBoardOperationRemote {
    /**
     * Delivered to handlers through onBoardEvent. This class itself sends MNT_SWITCHED to every
     * handler once the board states have been handed over through the proxy.
     */
    public static enum ACBoardEvent {
        /**
         * emitted when board is fully started
         */
        STARTED,
        /**
         * emitted when board operation is fully stopped
         */
        STOPPED,
        /**
         * transient event during DR stop operation which indicates that DR start can be performed.
         */
        DISCONNECTED,
        /**
         * transient event during DR start operation which indicates that DR stop  can be performed.
         */
        CONNECTED,
        /**
         * indicates when switchover from secondary host to primary one is performed
         */
        MNT_SWITCHED,
        /**
         * indicates that primary board is started
         */
        PRIMARY_STARTED,
        /**
         * indicates that primary board is stopped
         */
        PRIMARY_STOPPED,
        /**
         * transient state when abnormal condition in sequence is reached
         */
        ERROR
    }

    /**
     * Keyed by board name, so addBoard with an existing name replaces that handler. byId and
     * findBoardOperationHandler scan the values linearly, by boardId and by boardIdx respectively.
     */
    Map<String, ACBoardOperationHandler> handlers = new HashMap<String, ACBoardOperationHandler>();
    final ChannelProvider provider;
    /**
     * Four threads, shared by every handler that addBoard creates and used to run the switchover
     * replay task.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4, F9ThreadFactoryFactory.newThreadFactory("ACBoardOperationManager"));
    /**
     * Set only by init. Switchover handling and notifyMHost call through it, so init must have run
     * first.
     */
    IACBoardOperationRemote remote;
    final SwitchoverManager mManager;

    protected static final String BOARD_REMOTE_IFACE_NAME = "com.syratec.telecom#ACBoardOperationManager";
    /**
     * Resolved for this host in init or injected by setChanSrvMBean. A handler keeps the value
     * current when addBoard created it.
     */
    ChannelServiceMBean cs = null;
    static final Logger log = Logger.getLogger(ACBoardOperationManager.class);
    // default
    private int notificationPeriod = 10000;
    DCComProvider dccomProvider;
    private HostLocalHome hostLocalHome;
    volatile ScheduledFuture<?> notifier = null;
    volatile ScheduledFuture<?> scheduledCommand = null;

    /**
     * Picks the initial handler state (MNT_STATE instead of IDLE_STATE) and decides whether an
     * incoming switchToPrimary replay runs at once or waits in mntTask.
     */
    boolean isConnectedMode;
    /**
     * Pending switchover replay kept while in connected mode. It is run and cleared by
     * setConnectedMode(false).
     */
    Runnable mntTask;

    public void init() throws TelecomException {
        mManager.addSwitchoverListener(new SwitchoverListenerHelper(toString()) {
            @Override
            public void onSwitchoverStarted(SwitchoverContext ctx) {
                log.info("onSwitchoverStarted: " + ctx);
                // Only the primary host gathers and sends board states. On other hosts this
                // callback only logs.
                if (ctx.isPrimaryHost()) {
                    List<BoardSateDescription> boards = new ArrayList<BoardSateDescription>();
                    for (ACBoardOperationHandler handler : handlers.values()) {
                        boards.add(handler.getBoardStateDescForMnt());
                    }
                    // The descriptions go through the remote proxy before any handler is told
                    // MNT_SWITCHED, so handlers switch only after the hand-over call returns.
                    remote.switchToPrimary(boards);
                    for (ACBoardOperationHandler handler : handlers.values()) {
                        handler.onBoardEvent(ACBoardEvent.MNT_SWITCHED);
                    }
                }
            }

            @Override
            public void onSwitchoverCanceled(SwitchoverContext ctx) {
                if (ctx.isPrimaryHost()) {
                    for (ACBoardOperationHandler handler : handlers.values()) {
                        try {
                            // A failure on one board is logged and the loop goes on to the
                            // remaining boards.
                            handler.perform(ACOperation.CANCEL_MNT, 0, null);
                        } catch (TelecomException e) {
                            log.error("Error", e);
                        }
                    }
                }
            }

            @Override
            public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin) {
                try {
                    for (ACBoardOperationHandler handler : handlers.values()) {
                        handler.perform(ACOperation.PREPARE_FOR_MNT, announcementSec, null);

                    }
                    return true;
                } catch (TelecomException ex) {
                    log.error("Operation not permited", ex);
                    ctx.addErrorMessage(ex.getMessage());
                    return false;
                }
            }

        });

        // Registered under the same interface name the proxy below is created for.
        mManager.registerRemoteCallHandler(ACBoardOperationManager.BOARD_REMOTE_IFACE_NAME, this);
        remote = mManager.createRemoteServiceProxy(BOARD_REMOTE_IFACE_NAME, IACBoardOperationRemote.class);
        try {
            String coreHost = EJBUtils.getThisHost(false).getName();
            cs = ServiceUtil.getChannelService(coreHost);

        } catch (Throwable t) {
            log.error("ACBoardOperationManager failed at initialization", t);
            throw new TelecomException("ACBoardOperationManager failed at initialization", t);
        }

    }

    public ACBoardOperationManager(DCComProvider dccomProvider, HostLocalHome hostLocalHome, ChannelProvider provider, SwitchoverManager mManager, boolean isConnectedMode) {
        this.provider = provider;
        this.dccomProvider = dccomProvider;
        this.hostLocalHome = hostLocalHome;
        this.mManager = mManager;
        this.isConnectedMode = isConnectedMode;
    }

    public synchronized void addBoard(Long boardId, String name, int boardIdx) {
        ACState initState = ACState.IDLE_STATE;
        if (isConnectedMode) {
            initState = ACState.MNT_STATE;
        }
        // The handler gets the current scheduler, provider, channel service and notification
        // period, not live references to later changes of these fields.
        handlers.put(name, new ACBoardOperationHandler(this, boardId, name, boardIdx, scheduler, provider, cs, notificationPeriod, initState));
    }

    public synchronized void onBoardEvent(String boardName, ACBoardEvent event) {
        ACBoardOperationHandler handler = handlers.get(boardName);
        // Events for unknown boards are logged and dropped rather than thrown.
        if (handler == null) {
            log.error("Operation handler not found: " + boardName);
            return;
        }
        handler.onBoardEvent(event);
    }

    /**
     * A timeout of 0 selects the immediate variant and any other value selects the GR_ one. For
     * example, STOP with timeout 30 gives GR_STOP, and RESTART with 0 gives RESTART. The other
     * types ignore the timeout, and any type without a case here is rejected with
     * TelecomException.
     */
    ACOperation getOperation(ACBoardOperationType type, int timeout) throws TelecomException {
        switch (type) {
            case RESTART:
                return timeout == 0 ? ACOperation.RESTART : ACOperation.GR_RESTART;
            case STOP:
                return timeout == 0 ? ACOperation.STOP : ACOperation.GR_STOP;
            case START:
                return ACOperation.START;
            case GR_FOR_MNT:
                return ACOperation.GR_FOR_MNT;
            case PREPARE_FOR_MNT:
                return ACOperation.PREPARE_FOR_MNT;
            case STATUS_REQUEST:
                return ACOperation.STATUS_REQUEST;
        }
        String msg = "Unsupported operation " + type;
        log.error(msg);
        throw new TelecomException(msg);

    }

    /**
     * Checks run in order: a switchover stage above 1 blocks every operation (stage 1 still
     * passes, stage 2 does not), GR_FOR_MNT needs at least two registered boards, and the board
     * must exist. The hosts list is passed to the handler unchanged.
     */
    public synchronized void performBoardOperation(String boardName, ACBoardOperationType type, int timeout, List<String> hosts) throws TelecomException {
        MaintenanceStateInfo stateInfo = mManager.getStateInfo();
        if (stateInfo != null && stateInfo.getStage() > 1) {
            String msg = "Restricted due to switchover is in progress " + boardName;
            log.warn(msg);
            throw new TelecomException("Restricted due to switchover is in progress " + boardName);
        }
        if (type.equals(ACBoardOperationType.GR_FOR_MNT) && handlers.size() < 2) {
            String msg = "Restricted due to single board configuration " + boardName;
            log.warn(msg);
            throw new TelecomException("Restricted due to single board configuration " + boardName);
        }
        ACBoardOperationHandler handler = handlers.get(boardName);
        if (handler == null) {
            throw new TelecomException("Could not find board operation handler for " + boardName);
        }

        handler.perform(getOperation(type, timeout), timeout, hosts);
    }

    @Override
    public void onRemoteBoardEvent(int boardIdx, CoreBoardEventType type) {
        log.info("Remote board event boardIdx=" + boardIdx + " event=" + type);
        try {
            cs.onBoardEvent(boardIdx, type);
            findBoardOperationHandler(boardIdx).onRemoteBoardEvent(type);
        } catch (Throwable ex) {
            log.error("Could not complete notification", ex);
        }

    }

    @Override
    public void switchToPrimary(final Collection<BoardSateDescription> boards) {
        log.info("Start switchover for board operations " + boards);
        synchronized (this) {
            mntTask = new Runnable() {

                @Override
                public void run() {
                    for (BoardSateDescription desc : boards) {
                        byId(desc.getBoardId()).switchToPrimary(desc.getState(), desc.getTimeOut(), desc.getStartedAt());
                    }
                }
            };
            // Outside connected mode the replay runs on a scheduler thread, so this call returns
            // without waiting for it.
            if (!isConnectedMode) {
                scheduler.execute(mntTask);
                mntTask = null;
            }
        }
    }

    /**
     * Returns the first handler with that boardId, or null.
     */
    ACBoardOperationHandler byId(long id) {
        for (ACBoardOperationHandler handler : handlers.values()) {
            if (handler.getBoardId() == id) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Returns the names of hosts holding the WEB_SAT role. A null or empty result, or a
     * FinderException, gives an immutable empty list.
     */
    protected List<String> getWebSatHosts() {
        {
            try {
                Collection<HostLocal> hostLocals = CollectionDecorator.genericsCast(hostLocalHome.findByRoleId(HostRole.WEB_SAT.getDbPK()));
                if (hostLocals == null || hostLocals.isEmpty()) {
                } else {
                    List<String> hosts = new ArrayList<String>(hostLocals.size());
                    for (HostLocal local : hostLocals) {
                        hosts.add(local.getName());
                    }
                    return hosts;
                }
            } catch (FinderException e) {
                log.error("Could not get host by role", e);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Sends to DATACENTER_ALL and rethrows DCComException unchecked, so callers see a
     * RuntimeException.
     */
    protected void sendDCComMessage(String hostname, Serializable msg) {
        try {
            dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, hostname, msg);
        } catch (DCComException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Forwards only from stage 1 upward: with no state info or stage 0 nothing is sent. Send
     * errors are logged, not thrown.
     */
    protected void notifyMHost(int boardIdx, CoreBoardEventType event) {
        MaintenanceStateInfo stateInfo = mManager.getStateInfo();
        if (stateInfo != null && stateInfo.getStage() >= 1) {
            log.debug("notify M host " + event + " mnt_stage=" + stateInfo.getStage() + this);
            try {
                remote.onRemoteBoardEvent(boardIdx, event);
            } catch (Throwable t) {
                log.error("Could not notify M host", t);
            }
        }
    }

    /**
     * Affects boards added afterwards and later replay runs. Existing handlers keep the executor
     * they were built with.
     */
    public synchronized void setScheduler(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    public void setChanSrvMBean(ChannelServiceMBean chanSrv) {
        this.cs = chanSrv;
    }

    public synchronized void setNotificationPeriod(int notificationPeriod) {
        this.notificationPeriod = notificationPeriod;
    }

    public synchronized void setConnectedMode(boolean isConnectedMode) {
        log.info("setConnectedMode: " + isConnectedMode + " mntTask:" + (mntTask != null));
        this.isConnectedMode = isConnectedMode;
        // Leaving connected mode releases a replay that switchToPrimary held back. Entering it
        // does not touch a pending one.
        if (!isConnectedMode && mntTask != null) {
            scheduler.execute(mntTask);
            mntTask = null;
        }
    }

    /**
     * Matches on boardIdx and, unlike byId, throws when no handler matches.
     */
    private ACBoardOperationHandler findBoardOperationHandler(long boardIdx) throws TelecomException {
        for (ACBoardOperationHandler handler : handlers.values()) {
            if (handler.boardIdx == boardIdx) {
                return handler;
            }
        }

        throw new TelecomException("Board boardIdx=" + boardIdx + " not found");
    }
}
