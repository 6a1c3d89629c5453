/*
 * Runs file transfers over FTP for one connection: login obtains a connected client from FTPPool,
 * and logout releases it; the ftpClient field being non-null is what every other operation checks
 * as "logged in". transfer dispatches a task by type to upload, download or delete, holding the
 * same lock as login. Each of these picks local passive or active mode from the shared FTPHost
 * entry and flips that host's setting when the attempt fails. Data moves inside a Runnable
 * executed by TransferFile around an InputStreamTiming watchdog, with an optional deadline.
 * Outcomes reach the task through taskFinished, taskError or connectionError, and the FTP command
 * mode is switched off for the data phase and back on afterwards.
 */
package com.syratec.inf.fileTransfer.protocol;

import com.syratec.inf.MediaFileUtils;
import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.FTRemoteDirImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionCommonImpl;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.media.InputStreamProxy;
import com.syratec.inf.recordings.RecordingCleanupService;
import com.syratec.upload.FTPClientIf;
import com.syratec.upload.FTPClientProxy2;
import com.syratec.upload.FTPPool;
import com.syratec.upload.FTPUtilities;
import com.syratec.upload.InputStreamTiming;
import com.syratec.upload.TransferFile;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.FTPCreateConnectionException;
import com.syratec.upload.interfaces.FTPHost;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.FileUtils;
import com.syratec.util.InvalidStateException;
import com.syratec.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.jboss.logging.Logger;

public class FTPConnectionImpl extends FTConnectionCommonImpl implements FTConnection {

    /**
     * Non-null only between a successful login and logout; mustBeLoggedIn, toString and
     * isLastErrorConnectionUnrelated all test it to tell the connection state.
     */
    private FTPClientIf ftpClient = null;
    private static Logger log = Logger.getLogger(FTPConnectionImpl.class);

    public FTPConnectionImpl(FTAssistant assistant) {
        super(assistant);
    }
    
    /**
     * Null-tolerant trim, used to store the server's reply string as the task's last error message
     * without surrounding whitespace or CR/LF.
     */
    static String trim(String s) {
        if (s == null) {
            return null;
        }
        return s.trim();
    }
    
    /**
     * Descends from currentDir to the target one component at a time, skipping the leading
     * components both paths share; for example currentDir a/b and target a/b/c/d give a common
     * length of 2, so only "c" and then "d" are entered. currentDir is advanced after each
     * accepted change, so if a later step throws, it still matches the server's working directory.
     * It returns true on completion and reports every failure as an FTException.
     */
    @Override
    public boolean cd(FTRemoteDir dir, boolean createIfNeed) throws FTException, InvalidStateException {
    	final String commandName = "cd";

        mustBeLoggedIn(commandName);

        int commonPartLen = FTUtil.getLengthOfCommonPart(currentDir.getDirs(), dir.getDirs());

        for(int i = commonPartLen; i < dir.getDirs().length; i++) {
        	// Reset for each component, so the cause reported for an IOException belongs to the
        	// component being processed at the time.
        	FTException.FailCause failCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
        	String curName = dir.getDirs()[i];

        	try {
	            if(getFTPClient().changeWorkingDirectory(curName)){
	                if (log.isTraceEnabled()) log.trace(iConnection + " changed directory to " + curName);
	                currentDir = new FTRemoteDirImpl(currentDir, curName);
	            } else {
	                // With createIfNeed the component is created and then entered again; a second
	                // refusal is reported as a change-directory failure, not a creation failure.
	                if(createIfNeed) {
	                    // try to create
	                    log.debug(iConnection + " failed to change directory, trying to create");
	                    if(getFTPClient().makeDirectory(curName)){
	                        if (log.isTraceEnabled()) log.trace(iConnection + " created directory " + curName);
	                        // second try to changeWorkingDirectory
	                        failCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
	                        if(getFTPClient().changeWorkingDirectory(curName)){
	                            currentDir = new FTRemoteDirImpl(currentDir, curName);
	                        } else {
	                            log.debug(iConnection + " failed to change directory to " + curName);
	                            throw new FTException(failCause, curName);
	                        }
	                    } else {
	                        log.debug(iConnection + " failed to create directory");
                            // makeDirectory was refused; if listing the name also yields null, the
                            // failure is reported as a creation failure, otherwise the cause stays
                            // FAILED_TO_CHANGE_DIRECTORY.
                            if(getFTPClient().listFiles(curName) == null) {
                                failCause = FTException.FailCause.FAILED_TO_CREATE_DIRECTORY;
                            }
	                        throw new FTException(failCause, curName);
	                    }
	                } else {
	                    log.debug(iConnection + " failed to change directory to " + curName);
	                    throw new FTException(failCause, curName);
	                }

	            }
        	} catch(IOException e) {
        		// The FTExceptions thrown inside the try land in this IOException handler, so they
        		// are rethrown unchanged here rather than wrapped a second time.
        		if (e instanceof FTException)
        			throw (FTException)e;
        		
        		throw new FTException(failCause, curName, e);
        	}

        	if (log.isTraceEnabled()) log.trace(iConnection + " current directory " + currentDir);
        }

        return true;
    }

