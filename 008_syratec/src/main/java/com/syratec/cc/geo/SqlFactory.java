package com.syratec.cc.geo;

import com.syratec.cc.geo.dataset.Status;
import com.syratec.cc.geo.db.DbColumn;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.apache.commons.lang.StringEscapeUtils;

import static com.syratec.cc.geo.GeoTableNames.GEO_DATASET_TABLE_NAME;
import static com.syratec.cc.geo.GeoTableNames.OLSON_TZ_DEF_TABLE_NAME;

/**
 * Class constructs sql query strings.
 */
public class SqlFactory {
    private SqlFactory() {
    }

    /**
     * Get a sql for olson (timezone info) table
     *
     * @param columns
     * @return
     */
    public static String getOlsonValuesSql(String... columns) {
        return selectFrom(OLSON_TZ_DEF_TABLE_NAME, columns);
    }

    /**
     * Get a sql for geo_dataset
     *
     * @param datasetIds
     * @param columns
     * @return
     */
    public static String getGeoValuesSql(Iterable<Long> datasetIds, String... columns) {
        // The ids are joined with no check; an empty iterable yields "IN ()", which is not valid
        // SQL.
        return selectFrom(GEO_DATASET_TABLE_NAME, columns) + " WHERE id IN (" + Joiner.on(',').join(datasetIds) + ')';
    }

    /**
     * Get a sql for updating geo dataset table field values
     *
     * @param setters
     * @return
     */
    public static String updateGeoValuesSql(long datasetId, Iterable<String> setters) {
        // Setters are joined as given, each one usually made by GeoSetter, and are not escaped
        // here.
        return "UPDATE `" + GEO_DATASET_TABLE_NAME + "` SET " + Joiner.on(',').join(setters) + " WHERE id='" + datasetId + '\'';
    }

    /**
     * Get strings used to update geo dataset table field values
     */
    public static class GeoSetter {
        private GeoSetter() {
        }

        /**
         * Set details, may be cut if detailsField table column cannot fit it
         *
         * @param details
         * @param maxAllowedDetailsSize
         * @return
         */
        public static String details(String details, int maxAllowedDetailsSize) {
            Preconditions.checkNotNull(details);

            // Cutting happens before escaping, so the escaped text can be longer than the limit.
            String detailsWithAllowedLength = details.substring(0, Math.min(maxAllowedDetailsSize, details.length()));
            return "status_details='" + escapeStringLiteral(detailsWithAllowedLength) + '\'';
        }

        public static String status(Status status) {
            return "status=" + status.getDbValue();
        }

        public static String progress(int progressPercent) {
            return "progress=" + progressPercent;
        }
    }

    /**
     * Get values for a dataset
     *
     * @param tableName
     * @param datasetId
     * @param columns
     * @return
     */
    public static String getDatasetValuesSql(String tableName, long datasetId, String... columns) {
        return selectFrom(tableName, columns) + " WHERE version=" + datasetId;
    }

    /**
     * Get the query builder that is used for inserting a list of rows into the table.
     * @param tableName table to insert into
     * @param columns list of column names that correspond to a number of values in a row
     * @return an insert query builder
     */
    public static DatasetInsertSqlBuilder getDatasetInsertQueryBuilder(String tableName, Collection<String> columns) {
        return new DatasetInsertSqlBuilder(tableName, columns);
    }

    /**
     * Get sql to update rows in the table.
     *
     * @param tableName
     * @param datasetId
     * @param setters
     * @return
     */
    public static String updateDatasetValuesSql(String tableName, long datasetId, Iterable<String> setters) {
        return "UPDATE `" + tableName + "` SET " + Joiner.on(',').join(setters) + " WHERE version=" + datasetId;
    }

    /**
     * Get sql for a safe dataset removal from table.
     *
     * @param tableName
     * @param datasetId
     * @return
     */
    public static String deleteDatasetDataSql(String tableName, long datasetId) {
        // The limit is left as a parameter so callers can delete a large dataset in batches by
        // running this repeatedly.
        return "DELETE FROM `" + tableName + "` WHERE version=" + datasetId + " LIMIT ?";
    }

