/*
 * Runs a long-lived loop that keeps one DatasourceWatcherProcess per datasource name scheduled for
 * the domains served by this provider's hosts. Each pass of run calls process, which refreshes the
 * config and, once the refresh delay has passed, reruns the domain query. That query stages each
 * domain's limit with prepare on its datasource watcher and then commits all watchers. execute
 * then kicks every watcher, spreading the kicks over the sleep interval with random waits. The
 * cancelled flag doubles as the monitor for those waits, so cancel wakes the loop at once. After
 * the loop ends, every watcher is committed and executed one last time.
 */
package com.syratec.storage.impl;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.storage.interfaces.FileStorageProcess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DatabaseWatcherProcess implements FileStorageProcess {

    private static final Logger LOG = Logger.getLogger(DatabaseWatcherProcess.class);
    private final FileStorageService fileStorageService;
    private final Long providerId;
    /**
     * Entries are created on demand in refresh and removed by execute or run when a watcher
     * reports it has nothing left to do.
     */
    private final ConcurrentHashMap<String, DatasourceWatcherProcess> datasourceWatcherProcesses = new ConcurrentHashMap<>();

    private String executorThreadName;
    private String status;
    private long statusTs;
    private long startTs;
    private Future<?> future = null;
    /**
     * This object is also the wait/notify monitor shared by cancel and execute.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean done = new AtomicBoolean(false);
    /**
     * Starting at 0 makes the first pass refresh immediately.
     */
    private long lastRefreshTs = 0;
    private boolean isFTTaskBufferDBFileRequestBDCEnabled = false;

    public DatabaseWatcherProcess(FileStorageService fileStorageService) {
        this.fileStorageService = fileStorageService;
        this.providerId = fileStorageService.getProviderId();
    }

    @Override
    public void run() {
        executorThreadName = Thread.currentThread().getName();
        startTs = System.currentTimeMillis();
        setStatus("initializing");
        try {
            while (!cancelled.get()) {
                process();
            }
            setStatus("cancelled");
        } catch (InterruptedException ie) {
            LOG.error("run() InterruptedException ", ie);
            setStatus("interrupted");
        }
        // Committing swaps in whatever was prepared since the last commit, which after a completed
        // refresh is nothing. The following execute then lets each watcher cancel its domain
        // processes, and watchers with nothing left return false and are dropped.
        Iterator<DatasourceWatcherProcess> it = datasourceWatcherProcesses.values().iterator();
        while (it.hasNext()) {
            DatasourceWatcherProcess p = it.next();
            p.commit();
            if (!p.execute()) {
                it.remove();
            }
        }
        // The reported count is the number of watchers still holding domains or processes.
        setStatus("done " + datasourceWatcherProcesses.size());
        done.set(true);

    }

    private void process() throws InterruptedException {
        LOG.debug("process() entering, lastRefreshTs = " + lastRefreshTs +
                ", fileStorageService.getDatabaseWatcherDomainRefreshDelayMs() = " +
                fileStorageService.getDatabaseWatcherDomainRefreshDelayMs());
        try {
            fileStorageService.refreshConfig1(false);
            long ts = System.currentTimeMillis();
            // For example, with a 60000 ms delay and the last refresh at T, the query reruns on
            // the first pass after T+60000; execute runs on every pass regardless.
            if (lastRefreshTs + fileStorageService.getDatabaseWatcherDomainRefreshDelayMs() < ts) {
                lastRefreshTs = ts;
                refresh();
            }
            execute();
        } catch (NamingException | SQLException e) {
            LOG.error("Exception in run()", e);
        } catch (RuntimeException re) {
            LOG.error("RuntimeException in run()", re);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Setting the flag and notifying under the same monitor wakes a thread blocked in
        // execute's wait. The method returns false even though it cancels.
        synchronized (cancelled) {
            cancelled.set(true);
            cancelled.notify();
        }
        return false;
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public boolean isDone() {
        return done.get();
    }

    protected Connection getAppConnection(boolean readWrite) throws NamingException, SQLException {
        return DBCon.getAppConnection(false);
    }

    /**
     * Selects id, datasource name and extents of the domains served by this provider's hosts,
     * taking the primary or backup domain host according to the latest HA operation.
     * The given condition is appended to the inner where clause.
     */
    private String sql(String where) {
        // The inner case picks the primary host when there is no backup host, or when the domain's
        // latest HA operation is a TO_PRIMARY type, has a null timestamp or does not exist
        // (coalesce to 1); otherwise it picks the backup host. Tenants with flag bit 0 set are
        // excluded before the given fragment is applied.
        return "select ddd.id, ddd.ds_name, ddd.num_agents, ddd.addl_recordings from (" +
                "   select d.id , p.ds_name, extents.num_agents, extents.addl_recordings, \n" +
                "    case \n" +
                "        when d.bkp_domain_host_fk is null \n" +
                "            then d.domain_host_fk \n" +
                "        when coalesce(( \n" +
                "                 select case when ot.name like '%TO_PRIMARY%' then 1 \n" +
                "                             when o.timestamp_ms is null then 1 \n" +
                "                             else -1 \n" +
                "                        end \n" +
                "                 from ha_operations as o \n" +
                "                      inner join ha_operation_domains as od \n" +
                "                          on od.operation_fk = o.id \n" +
                "                      inner join ha_operation_types as ot \n" +
                "                          on ot.ordinal = o.ha_operation_type_fk \n" +
                "                 where od.domain_fk = d.id \n" +
                "                 order by o.timestamp_ms desc \n" +
                "                 limit 1 \n" +
                "             ), 1) = 1 \n" +
                "           then d.domain_host_fk \n" +
                "        else d.bkp_domain_host_fk \n" +
                "     end as domain_host_fk \n" +
                "  from domain as d \n" +
                "    inner join partition_domains on partition_domains.domain_fk=d.id \n" +
                "    inner join tenant p on partition_domains.partition_fk=p.id \n" +
                "    inner join extents on extents.account_fk=p.account_fk \n" +
                "  where p.flags & ( 1 << 0 ) = 0 \n" + where +
                ") ddd \n" +
                "  inner join domain_host gr_domain_host on gr_domain_host.id=ddd.domain_host_fk \n" +
                "  inner join host on host.id=gr_domain_host.host_fk \n" +
                "where host.provider_fk=" + providerId;
    }

    private void refresh() throws NamingException, SQLException {
        setStatus("refresh()");
        int ratio = fileStorageService.getDatabaseWatcherPortsPerThread();
        String where = "";
        // Without this setting the fragment stays empty, so every domain the query returns is
        // watched.
        if (isFTTaskBufferDBFileRequestBDCEnabled) {
            String enabledFor = fileStorageService.getIsEnabledFor();
            if ("all".equalsIgnoreCase(enabledFor)) {
                //no filter --> select all domains
                where = "";
            } else if ("none".equalsIgnoreCase(enabledFor)) {
                //never true condition --> select no domains
                where = " and d.flags != d.flags ";
            } else {//only domains with flag bit 43 set
                where =    " and d.flags & ( 1 << 43 ) \n";
            }

        }

        try (Connection conn = getAppConnection(false);
             PreparedStatement stmt = conn.prepareStatement(sql(where));
             ResultSet rs = stmt.executeQuery();) {
            while (rs.next()) {
                // Limit = 1 + (ceil(0.2 × num_agents) + addl_recordings) / ratio, using integer
                // division. For example, 12 agents, 3 extra and a ratio of 5 give 1 + (3+3)/5 = 2.
                // A ratio of 0 throws ArithmeticException, which process logs.
                getDatasourceWatcherProcess(rs.getString("ds_name")).
                        prepare(rs.getLong(1),
                                1 + ((int) Math.ceil(0.2 * rs.getInt("num_agents")) +
                                rs.getInt("addl_recordings")
                        ) / ratio);
            }
        }
        // Every watcher is committed, including those that received no rows, so their published
        // domain set becomes empty and their processes get cancelled.
        for (DatasourceWatcherProcess p : datasourceWatcherProcesses.values()) {
            p.commit();
        }
    }

    private void execute() throws InterruptedException {
        int index = 0;
        // The random waits add up to at most the sleep interval, one slot per watcher.
        long[] delays = delays(datasourceWatcherProcesses.size(), fileStorageService.getSleepBetweenTransferAttemptsMs());
        Iterator<DatasourceWatcherProcess> it = datasourceWatcherProcesses.values().iterator();
        while (it.hasNext()) {
            setStatus("execute " + index + "/" + delays.length);
            DatasourceWatcherProcess p = it.next();
            if (!p.execute()) {
                it.remove();
            }
            // Waiting on the cancelled monitor lets cancel cut the wait short.
            if (index < delays.length && delays[index] > 0) {
                synchronized (cancelled) {
                    cancelled.wait(delays[index]);
                    index++;
                }
            }
        }
        // When no wait happened (no watchers, or zero delays), sleeping the full interval keeps
        // the outer loop from spinning.
        if (index == 0) {
            long sleepMs = fileStorageService.getSleepBetweenTransferAttemptsMs();
            synchronized (cancelled) {
                cancelled.wait(sleepMs);
            }
        }
    }

    /**
     * Draws n random values in [0, total) and scales them so they sum to roughly total, with
     * truncation keeping the sum at or below total. For example, with total 1000, draws of 300 and
     * 100 (sum 400) become 750 and 250. With total ≤ 0, every entry stays 0.
     */
    private long[] delays(int n, long total) {
        long[] delays = new long[n];
        long sum = 0;
        //initialize random delays
        if (total > 0) {
            for (int i = 0; i < n; i++) {
                delays[i] = (long) (Math.random() * total);
                sum += delays[i];
            }
        }
        //adjust total
        if (sum > 0) {
            for (int i = 0; i < n; i++) {
                delays[i] = delays[i] * total / sum;
            }
        }
        return delays;
    }

    private DatasourceWatcherProcess getDatasourceWatcherProcess(String dsName) {
        // One watcher per datasource name, created when that name first appears in a query row.
        return datasourceWatcherProcesses.computeIfAbsent(dsName,
                key -> new DatasourceWatcherProcess(fileStorageService, dsName));
    }

    /** FileStorageProcess interface */

    @Override
    public Future<?> getFuture() {
        return future;
    }

    @Override
    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Every status change also logs the full showProcess line at debug level.
     */
    protected void setStatus(String status) {
        this.status = status;
        this.statusTs = System.currentTimeMillis();
        LOG.debug(showProcess());
    }

    protected boolean getFTTaskBufferDBFileRequestBDCEnabled() {
        return isFTTaskBufferDBFileRequestBDCEnabled;
    }

    protected void setFTTaskBufferDBFileRequestBDCEnabled(boolean isEnabled) {
        this.isFTTaskBufferDBFileRequestBDCEnabled = isEnabled;
    }

    @Override
    public String showProcess() {
        long ts = System.currentTimeMillis();
        // Before run starts, startTs and statusTs may be 0, in which case their duration parts are
        // omitted.
        return this.getClass().getSimpleName() + " (" + executorThreadName + ") [" +
                getStatus() + "]" +
                (startTs > 0 ? " started " + (ts - startTs) / 1000 + " sec ago" : "") +
                (statusTs > 0 ? ", last status changed " + (ts - statusTs) / 1000 + " sec ago" : "") +
                datasourceWatcherProcesses.toString();
    }
}
