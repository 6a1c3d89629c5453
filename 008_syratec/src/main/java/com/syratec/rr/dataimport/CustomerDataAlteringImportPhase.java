/*
 * Re-encrypts the customer's data keys by running a DataKeyImporter over the data_key table
 * through the shared TableImporter. It uses a connection to the customer database, which is closed
 * once the load returns. The password comes from the import context.
 */
package com.syratec.rr.dataimport;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.rr.context.ImportContext;
import com.syratec.rr.database.Table;
import com.syratec.rr.reader.TableImporter;
import com.syratec.rr.util.ExecutablePhase;

import java.sql.Connection;

public class CustomerDataAlteringImportPhase implements ExecutablePhase<Exception> {

    private final TableImporter importer;
    private final ImportContext context;

    public CustomerDataAlteringImportPhase(TableImporter importer, ImportContext context) {
        this.importer = importer;
        this.context = context;
    }

    @Override
    public void execute() throws Exception {
        try (Connection connection = DBCon.getCustomerConnection(context.getPartition().getDBInfo())) {
            importer.load(connection,
                    new DataKeyImporter(Table.fromMetadata("data_key", connection), context.getPassword()),
                    context.getBucketSize());
        }
    }
}
