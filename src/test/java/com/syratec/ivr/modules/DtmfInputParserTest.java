/*
 * Checks that a keyed answer given as semicolon-separated name=value pairs is parsed into DTMF
 * mode, full confidence and each part, and that the input's secure flag carries over to those
 * parts.
 */
package com.syratec.ivr.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.speechreco.InputParser;

import org.junit.jupiter.api.Test;

class DtmfInputParserTest {

    @Test
    void keyedAnswerKeepsItsPartsAndSecrecy() {
        DtmfInputParser parser = DtmfInputParser.parse(SecureValue.create(true, "SWI_literal=12*50;MEANING=12.50"));
        assertEquals(InputParser.InputMode.DTMF, parser.getInputMode());
        assertEquals(100, parser.getConfidence());
        assertEquals("12*50", SecureValue.extract(parser.getSWI_literal()));
        assertEquals("12.50", SecureValue.extract(parser.getMeaning()));
        assertTrue(parser.getMeaning().isSecure());
        // Although the confidence is 100, it is not exposed as a return value under this name.
        assertNull(parser.getReturnValue("Confidence Level"));
    }
}
