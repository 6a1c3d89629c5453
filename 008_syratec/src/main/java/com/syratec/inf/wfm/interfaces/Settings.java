package com.syratec.inf.wfm.interfaces;

import java.nio.file.Path;

/**
 * Verint WFM settings of one domain. Values are read again on each call, so changes made in the
 * domain configuration reach a running integration.
 */
public interface Settings {

	/** True if any of the WFM exports (outbound, inbound, agent state, list stats) is enabled. */
	boolean isVerintWfmEnabled();

	/**
	 * Not part of isVerintWfmEnabled.
	 */
	boolean isScorecardEnabled();

	boolean isOutboundStatsEnabled();

	boolean isInboundStatsEnabled();

	boolean isAgentStateEnabled();

	boolean isListStatsEnabled();

	/** Inbound statistics are reported per skill. */
	boolean isQueueTypeSkill();

	/** Inbound statistics are reported per campaign. */
	boolean isQueueTypeCampaign();

	/** Organization code of the domain in Verint; it qualifies the names of exported entities. */
	String getVerintCode();

	/** Export periods, in minutes. */
	int getOutboundStatsPeriod();

	/**
	 * VerintWfm also uses this period for the scorecard export.
	 */
	int getInboundStatsPeriod();

	int getAgentStatePeriod();

	int getListStatsPeriod();

	/** Local file the integration state is saved to on shutdown and read back on start. */
	Path getVerintDomainBackup();

	/** Directories the export files are written to; null when the WFM storage is not configured. */
	Path getAgentStatePath();

	Path getInboundStatsPath();

	Path getOutboundStatsPath();

	Path getListStatsPath();

	/**
	 * Null like the other paths when the WFM storage is not configured.
	 */
	Path getScorecardStatsPath();
}
