/*
 * Runs one domain's local migration between two hosts as a locked state machine with two roles. On
 * the maintenance (MM) host it starts a maintenance switchover manager, waits for it to connect,
 * optionally waits for NAS file replication, asks the primary to schedule the switchover and
 * follows it to completion. On the primary it attaches to the existing switchover manager,
 * schedules, forces or cancels the switchover on the MM host's request, and reports when the
 * domain is quiesced. Events come from switchover listener callbacks, JMX notifications, remote
 * calls from the peer host and fsm timers; each goes to the StateHandler registered in the static
 * states map for the current State, whose handler returns the next state. Progress is pushed to
 * sat hosts as JSON DomainMigrationMsg.
 */
package com.syratec.ha.migration;

import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.HaContext;
import com.syratec.ha.HaManagerServiceMBean;
import com.syratec.ha.HaUtils;
import com.syratec.ha.SiSwitchoverStateChangeNotificationData;
import com.syratec.ha.SiSwitchoverStateChangeNotificationFilter;
import com.syratec.ha.SwitchoverState;
import com.syratec.ha.migration.DomainMigrationMsg.MigrationState;
import com.syratec.inf.HostRole;
import com.syratec.inf.maintenance.ResourceMigrationMode;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.mcl.fsm.MclContext;
import com.syratec.mcl.fsm.MclFsm;
import com.syratec.mcl.fsm.MclState;

import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationListener;

import lombok.Data;
import org.jboss.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to one domainId given at construction; it is the MclContext of its own fsm, which gets the
 * lock through lock().
 */
public class HaLmProcessor implements MclContext {
    /**
     * Guards fsm transitions and swMgr access. It is reentrant, so onMmHostEvent can call onEvent
     * while already holding it.
     */
    final Lock lock = new ReentrantLock();

    @Override
    public Lock lock() {
        // Waits at most 60 seconds. Any result other than TRUE is turned into an INVALID_STATE
        // HaLmException, so a stuck holder makes the caller's request fail instead of blocking it.
        if (!Boolean.TRUE.equals(HaLmUtils.wrapException(() -> this.lock.tryLock(60, TimeUnit.SECONDS)))) {
            HaLmException e = new HaLmException("Lock wait timeout", DomainMigrationRejectCause.INVALID_STATE);
            LOG.error(this + " " + e.getMessage() + this.lock, e);
            throw e;
        }
        // The lock is returned held; every caller here releases it in a finally block.
        return this.lock;
    }

    /**
     * True once the processor has left INIT, in either role.
     */
    public boolean isInitiated() {
        Lock lck = lock();
        try {
            return state() != State.INIT;
        } finally {
            lck.unlock();
        }
    }

    final MclFsm<HaLmProcessor, Event, EventData, StateHandler> fsm;
    /**
     * Per-domain registry that syncNases asks to replicate each file NAS.
     */
    final FileUpdatesRegistryCache fupReg;

    /**
     * Maps NAS id to the count returned by replicateFileNas; null means unknown. syncNases
     * replaces the whole map instead of changing it, so readers through the volatile field always
     * see one complete snapshot.
     */
    volatile Map<Long, Long> bytesCounts = new HashMap<>();
    SwitchoverManager swMgr;
    /**
     * True only while this host is the maintenance side; mmInit sets it and INIT's enter hook
     * clears it. It decides whether onMmHostEvent handles events locally or forwards them, whether
     * a QUIESCED notification becomes PRIM_QUIESCED, and whether a state change triggers a CHECK.
     */
    private volatile boolean mmHost = false;
    /**
     * Set by mmInit or primInit. Handlers outside INIT dereference it, so they rely on one of
     * those having run.
     */
    HaLmRequest request;
    /**
     * Estimated epoch millis of the next milestone, reported to sat hosts; mmInit, mmSchedule and
     * the non-batch SW_STARTED path set it.
     */
    private long nextStateTime = System.currentTimeMillis();
    /**
     * Set just before a handler returns MM_FAILED and kept until the next overwrite; clean leaves
     * it alone.
     */
    DomainMigrationMsg.MigrationFailReason failReason = DomainMigrationMsg.MigrationFailReason.UNKNOWN;
    /**
     * Set by FORCE_COMPLETE while in progress, so status reports say FORCED; clean resets it.
     */
    private boolean forced = false;

    private static final Logger LOG = Logger.getLogger(HaLmProcessor.class);
    /**
     * Marker instance compared by identity: CHECK data of nasCheck means a periodic recheck, null
     * means the first check after connecting.
     */
    private static final EventData nasCheck = new EventData("check nas sync progress");

    /**
     * By default builds a MigrEventMsg with a null last argument. setRequestMsgFactory can swap
     * it, and volatile makes the new factory visible to the threads that run events.
     */
    private volatile HaLmEventFactory eventMsgFactory = (domId, migrId, eventName) -> new MigrEventMsg(domId, migrId, eventName, null);

    void setRequestMsgFactory(HaLmEventFactory requestMsgFactory) {
        this.eventMsgFactory = requestMsgFactory;
    }

