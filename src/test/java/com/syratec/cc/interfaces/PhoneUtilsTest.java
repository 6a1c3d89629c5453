/*
 * Exercises phone number handling under two formats: the default one, which these tests treat as
 * the North American plan with 011 as its international prefix, and a UK-style one. Numbers are
 * validated, stripped of punctuation, and moved between "+" E.164 form and local dialed form. The
 * tests also check toll-free ANI detection, and that extensions are digits within length bounds.
 */
package com.syratec.cc.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

class PhoneUtilsTest {

    /**
     * As the conversions below show, the three strings act as country code 44, international
     * prefix 00 and trunk prefix 0.
     */
    private static final PhoneUtils.NumberFormat UK =
            new PhoneUtils.NumberFormat(true, "44", "00", "0", true);

    @Test
    void northAmericanNumbersAreCheckedByTheNumberingPlan() {
        PhoneUtils.NumberFormat nf = PhoneUtils.DEFAULT_FORMAT;
        // Ten digits, the same ten digits after a leading 1, and an 011 international number are
        // all accepted.
        assertTrue(PhoneUtils.Dnis.isValid("2125551234", nf));
        assertTrue(PhoneUtils.Dnis.isValid("12125551234", nf));
        assertTrue(PhoneUtils.Dnis.isValid("011441632960123", nf));
        // area code and exchange code must not start with 0 or 1
        assertFalse(PhoneUtils.Dnis.isValid("1125551234", nf));
        assertFalse(PhoneUtils.Dnis.isValid("2121551234", nf));
        // Spaces and punctuation are stripped before the digits are checked. Seven digits lack an
        // area code, so both Dnis and Ani return null instead of throwing.
        assertEquals("2125551234", PhoneUtils.Dnis.filterAndCheck("(212) 555-1234", nf));
        assertNull(PhoneUtils.Dnis.filterAndCheck("555-1234", nf));
        assertNull(PhoneUtils.Ani.filterAndCheck("555-1234", nf));
    }

    @Test
    void plusNumbersBecomeDialedForm() {
        // A +1 number loses its country code; any other country gets the 011 prefix, so +44...
        // becomes 01144....
        assertEquals("2125551234", PhoneUtils.transformPlusToFixed("+1 212 555 1234"));
        assertEquals("011441632960123", PhoneUtils.transformPlusToFixed("+441632960123"));
        assertTrue(PhoneUtils.Dnis.isNANNumberPrefixedBy1("12125551234"));
        assertEquals("2125551234", PhoneUtils.Dnis.remove1FromNANumber("12125551234"));
    }

    @Test
    void localNumbersConvertToE164AndBack() {
        // The trunk 0 is replaced by +44; a number dialed with 00 keeps its own country code, so
        // 00 1 212... becomes +1212....
        assertEquals("+441632960123", PhoneUtils.localizedToE164("01632 960123", UK));
        assertEquals("+12125551234", PhoneUtils.localizedToE164("00 1 212 555 1234", UK));
        // Going back to local form, the home country gets the trunk 0 and any other country gets
        // the 00 prefix.
        assertEquals("01632960123", PhoneUtils.e164ToLocalizedTry("+441632960123", UK));
        assertEquals("0012125551234", PhoneUtils.e164ToLocalizedTry("+12125551234", UK));
        // not an E.164 format: numbers stay as they are
        assertEquals("2125551234", PhoneUtils.localizedToE164Try("2125551234", PhoneUtils.DEFAULT_FORMAT));
    }

    @Test
    void tollFreeAniIsRecognized() {
        // Detection works on both the dashed form and the +1 form.
        assertTrue(PhoneUtils.Ani.isTollFree("1-800-555-1234", PhoneUtils.DEFAULT_FORMAT));
        assertTrue(PhoneUtils.Ani.isTollFree("+18885551234", PhoneUtils.DEFAULT_FORMAT));
        assertFalse(PhoneUtils.Ani.isTollFree("2125551234", PhoneUtils.DEFAULT_FORMAT));
    }

    @Test
    void extensionIsDigitsWithinTheLengths() throws Exception {
        PhoneUtils.checkExtension("1234", 4, 4);
        // Each failure carries the value that broke the rule: the extension itself, or the bound
        // it fell outside. Here 3 digits fall below a minimum of 4, and 7 exceed a maximum of 6.
        assertEquals("12a4", assertThrows(ExtensionIncorrectFormatException.class,
                () -> PhoneUtils.checkExtension("12a4", 4, 4)).getExtension());
        assertEquals(4, assertThrows(ExtensionLengthTooSmallException.class,
                () -> PhoneUtils.checkExtension("123", 4, 6)).getMinLength());
        assertEquals(6, assertThrows(ExtensionLengthTooLargeException.class,
                () -> PhoneUtils.checkExtension("1234567", 4, 6)).getMaxLength());
    }
}
