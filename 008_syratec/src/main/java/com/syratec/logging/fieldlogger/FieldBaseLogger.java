/*
 * Drives one snapshot-then-fix cycle per field through a single boolean. Subclasses do the reading
 * and comparing. doSnapshot must come before fixChange, and each fixChange ends the cycle, so
 * every object change needs a fresh doSnapshot.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.ObjectChangesCollector;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.exceptions.SnapshotIsAlreadyDoneException;
import com.syratec.logging.exceptions.SnapshotIsNotDoneException;

public abstract class FieldBaseLogger<T> implements FieldLogger<T> {

    @Override
    public final void doSnapshot(T objBeforeChange) {
        if (isSnapshotDone)
            throw new SnapshotIsAlreadyDoneException();

        doFieldValueSnapshot(objBeforeChange);
        // The flag is set only after the subclass snapshot returns, so a snapshot that throws
        // still allows another doSnapshot.
        isSnapshotDone = true;
    }

    protected abstract void doFieldValueSnapshot(T objBeforeChange);

    @Override
    public final void fixChange(T objAfterChange, ObjectChangesCollector objectChangesCollector) {
        if (!isSnapshotDone)
            throw new SnapshotIsNotDoneException();

        // A null object is allowed before the change (subclasses treat it as having no value) but
        // not after it.
        if (objAfterChange == null)
            throw new NullArgumentException("objAfterChange");

        if (objectChangesCollector == null)
            throw new NullArgumentException("objectChangesCollector");

        try {
            fixFieldValueChange(objAfterChange, objectChangesCollector);
        }
        finally {
            // The flag is cleared in finally, so a failing subclass still lets the next doSnapshot
            // start a new cycle.
            isSnapshotDone = false;
        }
    }

    protected abstract void fixFieldValueChange(T objAfterChange, ObjectChangesCollector objectChangesCollector);

    private boolean isSnapshotDone = false;
}
