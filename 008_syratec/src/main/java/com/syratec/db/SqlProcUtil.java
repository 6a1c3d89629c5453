/*
 * Resolves domain ids and domain host ids from a domain name, partition id or user name. The
 * partition and user lookups first find a domain id and then share one host query. That query
 * picks between a domain's primary and backup host based on its latest HA operation. Everything is
 * static; the instance reached through get() offers a few instance-method wrappers around the same
 * static logic.
 */
package com.syratec.db;

import com.syratec.inf.SqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SqlProcUtil {
	
	private static SqlProcUtil INSTANCE = new SqlProcUtil(); 
	
	private SqlProcUtil (){
	}
	
	/**
	 * Single shared instance, for callers that need an object rather than static calls; the *This
	 * methods delegate to the static code.
	 */
	public static SqlProcUtil get() {
		return INSTANCE;
	}
	
	public static Long getDomainIdByName(Connection conn, String domainName) throws SQLException {
		// Get an id
		return SqlUtil.executeQueryReturningSingleLong(conn,"SELECT domain.id FROM domain WHERE name = ?",new Object[]{domainName});
	}
	
	/**
	 * Uses min(domain_fk), so when a partition maps to several domains the lowest domain id is the
	 * one used.
	 */
	public static Long getDomainIdByPartitionId(Connection conn, Long partitionId) throws SQLException {
		return SqlUtil.executeQueryReturningSingleLong(conn,"SELECT min(domain_fk) FROM partition_domains WHERE partition_fk = ?",new Object[]{partitionId});
	}
	
	/**
	 * Joins domain to user_main through domain_users to find the domain that the named user
	 * belongs to.
	 */
	public static Long getDomainIdByUserName(Connection conn, String userName) throws SQLException {
		return SqlUtil.executeQueryReturningSingleLong(conn, "SELECT domain.id FROM domain JOIN domain_users du on domain.id=du.domain_fk JOIN user_main u ON u.id=du.user_fk WHERE u.name = ?", new Object[]{userName}); 
	}
	
	public Long getDomainHostIdByDomainIdThis(Connection conn, Long domainId) throws SQLException {
		return getDomainHostIdByDomainIdQuery(conn, domainId);
	}
	
	public static Long getDomainHostIdByDomainId(Connection conn, Long domainId) throws SQLException {
		return getDomainHostIdByDomainIdQuery(conn, domainId);
	}
	
	/**
	 * Chooses the host for one domain. With no backup host, the primary domain_host_fk is
	 * returned. Otherwise the domain's most recent HA operation decides: a type name containing
	 * TO_PRIMARY, or a null timestamp, yields 1 and the primary host; any other operation yields
	 * -1 and the backup host. A domain with no operations at all coalesces to 1, so it also gets
	 * the primary host. If no domain row matches, the method returns null.
	 */
	private static Long getDomainHostIdByDomainIdQuery(Connection conn, Long domainId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select");
			sql.append(" \n    case");
			sql.append(" \n        when d.bkp_domain_host_fk is null");
			sql.append(" \n            then d.domain_host_fk");
			sql.append(" \n        when coalesce((");
			sql.append(" \n                 select case when ot.name like '%TO_PRIMARY%' then 1");
			sql.append(" \n                             when o.timestamp_ms is null then 1");
			sql.append(" \n                             else -1");
			sql.append(" \n                        end");
			sql.append(" \n                 from ha_operations as o");
			sql.append(" \n                      inner join ha_operation_domains as od");
			sql.append(" \n                          on od.operation_fk = o.id");
			sql.append(" \n                      inner join ha_operation_types as ot");
			sql.append(" \n                          on ot.ordinal = o.ha_operation_type_fk");
			sql.append(" \n                 where od.domain_fk = d.id");
			// Ordering by timestamp descending with limit 1 means only the latest operation is
			// considered; for example, an older TO_PRIMARY followed by a newer other operation
			// selects the backup host.
			sql.append(" \n                 order by o.timestamp_ms desc");
			sql.append(" \n                 limit 1");
			sql.append(" \n             ), 1) = 1");
			sql.append(" \n           then d.domain_host_fk");
			sql.append(" \n        else d.bkp_domain_host_fk");
			sql.append(" \n    end as domain_host_fk");
			sql.append(" \nfrom domain as d");
			// The domain id is written straight into the SQL text, so this statement is prepared
			// without any bound parameters.
			sql.append(" \nwhere d.id = ");
			sql.append(domainId);
			stmt = conn.prepareStatement(sql.toString());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			} else {
				return rs.getLong(1);
			}
		}  finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
		}
	}
	
	public Long getDomainHostIdByPartitionIdThis(Connection conn, Long partitionId) throws SQLException {
		return getDomainHostIdByPartitionId(conn, partitionId);
	}
	
	/**
	 * Returns null without running the host query when the partition has no domain.
	 */
	public static Long getDomainHostIdByPartitionId(Connection conn, Long partitionId) throws SQLException {
		Long domainId = getDomainIdByPartitionId(conn, partitionId);
		if(domainId == null) {
			return null;
		}
		return getDomainHostIdByDomainIdQuery(conn, domainId);
	}

	/**
	 * Returns null without running the host query when the user has no domain.
	 */
	public static Long getDomainHostIdByUserName(Connection conn, String userName) throws SQLException {
		Long domainId = getDomainIdByUserName(conn, userName);
		if(domainId == null) {
			return null;
		}
		return getDomainHostIdByDomainIdQuery(conn, domainId);
	}

	/**
	 * Calls the one-argument stored function, so exactly one parameter (the user name) must be
	 * passed.
	 */
	public static Long getProviderIdByUserName(Connection conn, String userName) throws SQLException {
		return SqlProcFactory.getProviderByUserName.getSingleLongResult(conn, userName);
	}
}
