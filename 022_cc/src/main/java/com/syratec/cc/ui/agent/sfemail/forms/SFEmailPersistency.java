/*
 * Remembers the username and a save path between sessions in the user preferences node for this
 * class's package, through static accessors only.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import java.util.prefs.Preferences;

class SFEmailPersistency
{
	private static final Preferences prefs = Preferences.userNodeForPackage(SFEmailPersistency.class);

	public static String getUsername()
	{
		// Returns null when nothing has been stored yet. getSavePath behaves the same way.
		return prefs.get(USERNAME, null);
	}

	public static void putUsername(String value)
	{
		// Preferences.put throws NullPointerException for a null value, so callers must pass a
		// non-null string.
		prefs.put(USERNAME, value);
	}

	public static String getSavePath()
	{
		return prefs.get(SAVE_PATH, null);
	}

	public static void putSavePath(String value)
	{
		prefs.put(SAVE_PATH, value);
	}

	// ---- Preference keys ----
	private static final String USERNAME = "username";
	private static final String SAVE_PATH = "savePath";
	// ---- Preference keys end ----

	private SFEmailPersistency()
	{
	}
}
