/*
 * Tests JSipUtils header building and phone-number cleaning, the GenericHeader parser's reading of
 * value and parameters, and the mapping of SipEntityRole to and from its database value.
 */
package com.syratec.telecom.jsip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSipUtilsTest {

    @Test
    void headerValueRoundTripsThroughGenericHeader() throws Exception {
        // A LinkedHashMap keeps insertion order, which fixes the order of the parameters in the
        // expected header text.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("grp", "carrier1");
        params.put("ts", "ts-host");
        String value = JSipUtils.createHeaderValue("ITSP-call", params);
        // The parameters follow the value, each as ";name=value".
        assertEquals("ITSP-call;grp=carrier1;ts=ts-host", value);
        GenericHeader h = new GenericHeader("Five9-Info", value);
        assertEquals("ITSP-call", h.getValue());
        // The parameter name is found even with different case, and an absent one gives null.
        assertEquals("carrier1", h.getParameter("GRP"));
        assertNull(h.getParameter("dnis"));
    }

    @Test
    void parameterWithSeparatorIsRefused() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("grp", "a;b");
        // A ';' inside a parameter value would break the header's syntax, so building it is
        // refused.
        assertThrows(ParseException.class, () -> JSipUtils.createHeaderValue("x", params));
    }

    @Test
    void phoneNumberKeepsDigitsOnly() {
        // Only the digits are kept, and a value with none, such as "anonymous", gives null.
        assertEquals("14155550100", JSipUtils.toPhoneNumber("+1 (415) 555-0100"));
        assertNull(JSipUtils.toPhoneNumber("anonymous"));
    }

    @Test
    void rolesReadBackFromTheirDbValue() {
        for (SipEntityRole r : SipEntityRole.values()) {
            assertEquals(r, SipEntityRole.fromDBRole(r.getDBRole()));
        }
        // 99 matches no role, so the lookup fails instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> SipEntityRole.fromDBRole(99));
    }
}
