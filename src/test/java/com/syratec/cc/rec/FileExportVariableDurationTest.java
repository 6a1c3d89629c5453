/*
 * Checks parsing of duration strings into milliseconds.
 */
package com.syratec.cc.rec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FileExportVariableDurationTest {

    @Test
    void durationsWithSingleDigitHoursMinutesAndFractionsAreParsed() {
        // 1:02:03.5 is 3600000 + 120000 + 3000 + 500 = 3723500 ms. Two fields mean minutes and
        // seconds, so 2:03 is 123000 ms. Leading zeros change nothing.
        assertEquals(3723500L, new FileExportVariableDuration("1:02:03.5", false).getDuration());
        assertEquals(123000L, new FileExportVariableDuration("2:03", false).getDuration());
        assertEquals(3723000L, new FileExportVariableDuration("01:02:03", false).getDuration());
    }
}
