package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.IvrModuleError;

/**
 * A web query of a Query module failed; the module ends with the given error.
 */
public class QueryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The error the module ends with. It is fixed when the exception is made.
     */
    private final IvrModuleError ivrModuleError;

    public QueryException(String message, IvrModuleError ivrModuleError) {
        super(message);
        this.ivrModuleError = ivrModuleError;
    }

    public QueryException(String message, IvrModuleError ivrModuleError, Throwable cause) {
        super(message, cause);
        this.ivrModuleError = ivrModuleError;
    }

    public IvrModuleError getIvrModuleError() {
        return ivrModuleError;
    }
}
