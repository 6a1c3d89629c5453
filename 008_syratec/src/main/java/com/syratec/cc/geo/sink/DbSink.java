/*
 * Batches rows into multi-row inserts. Each consumed row is added to a shared InsertSqlBuilder,
 * and once pageSize rows are pending, the built statement runs through DbExecutor after the rate
 * limiter has been consulted. close flushes whatever is left, so a caller must close the sink or
 * the last partial page is never written. Instances come only from Builder, which requires an
 * executor, an SQL builder and a positive page size.
 */
package com.syratec.cc.geo.sink;

import com.syratec.cc.geo.InsertSqlBuilder;
import com.syratec.cc.geo.data.NullRateLimiter;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.dataset.BlockingRateLimiter;
import com.syratec.cc.geo.dataset.RateLimiter;
import com.syratec.cc.geo.db.DbExecutor;
import com.google.common.base.Preconditions;

import java.sql.SQLException;

/**
 * Sink to insert data to DB.
 */
public class DbSink implements Sink<Row> {

    private final int pageSize;
    private final RateLimiter rateLimiter;
    /**
     * Rows added to the SQL builder since the last write. It stays between 0 and pageSize-1
     * whenever consume returns normally.
     */
    private int rowCount;

    private final InsertSqlBuilder<Row> insertSqlBuilder;
    private final DbExecutor dbExecutor;

    private DbSink(Builder builder) {

        pageSize = builder.pageSize;
        rateLimiter = builder.rateLimiter;
        insertSqlBuilder = builder.insertSqlBuilder;
        dbExecutor = builder.dbExecutor;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * {@inheritDoc} Writes remaining rows.
     */
    @Override
    public void close() throws SQLException {
        // Skipping the write when nothing is pending avoids an empty insert. For example, pageSize
        // 3 and 7 rows gives writes after rows 3 and 6, then this final write of 1 row.
        if (rowCount > 0) {
            writeData();
        }
        rowCount = 0;
    }

    private void writeData() throws SQLException {

        // The limiter is consulted before every statement, so the configured rate caps statements
        // per second, not rows.
        rateLimiter.limit();
        dbExecutor.update(insertSqlBuilder.build());
    }

    @Override
    public void consume(Row row) {
        insertSqlBuilder.startNewRow();
        try {
            insertSqlBuilder.addValue(row);
            rowCount++;
            if (rowCount == pageSize) {
                writeData();
                rowCount = 0;
            }
        } catch (SQLException e) {
            // consume cannot throw the checked SQLException, so a failed page write surfaces as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static final class Builder {

        private int pageSize;
        private DbExecutor dbExecutor;
        private RateLimiter rateLimiter = NullRateLimiter.INSTANCE;
        private InsertSqlBuilder<Row> insertSqlBuilder;

        private Builder() {
        }

        /**
         * @param dbExecutor the dbExecutor to set
         */
        public Builder withDbExecutor(final DbExecutor dbExecutor) {
            this.dbExecutor = dbExecutor;
            return this;
        }

        /**
         * @param insertSqlBuilder the insertSqlBuilder to set
         */
        public Builder withInsertSqlBuilder(final InsertSqlBuilder<Row> insertSqlBuilder) {
            this.insertSqlBuilder = insertSqlBuilder;
            return this;
        }

        public Builder withPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * A positive rate installs a BlockingRateLimiter. Zero or a negative value switches
         * limiting off by restoring the null limiter.
         */
        public Builder withNumberOfWritesPerSecond(double numberOfWritesPerSecond) {
            if (numberOfWritesPerSecond > 0.) {
                rateLimiter = new BlockingRateLimiter(numberOfWritesPerSecond);
            } else {
                rateLimiter = NullRateLimiter.INSTANCE;
            }
            return this;
        }

        public DbSink build() {
            Preconditions.checkNotNull(dbExecutor);
            Preconditions.checkNotNull(insertSqlBuilder);
            // pageSize has no default and must be set. With 0, the count in consume would never
            // match it, and nothing would be written before close.
            Preconditions.checkArgument(pageSize > 0);
            return new DbSink(this);
        }
    }
}
