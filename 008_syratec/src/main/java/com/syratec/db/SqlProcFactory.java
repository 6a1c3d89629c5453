/*
 * Catalogues stored routines, each with a base name, argument count, release, version, routine
 * type, template folder and a flag for whether the release/version is appended to the name.
 * Procedures are turned into JDBC call escapes by getCallSql and prepared through getStatement.
 * Functions are turned into a SELECT by getSingleResultStatement, and getSingleLongResult runs
 * that SELECT for a single long value. Asking a procedure for a SELECT, or a function for a call
 * escape, throws SQLException before the connection is used.
 */
package com.syratec.db;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.Release;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public enum SqlProcFactory {
	enableUpdate ("enableUpdate", 1, Release.R80, 1, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	getWebServersByUserName ("getWebServersByUserName",1, Release.R95, 2, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	getDomainHostByDomainName ("getDomainHostByDomainName",1, Release.R80, 1, SqlProcType.FUNCTION, "/resources/db/templates/", false),
	getProviderByUserName ("getProviderByUserName",1, Release.R95, 2, SqlProcType.FUNCTION, "/resources/db/templates/", false),
	getDomainHostByDomainId ("getDomainHostByDomainId",3, Release.R80, 1, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	tungstenMasterPosWait("tungsten_master_pos_wait",3,Release.R80,1, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	getDomainHostByDomainIdFunc ("getDomainHostByDomainIdFunc",1, Release.R90, 3, SqlProcType.FUNCTION, "/resources/db/templates/", false),
	getTelephonyHostByDomainId ("getTelephonyHostByDomainId",3, Release.R80, 1, SqlProcType.PROCEDURE, "/resources/db/templates/", false), 
	getTelephonyHostByDomainIdFunc ("getTelephonyHostByDomainIdFunc",1, Release.R80, 1, SqlProcType.FUNCTION, "/resources/db/templates/", false),
	dnisToSipProxy ("dnis_to_sip_proxy",0, Release.R80MR, 1, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	getProviderByDomainName("getProviderByDomainName",1, Release.R80RDC, 1, SqlProcType.FUNCTION, "/resources/db/templates/", false), 
	uploadDnc("upload_dnc", 4, Release.R804, 1, SqlProcType.PROCEDURE, "/resources/db/templates/sum/", false),
	kuznetsovMasterPosWait ("kuznetsov_master_pos_wait", 3, Release.R80GR, 1, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	selectITSPDestination ("selectITSPDestination", 4, Release.R80MR, 1, SqlProcType.PROCEDURE, null, true),
	getDomainHostNameByStationId ("getDomainHostNameByStationId", 1, Release.R80MR, 1, SqlProcType.FUNCTION, null, true),
	acquireLock("acquire_lock", 2, Release.R80GR, 1, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	getWebServers ("getWebServers",0, Release.R120, 1, SqlProcType.PROCEDURE, "/resources/db/templates/", false),
	;
	
	public static final String SUM_DB_RESOURCE_FOLDER = "/resources/db/templates/sum/";
	private static final String DB_RESOURCE_FOLDER = "/resources/db/templates/";
	
	/**
	 * Base routine name; getName appends the version suffix to it only when isVersioned is true.
	 */
	public final String namePrefix;
	public final Release release;
	public final int version;
	public final SqlProcType type;
	/**
	 * Number of "?" placeholders written into the generated SQL; getSingleLongResult also requires
	 * exactly this many parameters.
	 */
	private final int numArgs;
	public final boolean isVersioned;
	private final String templateFolder;
	
	private SqlProcFactory(String namePrefix, int numArgs, Release release, 
								int version, SqlProcType procType, 
								String templateFolder, boolean isVersioned) {
		this.namePrefix = namePrefix;
		this.numArgs = numArgs;
		this.release = release;
		this.version = version;
		this.type = procType;
		this.isVersioned = isVersioned;
		this.templateFolder = templateFolder;
	}

	/**
	 * Joins the release constant name and the version number, e.g. R80MR with version 1 gives
	 * "R80MR_1".
	 */
	public String getVersionSuffix() {
		return release.name() + "_" + version;
	}
	 
	/**
	 * For getDomainHostNameByStationId (versioned, R80MR, 1) this returns
	 * "getDomainHostNameByStationId_R80MR_1"; for unversioned entries it returns the prefix alone.
	 */
	public String getName() {
		if(isVersioned) {
			return namePrefix + "_" + getVersionSuffix();
		} else {
			return namePrefix;
		}
	}
	
	/**
	 * Goes through getStatement(conn, null), so the call is built without a database qualifier.
	 */
	public CallableStatement getStatement(Connection conn) throws SQLException {
		return getStatement(conn, null);
	}
	
	public String getCallSql() throws SQLException {
		return getCallSql(null,null);
	}
	
	public String getCallSql(String dbName) throws SQLException {
		return getCallSql(dbName,null);
	}
	
	/**
	 * Builds "{call [dbName.]name[tmpTName](?,...)}" with one placeholder per argument. tmpTName
	 * is appended directly after the name with no separator. For example, uploadDnc with dbName
	 * "sum" gives "{call sum.upload_dnc(?,?,?,?)}", and getWebServers with no arguments gives
	 * "{call getWebServers()}".
	 */
	public String getCallSql(String dbName, String tmpTName) throws SQLException {
		if(this.type == SqlProcType.PROCEDURE) {
			StringBuilder sql = new StringBuilder();
			sql.append("{call ");
			if(dbName != null) {
				sql.append(dbName).append(".");
			}
			sql.append(getName());
			if(tmpTName != null) {
				sql.append(tmpTName);
			}

			sql.append("(");
			
			// Writes a comma after every placeholder except the last; when numArgs is zero the
			// loop does nothing and the result is empty parentheses.
			for(int i = 0; i< numArgs; i++) {
				sql.append("?");
				if(i != numArgs -1) {
					sql.append(",");
				}
			}
			sql.append(")}");
			return sql.toString();
		} else {
			throw new SQLException("Stored function cannot be used as a callable statement.");
		}
	}
	
	/**
	 * Only FUNCTION entries pass; the result is "SELECT name(?,...)", e.g. "SELECT
	 * getProviderByUserName(?)". No database qualifier is added, so the function must be reachable
	 * from the connection's current schema.
	 */
	public PreparedStatement getSingleResultStatement(Connection conn) throws SQLException {
		if(this.type == SqlProcType.FUNCTION) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append(getName());
			sql.append("(");
			for(int i = 0; i< numArgs; i++) {
				sql.append("?");
				if(i != numArgs -1) {
					sql.append(",");
				}
			}
			sql.append(")");
			return conn.prepareStatement(sql.toString());
		} else {
			throw new SQLException("getSingleResultStatement: Cannot select from store procedure");
		}
	}
	
	/**
	 * Runs the function SELECT and returns the first column of the first row, or null when no row
	 * comes back. The statement and result set are closed here; the connection stays with the
	 * caller.
	 */
	public Long getSingleLongResult(Connection conn, Object... params) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Checked before anything is prepared, so a wrong parameter count fails without
			// touching the connection.
			if(params.length != numArgs) {
				throw new SQLException("getSingleLongResult: param count doesn't match");
			}
			stmt = getSingleResultStatement(conn);
			SqlUtil.setParams(stmt, params);
			rs = stmt.executeQuery();
			if(!rs.next()) {
				return null;
			} else {
				return rs.getLong(1);
			}
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
		}
	}
	
	/**
	 * getCallSql throws for FUNCTION entries, so prepareCall is reached only for procedures.
	 */
	public CallableStatement getStatement(Connection conn, String dbName) throws SQLException {
		return conn.prepareCall(getCallSql(dbName));
	}
	
	/**
	 * Joins the folder, the unversioned prefix and ".vt", e.g. uploadDnc gives
	 * "/resources/db/templates/sum/upload_dnc.vt".
	 */
	public String getFullTemplatePath() {
		return templateFolder + namePrefix + ".vt";
	}
}