    /**
     * Creates the path relative to the server's current working directory, prefix by prefix.
     * Refusals (typically for prefixes that already exist) and IOExceptions are only traced or
     * ignored, so the method returns true whether or not anything was created, and currentDir is
     * left unchanged.
     */
    @Override
    public boolean mkdir(FTRemoteDir dir) throws FTException, InvalidStateException {
        final String commandName = "mkdir";

        mustBeLoggedIn(commandName);
        ensureMayExecuteInvariantMkdir(dir);

        // creates every prefix of the path in turn: a, a/b, a/b/c
    	StringBuilder sb = new StringBuilder();

        for(int i = 0; i < dir.getDirs().length; i++){
        	sb.append(dir.getDirs()[i]);
        	String curName = sb.toString();

        	try {
	            if(!getFTPClient().makeDirectory(curName)){
                    log.trace(iConnection + " failed to create directory, replyCode = " + getFTPClient().getReplyCode() + ", replyString = '" + getFTPClient().getReplyString() + "'");
                } else if (log.isTraceEnabled()) {
		            log.trace(iConnection + " created the directory " + curName);
	            }
            } catch(IOException e) {
    			// failures are ignored
    		}
            
            // The separator goes in after the component, so for {a, b, c} the names tried are "a",
            // "a/b" and "a/b/c", never a trailing slash.
            sb.append('/');
        }

        return true;
    }

    /**
     * Moves the server up one level; currentDir is rebuilt only when the server accepted the
     * change, keeping the local record in step. An IOException becomes an FTException whose detail
     * is the command name.
     */
    @Override
    public boolean cdParent() throws FTException, InvalidStateException {
    	final String commandName = "cdParent";
    	boolean result = false;

    	mustBeLoggedIn(commandName);

		try {
	    	result = getFTPClient().changeToParentDirectory();
	    	if (result)
	    		currentDir = new FTRemoteDirImpl(currentDir, 1);
			
	    	return result;
		} catch (IOException e) {
			throw new FTException(FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY, commandName, e);
		}
    }

