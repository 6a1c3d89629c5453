package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * A user whose password expires soon, and when.
 */
public class UserExpirationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are final, so the info cannot change after construction.
     */
    private final long userId;
    private final long expirationTime;

    /**
     * @param expirationTime when the password expires, in milliseconds since the epoch
     */
    public UserExpirationInfo(long userId, long expirationTime) {
        this.userId = userId;
        this.expirationTime = expirationTime;
    }

    public long getUserId() {
        return userId;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    @Override
    public String toString() {
        // The time is printed as raw milliseconds.
        return "UserExpirationInfo[userId=" + userId + ", expirationTime=" + expirationTime + "]";
    }
}
