/*
 * Runs read-only report queries for remote clients. executeQuery builds a data source for the
 * query text from the shared report context, executes it and wraps the resulting storage in a
 * RemoteResultSetImpl. Updates are always rejected, and close does nothing.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RemoteResultSet;
import com.syratec.inf.report.interfaces.RemoteStatement;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.net.Five9RemoteObject;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.jboss.logging.Logger;

public class RemoteStatementImpl extends Five9RemoteObject implements RemoteStatement{
	public RemoteStatementImpl(ReportContext context) throws RemoteException{
		super();
		this.context = context;
	}
	
	public RemoteResultSet executeQuery(String query) throws RemoteException, SQLException{
		if (log.isDebugEnabled()) log.debug("executeQuery( " + query + " ) is called.");

		ReportDataSource ds = ReportDataSourceFactory.createDataSourceByQuery(context, query);
		try {
			@SuppressWarnings("resource")
			RemoteResultSetImpl remoteRs = new RemoteResultSetImpl(ds.execute(-1L, -1, -1));
			return (RemoteResultSet)remoteRs;
		} catch (ReportException e) {
			// Report errors are rethrown as SQLException with only their message, so remote
			// callers see SQL errors alone.
			throw new SQLException(e.getMessage());
		}
	}

	public int executeUpdate(String Query) throws RemoteException, SQLException {
		throw new SQLException("Cannot update read-only dataset!");
	}

	public void close() throws RemoteException, SQLException {
	}


	private static final Logger   log      = Logger.getLogger(RemoteStatementImpl.class);
	private ReportContext context;

	private Object writeReplace() throws ObjectStreamException{
		return getRemoteStub();
	}
}
