/*
 * Before the base loader writes the station group rows, it stamps each row with the target
 * provider id and remaps its primary and secondary region references through the shared
 * RegionProcessor. The rows are changed in place, so the order matters: the edits must finish
 * before super.load runs.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;
import com.syratec.rr.reader.DatabaseImporter;

import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.dataset.datatype.DataTypeException;

public class StationGroupImporter extends SimpleDataImporter implements DatabaseImporter {

    private final Long providerId;
    private final RegionProcessor region;

    StationGroupImporter(Table table, Long providerId, RegionProcessor regionProcessor) {
        super(table);
        this.providerId = providerId;
        this.region = regionProcessor;
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        table().forEach(row -> {
            row.set("provider_fk", providerId);
            region.setRegionToRow(row, "primary_region_fk", context);
            region.setRegionToRow(row, "secondary_region_fk", context);
        });
        return super.load(connection, context);
    }
}