    /**
     * MM_ and PRIM_ events come from requests or from the peer host, SW_ events from the
     * switchover listener, and TIMEOUT and CHECK from fsm scheduling.
     */
    public enum Event {
        MM_INITIALIZE, PRIM_INITIALIZE, TIMEOUT, CANCEL, PRIM_SCHEDULE, FORCE_COMPLETE, CHECK,
        SW_CONNECTED, SW_DISCONNECTED, SW_STARTED, SW_COMPLETED, SW_MOVED_IN, SW_DB_UPDATED,
        PRIM_QUIESCED
    }


    /**
     * Shared by all instances and filled once by the static block; the handlers keep no state of
     * their own and act on the ctx they are given.
     */
    static EnumMap<State, StateHandler> states = new EnumMap<>(State.class);
    /**
     * Registered as both switchover and resource listener, and removed both ways in primClean and
     * mmClean. Most callbacks only post async events.
     */
    SwitchoverListenerHelper swListener = new SwitchoverListenerHelper() {
        @Override
        public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
            fsm.onAsyncEvent(Event.SW_CONNECTED, null);
            return true;
        }

        @Override
        public void onMaintenanceHostDisonnected(SwitchoverContext ctx) {
            fsm.onAsyncEvent(Event.SW_DISCONNECTED, null);
        }

        @Override
        public void onSwitchoverStarted(SwitchoverContext ctx) {
            // SW_STARTED goes through onEvent, which takes the lock, so its transition is applied
            // before this callback returns, unlike the other callbacks.
            onEvent(Event.SW_STARTED, new EventData(ctx));
        }

        @Override
        public void onSwitchoverCompleted(SwitchoverContext ctx) {
            fsm.onAsyncEvent(Event.SW_COMPLETED, null);
        }

        @Override
        public ResourceMigrationMode onResourceMovedIn(ResourceType type, Object id) {
            // Only the domain resource is expected. Anything else is logged and answered SYNC; the
            // domain is answered ASYNC and accepted later by domainStateListener through
            // acceptResource.
            if (type.value() != ResourceType.DOMAIN.value()) {
                LOG.error("bad resource " + type + " " + id);
                return ResourceMigrationMode.SYNC;
            }
            fsm.onAsyncEvent(Event.SW_MOVED_IN, null);
            return ResourceMigrationMode.ASYNC;
        }

