package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * Implementations receive these callbacks from the session. The ringing count passed in is the new
 * total, not a change.
 */
public interface LivePersonAgentSessionListener
{
	/**
	 * Notifies when number of ringing chats has been changed
	 * @param newRingingCount
	 */
	void onRingingCountChanged( int newRingingCount );
	
	/**
	 * Notifies when session with LivePerson server has been closed
	 */
	void onSessionClosed();
}
