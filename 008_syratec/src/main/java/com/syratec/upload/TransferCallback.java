package com.syratec.upload;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Extends Remote so the requester can be called back across RMI.
 */
public interface TransferCallback extends EventListener, Remote{

	/**
	* Notify the requester that the FTP transfer has completed.
	*
	* @param status
	* @param statusMessage
	* @throws RemoteException
	*/
	public void onFinish(TransferStatus status, String statusMessage) throws RemoteException;
}
