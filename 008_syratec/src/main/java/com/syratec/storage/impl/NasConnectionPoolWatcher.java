/*
 * Keeps NAS connection pools checked in the background, as a process submitted to
 * FileStorageService. Built with the pool map, it loops until cancelled: it copies the map, reads
 * the keep-alive interval from the service, and submits one single-pool watcher per pool, spacing
 * them over that interval. Built with one pool, it runs check() on it once. In both modes run()
 * marks the process done and removes it from the service at the end.
 */
package com.syratec.storage.impl;

import com.syratec.storage.interfaces.FileStorageProcess;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.jboss.logging.Logger;

public class NasConnectionPoolWatcher implements FileStorageProcess {
    private static final Logger log = Logger.getLogger(NasConnectionPoolWatcher.class);
    private final FileStorageService fileStorageService;
    private final Map<String, NasConnectionPoolImpl> nasConnectionPools;
    private final NasConnectionPoolImpl nasConnectionPool;
    /**
     * The value 20000 is only the start value; watch() replaces it on every pass.
     */
    private long keepAliveInterwalMs = 20000;
    private String executorThreadName;
    private String status;
    private long statusTs;
    private long startTs;
    private Future<?> future = null;
    /**
     * Read only at the top of each watch() pass, so a cancelled watcher finishes its current pass,
     * sleeps included.
     */
    private boolean cancelled = false;
    private boolean done = false;

    public NasConnectionPoolWatcher(FileStorageService fileStorageService, Map<String, NasConnectionPoolImpl> nasConnectionPools) {
        this.fileStorageService = fileStorageService;
        this.nasConnectionPools = nasConnectionPools;
        nasConnectionPool = null;
    }

    public NasConnectionPoolWatcher(FileStorageService fileStorageService, NasConnectionPoolImpl nasConnectionPool) {
        this.fileStorageService = fileStorageService;
        nasConnectionPools = null;
        this.nasConnectionPool = nasConnectionPool;
    }

    private void watch()  throws InterruptedException {
        while(!cancelled){
            HashMap<String, NasConnectionPoolImpl> nasConnectionPoolsLocal = new HashMap<>();
            // The map is copied under its own lock so the loop iterates and sleeps without holding
            // it; writers must lock on the same map for the copy to be consistent.
            synchronized (nasConnectionPools) {
                nasConnectionPoolsLocal.putAll(nasConnectionPools);
            }
            keepAliveInterwalMs = fileStorageService.getNasConnectionKeepAliveMs();
            int n = nasConnectionPoolsLocal.size();
            if(n > 0) {
                // Spreads the per-pool checks across the interval: 20000 ms with 3 pools gives
                // 6666 ms between submissions. With more pools than milliseconds the delay is 0
                // and no sleep happens.
                long delay = keepAliveInterwalMs/n;
                for(String key : nasConnectionPoolsLocal.keySet()) {
                    //create subprocess for each item
                    setStatus("checking " + key);
                    // Each child uses the single-pool constructor, so it calls check() once and
                    // removes itself.
                    fileStorageService.submit(new NasConnectionPoolWatcher(fileStorageService, nasConnectionPoolsLocal.get(key)));
                    setStatus("sleep " + delay + " ms");
                    if(delay > 0) Thread.sleep(delay);
                }
            } else {
                setStatus("sleep " + keepAliveInterwalMs + " ms");
                Thread.sleep(keepAliveInterwalMs);
            }
        }
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Only sets the flag and always returns false; the thread is not interrupted, whatever the
        // argument.
        return false;
    }

    @Override public boolean isCancelled() {
        return cancelled;
    }

    @Override public boolean isDone() {
        return done;
    }

    @Override public void run() {
        executorThreadName = Thread.currentThread().getName();
        startTs = System.currentTimeMillis();
        setStatus("initializing");
        try {
            if(nasConnectionPools != null){
                watch();
            } else if(nasConnectionPool != null) {
                setStatus("checking pool: " + nasConnectionPool.getPoolName());
                nasConnectionPool.check();
            }
        } catch (InterruptedException ie) {
            log.error("run() InterruptedException ", ie);
        }
        done = true;
        fileStorageService.remove(this);
    }

    @Override public Future<?> getFuture() {
        return future;
    }

    @Override public void setFuture(Future<?> future) {
        this.future = future;
    }

    public String getStatus() {
        return status;
    }

    protected void setStatus(final String status) {
        this.status = status;
        statusTs = System.currentTimeMillis();
        if(log.isDebugEnabled()) {
            log.debug(showProcess());
        }
    }

    @Override public String showProcess() {
        long ts = System.currentTimeMillis();
        // Elapsed times are whole seconds by integer division; each part is omitted while its
        // timestamp is still 0.
        return NasConnectionPoolWatcher.class.getSimpleName() + " (" + executorThreadName + ") [" + getStatus() + "]" +
            (startTs > 0 ? " started " + ((ts-startTs)/1000) + " sec ago" : "") +
            (statusTs > 0 ? ", last status changed " + ((ts-statusTs)/1000) + " sec ago" : "");
    }
}
