package com.syratec.inf.interfaces;

/**
 * The blacklist of passwords of the domain already holds as many values of the kind as allowed.
 */
public class PasswordBlacklistSizeLimitException extends PasswordBlacklistException {

    private static final long serialVersionUID = 1L;

    private final int sizeLimit;

    public PasswordBlacklistSizeLimitException(String msg, int sizeLimit, BlacklistedPasswordValue origin) {
        // The reason is always SIZE_LIMIT; sizeLimit keeps the bound that was reached, and origin
        // is passed on as given.
        super(msg, Reason.SIZE_LIMIT, origin);
        this.sizeLimit = sizeLimit;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }
}
