/*
 * Represents one path on one NAS and runs each file operation by getting a fresh connection from
 * the tracker. Short operations open the connection in try-with-resources, so it is closed when
 * the call ends (and, when limiting is on, its permit is returned). The stream getters instead
 * pass the connection along with the stream to a proxy. They close it themselves only when opening
 * the stream fails. get only builds a child path and does no NAS work.
 */
package com.syratec.verint.nas;

import com.syratec.storage.interfaces.NasConnection;
import com.syratec.verint.VerintFileInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Minimal implementation of VerintFile interface
 * It implements only few of the methods that are necessary to do create/read/move/delete operations
 */
public class NasFile implements VerintFileInterface {

	private long nasId;
	private String path;
	private NasTracker tracker;

	public NasFile(long nasId, String path, NasTracker nasTracker) {
		this.nasId = nasId;
		this.tracker = nasTracker;
		this.path = path;
	}

	@Override
	public VerintFileInterface get(String name) throws MalformedURLException, UnknownHostException {
		return new NasFile(nasId, this.appendPath( name), tracker);
	}

	private String appendPath(String name) {
		// Adds a separator only when one is missing: "a/b" plus "c" gives "a/b/c", and "a/" plus
		// "c" gives "a/c".
		return path + (path.endsWith("/") ? "" : "/") + name;
	}

	protected NasConnection getConnection() throws IOException {
		return tracker.getNasConnection(nasId);
	}

	@Override
	public String[] list() throws IOException {
		try (NasConnection nc = getConnection()) {
			// Returns null, not an empty array, when the path does not exist.
			return nc.exists(path) ? nc.listDir(path) : null;
		}
	}

	public InputStream getInputStream() throws IOException {
		NasConnection nc = getConnection();
		InputStream is;
		try {
			is = nc.read(path);
		}catch(IOException e) {
			// No proxy will own the connection on this path, so it is closed here before the
			// exception is rethrown.
			nc.close();
			throw e;
		}
		// The connection stays open here; it is handed to the proxy together with the stream.
		return new NasInputStreamProxy(is, nc);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		NasConnection nc = getConnection();
		java.io.OutputStream os;
		try {
			os = nc.write(path);
		}catch(IOException e) {
			nc.close();
			throw e;
		}
		return new NasOutputStreamProxy(os, nc);
	}

	@Override
	public boolean delete() throws IOException {
		 try (NasConnection nc = getConnection()) {
			return nc.delete(path);
		}
	}

	@Override
	public boolean exists() throws IOException {
		 try (NasConnection nc = getConnection()) {
			 return nc.exists(path);
		}
	}
	
    @Override
    public long length() throws IOException {
    	try (NasConnection nc = getConnection()) {
    		return nc.size(path);
    	}
    }


	@Override
	public boolean renameTo(VerintFileInterface dest) throws IOException {
		// Any other implementation returns false without opening a connection.
		if (dest instanceof NasFile) {
			NasFile d = (NasFile) dest;
			try (NasConnection nc = getConnection()) {
				return nc.rename(path, d.path);
			}
		}
		return false;
	}

	@Override
	public boolean mkdirs() throws IOException {
		try (NasConnection nc = getConnection()) {
			return nc.mkdirs(path);
		}
	}
}
