/*
 * Holds database connection settings (hosts, TLS flag, timeouts, namespace, table prefix, record
 * and counter TTLs), with Lombok generating accessors, equals, hashCode and toString.
 */
package com.syratec.tts;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import lombok.Data;
import lombok.ToString;

@Data
public class TtsDBConnectionProperties {
    private Set<Host> hosts;
    private Boolean tlsEnabled;
    private int connectionTimeout;
    private int loginTimeout;
    private int readTimeout;
    private String namespace;
    private String tablePrefix;
    private Long recordTtl;
    private Long counterTtl;

    /**
     * Left out of toString and write-only for Jackson, so JSON input can set it but serialized
     * output omits it.
     */
    @ToString.Exclude
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String username;

    /**
     * Same treatment as username.
     */
    @ToString.Exclude
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String password;
 }
