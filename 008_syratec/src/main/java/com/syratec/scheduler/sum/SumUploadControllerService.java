/*
 * Tunes a data upload to each monitored database server so that replication lag does not build up.
 * sync finds this host's data sources, creates a DbServerDelayChecker and a SumUcProperties holder
 * for each, and starts the Timer; DelayTimerTask then hands every checker to a five-thread pool
 * and repeats sync after an hour. Each checker measures the delay, computes a weighted average,
 * maps it to a batch size and pause, and writes these values to shared_db_params. taskList and
 * customProps are guarded by the service monitor, and the MBean operations read and change the
 * per-source tuning kept in the holders.
 */
package com.syratec.scheduler.sum;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationStoppedException;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.db.replication.ReplicationWaitress;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.SystemPropertiesOrganizer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/*
    This MBean controller adjusts the upload process so that SUM replication delay is not building up.
    It periodically measures replication delay for each monitored data source, averages the last measurements
    with weights taken from the y=1-cos(x) curve (coefRangeStart*PI; coefRangeEnd*PI], and maps the averaged
    delay to a batch size on a hyperbola between maxBatch (at minDelay) and minBatch (at maxDelay).
    The resulting batch size, pause between batches and commit mode are stored in shared_db_params.
*/
@VccService(name = SumUploadControllerService.SERVICE_NAME, roles = {"sum"}, dependsOn = {"EJB", "Persistence"})
@MBean(objectName = SumUploadControllerService.OBJECT_NAME, description = "SumUploadController Service.")
public class SumUploadControllerService {

	// Both names are used by the class annotations, so they must stay compile-time constants.
	public static final String SERVICE_NAME = "SumUploadController";
	public static final String OBJECT_NAME = "five9.inf:service=SumUploadController";

    @Inject
    private Logger log;

    // These keys are written to shared_db_params on the data source's slave app connection; the
    // timestamp key is also spelled out literally in the select in setBatchSizeInDatabase, so
    // renaming it means changing both places.
    private static final String DB_PARAM_BATCH_SIZE = "five9.sum.db.batchSize";
    private static final String DB_PARAM_BATCH_TS   = "five9.sum.db.batchSizeTs";
    private static final String DB_PARAM_SLEEP_DURATION   = "five9.sum.db.sleepDuration";
    private static final String DB_PARAM_COMMIT_EACH_ROW = "five9.sum.db.commitEachRow";

    // At most this many delay checks run at once; checkers beyond this count wait in the pool's
    // queue until a thread frees up.
    private static final int DELAY_CHECK_THREADS = 5;

    // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor; the pool
    // is shut down in destroyMBean.
    private final ThreadPoolExecutor checkPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DELAY_CHECK_THREADS, F9ThreadFactoryFactory.newThreadFactory(SERVICE_NAME));

    // Holders are only ever added, never removed, so values set through the MBean for a data
    // source survive every resync, even while that source has no checker.
    private final HashMap<String, SumUcProperties> customProps = new HashMap<String, SumUcProperties>();

    // Rebuilt by sync and iterated by DelayTimerTask and rescheduleTimer; every access happens
    // under the service monitor.
    private final ArrayList<DbServerDelayChecker> taskList = new ArrayList<DbServerDelayChecker>();

    // A single background thread runs the scheduled task, so a resync started from DelayTimerTask
    // runs on this thread and delays the next tick.
    private final Timer timer = new Timer();
    // The currently scheduled task, or null when checks are disabled or were never started;
    // rescheduleTimer is the only method that replaces it.
    private TimerTask checker = null;

    // time of the last successful sync with the database
    private volatile long lastSyncTs = 0;
    // One hour in milliseconds: 60000 * 60 = 3,600,000.
    private static final long SYNC_INTERVAL = 60000L * 60L;

    @PostConstruct
    private void initializeService() {
        // The first sync builds the checkers and starts the timer, so no delay checks run before
        // construction completes.
        sync();
    }

    // A null name is ignored, and an existing holder is kept, so a resync never resets tuned
    // values for a known data source.
    private synchronized void createPropsHolder(String name) {
        if ((name!=null) && (!customProps.containsKey(name))) {
            customProps.put(name, new SumUcProperties(name));
        }
    }

    // Synchronized so callers on JMX and pool threads see holders put by sync; a name that sync
    // never created yields null, and each per-source operation below then throws
    // NullPointerException.
    private synchronized SumUcProperties getPropsHolder(String dsName) {
        return customProps.get(dsName);
    }

    @MBeanAttribute(description = "Replication delay check / speed adjustment interval (seconds)")
    public synchronized long getCheckpointInterval() {
        // The interval is global, not per data source, and is counted in seconds; zero turns the
        // adjustment off.
        return SumUcProperties.checkPointInterval.get();
    }

    @MBeanAttribute
    public synchronized void setCheckpointInterval(long checkPointInterval) {
        // The new value goes into the system property that SumUcProperties reads; rescheduling
        // then applies the new period right away and pushes it to every data source.
        SystemPropertiesOrganizer.setProperty(SumUcProperties.checkPointInterval.getName(), String.valueOf(checkPointInterval));
        rescheduleTimer();
    }

    @MBeanOperation(description = "Get minimum batch size for upload", impactType= MBeanOperation.ImpactType.INFO)
    public int getMinBatchSize(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        // Like the other per-source operations, this goes through the holder; a checker reads all
        // its parameters at the start of each run, so changes apply from the next run on.
        return getPropsHolder(dsName).getMinBatchSize();
    }

    @MBeanOperation(description = "Set minimum batch size for upload", impactType= MBeanOperation.ImpactType.ACTION)
    public void setMinBatchSize(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "minBatchSize", description = "New value to set") int minBatchSize) {
        // The computed batch size is clamped up to this value, and the hyperbola reaches it at the
        // maximum slowdown delay.
        getPropsHolder(dsName).setMinBatchSize(minBatchSize);
    }

    @MBeanOperation(description = "Get maximum batch size for upload", impactType= MBeanOperation.ImpactType.INFO)
    public int getMaxBatchSize(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getMaxBatchSize();
    }

    @MBeanOperation(description = "Set maximum batch size for upload", impactType= MBeanOperation.ImpactType.ACTION)
    public void setMaxBatchSize(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "maxBatchSize", description = "New value to set") int maxBatchSize) {
        // Used as the batch size whenever the averaged delay is at or below the minimum slowdown
        // delay, and as the upper clamp otherwise.
        getPropsHolder(dsName).setMaxBatchSize(maxBatchSize);
    }

    @MBeanOperation(description = "Get minimum replication delay value to start slowing down (seconds)", impactType= MBeanOperation.ImpactType.INFO)
    public long getMinSlowdownDelay(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getMinSlowdownDelay();
    }

    @MBeanOperation(description = "Set minimum replication delay value to start slowing down (seconds)", impactType= MBeanOperation.ImpactType.ACTION)
    public void setMinSlowdownDelay(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "minSlowdownDelay", description = "New value to set") long minSlowdownDelay) {
        // The hyperbola passes through (minSlowdownDelay, maxBatchSize); an averaged delay not
        // above this value leaves the batch at its maximum and the pause at its minimum.
        getPropsHolder(dsName).setMinSlowdownDelay(minSlowdownDelay);
    }

    @MBeanOperation(description = "Get replication delay scary upper bound (seconds)", impactType= MBeanOperation.ImpactType.INFO)
    public long getMaxSlowdownDelay(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getMaxSlowdownDelay();
    }

    @MBeanOperation(description = "Set replication delay scary upper bound (seconds)", impactType= MBeanOperation.ImpactType.ACTION)
    public void setMaxSlowdownDelay(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "maxSlowdownDelay", description = "New value to set") long maxSlowdownDelay) {
        // The hyperbola passes through (maxSlowdownDelay, minBatchSize); larger averaged delays
        // fall below minBatchSize and get clamped up to it.
        getPropsHolder(dsName).setMaxSlowdownDelay(maxSlowdownDelay);
    }

    @MBeanOperation(description = "Get coefficients range start (in PI units)", impactType= MBeanOperation.ImpactType.INFO)
    public double getCoefRangeStart(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getCoefRangeStart();
    }

    @MBeanOperation(description = "Set coefficients range start (in PI units)", impactType= MBeanOperation.ImpactType.ACTION)
    public void setCoefRangeStart(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "coefRangeStart", description = "New value to set") double coefRangeStart) {
        // The holder derives the averaging coefficients from this value together with the range
        // end and measCount.
        getPropsHolder(dsName).setCoefRangeStart(coefRangeStart);
    }

    @MBeanOperation(description = "Get coefficients range end (in PI units)", impactType= MBeanOperation.ImpactType.INFO)
    public double getCoefRangeEnd(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getCoefRangeEnd();
    }

    @MBeanOperation(description = "Set coefficients range end (in PI units)", impactType= MBeanOperation.ImpactType.ACTION)
    public void setCoefRangeEnd(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "coefRangeEnd", description = "New value to set") double coefRangeEnd) {
        getPropsHolder(dsName).setCoefRangeEnd(coefRangeEnd);
    }

    @MBeanOperation(description = "Get number of delay measurements to use for averaging", impactType= MBeanOperation.ImpactType.INFO)
    public int getMeasCount(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getMeasCount();
    }

    @MBeanOperation(description = "Set number of delay measurements to use for averaging", impactType= MBeanOperation.ImpactType.ACTION)
    public void setMeasCount(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "measCount", description = "New value to set") int measCount) {
        // Sets both how many delays a checker keeps and how many coefficients it indexes; run
        // expects the coefficient array to have at least this many entries.
        getPropsHolder(dsName).setMeasCount(measCount);
    }

    @MBeanOperation(description = "Get slowdown smoothness index (the more the smoother)", impactType= MBeanOperation.ImpactType.INFO)
    public int getResilienceIndex(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getResilienceIndex();
    }

    @MBeanOperation(description = "Set slowdown smoothness index (the more the smoother)", impactType= MBeanOperation.ImpactType.ACTION)
    public void setResilienceIndex(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "resilienceIndex", description = "New value to set") int resilienceIndex) {
        // The hyperbola uses the exponent 1/resilienceIndex, so larger values flatten the curve
        // and keep batches larger at moderate delays.
        getPropsHolder(dsName).setResilienceIndex(resilienceIndex);
    }

    @MBeanOperation(description = "Get minimum sleep duration between batches", impactType= MBeanOperation.ImpactType.INFO)
    public int getMinSleepDuration(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getMinSleepDuration();
    }

    @MBeanOperation(description = "Set minimum sleep between batches for upload", impactType = MBeanOperation.ImpactType.ACTION)
    public void setMinSleepDuration(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "minSleepDuration", description = "New value to set") int minSleepDuration) {
        // Applies when the averaged delay does not exceed the minimum slowdown delay, or when the
        // computed batch is clamped to its maximum.
        getPropsHolder(dsName).setMinSleepDuration(minSleepDuration);
    }

    @MBeanOperation(description = "Get maximum sleep between batches for upload", impactType = MBeanOperation.ImpactType.INFO)
    public int getMaxSleepDuration(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getMaxSleepDuration();
    }

    @MBeanOperation(description = "Set maximum sleep between batches for upload", impactType = MBeanOperation.ImpactType.ACTION)
    public void setMaxSleepDuration(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "maxSleepDuration", description = "New value to set") int maxSleepDuration) {
        // Applies whenever the averaged delay exceeds the minimum slowdown delay and the batch is
        // not clamped to its maximum.
        getPropsHolder(dsName).setMaxSleepDuration(maxSleepDuration);
    }

    @MBeanOperation(description = "Get control transaction commit. Values: 1 - commit every row (default, slower), 0 - commit once after batch (faster)", impactType= MBeanOperation.ImpactType.INFO)
    public int getCommitEachRow(@MBeanParameter(name = "dsName", description = "Data source name") String dsName) {
        return getPropsHolder(dsName).getCommitEachRow();
    }

    @MBeanOperation(description = "Set control transaction commit. Values: 1 - commit every row (default, slower), 0 - commit once after batch (faster)", impactType = MBeanOperation.ImpactType.ACTION)
    public void setCommitEachRow(@MBeanParameter(name = "dsName", description = "Data source name") String dsName,
            @MBeanParameter(name = "commitEachRow", description = "New value to set") int commitEachRow) {
        // The checker copies this value into shared_db_params unchanged on every successful write.
        getPropsHolder(dsName).setCommitEachRow(commitEachRow);
    }

    @MBeanOperation(description = "Get delay averaging coeffs. All of them lay on the y=1-cos(x) curve, where x belongs to (coefRangeStart*PI; coefRangeEnd*PI] and sum(coeff[i])=1. The number of coeffs is specified by measCount property.", impactType= MBeanOperation.ImpactType.INFO)
    public String showCoeffs(String dsName) {
        // Shows the array the checkers index during averaging; the newest delay pairs with its
        // last element.
        return Arrays.toString(getPropsHolder(dsName).getCoeffs());
    }

    @MBeanOperation(description = "Get status for each delay checker", impactType = MBeanOperation.ImpactType.INFO)
    public String showDelayCheckersStatus() {
        StringBuilder status = new StringBuilder();
        ArrayList<DbServerDelayChecker> tasks;
        synchronized (this) {
            // Copying under the lock and printing outside it matters because each checker's
            // toString waits for any run in progress on that checker, and the service monitor must
            // not be held during that wait.
            tasks = new ArrayList<DbServerDelayChecker>(taskList);
        }
        for (DbServerDelayChecker checker: tasks) {
            status.append(checker.toString()).append("\n");
        }
        return status.toString();
    }

    // Called by each checker at the start of a run to get its weights.
    public double[] getCoeffs(String dsName) {
        return getPropsHolder(dsName).getCoeffs();
    }

    @MBeanOperation(description = "Reinitialize monitored db servers / data sources from the database", impactType= MBeanOperation.ImpactType.ACTION)
    public synchronized void sync() {
        // Synchronized; runs at startup, on demand over JMX, and from the timer thread once
        // SYNC_INTERVAL has passed since the last success.
        log.info("Synchronizing data sources list with the database");
        Connection conn = null;
        Statement stmt = null;
        try {
            long thisHostId = EJBUtils.getThisHost(false).getId();
            conn = DBCon.getAppConnection(false);
            stmt = conn.createStatement();
            // Picks data sources of tenants whose domain's primary or backup domain host ranks
            // this host, uses the tenant's alternative data source when its data center matches
            // this host's provider's, and groups by primary server so each server gets one checker
            // named by the smallest data source name; rep_ds_id is the id of the data source named
            // "Rep" plus that name, or NULL when none exists.
            ResultSet rs = stmt.executeQuery(
                    "SELECT ds.primary_db_server_fk, min(ds.name) as ds_name, min(rep_ds.id) as rep_ds_id " +
                          "FROM tenant p " +
                          " inner join host h on h.id = " + thisHostId +
                          " inner join provider pr on pr.id = h.provider_fk " +
                          " inner join data_source ds on ds.name = case when p.alternative_ds_dc_fk is not null " +
                                                                        " and p.alternative_ds_dc_fk = pr.data_center_fk " +
                                                                        " and p.alternative_ds_name is not null " +
                                                                    " then p.alternative_ds_name " +
                                                                    " else p.ds_name " +
                                                               " end " +
                          " inner join partition_domains pd on p.id = pd.partition_fk " +
                          " inner join domain d on d.id = pd.domain_fk " +
                          " left join domain_host_sum_host_ranks r1 on d.domain_host_fk = r1.domain_host_fk " +
                          " left join domain_host_sum_host_ranks r2 on d.bkp_domain_host_fk = r2.domain_host_fk " +
                          " left join data_source rep_ds on rep_ds.name = concat('Rep', ds.name) " +
                          "WHERE " +
                          " p.db_name IS NOT NULL AND " +
                          " (r1.host_fk = h.id OR r2.host_fk = h.id) " +
                          "GROUP BY ds.primary_db_server_fk");
            // rebuild the checker list, props holders are preserved
            taskList.clear();
            // taskList was cleared before this loop, so servers that have disappeared from the
            // query lose their checkers.
            while (rs.next()) {
                String dsName = rs.getString("ds_name");
                // JDBC getLong returns 0 for SQL NULL, so zero here means no matching "Rep" data
                // source exists.
                if (rs.getLong("rep_ds_id") != 0) {
                    try {
                        // The holder must exist before the checker runs, because every run reads
                        // its parameters through getPropsHolder.
                        createPropsHolder(dsName);
                        // The constructor throws when the replication waitress cannot be obtained;
                        // only that data source is skipped, and the loop goes on.
                        taskList.add(new DbServerDelayChecker(dsName));
                        log.info("Created server delay checker for " + dsName);
                    } catch (Exception e) {
                        log.error("Cannot instantiate server delay checker for " + dsName, e);
                    }
                } else {
                    log.error("Cannot instantiate server delay checker for " + dsName + ": report data source is not found in the database!");
                }
            }
            // Besides restarting the schedule, this writes the current interval to every new
            // checker's data source.
            rescheduleTimer();
            // Set only on success, so after a failed sync the elapsed time stays above
            // SYNC_INTERVAL and each timer tick tries again; starting from 0, the first tick
            // always resyncs.
            lastSyncTs = System.currentTimeMillis();
        } catch (Exception e) {
            // Any failure, including the host lookup, leaves the previous checker list cleared or
            // partly rebuilt and logs the error; the timer is started if it is not running yet.
            log.error(e);
            // A schedule that is already running is left alone, so checks continue with whatever
            // checkers are listed.
            if (checker == null) {
                rescheduleTimer();
            }
        } finally {
            // Closing the statement also closes the ResultSet it produced, per JDBC.
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    @MBeanOperation(description = "Set Global F3941 (SUM optimization for SlaveDB) for upload", impactType = MBeanOperation.ImpactType.ACTION)
    public String setF3941Setting(
            @MBeanParameter(name = "Switch on/off", description = "0 - switch off, 1 - switch on") int targetSwitchState
            ) {
        // Every normal return overwrites this value, either with the update count or with the
        // caught exception's text; other exceptions propagate.
        String result = "none";
        log.info("Settting Global F3941 (SUM optimization for SlaveDB) for upload to: " + targetSwitchState);
        // This upsert has no column list, so it depends on shared_db_params having its name and
        // value as its only two columns, in that order.
        String sqlTemplate = "insert into shared_db_params values ('five9.sum.db.slaveOptimize',?) "
                + " on duplicate key update param_value=values(param_value)";
        try (   Connection con = DBCon.getAppConnection(true);
                PreparedStatement stmt = con.prepareStatement(sqlTemplate)) {
            stmt.setInt(1, targetSwitchState);
            // With a MySQL upsert, the count is 1 for a new row, 2 for an updated value and 0 when
            // the value was already the same.
            result = "Success, rows affected " + stmt.executeUpdate();
            // The commit happens only when the connection is not auto-committing; otherwise the
            // update is already durable.
            if (!con.getAutoCommit()) {
                con.commit();
            }
        }
        catch (SQLException | NamingException ex) {
            result = ex.toString();
        }
        return result;
    }

    @MBeanOperation(description = "Set F3941 (SUM optimization for SlaveDB) for upload", impactType = MBeanOperation.ImpactType.ACTION)
    public String setF3941SettingLocal(
            @MBeanParameter(name = "Switch on/off", description = "0 - switch off, 1 - switch on") int targetSwitchState,
            @MBeanParameter(name = "Domain ID", description = "Domain ID") long domainId) {
        log.info("Settting Local F3941 (SUM optimization for SlaveDB) for upload to: " + targetSwitchState + " for domain " + domainId);
        // Finds the tenant database and data source of the domain; only the first row is used when
        // the query returns several.
        String obtaindb = "select t.db_name, t.ds_name from tenant t join partition_domains pd on pd.partition_fk=t.id where pd.domain_fk=?";
        String sqlTemplate = "insert into local_db_params values ('five9.sum.db.slaveOptimize',?) "
                + " on duplicate key update param_value=values(param_value)";
        String dbname = "";
        String dsname = "";
        String result;
        try {
            try (   Connection con = DBCon.getAppConnection(false);
                    PreparedStatement pst = con.prepareStatement(obtaindb) ) {
                pst.setLong(1, domainId);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        dbname = rs.getString(1);
                        dsname = rs.getString(2);
                    }
                }
            }
            // The customer database may lack this table, so it is created before the upsert that
            // depends on it.
            String createTable = "CREATE TABLE IF NOT EXISTS `local_db_params` ("
                    + " `param_name` varchar(255) NOT NULL, "
                    + " `param_value` varchar(255) DEFAULT NULL, "
                    + " PRIMARY KEY (`param_name`))";

            // The lookup connection is closed before this one opens, so only one connection is
            // held at a time.
            try (Connection conCust = DBCon.getCustomerConnection(dsname, dbname)) {
                try (Statement stStatement = conCust.createStatement()) {
                    stStatement.executeUpdate(createTable);
                }
                try (PreparedStatement stmt = conCust.prepareStatement(sqlTemplate)) {
                    // The int switch value is bound as a long; MySQL stores it as text in the
                    // varchar value column.
                    stmt.setLong(1, targetSwitchState);
                    result = "Success, rows affected " + stmt.executeUpdate();
                    if (!conCust.getAutoCommit()) {
                        conCust.commit();
                    }
                }
            }
        }
        catch (SQLException | NamingException ex) {
            result = ex.toString();
        }
        return result;
    }

    private synchronized void rescheduleTimer() {
        // Read once so the check and the schedule below use the same value, even if the property
        // changes meanwhile.
        long checkPointInterval = SumUcProperties.checkPointInterval.get();
        if (checker != null) {
            // A cancelled TimerTask cannot be scheduled again, so each reschedule creates a new
            // DelayTimerTask instead of reusing the old one.
            checker.cancel();
            checker = null;
        }
        // store properties in the database
        for (DbServerDelayChecker task: taskList) {
            // Runs for the interval 0 as well; in that case each checker also writes the
            // full-speed settings.
            task.setCheckPointIntervalInDatabase();
        }
        if (checkPointInterval > 0) {
            checker = new DelayTimerTask();
            // Seconds become milliseconds for both the first delay and the period: 30 gives a
            // first run after 30000 ms and then one every 30000 ms, each counted from when the
            // previous execution started.
            timer.schedule(checker, checkPointInterval * 1000L, checkPointInterval * 1000L);
        } else {
            log.info("Checkpoint interval set to 0: upload speed adjustment is disabled");
        }
    }

    @PreDestroy
    private void destroyMBean() {
        // Cancelling the timer stops further ticks, and shutdownNow interrupts running checks and
        // drops queued ones.
        timer.cancel();
        checkPool.shutdownNow();
    }

    private class DelayTimerTask extends TimerTask {
        @Override
        public void run() {
            // The lock keeps sync from clearing taskList while the checkers are being submitted.
            synchronized(SumUploadControllerService.this) {
                for (DbServerDelayChecker task: taskList) {
                    // A checker whose previous run is still going can be queued again; its
                    // synchronized run makes the second run wait instead of overlapping.
                    checkPool.execute(task);
                }
            }
            // perform resync as needed
            if (System.currentTimeMillis() - lastSyncTs > SYNC_INTERVAL) {
                sync();
            }
        }
    }

    // One per monitored database server, run on the pool; it holds its own delay history, so a
    // resync that recreates the checker starts the averaging over.
    private class DbServerDelayChecker implements Runnable {

        private final String dsName;

        /**
         * Stamped just before each measurement, stored as the batch timestamp, and compared with
         * the stored one to limit how often the values are written.
         */
        private volatile long lastCheckTime = 0;
        private volatile String lastCheckError = null;

        /**
         * Obtained once in the constructor for the "Rep" data source, and reused for every
         * measurement.
         */
        private ReplicationWaitress waitress = null;

        // last measured delays, at most measCount of them are kept
        private final ArrayList<Long> delays = new ArrayList<Long>();

        /**
         * Throws when the waitress lookup fails, and sync then logs the error and skips this data
         * source.
         */
        DbServerDelayChecker(String dsName) throws Exception {
            this.dsName = dsName;
            waitress = ReplicationUtils.getCustToRepReplWaitress("Rep" + dsName);
        }

        // only one run at a time for a checker
        @Override
        public synchronized void run() {
            try {
                // get params at the beginning of the current run
                int measCount           = getMeasCount(dsName);
                int minBatch            = getMinBatchSize(dsName);
                int maxBatch            = getMaxBatchSize(dsName);
                long minDelay           = getMinSlowdownDelay(dsName);
                long maxDelay           = getMaxSlowdownDelay(dsName);
                int resilienceIdx       = getResilienceIndex(dsName);
                double coefRangeStart   = getCoefRangeStart(dsName);
                double coefRangeEnd     = getCoefRangeEnd(dsName);
                double[] localCoeffs    = getCoeffs(dsName);
                int minSleepDuration    = getMinSleepDuration(dsName);
                int maxSleepDuration    = getMaxSleepDuration(dsName);
                int commitEachRow       = getCommitEachRow(dsName);
                // Cleared before measuring, so the status shows only the outcome of the latest
                // run.
                lastCheckError = null;
                if (log.isDebugEnabled()) {
                    log.debug("Using parameters: coefRangeStart=" + coefRangeStart + "; coefRangeEnd=" + coefRangeEnd
                            + "; minBatch=" + minBatch + "; maxBatch=" + maxBatch + "; minDelay=" + minDelay
                            + "; maxDelay=" + maxDelay + "; measCount=" + measCount + "; resilienceIdx=" + resilienceIdx
                            + "; minSleepDuration=" + minSleepDuration + "; maxSleepDuration=" + maxSleepDuration
                            + "; commitEachRow=" + commitEachRow);
                }
                lastCheckTime = System.currentTimeMillis();
                // When this call throws, nothing is added to the history and nothing is written,
                // so the values stored earlier stay in force.
                Long delay = waitress.getReplicationDelay();
                // add to delays queue
                delays.add(delay);
                // trim queue to needed size
                while (delays.size() > measCount) {
                    delays.remove(0);
                }
                // weighted average of the stored delays, the newest delay gets the last coefficient
                double avgDelay = 0.0;
                // Aligns the stored delays with the end of the coefficient array: with measCount 4
                // and 2 delays, the average is coeffs[2]*delays[0] + coeffs[3]*delays[1], so the
                // weights used are the tail of the array until the history fills.
                int i = measCount - delays.size();
                int j = 0;
                while (i < measCount) {
                    avgDelay += (localCoeffs[i] * delays.get(j));
                    i++;
                    j++;
                }
                if (log.isDebugEnabled()) {
                    log.debug("Average delay for " + dsName + " is " + avgDelay + " basing on " + delays.size() + " measurements");
                }
                // default
                long batchSize = maxBatch;
                int sleepDuration = minSleepDuration;
                // hyperbola y=A/x^b + B
                if (avgDelay > minDelay) {
                    // coefficients
                    double hcA = (minBatch - maxBatch) / (1.0 / Math.pow(maxDelay, (1.0 / resilienceIdx)) - 1.0 / Math.pow(minDelay, (1.0 / resilienceIdx)));
                    // In the same example, B = 100 - 10000/100 = 0, so the curve gives 1000 at
                    // delay 10 and 100 at delay 100.
                    double hcB = minBatch - hcA / Math.pow(maxDelay, (1.0 / resilienceIdx));
                    // An averaged delay of 20 gives 10000/20 + 0 = 500 with r 1; with r 2 the same
                    // delay gives about 614, which is the flatter response.
                    batchSize = Math.round(hcA / Math.pow(avgDelay, (1.0 / resilienceIdx)) + hcB);
                    // The longer pause goes along with any slowdown, however small the cut in
                    // batch size.
                    sleepDuration = maxSleepDuration;
                }
                // don't allow batches to be too small or too large
                if (batchSize < minBatch) {
                    // Beyond maxDelay the curve drops below minBatch: a delay of 200 in the
                    // example gives 50, which is raised to 100.
                    batchSize = minBatch;
                }
                if (batchSize > maxBatch) {
                    batchSize = maxBatch;
                    // A batch clamped to the maximum counts as no slowdown, so the pause is also
                    // reset to its minimum.
                    sleepDuration = minSleepDuration;
                }
                log.info("Setting batch size for " + dsName + " to " + batchSize + " with " + sleepDuration
                        + " sec pause between batches, commitEachRow=" + commitEachRow + ", average delay " + Math.round(avgDelay));

                // The clamping above keeps the value between the two int limits, so the narrowing
                // cast cannot overflow.
                setBatchSizeInDatabase((int) batchSize, sleepDuration, commitEachRow);
            } catch (ReplicationStoppedException e) {
                lastCheckError = "Cannot check delay for " + dsName + ": replication is stopped";
                log.error(lastCheckError);
            } catch (ReplicationException e) {
                lastCheckError = "Cannot check delay for " + dsName + ": error on getting replication status";
                log.error(lastCheckError);
            } catch (Exception e) {
                 lastCheckError = e.getMessage();
                 log.error("Exception during checking delay for " + dsName, e);
            }
        }

        /**
         * Called by rescheduleTimer under the service monitor whenever the checkers change or the
         * interval is set.
         */
        public void setCheckPointIntervalInDatabase() {
            Connection conn = null;
            Statement stmt = null;
            try {
                // The same slave app connection is used here as in setBatchSizeInDatabase, so the
                // interval and the batch values end up in the same shared_db_params table.
                conn = DBCon.getSlaveAppConnectionByDS(dsName);
                stmt = conn.createStatement();
                stmt.executeUpdate("insert into shared_db_params (param_name, param_value) values " +
                        "('" + SumUcProperties.checkPointInterval.getName() + "', '" +
                             SumUcProperties.checkPointInterval.get() + "') " +
                        "on duplicate key update param_value=values(param_value) ");
                // With checks disabled, no run would write new values, so the maximum batch and
                // minimum pause are written once here, which leaves the upload at full speed.
                if (SumUcProperties.checkPointInterval.get() == 0) {
                    // reset so that the batch size is written without the timestamp check
                    lastCheckTime = 0;
                    setBatchSizeInDatabase(getMaxBatchSize(dsName), getMinSleepDuration(dsName), getCommitEachRow(dsName));
                }
            } catch (Exception e) {
                log.error("Error setting checkpoint interval in " + dsName, e);
            } finally {
                SqlUtil.close(conn);
            }
        }

        private void setBatchSizeInDatabase(int batchSize, int sleepDuration, int commitEachRow) {
            Connection conn = null;
            Statement stmt = null;
            try {
                conn = DBCon.getSlaveAppConnectionByDS(dsName);
                boolean shouldUpdate = true;
                stmt = conn.createStatement();
                // A nonzero lastCheckTime means a measurement was made, so the write is gated on
                // the timestamp stored last; zero skips the gate and always writes.
                if (lastCheckTime != 0) {
                    try (   ResultSet rs = stmt.executeQuery("select coalesce(cast(param_value as unsigned), 0) as batch_size_ts "
                            + "from shared_db_params where param_name='five9.sum.db.batchSizeTs'")) {
                        if (rs.next()) {
                            int checkPointInterval = SumUcProperties.checkPointInterval.get();
                            // update only if at least 80% of the check point interval has passed since the stored timestamp
                            shouldUpdate = ((lastCheckTime - rs.getLong("batch_size_ts")) >= (checkPointInterval * 1000 * 0.8));
                        }
                    }
                } else {
                    // no check time yet: use the current time as the timestamp
                    lastCheckTime = System.currentTimeMillis();
                }
                if (shouldUpdate) {
                    // The original auto-commit mode is restored in the finally block, so the
                    // connection is closed in the mode it was opened in.
                    boolean oldAutocommit = conn.getAutoCommit();
                    try {
                        conn.setAutoCommit(false);
                        // All four values are written in one transaction, so a reader never sees a
                        // new batch size with an old pause, timestamp or commit mode.
                        stmt.executeUpdate("insert into shared_db_params (param_name, param_value) values ('"
                                + DB_PARAM_BATCH_SIZE + "', '" + batchSize + "') "
                                + "on duplicate key update param_value=values(param_value)");
                        stmt.executeUpdate(
                                "insert into shared_db_params (param_name, param_value) values ('" + DB_PARAM_BATCH_TS + "', '" + lastCheckTime + "') "
                                + "on duplicate key update param_value=values(param_value)");
                        stmt.executeUpdate(
                                "insert into shared_db_params (param_name, param_value) values ('" + DB_PARAM_SLEEP_DURATION + "', '" + sleepDuration + "') "
                                + "on duplicate key update param_value=values(param_value)");
                        stmt.executeUpdate(
                                "insert into shared_db_params (param_name, param_value) values ('" + DB_PARAM_COMMIT_EACH_ROW + "', '" + commitEachRow + "') "
                                + "on duplicate key update param_value=values(param_value)");
                        conn.commit();
                    } catch (Exception e) {
                        // After the rollback, the exception is rethrown so the outer catch records
                        // it in lastCheckError and logs it.
                        SqlUtil.rollback(conn);
                        throw e;
                    } finally {
                        conn.setAutoCommit(oldAutocommit);
                    }
                }
            } catch (Exception e) {
                lastCheckError = e.getMessage();
                log.error("Error setting batch size in " + dsName, e);
            } finally {
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
        }

        @Override
        public synchronized String toString() {
            return "{\n\t dsName: " + dsName + "\n\t lastCheckTime: " + lastCheckTime + "\n\t lastCheckError: " + lastCheckError
                    + "\n\t delays: " + delays.toString() + "\n}";
        }
    }
}
