/*
 * Provides two transforms of a postcode column: a function that deletes the space from a row's
 * postcode in place, and a row transformer that sends the sink a copy of the row with a space
 * after the third character. For six-character values they undo each other, as with "A1B2C3" and
 * "A1B 2C3".
 */
package com.syratec.cc.geo.compressor;

import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.processing.RowTransformer;
import com.syratec.cc.geo.sink.Sink;
import com.google.common.base.Function;

import java.util.Objects;

public class CanadianPostcodeFunc {
    public static Function<Row, Row> getCanonicalSpaceRemover(final Column zipCol) {
        return new Function<Row, Row>() {
            @Override
            public Row apply(Row row) {
                String postcode = row.getField(zipCol.column());

                // Only the first space is removed, and the same row object is returned whether or
                // not it changed.
                int spaceIndex = postcode.indexOf(' ');
                if (spaceIndex != -1) {
                    String noSpacePostcode = postcode.substring(0, spaceIndex) + postcode.substring(spaceIndex + 1, postcode.length());
                    row.update(zipCol.column(), noSpacePostcode.intern());
                    return row;
                }
                return row;
            }
        };
    }

    public static RowTransformer getCanonicalSpaceAdder(final Column zipCol) {
        return new RowTransformer() {
            @Override
            public void transform(Row row, Sink<Row> resultConsumer) {
                String postcode = row.getField(zipCol.column());
                String postcodeWithSpace = addCanonicalSpace(postcode);
                // Nothing is emitted when the postcode already has a space or has three characters
                // or fewer.
                if (!Objects.equals(postcodeWithSpace, postcode)) {
                    Row rowWithSpace = row.copy();
                    // Interning lets rows with equal postcodes share one string instance.
                    rowWithSpace.update(zipCol.column(), postcodeWithSpace.intern());
                    resultConsumer.consume(rowWithSpace);
                }
            }

            private String addCanonicalSpace(String postcode) {
                if (postcode.length() > 3 && postcode.indexOf(' ') == -1) {
                    return postcode.substring(0, 3) + ' ' + postcode.substring(3, postcode.length());
                }
                return postcode;
            }
        };
    }
}
