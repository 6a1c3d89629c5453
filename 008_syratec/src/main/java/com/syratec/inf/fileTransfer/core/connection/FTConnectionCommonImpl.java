package com.syratec.inf.fileTransfer.core.connection;

import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.FTRemoteDirImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.Result;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.log.FTConnectionLog;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.InvalidStateException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

/**
 * The base class to implement FTConnection Most of common errors are reported
 * here
 */
public abstract class FTConnectionCommonImpl implements FTConnection {

    private static Logger log = Logger.getLogger(FTConnectionCommonImpl.class.getName());

    /**
     * Makes sure that we are executing operations serially
     */
    private AtomicLong operationStarted = new AtomicLong(0);

    private String currentOperationName;

    private FTAssistant assistant;

    protected static final String opCDName = "cd";
    protected static final String opCDParentName = "cdParent";
    protected static final String opMkdirName = "mkdir";
    protected static final String opLoginName = "login";
    protected static final String opLogoutName = "logout";
    protected static final String opTransferName = "transfer";

    /**
     * This unsynchronised static counter means ids may repeat if connections are created
     * concurrently.
     */
    private static int siConnection = 0;
    /**
     * Object just give access to starting directory
     */
    public final static FTRemoteDir startingPath = new FTRemoteDirImpl("");

    /**
     * A serial connection id. Not used in logic. Used only for identification of connections and for logging
     */
    protected final int iConnection = siConnection++;

    /**
     * a log mechanism that can be used to register any actions that may be
     * performed with the connection
     */
    private FTConnectionLog connectionLog = null;


    private Lock clientLock = new ReentrantLock();
    
    protected void lock() {
        clientLock.lock();
    }
    
    protected void unlock() {
        clientLock.unlock();
    }
    
    /**
     * Current remote directory. Remote directory that is known to be the
     * current in remote system.
     *
     */
    protected FTRemoteDir currentDir = startingPath;

    /**
     * The settings under which the connection is to be working
     */
    private FTConnectionConfig settings = new FTConnectionConfig();

    /**
     *The credentials of the connection. When the system credentials are not known then it is null.
     */
    private FTCredentials credentials = null;

    /**
     * Information about the last error. Error is defined if the last command fails.
     */
    private TransferStatus lastError = null;
    private String lastErrorMessage = null;

    /**
     * The file that containing FTP protocol logs. It is initially assigned by
     * initProtocolFile(). After the buffer has been written to it, it is
     * assigned to null.
     */
    private File logProtocolFile = null;

    /**
     * the buffer of protocol file, using to log FTP commands before writing to
     * logProtocolFile.
     */
    private ByteArrayOutputStream logProtocol = new ByteArrayOutputStream();

    /**
     * The protocol log directory comes from the five9.ftp.protocolLogs system property, falling
     * back to the JVM temp directory. It is read once, when the class loads.
     */
    private static String defaultLogProtocolDirname = System.getProperty("five9.ftp.protocolLogs",
            System.getProperty("java.io.tmpdir"));

    protected interface ConnectionCommandCommon<V> extends Callable<V> {
    }

    protected FTConnectionCommonImpl(FTAssistant assistant) {
        this.assistant = assistant;
    }

    /**
     * Mkdir with a relative path is allowed only while the current directory is still the starting
     * one. Otherwise the first path element, or the second after an empty leading element, must
     * begin with '/'. A path whose only element is empty is also accepted. An empty element list
     * is rejected.
     */
    protected void ensureMayExecuteInvariantMkdir(FTRemoteDir dir) {
        if (currentDir.equals(startingPath)) {
            return;
        }
        if (dir.getDirs().length > 0) {
            if (dir.getDirs()[0].length() > 0 && dir.getDirs()[0].charAt(0) == '/') {
                return;
            }
            if (dir.getDirs()[0].length() == 0) {
                if (dir.getDirs().length == 1) {
                    return;
                }
                if (dir.getDirs()[1].length() > 0 && dir.getDirs()[1].charAt(0) == '/') {
                    return;
                }
            }
        }
        throw new InvalidStateException("the current directory isn't a starting directory and path doesn't start root");
    }

    /**
     * The compare-and-set from 0 to the start time lets only one operation run at a time on this
     * connection. A second call before finishOperation throws instead of waiting. The maxDuration
     * argument is not used here.
     */
    private final void startOperation(String opName, long maxDuration) throws InvalidStateException {
        if (operationStarted.compareAndSet(0, System.currentTimeMillis())) {
            // operation started
        } else {
            throw new InvalidStateException("operation '" + opName + "' was called during executing operation '"
                    + currentOperationName + "'");
        }
        // This name is set after the slot is claimed, so a caller rejected in between may report
        // the previous operation's name.
        currentOperationName = opName;
    }

