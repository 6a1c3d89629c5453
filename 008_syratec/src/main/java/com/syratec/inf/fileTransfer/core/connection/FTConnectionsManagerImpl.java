package com.syratec.inf.fileTransfer.core.connection;

import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnectionRequestManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnectionsManager;

import org.jboss.logging.Logger;

/**
 * The FTP connection manager, which limit the number of simultaneous connections.
 * <p>This manager can manage requests for FTP connections from {@link FTLineManager}s
 * and allow or delay them according to the maximum limit.
 * <p>It keeps the queue of requests from {@link FTLineManager}s, which want to get
 * one more FTP connection, and when it's possible the manage give the permission
 * for the FTLineManager to perform a transfer. 
 */
final public class FTConnectionsManagerImpl extends FTConnectionsManagerCommonImpl implements Runnable, FTConnectionRequestManager, FTConnectionsManager {
	/**
	 * Unused here; all behaviour is inherited from the common implementation.
	 */
	static private Logger log=Logger.getLogger(FTConnectionsManagerImpl.class);
	/**
	 * Construct FTP connections manager with specified numbers of connections.
	 *
	 * @param assistant an object for executing Runnable-s, see {@link FTAssistant}
	 * @param simpleConnections number of unpriority FTP connections in this manager
	 * @param priviledgedConnections number of priority FTP connections in this manager
	 */
	public FTConnectionsManagerImpl(FTAssistant assistant, int simpleConnections, int priviledgedConnections) {
		// The limits are passed on as the initial simple and privileged maximums; they can be
		// changed later through the setters.
		super(assistant, simpleConnections, priviledgedConnections);
	}
}
