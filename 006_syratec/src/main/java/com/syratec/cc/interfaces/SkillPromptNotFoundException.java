/*
 * Checked exception that keeps the ids of skill prompts that were not found and shows them in its
 * message.
 */
package com.syratec.cc.interfaces;

import java.util.Collection;

public class SkillPromptNotFoundException extends Exception {
	private final Collection<Long> ids;

	public SkillPromptNotFoundException(Collection<Long> ids) {
		super("id(s) = " + ids);
		this.ids = ids;
	}

	public Collection<Long> getIds() {
		return ids;
	}
}
