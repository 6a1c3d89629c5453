package com.syratec.cc.conf.auth.oauth2;

/**
 * Where the client id and secret are sent when a token is requested.
 */
public enum CredentialsSupplyOption {
    /**
     * The client id and secret go in the token request's HTTP Authorization header.
     */
    INTO_HTTP_AUTH_HEADER,
    INTO_REQUEST_BODY
}
