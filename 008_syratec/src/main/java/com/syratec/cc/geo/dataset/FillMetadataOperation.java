/*
 * Builds search metadata for a dataset from six queries, one per dataset table, each made by
 * SqlFactory.getMetadataSql and inserted through DbTableFiller.fillFromSelect. Timezone metadata
 * from the phone NANP, phone E164 and postcode timezone tables goes to tz_search_metadata. Region
 * metadata from the matching region tables then goes to region_search_metadata. Progress is set to
 * half after the first group and marked done at the end.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.db.DbColumn;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.search.interfaces.RegionSearchMetadata;
import com.syratec.cc.geo.search.interfaces.TzSearchMetadata;
import com.google.common.base.Function;

import java.sql.SQLException;

import org.jboss.logging.Logger;

class FillMetadataOperation implements Operation {
    private final Logger logger = Logger.getLogger(getClass());

    private final DbTableFiller dbTableFiller;
    private final ProgressTracker progressTracker;
    private final Dataset dataset;

    /**
     * Arguments are not null-checked here; a null one fails only when execute uses it.
     */
    FillMetadataOperation(Dataset dataset, DbTableFiller dbTableFiller, ProgressTracker progressTracker) {
        this.dataset = dataset;
        this.dbTableFiller = dbTableFiller;
        this.progressTracker = progressTracker;
    }

    @Override
    public void execute() throws Exception {
        // Progress is set to 0.5 only after all timezone inserts succeed, and done is not reached
        // if either group throws.
        fillTzSearchMeta(dataset);
        progressTracker.setTotalProgress(0.5F);
        fillRegionSearchMeta(dataset);
        progressTracker.done();
    }

    /**
     * Holds no resources, so there is nothing to close.
     */
    @Override
    public void close() throws Exception {

    }

    private void fillTzSearchMeta(Dataset dataset) throws SQLException {
        logger.debug("fillTzSearchMeta");

        // Each call passes the source table and column, the dataset id, a prefixes collection, and
        // a function that turns a length into the id that getPrefixDbId gives for that kind of
        // table.
        insertMetaInto("tz_search_metadata",
                SqlFactory.getMetadataSql(
                        dataset.getPhoneNanpTzName(),
                        DbColumn.PREFIX,
                        dataset.getId(),
                        TzSearchMetadata.npanxxNanpPrefixes,
                        new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer length) {
                                return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.npanxxNanp, length);
                            }
                        }
                )
        );

        insertMetaInto("tz_search_metadata",
                SqlFactory.getMetadataSql(
                        dataset.getPhoneE164TzName(),
                        DbColumn.PREFIX,
                        dataset.getId(),
                        TzSearchMetadata.npanxxE164Prefixes,
                        new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer length) {
                                return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.npanxxE164, length);
                            }
                        }
                )
        );

        // Postcode tables are read from the POSTCODE column rather than PREFIX.
        insertMetaInto("tz_search_metadata",
                SqlFactory.getMetadataSql(dataset.getPostcodeTzName(),
                        DbColumn.POSTCODE,
                        dataset.getId(),
                        TzSearchMetadata.postcodePrefixes,
                        new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer length) {
                                return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.postcode, length);
                            }
                        }
                )
        );
    }

    private void fillRegionSearchMeta(Dataset dataset) throws SQLException {
        logger.debug("fillRegionSearchMeta");

        // Same three shapes as the timezone group, but built from the region tables and using
        // RegionSearchMetadata ids.
        insertMetaInto("region_search_metadata",
                SqlFactory.getMetadataSql(
                        dataset.getPhoneNanpRegionName(),
                        DbColumn.PREFIX,
                        dataset.getId(),
                        RegionSearchMetadata.npanxxNanpPrefixes,
                        new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer length) {
                                return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.npanxxNanp, length);
                            }
                        }
                )
        );

        insertMetaInto("region_search_metadata",
                SqlFactory.getMetadataSql(
                        dataset.getPhoneE164RegionName(),
                        DbColumn.PREFIX,
                        dataset.getId(),
                        RegionSearchMetadata.npanxxE164Prefixes,
                        new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer length) {
                                return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.npanxxE164, length);
                            }
                        }
                )
        );

        insertMetaInto("region_search_metadata",
                SqlFactory.getMetadataSql(
                        dataset.getPostcodeRegionName(),
                        DbColumn.POSTCODE,
                        dataset.getId(),
                        RegionSearchMetadata.postcodePrefixes,
                        new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer length) {
                                return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.postcode, length);
                            }
                        }
                )
        );
    }

    /**
     * Swaps the argument order, because fillFromSelect takes the query first and the target table
     * second; the result is one unpaged insert of the query's rows into tableName.
     */
    private void insertMetaInto(String tableName, String metadata) throws SQLException {
        dbTableFiller.fillFromSelect(metadata, tableName);
    }

    @Override
    public String toString() {
        return "FillMetadataOperation{" +
                "datasetId=" + dataset.getId() +
                '}';
    }
}
