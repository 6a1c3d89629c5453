/*
 * Resolves campaign, user, skill and disposition ids to their display names.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

public interface DBBridge {
	String getCampaignNameById(Long id);

	String getUserNameById(Long id);

	String getSkillNameById(Long id);

	String getDispositionNameById(Long id);
}