    /**
     * Prepares a sql for copying a single dataset values from a table to the other.
     * Source and target tables should have same set of columns.
     *
     * @param sourceTableName
     * @param sourceDatasetId
     * @param targetTableName
     * @return
     */
    public static String copySourceToTargetDatasetSql(final String sourceTableName, Iterable<String> columns,
                                                      final long sourceDatasetId,
                                                      String targetTableName, final long targetDatasetId,
                                                      Function<String, String> columnTransformer) {
        String colDefs = Joiner.on(',').join(columns);
        String newVersionColSelector = Joiner.on(',').join(
                FluentIterable.from(columns)
                        .transform(new Function<String, String>() {
                            @Override
                            public String apply(String columnName) {
                                // Putting the target id literal in place of the version column
                                // copies the rows under the new dataset id; the transformer is
                                // then applied to every column, including that literal.
                                return DbColumn.VERSION.column().equals(columnName) ? Long.toString(targetDatasetId) : columnName;
                            }
                        })
                        .transform(columnTransformer));

        return
                "INSERT INTO `" + targetTableName + "` (" + colDefs + ") " +
                        "SELECT " + newVersionColSelector + " " +
                        "FROM `" + sourceTableName + "` " +
                        "WHERE version=" + sourceDatasetId + " LIMIT ?, ?";
    }

    public static String copySourceToTargetDatasetSql(String sourceTableName, long sourceDatasetId,
                                                      String targetTableName) {
        // Relies on both tables having identical column order, since no column list is given.
        return "INSERT INTO `" + targetTableName + "` SELECT * FROM `" + sourceTableName + "` WHERE version=" + sourceDatasetId + " LIMIT ?, ?";
    }

    /**
     * @param targetTableName
     * @param query           query on the other table which results should be inserted into targetTableName
     * @return
     */
    public static String insertFromQuerySql(String targetTableName, String query) {
        return "INSERT INTO `" + targetTableName + "` " + query;
    }

    /**
     * The LEFT JOIN keeps prefixes whose timezone id has no name; coalesce turns those into empty
     * strings.
     */
    public static String exportTzDatasetSql(String datasetTable, String prefixCol, String tzCol, long selectedDatasetId) {
        return "SELECT p." + prefixCol + ", "
                + "coalesce(o.name,'') AS '" + tzCol + "' "
                + "FROM `" + datasetTable + "` p "
                + "LEFT JOIN `" + OLSON_TZ_DEF_TABLE_NAME + "` AS o "
                + "ON o.id = p." + tzCol + ' '
                + "WHERE p.version='" + selectedDatasetId + "' "
                + "ORDER BY version,"
                + prefixCol;
    }

    public static String exportValueDatasetSql(String datasetTable, String prefixCol, String valueCol, long selectedDatasetId) {
        return "SELECT p." + prefixCol + ", p." + valueCol + ' '
                + "FROM `" + datasetTable + "` p "
                + "WHERE p.version='" + selectedDatasetId + "' "
                + "ORDER BY version,"
                + prefixCol;
    }

    public static String exportTzCorrTableSql(String datasetCorrTable, String prefixCol, String tzCol) {
        return "SELECT p." + prefixCol + ", "
                + "coalesce(o.name,'') AS '" + tzCol + "' "
                + "FROM `" + datasetCorrTable + "` p "
                + "LEFT JOIN `" + OLSON_TZ_DEF_TABLE_NAME + "` AS o "
                + "ON o.id = p." + tzCol + ' '
                + "ORDER BY "
                + prefixCol;
    }

    public static String exportValueCorrTableSql(String datasetCorrTable, String prefixCol, String valueCol) {
        return "SELECT p." + prefixCol + ", p." + valueCol + ' '
                + "FROM `" + datasetCorrTable + "` p "
                + "ORDER BY "
                + prefixCol;
    }

