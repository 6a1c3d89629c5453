/*
 * Writes all rows of one in-memory Table into the database table of the same name with a single
 * multi-row INSERT. Before writing, load queries the target for rows whose primary keys already
 * exist and reports them. The statement's ON DUPLICATE KEY UPDATE clause either overwrites those
 * rows with the imported values or keeps them, depending on the force flags. The check query and
 * the insert both bind every row's parameters through fill, which lays them out row after row.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.ColumnView;
import com.syratec.rr.database.Row;
import com.syratec.rr.database.Table;
import com.syratec.rr.reader.DatabaseImporter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.dbunit.dataset.datatype.DataType;
import org.dbunit.dataset.datatype.DataTypeException;
import org.jboss.logging.Logger;
import org.jboss.util.Strings;

@Slf4j
public class SimpleDataImporter implements DatabaseImporter {
    private static final Logger LOG = Logger.getLogger(SimpleDataImporter.class);

    private static final String INSERT_QUERY = "INSERT INTO " +
                                               "  %s " +
                                               "(%s) " +
                                               "VALUES " +
                                               "  %s " +
                                               "ON DUPLICATE KEY UPDATE " +
                                               "  %s";

    private final Table table;
    /**
     * When true, duplicates are overwritten even if the context is not in force mode, and no phase
     * warning is added for them.
     */
    private final boolean overforce;

    SimpleDataImporter(Table table) {
        this.table = table;
        this.overforce = false;
    }

    public SimpleDataImporter(Table table, boolean overforce) {
        this.table = table;
        this.overforce = overforce;
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        // The duplicate check runs before the empty-table test, so it also runs when there is
        // nothing to insert.
        Table exists = checkValuesExists(connection);
        if (exists.size() > 0) {
            log.warn("Duplicate data found:");
            log.warn(exists.getColumns().toString());
            exists.forEach(row -> log.warn(row.values().toString()));
            String message = "Data will be " + ((context.isForce() || overforce) ? "" : "NOT") + " overwritten by import";
            if (!overforce) {
                context.getCurrentPhase().addWarn("For table " + table.getTableName() +
                        " there is " + exists.size() + " duplicate rows. "+ message + ", for more details check system logs");
            }
            log.warn(message);
        }

        if (table.size() == 0) {
            return 0;
        }
        String subst = generateSubstitution();
        String duplicate = generateDuplicateUpdate(context.isForce() || overforce);
        String query = String.format(INSERT_QUERY, table.getTableName(), Strings.join(table.getColumns().toArray(new String[0]), ","), subst, duplicate);
        try (PreparedStatement insert = connection.prepareStatement(query)) {
            table.forEach(row -> {
                row.columns().forEach(column -> fill(insert, row, column));
            });
            // The rows are cleared once bound, which also happens on a dry run, so a second load
            // call finds an empty table and returns 0.
            table.clear();
            if (context.isDryRun()) {
                return 0;
            }
            // The return value is the driver's affected-row count for the whole statement.
            return insert.executeUpdate();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * With force, columns a and b produce "a = VALUES(a),b = VALUES(b)", so existing rows take the
     * imported values. Without force they produce "a = a,b = b", which leaves existing rows
     * unchanged.
     */
    private String generateDuplicateUpdate(boolean force) {
        return table.getColumns().stream()
                .map(column -> String.format("%s = " + (force ? "VALUES(%s)" : "%s"), column, column))
                .collect(Collectors.joining(","));
    }

    /**
     * For 3 columns and 2 rows this builds "(?,?,?),(?,?,?)", one group per row, matching the
     * index layout used by fill.
     */
    private String generateSubstitution() {
        String substPart = Stream.generate(() -> "?")
                .limit(table.getColumns().size())
                .collect(Collectors.joining(",", "(", ")"));
        return Stream.generate(() -> substPart)
                .limit(table.size())
                .collect(Collectors.joining(","));
    }

    /**
     * Returns the target rows whose primary keys match any key row of the table. With key columns
     * id and ver and two rows, the WHERE clause is "(id = ? AND ver = ?) OR (id = ? AND ver = ?)".
     */
    private Table checkValuesExists(Connection connection) throws SQLException, DataTypeException {
        Table primaryKeys = table.getPrimaryKeys();
        if (primaryKeys.getColumns().isEmpty() || primaryKeys.size() == 0) {
            // With no primary key columns or no key rows no duplicate check is possible, so an
            // empty table is returned.
            return Table.special(primaryKeys.getTableName());
        }
        StringBuilder query = new StringBuilder("SELECT * FROM ")
                .append(table.getTableName())
                .append(" WHERE ");

        primaryKeys.forEach(row -> {
            query.append(row.columns().stream()
                    .map(ColumnView::getColumnName)
                    .map(column -> column += " = ?")
                    .collect(Collectors.joining(" AND ", "(", ")")))
                    .append(" OR ");
        });

        // drop the trailing " OR "
        query.delete(query.length() - 4, query.length());

        LOG.debug(query.toString());
        try (PreparedStatement check = connection.prepareStatement(query.toString())) {
            primaryKeys.forEach(row -> {
                row.columns().forEach(column -> fill(check, row, column));
            });
            ResultSet resultSet = check.executeQuery();
            Table existing = Table.fromQuery(connection, resultSet);
            existing.forEach(row -> {
                LOG.warnf("For table %s%s values exists: %s", existing.getTableName(), existing.getColumns(), row.values());
            });
            return existing;
        }
    }

    @Override
    public Table table() {
        return table;
    }

    /**
     * Binds one column value; nulls are bound with setNull and other values through the DbUnit
     * type for the column's SQL type. Checked errors are rethrown as RuntimeException so that fill
     * can be called from lambdas.
     */
    private void fill(PreparedStatement statement, Row row, ColumnView column) {
        try {
            int dataType = column.getSqlDataType();
            Object value = column.get();
            // parameters of all rows follow each other in one statement
            int idx = column.getSqlIdx() + row.num() * row.columns().size();
            if (value == null) {
                statement.setNull(idx, dataType);
            } else {
                DataType.forSqlType(dataType).setSqlValue(value, idx, statement);
            }
        } catch (SQLException | DataTypeException ex) {
            throw new RuntimeException(ex);
        }
    }
}
