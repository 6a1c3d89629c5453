/*
 * Checks PIN validation: text made only of digits passes, null counts as a cleared PIN and passes,
 * and empty text, a keypad symbol or a letter fails.
 */
package com.syratec.ivr.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UserPinUtilsTest {

    @Test
    void pinIsKeypadDigitsOrCleared() {
        assertTrue(UserPinUtils.isPinValid("0042"));
        assertTrue(UserPinUtils.isPinValid(null));
        assertFalse(UserPinUtils.isPinValid(""));
        assertFalse(UserPinUtils.isPinValid("12#4"));
        assertFalse(UserPinUtils.isPinValid("12a"));
    }
}
