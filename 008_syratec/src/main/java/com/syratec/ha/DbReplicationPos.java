/*
 * Value object naming the replication point a waiter must reach. An EXACT instance holds the main
 * database position and the customer database position captured for one domain in one data center.
 * The two other kinds are sentinels with no positions. getCurrent takes a snapshot of the live
 * positions. Requests later split an EXACT instance into its two database positions and test
 * replication progress against them.
 */
package com.syratec.ha;

import com.syratec.inf.DBInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ReplUtil;

import java.io.Serializable;
import java.sql.Connection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

class DbReplicationPos implements Serializable
{
	private static final long serialVersionUID = 158046630776105366L;
	private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/ha/DbReplicationPos.java#1 $";

	/**
	 * Decides how the instance is read. Only EXACT instances carry real ids and positions.
	 */
	private final PositionType m_type;
	private final long m_domainId;
	private final ReplicationPos m_mainDbPos;
	private final ReplicationPos m_customerDbPos;

	private final long m_dataCenterId;

	/**
	 * Positions are stored as given without null checks, so isValid is the place that reports
	 * missing or invalid ones.
	 */
	DbReplicationPos(final long dataCenterId,
	                 final long domainId,
	                 final ReplicationPos mainDbPos,
	                 final ReplicationPos customerDbPos)
	{
		m_type = PositionType.EXACT;

		m_dataCenterId = dataCenterId;
		m_domainId = domainId;
		m_mainDbPos = mainDbPos;
		m_customerDbPos = customerDbPos;
	}

	DbReplicationPos(final long dataCenterId,
	                 final long domainId,
	                 final String fileMain,
	                 final long positionMain,
	                 final String fileCustomer,
	                 final long positionCustomer)
	{
		this(dataCenterId,
		     domainId,
		     new ReplicationPos(fileMain, positionMain),
		     new ReplicationPos(fileCustomer, positionCustomer));
	}

	/**
	 * Sentinel constructor. Ids become -1 and both positions are null, so isValid is false for
	 * every instance built here.
	 */
	DbReplicationPos(final PositionType type)
	{
		m_type = type;
		m_domainId = -1;
		m_mainDbPos = null;
		m_customerDbPos = null;
		m_dataCenterId = -1;
	}

	/**
	 * Reads the customer database position over a connection to the domain's customer DB, then the
	 * main database position. It stamps both with this data center's id. Any Throwable, including
	 * Errors, is rethrown as HaConfigException. The connection is closed in finally on every path.
	 */
	public static DbReplicationPos getCurrent(final Long domainId)
	throws HaConfigException
	{
		// Checked only when assertions are enabled. Otherwise a null id still fails inside the
		// try, at the latest at domainId.longValue(), and surfaces as HaConfigException.
		assert null != domainId : "domainId should not be null";

		// Starts as null so the finally block sees null when the failure comes before a connection
		// is opened.
		Connection conn = null;
		try
		{
			final DBInfo dbInfo = LocalHomes.getDomainHome(false).findById(domainId).getDBInfo();
			conn = DBCon.getCustomerConnection(dbInfo);

			final ReplicationPos customerDbPos = ReplUtil.getReplicationPos(conn);

			final ReplicationPos mainDbPos = ReplUtil.getReplicationPos();

			return new DbReplicationPos(EJBUtils.getThisDataCenter(false).getId().longValue(),
										domainId.longValue(),
										mainDbPos,
										customerDbPos);
		}
		catch (final Throwable e)
		{
			throw new HaConfigException("Failed to get DB information for domain Id " + domainId, e);
		}
		finally
		{
			SqlUtil.close(conn);
		}
	}

	/**
	 * Sentinel of kind ALREADY_PASSED, carrying no positions.
	 */
	public static DbReplicationPos getDontWaitFor()
	{
		return new DbReplicationPos(PositionType.ALREADY_PASSED);
	}

	/**
	 * Sentinel of kind FAR_FUTURE, carrying no positions.
	 */
	public static DbReplicationPos getWaitForever()
	{
		return new DbReplicationPos(PositionType.FAR_FUTURE);
	}

	PositionType getType()
	{
		return m_type;
	}

	long getDataCenterId()
	{
		return m_dataCenterId;
	}

	long getDomainId()
	{
		return m_domainId;
	}

	ReplicationPos getMainDbPos()
	{
		return m_mainDbPos;
	}

	ReplicationPos getCustomerDbPos()
	{
		return m_customerDbPos;
	}

	@Override
	public String toString()
	{
		final ToStringBuilder res = new ToStringBuilder(this)
			.append("type", m_type).
			append("domainId", m_domainId);

		// Positions are printed only for EXACT instances, and the data center id is never printed.
		if (PositionType.EXACT.equals(m_type))
		{
			res.append("mainDbPos", m_mainDbPos)
			.append("customerDbPos", m_customerDbPos);
		}

		return res.toString();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (obj == this)
		{
			return true;
		}

		if (obj.getClass() != getClass())
		{
			return false;
		}

		final DbReplicationPos rhs = (DbReplicationPos) obj;

		// All five fields are compared, so two sentinels of the same type are equal. For example,
		// two getWaitForever() results both have -1 ids and null positions and compare equal.
		return new EqualsBuilder().
				append(m_type, rhs.m_type).
				append(m_domainId, rhs.m_domainId).
				append(m_mainDbPos, rhs.m_mainDbPos).
				append(m_customerDbPos, rhs.m_customerDbPos).
				append(m_dataCenterId, rhs.m_dataCenterId).
				isEquals();
	}

	@Override
	public int hashCode()
	{
		// Hashes the same five fields that equals compares, so equal instances hash alike.
		return
			new HashCodeBuilder(17, 37)
				.append(m_type).
				append(m_domainId).
				append(m_mainDbPos).
				append(m_customerDbPos).
				append(m_dataCenterId).toHashCode();
	}

	/**
	 * True only when both positions exist and each reports itself valid. It is therefore always
	 * false for the ALREADY_PASSED and FAR_FUTURE sentinels.
	 */
	public boolean isValid()
	{
		return
			m_type != null &&
			m_mainDbPos != null && m_mainDbPos.isValid() &&
			m_customerDbPos != null && m_customerDbPos.isValid();
	}

	/**
	 * ALREADY_PASSED comes from getDontWaitFor and FAR_FUTURE from getWaitForever. EXACT is set by
	 * the constructors that take positions.
	 */
	static enum PositionType
	{
		ALREADY_PASSED,
		EXACT,
		FAR_FUTURE;
	}
}
