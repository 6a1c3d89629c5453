/*
 * Client logging levels, each pairing a stored integer id with a display name; getByDbId maps a
 * stored id back to its level.
 */
package com.syratec.freedom;

import java.util.Arrays;
import java.util.Optional;

public enum ClientLogLevel {

	DISABLED(0, "DISABLED"),

	ENABLED(1, "ENABLED"),

	TRACE(2, "TRACE");

	private final String uiName;
	private final int dbId;

	ClientLogLevel(int dbId, String uiName)
	{
		this.uiName = uiName;
		this.dbId = dbId;
	}

	public String getUiName() {
		return uiName;
	}

	public int getDbId() {
		return dbId;
	}

	public static Optional<ClientLogLevel> getByDbId(Integer dbId)
	{
		// A null id, or one matching no constant, yields an empty Optional. The ids 0, 1 and 2 are
		// distinct, so at most one constant matches, and 2 gives TRACE.
		return dbId == null ? Optional.empty() :
			Arrays.stream(ClientLogLevel.values())
				.filter(v -> v.dbId == dbId)
				.findAny();
	}
}
