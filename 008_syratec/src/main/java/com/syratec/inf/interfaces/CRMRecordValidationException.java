package com.syratec.inf.interfaces;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

import java.util.HashMap;
import java.util.Map;

/**
 * Field values of a contact break the rules set for the fields; holds the failure of each field
 * by field id.
 */
public class CRMRecordValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Map<Long, ValidateException> validationExceptions;

    public CRMRecordValidationException() {
        // Starts with an empty, changeable map, to be filled by field id after construction.
        this(new HashMap<Long, ValidateException>());
    }

    public CRMRecordValidationException(Map<Long, ValidateException> validationExceptions) {
        super("CRM record validation failed");
        // The map is kept, not copied, so later changes show in getValidationExceptions and in the
        // message.
        this.validationExceptions = validationExceptions;
    }

    /**
     * The failures by field id (the map itself).
     */
    public Map<Long, ValidateException> getValidationExceptions() {
        return validationExceptions;
    }

    @Override
    public String getMessage() {
        // Built on each call, so failures added after construction appear.
        return super.getMessage() + ": " + validationExceptions;
    }
}
