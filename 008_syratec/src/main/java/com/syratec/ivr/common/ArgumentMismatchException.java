/*
 * Exception that records the variable, the calling module and the called script of an argument
 * mismatch, and builds its message from the three.
 */
package com.syratec.ivr.common;

/**
 * A foreign script module passes a variable that does not fit the called script's variable.
 */
public class ArgumentMismatchException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String variableName;
    private final String moduleName;
    private final String calledScriptName;

    /**
     * Protected, so only this package or subclasses create it; the message reads "Module M calling
     * script S: variable v " followed by the given reason.
     */
    protected ArgumentMismatchException(String message, String variableName, String moduleName, String calledScriptName) {
        super("Module " + moduleName + " calling script " + calledScriptName + ": variable " + variableName + " "
                + message);
        this.variableName = variableName;
        this.moduleName = moduleName;
        this.calledScriptName = calledScriptName;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getCalledScriptName() {
        return calledScriptName;
    }
}
