package com.syratec.inf.report.interfaces;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A stream read over RMI block by block: next gives the next block, null at the end.
 */
public interface RemoteInputStream extends Remote {

	/**
	 * Each call returns one block over RMI; null marks the end of the stream.
	 */
	byte[] next() throws RemoteException, IOException;

	long skip(long bytesToSkip) throws RemoteException, IOException;

	void close() throws RemoteException, IOException;
}
