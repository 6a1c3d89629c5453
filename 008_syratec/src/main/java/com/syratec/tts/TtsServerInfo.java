/*
 * Holds a TTS server's state and its usage per license type. Lombok's @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.syratec.tts;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class TtsServerInfo {
    private long id;
    private String address;
    private boolean started;
    private boolean filesEnabled;
    /**
     * Starts empty, so a new object reports no usage for any license type.
     */
    private Map<TtsLicenseType, UsageInfo> usage = new HashMap<TtsLicenseType, UsageInfo>();

    /** POJO class to represent usage data */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class UsageInfo {
        private long usage;
        private long capacity;
    }
}
