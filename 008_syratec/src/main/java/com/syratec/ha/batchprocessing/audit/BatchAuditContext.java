/*
 * Records one audited change to a migration batch. The constructor snapshots the "before" state
 * through the object logger. A later log call has the logger compare that snapshot with an "after"
 * state and put the differences into the collector. The collector then writes them over a
 * connection taken from the data source. The no-argument log passes the same object given at
 * construction, so it records changes made to that object since the snapshot. SQL errors are
 * logged and not rethrown.
 */
package com.syratec.ha.batchprocessing.audit;

import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.logging.TransactionChangesCollector;
import com.syratec.logging.objectlogger.ObjectChangesLogger;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.jboss.logging.Logger;

public class BatchAuditContext {

    private static final Logger LOG = Logger.getLogger(BatchAuditContext.class);
    
    private final TransactionChangesCollector collector;
    private final DataSource dataSource;
    private final ObjectChangesLogger<MigrationBatchLocal> logger;
    private final MigrationBatchLocal scrutinizable;

    BatchAuditContext(DataSource dataSource, TransactionChangesCollector collector, ObjectChangesLogger<MigrationBatchLocal> logger, MigrationBatchLocal before) {
        this.collector = collector;
        this.logger = logger;
        this.dataSource = dataSource;
        this.scrutinizable = before;
        // The snapshot is taken here, so the context must be created before the batch is modified.
        this.logger.doSnapshot(before);
    }

    public void log(MigrationBatchLocal after) {
        logger.fixChanges(after, collector);
        logChanges(collector);
    }
    
    /**
     * Useful when the batch was changed in place: the snapshot holds the old values, and the
     * reference holds the new ones.
     */
    public void log() {
        log(scrutinizable);
    }

    private void logChanges(TransactionChangesCollector collector) {
        // The connection is closed by try-with-resources. A failed audit write only produces an
        // error log entry and does not abort the caller.
        try (Connection conn = dataSource.getConnection()) {
            collector.logChanges(conn);
        } catch (SQLException e) {
            LOG.error("Unable to log batch changes: ", e);
        }
    }
}
