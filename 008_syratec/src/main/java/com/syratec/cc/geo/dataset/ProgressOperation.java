/*
 * Decorates another Operation so that, once it finishes, its outcome is written to a
 * ProgressTracker as a JSON-serialised GsonProgress label. execute runs the wrapped operation and
 * turns the outcome into a status-details string through the injected Transformer; that outcome is
 * either absent or the thrown Throwable. It then picks the final status: FAILED on any exception,
 * otherwise a status derived from the Stats supplied after the run. Closing is delegated straight
 * to the wrapped operation.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.processing.Stats;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.FluentIterable;

import java.util.Collection;

import org.jboss.logging.Logger;

/*
 * Wraps an operation and reports its outcome to the progress tracker as a JSON progress label.
 */
public class ProgressOperation implements Operation {
    /**
     * Passed to the details transformer to mean the wrapped operation finished without throwing.
     */
    public static final Optional<Throwable> NO_ERROR = Optional.absent();
    private static final Predicate<Stats> HAS_ERROR = new Predicate<Stats>() {
        @Override
        public boolean apply(Stats input) {
            return !input.getErrorCauses().isEmpty();
        }
    };
    private static final Predicate<Stats> HAS_MAJOR_WARNING = new Predicate<Stats>() {
        @Override
        public boolean apply(Stats stats) {
            return !stats.getMajorCauses().isEmpty();
        }
    };
    private final Logger logger = Logger.getLogger(getClass());
    private final Operation original;
    private final ProgressTracker progressTracker;
    private final Transformer<Optional<Throwable>, String> importResultToStatusDetails;
    /**
     * Read only after the wrapped operation has run, so any stats it gathered during execution are
     * included.
     */
    private final Supplier<Collection<Stats>> lazyStats;

    public ProgressOperation(Operation original,
                             ProgressTracker progressTracker,
                             Supplier<Collection<Stats>> lazyStats,
                             Transformer<Optional<Throwable>, String> importResultToStatusDetails) {
        this.lazyStats = lazyStats;
        this.original = Preconditions.checkNotNull(original);
        this.progressTracker = Preconditions.checkNotNull(progressTracker);
        this.importResultToStatusDetails = Preconditions.checkNotNull(importResultToStatusDetails);
    }

    @Override
    public void execute() throws Exception {
        try {
            original.execute();
            final String statusDetails = importResultToStatusDetails.transform(NO_ERROR);
            logger.debug("Executed " + original + "; details=" + statusDetails);
            setCompletedProgress(statusDetails);
        } catch (Throwable throwable) {
            final String statusDetails = importResultToStatusDetails.transform(Optional.of(throwable));
            logger.debug("Failed to execute " + original + "; details=" + statusDetails, throwable);
            setFailedProgress(statusDetails);
            // Rethrown unchanged after the label is set, so callers still see the original
            // failure.
            throw throwable;
        }
    }

    private void setCompletedProgress(String statusDetails) {
        Collection<Stats> statCollection = lazyStats.get();
        // Error causes in any Stats outrank major warnings, so a run with both is labelled FAILED,
        // with no progress value and without calling done.
        if (anyStatIn(statCollection, HAS_ERROR)) {
            progressTracker.setProgressLabel(GsonUtils.getGson().toJson(
                    new GsonProgress().withStatus(Status.FAILED).withStatusDetails(statusDetails)));
        } else if (anyStatIn(statCollection, HAS_MAJOR_WARNING)) {
            // Major warnings alone give CONDITIONALLY_COMPLETED at full progress (1.0); an empty
            // stats collection falls through to COMPLETED.
            progressTracker.setProgressLabel(GsonUtils.getGson().toJson(
                    new GsonProgress().withProgress(1.0F).withStatus(Status.CONDITIONALLY_COMPLETED).withStatusDetails(statusDetails)));
            progressTracker.done();
        } else {
            progressTracker.setProgressLabel(GsonUtils.getGson().toJson(
                    new GsonProgress().withProgress(1.0F).withStatus(Status.COMPLETED).withStatusDetails(statusDetails)));
            progressTracker.done();
        }
    }

    private void setFailedProgress(String statusDetails) {
        progressTracker.setProgressLabel(GsonUtils.getGson().toJson(
                new GsonProgress().withStatus(Status.FAILED).withStatusDetails(statusDetails)));
    }

    /**
     * True when at least one element matches; an empty iterable gives false.
     */
    private static boolean anyStatIn(Iterable<Stats> statItems, Predicate<Stats> hasError) {
        return FluentIterable.from(statItems).anyMatch(hasError);
    }

    @Override
    public void close() throws Exception {
        original.close();
    }

    @Override
    public String toString() {
        return "ProgressOperation{" +
                "original=" + original +
                '}';
    }
}
