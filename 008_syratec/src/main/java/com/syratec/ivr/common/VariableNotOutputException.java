package com.syratec.ivr.common;

/**
 * Foreign script argument problem: the called script's variable is not output.
 */
public class VariableNotOutputException extends ArgumentMismatchException {

    private static final long serialVersionUID = 1L;

    public VariableNotOutputException(String variableName, String moduleName, String calledScriptName) {
        // Only the phrase is built here; the variable and script names go to the base class.
        super("is not an output variable of the called script", variableName, moduleName, calledScriptName);
    }
}
