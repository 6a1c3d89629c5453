/*
 * Lists the messaging cluster types, each carrying a display name used for lookup.
 */
package com.syratec.inf.interfaces;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public enum DsMessagingClusterType {
    KAFKA("Kafka");

    DsMessagingClusterType(String name) {
        this.name = name;
    }

    /**
     * Trims the input and compares it case-insensitively with each constant's display name, not
     * its enum name. Null or unmatched input returns null; for example, " kafka " gives KAFKA.
     */
    public static DsMessagingClusterType of(String type) {
        return Optional.ofNullable(type)
                       .map(StringUtils::trim)
                       .flatMap(t -> Arrays.stream(values())
                                           .filter(e -> e.name.equalsIgnoreCase(t))
                                           .findAny())
                       .orElse(null);
    }

    private final String name;

    public String getName() {
        return name;
    }

}
