/*
 * Checks BillingPeriodValue with a bill day of 15, given the previous statement date, an optional
 * cut-off date, the bill day and the current time. A period after a 14 February statement runs to
 * 14 March with 28 of 28 days, a cut-off on 1 March leaves 15 actual days, and a period that has
 * not ended by 1 April is not valid.
 */
package com.syratec.inf.acct.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class BillingPeriodValueTest {

    /**
     * Dates are set at noon; months use the zero-based Calendar constants.
     */
    private static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month, day, 12, 0).getTime();
    }

    @Test
    void periodAfterPreviousStatementIsTheNextBillingMonth() {
        // Reference time is 1 April, after the period ending 14 March and before the one ending 14
        // April.
        long now = day(2021, Calendar.APRIL, 1).getTime();
        // bill day 15: billing months run from the 15th to the 14th
        BillingPeriodValue full = new BillingPeriodValue(day(2021, Calendar.FEBRUARY, 14), null, 15, now);
        assertTrue(full.isValid());
        assertTrue(full.isFullMonth());
        assertEquals(28, full.getTotalDays());
        assertEquals(28, full.getActualDays());
        assertEquals(14, full.getPeriodEnd().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, full.getPeriodEnd().get(Calendar.MONTH));

        // cut short (e.g. the tenant was disabled on March 1st): prorated
        BillingPeriodValue cut = new BillingPeriodValue(day(2021, Calendar.FEBRUARY, 14), day(2021, Calendar.MARCH, 1),
                15, now);
        assertFalse(cut.isFullMonth());
        // From 14 February to 1 March is 15 of the period's 28 days.
        assertEquals(15, cut.getActualDays());
        assertEquals(28, cut.getTotalDays());

        // the next month has not ended yet
        assertFalse(new BillingPeriodValue(day(2021, Calendar.MARCH, 14), null, 15, now).isValid());
    }
}
