package com.syratec.auth;

import org.apache.catalina.authenticator.BasicAuthenticator;

/**
 * Basic authenticator that decodes the user name and password of the Authorization header as
 * UTF-8 (the container's default is ISO-8859-1), so non-Latin credentials can sign in.
 */
public class BasicUtf8Authenticator extends BasicAuthenticator {

    public BasicUtf8Authenticator() {
        // Makes the Basic header decode credentials as UTF-8 instead of ISO-8859-1.
        setCharset("UTF-8");
    }
}
