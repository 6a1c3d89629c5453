/*
 * Supplies GR database connections for injection under the GRDBDataSource name. The no-argument
 * constructor looks up the GR data source and turns a NamingException into a RuntimeException, and
 * every connection passes through DBCon.wrapConnectionThis before it is returned.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.db.DataSources;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.NamingException;
import javax.sql.DataSource;

@Named("GRDBDataSource")
public class GRDBDataSource extends DataSourceWrapper {

	private final DBCon dbCon;

	private static DataSource getDataSource() {
		try {
			return DataSources.getGRDS();
		} catch (NamingException e) {
			throw new RuntimeException("Can not initiate main data base", e);
		}
	}

	@Inject
	public GRDBDataSource() {
		this(getDataSource(), DBCon.get());
	}

	public GRDBDataSource(DataSource dataSource, DBCon dbCon) {
		super(dataSource);
		this.dbCon = dbCon;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return dbCon.wrapConnectionThis(dataSource.getConnection(), null);
	}

	/**
	 * Credentials are ignored, so both overloads return the same kind of wrapped connection.
	 */
	@Override
	public Connection getConnection(String username, String password)
		throws SQLException {
		return getConnection();
	}
}
