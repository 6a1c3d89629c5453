package com.syratec.telecom;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One step of a tone sequence: up to two frequencies (Hz; 0 for silence) played for a duration
 * (ms).
 */
public class Tone implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list is unmodifiable and shared, so every caller gets the same list and none can change
     * it.
     */
    private static final List<Tone> DEFAULT_RINGING = Collections.unmodifiableList(Arrays.asList(
            new Tone(440, 480, 2000), new Tone(0, 0, 4000)));

    public final int frequency1;
    public final int frequency2;
    public final int duration;

    public Tone(int frequency1, int frequency2, int duration) {
        this.frequency1 = frequency1;
        this.frequency2 = frequency2;
        this.duration = duration;
    }

    /** The North American ringback: 440+480 Hz for 2 s, then 4 s of silence. */
    public static List<Tone> getDefaultRingingTone() {
        return DEFAULT_RINGING;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tone)) {
            return false;
        }
        Tone t = (Tone) o;
        return t.frequency1 == frequency1 && t.frequency2 == frequency2 && t.duration == duration;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals. For 440, 480 and 2000: (440*31 + 480)*31
        // + 2000 = 439720.
        return (frequency1 * 31 + frequency2) * 31 + duration;
    }

    @Override
    public String toString() {
        // One frequency prints alone, as 440/2000. Two print joined, as 440+480/2000.
        return (frequency2 == 0 ? String.valueOf(frequency1) : frequency1 + "+" + frequency2) + "/" + duration;
    }
}
