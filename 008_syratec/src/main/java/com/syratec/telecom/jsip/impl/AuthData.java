package com.syratec.telecom.jsip.impl;

import java.io.Serializable;

/**
 * The credentials a channel answers digest challenges with, and the From identity it calls as.
 */
public class AuthData implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String login;
    public final String password;
    public final String fromUser;
    public final String fromDomain;

    public AuthData(String login, String password, String fromUser, String fromDomain) {
        this.login = login;
        this.password = password;
        this.fromUser = fromUser;
        this.fromDomain = fromDomain;
    }

    /** Credentials are usable when a login is set. */
    public boolean hasCredentials() {
        // Only the login is tested; an empty or null password still counts as credentials.
        return login != null && !login.isEmpty();
    }

    @Override
    public String toString() {
        // The password is kept out of the text.
        return "AuthData[" + login + ", " + fromUser + "@" + fromDomain + "]";
    }
}
