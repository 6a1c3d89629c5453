/*
 * Checks DigitBuffer's termination conditions. The result is a pair of digit count and reason, or
 * null when collection should go on.
 */
package com.syratec.telecom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syratec.util.Pair;

import org.junit.jupiter.api.Test;

class DigitBufferTest {

    @Test
    void termDigitEndsTheCollection() {
        DigitBuffer b = new DigitBuffer("t");
        b.append('1');
        // One digit that is not a terminator, with a maximum of 5, ends nothing.
        assertNull(b.checkTermCondOnLastDigit(5, new char[] {'#'}));
        b.append('#');
        Pair<Integer, Integer> term = b.checkTermCondOnLastDigit(5, new char[] {'#'});
        // The count is 2 because it includes the terminating '#' as well as the '1'.
        assertEquals(Integer.valueOf(2), term.first);
        assertEquals(Integer.valueOf(DigitBuffer.TERM_DIGIT), term.second);
    }

    @Test
    void bufferedDigitsReachTheMaximum() {
        DigitBuffer b = new DigitBuffer("t");
        for (char c : "1234".toCharArray()) {
            b.append(c);
        }
        // Four buffered digits against a maximum of 3 end the collection at exactly 3 digits.
        Pair<Integer, Integer> term = b.checkTermCond(3, null, false);
        assertEquals(Integer.valueOf(3), term.first);
        assertEquals(Integer.valueOf(DigitBuffer.MAX_DIGITS), term.second);
        // getAndCut takes the first three digits and leaves the extra "4" in the buffer.
        assertEquals("123", b.getAndCut(3));
        assertEquals("4", b.get());
    }

    @Test
    void clearingTheBufferEndsNothing() {
        DigitBuffer b = new DigitBuffer("t");
        b.append('#');
        // With the third argument true the buffer is emptied and null comes back, even though '#'
        // is both a terminator and the single allowed digit.
        assertNull(b.checkTermCond(1, new char[] {'#'}, true));
        assertEquals("", b.get());
    }
}
