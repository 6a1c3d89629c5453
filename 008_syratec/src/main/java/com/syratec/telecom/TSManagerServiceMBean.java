/*
 * Management operations on telephony boards: schedule a restart for switch-over, restart, start,
 * shut down with a timeout, and request status delivered to a callback URL. Each can fail with
 * TSMException.
 */
package com.syratec.telecom;

import com.syratec.inf.interfaces.TSMException;

public interface TSManagerServiceMBean 
{
	public void scheduleRestartForSwitchOver(String boardName, int timeout) throws TSMException;

	public void restartBoard( String managerName, int timeout ) throws TSMException;
	
	public void startBoard( String boardName ) throws TSMException;
	
	public void shutdownBoard( String boardName, int timeout ) throws TSMException;
	
	public void requestBoardStatus(String boardName, String callbackUrl) throws TSMException;
}
