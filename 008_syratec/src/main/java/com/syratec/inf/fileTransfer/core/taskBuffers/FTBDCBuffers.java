/*
 * Keeps the backup data center replication buffers, which currently cover NAS only. The enumerator
 * lists the enabled replications whose primary NAS holds an unexpired mandate, and it takes login
 * credentials from each replication's backup NAS. Buffers are created on first use. Each buffer's
 * switch hangs under a switch for its primary NAS, and that switch hangs under the main switch.
 * Mandate grants and revokes drive the NAS switches through FTMandateHandler. The taskBuffers map
 * is guarded by its own monitor, mandates and nasSwitches by lock, and the rescan cache by the
 * lastRescan monitor.
 */
package com.syratec.inf.fileTransfer.core.taskBuffers;

import com.syratec.db.DatabaseException;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTSchedule;
import com.syratec.inf.fileTransfer.core.FTSwitchImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDBFileRequestBDC;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;
import com.syratec.inf.fileTransfer.core.node.FTEntity;
import com.syratec.inf.fileTransfer.core.node.FTMandate;
import com.syratec.inf.fileTransfer.core.node.FTMandateHandler;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.database.FTSQLQueriesBDC;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.upload.TransferStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * task buffers group for scheduled switches buffers configured by database
 * version bdc = backup data center it currently works with NAS only
 */
public final class FTBDCBuffers extends FTBufferGroup {
    /**
     * System property that sets the connection limit per line; it is read once in the static block
     * below, and the limit is 90 when the property is unset.
     */
    public static final String BDC_MAX_CONNECTIONS_PER_LINE_PROPERTY = "com.syratec.fileTransfer.bdc.maxConnectionsPerLine";
    public static final int BDC_MAX_CONNECTIONS_PER_LINE_DEFAULT = 90;

    /**
     * duration between reloading the buffers from database
     */
    public static final long rescanPeriod = PropUtil.getSystemPropertyLong("com.syratec.fileTransfer.bdc.rescanPeriod",
            30000L);

    /**
     * 'true' value of this parameter enforcing direct path usage
     */
    public static final boolean useDirectPaths = PropUtil.getSystemPropertyBoolean(
            "com.syratec.fileTransfer.bdc.useDirectPaths", true);

    /**
     * buffers read by the last rescan, returned again until rescanPeriod has passed
     */
    private List<FTTaskBufferAndConnectionDescriptor> savedBuffers = null;
    /**
     * Time in milliseconds of the last finished rescan; it also serves as the monitor for
     * savedBuffers. Because it starts at 0, the first call to getBuffersToAdd always queries the
     * database.
     */
    private AtomicLong lastRescan = new AtomicLong(0L);

    /**
     * the default {@link FTConnectionConfig} to be used per {@link FTLine}
     */
    private static FTConnectionConfig defaultConnectionConfig = new FTConnectionConfig();

    static {
        // Every descriptor returned by getBuffersToAdd refers to this one shared config object, so
        // a change to it reaches every line at once.
        defaultConnectionConfig.setMaxConnectionsPerLine(PropUtil.getSystemPropertyInt(
                BDC_MAX_CONNECTIONS_PER_LINE_PROPERTY, BDC_MAX_CONNECTIONS_PER_LINE_DEFAULT));
    }

    /**
     * assigned mandates under processing
     */
    private Map<FTMandate, FTMandateHandler> mandates = new HashMap<FTMandate, FTMandateHandler>();
    // mandateEntityId -> combined FTSwitch
    private final Map<Long, FTSwitch> nasSwitches = new HashMap<Long, FTSwitch>();

    /**
     * Guards mandates and nasSwitches. It must be reentrant because grantMandate calls
     * getNASSwitch while it already holds the lock.
     */
    private final Lock lock = new ReentrantLock();

    public FTBDCBuffers(FTCommonInterface ci) {
        super(ci);
    }

