package com.syratec.ivr.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeValueTest {

    /** Adding minutes past midnight wraps into the next day instead of failing. */
    @Test
    void additionPastMidnightWraps() throws Exception {
        // 23:00 plus 120 minutes is 25:00, which wraps to 01:00.
        TimeValue sum = TimeValue.getAddition(new TimeValue(false, 23, 0), new IntegerValue(false, 120));

        assertEquals("01:00", sum.convertToString());
    }
}