        @Override
        public String toString() {
            // Makes log lines written by the switchover manager about this listener name the
            // processor.
            return HaLmProcessor.this.toString();
        }
    };

    @FunctionalInterface
    private interface EventHandler {
        /**
         * Returns the next state; returning the current state means no transition. A handler may
         * throw HaLmException to reject the event.
         */
        State onEvent(HaLmProcessor ctx, Event event, EventData data);
    }

    static {
        // Starting state for both roles. CANCEL and PRIM_SCHEDULE are refused because nothing is
        // scheduled or connected yet.
        new StateHandler(State.INIT)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case MM_INITIALIZE:
                            return ctx.mmInit(obj.getRequst());
                        case PRIM_INITIALIZE:
                            return ctx.primInit(obj.getRequst());
                        case CANCEL:
                            throw new HaLmException("not scheduled", DomainMigrationRejectCause.INVALID_STATE);
                        case PRIM_SCHEDULE:
                            throw new HaLmException("not connected", DomainMigrationRejectCause.INVALID_STATE);
                        default:
                            return ctx.handleDefault(event);
                    }
                })
                .setOnEnterHdlr(ctx -> ctx.mmHost = false);

        // Primary after the switchover completed. Entering it starts a 10-minute TIMEOUT; a
        // timeout or cancel resyncs the domain with the DB, while PRIM_QUIESCED is first forwarded
        // to the MM host. All three paths clean up and go back to INIT.
        new StateHandler(State.PRIM_WAIT_FOR_QUIESCED)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case TIMEOUT:
                        case CANCEL:
                            ctx.primClean();
                            ctx.utils.getHaManager().syncDomainWithDB(ctx.domainId);
                            return State.INIT;
                        case PRIM_QUIESCED:
                            ctx.sendRemoteEvent(event, obj);
                            ctx.primClean();
                            return State.INIT;
                        default:
                            return ctx.handleDefault(event);
                    }
                })
                .setOnEnterHdlr(ctx -> ctx.fsm.scheduleEvent(Event.TIMEOUT, null, TimeUnit.MINUTES.toMillis(10)));


        // Primary attached to the switchover manager and driven by the MM host. FORCE_COMPLETE,
        // SW_STARTED and PRIM_SCHEDULE act but keep the state; SW_COMPLETED moves on to wait for
        // quiescence.
        new StateHandler(State.PRIM_READY)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case CANCEL:
                            ctx.swMgr.cancelSwitchover();
                            ctx.primClean();
                            return State.INIT;
                        case SW_COMPLETED:
                            return State.PRIM_WAIT_FOR_QUIESCED;
                        case FORCE_COMPLETE:
                            ctx.swMgr.completeSwitchover();
                            return ctx.state();
                        case SW_STARTED:
                            // Listens only for CORE notifications reaching QUIESCED;
                            // domainStateListener turns the match into PRIM_QUIESCED because this
                            // host is not the MM host.
                            ctx.utils.getHaManager().addNotificationListener(ctx.domainStateListener, new SiSwitchoverStateChangeNotificationFilter(HostRole.CORE, SwitchoverState.QUIESCED), null);
                            return ctx.state();
                        case PRIM_SCHEDULE:
                            // Uses the announcement seconds and maximum switchover minutes that
                            // the MM host put in the request.
                            ctx.swMgr.scheduleSwitchover(ctx.request.getAnnouncementSec(), ctx.request.getMaxSwitchoverTimeMins());
                            return ctx.state();
                        default:
                            return ctx.handleDefault(event);
                    }
                });

        // MM host waiting for the maintenance switchover manager to connect, under the 20-second
        // TIMEOUT set in mmInit; leaving the state cancels that timer.
        new StateHandler(State.MM_WAIT_FOR_CONNECT)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case SW_DISCONNECTED:
                        case TIMEOUT:
                            ctx.failReason = DomainMigrationMsg.MigrationFailReason.CONNECTIVITY;
                            return State.MM_FAILED;
                        case CANCEL:
                            ctx.mmClean();
                            return State.INIT;

                        case SW_CONNECTED:
                            // A maxTimeNasSync of 0 turns NAS sync off, and an empty nasesToWait
                            // set skips it too. Otherwise the first CHECK comes after 10 s with
                            // null data, which marks it as the first one.
                            if (ctx.request.getMaxTimeNasSync() == 0) {
                                return ctx.mmSchedule();
                            }
                            ctx.info("start nas sync", ctx.request.printOldNases(), ctx.request.printNewNases());
                            if (ctx.request.getNasesToWait().isEmpty()) {
                                return ctx.mmSchedule();
                            }
                            ctx.fsm.scheduleEvent(Event.CHECK, null, 10_000);
                            return State.MM_NAS_SYNC;
                        default:
                            return ctx.handleDefault(event);
                    }
                })
                .setOnLeaveHdlr(ctx -> ctx.fsm.cancelEvent(Event.TIMEOUT));
        // MM host replicating file NASes before scheduling. The first CHECK (null data) forces
        // replication and starts the overall TIMEOUT; later CHECKs use nasCheck. Leaving the state
        // cancels both timers.
        new StateHandler(State.MM_NAS_SYNC)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case CHECK:
                            // The callback passed to replicateFileNas schedules the next CHECK:
                            // during a periodic recheck it is immediate when the count is 0 and 10
                            // s away otherwise; after the first check it is always immediate.
                            ctx.syncNases((nasId, count) -> {
                                ctx.fsm.scheduleEvent(Event.CHECK, nasCheck, obj == nasCheck ?
                                        (count == 0 ? 0L : 10_000L) : 0L);
                            }, obj == null);
                            ctx.info("bytesCounts", ctx.printBytesCounts());
                            if (ctx.isSyncCompleted()) {
                                return ctx.mmSchedule();
                            }
                            // Still syncing: reports PROMPT_MIGRATION with zero agents and calls.
                            ctx.sendSatState(DomainMigrationMsg.MigrationState.PROMPT_MIGRATION, 0, 0);
                            if (obj == null) {
                                // The TIMEOUT starts only once. For example, maxTimeNasSync 30
                                // gives 1,800,000 ms.
                                ctx.fsm.scheduleEvent(Event.TIMEOUT, null, ctx.request.getMaxTimeNasSync() * 60_000L);
                            }
                            ctx.fsm.scheduleEvent(Event.CHECK, nasCheck, 10_000L);
                            return State.MM_NAS_SYNC;

                        case SW_DISCONNECTED:
                            ctx.failReason = DomainMigrationMsg.MigrationFailReason.CONNECTIVITY;
                            return State.MM_FAILED;

                        case TIMEOUT:
                            ctx.failReason = DomainMigrationMsg.MigrationFailReason.PROMPT_MIGRATION_TIMEOUT;
                            return State.MM_FAILED;

                        // Tells the primary and stops the local switchover manager, then waits in
                        // MM_CANCELING for a disconnect or timeout.
                        case CANCEL:
                            ctx.sendRemoteEvent(event, obj);
                            ctx.haContext.getMgrController().stopSwitchoverManager(ctx.domainId);
                            return State.MM_CANCELING;

                        default:
                            return ctx.handleDefault(event);
                    }
                })
                .setOnLeaveHdlr(ctx -> {
                    ctx.fsm.cancelEvent(Event.CHECK);
                    ctx.fsm.cancelEvent(Event.TIMEOUT);
                });

        // MM host after the primary accepted PRIM_SCHEDULE. mmSchedule set a TIMEOUT covering the
        // announcement plus 10 minutes.
        new StateHandler(State.MM_SCHEDULED)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case SW_DISCONNECTED:
                            return State.MM_FAILED;
                        case TIMEOUT:
                            // Neither a timeout nor a cancel leaves the primary's scheduled
                            // switchover behind: both send CANCEL to it.
                            ctx.sendRemoteEvent(Event.CANCEL, null);
                            return State.MM_FAILED;
                        case CANCEL:
                            ctx.sendRemoteEvent(Event.CANCEL, null);
                            // Caps the wait in MM_CANCELING at 20 s.
                            ctx.fsm.scheduleEvent(Event.TIMEOUT, null, 20_000L);
                            return State.MM_CANCELING;
                        case SW_STARTED:
                            // The switchover began, so the scheduling timeout no longer applies.
                            // With a migration id, the batch service on all datacenters is told
                            // and is expected to answer with SW_DB_UPDATED. Without one, the DB is
                            // updated here and nextStateTime moves by the maximum switchover time;
                            // 15 minutes adds 900,000 ms.
                            ctx.fsm.cancelEvent(Event.TIMEOUT);
                            if (ctx.request.getMigrId() != null) {
                                try {
                                    MigrEventMsg msg = ctx.eventMsgFactory.create(ctx.request.getDomainId(), ctx.request.getMigrId(), event.name());
                                    ctx.haContext.getServiceUtil().getDCComProviderThis().sendMessage(DCComProvider.DATACENTER_ALL, "activeBatchService", msg);
                                } catch (DCComException e) {
                                    LOG.error("Cannot send msg " + ctx.request, e);
                                    return State.MM_FAILED;
                                }
                                return State.MM_IN_PROGRESS;
                            }
                            if (!ctx.utils.updateDB(ctx.request)) {
                                return State.MM_FAILED;
                            }
                            ctx.nextStateTime = System.currentTimeMillis() + ctx.request.getMaxSwitchoverTimeMins() * 60L * 1000L;
                            return State.MM_IN_PROGRESS;
                        default:
                            return ctx.handleDefault(event);
                    }
                });

        // MM host after switchover completed, under the 20-minute TIMEOUT set on SW_COMPLETED.
        // Each exit uses primClean, which also disconnects the switchover manager, and a CANCEL is
        // first forwarded to the peer.
        new StateHandler(State.MM_WAIT_FOR_QUIESCED)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case TIMEOUT:
                        case PRIM_QUIESCED:
                            ctx.primClean();
                            return State.INIT;
                        case CANCEL:
                            ctx.sendRemoteEvent(event, obj);
                            ctx.primClean();
                            return State.INIT;
                        default:
                            return ctx.handleDefault(event);
                    }
                });

        // MM host during the switchover. CHECK reports remaining agents and calls every 10 s, and
        // leaving the state cancels that loop; CANCEL is refused because the switchover already
        // started.
        new StateHandler(State.MM_IN_PROGRESS)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case CHECK:
                            ctx.sendSatState(
                                    ctx.forced ? DomainMigrationMsg.MigrationState.FORCED : DomainMigrationMsg.MigrationState.IN_PROGRESS,
                                    ctx.swMgr.getStateInfo().getRemainingAgents(),
                                    ctx.utils.getNumCalls(ctx.request.getRemoteHostName(), ctx.domainId)
                            );
                            ctx.fsm.scheduleEvent(Event.CHECK, null, 10_000L);
                            return State.MM_IN_PROGRESS;
                        case CANCEL:
                            throw new HaLmException("Already started", DomainMigrationRejectCause.INVALID_STATE);
                        case SW_MOVED_IN:
                            // For a batch migration, moving the domain in is reported to the batch
                            // service; otherwise the domain is resynced with the DB right away.
                            if (ctx.request.getMigrId() != null) {
                                try {
                                    MigrEventMsg msg = ctx.eventMsgFactory.create(ctx.request.getDomainId(), ctx.request.getMigrId(), event.name());
                                    ctx.haContext.getServiceUtil().getDCComProviderThis().sendMessage(DCComProvider.DATACENTER_ALL, "activeBatchService", msg);
                                } catch (DCComException e) {
                                    LOG.error("Cannot send msg " + ctx.request, e);
                                    return State.MM_FAILED;
                                }
                                return State.MM_IN_PROGRESS;
                            }
                            ctx.utils.getHaManager().syncDomainWithDB(ctx.domainId);
                            return State.MM_IN_PROGRESS;
                        case SW_DB_UPDATED:
                            // Answer from the batch service. Messages for another migration id
                            // leave the state unchanged. Any event data that Boolean.valueOf does
                            // not read as true fails the migration; otherwise the domain is
                            // resynced with the DB.
                            MigrDbDependentEventMsg msg = (MigrDbDependentEventMsg) obj.getData();
                            if (msg.getMigrId() == ctx.request.getMigrId().longValue()) {
                                if (!Boolean.valueOf(msg.getEventData())) {
                                    return State.MM_FAILED;
                                }
                                ctx.utils.getHaManager().syncDomainWithDB(ctx.domainId);
                            }
                            return State.MM_IN_PROGRESS;
                        case SW_COMPLETED:
                            // Syncs the domain on all hosts, then waits up to 20 minutes for
                            // quiescence.
                            ctx.utils.syncDomainOnAllHosts(ctx.domainId);
                            ctx.fsm.scheduleEvent(Event.TIMEOUT, null, TimeUnit.MINUTES.toMillis(20L));
                            return State.MM_WAIT_FOR_QUIESCED;
                        case FORCE_COMPLETE:
                            // Marks status as FORCED and forwards the event, which the primary
                            // turns into completeSwitchover while in PRIM_READY.
                            ctx.forced = true;
                            ctx.sendRemoteEvent(event, obj);
                            return State.MM_IN_PROGRESS;

                        default:
                            return ctx.handleDefault(event);
                    }
                })
                .setOnLeaveHdlr(ctx -> ctx.fsm.cancelEvent(Event.CHECK));


        // Entering MM_FAILED calls mmClean(true), which keeps haMgrRemote so that a later CANCEL
        // can still reach the peer before the reference is dropped. A new MM_INITIALIZE is refused
        // until that cancel.
        new StateHandler(State.MM_FAILED)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case CANCEL:
                            ctx.sendRemoteEvent(event, obj);
                            ctx.haMgrRemote = null;
                            return State.INIT;

                        case MM_INITIALIZE:
                            throw new HaLmException("In progress", DomainMigrationRejectCause.INVALID_STATE);
                        default:
                            return ctx.handleDefault(event);
                    }
                })
                .setOnEnterHdlr(ctx -> ctx.mmClean(true));

        // Waits for the switchover manager to disconnect or for the TIMEOUT, then cleans up as MM
        // host and returns to INIT.
        new StateHandler(State.MM_CANCELING)
                .setEventHdlr((ctx, event, obj) -> {
                    switch (event) {
                        case SW_DISCONNECTED:
                        case TIMEOUT:
                            ctx.mmClean();
                            return State.INIT;
                        default:
                            return ctx.handleDefault(event);
                    }
                });
    }

    /**
     * Registered with a QUIESCED filter in PRIM_READY and an ACTIVE filter in mmSchedule; clean
     * removes it. Notifications for other domains are ignored.
     */
    NotificationListener domainStateListener = new NotificationListener() {
        @Override
        public void handleNotification(Notification notification, Object handback) {
            SiSwitchoverStateChangeNotificationData data = (SiSwitchoverStateChangeNotificationData) notification.getUserData();
            // The Long is unboxed, so this compares ids by value.
            if (domainId == Long.valueOf(HaUtils.getDomainIdFromSiName(data.getServiceInstanceName()))) {
                // Only the primary turns the notification into PRIM_QUIESCED; both roles then
                // accept the domain resource that onResourceMovedIn answered ASYNC.
                if (!mmHost) {
                    fsm.onAsyncEvent(Event.PRIM_QUIESCED, null);
                }
                // Taken because the clean methods set swMgr to null under the same lock.
                Lock lck = lock();
                try {
                    swMgr.acceptResource(ResourceType.DOMAIN, domainId);
                } finally {
                    lck.unlock();
                }
            }
        }
    };

    /**
     * Any failure of the remote call, including a null haMgrRemote, is logged and returns false
     * instead of throwing; mmSchedule uses the result to pick MM_FAILED.
     */
    private boolean sendRemoteEvent(final Event event, final Object data) {
        LOG.info(this + "send remote event: " + event + " " + data);
        try {
            haMgrRemote.remoteLmEvent(domainId, event, data);
            return true;
        } catch (Exception e) {
            LOG.error(this + "Exception on reomote side", e);
            return false;
        }
    }

    private void primClean() {
        primClean(true);
    }

    /**
     * Common cleanup plus detaching the listener from the switchover manager. With force false the
     * manager stays connected, which primInit uses when it rejects a request.
     */
    private void primClean(boolean force) {
        clean();
        if (swMgr != null) {
            swMgr.removeSwitchoverListener(swListener);
            swMgr.removeResourceListener(swListener);
            swMgr = null;
        }
        if (force) {
            haContext.getMgrController().disconnectSwitchoverManager(domainId);
        }
    }

    /**
     * Primary-side setup, run when the MM host sends PRIM_INITIALIZE. It keeps the proxy to the MM
     * host and the request, attaches the listener to the existing switchover manager, and refuses
     * if a switchover of either kind is already under way.
     */
    private State primInit(HaLmRequest request) {
        haMgrRemote = utils.getHaManagerServiceMBeanOnHost(request.getRemoteHostName());
        this.request = request;
        try {
            swMgr = haContext.getMgrController().getMgrSwitchoverManagerIfExists(domainId).map(mgr -> {
                // The result of addSwitchoverListener is read as whether this host is the MM host,
                // which must not be the primary.
                boolean isMmHost = mgr.addSwitchoverListener(swListener);
                if (isMmHost) {
                    throw new HaLmException("This is mm host", DomainMigrationRejectCause.ACTIVE_ON_MM_HOST);
                }
                return mgr;
            }).orElseThrow(() -> new HaLmException("No SW manager on primary host", DomainMigrationRejectCause.INVALID_STATE));

            if (haContext.getMgrController().isSwitchoverInitiated(null)) {
                LOG.error("MM switchover is in progress");
                throw new HaLmException("MM switchover is in progress", DomainMigrationRejectCause.MM_SWITCHOVER_IS_IN_PROGRESS);
            }
            // A stage of 1 or more means the manager's own switchover has already started.
            if (swMgr.getStateInfo().getStage() >= 1) {
                LOG.error("MGR switchover is in progress");
                throw new HaLmException("MGR switchover is in progress", DomainMigrationRejectCause.MGR_SWITCHOVER_IS_IN_PROGRESS);
            }
        } catch (HaLmException e) {
            // Undoes the listener registration without disconnecting the manager, then passes the
            // rejection on to the caller.
            primClean(false);
            throw e;
        }
        return State.PRIM_READY;
    }


    /**
     * Carries the payload of an event. getRequst casts without checking, so MM_INITIALIZE and
     * PRIM_INITIALIZE must carry an HaLmRequest.
     */
    private static class EventData implements Serializable {
        private static final long serialVersionUID = 1L;

        Object data;

        public EventData(Object obj) {
            this.data = obj;
        }

        public HaLmRequest getRequst() {
            return (HaLmRequest) data;
        }

        public Object getData() {
            return data;
        }

        @Override
        public String toString() {
            return data == null ? "null" : data.toString();
        }
    }

    @Data
    public static class StateHandler {
        EventHandler eventHdlr;
        Consumer<HaLmProcessor> onEnterHdlr = null;
        Consumer<HaLmProcessor> onLeaveHdlr = null;
        State state;

        public StateHandler(State state) {
            this.state = state;
            states.put(state, this);
        }

        public StateHandler setEventHdlr(EventHandler eventHdlr) {
            this.eventHdlr = eventHdlr;
            return this;
        }

        public StateHandler setOnLeaveHdlr(Consumer<HaLmProcessor> onLeaveHdlr) {
            this.onLeaveHdlr = onLeaveHdlr;
            return this;
        }

        public StateHandler setOnEnterHdlr(Consumer<HaLmProcessor> onEnterHdlr) {
            this.onEnterHdlr = onEnterHdlr;
            return this;
        }
    }

    /**
     * Fallback for events a state does not handle: the state never changes. CHECK still gets a
     * status report with zero counts, using FORCED or the state's MigrationState; any other event
     * is only logged.
     */
    State handleDefault(Event event) {
        State state = fsm.getState().getHandler().state;

        switch (event) {
            case CHECK:
                sendSatState(forced ? DomainMigrationMsg.MigrationState.FORCED : state.getMigrState(), 0, 0);
                break;
            default:
                info("ignore:", event);
        }
        return state; // no state change
    }

    State state() {
        return fsm.getState().getHandler().state;
    }

    /**
     * Batch requests (batchId set) send no sat-host status. Otherwise the JSON holds counts,
     * per-NAS progress, fail reason, both host ids, the next milestone time and the state.
     */
    void sendSatState(DomainMigrationMsg.MigrationState mState, int agentCount, int callCount) {
        if (request.getBatchId() != null) {
            return;
        }
        final JSONObject obj = HaLmUtils.wrapException(() ->
                new JSONObject()
                        .put(DomainMigrationMsg.Attributes.AGENT_COUNT.name(), agentCount)
                        .put(DomainMigrationMsg.Attributes.BYTES_COUNT.name(), getNasesToWait())
                        .put(DomainMigrationMsg.Attributes.CALL_COUNT.name(), callCount)
                        .put(DomainMigrationMsg.Attributes.DOMAIN_ID.name(), domainId)
                        .put(DomainMigrationMsg.Attributes.FAIL_REASON.name(), failReason)
                        .put(DomainMigrationMsg.Attributes.HOST_ID.name(), request.getRemoteHostId())
                        .put(DomainMigrationMsg.Attributes.NEXT_STAE_TIME.name(), nextStateTime)
                        .put(DomainMigrationMsg.Attributes.STATE.name(), mState)
                        .put(DomainMigrationMsg.Attributes.TARGET_HOST_ID.name(), utils.getThisDomainHostId())
                        .put(DomainMigrationMsg.Attributes.TYPE.name(), DomainMigrationMsg.MigrationType.LOCAL_MIGRATION)
        );
        haContext.getSatNotifier().notifySatHosts(new DomainMigrationMsg(obj.toString()));
    }

    /**
     * Asks the registry to replicate every NAS in nasesToSync, forwarding the callback and the
     * force flag, and publishes all returned counts at once.
     */
    void syncNases(BiConsumer<Long, Long> checkCallback, boolean force) {
        Map<Long, Long> counts = new HashMap<>();
        for (Long nasId : request.getNasesToSync()) {
            counts.put(nasId, fupReg.replicateFileNas(nasId, checkCallback, force));
        }
        bytesCounts = counts;
    }

    /**
     * A null or positive count means not yet synced. For example {1:0, 2:null, 3:512} gives {2,
     * 3}.
     */
    private Set<Long> getNotSynced() {
        return bytesCounts.entrySet().stream().filter(entry -> (entry.getValue() == null ? true : entry.getValue() > 0)).map(entry -> entry.getKey()).collect(Collectors.toSet());
    }

    /**
     * Only NASes in nasesToWait count, and one missing from bytesCounts counts as synced. With
     * nasesToWait {1, 2} and the map above, NAS 2 keeps this false; an empty nasesToWait makes it
     * true.
     */
    boolean isSyncCompleted() {
        Set<Long> nasesToWait = request.getNasesToWait();
        Set<Long> notSyncedNases = getNotSynced();
        return nasesToWait.stream().filter(nasId -> notSyncedNases.contains(nasId)).count() == 0L;
    }

    /**
     * Progress of waited-for NASes keyed by id string. A null count is written as JSONObject.NULL,
     * so the key still appears.
     */
    JSONObject getNasesToWait() throws JSONException {
        Set<Long> nasesToWait = request.getNasesToWait();
        JSONObject nases = new JSONObject();
        for (Map.Entry<Long, Long> entry : bytesCounts.entrySet()) {
            if (nasesToWait.contains(entry.getKey())) {
                nases.put(entry.getKey().toString(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        }
        return nases;
    }

    /**
     * Snapshot for callers outside the fsm. NAS progress is included only in MM_NAS_SYNC, and
     * FORCED overrides the state's own MigrationState.
     */
    public HaInternalLmState getInternalState() {
        Lock lck = lock();
        final State state = state();
        try {
            return new HaInternalLmState(
                    state.name(),
                    forced ? DomainMigrationMsg.MigrationState.FORCED : state.getMigrState(),
                    state != State.MM_NAS_SYNC ? null : HaLmUtils.wrapException(() -> this.getNasesToWait().toString()),
                    failReason,
                    nextStateTime
            );
        } finally {
            lck.unlock();
        }
    }

    /**
     * Log form, for example {{nasId 1:0}{nasId 2:null}}.
     */
    String printBytesCounts() {
        StringBuilder result = new StringBuilder();
        result.append("{");
        for (Map.Entry<Long, Long> entry : bytesCounts.entrySet()) {
            result.append("{");
            result.append("nasId ").append(entry.getKey()).append(":").append(entry.getValue());
            result.append("}");
        }
        result.append("}");
        return result.toString();
    }


    /**
     * Asks the primary to schedule the switchover; a failed remote call gives MM_FAILED. On
     * success it listens for ACTIVE notifications and sets a TIMEOUT of announcement plus 10
     * minutes: 60 s gives 660,000 ms, and nextStateTime becomes now + 60,000.
     */
    private State mmSchedule() {
        if (sendRemoteEvent(Event.PRIM_SCHEDULE, null)) {
            utils.getHaManager().addNotificationListener(domainStateListener, new SiSwitchoverStateChangeNotificationFilter(HostRole.CORE, SwitchoverState.ACTIVE), null);
            fsm.scheduleEvent(Event.TIMEOUT, null, request.getAnnouncementSec() * 1000 + 10 * 60_000);
            nextStateTime = System.currentTimeMillis() + request.getAnnouncementSec() * 1000;
            return State.MM_SCHEDULED;
        }
        return State.MM_FAILED;
    }

    private void clean() {
        clean(false);
    }

    /**
     * Resets forced, cancels all scheduled fsm events and removes the notification listener,
     * ignoring the case where it was never added. With fail set, haMgrRemote is kept for a later
     * CANCEL.
     */
    private void clean(boolean fail) {
        forced = false;
        fsm.cancelAllEvents();
        try {
            utils.getHaManager().removeNotificationListener(domainStateListener);
        } catch (ListenerNotFoundException ignored) {

        }
        if (!fail) {
            haMgrRemote = null;
        }
    }

    private void mmClean() {
        mmClean(false);
    }

    /**
     * Runs only when a maintenance switchover manager was started: tells the primary
     * SW_DISCONNECTED, detaches the listener and stops the manager, then does the common cleanup.
     */
    private void mmClean(boolean fail) {
        if (swMgr != null) {
            HaLmUtils.wrapException(() -> {
                haMgrRemote.remoteLmEvent(domainId, Event.SW_DISCONNECTED, null);
            });
            swMgr.removeSwitchoverListener(swListener);
            swMgr.removeResourceListener(swListener);
            haContext.getMgrController().stopSwitchoverManager(domainId);
            swMgr = null;
        }
        clean(fail);
    }


    /**
     * MM-side setup. It builds the primary's copy of the request with this host's name and domain
     * host id, sends PRIM_INITIALIZE so the primary runs primInit, and only then starts the
     * maintenance switchover manager toward the remote host with a 20-second connect TIMEOUT.
     * nextStateTime is set to now plus maxTimeNasSync minutes.
     */
    private State mmInit(HaLmRequest request) {
        this.request = request;
        this.haMgrRemote = utils.getHaManagerServiceMBeanOnHost(request.getRemoteHostName());
        final HaLmRequest req = utils.getRequestFactory().create(request, haContext.thisHostName, utils.getThisDomainHostId());

        try {
            // Set before the checks so the role is known during the remote call; both catch blocks
            // reset it.
            mmHost = true;
            if (haContext.getMgrController().getMgrSwitchoverManagerIfExists(domainId).isPresent()) {
                throw new HaLmException("SW manager already exist on MM host", DomainMigrationRejectCause.INVALID_STATE);
            }
            haMgrRemote.remoteLmEvent(domainId, Event.PRIM_INITIALIZE, req);
            swMgr = haContext.getMgrController().startMaintenanceSwitchoverManager(domainId, request.getRemoteHostName(), swListener);
            fsm.scheduleEvent(Event.TIMEOUT, null, 20_000L);
            nextStateTime = System.currentTimeMillis() + request.getMaxTimeNasSync() * 60L * 1000L;
            return State.MM_WAIT_FOR_CONNECT;
        } catch (HaLmException e) {
            mmHost = false;
            LOG.error("could not init on primary", e);
            throw e;
        } catch (UndeclaredThrowableException e) {
            mmHost = false;
            LOG.error("could not init on primary", e);
            throw new HaLmException("Source host unreachable", DomainMigrationRejectCause.SOURCE_HOST_UNREACHABLE);
        }
    }

    /**
     * Each state carries the MigrationState reported to sat hosts; PRIM_READY and PRIM_FAILED
     * carry null.
     */
    enum State implements MclState<HaLmProcessor, Event, EventData, StateHandler> {
        INIT(MigrationState.IDLE),
        MM_WAIT_FOR_CONNECT(MigrationState.INITIALIZATION),
        MM_NAS_SYNC(MigrationState.PROMPT_MIGRATION),
        MM_SCHEDULED(MigrationState.SCHEDULED),
        MM_IN_PROGRESS(MigrationState.IN_PROGRESS),
        MM_FAILED(MigrationState.FAILED),
        MM_CANCELING(MigrationState.CANCELING),
        MM_WAIT_FOR_QUIESCED(MigrationState.IN_PROGRESS),
        PRIM_READY,
        PRIM_FAILED,
        PRIM_WAIT_FOR_QUIESCED(MigrationState.IDLE);

        private final MigrationState migrState;

        State(MigrationState migrState) {
            this.migrState = migrState;
        }

        State() {
            migrState = null;
        }

        public MigrationState getMigrState() {
            return migrState;
        }

        @Override
        public MclState<HaLmProcessor, Event, EventData, StateHandler> onEvent(HaLmProcessor ctx, Event ev, EventData data) {
            // The fsm's async path calls this; it runs the same dispatch as onEvent but without
            // taking the lock or setting the state.
            return ctx.onEventEx(ev, data);
        }

        @Override
        public void onEnter(HaLmProcessor ctx) {
            // states is static, so reading it through ctx gives the same shared map.
            final Consumer<HaLmProcessor> h = ctx.states.get(this).getOnEnterHdlr();
            if (h != null) {
                h.accept(ctx);
            }
        }

        @Override
        public void onLeave(HaLmProcessor ctx) {
            final Consumer<HaLmProcessor> h = ctx.states.get(this).getOnLeaveHdlr();
            if (h != null) {
                h.accept(ctx);
            }
        }

        @Override
        public StateHandler getHandler() {
            return HaLmProcessor.states.get(this);
        }
    }

    /**
     * The fsm starts in INIT and takes its executor and timer from the context.
     */
    public HaLmProcessor(long domainId, HaContext haContext, HaLmUtils utils) {
        this.utils = utils;
        this.domainId = domainId;
        this.haContext = haContext;
        fupReg = utils.getFupReg(domainId);
        fsm = new MclFsm<HaLmProcessor, Event, EventData, StateHandler>(
                State.INIT,
                this,
                haContext.getExecutor(),
                Event.class,
                haContext.getTimer()
        );
    }

    /**
     * Looks up the handler of the current state. On the MM host any state change posts an async
     * CHECK, so the new state reaches sat hosts through a handler or handleDefault. Exceptions are
     * logged and rethrown, and the finally block logs the transition with a null target when the
     * handler threw.
     */
    private MclState<HaLmProcessor, Event, EventData, StateHandler> onEventEx(Event event, EventData obj) {
        MclState<HaLmProcessor, Event, EventData, StateHandler> st = null;
        try {
            st = states.get(fsm.getState()).eventHdlr.onEvent(this, event, obj);
            if (!fsm.getState().equals(st) && mmHost) {
                fsm.onAsyncEvent(Event.CHECK, null);
            }
        } catch (Exception e) {
            LOG.error(this + "exception", e);
            throw e;
        } finally {
            LOG.info(this + " onEvent " + event + " " + obj + " -> " + st);
        }
        return st;
    }

    /**
     * Synchronous entry point: dispatches under the lock and applies the returned state.
     */
    void onEvent(Event event, EventData obj) {
        Lock lck = lock();
        try {
            fsm.setState(onEventEx(event, obj));
        } finally {
            lck.unlock();
        }
    }

    /**
     * Entry point for calls from the peer host; the raw payload is wrapped in EventData.
     */
    public void onRemoteEvent(Event event, Object data) {
        onEvent(event, new EventData(data));
    }

    @Override
    public String toString() {
        return "HaLm[" + domainId + "/" + fsm.getState() + "]";
    }


    private final HaContext haContext;
    private final long domainId;
    HaManagerServiceMBean haMgrRemote;

    /**
     * On the MM host the event is handled here under the lock. Otherwise it is forwarded to the MM
     * host after the lock is released, and refused when no peer is known.
     */
    public void onMmHostEvent(Long domainId, Event event, Object obj) {
        Lock lck = lock();
        try {
            if (mmHost) {
                onEvent(event, new EventData(obj));
                return;
            }
            if (haMgrRemote == null) {
                throw new HaLmException("not scheduled", DomainMigrationRejectCause.INVALID_STATE);
            }
        } finally {
            lck.unlock();
        }
        this.sendRemoteEvent(event, new EventData(obj));
    }

    private final HaLmUtils utils;

    void info(String msg, Object... p) {
        // Logs for example "HaLm[7/INIT] ignore:[CHECK]".
        LOG.info(this.toString() + " " + msg + Arrays.toString(p));
    }

    /**
     * Builds the message sent to the batch service for a migration id and event name;
     * setRequestMsgFactory installs it.
     */
    public interface HaLmEventFactory {
        MigrEventMsg create(long domainId, long migrId, String eventName);
    }
}
