/*
 * Lifecycle contract with two no-argument calls, init and shutdown.
 */
package com.syratec.cc.workflow.impl.switchover.interfaces;

public interface AbstractController {
	void init();
	void shutdown();
}
