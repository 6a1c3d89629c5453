/*
 * Downloads one remote FTP file into a local file as a queued Runnable job. run checks the queue's
 * execution status and the transfer context, gets a pooled connection when none is usable, and
 * rejects a file whose listed size is over the context maximum; it then calls downloadFileEx.
 * downloadFileEx applies the host's passive or active mode, calls downloadFile, and may toggle
 * that mode after a failed attempt. downloadFile copies the remote stream into the local file
 * inside a TransferFile task bounded by the context's expiration. Run's finally block always
 * removes the job from the cache, then either records statistics for a finished context or puts
 * the job back on the queue.
 */
package com.syratec.upload;

import com.syratec.framework.cache.QCache;
import com.syratec.inf.media.InputStreamProxy;
import com.syratec.upload.interfaces.FTPDetails;
import com.syratec.upload.interfaces.FTPHost;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.upload.interfaces.TransferContext;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.jboss.logging.Logger;

public class DownloadProcess extends FTPProcess implements Runnable {

	private static final Logger log = Logger.getLogger(DownloadProcess.class);

	/**
	 * A supplied connection is wrapped in FTPClientProxy; a null one stays null, so run fetches a
	 * connection from FTPPool.
	 */
	public DownloadProcess(FTPDetails ftpDetails, FTPClient ftpConn, QCache cachedUploads, TransferStatistics statistics) {

		super(ftpDetails, ftpConn != null ? new FTPClientProxy(ftpConn) : null, cachedUploads, statistics);
	}

	private TransferContext getContext() {
		return transferDetails.context;
	}

	public void run() {

		if (log.isDebugEnabled()) {
			log.debug("Attempting DownloadProcess::run...");
		} // end if

		// The status is read once and used twice: only 3 lets the download go ahead, and in the
		// finally block 1 or 2 fail the job unrecoverably.
		int executionStatus = UploadQueue.getUploadQueue().checkExecuteStatus(transferDetails);
		TransferContext context = getContext( );

		if ( log.isInfoEnabled( ) )
			log.info( "Download '" + transferDetails.remoteFile + "' from '" + transferDetails.ftpInfo + "' to '" + transferDetails.localFile + "'" );

		try {

			// Preparation begins before the status check, so even the early returns below pass
			// through the finally block. For example, status 0 on an unfinished context returns
			// here and is then re-queued.
			context.beginTransferPreparation();

			// only execution status 3 allows the download to proceed
			if (executionStatus != 3 || context.isFinished( )) {

				log.debug( "transfer is terminated: expired?" );
				return;
			} // end if

			// An existing connection is reused only while it still reports being connected.
			if (ftpClient == null || !ftpClient.isConnected() ) {

				ftpClient = new FTPClientProxy(FTPPool.getFTPPool().getFTPConnection(transferDetails.ftpInfo));

				if (ftpClient == null || !ftpClient.isConnected() ) {
					// The error is recoverable, so the finally block re-queues the job unless
					// recoverableError leaves the context finished.
					context.recoverableError(TransferStatus.CANT_LOGIN, ":Could not get good ftp connection:");
                    ftpClient = null;
					return;
				} // end if

				// The context is checked again because it can finish while the pool is handing out
				// a connection.
				if ( context.isFinished( ) ) {
					return;
				}

			} // end if

			if (log.isDebugEnabled()) {
				log.debug("going to use ftp connection " + ftpClient + " to handle " + this.toString());
			} // end if

			if ( context.isFinished( ) ) {
				log.debug( "transfer expired" );
				return;
			}

			try {
				// The size check is best effort. A null listing, a count other than 1, or any
				// exception lets the download go on. Only a single entry that is larger than the
				// maximum stops it: with a maximum of 1000 and a size of 1500, the job ends with
				// LACK_OF_RESOURCES.
				FTPFile[] files = ftpClient.listFiles(transferDetails.remoteFile.toString());
				if (files == null) {
					log.warn("Failed to obtain fileinfo(null), filesize accepted");
				} else if (files.length != 1) {
					log.warn("Failed to obtain fileinfo(" + files.length + " files instead of 1), filesize accepted");
				} else if (files[0].getSize() > context.getMaxFileSize()) {
					String message = "The length of file '" + transferDetails.remoteFile + "' (" + files[0].getSize() + ") exceed the allowed maximum (" + context.getMaxFileSize() + ")"; 
					log.info(message);
					context.unrecoverableError(TransferStatus.LACK_OF_RESOURCES, message);
					return;
				} // end if
			}
			catch(Throwable throwable) {
				log.info("Failed to obtain fileinfo, filesize accepted",throwable );
			}
			
			downloadFileEx();

		} catch (IOException ex) {

			log.error("fail to download file",ex);
			disconnectFTPClientIgnoreError();
			return;

		} catch (Throwable throwable) {

			disconnectFTPClientIgnoreError();
			log.warn("error while downloading " + transferDetails + " from " + ftpClient, throwable);
			context.recoverableError(TransferStatus.REMOTE_FILE_IOERROR, throwable.getMessage());
			return;

		} finally {

			// This block runs on every exit path, including the early returns. It has three
			// outcomes: wrong mode, finished, or retry.
			uploadCache.removeJob(transferDetails.ftpInfo, transferDetails);
			// Status 1 or 2 is a hard failure: zero KB is reported to statistics, and the fields
			// are cleared so nothing else is done with them.
			if (executionStatus == 2
					|| executionStatus == 1) {

				log.error("Execution Mode for Download is incorrect = " + executionStatus + "Details=" + transferDetails.toString());
				context.unrecoverableError(TransferStatus.LACK_OF_RESOURCES,  "Execution Mode for Download is incorrect = " + executionStatus);
				statistics.onTransfer(transferDetails, 0, false);
				ftpClient = null;
				uploadCache = null;
				return;

			} else if ( context.isFinished( ) )
			{
				// kb holds the value set by downloadFile, which assigns it only after a successful
				// copy.
				statistics.onTransfer(transferDetails, kb, false );
				if ( context.getTransferResult( ) != TransferStatus.OK )
					log.error( "transfer failed for '" + toString( ) + "', message = " + context.getRemark( ) );
				else
					log.info( "transfer successfully completed" );
                ftpClient = null;
				uploadCache = null;
				statistics = null;
			} else {
				if (log.isInfoEnabled() ) {
					log.info( "going to repeat downloading(" + transferDetails.context.retryCount + ")" );
				}
				// An unfinished context is resubmitted to the queue as a one-element list, using
				// the same details and the context's realTime flag.
				ArrayList<FTPDetails> fileList = new ArrayList<>();
				fileList.add(transferDetails);
				UploadQueue.getUploadQueue().uploadTheList(transferDetails.ftpInfo, fileList, context.realTime);

			}
		}
	}