    /**
     * Three parts joined by UNION ALL: prefixes in both datasets whose ids differ or have no name,
     * prefixes only in id1 with NULL for id2, and prefixes only in id2 with NULL for id1. The
     * result columns are named by the dataset ids.
     */
    public static String diffTzDatasetsSql(String datasetTable, String prefixCol, String olsonIdCol, long id1, long id2) {
        return "SELECT p1." + prefixCol + ", " // 1
                + "coalesce(o1.name,'') AS '" + id1 + "', " // 2
                + "coalesce(o2.name,'') AS '" + id2 + "' " // 3
                + "FROM `" + datasetTable + "` p1 "
                + "INNER JOIN `" + datasetTable + "` p2 "
                + "ON p1.version = " + id1 + " AND p2.version = " + id2
                + " AND p1." + prefixCol + " = p2." + prefixCol + ' '
                + "LEFT JOIN `" + OLSON_TZ_DEF_TABLE_NAME + "` AS o1 "
                + "ON o1.id = p1." + olsonIdCol + ' '
                + "LEFT JOIN `" + OLSON_TZ_DEF_TABLE_NAME + "` AS o2 "
                + "ON o2.id = p2." + olsonIdCol + ' '
                + "WHERE p1." + olsonIdCol + " <> p2." + olsonIdCol + " OR (o1.name IS NULL) "
                + "UNION ALL "
                + "SELECT p1." + prefixCol + ", " // 1
                + "COALESCE(o1.name, '') AS '" + id1 + "', " // 2
                + "NULL AS '" + id2 + "' " // 3
                + "FROM `" + datasetTable + "` p1 "
                + "LEFT JOIN `" + datasetTable + "` p2 "
                + "ON p1.version = " + id1 + ' '
                + "AND p2.version = " + id2
                + " AND p1." + prefixCol + " = p2." + prefixCol + ' '
                + "LEFT JOIN `" + OLSON_TZ_DEF_TABLE_NAME + "` AS o1 "
                + "ON o1.id = p1." + olsonIdCol + ' '
                + "WHERE p2." + prefixCol + " IS NULL "
                + "AND p1.version = " + id1 + ' '
                + "UNION ALL "
                + "SELECT p2." + prefixCol + ", " // 1
                + "NULL AS '" + id1 + "', " // 2
                + "COALESCE(o2.name, '') AS '" + id2 + "' " // 3
                + "FROM `" + datasetTable + "` p2 "
                + "LEFT JOIN `" + datasetTable + "` p1 "
                + "ON p1.version = " + id1 + ' '
                + "AND p2.version = " + id2
                + " AND p1." + prefixCol + " = p2." + prefixCol + ' '
                + "LEFT JOIN `" + OLSON_TZ_DEF_TABLE_NAME + "` AS o2 "
                + "ON o2.id = p2." + olsonIdCol + ' '
                + "WHERE p1." + prefixCol + " IS NULL "
                + "AND p2.version = " + id2 + ' '
                + "ORDER BY "
                + prefixCol;
    }

    /**
     * Same three-part diff as the timezone version, comparing raw values; rows where either value
     * is NULL fail "<>" and are left out of the first part.
     */
    public static String diffValueDatasetsSql(String datasetTable, String prefixCol, String valueCol, long id1, long id2) {
        return "SELECT p1." + prefixCol + ", " // 1
                + "p1." + valueCol + " AS '" + id1 + "', " // 2
                + "p2." + valueCol + " AS '" + id2 + "' " // 3
                + "FROM `" + datasetTable + "` p1 "
                + "INNER JOIN `" + datasetTable + "` p2 "
                + "ON p1.version = " + id1 + " AND p2.version = " + id2
                + " AND p1." + prefixCol + " = p2." + prefixCol + ' '
                + "WHERE p1." + valueCol + " <> p2." + valueCol + ' '
                + "UNION ALL "
                + "SELECT p1." + prefixCol + ", " // 1
                + "p1." + valueCol + " AS '" + id1 + "', " // 2
                + "NULL AS '" + id2 + "' " // 3
                + "FROM `" + datasetTable + "` p1 "
                + "LEFT JOIN `" + datasetTable + "` p2 "
                + "ON p1.version = " + id1 + ' '
                + "AND p2.version = " + id2
                + " AND p1." + prefixCol + " = p2." + prefixCol + ' '
                + "WHERE p2." + prefixCol + " IS NULL "
                + "AND p1.version = " + id1 + ' '
                + "UNION ALL "
                + "SELECT p2." + prefixCol + ", " // 1
                + "NULL AS '" + id1 + "', " // 2
                + "p2." + valueCol + " AS '" + id2 + "' " // 3
                + "FROM `" + datasetTable + "` p2 "
                + "LEFT JOIN `" + datasetTable + "` p1 "
                + "ON p1.version = " + id1 + ' '
                + "AND p2.version = " + id2
                + " AND p1." + prefixCol + " = p2." + prefixCol + ' '
                + "WHERE p1." + prefixCol + " IS NULL "
                + "AND p2.version = " + id2 + ' '
                + "ORDER BY "
                + prefixCol;
    }

