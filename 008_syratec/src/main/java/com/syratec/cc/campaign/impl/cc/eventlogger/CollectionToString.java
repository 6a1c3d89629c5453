package com.syratec.cc.campaign.impl.cc.eventlogger;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

/**
 * Helper for building comma-separated strings from collections for event log details.
 */
final class CollectionToString {

    /**
     * Format items of the specified collection into one string, skipping null results.
     *
     * For example:
     *      input:
     *          list: [1, 2, 3]
     *          formatter: {
     *              @Override
     *              public String apply(Number x) {
     *                  return String.valueOf(-x.intValue());
     *              }
     *          }
     *      output:
     *          -1, -2, -3
     *
     * @param from
     *      a collection to be formated
     * @param formatter
     *      the way to convert collection items into strings
     *
     * @param <F>
     *      collection item type
     * @return
     *      a string representing the specified collection
     */
    static <F> String format(final Iterable<? extends F> from, final Function<F, String> formatter) {
        // Formatter results that are null are dropped along with their separator; an empty input
        // gives an empty string.
        return Joiner.on(", ")
                .skipNulls()
                .join(Iterables.transform(from, formatter));
    }
}
