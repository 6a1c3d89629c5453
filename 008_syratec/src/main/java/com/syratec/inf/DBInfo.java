package com.syratec.inf;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;

/**
 * Where a database lives: the data source (JNDI name) and the schema inside it, plus the data
 * source of its reporting replica when there is one. Equality covers the data source and the
 * schema only, so a value read back from the tenant table equals the one it was built from.
 * MAIN is the application (main) database, named by system properties (a null schema means the
 * data source's own); subst maps every value equal to it onto that one instance, so callers may
 * compare with ==.
 */
public class DBInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** System property naming the data source of the main database. */
	public static final String MAIN_DS_NAME_PROPERTY = "vcc.db.main.ds";
	/** System property naming the schema of the main database. */
	public static final String MAIN_DB_NAME_PROPERTY = "vcc.db.main.db";
	/** System property naming the data source of the main database's reporting replica. */
	public static final String MAIN_REP_DS_NAME_PROPERTY = "vcc.db.main.repds";

	/**
	 * Read once at class load; later changes to the properties are not seen. Default data source
	 * "CcsDS"; unset schema gives null.
	 */
	public static final DBInfo MAIN = new DBInfo(
			System.getProperty(MAIN_DS_NAME_PROPERTY, "CcsDS"),
			System.getProperty(MAIN_DB_NAME_PROPERTY),
			System.getProperty(MAIN_REP_DS_NAME_PROPERTY));

	/**
	 * Public and final: the value cannot change after construction.
	 */
	public final String dsName;
	public final String dbName;
	public final String repDsName;

	public DBInfo(String dsName, String dbName) {
		this(dsName, dbName, null);
	}

	public DBInfo(String dsName, String dbName, String repDsName) {
		this.dsName = dsName;
		this.dbName = dbName;
		this.repDsName = repDsName;
	}

	public String getDsName() {
		return dsName;
	}

	public String getDbName() {
		return dbName;
	}

	public String getRepDsName() {
		return repDsName;
	}

	/**
	 * Returns MAIN when the given value describes the main database, else the value itself.
	 */
	public static DBInfo subst(DBInfo dbInfo) {
		// Equality ignores repDsName, so a value with another replica still maps to MAIN and takes
		// MAIN's replica.
		if (dbInfo != null && MAIN.equals(dbInfo)) {
			return MAIN;
		}
		return dbInfo;
	}

	/**
	 * Reads the data sources and schema of the partitions matching the condition. The alternative
	 * data source is taken when it belongs to the data center of this host (the host named by
	 * PropUtil.getThisHostName()), as in PartitionBean.getDBInfo.
	 */
	private static final String SELECT_BY =
			"SELECT case when p.alternative_ds_dc_fk is not null"
			+ "           and p.alternative_ds_dc_fk = pr.data_center_fk"
			+ "           and p.alternative_ds_name is not null"
			+ "      then p.alternative_ds_name"
			+ "      else p.ds_name"
			+ " end as ds_name,"
			+ " p.db_name,"
			+ " case when p.alternative_ds_dc_fk is not null"
			+ "           and p.alternative_ds_dc_fk = pr.data_center_fk"
			+ "           and p.alternative_rep_ds_name is not null"
			+ "      then p.alternative_rep_ds_name"
			+ "      else p.rep_ds_name"
			+ " end as rep_ds_name"
			+ " FROM tenant AS p"
			+ " LEFT JOIN host AS h ON h.name = ?"
			+ " LEFT JOIN provider AS pr ON pr.id = h.provider_fk ";

	/**
	 * The where clause must hold exactly one placeholder, for the id, after the host name one.
	 */
	private static DBInfo select(String where, long id, String what) throws FinderException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DBCon.getAppConnection(false);
			// LIMIT 1: with several matching rows, the one the database returns first is taken, in
			// no set order.
			stmt = conn.prepareStatement(SELECT_BY + where + " LIMIT 1");
			// An unknown host matches no provider, so the query falls back to the tenant's own
			// ds_name and rep_ds_name.
			stmt.setString(1, PropUtil.getThisHostName());
			stmt.setLong(2, id);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				// No matching row gives ObjectNotFoundException, a kind of FinderException.
				throw new ObjectNotFoundException("No database found for " + what + " " + id);
			}
			// Mapped through subst, so the main database read from the table comes back as MAIN
			// itself.
			return subst(new DBInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
		} catch (SQLException | NamingException e) {
			// SQL and naming failures leave as FinderException, with the original as cause.
			FinderException fe = new FinderException("Cannot read the database of " + what + " " + id + ": " + e.getMessage());
			fe.initCause(e);
			throw fe;
		} finally {
			// Statement closed before connection; closing the statement also closes its result
			// set.
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
	}

	/**
	 * The database of a partition (tenant); partition 0 is the main database.
	 */
	public static DBInfo getByPartitionId(long partitionId) throws FinderException {
		// Partition 0 needs no query.
		if (partitionId == 0) {
			return MAIN;
		}
		return select("WHERE p.id = ?", partitionId, "partition");
	}

	public static DBInfo getByPartitionId(Long partitionId) throws FinderException {
		// A null id throws NullPointerException on unboxing.
		return getByPartitionId(partitionId.longValue());
	}

	/**
	 * The database of the partition the domain belongs to.
	 */
	public static DBInfo getByDomainId(long domainId) throws FinderException {
		// A domain in no partition gives ObjectNotFoundException.
		return select("INNER JOIN partition_domains AS pd ON pd.partition_fk = p.id WHERE pd.domain_fk = ?", domainId, "domain");
	}

	public static DBInfo getByDomainId(Long domainId) throws FinderException {
		return getByDomainId(domainId.longValue());
	}

	/**
	 * The database of the partition that owns the billing account.
	 */
	public static DBInfo getByAccountId(long accountId) throws FinderException {
		return select("WHERE p.account_fk = ?", accountId, "account");
	}

	/**
	 * Short form for log lines: "ds/db".
	 */
	public String toLogString() {
		// A null schema prints as "CcsDS/null".
		return dsName + "/" + dbName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DBInfo)) {
			return false;
		}
		DBInfo other = (DBInfo) o;
		// repDsName is left out on purpose, so values read back from the tenant table match;
		// hashCode uses the same two fields.
		return Objects.equals(dsName, other.dsName) && Objects.equals(dbName, other.dbName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dsName, dbName);
	}

	@Override
	public String toString() {
		// The replica appears only when set.
		return "DBInfo[dsName=" + dsName + ", dbName=" + dbName + (repDsName != null ? ", repDsName=" + repDsName : "") + "]";
	}
}
