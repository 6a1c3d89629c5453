package com.syratec.upload;

import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.Result;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.net.ftp.FTPClient;
import org.jboss.logging.Logger;

/**
 * Same timeout and one-at-a-time behaviour as the parent, but collects the outcome in a Result and
 * throws FTException or the task's own IOException.
 */
public class FTPClientProxy2 extends FTPClientProxy implements FTPClientIf {
	private static Logger log = Logger.getLogger(FTPClientProxy2.class.getName());
	@Override
	protected Logger getLogger() {
		return log;
	}
	public FTPClientProxy2(FTPClient client) {
		super(client);
	}

	@Override
	protected <V> V executeOperation(String opName, long maxDuration, Callable<V> commandTask) throws FTException, FTCreateConnectionException, IOException {
		Throwable exception = null;
		Result<V> res = new Result<V>();
		startOperation(opName, maxDuration);

		final AtomicBoolean handOff = new AtomicBoolean(false);
		boolean handedOff = false;
		try{
	        FutureTask<V> futureTask = newOperationTask(commandTask, handOff);
	        getExecutor().execute(futureTask);
	        
	        res.setValue(futureTask.get(maxDuration, TimeUnit.MILLISECONDS));
		} catch (InterruptedException ie) {
	           exception = ie;
	           throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "'" + opName + "' command interrupted", ie);
		} catch (ExecutionException ee) {
			   exception = ee;
			   // IOException causes, including FTPException, are rethrown as they are; only other
			   // causes are wrapped as LOW_LEVEL_ERROR.
			   if (ee.getCause() instanceof IOException)
				   throw (IOException) ee.getCause();
			   else
				   throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "unexpected exception", ee.getCause());
		} catch (TimeoutException te) {
			exception = te;
			// Keeps the marker set until the still running task ends.
			handedOff = handOff.compareAndSet(false, true);
			throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "'" + opName + "' command timed out", te);
		} catch (CancellationException ce) {
			exception = ce;
			throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "'" + opName + "' command cancelled", ce);
		} catch (Throwable t) {
			exception = t;
			throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "unexpected exception", t);
		} finally {
			// Unlike the parent, this always logs at debug level without checking first. A
			// timeout, interrupt or cancel is recorded on the Result and then thrown as an
			// FTException.
			if (exception != null) {
				getLogger().debug("'" + opName + "' command fails for " + commandTask.toString(), exception);
				res.setException(exception);
			}else {
				res.setCode(Result.Code.OK);
			}
			// The Result is closed before the operation marker is cleared; after a timeout the
			// task clears the marker when it ends.
			res.finish();
			if (!handedOff)
				finishOperation(exception);
		}
		return (res != null) ? res.getValue() : null;
	}
}
