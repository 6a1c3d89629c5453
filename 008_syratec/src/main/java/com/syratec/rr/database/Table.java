package com.syratec.rr.database;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.rr.util.MutedConsumer;
import com.google.common.annotations.VisibleForTesting;
import com.mysql.cj.MysqlType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.dbunit.dataset.datatype.DataType;
import org.dbunit.dataset.datatype.DataTypeException;

/**
 * Represents simple table for transmitting column information, and mass update
 */
@Slf4j
@EqualsAndHashCode
public class Table {
    static final String DATA_TYPE = "DATA_TYPE";
    static final String COLUMN_NAME = "COLUMN_NAME";
    static final String IS_NULLABLE = "IS_NULLABLE";
    static final String COLUMN_DEFAULT = "COLUMN_DEF";

    private int size;
    private final String tableName;

    private final Map<String, Column> columns;

    /**
     * Column order follows the map's iteration order, because readContent reads result-set columns
     * by position in that order. The row count comes from the first column only, so the
     * constructor assumes every column already holds the same number of values.
     */
    Table(String name, Map<String, Column> cols) {
        tableName = name;
        columns = new LinkedHashMap<>(cols);
        if (!(cols.isEmpty())) {
            size = cols.values().iterator().next().getValues().size();
        }
        log.debug("Created table {}, column names {}, size {}", name, cols.keySet(), size);
    }

    /**
     * The name is escaped and wrapped in backticks so it can be used in a DESC statement without
     * quoting problems.
     */
    protected static String sqlDesc(String tableName) {
        return "DESC `" + SqlUtil.escapeSQL(tableName) + "`";
    }

