/*
 * A pending wait for a DbReplicationPos, holding the callback to notify and an absolute deadline.
 * It is split into main and customer position requests. Each meetPos call records whether either
 * database has reached its target, and isMetPos turns true once both have.
 */
package com.syratec.ha;

import com.syratec.inf.ReplicationPos;

class DbReplicationRequest
{
	private final DbReplicationWaitCallback callback;
	private final DbReplicationPos pos;
	private final long timeoutMs;
	private final long dueTimestamp;

	public DbReplicationRequest(final DbReplicationWaitCallback callback,
	                            final DbReplicationPos pos,
	                            final long timeoutMs,
	                            final long startTimestamp)
	{
		assert null != callback : "callback should not be null";
		this.callback = callback;

		assert null != pos : "pos should not be null";
		this.pos = pos;

		assert 0 <= timeoutMs;
		this.timeoutMs = timeoutMs;

		assert 0 <= startTimestamp;
		// The deadline is absolute. For example, a start of 1,000 with a timeout of 5,000 gives
		// 6,000.
		this.dueTimestamp = startTimestamp + timeoutMs;
	}

	public DbReplicationWaitCallback getCallback()
	{
		return callback;
	}

	public DbReplicationPos getPos()
	{
		return pos;
	}

	/**
	 * Integer division truncates, so 1,999 ms reports 1 second.
	 */
	public long getTimeoutSeconds()
	{
		return timeoutMs / 1000;
	}

	public long getDueTimestamp()
	{
		return dueTimestamp;
	}

	/**
	 * Needs an EXACT position. A sentinel's positions are null, which the DbReplicationPosRequest
	 * assertion rejects.
	 */
	public DbReplicationPosRequest createMainDbPosRequest()
	{
		return new DbReplicationPosRequest(this,
		                                   pos.getMainDbPos());
	}

	public DbReplicationPosRequest createCustomerDbPosRequest()
	{
		return new DbReplicationPosRequest(this,
						                   pos.getCustomerDbPos());
	}

	/**
	 * Set only from false to true by meetPos; nothing here resets them.
	 */
	private boolean mainDbReady = false;
	private boolean customerDbReady = false;

	public boolean meetPos(final ReplicationPos pos)
	{
		assert null != pos : "pos cannot be null";

		final String file = pos.getFile();
		final long position = pos.getPos();
		return meetPos(file, position);
	}

	/**
	 * Only positions in the same file name are compared. For example, with a main target of (f,
	 * 100), reporting (f, 150) marks main ready, while (g, 500) marks nothing. One call can
	 * satisfy both databases when they share a file.
	 */
	public boolean meetPos(final String file, final long position)
	{
		assert null != file : "file cannot be null";
		// Both checks run only when assertions are enabled.
		assert 0 <= position : "position should be positive";

		final String mainFile = this.pos.getMainDbPos().getFile();
		final long mainPos = this.pos.getMainDbPos().getPos();
		final String customerFile = this.pos.getCustomerDbPos().getFile();
		final long customerPos = this.pos.getCustomerDbPos().getPos();

		boolean met = false;
		if (mainFile.equals(file) && mainPos <= position)
		{
			mainDbReady = true;
			met = true;
		}
		if (customerFile.equals(file) && customerPos <= position)
		{
			customerDbReady = true;
			met = true;
		}

		return met;
	}

	/**
	 * Stays false until both databases have been matched, possibly across separate calls.
	 */
	public boolean isMetPos()
	{
		return this.mainDbReady && this.customerDbReady;
	}
}
