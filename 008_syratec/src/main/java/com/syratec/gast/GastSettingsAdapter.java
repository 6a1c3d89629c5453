/*
 * Applies changed graceful agent state transition settings: the transition time goes to
 * AgentPresenceManager as a delay in milliseconds, and the enabled flag goes to
 * GracefulModeManager. The logger is optional and logging is skipped without it.
 */
package com.syratec.gast;

import com.syratec.cc.conf.interfaces.GracefulAgentStateTransitionSettingsChangedListener;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;

import org.slf4j.Logger;

public class GastSettingsAdapter implements GracefulAgentStateTransitionSettingsChangedListener {

	public GastSettingsAdapter(GracefulModeManager gmManager, 
			AgentPresenceManager apManager,
			Logger logger) {
		super();
		this.gmManager = gmManager;
		this.apManager = apManager;
		this.logger = logger;
	}

	public GastSettingsAdapter(GracefulModeManager gmManager, 
			AgentPresenceManager apManager) {
		this(gmManager, apManager, null);
	}

	private void logDebug_(String message) {
		if(null != logger)
			logger.debug(message);
	}

	private void logError_(String message, Exception e) {
		if(null != logger)
			logger.error(message, e);
	}

	private final GracefulModeManager gmManager;
	private final AgentPresenceManager apManager;

	private Logger logger = null;

	@Override
	public void onSettingsChanged(GracefulAgentStateTransitionSettings settings) {
		logDebug_("onSettingsChanged(" + settings.toString() + ")");

		try {
			// The transition time is multiplied by 1000 to get milliseconds, e.g. 5 becomes 5000.
			apManager.setGracefulDelayMs(settings.getTransitionTime() * 1000);
		} catch (Exception e) {
			logError_("error", e);
		}

		// A separate try block means a failure while setting the delay still lets the graceful
		// mode switch run, and the reverse.
		try {
			gmManager.setGracefulModeOn(settings.isEnabled());
		} catch (Exception e) {
			logError_("error", e);
		}
	}
}
