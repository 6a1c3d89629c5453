/*
 * Tests a password-audit service that drains a shared queue of audit entries. The cases are a
 * start with entries pending, a restart after stop, and a periodic check whose audit throws.
 * Before each test the static queue holder is emptied and a new service is built on it.
 * Configuration lookups go through a mock whose two-argument calls return their second argument,
 * so every setting takes its default. Private fields of the service are set by reflection.
 */
package com.syratec.pwdpolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.VccConfigLocalHome;

import java.lang.reflect.Field;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.ejb.EJBException;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PasswordAuditServiceTest {

    private final PasswordAuditQueueHolder queue = PasswordAuditStaticQueueHolder.INSTANCE;
    private PasswordAuditService service;

    @BeforeEach
    void setUp() throws Exception {
        // settings get their defaults (queue capacity 360)
        LocalHomes.addToCacheOverlay(mock(VccConfigLocalHome.class,
                inv -> inv.getArguments().length == 2 ? inv.getArgument(1) : null), false, VccConfigLocalHome.class);
        // The holder is a static singleton, so entries left by an earlier test would leak in. The
        // constructor then fills the holder again, since queue.get() is used before any start.
        queue.getAndSet(null);
        // The capacity 360 matches the configured default, which is why start in the first test
        // keeps pending entries.
        service = new PasswordAuditService(queue, 360);
        set("log", Logger.getLogger(PasswordAuditService.class));
    }

    @AfterEach
    void cleanUp() {
        // Removes the configuration overlay so the mock does not answer lookups in later tests.
        LocalHomes.clearCacheOverlay();
    }

    /**
     * Writes a private field of the service by its name; a misspelt name fails with
     * NoSuchFieldException.
     */
    private void set(String name, Object value) throws Exception {
        Field field = PasswordAuditService.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(service, value);
    }

    @Test
    void startKeepsPendingAuditsWhenTheCapacityIsUnchanged() {
        queue.get().add(new PasswordAuditEntry(1L, 2L, 3L, "secret"));
        service.start();
        try {
            // With the capacity unchanged, start keeps the entry added before it, so the size
            // stays 1.
            assertEquals(1, service.getQueueSize());
        } finally {
            service.stop();
        }
    }

    @Test
    void serviceStartsAgainAfterStop() {
        service.start();
        service.stop();
        service.start();
        try {
            // A full remaining capacity of 360 after stop and start shows the restarted service
            // runs on an empty queue.
            assertEquals(360, service.getRemainingQueueCapacity());
        } finally {
            service.stop();
        }
    }

    @Test
    void failingAuditDoesNotEndThePeriodicCheck() throws Exception {
        UserLocalHome userHome = mock(UserLocalHome.class);
        // Any lookup of key 3, the third value of the entry below, throws, so auditing that entry
        // fails.
        when(userHome.findByPrimaryKey(3L)).thenThrow(new EJBException("database unavailable"));
        set("userLocalHomeSupplier", (Function<Long, UserLocalHome>) partitionId -> userHome);
        set("passwordBlacklistSupplier", (BiFunction<Long, Long, ?>) (domainId, partitionId) -> null);
        queue.get().add(new PasswordAuditEntry(1L, 2L, 3L, "secret"));

        service.checkQueue();

        // checkQueue returns normally and the failed entry is removed, so later entries are not
        // blocked behind it.
        assertEquals(0, service.getQueueSize());
    }
}
