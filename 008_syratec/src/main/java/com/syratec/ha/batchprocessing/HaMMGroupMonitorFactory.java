/*
 * Creates HaMMGroupMonitor instances that all share one context holding the utilities and executor
 * passed to the factory.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.migration.HaLmUtils;

import java.util.Set;
import java.util.concurrent.ExecutorService;

public class HaMMGroupMonitorFactory {
    private final HaMMGroupMonitor.HaMigrationMonitorContext     context;

    public HaMMGroupMonitorFactory(HaLmUtils utils, ExecutorService executor) {
        super();
        HaMMGroupMonitor.HaMigrationMonitorContext cnt = new HaMMGroupMonitor.HaMigrationMonitorContext();
        cnt.setUtils(utils);
        cnt.setExecutor(executor);
        context = cnt;
    }
    
    /**
     * Every monitor gets the same context object, so changes to it are seen by all monitors from
     * this factory.
     */
    public HaMMGroupMonitor createMonitor(MigrParams params, Set<HaMigrationMonitor> monitors) {
        return new HaMMGroupMonitor(params, context, monitors);
    }

}
