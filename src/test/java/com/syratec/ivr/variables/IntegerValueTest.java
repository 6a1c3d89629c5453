package com.syratec.ivr.variables;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IntegerValueTest {

    /** An integer below a numeric value compares as smaller, not as larger. */
    @Test
    void comparedWithNumericValueKeepsTheSign() throws Exception {
        // 1 is below 2.5 and 3 is above it, and the sign of the result must show which.
        assertTrue(new IntegerValue(false, 1).compareTo(new NumericValue(false, "2.5")) < 0);
        assertTrue(new IntegerValue(false, 3).compareTo(new NumericValue(false, "2.5")) > 0);
    }
}
