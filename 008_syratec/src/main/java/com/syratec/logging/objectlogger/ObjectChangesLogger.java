/*
 * Two-step contract: record an object's state before a change, then report the differences to a
 * collector.
 */
package com.syratec.logging.objectlogger;

import com.syratec.logging.interfaces.ITransactionChangesCollector;

public interface ObjectChangesLogger<T> {
 
	public void doSnapshot(T objBeforeChange);
	public void fixChanges(T objAfterChange, ITransactionChangesCollector collector);
}
