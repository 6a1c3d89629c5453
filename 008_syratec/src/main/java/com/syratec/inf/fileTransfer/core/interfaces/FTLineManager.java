/*
 * Declares a TaskBufferListener that subscribes to FTTaskBuffer objects, takes an opening and a
 * closing strategy, and shuts down within a timeout given in milliseconds.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.interfaces.TaskBufferListener;

public interface FTLineManager extends TaskBufferListener {
	void addListener(FTTaskBuffer buffer);
	void removeListener(FTTaskBuffer buffer);

	enum StrategyOpen { Logarithmic, Static }
	enum StrategyClose { UnknownServer, WellKnownServer }

	FTLineManager.StrategyOpen setStategyOpen(FTLineManager.StrategyOpen strategyOpen);
	FTLineManager.StrategyClose setStategyClose(FTLineManager.StrategyClose strategyClose);
	
	boolean isObsolete();
	boolean shutdown(long timeoutInMilliseconds);
}
