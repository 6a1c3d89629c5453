/*
 * Checks how CallProgressToneDescription parses steps separated by commas, each written as
 * frequencies joined by '+' and a '/' before the duration.
 */
package com.syratec.telecom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class CallProgressToneDescriptionTest {

    @Test
    void readsDualAndSingleFrequencySteps() {
        // Example: "440+480/2000" becomes Tone(440, 480, 2000), and the single frequency in
        // "0/4000" becomes Tone(0, 0, 4000).
        List<Tone> tones = new CallProgressToneDescription("440+480/2000, 0/4000", ToneType.RINGING).getTonesSequence();
        assertEquals(2, tones.size());
        assertEquals(new Tone(440, 480, 2000), tones.get(0));
        assertEquals(new Tone(0, 0, 4000), tones.get(1));
    }

    @Test
    void stepWithoutDurationIsRefused() {
        // Constructing the description does not parse it; the missing duration is only reported
        // when the sequence is requested.
        CallProgressToneDescription d = new CallProgressToneDescription("440+480", ToneType.RINGING);
        assertThrows(CallProgressToneDescriptionException.class, d::getTonesSequence);
    }
}
