package com.syratec.db.replication;

import com.syratec.inf.ReplicationPos;
import com.syratec.time.SystemTime;

/**
 * Waits on two chained informers in sequence and sums their delays. The second wait gets whatever
 * remains of the timeout after the first finishes. Subclasses set both informers and supply the
 * master position that the second informer waits on.
 */
public abstract class CompositReplicationInformer implements ReplicationInformer {

	protected ReplicationInformer firstInf;
	protected ReplicationInformer secondInf;

	public void waitForReplication(String masterLogFile, long masterLogPos, int timeout) throws ReplicationException{
		long startTime = SystemTime.asMillis();
		firstInf.waitForReplication(masterLogFile, masterLogPos, timeout);
		long firstInfPosCaughtUpTime = SystemTime.asMillis();

		int ods_timeout = 0;
		if (timeout == 0) {
			ods_timeout = 0;
		}
		// Remaining budget in whole seconds. For example, a 10 s timeout where the first wait took
		// 3.4 s gives (10000 - 3400) / 1000 = 6.
		int tmp_timeout = (int)((timeout * 1000L - (firstInfPosCaughtUpTime - startTime)) / 1000);

		if (tmp_timeout > 0) {
			ods_timeout = tmp_timeout;
		} else if (timeout != 0) {
			// The budget is already spent; a timeout of zero keeps waiting without a limit.
			throw new ReplicationTimeoutException();
		};
		// The master position is read only after the first informer has caught up, so the second
		// wait targets a position at least that recent.
		ReplicationPos rp = getMasterPos();
		secondInf.waitForReplication(rp.getFile(), rp.getPos(), ods_timeout);
		
	}
	
	protected abstract ReplicationPos getMasterPos() throws ReplicationException;
	
	public long getReplicationDelay() throws ReplicationException {
		return firstInf.getReplicationDelay() + secondInf.getReplicationDelay(); 
	}
}
