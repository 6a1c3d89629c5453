/*
 * Holds the dataset ids a cleaning run targets. It can be serialized and is built only through the
 * create factories, which reject a null or empty collection. The ids are copied into an immutable
 * set, so duplicates collapse and later changes to the caller's collection do not affect it.
 */
package com.syratec.cc.geo.dataset;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public class CleanerSettings implements Serializable {

	private static final long serialVersionUID = 5474686853781221499L;

	private final Set<Long> datasetIds;

	private CleanerSettings(Collection<Long> datasetIds) {
		this.datasetIds = ImmutableSet.copyOf(datasetIds);
	}

	public static CleanerSettings create(Collection<Long> datasetIds) {
		Preconditions.checkNotNull(datasetIds);
		Preconditions.checkArgument(!datasetIds.isEmpty());
		return new CleanerSettings(datasetIds);
	}

	/**
	 * Wraps a single id in a one-element list so it passes the non-empty check.
	 */
	public static CleanerSettings create(long datasetId) {
		return create(ImmutableList.of(datasetId));
	}

	public Set<Long> getDatasetIds() {
		return datasetIds;
	}

	@Override
	public String toString() {
		return "CleanerSettings{" +
				", datasetIds=" + datasetIds +
				'}';
	}
}
