package com.syratec.inf.fileTransfer.core.node;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A host of the file transfer cluster: its id, whether it is up, and when its state was last
 * reported (0 until then).
 */
@SuppressWarnings("serial")
public class Host implements Serializable {

	protected final Long id;
	protected final AtomicLong lastTouch = new AtomicLong(0L);
	private volatile boolean up = false;

	public Host(Long id) {
		this.id = id;
	}

	public boolean isUp() {
		return up;
	}

	/**
	 * Records the reported state and the time of the report.
	 */
	public void setUp(boolean up) {
		this.up = up;
		// Updated on every report, whether up or down. lastTouch stays 0 until the first report.
		lastTouch.set(System.currentTimeMillis());
	}
}
