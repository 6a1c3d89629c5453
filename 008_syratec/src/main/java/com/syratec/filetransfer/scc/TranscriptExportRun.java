/*
 * Runs as a worker thread that exports transcript backlog entries over one set of file-transfer
 * credentials. Each entry's transcript is written to a temporary file as a zip or HTML data,
 * uploaded through a client that is opened once and reused, and stamped with timing or error
 * details. The entry is then handed back through TranscriptExport.onFlush. New entries arrive
 * through ack(), which only succeeds while the worker is waiting in get(). All hand-offs go
 * through this object's monitor, and the state moves from CONNECTING through ACTIVE/IDLE to
 * CLOSING and CLOSED.
 */
package com.syratec.filetransfer.scc;

import com.syratec.cc.interfaces.TranscriptBacklogValue;
import com.syratec.filetransfer.common.FileExportProcess;
import com.syratec.filetransfer.common.FileTransferClient;
import com.syratec.filetransfer.common.FileTransferManager;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.scc.transcript.TranscriptHtmlData;
import com.syratec.scc.transcript.TranscriptZip;
import com.syratec.util.FlagsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class TranscriptExportRun implements Runnable {

	private static final Logger LOG = Logger.getLogger(TranscriptExportRun.class);
	
	/**
	 * Values kept in state: CONNECTING until the first client is obtained, IDLE between entries,
	 * CLOSING during cleanup, and CLOSED once export() returns.
	 */
	public static final int CONNECTING = 0;
	public static final int ACTIVE = 1;
	public static final int IDLE = 2;
	public static final int CLOSING = 3;
	public static final int CLOSED = 4;
	
	private final FileTransferManager fileTransferManager;
	private final TranscriptExport transcriptExport;
	private final TimeZone transcriptsTimeZone;
	/**
	 * Entry waiting to be processed, set by the constructor or ack() and taken by get(); guarded
	 * by this object's monitor.
	 */
	private volatile TranscriptBacklogValue nextValue = null;
	/**
	 * Entry handed over by flush(); join() clears it to signal that the hand-over was accepted.
	 */
	private volatile TranscriptBacklogValue flushedValue = null;
	private final FTCredentials ftCredentials;
	private final int runId;
	private final AtomicInteger state = new AtomicInteger(CONNECTING);
	private volatile AtomicLong errorTs = new AtomicLong(0L);
	private volatile String errorMessage = null;
	private volatile boolean ready = false;
	/**
	 * Used only by the worker thread; each getInputStream call replaces it, and export() deletes
	 * it after each entry.
	 */
	private File tmpFile = null;
	
	public TranscriptExportRun(FileTransferManager fileTransferManager, TranscriptExport transcriptExport, FTCredentials ftCredentials, 
			                   TimeZone transcriptsTimeZone, TranscriptBacklogValue transcriptBacklogValue, int runId) {
		this.fileTransferManager = fileTransferManager;
		this.transcriptExport = transcriptExport;
		this.ftCredentials = ftCredentials;
		this.transcriptsTimeZone = transcriptsTimeZone;
		this.nextValue = transcriptBacklogValue;
		this.runId = runId;
	}
	
	public Long getFTCredentialsId() {
		return ftCredentials.getId();
	}
	
	public void run() {
		export();
	}
	
	protected TranscriptZip getTranscriptZip() throws FinderException {
		return new TranscriptZip(fileTransferManager.getTenantId(), fileTransferManager.getDomainId(), fileTransferManager.getFileStorage(), this.transcriptsTimeZone);
	}
	
	protected TranscriptHtmlData getTranscriptHtmlData() throws FinderException {
		return new TranscriptHtmlData(fileTransferManager.getTenantId(), fileTransferManager.getDomainId(), fileTransferManager.getFileStorage(), this.transcriptsTimeZone);
	}
	
	protected InputStream getInputStream(TranscriptBacklogValue v) throws FinderException, IOException {
		// The name is the session guid, "-tmp" and a random number from 0 to 999, for example
		// "g-tmp417".
		tmpFile = new File(fileTransferManager.getVccTempDir() + File.separator + v.getSessionGuid() + "-tmp" + (new Random()).nextInt(1000));
		// A remote name ending in ".zip" selects zip rendering; any other name gets HTML data. The
		// output stream is closed before the file is reopened for reading.
		if(v.getRemoteFile().endsWith(".zip")) 
			try(FileOutputStream os = new FileOutputStream(tmpFile)) {
				TranscriptZip transcriptZip = getTranscriptZip();
				transcriptZip.toZip(v.getMediaTypeId(), v.getSessionGuid(), os);
			}
		else 
			try(FileOutputStream os = new FileOutputStream(tmpFile)) {
				TranscriptHtmlData transcriptHtmlData = getTranscriptHtmlData();
				transcriptHtmlData.toHtmlData(v.getMediaTypeId(), v.getSessionGuid(), os);
			}
		return new FileInputStream(tmpFile);
	}
	
	/**
	 * Returns null on failure after recording the error on the entry, so export() skips the
	 * transfer but still flushes the entry.
	 */
	protected InputStream input(TranscriptBacklogValue v) {
		try {
			return getInputStream(v);
		}
		catch(FinderException |IOException ioe) {
			error(v, ioe);
			LOG.error("Exception in getInputStream() " + v.getJsonFile(), ioe);
		}
		return null;
	}
	
	protected FileTransferClient connect(TranscriptBacklogValue v) {
		LOG.debug("[" + runId + "] connect ftCredentials = " + ftCredentials);
		try {
			// The destination id is the negated credentials id, so credentials 7 give destination
			// -7.
			FTPDestinationValue d = new FTPDestinationValue(0L - ftCredentials.getId());
			d.setCredentials(ftCredentials);
			return fileTransferManager.getFileTransferClient(d);
		}
		catch(Exception e) {
			error(v, e);
			return null;
		}
	}
	
	protected boolean isSid(long flags2) {
		return FlagsUtil.isSet2(flags2, 72);
	}

	/**
	 * On success, records the start and finish times and the remote size, and sets the next
	 * attempt to Long.MAX_VALUE. An IOException is recorded on the entry and returns false, which
	 * ends the export loop.
	 */
	protected boolean transfer(TranscriptBacklogValue v, InputStream is, FileTransferClient client) {
		LOG.debug("[" + runId + "] transfer ftCredentials = " + ftCredentials + " v = " + v);
		try {
			v.setTransferStartedTs(System.currentTimeMillis());
			v.setRemoteSize(client.transferFile(is, isSid(v.getFlags()) ? v.getRemoteFileAsSID() : v.getRemoteFile()));
			v.setTransferFinishedTs(System.currentTimeMillis());
			v.setNextAttemptTs(Long.MAX_VALUE);
			return true;
		}
		catch(IOException ioe) {
			error(v, ioe);
		}
		return false;
	}
	
	/**
	 * Accepts an entry only when it carries this run's credentials id and the worker is blocked in
	 * get(). Otherwise it returns false and the caller keeps the entry. On acceptance it moves
	 * IDLE to ACTIVE and wakes the worker.
	 */
	protected boolean ack(TranscriptBacklogValue v) {
		if(ftCredentials.getId() != null && ftCredentials.getId() == v.getFileTransferCredentialsId()) {
			boolean result = false;
			synchronized(this) {
				if(ready) {
					this.nextValue = v;
					result = true;
					state.compareAndSet(IDLE, ACTIVE);
					notify();
				}
			}
			return result;
		}
		return false;
	}
	
	/**
	 * If nothing is queued, marks the worker ready and waits up to 2 seconds. Resetting ready
	 * after the wait makes ack() refuse entries after a timeout. A null result ends export().
	 */
	protected TranscriptBacklogValue get() throws InterruptedException {
		TranscriptBacklogValue v = null;
		synchronized(this) {
			if(nextValue == null) {
				ready = true;
				wait(2000);
				ready = false;
			}
			v = nextValue;
			nextValue = null;
		}
		return v;
	}

	/**
	 * Takes the entry published by flush(). Clearing flushedValue and notifying is what makes
	 * flush() report success.
	 */
	protected TranscriptBacklogValue join() {
		TranscriptBacklogValue v = null;
		synchronized(this) {
			if(flushedValue != null) {
				v = flushedValue;
				flushedValue = null;
				notify();
			}
		}
		return v;
	}
	
	/**
	 * Publishes v, calls onFlush, which may call join() itself, then waits up to 2 seconds if the
	 * entry is still untaken. It returns true only if join() took it, and it clears flushedValue
	 * either way, so a late join() gets null.
	 */
	protected boolean flush(TranscriptBacklogValue v) throws InterruptedException {
		LOG.debug("[" + runId + "] flush " + v);
		boolean result = false;
		synchronized(this) {
			flushedValue = v;
		}
		transcriptExport.onFlush(this, v);
		synchronized(this) {
			if(flushedValue != null)
				wait(2000);
			result = (flushedValue == null);
			flushedValue = null;
		}
		return result;
	}

	protected boolean export() {
		InputStream is =  null;
		FileTransferClient client = null;
		TranscriptBacklogValue v = null;
		
		try {
			// The loop ends when get() times out, when there is no client, when a transfer fails,
			// or when a flush is not joined.
			for(boolean cont = true; cont && (v = get()) != null; ) {
				LOG.debug("["+runId+"] got " + v);
				// The client is connected lazily, only once an input was produced, and is kept for
				// later entries.
				if((is = input(v)) != null) {
					if(client == null)
						client = connect(v);
				}
				if(client != null) {
					v.setRemoteUrl(client.getUrl());
					// onConnect fires only on the first step out of CONNECTING.
					final int previousState = state.get();
					state.set(ACTIVE);
					if(previousState == CONNECTING)
						transcriptExport.onConnect(this, v);
				}
				if(is != null) {
					// When cont is false the entry is still flushed below, carrying its recorded
					// error.
					cont = (client != null && transfer(v, is, client));
					closeInputStream(is);
					is = null;
					if(tmpFile != null) {
						LOG.debug("["+runId+"] rm " + tmpFile + " " + tmpFile.delete());
						tmpFile = null;
					}
				}
				if( ! flush(v))
					break;
				// v is cleared only after a successful flush, so a non-null v after the loop is an
				// entry not yet handed back.
				v = null;
				if(client != null)
					state.set(IDLE);
			}
		}
		catch(RuntimeException |InterruptedException e) {
			LOG.error("["+runId+"] Exception in export " + v, e);
			error(v, e);
		}
		finally {
			// Releases the stream, the client and the temporary file however the loop ended.
			state.set(CLOSING);			
			if(is != null) {
				try {
					is.close();
				}
				catch(IOException ioe) {
					LOG.debug("["+runId+"]Ignoring is close", ioe);
				}
				is = null;
			}
			if(client != null) {
				try {
					client.close();
				}
				catch(IOException ioe) {
					LOG.debug("["+runId+"]Ignoring client close", ioe);
				}
				client = null;
			}
			if(tmpFile != null) {
				LOG.debug("["+runId+"] delete " + tmpFile + " " + tmpFile.delete());
				tmpFile = null;
			}
		}
		

		//one more try to update backlog db entries for last published files, and flush all files
		try {
			// Retries the pending entry for up to 100 rounds. Each round waits at most 2 seconds,
			// so the retries give up after about 200 seconds.
			for(int i = 0; v != null && i < 100; i++) 
				if(flush(v))
					v = null;


		}
		catch(RuntimeException |InterruptedException e) {
			LOG.error("["+runId+"] Exception in flush(" + v + ")", e);
		}
		if(v != null)
			LOG.error("["+runId+"] Timeout waiting flush(" + v + ")");
		
		state.set(CLOSED);
		// True only if every entry was handed back.
		return (v == null);
	}
	
	private void closeInputStream(InputStream is) {
		try {
			is.close();
		}
		catch(IOException ioe) {
			LOG.debug("["+runId+"] Ignoring is close", ioe);
		}		
	}

	protected int getState() {
		return state.get();
	}

	protected String getStateString() {
		final int i = state.get();
		switch(i) {
		case CONNECTING:
			return "CONNECTING";
		case ACTIVE:
			return "ACTIVE";
		case IDLE:
			return "IDLE";
		case CLOSING:
			return "CLOSING";
		case CLOSED:
			return "CLOSED";
		default:
			return String.valueOf(i);
		}
	}

	protected long getErrorTs() {
		return errorTs.get();
	}

	protected String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Does nothing for a null entry. Messages longer than 250 characters are cut to 249 by
	 * substring(0, n - 1). It also stamps the entry's error time and increments its error count.
	 */
	protected void error(TranscriptBacklogValue v, Exception e) {
		if(v == null)
			return;
		String m = FileExportProcess.getErrorMessage(e);
		final int n = 250;
		if(m != null && m.length() > n)
			m = m.substring(0, n - 1);
		v.setLastErrorTs(System.currentTimeMillis());
		v.setErrorCount(v.getErrorCount() + 1);
		v.setLastErrorMessage(m);
	}

	@Override
	public String toString() {
		return "[" + runId + "] " + getStateString() + " credentialsId = " + ftCredentials.getId();
	}

	
}
