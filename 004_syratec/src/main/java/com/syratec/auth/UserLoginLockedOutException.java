/*
 * Lockout failure that always carries USER_LOCKEDOUT and records the failed login count and the
 * lockout limit, both as supplied by the caller.
 */
package com.syratec.auth;

public class UserLoginLockedOutException extends UserLoginException {

    private final int failedLoginCount;

    private final int lockoutLimit;

    public UserLoginLockedOutException(String message, int failedLoginCount, int lockoutLimit) {
        super(message, ErrorCode.USER_LOCKEDOUT);
        this.failedLoginCount = failedLoginCount;
        this.lockoutLimit = lockoutLimit;
    }

    public int getFailedLoginCount() {
        return failedLoginCount;
    }

    public int getLockoutLimit() {
        return lockoutLimit;
    }
}
