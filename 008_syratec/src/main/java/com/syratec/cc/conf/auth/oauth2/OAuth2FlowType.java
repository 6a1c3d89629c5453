/*
 * The flow types an OAuth2Flow reports through getFlowType, which decides its implementation.
 */
package com.syratec.cc.conf.auth.oauth2;

public enum OAuth2FlowType {
    CLIENT_CREDENTIALS,
    RESOURCE_OWNER_PASSWORD_CREDENTIALS,
    JWT,
    JWT_KEYSTORE
}
