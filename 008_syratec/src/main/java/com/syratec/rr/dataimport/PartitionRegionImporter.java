/*
 * Loads the partition region table after rewriting each row. The row's id becomes the partition id
 * given at construction, and both the primary and secondary region keys are set through the shared
 * RegionProcessor using the execution context. The write itself is left to
 * SimpleDataImporter.load.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;

import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.dataset.datatype.DataTypeException;

public class PartitionRegionImporter extends SimpleDataImporter {

    private final RegionProcessor regionProcessor;
    private final Long partitionId;

    PartitionRegionImporter(Table table, Long partitionId, RegionProcessor regionProcessor) {
        super(table, true);
        this.regionProcessor = regionProcessor;
        this.partitionId = partitionId;
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        // Rows are changed in place before super.load runs, so the write sees the rewritten id and
        // region keys.
        table().forEach(row -> {
            row.set("id", partitionId);
            regionProcessor.setRegionToRow(row, "primary_region_fk", context);
            regionProcessor.setRegionToRow(row, "secondary_region_fk", context);
        });

        return super.load(connection, context);
    }
}
