/*
 * Maintains, for one datasource, a list of DomainWatcherProcess tasks per domain, bounded by a
 * per-domain limit. Callers stage limits with prepare, publish them with commit by swapping
 * volatile maps, and call execute. execute submits this object to the executor only when the state
 * flag moves from IDLE to READY, and run resets it afterwards, so at most one run is queued or
 * running at a time. Each run cancels the processes of domains that are no longer published,
 * prunes finished ones, and may start one new process per domain.
 */
package com.syratec.storage.impl;

import com.syratec.db.DatabaseException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DatasourceWatcherProcess implements Runnable {

    private static final Logger LOG = Logger.getLogger(DatasourceWatcherProcess.class);

    /**
     * READY means a run is queued or in progress; IDLE means none is.
     */
    private static final int READY = 0;
    private static  final int IDLE = 1;

    private final FileStorageService fileStorageService;
    private final String dsName;
    private final HashMap<Long, ArrayList<DomainWatcherProcess>> processes = new HashMap<>();
    private final AtomicInteger state = new AtomicInteger(IDLE);

    /**
     * domains is the published snapshot read by run, and pending is the map being staged; volatile
     * makes the reference swaps in commit visible to the executor thread.
     */
    private volatile HashMap<Long, Integer> domains = new HashMap<>();
    private volatile HashMap<Long, Integer> pending = new HashMap<>();
    private volatile int domainSize = 0;
    /**
     * This is updated only at the end of each run.
     */
    private volatile int runningSize = 0; //approximate!

    protected DatasourceWatcherProcess(FileStorageService fileStorageService, String dsName) {
        this.fileStorageService = fileStorageService;
        this.dsName = dsName;

    }

    protected boolean execute() {
        // When a run is already queued this returns true without submitting again.
        if (state.compareAndSet(IDLE, READY)) {
            // With nothing published and nothing running, the state returns to IDLE and false
            // tells the caller to drop this watcher.
            if (domains.isEmpty() && processes.isEmpty()) {
                state.compareAndSet(READY, IDLE);
                return false;
            }
            fileStorageService.getExecutorService().execute(this);
        }
        return true;
    }

    @Override
    public void run() {
        try {
            process();
        } finally {
            state.compareAndSet(READY, IDLE);
        }
    }

    private void process() {
        // The local copy keeps a concurrent commit from changing the map partway through the run.
        HashMap<Long, Integer> domains = this.domains;
        LOG.debug("process() " + domains);
        Iterator<Map.Entry<Long, ArrayList<DomainWatcherProcess>>> it = processes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, ArrayList<DomainWatcherProcess>> entry = it.next();
            // Processes of domains missing from the snapshot are cancelled and their entry
            // removed.
            if (!domains.containsKey(entry.getKey())) {
                for (DomainWatcherProcess p : entry.getValue()) {
                    p.cancel();
                }
                it.remove();
            }
        }
        int total = 0;
        for (Map.Entry<Long, Integer> entry : domains.entrySet()) {
            Long domainId = entry.getKey();
            int limit = entry.getValue();

                ArrayList<DomainWatcherProcess> pp = processes.get(domainId);
                if (pp == null) {
                    pp = new ArrayList<>();
                    processes.put(domainId, pp);
                }
                // remove always runs first to prune finished processes. A new process is added
                // only when none finished this run and the count is below the limit. For example,
                // with limit 2 and one running, a process is added; if one just finished, none is
                // added until the next run.
                if (remove(pp) == 0 && pp.size() < limit) {
                    LOG.debug("create(" + domainId + ")");
                    create(domainId, pp);
                }
                total += pp.size();

        }
        runningSize = total;
    }

    private void create(Long domainId, ArrayList<DomainWatcherProcess> pp) {
        DomainWatcherProcess domainWatcherProcess = new DomainWatcherProcess(fileStorageService, domainId);
        try {
            // The process is submitted and tracked only when poll returns true; an exception is
            // logged and leaves the domain without a new process for this run.
            if (domainWatcherProcess.poll()) {
                fileStorageService.getExecutorService().submit(domainWatcherProcess);
                pp.add(domainWatcherProcess);
            }
        } catch (FinderException | NamingException | SQLException | DatabaseException ex) {
            LOG.error("Exception domainId=" + domainId, ex);
        }
    }

    private int remove(ArrayList<DomainWatcherProcess> pp) {
        int n = 0;
        Iterator<DomainWatcherProcess> iterator = pp.iterator();
        while (iterator.hasNext()) {
            DomainWatcherProcess domainWatcherProcess = iterator.next();
            if (domainWatcherProcess.isDone()) {
                iterator.remove();
                n++;
            }
        }
        return n;
    }

    /**
     * Staging the same domain twice keeps the last limit.
     */
    protected void prepare(Long domainId, Integer limit) {
        LOG.debug("put(" + domainId + ", " + limit + ")");
        pending.put(domainId, limit);
    }

    /**
     * The staged map becomes the published one, and a fresh empty map starts the next staging
     * round. Returns the number of published domains.
     */
    protected int commit() {
        HashMap<Long, Integer> domains = this.pending;
        this.pending = new HashMap<>();
        this.domains = domains;
        this.domainSize = domains.size();
        LOG.debug("commit() domainSize=" + domainSize);
        return domainSize;
    }

    @Override
    public String toString() {
        // state prints as 0 for READY or 1 for IDLE.
        return dsName + ": (state/r/n) " + state.get() + "/" + runningSize + "/" + domainSize;
    }


}
