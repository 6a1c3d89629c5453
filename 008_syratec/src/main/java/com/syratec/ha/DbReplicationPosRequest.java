/*
 * Pairs one database position, main or customer, with the request it belongs to, so each position
 * can be indexed and matched on its own. Deadline, data center and the meetPos checks all delegate
 * to the parent request. Progress seen through either half therefore updates the one shared
 * request, and isMetPos reflects both halves.
 */
package com.syratec.ha;

import com.syratec.inf.ReplicationPos;
import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

class DbReplicationPosRequest
{
	private final DbReplicationRequest request;
	private final ReplicationPos pos;

	public DbReplicationPosRequest(final DbReplicationRequest request, final ReplicationPos pos)
	{
		// Both asserts apply only when assertions are enabled. Without them a null request or pos
		// is stored and fails later on first use.
		assert null != request : "request should not be null";
		this.request = request;

		assert null != pos : "pos should not be null";
		this.pos = pos;
	}

	public DbReplicationRequest getRequest()
	{
		return request;
	}

	public String getFile()
	{
		return pos.getFile();
	}

	public long getPos()
	{
		return pos.getPos();
	}

	public ReplicationPos getReplicationPos()
	{
		return pos;
	}

	public long getDueTimestamp()
	{
		return request.getDueTimestamp();
	}

	public long getDataCenterId()
	{
		// Taken from the parent request's DbReplicationPos, not from the position held here.
		return request.getPos().getDataCenterId();
	}

	/**
	 * Delegates, so a match changes the parent's readiness flags, which the sibling half also
	 * sees.
	 */
	public boolean meetPos(final String file, final long position)
	{
		return request.meetPos(file, position);
	}

	public boolean isMetPos()
	{
		return request.isMetPos();
	}

	public boolean meetPos(final ReplicationPos pos)
	{
		return request.meetPos(pos);
	}

	/**
	 * Key extractors for indexing by file, position, due time or parent request. They implement
	 * NonUniqueKey because several entries can share one key, as the two halves of one request
	 * share the parent.
	 */
	static public class FileKey implements KeyExtractor<DbReplicationPosRequest, String>, NonUniqueKey
	{
		@Override
		public String getKey(final DbReplicationPosRequest val)
		{
			return val.getFile();
		}
	}

	static public class PosKey implements KeyExtractor<DbReplicationPosRequest, Long>, NonUniqueKey
	{
		@Override
		public Long getKey(final DbReplicationPosRequest val)
		{
			return val.getPos();
		}
	}

	static public class DueTimestampKey implements KeyExtractor<DbReplicationPosRequest, Long>, NonUniqueKey
	{
		@Override
		public Long getKey(final DbReplicationPosRequest val)
		{
			return val.getDueTimestamp();
		}
	}

	static public class RequestKey implements KeyExtractor<DbReplicationPosRequest, DbReplicationRequest>, NonUniqueKey
	{
		@Override
		public DbReplicationRequest getKey(final DbReplicationPosRequest val)
		{
			return val.getRequest();
		}
	}
}
