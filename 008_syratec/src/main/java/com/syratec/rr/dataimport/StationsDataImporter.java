/*
 * Links each imported station to a newly stored secret before the base loader writes the rows. For
 * every station row it finds the secret row with the same station id and decrypts its secret with
 * the password given to the constructor. It then writes the plain value to the main string secret
 * store under the station id and stores the returned id in secret_fk. The primary and secondary
 * regions are remapped as well.
 */
package com.syratec.rr.dataimport;

import com.syratec.inf.interfaces.StringSecretStore;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Row;
import com.syratec.rr.database.Table;
import com.syratec.rr.reader.DatabaseImporter;
import com.syratec.rr.util.EncryptionUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import org.dbunit.dataset.datatype.DataTypeException;

public class StationsDataImporter extends SimpleDataImporter implements DatabaseImporter {

    private final Table secret;
    private final EncryptionUtils encryptionUtils;
    private final RegionProcessor region;

    StationsDataImporter(Table table, Table secret, RegionProcessor region, String password) {
        super(table);
        this.secret = secret;
        this.region = region;
        this.encryptionUtils = new EncryptionUtils(password);
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        table().forEach(row -> {
            String stationId = (String) row.get("id");
            Optional<Row> toUpdate = secret.findRow("station_id", stationId);
            if (!toUpdate.isPresent()) {
                // A station without a secret row aborts the whole load with an unchecked
                // exception, and since super.load has not yet run, no rows from this table are
                // written.
                throw new RuntimeException("No station id linked to station password");
            }
            // The returned id belongs to the target store, so secret_fk points at the new store
            // entry, not at the source secret row.
            long secretId = context.invokeStatic(StringSecretStore.class, () -> CustomerVaultUtils.getMainStringSecretStore(true))
                    .writeSecret(encryptionUtils.decrypt(String.valueOf(toUpdate.get().get("secret"))), stationId);
            row.set("secret_fk", secretId);
            region.setRegionToRow(row, "primary_region_fk", context);
            region.setRegionToRow(row, "secondary_region_fk", context);
        });
        return super.load(connection, context);
    }
}
