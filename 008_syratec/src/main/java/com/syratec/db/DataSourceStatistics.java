package com.syratec.db;

import java.io.Serializable;

/**
 * Pool figures of a data source, as the application server reports them.
 */
public class DataSourceStatistics implements Serializable {

	/**
	 * Serializable, and all fields are final, so a copy keeps the figures as they were read.
	 */
	private static final long serialVersionUID = 1L;

	private final String dsName;
	private final int activeCount;
	private final int availableCount;
	private final int inUseCount;
	private final int maxUsedCount;

	/**
	 * The counts are stored as given and are not checked against one another.
	 */
	public DataSourceStatistics(String dsName, int activeCount, int availableCount, int inUseCount, int maxUsedCount) {
		this.dsName = dsName;
		this.activeCount = activeCount;
		this.availableCount = availableCount;
		this.inUseCount = inUseCount;
		this.maxUsedCount = maxUsedCount;
	}

	public String getDsName() {
		return dsName;
	}

	/** Connections open in the pool. */
	public int getActiveCount() {
		return activeCount;
	}

	/** Connections the pool can still give out. */
	public int getAvailableCount() {
		return availableCount;
	}

	/** Connections given out now. */
	public int getInUseCount() {
		return inUseCount;
	}

	/** Most connections given out at once. */
	public int getMaxUsedCount() {
		return maxUsedCount;
	}

	@Override
	public String toString() {
		// Example: "pool1[active=5, available=3, inUse=2, maxUsed=4]".
		return dsName + "[active=" + activeCount + ", available=" + availableCount + ", inUse=" + inUseCount
				+ ", maxUsed=" + maxUsedCount + "]";
	}
}
