/*
 * Builds the database-backed operations that fill a new dataset from a zipped upload, clear chosen
 * datasets, and clean up incompletely written datasets. A fill is a ProgressOperation wrapped
 * around a composite: first the data import, which is given the internal-dataset and transforming
 * fillers, then the metadata fill. Every stage reports through a sub-tracker of one
 * DbProgressTracker keyed by the new dataset id. A single DbTableFiller, made in the constructor
 * with the shared page size and write rate, is handed to every filler and clear operation, and the
 * row sinks use the same two limits. The upload bytes, time zone ids, stats and internal dataset
 * name are all read through lazy suppliers.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.DbTable;
import com.syratec.cc.geo.db.StatementCallback;
import com.syratec.cc.geo.processing.Stats;
import com.syratec.cc.geo.progress.CancellationToken;
import com.syratec.cc.geo.progress.DbProgressTracker;
import com.syratec.cc.geo.progress.ProgressCombiner;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.sink.DbSinkFactorySupplier;
import com.syratec.cc.geo.sink.RowSinkFactory;
import com.syratec.cc.geo.source.ZipSource;
import com.syratec.inf.interfaces.KnownException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

public class DbOperationFactory implements OperationFactory {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Rows per page and writes per second, shared by the table filler built in the constructor and
     * by every row sink factory made in getDbSinkFactorySupplier.
     */
    private static final int PAGE_SIZE = 1000;
    private static final double ONCE_PER_SECOND = 1.0;

    private final DbExecutor dbExecutor;
    private final CancellationToken cancellationToken;
    private final DatasetFactory datasetFactory;
    private final DatasetNameRepository datasetNameRepository;
    private final DbTableFiller dbTableFiller;

    public DbOperationFactory(DbExecutor dbExecutor,
                              CancellationToken cancellationToken,
                              DatasetFactory datasetFactory,
                              DatasetNameRepository datasetNameRepository) {

        this.dbExecutor = dbExecutor;
        this.cancellationToken = cancellationToken;
        this.datasetFactory = datasetFactory;
        this.datasetNameRepository = datasetNameRepository;
        // Built once here, so every fill and clear operation made by this factory shares the same
        // filler and the same paging and rate limits.
        this.dbTableFiller = DefaultDbTableFiller.create(dbExecutor, PAGE_SIZE, ONCE_PER_SECOND);
    }

    /**
     * The progress tracker uses the cancellationToken argument, not the field; the field is used
     * by the clear and cleanup operations.
     */
    @Override
    public Operation getFillDatasetOperation(final FillerSettings settings,
                                             CancellationToken cancellationToken) throws KnownException {
        logger.debug("getFillDatasetOperation");

        Dataset dataset = datasetFactory.create(settings.getNewDatasetId());
        ProgressTracker progressTracker = new DbProgressTracker(dataset.getId(), dbExecutor, cancellationToken);

        // Sub-trackers are created in a fixed order: weight 100 for the data source import, 10 for
        // metadata, then 1. getInternalDatasetFiller then adds 10 for the internal dataset when
        // its id is present, and 10 for transforming.
        ProgressCombiner progressCombiner = new ProgressCombiner(progressTracker);
        ProgressTracker dataSourceImportProgress = progressCombiner.createSubProgress(100F);
        ProgressTracker metadataImportProgress = progressCombiner.createSubProgress(10F);
        progressCombiner.createSubProgress(1F);

        // This call comes after the three fixed sub-trackers exist, so the filler trackers are
        // added to the combiner after them.
        Filler internalDatasetFiller = getInternalDatasetFiller(dataset, settings, progressCombiner);

        // The zip source gets a supplier, so the upload is read into memory only when the source
        // first asks for it.
        FillDataOperation fillData = FillDataOperation.builder()
                .withDataset(dataset)
                .withDataSource(ZipSource.fromLazyStream(copyRemoteStream(settings.getZippedInputStream())))
                .withSinkFactorySupplier(getDbSinkFactorySupplier(dataset.getId()))
                .withProgressTracker(dataSourceImportProgress)
                .withTzToIdSupplier(createTzToIdSupplier(dbExecutor))
                .withNumberOfSourceEntries(settings.getNumberOfSupportedZipEntries())
                .withInternalDatasetFiller(internalDatasetFiller)
                .build();

        Operation fillMetadata = new FillMetadataOperation(dataset, dbTableFiller, metadataImportProgress);

        CompositeOperation compositeOperation = new CompositeOperation();
        compositeOperation.addOperation(fillData);
        compositeOperation.addOperation(fillMetadata);


        // get some feedback info
        Supplier<Collection<Stats>> lazyStats = getLazyStatsFrom(fillData);

        // The stats go through a supplier, so they are read from fillData when asked for, not when
        // this operation is built. The same supplier feeds both the progress operation and the
        // status details JSON.
        return new ProgressOperation(compositeOperation, progressTracker,
                lazyStats, getImportResultToStatusDetails(settings, lazyStats));
    }

    /*
    * The input stream is copied into an in-memory byte stream on first access and the remote stream is closed.
    * */
    private static Supplier<InputStream> copyRemoteStream(final InputStream zippedInputStream) {
        // The close in finally runs even when copying fails, and the IOException is rethrown
        // unchecked with nothing cached. Later calls return the same ByteArrayInputStream object,
        // not a new one, so its read position carries over between callers.
        return new Supplier<InputStream>() {

            private InputStream inputStreamCopy;

            @Override
            public InputStream get() {
                if (inputStreamCopy == null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {

                        IOUtils.copy(zippedInputStream, baos);
                    } catch (IOException e) {
                        throw Throwables.propagate(e);
                    } finally {
                        IOUtils.closeQuietly(zippedInputStream);
                    }

                    inputStreamCopy = new ByteArrayInputStream(baos.toByteArray());
                }

                return inputStreamCopy;
            }
        };
    }

    /**
     * Builds the import-result JSON transformer from the settings' MD5 sum, their
     * provider-to-source mappings, the lazy stats and a lazily resolved internal dataset name.
     */
    private GsonStatusDetailsTransformer.ImportResultToJson getImportResultToStatusDetails(final FillerSettings settings, Supplier<Collection<Stats>> lazyStats) {

        return GsonStatusDetailsTransformer.fromImportResult()
                .withInternalDatasetName(new Supplier<String>() {

                    private String internalDatasetName;

                    @Override
                    public String get() {
                        // The name is resolved once and then cached. An absent internal id gives
                        // an empty string, and an id with no stored name gives "?". If the
                        // repository throws KnownException, the error is logged and the field
                        // stays null, so this call returns null and the next call queries again.
                        if (internalDatasetName == null) {
                            Optional<Long> internalDatasetId = settings.getInternalDatasetId();
                            if (internalDatasetId.isPresent()) {
                                try {
                                    internalDatasetName = datasetNameRepository.getName(internalDatasetId.get()).or("?");
                                } catch (KnownException e) {
                                    logger.error("Failed to retrieve dataset name for id=" + internalDatasetId.get(), e);
                                }
                            } else {
                                internalDatasetName = "";
                            }
                        }

                        return internalDatasetName;
                    }
                })
                .withStats(lazyStats)
                .withMD5Sum(settings.getMd5Sum())
                .withProviderToSource(settings.getProviderToSourceMappings())
                .toJsonTransformer();
    }

    /**
     * Calls fillData.getStats() on every get without caching, so each caller sees the operation's
     * current stats.
     */
    private static Supplier<Collection<Stats>> getLazyStatsFrom(final FillDataOperation fillData) {
        return new Supplier<Collection<Stats>>() {
            @Override
            public Collection<Stats> get() {
                return fillData.getStats();
            }
        };

    }

    private Filler getInternalDatasetFiller(final Dataset dataset,
                                            final FillerSettings settings,
                                            ProgressCombiner progressCombiner) {
        // Fillers run in insertion order: the optional internal filler first, then the
        // transforming filler, which is always added.
        Collection<Filler> fillers = Lists.newLinkedList();

        // internal dataset (optional)
        if (settings.getInternalDatasetId().isPresent()) {
            // This tracker is made only when an internal dataset id is set, so the combiner gains
            // an extra weight-10 sub-progress just in that case.
            ProgressTracker internalFillTracker = progressCombiner.createSubProgress(10F);
            Long internalDatasetId = settings.getInternalDatasetId().get();
            Filler internalFiller = InternalFiller.create(
                    dataset, internalDatasetId, settings.getProviderToSourceMappings(), dbTableFiller, internalFillTracker);
            fillers.add(internalFiller);
        }

        // transforming data
        ProgressTracker transformingFillTracker = progressCombiner.createSubProgress(10F);
        Filler transformingFiller = new TransformingFiller(dataset, transformingFillTracker, dbTableFiller);
        fillers.add(transformingFiller);

        // Runs the collected fillers one after another; an exception from one skips the rest and
        // propagates to the caller.
        return new Filler() {
            @Override
            public void fill() throws Exception {
                for (Filler filler : fillers) {
                    filler.fill();
                }
            }
        };
    }

    /**
     * Each create call builds a new row sink factory for the given table and data source, bound to
     * this dataset id and the shared page size and write rate. DbRowSinkFactory.build rejects a
     * dataset id that is not positive.
     */
    private DbSinkFactorySupplier getDbSinkFactorySupplier(final long datasetId) {

        return new DbSinkFactorySupplier() {

            @Override
            public RowSinkFactory create(DbTable dbTable, String dataSourceName) {
                return DbRowSinkFactory.builder()
                        .withDatasetId(datasetId)
                        .withTable(dbTable)
                        .withDataSourceName(dataSourceName)
                        .withDbExecutor(dbExecutor)
                        .withPageSize(PAGE_SIZE)
                        .withNumberOfWritesPerSecond(ONCE_PER_SECOND)
                        .build();
            }
        };
    }

    @Override
    public Operation getClearDatasetOperation(CleanerSettings settings) {
        logger.debug("getClearDatasetOperation");

        // For each requested id, the data clear and the metadata clear are added in that order to
        // a per-dataset composite, which is then appended to the outer one. An empty id collection
        // yields an empty composite.
        CompositeOperation clearAllRequestedDatasets = new CompositeOperation();
        for (Long datasetId : settings.getDatasetIds()) {
            Dataset dataset = datasetFactory.create(datasetId);
            Operation clearData = ClearDataOperation.builder()
                    .withCancellationToken(cancellationToken)
                    .withDataset(dataset)
                    .withTableImporter(dbTableFiller)
                    .build();
            Operation clearMetadata = new ClearMetadataOperation(datasetId, dbTableFiller);

            CompositeOperation clearCurrentDataset = new CompositeOperation();
            clearCurrentDataset.addOperation(clearData);
            clearCurrentDataset.addOperation(clearMetadata);

            clearAllRequestedDatasets.addOperation(clearCurrentDataset);
        }

        return clearAllRequestedDatasets;
    }

    /**
     * Appends the charset suffix to each name and collects the result into an immutable list; for
     * example, ("latin1", ["a", "b"]) gives ["a_latin1", "b_latin1"].
     */
    private static Iterable<String> toCharset(final String charset, Iterable<String> tableNames) {
        return FluentIterable.from(tableNames)
                .transform(new Function<String, String>() {

                    @Override
                    public String apply(String input) {
                        return toCharset(charset, input);
                    }
                }).toList();
    }

    private static String toCharset(String charset, String tableName) {
        return tableName + '_' + charset;
    }

    /**
     * Returns the dataset's seven lookup table names in a fixed order.
     */
    private static Collection<String> getThirdPartyProvisioningTables(Dataset dataset) {
        return ImmutableList.of(
                dataset.getPhoneNanpTzName(),
                dataset.getPhoneE164TzName(),
                dataset.getPhoneNanpRegionName(),
                dataset.getPhoneE164RegionName(),
                dataset.getPostcodeTzName(),
                dataset.getPostcodeRegionName(),
                dataset.getRegionTzName());
    }

    /**
     * With the seven base names the result has 16 entries: the seven names, their seven "_latin1"
     * variants in the same order, then the two search metadata tables.
     */
    private static Collection<String> getAllDatasetTables(Dataset dataset) {
        Collection<String> thirdPartyProvisionedTables = getThirdPartyProvisioningTables(dataset);
        return FluentIterable.from(thirdPartyProvisionedTables)
                .append(toCharset("latin1", thirdPartyProvisionedTables))
                .append("region_search_metadata")
                .append("tz_search_metadata")
                .toList();
    }

    @Override
    public Operation getClearIncompleteDatasetOperation() {
        logger.debug("getClearIncompleteDatasetOperation");
        // The cleanup operation gets this factory so it can build an ordinary clear operation from
        // the CleanerSettings it supplies.
        Function<CleanerSettings, Operation> removeOperationFactory = new Function<CleanerSettings, Operation>() {

            @Override
            public Operation apply(CleanerSettings settings) {
                return getClearDatasetOperation(settings);
            }
        };

        // This dataset with id 0 is created only to read its table names for the cleanup check.
        Dataset defaultDataset = datasetFactory.create(0L);
        Collection<String> allDatasetTables = getAllDatasetTables(defaultDataset);
        return IncompleteDataCleanupOperation.builder()
                .withDbExecutor(dbExecutor)
                .withRemoveOperationFactory(removeOperationFactory)
                .withCleanupCheckTableNames(allDatasetTables)
                .withCancellationToken(cancellationToken)
                .build();
    }

    /**
     * The name-to-id map is loaded on the first get and then cached. An SQLException is rethrown
     * unchecked and leaves the cache null, so a later call queries again.
     */
    private static Supplier<Map<String, String>> createTzToIdSupplier(final DbExecutor dbExecutor) {
        return new Supplier<Map<String, String>>() {

            private Map<String, String> tzToId;

            @Override
            public Map<String, String> get() {
                if (tzToId == null) {
                    try {
                        tzToId = readTzNames();
                    } catch (SQLException e) {
                        throw Throwables.propagate(e);
                    }
                }

                return tzToId;
            }

            private Map<String, String> readTzNames() throws SQLException {
                return dbExecutor.execute(new StatementCallback<Map<String, String>>() {

                    @Override
                    public Map<String, String> doInStatement(Statement statement) throws SQLException {
                        // Keys come from the name column and values from the id column;
                        // ImmutableMap.Builder.build throws IllegalArgumentException if two rows
                        // share a name.
                        ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
                        try (ResultSet resultSet = statement.executeQuery(SqlFactory.getOlsonValuesSql("id", "name"))) {
                            while (resultSet.next()) {
                                result.put(resultSet.getString("name"), resultSet.getString("id"));
                            }
                        }

                        return result.build();
                    }
                });
            }
        };
    }
}
