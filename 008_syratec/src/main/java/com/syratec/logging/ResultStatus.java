/*
 * Maps each result status to an integer database code and a display name; findByDBValue reverses
 * the code mapping.
 */
package com.syratec.logging;

import com.syratec.inf.interfaces.NamedObject;
import com.syratec.logging.exceptions.InvalidResultStatusDBValueException;

public enum ResultStatus implements NamedObject {
            
    SUCCESS(0, "Success"),
    FAILURE(1, "Failure"),
    UNKNOWN(2, "Unknown");
    
    private final int dbValue;
    private final String name;
    
    private ResultStatus(int dbValue, String name) {
        this.dbValue = dbValue;
        this.name = name;
    }
    
    public int getDbValue() {
        return this.dbValue;
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    /**
     * Searches all constants in declaration order; a code matching none, for example 3, throws
     * InvalidResultStatusDBValueException rather than returning null.
     */
    public static ResultStatus findByDBValue(int dbValue) throws InvalidResultStatusDBValueException {
        for(ResultStatus resultStatus: ResultStatus.values()) {
            if (resultStatus.getDbValue() == dbValue) {
                return resultStatus;
            }
        }
        
        throw new InvalidResultStatusDBValueException(dbValue);
    }
    
}
