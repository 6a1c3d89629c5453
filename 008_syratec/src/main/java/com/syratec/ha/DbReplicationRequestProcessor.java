/*
 * Waits on the replication synchronizer for one position until the given absolute deadline. In
 * finally it always reports back to the waiter, with success true only if the wait returned
 * normally. A ReplicationException counts as an unsuccessful wait and is swallowed. Any other
 * failure is rethrown after reporting.
 */
package com.syratec.ha;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.inf.ReplicationPos;

import java.util.concurrent.Callable;

import org.jboss.logging.Logger;

class DbReplicationRequestProcessor implements Callable<Void>
{
	private final ReplicationPos pos;
	private final long timestamp;
	private final DbReplicationWaiter waiter;
	private final ReplicationSynchronizer replSync;

	public DbReplicationRequestProcessor(final ReplicationSynchronizer replSync,
	                                     final ReplicationPos pos,
	                                     final long timestamp,
	                                     final DbReplicationWaiter waiter)
	{
		this.pos = pos;
		this.timestamp = timestamp;
		this.waiter = waiter;
		this.replSync = replSync;
	}

	@Override
	public Void call()
	{
		boolean success = false;
		try
		{
			// Remaining time is converted to seconds with truncation, so 10,500 ms left gives 10.
			// Once the deadline has passed, the value is zero or negative.
			replSync.waitForReplication(pos, (timestamp - System.currentTimeMillis()) / 1000);
			success =  true;
		}
		catch (final ReplicationException e)
		{
			// Logged at debug and swallowed; call returns normally and finally reports failure.
			waiter.getLogger().debug("waiting for "+pos, e);
		}
		catch (final Throwable e)
		{
			// Still logged at debug, then rethrown. Checked exceptions are wrapped because call
			// declares none, and finally has already reported failure by the time it propagates.
			Logger.getLogger(DbReplicationRequestProcessor.class).debug("waiting for "+pos, e);
			if (e instanceof Error)
			{
				throw (Error) e;
			}
			else if (e instanceof RuntimeException)
			{
				throw (RuntimeException) e;
			}
			else
			{
				throw new RuntimeException(e);
			}
		}
		finally
		{
			waiter.updatePos(pos, success);
		}

		return null;
	}
}
