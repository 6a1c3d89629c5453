/*
 * Declares separate maxima and counts for simple and privileged connections, an FTAssistant getter
 * and setter, and start and stop; start may throw IllegalStateException.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

public interface FTConnectionsManager
{
	public void setSimpleMaximum(int maxSimple);

	public int getSimpleMaximum();

	public int getSimpleCount();

	public void setPriviledgedMaximum(int maxPriviledged);
	
	public int getPriviledgedMaximum();
	
	public int getPriviledgedCount();

	public FTAssistant getAssistant();
	public void setAssistant(FTAssistant assistant);
	
	public void start() throws IllegalStateException;
	public void stop();
}
