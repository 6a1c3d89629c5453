/*
 * Maps a login error to the localized text the login window shows. It is a pure lookup with no
 * state, and draws on two string tables: the common messages and the XStrings set. An error value
 * without its own case reaches the default branch and throws, so no error ends up with an empty
 * message.
 */
package com.syratec.cc.ui.login;

import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.xfiles.XStrings;

/** The message the login window shows for a login error. */
public final class MessagesUtil {

    private MessagesUtil() {
    }

    /**
     * A null error makes the switch throw NullPointerException before any case is tried.
     */
    public static String getMessage(LoginError error) {
        switch (error) {
            case NO_USERNAME:
                return Messages.ERR_NO_USERNAME_PROVIDED;
            case NO_PASSWORD:
                return Messages.ERR_NO_PASSWORD_PROVIDED;
            case INCORRECT_CREDENTIALS:
                return XStrings.ERR_INCORRECT_CREDENTIALS;
            case CREDENTIALS_CHANGED:
                return Messages.WARN_CREDENTIALS_CHANGED;
            case EXPIRED_AUTOLOGIN:
                return Messages.ERR_EXPIRED_AUTOLOGIN;
            case INCORRECT_STATION_ID:
                return Messages.ERR_INCORRECT_STATION_ID;
            case INCORRECT_AUTOLOGIN_STATION_ID:
                return Messages.ERR_INCORRECT_STATION_ID_FOR_AUTOLOGIN;
            case STATION_IS_IN_USE:
                return Messages.ERR_STATION_ID_IN_USE;
            case EMBEDDED_SOFTPHONE_NOT_ALLOWED:
                return Messages.ERR_SOFTPHONE_STATION_DISABLED;
            case ILLEGAL_ARCHITECTURE_FOR_SOFTPHONE:
                return Messages.ERR_ILLEGAL_STATION_TYPE_FOR_64;
            case AMBIGUOUS_USERNAME:
                return Messages.ERR_AMBIGUOUS_USERNAME_PROVIDED;
            case PROHIBITED_IP:
                return Messages.ERR_PROHIBITED_IP;
            case USER_NOT_ACTIVE:
                return XStrings.ERR_USER_ACCOUNT_INACTIVE;
            case NOT_ALLOWED_TO_USE:
                return XStrings.WARN_NOT_ALLOWED_TO_RUN_APP;
            // Reached by any enum value not listed above, so a new LoginError constant needs a
            // case here, or showing it will throw IllegalArgumentException.
            default:
                throw new IllegalArgumentException("unknown login error: " + error);
        }
    }
}
