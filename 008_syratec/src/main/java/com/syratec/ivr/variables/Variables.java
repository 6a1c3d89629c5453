package com.syratec.ivr.variables;

import com.syratec.inf.SecureValue;
import com.syratec.util.Logger;

import java.util.Map;

/**
 * The variables of one IVR run, by name.
 */
public interface Variables {

    /**
     * @return a copy of the variable's value, or null when it is NULL
     * @throws VariableException when there is no such variable
     */
    Value getValue(String varName) throws VariableException;

    Type getType(String varName) throws VariableException;

    /**
     * Assigns the value, converted to the variable's type; null makes the variable NULL.
     */
    void setValue(String varName, Value newValue) throws VariableException;

    /**
     * @return the values of the variables having any of the attribute bits, by name
     */
    Map<String, Value> getValues(int attributes);

    Variable getVariable(String name) throws VariableException;

    void setFromSecureValue(String varName, SecureValue newValue) throws VariableException;

    Logger getLogger();
}
