package com.syratec.inf.maintenance;

/**
 *
 * Allows to specify how migration of a resource is processed.
 */
public enum ResourceMigrationMode {
    /** Do migration synchronously, block till done. */
    SYNC,
    /** Perform migration asynchronously. */
    ASYNC;  
}
