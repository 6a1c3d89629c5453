/*
 * Checks that CanadianZipCollector, wrapped around a plain list-backed collector, passes each
 * consumed postcode through exactly once. It must keep the full form with its inner space, for
 * both a seven-character code and a three-character one. Rows are single-column ArrayRows keyed by
 * the postal code column.
 */
package com.syratec.cc.geo.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.npanxxdotcom.UscaColumn;
import com.syratec.cc.geo.source.ArrayRow;
import com.syratec.cc.geo.validation.BadRowReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.math.IntRange;
import org.junit.jupiter.api.Test;

class CanadianZipCollectorTest {

    @Test
    void eachPostcodeIsCollectedOnceWithItsSpace() throws Exception {
        final List<Row> rows = new ArrayList<>();
        // The inner collector returns its list whatever reporter it gets, so the output shows
        // exactly what the wrapper forwarded.
        RowCollector original = new RowCollector() {
            @Override
            public List<Row> getCollected(BadRowReporter badRowReporter) {
                return rows;
            }

            @Override
            public void consume(Row row) {
                rows.add(row);
            }

            @Override
            public void close() {
            }
        };
        // The two test codes, 7 and 3 characters long, lie at the ends of IntRange(3, 7).
        RowCollector collector = CanadianZipCollector.create(UscaColumn.POSTAL_CODE, original, new IntRange(3, 7));
        collector.consume(row("K1A 0B1"));
        collector.consume(row("K1B"));

        List<String> postcodes = new ArrayList<>();
        for (Row row : collector.getCollected((row, cause) -> { })) {
            postcodes.add(row.getField(UscaColumn.POSTAL_CODE.column()));
        }
        assertEquals(Arrays.asList("K1A 0B1", "K1B"), postcodes);
    }

    private static Row row(String postcode) {
        return new ArrayRow(new ArrayList<>(Collections.singletonList(postcode)),
                Collections.singletonList(UscaColumn.POSTAL_CODE.column()));
    }
}