    /**
     * generates BDC buffer id for given information about replication
     */
    public static FTTaskBufferId getBDCBufferId(Long nasId, Long fromNasId, Long replicationId) {

        // Argument order matches the way getBuffersToAdd builds a BufferId: backup NAS, then
        // primary NAS, then replication id.
        return getBDCBufferId(new FTSQLQueriesBDC.BufferId(nasId, fromNasId, replicationId));
    }

    /**
     * Always uses access type DB_FILE_REQUEST_BDC, which is the only type getTaskBuffer and
     * linkBufferAndSwitcher accept; the signature comes from FTSQLQueriesBDC.
     */
    public static FTTaskBufferId getBDCBufferId(FTSQLQueriesBDC.BufferId bufferId) {
        return new FTTaskBufferId(FTTaskBufferId.AccessType.DB_FILE_REQUEST_BDC,
                FTTaskBufferId.GroupType.FTLINE, bufferId, FTSQLQueriesBDC.signature(bufferId));
    }

    /*****************************************************************************
     * Base Implementation of buffer enumerator
     *****************************************************************************
     */
    private class BDCBufferEnumerator extends FTBufferGroup.AbstractBufferEnumerator implements
            FTBufferGroup.BufferEnumerator {

        /**
         * extracts credentials for given taskBufferId
         *
         * @param bufferId checked buffer id
         */
        @SuppressWarnings("deprecation")
        private FTCredentials getCredentialsForBuffer(FTTaskBufferId bufferId) throws DatabaseException {
            // Loads the backup NAS by backup_nas_fk and builds credentials from its FTP DNS name,
            // user name and vault password. It returns null when isCredentialNonEmpty rejects
            // them.
            FTCredentials result;
            try {
                // The cast assumes the buffer id wraps an FTSQLQueriesBDC.BufferId; any other id
                // type ends up in the catch below.
                NASLocal nas = LocalHomes.getNASHome(false).findByPrimaryKey(
                        ((FTSQLQueriesBDC.BufferId) bufferId.getId()).backup_nas_fk);

                result = new FTCredentials(nas.getFtpDnsname(), nas.getFtpUsername(),
                        CustomerVaultUtils.getNasPassword(nas, false));
                if (FTUtil.isCredentialNonEmpty(result)) {
                    // return the credentials that are not empty
                    return result;

                } else {
                    return null;
                }

            } catch (Throwable e) {
                // Any failure, including a bad cast, is logged and rethrown as DatabaseException.
                // Inside getBuffersToAdd this stops the remaining rows of that scan, but the
                // buffers already collected are still cached.
                String message = "failed to find Credentials by bufferId " + bufferId;
                getLogger().warn(message, e);
                throw new DatabaseException(message, e);
            }
        }

        /**
         * Returns descriptors for replication buffers, running the query at most once per
         * rescanPeriod. Everything runs under the lastRescan monitor, so concurrent callers wait
         * and then receive the cached list.
         */
        @SuppressWarnings("resource")
        @Override
        public List<FTTaskBufferAndConnectionDescriptor> getBuffersToAdd() {

            List<FTTaskBufferAndConnectionDescriptor> result = new ArrayList<FTTaskBufferAndConnectionDescriptor>();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;

            // loads list of the buffers
            synchronized (lastRescan) {
                // Example with the default period of 30000 ms: after a rescan at t=100000, a call
                // at 120000 gets the saved list (130000 > 120000), while a call at 130000 queries
                // again. The same list instance is returned each time.
                if (lastRescan.get() + rescanPeriod > System.currentTimeMillis() && savedBuffers != null) {
                    getLogger().debug("avoid too quick re-read of the buffers - returned the saved value of buffers");
                    return savedBuffers;
                }
                // Clearing the cache first means the early return below leaves no cache behind and
                // leaves lastRescan unchanged, so the next call retries at once.
                savedBuffers = null;

                try {
                    // Acquires the SELECT_REPLICATION_TASKS database resource, which is released
                    // near the end of the method. If it cannot be acquired, an empty, uncached
                    // list is returned.
                    DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_REPLICATION_TASKS, BDCBufferEnumerator.this);
                } catch (DatabaseException e1) {
                    getLogger().warn("failed to acquire the select database resource", e1);
                    return result;
                }
                getLogger().debug("getBuffersToAdd() going to calculate counters per domains");

                StringBuilder nasIds = new StringBuilder();

                // Builds a comma-separated list of primary NAS entity ids, skipping mandates whose
                // period has ended. For example, mandates for entities 5 and 9 give "5, 9". The
                // list is a snapshot taken from getMandates.
                for (FTMandate mandate : getMandates()) {
                    getLogger().debug("getBuffersToAdd() mandate=" + mandate.toString());
                    // ignore the expired mandate if there are any
                    if (mandate.getPeriodEnd() <= System.currentTimeMillis()) {
                        continue;
                    }
                    if (nasIds.length() > 0) {
                        nasIds.append(", ");
                    }
                    nasIds.append(mandate.entity.entityId); // primary
                }
                getLogger().debug("getBuffersToAdd() nasIds =  " + nasIds.toString());
                // With no active mandate the query is skipped, and the empty result is still
                // cached with a fresh timestamp.
                if (nasIds.length() > 0) {
                    String sql = "";
                    try {
                        conn = DBCon.getAppConnection(false);
                        // The id list is written directly into the IN clause, so the statement
                        // text changes with the mandate set. Only rows with enabled = 1 are
                        // returned.
                        sql = "SELECT id, backup_nas_fk, primary_nas_fk FROM nas_file_replication "
                                + " WHERE primary_nas_fk IN (" + nasIds + ") AND enabled = 1 ";
                        getLogger().debugf("getBuffersToAdd() going to execute %s", sql);
                        PreparedStatement st = conn.prepareStatement(sql);
                        stmt = st;
                        rs = st.executeQuery();
                        while (rs.next()) {
                            Long nasFileReplicationId = rs.getLong("id");
                            // Columns are read by position in the SELECT order: 1 is id, 2 is
                            // backup_nas_fk and 3 is primary_nas_fk.
                            Long nasFrom = rs.getLong(3); // primary_nas_fk
                            Long nasTo = rs.getLong(2); // backup_nas_fk
                            FTSQLQueriesBDC.BufferId bufferId = new FTSQLQueriesBDC.BufferId(nasTo, nasFrom, nasFileReplicationId);

                            // Skips a row whose BufferId equals one already collected in this
                            // scan. The check is a linear search through the result list.
                            boolean alreadyRegistered = false;
                            for (FTTaskBufferAndConnectionDescriptor descriptor : result) {
                                if (descriptor.taskBufferId.getId().equals(bufferId)) {
                                    alreadyRegistered = true;
                                    break;
                                }
                            }

                            if (alreadyRegistered) {
                                if (getLogger().isDebugEnabled()) {
                                    getLogger().debugf("getBuffersToAdd() bufferId is already registered, bufferId=%s", bufferId.toString());
                                }
                                continue;
                            } else {
                                FTTaskBufferId taskBufferId = getBDCBufferId(bufferId);
                                // May return null for empty credentials or throw
                                // DatabaseException, which the outer catch handles.
                                FTCredentials credentials = getCredentialsForBuffer(taskBufferId);

                                if (getLogger().isDebugEnabled()) {
                                    getLogger().debugf("getBuffersToAdd() taskBufferId=%s, id=%d", taskBufferId.toString(), rs.getLong(1));
                                }

                                // Rows whose backup NAS has no usable credentials are left out of
                                // the result and are noted only in debug logging.
                                if (FTUtil.isCredentialNonEmpty(credentials)) {
                                    result.add(new FTTaskBufferAndConnectionDescriptor(//
                                            taskBufferId, credentials, defaultConnectionConfig));
                                } else {
                                    if (getLogger().isDebugEnabled()) {
                                        getLogger().debug("empty credentials for taskBufferId#" + taskBufferId +
                                                " credentials=" + credentials);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        getLogger().warn("getBuffersToAdd() Failed to select FTSQLQueriesBDC.BufferId per partitions, sql = " + sql, e);
                    } finally {
                        // Closes the result set, statement and connection in reverse order of
                        // opening, whether the query succeeded or not.
                        SqlUtil.close(rs);
                        SqlUtil.close(stmt);
                        SqlUtil.close(conn);
                    }
                }

                // Reached even when the query failed, because that exception is caught above. The
                // timestamp and cache are updated only after the release.
                DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_REPLICATION_TASKS, BDCBufferEnumerator.this);
                lastRescan.set(System.currentTimeMillis());
                savedBuffers = result;
                return result;
            }
        }

        @Override
        public FTCommonInterface.Roles getRole() {
            // fillRoleBufferEnumerators registers this enumerator under this role key.
            return FTCommonInterface.Roles.REPLICATION; // back up data center based on replication
        }
    }

    /*********************************************************************
     * Logic of Switch Tree
     * - main switch
     *     - nas(primary) switch
     *         - buffer switch (replication schedule or disabled)
     *********************************************************************
     */

    @Override
    public void addTask(FTTask task, FTTaskBufferId taskBufferId, Priority priority, FTCredentials credentials) {
        // Creates the buffer on demand. If creation fails, the task is finished with
        // BAD_CONFIGURATION and never queued. Otherwise the line manager for these credentials is
        // bound before the task is enqueued; this binding happens on every addTask, not only when
        // the buffer is created.
        FTTaskBuffer taskBuffer = getTaskBuffer(taskBufferId, true);
        if (taskBuffer == null) {
            getLogger().warn("break executing task because of :" + "failed to create task buffer for task " + task);
            FTUtil.finishTask(getAssistant(), task, TransferStatus.BAD_CONFIGURATION);
        } else {
            FTLineManager lineManager = getLineManager(credentials);
            bind(lineManager, taskBuffer);
            taskBuffer.addTask(task, priority);
        }
    }

    @Override
    protected void fillRoleBufferEnumerators() {
        // Only one enumerator is registered, keyed by the REPLICATION role.
        FTBufferGroup.BufferEnumerator enumerator = new BDCBufferEnumerator();
        roleBuffersEnumerators.put(enumerator.getRole(), enumerator);
    }

    @Override
    protected FTTaskBuffer getTaskBuffer(FTTaskBufferId taskBufferId, boolean createIfNotExist) {

        // find already existed
        FTTaskBuffer taskBuffer;
        // Looks the buffer up under the map monitor and builds a missing one outside it. The map
        // is checked again before inserting, so that two creators racing on the same id end up
        // sharing a single buffer.
        synchronized (taskBuffers) {
            taskBuffer = taskBuffers.get(taskBufferId);
        }
        if (taskBuffer != null || !createIfNotExist) {
            return taskBuffer;
        }

        // or create a new buffer
        switch (taskBufferId.getAccessType()) {
        case DB_FILE_REQUEST_BDC:
            FTTaskBufferDBFileRequestBDC taskBufferDB;
            try {
                // A constructor failure gives null, which addTask turns into a BAD_CONFIGURATION
                // finish.
                taskBufferDB = new FTTaskBufferDBFileRequestBDC(getAssistant(), taskBufferId);
            } catch (Throwable e) {
                getLogger().warn("failed to create DB task buffer for BDC", e);
                return null;
            }
            taskBuffer = taskBufferDB;
            break;
        // Any other access type is not supported here, and the method returns null.
        default:
            getLogger().warn("wrong access type for BDC buffer:" + taskBufferId);
            return null;
        }

        taskBuffer.setAssistant(getAssistant());
        if (getLogger().isDebugEnabled()) {
            getLogger().debug("getTaskBuffer(): new FTTaskBuffer has been created for taskBufferId "
                    + taskBufferId);
        }

        synchronized (taskBuffers) {
            if (taskBuffers.get(taskBufferId) == null) {
                taskBuffers.put(taskBufferId, taskBuffer);
                // Linking happens while the monitor is still held, so another thread reading the
                // map cannot get the buffer before its switch is set.
                linkBufferAndSwitcher(taskBufferId, taskBuffer);

            } else {
                // The losing thread's buffer was never linked. Its switch is cleared and the
                // buffer is dropped in favour of the one already stored.
                taskBuffer.setSwitch(null);
                getLogger().info("race on creating buffer with same bufferId: " + taskBufferId);
                taskBuffer = taskBuffers.get(taskBufferId);
            }
        }

        return taskBuffer;
    }

    /*
     * creates necessary switch interconnections inside the replication groups version: NAS only
     */
    @Override
    protected void linkBufferAndSwitcher(FTTaskBufferId taskBufferId, FTTaskBuffer taskBuffer) {
        if (getLogger().isTraceEnabled()) {
            getLogger().trace("linkBufferAndSwitcher(" + taskBufferId + "," + taskBuffer + ")");
        }

        // Repeats the put done in getTaskBuffer, so calling this method on its own also registers
        // the buffer.
        taskBuffers.put(taskBufferId, taskBuffer);

        FTSwitch taskBufferSwitch = null;
        Long nasId = null;

        switch (taskBufferId.getAccessType()) {
        case DB_FILE_REQUEST_BDC:
            if (taskBufferId.getId() instanceof FTSQLQueriesBDC.BufferId) {
                FTSQLQueriesBDC.BufferId bufferId = (FTSQLQueriesBDC.BufferId) taskBufferId.getId();
                Long replicationId = bufferId.replication_id;
                nasId = bufferId.primary_nas_fk;

                // A replication with a non-empty schedule gets a new schedule-driven switch.
                // Otherwise the buffer keeps its current switch, or gets a new one disabled with
                // the reason "mandate is unassigned".
                if (replicationId != null) { // the buffer belongs to a configured replication
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("task buffer has replication#" + replicationId);
                    }
                    taskBufferSwitch = getReplicationSwitch(replicationId);
                }

                if (taskBufferSwitch == null) {
                    if (taskBuffer.getSwitch() == null) {
                        taskBufferSwitch = new FTSwitchImpl();
                        taskBufferSwitch.setTransferEnabled(false, "mandate is unassigned");
                    } else {
                        taskBufferSwitch = taskBuffer.getSwitch();
                    }
                }
                // link to the parent NAS switch
                getNASSwitch(nasId).addChild(taskBufferSwitch);

                taskBuffer.setSwitch(taskBufferSwitch);
                break;

            } else {
                // An id of any other type leaves the buffer's switch unchanged.
                getLogger().warn(
                        "unexpected buffer id: " + taskBufferId.getId() + ": workaround");
                break;
            }
        default:
            getLogger().warn("unexpected buffer type: " + taskBufferId.getAccessType());
        }
    }

    /**
     * Returns null for a null id, an empty or null schedule, or any failure to look up or parse
     * the schedule (these failures are logged). Otherwise it builds a new switch on every call;
     * nothing is cached.
     */
    private FTSwitch getReplicationSwitch(Long replicationId) {

        String scheduleText;
        FTSchedule schedule;
        FTSwitch replicationSwitch;

        if (replicationId == null) {
            return null;
        }

        try {
            scheduleText = LocalHomes.getNASFileReplicationHome(false)
                    .findByPrimaryKey(replicationId).getSchedule();
            if (scheduleText == null || scheduleText.length() == 0) {
                return null;
            }
            schedule = new FTSchedule(scheduleText, getAssistant());
        } catch (Throwable e) {
            getLogger().error("failed to find replication by id=" + replicationId, e);
            return null;
        }

        replicationSwitch = new FTSwitchImpl();
        replicationSwitch.setSchedule(schedule);
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(
                    "read schedule '" + scheduleText + "' for replication#" + replicationId);
        }
        return replicationSwitch;
    }

