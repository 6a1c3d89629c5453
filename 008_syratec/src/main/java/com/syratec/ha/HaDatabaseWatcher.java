/*
 * Polls the HA operations table over a time window and reports each operation it has not seen
 * before to the operation listener, to the hosts of this data center and to the domain
 * subscribers. runLogged drives a small state machine: INIT marks the operations already stored as
 * processed, ACTIVE polls for new ones, and DB_ERROR marks them again and broadcasts a database
 * update message. The processed map is shared with operationNotificationReceived, so an operation
 * first learned from a notification is not reported again by a poll, and the reverse also holds.
 * resumeMonitoring starts timed runs and suspendMonitoring stops them.
 */
package com.syratec.ha;

import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.interfaces.HAOperandFullValue;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.inf.DBUpdateMessage;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterKeyValue;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.LoggingRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;

/**
 * Класс мониторит базу на запись операций New HA Architecture
 *
 */
class HaDatabaseWatcher
extends com.syratec.util.LoggingRunnable
{
    /**
     * Wraps any failure while reading operations so that runLogged can switch to DB_ERROR; the
     * cause may be null when INIT throws it on purpose.
     */
    private class DbException extends Exception {
        public DbException(Throwable ex) {
            super(ex);
        }
    }

    /**
     * Each handle call does one step of work and returns the state for the next run; throwing
     * DbException makes runLogged switch to DB_ERROR.
     */
    private abstract class State {
        final String name;

        public State(String name) {
            this.name = name;
        }

        abstract State handle() throws DbException;

        @Override
        public String toString() {
            return name;
        }
    };

    volatile State state = new State("INIT") {
        @Override
        State handle() throws DbException {
            init();
            // When monitoring is active and operations already exist, INIT throws instead of going
            // to ACTIVE, so the next run goes through DB_ERROR and other hosts get a
            // DBUpdateMessage.
            if(task == null || lastSize == 0) {
                return ACTIVE;
            } else {
                throw new DbException(null);
            }
        }
    };

    State DB_ERROR = new State("DB_ERROR") {
        @Override
        State handle() throws DbException {
            init();
            // A DCComException comes out of here as a RuntimeException, which runLogged does not
            // catch, so state stays DB_ERROR and the next run repeats this step.
            sendSyncWithDb(); //send DBUpdateMessage to notify others
            return ACTIVE;
        }
    };

    /**
     * Stays in ACTIVE after each poll; getOperations returns an empty list when the row count has
     * not changed since the last read.
     */
    State ACTIVE = new State("ACTIVE") {
        @Override
        State handle() throws DbException {
            for(HAOperationReadValue op : getOperations(lastSize)) {
                if(addOperation(op)) {
                    onNewOperationDetected(op);
                }
            }

            return this;
        }
    };

    /**
     * Marks every operation in the window as processed without notifying anyone, so operations
     * stored before this point are not reported by ACTIVE.
     */
    private void init() throws DbException {
        for(HAOperationReadValue op : getOperations(0)) {
            processed.put(op.getId(), "");
        }
    }

    /**
     * Uses the cause id as the key when there is one, so an operation and the operation it was
     * caused by count as one. Example: op 42 with cause 17 uses key 17 and returns false if 17 is
     * already processed.
     */
    private boolean addOperation(long id, Long cause) {
        long opId = cause != null ? cause : id;
        return processed.putIfAbsent(opId, "") == null;
    }

    /**
     * Any Throwable from the value's getters becomes a DbException, so a bad row moves the watcher
     * to DB_ERROR.
     */
    private boolean addOperation(HAOperationReadValue op) throws DbException {
        try {
            return addOperation(op.getId(), op.getCauseOperationId());
        } catch (Throwable ex) {
            throw new DbException(ex);
        }
    }

    public HaDatabaseWatcher(final HaContext ctx, final HaOperationListener opListener, DCComProvider dcComProvider,
            DomainProviderChecker domainProviderChecker)
    {
        super(log);
        m_context = ctx;
        this.opListener = opListener;
        this.dcComProvider = dcComProvider;
        this.domainProviderChecker = domainProviderChecker;
    }

    /**
     * Uses the EJB-backed provider check; the other constructor lets the caller supply the check.
     */
    public HaDatabaseWatcher(final HaContext ctx, final HaOperationListener opListener, DCComProvider dcComProvider)
    {
        super(log);
        m_context = ctx;
        this.opListener = opListener;
        this.dcComProvider = dcComProvider;
        domainProviderChecker = new EjbDomainProviderChecker();
    }


    final DCComProvider dcComProvider;
    final DomainProviderChecker domainProviderChecker;

    private static final Logger log = Logger.getLogger(HaDatabaseWatcher.class);

    /**
     * 86,400,000 ms, the length of the poll window used whenever no window start is held.
     */
    private final long DAY_MSEC = 86400 * 1000;

    private final HaContext m_context;

    /**
     * Used as a concurrent set of processed operation ids; the value is ignored and entries are
     * only ever added.
     */
    private final ConcurrentMap<Long, Object> processed = new ConcurrentHashMap<Long, Object>();

    private final HaOperationListener opListener;

    /**
     * Row count from the last read; ACTIVE compares it with the next read to decide if anything
     * changed, and a failed read resets it to 0.
     */
    private int lastSize;

    /**
     * runLogged takes this lock with tryLock, so a timer run that arrives while another run is
     * still working is skipped instead of queued.
     */
    private final ReentrantPriorityLock lock = new ReentrantPriorityLock(
        1000010,
        new ReentrantLock(false),
        getClass().getSimpleName());

    /**
     * Sends the message to every host of this data center; a send failure is rethrown unchecked.
     */
    private void sendSyncWithDb() {
        log.info("send DBUpdateMessage");
        DBUpdateMessage message = new DBUpdateMessage();
        try {
            dcComProvider.sendMessage(m_context.thisDataCenterName, DCComProvider.HOST_ALL, message);
        } catch (DCComException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Path for operations reported by other hosts; subscribers are notified only for ids not seen
     * yet and only while monitoring is active, and the operation listener is not called here.
     */
    public void operationNotificationReceived(HAOperationReadValue oper) {
        if (log.isDebugEnabled()) {
            log.debug("operationNotificationReceived " + ToStringBuilder.reflectionToString(oper) +
                " expectedActiveHost=" + expectedActiveHost);
        }
        if(addOperation(oper.getId(), oper.getCauseOperationId())) {
            if(task != null) {
                notifySubscribers(oper);
            }
        }
    }

    private void onNewOperationDetected(final HAOperationReadValue op) {
        log.info("New operation detected " + ToStringBuilder.reflectionToString(op));

        // Sending runs on the executor, so the poll can finish and release the lock without
        // waiting for the messages.
        m_context.getExecutor().execute(new LoggingRunnable(log) {
            @Override
            public void runLogged() throws Exception {
                HaOperationNtfMsg msg = createHaOperationNtfMsg(op,
                    m_context.thisHostId, m_context.thisDataCenterId);
                if (log.isInfoEnabled()) {
                    log.info("Sending local DC notification for HA operation" + msg);
                }
                HaUtils.sendDCComMessage(log, m_context.thisDataCenterName, DCComProvider.HOST_ALL, msg, m_context.getExecutor());

                opListener.haOperation(op);
                notifySubscribers(op);
            }
        });
    }

    public HaOperationNtfMsg createHaOperationNtfMsg(HAOperationReadValue op, Long thisHostId, Long thisDataCenterId) {
        return new HaOperationNtfMsg(op, thisHostId, thisDataCenterId);
    }

    /**
     * Ignores operations whose source data center is missing or is not this one. For each switched
     * domain that has a known direction and sits on this provider, it always sends the HA
     * operation notification, but adds the domain to the map for the Freedom handler only when the
     * operation is not a first HA start. handleDomains is called even when the map is empty.
     */
    private void notifySubscribers(HAOperationReadValue op) {
        DataCenterKeyValue sdckv = op.getSourceDataCenter();
        if (sdckv == null) {
            return; // operation has no source data center
        }
        if(!sdckv.getName().equals(m_context.thisDataCenterName)) {
            return; // do not care about switchovers from remote data centers
        }

        Map<Long, DeploymentTarget> switchedDomains = new HashMap<Long, DeploymentTarget>();
        // check if this is the first HA start of a domain or backup group
        boolean isFirstHaOperation = isFirstHaOperation(op);
        for(DomainKeyValue d : op.getSwitchedDomains()) {
            DeploymentTarget target = OperationType.getSwitchoverDirection(op.getType());
            if(!DeploymentTarget.UNKNOWN_DEPLOYMENT_TARGET.equals(target)) {
                // send notification to Freedom and SoCoCare only when the domain is on this provider
                if (domainProviderChecker.isDomainOnProvider(m_context.thisProviderId, d)) {
                    if (!isFirstHaOperation) {
                        // no Freedom and SoCoCare notification for the first HA start
                        switchedDomains.put(d.getId(), target);
                    }
                    // HA operation notification should happen anyway
                    m_context.getHaOperationNotifier().notifyHaOp(d.getId(), op.getType());
                } else {
                    log.debug("Skipped Freedom and SoCoCare notification for domain because this host belongs to different provider " + d.toString());
                }
            }
        }
        m_context.getFreedomHandler().handleDomains(switchedDomains);
    }

    interface DomainProviderChecker {
        boolean isDomainOnProvider(long thisProvId, DomainKeyValue domain);
    }

    /**
     * Returns true if the provider of either the primary host or the backup data center host
     * matches; a missing domain or any null in either chain is logged and gives false.
     */
    private class EjbDomainProviderChecker implements DomainProviderChecker {
        @Override
        public boolean isDomainOnProvider(long thisProvId, DomainKeyValue d) {
            boolean onThisProvider = false;
            try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
                DomainLocal dl = LocalHomes.getDomainHome(false).findById(d.getId());
                if (thisProvId == dl.getDomainHost().getHost().getProvider().getId() ||
                    thisProvId == dl.getBackupDCDomainHost().getHost().getProvider().getId()) {
                    onThisProvider = true;
                }
            } catch (FinderException | NullPointerException e) {
                log.error("Freedom and SoCoCare are not notified for domain due to error reading configuration " + d.toString(), e);
            }
            return onThisProvider;
        }
    }
    /**
     * True when any REASON operand holds the name of DOMAIN_FIRST_HA_START or
     * BACKUP_GROUP_FIRST_HA_START.
     */
    private static boolean isFirstHaOperation(HAOperationReadValue newOper) {
        for(HAOperandFullValue operand : newOper.getOperands()) {
            if(OperandType.REASON.equals(operand.getType())) {
                if(ReasonOperand.DOMAIN_FIRST_HA_START.name().equals(operand.getValue())
                    || ReasonOperand.BACKUP_GROUP_FIRST_HA_START.name().equals(operand.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Start of the poll window; 0 means no start is held, and the next read uses now minus one day
     * and stores it here.
     */
    long startReqTime = 0;

    //periodic database monitoring task, null while monitoring is suspended
    volatile TimerTask task = null;

    /**
     * Only written by onExpectedHostChanged and only read for log messages.
     */
    private volatile String expectedActiveHost = null;

    /**
     * Reads operations after the window start inside a transaction that is always rolled back,
     * since it only reads. On the first read of a window it returns all rows; after that it
     * returns nothing while the count equals expectedSize. When the count changes it returns all
     * rows and clears the start. Example: 5 rows at start, 5 on the next poll gives an empty list,
     * 6 gives all 6 and a new window on the following poll, where the processed map filters out
     * the repeats.
     */
    private Collection<HAOperationReadValue> getOperations(int expectedSize) throws DbException {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {

            long reqTime = startReqTime == 0 ? System.currentTimeMillis() - DAY_MSEC : startReqTime;

            Collection<HAOperationReadValue> ops = CollectionDecorator.genericsCast(
                    m_context.operationHome.getHAOperationsAfter(reqTime));

            lastSize = ops.size();

            if(startReqTime == 0) {
                startReqTime = reqTime;
                return new ArrayList<HAOperationReadValue>(ops);
            } else {
                if(expectedSize == lastSize){
                    return Collections.emptyList();
                } else {
                    startReqTime = 0;
                    return new ArrayList<HAOperationReadValue>(ops);
                }
            }
        } catch (Throwable ex) {
            lastSize = 0;
            throw new DbException(ex);
        } finally {
            tx.rollback();
        }
    }

    @Override
    public void runLogged()
    {
        // A run that finds the lock held logs its owner and returns without changing state.
        if(!lock.tryLock()) {
            log.warn("DbWatcher is busy - possibly long operation " + state + " " + lock.getOwnerInfo());
            return;
        }

        log.debug("state=" + state);

        try {
            state = state.handle();
        } catch (DbException ex) {
            log.error("state =" + state, ex);
            // A failed step always leads to DB_ERROR, which marks all operations as processed
            // again before polling resumes.
            state = DB_ERROR;
            return;
        } finally {
            lock.unlock();
        }
    }

    public void initialize()
    {
        try {
            // On a coordinator the first step runs in the calling thread, so INIT is done before
            // initialize returns; on other hosts it is handed to the executor.
            if(m_context.getThisHostRoles().contains(HostRole.VCC_COORDINATOR)) {
                // run it in the same thread
                runLogged();
            } else {
                m_context.getExecutor().execute(this);
            }
        } catch (Exception e) {
            log.error("init error", e);
        }

        log.info("initialized");
    }

    public void resumeMonitoring()
    {
        // Calling it again while a task is scheduled does nothing.
        if (task != null) {
            return;
        }

        // The timer task only submits this watcher to the executor, so a slow database read does
        // not hold up the timer thread.
        task = new TimerTask()
        {
            @Override
            public void run()
            {
                m_context.getExecutor().execute(HaDatabaseWatcher.this);
            }
        };

        // The period can be overridden by the com.syratec.ha.dbWatcherPeriodMs system property; it
        // also serves as the first delay, so the first timed run comes one period after this call.
        long t = PropUtil.getSystemPropertyLong( "com.syratec.ha.dbWatcherPeriodMs",
            Long.valueOf(m_context.globalConf.getDatabaseMonitoringPeriodMs()) );

        m_context.getTimer().scheduleAtFixedRate(task, t, t);

        log.info("resumeMonitoring state=" + state + " t=" + t);
    }

    /**
     * Cancelling stops future timer runs, but a run already sent to the executor still goes ahead.
     * Clearing task also stops operationNotificationReceived from notifying subscribers.
     */
    public void suspendMonitoring()
    {
        if (task != null) {
            task.cancel();
            task = null;

            log.info("suspendMonitoring state=" + state);
        }
    }


    public void onExpectedHostChanged(String oldHostName, String newHostName) {
        log.info("onExpectedHostChanged expectedActiveHost=" + expectedActiveHost +
                                "; oldHostName=" + oldHostName +
                                "; newHostName=" + newHostName);

        expectedActiveHost = newHostName;
    }
}
