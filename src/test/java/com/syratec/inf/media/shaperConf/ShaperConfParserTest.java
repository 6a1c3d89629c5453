/*
 * Parses shaper configurations over a one-week window and checks the periods that result, where a
 * default speed fills the gaps around day-and-hour entries. Two malformed strings must each raise
 * ParseConfigException.
 */
package com.syratec.inf.media.shaperConf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ShaperConfParserTest {

    /**
     * One hour in milliseconds, used to turn period bounds into whole hours from the start.
     */
    private static final long HOUR = 3600000L;

    @Test
    void aDefaultAndTwoDayPeriodsGiveTheWeeksPeriods() {
        Calendar sunday = Calendar.getInstance(Locale.ENGLISH);
        // clear() resets every field, including the time of day, so since falls at midnight of the
        // chosen day.
        sunday.clear();
        sunday.set(2024, Calendar.JUNE, 2);
        long since = sunday.getTimeInMillis();

        List<String> periods = new ArrayList<>();
        for (LineConfPeriod p : ShaperConfParser.getParsedConfig(
                "default=200000; Monday*9AM-10AM=10000; Friday*7PM-8PM=100.5", since, since + 7 * 24 * HOUR)) {
            // Each period is written as begin hour, end hour and speed, counted from since; for
            // example, a period from 33 to 34 hours at 10000 becomes "33-34:10000.0".
            periods.add((p.getBegin() - since) / HOUR + "-" + (p.getEnd() - since) / HOUR + ":" + p.getSpeed());
        }

        // Monday 9AM at hour 33 is 24 + 9, so since is midnight of the day before Monday. Friday
        // 7PM is 5 × 24 + 19 = 139. The default fills every gap, up to the window end at 7 × 24 =
        // 168.
        assertEquals(List.of("0-33:200000.0", "33-34:10000.0", "34-139:200000.0", "139-140:100.5", "140-168:200000.0"), periods);
    }

    @Test
    void aMalformedDefaultIsRefused() {
        // The default's value is not a number.
        assertThrows(ParseConfigException.class,
                () -> ShaperConfParser.getParsedConfig("default=fast; Monday*9AM-10AM=10000", 0, 7 * 24 * HOUR));
    }

    @Test
    void anUnknownDayIsRefused() {
        assertThrows(ParseConfigException.class,
                () -> ShaperConfParser.getParsedConfig("default=200000; Funday*9AM-10AM=10000", 0, 7 * 24 * HOUR));
    }
}
