package com.syratec.inf.cdr.interfaces;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * What a task entering the ACD is created with: its queue timeouts and its target, an agent or
 * skills with the routing algorithm among them.
 */
@Value
@Builder
public class TaskCreationParams {

	long createdAt;
	int capacity;
	int priority;
	long serial;
	String taskId;
	Timeouts timeouts;
	AgentInfo agentTarget;
	SkillTarget skillsTarget;

	@Value
	@Builder
	public static class Timeouts {
		long timeout;
		long queueTimeoutMs;
		long queueTimeoutIfBusyMs;
		long queueTimeoutIfUnavailableMs;
		long dialTimeoutMs;
		long placeholderTimeoutMs;
	}

	@Value
	@Builder
	public static class AgentInfo {
		String id;
		String email;
		String name;
	}

	@Value
	@Builder
	public static class SkillTarget {
		/**
		 * skills is null, not an empty list, when the builder never sets it.
		 */
		boolean skillsEqual;
		RoutingAlgorithm routingAlgorithm;
		List<SkillInfo> skills;
	}

	@Value
	@Builder
	public static class RoutingAlgorithm {
		String algorithm;
		int interval;
	}

	@Value
	@Builder
	public static class SkillInfo {
		long skillId;
		String skillName;
	}
}
