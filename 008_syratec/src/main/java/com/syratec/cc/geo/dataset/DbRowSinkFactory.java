/*
 * Creates row sinks and lazy readers for one table and data source of a dataset. The sinks write
 * rows to the database in pages at a limited write rate, under a row-count cap. The readers load
 * the key-value pairs stored for that dataset. Column names are translated in both directions
 * through the table's database-to-source name map: inserts map database columns to source columns,
 * and lazyRead maps source columns to database columns. Instances are made only through the
 * Builder, which checks the required settings.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.InsertSqlBuilder;
import com.syratec.cc.geo.RowInsertSqlBuilder;
import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.db.DbColumn;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.DbTable;
import com.syratec.cc.geo.db.StatementCallback;
import com.syratec.cc.geo.sink.DbSink;
import com.syratec.cc.geo.sink.RowCountRestrictedSink;
import com.syratec.cc.geo.sink.RowSinkFactory;
import com.syratec.cc.geo.sink.Sink;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class DbRowSinkFactory implements RowSinkFactory {

    /**
     * The cap passed to every RowCountRestrictedSink that newSink creates.
     */
    public static final int MAX_ALLOWED_ROW_COUNT = 40000;

    private final DbTable table;
    private final String dataSourceName;
    private final DbExecutor dbExecutor;
    private final long datasetId;
    private final double numberOfWritesPerSecond;
    private final int pageSize;

    private final Function<String, String> dbToSourceColumnMapper;
    private final Function<String, String> sourceToDbColumnMapper;

    private DbRowSinkFactory(Builder builder) {
        this.table = builder.table;
        this.dataSourceName = builder.dataSourceName;
        this.dbExecutor = builder.dbExecutor;
        this.datasetId = builder.datasetId;
        this.pageSize = builder.pageSize;
        this.numberOfWritesPerSecond = builder.numberOfWritesPerSecond;

        // Database columns missing from the map translate to null here. The inverse mapper below
        // has no default, so it throws IllegalArgumentException for a source column that is not in
        // the map.
        this.dbToSourceColumnMapper = Functions.forMap(table.getDbToSourceColumnNames(), null);
        this.sourceToDbColumnMapper = Functions.forMap(table.getDbToSourceColumnNames().inverse());
    }

    @Override
    public Sink<Row> newSink(String sinkName) {
        // Every inserted row also sets the version column to the dataset id as text; for example,
        // id 42 writes "42".
        Map<String, String> commonMetadata = ImmutableMap.of(DbColumn.VERSION.column(), Long.toString(datasetId));
        InsertSqlBuilder<String> queryBuilder = SqlFactory.getDatasetInsertQueryBuilder(sinkName, table.columns());
        Sink<Row> originalDbSink = DbSink.builder()
                .withDbExecutor(dbExecutor)
                .withPageSize(pageSize)
                .withNumberOfWritesPerSecond(numberOfWritesPerSecond)
                .withInsertSqlBuilder(new RowInsertSqlBuilder(queryBuilder, commonMetadata, dbToSourceColumnMapper))
                .build();

        // The paged database sink is wrapped so the row-count cap, the sink name and the data
        // source name apply on top of it.
        return RowCountRestrictedSink.builder()
                .withOriginal(originalDbSink)
                .withSinkName(sinkName)
                .withDataSourceName(dataSourceName)
                .withMaxAllowedRowCount(MAX_ALLOWED_ROW_COUNT)
                .build();
    }

    @Override
    public Supplier<Map<String, String>> lazyRead(final String name, final Column keyCol, final Column valueCol) {

        // Columns are translated before the supplier is created, so an unknown key or value column
        // fails at this call, not on the first get.
        String tempKeyCol = sourceToDbColumnMapper.apply(keyCol.column());
        String tempValueCol = sourceToDbColumnMapper.apply(valueCol.column());
        final String dbKeyCol = tempKeyCol;
        final String dbValueCol = tempValueCol;
        return new Supplier<Map<String, String>>() {

            private Map<String, String> keyToValue;

            @Override
            public Map<String, String> get() {
                // Queries the dataset's rows once, on the first get, and caches the map; when keys
                // repeat, the last value read is kept.
                if (keyToValue == null) {
                    keyToValue = readMappingsFromDb();
                }

                return keyToValue;
            }

            public Map<String, String> readMappingsFromDb() {
                try {
                    return dbExecutor.execute(new StatementCallback<Map<String, String>>() {

                        @Override
                        public Map<String, String> doInStatement(Statement statement) throws SQLException {
                            Map<String, String> result = Maps.newHashMap();
                            try (ResultSet rs = statement.executeQuery(SqlFactory.getDatasetValuesSql(name, datasetId, dbKeyCol, dbValueCol))) {
                                while (rs.next()) {
                                    result.put(rs.getString(dbKeyCol), rs.getString(dbValueCol));
                                }
                            }

                            return result;
                        }
                    });
                } catch (SQLException e) {
                    // The SQLException is rethrown unchecked and nothing is cached, so the next
                    // get queries again.
                    throw Throwables.propagate(e);
                }
            }
        };
    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Page size and write rate default to 1000 rows and 1.0 write per second when not set.
     */
    public static final class Builder {
        private DbTable table;
        private DbExecutor dbExecutor;
        private long datasetId;
        private int pageSize = 1000;
        private double numberOfWritesPerSecond = 1.0;
        public String dataSourceName;

        private Builder() {
        }

        public Builder withTable(DbTable table) {
            this.table = table;
            return this;
        }

        public Builder withDataSourceName(String dataSourceName) {
            this.dataSourceName = dataSourceName;
            return this;
        }

        public Builder withDbExecutor(DbExecutor dbExecutor) {
            this.dbExecutor = dbExecutor;
            return this;
        }

        public Builder withDatasetId(long datasetId) {
            this.datasetId = datasetId;
            return this;
        }

        public Builder withPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder withNumberOfWritesPerSecond(double numberOfWritesPerSecond) {
            this.numberOfWritesPerSecond = numberOfWritesPerSecond;
            return this;
        }

        /**
         * Requires a table, an executor, a positive dataset id and a non-empty data source name,
         * and each failed check throws before construction. Page size and write rate are taken as
         * given.
         */
        public DbRowSinkFactory build() {
            Preconditions.checkNotNull(table);
            Preconditions.checkNotNull(dbExecutor);
            Preconditions.checkArgument(datasetId > 0);
            Preconditions.checkArgument(!Strings.isNullOrEmpty(dataSourceName));

            return new DbRowSinkFactory(this);
        }
    }
}
