/*
 * Immutable pair of connector id and subscription text; Lombok @Data supplies the constructor,
 * getters, equals, hashCode and toString.
 */
package com.syratec.cc.interfaces;

import lombok.Data;

@Data
public class ConnectorSubscriptionValue {
    private final Long connectorId;
    private final String subscription;
}
