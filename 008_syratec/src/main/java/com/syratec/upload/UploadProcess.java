/*
 * Uploads one local file to an FTP host as a queued job and decides afterwards whether the job is
 * finished or must be queued again. run checks the queue's execution status, gets the file and a
 * connected client, moves into the nested target directories (creating missing ones), checks the
 * resulting working directory, and calls uploadFileEx, which sets the data connection mode and
 * calls uploadFile for the actual store. Directory moves are counted in cdirectory so the client
 * can climb back, and run restores the original directory or drops the connection. The outcome is
 * reported through the shared TransferContext, statistics and the recording's flags.
 */
package com.syratec.upload;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.framework.cache.QCache;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.media.InputStreamProxy;
import com.syratec.upload.interfaces.FTPDetails;
import com.syratec.upload.interfaces.FTPHost;
import com.syratec.upload.interfaces.TransferContext;
import com.syratec.upload.interfaces.UploadDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;

import org.jboss.logging.Logger;

public class UploadProcess extends FTPProcess implements Runnable {

	private final static org.jboss.logging.Logger log = org.jboss.logging.Logger.getLogger(UploadProcess.class);
	
	/**
	 * Same details object that is passed to the superclass; run clears it once the context is
	 * finished.
	 */
	UploadDetails	uploadDetails;

	/**
	 * Number of successful directory changes made by changeOrCreateDirectory; uploadFileEx climbs
	 * this many parents and resets it to zero.
	 */
	int cdirectory = 0;

	/**
	 * Set to false after the first failing PWD and never set back for this instance; from then on
	 * getCWD returns fakeCWD and run disconnects the client when it finishes.
	 */
	private boolean pwdWork = true;

	private static String fakeCWD = "/";
	
	/**
	 * Registers this process as the uploader of the details; run clears that link when the context
	 * is finished.
	 */
	public UploadProcess(UploadDetails ftpDetails, FTPClientIf ftpClient, QCache uploadCache, TransferStatistics statistics) {	
		super(ftpDetails, ftpClient, uploadCache, statistics);
		uploadDetails=ftpDetails;
		uploadDetails.uploader=this;
	}
	
	private void changeOrCreateDirectory(String directory) throws IOException {
		if(log.isTraceEnabled()) {
			log.trace("Attempting changeToDirectory - ftpClient=" + ftpClient + ",directory=" + directory);
		}
		
		// Empty components are skipped without counting, which isGoodTargetLocation mirrors by
		// skipping them too.
		if ((directory == null) || (directory.equals("")))
			return;

		if (!ftpClient.changeWorkingDirectory(directory)) {
			if(log.isDebugEnabled()) {
				log.debug("couldn't change working directory to " + directory + ", going to make directory and try again");
			}
			
			// A failed change is taken to mean the directory is missing; createDirectory throws if
			// it cannot be made, so the second change is only tried after a successful create.
			createDirectory(directory);

			if (!ftpClient.changeWorkingDirectory(directory)) {
				uploadDetails.context.recoverableError(TransferStatus.UNABLE_TO_CHANGE_DIR, "could not change to working directory = " + directory);
				log.warn("could not change to working directory " + directory + " on " + ftpClient);
				throw new IOException("could not change to working directory " + directory);
			} else {
				cdirectory++;
			}
		} else {
			cdirectory++;
		}
	}

	private void createDirectory(String directory) throws IOException {
		if(log.isTraceEnabled()) {
			log.trace("Attempting createDirectory - ftpClient=" + ftpClient + ",directory=" + directory);
		}
		if (!ftpClient.makeDirectory(directory)) {
			uploadDetails.context.recoverableError(TransferStatus.UNABLE_TO_CREATE_DIR, "could not create directory = " + directory);
			log.warn("could not create directory " + directory + " on " + ftpClient);
			throw new IOException("could not create directory " + directory);
		}
	}
	
