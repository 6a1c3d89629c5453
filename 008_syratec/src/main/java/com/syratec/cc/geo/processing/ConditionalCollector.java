/*
 * Routes each consumed row to every collector whose predicate accepts it, and to an optional
 * default collector only when none accept it. On request, it merges all their results into one
 * list. Conditions are tested in the order they were added to the builder. A row accepted by
 * several predicates goes to each of those collectors, so it can appear more than once in the
 * merged result.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.data.IOUtils;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.validation.BadRowReporter;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Collector which supports multiple aggregation conditions.
 * Each row may be <name>aggregated</name> to multiple collectors by multiple rules.
 * Rows matching no condition go to the default collector, if one is set.
 */
public class ConditionalCollector implements RowCollector {
    private final Collection<Map.Entry<Predicate<Row>, RowCollector>> predicateToCollector;
    private final Optional<RowCollector> defaultCollector;

    private ConditionalCollector(Builder builder) {
        // The builder's list is assigned, not copied, so conditions added to the builder after
        // build() are also seen here.
        this.predicateToCollector = builder.predicateToCollector;
        this.defaultCollector =  builder.defaultCollector;
    }

    @Override
    public void consume(Row row) {
        boolean anyConditionApplied = false;

        // Every entry is tested, not only the first that matches, so routing fans out rather than
        // stopping at the first match.
        for (Map.Entry<Predicate<Row>, RowCollector> entry : predicateToCollector) {
            Predicate<Row> rowPredicate = entry.getKey();

            if (rowPredicate.apply(row)) {
                anyConditionApplied = true;
                RowCollector rowCollector = entry.getValue();
                rowCollector.consume(row);
            }
        }

        // Rows that no predicate accepted go to the default collector if there is one; without a
        // default they are dropped.
        if (!anyConditionApplied && defaultCollector.isPresent()) {
            defaultCollector.get().consume(row);
        }
    }

    @Override
    public List<Row> getCollected(final BadRowReporter badRowReporter) {
        // transformAndConcat is lazy, so the conditional collectors' getCollected calls run only
        // when the result is iterated below.
        Iterable<Row> result = FluentIterable.from(predicateToCollector).transformAndConcat(new Function<Map.Entry<Predicate<Row>, RowCollector>, Iterable<Row>>() {
            @Override
            public Iterable<Row> apply(Map.Entry<Predicate<Row>, RowCollector> entry) {
                RowCollector rowCollector = entry.getValue();
                return rowCollector.getCollected(badRowReporter);
            }
        });

        if (defaultCollector.isPresent()) {
            // Default rows come first, then each conditional collector's rows in registration
            // order; default [a] with conditions yielding [b] and [c] gives [a, b, c].
            result = Iterables.concat(defaultCollector.get().getCollected(badRowReporter), result);
        }

        // Copying forces the lazy chain, so the conditional collectors collect and report their
        // bad rows here.
        return Lists.newArrayList(result);
    }

    @Override
    public void close() throws Exception {
        // Conditional and default collectors are closed; failures are swallowed so one failing collector
        // does not stop the others.
        for (Map.Entry<Predicate<Row>, RowCollector> entry : predicateToCollector) {
            RowCollector rowCollector = entry.getValue();
            IOUtils.closeQuietly(rowCollector);
        }
        if (defaultCollector.isPresent()) {
            IOUtils.closeQuietly(defaultCollector.get());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Collection<Map.Entry<Predicate<Row>, RowCollector>> predicateToCollector = Lists.newLinkedList();
        private Optional<RowCollector> defaultCollector = Optional.absent();

        public Builder onCondition(Predicate<Row> predicate, RowCollector collector) {
            predicateToCollector.add(new AbstractMap.SimpleImmutableEntry<>(predicate, collector));
            return this;
        }

        public Builder whenAllConditionsNotApply(RowCollector collector) {
            // Passing null clears the default, so unmatched rows are no longer routed anywhere.
            this.defaultCollector = Optional.fromNullable(collector);
            return this;
        }

        public ConditionalCollector build() {
            return new ConditionalCollector(this);
        }
    }
}
