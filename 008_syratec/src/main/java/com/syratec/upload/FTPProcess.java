/*
 * Base class for runnable FTP transfer jobs. It holds the client, upload cache, statistics and
 * transfer details, and gives each instance an id from one counter shared by all subclasses; the
 * lock on FTPProcess.class keeps two constructors running at once from getting the same id.
 * Subclasses supply the logger that closeStreamIgnoreError writes to.
 */
package com.syratec.upload;

import com.syratec.framework.cache.QCache;
import com.syratec.upload.interfaces.FTPDetails;

import java.io.Closeable;

import org.jboss.logging.Logger;

public abstract class FTPProcess implements Runnable {
	protected int kb = -1;
	protected FTPClientIf ftpClient;
	protected QCache uploadCache = null;
	protected TransferStatistics statistics = null;
	protected FTPDetails transferDetails;
	private static long serial = 0; // will cycled
	private long transferId;
	
	protected long getId() {
		return transferId;
	}

	protected FTPProcess(FTPDetails details, FTPClientIf ftp, QCache uplCache, TransferStatistics statistics) {
		ftpClient = ftp;
		uploadCache = uplCache;
		transferDetails = details;
		this.statistics = statistics;
		
		synchronized (FTPProcess.class) {
			transferId = serial++;
		}
	}
	
	// logger of the concrete transfer process
	protected abstract Logger getLog();

	protected void disconnectFTPClientIgnoreError() {
		if (ftpClient!=null) FTPPool.disconnectFTPClientIgnoreError(ftpClient);
	}
	
	protected void closeStreamIgnoreError(Closeable stream, String name) {
		if (stream != null) {
			try {
				stream.close();	
			} catch (Throwable ex) {
				getLog().warn("error while closing "+name, ex);
			}
		}
	}	
}
