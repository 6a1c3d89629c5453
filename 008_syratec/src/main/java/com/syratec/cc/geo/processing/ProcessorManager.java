/*
 * Drives a collection of Processors through three phases in a fixed order. First every row from
 * the data source is fed to each processor, then each processor writes its data, then each one
 * validates its results. Progress is split among the phases by a ProgressCombiner over the
 * caller's tracker, and each phase sets its label as Gson JSON carrying the current Status. The
 * builder gives each processor its own logger before the manager exists. close() releases the
 * source and the processors after logging each processor's stats.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.data.IOUtils;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.dataset.GsonProgress;
import com.syratec.cc.geo.dataset.GsonUtils;
import com.syratec.cc.geo.dataset.Status;
import com.syratec.cc.geo.progress.ProgressCombiner;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.progress.ProgressUtils.ActionTracker;
import com.syratec.cc.geo.source.Source;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.Collection;

import static com.syratec.cc.geo.progress.ProgressUtils.trackCancellableActions;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class ProcessorManager implements AutoCloseable {

    /**
     * Passed to trackCancellableActions as the reporting interval for both the processing and the
     * validation phases.
     */
    private static final long REPORT_EVERY_COUNT = 100;
    /**
     * Weight of the processing phase and, in writeData, of each processor's share of the write
     * phase.
     */
    public static final float WRITE_DATA_PROGRESS_UNIT = 100f;

    private final Source<Row> dataSource;
    private final Logger logger;
    private final Collection<Processor> processors;
    private final ProgressTracker processDataProgress;
    private final ProgressTracker writeDataProgress;
    private final ProgressTracker validationProgress;
    private final long totalRowCount;

    /**
     * The sub-progresses are created in the order processing, validation, writing, with weights
     * 100, 10 and 50. The phases themselves run in the order processing, writing, validation.
     */
    private ProcessorManager(Builder builder) throws Exception {
        this.logger = builder.loggerFactory.apply(this.getClass().getSimpleName());
        this.dataSource = builder.dataSource;
        this.processors = builder.processors;
        this.totalRowCount = builder.totalRowCount;

        ProgressCombiner progressCombiner = new ProgressCombiner(builder.progressTracker);
        this.processDataProgress = progressCombiner.createSubProgress(WRITE_DATA_PROGRESS_UNIT);
        this.validationProgress = progressCombiner.createSubProgress(10);
        this.writeDataProgress = progressCombiner.createSubProgress(50);
    }

    /**
     * Processors must consume every row before they write, and must write before they validate. An
     * exception in any phase propagates and skips the phases after it.
     */
    public void process() throws Exception {
        logger.debug("doProvision");
        processData();
        writeData();
        validateResults();
    }

    public Collection<Stats> getStats() {
        return FluentIterable.from(processors)
                .transform(new Function<Processor, Stats>() {
                    @Override public Stats apply(Processor processor) {
                        return processor.getStats();
                    }
                })
                .toList();
    }

    private void processData() throws Exception {
        logger.debug("processData");
        processDataProgress.setProgressLabel(
                GsonUtils.getGson().toJson(new GsonProgress().withStatus(Status.PARSING))
        );
        ActionTracker processAction = trackCancellableActions(processDataProgress, totalRowCount, REPORT_EVERY_COUNT);
        // Each row goes to every processor before the next row is read, so the source is traversed
        // once. The tracker advances once per row, against totalRowCount as the total.
        for (Row row : dataSource) {
            for (Processor processor : processors) {
                processor.consume(row);
            }
            processAction.track();
        }
        // Reached only when the loop finishes without an exception.
        processAction.close();
    }

    private void writeData() throws Exception {
        logger.debug("writeData");
        writeDataProgress.setProgressLabel(
                GsonUtils.getGson().toJson(new GsonProgress().withStatus(Status.WRITING))
        );
        // The combiner total is 100 times the number of processors and each child gets 100, e.g.
        // three processors get 100 of 300 each, an equal share of the write phase.
        ProgressCombiner progressCombiner = new ProgressCombiner(writeDataProgress, WRITE_DATA_PROGRESS_UNIT * processors.size());
        for (Processor processor : processors) {
            processor.writeData(progressCombiner.createSubProgress(WRITE_DATA_PROGRESS_UNIT));
        }
    }

    private void validateResults() throws Exception {
        logger.debug("validateResults");
        validationProgress.setProgressLabel(
                GsonUtils.getGson().toJson(new GsonProgress().withStatus(Status.VALIDATING)));
        ActionTracker validationAction = trackCancellableActions(validationProgress, totalRowCount, REPORT_EVERY_COUNT);
        for (Processor processor : processors) {
            processor.validateResults();
            validationAction.track();
        }
        validationAction.close();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Closes everything quietly so one failing close does not stop the rest. Each processor's
     * stats are logged before that processor is closed.
     */
    @Override
    public void close() throws Exception {
        IOUtils.closeQuietly(dataSource);
        for (Processor processor : processors) {
            logger.info(processor.getName() + ": " + processor.getStats());
            IOUtils.closeQuietly(processor);
        }
    }

    public static final class Builder {

        private Source<Row> dataSource;

        /**
         * Linked list that withProcessors appends to, so repeated calls add processors in call
         * order.
         */
        private final Collection<Processor> processors = Lists.newLinkedList();

        private ProgressTracker progressTracker;

        /**
         * Stays 0 unless set, and is used only as the total for progress tracking.
         */
        private long totalRowCount;

        private Function<String, Logger> loggerFactory;

        private Builder() {
        }

        public Builder withDataSource(Source<Row> dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder withTotalRowCount(long totalRowCount) {
            this.totalRowCount = totalRowCount;
            return this;
        }

        public Builder withLoggerFactory(Function<String, Logger> loggerFactory) {
            this.loggerFactory = loggerFactory;
            return this;
        }

        public Builder withProgressTracker(ProgressTracker progressTracker) {
            this.progressTracker = progressTracker;
            return this;
        }

        public Builder withProcessors(Collection<Processor> processors) {
            checkNotNull(processors);
            this.processors.addAll(processors);
            return this;
        }

        /**
         * Requires at least one processor and a non-null source, tracker and logger factory;
         * totalRowCount is not checked. Loggers are attached to the processors here, so they are
         * changed even before the manager is built. A processor of class Foo named bar gets the
         * logger name "Foo,bar".
         */
        public ProcessorManager build() throws Exception {
            checkArgument(!processors.isEmpty());
            checkNotNull(dataSource);
            checkNotNull(progressTracker);
            checkNotNull(loggerFactory);
            for (Processor processor : processors) {
                Logger processorLogger = loggerFactory.apply(processor.getClass().getSimpleName() + ',' + processor.getName());
                processor.setLogger(processorLogger);
            }
            return new ProcessorManager(this);
        }
    }
}
