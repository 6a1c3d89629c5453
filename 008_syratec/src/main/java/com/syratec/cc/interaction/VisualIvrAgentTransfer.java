package com.syratec.cc.interaction;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Page of an agent transfer module sent to the visual IVR client: the module's own page plus the
 * user the interaction is being transferred to (null when it could not be found).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VisualIvrAgentTransfer extends VisualIvrModule {

	/**
	 * Null when the target user could not be found. Equality and hash code cover this field and
	 * the module's fields (callSuper = true).
	 */
	private final Long userId;

	/**
	 * Takes the module id, variables and page index of the given module.
	 */
	public VisualIvrAgentTransfer(VisualIvrModule module, Long userId) {
		super(module.getModule(), module.getVars(), module.getPageIdx());
		this.userId = userId;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder(super.toString());
		// The module's text comes first, with userId on its own line.
		result.append("\nuserId=").append(userId);
		return result.toString();
	}
}
