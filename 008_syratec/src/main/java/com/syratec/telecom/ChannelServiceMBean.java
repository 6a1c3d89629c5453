/*
 * Management interface exposing a locator string, per-board channel counts and a board event hook.
 */
package com.syratec.telecom;

public interface ChannelServiceMBean {	
	public String getCSLocator();
	
	public int getNumChannels(Integer board);
	
	public void onBoardEvent(Integer boardId, CoreBoardEventListener.CoreBoardEventType eventType);
}
