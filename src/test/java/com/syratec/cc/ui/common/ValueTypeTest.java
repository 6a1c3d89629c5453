/*
 * Checks how value types order values and how the percent visitor turns a part and a total into a
 * share.
 */
package com.syratec.cc.ui.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.util.Pair;

import org.junit.jupiter.api.Test;

class ValueTypeTest {

    @Test
    void containerMatchesHeldTextAndNullsComeFirst() {
        // The container type treats a first text that holds the second as equal, while the plain
        // text type does not.
        assertEquals(0, ValueType.TEXT_CONTAINER.compare("John Smith", "Smith"));
        assertTrue(ValueType.TEXT_CONTAINER.compare("John Smith", "Brown") != 0);
        assertTrue(ValueType.TEXT.compare("John Smith", "Smith") != 0);
        // A null value sorts before any number.
        assertTrue(ValueType.LONG.compare(null, 5L) < 0);
        // Pairs with equal first elements are ordered by their second, 1 before 2.
        assertTrue(ValueType.PAIR_LONG_LONG.compare(Pair.make(3L, 1L), Pair.make(3L, 2L)) < 0);
    }

    @Test
    void shareOfZeroTotalIsZero() {
        // A total of zero gives 0.0 instead of dividing by zero.
        ValueToPercentVisitor share = new ValueToPercentVisitor(5L, 0L);
        ValueType.LONG.visit(share);
        assertEquals(0.0, share.getResult());
        // 1 of 4 gives 0.25, so the result is a fraction of one, not a percent.
        share = new ValueToPercentVisitor(1L, 4L);
        ValueType.TIME.visit(share);
        assertEquals(0.25, share.getResult());
    }
}
