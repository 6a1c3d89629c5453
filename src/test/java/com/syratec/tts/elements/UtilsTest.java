/*
 * Checks that a duration variable rendered with format hm pads its minutes to two digits. A
 * TimeValue built from 1 and 5 must show as 1:05 in the SSML that elementToXml produces for the
 * variable element.
 */
package com.syratec.tts.elements;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.impl.VariablesImpl;

import java.util.Collections;

import org.junit.jupiter.api.Test;

public class UtilsTest {

    @Test
    public void padsMinutesOfHourMinuteDuration() throws Exception {
        Element speech = Utils.xmlToElement(
                "<speak><s><variable name=\"wait\" interpret-as=\"duration\" format=\"hm\"/></s></speak>");
        VariablesImpl vars = new VariablesImpl(Collections.singletonList(
                new Variable("wait", null, new TimeValue(false, 1, 5), 0)));
        // SecureValue.extract unwraps the result of elementToXml into the plain string checked
        // below.
        String ssml = SecureValue.extract(Utils.elementToXml(speech, vars, null, null,
                Collections.emptyMap()));
        assertTrue(ssml.contains("1:05"), ssml);
    }
}
