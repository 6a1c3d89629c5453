/*
 * Checks that convert maps both the old and the new value of an UpdatedValue through one function
 * and judges the change afterwards. A missing side stays missing through the mapping.
 */
package com.syratec.cc.interfaces.freedom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpdatedValueTest {

    @Test
    void aChangeThatConvertsToEqualValuesIsNoChange() {
        UpdatedValue<String> renamedCase = UpdatedValue.create("Sales", "SALES");
        assertTrue(renamedCase.isChanged());
        // Lower-casing makes both sides "sales", so the converted value reports no change even
        // though the original did.
        assertFalse(renamedCase.convert(String::toLowerCase).isChanged());
    }

    @Test
    void creationsAndRemovalsKeepTheirMissingSide() {
        // String::length would throw on null, so convert must leave the null side untouched; old 3
        // against new null still counts as a change.
        UpdatedValue<Integer> removed = UpdatedValue.<String>create("abc", null).convert(String::length);
        assertEquals(Integer.valueOf(3), removed.getOldValue());
        assertNull(removed.getNewValue());
        assertTrue(removed.isChanged());
    }
}
