/*
 * Wraps a commons-net FTPClient so that slower operations run as a FutureTask on an executor while
 * the caller waits up to a timeout taken from FTPPool; these are listing, transfers, opening data
 * streams, deleting and removing directories. Each such call first claims the operationStarted
 * marker in startOperation, so a second wrapped call on the same proxy fails at once while one is
 * still running. executeOperation clears the marker in its finally block; after a timeout, the
 * task's done callback clears it instead when the abandoned task ends. Boolean results pass
 * through translateLazyBoolean, which turns the null of a timed-out call into false. Session and
 * socket methods call the client directly on the caller's thread.
 */
package com.syratec.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.SocketException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.Charsets;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.jboss.logging.Logger;

public class FTPClientProxy implements FTPClientIf {
	private static Logger log = Logger.getLogger(FTPClientProxy.class.getName());
	
	/**
	 * Zero while idle; otherwise the System.currentTimeMillis() value at which the running wrapped
	 * operation started, serving both as the single-operation lock and as the base for the
	 * duration in the finish trace.
	 */
	private AtomicLong operationStarted = new AtomicLong(0);
	
	/**
	 * Name of the operation holding the marker, used only in the error and trace messages.
	 */
	private String currentOperationName = null;
	
	private final FTPClient client;
	
	/**
	 * Where wrapped operations run; it starts as the shared default and can be replaced with
	 * setExecutor.
	 */
	private ExecutorService executor;
	
	/**
	 * One cached thread pool shared by every proxy that never calls setExecutor; a cached pool
	 * creates a thread whenever none is idle, so a task abandoned after a timeout does not hold up
	 * new operations.
	 */
	private static ExecutorService defaultExecutor = Executors.newCachedThreadPool();
	
