/*
 * Declares a visitor with one callback per value state: available, busy or unregistered.
 */
package com.syratec.inf.maintenance.pool;

public interface StorageVisitor<TValue> {

	public void visitAvailable(TValue value);

	public void visitBusy(TValue value);

	public void visitUnregistered(TValue value);
}