    /*
     * the decoration of chained binding
     */
    @Override
    protected void bind(FTLineManager lineManager, FTTaskBuffer taskBuffer) {
        // Forces the Static open strategy, and the WellKnownServer close strategy when
        // useDirectPaths is set (the default is true), before the base binding. A null line
        // manager is passed on to the base class unchanged.
        if (lineManager != null) {
            lineManager.setStategyOpen(FTLineManager.StrategyOpen.Static);
            if (useDirectPaths) {
                lineManager.setStategyClose(FTLineManager.StrategyClose.WellKnownServer);
            }
        }

        super.bind(lineManager, taskBuffer);
    }

    @Override
    protected void unlinkBufferAndSwitcher(FTTaskBuffer taskBuffer) {
        if (getLogger().isTraceEnabled()) {
            getLogger().trace("unlinkBufferAndSwitcher(" + taskBuffer + ")");
        }
        // Only removes the buffer as a schedule listener of the main switch; the map entry and the
        // NAS switch link stay in place.
        getMainSwitch().removeScheduleListener(taskBuffer);
    }

    @Override
    public void grantMandate(FTMandate mandate) {

        FTMandateHandler mandateHandler;

        try {
            lock.lock();

            // Removing and then putting again reuses the existing handler for an equal mandate,
            // and the map's key becomes the newly passed mandate object; a plain put would keep
            // the old equal key. Only a new handler triggers the NAS-type check.
            mandateHandler = mandates.remove(mandate);

            if (mandateHandler == null) {

                // currently only buffers in NAS are supported!
                if (mandate.entity.entityType != FTEntity.EntityType.NAS) {
                    getLogger().error(
                            "unexpected (isn't NAS) mandate type: " + mandate.entity.entityType);
                    return;
                }

                // The handler drives the switch of the mandate's NAS using the shared scheduled
                // executor. Its grantMandate runs after the lock is released.
                mandateHandler = new FTMandateHandler(getNASSwitch(mandate.entity.entityId),
                        getAssistant().getScheduledExecutor());
            }
            mandates.put(mandate, mandateHandler);
        } finally {
            lock.unlock();
        }
        mandateHandler.grantMandate(mandate);
    }

