/*
 * Immutable value, built through its Lombok builder, holding the ids that fill event headers;
 * hostname must not be null.
 */
package com.syratec.dataservices.common;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class EventHeaderInfo {

    private final long dataCenterId;

    private final @NonNull
    String hostname;

    private final long accountId;

    private final long tenantId;

    private final long domainId;
}