    /**
     * This resets the slot so the next operation can start. The throwable is not inspected. Ending
     * an operation that never started is an error.
     */
    private final void finishOperation(Throwable t) throws InvalidStateException {
        if (operationStarted.get() == 0) {
            throw new InvalidStateException("end unstarted operation");
        }
        operationStarted.set(0);
    }

    /**
     * This is common method for all operations: the command is executed by
     * the assistant and its result is awaited within the given time.
     * 
     * @param <V>
     *            the type returns from the method
     * @param opName
     *            just a message type to register info about the operation
     * @param maxDuration
     *            the time that boundary the execution of operation
     * @param commandTask
     *            the command for execution
     * @return the result of the operation
     * @throws FTException
     * @throws FTCreateConnectionException
     */
    protected <V> Result<V> executeOperation(String opName, long maxDuration, ConnectionCommandCommon<V> commandTask)
            throws FTException, FTCreateConnectionException {

        Throwable originalException = null;
        Throwable resultException = null;
        Result<V> res = new Result<V>();

        // we need to be sure that the wait time is not less than
        // maxDuration; therefore we define our own timeout
        long ourTimeout = Math.max(maxDuration, maxDuration + TransferConstants.delta);
        // This is outside the try on purpose. A rejected start throws before the finally block
        // runs, so it never clears the slot held by the operation that is still running.
        startOperation(opName, ourTimeout);

        FutureTask<V> futureTask = null;
        try {
            futureTask = new FutureTask<V>(commandTask);
            assistant.execute(futureTask, FTAssistant.TaskSource.NetworkConnection);
            // The command runs on the assistant's thread while this thread waits. On timeout the
            // task is cancelled and its thread interrupted before the slot is released.
            res.setValue(futureTask.get(ourTimeout, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            // operation was interrupted
            originalException = e;
            futureTask.cancel(true);
            // An interrupt returns a result carrying the exception rather than throwing. The
            // finally block still records the exception and releases the slot.
            return res;
        } catch (ExecutionException e) {
            // operation thrown exception Cause that was thrown in execution of
            // the operation

            originalException = e;

            // FTException and FTCreateConnectionException from the command are rethrown unwrapped.
            // Any other cause is wrapped as LOW_LEVEL_ERROR.
            if (e.getCause() instanceof FTException) {
                resultException = e.getCause();
                throw (FTException) e.getCause();
            } else if (e.getCause() instanceof FTCreateConnectionException) {
                resultException = e.getCause();
                throw (FTCreateConnectionException) e.getCause();
            } else {
                throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "unexpected exception", e.getCause());
            }
        } catch (TimeoutException e) {
            // operation was not finished by timeout
            originalException = e;
            futureTask.cancel(true);

            // An error already recorded by the command is kept, so only a silent timeout is
            // reported as EXPIRED.
            if (getLastError() == null) {
                setLastError(TransferStatus.EXPIRED);
                setLastErrorText("TimeoutException");
            }
            return res;
        } catch (CancellationException e) {
            // operation was cancelled
            originalException = e;
            // As with timeout, an earlier error set by the command takes precedence over the
            // generic cancellation status.
            if (getLastError() == null) {
                setLastError(TransferStatus.FAIL);
                setLastErrorText("operation was cancelled");
            }
            return res;
        } catch (Throwable e) {
            // unexpected exception
            originalException = e;
            throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "unexpected exception", e);
        } finally {

            // When no specific cause was extracted, the caught exception itself becomes the
            // result's exception.
            if ((resultException == null) && (originalException != null)) {
                resultException = originalException;
            }

            // Result code OK is set only when nothing was caught. Otherwise the result carries the
            // exception and keeps whatever code Result assigns.
            if (resultException != null) {
                log.debug("'" + opName + "' command fails for " + commandTask.toString(), resultException);
                res.setException(resultException);
            } else {
                res.setCode(Result.Code.OK);
            }
            res.finish();
            // This runs on every path, including rethrows, so the connection is always released
            // for the next operation.
            finishOperation(resultException);
        }
        return res;
    }

    protected FTAssistant getAssistant() {
        return assistant;
    }

