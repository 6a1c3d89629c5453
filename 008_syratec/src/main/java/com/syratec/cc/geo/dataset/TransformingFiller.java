/*
 * Populates tables of a dataset that are derived from its base tables, reporting to a progress
 * tracker split into two sub-trackers. fill first copies the NANP phone tables into their E.164
 * counterparts with a '+1' prefix. It then copies seven tables into copies whose names end in
 * '_latin1'. The order matters, because the charset step reads the E.164 tables the first step has
 * just filled. The copying itself is done by the injected DbTableFiller.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.db.DbColumn;
import com.syratec.cc.geo.db.DbTable;
import com.syratec.cc.geo.progress.ProgressCombiner;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.progress.ProgressUtils;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.sql.SQLException;
import java.util.Collection;

import org.jboss.logging.Logger;

/**
 * Fills derived tables of a dataset from its other tables.
 */
public class TransformingFiller implements Filler {
    private final Logger logger = Logger.getLogger(getClass());
    private final Dataset dataset;
    private final ProgressTracker progressTracker;
    private final DbTableFiller dbTableFiller;

    public TransformingFiller(Dataset dataset, ProgressTracker progressTracker, DbTableFiller dbTableFiller) {
        this.dataset = dataset;
        this.progressTracker = progressTracker;
        this.dbTableFiller = dbTableFiller;
    }

    @Override
    public void fill() throws Exception {
        logger.debug("fill");
        ProgressCombiner progressCombiner = new ProgressCombiner(progressTracker);
        // Sub-trackers are created with 100 and 200 for the two steps; the whole tracker is marked
        // done only after both return.
        ProgressTracker fillE164Progress = progressCombiner.createSubProgress(100);
        ProgressTracker fillLatin1Progress = progressCombiner.createSubProgress(200);

        fillE164Format(dataset, fillE164Progress);
        fillDifferentCharset(dataset, "latin1", fillLatin1Progress);

        progressTracker.done();
    }

    private void fillE164Format(Dataset dataset, ProgressTracker progressTracker) throws SQLException {
        logger.debug("fillE164Format");
        //fill E164TzTable
        dbTableFiller.fillFromTable(
                dataset.getPhoneNanpTzName(),
                DbTable.PHONE_NANP_TZ_TABLE.columns(),
                dataset.getId(),
                dataset.getPhoneE164TzName(),
                dataset.getId(),
                e164PrefixFormatter());
        // Half of this step is reported once the timezone table is copied, before the region
        // table.
        progressTracker.setTotalProgress(0.5F);

        dbTableFiller.fillFromTable(
                dataset.getPhoneNanpRegionName(),
                DbTable.PHONE_NANP_REGION_TABLE.columns(),
                dataset.getId(),
                dataset.getPhoneE164RegionName(),
                dataset.getId(),
                e164PrefixFormatter());
        progressTracker.done();
    }

    /**
     * Rewrites only the prefix column name into an SQL expression, e.g. "prefix" becomes
     * CONCAT('+1',prefix), so a stored 201555 is copied as +1201555; other names pass through
     * unchanged.
     */
    private static Function<String, String> e164PrefixFormatter() {
        return new Function<String, String>() {
            @Override
            public String apply(String colName) {
                if (colName.equals(DbColumn.PREFIX.column()))
                    return "CONCAT('+1'," + colName + ')';
                else
                    return colName;
            }
        };
    }

    private void fillDifferentCharset(Dataset dataset, String charset, ProgressTracker progressTracker) throws Exception {
        logger.debug("fillDifferentCharset");
        Collection<String> multiCharTableNames = ImmutableList.of(
                dataset.getPhoneNanpTzName(),
                dataset.getPhoneE164TzName(),
                dataset.getPhoneNanpRegionName(),
                dataset.getPhoneE164RegionName(),
                dataset.getRegionTzName(),
                dataset.getPostcodeTzName(),
                dataset.getPostcodeRegionName());
        ProgressUtils.ActionTracker actionTracker = ProgressUtils.trackActions(progressTracker, multiCharTableNames.size(), 1);
        for (String tableName : multiCharTableNames) {
            // Target names are the source names with the charset appended, e.g. name_latin1; the
            // tracker advances once per table across all seven.
            dbTableFiller.fillFromTable(tableName, dataset.getId(), tableName + '_' + charset);
            actionTracker.track();
        }
        actionTracker.close();
    }
}
