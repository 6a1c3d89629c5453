/*
 * Creates HaMigrationMonitor instances bound to one shared context that carries the utilities, the
 * main executor and a separate notification executor.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.migration.HaLmUtils;

import java.util.concurrent.ExecutorService;

public class HaMigrationMonitorFactory {
    private final HaMigrationMonitor.HaMigrationMonitorContext     context;
    public HaMigrationMonitorFactory(HaLmUtils utils, ExecutorService executor, ExecutorService notificationExecutor) {
        super();
        HaMigrationMonitor.HaMigrationMonitorContext cnt = new HaMigrationMonitor.HaMigrationMonitorContext();
        cnt.setExecutor(executor);
        cnt.setNotificationExecutor(notificationExecutor);
        cnt.setUtils(utils);
        context = cnt;
    }
    
    /**
     * The context is built once in the constructor and passed unchanged to each monitor; only the
     * parameters and the poller differ per call.
     */
    public HaMigrationMonitor createMonitor(MigrParams params, DomainStatusPoller poller) {
        return new HaMigrationMonitor(params, context, poller);
    }

}
