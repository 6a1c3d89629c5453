/*
 * Accepts FTDBRequest objects, each with a reason text, and reports shutdown.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

public interface FTDBRequestManager {
	void addDBRequest(FTDBRequest request, String reason);
	boolean isShutdown();
}
