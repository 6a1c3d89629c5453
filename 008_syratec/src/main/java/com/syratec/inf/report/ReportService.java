/*
 * Runs the reporting service and exposes it to remote clients and to a management console. On
 * start it boots the Pentaho engine on a background thread, registers a JDBC driver when a system
 * property asks for it, and copies the chart export files into a fresh temp directory. Only after
 * those steps does it set the validity flag that ping reports; stopping clears the flag and
 * removes temporary report files. The management attributes and the repository, session and result
 * lookups hand off to static state and methods in the server classes. getCrmFields builds SQL
 * column expressions for CRM fields from the metadata tables of one partition.
 */
package com.syratec.inf.report;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportExecutionState;
import com.syratec.inf.report.interfaces.ReportRepository;
import com.syratec.inf.report.interfaces.ReportResultNotFoundException;
import com.syratec.inf.report.interfaces.ReportSessionNotFoundException;
import com.syratec.inf.report.interfaces.ReportWizardSession;
import com.syratec.inf.report.server.RemoteDriverImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportExecutor;
import com.syratec.inf.report.server.ReportRepositoryBase;
import com.syratec.inf.report.server.RepositoryExecutionSupportImpl;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFileUtilImpl;
import com.syratec.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.pentaho.reporting.engine.classic.core.ClassicEngineBoot;

/**
 * Implements the report service.
 */
@VccService(name = ReportService.SERVICE_NAME, roles = {"reporting"}, dependsOn = "EJB")
@MBean(objectName = ReportService.OBJECT_NAME, description = "Report Service.")
public class ReportService implements ReportServiceAccessor {

    /** The service name. */
    public static final String SERVICE_NAME = "Report";

    /** The full MBean object name, in the form package:name=value,... */
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    /**
     * Directory where external resources required by CHART export are stored.
     * This directory is recreated on every startup of the Report Service.
     */
    public static final String CHART_RESOURCE_DIR = Paths.get(FileUtils.getVccTempDir().toString(), "f9reporting").toString();

    // Injected by the container; every instance method that logs relies on this having happened,
    // while the static getCrmFields does not use it.
    @Inject
    private Logger log;

    /**
     * The service state flag. It is read by {@link #ping()} and written on service start and stop.
     * Volatile so that changes are visible to all threads.
     */
    private volatile boolean serviceIsValid;

    /** Tells whether Pentaho report engine has been initialized or not. */
    private boolean reportEngineInitialized;

    // MBean Attributes --------------------------------------------------------
    @MBeanAttribute
    public void setExecutionThreadCount(int threadCount) {
        // The count is held by RepositoryExecutionSupportImpl through a static call, not by this
        // instance, so the getter below reads back whatever any caller last set.
        RepositoryExecutionSupportImpl.setExecutionThreadCount(threadCount);
    }

    @MBeanAttribute
    public int getExecutionThreadCount() {
        return RepositoryExecutionSupportImpl.getExecutionThreadCount();
    }

    @MBeanAttribute
    public void setThreadCountPerDBServer(int threadCount) {
        // Changes the limit on the shared semaphore set in ReportContext; showDataSourceUsageStats
        // prints the same object.
        ReportContext.dataSourceSemaphores.setLimit(threadCount);
    }

    @MBeanAttribute
    public int getThreadCountPerDBServer() {
        return ReportContext.dataSourceSemaphores.getLimit();
    }

    @MBeanAttribute
    public void setFormatterThreadCount(int threadCount) {
        ReportExecutor.setMaxFormatterThreads(threadCount);
    }

    @MBeanAttribute
    public int getFormatterThreadCount() {
        return ReportExecutor.getMaxFormatterThreads();
    }

    @MBeanAttribute
    public int getNumActiveReports() {
        return RepositoryExecutionSupportImpl.getNumberOfActiveReports();
    }

    @MBeanAttribute
    public String getReportExecutionStatsLastHour() {
        return ReportExecutor.getLastHourStats().toString();
    }

