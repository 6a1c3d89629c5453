/*
 * Runs the high-availability lifecycle of one domain on one service unit around a state machine
 * generated once per class, which gets events from HA operations, service-instance callbacks,
 * switchover-manager callbacks, datacenter notifications and DB replication waits, and calls the
 * public ev* actions that take the state machine as owner. Manager requests (schedule, cancel,
 * force complete, complete by failover) start or join a switchover manager, and its subscription
 * fields are changed under m_swmLock. Config swaps and SI assign/remove are serialized by
 * m_smLock. DB synchronization is tracked through m_dataSync, a target replication position and
 * two timer tasks, each path ending in a WAIT_DB_REPL_COMPLETE event. Progress is stored as
 * MgrState events keyed by the current or last manager operation id.
 */
package com.syratec.ha;

import com.syratec.dccom.DCComProvider;
import com.syratec.ha.batchprocessing.HaNotificationMsg;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.maintenance.ResourceMigrationMode;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.sm.SM;
import com.syratec.sm.SMGenerator;
import com.syratec.sm.SMHolder;
import com.syratec.util.JvmUtils;
import com.syratec.util.LoggingRunnable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.management.Notification;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;
import org.saforum.ais.amf.HaState;

/**
 * Each instance is bound to one domain id and one service unit name, fixed in the constructor. It
 * acts as switchover and resource listener through its base class, as SI event listener, as DB
 * replication wait callback and as the handler of manager requests.
 */
