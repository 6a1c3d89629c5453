/*
 * Builds two StatisticsSettings from identical values and checks that they are equal and share a
 * hash code.
 */
package com.syratec.cc.ui.supervisor.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.Time;
import com.syratec.cc.interfaces.TimeRange;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** The supervisor's statistics settings are values: the same settings are equal. */
class StatisticsSettingsTest {

    @Test
    void settingsWithTheSameValuesAreEqual() {
        StatisticsSettings read = settings();
        StatisticsSettings readAgain = settings();

        assertEquals(read, readAgain);
        // Equal objects must have equal hash codes; otherwise settings used as map keys or set
        // members would not be found.
        assertEquals(read.hashCode(), readAgain.hashCode());
    }

    private static StatisticsSettings settings() {
        return new StatisticsSettings(new Time(8, 0, 0), TimeZone.getTimeZone("UTC"), TimeRange.DAY,
                TimeFormat.TF_24_HOUR_BASED, false, RollingTimePeriod.RTP_5_MIN);
    }
}