    @MBeanAttribute
    public long getReportExecutionQueueLoadPercent() {
        final ReportExecutor.ExecutionStats stats = ReportExecutor.getLastHourStats();
        // The divisor 3,600,000 is one hour in milliseconds, and multiplying first keeps integer
        // precision: 900,000 ms of queue time gives 100 * 900000 / 3600000 = 25.
        return (100 * stats.getQueueTime()) / (60 * 60 * 1000);
    }

    @MBeanAttribute
    public long getReportExecutionDBLoadPercent() {
        final ReportExecutor.ExecutionStats stats = ReportExecutor.getLastHourStats();
        // Same hour-based scaling as the queue load, applied to query time.
        return (100 * stats.getQueryTime()) / (60 * 60 * 1000);
    }

    @MBeanAttribute
    public long getReportExecutionFormattingLoadPercent() {
        final ReportExecutor.ExecutionStats stats = ReportExecutor.getLastHourStats();
        // Same hour-based scaling, applied to formatting time.
        return (100 * stats.getFormattingTime()) / (60 * 60 * 1000);
    }

    @MBeanAttribute
    public long getReportExecutionReportsPerHour() {
        final ReportExecutor.ExecutionStats stats = ReportExecutor.getLastHourStats();
        return stats.getCount();
    }

    @MBeanAttribute
    public long getReportExecutionMaxQueueTime() {
        final ReportExecutor.ExecutionStats stats = ReportExecutor.getLastHourStats();
        // Integer division turns milliseconds into whole seconds and truncates, so 2,999 ms
        // reports as 2.
        return stats.getMaxQueueTime() / 1000;
    }

    @MBeanAttribute
    public long getReportExecutionMaxTotalTime() {
        final ReportExecutor.ExecutionStats stats = ReportExecutor.getLastHourStats();
        // Truncated to whole seconds, as for the maximum queue time.
        return stats.getMaxTotalTime() / 1000;
    }

    @MBeanAttribute
    public long getReportExecutionAvgTotalTime() {
        final ReportExecutor.ExecutionStats stats = ReportExecutor.getLastHourStats();
        // The count check keeps this from dividing by zero, so the result is 0 when no report ran
        // in the last hour.
        return stats.getCount() > 0 ? stats.getMaxTotalTime() / stats.getCount() : 0;
    }

    @MBeanAttribute
    public String getReportExecutionStatsLifetime() {
        return ReportExecutor.getLifetimeStats().toString();
    }

    // MBean Operations --------------------------------------------------------
    @MBeanOperation
    public String showDataSourceUsageStats() {
        return ReportContext.dataSourceSemaphores.toString();
    }

    @MBeanOperation
    public String showFormatterUsageStats() {
        return ReportExecutor.getFormatterUsageStats().toString();
    }

    @MBeanOperation
    public String showExecutionStats() {
        return ReportExecutor.dumpReportServerExecutionStats();
    }

    @MBeanOperation
    public String showActiveReports() {
        try {
            final Collection<ReportExecutionState> activeReports = RepositoryExecutionSupportImpl.getActiveReportStates();
            // The header count comes from a separate call, so it is read independently of the
            // collection being listed.
            final StringBuilder sb = new StringBuilder("There are " + getNumActiveReports() + " active reports.\n\n");
            for (final ReportExecutionState state : activeReports) {
                sb.append("Report ID: ").append(state.getTaskId()).append("\n");
                sb.append("  Report name: ").append(state.getDef().getName()).append("\n");
                sb.append("  Domain id: ").append(state.getDomainId()).append("\n");
                sb.append("  User id: ").append(state.getUserId()).append("\n");
                sb.append("  Stage: ").append(state.getStage()).append("\n");
                sb.append("  Start time: ").append(state.getExecutionStartTime()).append("\n");
                sb.append("  Elapsed time(ms): ").append(state.getTotalElapsedTime()).append("\n");
                sb.append("  isExport: ").append(state.isExport()).append("\n");
                sb.append("  Output format: ").append(state.getFormat()).append("\n");
                sb.append("\n");
            }
            return sb.toString();
        } catch (final RemoteException re) {
            // The failure is returned as text rather than thrown, so a console caller sees the
            // message as the operation result.
            return "Failed to retrieve active reports list: " + re.getMessage();
        }
    }

