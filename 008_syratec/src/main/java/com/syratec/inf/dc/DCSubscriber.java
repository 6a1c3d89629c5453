/*
 * Registers and removes DCListener callbacks under a Long id.
 */
package com.syratec.inf.dc;

public interface DCSubscriber {

	void addListener(Long id, DCListener dcListener);

	void removeListener(Long id, DCListener dcListener);
}
