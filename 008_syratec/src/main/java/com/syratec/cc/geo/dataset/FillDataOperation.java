/*
 * Imports a dataset from a multi-entry source. Each entry is routed by its name to a processor
 * chain that writes rows into the dataset's tables through sinks, and after every entry is handled
 * an internal Filler runs. execute walks dataSource, looks up each entry name in
 * providerToProcessorFunc, and hands the entry, with its own share of progress, to processUsca or
 * processPhoneplatinum. Both of those build a ProcessorManager and run it through processWith,
 * which gathers Stats. Instances come only from Builder, which resolves the timezone name-to-id
 * map and the column validator once at build time.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.common.ImportException;
import com.syratec.cc.geo.data.IOUtils;
import com.syratec.cc.geo.db.DbTable;
import com.syratec.cc.geo.npanxxdotcom.ColumnValidatorFactory;
import com.syratec.cc.geo.processing.PlatinumProcessorFactory;
import com.syratec.cc.geo.processing.ProcessorFactory;
import com.syratec.cc.geo.processing.ProcessorManager;
import com.syratec.cc.geo.processing.Stats;
import com.syratec.cc.geo.processing.UscaProcessorFactory;
import com.syratec.cc.geo.progress.ProgressCombiner;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.sink.DbSinkFactorySupplier;
import com.syratec.cc.geo.source.Entry;
import com.syratec.cc.geo.source.Source;
import com.syratec.cc.geo.validation.StrongCauseInterner;
import com.syratec.util.ContextLogger;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class FillDataOperation implements Operation {
    /**
     * Progress units given to each entry; the combined total is this value times
     * numberOfSourceEntries, so 3 entries give 300 units, 100 per entry.
     */
    public static final float SUB_PROGRESS_UNIT = 100.0F;

    private final ProgressTracker progressTracker;

    private final Source<Entry> dataSource;
    private final Map<String, String> vccTzNamesToId;
    private final ColumnValidatorFactory columnValidatorFactory;
    private final int numberOfSourceEntries;

    private final Dataset dataset;
    private final DbSinkFactorySupplier sinkFactorySupplier;
    private final Filler internalFiller;
    /**
     * Stats from every ProcessorManager run, appended in entry order, including runs that threw.
     */
    private final Collection<Stats> stats = Lists.newLinkedList();

    /**
     * Maps the file name of each supported ProviderType to the method that imports it. Only
     * PHONE_PLATINUM and USCA_PREMIUM have entries, and any other name goes to
     * onEmptyProcessorFor.
     */
    private static final Map<String, ProcessorFunc> providerToProcessorFunc = ImmutableMap.of(
            ProviderType.PHONE_PLATINUM.getFileName(),
            new ProcessorFunc() {
                @Override
                public void process(FillDataOperation operation, Entry entry, ProgressTracker progressTracker) throws Exception {
                    operation.processPhoneplatinum(entry, progressTracker);
                }
            },
            ProviderType.USCA_PREMIUM.getFileName(),
            new ProcessorFunc() {
                @Override
                public void process(FillDataOperation operation, Entry entry, ProgressTracker progressTracker) throws Exception {
                    operation.processUsca(entry, progressTracker);
                }
            }
    );

    private final Function<String, Logger> loggerFactory;
    private final Logger logger;

    private FillDataOperation(Builder builder) {
        progressTracker = builder.progressTracker;
        dataSource = builder.dataSource;
        vccTzNamesToId = builder.vccTzNamesToId;
        columnValidatorFactory = builder.columnValidatorFactory;
        numberOfSourceEntries = builder.numberOfSourceEntries;
        dataset = builder.dataset;
        sinkFactorySupplier = builder.sinkFactorySupplier;
        internalFiller = builder.internalFiller;
        // Every logger made by this factory prefixes its messages with the dataset id; this one is
        // named after the class's simple name.
        loggerFactory = datasetLoggerFactory(dataset.getId());
        logger = loggerFactory.apply(getClass().getSimpleName());
    }

    @Override
    public void execute() throws Exception {
        logger.debug("execute");
        // The total is sized from numberOfSourceEntries, not from the entries actually seen, and
        // an entry with no processor creates no sub-progress.
        final ProgressCombiner progressCombiner = new ProgressCombiner(progressTracker, SUB_PROGRESS_UNIT * numberOfSourceEntries);

        for (Entry entry : dataSource) {
            final String entryName = entry.getName();
            final ProcessorFunc processorFunc = providerToProcessorFunc.get(entryName);
            if (processorFunc != null) {
                processorFunc.process(this, entry, progressCombiner.createSubProgress(SUB_PROGRESS_UNIT));
                continue;
            }
            // Reached only when no processor matched; it may throw and abort the whole import.
            onEmptyProcessorFor(entryName);
        }

        // Runs only after every entry was processed without an exception.
        internalFiller.fill();
    }

    /**
     * Unknown names are logged and skipped. A name that belongs to some ProviderType but has no
     * map entry throws ImportException, which stops execute.
     */
    private void onEmptyProcessorFor(String entryName) throws ImportException {
        logger.warn("Unsupported entry name = " + entryName);

        for (ProviderType providerType : ProviderType.values()) {
            if (providerType.getFileName().equals(entryName)) {
                throw ImportException.createFmt("Provider for \"%1$s\" is supported but is not configured", entryName);
            }
        }
    }

    private void processUsca(Entry entry, ProgressTracker progressTracker) throws Exception {
        final String dataSourceName = entry.getName();
        // USCA data feeds two sinks, postcode-to-timezone and postcode-to-region. Each sink is
        // named by the dataset and created for its DbTable and this entry's name.
        final ProcessorFactory processorFactory = UscaProcessorFactory.builder()
                .withPostcodeTzSink(dataset.getPostcodeTzName(),
                        sinkFactorySupplier.create(DbTable.POSTCODE_TZ_TABLE, dataSourceName))
                .withPostcodeRegionSink(dataset.getPostcodeRegionName(),
                        sinkFactorySupplier.create(DbTable.POSTCODE_REGION_TABLE, dataSourceName))
                .withTzToId(vccTzNamesToId)
                .withColumnValidatorFactory(columnValidatorFactory)
                .build();

        // The entry is read with only the vendor columns the processors use, and the row total is
        // estimated from the entry's byte size, not counted.
        processWith(
                ProcessorManager.builder()
                        .withDataSource(entry.getSource(processorFactory.getUsedVendorColumns()))
                        .withProgressTracker(progressTracker)
                        .withProcessors(processorFactory.getProcessors())
                        .withTotalRowCount(ProviderType.USCA_PREMIUM.estimateRowCountBySize(entry.getSizeInBytes()))
                        .withLoggerFactory(loggerFactory)
                        .build()
        );
    }

    private void processPhoneplatinum(Entry entry, ProgressTracker progressTracker) throws Exception {
        final String dataSourceName = entry.getName();
        // Platinum data feeds three sinks: phone-to-timezone, phone-to-region and
        // region-to-timezone, each created for its DbTable and this entry's name.
        final ProcessorFactory processorFactory = PlatinumProcessorFactory.builder()
                .withPhoneTzSink(dataset.getPhoneNanpTzName(),
                        sinkFactorySupplier.create(DbTable.PHONE_NANP_TZ_TABLE, dataSourceName))
                .withPhoneRegionSink(dataset.getPhoneNanpRegionName(),
                        sinkFactorySupplier.create(DbTable.PHONE_NANP_REGION_TABLE, dataSourceName))
                .withRegionTzSink(dataset.getRegionTzName(),
                        sinkFactorySupplier.create(DbTable.REGION_TZ_TABLE, dataSourceName))
                .withTzToId(vccTzNamesToId)
                .withColumnValidatorFactory(columnValidatorFactory).build();

        processWith(
                ProcessorManager.builder()
                        .withDataSource(entry.getSource(processorFactory.getUsedVendorColumns()))
                        .withProgressTracker(progressTracker)
                        .withProcessors(processorFactory.getProcessors())
                        .withTotalRowCount(ProviderType.PHONE_PLATINUM.estimateRowCountBySize(entry.getSizeInBytes()))
                        .withLoggerFactory(loggerFactory)
                        .build()
        );
    }

    /**
     * The finally block keeps the stats and closes the manager even when process throws, so stats
     * from a failed run still reach getStats.
     */
    private void processWith(ProcessorManager processorManager) throws Exception {
        try {
            processorManager.process();
        } finally {
            stats.addAll(processorManager.getStats());
            IOUtils.closeQuietly(processorManager);
        }
    }

    /**
     * Example: for dataset id 42, the message "execute" is logged as "[id=42] execute" under the
     * given logger name.
     */
    private static Function<String, Logger> datasetLoggerFactory(final long datasetId) {
        return new Function<String, Logger>() {
            @Override
            public Logger apply(String name) {
                return ContextLogger.wrap(org.jboss.logging.Logger.getLogger(name), new Function<String, String>() {
                    @Override
                    public String apply(String message) {
                        return "[id=" + datasetId + "] " + message;
                    }
                });
            }
        };
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void close() throws Exception {
        // Closes only the source; each ProcessorManager was already closed in processWith.
        IOUtils.closeQuietly(dataSource);
    }

    public Collection<Stats> getStats() {
        // Read-only view over the live list, so it also shows stats added after the call.
        return Collections.unmodifiableCollection(stats);
    }

    public static final class Builder {
        private ProgressTracker progressTracker;
        /**
         * Resolved once in build; the map it returns becomes vccTzNamesToId.
         */
        private Supplier<Map<String, String>> tzToIdSupplier;

        private Dataset dataset;
        private Source<Entry> dataSource;
        /**
         * Defaults to 0 when never set, which gives the progress combiner a total of zero.
         */
        private int numberOfSourceEntries;
        private DbSinkFactorySupplier sinkFactorySupplier;

        private Filler internalFiller;
        /**
         * Public, but build overwrites this field and the next one, so values assigned to them
         * directly are discarded.
         */
        public ColumnValidatorFactory columnValidatorFactory;
        public Map<String, String> vccTzNamesToId;

        private Builder() {
        }

        public Builder withProgressTracker(ProgressTracker progressTracker) {
            this.progressTracker = progressTracker;
            return this;
        }

        public Builder withNumberOfSourceEntries(int numberOfSourceEntries) {
            this.numberOfSourceEntries = numberOfSourceEntries;
            return this;
        }

        public Builder withTzToIdSupplier(Supplier<Map<String, String>> tzToIdSupplier) {
            this.tzToIdSupplier = tzToIdSupplier;
            return this;
        }

        public Builder withSinkFactorySupplier(DbSinkFactorySupplier sinkFactorySupplier) {
            this.sinkFactorySupplier = sinkFactorySupplier;
            return this;
        }

        public Builder withInternalDatasetFiller(Filler internalFiller) {
            this.internalFiller = internalFiller;
            return this;
        }

        public Builder withDataSource(Source<Entry> dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder withDataset(Dataset dataset) {
            this.dataset = dataset;
            return this;
        }

        /**
         * Throws NullPointerException if any of the six required parts is left unset;
         * numberOfSourceEntries is not checked. The validator factory accepts the timezone names
         * that are keys of the resolved map.
         */
        public FillDataOperation build() {
            Preconditions.checkNotNull(dataset);
            Preconditions.checkNotNull(dataSource);
            Preconditions.checkNotNull(internalFiller);
            Preconditions.checkNotNull(sinkFactorySupplier);
            Preconditions.checkNotNull(progressTracker);
            Preconditions.checkNotNull(tzToIdSupplier);
            vccTzNamesToId = tzToIdSupplier.get();
            columnValidatorFactory = new ColumnValidatorFactory(vccTzNamesToId.keySet(), new StrongCauseInterner());

            return new FillDataOperation(this);
        }
    }

    /**
     * Lets the static dispatch map reach instance methods by taking the operation as an argument.
     */
    private interface ProcessorFunc {
        void process(FillDataOperation operation, Entry entry, ProgressTracker progressTracker) throws Exception;
    }

    @Override
    public String toString() {
        return "FillDataOperation{" +
                "numberOfSourceEntries=" + numberOfSourceEntries +
                ", datasetId=" + dataset.getId() +
                '}';
    }
}
