/*
 * Bundles the CTI collaborators: connector, notifier, notifier factory, agent status notifier,
 * permission checker and statistics. Each is held in a final field and exposed through a getter.
 * The constructor is package-private, so only classes in this package can build one.
 */
package com.syratec.nice.cti;

import com.syratec.nice.cti.impl.AgentStatusNotifier;

public final class CtiHarness {

	private final CtiConnector ctiConnector;
	private final CtiNotifier ctiNotifier;
	private final AgentStatusNotifier agentStatusNotifier;
	private final CtiPermissionChecker ctiPermissionChecker;
	private final CtiStatistic ctiStatistic;
	private final CtiNotifierFactory ctiNotifierFactory;

	CtiHarness(CtiConnector ctiConnector, CtiNotifier ctiNotifier, CtiNotifierFactory ctiNotifierFactory, AgentStatusNotifier agentStatusNotifier,
			CtiPermissionChecker ctiPermissionChecker, CtiStatistic ctiStatistic) {
		this.ctiConnector = ctiConnector;
		this.ctiNotifier = ctiNotifier;
		this.ctiNotifierFactory = ctiNotifierFactory;
		this.agentStatusNotifier = agentStatusNotifier;
		this.ctiPermissionChecker = ctiPermissionChecker;
		this.ctiStatistic = ctiStatistic;
	}

	public CtiConnector getCtiConnector() {
		return ctiConnector;
	}

	@Deprecated
	public CtiNotifier getCtiNotifier() {
		return ctiNotifier;
	}

	/**
	 * Creates a notifier bound to a CDRSession; see CtiNotifierFactory.
	 */
	public CtiNotifierFactory getCtiNotifierFactory() {
		return ctiNotifierFactory;
	}

	public AgentStatusNotifier getAgentStatusNotifier() {
		return agentStatusNotifier;
	}

	public CtiPermissionChecker getCtiPermissionChecker() {
		return ctiPermissionChecker;
	}

	public CtiStatistic getCtiStatistic() {
		return ctiStatistic;
	}

}
