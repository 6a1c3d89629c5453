/*
 * Runs a DbTableFiller table fill for up to five tables: phone and postcode time zones and
 * regions, and region time zones. Each fill uses the internal dataset id and this dataset's id.
 * create returns a no-op Filler unless the DATASET provider is mapped, and otherwise sizes a
 * progress tracker by the sources mapped to it. fill visits the five source types in a fixed
 * order, skips any not mapped, and advances the tracker after each fill.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.db.DbTable;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.progress.ProgressUtils.ActionTracker;
import com.google.common.collect.Multimap;

import java.util.Collection;

import org.jboss.logging.Logger;

import static com.syratec.cc.geo.db.DbTable.PHONE_NANP_REGION_TABLE;
import static com.syratec.cc.geo.db.DbTable.PHONE_NANP_TZ_TABLE;
import static com.syratec.cc.geo.db.DbTable.POSTCODE_REGION_TABLE;
import static com.syratec.cc.geo.db.DbTable.POSTCODE_TZ_TABLE;
import static com.syratec.cc.geo.db.DbTable.REGION_TZ_TABLE;
import static com.syratec.cc.geo.progress.ProgressUtils.trackActions;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

@SuppressWarnings("WeakerAccess")
class InternalFiller implements Filler
{
    private final Logger                  logger             = Logger.getLogger(getClass());
    private final Dataset                 dataset;
    /**
     * Never 0; create rejects 0 with IllegalArgumentException.
     */
    private final long                    internalDatasetId;
    private final Collection<SourceType>  supportedSources;
    private final DbTableFiller           dbTableFiller;
    private final ActionTracker           actionTracker;

    private InternalFiller(Dataset dataset,
                           long internalDatasetId,
                           Collection<SourceType> supportedSources,
                           DbTableFiller dbTableFiller,
                           ActionTracker actionTracker)
    {
        this.dataset = dataset;
        this.internalDatasetId = internalDatasetId;
        this.supportedSources = supportedSources;
        this.dbTableFiller = dbTableFiller;
        this.actionTracker = actionTracker;
    }

    public static Filler create(Dataset dataset,
                                long internalDatasetId,
                                Multimap<ProviderType, SourceType> providerToSourceMappings,
                                DbTableFiller dbTableFiller,
                                ProgressTracker progressTracker)
    {
        // Validation runs before the DATASET check, so bad arguments fail even when the result
        // would be a no-op.
        checkArgument(internalDatasetId != 0L);
        checkNotNull(dataset);
        checkNotNull(dbTableFiller);
        checkNotNull(progressTracker);

        if (!providerToSourceMappings.containsKey(ProviderType.DATASET)) {
            return noOp();
        }
        Collection<SourceType> supportedSources = providerToSourceMappings.get(ProviderType.DATASET);
        // Sized by the number of source types mapped to DATASET.
        ActionTracker actionTracker = trackActions(progressTracker, supportedSources.size(), 1L);

        return new InternalFiller(dataset, internalDatasetId, supportedSources, dbTableFiller, actionTracker);
    }

    @Override
    public void fill() throws Exception {
        logger.debug("fill");
        fillFromSource(SourceType.PHONE_TZ, PHONE_NANP_TZ_TABLE, dataset.getPhoneNanpTzName());
        fillFromSource(SourceType.PHONE_REGION, PHONE_NANP_REGION_TABLE, dataset.getPhoneNanpRegionName());
        fillFromSource(SourceType.POSTCODE_TZ, POSTCODE_TZ_TABLE, dataset.getPostcodeTzName());
        fillFromSource(SourceType.POSTCODE_REGION, POSTCODE_REGION_TABLE, dataset.getPostcodeRegionName());
        fillFromSource(SourceType.REGION_TZ, REGION_TZ_TABLE, dataset.getRegionTzName());
        // Closed only after all five steps return; if a fill throws, the tracker is not closed
        // here.
        actionTracker.close();
    }

    private static Filler noOp() {
        return new Filler()
        {
            @Override
            public void fill() {
            }
        };
    }

    private void fillFromSource(SourceType sourceType, DbTable dbTable, String datasetName) throws Exception {
        logger.debug("fillFromSource '" + datasetName + "' table");

        // An unmapped source type is skipped without advancing the tracker.
        if (!supportedSources.contains(sourceType)) {
            logger.debug("source type '" + sourceType + "' is not enabled");
            return;
        }

        // The dataset's configured name for this source is passed as both the first and the fourth
        // argument, together with the table's columns and both dataset ids.
        dbTableFiller.fillFromTable(datasetName, dbTable.columns(), internalDatasetId, datasetName, dataset.getId());
        actionTracker.track();
    }
}
