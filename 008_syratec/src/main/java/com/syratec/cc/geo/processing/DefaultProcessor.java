/*
 * Runs one dataset through validation, collection and writing. Each consumed row is counted and
 * checked by the vendor validator. A passing row goes through the preprocessing chain into the row
 * collector, while a failing row is only logged. writeData then pulls the collected rows, sending
 * late rejections to an internal reporter, and streams each row through the postprocessor into a
 * sink opened under the processor's name. getStats combines the validator's counts with the causes
 * the internal reporter gathered.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.dataset.SourceType;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.progress.ProgressUtils;
import com.syratec.cc.geo.sink.RowSinkFactory;
import com.syratec.cc.geo.sink.Sink;
import com.syratec.cc.geo.validation.BadRowReporter;
import com.syratec.cc.geo.validation.Category;
import com.syratec.cc.geo.validation.Cause;
import com.syratec.cc.geo.validation.DefaultCauseVisitor;
import com.syratec.cc.geo.validation.PrefixLengthOutOfRangeCause;
import com.syratec.cc.geo.validation.RowValidator;
import com.syratec.cc.geo.validation.ValidationResult;
import com.syratec.helper.Consumer;
import com.syratec.util.BasicLogger;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class is default data processor implementation.
 *
 */
public class DefaultProcessor implements Processor, ValidationResult {
    private Logger logger = new BasicLogger();
    private final String name;
    private final RowSinkFactory rowSinkFactory;
    private final VendorRowValidator vendorRowValidator;
    private final RowCollector rowCollector;
    private final RowTransformer rowPreprocessor;
    private final RowTransformer rowPostprocessor;

    private final Optional<Consumer<BadRowReporter>> smokeTesterOpt;
    /**
     * Gathers problems found after input validation, from collectors and the smoke tester, and
     * keeps each cause whatever its category.
     */
    private final InternalBadRowReporter internalBadRowReporter;


    private DefaultProcessor(Builder builder) {
        name = builder.name;
        rowSinkFactory = builder.rowSinkFactory;
        rowPreprocessor = builder.rowPreprocessor;
        rowPostprocessor = builder.rowPostprocessor;
        vendorRowValidator = builder.vendorRowValidator;
        rowCollector = builder.rowCollector;
        smokeTesterOpt = builder.smokeTesterOpt;
        internalBadRowReporter = new InternalBadRowReporter();
    }


    @Override
    public void consume(Row row) {
        // The processor passes itself as the result, so the validator calls back onValid or onBad
        // below for this same row.
        vendorRowValidator.validate(row, this);
    }

    @Override
    public void onValid(Row row) {
        // Only rows that passed every validator reach the collector, after the preprocessing chain
        // has run on them.
        rowPreprocessor.transform(row, rowCollector);
    }

    @Override
    public void onBad(Row row, Cause cause) {
        // Input failures are only logged here; their counts and causes are kept by the vendor
        // validator, not by the internal reporter.
        log(cause, MessageConstants.invalidRow(row.toString(), cause.toString()));
    }

    private class InternalBadRowReporter extends DefaultCauseVisitor implements BadRowReporter {
        private final Collection<Cause> causes = Sets.newHashSet();

        @Override
        public void onBad(Row row, Cause cause) {
            // Each cause is logged and then dispatched by type through the visitor methods below,
            // which decide what is stored.
            log(cause, MessageConstants.invalidRow(row.toString(), cause.toString()));
            cause.accept(this);
        }

        public Collection<Cause> getCauses() {
            return Collections.unmodifiableCollection(causes);
        }

        @Override
        protected void visitByDefault(Cause cause) {
            // A set, so a cause equal to one already stored is kept once.
            causes.add(cause);
        }

        @Override
        public void visit(PrefixLengthOutOfRangeCause cause) {
            // Prefix length causes are rebuilt with the dataset name in their description. Only
            // the rebuilt cause is stored, with the same category.
            String extendedDescription =
                    MessageConstants.datasetPrefixLengthOutOfRange(name, cause.getPrefixName(), cause.getPrefixValue(), cause.getRange());
            Cause extendedCause = Cause.create(cause.getCategory(), extendedDescription);
            visitByDefault(extendedCause);
        }
    }