    /**
     * Maps each prefix length to a prefix type through convFunction; lengths not in prefixTypes
     * give NULL and are dropped by HAVING. For example, with types {3, 6}, a prefix of length 6
     * gives convFunction.apply(6).
     */
    public static String getMetadataSql(String datasetTable, DbColumn prefixCol, long id,
                                        Iterable<Integer> prefixTypes, Function<Integer, Integer> convFunction) {
        final StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append("SELECT DISTINCT version, (CASE CHAR_LENGTH(");
        sqlBuilder.append(prefixCol).append(") ");

        for (Integer entry : prefixTypes) {
            sqlBuilder.append("WHEN ").append(entry).append(" THEN ").append(convFunction.apply(entry)).append(" ");
        }

        sqlBuilder.append("END) as prefix_type FROM ").append(datasetTable);
        sqlBuilder.append(" HAVING prefix_type IS NOT NULL");
        sqlBuilder.append(" AND version=").append(id);

        return sqlBuilder.toString();
    }

    /**
     * Helper method to build select queries
     *
     * @param tableName
     * @param columns
     * @return
     */
    private static String selectFrom(String tableName, String... columns) {
        return "SELECT " + Joiner.on(',').join(columns) + " FROM `" + tableName + '`';
    }

    /**
     * Escapes backslashes and quotes of a value placed inside a quoted sql string literal.
     */
    private static String escapeStringLiteral(String value) {
        if (value == null) {
            return StringEscapeUtils.escapeSql(null);
        }
        return StringEscapeUtils.escapeSql(value.replace("\\", "\\\\"));
    }

    public static String getIncompleteDatasetsSql(String tableName) {
        // Version 0 is excluded, so rows with that version are never reported as incomplete.
        return "SELECT distinct t.version FROM `" + tableName + "` as t "
                + "WHERE t.version <> " + 0L + ' '
                + "AND t.version NOT IN(SELECT g.id FROM `" + GEO_DATASET_TABLE_NAME + "` as g)";
    }

    /**
     * Class builds and returns an insert sql query with multiple rows.
     */
    public static class DatasetInsertSqlBuilder implements InsertSqlBuilder<String> {
        private static final Joiner COMMA_JOINER = Joiner.on(", ");
        /**
         * Closes one value group and opens the next; build adds the outer brackets.
         */
        private static final String ROW_DELIMITER = "), (";
        private final StringBuilder sqlBuilder = new StringBuilder();
        private final Collection<String> columns;
        private final Collection<String> currentRow;
        private final String beginInsertStatement;

        private DatasetInsertSqlBuilder(String tableName, Collection<String> columns) {
            this.columns = ImmutableList.copyOf(columns);
            this.beginInsertStatement = "INSERT INTO `" + tableName + "` (" + COMMA_JOINER.join(columns) + ") ";
            this.currentRow = Lists.newArrayListWithCapacity(columns.size());
        }

        /**
         * Marks the beginning of a new row during inserting multiple rows with a single query.
         * This method must be called before adding a single row.
         */
        public void startNewRow() {
            // An empty current row marks the first row, so no delimiter is written before it; a
            // row with no values would be lost the same way.
            if (!currentRow.isEmpty()) {
                // means that it's not a very first row
                sqlBuilder.append(COMMA_JOINER.join(currentRow)).append(ROW_DELIMITER);
            }

            currentRow.clear();
        }

        /**
         * Adds a value to the current row. This method must be called for all current row columns.
         *
         * @param value
         */
        public void addValue(String value) {
            currentRow.add(value == null ? "NULL" : '\'' + escapeStringLiteral(value) + '\'');
        }

        /**
         * Builds a sql insert string. Notice the invocation of this method will result in erasing all added values.
         *
         * @return an insert sql query
         */
        public String build() {
            // append just inserted row
            String values = sqlBuilder
                    .append(COMMA_JOINER.join(currentRow)).toString();

            // just to clean up
            currentRow.clear();
            // Resetting lets the builder be reused for the next batch.
            sqlBuilder.setLength(0);

            return beginInsertStatement + "VALUES (" + values + ')';
        }

        public Collection<String> columns() {
            return columns;
        }
    }
}
