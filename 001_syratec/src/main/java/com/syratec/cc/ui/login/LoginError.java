package com.syratec.cc.ui.login;

/** The errors of a login that the login window tells the user with its own message. */
public enum LoginError {
    NO_USERNAME,
    NO_PASSWORD,
    /**
     * These are separate constants, so wrong and changed credentials each get their own message.
     */
    INCORRECT_CREDENTIALS,
    CREDENTIALS_CHANGED,
    EXPIRED_AUTOLOGIN,
    INCORRECT_STATION_ID,
    INCORRECT_AUTOLOGIN_STATION_ID,
    STATION_IS_IN_USE,
    EMBEDDED_SOFTPHONE_NOT_ALLOWED,
    ILLEGAL_ARCHITECTURE_FOR_SOFTPHONE,
    AMBIGUOUS_USERNAME,
    PROHIBITED_IP,
    USER_NOT_ACTIVE,
    NOT_ALLOWED_TO_USE
}
