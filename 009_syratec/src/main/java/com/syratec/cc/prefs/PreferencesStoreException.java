package com.syratec.cc.prefs;

/**
 *  Class provides possibility to wrap prefs-lib-specific exceptions.
 */
public class PreferencesStoreException extends Exception {
    /**
     * This is fixed so the serialized form stays compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 4888496666612595434L;
    
    /**
     *  Constructs new PreferencesStoreException from another exception.
     *  @param cause    exception to be wrapped
     */
    public PreferencesStoreException(Throwable cause) {
        super(cause);
    }
}
