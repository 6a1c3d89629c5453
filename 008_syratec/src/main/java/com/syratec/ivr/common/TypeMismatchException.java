package com.syratec.ivr.common;

import com.syratec.ivr.variables.Type;

/**
 * Foreign script argument problem: the passed value's type differs from the called script's
 * variable type.
 */
public class TypeMismatchException extends ArgumentMismatchException {

    private static final long serialVersionUID = 1L;

    private final Type passedType;

    public TypeMismatchException(String variableName, String moduleName, String calledScriptName, Type passedType) {
        // Only the phrase is built here; the names go to the base class as separate arguments.
        super("has another type than the passed " + passedType, variableName, moduleName, calledScriptName);
        this.passedType = passedType;
    }

    /**
     * Kept so callers can report the type without parsing the message.
     */
    public Type getPassedType() {
        return passedType;
    }
}
