package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;

import java.io.IOException;

import javax.ejb.FinderException;

public class RemoteNasConnectionFactory {
	private RemoteNasConnectionFactory() {}

	public static NasConnection getConnection1(FileStorageService fileStorageService, Long nasId,
																						String fileToCheckOnNas, int socketTimeout) throws IOException {
  	try {
			return getConnection(fileStorageService.getNASValue(nasId), fileToCheckOnNas, socketTimeout);
		} catch (FinderException fe) {
			throw new IOException(fe.getMessage(), fe);
		}
	}

	public static NasConnection getConnection(NASValue nasValue, String fileToCheckOnNas, int socketTimeout)
																						throws IOException {
    // Only the SFTP and FTP connections receive the file to check and the socket timeout.
    if (nasValue.getFtpDnsname() != null &&
    			nasValue.getFtpDnsname().startsWith("https://drive.google.com/"))
    	return new GoogleDriveNasConnection(nasValue);
    else if (nasValue.getFtpDnsname() != null &&
    		nasValue.getFtpDnsname().startsWith("sftp://"))
    	return new SftpNasConnection(nasValue, fileToCheckOnNas, socketTimeout);

    switch (nasValue.getNasType()) {
			case FTP:
				return new FtpNasConnection(nasValue, fileToCheckOnNas, socketTimeout);
			case AMAZON:
				return new AmazonS3NasConnection(nasValue);
			case GCS:
				return new GoogleStorageNasConnection(nasValue);
			default:
				throw new IllegalArgumentException("Unknown NAS type " + nasValue.getNasType());
		}		
	}
	
}
