/*
 * Checks TimePeriodFormatter patterns. The largest unit in a pattern absorbs the whole period
 * instead of wrapping, and the boolean flag rounds seconds instead of truncating. A fraction after
 * the seconds is read as a decimal part of a second.
 */
package com.syratec.cc.datatype.common.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodIncorrectFormatException;

import org.junit.jupiter.api.Test;

class TimePeriodFormatterTest {

    private static final long H = 3600000L;

    @Test
    void largestUnitTakesTheWholePeriodAndFractionsReadAsDecimals() throws Exception {
        assertEquals("30:05:07.089", TimePeriodFormatter.format(30 * H + 5 * 60000 + 7089, "hh:mm:ss.SSS", false));
        // 2 h 5 min 7.089 s in mm:ss is 125 minutes and 7 seconds; with the flag false the .089 is
        // dropped, while the next line rounds 7.6 s up to 08.
        assertEquals("125:07", TimePeriodFormatter.format(2 * H + 5 * 60000 + 7089, "mm:ss", false));
        assertEquals("02:05:08", TimePeriodFormatter.format(2 * H + 5 * 60000 + 7600, "hh:mm:ss", true));
        // .5 reads as half a second, 500 ms, not as 5 ms.
        assertEquals(H + 500, TimePeriodFormatter.getMiliseconds("01:00:00.5", "hh:mm:ss.SSS"));
        assertEquals(Long.valueOf(150 * 60000L), new TimePeriodFormatter("mm").convertFromUI("150"));
    }

    @Test
    void rejectsTextThatDoesNotFitThePattern() {
        assertThrows(TimePeriodIncorrectFormatException.class,
                () -> TimePeriodFormatter.getMiliseconds("01:75:00", "hh:mm:ss"));
        assertThrows(TimePeriodIncorrectFormatException.class,
                () -> TimePeriodFormatter.getMiliseconds("01:00", "hh:mm:ss"));
    }
}
