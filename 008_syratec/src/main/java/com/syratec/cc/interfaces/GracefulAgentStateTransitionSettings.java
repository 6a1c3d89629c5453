/*
 * Immutable value pairing an on/off flag with a transition time, built through either the
 * constructor or the builder, with hand-written equality, hashing and text form covering both
 * fields.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.Builder;

/**
 * Object containing information on whether Graceful Agent State Transition
 * feature is enabled and after which transition time it must be enforced
 */
@Builder(toBuilder = true)
public class GracefulAgentStateTransitionSettings implements Serializable {

	private final boolean enabled;
	private final int transitionTime;

	public GracefulAgentStateTransitionSettings(boolean enabled, int transitionTime) {
		this.enabled = enabled;
		this.transitionTime = transitionTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getTransitionTime() {
		return transitionTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false, so hashing stays
		// consistent with equals, which compares exactly these two fields.
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + transitionTime;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof means a subclass instance never
		// equals a base instance, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		GracefulAgentStateTransitionSettings other = (GracefulAgentStateTransitionSettings) obj;
		if (enabled != other.enabled)
			return false;
		if (transitionTime != other.transitionTime)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GracefulAgentStateTransitionSettings [enabled=");
		builder.append(enabled);
		builder.append(", transitionTime=");
		builder.append(transitionTime);
		builder.append("]");
		return builder.toString();
	}

}
