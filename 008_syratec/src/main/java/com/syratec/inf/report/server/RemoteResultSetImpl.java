/*
 * Forwards a remote client's result set calls to a RepDataStorage: the row count, the column
 * definitions, row-by-row reading through next, and close. Serialization sends a remote stub
 * rather than this object.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RemoteResultSet;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.net.Five9RemoteObject;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.sql.SQLException;

public class RemoteResultSetImpl extends Five9RemoteObject implements RemoteResultSet {

	public RemoteResultSetImpl(RepDataStorage storage) throws RemoteException, SQLException {
		this.storage = storage;
	}

	public int getRowCount() throws RemoteException, SQLException {
		return storage.getRowCount();
	}

    public Object[] getNextRow() throws RemoteException, SQLException{
    	return storage.next();
    }

    public void close() throws RemoteException, SQLException{
    	storage.close();
    }

	public RepFieldDefImpl[] getColumnList() throws RemoteException, SQLException {
		return storage.getFieldDefs();

	}

	RepDataStorage storage;
	/**
	 * Java serialization calls writeReplace, so the stub is sent instead of copying the
	 * storage-backed object.
	 */
	private Object writeReplace() throws ObjectStreamException{
		return getRemoteStub();
	}

	
}
