/*
 * Serializable bundle that reports one statistics update: the changed object values, the names
 * added and removed, and whether the object list changed. Its fields refer to the collections the
 * caller passed in, without copying them.
 */
package com.syratec.cc.stats.ws;

import com.syratec.util.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class ChangedStatsInfo implements Serializable {
	private static final long serialVersionUID = 201012130001L;
	private final static Logger LOG = new Logger(ChangedStatsInfo.class);

	public final List<ObjectValue> changedData;
	public final Set<String> addedNames;
	public final Set<String> removedNames;
	public final boolean objectListChanged;

	public ChangedStatsInfo(List<ObjectValue> changedData, Set<String> addedNames, Set<String> removedNames, boolean objectListChanged) {
		this.changedData = changedData;
		this.addedNames = addedNames;
		this.removedNames = removedNames;
		this.objectListChanged = objectListChanged;
	}

	/**
	 * When trace logging is enabled this prints the full contents; otherwise it prints only the
	 * sizes. The size branch therefore needs all three collections to be non-null.
	 */
	@Override
	public String toString() {
		if (LOG.isTraceEnabled()) {
			return String.format("[changed:%s,added:%s,removed:%s,flag:%b]", changedData, addedNames, removedNames, objectListChanged);
		} else {
			return String.format("[changed:%d,added:%d,removed:%d,flag:%b]", changedData.size(), addedNames.size(), removedNames.size(), objectListChanged);
		}
	}
}
