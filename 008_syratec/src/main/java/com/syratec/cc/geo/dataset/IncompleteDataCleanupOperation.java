/*
 * Finds datasets left incomplete and removes them. execute walks the configured table names in
 * order, checking the cancellation token before each one, and runs a query built by SqlFactory for
 * that table. The ids from the first table that returns any are wrapped in CleanerSettings and
 * passed to the removal factory. The Operation it builds is run and then closed, and no further
 * tables are checked.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.StatementCallback;
import com.syratec.cc.geo.progress.CancellationToken;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;

import org.jboss.logging.Logger;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

@SuppressWarnings("WeakerAccess")
class IncompleteDataCleanupOperation implements Operation
{
    private final Logger logger = Logger.getLogger(getClass());

    private final DbExecutor                                dbExecutor;
    /**
     * Builds the removal operation for a set of ids; doCleanup closes each one it gets.
     */
    private final Function<CleanerSettings, Operation>      clearOperationFactory;
    private final Collection<String>                        cleanupCheckTableNames;
    private final CancellationToken                         cancellationToken;

    private IncompleteDataCleanupOperation(Builder builder) {
        dbExecutor = builder.dbExecutor;
        clearOperationFactory = builder.clearOperationFactory;
        cleanupCheckTableNames = builder.cleanupCheckTableNames;
        cancellationToken = builder.cancellationToken;
    }

    @Override
    public void execute() throws Exception {
        for (String tableName : cleanupCheckTableNames) {
            // Cancellation is checked only between tables, not during a query or a removal.
            cancellationToken.throwIfCancellationRequested();
            Collection<Long> incompleteDatasets = findIncompleteDatasetsIn(tableName);
            if (!incompleteDatasets.isEmpty()) {
                doCleanup(incompleteDatasets);
                break; // stop after the first table that has incomplete datasets
            }
        }
    }

    /**
     * Reads the dataset id from the first column of each row, keeping query order and duplicates.
     * With no rows it returns an empty list, never null.
     */
    private Collection<Long> findIncompleteDatasetsIn(final String tableName) throws SQLException {
        return dbExecutor.execute(new StatementCallback<Collection<Long>>()
        {
            @Override
            public Collection<Long> doInStatement(Statement statement) throws SQLException {

                Collection<Long> result = null;
                try (ResultSet rs = statement.executeQuery(SqlFactory.getIncompleteDatasetsSql(tableName))) {
                    while (rs.next()) {
                        // The list is created only when the first row arrives.
                        if (result == null) {
                            result = Lists.newLinkedList();
                        }
                        long datasetId = rs.getLong(1);
                        result.add(datasetId);
                    }
                }
                return MoreObjects.firstNonNull(result, Collections.<Long>emptyList());
            }
        });
    }


    private void doCleanup(Collection<Long> incompleteDatasets) throws Exception {
        logger.debug("Cleaning up incompleteDatasets=" + incompleteDatasets);
        // try-with-resources closes the removal operation even when execute throws, and the
        // exception then leaves this method. A null operation passes try-with-resources but fails
        // the checkState below with IllegalStateException.
        try (Operation removeOperation = clearOperationFactory.apply(CleanerSettings.create(incompleteDatasets))) {
            checkState(removeOperation != null);
            removeOperation.execute();
        }
    }

    /**
     * Nothing to release here, because each removal operation is closed inside doCleanup.
     */
    @Override
    public void close() throws Exception {
        //do nothing
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder
    {
        private DbExecutor                                dbExecutor;
        private Function<CleanerSettings, Operation>      clearOperationFactory;
        private Collection<String>                        cleanupCheckTableNames;
        private CancellationToken                         cancellationToken;

        private Builder() {
        }

        public Builder withDbExecutor(DbExecutor dbExecutor) {
            this.dbExecutor = dbExecutor;
            return this;
        }

        public Builder withRemoveOperationFactory(Function<CleanerSettings, Operation> clearOperationFactory) {
            this.clearOperationFactory = clearOperationFactory;
            return this;
        }

        public Builder withCleanupCheckTableNames(Collection<String> cleanupCheckTableNames) {
            this.cleanupCheckTableNames = cleanupCheckTableNames;
            return this;
        }

        public Builder withCancellationToken(CancellationToken cancellationToken) {
            this.cancellationToken = cancellationToken;
            return this;
        }

        /**
         * Requires every dependency and a non-empty table list, so execute always checks at least
         * one table.
         */
        public IncompleteDataCleanupOperation build() {
            checkNotNull(dbExecutor);
            checkNotNull(clearOperationFactory);
            checkNotNull(cancellationToken);
            checkNotNull(cleanupCheckTableNames);
            checkArgument(!cleanupCheckTableNames.isEmpty());
            return new IncompleteDataCleanupOperation(this);
        }
    }
}
