/*
 * Lets the media selection dialog reach the agent context and apply the ready state the user
 * picked.
 */
package com.syratec.cc.ui.agent.ui.readystate;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.ReadyState;

interface MediaSelectionCallback {
	AgentCallback getAgentCallback();
	void setReadyState(ReadyState readyState);
}
