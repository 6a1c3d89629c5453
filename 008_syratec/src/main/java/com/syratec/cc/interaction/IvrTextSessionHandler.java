/*
 * Declares how text-based IVR sessions are started with click variables, then acquired and
 * released. It extends the empty ServiceListener marker.
 */
package com.syratec.cc.interaction;

import com.syratec.cc.campaign.common.VisualIvrCampaignTaskExecutor;

import java.util.Map;

public interface IvrTextSessionHandler extends ServiceListener {

	VisualIvrCampaignTaskExecutor.VisualIvrInitResult handleIvrTextSession(VisualIvrSession vivrSession, Map<VariableId, String> inclickVars) throws VisualIvrNotEnabledException;

	void acquireIvrTextSession(VisualIvrSession vivrSession) throws InteractionException;

	/**
	 * Release is keyed by a String token, not by the session object.
	 */
	void releaseIvrTextSession(String token);
}
