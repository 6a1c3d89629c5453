package com.syratec.cc.interfaces;

/**
 * The domain has as many skills as allowed.
 */
public class SkillCountLimitException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int max;

	public SkillCountLimitException(int max) {
		// max is the limit that was reached, not a count of skills.
		super("Skill count limit is reached: " + max);
		this.max = max;
	}

	public int getMax() {
		return max;
	}
}
