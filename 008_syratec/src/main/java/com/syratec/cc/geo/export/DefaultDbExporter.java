/*
 * Exports geo datasets from database tables as row sources. For each export kind it builds SQL
 * with SqlFactory, runs the query through a DbExecutor, and reads the whole result set into memory
 * as lists of strings. The methods that query pass their column labels to getRowSourceFrom, which
 * wraps the loaded records in a SharedRowSource. Iterating that source returns one reused
 * ArrayRow, refreshed for each record. The two diff exports skip the database and return
 * SourceUtils.nullObject() when both dataset IDs are equal.
 */
package com.syratec.cc.geo.export;

import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.StatementCallback;
import com.syratec.cc.geo.source.ArrayRow;
import com.syratec.cc.geo.source.Source;
import com.syratec.cc.geo.source.SourceUtils;
import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * <p>
 * Default {@link DbExporter} realisation which uses
 * {@link com.syratec.cc.geo.SqlFactory SqlFactory} to generate SQL queries.
 *
 * @see DbExporter
 * @see com.syratec.cc.geo.SqlFactory
 */
public class DefaultDbExporter implements DbExporter {
    /**
     * Every query goes through this executor, and getRowSourceFrom is its only user.
     */
    private final DbExecutor dbExecutor;
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Main initializing constructor
     *
     * @param dbExecutor executor used for export data
     */
    public DefaultDbExporter(DbExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    @Override
    public Source<Row> exportTzDataset(String tableName, String prefixCol,
                                       String tzIdCol, long datasetId) throws SQLException {
        logger.debug("exportTzDataset(): tableName(" + prefixCol + "=>" + tzIdCol + ")=" + tableName
                + "; datasetId=" + datasetId);
        final String query = SqlFactory.exportTzDatasetSql(tableName, prefixCol, tzIdCol, datasetId);
        return getRowSourceFrom(query, prefixCol, tzIdCol);
    }

    @Override
    public Source<Row> exportValueDataset(String tableName, String prefixCol,
                                          String valueCol, long datasetId) throws SQLException {
        logger.debug("exportValueDataset(): tableName(" + prefixCol + "=>" + valueCol + ")=" + tableName
                + "; datasetId=" + datasetId);
        final String query = SqlFactory.exportValueDatasetSql(tableName, prefixCol, valueCol, datasetId);
        return getRowSourceFrom(query, prefixCol, valueCol);
    }

    @Override
    public Source<Row> exportTzDatasetDiff(String tableName, String prefixCol,
                                           String tzIdCol, long datasetId1, long datasetId2) throws SQLException {
        logger.debug("exportTzDatasetDiff(): tableName(" + prefixCol + "=>" + tzIdCol + ")=" + tableName
                + "; datasetId1=" + datasetId1 + "; datasetId2=" + datasetId2);
        // A dataset compared with itself runs no query.
        if (datasetId1 == datasetId2) {
            return SourceUtils.nullObject();
        }
        final String query = SqlFactory.diffTzDatasetsSql(tableName, prefixCol, tzIdCol, datasetId1, datasetId2);
        // For diffs, the column labels are the dataset IDs as text. For example, IDs 5 and 7 give
        // the labels prefixCol, "5" and "7", so the SQL from diffTzDatasetsSql must label its
        // result columns with those strings for getString to find them.
        return getRowSourceFrom(query, prefixCol, Long.toString(datasetId1), Long.toString(datasetId2));
    }

    @Override
    public Source<Row> exportValueDatasetDiff(String tableName, String prefixCol,
                                              String valueCol, long datasetId1, long datasetId2) throws SQLException {
        logger.debug("exportValueDatasetDiff(): tableName(" + prefixCol + "=>" + valueCol + ")=" + tableName
                + "; datasetId1=" + datasetId1 + "; datasetId2=" + datasetId2);
        // Same early return as the tz diff: equal IDs run no query.
        if (datasetId1 == datasetId2) {
            return SourceUtils.nullObject();
        }
        final String query = SqlFactory.diffValueDatasetsSql(tableName, prefixCol, valueCol, datasetId1, datasetId2);
        // Uses the same ID-named columns as the tz diff, so diffValueDatasetsSql must label its
        // result columns with the two IDs as text.
        return getRowSourceFrom(query, prefixCol, Long.toString(datasetId1), Long.toString(datasetId2));
    }

    @Override
    public Source<Row> exportTzCorrTable(String tableName, String prefixCol, String tzIdCol) throws SQLException {
        logger.debug("exportTzCorrTable(): tableName(" + prefixCol + "=>" + tzIdCol + ")=" + tableName);
        final String query = SqlFactory.exportTzCorrTableSql(tableName, prefixCol, tzIdCol);
        return getRowSourceFrom(query, prefixCol, tzIdCol);
    }

    @Override
    public Source<Row> exportValueCorrTable(String tableName, String prefixCol,
                                            String valueCol) throws SQLException {
        logger.debug("exportValueCorrTable(): tableName(" + prefixCol + "=>" + valueCol + ")=" + tableName);
        final String query = SqlFactory.exportValueCorrTableSql(tableName, prefixCol, valueCol);
        return getRowSourceFrom(query, prefixCol, valueCol);
    }

    /**
     * Reads every record inside the executor's statement callback, taking the values in the order
     * of columns. An empty result set gives a source with no rows. The ResultSet is closed before
     * this method returns.
     */
    private Source<Row> getRowSourceFrom(final String query, String... columns) throws SQLException {
        Collection<List<String>> dbRecords = dbExecutor.execute(new StatementCallback<Collection<List<String>>>() {
            @Override
            public Collection<List<String>> doInStatement(Statement statement) throws SQLException {
                Collection<List<String>> result = Lists.newLinkedList();
                // try-with-resources closes the ResultSet even when reading a column throws.
                try (ResultSet resultSet = statement.executeQuery(query)) {
                    while (resultSet.next()) {
                        List<String> record = Lists.newArrayList();
                        for (String col : columns) {
                            // Values are read by column label and as text, so a SQL NULL becomes a
                            // null entry in the record.
                            String value = resultSet.getString(col);
                            record.add(value);
                        }
                        result.add(record);
                    }
                }
                return result;
            }
        });
        // Arrays.asList keeps the varargs order, which is the same order used to fill each record,
        // so column i names value i.
        return new SharedRowSource(Arrays.asList(columns), dbRecords);
    }

    /**
     * Replays records already held in memory, so close has nothing to release.
     */
    private static class SharedRowSource implements Source<Row> {
        private final Collection<List<String>> dbRecords;
        private final ArrayRow sharedRow;

        private SharedRowSource(Collection<String> columns, Collection<List<String>> dbRecords) {
            this.dbRecords = dbRecords;
            this.sharedRow = new ArrayRow(columns);
        }

        @Override
        public Collection<String> columns() {
            return sharedRow.columns();
        }

        @Override
        public Iterator<Row> iterator() {
            // Each call starts a fresh pass over the records, but every pass writes into the same
            // sharedRow, so two iterations running side by side on one source overwrite each
            // other's row.
            Iterator<List<String>> dbRecordIter = dbRecords.iterator();
            return new Iterator<Row>() {
                @Override
                public boolean hasNext() {
                    return dbRecordIter.hasNext();
                }

                @Override
                public Row next() {
                    final List<String> dbRecord = dbRecordIter.next();
                    // No new Row is created: every call returns the same object after setRecord
                    // loads this record into it, so a caller that keeps rows must copy their
                    // values before calling next again.
                    sharedRow.setRecord(dbRecord);
                    return sharedRow;
                }
            };
        }

        @Override
        public void close() throws Exception {
            // do nothing
        }
    }

}
