/*
 * Checked exception for a shortcut clash. It holds the requested shortcut and the name of the
 * reason code that already uses it, and quotes both in the message.
 */
package com.syratec.cc.interfaces;

/**
 * The shortcut is used by another reason code.
 */
public class ReasonCodeShortcutUniquenessException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Character shortcut;
	private final String usedBy;

	public ReasonCodeShortcutUniquenessException(Character shortcut, String usedBy) {
		super("Shortcut \"" + shortcut + "\" is used by reason code \"" + usedBy + "\"");
		this.shortcut = shortcut;
		this.usedBy = usedBy;
	}

	public Character getShortcut() {
		return shortcut;
	}

	public String getUsedBy() {
		return usedBy;
	}
}
