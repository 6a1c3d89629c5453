package com.syratec.upload;

import com.syratec.upload.interfaces.Interruptable;
import com.syratec.upload.interfaces.LastAccess;

import java.io.IOException;
import java.io.InputStream;

import org.jboss.logging.Logger;

/**
 * This class is a wrapper around the supplied {@link InputStream}. It's purpose is to measure the time of last access
 * to the stream. Both caller and the {@link InputStream} itself can use this information. The calls to available(),
 * skip(), mark() and reset() do not change the "last access time".
 * 
 */
public class InputStreamTiming extends InputStream implements LastAccess, Interruptable {

	private InputStream realStream = null;

	private long lastAccess = System.currentTimeMillis();

	private static final org.jboss.logging.Logger log = Logger.getLogger(InputStreamTiming.class);

	private boolean interrupted = false;

	public InputStreamTiming(InputStream stream) {
		if (log.isTraceEnabled()) {
			log.trace("ctor");
		}
		this.realStream = stream;
	}

	/**
	 * The byte count is not used; every read updates the timestamp no matter how much is
	 * requested, and an interrupted stream fails before touching the underlying one.
	 */
	private void onIOCall(int bytes) throws IOException {
		if (interrupted) {
			throw new IOException("stream interrupted");
		}
		// Locks on this so the update pairs with the synchronized getLastAccess read from the
		// watchdog thread.
		synchronized (this) {
			lastAccess = System.currentTimeMillis();
		}
	}

	@Override
	public int read() throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("read()");
		}
		onIOCall(1);
		int res = realStream.read();
		return res;
	}

	@Override
	public int available() throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("available()");
		}
		return realStream.available();
	}

	@Override
	public void close() throws IOException {
		if (log.isDebugEnabled()) {
			log.debug("InputStreamWatchdog : close()");
		}
		// Clearing realStream in finally means a second close, even after a failed first one,
		// reports "stream already closed".
		synchronized (this) {
			if (realStream == null) {
				throw new IOException("stream already closed");
			}
			try {
				realStream.close();
			} catch (IOException ex) {
				log.warn("close failed", ex);
				throw ex;
			} finally {
				realStream = null;
			}
		}
	}

	@Override
	public synchronized void mark(int readLimit) {
		if (log.isTraceEnabled()) {
			log.trace("mark(" + readLimit + ")");
		}
		realStream.mark(readLimit);
	}

	@Override
	public boolean markSupported() {
		if (log.isTraceEnabled()) {
			log.trace("markSupported()");
		}
		return realStream.markSupported();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("read(bufferSize = " + buffer.length + ", offset = " + offset + ", len = " + length + ")");
		}
		onIOCall(length);
		int res = realStream.read(buffer, offset, length);
		return res;
	}

	/**
	 * Counts as access even for a zero-length buffer, since the timestamp is set before
	 * delegating.
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		onIOCall(buffer.length);
		return realStream.read(buffer);
	}

	@Override
	public synchronized void reset() throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("reset()");
		}
		realStream.reset();
	}

	@Override
	public long skip(long count) throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("skip(" + count + ")");
		}
		return realStream.skip(count);
	}

	/**
	 * @return the time in milliseconds of last access to the stream
	 * 
	 */
	@Override
	public synchronized long getLastAccess() {
		return this.lastAccess;
	}

	/**
	 * Only sets a flag; a read already blocked in the underlying stream is not woken, the next
	 * read call throws.
	 */
	@Override
	public void interrupt() {
		this.interrupted = true;
	}
}
