/*
 * Holds a table like any SimpleDataImporter but never writes it; load always reports zero rows.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;

import java.sql.Connection;

public class InMemoryDataImporter extends SimpleDataImporter {

    public InMemoryDataImporter(Table table) {
        super(table);
    }

    // Nothing is written to the database
    @Override
    public int load(Connection connection, ExecutionContext context) {
        return 0;
    }
}
