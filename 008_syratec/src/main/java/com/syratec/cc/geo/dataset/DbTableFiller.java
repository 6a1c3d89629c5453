/*
 * Declares the table-level operations that dataset fill and clear operations run through: copying
 * into a destination table from other tables or from a SELECT statement, and removing entries by
 * id. Every method can throw SQLException.
 */
package com.syratec.cc.geo.dataset;

import com.google.common.base.Function;

import java.sql.SQLException;
import java.util.Collection;

public interface DbTableFiller {

    void fillFromTable(String destTable, Collection<String> tables, long datasetId, String sourceColumn,
                       long sourceDatasetId) throws SQLException;

    void fillFromTable(String destTable, Collection<String> tables, long datasetId, String sourceColumn,
                       long sourceDatasetId, Function<String, String> sourceDbMapper) throws SQLException;

    void fillFromTable(String destTable, long datasetId, String version) throws SQLException;

    void removeFromTable(String tableName, long id) throws SQLException;

    void fillFromSelect(String table, String select) throws SQLException;
}
