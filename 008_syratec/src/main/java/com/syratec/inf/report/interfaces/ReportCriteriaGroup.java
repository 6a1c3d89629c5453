/*
 * Each constant fixes the plain label that getDisplay returns, unlike RepFieldGroup, which borrows
 * most of its labels from TranscriptFieldGroup.
 */
package com.syratec.inf.report.interfaces;

/**
 * Groups that report criteria are shown under.
 */
public enum ReportCriteriaGroup {
	TIME("Time"),
	AGENT("Agent"),
	AGENT_PRODUCTIVITY("Agent Productivity"),
	CALL("Call"),
	CAMPAIGN("Campaign"),
	CONTACT("Contact"),
	DISPOSITION("Disposition"),
	DNC("DNC"),
	INTERACTION("Interaction"),
	IVR("IVR"),
	QoS("QoS"),
	RECORDING("Recording"),
	SKILL("Skill"),
	SOCIAL("Social"),
	STATE("State"),
	SYSTEM_NOTICE("System Notice"),
	VOICEMAIL("Voicemail"),
	CHART_OPTIONS("Chart Options");

	/**
	 * The label is set once per constant and never changes.
	 */
	private final String display;

	private ReportCriteriaGroup(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}
}
