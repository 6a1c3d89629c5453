package com.syratec.ivr.common;

/**
 * An error a module ends with: its code (put in the error code variable) and description.
 */
public interface IvrModuleError {

    /**
     * System codes are 601 and above, user codes 0 to 599; 0 means success.
     */
    int getErrorCode();

    String getDescription();
}
