package com.syratec.telecom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A call progress tone of a country, written as comma separated steps "f1[+f2]/duration", e.g.
 * "440+480/2000,0/4000" (2 s of 440+480 Hz, then 4 s of silence). The steps are read when the
 * description or the tone sequence is first asked for.
 */
public class CallProgressToneDescription {

    private final String description;
    private final ToneType type;
    /**
     * Read lazily; two threads may both parse, each getting an equal list, and the last write
     * stays.
     */
    private volatile List<Tone> tones;

    public CallProgressToneDescription(String description, ToneType type) {
        this.description = description;
        this.type = type;
    }

    public ToneType getType() {
        return type;
    }

    /**
     * The description, checked.
     *
     * @throws CallProgressToneDescriptionException when a step cannot be read
     */
    public String getTonesDescription() {
        // Parsed only to check; throws for a description that cannot be read.
        getTonesSequence();
        return description;
    }

    /**
     * @throws CallProgressToneDescriptionException when a step cannot be read
     */
    public List<Tone> getTonesSequence() {
        List<Tone> t = tones;
        if (t == null) {
            t = Collections.unmodifiableList(parse(description));
            tones = t;
        }
        return t;
    }

    static List<Tone> parse(String description) {
        if (description == null || description.trim().isEmpty()) {
            throw new CallProgressToneDescriptionException("Empty tone description");
        }
        List<Tone> result = new ArrayList<Tone>();
        // split drops trailing empty strings, so a trailing comma passes; an empty step elsewhere
        // has no '/' and fails.
        for (String step : description.split(",")) {
            String s = step.trim();
            int slash = s.indexOf('/');
            if (slash < 0) {
                throw new CallProgressToneDescriptionException("No duration in tone step '" + s + "' of " + description);
            }
            String freqs = s.substring(0, slash);
            int plus = freqs.indexOf('+');
            try {
                int f1 = Integer.parseInt((plus < 0 ? freqs : freqs.substring(0, plus)).trim());
                // One frequency gives f2 = 0: "0/4000" becomes Tone(0, 0, 4000), 4 s of silence.
                int f2 = plus < 0 ? 0 : Integer.parseInt(freqs.substring(plus + 1).trim());
                int duration = Integer.parseInt(s.substring(slash + 1).trim());
                // Frequency 0 is allowed for silence; every step must last more than 0.
                if (f1 < 0 || f2 < 0 || duration <= 0) {
                    throw new CallProgressToneDescriptionException("Wrong tone step '" + s + "' of " + description);
                }
                result.add(new Tone(f1, f2, duration));
            } catch (NumberFormatException e) {
                throw new CallProgressToneDescriptionException("Wrong tone step '" + s + "' of " + description, e);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return type + ":" + description;
    }
}
