/*
 * Forwards graceful mode lifecycle events to an AgentPresenceManager: creation registers the agent
 * and sets its mode, updates set the mode again, and removal drops the agent. Each callback
 * catches manager failures, so they do not reach the caller. Errors are logged only when a logger
 * is set and are otherwise dropped.
 */
package com.syratec.gast;

import org.slf4j.Logger;

/**
 * Adapter between GracefulMode and AgentPresenceManager.
 *
 */
public class AgentGracefulModeAdapter
implements GracefulModeListener
{
	private final AgentPresenceManager apManager;
	private Logger logger = null;
	private void logDebug_(String msg) {
		if (null != logger) {
			logger.debug(msg);
		}
	}
	private void logError_(String msg, Exception ex) {
		if (null != logger) {
			logger.error(msg, ex);
		}
	}
	
	/**
	 * Any failure, including a null or non-numeric id, is logged and swallowed, and the manager is
	 * not called for such ids.
	 */
	private void setAgentGracefulModeOn_(String agentId, boolean isModeOn)
	{
		try {
			// rejects non-numeric agent ids
			Long.parseLong(agentId);
			apManager.setAgentGracefulModeOn(agentId, isModeOn);
		}
		catch (Exception ex) {
			logError_("error", ex);
		}		
	}
	
	public AgentGracefulModeAdapter(AgentPresenceManager apManager, Logger logger) {
		this.apManager = apManager;
		this.logger = logger;
	}		
	public AgentGracefulModeAdapter(AgentPresenceManager apManager) {
		this(apManager, null);
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void onCreated(GracefulMode gm)
	{
		logDebug_("onCreated(" + gm + ")");
		String agentId = gm.getAgentId();
		try {
			apManager.createAgent(agentId);
		}
		catch (Exception ex) {
			// creation failure is ignored; the mode is set regardless
		}
		// The mode is on only when the agent is both capable and has the mode switched on; if
		// either is false, the manager gets false.
		setAgentGracefulModeOn_(agentId, gm.isCapable() && gm.isModeOn());
	}
	
	public void onUpdated(GracefulMode gm)
	{
		logDebug_("onUpdated(" + gm + ")");
		String agentId = gm.getAgentId();
		setAgentGracefulModeOn_(agentId, gm.isCapable() && gm.isModeOn());		
	}
	
	public void onRemoved(GracefulMode gm)
	{
		logDebug_("onRemoved(" + gm + ")");
		try {
			apManager.removeAgent(gm.getAgentId());
		}
		catch (Exception ex) {
			logError_("error", ex);
		}
	}
}
