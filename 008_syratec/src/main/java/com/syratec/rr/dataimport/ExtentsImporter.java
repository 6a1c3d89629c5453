/*
 * Loads the extents table for the imported account, reusing the extents row id that the target
 * database already holds for that account. load queries by the partition's account id and rewrites
 * every staged row. It then hands the actual write to SimpleDataImporter.load.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dbunit.dataset.datatype.DataTypeException;

public class ExtentsImporter extends SimpleDataImporter {

    /**
     * Bound to the partition's account id; only the first matching row is used.
     */
    private static final String EXTENTS_ID_EXTRACTOR_QUERY = "SELECT e.id FROM extents e WHERE e.account_fk = ?";

    ExtentsImporter(Table table) {
        super(table, true);
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        Long accountId = context.getPartition().getAccount().getId();
        try (PreparedStatement ps = connection.prepareStatement(EXTENTS_ID_EXTRACTOR_QUERY)) {
            ps.setLong(1, accountId);
            ResultSet resultSet = ps.executeQuery();
            // Reuse the extents id that already exists for the account
            if (resultSet.next()) {
                long extentsId = resultSet.getLong(1);
                // Every row gets the existing id and this account. For example, an existing id 42
                // for account 9 turns each row into id=42, account_fk=9; with no match the rows
                // load unchanged.
                table().forEach(row -> row.set("id", extentsId).set("account_fk", accountId));
            }
        }

        return super.load(connection, context);
    }
}
