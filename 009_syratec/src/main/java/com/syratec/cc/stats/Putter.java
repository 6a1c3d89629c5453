/*
 * Sink that receives named values one at a time.
 */
package com.syratec.cc.stats;

public interface Putter {
	void put(String name, Object value);
}