    // Returns pairs of a field name and a SQL select expression: first "modified", then one per
    // number field and one per data field, each group ordered by type. crmIdRefSql is pasted as
    // raw SQL into every subselect, so it must be an expression that yields the CRM record id in
    // the caller's query.
    public static Vector<Pair<String, String>> getCrmFields(CRMTable crmTable, final DBInfo dbInfo, final String crmIdRefSql) throws Exception {
        final Vector<Pair<String, String>> res = new Vector<>(8);
        // The connection is taken before the try block, so only failures after this point reach
        // the finally block that closes it.
        final Connection conn = DBCon.getCustomerConnection(dbInfo);
        Statement stmt = null;
        ResultSet rs = null;
        final String dataTableName = crmTable.getDataTableName();
        final String numbersTableName = crmTable.getNumbersTableName();
        final long partitionId = crmTable.getPartitionId();
        try {
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The forward-only, read-only statement plus this fetch size is the form some JDBC
            // drivers take as a request to stream rows instead of buffering them.
            stmt.setFetchSize(Integer.MIN_VALUE);
            // The table name is built from the partition id, so partition 7 reads partition_7_crm.
            res.add(new Pair<>("modified", "(SELECT modified FROM partition_" + partitionId + "_crm WHERE id=" + crmIdRefSql + ") as modified"));
            rs = stmt.executeQuery("SELECT type, name FROM crm_number_info WHERE partition_fk=" + partitionId + " ORDER BY type");
            while (rs.next()) {
                final int type = rs.getInt(1);
                final String fieldName = rs.getString(2);
                // For a row with type 2 and name "mobile", this yields "(SELECT number FROM
                // <numbers table> WHERE crm_fk=<ref> AND type=2) as mobile", using the stored name
                // directly as the column alias.
                final String fieldSQL = "(SELECT number FROM " + numbersTableName + " WHERE crm_fk=" + crmIdRefSql + " AND type=" + type + ") as " + fieldName;
                res.add(new Pair<>(fieldName, fieldSQL));
            }
            // The first result set is closed before the statement is reused. Setting it to null
            // means the finally block will not close it again if the second query throws.
            rs.close();
            rs = null;

            rs = stmt.executeQuery("SELECT type, name FROM crm_field_info WHERE partition_fk=" + partitionId + " ORDER BY type");
            while (rs.next()) {
                final int type = rs.getInt(1);
                final String fieldName = rs.getString(2);
                final String fieldSQL = "(SELECT data FROM " + dataTableName + " WHERE crm_fk=" + crmIdRefSql + " AND type=" + type + ") as " + fieldName;
                res.add(new Pair<>(fieldName, fieldSQL));
            }

        } finally {
            // Close failures on the result set and statement are swallowed. The connection close
            // is not guarded, so an exception from it propagates and would replace one thrown in
            // the try block.
            if (rs != null) {
                try {
                    rs.close();
                } catch (final Exception ignored) {
                    // ignore
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (final Exception ignored) {
                    // ignore
                }
            }
            conn.close();
        }
        return res;
    }

    /**
     * Returns a ReportRepository interface for the user with the given userId.
     *
     * @param userId The user ID
     * @return The report repository
     */
    @Override
    @MBeanOperation
    public ReportRepository getReportRepository(final long userId) throws ReportException, RemoteException {
        // A null locale is passed on, and ReportRepositoryBase decides what it means.
        return getReportRepository(userId, null);
    }

    @Override
    @MBeanOperation
    public ReportRepository getReportRepository(final long userId, final Locale locale) throws ReportException, RemoteException {
        log.debug("getReportRepository( userId=" + userId + ", locale=" + locale + " )");
        try {
            return ReportRepositoryBase.createRepositoryForUser(userId, locale);
        } catch (final Exception e) {
            log.error("Exception in getReportRepository()", e);
            // Besides logging, the stack trace of the cause (or of the exception itself when there
            // is no distinct cause) is printed to standard error.
            if (e.getCause() != null && e.getCause() != e) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
            // Rethrowing a variable declared as Exception compiles because the try body can only
            // throw the declared checked exceptions or unchecked ones.
            throw e;
        }
    }

    @Override
    @MBeanOperation
    public ReportWizardSession getReportWizardSession(final String sessionId) throws ReportSessionNotFoundException, RemoteException {
        log.debug("getReportWizardSession( sessionId=" + sessionId + " )");
        try {
            // A failed lookup is logged with the session id and rethrown unchanged to the remote
            // caller.
            return ReportRepositoryBase.getReportWizardSessionInternal(sessionId);
        } catch (final Exception e) {
            log.error("Exception in getReportWizardSession(" + sessionId + ")", e);
            throw e;
        }
    }

    @Override
    @MBeanOperation
    public ReportExecutionMonitor getReportResults(final String reportResultId) throws ReportResultNotFoundException, RemoteException {
        log.debug("getReportResults( reportResultId=" + reportResultId + " )");
        try {
            // A failed lookup is logged with the result id and rethrown unchanged.
            return RepositoryExecutionSupportImpl.getReportTask(reportResultId);
        } catch (final Exception e) {
            log.error("Exception in getReportResults(" + reportResultId + ")", e);
            throw e;
        }
    }

    /**
     * Initializes the Pentaho Reports Engine in the background, registers the report server JDBC driver if enabled,
     * prepares the chart export resources, and sets the service validity flag to true.
     */
    @PostConstruct
    private synchronized void startService() throws Exception {
        // Synchronized together with stopService, so start and stop on one instance do not
        // interleave.
        log.info("Attempting startService");

        // The flag becomes true only after the background boot finishes, so this check skips the
        // boot thread only for calls made after that point.
        if (!reportEngineInitialized) {

            // The engine boots asynchronously, so this method can finish and set serviceIsValid
            // before the engine is ready.
            new Thread() {
                @Override
                public void run() {
                    // Turn on the system property for headless mode towards the beginning of server execution
                    System.setProperty("java.awt.headless", "true");
                    // The properties are set before the boot call so they are already in place
                    // when the engine starts.
                    System.setProperty("org.pentaho.reporting.engine.classic.core.NoPrinterAvailable", "true");
                    System.setProperty("org.pentaho.reporting.engine.classic.core.LastLineBreaksOnWordBoundary", "false");
                    System.setProperty("org.pentaho.reporting.engine.classic.core.modules.output.table.html.EmptyCellsUseCSS", "false");
                    ClassicEngineBoot.getInstance().start();
                    reportEngineInitialized = true;
                }
            }.start();
        }

        // Only the exact value "yes" turns the driver on; a missing property or any other value
        // skips registration.
        if ("yes".equals(System.getProperty("report.service.jdbc.connector.enabled"))) {
            RemoteDriverImpl.registerDriver();
        }
        NASFileUtilImpl.initIfNeed();
        copyExportChartResources();
        // Set last, so ping reports true only after driver registration, NAS setup and the chart
        // file copy have run, though not necessarily after the engine boot.
        serviceIsValid = true;
    }

    private void copyExportChartResources() {
        // The directory is rebuilt from scratch on every start. If it cannot be created, the error
        // is logged and startup continues with no chart files in place.
        Path chartsResourcePath = Paths.get(CHART_RESOURCE_DIR);
        // clean up
        FileUtils.deleteDirectory(chartsResourcePath);
        try {
            // createDirectory needs the parent to exist and throws if the directory is still
            // there, for example when the delete above left it behind.
            Files.createDirectory(chartsResourcePath);
        } catch (IOException e) {
            log.error("Failed to create directory for charts", e);
            return;
        }

        Path phantomJsExecPath = Paths.get(CHART_RESOURCE_DIR, "phantomjs");
        // HashMap iteration order is unspecified, which is harmless because each copy is
        // independent.
        Map<String, Path> resources = new HashMap<>();
        resources.put("/resources/report/jquery-1.12.4.min.js", Paths.get(CHART_RESOURCE_DIR, "jquery-1.12.4.min.js"));
        resources.put("/resources/report/export_executor.js", Paths.get(CHART_RESOURCE_DIR, "export_executor.js"));
        resources.put("/resources/report/amcharts.js", Paths.get(CHART_RESOURCE_DIR, "amcharts.js"));
        resources.put("/resources/report/serial.js", Paths.get(CHART_RESOURCE_DIR, "serial.js"));
        resources.put("/resources/report/pie.js", Paths.get(CHART_RESOURCE_DIR, "pie.js"));
        resources.put("/resources/report/phantomjs", phantomJsExecPath);

        for (Map.Entry<String, Path> resource : resources.entrySet()) {
            // Each copy logs its own IOException, so one missing or failed file does not stop the
            // rest.
            externalizeResource(resource.getKey(), resource.getValue());
        }
        File phantomJsExec = phantomJsExecPath.toFile();
        // Bytes copied from a stream get no execute bit, so the binary is marked executable here;
        // the boolean result is not checked.
        phantomJsExec.setExecutable(true);
    }

    /**
     * Externalizes resource on supplied {@code resource} path into a file on {@code target}
     * path, assuming the resource could be found on classpath.
     *
     * @param resource resource path.
     * @param target file location.
     */
    void externalizeResource(String resource, Path target) {
        try (InputStream inputStream = ReportService.class.getClassLoader().getResourceAsStream(resource)) {
            // Files.copy with no options throws an IOException if the target exists, so it relies
            // on the directory having just been recreated empty.
            Files.copy(inputStream, target);
        } catch (IOException e) {
            log.error(e);
        }
    }

    /**
     * Sets the service validity flag to false.
     */
    @PreDestroy
    private synchronized void stopService() {
        // Cleared before cleanup begins, so ping already reports false while temporary files are
        // being removed.
        serviceIsValid = false;
        log.info("Attempting stopService");
        log.info("Cleaning up temporary report files");
        RepositoryExecutionSupportImpl.cleanUpTemporaryFiles();
    }

    /**
     * Simple service invocation used by clients to determine whether the service
     * is up and running.
     *
     * @return the service validity flag
     */
    @Override
    @MBeanOperation
    public boolean ping() throws ReportException, RemoteException {
        // The guard avoids building the trace string when trace logging is off.
        if (log.isTraceEnabled()) {
            log.trace("ping() returning " + serviceIsValid);
        }

        // The field is volatile, so this read sees the latest value written by startService or
        // stopService on any thread.
        return serviceIsValid;
    }

    @Override
    @MBeanOperation
    public ReportServiceStateAccessor pingExtended() throws ReportException, RemoteException {
        if (log.isTraceEnabled()) {
            log.trace("pingExtended() : returning RMI remote object");
        }
        // Each call creates and exports a new remote object holding the flag as it is now; later
        // changes to the flag do not reach objects already handed out.
        return new ReportServiceStateAccessorImpl(serviceIsValid);
    }

    /**
     * Service state accessor wrapper.
     */
    private static class ReportServiceStateAccessorImpl extends UnicastRemoteObject
            implements ReportServiceStateAccessor, Remote {

        private final boolean status;

        /**
         * The implicit superclass constructor exports the object on an anonymous port, which is
         * why this constructor declares RemoteException.
         */
        private ReportServiceStateAccessorImpl(boolean status) throws RemoteException {
            this.status = status;
        }

        @Override
        public boolean ping() throws RemoteException {
            // Reports the status captured when pingExtended built this object, not the service's
            // current flag.
            return status;
        }
    }

}