    /**
     * Rejects a second login while a client is held. The pool connects in a separate thread
     * bounded by the configured connect timeout and returns the client, or the failure, as a pair.
     * The connection lock is held for the whole attempt and released in the finally on every exit,
     * including the exceptions thrown by the switch below.
     */
    @Override
    public boolean login(FTCredentials credentials) throws FTCreateConnectionException, InvalidStateException {
        if (ftpClient != null)
            throw new InvalidStateException("already logged in");

        log.debug(iConnection + " going to login() for " + credentials);
        
        lock();

        try {
        	Pair<FTPClient, Throwable> loginResult = FTPPool
        		.getFTPPool()
        		.createNewFTPConnectionInSeparateThread(
        				credentials, getConfig().getConnectTimeout());

        	if(loginResult.first != null)
            	this.ftpClient = new FTPClientProxy2(loginResult.first);

        	if (ftpClient == null) {
        		log.debug(iConnection + " login() failed");

        		// Only a typed FTPCreateConnectionException is mapped to a TransferStatus and
        		// rethrown; any other Throwable, or none at all, falls through to a plain false
        		// with no connectionError.
        		if (loginResult.second != null && loginResult.second instanceof FTPCreateConnectionException) {
        			FTPCreateConnectionException ex = (FTPCreateConnectionException)loginResult.second;

        			if (log.isDebugEnabled())
        				log.debug(iConnection + " login() failed by cause " + ex.getFailCause(), ex);
        			else
        				log.debug(iConnection + " login() failed by cause " + ex.getFailCause());

        			// cast the exception into FTCreateConnection exception
        			switch (ex.getFailCause()) {
        				// Both an unreachable host and a failed socket connect are reported as
        				// HOST_UNREACHABLE, for the status and for the exception alike.
        				case HOST_UNREACHABLE:
                        case SOCKET_CONNECT_FAIL:
                            connectionError(TransferStatus.HOST_UNREACHABLE, ex.getMessage());
                            throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.HOST_UNREACHABLE, ex.getMessage());
        				case HOST_UNKNOWN:
        					connectionError(TransferStatus.NO_SUCH_HOST, ex.getMessage());
        					throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.HOST_UNKNOWN, ex.getMessage());
        				// The three server and login failures share the CANT_LOGIN status, but
        				// each keeps its own cause in the thrown exception so callers can still
        				// tell them apart.
        				case FTP_SERVER_DIDNT_REPLY:
        					connectionError(TransferStatus.CANT_LOGIN, ex.getMessage());
        					throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY, ex.getMessage());
        				case FTP_SERVER_NEGATIVE_REPLY:
        					connectionError(TransferStatus.CANT_LOGIN, ex.getMessage());
        					throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.FTP_SERVER_NEGATIVE_REPLY, ex.getMessage());
        				case LOGIN_FAIL:
        					connectionError(TransferStatus.CANT_LOGIN, ex.getMessage());
        					throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.LOGIN_FAIL, ex.getMessage());
        				case SETTING_OPTION_FAIL:
        					connectionError(TransferStatus.SERVER_DOESNT_SUPPORT_OP, ex.getMessage());
        					throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.SETTING_OPTION_FAIL, ex.getMessage());
        				default:
                            connectionError(TransferStatus.FAIL, ex.getMessage());
                            throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.LOW_LEVEL_ERROR, ex.getMessage());
        			}
        		}

        		return false;
        	}

        	// The protocol listener is attached before the connected check, so even a client that
        	// is immediately dropped has its commands logged.
        	ftpClient.addProtocolCommandListener(getLogProtocol());

        	// A client that is no longer connected is disconnected and dropped, so the object
        	// returns to the logged-out state and login may be retried.
        	if (!ftpClient.isConnected()) {
        		FTPPool.disconnectFTPClientIgnoreError(ftpClient);
        		ftpClient = null;
        		
        		return false;
        	}

        	// Credentials are stored only after a connected client is held; upload, download and
        	// delete later read the host name from them to find the FTPHost entry.
        	setCredentials(credentials);
        	
            initProtocolFile();
        } finally {
            unlock();
        }

        return true;
    }
    
    /**
     * Requires the logged-in state; it disconnects without reporting errors, then clears both the
     * client and the credentials so that login can be called again.
     */
    @Override
    public boolean logout() throws InvalidStateException {
        final String commandName = "logout";

        log.debug(iConnection + " going to logout() for " + getCredentials());
        mustBeLoggedIn(commandName);

        FTPPool.disconnectFTPClientIgnoreError(getFTPClient());
        ftpClient = null;

        setCredentials(null);
        
        return true;
    }

    /**
     * The login check runs before locking, so a logged-out connection fails with
     * InvalidStateException without taking the lock. The lock is held for the entire data
     * transfer. CHECK_CONNECTION runs through the upload path, and an unrecognised task type
     * returns false.
     */
    @Override
    public boolean transfer(FTTask transfer, String remotePath) throws FTException, InvalidStateException {
        final String commandName = "transfer";
        log.debug(iConnection + " going to transfer() for " + transfer);

        mustBeLoggedIn(commandName);

        lock();

        try {
            switch(transfer.getTaskType()) {
                case UPLOAD:
                    return upload(transfer, remotePath);
                case DOWNLOAD:
                    return download(transfer, remotePath);
                case DELETE:
                    return delete(transfer, remotePath);
                case CHECK_CONNECTION:
                    return upload(transfer, remotePath);
                default:
                    return false;
            }
        } finally {
            unlock();
        }
    }

    /**
     * Returns false when the task has already finished on entering CONNECT. A negative remote size
     * means the size is unknown, and the download then goes ahead. When a maximum is set and
     * exceeded (for example max 1000 bytes, remote file 1500 bytes), the task gets
     * LACK_OF_RESOURCES and true is returned, so the passive/active toggle below is not triggered.
     * Any Throwable, including the IOException thrown by downloadFile, becomes REMOTE_FILE_IOERROR
     * and a false result.
     */
    private boolean download(FTTask task, String remotePath) {
        try {
            task.enterState(FTTask.TaskState.CONNECT);
            if (task.isFinished()) {
                log.debug(iConnection + " transfer expired");
                return false;
            }

            long remoteFileLength = FTPUtilities.getFileSize(getFTPClient(), remotePath);
            if (remoteFileLength < 0) {
                log.info(iConnection + " Can't get exact filesize, accept filesize");
            } else {
                if (task.getMaxFileSize() > 0 && remoteFileLength > task.getMaxFileSize()) {
                    String message = "The length of file '" + task.getRemoteFile() + "' (" + remoteFileLength + ") exceed the allowed maximum (" + task.getMaxFileSize() + ")";
                    log.info(iConnection + message);
                    taskError(task, TransferStatus.LACK_OF_RESOURCES, message);
                    return true;
                }
            }

            FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByHostname(getCredentials().getHost());
            boolean isPassiveConnection = ftpHost.isPassiveConnection();
            if (isPassiveConnection) {
                getFTPClient().enterLocalPassiveMode();
            } else {
                getFTPClient().enterLocalActiveMode();
            }

            boolean result = false;
            try {
            	result = downloadFile(task, remotePath, remoteFileLength);
            } finally {
                // A failed download flips the host's data-connection mode so the next attempt uses
                // the other one. The comparison with the saved flag keeps a flip already made by
                // another transfer to the same host from being undone.
                if (!result && ftpHost.isPassiveConnection() == isPassiveConnection) {
                    ftpHost.togglePassive();
                }
            }

            return result;
        } catch (Throwable e) {
            connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, e.getMessage() != null ? e.getMessage() : "error occurs");
            return false;
        }
    }

	/**
	 * Returns true when the local copy was written completely, and throws when the remote stream
	 * cannot be opened. Command mode is switched off for the data phase, and the outer finally
	 * switches it back on even after a throw. A failure to select binary type is only logged, and
	 * the transfer then proceeds in the server's default type.
	 */
	boolean downloadFile(final FTTask task, String remotePath, long remoteFileLength) throws IOException {
		OutputStream fos = null;
		InputStream fis = null;
		IOException lastException = null;
		
		try {
		    FTPPool.setCommandModeOn(getFTPClient(), false);
		    
		    // Set binary mode
		    try {
		        if (!getFTPClient().setFileType(FTP.BINARY_FILE_TYPE)) {
		            log.warn(iConnection + " couldn't set proper mode - going to transfer in default mode");
		        }
		    } catch (IOException E) {
		        log.warn(iConnection + " couldn't set proper mode - going to transfer in default mode", E);
		    }
		    
		    if (log.isDebugEnabled()) log.debug(iConnection + " going to load " + remotePath + " from " + getFTPClient() + " , remoteFileLength = " + remoteFileLength);
		    
		    // A task finished by removal or cancellation counts as handled, so true is returned
		    // and no mode toggle happens.
		    if (task.isFinished()) {
		        // removed/canceled
		        return true;
		    }
		    
		    task.enterState(FTTask.TaskState.TRANSFER);
		    
		    long moment = System.currentTimeMillis();
		    try {
		        fis = getFTPClient().retrieveFileStream(remotePath);
		    } catch (IOException E) {
		        lastException = E;
		    }
		    
		    if (fis == null) {
		        String message = "can't get remote file, server told: '" + getFTPClient().getReplyString() + "'";
		        task.setLastErrorMessage(trim(getFTPClient().getReplyString()));
		        IOException ex = null;
		        
		        // A FileNotFoundException raised within half of TransferConstants.commandTimeout
		        // is treated as the file really being absent (taskError with FILE_DOES_NOT_EXIST).
		        // A slower failure, or any other one, is treated as a connection or mode problem.
		        if (System.currentTimeMillis() - moment <= TransferConstants.commandTimeout/2
		                && lastException != null && lastException instanceof FileNotFoundException) {
		            ex = new FileNotFoundException(message);
		            taskError(task, TransferStatus.FILE_DOES_NOT_EXIST, message);
		        } else {
		            ex = new IOException("possible improper mode; " + message);
		            connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, message);
		        }
		        
		        if (lastException != null) {
		            ex.initCause(lastException);
		        }
		        
		        throw ex;
		    }
		    
		    // shape fis
		    try {
		        // Throttling applies only when a partition id of 0 or more is given and the shaper
		        // is enabled; if the proxy cannot be created, the raw stream is kept and the speed
		        // is unlimited.
		        if (task.getPartitionId() >= 0 && task.isShaperEnabled()) {
		            InputStream shapedStream = new InputStreamProxy(fis, task.getPartitionId());
		            if (shapedStream == null)
		                log.warn(iConnection + " can't get FileStream proxy to control speed, speed will be unlimited for partitionId=" + task.getPartitionId());
		            else
		                fis = shapedStream;
		        }
		    } catch (RemoteException proxyException) {
		        log.warn(iConnection + " can't get FileStream proxy to control speed, speed will be unlimited for partitionId=" + task.getPartitionId(), proxyException);
		    }
		    
		    // Holds the mutable results of the anonymous Runnable, since it can only capture
		    // effectively final locals; the fields are read on this thread once transferFile.run()
		    // has returned. isReadOp is false only while a write is in progress, so a failure can
		    // be attributed to the remote read or to the local write, and length counts the bytes
		    // written so far.
		    class TransferLocalContext {
		        // transfer state
		        public boolean isReadOp = true;
		        // read & written bytes
		        public long length = 0;
		        // caught error during the transfer
		        public String errorText = "";
		        public boolean error = false;
		    }
		    
		    TransferLocalContext localContext = new TransferLocalContext();
		    
		    final InputStreamTiming streamWatchdog = new InputStreamTiming(fis);

		    final java.io.OutputStream localStream = task.getLocalFile().getOutputStream();
		    	    
		    Runnable downloadFileRunnable = new Runnable() {
                public void run() {
		            boolean inputIsClosed = false;

		            try {
		                byte[] buffer = new  byte[2048];
		                int nread;

		                // The loop stops at the first read returning 0 or less, which is -1 at the
		                // end of the data connection.
		                while((nread = streamWatchdog.read(buffer)) >  0) {
		                    localContext.isReadOp = false;
		                    localStream.write(buffer, 0, nread);
		                    localContext.isReadOp = true;
		                    localContext.length += nread;
		                }
		                localContext.isReadOp = true;

		                // need to close data connection
		                log.debug(iConnection + " transfer completed, going to close data socket");
		                // The data stream must be closed before completePendingCommand, because
		                // the server sends its final transfer reply only after the data connection
		                // ends; a refused confirmation is turned into an IOException and recorded
		                // in localContext.
		                closeStreamIgnoreError(streamWatchdog, "input stream");
		                inputIsClosed = true;

		                // execute completePendingCommand() to clear out stale state
		                log.debug(iConnection + " data socket is closed, going to completePendingCommand()");
		                if (!getFTPClient().completePendingCommand())
		                    throw new IOException("transfer not confirmed, server told: '" + getFTPClient().getReplyString() + "'");
		                log.trace(iConnection + " completePendingCommand()ed");
		            } catch (IOException e) {
		                log.info(iConnection + " error during transfer ", e);
		                localContext.error = true;
		                localContext.errorText = "I/O error on '" + (localContext.isReadOp ? "read remote" : "write local") + "' file operation, file offset " + localContext.length;
		            } catch (Throwable e) {
		                log.info(iConnection + " error during transfer ", e);
		                localContext.error = true;
		                localContext.errorText = "Some error on '" + (localContext.isReadOp ? "read remote" : "write local") + "' file operation, file offset " + localContext.length;
		            } finally {
		                // The local output is always closed here; the input is closed again only
		                // if the normal path did not already close it.
		                closeStreamIgnoreError(localStream, "output stream");
		                if(!inputIsClosed) closeStreamIgnoreError(streamWatchdog, "input stream");

		                if (log.isDebugEnabled()) log.debug(iConnection + " " + localContext.length + " bytes has been read");
		            }
		        }

				public String toString() {
					return FTPConnectionImpl.this.toString() + " : download";
				}
		    };

		    TransferFile transferFile = new TransferFile(downloadFileRunnable, streamWatchdog);
		    // A timeout is set only when the deadline is still ahead; for example a deadline 30 s
		    // away gives 30000 ms, and a deadline already passed sets none here.
		    if (task.isDeadLineSet()) {
		        long current = System.currentTimeMillis();
		        if (task.getDeadLine() > current)
		            transferFile.setFileTransferTimeout(task.getDeadLine()-current);
		    }
		    transferFile.run();

		    // The Runnable has already closed both streams, so the locals are cleared to keep the
		    // outer finally from closing them again.
		    fos = null;
		    fis = null;

		    boolean success = transferFile.isFinished();

		    long downloadedLength = localContext.length;
		    String transferErrorCause = transferFile.getCause();

		    // The size comparison applies only when the server reported a size above zero. For
		    // example, remote 5000 bytes and 4096 written gives "fail to download file, length =
		    // 5000 bytes, downloaded 4096 bytes" unless TransferFile supplied its own cause. An
		    // error caught inside the Runnable also turns an otherwise finished transfer into a
		    // failure.
		    if (remoteFileLength > 0 && remoteFileLength != localContext.length){
		        if (transferErrorCause == null || transferErrorCause.length() == 0){
		            transferErrorCause = "fail to download file, length = " + remoteFileLength + " bytes, downloaded " + downloadedLength + " bytes";
		        }
		        success = false;
		    } else if (success && localContext.error){
		        transferErrorCause = localContext.errorText;
		        success = false;
		    }

		    log.trace(iConnection + " success = " + success);
			if(!success){
				// The file is not transferred correctly

				// Notify on connection(transfer) error
				closeStreamIgnoreError(streamWatchdog, "input stream");
				// The status follows isReadOp: a failure in the middle of a local write is
				// reported as LOCAL_FILE_IOERROR, and anything else as REMOTE_FILE_IOERROR.
				connectionError(task, localContext.isReadOp ? TransferStatus.REMOTE_FILE_IOERROR : TransferStatus.LOCAL_FILE_IOERROR, transferErrorCause);

			} else {
				task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0L));

				if (localContext.length > 0L && log.isDebugEnabled()) log.debug(iConnection + " " + localContext.length + " bytes were transferred");
				if (log.isDebugEnabled()) log.debug(iConnection + " stored into " + task.getLocalFile().toString() + ", filelength = " + task.getLocalFile().length() + " bytes");
			}

		    return success;
		} finally {
		    FTPPool.setCommandModeOn(getFTPClient(), true);
		    closeStreamIgnoreError(fos, "output stream");
	        closeStreamIgnoreError(fis, "input stream");
		}
	}
	
    /**
     * Uses the same mode selection and flip-on-failure pattern as download. An FTException thrown
     * by uploadFile leaves result false, so the flip in the finally still happens before the
     * exception propagates.
     */
    private boolean upload(FTTask task, String remotePath) throws FTException {

		task.enterState(FTTask.TaskState.CONNECT);
		FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByHostname(getCredentials().getHost());
		boolean isPassiveConnection = ftpHost.isPassiveConnection();
		if (isPassiveConnection) {
			getFTPClient().enterLocalPassiveMode();
		} else {
			getFTPClient().enterLocalActiveMode();
		}

		boolean result = false;
		try {
			result = uploadFile(task, remotePath);
		} finally {
			if (!result && ftpHost.isPassiveConnection() == isPassiveConnection)
				ftpHost.togglePassive();
		}

		return result;
	}

    /**
     * Finds the first free name by inserting "(n)" before the extension and probing each
     * candidate's size, where 0 or more means the file exists. For example "rec.wav" tries
     * "rec(1).wav", then "rec(2).wav", and so on. The extension is split off only when the last
     * dot is neither the first nor the last character, so ".profile" becomes ".profile(1)" and
     * "name." becomes "name.(1)".
     */
    private String getRemoteFile(String remotePath) {
    	
    	String basename = remotePath;
    	String extension = "";
    	
    	int j = remotePath.lastIndexOf(".");
        if (j > 0 && j < remotePath.length()-1) {
        	basename = remotePath.substring(0, j);
        	extension = remotePath.substring(j);
        }

        final int MAXNUM = Integer.MAX_VALUE; // 2^31-1 ~ 2 billions
        int i = 1;
        String candidatePath = basename + "(" + i + ")" + extension;
        while(FTPUtilities.getFileSize(getFTPClient(), candidatePath) >= 0 && i<MAXNUM) {
        	i++;
        	candidatePath = basename + "(" + i + ")" + extension;
        }
        
        return candidatePath;
    }
    
	/**
	 * Returns false without throwing when the local file cannot be opened or the task has already
	 * finished, and throws TRANSFER_FAILED when the store cannot be confirmed. A failure to set
	 * binary type is reported through connectionError but does not stop the upload.
	 */
	private boolean uploadFile(final FTTask task, String r_remotePath) throws FTException {

		InputStream fis = null;
		boolean result = false;
		try {
			// open file to get stream for transfer
			try {
				fis = task.getLocalFile().getInputStream();
			} catch (Exception openException) {
				log.warn(iConnection + " " + task.getLocalFile().getName() + " is not available to upload ", openException);
                taskError(task, TransferStatus.FILE_DOES_NOT_EXIST, "can't find file");
                return result;
			}

			// shape fis
            if (task.getPartitionId() >=0 && task.isShaperEnabled()) {
                try {
                    fis = new InputStreamProxy(fis, task.getPartitionId());
                } catch (Exception e) {
                    log.warn(iConnection + " failed to get shaped input stream: workaround - use unshaped partition", e);
                }
            } else {
            	log.info("use unshaped partition");
            }

			// Set binary mode
            try {
                getFTPClient().setFileType(FTP.BINARY_FILE_TYPE);
            } catch (IOException E) {
                String message = "FTP protocol: binary transfer mode isn't supported";
                if (log.isDebugEnabled())
                    log.debug(iConnection + " " + message, E);
                else
                    log.info(iConnection + " " + message);
                	
                connectionError(task, TransferStatus.SERVER_DOESNT_SUPPORT_OP, message);
            }

			if (task.isFinished()) {
			    return result;
			}

            task.enterState(FTTask.TaskState.TRANSFER);

            final InputStreamTiming streamWatchdog = new InputStreamTiming(fis);

			// will be used for data connection
			FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByHostname(getCredentials().getHost());

            // A task file size of 0 is taken as unknown, and the local file's own length is used
            // instead; this value is compared with the remote size after a direct upload.
            long localFileLength = task.getFileSize() == 0 ? task.getLocalFile().length() : task.getFileSize();
            long remoteFileLength = FTPUtilities.getFileSize(getFTPClient(), r_remotePath);

            // An existing remote file is either overwritten, when the credentials allow rewriting,
            // or avoided by uploading under a numbered name from getRemoteFile. In a direct
            // (non-temporary) upload, whatever is at the final path is deleted first, and a failed
            // delete is only logged.
            if (remoteFileLength >= 0) {
                // file exists, rename and upload
            	// or delete and upload

                if (getCredentials().isRewriteExistingFiles()) {
                    log.warn(iConnection + " file " + r_remotePath + " already exists and has size = " + remoteFileLength + " will be rewritten, localFileLength = " + localFileLength);
                } else {
                	String uniqueRemotePath = getRemoteFile(r_remotePath);
                    log.info(iConnection + " file " + r_remotePath + " already exists and has size = " + remoteFileLength + ", localFileLength = " + localFileLength + ", will upload into " + uniqueRemotePath);
                    
                    r_remotePath = uniqueRemotePath;
                }

                // delete file if we upload directly
                if (!task.isTransferViaTemporary()) {
                    try {
                        getFTPClient().deleteFile(r_remotePath);
                    } catch(IOException e) {
                        if (log.isDebugEnabled())
                            log.debug(iConnection + " error while deleting file " + r_remotePath, e);
                        else
                            log.info(iConnection + " error while deleting file " + r_remotePath);
                    }
                }
            }

            final String remotePathFinal = r_remotePath;
            Runnable uploadFileRunnable = new Runnable() {
                public void run() {
                    try {
                        // Returns without storing when isCompleted reports the task as already
                        // completed for this connection.
                        if (new ConnectionImplUtil().isCompleted(iConnection, task)) return;

                        // Command mode is switched off inside the Runnable and switched back on by
                        // the calling thread after run() returns.
                        FTPPool.setCommandModeOn(getFTPClient(), false);

                        if(!getFTPClient().storeFile(remotePathFinal, streamWatchdog, task.isTransferViaTemporary())) {
                            connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, "failed to store file");
                            log.info(iConnection + " transfer is failed: " + (ftpClient != null ? ", replyCode = " + getFTPClient().getReplyCode() + ", replyString = '" + getFTPClient().getReplyString() + "'" : ""));
                        } else {
                            log.debug(iConnection + " transfer is finished successfully");
                        }
                    } catch (IOException e) {
                        // error
                        connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, "failed to store file");
                        if (log.isTraceEnabled())
                            log.trace(iConnection + " transfer is failed", e);
                        else
                            log.info(iConnection + " transfer is failed");
                        try {
                            // On an I/O failure a hex dump taken from the input stream is logged
                            // when one is available; failure to obtain it is only traced.
                            StringBuilder sb = FileUtils.getHexDump(streamWatchdog, 64, null);
                            if (sb != null)
                                log.info(iConnection + " hexdump for input stream: " + sb.toString());
                        } catch(IOException hexdumpException) {
                            log.trace(iConnection + " can't obtain hexdump for input stream", hexdumpException);
                        }
                    } finally {
                        closeStreamIgnoreError(streamWatchdog, "reading stream");
                    }
                }

				public String toString() {
					return FTPConnectionImpl.this.toString() + " : upload";
				}
            };

            TransferFile transferFile = new TransferFile(uploadFileRunnable, streamWatchdog);
            if (task.isDeadLineSet()) {
                long current = System.currentTimeMillis();
                if (task.getDeadLine() > current)
                    transferFile.setFileTransferTimeout(task.getDeadLine()-current);
            }
            transferFile.run();

            boolean success;
            // A transfer via a temporary file cannot be checked by size at the target path, so
            // success requires a finished transfer, no recorded error and a client that is still
            // connected. A direct upload succeeds when the remote size equals the local length
            // (for example 2048 and 2048), or when the size is unknown and the same error-free,
            // connected conditions hold.
            if (task.isTransferViaTemporary()) {
            	success = transferFile.isFinished()
            			&& getLastError() == null
            			&& getFTPClient() != null
            			&& getFTPClient().isConnected();
            } else {
                remoteFileLength = FTPUtilities.getFileSize(getFTPClient(), r_remotePath);
                if (log.isTraceEnabled()) log.trace(iConnection + " remoteFileLength = " + remoteFileLength);
	
				success = transferFile.isFinished()
						&& ((remoteFileLength < 0 && getLastError() == null && getFTPClient() != null && getFTPClient().isConnected())
						|| remoteFileLength == localFileLength);
            }
            
            if (log.isTraceEnabled()) log.trace(iConnection + " success = " + success);
            
			// The stream now belongs to the watchdog, which the Runnable closes, so it is cleared
			// to keep the finally from closing it a second time.
			fis = null;

			try {
				FTPPool.setCommandModeOn(getFTPClient(), true);
			} catch (SocketException e) {
				log.info(iConnection + " restoring command mode", e);
			}

			// The failure is reported with the cause recorded by TransferFile, while the thrown
			// exception carries a fixed message.
			if(!success){

				// Notify on connection error
			    String message = "File could not be stored on the host";
			    connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, transferFile.getCause());
				FTException ex = new FTException(FTException.FailCause.TRANSFER_FAILED, message);
				throw ex;

			}

			result = true;
			
			task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0L));
			
			// After a success, the shared FTPHost records whether the local passive or active data
			// mode worked; the remote modes are not recorded.
			switch (getFTPClient().getDataConnectionMode()) {
			case FTPClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE:
				ftpHost.setHasPassiveTransfers();
				break;

			case FTPClient.ACTIVE_LOCAL_DATA_CONNECTION_MODE:
				ftpHost.setHasActiveTransfers();
				break;
				
			case FTPClient.PASSIVE_REMOTE_DATA_CONNECTION_MODE:
			case FTPClient.ACTIVE_REMOTE_DATA_CONNECTION_MODE:
			default:
				break;
			}
		} finally {
			if (fis != null)
				closeStreamIgnoreError(fis, "reading stream");
		}
		
        return result;
    }

	/**
	 * Same mode selection and flip-on-failure pattern as upload, wrapped around deleteFile.
	 */
	private boolean delete(FTTask task, String remotePath) throws FTException {
		task.enterState(FTTask.TaskState.CONNECT);
		FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByHostname(getCredentials().getHost());
		boolean isPassiveConnection = ftpHost.isPassiveConnection();
		if (isPassiveConnection) {
			getFTPClient().enterLocalPassiveMode();
		} else {
			getFTPClient().enterLocalActiveMode();
		}

		boolean result = false;
		try {    
			result = deleteFile(task, remotePath);
		} finally {
			if (!result && ftpHost.isPassiveConnection() == isPassiveConnection)
				ftpHost.togglePassive();
		}

		return result;
	}
	
	/**
	 * Returns false when the task has already finished. A file that is absent beforehand (negative
	 * size) counts as successfully deleted. Otherwise the delete must be accepted and a second
	 * size probe must then come back negative; for example 300 bytes before, delete accepted and
	 * -1 after gives success. IOExceptions from the delete and the directory removal are
	 * swallowed, and the result then depends on these size probes.
	 */
	private boolean deleteFile(final FTTask task, final String r_remotePath) throws FTException{
		boolean result = false;			

		if (task.isFinished()) {
		    return result;
		}

		FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByHostname(getCredentials().getHost());

        long remoteFileLength = FTPUtilities.getFileSize(getFTPClient(), r_remotePath);
        if (log.isDebugEnabled()) {
            if (remoteFileLength >= 0) {
                log.debug(iConnection + " file " + r_remotePath + " exists and has size = " + remoteFileLength);
            } else {
                log.debug(iConnection + " file " + r_remotePath + " does not exists");
            }
        }

        try {
            result = getFTPClient().deleteFile(r_remotePath);

            String remoteDir = null;
            // Only for DELETE tasks on recording paths, and only when the cleanup service enables
            // it, the parent directory is removed after the delete attempt. A directory whose name
            // ends with today's formatted date is skipped when a cleanup delay is configured.
            if (RecordingCleanupService.isDeleteEmptyDirs()
            		&& task.getTaskType().equals(FTTask.TaskType.DELETE)
            		&& r_remotePath.contains(AudioConstants.RECORDING_PATH)) {
                int i = r_remotePath.lastIndexOf("/");
                // A path with no slash, or with its only slash at position 0, has no parent part
                // to remove.
                if (i > 0) {
                    remoteDir = r_remotePath.substring(0, i);
                    if (RecordingCleanupService.deleteEmptyDirsDelayMs() > 0 &&
                            remoteDir.endsWith(MediaFileUtils.dateFormat(new Date()))) {
                        // it's today's directory, don't try to remove it
                        remoteDir = null;
                    }
                }
            }

            // The outcome of the directory removal is only logged and never affects the delete
            // result.
            if (remoteDir != null) {
                if (getFTPClient().removeDirectory(remoteDir))
                    log.debug("removeDirectory(" + remoteDir + ") returned true");
                else
                    log.debug("removeDirectory(" + remoteDir + ") returned false");
            }
        } catch(IOException e) {
			// failures are ignored
		}
        
        if (!result && remoteFileLength >=0 ) {
            String message = iConnection + " error while deleting file " + r_remotePath
					+ ", replyCode = " + getFTPClient().getReplyCode()
					+ ", replyString = '" + getFTPClient().getReplyString() + "'";
            
            log.debug(message);
        }

        boolean success = false;
        if (remoteFileLength < 0) {
        	success = true;
        } else {
        	if (result && remoteFileLength >= 0) {
		        remoteFileLength = FTPUtilities.getFileSize(getFTPClient(), r_remotePath);
		        if (log.isTraceEnabled()) log.trace(iConnection + " remoteFileLength = " + remoteFileLength);
		        success = result && remoteFileLength < 0;
        	}
        }
        if (log.isTraceEnabled()) log.trace(iConnection + " success = " + success);
        
        if (success) {
        	// Notify on transfer success

            task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0L));

            switch (getFTPClient().getDataConnectionMode()) {
                case FTPClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE:
                    ftpHost.setHasPassiveTransfers();
                    break;

                case FTPClient.ACTIVE_LOCAL_DATA_CONNECTION_MODE:
                    ftpHost.setHasActiveTransfers();
                    break;

                case FTPClient.PASSIVE_REMOTE_DATA_CONNECTION_MODE:
                case FTPClient.ACTIVE_REMOTE_DATA_CONNECTION_MODE:
                default:
                    break;
            }

            return success;
        }

        // failure
        
        String message = "The deleting failed";
        // Replies 550 and 553 count as file-level refusals, which are not reported as connection
        // errors; the FTException is thrown in both cases.
        if (false == isLastErrorConnectionUnrelated()) {
        	connectionError(task, TransferStatus.REMOTE_FILE_IOERROR, message);
        }
        
		FTException ex = new FTException(FTException.FailCause.TRANSFER_FAILED, message);
		throw ex;
	}

    /**
     * Shows the connection index and either "opened:" followed by the client, or "closed" when no
     * client is held.
     */
    @Override
    public String toString() {

        StringBuilder buf = new StringBuilder();

        buf.append("FTPConnection#").append(iConnection).append(":");

        buf.append(ftpClient != null ? "opened:" + ftpClient : "closed");

        return buf.toString();
    }
    
    /**
     * A missing client is logged at error level with a freshly filled stack trace that identifies
     * the caller, but null is still returned to it.
     */
    private FTPClientIf getFTPClient() {
    	if (ftpClient == null) {
    		Exception t = new Exception();
    		t.fillInStackTrace();
    		
    		log.error(iConnection + " ftpClient=null!!", t);
    	}    	
    	
    	return ftpClient;
    }
    
    /**
     * Guards every operation that needs a client; the check only tests that a client object is
     * held, not that its socket is still connected.
     */
    private void mustBeLoggedIn(String operationName) throws InvalidStateException {
        if (ftpClient == null)
            throw new InvalidStateException("operation " + operationName + "() must be called in logged in state; it isn't loggin in now");
    }

	/**
	 * Only FTP replies 550 and 553 are classed as not related to the connection. A
	 * NullPointerException while reading the reply is swallowed, and the error is then classed as
	 * connection-related with code 0. When no client is held, false is returned without logging.
	 */
	@Override
	public boolean isLastErrorConnectionUnrelated() {
		if (ftpClient != null) {
			int replyCode = 0;
			try {
				replyCode = getFTPClient().getReplyCode();
	            switch (replyCode) {
	            case 550: case 553:
	                log.debug("The last error doesn't relate to connection: the code = " + replyCode);
	                return true;
	            default:
	            	break;    
	            }
			} catch (NullPointerException e) {
			}

			log.debug("The last error is the connection-related; the code = " + replyCode);
        }

        return false;
	}

}