	/**
	 * Order matters: each component is entered relative to the previous one, giving a path like
	 * location/name/date below the starting directory.
	 */
	private void changeToTargetLocation() throws Exception {
		changeOrCreateDirectory(uploadDetails.uploadTargetLocation);
		changeOrCreateDirectory(uploadDetails.uploadTargetName);
		changeOrCreateDirectory(uploadDetails.uploadTargetDate);
	}

	/**
	 * Never returns null: a failed PWD, a null reply or an empty reply all yield "/", and only a
	 * thrown error turns pwdWork off.
	 */
	private String getCWD(FTPClientIf ftpClient) {
		if (!pwdWork) {
			return fakeCWD;
		}
		String cwd = null;
		try {
			cwd = ftpClient.printWorkingDirectory();
		} catch (Throwable t) {
			log.info("error while PWD", t);
			pwdWork = false;
			return fakeCWD;
		}
		if (cwd == null || cwd.length() == 0) {
			return fakeCWD;
		}
		return cwd;
	}

	/**
	 * Checks that the components appear in newPwd in order. Example: oldPwd "/in", components "a",
	 * "b", "c" and newPwd "/in/a/b/c": "/in" at 0, "a" at 4, "b" at 6, "c" at 8, so true; with
	 * newPwd "/in/a/c" "b" is not found and the result is false.
	 */
	private boolean isGoodTargetLocation(String oldPwd) throws Exception {
		String newPwd = getCWD(ftpClient);

		if (newPwd == null) {
			return false;
		}

		int prevPos = 0;
		String[] strings = { oldPwd, uploadDetails.uploadTargetLocation, uploadDetails.uploadTargetName, uploadDetails.uploadTargetDate };
		for (String str: strings) {
			// components that were skipped when changing directories are not part of the path
			if (str == null || str.length() == 0) {
				continue;
			}
			// The path is used up while a non-empty component is still expected, so it cannot be
			// contained.
			if (prevPos >= newPwd.length()) {
				return false;
			}
			int nextPos = newPwd.indexOf(str, prevPos);
			if (nextPos < 0) {
				return false;
			} else {
				// A gap of one is the separator; a larger gap still passes but is logged.
				if (nextPos - prevPos > 1) {
					log.warn("Internal: Unexpected path format?: found too late: newPwd='" + newPwd + "', component '" + str + "'");
				}
				prevPos = nextPos + str.length();
			}
		}

		return true;
	}

	/**
	 * Uploads the file using the host's current data connection mode. On failure the mode is toggled for future files
	 * if it has never been successful, otherwise the error that occurred is rethrown.
	 * 
	 * @throws Exception
	 */
	public void uploadFileEx(File file) throws Exception {
		if(log.isDebugEnabled()) {
			log.debug("Attempting UploadProcess::uploadFile...");
		}
		boolean result = false;
		Exception ex = null;
		try {
			
			// Passive or active preference is kept per host, so a toggle here affects later files
			// for the same host, not this one.
			final FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByInfo(uploadDetails.ftpInfo);

			try {
				if (ftpHost.isPassiveConnection()) {
					//try passive mode connection
					ftpClient.enterLocalPassiveMode();
				} else {
					//try active mode connection
					ftpClient.enterLocalActiveMode();
				}
				result = uploadFile(file);
			} catch (Exception e) {
				ex = e;
			}

			if (!result) {
				//try toggle mode for future files
				final boolean currentModeIsPassive = ftpClient.getDataConnectionMode() == 2;
				// Mode 2 is treated as passive. Example: passive fails and the host has never
				// completed a passive transfer, so the host is toggled and any exception is
				// swallowed; if a passive transfer once succeeded, the exception is rethrown
				// instead.
				final boolean shouldFlip = currentModeIsPassive ? !ftpHost.hasPassiveTransfers() : !ftpHost.hasActiveTransfers(); // if the mode have never been successful
				if (shouldFlip) {
					log.debug("try to switch to " + (currentModeIsPassive ? "active" : "passive") + " mode for future files");
					ftpHost.togglePassive();
				} else if (ex != null) {
					log.debug("no need to switch to pair mode - current mode has been successful some time ago");
					throw ex;
				}
			}

		} finally {
			// A failed attempt always drops the connection, so the next run finds it disconnected
			// and opens a fresh one.
			if (!result) {
				log.trace("going to disconnectFTPClientIgnoreError()");
				FTPPool.disconnectFTPClientIgnoreError(ftpClient);
				log.trace("disconnectFTPClientIgnoreError()ed");
			}
			// Climbing back cdirectory parents returns the client to the directory it had before
			// changeToTargetLocation; after a disconnect this is skipped but the counter is still
			// reset.
			if (ftpClient.isConnected()) {
				for (int i = 0; i < cdirectory; i++)
					ftpClient.changeToParentDirectory();
			}
			cdirectory = 0;
		}
	}

