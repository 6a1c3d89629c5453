package com.syratec.ivr.common;

/**
 * An error a script or a query response sets itself, with a code of the user range (0 to 599,
 * 0 being success).
 */
public class IvrModuleUserError implements IvrModuleError {

    /**
     * The range is inclusive at both ends: 599 is a user code, 600 is not, and -1 is not.
     */
    public static final int MIN_CODE = 0;
    public static final int MAX_CODE = 599;

    private final int errorCode;
    private final String description;

    public IvrModuleUserError(int errorCode) {
        this(errorCode, null);
    }

    public IvrModuleUserError(int errorCode, String description) {
        // The code is not checked against the range here; isErrorCode does that, and the
        // description may be null.
        this.errorCode = errorCode;
        this.description = description;
    }

    public static boolean isErrorCode(long code) {
        return code >= MIN_CODE && code <= MAX_CODE;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "IvrModuleUserError{code=" + errorCode + ", description=" + description + "}";
    }
}
