/*
 * Serializable holder for a report result's MIME type, size and two remote streams, one for mail
 * and one for FTP delivery.
 */
package com.syratec.inf.report.interfaces;

import com.syratec.inf.report.server.RemoteInputStreamClient;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Container for report result data streams.
 */
public class ReportResultFileContainer implements Serializable
{

	private String mimeType;
	private long size;
	private RemoteInputStream mailStream;
	private RemoteInputStream ftpStream;

	public ReportResultFileContainer(String mimeType, long size, RemoteInputStream stream, RemoteInputStream fstream)
	{
		this.mimeType = mimeType;
		this.size = size;
		this.mailStream = stream;
		this.ftpStream=fstream;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public long getSize()
	{
		return size;
	}

	/**
	 * Each call wraps the stored remote stream in a new RemoteInputStreamClient, so callers get a
	 * new InputStream object over the same remote source.
	 */
	public InputStream getMailStream()
	{
		return new RemoteInputStreamClient(mailStream);
	}
	
	public InputStream getFtpStream()
	{
		return new RemoteInputStreamClient(ftpStream);
	}
	

}
