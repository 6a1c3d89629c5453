package com.syratec.cc.interfaces;

/**
 * The shortcut is used by another reason code.
 */
public class ReasonCodeShortcutUniquenessException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String shortcut;
	private final String usedBy;

	public ReasonCodeShortcutUniquenessException(String shortcut, String usedBy) {
		super("Shortcut \"" + shortcut + "\" is used by reason code \"" + usedBy + "\"");
		this.shortcut = shortcut;
		this.usedBy = usedBy;
	}

	public String getShortcut() {
		return shortcut;
	}

	public String getUsedBy() {
		return usedBy;
	}
}
