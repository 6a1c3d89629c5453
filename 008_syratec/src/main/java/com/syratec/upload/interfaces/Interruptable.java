/*
 * Declares one no-argument interrupt operation for implementers to supply.
 */
package com.syratec.upload.interfaces;

public interface Interruptable {
	void interrupt();
}
