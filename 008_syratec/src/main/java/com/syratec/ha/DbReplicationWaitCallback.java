/*
 * Receives the outcome of a replication wait: either the position was reached or the wait timed
 * out.
 */
package com.syratec.ha;

public interface DbReplicationWaitCallback
{
	final static String RCSID = "$Id$";

	void dbReplicationPositionMet(DbReplicationPos pos);

	void dbReplicationPositionWaitTimeout(DbReplicationPos pos, long waitTime);
}
