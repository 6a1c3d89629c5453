/*
 * Forwards the log writer, login timeout and parent logger calls straight to the wrapped data
 * source, and leaves both getConnection methods to subclasses. unwrap and isWrapperFor check this
 * object first and then ask the wrapped one, so a caller can reach either layer.
 */
package com.syratec.ha.batchprocessing;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source that hands out connections its own way (subclasses give getConnection) and
 * leaves the rest to the wrapped data source.
 */
public abstract class DataSourceWrapper implements DataSource {

	protected final DataSource dataSource;

	protected DataSourceWrapper(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSource.getParentLogger();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Checks the wrapper itself first, so unwrap(DataSource.class) returns this object, not
		// the wrapped one, since the wrapper is a DataSource too.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return dataSource.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Uses the same order as unwrap: this object first, then the wrapped source.
		return iface.isInstance(this) || dataSource.isWrapperFor(iface);
	}
}
