/*
 * Checked exception carrying the id of a skill that is missing from the domain; the message embeds
 * the same id.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public class SkillDoesNotExistException extends Exception {

	private final long skillId;

	public SkillDoesNotExistException(long skillId) {
		super("Skill with id " + skillId + " does not exist in the domain");
		this.skillId = skillId;
	}

	public long getSkillId() {
		return skillId;
	}
}
