/*
 * Remote connection bound to one ReportContext. It lists the data sources of the standard and
 * custom report folders, hands out statements that share that context, and closes the context on
 * closeConnection.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RemoteConnection;
import com.syratec.inf.report.interfaces.RemoteStatement;
import com.syratec.inf.report.interfaces.ReportFolderType;
import com.syratec.net.Five9RemoteObject;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.sql.SQLException;

public class RemoteConnectionImpl extends Five9RemoteObject implements RemoteConnection {

	public RemoteConnectionImpl(ReportContext context) throws RemoteException {
		this.context = context;
	}

	private ReportContext context;
    
	public RepDataSourceDefImpl[] getDataSources() throws RemoteException, SQLException {
		return ReportDataSourceFactory.getDataSources(context, ReportFolderType.StandardReports, ReportFolderType.CustomReports).toArray(new RepDataSourceDefImpl[0]);
	}
    
	/**
	 * Each call returns a new statement using this connection's context.
	 */
	public RemoteStatement createStatement() throws RemoteException, SQLException {
		RemoteStatementImpl StmtImplInstance = null;
    	StmtImplInstance = new RemoteStatementImpl(context);
        return StmtImplInstance;
	}

	public void closeConnection() throws RemoteException, SQLException {
		context.close();
	}

	/**
	 * Serialization writes what getRemoteStub returns in place of this object.
	 */
	private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

}
