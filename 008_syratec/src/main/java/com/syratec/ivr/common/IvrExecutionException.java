package com.syratec.ivr.common;

/**
 * A module failed with an IVR error; the engine leaves the module by its exceptional branch, or
 * by the named branch when one is given.
 */
public class IvrExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final IvrModuleError ivrModuleError;
    private final String branch;

    public IvrExecutionException(IvrModuleError ivrModuleError) {
        // The cast picks the String constructor, since a bare null would also match the Throwable
        // one.
        this(ivrModuleError, (String) null);
    }

    public IvrExecutionException(IvrModuleError ivrModuleError, String message) {
        // The cast picks the branch constructor over the one that takes a cause.
        this(ivrModuleError, message, (String) null);
    }

    /**
     * @param branch name of the module's branch to leave by
     */
    public IvrExecutionException(IvrModuleError ivrModuleError, String message, String branch) {
        // With no message, the text is "code: description", for example "610: No user input"; with
        // neither error nor message it is null.
        super(message != null ? message : describe(ivrModuleError));
        this.ivrModuleError = ivrModuleError;
        this.branch = branch;
    }

    public IvrExecutionException(IvrModuleError ivrModuleError, String message, Throwable cause) {
        super(message != null ? message : describe(ivrModuleError), cause);
        this.ivrModuleError = ivrModuleError;
        // The constructors that take a cause always leave by the exceptional branch.
        this.branch = null;
    }

    public IvrExecutionException(IvrModuleError ivrModuleError, Throwable cause) {
        super(describe(ivrModuleError), cause);
        this.ivrModuleError = ivrModuleError;
        this.branch = null;
    }

    private static String describe(IvrModuleError error) {
        return error == null ? null : error.getErrorCode() + ": " + error.getDescription();
    }

    public IvrModuleError getIvrModuleError() {
        return ivrModuleError;
    }

    /**
     * @return the name of the branch to leave by, or null for the exceptional branch
     */
    public String getBranch() {
        return branch;
    }
}
