/*
 * Checked exception for an IVR script that cannot be found; the script name is kept for the caller
 * and quoted in the message.
 */
package com.syratec.cc.interfaces;

/**
 * The IVR script does not exist.
 */
public class IVRScriptNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String scriptName;

	public IVRScriptNotFoundException(String scriptName) {
		super("IVR script \"" + scriptName + "\" is not found");
		this.scriptName = scriptName;
	}

	public String getScriptName() {
		return scriptName;
	}
}