    /**
     * Creates one switch per NAS id the first time it is needed, attaches it under the main switch
     * and starts it disabled. Repeated calls return the same instance.
     */
    private FTSwitch getNASSwitch(Long nasId) {
        try {
            lock.lock();

            FTSwitch nasSwitch = nasSwitches.get(nasId);
            if (nasSwitch != null) {

                return nasSwitch;
            }
            nasSwitch = new FTSwitchImpl();

            getMainSwitch().addChild(nasSwitch);

            nasSwitch.setTransferEnabled(false, "transfer is disabled by default");

            nasSwitches.put(nasId, nasSwitch);

            return nasSwitch;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void revokeMandate(FTMandate mandate) {

        FTMandateHandler mandateHandler;

        try {
            lock.lock();
            // The handler is removed under the lock and revoked outside it. An unknown mandate
            // does nothing, and the NAS switch stays in nasSwitches.
            mandateHandler = mandates.remove(mandate);
        } finally {
            lock.unlock();
        }

        if (mandateHandler != null) {
            mandateHandler.revoke();
        }
    }

    /**
     * While holding the map monitor, BDC buffers log their state along with their id, and every
     * buffer that has a handler gets onChange.
     */
    public void rereadBuffers() {
        synchronized (taskBuffers) {
            for (Map.Entry<FTTaskBufferId, FTTaskBuffer> idAndValue : taskBuffers.entrySet()) {
                if (idAndValue.getValue() instanceof FTTaskBufferDBFileRequestBDC) {
                    FTTaskBufferDBFileRequestBDC bdcBuffer = (FTTaskBufferDBFileRequestBDC) idAndValue
                            .getValue();
                    bdcBuffer.logDebug(idAndValue.getKey().toString());
                }
                if (idAndValue.getValue().getHandler() != null) {
                    idAndValue.getValue().onChange();
                }
            }
        }
    }

    /**
     * Returns a copy, so callers such as getBuffersToAdd can iterate without holding the lock.
     */
    public Set<FTMandate> getMandates() {
        Set<FTMandate> r = null;
        lock.lock();
        try {
            r = new HashSet<FTMandate>(mandates.keySet());
        } finally {
            lock.unlock();
        }
        return r;
    }

    /**
     * Returns the live map itself; inside this class every access to it is guarded by
     * synchronized(taskBuffers).
     */
    public Map<FTTaskBufferId, FTTaskBuffer> getBuffers() {
        return taskBuffers;
    }

}
