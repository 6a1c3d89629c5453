package com.syratec.inf.interfaces;

/**
 * A maintenance group could not be created.
 */
public class MaintenanceGroupCreateException extends Exception {

    private static final long serialVersionUID = 1L;

    public MaintenanceGroupCreateException(String msg, MaintenanceGroupException cause) {
        super(msg, cause);
    }

    /** The problems that prevented the creation. */
    @Override
    public synchronized MaintenanceGroupException getCause() {
        // The cast always holds, as the constructor accepts only a MaintenanceGroupException; null
        // when it was given null.
        return (MaintenanceGroupException) super.getCause();
    }
}
