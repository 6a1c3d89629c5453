package com.syratec.cc.ui.supervisor.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * The supervisor's alert rules: a statistic of an agent or campaign breaks an alert class when
 * its value compares with the class's threshold as the class says.
 */
class AlertClassTest {

    private static Gauge gauge(String id) {
        return GaugesManager.getInstance().getGauge(id);
    }

    private static AlertClass alert(String gauge, ComparisonType comparison, boolean percent, Object threshold) {
        // Only the gauge, comparison, percent flag and threshold vary. Range DAY, red, empty
        // texts, priority 1 and enabled are fixed.
        return new AlertClass(gauge(gauge), comparison, percent, threshold, TimeRange.DAY, Color.RED, "", "", 1, true);
    }

    /** Each comparison passes on its own side of the threshold (10 calls); no value never passes. */
    @Test
    void comparisonsPassOnTheirSideOfTheThreshold() {
        // Against threshold 10: MORE passes only 11, LESS only 9, EQUAL only 10, and NOT_EQUAL
        // passes 9 and 11.
        long[] values = {9L, 10L, 11L};
        assertResults(ComparisonType.MORE, values, false, false, true);
        assertResults(ComparisonType.LESS, values, true, false, false);
        assertResults(ComparisonType.EQUAL, values, false, true, false);
        assertResults(ComparisonType.NOT_EQUAL, values, true, false, true);
    }

    /**
     * A percent alert compares the value's share of its total (a fraction, as the percent editor
     * gives it: 20% is 0.2); without a total, or on a gauge that counts no share, it is never
     * raised that way.
     */
    @Test
    void percentAlertComparesTheShareOfTheTotal() {
        // 0.2 is 20%. 30 of 100 is 0.3 and passes; 30 of 200 is 0.15 and does not.
        AlertClass overTwentyPercent = alert("agent/stats/totalOutboundCalls", ComparisonType.MORE, true, 0.2);
        // totalCalls counts no share, so the percent flag is dropped. 30 still does not pass
        // against 20.
        AlertClass notPercentable = alert("agent/stats/totalCalls", ComparisonType.MORE, true, 20);

        assertEquals(ValueType.PERCENTAGE, overTwentyPercent.getValueType());
        assertTrue(overTwentyPercent.isValueConformed(30L, 100L));
        assertFalse(overTwentyPercent.isValueConformed(30L, 200L));
        // Without a total there is no share, so the alert is not raised.
        assertFalse(overTwentyPercent.isValueConformed(30L, null));
        assertFalse(notPercentable.isPercent());
        assertFalse(notPercentable.isValueConformed(30L, 100L));
    }

    /** A threshold that is not a value of the gauge's type is refused. */
    @Test
    void thresholdMustFitTheGauge() {
        // A text threshold on a count gauge is refused when the class is built.
        assertThrows(IllegalArgumentException.class,
                () -> alert("agent/stats/totalCalls", ComparisonType.MORE, false, "ten"));
    }

    private static void assertResults(ComparisonType comparison, long[] values, boolean... expected) {
        AlertClass alertClass = alert("agent/stats/totalCalls", comparison, false, 10L);
        for (int i = 0; i < values.length; i++) {
            assertEquals(expected[i], alertClass.isValueConformed(values[i]), comparison + " " + values[i]);
        }
        // No value never passes, not even NOT_EQUAL.
        assertFalse(alertClass.isValueConformed(null));
    }
}