	/**
	 * Whether the failure is recoverable picks which context method records it.
	 */
	private void transferError(TransferStatus transferResult, String message, boolean recoverableError) {
		if (recoverableError) {
			transferDetails.context.recoverableError(transferResult, message);
		} else {
			transferDetails.context.unrecoverableError(transferResult, message);
		}
	}

	/**
	 * run {@link #downloadFile()} and check results, switch FTP connection type
	 * in case of failure
	 * 
	 * @throws Exception
	 */
	public void downloadFileEx() throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("Attempting UploadProcess::downloadFileEx...");
		} // end if

		Exception exception = null;
		try {
			// The host record holds the preferred data-connection mode, and it is applied before
			// each attempt. The attempt's exception is held back so that the mode decision below
			// runs first.
			FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByInfo(transferDetails.ftpInfo);
			try {
				if (ftpHost.isPassiveConnection()) {
					ftpClient.enterLocalPassiveMode();
				} else {
					ftpClient.enterLocalActiveMode();
				}
				downloadFile();
			} catch (Exception e) {
				exception = e;
			}
			// This runs only when the attempt left the context unfinished. If the current mode has
			// never had a successful transfer on this host, the host's mode is toggled and the
			// exception is swallowed, so run re-queues the job. For example, a failed passive
			// attempt on a host with no passive successes makes the next attempt use active mode.
			// If the current mode has had a success, the held exception is rethrown.
			if (!transferDetails.context.isFinished() ) {
				boolean isPassive = ftpClient.getDataConnectionMode() == FTPClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE;
				boolean tryToFlipMode;
				if( isPassive ) {
					// checking for successful passive transfers on this host
					tryToFlipMode = !ftpHost.hasPassiveTransfers();
				} else { // isActive
					// checking for successful active transfers on this host
					tryToFlipMode = !ftpHost.hasActiveTransfers(); 
				}
				
				if( tryToFlipMode ) {
					log.debug("try to switch to " + (isPassive ? "active" : "passive") + " mode for re-transmitting");
					ftpHost.togglePassive();
				} else {
					if( exception != null ) {
						log.debug("no need to switch to pair mode - current mode has been successful some time ago");
						throw exception;
					}
				}
			}
		}
		finally {
			// An unfinished transfer drops the connection so that a later attempt starts on a new
			// one.
			if (!transferDetails.context.isFinished())
			{
				log.trace("going to disconnectFTPClientIgnoreError()");
				FTPPool.disconnectFTPClientIgnoreError(ftpClient);
				log.trace("disconnectFTPClientIgnoreError()ed");
			}
		}

	}

	void downloadFile() throws IOException {

		OutputStream fos = null;
		InputStream fis = null;
		IOException exception = null;
		TransferContext context = transferDetails.context;

		try {
			long partitionId = context.partitionId;
			// Command mode is switched off for the data transfer; the outer finally block switches
			// it back on whatever the result.
			FTPPool.setCommandModeOn(ftpClient, false);
		    try
		    {
		    	// making it binary
			    if (!ftpClient.setFileType( FTPClient.BINARY_FILE_TYPE)) {
                    log.warn("couldn't set proper mode - going to transfer in default mode");
			    }	
		    }
		    catch( IOException ex )
		    {
		    	// not sure we need to surrender on this even
                log.warn("couldn't set proper mode - going to transfer in default mode" , ex);
		    }
			if (log.isDebugEnabled()) {

				log.debug("going to store " + toString() + " on " + ftpClient);

			} // end if

			context.beginTransfer( );
			// The context is checked once more after beginTransfer, before any data channel is
			// opened.
			if ( context.isFinished( ) )
				return;
	        try
	        {
				fis = ftpClient.retrieveFileStream(transferDetails.remoteFile.toString());
	        }
	        catch( IOException ex )
	        {
	        	// suppressing and trying to give a more sensible explanation.
	        	exception = ex;
	        }

	        // With no stream, the server's reply text goes into an unrecoverable
	        // FILE_DOES_NOT_EXIST. Any suppressed IOException is attached as the cause.
	        if ( fis == null )
			{
				String error = "can't get remote file, server told: '" + ftpClient.getReplyString( ) + "'";
				FileNotFoundException ex = new FileNotFoundException( error );
				if ( exception != null )
					ex.initCause( exception );
				transferError( TransferStatus.FILE_DOES_NOT_EXIST, error, false );
				throw ex;
			}
	        
	        InputStream proxyStream;
	        try {
		        // A negative partitionId skips speed control. A RemoteException while building the
		        // proxy leaves the raw stream in use.
		        if (partitionId >= 0) {
		        	proxyStream = new InputStreamProxy( fis, partitionId );
			        if( proxyStream != null ) {
			    		fis = proxyStream;
			        } else {
			        	log.warn( "can't get FileStream proxy to control speed, speed will be unlimited for partitionId=" + partitionId);
			        }
				}
	        }
	        catch ( RemoteException e) {
	        	log.warn( "can't get FileStream proxy to control speed, speed will be unlimited for partitionId=" + partitionId, e);
	        }
			try
			{
				// Failing to create the local file is unrecoverable, because a retry would hit the
				// same local condition.
				fos = new FileOutputStream( transferDetails.localFile );
			}
			catch( FileNotFoundException ex )
			{
				String error = "can't create local file " + transferDetails.localFile;
				transferError( TransferStatus.LOCAL_FILE_IOERROR, error, false );
				throw new FileNotFoundException( error );
			}

			// This object holds the state shared between the copy task and the result checks
			// below. isReadOp is false only while a block is being written, so an error is blamed
			// on the write side only when it happens inside write.
			class TransferLocalContext
			{
				public boolean isReadOp = true;
				public long length = 0;
				public String errorText = "";
				public boolean error = false;
			}
			final TransferLocalContext localContext = new TransferLocalContext( );

			// The watchdog-wrapped stream is the one both read and given to TransferFile, so
			// closing it affects both.
			final InputStreamTiming streamWatchdog = new InputStreamTiming( fis );
			final FTPClientIf clientForTask = ftpClient;
			final OutputStream outputForTask = fos;
			TransferFile transferFile =
			    new TransferFile( new Runnable( )
			    {

				    public void run( )
				    {
				    	boolean inputIsClosed = false;
					    try
					    {
						    byte[ ] bufferAtom = new byte[ TransferConstants.TRANSFER_BLOCK_SIZE ];
						    int nread;
						    // Each block is written in full before its length is counted. A write
						    // failure after two 8192-byte blocks therefore reports "write local"
						    // at offset 16384, assuming that block size.
						    while( ( nread = streamWatchdog.read( bufferAtom ) ) > 0 )
						    {
							    localContext.isReadOp = false;
							    outputForTask.write( bufferAtom, 0, nread );
							    localContext.isReadOp = true;
							    localContext.length += nread;
							    // The pool is told of a successful transfer on this host after
							    // every written block, not only at the end.
							    FTPPool.getFTPPool().onSuccessfulTransfer(transferDetails.ftpInfo);
						    }

						    // the whole remote stream has been read
						    localContext.isReadOp = true;

					    	log.debug( "transfer completed, going to close data socket" );
						    // ensure inputStream will be closed properly before
						    // completePendingCommand()
					    	closeStreamIgnoreError( streamWatchdog, "input stream" );
					    	inputIsClosed = true;

					    	log.debug( "data socket is closed, going to completePendingCommand()" );
						    //This is important! Finalize file transfer. May block.
						    if ( !clientForTask.completePendingCommand( ) )
						    	throw new IOException( "transfer not confirmed, server told: '" + clientForTask.getReplyString( ) + "'" );
						    log.trace( "completePendingCommand()ed" );

					    }
					    catch( IOException e )
					    {
				    		log.info( "error during transfer ", e );
					    	localContext.error = true;
					    	localContext.errorText = "I/O error on '" + ( localContext.isReadOp ? "read remote" : "write local" ) + "' file operation, file offset " + localContext.length;
					    }
					    catch( Throwable throwable )
					    {
					    	// any kind of error
				    		log.info( "error during transfer ", throwable );
					    	localContext.error = true;
					    	localContext.errorText = "Some error on '" + ( localContext.isReadOp ? "read remote" : "write local" ) + "' file operation, file offset " + localContext.length;
					    }
					    finally
					    {
					    	// The output is always closed here. The input is closed again only if
					    	// the normal path did not already close it.
					    	closeStreamIgnoreError( outputForTask, "output stream" );
					    	if ( !inputIsClosed )
					    		closeStreamIgnoreError( streamWatchdog, "input stream" );


					    	log.debug( localContext.length + " bytes has been read" );
					    }
				    }

					@Override
					public String toString( ) {
						return DownloadProcess.this.toString( );
					} // end toString

			    } , streamWatchdog );

			// The timeout is the time left until the context expires; an expiration 60000 ms from
			// now gives a 60000 ms limit.
			transferFile.setFileTransferTimeout( context.getExpirationTime( ) - System.currentTimeMillis( ) );
			transferFile.run( );

			// we should mark to all finalizers that no more streams should be closed here, cos TransferFile follows
			//  our workplans here: we can't re-open socket for data-channel, and, therefore - we are not ready to re-transfer
			fos = null;
			fis = null;

			log.trace( "success = " + transferFile.isFinished( ) );

			// If TransferFile did not finish, the watched input is closed again before the
			// recoverable REMOTE_FILE_IOERROR is reported with the task's cause.
			if ( !transferFile.isFinished( ) )
				closeStreamIgnoreError( streamWatchdog, "input stream" );

			if ( !transferFile.isFinished( ) )
			{
				transferError( TransferStatus.REMOTE_FILE_IOERROR, transferFile.getCause( ), true );
				throw new IOException(transferFile.getCause( ));
			}
			// Read-side errors are recoverable and write-side errors are unrecoverable, following
			// the isReadOp value at the moment of failure.
			if ( localContext.error )
			{
				transferError( localContext.isReadOp ? TransferStatus.REMOTE_FILE_IOERROR : TransferStatus.LOCAL_FILE_IOERROR, localContext.errorText, localContext.isReadOp );
				throw new IOException(localContext.errorText);
			}
			context.transferOk( );
			if ( localContext.length > 0 )
			{
				if ( log.isDebugEnabled( ) )
					log.debug( localContext.length + " bytes were transferred" );
			} // end if
			
			// kb is the local file size in whole kilobytes, rounded down: a 2047-byte file gives
			// 1.
			kb = (int)( transferDetails.localFile.length( ) / 1024 );
				
			if (log.isDebugEnabled()) {

				log.debug("stored into " + transferDetails.localFile.toString() + ", filelength = " + transferDetails.localFile.length( ) + " bytes" );

			} // end if

		} finally {
			// re-install command mode
			FTPPool.setCommandModeOn(ftpClient, true);
			closeStreamIgnoreError( fos, "output stream" );
			closeStreamIgnoreError( fis, "input stream" );
		}

	}

	public String toString()
	{
		return "Download('" + getId( ) + "')";
	} // end toString
	
	protected Logger getLog()
	{
		return log;
	} // end getLog

}
