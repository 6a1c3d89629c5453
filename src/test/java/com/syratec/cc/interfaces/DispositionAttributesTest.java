/*
 * Checks that disposition types and DNC parameters are each decoded from their own bits of one
 * flags value, ignoring any other set bits. An empty field reads as FINAL or
 * PUT_ACTIVE_NUMBER_TO_DNC respectively. A field with all its bits set reads as null.
 */
package com.syratec.cc.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class DispositionAttributesTest {

    @Test
    void typeIsReadFromTheTypeBitsOnly() {
        // The test expects these bits to lie outside the type field; they must not change what
        // getDispositionType returns.
        long timerAndOtherBits = 0x2000000L | 0x8000000L | (1L << 34);
        assertEquals(DispositionAttributes.DispositionType.REDIAL, DispositionAttributes.DispositionType
                .getDispositionType(DispositionAttributes.DispositionType.REDIAL.getBitMask() | timerAndOtherBits));
        // a final disposition sets no type bit, which the reset of finished records relies on
        assertEquals(0L, DispositionAttributes.DispositionType.FINAL.getBitMask() & DispositionAttributes.DispositionType.MASK);
        // With no type bit set, the type reads as FINAL rather than null.
        assertEquals(DispositionAttributes.DispositionType.FINAL,
                DispositionAttributes.DispositionType.getDispositionType(timerAndOtherBits));
        // All type bits set at once match no single type, so the result is null.
        assertNull(DispositionAttributes.DispositionType.getDispositionType(DispositionAttributes.DispositionType.MASK));
    }

    @Test
    void dncParametersAreReadFromTheirOwnBits() {
        // Combines a type field and a parameter field in one value; each getter must pick out only
        // its own field.
        long flags = DispositionAttributes.DispositionType.DNC.getBitMask()
                | DispositionAttributes.DNCParameters.PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD.getBitMask();
        assertEquals(DispositionAttributes.DNCParameters.PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD,
                DispositionAttributes.DNCParameters.getDNCParameters(flags));
        // DNC with no parameter bits set reads as PUT_ACTIVE_NUMBER_TO_DNC.
        assertEquals(DispositionAttributes.DNCParameters.PUT_ACTIVE_NUMBER_TO_DNC,
                DispositionAttributes.DNCParameters.getDNCParameters(DispositionAttributes.DispositionType.DNC.getBitMask()));
        // All parameter bits set at once match no single parameter value.
        assertNull(DispositionAttributes.DNCParameters.getDNCParameters(DispositionAttributes.DNCParameters.MASK));
    }
}
