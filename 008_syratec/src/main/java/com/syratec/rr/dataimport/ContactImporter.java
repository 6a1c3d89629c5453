/*
 * Overwrites the id of each contact row with the contact id of the account reached through the
 * context's partition, then writes the rows through SimpleDataImporter's load.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;

import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.dataset.datatype.DataTypeException;

public class ContactImporter extends SimpleDataImporter {
    public ContactImporter(Table table) {
        super(table, true);
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        Long contactId = context.getPartition().getAccount().getContact().getId();
        table().forEach(row -> row.set("id", contactId));
        return super.load(connection, context);
    }
}