    /**
     * This requires credentials to be set, since the host name is used for the subdirectory and
     * file prefix. Every failure is swallowed, which can leave logProtocolFile null or pointing at
     * a path that does not exist.
     */
    protected void initProtocolFile() {
        try {
            if (null != defaultLogProtocolDirname) {
                File ftpHostLog = new File(defaultLogProtocolDirname, getCredentials().getHost());
                log.info("ftpHostLog=" + ftpHostLog + "; existence = " + ftpHostLog.exists());
                // mkdirs can fail when the directory appears concurrently, so failure is only
                // logged and createTempFile is still attempted.
                if (false == ftpHostLog.exists() && false == ftpHostLog.mkdirs()) {
                    // hmm.. some another thread already makes it.
                    log.info("failed to make all neccesary directories; trying to ignore");
                }
                log.info("ftpHostLog=" + ftpHostLog + "; existence = " + ftpHostLog.exists());
                logProtocolFile = File.createTempFile(getCredentials().getHost() + "-",
                        "-" + FTUtil.getDayTimeWithMS(System.currentTimeMillis()), ftpHostLog);
                log.info("ftpHostLog=" + ftpHostLog + "; existence = " + ftpHostLog.exists());
            } else {
                logProtocolFile = File.createTempFile(getCredentials().getHost() + "-",
                        "-" + FTUtil.getDayTimeWithMS(System.currentTimeMillis()));
            }
            // it has been made to get name, now it must be deleted
            if (false == logProtocolFile.delete()) {
                log.info("failed to delete existing protocol file");
            }
        } catch (Throwable e) {
        }
        log.info("logProtocolFile=" + logProtocolFile);
    }

    protected File getProtocolFile() {
        return logProtocolFile;
    }

    protected OutputStream getLogProtocol() {
        return logProtocol;
    }

    /**
     * Writes the protocol buffer into the protocol file, if there is one.
     */
    protected void saveCurrentProtocolBuffer() {
        // A null file means either initProtocolFile was never called or the buffer was already
        // written. Either way, saving happens at most once per initialised file.
        if (null == logProtocolFile) {
            return;
        }
        FileOutputStream fos = null;
        try {
            if (logProtocol.size() == 0) {
                log.info(iConnection + " protocol buffer is empty");
            } else {
                log.info(iConnection + " protocol buffer has length " + logProtocol.size()
                        + " bytes, was wrote into file " + logProtocolFile.toString());
                fos = new FileOutputStream(logProtocolFile);
                logProtocol.writeTo(fos);
                // Clearing the file only after a successful write means an IOException leaves it
                // set, so a later call can retry. The buffer itself is never reset.
                logProtocolFile = null;
            }
        } catch (IOException e) {
            if (log.isDebugEnabled() || log.isInfoEnabled()) {
                String message = "error while closing protocol commands to file " + logProtocolFile;
                if (log.isDebugEnabled()) {
                    log.debug(iConnection + " " + message, e);
                } else {
                    log.info(iConnection + " " + message);
                }
            }
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setLog(FTConnectionLog log) {
        connectionLog = log;
        return true;
    }

    protected void connectionError(TransferStatus tStatus, String message) {
        setLastError(tStatus);
        setLastErrorText(message);
    }

    /**
     * Can be overriden to perform various tricks in the case of error
     *
     * @param task
     * @param tStatus
     * @param message
     */
    protected void connectionError(FTTask task, TransferStatus tStatus, String message) {
        setLastError(tStatus);
        setLastErrorText(message);
        saveCurrentProtocolBuffer();
    }

    protected void taskError(FTTask task, TransferStatus tStatus, String message) {
        // An EXPIRED status moves the task to EXPIRED without finishing it. Every other status
        // finishes the task with zero bytes transferred.
        switch (tStatus) {
        case EXPIRED:
            task.enterState(FTTask.TaskState.EXPIRED);
            break;

        default:
            task.taskFinished(new FTTaskExecutionResult(tStatus, 0L));
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearError() {
        setLastError(null);
        setLastErrorText(null);
    }

    @Override
    public TransferStatus getLastError() {
        return lastError;
    }

    @Override
    public String getLastErrorText() {
        return lastErrorMessage;
    }

    protected void setLastError(TransferStatus lastError) {
        this.lastError = lastError;
    }

    protected void setLastErrorText(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }

    /**
     * Closes the specified stream and ignores any exeptions that may arise.
     * 
     * @param stream
     *            the stream to close.
     * @param name
     *            the name of the stream used in the log.
     */
    protected void closeStreamIgnoreError(Closeable stream, String name) {
        if (null != stream) {
            try {
                stream.close();
            } catch (Throwable e) {
                // The branches look swapped: the stack trace is logged only when debug is off.
                if (log.isDebugEnabled()) {
                    log.info(iConnection + " error while closing " + name);
                } else {
                    log.info(iConnection + " error while closing " + name, e);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean configure(FTConnectionConfig settings) {
        this.settings = settings;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FTConnectionConfig getConfig() {
        return this.settings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FTCredentials getCredentials() {
        return credentials;
    }

    protected void setCredentials(FTCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FTRemoteDir getRemoteDir() {
        return currentDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLoggedIn() {
        // logged in as soon as the credentials are known
        return credentials != null;
    }

    /**
     * Default implementation for transfer
     */
    @Override
    public boolean transfer(FTTask transfer) throws FTException, InvalidStateException {
        // This uses the remote file's name as the target name for the two-argument transfer.
        return transfer(transfer, transfer.getRemoteFile().getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLastErrorConnectionUnrelated() {
        return false;
    }

}
