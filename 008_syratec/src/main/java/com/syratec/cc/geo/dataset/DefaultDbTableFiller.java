/*
 * Copies and deletes dataset rows in database tables in fixed-size pages, and also runs a single
 * unpaged insert from a query. Each paged public method wraps one page of work in a DbOperation.
 * Its execute builds SQL with SqlFactory, runs it through dbExecutor and returns the affected row
 * count. doPaginated calls it with page numbers 0, 1, 2 and so on until a page affects a count
 * other than pageSize, calling the rate limiter between full pages. The page size and the limiter
 * are fixed at construction and shared by every call.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.data.NullRateLimiter;
import com.syratec.cc.geo.db.ConnectionCallback;
import com.syratec.cc.geo.db.DbExecutor;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class DefaultDbTableFiller implements DbTableFiller {
    /**
     * Identity transformer that returns each column name unchanged, so the five-argument
     * fillFromTable copies columns under their own names.
     */
    public static final Function<String, String> EMPTY_COLUMN_TRANSFORMER = new Function<String, String>() {
        @Override
        public String apply(String input) {
            return input;
        }
    };
    private final DbExecutor dbExecutor;
    private final RateLimiter rateLimiter;
    private final int pageSize;

    /**
     * A page size of zero would make an empty page count as full, so doPaginated would never stop;
     * it is rejected with IllegalArgumentException, and a null executor or limiter is rejected
     * with NullPointerException.
     */
    public DefaultDbTableFiller(DbExecutor dbExecutor, int pageSize, RateLimiter rateLimiter) {
        Preconditions.checkArgument(pageSize > 0);
        this.pageSize = pageSize;
        this.dbExecutor = Preconditions.checkNotNull(dbExecutor);
        this.rateLimiter = Preconditions.checkNotNull(rateLimiter);
    }

    /**
     * Throttles full pages with a BlockingRateLimiter built from numberOfWritesPerSecond; the
     * overload below passes NullRateLimiter.INSTANCE instead.
     */
    public static DbTableFiller create(DbExecutor dbExecutor, int pageSize, double numberOfWritesPerSecond) {
        return new DefaultDbTableFiller(dbExecutor, pageSize, new BlockingRateLimiter(numberOfWritesPerSecond));
    }

    public static DbTableFiller create(DbExecutor dbExecutor, int pageSize) {
        return new DefaultDbTableFiller(dbExecutor, pageSize, NullRateLimiter.INSTANCE);
    }

    @Override
    public void fillFromTable(final String sourceTableName, final Collection<String> columns,
                              final long sourceDatasetId, final String targetTableName,
                              final long targetDatasetId) throws SQLException {
        fillFromTable(sourceTableName, columns, sourceDatasetId, targetTableName, targetDatasetId, EMPTY_COLUMN_TRANSFORMER);
    }

    @Override
    public void fillFromTable(final String sourceTableName, final Collection<String> columns, final long sourceDatasetId,
                              final String targetTableName, final long targetDatasetId,
                              final Function<String, String> columnTransformer) throws SQLException {
        doPaginated(new DbOperation() {
            // Runs one page. The SQL string is rebuilt for every page, and each page goes through
            // its own dbExecutor.execute call.
            @Override
            public int execute(int currPageNumber) throws SQLException {
                return dbExecutor.execute(new ConnectionCallback<Integer>() {
                    @Override
                    public Integer doInConnection(Connection connection) throws SQLException {
                        final String sql = SqlFactory.copySourceToTargetDatasetSql(
                                sourceTableName,
                                columns,
                                sourceDatasetId,
                                targetTableName,
                                targetDatasetId,
                                columnTransformer
                        );
                        try (final PreparedStatement pStmt = connection.prepareStatement(sql)) {
                            // The first parameter is the row offset of the page and the second is
                            // the page size; for example, pageSize 500 on page 3 binds 1500 and
                            // 500.
                            pStmt.setInt(1, currPageNumber * pageSize);
                            pStmt.setInt(2, pageSize);
                            return pStmt.executeUpdate();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same paged copy as above, but it uses the three-argument SqlFactory statement, which takes
     * no column list, transformer or target dataset id.
     */
    @Override
    public void fillFromTable(final String sourceTableName, final long sourceDatasetId, final String targetTableName) throws SQLException {
        doPaginated(new DbOperation() {
            @Override
            public int execute(int currPageNumber) throws SQLException {
                return dbExecutor.execute(new ConnectionCallback<Integer>() {
                    @Override
                    public Integer doInConnection(Connection connection) throws SQLException {
                        final String sql = SqlFactory.copySourceToTargetDatasetSql(sourceTableName, sourceDatasetId, targetTableName);
                        try (final PreparedStatement pStmt = connection.prepareStatement(sql)) {
                            pStmt.setInt(1, currPageNumber * pageSize);
                            pStmt.setInt(2, pageSize);
                            return pStmt.executeUpdate();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void removeFromTable(final String tableName, final long datasetId) throws SQLException {
        doPaginated(new DbOperation() {
            @Override
            public int execute(int currPageNumber) throws SQLException {
                return dbExecutor.execute(new ConnectionCallback<Integer>() {
                    @Override
                    public Integer doInConnection(Connection connection) throws SQLException {
                        final String sql = SqlFactory.deleteDatasetDataSql(tableName, datasetId);
                        try (final PreparedStatement pStmt = connection.prepareStatement(sql)) {
                            // Only the page size is bound and the page number is ignored, so each
                            // round deletes up to pageSize more rows of the dataset, and the loop
                            // ends on the first round that affects fewer.
                            pStmt.setInt(1, pageSize);
                            return pStmt.executeUpdate();
                        }
                    }
                });
            }
        });
    }
    @Override
    public void fillFromSelect(final String query, final String targetTableName) throws SQLException {
        // Runs one update with no paging and no rate limiting.
        dbExecutor.update(SqlFactory.insertFromQuerySql(targetTableName, query));
    }

    /**
     * Trace with pageSize 1000: rounds affecting 1000, 1000 and 400 rows make three calls and two
     * limit() calls. If the last page holds exactly 1000 rows, one more call returning 0 ends the
     * loop. Any count other than pageSize, including a larger one, stops it.
     */
    private void doPaginated(DbOperation dbOperation) throws SQLException {
        int pageNumber = 0;
        int currentRowCount;
        do {
            currentRowCount = dbOperation.execute(pageNumber);
            pageNumber++;
            if (currentRowCount == pageSize) {
                rateLimiter.limit();
            }
        } while (currentRowCount == pageSize);
    }

    /**
     * One page of work: takes the zero-based page number and returns the affected row count, which
     * doPaginated compares with pageSize.
     */
    private interface DbOperation {
        int execute(int currPageNumber) throws SQLException;
    }
}
