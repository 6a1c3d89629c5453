package com.syratec.logging.interfaces;

import com.syratec.logging.ObjectChangesCollector;

/**
 * Collects the changes of the objects that one audited transaction modifies, and logs them.
 */
public interface ITransactionChangesCollector {

	/**
	 * Adds one object's changes to those of the transaction.
	 */
	void addModifiedObject(ObjectChangesCollector objectChangesCollector);

	/**
	 * Logs the changes of all the objects added so far.
	 */
	void logChanges();
}
