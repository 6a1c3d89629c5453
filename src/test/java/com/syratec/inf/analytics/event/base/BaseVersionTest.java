/*
 * Checks that BaseVersion.from parses 2.10 into major 2 and minor 10 as numbers and prints it back
 * unchanged.
 */
package com.syratec.inf.analytics.event.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BaseVersionTest {

    @Test
    void majorDotMinorTextParsesToItsNumbers() {
        BaseVersion version = BaseVersion.from("2.10");

        assertEquals(2, version.major());
        assertEquals(10, version.minor());
        assertEquals("2.10", version.toString());
    }
}