	// returns true if the upload is successful
	public boolean uploadFile(File file) throws Exception {
		
		InputStream fis = null;
		boolean result = false;
		try {
			try {
				// If the file cannot be opened fis stays null; if only setFileType fails, the
				// opened stream is still closed in the outer finally.
				fis = new FileInputStream(file);

				try {
					// Only recording uploads are wrapped in InputStreamProxy with the customer's
					// partition id; any error while wrapping is logged and the unwrapped stream is
					// uploaded.
					if (uploadDetails.uploadingObject instanceof RecordingValue) {
						long partitionId = uploadDetails.custInfo.getPartitionId();
						
						fis = new InputStreamProxy(fis,partitionId);
						
						
					} else {
						log.warn("can't find partition id for recording (unknown uploadingObject?)");
					}
					
				} catch (Throwable t) {
					log.error("can't find partition id for recording", t);
				}
				
				ftpClient.setFileType(2);
			} catch (IOException ioException) {
				log.error(file + " is not available to upload ", ioException);
				uploadDetails.context.recoverableError(TransferStatus.FILE_DOES_NOT_EXIST, "can't find file");
				return result;
			}			

			if(log.isDebugEnabled()) {
				log.debug("going to store " + uploadDetails + " on " + ftpClient);
			}
			
			uploadDetails.context.beginTransfer();	
			// beginTransfer can finish the context, in which case nothing is stored and false is
			// returned.
			if (uploadDetails.context.isFinished()) {
				return result;
			}
			
			final FTPClientIf ftpf = ftpClient;

			// The watchdog wraps the (possibly proxied) file stream; it is both what storeFile
			// reads and what TransferFile is given.
			final InputStreamTiming streamWatchdog = new InputStreamTiming(fis);
			final FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByInfo(uploadDetails.ftpInfo);

			final TransferFile transferFile = new TransferFile(new Runnable() {
				public void run() {
					try {
						try {
							// Command mode is turned off for the data transfer and turned back on
							// in the finally, even when storeFile fails.
							FTPPool.setCommandModeOn(ftpClient, false);
							// Marks only that a connection in this mode was attempted; completed
							// transfers are marked separately after success, and uploadFileEx
							// looks only at those.
							switch (ftpClient.getDataConnectionMode()) {
							case 0:
								ftpHost.setHasActiveConnections();
								break;
							case 2:
								ftpHost.setHasPassiveConnections();
								break;
							}
							log.debug("start transfer");
							// A false return and an IOException are both recorded as recoverable
							// errors; the outcome is decided afterwards from
							// transferFile.isFinished and the remote size.
							if (!ftpf.storeFile(uploadDetails.uploadTargetFile, streamWatchdog)) {
								final String message = "failed to store file ";
								uploadDetails.context.recoverableError(TransferStatus.REMOTE_FILE_IOERROR, message);
								log.debug("transfer is failed");
							} else {
								log.debug("transfer is finished successfully");
							}
						} catch (IOException ioException) {
							final String message = "failed to store file " + ioException.getMessage();
							log.error(message, ioException);
       		            	uploadDetails.context.recoverableError(TransferStatus.REMOTE_FILE_IOERROR, message);
						}
					} finally {
						closeStreamIgnoreError(streamWatchdog, "reading stream");
	                    try {
	                    	FTPPool.setCommandModeOn(ftpClient, true);
	                    } catch (SocketException e) {
	                    	log.info("restoring command mode", e);
	                    }
					}			
				}
			}, streamWatchdog);
			transferFile.run();

			log.trace("isFinished = " + transferFile.isFinished());

			final long remoteFileLength = FTPUtilities.getFileSize(ftpClient, uploadDetails.uploadTargetFile);

			// A negative size means the remote length is unknown and is accepted. Example: local
			// 2048 bytes, remote 2048 or -1 gives success; remote 1024 gives failure.
			final boolean success = transferFile.isFinished() && (remoteFileLength < 0 || file.length() == remoteFileLength);

			// the transfer closes the stream itself, so it is not closed again in finally
			fis = null;

			if (!success) {
				final String message = "File could not be stored on the host";
				// The recorded remark is the transfer's cause, not the message of the thrown
				// exception.
				uploadDetails.context.recoverableError(TransferStatus.REMOTE_FILE_IOERROR, transferFile.getCause());
				final IOException ex = new IOException(message);
				throw ex;
			}

			result = true;
			uploadDetails.context.transferOk();
			// Recorded only after a verified transfer; these flags stop uploadFileEx from toggling
			// the mode later.
			final int dataConMode = ftpClient.getDataConnectionMode();
			switch (dataConMode) {
			case 0:
				ftpHost.setHasActiveTransfers();
				break;
			case 2:
				ftpHost.setHasPassiveTransfers();
				break;
			}

		} finally {
			if (fis != null) {
				closeStreamIgnoreError(fis, "reading stream");
			}
		}
		return result;
	}
	

