/*
 * Checked exception whose message lists the object names that were added and removed.
 */
package com.syratec.cc.stats.ws;

import java.util.Set;

public class ObjectListChangedException extends Exception {
	private static final long serialVersionUID = 201117090001L;

	public ObjectListChangedException(Set<String> addedNames, Set<String> removedNames) {
		super(constructMessage(addedNames, removedNames));
	}

	/**
	 * Example: added {a}, removed {b} gives "Added: [a]; Removed: [b]". Null or empty sets are
	 * skipped, and if both are skipped the message is "<Internal>".
	 */
	private static String constructMessage(Set<String> addedNames, Set<String> removedNames) {
		StringBuilder sb = new StringBuilder();
		if (addedNames != null && !addedNames.isEmpty()) {
			sb.append("Added: ");
			sb.append(addedNames.toString());
		}
		if (removedNames != null && !removedNames.isEmpty()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append("Removed: ");
			sb.append(removedNames.toString());
		}
		if (sb.length() == 0) {
			sb.append("<Internal>");
		}
		return sb.toString();
	}
}
