package com.syratec.tts;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

// This enum defines license types supported by TTS server
// Names should match JMX-interface of MRCPv2 server
public enum TtsLicenseType {
    SPEACH_SYNTHESIS("TTS"),
    SPEACH_RECOGNITION("RECG"),
    SPEAK_TO_FILE("FILE");

    private final String jmxName;

    /**
     * Jackson writes the constant as its JMX name, for example "TTS", rather than the enum name.
     */
    @JsonValue
    public String getJmxName() {
        return jmxName;
    }

    public static TtsLicenseType fromJmxName(String name) {
        // Returns null when no constant has the given name, including a null name; callers must
        // check the result.
        return Arrays.stream(values()).filter(value -> value.jmxName.equals(name)).findAny().orElse(null);
    }

    TtsLicenseType(String jmxName) {
        this.jmxName = jmxName;
    }
}
