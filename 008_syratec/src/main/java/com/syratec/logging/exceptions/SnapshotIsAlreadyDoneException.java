/*
 * Thrown by FieldBaseLogger.doSnapshot when a snapshot is taken again before fixChange has
 * consumed the pending one.
 */
package com.syratec.logging.exceptions;

public class SnapshotIsAlreadyDoneException extends IllegalStateException {

    public SnapshotIsAlreadyDoneException() {
        super("Snapshot has been already done - can't be done twice");
    }

}
