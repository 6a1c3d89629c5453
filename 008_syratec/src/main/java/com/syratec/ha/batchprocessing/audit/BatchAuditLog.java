/*
 * Audit entry point for migration batch creation, update and removal. Each public method looks up
 * the acting user and builds a TransactionChangesCollector tagged with the application and action.
 * It then takes the matching creation, update or removal logger and wraps them in a
 * BatchAuditContext. Create and remove write at once, with the batch as the "after" or "before"
 * side and null on the other side. Update returns the context instead, so the caller can change
 * the batch first and then call log. Loggers and collectors come only from the package-private
 * factory methods.
 */
package com.syratec.ha.batchprocessing.audit;

import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.logging.Action;
import com.syratec.logging.Application;
import com.syratec.logging.TransactionChangesCollector;
import com.syratec.logging.objectlogger.ObjectCreationLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLogger;

import javax.ejb.FinderException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

import static com.syratec.inf.ejb.LocalHomes.getUserMainHome;
import static com.syratec.inf.interfaces.MigrationBatchBeanLoggerFactory.MIGRATIONBATCH_CREATION_LOGGER_FACTORY;
import static com.syratec.inf.interfaces.MigrationBatchBeanLoggerFactory.MIGRATIONBATCH_REMOVAL_LOGGER_FACTORY;
import static com.syratec.inf.interfaces.MigrationBatchBeanLoggerFactory.MIGRATIONBATCH_UPDATE_LOGGER_FACTORY;

public class BatchAuditLog {

    private final static Logger LOG = Logger.getLogger(BatchAuditLog.class);

    private final DataSource dataSource;

    public BatchAuditLog(DataSource dataSource) {
        this.dataSource = dataSource;
    }
    
    /**
     * No prior state exists for a new batch, so the snapshot side is null and the batch is the
     * "after" side.
     */
    public void logCreate(Long userId, Application app, MigrationBatchLocal batch) {
        new BatchAuditContext(dataSource,
                getCollector(app, Action.MIGRATIONBATCH_CREATE, findUser(userId)),
                getCreationLogger(),
                null)
                .log(batch);
    }

    /**
     * The snapshot is taken now. Nothing is written until the caller calls log() or log(after) on
     * the returned context after modifying the batch.
     */
    public BatchAuditContext logUpdate(Long userId, Application app, MigrationBatchLocal batch) {
        return new BatchAuditContext(dataSource,
                getCollector(app, Action.MIGRATIONBATCH_UPDATE, findUser(userId)),
                getUpdateLogger(),
                batch);
    }

    /**
     * The batch is snapshotted as the "before" state and compared against null, so the whole
     * object is recorded as removed.
     */
    public void logRemove(Long userId, Application app, MigrationBatchLocal batch) {
        new BatchAuditContext(dataSource,
                getCollector(app, Action.MIGRATIONBATCH_REMOVAL, findUser(userId)),
                getRemovalLogger(),
                batch)
                .log(null);
    }

    ObjectCreationLogger<MigrationBatchLocal> getCreationLogger() {
        return MIGRATIONBATCH_CREATION_LOGGER_FACTORY.createLogger();
    }

    ObjectRemovalLogger<MigrationBatchLocal> getRemovalLogger() {
        return MIGRATIONBATCH_REMOVAL_LOGGER_FACTORY.createLogger();
    }

    ObjectUpdateLogger<MigrationBatchLocal> getUpdateLogger() {
        return MIGRATIONBATCH_UPDATE_LOGGER_FACTORY.createLogger();
    }

    TransactionChangesCollector getCollector(Application app, Action action, UserMainLocal user) {
        // A null application falls back to Application.SAT, so every entry carries an application.
        return new TransactionChangesCollector(user, app == null ? Application.SAT : app, action, null);
    }

    private UserMainLocal findUser(Long userId) {
        try {
            // A null userId skips the lookup entirely and audits with no user.
            return userId == null ? null : getUserMainHome(true).findByPrimaryKey(userId);
        } catch (FinderException e) {
            // Only FinderException is absorbed here, so a user id that cannot be found still lets
            // the audit entry be written.
            LOG.warn("Can not find user, auditing without one instead", e);
            return null;
        }
    }
}
