/*
 * Declares a remote file-transfer session: login with FTCredentials, moving between and creating
 * remote directories, transferring an FTTask, then logout. Error state is read through
 * getLastError and getLastErrorText and reset by clearError. Login, logout, cd, mkdir, cdParent
 * and both transfer calls declare InvalidStateException; configure, setLog and the getters do not.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.log.FTConnectionLog;
import com.syratec.upload.TransferStatus;
import com.syratec.util.InvalidStateException;

public interface FTConnection {
	boolean login(FTCredentials credentials) throws FTCreateConnectionException, InvalidStateException ;
	boolean logout() throws InvalidStateException ;
	boolean cd(FTRemoteDir dir, boolean isFullPath) throws FTException, InvalidStateException ;
	boolean mkdir(FTRemoteDir dir) throws FTException, InvalidStateException ;
	boolean cdParent() throws FTException, InvalidStateException ;
	/**
	 * One transfer overload takes an explicit target name; the other takes only the task.
	 */
	boolean transfer(FTTask task, String targetName) throws FTException, InvalidStateException ;
	boolean transfer(FTTask task) throws FTException, InvalidStateException ;
	boolean configure(FTConnectionConfig config);
	boolean setLog(FTConnectionLog log);
	TransferStatus getLastError();
	String getLastErrorText();
	void clearError();
	FTConnectionConfig getConfig();
	FTCredentials getCredentials();
	FTRemoteDir getRemoteDir();
	boolean isLoggedIn();
	boolean isLastErrorConnectionUnrelated();
}
