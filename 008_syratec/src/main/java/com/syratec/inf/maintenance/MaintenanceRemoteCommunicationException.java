/*
 * Unchecked MaintenanceException subtype for remote communication failures; it adds no fields and
 * passes every constructor's arguments straight to the matching superclass form.
 */
package com.syratec.inf.maintenance;

public class MaintenanceRemoteCommunicationException extends MaintenanceException {
    private static final long serialVersionUID = 1L;

     public MaintenanceRemoteCommunicationException() {
    }

    public MaintenanceRemoteCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public MaintenanceRemoteCommunicationException(String message) {
        super(message);
    }

    public MaintenanceRemoteCommunicationException(Throwable cause) {
        super(cause);
    }

}
