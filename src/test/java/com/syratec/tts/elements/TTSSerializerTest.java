/*
 * Checks that unmarshalling and then marshalling speech markup gives back the exact input,
 * including the single space between two variable elements in a sentence.
 */
package com.syratec.tts.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class TTSSerializerTest {

    @Test
    public void keepsSpaceBetweenVariablesOfSentence() throws Exception {
        String xml = "<speak><s><variable name=\"first\"/> <variable name=\"last\"/></s></speak>";
        TTSSerializer serializer = TTSSerializer.getInstance();
        assertEquals(xml, serializer.marshall(serializer.unmarshall(xml)));
    }
}