	protected Logger getLogger() {
		return log;
	}
	public FTPClientProxy(FTPClient client) {
		this.client = client;
        this.executor = defaultExecutor;
	}
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }
    /**
     * Only a ThreadPoolExecutor can take a factory, and with the default executor this changes the
     * factory for every proxy sharing it; any other executor type is left unchanged with a
     * warning.
     */
    public void setThreadFactory(ThreadFactory threadFactory) {
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor executorT = (ThreadPoolExecutor)executor;
            executorT.setThreadFactory(threadFactory);
        } else {
            log.warn("the executor has unexpected type = " + executor.getClass().getName() + " instead of ThreadPoolExecutor; workaround");
        }
    }

    protected ExecutorService getExecutor() {
        return executor;
    }

    /* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#getClient()
	 */
	@Override
    public FTPClient getClient() {
		return client;
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#retrieveFileStream(java.lang.String)
	 */
	@Override
    public InputStream retrieveFileStream(final String pathname)
			throws IOException {
		// Uses the command timeout because the call only opens the data connection; the bytes are
		// read from the returned stream afterwards, and completePendingCommand must follow.
		return executeOperation("retrieveFileStream", FTPPool.commandTimeout.intValue(), new Callable<InputStream>(){

			@Override
			public InputStream call() throws Exception {
				return client.retrieveFileStream(pathname);
			}});
	}

	/**
	 * Maps the null that executeOperation returns after a timeout, interrupt or cancellation to
	 * false, so callers see a failed operation; a non-null value is unboxed as is.
	 */
	private boolean translateLazyBoolean(Boolean val) {
		if (val==null)
			return false;
		return val;
	}
	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#completePendingCommand()
	 */
	@Override
    public boolean completePendingCommand() throws IOException {
		// Bounded by commandTimeout, and a timeout yields false rather than an exception, so the
		// caller cannot tell it apart from a negative server reply.
		return translateLazyBoolean(executeOperation("completePendingCommand", FTPPool.commandTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.completePendingCommand();
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#listFiles()
	 */
	@Override
    public FTPFile[] listFiles() throws IOException {
		return executeOperation("listFiles", FTPPool.commandTimeout.intValue(), new Callable<FTPFile[]>(){

			@Override
			public FTPFile[] call() throws Exception {
				return client.listFiles();
			}});
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#listFiles(java.lang.String)
	 */
	@Override
    public FTPFile[] listFiles(final String pathname) throws IOException {
		return executeOperation("listFiles", FTPPool.commandTimeout.intValue(), new Callable<FTPFile[]>(){

			@Override
			public FTPFile[] call() throws Exception {
				return client.listFiles(pathname);
			}});
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#remoteRetrieve(java.lang.String)
	 */
	@Override
    public boolean remoteRetrieve(final String filename) throws IOException {
		return translateLazyBoolean(executeOperation("remoteRetrieve", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.remoteRetrieve(filename);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#remoteStore(java.lang.String)
	 */
	@Override
    public boolean remoteStore(final String filename) throws IOException {
		return translateLazyBoolean(executeOperation("remoteStore", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.remoteStore(filename);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#remoteStoreUnique()
	 */
	@Override
    public boolean remoteStoreUnique() throws IOException {
		return translateLazyBoolean(executeOperation("remoteStoreUnique", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.remoteStoreUnique();
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#remoteStoreUnique(java.lang.String)
	 */
	@Override
    public boolean remoteStoreUnique(final String filename) throws IOException {
		return translateLazyBoolean(executeOperation("remoteStoreUnique", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.remoteStoreUnique(filename);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#removeDirectory(java.lang.String)
	 */
	@Override
    public boolean removeDirectory(final String pathname) throws IOException {
		return translateLazyBoolean(executeOperation("removeDirectory", FTPPool.commandTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.removeDirectory(pathname);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#retrieveFile(java.lang.String, java.io.OutputStream)
	 */
	@Override
    public boolean retrieveFile(final String remote, final OutputStream local) throws IOException {
		// Uses fileTransferTimeout because the whole copy into local happens inside the task; on a
		// timeout false is returned while the copy may still be in progress.
		return translateLazyBoolean(executeOperation("retrieveFile", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.retrieveFile(remote, local);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#storeFile(java.lang.String, java.io.InputStream)
	 */
	@Override
    public boolean storeFile(final String remote, final InputStream local) throws IOException {
		return translateLazyBoolean(executeOperation("storeFile", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.storeFile(remote, local);
			}}));
	}
	@Override
    public boolean storeFile(String remote, InputStream local,boolean viaTemporary) throws IOException {
		// false delegates to the two-argument storeFile, which is timed and logged under the name
		// 'storeFile'.
		if(!viaTemporary)
			return storeFile(remote, local);
		return translateLazyBoolean(executeOperation("storeFileViaTemporary", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				// Appends '.tmp' and a random number padded to four digits: a Math.random() of
				// 0.0421 gives 421, so 'a.txt' is first stored as 'a.txt.tmp0421'.
				String remoteTmp = remote + ".tmp" + String.format("%04d", (int)(Math.random() * 10000));
				// The && short-circuits, so the rename to remote is attempted only after the store
				// succeeded, and the result is true only when both succeed.
				return client.storeFile(remoteTmp, local) &&
						   client.rename(remoteTmp, remote);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#storeFileStream(java.lang.String)
	 */
	@Override
    public OutputStream storeFileStream(final String remote) throws IOException {
		// As with retrieveFileStream, only the opening of the upload stream is timed; the caller
		// writes and closes it, then calls completePendingCommand.
		return executeOperation("storeFileStream", FTPPool.commandTimeout.intValue(), new Callable<OutputStream>(){

			@Override
			public OutputStream call() throws Exception {
				return client.storeFileStream(remote);
			}});
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#storeUniqueFile(java.io.InputStream)
	 */
	@Override
    public boolean storeUniqueFile(final InputStream local) throws IOException {
		return translateLazyBoolean(executeOperation("storeUniqueFile", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.storeUniqueFile(local);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#storeUniqueFile(java.lang.String, java.io.InputStream)
	 */
	@Override
    public boolean storeUniqueFile(final String remote, final InputStream local) throws IOException {
		return translateLazyBoolean(executeOperation("storeUniqueFile", FTPPool.fileTransferTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				return client.storeUniqueFile(remote, local);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#storeUniqueFileStream()
	 */
	@Override
    public OutputStream storeUniqueFileStream() throws IOException {
		return executeOperation("storeUniqueFileStream", FTPPool.commandTimeout.intValue(), new Callable<OutputStream>(){

			@Override
			public OutputStream call() throws Exception {
				return client.storeUniqueFileStream();
			}});
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#storeUniqueFileStream(java.lang.String)
	 */
	@Override
    public OutputStream storeUniqueFileStream(final String remote) throws IOException {
		return executeOperation("storeUniqueFileStream", FTPPool.commandTimeout.intValue(), new Callable<OutputStream>(){

			@Override
			public OutputStream call()
					throws IOException {
				return client.storeUniqueFileStream(remote);
			}});
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#deleteFile(java.lang.String)
	 */
	@Override
    public boolean deleteFile(final String filename) throws IOException {
		// Deleting goes through the marker and commandTimeout, unlike makeDirectory and the
		// directory-change calls below.
		return translateLazyBoolean(executeOperation("deleteFile", FTPPool.commandTimeout.intValue(), new Callable<Boolean>(){

			@Override
			public Boolean call() throws IOException {
				return client.deleteFile(filename);
			}}));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#changeToParentDirectory()
	 */
	@Override
    public boolean changeToParentDirectory() throws IOException {
		// These session methods call the client on the caller's thread with no timeout and without
		// checking or setting the marker, so they are not blocked while a wrapped task is still
		// using the client.
		return translateLazyBoolean(client.changeToParentDirectory());
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#changeWorkingDirectory(java.lang.String)
	 */
	@Override
    public boolean changeWorkingDirectory(String pathname) throws IOException {
		return translateLazyBoolean(client.changeWorkingDirectory(pathname));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#enterLocalActiveMode()
	 */
	@Override
    public void enterLocalActiveMode() {
		client.enterLocalActiveMode();
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#enterLocalPassiveMode()
	 */
	@Override
    public void enterLocalPassiveMode() {
		client.enterLocalPassiveMode();
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#login(java.lang.String, java.lang.String)
	 */
	@Override
    public boolean login(String username, String password) throws IOException {
		return translateLazyBoolean(client.login(username, password));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#logout()
	 */
	@Override
    public boolean logout() throws IOException {
		return translateLazyBoolean(client.logout());
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#makeDirectory(java.lang.String)
	 */
	@Override
    public boolean makeDirectory(String pathname) throws IOException {
		return translateLazyBoolean(client.makeDirectory(pathname));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#printWorkingDirectory()
	 */
	@Override
    public String printWorkingDirectory() throws IOException {
		return client.printWorkingDirectory();
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#sendNoOp()
	 */
	@Override
    public boolean sendNoOp() throws IOException {
		return translateLazyBoolean(client.sendNoOp());
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#setDataTimeout(int)
	 */
	@Override
    public void setDataTimeout(int timeout) {
		client.setDataTimeout(timeout);
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#setFileType(int)
	 */
	@Override
    public boolean setFileType(int fileType) throws IOException {
		return translateLazyBoolean(client.setFileType(fileType));
	}
	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#getReplyCode()
	 */
	@Override
    public int getReplyCode() {
		return client.getReplyCode();
	}
	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#getReplyString()
	 */
	@Override
    public String getReplyString()  {
		return client.getReplyString();
	}
	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#addProtocolCommandListener(java.io.OutputStream)
	 */
	@Override
    public void addProtocolCommandListener(OutputStream os) {
		// Each call registers another listener; commands and replies are printed to os as UTF-8
		// text through a PrintWriter.
		client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(new OutputStreamWriter(os, Charsets.UTF_8))));
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#getDefaultTimeout()
	 */
	@Override
    public int getDefaultTimeout() {
		return client.getDefaultTimeout();
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#getSoLinger()
	 */
	@Override
    public int getSoLinger() throws SocketException {
		return client.getSoLinger();
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#getSoTimeout()
	 */
	@Override
    public int getSoTimeout() throws SocketException {
		return client.getSoTimeout();
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#isConnected()
	 */
	@Override
    public boolean isConnected() {
        // Returns false for a null client instead of throwing.
        return client != null && client.isConnected();
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#setSoLinger(boolean, int)
	 */
	@Override
    public void setSoLinger(boolean on, int val) throws SocketException {
		client.setSoLinger(on, val);
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#setSoTimeout(int)
	 */
	@Override
    public void setSoTimeout(int timeout) throws SocketException {
		client.setSoTimeout(timeout);
	}

	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#setTcpNoDelay(boolean)
	 */
	@Override
    public void setTcpNoDelay(boolean on) throws SocketException {
		client.setTcpNoDelay(on);
	}
	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#disconnect()
	 */
	@Override
    public void disconnect() throws IOException {
		client.disconnect();
	}
	/* (non-Javadoc)
	 * @see com.syratec.upload.FTPClientIf#getDataConnectionMode()
	 */
	@Override
    public int getDataConnectionMode() {
		return client.getDataConnectionMode();
	}
	/**
	 * Runs the task on the executor and waits up to maxDuration milliseconds. A timeout, interrupt
	 * or cancel is logged and returns null rather than throwing, and the task is not cancelled, so
	 * it may keep using the client after this returns; after a timeout the marker stays set until
	 * the task ends. A failure inside the task is rethrown as FTPException.
	 */
	protected <V> V executeOperation(String opName, long maxDuration, Callable<V> commandTask) throws IOException {
		// Holds whatever ended the wait, so the finally block can log it and pass it to
		// finishOperation.
		Throwable exception = null;
		V res = null;

		// Called before the try, so when the marker is already held, the FTPException propagates
		// without running the finally block, and the running operation keeps its marker.
		startOperation(opName, maxDuration);

		// Decides who clears the marker: whichever of done() and the timeout handler flips it from
		// false to true first wins. If a task ends at 2 s on a 5 s wait, done() flips it and the
		// caller clears the marker; if the wait gives up at 5 s first, the caller flips it and
		// done() clears the marker when the task later ends.
		final AtomicBoolean handOff = new AtomicBoolean(false);
		boolean handedOff = false;
		try{
	        FutureTask<V> futureTask = newOperationTask(commandTask, handOff);
	        // The command runs on an executor thread; the caller's thread only waits in get.
	        executor.execute(futureTask);
	        
			// Waits at most maxDuration milliseconds; a normal result is returned, and the marker
			// is cleared in finally.
			res = futureTask.get(maxDuration, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ie) {
	           exception = ie;
		} catch (ExecutionException ee) {
			   exception = ee;
			   // Passes an FTPException from the task through unchanged; any other cause,
			   // including a plain IOException from the client, is wrapped in a new FTPException.
			   if (ee.getCause() instanceof FTPException)
				   throw (FTPException) ee.getCause();
			   else
				   throw new FTPException("unexpected exception", ee.getCause());
		} catch (TimeoutException te) {
			exception = te;
			// Keeps the marker set until the still running task ends.
			handedOff = handOff.compareAndSet(false, true);
		} catch (CancellationException ce) {
			exception = ce;
		} catch (Throwable t) {
			exception = t;
			throw new FTPException("unexpected exception", t);
		} finally {
			if (exception != null && getLogger().isDebugEnabled()) {
				getLogger().debug("'" + opName + "' command fails for " + commandTask.toString(), exception);
			}
			// Resets the marker, even when an exception is being thrown, so the next
			// operation can start; after a timeout the task resets it when it ends.
			if (!handedOff)
				finishOperation(exception);
		}
		// Null after a timeout, interrupt or cancellation; the boolean wrappers turn that into
		// false through translateLazyBoolean.
		return res;
	}
	
	/**
	 * The anonymous subclass hooks FutureTask.done(), which FutureTask calls once the task has
	 * finished, whether normally or by exception.
	 */
	protected final <V> FutureTask<V> newOperationTask(Callable<V> commandTask, final AtomicBoolean handOff) {
		return new FutureTask<V>(commandTask) {
			@Override
			protected void done() {
				// Releases the marker only when the caller timed out and left it set.
				if (!handOff.compareAndSet(false, true))
					operationStarted.set(0);
			}
		};
	}
	protected final void startOperation(String opName, long maxDuration) throws FTPException {
		if (getLogger().isTraceEnabled())
			getLogger().trace("start " + opName + " : maxDuration=" + maxDuration);
		// The compareAndSet from 0 makes the claim atomic: two threads starting together cannot
		// both succeed, and the one that loses gets an FTPException.
		if(!operationStarted.compareAndSet(0, System.currentTimeMillis())){
			throw new FTPException("operation '" + opName + "' was called during executing operation '" + currentOperationName + "'");
		}
		// Set only after the claim succeeds, so a rejected call leaves the holder's name in place.
		currentOperationName = opName;
	}
	protected final void finishOperation(Throwable exception) throws FTPException {
		// A zero marker here means no operation is recorded as running, and this is reported as an
		// FTPException rather than ignored.
		if(operationStarted.get() == 0) {
			throw new FTPException("end unstarted operation");
		}
		if (getLogger().isTraceEnabled())
			getLogger().trace("finish " + currentOperationName + " for " + (System.currentTimeMillis() - operationStarted.longValue()) + " ms");
		operationStarted.set(0);
	}
}
