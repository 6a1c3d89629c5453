/*
 * Enforces that each fixChanges follows exactly one doSnapshot on the same instance, and hands the
 * real work to the subclass hooks doObjectSnapshot and doFixObjectChanges.
 */
package com.syratec.logging.objectlogger;

import com.syratec.logging.exceptions.SnapshotIsAlreadyDoneException;
import com.syratec.logging.exceptions.SnapshotIsNotDoneException;
import com.syratec.logging.interfaces.ITransactionChangesCollector;

public abstract class ObjectChangesBaseLogger<T> implements ObjectChangesLogger<T> {

	private boolean isSnapshotDone = false;
	
	protected abstract void doObjectSnapshot(T objBeforeChange);
	
	protected abstract void doFixObjectChanges(T objAfterChange, ITransactionChangesCollector transaction);

	@Override
	public final void doSnapshot(T objBeforeChange) {
		if (isSnapshotDone)
			throw new SnapshotIsAlreadyDoneException();
		
		doObjectSnapshot(objBeforeChange);
		
		// Set only after the hook returns, so a snapshot that throws can be retried.
		isSnapshotDone = true;
	}
	
	@Override
	public final void fixChanges(T objAfterChange, ITransactionChangesCollector transaction) {
		if (!isSnapshotDone)
			throw new SnapshotIsNotDoneException();
		
		try {
			doFixObjectChanges(objAfterChange, transaction);
		} finally {
			// Cleared even on failure, so the instance can take a new snapshot after any fix
			// attempt.
			isSnapshotDone = false;
		}
	}
}
