/*
 * Builds and parses the ftpInfo string of the form key#user:password}host, and reads remote file
 * sizes through FTPClientIf listings. Instances are cached per uploader host in a static map
 * guarded by the class lock.
 */
package com.syratec.upload;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;
import org.jboss.logging.Logger;

public class FTPUtilities{
	private static final Logger log = Logger.getLogger(FTPUtilities.class);

	public static final Long retryTimeoutAfterJMXFail = Long.getLong("five9.inf.retryTimeoutAfterJMXFail", 30*1000);
	public static final Integer retriesOnJMXFail = Integer.getInteger("five9.inf.retriesOnJMXFail", 3);

	public static final Integer FTPRemoteFileLengthOnAbsence = Integer.getInteger("five9.ftp.FTPRemoteFileLengthOnAbsence", -1);

	private static final Map<String, FTPUtilities> ftpUtilitiesMap = new HashMap<String, FTPUtilities>();
	private String uploaderHost;

	public static synchronized FTPUtilities getFTPUtilities(String uploaderHost) {
		FTPUtilities instance = ftpUtilitiesMap.get(uploaderHost);
		if (instance == null) {
			instance = new FTPUtilities(uploaderHost);
			ftpUtilitiesMap.put(uploaderHost, instance);
		}
		return instance;
	}

	public FTPUtilities(String uploaderHost) {
		this.uploaderHost = uploaderHost;
	}

	public static String constructFTPKey(String keyName, String ftpHost, String ftpUser, String ftpPassword) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting FTPUtilities::constructFTPKey::" + keyName + "::" + ftpHost + "::" + ftpUser + "::#####");
		}

		String ftpInfo = null;
		keyName = keyName != null ? keyName.trim() : null;
		try {
			if (ftpHost != null && ftpUser != null && ftpPassword != null) {
				// Example: keyName " k ", user "u", password "p", host "h" give "k#u:p}h"; with a
				// null keyName the result is "u:p}h". If the host, user or password is null, null
				// is returned.
				ftpInfo = (keyName != null ? keyName + "#" : "") + ftpUser + ":" + ftpPassword + "}" + ftpHost;
			} else {
				log.warn("Invalid FTP details for the domain = " + keyName);
			}
		} catch (Throwable e) {
			log.error("error while constructing FTP keys " + keyName + " to get ftp info on", e);
		}
		return ftpInfo;
	}

	public static String getFTPUsername(String ftpInfo) {
		// For "k#u:p}h" this takes the text between '#' and the last ':', giving "u"; with no key,
		// indexOf returns -1, so the text starts at index 0.
		return ftpInfo.substring(ftpInfo.indexOf("#") + 1, ftpInfo.lastIndexOf(":"));
	}

	public static String getFTPPassword(String ftpInfo) {
		// For "k#u:p}h" this takes the text between the first ':' and '}', giving "p".
		return ftpInfo.substring(ftpInfo.indexOf(":") + 1, ftpInfo.indexOf("}"));
	}

	public static String getFTPHostname(String ftpInfo) {
		// For "k#u:p}h" this cuts after the first ':' to get "p}h", then after '}' to get "h".
		final String passwordAndHost = ftpInfo.substring(ftpInfo.indexOf(":") + 1);
		return passwordAndHost.substring(passwordAndHost.indexOf("}") + 1);
	}

	public static long getFileSize(FTPClientIf ftpClient, final String remoteFileName) {
		try {
			final FTPFile[] files = ftpClient.listFiles(remoteFileName);
			if (files == null) {
				log.info("Failed to obtain fileinfo('"+remoteFileName+"') - FTPClient return null");
				return FTPRemoteFileLengthOnAbsence;
			}
			
			if (files.length != 1) {
				log.info("Failed to obtain fileinfo('"+remoteFileName+"') - FTPClient return " + files.length + " files instead of 1");
				// No match returns the configured absence length, which defaults to -1; more than
				// one match returns -1, as does any exception. With the defaults, a missing file
				// and an unclear listing give the same value.
				return files.length == 0 ? FTPRemoteFileLengthOnAbsence : -1;
			}
			return files[0].getSize();
		} catch (Throwable e) {
			log.info("Failed to obtain fileinfo('"+remoteFileName+"')");
		}
		return -1;
	}

	public static void main(String[] args) {
	}
}
