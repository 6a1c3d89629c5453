/*
 * Checks call time rounding with a minimum of 30 and increments of 6: zero stays 0, 1.5 rises to
 * 30, 30.2 to 36 and 61.5 to 66.
 */
package com.syratec.inf.acct.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CallBillRateTest {

    @Test
    void callTimeIsRoundedToMinimumAndIncrements() {
        CallBillRate rate = new CallBillRate("US", 0.02, 0, 30, 6, "grp", null, null, false, true, (short) 1);
        assertEquals(0, rate.getRoundedCallTime(0), 0);
        assertEquals(30, rate.getRoundedCallTime(1.5), 0);
        assertEquals(36, rate.getRoundedCallTime(30.2), 0);
        assertEquals(66, rate.getRoundedCallTime(61.5), 0);
    }
}
