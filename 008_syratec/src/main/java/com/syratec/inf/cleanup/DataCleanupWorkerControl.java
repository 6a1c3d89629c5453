/*
 * Gives workers their settings and a stop flag.
 */
package com.syratec.inf.cleanup;

public interface DataCleanupWorkerControl {
    DomainCleanupSettings getSettings();
    boolean isStopRequested();
}
