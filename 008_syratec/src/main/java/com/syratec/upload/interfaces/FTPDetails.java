package com.syratec.upload.interfaces;

import com.syratec.upload.TransferCallback;

import java.io.File;
import java.io.Serializable;

/**
 * @deprecated details of a single FTP transfer job
 */
@Deprecated
public class FTPDetails implements Serializable {

	private static final long serialVersionUID = -5753195024685197298L;

	/**
	 * FTP info, format: FTP_USER STAR FTP_PASS AT HOST_NAME HASH PORT COLON
	 * DIRECTORY
	 */
	public String ftpInfo = null;

	/**
	 * local, disk
	 */
	public File localFile = null;

	/**
	 * target
	 */
	public File remoteFile = null;

	/**
	 * transfer state, result and callback
	 */
	public TransferContext context = null;

	/**
	 * producing string representation of this object
	 */
	public String toString() {

		// Only ftpInfo goes into the text; the files and the transfer context are left out.
		return "FTPJob{ftpInfo=" + (ftpInfo == null ? "null" : ftpInfo) + "}";
	}

	/**
	 * Constructor, context has no callback and no timeout
	 */
	public FTPDetails() {

		// A timeout of 0 makes TransferContext keep expirationTime at Long.MAX_VALUE and create no
		// expiration timer.
		context = new TransferContext(null, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param cb
	 *            execute TransferCallback.onFinish on completion
	 * @param to
	 *            timeout in a milliseconds
	 */
	public FTPDetails(TransferCallback cb, long to) {

		// Only a positive timeout arms an expiration timer; zero or negative means the job never
		// expires.
		context = new TransferContext(cb, to);
	}

}