    private void log(Cause cause, String message) {
        // ERROR causes are logged at warn level, and every other category at debug.
        if (cause.getCategory().equals(Category.ERROR)) {
            logger.warn(message);
        } else {
            logger.debug(message);
        }
    }

    @Override
    public void writeData(ProgressTracker progressTracker) throws Exception {
        logger.debug("writeData");

        // Collection finishes here and reports late rejections to the internal reporter. Its size
        // sets the progress total before any row is written.
        List<Row> collectedRows = rowCollector.getCollected(internalBadRowReporter);
        final ProgressUtils.ActionTracker writeAction = ProgressUtils.trackCancellableActions(progressTracker, collectedRows.size(), 100L);

        try (Sink<Row> rowSink = rowSinkFactory.newSink(name)) {
            for (Row row : collectedRows) {
                rowPostprocessor.transform(row, rowSink);
                writeAction.track();
            }
        }

        writeAction.close();
    }

    @Override
    public void validateResults() {
        logger.debug("validateResults");

        if (smokeTesterOpt.isPresent()) {
            Consumer<BadRowReporter> validator = smokeTesterOpt.get();
            // The smoke tester receives the internal reporter, so any problems it reports through
            // it appear among the causes in getStats.
            validator.set(internalBadRowReporter);
        } else {
            logger.debug("Validation is skipped");
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Stats getStats() {
        // The figures reflect only what has run so far; causes from writeData and validateResults
        // appear only after those calls.
        return vendorRowValidator.getStats()
                .withSeriousCauses(internalBadRowReporter.getCauses())
                .build();
    }

    @Override
    public void close() throws Exception {
        logger.debug("close");

        rowCollector.close();
    }

    private static class VendorRowValidator implements RowValidator {
        /**
         * Used for rows whose isConsistent check fails; the other validators are then not run for
         * that row.
         */
        private static final Cause INCONSISTENT_RECORD = Cause.create(Category.MINOR_WARNING, "BadCsvRecord");

        private final Collection<RowValidator> validators;
        /**
         * Shared across rows: it buffers the current row's causes and is drained after each row.
         */
        private final CauseCollector causeCollector = new CauseCollector();
        private final String statsName;
        private int totalRowsCount;
        private int validRowsCount;

        private VendorRowValidator(String statsName, Collection<RowValidator> validators) {
            this.statsName = statsName;
            this.validators = ImmutableList.copyOf(validators);
        }

        @Override
        public void validate(Row row, ValidationResult result) {
            // Every row is counted, valid or not, so total minus valid gives the rows that had at
            // least one cause.
            totalRowsCount++;

            if (row.isConsistent()) {
                for (RowValidator validator: validators) {
                    validator.validate(row, causeCollector);
                }
            } else {
                causeCollector.onBad(row, INCONSISTENT_RECORD);
            }

            if (causeCollector.hasRecentCauses()) {
                Collection<Cause> recentCauses = causeCollector.getRecentCauses();
                // All causes from all validators for this row are merged into one compound cause,
                // so one bad row produces one onBad call.
                result.onBad(row, Cause.createCompound(recentCauses));
            } else {
                validRowsCount++;
                result.onValid(row);
            }

            // Runs after the callback. It moves this row's causes into the running tallies and
            // empties the buffer, so they do not carry into the next row's verdict.
            causeCollector.collectRecentCauses();
        }

        /**
         * Returns a partly built Stats with the input serious causes set. The outer getStats adds
         * the internal reporter's causes and builds it.
         */
        private Stats.Builder.SeriousCausesStep getStats() {
            return Stats.builder()
                    .withName(statsName)
                    .withTotalRowCount(totalRowsCount)
                    .withValidRowCount(validRowsCount)
                    .withMinorCauseCount(causeCollector.getMinorCauseCount())
                    .withSeriousCauses(causeCollector.getSeriousCauses());
        }

        private static class CauseCollector implements ValidationResult {
            private int minorCauseCount;
            private final Collection<Cause> seriousCauses = Lists.newLinkedList();
            /**
             * A set, so equal causes raised by different validators for the same row are kept
             * once.
             */
            private final Collection<Cause> recentCauses = Sets.newHashSet();

            @Override
            public void onBad(Row row, Cause cause) {
                recentCauses.add(cause);
            }

            @Override
            public void onValid(Row row) {
                // do nothing
            }

            private boolean hasRecentCauses() {
                return !recentCauses.isEmpty();
            }

            private Collection<Cause> getRecentCauses() {
                return Collections.unmodifiableCollection(recentCauses);
            }

            /**
             * MINOR_WARNING causes are only counted; other causes are kept in a list, so two rows
             * with the same serious cause add two entries.
             */
            private void collectRecentCauses() {
                for (Cause cause : recentCauses) {
                    if (cause.getCategory().equals(Category.MINOR_WARNING)) {
                        minorCauseCount++;
                    } else {
                        seriousCauses.add(cause);
                    }
                }

                recentCauses.clear();
            }

            private Collection<Cause> getSeriousCauses() {
                return seriousCauses;
            }

            private int getMinorCauseCount() {
                return minorCauseCount;
            }
        }
    }


    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private RowSinkFactory rowSinkFactory;
        private VendorRowValidator vendorRowValidator;
        private RowTransformer rowPreprocessor = NoOpRowTransformer.INSTANCE;
        private RowTransformer rowPostprocessor = NoOpRowTransformer.INSTANCE;
        private Optional<Consumer<BadRowReporter>> smokeTesterOpt = Optional.absent();

        private final Collection<RowValidator> rowValidators = Lists.newLinkedList();
        private SourceType sourceType;
        private RowCollector rowCollector;


        private Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withSinkFactory(RowSinkFactory rowSinkFactory) {
            this.rowSinkFactory = rowSinkFactory;
            return this;
        }

        public Builder withRowCollector(RowCollector rowCollector) {
            this.rowCollector = rowCollector;
            return this;
        }

        public Builder withSmokeTester(Consumer<BadRowReporter> smokeTester) {
            this.smokeTesterOpt = Optional.fromNullable(smokeTester);
            return this;
        }

        public Builder addInputRowValidator(RowValidator rowValidator) {
            Preconditions.checkNotNull(rowValidator);
            this.rowValidators.add(rowValidator);
            return this;
        }

        public Builder addPreprocessor(Function<Row, Row> transformer) {
            // Each function wraps the chain built so far and runs before it, so the last one added
            // applies first; adding f then g yields f(g(row)).
            this.rowPreprocessor = compose(rowPreprocessor, transformer);
            return this;
        }

        public Builder withPostprocessor(final RowTransformer transformer) {
            // Replaces any earlier postprocessor rather than chaining onto it.
            this.rowPostprocessor = new RowTransformer() {
                @Override
                public void transform(Row row, Sink<Row> resultConsumer) {
                    transformer.transform(row, resultConsumer);
                }
            };

            return this;
        }

        private static RowTransformer compose(final RowTransformer processor, final Function<Row, Row> transformer) {
            return new RowTransformer(){
                @Override
                public void transform(Row row, Sink<Row> resultConsumer) {
                    Row processed = transformer.apply(row);
                    processor.transform(processed, resultConsumer);
                }
            };
        }

        public Builder withSourceType(SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public DefaultProcessor build() {
            // Name, sink factory, collector and source type are required; validators, transformers
            // and the smoke tester are optional.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
            Preconditions.checkNotNull(rowSinkFactory);
            Preconditions.checkNotNull(rowCollector);
            Preconditions.checkNotNull(sourceType);

            // Built here from the validators added so far, copied into an immutable list, with the
            // source type's string as the statistics name.
            vendorRowValidator = new VendorRowValidator(sourceType.toString(), rowValidators);

            return new DefaultProcessor(this);
        }
    }
}
