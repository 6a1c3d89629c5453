/*
 * Checked exception naming the skill by name, not id; the message quotes that name, e.g. Skill
 * "Sales" already has a greeting.
 */
package com.syratec.cc.interfaces;

/**
 * The skill has a greeting already.
 */
public class SkillAlreadyHasGreetingException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String skill;

	public SkillAlreadyHasGreetingException(String skill) {
		super("Skill \"" + skill + "\" already has a greeting");
		this.skill = skill;
	}

	public String getSkill() {
		return skill;
	}
}
