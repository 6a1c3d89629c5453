/*
 * Mutable client-credentials settings, filled through setters or the Lombok builder; toBuilder
 * copies an instance into a new builder, and toString leaves out the secret.
 */
package com.syratec.cc.conf.auth.oauth2;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Configuration for client credentials flow.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = {"clientSecret"})
public class ClientCredentialsFlow implements OAuth2Flow {

    private static final long serialVersionUID = 7263341879497515735L;

    private String clientId;

    private String clientSecret;

    private String authUrl;

    private String scope;

    private CredentialsSupplyOption credentialsSupplyOption;

    // Because this final field is initialized here, Lombok makes no setter or constructor argument
    // for it, so each instance reports CLIENT_CREDENTIALS.
    private final OAuth2FlowType flowType = OAuth2FlowType.CLIENT_CREDENTIALS;
}
