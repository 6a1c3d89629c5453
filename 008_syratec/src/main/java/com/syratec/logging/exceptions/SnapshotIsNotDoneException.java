/*
 * Thrown by FieldBaseLogger.fixChange when this logger has no pending snapshot.
 */
package com.syratec.logging.exceptions;

public class SnapshotIsNotDoneException extends IllegalStateException {

    public SnapshotIsNotDoneException() {
        super("Snapshot has not been done");
    }

}
