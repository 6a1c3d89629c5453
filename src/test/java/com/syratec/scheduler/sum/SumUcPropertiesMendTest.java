package com.syratec.scheduler.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SumUcPropertiesMendTest {

    @Test
    void aMeasurementCountOfZeroIsRaisedToTheLowerBound() {
        System.setProperty("five9.sum.db.measCount.mendTestDs", "0");
        try {
            SumUcProperties props = new SumUcProperties("mendTestDs");

            assertEquals(1, props.getMeasCount());
            assertEquals(1, props.getCoeffs().length);
        } finally {
            System.clearProperty("five9.sum.db.measCount.mendTestDs");
        }
    }
}
