/*
 * Checks that stopping the dashboard service shuts down its real-time update executor. The private
 * fields and the private stopService method are reached by reflection. The service gets a logger,
 * a mocked messaging service and a real scheduled executor running a no-op task every 5 seconds.
 */
package com.syratec.inf.dashboard;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.syratec.inf.dashboard.messaging.DashboardMessagingService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class DashboardServiceTest {

    /**
     * Sets a private field declared on DashboardService by its name; a wrong name fails with
     * NoSuchFieldException.
     */
    private static void set(DashboardService service, String name, Object value) throws Exception {
        Field f = DashboardService.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(service, value);
    }

    @Test
    void stopEndsRealTimeUpdateThread() throws Exception {
        DashboardService service = new DashboardService();
        set(service, "log", Logger.getLogger(DashboardService.class));
        set(service, "messagingService", mock(DashboardMessagingService.class));
        ScheduledExecutorService realTime = Executors.newScheduledThreadPool(1);
        // A scheduled no-op task keeps the executor busy, as a real update loop would.
        realTime.scheduleWithFixedDelay(() -> { }, 5, 5, TimeUnit.SECONDS);
        set(service, "realTimeUpdateTaskService", realTime);
        try {
            Method stop = DashboardService.class.getDeclaredMethod("stopService");
            stop.setAccessible(true);
            stop.invoke(service);

            assertTrue(realTime.isShutdown());
        } finally {
            // shutdownNow in finally ends the pool thread even if stopService throws or leaves the
            // executor running.
            realTime.shutdownNow();
        }
    }
}
