/*
 * Checks that a measurement count of 0, set through a system property for data source testDs, is
 * raised to 1, and that the coefficient array then holds one element.
 */
package com.syratec.scheduler.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SumUcPropertiesTest {

    @Test
    void aMeasurementCountOfZeroIsRaisedToTheLowerBound() {
        System.setProperty("five9.sum.db.measCount.testDs", "0");
        try {
            SumUcProperties props = new SumUcProperties("testDs");

            assertEquals(1, props.getMeasCount());
            assertEquals(1, props.getCoeffs().length);
        } finally {
            // Clears the property so other tests do not read it.
            System.clearProperty("five9.sum.db.measCount.testDs");
        }
    }
}
