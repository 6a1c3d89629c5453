/*
 * Immutable holder of a domain's cloud connection settings; because the all-args constructor is
 * package-private, other code builds instances through the Lombok builder and uses toBuilder for
 * modified copies.
 */
package com.syratec.cc.interfaces;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@SuppressWarnings("ALL")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(toBuilder = true)
@Getter
@ToString
public final class DomainCloudEnv {
    private final String cloudAuthHost;
    private final String serviceBaseHost;
    private final String clientId;
    /**
     * Excluded from the generated toString so the secret does not appear in string output.
     */
    @ToString.Exclude
    private final String clientSecret;
    private final long cloudEnvId;
    private final long cloudClientId;
}
