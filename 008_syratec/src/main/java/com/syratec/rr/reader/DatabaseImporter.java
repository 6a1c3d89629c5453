/*
 * Importer bound to a table that loads data over a JDBC connection within an execution context,
 * returning an int.
 */
package com.syratec.rr.reader;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;

import java.sql.Connection;

public interface DatabaseImporter {
    Table table();

    int load(Connection connection, ExecutionContext context) throws Exception;
}