    /**
     * Returns with having fully imported column metadata from DB
     * In order to import data {@link Table#addRows(Map)} should be called
     *
     * @param tableName name
     * @param con       db connection
     * @return table
     * @throws SQLException
     */
    public static Table fromMetadata(String tableName, Connection con) throws SQLException {
        Validate.notBlank(tableName);
        Validate.notNull(con);
        log.debug("Attempting to read table {} from DB", tableName);
        Map<String, Column> header = new LinkedHashMap<>();
        // Columns are read in the order the driver reports them, and each one gets a 1-based index
        // that matches the JDBC column numbering.
        try (ResultSet columns = con.getMetaData().getColumns(con.getCatalog(), null, tableName, null)) {
            Set<String> primaryKeys = getPrimaryKeys(tableName, con);
            int columnIdx = 1;//fow sql index it actually starts with 1 rather than 0
            while (columns.next()) {
                int dataType = columns.getInt(DATA_TYPE);
                String columnName = columns.getString(COLUMN_NAME);
                boolean nullable = "YES".equalsIgnoreCase(columns.getString(IS_NULLABLE));
                Object defaultValue = columns.getObject(COLUMN_DEFAULT);
                header.put(columnName, new Column(columnName, new ArrayList<>(), dataType, columnIdx++, primaryKeys.contains(columnName), nullable, defaultValue));
                log.debug("Found column {} of type {}, nullable {}, default value {}, column index {}", columnName, dataType, nullable, defaultValue, columnIdx);
            }
            return new Table(tableName, header);
        } catch (SQLException e) {
            // If the metadata lookup fails, the columns are read again by running DESC on the
            // table. This output reports the primary key in the Key column as "PRI", so
            // getPrimaryKeys is not called here.
            log.warn("fromMetadata() May be Bug# 98620 ? Going to try 'desc " + tableName + "'. " + e.getMessage(), e);
            // The map is replaced because the failed metadata pass may already have put some
            // columns into the old one.
            header = new LinkedHashMap<>();
            try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sqlDesc(tableName))) {
                int columnIdx = 1;//fow sql index it actually starts with 1 rather than 0
                while (rs.next()) {
                    String columnName = rs.getString("Field");
                    // The DESC type string is turned into a MySQL type and then into its JDBC type
                    // code, so columns from either path have the same kind of sqlDataType.
                    int dataType = MysqlType.getByName(rs.getString("Type")).getJdbcType();
                    boolean nullable = "YES".equalsIgnoreCase(rs.getString("Null"));
                    String key = rs.getString("Key");
                    Object defaultValue = rs.getObject("Default");
                    header.put(columnName, new Column(columnName, new ArrayList<>(), dataType, columnIdx++, "PRI".equals(key), nullable, defaultValue));
                    log.debug("Found column {} of type {}, nullable {}, default value {}, column index {}", columnName, dataType, nullable, defaultValue, columnIdx);
                }
            }
            return new Table(tableName, header);
        }


    }

    /**
     * Constructs table from plain
     *
     * @param con Connection
     * @param rs  ResultSet representing some query. For instance 'SELECT * FROM table'
     * @return table
     * @throws SQLException      in case of any problems
     * @throws DataTypeException in case of failing to convert date
     */
    public static Table fromQuery(Connection con, ResultSet rs) throws SQLException, DataTypeException {
        Validate.notNull(con);
        Validate.notNull(rs);
        log.debug("Attempting to read table from query");
        ResultSetMetaData metaData = rs.getMetaData();
        // The table name is taken from the first result column, so all selected columns are
        // expected to come from this one table.
        String tableName = metaData.getTableName(1);
        int columnCount = rs.getMetaData().getColumnCount();
        //set is used to preserve order
        Set<String> columnNames = new LinkedHashSet<>();
        for (int i = 1; i <= columnCount; i++) {
            columnNames.add(rs.getMetaData().getColumnLabel(i));
        }
        Table table = fromMetadata(tableName, con);
        // retain keeps the order of the query's columns, so readContent's positional reads line up
        // with the result set.
        Table limitedTable = table.retain(columnNames);
        limitedTable.readContent(rs);
        return limitedTable;
    }

    /**
     * Special table that has nothing to do with DB but still is useful in order simplify control flow
     *
     * @param tableName
     * @param columns
     * @return
     */
    public static Table special(String tableName, Column... columns) {
        Validate.notNull(tableName);
        Map<String, Column> header = new LinkedHashMap<>();
        for (Column value : columns) {
            header.put(value.getColumnName(), value);
        }
        log.debug("Creating special table {}, following columns are present {}", tableName, header.keySet());
        return new Table(tableName, header);
    }

    /**
     * The catalog comes from DBCon.getAppDbName(), not from the connection's catalog as in
     * fromMetadata. If these differ, no key columns are found and every column is treated as
     * non-primary.
     */
    private static Set<String> getPrimaryKeys(String tableName, Connection con) throws SQLException {
        Set<String> primaryKeys = new HashSet<>();
        log.debug("Attempting to get primary keys for table {}", tableName);
        try (ResultSet primaryKeysRS = con.getMetaData().getPrimaryKeys(DBCon.getAppDbName(), null, tableName)) {
            while (primaryKeysRS.next()) {
                primaryKeys.add(primaryKeysRS.getString("COLUMN_NAME"));
            }
        }
        log.debug("Table {} has {} primary keys", tableName, primaryKeys);
        return primaryKeys;
    }

    public void addColumn(Column column) {
        Validate.notNull(column);
        log.debug("Adding column {} to table {}", column.getColumnName(), getTableName());
        // Existing values are not padded or checked, so if this table already has rows, the new
        // column can have a different length from the others.
        columns.put(column.getColumnName(), column);
    }

    public List<String> addRows(Map<String, List<Object>> values) throws DataTypeException {
        return addRows(values, false);
    }

    /**
     * Imports data into table assuming that all columns are equal
     *
     * @param values columnName -> row data
     * @return list of schema difference messages
     */
    public List<String> addRows(Map<String, List<Object>> values, boolean force) throws DataTypeException {
        List<String> errors = new ArrayList<>();
        Validate.notNull(values);
        log.debug("Attempt to add {} columns to table {}", values.keySet(), getTableName());
        // An empty map adds nothing and does not change size.
        if(values.isEmpty()){//seems like there were not any rows to add at all
            return errors;
        }
        if (!isTableEven(values)) {
            throw new RuntimeException("Provided table is not even(columns have different row count)");
        }

        //right difference, column names in provided table that aren't actually present in destination
        Collection<String> diffRL = CollectionUtils.subtract(values.keySet(), columns.keySet());
        if (!diffRL.isEmpty() && !force) {
            throw new RuntimeException(schemaDiffersMessage(values, diffRL));
        } else if (!diffRL.isEmpty()) {
            String error = schemaDiffersMessage(values, diffRL);
            errors.add(error);
            log.debug(error);
        }
        // The row count is read from any one column. This is only valid because isTableEven has
        // already checked that all columns have equal length.
        int inputSize = values.entrySet().iterator().next().getValue().size();
        log.debug("Provided {} new rows for table {}", inputSize, getTableName());
        //left difference, columns in destination table for which no values provided
        Collection<String> diffLR = CollectionUtils.subtract(columns.keySet(), values.keySet());
        // force is not applied to this difference
        if (!diffLR.isEmpty()) {
            String error = schemaDiffersMessage(values, diffLR);
            log.debug(error);
            errors.add(error);
            insertLR(inputSize, diffLR);
        }
        Collection<String> intersection = CollectionUtils.intersection(columns.keySet(), values.keySet());
        // Only columns present on both sides get values from the input. Extra source columns are
        // ignored at this point.
        intersection.forEach(c -> columns.get(c).getValues().addAll(values.get(c)));
        // If values has no columns in common with this table, size still grows, so size can become
        // larger than the actual column lengths.
        size = size + inputSize;
        return errors;
    }

    private String schemaDiffersMessage(Map<String, List<Object>> val, Collection<String> diffRL) {
        return String.format("For table %s there are differences between source(in CSV) %s and destination schema %s(expected importing fields), difference: %s",
                getTableName(), val.keySet(), getColumns(), diffRL);
    }

    /**
     * Returns with columns that is actually into this table
     *
     * @return
     */
    public Set<String> getColumns() {
        return columns.keySet();
    }

    public String getTableName() {
        return tableName;
    }

    public MetaColumn getMeta(String columnName) {
        return columns.get(columnName);
    }

    public int size() {
        return size;
    }

    /**
     * Returns with row which presents in original table
     *
     * @param num num 0 - until size(exclusive)
     * @return
     */
    public Row getRow(int num) {
        // The valid range is 0 to size-1. For example, when size is 3, allowed indices are 0, 1
        // and 2.
        Validate.exclusiveBetween(-1L, size, num);
        return new Row(columns, num);
    }

    /**
     * Implements whole table walk in case if caller doesn't care about rows and decides to modify table
     * columns instead of modifying rows themselves
     *
     * @param action specified action implemented on each row
     */
    public void forEach(MutedConsumer<Row> action) {
        Validate.notNull(action);
        // Any exception from the action, checked or not, is wrapped in a RuntimeException. Rows
        // visited before the failure keep whatever changes the action made to them.
        try {
            for (int i = 0; i < size; i++) {
                action.accept(new Row(columns, i));
            }
        } catch (Exception e) {
            log.debug("Exception during whole table {} walk", getTableName());
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes all rows from a table
     */
    public void clear() {
        for (Column value : columns.values()) {
            value.getValues().clear();
        }
        size = 0;
        log.debug("Table {} is clear", getTableName());
    }

    /**
     * The returned table shares the same Column objects as this one, so changes to values in
     * either table show up in both.
     */
    public Table retain(Set<String> columnNames) {
        Map<String, Column> newColumns = new LinkedHashMap<>(columnNames.size());
        for (String columnName : columnNames) {
            if (columns.containsKey(columnName)) {
                newColumns.put(columnName, columns.get(columnName));
            } else {
                throw new RuntimeException("Could not retain "+columnName+" from table " + getTableName());
            }
        }
        return new Table(getTableName(), newColumns);
    }

    public Optional<Row> findRow(String columnName, Object value) {
        Validate.notBlank(columnName);
        if (!columns.containsKey(columnName)) {
            return Optional.empty();
        }
        List<Object> values = columns.get(columnName).getValues();
        for (int i = 0; i < values.size(); i++) {
            if (Objects.equals(values.get(i), value)) {
                return Optional.of(getRow(i));
            }
        }
        return Optional.empty();
    }

    /**
     * Returns with view of entire table with primary keys only
     *
     * @return
     */
    public Table getPrimaryKeys() {
        Map<String, Column> primaryKeys = new LinkedHashMap<>();
        for (Column column : columns.values()) {
            if(column.isPrimary()){//let's filter by search criteria
                primaryKeys.put(column.getColumnName(), column);
            }
        }
        // This returns a view that shares the same Column objects. A table with no primary-key
        // columns gives an empty table with size 0.
        return new Table(getTableName(), primaryKeys);
    }

    @VisibleForTesting
    Set<Column> columns() {
        return new LinkedHashSet<>(columns.values());
    }

    @VisibleForTesting
    Map<String, List<Object>> column(String name) {
        Column column = columns.get(name);
        //small hack to comply HashMap interface
        HashMap<String, List<Object>> singleColumnTable = new HashMap<>();
        singleColumnTable.put(name, column.getValues());
        return singleColumnTable;
    }


    /**
     * Verifies whether all columns have the same row count
     *
     * @param val table
     * @return true if size of all columns is the same
     */
    private boolean isTableEven(Map<String, List<Object>> val) {
        // Returns true for an empty map or when all lists have the same length. For example, sizes
        // {2, 2} count as even and {2, 3} do not.
        return val.values().stream().map(List::size).distinct().count() <= 1;
    }

    /**
     * Reads all table content from the database
     *
     * @param resultSet query result set
     * @throws SQLException      in db errors
     * @throws DataTypeException in case of typecast errors
     */
    private void readContent(ResultSet resultSet) throws SQLException, DataTypeException {
        log.debug("Starting reading content of a table {}, size {}", getTableName(), size);
        while (resultSet.next()) {
            int actualSqlIdx = 1;
            for (Map.Entry<String, Column> columnEntry : columns.entrySet()) {
                Column curColumn = columnEntry.getValue();
                // Each value is read by position, so the map's iteration order must match the
                // result-set column order. fromQuery ensures this through retain.
                Object value = DataType.forSqlType(curColumn.getSqlDataType()).getSqlValue(actualSqlIdx++, resultSet);
                curColumn.addValue(value);
            }
            size++;
        }
        log.debug("End of reading content of table {}, size {}", getTableName(), size);
    }

    /**
     * For each column from missing fields(diffLR) there insert of N(size) default values performed
     * If  the default value is not presented -> actual value of SQL NULL token is inserted.
     * In case of no default value and disability of storing NULL Runtime exception is thrown
     *
     * @param size  num of default values need to be inserted
     * @param diffLR collection of missing fields
     */
    private void insertLR(int size, Collection<String> diffLR) {
        // Every missing column gets size copies of the same default value. If the default is null
        // and the column is nullable, null is filled instead.
        for (String toImport : diffLR) {
            Column column = columns.get(toImport);
            Object value = column.getDefaultValue();
            log.debug("Trying to set default or null value for column {} in table {}", toImport, getTableName());
            if (value == null && !column.isNullable()) {//we try to set default values for columns that are present in the destination database but not present into import table
                throw new RuntimeException("Destination DB schema differs from source, additional columns presents in destination " +
                        "that doesn't have any representation in source, doesn't have default value and doesn't allow null value: " + toImport);
            }
            log.debug("");
            // All rows share the same default object instance rather than separate copies.
            columns.get(toImport).getValues().addAll(Stream.generate(() -> value).limit(size).collect(Collectors.toList()));
        }
    }

}