	public void run()	 {
		if(log.isDebugEnabled()) {
			log.debug("Attempting UploadProcess::run...");
		}
		// Read once before any work; the outer finally branches on this value on every exit path.
		int eStatus=UploadQueue.getUploadQueue().checkExecuteStatus(uploadDetails);		
		String objId="dummyObject";
		
		TransferContext context = uploadDetails.context;	
		if(log.isInfoEnabled()) {
			log.info("Upload '" + uploadDetails.uploadSourceFile + "' to '" + transferDetails.ftpInfo + "'");
		}
		try {
            context.beginTransferPreparation();
        	try{
				if(uploadDetails.uploadingObject instanceof RecordingValue)
					objId="recId "+((RecordingValue)uploadDetails.uploadingObject).getId().toString();
				else
					objId=uploadDetails.uploadingObject.toString();
        	}catch(Throwable e) {
        		log.warn("failed to log upload starting", e);
        	}
                
			// Only status 3 uploads; the other statuses and an already finished context return at
			// once, and the outer finally still runs.
			if ((eStatus==3)&&(!context.isFinished())) {

				// On a missing or empty file this records an unrecoverable error and throws; the
				// outer catch then also records a recoverable error with the exception text.
				File file = getFileHandle(uploadDetails.uploadSourceFile);

				// An existing connected client is reused; otherwise a pooled connection is wrapped
				// in FTPClientProxy and checked again.
				if (ftpClient == null || !ftpClient.isConnected()) {
					ftpClient = new FTPClientProxy(FTPPool.getFTPPool().getFTPConnection(uploadDetails.ftpInfo));
					if (ftpClient == null || !ftpClient.isConnected()) {
						context.recoverableError(TransferStatus.CANT_LOGIN, ":Could not get good ftp connection:");
						ftpClient = null;
						return;
					}
					if (context.isFinished()) {
						return;
					}
				}

				if(log.isDebugEnabled()) {
					log.debug("going to use ftp connection " + ftpClient + " to upload recording " + uploadDetails);
				}
				log.info("UPLOAD_FILE: upload started for " + objId);
				
				String oldPwd = null;
				try {
					oldPwd = getCWD(ftpClient);

					changeToTargetLocation();

					// With PWD unusable both paths read as "/" and the check cannot pass, so the
					// retry is done only while PWD works; the second attempt is only logged, not
					// enforced.
					if (!isGoodTargetLocation(oldPwd) && pwdWork) {
						if(log.isInfoEnabled()) {
							log.info("possible error - incorrect changeDir: oldPwd = '" + oldPwd + "', newPwd = '" + getCWD(ftpClient) + "'");
						}
						if (!ftpClient.changeWorkingDirectory(oldPwd)) {
							throw new Exception("failed to change working directory");
						}
						changeToTargetLocation();
						if (!isGoodTargetLocation(oldPwd) && log.isInfoEnabled()) {
							log.info("possible error - incorrect changeDir (second attempt): oldPwd = '" + oldPwd + "', newPwd = '" + getCWD(ftpClient) + "'");
						}
					}
					
                    if(log.isDebugEnabled()) {
                    	log.debug("oldPwd = '" + oldPwd + "', newPwd = '" + getCWD(ftpClient) + "'");
                    }

                    if (context.isFinished()) {
						return;
					}

					uploadFileEx(file);
				} catch (IOException ioException) {
					log.error("fail to upload file: ", ioException);
					disconnectFTPClientIgnoreError();
				} catch (Throwable t2) {
					disconnectFTPClientIgnoreError();
					log.warn("error while uploading " + uploadDetails + " on " + ftpClient, t2);
					context.recoverableError(TransferStatus.REMOTE_FILE_IOERROR, ":Could not get good ftp connection:");
				} finally {
					try {
						// restore cwd
						if (!pwdWork) {
							log.error("PWD doesn't work - going to terminate ftpClient");
							ftpClient.disconnect();
						}
						if (pwdWork && ftpClient.isConnected()) {
							if (oldPwd != null) {
								if (log.isDebugEnabled()) {
									log.debug("going to change from " + getCWD(ftpClient) + " to " + oldPwd);
								}
								if (ftpClient.changeWorkingDirectory(oldPwd)) {
									// Returning to oldPwd already undoes the directory changes, so
									// the counter is cleared even when uploadFileEx did not run.
									cdirectory = 0;
									log.debug("changed successfully");
								} else {
									log.debug("failed to change");
								}
								// Success is judged by comparing PWD with oldPwd, not by the
								// change command's reply.
								if (!getCWD(ftpClient).equals(oldPwd)) {
									log.error("can't restore initial directory (" + oldPwd + ") - going to terminate ftpClient");
									ftpClient.disconnect();
								}
							}
						}
					} catch (Throwable t) {
						// Any error while restoring the directory also drops the client.
						ftpClient.disconnect();
						log.warn("goint to disconnect " + ftpClient + " for " + uploadDetails + " because of bad connection (couldn't restore working directory)", t);
					}
				}
			}
			else
			{
				log.debug("transfer is terminated: expired?");
				return;
			}
		} catch (Throwable t) {
	        context.recoverableError(TransferStatus.REMOTE_FILE_IOERROR, t.toString());
			log.error("Error while uploading " + uploadDetails, t);		
		} finally {
			
            // Runs on every exit, including the early returns above, so the job always leaves the
            // upload cache.
            uploadCache.removeJob(uploadDetails.ftpInfo, uploadDetails);
			
			switch(eStatus)	{
			// Statuses 1 and 2 end the job with an unrecoverable error and zero kilobytes in the
			// statistics.
			case 2:
			case 1:
					log.error("Execution Mode for Upload is incorrect = " +eStatus +"Details="+uploadDetails.toString());
					context.unrecoverableError(TransferStatus.LACK_OF_RESOURCES, "Execution Mode for Upload is incorrect = " + eStatus);
					
					statistics.onTransfer(uploadDetails, 0, true);
					updateDB(uploadDetails.custInfo);
					
					ftpClient=null;
					uploadCache=null;
					return;
			default:
					if (context.isFinished()) {
						// kb is the size recorded by getFileHandle, zero if it never got that far.
						statistics.onTransfer(uploadDetails, kb, true);
						updateDB(uploadDetails.custInfo);
						if (context.getTransferResult() != TransferStatus.OK) {
						    log.error("transfer failed for '" + toString() + "', message = " + context.getRemark());
						} else {
						    log.info("transfer successfully completed");
						}
						
						// References are cleared only when the job is done; an unfinished job
						// keeps them because it is queued again.
						uploadDetails.uploader = null;			
						
						ftpClient = null;
						uploadCache = null;
						statistics = null;
						uploadDetails = null;
					} else {
                        if(log.isInfoEnabled()) {
						    log.info("schedule transfer repeating(" + transferDetails.context.retryCount + ")");
                        }
						// An unfinished context is marked for repeating and resubmitted as a
						// one-element list for the same host.
						context.repeat();
						ArrayList<FTPDetails> al = new ArrayList<FTPDetails>();
						al.add(uploadDetails);
						UploadQueue.getUploadQueue().uploadTheList(transferDetails.ftpInfo, al, context.realTime);					
					}
				}		
		}		
	}	
	
