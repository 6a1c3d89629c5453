package com.syratec.cc.ui.login;

/**
 * How a session was created: a login by the user, an automatic login from the launch data, an
 * automatic reconnect with the saved data, or a login the user made again after a reconnect
 * needed the credentials.
 */
public enum LoginType {
    /**
     * Each value is either initial or a reconnect, never both; isInitialLogin and isReconnect both
     * give false for null.
     */
    LOGIN,
    AUTOLOGIN,
    AUTORECONNECT,
    RELOGIN;

    /** The first session of the application (not one made again after the connection was lost). */
    public static boolean isInitialLogin(LoginType type) {
        return type == LOGIN || type == AUTOLOGIN;
    }

    /** A session made again after the connection was lost. */
    public static boolean isReconnect(LoginType type) {
        return type == AUTORECONNECT || type == RELOGIN;
    }
}
