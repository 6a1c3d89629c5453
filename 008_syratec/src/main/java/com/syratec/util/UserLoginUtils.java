/*
 * Turns a login error stored on UserLoginException into the exception type the login caller
 * declares, then clears the stored error. When an error is stored, every path through the switch
 * ends by throwing, so a normal return means no error was pending.
 */
package com.syratec.util;

import com.syratec.auth.UserLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.inf.interfaces.PwdExpairedException;

public class UserLoginUtils {
    private static final org.jboss.logging.Logger log = org.jboss.logging.Logger.getLogger(UserLoginUtils.class);

    public static void throwLoginErrorIfExists() throws ServerLoginException, InternalErrorException {
        UserLoginException exception = UserLoginException.getCurrent();
        if (exception != null) {
            try {
                UserLoginException.ErrorCode errorCode = exception.getErrorCode();
                log.tracef("User login exception: %s, errorCode: %s", exception, errorCode);
                // A null error code would make this switch throw NullPointerException; the finally
                // block still clears the stored error.
                switch (errorCode) {
                    case INTERNAL_ERROR:
                        throw new InternalErrorException(exception.getMessage(), exception.getCause());

                    case NO_USERNAME:
                        throw new InvalidAccountException("No username provided.", 2);
                    case NO_PASSWORD:
                        throw new InvalidAccountException("No password provided.", 4);

                    // Locked-out, inactive, expired and wrong-credential errors all share one
                    // incorrect-credentials exception, so the caller cannot tell these cases
                    // apart.
                    case USER_LOCKEDOUT:
                    case USER_INACTIVE:
                    case USER_EXPIRED:
                    case INCORRECT_CREDENTIALS:
                        throw InvalidAccountException.forIncorrectCredentials();
                    case ACCOUNT_DISABLED:
                        throw new InvalidAccountException("This domain is not currently active.", 21);
                    case PASSWORD_EXPIRED:
                        throw new PwdExpairedException();

                    default:
                        throw new InvalidAccountException("Access is forbidden.", 33);
                }
            } finally {
                // Clearing in finally runs whether or not a mapped exception is thrown, so the
                // same error is not kept for a later call.
                UserLoginException.setCurrent(null);
            }
        }
    }
}