public final class MgrSiProcessor extends SwitchoverListenerHelper implements SiEventListener
        , DbReplicationWaitCallback, MgrServiceInstance
{
    /**
     * Event names passed to HaUtils.sendEvent. The string is the only link to the generated state
     * machine, so these must stay in step with the state machine definition resource. The MSW_*
     * names used by the listener callbacks further down are written inline.
     */
    private static final String EV_SI_REMOVED = "SI_REMOVED";
    private static final String EV_SI_ACTIVATED = "SI_ACTIVATED";
    private static final String EV_START = "START";
    private static final String EV_STOP = "STOP";
    private static final String EV_WAIT_DB_REPL_COMPLETE = "WAIT_DB_REPL_COMPLETE";
    private static final String EV_DOMAIN_FAILOVER_TO_HERE = "DOMAIN_FAILOVER_TO_HERE";
    private static final String EV_DOMAIN_FAILOVER_FROM_HERE = "DOMAIN_FAILOVER_FROM_HERE";
    private static final String EV_DOMAIN_GRACEFUL_TO_HERE = "DOMAIN_GRACEFUL_TO_HERE";
    private static final String EV_DOMAIN_GRACEFUL_FROM_HERE = "DOMAIN_GRACEFUL_FROM_HERE";
    private static final String EV_UNKNOWN_HA_OPERATION = "UNKNOWN_HA_OPERATION";
    private static final String EV_NON_GR_DOMAIN_TO_HERE = "NON_GR_DOMAIN_TO_HERE";
    private static final String EV_NON_GR_DOMAIN_NOT_HERE = "NON_GR_DOMAIN_NOT_HERE";

    /**
     * Chosen in mgrSchedule from the participation and from the boolean returned by
     * addSwitchoverListener. mgrCompleteByFailover later uses it as the operation type. Until a
     * schedule succeeds it holds the unknown type.
     */
    private OperationType completeByFailoverOp = OperationType.UNKNOWN_HA_OPERATION_TYPE;

    /**
     * Package-private and final. It is used for log and lock names, for SI name conversion, for
     * toString and for every operation or message this class creates.
     */
    final Long m_domainId;

    /**
     * Domain entity found once in the constructor. syncWithCurrentConfig later uses it to reread
     * the domain's HA configuration.
     */
    private final DomainLocal m_domain;
    /**
     * Every event, from any thread, goes through this holder via HaUtils.sendEvent. It was built
     * with m_smLock, the same lock updateConfig and the SI assign/remove paths take.
     */
    private final SMHolder m_sm;

    /*
    serializes state machine execution and config updates
     */
    private final HaReentrantPriorityLock m_smLock;
    /**
     * Compared with the CORE host role's DB name to decide whether this processor stops switchover
     * managers, cleans up a controller-held manager and broadcasts quiesced SI state.
     */
    private final String m_suName;
    /*
    guards switchover manager related attributes
     */
    private final HaReentrantPriorityLock m_swmLock;
    /**
     * Stores SI switchover-state notifications as MgrState events. It is subscribed during HA
     * operations and after a successful connect, and unsubscribed in cleanupAndDisconnect,
     * onSwitchoverCanceled and evNotifyStopped.
     */
    private final MgrSiSwStateListener m_siSwStateListener;

    /**
     * Generated once in the static block and shared by every instance. Each constructor call only
     * wraps it in a new SMHolder.
     */
    private static final Class<SM> m_smClass;

    static
    {
        String stateMachineUri = null;
        try
        {
            // If the resource is not beside this class, getResource returns null and toURI throws.
            // The catch below rethrows as an unchecked HaRuntimeException, which fails class
            // initialization, so no instance can be created in that JVM afterwards.
            stateMachineUri = MgrSiProcessor.class.getResource("DomainMGR_SM.xml").toURI().toString();
            m_smClass = SMGenerator.generate(
                    MgrSiProcessor.class.getName() + "$"
                    , MgrSiProcessor.class
                    , stateMachineUri);
        }
        catch (Exception e)
        {
            // The message lists the class path of this class to show where the resource was
            // searched for. stateMachineUri is still null here when the lookup itself failed.
            throw new HaRuntimeException("Failed to generate domain HA state machine " + stateMachineUri + " from " + JvmUtils.getClassPath(MgrSiProcessor.class, MgrSiProcessor.class), e);
        }
    }

    /**
     * Order matters. The logger is created before the domain lookup so later failures can use it.
     * An unknown domain id becomes IllegalArgumentException, while other EJB problems become
     * HaRuntimeException. m_smLock must exist before the SMHolder that receives it.
     */
    public MgrSiProcessor(HaContext context, Long domainId, String su)
    {
        m_context = context;
        m_domainId = domainId;
        m_suName = su;
        // One logger category per service unit and domain, of the form
        // MgrSiProcessor.<su>.<domainId>, so logs of processors for the same domain on different
        // units can be told apart.
        log = Logger.getLogger(MgrSiProcessor.class.getName() + "." + m_suName + "." + domainId);
        m_siSwStateListener = new MgrSiSwStateListener(m_context);
        try
        {
            m_domain = m_context.domainHome.findById(domainId);
        }
        catch (FinderException e)
        {
            throw new IllegalArgumentException("Couldn't find passed domain " + domainId, e);
        }
        catch (EJBException e)
        {
            throw new HaRuntimeException("Problem looking for domain " + domainId, e);
        }
        try
        {
            // Both locks wrap fair ReentrantLocks, so waiting threads get them in arrival order.
            // Reentrancy lets mgrUnsubscribe and getHaState be called while a caller already holds
            // the lock. The numeric first arguments differ between the two locks and are passed to
            // HaReentrantPriorityLock as given.
            m_smLock = new HaReentrantPriorityLock(1000025, new ReentrantLock(true)
                    , "MgrSiProcessor." + domainId);
            // Holder creation failures of any kind are wrapped in HaRuntimeException naming the
            // domain.
            m_sm = new SMHolder(m_smClass, this, m_smLock, "MgrSiProcessor." + m_suName + "." + domainId);
        }
        catch (Exception e)
        {
            throw new HaRuntimeException("Failed to create state machine for domain " + domainId, e);
        }
        // Created last; nothing in the constructor needs it.
        this.m_swmLock = new HaReentrantPriorityLock(1000023, new ReentrantLock(true)
                , "MgrSiProcessorSWM." + domainId);
    }

    @Override
    public void start(HaDomainConfig conf)
    {
        // Only builds the config string when debug logging is on.
        if (log.isDebugEnabled()) log.debug("Starting with config: " + conf.toString());
        // evStart receives conf as app data and stores it as m_config.
        HaUtils.sendEvent(m_sm, EV_START, conf);
    }

    @Override
    public void stop()
    {
        // STOP is sent first. Only then are the switchover manager subscription reset and, on the
        // CORE unit, the domain's switchover manager stopped.
        log.debug("Stopping");
        HaUtils.sendEvent(m_sm, EV_STOP, null);
        mgrUnsubscribe();
        stopSwManager();
    }

    @Override
    public void haOperation(HAOperationReadValue oper, HaDomainConfig cfg)
    {
        // An operation may switch several domains. It is acted on only if this processor's domain
        // is among its switched domains.
        if (log.isDebugEnabled()) log.debug("Got HA operation " + oper);
        // make sure our domain is mentioned in operation
        boolean process = false;
        for (DomainKeyValue dkv : oper.getSwitchedDomains())
        {
            if (dkv.getId().equals(m_domainId))
            {
                process = true;
                break;
            }
        }
        if (!process)
        {
            log.error("Got HA operation not for my domain, ignored.");
            return;
        }
        // The duplicate check, manager cleanup, config swap and event sending all run under
        // m_swmLock, so a concurrent mgrSchedule, mgrCancel or second operation cannot interleave
        // with the reset of the subscription fields.
        m_swmLock.lock();
        try
        {
            // Skips an operation that is the same as, caused by, or earlier than the one last
            // stored by the evDomain* actions. A redelivered operation, or one this processor
            // generated itself, is dropped here.
            if (!HaUtils.isHaOperationSameOrCausedByOrEarlierThen(oper, m_lastDomainHaOperation))
            {
                try
                {
                    // Graceful operations are the type generateGraceful creates from an ongoing
                    // switchover, tagged with m_scheduleRequestId, so the connection is left in
                    // place for them.
                    if (OperationType.DOMAIN_GRACEFUL_TO_PRIMARY.equals(oper.getType())
                            || OperationType.DOMAIN_GRACEFUL_TO_BACKUP.equals(oper.getType()))
                    {
                    } //do nothing for graceful operations
                    else
                    {
                        // A non-null schedule id means mgrSchedule subscribed to a manager and
                        // mgrUnsubscribe has not run since.
                        if (m_scheduleRequestId != null) //we are still connected
                        {
                            cleanupAndDisconnect(m_switchoverManager);
                        }
                        else if (HostRole.CORE.getDbName().equals(m_suName))
                        {
                            // Without its own subscription, the CORE unit still cleans up any
                            // switchover manager the controller already holds for this domain.
                            m_context.getMgrController().getMgrSwitchoverManagerIfExists(m_domainId)
                                    .ifPresent(mgr -> cleanupAndDisconnect(mgr));
                        }
                        // Clears the subscription fields after cleanup, so m_scheduleRequestId is
                        // null below for every non-graceful operation.
                        mgrUnsubscribe();
                    }
                }
                catch (Throwable e)
                {
                    // A cleanup failure is only logged; the operation is still applied.
                    log.error("Problem cleaning MM", e);
                }
                log.debugf("conf before operation: %s", m_config);
                // The config must be swapped before operationToEvent, which reads the
                // participation from m_config.
                updateConfig(cfg);
                // For a non-graceful operation the id was just cleared, so the operation's own id
                // becomes the fallback for recordMgrState. For a graceful operation during a
                // schedule, the schedule id stays current.
                if (m_scheduleRequestId == null) //if this was not Managed, this is new id
                {
                    m_lastMgrOpId = oper.getId().toString();
                }
                subscribeSwStateListener();
                // The operation travels as app data, so the matching evDomain* action can store it
                // as m_lastDomainHaOperation.
                HaUtils.sendEvent(m_sm, operationToEvent(oper.getType(), m_config), oper);
            }
            else
            {
                log.debugf("Ignored domain operation as old or already processed: %d", oper.getId());
            }
        }
        finally
        {
            m_swmLock.unlock();
        }
    }

    /**
     * A manager that has not yet initiated the switchover is just disconnected through the
     * controller. An initiated one is completed and then cancelled, so it finishes and is dropped
     * at once.
     */
    private void cleanupAndDisconnect(SwitchoverManager mgr)
    {
        unsubscribeSwStateListener();
        if (!mgr.isInitiated())
        {
            m_context.getMgrController().disconnectSwitchoverManager(m_domainId);
        }
        else
        {
            //finish & remove it immediately
            mgr.completeSwitchover();
            mgr.cancelSwitchover();
        }
    }

    private HaState getHaState()
    {
        // The SI name is derived from the domain id, so the lookup finds the assignment of this
        // domain's SI on this processor's unit.
        SiAssignment a = m_context.getSiManager().getAssignment(m_suName, HaUtils.getServiceInstanceFromDomainId(m_domainId));
        if (a == null)
        {
            // A missing assignment counts as QUIESCED, which mgrSchedule takes to mean this host
            // must start a maintenance switchover manager.
            return HaState.QUIESCED;
        }
        else
        {
            return a.getHaState();
        }
    }

    private void mgrCancelled(String operationId)
    {
        // A null id makes recordMgrState fall back to m_lastMgrOpId.
        recordMgrState(MgrState.SW_CANCELLED, operationId);
    }


    /**
     * Switchover-related state. These are volatile because some readers, such as
     * mgrCompleteByFailover, the timer tasks, requestDbReplPos and the ev* actions, read them
     * without m_swmLock.
     */
    private volatile SwitchoverManager m_switchoverManager = null;
    /**
     * Set together with m_switchoverManager in mgrSchedule and cleared together in mgrUnsubscribe.
     * Incoming datacenter replies are matched against it.
     */
    private volatile String m_scheduleRequestId = null;
    /**
     * Fallback operation id for stored state events. mgrUnsubscribe does not clear it, so records
     * after unsubscription still carry the last id.
     */
    private volatile String m_lastMgrOpId = null;
    /**
     * Null until a schedule. After mgrSchedule it is at least 3 and sets the DB wait and failover
     * timeouts.
     */
    private volatile Integer m_maxSwitchoverTimeMins = null;
    /**
     * Remote host from the schedule request. A reply counts for the maintenance case only if sent
     * from this host, and position requests are addressed to it.
     */
    private volatile String m_remoteHostName = null;
    /**
     * True while a DB replication wait timer is armed. Both branches of dataCenterNotification
     * require it, and evWaitDbReplComplete clears it.
     */
    private volatile boolean m_dataSync = false;
    /**
     * Target replication position, compared in the wait callbacks. A null value makes every met or
     * timeout report count as stale.
     */
    private volatile DbReplicationPos m_dbPosToWait = null;
    /**
     * Milliseconds when the ACTIVE-side wait started, or -1 when no measured wait is running.
     */
    private volatile long m_dbPosToWaitStart = -1;
    /**
     * Last measured wait in milliseconds: -1 before any wait completes, 0 when a wait completed
     * without a start time. Only positive values change the graceful timeout.
     */
    private volatile long m_lastDbReplDelayMs = -1;

    /**
     * Returns true only if a manager was subscribed. The fields are reset while m_swmLock is held,
     * so other holders never see a half-cleared subscription. m_lastMgrOpId, m_lastDbReplDelayMs
     * and the timers are left as they are.
     */
    boolean mgrUnsubscribe()
    {
        m_swmLock.lock();
        try
        {
            if (m_switchoverManager == null)
            {
                return false;
            }
            else
            {
                log.debug("unsubscribing from MaintenanceSwitchoverManager");
                m_switchoverManager.removeResourceListener(this);
                m_switchoverManager.removeSwitchoverListener(this);
                /*This has to be reset before we release lock for consistency*/
                m_switchoverManager = null;
                m_scheduleRequestId = null;
                m_maxSwitchoverTimeMins = null;
                m_remoteHostName = null;
                m_dbPosToWait = null;
                m_dataSync = false;
                return true;
            }
        }
        finally
        {
            m_swmLock.unlock();
        }
    }

    /**
     * Only the CORE unit stops the domain's switchover manager; other units leave it to the
     * controller's owner.
     */
    private void stopSwManager()
    {
        if (HostRole.CORE.getDbName().equals(m_suName))
        {
            m_context.getMgrController().stopSwitchoverManager(m_domainId);
        }
    }

    @Override
    public MgrReplyType mgrSchedule(MgrRequestValue request, HaParticipation part)
    {
        // The whole check-and-subscribe runs under m_swmLock, so two concurrent schedules cannot
        // both pass the null check.
        m_swmLock.lock();
        try
        {
            if (m_switchoverManager != null)
            {
                log.error("Switchover is already in pgrogress");
                return MgrReplyType.ERROR_ALREADY_SCHEDULED;
            }
            // Choice by this SI's HA state. QUIESCED (including no assignment) starts a
            // maintenance manager towards the request's remote host. ACTIVE joins the controller's
            // existing manager. Any other state leaves the field null and ends in
            // ERROR_IN_CONFIGURATION.
            HaState haState = getHaState();
            if (HaState.QUIESCED.equals(haState))
            {
                // Refuses to start a second manager for the domain when the controller already has
                // one running.
                if (m_context.getMgrController().isSwitchoverManagerStarted(m_domainId))
                {
                    log.error("Switchover manager is already started on MM host");
                    return MgrReplyType.ERROR_RUNTIME_ERROR;
                }
                m_switchoverManager = m_context.getMgrController().startMaintenanceSwitchoverManager(m_domainId, request.getRemoteHostName());
            }
            else if (HaState.ACTIVE.equals(haState))
            {
                m_switchoverManager = m_context.getMgrController().getMgrSwitchoverManager(m_domainId);
                // The field is cleared again before returning, so a refused request leaves no
                // subscription behind. Migration info of any other type lets the schedule go on.
                MigrInfo info = m_switchoverManager.getMigrInfo();
                if (info != null)
                {
                    if (info.getType() == DomainMigrationMsg.MigrationType.LOCAL_MIGRATION)
                    {
                        m_switchoverManager = null;
                        return MgrReplyType.ERROR_LM_ALREADY_SCHEDULED;
                    }
                    else if (info.getType() == DomainMigrationMsg.MigrationType.MM_MIGRATION)
                    {
                        m_switchoverManager = null;
                        return MgrReplyType.ERROR_MM_ALREADY_SCHEDULED;
                    }
                }
            }
            if (m_switchoverManager == null)
            {
                log.debug("Could not schedule  " + haState);
                return MgrReplyType.ERROR_IN_CONFIGURATION;
            }
            else
            {
                // Timeouts under 3 minutes are raised to 3: a request of 1 becomes 3, while 5
                // stays 5.
                m_maxSwitchoverTimeMins = request.getMaxSwitchoverTimeMins();
                // enforce minimal switchover timeout of 3 minutes
                if (m_maxSwitchoverTimeMins < 3)
                {
                    log.info("Got MGR switchover timeout of " + m_maxSwitchoverTimeMins + ". Due to DE4236 increasing to 3 minutes");
                    m_maxSwitchoverTimeMins = 3;
                }
                m_scheduleRequestId = request.getOperationId();
                m_remoteHostName = request.getRemoteHostName();
                // The return value of addSwitchoverListener decides both how participation maps to
                // the completion operation below and whether HandleConnectResult itself schedules
                // the switchover or later stops the manager.
                boolean isMM = m_switchoverManager.addSwitchoverListener(this);
                m_switchoverManager.addResourceListener(this, ResourceType.DOMAIN);
                if (isMM)
                {
                    // Worked mapping: when isMM is true, PRIMARY gives DOMAIN_FAILOVER_TO_PRIMARY
                    // and BACKUP gives TO_BACKUP. When isMM is false it is reversed: BACKUP gives
                    // TO_PRIMARY and PRIMARY gives TO_BACKUP.
                    completeByFailoverOp = part.equals(HaParticipation.PRIMARY)
                            ? OperationType.DOMAIN_FAILOVER_TO_PRIMARY
                            : OperationType.DOMAIN_FAILOVER_TO_BACKUP;
                }
                else
                {
                    completeByFailoverOp = part.equals(HaParticipation.BACKUP)
                            ? OperationType.DOMAIN_FAILOVER_TO_PRIMARY
                            : OperationType.DOMAIN_FAILOVER_TO_BACKUP;
                }
                // The id becomes current before the async connect, so the SW_CONNECTING and later
                // records made without an explicit id carry it.
                m_lastMgrOpId = m_scheduleRequestId;
                // Returns at once, since connecting happens on the executor. A SCHEDULE reply
                // means the request was accepted, not that the hosts are connected.
                waitForConnectAndSchedule(isMM, m_switchoverManager, m_scheduleRequestId, request.getAnnouncementSec(), m_maxSwitchoverTimeMins);
            }
        }
        finally
        {
            m_swmLock.unlock();
        }
        return MgrReplyType.SCHEDULE;
    }

    @Override
    public MgrReplyType mgrForceComplete()
    {
        m_swmLock.lock();
        try
        {
            // The Throwable only captures the caller's stack in the debug log.
            if (m_switchoverManager == null)
            {
                log.debug("mgrForceComplete: switchoverManager is null", new Throwable());
                return MgrReplyType.ERROR_NOT_SCHEDULED;
            }
            // Only asks the manager to complete. Unsubscribing happens later in
            // onSwitchoverCompleted.
            m_switchoverManager.completeSwitchover();
        }
        finally
        {
            m_swmLock.unlock();
        }
        return MgrReplyType.FORCE_COMPLETE;
    }

    @Override
    public MgrReplyType mgrCancel(MgrRequestValue request)
    {
        m_swmLock.lock();
        try
        {
            // Even without a schedule the cancel is recorded, using the request's id, before
            // replying ERROR_NOT_SCHEDULED.
            if (m_switchoverManager == null)
            {
                mgrCancelled(request.getOperationId());
                return MgrReplyType.ERROR_NOT_SCHEDULED;
            }
            // Before initiation, cancelling is local: unsubscribe, and stop the manager if this SI
            // is quiesced, the case where mgrSchedule started it. After initiation only the
            // manager is told; the local reset is done by onSwitchoverCanceled.
            if (!m_switchoverManager.isInitiated())
            {
                mgrUnsubscribe();
                if (HaState.QUIESCED.equals(getHaState()))
                {
                    stopSwManager();
                }
            }
            else
            {
                m_switchoverManager.cancelSwitchover();
            }
        }
        finally
        {
            m_swmLock.unlock();
        }
        return MgrReplyType.CANCEL;
    }

    @Override
    public MgrReplyType mgrCompleteByFailover()
    {
        // Reads the field without m_swmLock, so a concurrent unsubscribe can pass this check.
        if (m_switchoverManager == null)
        {
            return MgrReplyType.ERROR_NOT_SCHEDULED;
        }
        HashSet<Long> domains = new HashSet<>();
        domains.add(m_domainId);
        // Creates an HA operation of the type chosen in mgrSchedule for this domain only, with
        // timeout 0 and the schedule id as the related operation.
        String res = HaUtils.errs2str(m_context.getDomainHaOpCreator().createProcessDomainHaOperation(
                domains, completeByFailoverOp, ReasonOperand.SAT_MGR_COMPLETE_BY_FAILOVER, 0L, m_scheduleRequestId));
        // Success is known only by exact text match with the joined error string from errs2str;
        // any other text means failure.
        if ("Operation completed successfully".equals(res))
        {
            return MgrReplyType.COMPLETE_BY_FAILOVER;
        }
        log.error("Problems creating HA opeartion for Complete By Failover: " + res);
        return MgrReplyType.ERROR_OTHER;
    }

    @Override
    public void dataCenterNotification(SuSiHaStateMsg msg)
    {
        // Only messages for this unit and this domain's SI that carry a replication position go
        // on.
        if (!getServiceUnitName().equals(msg.getServiceUnit())
                || !m_domainId.equals(HaUtils.getDomainIdFromSiName(msg.getServiceInstance()))
                || msg.getDbReplicationPos() == null
                )
        {
            return;
        }
        boolean developerSystem = false;
        // When this system property is true, invalid positions are accepted and the quiesced
        // branch completes the wait at once instead of waiting.
        if (PropUtil.getSystemPropertyBoolean("com.syratec.ha.allowInvalidDbPos", false))
        {
            log.debug("Property com.syratec.ha.allowInvalidDbPos is set, simulating WAIT_DB_REPL_COMPLETE");
            developerSystem = true;
        }
        if (!msg.getDbReplicationPos().isValid() && !developerSystem)
        {
            log.error("Ignored invalid DB replication position " + msg.getDbReplicationPos());
            return;
        }
        boolean processMaintenance = false;
        boolean dataSync = false;
        m_swmLock.lock();
        try
        {
            // Snapshot taken under m_swmLock and used after the lock is released.
            // processMaintenance is true only for a reply to the current schedule from its remote
            // host.
            processMaintenance = m_switchoverManager != null // connected
                    && m_scheduleRequestId.equals(msg.getReqId()) // current operation
                    && m_remoteHostName.equals(msg.getSrcHostName()); //sent from remote host
            dataSync = m_dataSync;
        }
        finally
        {
            m_swmLock.unlock();
        }
        if (log.isDebugEnabled())
        {
            log.debug("Received data center notification " + msg + ", processMaintenance=" + processMaintenance + ", dataSync=" + dataSync + ", developerSystem=" + developerSystem);
        }
        /*First handle notification
        from remote datacenter: wait for position.
        */
        if (!processMaintenance && dataSync && HaState.QUIESCED.equals(msg.getHaState()))
        {
            // Quiesced peer state while a sync is running but not as a maintenance reply. The
            // position given by the peer replaces any earlier target.
            if (m_dbPosToWait != null)
            {
                log.debug("QUIESCED m_dbPosToWait already set to " + m_dbPosToWait);
            }
            m_dbPosToWait = msg.getDbReplicationPos();
            // m_operationTimes comes from the last stored HA operation, so one of the evDomain*
            // actions must have run first.
            long timeoutSec = m_operationTimes.getDbReplicationWaitTimeoutSec();
            // With a zero or negative timeout, or the property set, the wait is completed right
            // away without asking the replication waiter.
            if (developerSystem || timeoutSec <= 0)
            {
                HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null); // no waiting for db replication on developer system
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Waiting for QUIESCED replication position " + m_dbPosToWait + " with timeout " + timeoutSec);
                }
                // Asynchronous. The outcome arrives in dbReplicationPositionMet or
                // dbReplicationPositionWaitTimeout, which accept it only if it matches
                // m_dbPosToWait.
                m_context.getDbReplicationWaiter().waitForPosition(this, m_dbPosToWait, timeoutSec);
            }
        }
        /* Handle notifications of the scheduled maintenance: wait for position
        */
        if (processMaintenance && dataSync && HaState.ACTIVE.equals(msg.getHaState()))
        {
            // Maintenance reply from the remote active side. It stops the periodic position
            // requests and starts a wait for the reported position.
            boolean waitForReplication = false;
            long replDelay = 0;
            // The answer has arrived, so the periodic requests started in evRequestDbPos are
            // stopped and the field cleared.
            if (m_dbReplPosRequestTimer != null)
            {
                /* cleanup self-request timer
                 */
                m_dbReplPosRequestTimer.cancel();
                m_dbReplPosRequestTimer = null;
            }
            try
            {
                // Per the log text the delay is in seconds. If reading it fails, replDelay stays
                // 0.
                replDelay = m_context.getDbReplicationWaiter().getDomainReplicationDelay(m_domainId);
                log.debug("Current reported replication delay is " + replDelay + " sec.");
            }
            catch (Exception e)
            {
                log.error("Failed to obtain DB replication delay.", e);
            }
            // Normally a wait is always considered. With the property set, it is considered only
            // if a positive delay is reported, for example 2 sec.
            if (!developerSystem || replDelay > 0)
            {
                /* Call waitForPosition only if needed
                 */
                if (m_dbPosToWait != null)
                {
                    // A wait is already running, so no second wait is started and the complete
                    // event is not sent here.
                    log.warn("ACTIVE m_dbPosToWait already set to " + m_dbPosToWait);
                    waitForReplication = true; // already set
                }
                else if (msg.getDbReplicationPos().isValid())
                {
                    m_dbPosToWait = msg.getDbReplicationPos();
                    // Default milliseconds divided by 1000, for example 300000 gives 300 sec. The
                    // schedule timeout overrides it, for example 5 minutes gives 300 sec.
                    long timeoutSec = m_context.globalConf.getDefaultBdcSwitchoverTimeoutMs() / 1000;
                    if (m_maxSwitchoverTimeMins != null)
                    {
                        timeoutSec = m_maxSwitchoverTimeMins * 60;
                    }
                    if (log.isDebugEnabled())
                    {
                        log.debug("Waiting for ACTIVE replication position " + m_dbPosToWait + " with timeout " + timeoutSec);
                    }
                    m_context.getDbReplicationWaiter().waitForPosition(this, m_dbPosToWait, timeoutSec);
                    // The start time lets evWaitDbReplComplete measure how long replication took.
                    m_dbPosToWaitStart= System.currentTimeMillis();
                    waitForReplication = true;
                }
                else
                {
                    log.error("Received invalid DB replication position " + msg.getDbReplicationPos() + " Continue without DB synchronization.");
                }
            }

            // Nothing to wait for, because the position was invalid or the property case had no
            // delay, so the sync ends at once.
            if (!waitForReplication)
            {
                HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
            }
        }

    }

    // si listener methods
    @Override
    public void siRemoved(SiAssignment si)
    {
        // Acts only on the SI this processor holds. It drops the switchover subscription, stops
        // the manager on the CORE unit, forgets the SI and sends SI_REMOVED.
        if (m_si == null)
        {
            log.error("siRemoved came before SI assignment.");
        }
        else if (!m_si.equals(si))
        {
            log.error("SI " + si + " not found for this domain.");
        }
        else
        {
            mgrUnsubscribe();
            stopSwManager();
            m_si = null;
            HaUtils.sendEvent(m_sm, EV_SI_REMOVED, null);
        }
    }

    @Override
    public void siActivated(SiAssignment si)
    {
        // Ignores activations of other SIs or ones arriving before this processor holds an SI
        // reference.
        if (m_si == null)
        {
            log.error("siActivated came before SI assignment.");
        }
        else if (!m_si.equals(si))
        {
            log.error("SI " + si + " not found for this domain.");
        }
        else
        {
            // Defaults to enabled, so an empty configuration still leads to the quiesced-state
            // broadcast below after logging.
            Boolean domainHaEnabled = true;
            try
            {
                domainHaEnabled = m_config.isBdcEnabled();
            }
            catch (HaEmptyConfigException e)
            {
                log.error("Inconsistent configuration", e);
            }
            if (domainHaEnabled)
            {
                // Only the CORE unit sends its SI's HA state and current DB position to all
                // datacenters and hosts. Sending runs on the executor so the callback is not
                // blocked by network I/O.
                if (HostRole.CORE.getDbName().equals(m_suName))
                {
                    m_context.getExecutor().execute(new LoggingRunnable(log)
                    {
                        @Override
                        public void runLogged() throws Exception
                        {
                            setErrorLogMessage("Failed to notify remote DC  about quiesced SI " + si);
                            SuSiHaStateMsg msg = new SuSiHaStateMsg(si.getServiceUnitName(), si.getServiceInstanceName(), si.getHaState(),
                                    DbReplicationPos.getCurrent(HaUtils.getDomainIdFromSiName(si.getServiceInstanceName())), m_context.thisHostName,
                                    null);
                            HaUtils.sendDCComMessage(log, DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL,
                                    msg, m_context.getExecutor());
                        }
                    });
                }
            }
            // Sent whether or not HA is enabled for the domain.
            HaUtils.sendEvent(m_sm, EV_SI_ACTIVATED, null);
        }
    }

    private void updateConfig(HaDomainConfig conf)
    {
        // Taking m_smLock means the config is never swapped in the middle of a state machine run.
        m_smLock.lock();
        try
        {
            m_config = conf;
        }
        finally
        {
            m_smLock.unlock();
        }
    }

    /**
     * Rereads config from the database. On a RuntimeException it logs and keeps the previous
     * m_config.
     */
    private void syncWithCurrentConfig()
    {
        log.debug("syncWithCurrentConfig requested");
        HaDomainConfig conf = null;
        try
        {
            conf = HaUtils.getConfigForDomain(m_context, m_domain);
        }
        catch (RuntimeException e)
        {
            log.error("Couldn't read configuration for domain " + m_domainId, e);
        }
        if (conf != null)
        {
            updateConfig(conf);
        }
    }

    @Override
    public void syncWithDB(HaDomainConfig cfg)
    {
        // Replaces the config and then replays the latest stored HA operation through the state
        // machine.
        log.debug("syncWithDB requested");
        updateConfig(cfg);
        processLatestHaOperation();
    }

    private void processLatestHaOperation()
    {
        // With no stored operation, participation alone decides: PRIMARY means the domain runs
        // here, BACKUP means it does not, and NONE throws.
        HAOperationReadValue latestOperation = m_config.getLatestOperation();
        if (latestOperation == null)
        {
            log.debug("No HA operation for domain " + m_domainId);
            HaParticipation part = m_config.getHaParticipation();
            switch (part)
            {
                case PRIMARY:
                    HaUtils.sendEvent(m_sm, EV_NON_GR_DOMAIN_TO_HERE, null);
                    break;
                case BACKUP:
                    HaUtils.sendEvent(m_sm, EV_NON_GR_DOMAIN_NOT_HERE, null);
                    break;
                case NONE:
                    throw new HaRuntimeException("Inconsistent configuration for domain");
                default:
                    throw new HaRuntimeException("Unsupported enum value " + part);
            }
            return;
        }
        try
        {
            log.debug("Found latest operation " + latestOperation.getId());
            // With HA enabled, the latest operation is replayed like in haOperation, using the
            // same duplicate filter but without manager cleanup or listener subscription.
            if (m_config.isBdcEnabled())
            {
                if (!HaUtils.isHaOperationSameOrCausedByOrEarlierThen(latestOperation, m_lastDomainHaOperation))
                {
                    HaUtils.sendEvent(m_sm, operationToEvent(latestOperation.getType(), m_config), latestOperation);
                }
            }
            else
            {
                // Without HA, the operation's target side is compared with this participation. An
                // unknown target counts as primary, so a PRIMARY participant gets
                // NON_GR_DOMAIN_TO_HERE and any other participation gets NOT_HERE.
                DeploymentTarget direction = OperationType.getSwitchoverDirection(latestOperation.getType());
                HaParticipation part = m_config.getHaParticipation();
                switch (direction)
                {
                    case UNKNOWN_DEPLOYMENT_TARGET:
                    case PRIMARY:
                        if (HaParticipation.PRIMARY.equals(part))
                        {
                            HaUtils.sendEvent(m_sm, EV_NON_GR_DOMAIN_TO_HERE, null);
                        }
                        else
                        {
                            HaUtils.sendEvent(m_sm, EV_NON_GR_DOMAIN_NOT_HERE, null);
                        }
                        break;
                    case BACKUP:
                        if (HaParticipation.BACKUP.equals(part))
                        {
                            HaUtils.sendEvent(m_sm, EV_NON_GR_DOMAIN_TO_HERE, null);
                        }
                        else
                        {
                            HaUtils.sendEvent(m_sm, EV_NON_GR_DOMAIN_NOT_HERE, null);
                        }
                        break;
                    default:
                        log.error("Unexpected DeploymentTarget " + direction);
                        break;
                }
            }
        }
        catch (EJBException e)
        {
            // Read or config failures are only logged; no event is sent for this call.
            log.error("Failed to read HA operation for domain " + m_domainId, e);
        }
        catch (HaEmptyConfigException e)
        {
            log.error("Domain HA configuration is empty.", e);
        }
    }

    public void evStart(SM owner, Object appData)
    {
        // Stores the config delivered with the START event without taking m_smLock.
        m_config = (HaDomainConfig) appData;
    }


    public void evLoadLatestHaOp(SM owner)
    {
        // Runs on the executor, so the database read and the events it sends happen outside the
        // current state machine action.
        m_context.getExecutor().execute(new LoggingRunnable(log)
        {
            @Override
            public void runLogged() throws Exception
            {
                setErrorLogMessage("Failed to lookup latest HA operation for domain " + m_domainId);
                processLatestHaOperation();
            }
        });
    }

    /**
     * Maps an operation type and this participation to an event. For example,
     * DOMAIN_SWITCHOVER_TO_BACKUP on a PRIMARY participant gives DOMAIN_FAILOVER_FROM_HERE. A
     * participation other than PRIMARY or BACKUP, or an unlisted type, leaves
     * UNKNOWN_HA_OPERATION.
     */
    private static String operationToEvent(OperationType type, HaDomainConfig config)
    {
        String event = EV_UNKNOWN_HA_OPERATION;
        HaParticipation part = config.getHaParticipation();
        switch (type)
        {
            // Switchover and backup-group operations map to the same failover events as plain
            // failovers.
            case DOMAIN_FAILOVER_TO_PRIMARY:
            case DOMAIN_SWITCHOVER_TO_PRIMARY:
            case BACKUP_GROUP_SWITCHOVER_TO_PRIMARY:
                if (HaParticipation.BACKUP.equals(part))
                {
                    event = EV_DOMAIN_FAILOVER_FROM_HERE;
                }
                else if (HaParticipation.PRIMARY.equals(part))
                {
                    event = EV_DOMAIN_FAILOVER_TO_HERE;
                }
                break;
            case DOMAIN_FAILOVER_TO_BACKUP:
            case DOMAIN_SWITCHOVER_TO_BACKUP:
            case BACKUP_GROUP_SWITCHOVER_TO_BACKUP:
                if (HaParticipation.BACKUP.equals(part))
                {
                    event = EV_DOMAIN_FAILOVER_TO_HERE;
                }
                else if (HaParticipation.PRIMARY.equals(part))
                {
                    event = EV_DOMAIN_FAILOVER_FROM_HERE;
                }
                break;
            case DOMAIN_GRACEFUL_TO_PRIMARY:
                if (HaParticipation.BACKUP.equals(part))
                {
                    event = EV_DOMAIN_GRACEFUL_FROM_HERE;
                }
                else if (HaParticipation.PRIMARY.equals(part))
                {
                    event = EV_DOMAIN_GRACEFUL_TO_HERE;
                }
                break;
            case DOMAIN_GRACEFUL_TO_BACKUP:
                if (HaParticipation.BACKUP.equals(part))
                {
                    event = EV_DOMAIN_GRACEFUL_TO_HERE;
                }
                else if (HaParticipation.PRIMARY.equals(part))
                {
                    event = EV_DOMAIN_GRACEFUL_FROM_HERE;
                }
                break;
            case UNKNOWN_HA_OPERATION_TYPE:
                event = EV_UNKNOWN_HA_OPERATION;
                break;
            default:
                event = EV_UNKNOWN_HA_OPERATION;
                break;
        }
        return event;
    }

    public void evAddSiToSu(SM owner)
    {
        // The SI is requested only when the configuration lists this unit among its host roles.
        if (m_config.getHostRoleNames().contains(m_suName)) // only for expected hostId-su pair
        {
            if (log.isDebugEnabled())
            {
                log.debug("Adding domain " + m_domainId + ", host=" + m_context.thisHostId + ", su=" + m_suName);
            }
            queueSiRequest(SiRequest.ASSIGN);
        }
        else if (log.isDebugEnabled())
        {
            log.debug("Ignored adding SI because not configured here domain " + m_domainId + ", dh=" + m_context.thisHostId + ", su=" + m_suName);
        }

    }

    public void evRemoveSiFromSu(SM owner)
    {
        // Queued like an assign, so a REMOVE waits until any earlier request has been completed.
        queueSiRequest(SiRequest.REMOVE);
    }

    public void evSendDbPos(SM owner)
    {
        // The HA state is worked out on the calling thread: from the held SI first, then from the
        // manager's assignment, else QUIESCED. Only the sending runs on the executor.
        final Long domainId = m_domainId;
        final String suName = m_suName;
        final HaState haState;
        if (m_si != null)
        {
            haState = m_si.getHaState();
        }
        else
        {
            SiAssignment si = m_context.getSiManager().getAssignment(m_suName, HaUtils.getServiceInstanceFromDomainId(domainId));
            if (si == null)
            {
                haState = HaState.QUIESCED;
            }
            else
            {
                haState = si.getHaState();
            }
        }
        m_context.getExecutor().execute(new LoggingRunnable(log)
        {
            @Override
            public void runLogged() throws Exception
            {
                setErrorLogMessage("Failed to send DB position for domain " + domainId);
                SuSiHaStateMsg msg = new SuSiHaStateMsg(suName, HaUtils.getServiceInstanceFromDomainId(domainId.longValue()), haState,
                        DbReplicationPos.getCurrent(domainId), m_context.thisHostName,
                        null);
                HaUtils.sendDCComMessage(log, DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL,
                        msg, m_context.getExecutor());
            }

        });
    }

    // listener methods
    public void evMSW_acceptResourceDomain(SM owner)
    {
        // Accepts the domain resource and records work migration only while a manager is
        // subscribed; otherwise it does nothing.
        if (m_switchoverManager != null)
        {
            m_switchoverManager.acceptResource(ResourceType.DOMAIN, m_domainId);
            recordMgrState(MgrState.SW_WORK_MIGRATION);
        }
    }

    /**
     * Starts as an empty config, so calls such as isBdcEnabled can throw HaEmptyConfigException
     * until start, evStart or updateConfig replaces it.
     */
    private volatile HaDomainConfig m_config = new HaDomainConfig();
    /**
     * Set once in the constructor. Package-private so the inner listener and handler classes can
     * use it.
     */
    final HaContext m_context;
    final Logger log;

    public void evGenerateGracefulToHere(SM owner)
    {
        // PRIMARY asks for graceful to primary and BACKUP for graceful to backup; any other
        // participation is only logged.
        HaParticipation part = m_config.getHaParticipation();
        switch (part)
        {
            case PRIMARY:
                generateGraceful(OperationType.DOMAIN_GRACEFUL_TO_PRIMARY);
                break;
            case BACKUP:
                generateGraceful(OperationType.DOMAIN_GRACEFUL_TO_BACKUP);
                break;
            default:
                log.debug("Ignored generation of graceful HA operation for participation " + part);
                break;
        }
    }

    /**
     * Runs on the calling thread. Example: with the default timeout and no measured delay, and no
     * schedule, the timeout is 3*60 plus the default seconds. With a measured delay of 4200 ms and
     * a coefficient of 2, the replication part is ceil(2100/1000.0)=3 sec, giving 183 sec.
     */
    private void generateGraceful(OperationType type)
    {
        try
        {
            // take measured replication delay into account if known
            long replTimeoutSec = m_context.globalConf.getDefaultBdcSwitchoverTimeoutMs() / 1000;
            // Only a positive measured delay from evWaitDbReplComplete replaces the default
            // replication allowance.
            if (m_lastDbReplDelayMs > 0)
                replTimeoutSec = Math.round(Math.ceil(m_lastDbReplDelayMs / m_context.globalConf.getDbReplicationWaitCoeff()
                        / 1000.0));
            long maxSwitchoverTimeMins = m_maxSwitchoverTimeMins == null ? 3 :
                    m_maxSwitchoverTimeMins;
            long timeoutSec = maxSwitchoverTimeMins * 60 + replTimeoutSec;
            String res = HaUtils.errs2str(m_context.getDomainHaOpCreator().createProcessDomainHaOperation(
                    new HashSet<>(Arrays.asList(m_domainId)), type, ReasonOperand.MGR_GENERATED, timeoutSec,
                    m_scheduleRequestId));
            if (!"Operation completed successfully".equals(res))
            {
                // Failure is judged by the same exact-text comparison as in mgrCompleteByFailover;
                // errors are only logged.
                log.error("Problems in evGenerateGracefulToPrimary(): " + res);
            }

        }
        catch (Exception e)
        {
            log.error("Problems in evGenerateGracefulToPrimary()", e);
        }
    }

    public void evGenerateFailoverToHere(SM owner)
    {
        // Like evGenerateGracefulToHere, but the operation is created on the executor with a
        // failover type.
        HaParticipation part = m_config.getHaParticipation();
        switch (part)
        {
            case PRIMARY:
                generateFailover(OperationType.DOMAIN_FAILOVER_TO_PRIMARY);
                break;
            case BACKUP:
                generateFailover(OperationType.DOMAIN_FAILOVER_TO_BACKUP);
                break;
            default:
                log.debug("Ignored generation of failover HA operation for participation " + part);
                break;
        }

    }

    private void generateFailover(final OperationType type)
    {
        // Submitted to the executor, so the timeout and schedule id are read when the task runs,
        // not when it is submitted.
        m_context.getExecutor().submit(new LoggingRunnable(log)
        {
            @Override
            public void runLogged() throws Exception
            {
                setErrorLogMessage("Problems in evGenerateGracefulToPrimary().");
                // use effective timeout saved from switchover
                long timeoutSec;
                // The schedule's minutes win, for example 4 gives 240 sec. Without a schedule the
                // default milliseconds are divided by 1000.
                if (m_maxSwitchoverTimeMins != null)
                {
                    timeoutSec = m_maxSwitchoverTimeMins * 60;
                }
                else
                {
                    timeoutSec = m_context.globalConf.getDefaultBdcSwitchoverTimeoutMs() / 1000;
                    log.error("m_maxSwitchoverTimeMins is not set, using " + timeoutSec);
                }
                String res = HaUtils.errs2str(m_context.getDomainHaOpCreator().createProcessDomainHaOperation(
                        new HashSet<>(Arrays.asList(m_domainId)), type, ReasonOperand.MGR_GENERATED, timeoutSec
                        , m_scheduleRequestId));
                if (!"Operation completed successfully".equals(res))
                {
                    log.error("Problems in evGenerateGracefulToPrimary(): " + res);
                }
            }
        });
    }

    public void evStop(SM owner, Object appData)
    {
        // Stopping cancels both replication timers. m_dataSync and m_dbPosToWait are left
        // unchanged.
        cancelDbReplicationTimers();
    }

    public void evSiRemoved(SM owner, Object appData)
    {
        // Completes the REMOVE at the head of the SI queue and starts the next queued request.
        completeSiRequest(SiRequest.REMOVE);
    }

    public void evWaitDbReplComplete(SM owner, Object appData)
    {
        /* cleanup all timers
         */
        m_dbPosToWait = null;
        // Measures replication time from the ACTIVE-wait start: a start at T that ends at T+4200
        // gives 4200 ms. Without a start (-1) it is 0, which generateGraceful ignores.
        m_lastDbReplDelayMs= m_dbPosToWaitStart>0? System.currentTimeMillis()-m_dbPosToWaitStart:0;
        cancelDbReplicationTimers();
        if (m_dbPosToWaitStart>0)
            log.debug("Measured DB replication delay is "+m_lastDbReplDelayMs+" ms.");
        m_dbPosToWaitStart= -1;
        // DATA_SYNC_COMPLETED is recorded only if a sync timer set m_dataSync, so repeated
        // complete events record it once.
        if (m_dataSync)
        {
            m_dataSync = false;
            recordMgrState(MgrState.DATA_SYNC_COMPLETED);
        }
    }

    public void evSiActivated(SM owner, Object appData)
    {
        completeSiRequest(SiRequest.ASSIGN);
    }

    /**
     * No body. The MSW_* events sent by the listener callbacks below need no work in this class.
     */
    public void evMSW_onReadyToSwitchover(SM owner, Object appData)
    {
    }

    public void evMSW_onResourceMovedInDomain(SM owner, Object appData)
    {
    }

    public void evMSW_addResourceDomain(SM owner)
    {
    }

    public void evMSW_onSwitchoverStarted(SM owner, Object appData)
    {
    }

    public void evMSW_onSwitchoverCompleted(SM owner, Object appData)
    {

    }

    public void evMSW_onMaintenanceHostDisconnected(SM owner, Object appData)
    {

    }

    /**
     * No body; unknown operations are not stored, so they do not move the duplicate filter.
     */
    public void evUnknownHaOperation(SM owner, Object appData)
    {
    }

    /*Following HA operations are saved to be used in later states*/
    public void evDomainFailoverFromHere(SM owner, Object appData)
    {
        // The stored operation feeds the duplicate filter in haOperation and
        // processLatestHaOperation. The OperationTimes built from it give the DB wait timeout used
        // by evStartFailoverTimer and the quiesced branch of dataCenterNotification. The following
        // handlers repeat this for their own events.
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }

    public void evDomainFailoverToHere(SM owner, Object appData)
    {
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }

    public void evDomainGracefulFromHere(SM owner, Object appData)
    {
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }

    public void evDomainGracefulToHere(SM owner, Object appData)
    {
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }

    public void evDomainSwitchoverFromHere(SM owner, Object appData)
    {
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }

    public void evBackupGroupSwitchoverFromHere(SM owner, Object appData)
    {
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }

    public void evDomainSwitchoverToHere(SM owner, Object appData)
    {
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }

    public void evBackupGroupSwitchoverToHere(SM owner, Object appData)
    {
        m_lastDomainHaOperation = (HAOperationReadValue) appData;
        m_operationTimes = new OperationTimes(m_lastDomainHaOperation, m_context.globalConf);
    }


    /**
     * Null until the first operation is stored; it is replaced, never cleared.
     */
    private volatile HAOperationReadValue m_lastDomainHaOperation = null;


    /**
     * The SI held by this processor. It is set by the assign and remove paths and cleared by
     * siRemoved; siRemoved and siActivated compare incoming SIs with it.
     */
    private volatile SiAssignment m_si = null;


    /**
     * Must have been set by an evDomain* action before evStartFailoverTimer or the quiesced branch
     * of dataCenterNotification uses it.
     */
    private volatile OperationTimes m_operationTimes = null;

    /**
     * One-shot timer that ends a DB sync when it fires; it is cancelled and cleared by
     * cancelDbReplicationTimers.
     */
    private volatile TimerTask m_dbReplicationTimeoutTimer = null;
    /**
     * Periodic position request timer from evRequestDbPos. It is cancelled on the first
     * maintenance reply or by cancelDbReplicationTimers.
     */
    private volatile TimerTask m_dbReplPosRequestTimer = null;

    public void evStartFailoverTimer(SM owner)
    {
        // A zero or negative wait timeout means no DB sync is needed, and the wait completes at
        // once without setting m_dataSync.
        long timeoutSec = m_operationTimes.getDbReplicationWaitTimeoutSec();
        if (timeoutSec <= 0)  // no DB replication waiting for this operation
        {
            log.debug("Operation timeouts passed, sending DB wait complete.");
            m_dbPosToWait = null;
            HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
        }
        else // start timeout for this operation
        {
            m_dataSync = true;
            // The timer thread only hands off to the executor, so the shared java.util.Timer
            // thread is not held up by the notification and event work.
            m_dbReplicationTimeoutTimer = new TimerTask()
            {
                @Override
                public void run()
                {
                    m_context.getExecutor().execute(new LoggingRunnable(log)
                    {

                        @Override
                        public void runLogged() throws Exception
                        {
                            setErrorLogMessage("Problem triggering failover timer");
                            String message = "Failover timer timeout.";
                            log.warn(message);
                            // The batch service, when present, gets an error message before the
                            // sync is forced to complete.
                            m_context.getServiceUtil().getOptionalBatchService()
                                    .ifPresent(b -> b.sendErrorMessage(
                                            new HaNotificationMsg(m_domainId, message)));
                            HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
                        }
                    });

                }
            };
            // Seconds are turned into milliseconds, for example 120 gives 120000.
            m_context.getTimer().schedule(m_dbReplicationTimeoutTimer, timeoutSec * 1000);
            log.debug("Scheduled failover timer for " + timeoutSec + " sec.");
            recordMgrState(MgrState.DATA_SYNC_STARTED);
        }
    }

    public void evStartMgrDbReplTimer(SM owner)
    {
        // m_dataSync is set before the timer, so an early datacenter reply already sees an active
        // sync.
        m_dataSync = true;
        // use effective timeout saved from MGR schedule
        long timeoutSec;
        if (m_maxSwitchoverTimeMins != null)
        {
            // Example: a schedule of 3 minutes gives 180 sec, so the timer fires after 180000 ms
            // unless the wait completes first.
            timeoutSec = m_maxSwitchoverTimeMins * 60;
        }
        else
        {
            timeoutSec = m_context.globalConf.getDefaultBdcSwitchoverTimeoutMs() / 1000;
            log.error("m_maxSwitchoverTimeMins is not set, using " + timeoutSec);
        }
        m_dbReplicationTimeoutTimer = new TimerTask()
        {
            @Override
            public void run()
            {
                m_context.getExecutor().execute(new LoggingRunnable(log)
                {
                    @Override
                    public void runLogged() throws Exception
                    {
                        setErrorLogMessage("Problem triggering graceful DB replication timer");
                        String message = "Graceful DB replication timer timeout.";
                        log.warn(message);
                        m_context.getServiceUtil().getOptionalBatchService()
                                .ifPresent(b -> b.sendErrorMessage(
                                        new HaNotificationMsg(m_domainId, message)));
                        HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
                    }
                });

            }
        };
        m_context.getTimer().schedule(m_dbReplicationTimeoutTimer, timeoutSec * 1000);
        log.debug("Scheduled graceful DB replication wait timer for " + timeoutSec + " sec.");
        recordMgrState(MgrState.DATA_SYNC_STARTED);
    }

    void triggerDbReplicationTimeoutTimer()
    {
        // Runs the timer body on the calling thread right away. The scheduled task is not
        // cancelled here, and m_dbReplicationTimeoutTimer must be non-null.
        m_dbReplicationTimeoutTimer.run();
    }

    public void evRequestDbPos(SM owner)
    {
        // Each tick hands off to the executor, and requestDbReplPos hands off once more before
        // sending.
        m_dbReplPosRequestTimer = new TimerTask()
        {
            @Override
            public void run()
            {
                m_context.getExecutor().execute(new LoggingRunnable(log)
                {
                    @Override
                    public void runLogged() throws Exception
                    {
                        requestDbReplPos();
                    }
                });
            }
        };
        // Delay 0 sends the first request immediately, then one every monitoring period until a
        // reply or cancelDbReplicationTimers stops it.
        m_context.getTimer().schedule(m_dbReplPosRequestTimer, 0, m_context.globalConf.getDatabaseMonitoringPeriodMs()); // 0 is for immediate execution
    }

    public void evNonGrDomainToHere(SM owner, Object appData)
    {
    }

    public void evNonGrDomainNotHere(SM owner, Object appData)
    {
    }

    public void evNotifyStopped(SM owner)
    {
        // The state listener is unsubscribed first. The manager is then told about the stop on the
        // executor, passing this processor.
        unsubscribeSwStateListener();
        m_context.getExecutor().execute(new LoggingRunnable(log)
        {
            @Override
            public void runLogged() throws Exception
            {
                setErrorLogMessage("Failed to notify about stopping " + MgrSiProcessor.this.toString());
                m_context.getMgrSiManager().mgrSiProcessorStopped(MgrSiProcessor.this);
            }
        });
    }

    @Override
    public String toString()
    {
        // Same su.domain pattern as the logger and lock names.
        return getClass().getSimpleName() + "." + m_suName + "." + m_domainId.toString();
    }

    @Override
    public String dumpDebug()
    {
        // Reflection dump of every field, including locks, the state machine holder and the
        // timers.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp)
    {
        if (log.isDebugEnabled()) log.debug("onReadyToSwitchover " + ctx + " ResourcesInfo " + rsp);
        // Callbacks from the switchover manager are turned into MSW_* state machine events with no
        // data.
        HaUtils.sendEvent(m_sm, "MSW_onReadyToSwitchover", null);
    }


    @Override
    public void onSwitchoverAllNotified(SwitchoverContext ctx)
    {
        if (log.isDebugEnabled()) log.debug("onSwitchoverAllNotified " + ctx);
        HaUtils.sendEvent(m_sm, "MSW_onSwitchoverStarted", null);
    }

    @Override
    public ResourceMigrationMode onResourceMovedIn(ResourceType type, Object id)
    {
        if (log.isDebugEnabled()) log.debug("onResourceMovedIn " + type + " object " + id);
        // Only this domain's resource is expected. Anything else is logged, but ASYNC is still
        // returned.
        if (type.equals(ResourceType.DOMAIN) && id.equals(m_domainId))
        {
            HaUtils.sendEvent(m_sm, "MSW_onResourceMovedInDomain", null);
        }
        else
        {
            log.error("Unexpected onResourceMovedIn type=" + type + " id=" + id);
        }
        return ResourceMigrationMode.ASYNC;
    }

    @Override
    public void onResourceMigrated(ResourceType type, Object id)
    {
        if (log.isDebugEnabled()) log.debug("onResourceMigrated " + type + " object " + id);
    }

    @Override
    public void onSwitchoverCompleted(SwitchoverContext ctx)
    {
        if (log.isDebugEnabled()) log.debug("onSwitchoverCompleted " + ctx);
        // The unsubscribe happens under m_swmLock, while the event is sent after the lock is
        // released.
        m_swmLock.lock();
        try
        {
            if (m_switchoverManager != null)
            {
                mgrUnsubscribe();
            }
        }
        finally
        {
            m_swmLock.unlock();
        }
        HaUtils.sendEvent(m_sm, "MSW_onSwitchoverCompleted", null);
    }


    @Override
    public boolean onMaintenanceHostConnected(SwitchoverContext ctx)
    {
        if (log.isDebugEnabled()) log.debug("onMaintenanceHostConnected " + ctx);
        // Every maintenance host connection is accepted.
        return true;
    }

    /**
     * The arguments are copied into the tasks, so later changes to the fields do not affect this
     * connect attempt. The first task records SW_CONNECTING and refreshes config; the connect
     * result is then handled in a second executor task.
     */
    private void waitForConnectAndSchedule(final boolean isMaintenance
            , final SwitchoverManager switchoverManager
            , final String scheduleRequestId
            , final int announcementSec
            , final int maxSwitchoverTimeMins)
    {
        m_context.getExecutor().execute(new LoggingRunnable(log)
        {
            @Override
            public void runLogged() throws Exception
            {
                log.debug("wait for connect");
                setErrorLogMessage("waitForConnectAndSchedule failed");
                recordMgrState(MgrState.SW_CONNECTING, scheduleRequestId);
                syncWithCurrentConfig();
                switchoverManager.runOnConnectResult(result ->
                        m_context.getExecutor().execute(new HandleConnectResult(log, isMaintenance,
                                scheduleRequestId, announcementSec, maxSwitchoverTimeMins, result))
                );
            }
        });

    }

    /**
     * Reacts to one connect result using the schedule values captured when the connect started.
     */
    private class HandleConnectResult extends LoggingRunnable
    {
        private final boolean isMaintenance;
        private final String scheduleRequestId;
        private final int announcementSec;
        private final int maxSwitchoverTimeMins;
        private final SwitchoverManager.WaitForConnectResult result;

        public HandleConnectResult(Logger logger, boolean isMaintenance,
                final String scheduleRequestId, final int announcementSec,
                final int maxSwitchoverTimeMins, SwitchoverManager.WaitForConnectResult result) {
            super(logger);
            this.isMaintenance = isMaintenance;
            this.scheduleRequestId = scheduleRequestId;
            this.announcementSec = announcementSec;
            this.maxSwitchoverTimeMins = maxSwitchoverTimeMins;
            this.result = result;
        }

        @Override
        public void runLogged() throws Exception
        {
            setErrorLogMessage("waitForConnectAndSchedule failed on schedule");
            log.debug("wait for connect result=" + result);
            switch (result)
            {
                case CONNECTED:
                    recordMgrState(MgrState.SW_CONNECTED, scheduleRequestId);
                    // On the side where isMaintenance is false, SW_SCHEDULING is recorded here and
                    // scheduleSwitchover is called after subscribing. The maintenance side only
                    // subscribes the state listener.
                    if (!isMaintenance)
                    {  /*simulate scheduling*/
                        recordMgrState(MgrState.SW_SCHEDULING, scheduleRequestId, null);
                    }
                    m_swmLock.lock();
                    try
                    {
                        // The subscription may have been dropped while connecting, for example by
                        // mgrCancel or an HA operation. Then nothing is subscribed or scheduled.
                        if (m_switchoverManager == null)
                        {
                            log.error(new Exception(" m_switchoverManager == null"));
                        }
                        else
                        {
                            subscribeSwStateListener();
                            if (!isMaintenance)
                            {
                                m_switchoverManager.scheduleSwitchover(announcementSec, maxSwitchoverTimeMins);
                            }
                        }
                    }
                    finally
                    {
                        m_swmLock.unlock();
                    }
                    break;
                case CANCELED:
                    // A cancelled connect records SW_CANCELLED under the last operation id and
                    // drops the subscription. The maintenance side also stops its manager.
                    mgrCancelled(null);
                    mgrUnsubscribe();
                    if (isMaintenance)
                    {
                        stopSwManager();
                    }
                    break;
                case DISCONNECTED:
                case COMPLETED:
                    // Disconnect and completion during connect are both recorded as a lost
                    // connection and cleaned up like a cancel.
                    recordMgrState(MgrState.SW_CONNECTION_LOST);
                    mgrUnsubscribe();
                    if (isMaintenance)
                    {
                        stopSwManager();
                    }
                    break;
                case SHUTDOWN:
                    // On shutdown only the loss is recorded; the subscription fields stay set.
                    recordMgrState(MgrState.SW_CONNECTION_LOST);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onSwitchoverCanceled(SwitchoverContext ctx)
    {
        if (log.isDebugEnabled()) log.debug("onSwitchoverCanceled " + ctx);
        // Everything is done under m_swmLock: record the cancel, clear the subscription, stop
        // listening for SI state and disconnect the domain's manager.
        m_swmLock.lock();
        try
        {
            mgrCancelled(null);
            mgrUnsubscribe();
            unsubscribeSwStateListener();
            m_context.getMgrController().disconnectSwitchoverManager(m_domainId);
        }
        finally
        {
            m_swmLock.unlock();
        }
    }

    @Override
    public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin)
    {
        if (log.isDebugEnabled()) log.debug("onPrepareSwitchover " + ctx + " delay " + announcementSec);
        // The data is the planned start in epoch milliseconds, for example now plus 60 sec gives
        // now+60000.
        recordMgrState(MgrState.SW_SCHEDULED, m_scheduleRequestId, String.valueOf(System.currentTimeMillis() + announcementSec * 1000));
        return true;
    }

    @Override
    public void onMaintenanceHostDisonnected(SwitchoverContext ctx)
    {
        if (log.isDebugEnabled()) log.debug("onMaintenanceHostDisonnected " + ctx);
        boolean process = false;
        m_swmLock.lock();
        try
        {
            if (m_switchoverManager != null)
            {
                process = true;
                // The manager is disconnected only if it has not yet initiated the switchover and
                // the context reports the maintenance host side.
                if (!m_switchoverManager.isInitiated() && ctx.isMaintenanceHost())
                {
                    m_context.getMgrController().disconnectSwitchoverManager(m_domainId);
                }
            }
        }
        finally
        {
            m_swmLock.unlock();
        }
        if (process)
        {
            // The event and unsubscribe follow after the lock is released, and only if a manager
            // was subscribed when the callback came in.
            HaUtils.sendEvent(m_sm, "MSW_onMaintenanceHostDisconnected", null);
            mgrUnsubscribe();
        }
    }

    @Override
    public void dbReplicationPositionMet(DbReplicationPos position)
    {
        if (log.isDebugEnabled()) log.debug("Replication position met " + position);
        // A position other than the current target, including any position once the target is
        // cleared, is treated as stale.
        if (position.equals(m_dbPosToWait))
        {
            HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
        }
        else
        {
            log.error("Unexpected/old DB replication position notification " + position);
        }
    }

    private void cancelDbReplicationTimers()
    {

        // Can be called when neither timer is set. Both fields are cleared so a later cancel does
        // not touch old tasks.
        if (m_dbReplPosRequestTimer != null)
        {
            m_dbReplPosRequestTimer.cancel();
            m_dbReplPosRequestTimer = null;
        }
        if (m_dbReplicationTimeoutTimer != null) // local DB timer
        {
            m_dbReplicationTimeoutTimer.cancel();
            m_dbReplicationTimeoutTimer = null;
        }
    }

    @Override
    public void dbReplicationPositionWaitTimeout(DbReplicationPos position, long timeoutMs)
    {
        // The timeout is shown in seconds, for example 300000 ms gives 300 sec.
        String message = "Replication position " + position + " wait timeout " + (timeoutMs / 1000) + " sec is reported.";
        log.warn(message);
        // A timeout on the current target still ends the sync, after the batch service is told;
        // stale timeouts are only logged.
        if (m_dbPosToWait != null && m_dbPosToWait.equals(position))
        {
            m_context.getServiceUtil().getOptionalBatchService()
                    .ifPresent(b -> b.sendErrorMessage(
                            new HaNotificationMsg(m_domainId, message)));
            HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
        }
        else
        {
            log.error("Unexpected/old DB replication position notification " + position);
        }
    }

    @Override
    public String getServiceUnitName()
    {
        return m_suName;
    }

    @Override
    public Long getDomainId()
    {
        return m_domainId;
    }

    private void recordMgrState(MgrState state)
    {
        // Shorter forms pass null, which makes the full form use m_lastMgrOpId.
        recordMgrState(state, null);
    }

    private void recordMgrState(MgrState state, String mgrOperationId)
    {
        recordMgrState(state, mgrOperationId, null);
    }

    private void recordMgrState(MgrState state, String mgrOperationId, String data)
    {
        // Storage failures are logged and never passed on, so recording never breaks the calling
        // flow.
        try
        {
            String opId = mgrOperationId;
            if (opId == null)
            {
                opId = m_lastMgrOpId;
            }
            m_context.getMgrStateStorage().storeStateEvent(
                    new MgrStateEvent(
                            System.currentTimeMillis(),
                            m_context.thisDataCenterId,
                            m_context.thisHostId,
                            m_domainId,
                            opId,
                            m_suName,
                            state, data));
        }
        catch (Exception e)
        {
            log.error("recordMgrState error", e);
        }
    }

    // si SWITCHOVER state listener methods
    final class MgrSiSwStateListener extends MgrSiSwStateListenerHelper
    {
        MgrSiSwStateListener(final HaContext context)
        {
            super(context);
        }

        /**
         * Assumes every notification is a switchover state change. States that MgrState.from does
         * not map, returning null, are skipped. The event takes its timestamp from the
         * notification and its domain id from the SI name, but its operation id always from
         * m_lastMgrOpId.
         */
        @Override
        public void handleNotification(Notification notification, Object handback)
        {
            SiSwitchoverStateChangeNotificationData data = ((SiSwitchoverStateChangeNotification) notification).getNotificationData();

            if (MgrSiProcessor.this.log.isTraceEnabled())
                MgrSiProcessor.this.log.trace("Received notification " + notification + "data=" + data);

            MgrState mgrState = MgrState.from(data.getSwitchoverState());

            if (mgrState != null)
            {
                long domainId = HaUtils.getDomainIdFromSiName(data.getServiceInstanceName());
                MgrStateEvent event = new MgrStateEvent(data.getTimestamp()
                        , m_context.thisDataCenterId, m_context.thisHostId, domainId
                        , m_lastMgrOpId, m_suName, mgrState, null);

                try
                {
                    m_context.getMgrStateStorage().storeStateEvent(event);
                }
                catch (Exception e)
                {
                    MgrSiProcessor.this.log.error("Exception when storing switchover state event: " + event, e);
                }
            }
        }
    }

    /**
     * The reply to this request arrives as a datacenter notification that dataCenterNotification
     * matches by schedule id and sender host.
     */
    private void requestDbReplPos()
    {
        final Long domainId = m_domainId;
        final String suName = m_suName;
        m_context.getExecutor().execute(new LoggingRunnable(log)
        {

            @Override
            public void runLogged() throws Exception
            {
                setErrorLogMessage("Failed to request DB position for domain " + m_domainId);
                SuSiHaStateReq req = new SuSiHaStateReq(suName,
                        HaUtils.getServiceInstanceFromDomainId(domainId.longValue()), m_context.thisHostId,
                        m_scheduleRequestId);

                // The request goes to the schedule's remote host when known, otherwise to all
                // hosts.
                String dest = DCComProvider.HOST_ALL;
                if (m_remoteHostName != null)
                {
                    dest = m_remoteHostName;
                }
                HaUtils.sendDCComMessage(log, DCComProvider.DATACENTER_ALL, dest,
                        req, m_context.getExecutor());
            }
        });
    }

    void removeDomainFromSu(Long domainId)
    {
        log.debug("removeDomainFromSu m_si=" + m_si);
        boolean simulateSIremoved = false;
        // Under m_smLock the processor first makes sure it listens on the SI, so a later removal
        // callback can match m_si.
        m_smLock.lock();
        try
        {
            String si = HaUtils.getServiceInstanceFromDomainId(domainId);
            if (m_si == null)
            {
                m_si = m_context.getSiManager().addListener(this, m_suName, si);
                if (log.isDebugEnabled()) log.debug("Added this as listener for SI " + m_suName + "." + si);
            }
            // When the manager reports it did not remove the SI, siRemoved is called directly
            // after the lock is released, so SI_REMOVED still follows and the queued REMOVE can
            // complete.
            simulateSIremoved = !m_context.getSiManager().removeSi(this, m_suName, si);
        }
        finally
        {
            m_smLock.unlock();
        }
        if (simulateSIremoved)
        {
            // SI was not removed by the manager, trigger removal here
            siRemoved(m_si);
        }
    }

    void assignDomainToSu(Long domainId)
    {
        log.debug("assignDomainToSu m_si=" + m_si);
        // Four cases. No assignment and no held SI: the SI is created without sync and
        // SI_ACTIVATED is not sent here. An existing assignment and no held SI: listen to it. A
        // held SI equal to the assignment: only logged. A different one: error logged.
        // SI_ACTIVATED is sent in every case except the first.
        m_smLock.lock();
        try
        {
            boolean assigned = true;
            String si = HaUtils.getServiceInstanceFromDomainId(domainId);
            SiAssignment a = m_context.getSiManager().getAssignment(m_suName, si);
            if (a == null)
            {
                if (m_si == null)
                {
                    m_si = m_context.getSiManager().addSiNoSync(this, m_suName, si);
                    assigned = false;
                }
            }
            else
            {
                if (m_si == null)
                {
                    m_si = m_context.getSiManager().addListener(this, m_suName, si);
                    if (log.isDebugEnabled()) log.debug("assignDomainToSu: added this as listener for SI " + m_suName + "." + si);
                }
                else
                {
                    if (m_si.equals(m_context.getSiManager().getAssignment(m_suName, si)))
                    {
                        if (log.isDebugEnabled())
                            log.debug("Ignored assign of domain " + domainId + " to "
                                    + m_suName + " because MgrSiProcesor already has reference to such SI.");
                    }
                    else
                    {
                        log.error("Attempt to assign SI " + m_context.getSiManager().getAssignment(m_suName, si) + " different from already assigned SI " + m_si);
                    }
                }
            }
            if (assigned)
            {
                HaUtils.sendEvent(m_sm, EV_SI_ACTIVATED, null);
            }
        }
        finally
        {
            m_smLock.unlock();
        }
    }

    //------------------------------------------------------------------------
    // SI requests are queued and executed one at a time
    //------------------------------------------------------------------------
    private enum SiRequest
    {
        /**
         * ASSIGN is completed by evSiActivated and REMOVE by evSiRemoved.
         */
        ASSIGN, REMOVE;
    }

    /**
     * The head stays in the queue while its request runs and is removed only by completeSiRequest.
     * A non-empty queue therefore means a request is in progress.
     */
    private final Queue<SiRequest> m_siProcessorQueue = new LinkedList<SiRequest>();

    private void queueSiRequest(SiRequest req)
    {
        // Work starts only when the queue was empty; otherwise the new request waits for the
        // current one to complete. Example: ASSIGN then REMOVE runs the assign, and the remove
        // starts after evSiActivated.
        boolean wasEmpty = m_siProcessorQueue.isEmpty();
        m_siProcessorQueue.offer(req);
        if (wasEmpty)
        {
            executeNextSiRequest();
        }
    }

    private void completeSiRequest(SiRequest req)
    {
        // The head is removed even when it does not match the completed type, so the queue still
        // moves on.
        SiRequest cur = m_siProcessorQueue.poll();
        if (cur == null || !cur.equals(req))
        {
            log.warn("completeSiRequest was for " + req + ", but awaited " + cur + ". This is normal when old GR is used.");
            // With assertions enabled this throws, and the next request is not started.
            assert (false) : "Completed request is out of order.";
        }
        executeNextSiRequest();
    }

    private void executeNextSiRequest()
    {
        // peek rather than poll keeps the request at the head until it is completed.
        final SiRequest req = m_siProcessorQueue.peek();
        if (req != null)
        {
            m_context.getExecutor().execute(new LoggingRunnable(log)
            {

                @Override
                public void runLogged() throws Exception
                {
                    setErrorLogMessage("Failed execute SI request " + req);
                    switch (req)
                    {
                        case REMOVE:
                            removeDomainFromSu(m_domainId);
                            break;
                        case ASSIGN:
                            assignDomainToSu(m_domainId);
                            break;
                        default:
                            log.error("Unsupported " + req);
                            break;
                    }
                }
            });
        }
    }

    private void subscribeSwStateListener()
    {
        // The SI name comes from the domain id. The unit name is given on subscribe but not on
        // unsubscribe.
        m_siSwStateListener.subscribe(HaUtils.getServiceInstanceFromDomainId(m_domainId), m_suName);
    }

    private void unsubscribeSwStateListener()
    {
        m_siSwStateListener.unsubscribe(HaUtils.getServiceInstanceFromDomainId(m_domainId));
    }

}