	    /**
	     * Reloads the recording by id and sets the transfer result's bit on its stored flags; a
	     * failure here is logged and does not affect the transfer outcome.
	     */
	    private void updateDB(CustomerInfo custInfo) {
    	   if(uploadDetails.uploadingObject instanceof RecordingValue) {
    		   log.debug("instance of Recording Value");
   			  RecordingValue recVal=((RecordingValue)uploadDetails.uploadingObject);
   			  
   			  try {
   			  	  RecordingValue newRecVal =custInfo.getRecordingTable().findById(recVal.getId()); 
     			  long flg=FlagsUtil.set(newRecVal.getFlags(), uploadDetails.context.getTransferResult().getBit());
   			  	  custInfo.getRecordingTable().updateFlags(newRecVal.getId(), flg);
   			  } catch(Exception e) {
   				  log.error("during updateDB status for id " + recVal.getId(), e);
   			  }
   		  } else {
   			  log.error("UploadingObject Type is not known " + uploadDetails);
   		  }	    	   
    }
	
	
	 /**
	  * Sets kb as a side effect, which run later passes to the statistics.
	  */
	 protected File getFileHandle(String path) throws FileNotFoundException {
		  	if(log.isDebugEnabled()) {
		  		log.debug("Attempting FTPProcess::getFileHandle...");
		  	}
	        // First, get a handle on the file.
	        File file = null;
	        StringBuilder buf = new StringBuilder();
	        boolean failed = false;
	        try {
	            file = new File(path);
	            if ( !file.exists() ) {
	                failed = true;
	            } else {
	                // kb is truncated, so the zero-size check uses the byte length. An empty file is
	                // rejected, and the remark then carries both ":file size 0:" and ":file does
	                // not exist:".
	                kb = (int)(file.length()/1024);
	                if(file.length()==0) { //lets check for a zerobyte file.
	                	buf.append(":file size 0:");
	                	log.warn("it appears that " + this.toString() + " has a file size of 0");
	                	failed = true;
	                }
	            }
	        } catch (Exception fnfe) {
	            // Any error while checking the file is treated as a missing file.
	            failed = true;
	        }
	        
	        if(failed) {        
	            buf.append(":file does not exist:");
	            uploadDetails.context.unrecoverableError(TransferStatus.FILE_DOES_NOT_EXIST, buf.toString());
	            if(log.isDebugEnabled()) {
	            	log.debug("cannot upload " + this.toString());
	            }
	            throw new FileNotFoundException();
	        }
	        return file;
	    }
	
	public String toString()
    {
        return("Upload('" + getId() + "')");
    }

    @Override
    protected org.jboss.logging.Logger getLog() {
        return log;
    }
}
