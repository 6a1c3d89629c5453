/*
 * Login failure that carries an ErrorCode classifying the reason. It also has a per-thread slot
 * holding the last exception stored on that thread, which UserExistsLoginModule fills before
 * rethrowing.
 */
package com.syratec.auth;

import javax.security.auth.login.LoginException;

public class UserLoginException extends LoginException {

    private ErrorCode errorCode;

    public static enum ErrorCode {
        INTERNAL_ERROR,
        NO_USERNAME,
        NO_PASSWORD,
        ACCESS_FORBIDDEN,
        ACCOUNT_DISABLED,
        USER_INACTIVE,
        USER_LOCKEDOUT, // Too many failed sign-in attempts
        USER_EXPIRED, // User's account is expired
        PASSWORD_EXPIRED, // Password expired
        INCORRECT_CREDENTIALS
    }

    static final ThreadLocal<UserLoginException> current = new ThreadLocal<>();

    /**
     * Returns null on a thread where setCurrent was never called, and keeps the value until
     * setCurrent is called again.
     */
    public static UserLoginException getCurrent() {
        return current.get();
    }

    public static void setCurrent(UserLoginException e) {
        current.set(e);
    }

    public UserLoginException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * LoginException has no constructor that takes a cause, so the cause is attached with
     * initCause.
     */
    public UserLoginException(String message, ErrorCode errorCode, Throwable e) {
        super(message);
        this.errorCode = errorCode;
        initCause(e);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public static UserLoginException forIncorrectCredentials() {
        return new UserLoginException("The user name/password supplied could not be found", ErrorCode.INCORRECT_CREDENTIALS);
    }

}
