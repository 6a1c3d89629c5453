package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.compressor.CanadianPostcodeFunc;
import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.sink.Sink;
import com.syratec.cc.geo.validation.BadRowReporter;
import com.syratec.cc.geo.validation.Category;
import com.syratec.cc.geo.validation.Cause;
import com.syratec.cc.geo.validation.PrefixLengthOutOfRangeCause;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.math.IntRange;

/**
 * Works in pair with {@link com.syratec.cc.geo.compressor.CanadianPostcodeFunc} output.
 * Adds to output only postcodes which lengths are inside the expected range.
 */
public class CanadianZipCollector implements RowCollector {
    private final RowCollector original;
    private final Function<Row, Row> canonicalSpaceRemover;
    private final RowTransformer canonicalSpaceAdder;
    private final IntRange prefixRange;
    private final Column postcodeColumn;


    private CanadianZipCollector(Column postcodeColumn, RowCollector original, IntRange prefixRange) {
        this.postcodeColumn = postcodeColumn;
        this.original = original;
        this.prefixRange = prefixRange;

        canonicalSpaceRemover = CanadianPostcodeFunc.getCanonicalSpaceRemover(postcodeColumn);
        canonicalSpaceAdder = CanadianPostcodeFunc.getCanonicalSpaceAdder(postcodeColumn);
    }


    /**
     * @param postcodeColumn canadian postcode column
     * @param original original collector
     * @param prefixRange expected ranges of prefix length
     * @return collector
     */
    public static RowCollector create(Column postcodeColumn, RowCollector original, IntRange prefixRange) {
        Preconditions.checkNotNull(postcodeColumn);
        Preconditions.checkNotNull(prefixRange);
        // The original collector is not checked here, so a null original fails only on first use.
        Preconditions.checkNotNull(postcodeColumn);

        return new CanadianZipCollector(postcodeColumn, original, prefixRange);
    }

    @Override
    public void consume(Row row) {
        // Spaces are stripped before collecting so that postcodes written with and without the
        // canonical space compare as the same prefix downstream.
        Row altRow = canonicalSpaceRemover.apply(row);
        original.consume(altRow);
    }


    /**
     * Returns collected rows.
     * Triggers validation.
     *
     * @param badRowReporter consumer for rows which don't meet validation criteria
     * @return collected rows
     */
    @Override
    public List<Row> getCollected(final BadRowReporter badRowReporter) {
        List<Row> collected = original.getCollected(badRowReporter);
        // The list from the original collector must be modifiable, because accepted rows are
        // inserted through this iterator.
        final ListIterator<Row> iter = collected.listIterator();
        final boolean[] transformed = new boolean[1];
        Sink<Row> resultConsumer = new Sink<Row>() {
            @Override
            public void consume(Row row) {
                transformed[0] = true;
                String postcode = row.getField(postcodeColumn.column());

                if (isInRange(postcode)) {
                    // Inserting after the current element places the transformed row behind the
                    // cursor, so the loop does not visit it again.
                    iter.add(row);
                    return;
                }

                Cause cause = PrefixLengthOutOfRangeCause.create(Category.ERROR, postcodeColumn.column(), postcode, prefixRange);
                // Out-of-range or null postcodes are reported as errors; the untransformed row
                // has already been removed from the list.
                badRowReporter.onBad(row, cause);
            }

            @Override
            public void close() throws Exception {

            }
        };

        // rows are added through the list iterator while iterating
        while (iter.hasNext()) {
            Row row = iter.next();
            iter.remove();
            transformed[0] = false;
            canonicalSpaceAdder.transform(row, resultConsumer);
            if (!transformed[0]) {
                // the adder leaves short prefixes as they are, so the row stays
                iter.add(row);
            }
        }

        return collected;
    }

    private boolean isInRange(String postcode) {
        // A missing postcode always counts as out of range.
        if (postcode == null) {
            return false;
        }

        int length = postcode.length();

        // Length is measured after the canonical space has been added back, so a space counts
        // toward the range.
        return prefixRange.containsInteger(length);
    }

    @Override
    public void close() throws Exception {
        original.close();
    }
}
