/*
 * Adapts a remote chunked byte source to InputStream. Each server.next() call yields a byte array,
 * which is served from a local buffer until it is used up. A null or empty chunk, or any failure
 * while fetching, ends the stream for good; mark and reset are not supported.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RemoteInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

public class RemoteInputStreamClient extends InputStream {

	private RemoteInputStream server;
	private boolean eof = false;
	private byte[] buf = null;
	private int pos = 0;

	public RemoteInputStreamClient(RemoteInputStream server) {
		this.server = server;
	}

	/**
	 * Counts only the bytes left in the current chunk and never fetches.
	 */
	public int available() throws IOException {
		if(buf == null || pos >= buf.length) {
			return 0;
		}
		return buf.length - pos;
	}

	/**
	 * server is dropped on every path, so a second close does nothing.
	 */
	public void close() throws IOException {
		try {
			if(server != null) {
				server.close();
				server = null; 
			}
		} catch (RemoteException e) {
			server = null;
			throw new IOException("Exception while trying to close remote input stream: " + e.getMessage());
		} catch (IOException e) {
			server = null;
			throw e;
		}
	}

	public boolean markSupported() {
		return false;
	}

	/**
	 * Clears the buffer before fetching. After end of stream, available therefore reports 0 and
	 * both reads return -1.
	 */
	private void next() throws IOException {
		buf = null;
		pos = 0;

		try {
			if(!eof) {
				buf = server.next();

				if(buf == null || buf.length == 0) {
					eof = true; 
				}
			}
		} catch (RemoteException e) {
			eof = true;
			throw new IOException("Remote exception while reading from stream: " + e.getMessage());
		} catch (IOException e) {
			eof = true;
			throw e;
		} catch (Exception e) {
			eof = true;
			throw new IOException("Exception while reading remote stream: " + e.getMessage());
		}
	}

	public int read() throws IOException {
		if(available() > 0) {
			// Masked to 0..255, so a byte with value -1 is not mistaken for end of stream.
			return buf[pos++] & 0xFF;
		} else {
			next();
			if(available() > 0) {
				return buf[pos++] & 0xFF;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Copies across chunk boundaries until len bytes are read or the stream ends. A partial read
	 * returns its count; -1 is returned only when nothing was read.
	 */
	public int read(byte cbuf[], int off, int len) throws IOException {
		int i = 0;
		for(; i < len; i++) {
			if(buf == null || pos >= buf.length) {
				next();
				if(eof) return i > 0 ? i : -1;
			}
			cbuf[off + i] = buf[pos++];
		}

		return i > 0 ? i : -1;
	}

	public int read(byte cbuf[]) throws IOException {
		return read(cbuf, 0, cbuf.length);
	}

	public synchronized void reset() throws IOException {
		throw new IOException("reset() is not supported for remote stream");
	}
}
