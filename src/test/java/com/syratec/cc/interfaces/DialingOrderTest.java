/*
 * Checks how a DialingOrder is picked from flag bits and how getNextNumberIndex walks the numbers.
 * Passing -1 asks for the first index, passing a returned index asks for the next, and a result of
 * -1 ends the walk.
 */
package com.syratec.cc.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.DialProfileAttributes.DialingOrder;

import org.junit.jupiter.api.Test;

class DialingOrderTest {

    @Test
    void walksTheNumbersInTheOrderOfTheFlags() {
        DialingOrder order = DialingOrder.getDialingOrder(3L << 26); // ALT1_ALT2_PRIMARY
        assertEquals(DialingOrder.ALT1_ALT2_PRIMARY, order);
        // From -1 this order gives index 1, then 2, then 0, then the end.
        assertEquals(1, order.getNextNumberIndex(-1));
        assertEquals(2, order.getNextNumberIndex(1));
        assertEquals(0, order.getNextNumberIndex(2));
        assertEquals(-1, order.getNextNumberIndex(0));
    }

    @Test
    void unknownIndexEndsTheWalk() {
        // Index 5 belongs to no number, so the walk stops rather than failing.
        assertEquals(-1, DialingOrder.PRIMARY_ALT1_ALT2.getNextNumberIndex(5));
    }

    @Test
    void flagsWithoutAKnownOrderDialInTurn() {
        // This bit pattern is expected to match no order, so getDialingOrder falls back to
        // PRIMARY_ALT1_ALT2, which dials indexes 0, 1 and 2 in turn.
        DialingOrder order = DialingOrder.getDialingOrder(7L << 26);
        assertEquals(DialingOrder.PRIMARY_ALT1_ALT2, order);
        assertEquals(0, order.getNextNumberIndex(-1));
        assertEquals(1, order.getNextNumberIndex(0));
        assertEquals(2, order.getNextNumberIndex(1));
        assertEquals(-1, order.getNextNumberIndex(2));
    }
}
