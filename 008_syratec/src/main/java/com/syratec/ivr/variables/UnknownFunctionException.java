package com.syratec.ivr.variables;

/**
 *  This class throw an exception in order to inform user about unknown functionality
 */
class UnknownFunctionException extends RuntimeException {
    UnknownFunctionException(String message) {
        super(message);
    }
}
