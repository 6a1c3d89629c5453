package com.syratec.ivr.common;

/**
 * Foreign script argument problem: the variable is missing in one of the scripts.
 */
public class VariableAbsentException extends ArgumentMismatchException {

    private static final long serialVersionUID = 1L;

    public VariableAbsentException(String variableName, String moduleName, String calledScriptName) {
        // The same phrase is used whichever of the two scripts lacks the variable.
        super("does not exist", variableName, moduleName, calledScriptName);
    }
}
