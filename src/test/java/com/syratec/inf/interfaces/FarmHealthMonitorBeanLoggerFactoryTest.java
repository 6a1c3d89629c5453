/*
 * Checks that the creation logger from FarmHealthMonitorBeanLoggerFactory writes a monitor's
 * password to the audit log as a mask. Mock homes of the logging entities go into the LocalHomes
 * cache overlay. The logger takes a snapshot, fixes the changes of a mock monitor into a
 * transaction collector, and the collector it hands over is then told to log. The test expects the
 * mask string, not the password, in the field log entry.
 */
package com.syratec.inf.interfaces;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.interfaces.FieldLogInfoLocalHome;
import com.syratec.logging.interfaces.ITransactionChangesCollector;
import com.syratec.logging.interfaces.MetaFieldLocalHome;
import com.syratec.logging.interfaces.MetaObjectLocalHome;
import com.syratec.logging.interfaces.ObjectLogInfoLocalHome;
import com.syratec.logging.interfaces.TransactionLogInfoLocal;
import com.syratec.logging.objectlogger.ObjectCreationLogger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class FarmHealthMonitorBeanLoggerFactoryTest {

    /**
     * The overlay is cleared after each test so the mock homes do not reach other tests.
     */
    @AfterEach
    void tearDown() {
        LocalHomes.clearCacheOverlay();
    }

    /** Creating a monitor with a password writes the password to the audit log masked. */
    @Test
    void createdMonitorPasswordIsLoggedMasked() throws Exception {
        // Each home the logging path may look up is supplied as a mock; only the field home is
        // kept, because the assertion is made on it.
        LocalHomes.addToCacheOverlay(mock(MetaObjectLocalHome.class), true, MetaObjectLocalHome.class);
        LocalHomes.addToCacheOverlay(mock(MetaFieldLocalHome.class), true, MetaFieldLocalHome.class);
        LocalHomes.addToCacheOverlay(mock(ObjectLogInfoLocalHome.class), true, ObjectLogInfoLocalHome.class);
        FieldLogInfoLocalHome fieldHome = mock(FieldLogInfoLocalHome.class);
        LocalHomes.addToCacheOverlay(fieldHome, true, FieldLogInfoLocalHome.class);
        FarmHealthMonitorLocal monitor = mock(FarmHealthMonitorLocal.class);
        when(monitor.getId()).thenReturn(1L);
        when(monitor.getName()).thenReturn("web");
        when(monitor.getPassword()).thenReturn("s3cret");
        ITransactionChangesCollector transaction = mock(ITransactionChangesCollector.class);

        ObjectCreationLogger<FarmHealthMonitorLocal> logger = FarmHealthMonitorBeanLoggerFactory.FARMHEALTHMONITOR_CREATION_LOGGER_FACTORY.createLogger();
        // Passing null takes the snapshot before there is any object, as for a creation.
        logger.doSnapshot(null);
        // fixChanges compares the monitor with the empty snapshot and hands the result to the
        // transaction.
        logger.fixChanges(monitor, transaction);
        // The captor takes the collector passed to addModifiedObject so its logChanges can be run
        // directly with a mock transaction log entry.
        ArgumentCaptor<ObjectChangesCollector> collector = ArgumentCaptor.forClass(ObjectChangesCollector.class);
        verify(transaction).addModifiedObject(collector.capture());
        collector.getValue().logChanges(mock(TransactionLogInfoLocal.class));

        // The password "s3cret" has six characters but the expected mask has eight, so the logged
        // mask does not show the password's length.
        verify(fieldHome).create(any(), any(), isNull(), eq("********"));
    }
}
