/*
 * Checked exception that names the missing prompt by both id and name; either may be null, and the
 * message then prints it as "null".
 */
package com.syratec.cc.interfaces;

/**
 * The prompt does not exist.
 */
public class PromptNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long promptId;
	private final String promptName;

	public PromptNotFoundException(Long promptId, String promptName) {
		super("Prompt \"" + promptName + "\" (id=" + promptId + ") is not found");
		this.promptId = promptId;
		this.promptName = promptName;
	}

	public Long getPromptId() {
		return promptId;
	}

	public String getPromptName() {
		return promptName;
	}
}
