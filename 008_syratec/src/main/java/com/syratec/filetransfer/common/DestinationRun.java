/*
 * Uploads queued file-export entries to one FTP destination on a worker thread, keeping one
 * transfer client open across consecutive entries. run() hands each entry to export1, which opens
 * the source stream and connects only if no client exists yet. It then uploads, directly or under
 * a temporary name that is renamed afterwards. It sets the next retry time when a step fails,
 * saves the entry and returns a code that run() turns into onError or onFinish callbacks. After a
 * successful entry the thread waits up to two seconds on its own monitor for ack() to hand over
 * another entry; otherwise it closes. The assigned entry, state and closing are shared with
 * callers of ack(), getState() and toString() and are guarded by synchronizing on this instance.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.FileExportRuleRunLocal;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.FileExportMessage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DestinationRun implements Runnable {
    private static final Logger LOG = Logger.getLogger(DestinationRun.class);

    /**
     * Lifecycle values held in state: CONNECTING is the initial value, ACTIVE while an entry is
     * assigned or being sent, IDLE while waiting for a new entry, CLOSING once no further entry
     * will be taken, and CLOSED after the stream and client are released.
     */
    public static final int CONNECTING = 0;
    public static final int ACTIVE = 1;
    public static final int IDLE = 2;
    public static final int CLOSING = 3;
    public static final int CLOSED = 4;

    /**
     * Internal result codes of export1; a completed call that had neither error returns 1.
     */
    private static final int CONNECT_ERROR_CODE = -1;
    private static final int TRANSFER_ERROR_CODE = -2;

    private final FileExportBackgroundCheck1 fileExportBackgroundCheck1;
    private final FileTransferManager fileTransferManager;
    private final FTPDestinationValue ftpDestinationValue;
    /**
     * Entry currently assigned; set by the constructor or ack() and cleared by run() before
     * waiting, and while it is non-null ack() refuses new entries.
     */
    private volatile FileExportQueueValue fileExportQueueValue;
    /**
     * Connection kept open between entries: export1 opens one only when this is null, and the
     * finally block of run() closes it.
     */
    private volatile FileTransferClient client = null;
    private final int index;
    private int state = CONNECTING;
    /**
     * Once true, ack() rejects every new entry; nothing resets it, so a run that has begun closing
     * is not reused.
     */
    private volatile boolean closing = false;
    /**
     * errorTs and errorMessage are set only when opening the client fails in export1.
     */
    private long errorTs = 0;
    private String errorMessage = null;
    //used for transfer process tracking
    private volatile DestinationRunProgressListener progressListener = null;

    /**
     * Source stream of the entry being sent; export1 opens and closes it, and run() closes it only
     * if an exception left it open.
     */
    private InputStream is = null;

    public DestinationRun(FileTransferManager fileTransferManager, FileExportBackgroundCheck1 fileExportBackgroundCheck1, FTPDestinationValue ftpDestinationValue, FileExportQueueValue fileExportQueueValue, int index) {
        this.fileTransferManager = fileTransferManager;
        this.fileExportBackgroundCheck1 = fileExportBackgroundCheck1;
        this.ftpDestinationValue = ftpDestinationValue;
        this.fileExportQueueValue = fileExportQueueValue;
        this.index = index;
    }

    public void run() {
        LOG.debug("run[" + index + "] entering");
        try {
            FileExportQueueValue queueValue;
            // The entry is read under the monitor because ack() writes the same field from other
            // threads.
            synchronized (this) {
                queueValue = this.fileExportQueueValue;
            }
            // Each pass exports one entry; the loop ends when queueValue becomes null, either
            // after an error code or when the wait below brings no new entry.
            while (queueValue != null) {
                LOG.debug("run() fileExportQueueValue = " + queueValue);
                int result = export1(queueValue);
                // A connect failure reports onError to the background check; a transfer failure
                // closes this run without that callback.
                if (result == CONNECT_ERROR_CODE) {
                    LOG.debug("run[" + index + "] terminated client == null, feq.id = " + queueValue.getId());
                    fileExportBackgroundCheck1.onError(this, queueValue);
                    synchronized (this) {
                        queueValue = null;
                        state = CLOSING;
                        closing = true;
                    }
                    continue;
                } else if (result == TRANSFER_ERROR_CODE) {
                    LOG.debug("run[" + index + "] terminated client transferError, feq.id = " + queueValue.getId());
                    synchronized (this) {
                        queueValue = null;
                        state = CLOSING;
                        closing = true;
                    }
                    continue;
                }
                LOG.debug("run[" + index + "] waiting new task after completed feq.id = " + queueValue.getId());
                // Reached only for result 1, including entries whose source stream could not be
                // opened.
                fileExportBackgroundCheck1.onFinish(this, queueValue);
                synchronized (this) {
                    state = IDLE;
                    // Clearing the field is what lets ack() accept a new entry; wait releases the
                    // monitor so ack() can enter, and its notify() wakes this thread before the
                    // two seconds pass.
                    this.fileExportQueueValue = null;
                    wait(2000);
                    queueValue = this.fileExportQueueValue;
                    // Setting closing in the same synchronized block as the check means ack()
                    // cannot assign an entry after the run has decided to stop.
                    if (queueValue == null) {
                        closing = true;
                        state = CLOSING;
                    } else {
                        state = ACTIVE;
                    }
                }
                if (queueValue == null) {
                    LOG.debug("run[" + index + "] after wait no new task");
                } else {
                    LOG.debug("run[" + index + "] after wait feq.id = " + queueValue.getId());
                }
            }
        } catch (FinderException e) {
            LOG.error("Exception in process()", e);
        } catch (SQLException e) {
            LOG.error("Exception in process()", e);
        } catch (NamingException e) {
            LOG.error("Exception in process()", e);
        } catch (InterruptedException e) {
            LOG.error("Exception in process()", e);
        } catch (RuntimeException re) {
            LOG.error("RuntimeException in process()", re);
        } finally {
            synchronized (this) {
                state = CLOSING;
            }
            if (is != null) {
                try {
                    LOG.debug("run[" + index + "] finally is close");
                    is.close();
                } catch (IOException ioe) {
                    LOG.warn("run[" + index + "] ignore exception in finally is close", ioe);
                }
                is = null;
            }
            if (client != null) {
                try {
                    client.close();
                    LOG.debug("run[" + index + "] finally conn close");
                } catch (IOException ioe) {
                    LOG.warn("run[" + index + "] ignore exception in finally conn close", ioe);
                }
                client = null;
            }
        }
        LOG.debug("run[" + index + "] exit");
        synchronized (this) {
            // CLOSED is set only after the stream and client have been released.
            state = CLOSED;
        }
    }

    /* return
        1 successfully exported
        -1 client == null
        -2 transferError
     */
    protected int export1(FileExportQueueValue queueValue) throws FinderException, SQLException, NamingException {
        // connected marks a client opened by this call, so onConnect fires only for a new
        // connection; the two error flags select the return code.
        boolean connected = false;
        boolean connectError = false;
        boolean transferError = false;

        long transferStartedTs = 0;
        long transferFinishedTs = 0;

        // Each entry gets its own FileExportProcess, which collects the timestamps and the stat
        // message logged at the end.
        FileExportProcess fileExportProcess = getFileExportProcess(queueValue);

        fileExportProcess.setProcessStartedTs(System.currentTimeMillis());
        fileExportProcess.setMaxConnections(ftpDestinationValue.getMaxConnections());
        // The active count is read once from the manager's per-destination counter when processing
        // starts.
        fileExportProcess.setActiveConnections(fileTransferManager.getNActivePerDestination(ftpDestinationValue.getId()).get());

        // If opening the source fails, is stays null: the connect and transfer steps are skipped,
        // but the entry is still saved with its new next-attempt time and 1 is returned.
        try {
            is = fileExportProcess.getInputStream();
        } catch (ObjectNotFoundException onfe) {
            fileExportProcess.error(FileExportProcess.getErrorMessage(onfe));
            // after more than 2 errors stop scheduling further attempts
            long nextAttemptDelay;
            if (fileExportQueueValue.getErrorCount() > 2) {
                queueValue.setNextAttemptTs(Long.MAX_VALUE);
            } else {
                long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
                // Retry delay grows linearly with the error count and is capped: error count 3
                // with a 60000 ms shift gives 180000 ms unless MAX_RETRY_INTERVAL_DEFAULT is
                // lower, and an error count of 0 gives an immediate retry.
                nextAttemptDelay = queueValue.getErrorCount() * nextAttemptShiftMs;
                if (nextAttemptDelay > FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT)
                {
                    nextAttemptDelay = FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT;
                }
                queueValue.setNextAttemptTs(System.currentTimeMillis() + nextAttemptDelay);
            }
            LOG.warn("export1[" + index + "] ObjectNotFoundException in recording getInputStream", onfe);
        } catch (Exception e) {
            fileExportProcess.error(FileExportProcess.getErrorMessage(e));

            // Other source failures always schedule a retry, whatever the error count.
            long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
            long nextAttemptDelay = queueValue.getErrorCount() * nextAttemptShiftMs;
            if (nextAttemptDelay > FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT)
            {
                nextAttemptDelay = FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT;
            }
            queueValue.setNextAttemptTs(System.currentTimeMillis() + nextAttemptDelay);

            LOG.error("export1[" + index + "] Exception in recording getInputStream", e);
        }

        fileExportProcess.setConnectStartedTs(System.currentTimeMillis());

        // A client left open by an earlier entry is reused; a new one is opened only when none
        // exists and the source stream is open.
        if (is != null && client == null) {
            try {
                LOG.debug("export1[" + index + "] going to conn open");
                // For a new connection the transfer start time includes connecting; for a reused
                // client it is taken just before sending.
                transferStartedTs = System.currentTimeMillis();
                client = fileTransferManager.getFileTransferClient(ftpDestinationValue);
                connected = true;
            } catch (Exception e) {
                errorTs = System.currentTimeMillis();
                errorMessage = FileExportProcess.getErrorMessage(e);
                fileExportProcess.error(errorMessage);

                long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
                long nextAttemptDelay = queueValue.getErrorCount() * nextAttemptShiftMs;
                if (nextAttemptDelay > FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT)
                {
                    nextAttemptDelay = FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT;
                }
                // The retry time is counted from the moment the connection failed, using the same
                // capped linear delay.
                queueValue.setNextAttemptTs(errorTs + nextAttemptDelay);

                // connectError makes run() report onError and close this run, and client stays
                // null so the transfer step below is skipped.
                connectError = true;
                LOG.warn("export1[" + index + "] Exception in getFileTransferClient", e);
                fileExportProcess.setErrorTs(errorTs);
            }
        }
        // Runs with either a freshly opened or a reused client.
        if (is != null && client != null) {
            synchronized (this) {
                state = ACTIVE;
            }
            fileExportProcess.setConnectedTs(System.currentTimeMillis());
            if (connected) {
                fileExportBackgroundCheck1.onConnect(this, queueValue);
                connected = false;
            }
            try {
                if (transferStartedTs == 0) {
                    transferStartedTs = System.currentTimeMillis();
                }
                queueValue.setTransferStartedTs(transferStartedTs);
                // The client is told the attempt number, taken from the entry's error count.
                client.setAttemptNo(queueValue.getErrorCount());
                queueValue.setRemoteUrl(fileExportProcess.trimRemoteUrl(client.getUrl()));

                // With a temporary upload, the data goes to a temporary remote name and is renamed
                // to the final name only after transferFile returns, so the final name appears
                // only for a finished upload.
                boolean temporary = fileExportProcess.viaTemporary(ftpDestinationValue, client);

                String remoteFile = fileExportQueueValue.getRemoteFile();
                String remoteQuoted = FileTransferUtil.quote(remoteFile, ftpDestinationValue);

                String remoteFileName;
                if (temporary) {
                    remoteFileName = fileExportProcess.getRemoteTemp(remoteQuoted, client);
                } else {
                    remoteFileName = fileExportProcess.getRemoteFile(remoteQuoted, ftpDestinationValue, client);
                }

                // The listener is kept in a volatile field so getProgressListener() can reach it
                // while transferFile runs; it is null when tracking is off or the client is not
                // SFTP, and the finally block clears it.
                progressListener = createProgressListener(ftpDestinationValue, client, remoteFileName);
                long remoteSize = client.transferFile(is, remoteFileName, progressListener);

                if (temporary) {
                    remoteFile = fileExportProcess.getRemoteFile(remoteQuoted, ftpDestinationValue, client);
                    client.rename(remoteFileName, remoteFile);
                } else {
                    remoteFile = remoteFileName;
                }

                queueValue.setRemoteFile(remoteFile);
                queueValue.setRemoteSize(remoteSize);
                // the file is successfully sent!
                transferFinishedTs = System.currentTimeMillis();
                queueValue.setTransferFinishedTs(transferFinishedTs);
                // let's not queue it for next delivery
                queueValue.setNextAttemptTs(Long.MAX_VALUE);
                fileExportProcess.setTransferFinishedTs(transferFinishedTs);
            } catch (Exception e) {
                // On failure the retry is counted from the moment of the error; the client is not
                // closed here but by run(), which stops after TRANSFER_ERROR_CODE.
                fileExportProcess.error(FileExportProcess.getErrorMessage(e));

                long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
                long nextAttemptDelay = queueValue.getErrorCount() * nextAttemptShiftMs;
                if (nextAttemptDelay > FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT)
                {
                    nextAttemptDelay = FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT;
                }
                long errTs = System.currentTimeMillis();
                queueValue.setNextAttemptTs(errTs + nextAttemptDelay);

                LOG.error("export1[" + index + "] Exception in transfer", e);
                transferError = true;
                fileExportProcess.setErrorTs(errTs);
            } finally {
                progressListener = null;
            }
        }
        // The stream is closed in every outcome, and nulling it keeps run() from closing it a
        // second time.
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                LOG.warn("export1[" + index + "] ignore exception in in.close", e);
            }
            is = null;
        }

        // The entry is saved in every outcome, carrying Long.MAX_VALUE after success or the
        // computed retry time after a failure.
        fileTransferManager.getFileExportQueueTable().update(queueValue);

        // Only a finished transfer that belongs to a rule run (runId above 0) is counted; the
        // completion notice is sent when isExportCompleted() returns true after the increment.
        if (queueValue.getTransferFinishedTs() > 0 && queueValue.getRunId() > 0) {
            FileExportRuleRunLocal fileExportRuleRunLocal = fileExportProcess.getFileExportRuleRunLocal();
            fileExportRuleRunLocal.incrementExportedRecords();

            if (fileExportRuleRunLocal.isExportCompleted()) {
                fileExportProcess.sendNotification(fileTransferManager.getDomainId(), new FileExportMessage.FileExportRunCompletedMessage(fileExportRuleRunLocal.toDto()));
            }
        }

        // A failure here is only logged and does not change the return code.
        try {
            fileExportProcess.checkDeleteRecordingOnFTPUpload();
        } catch (Exception e) {
            LOG.warn("export1[" + index + "] exception in checkDeleteRecordingOnFTPUpload", e);
        }

        fileExportProcess.cleanupTmpFiles();

        fileExportProcess.setTotalTs(System.currentTimeMillis());
        LOG.info("export1[" + index + "] " + fileExportProcess.getStatMessage());

        // At most one flag is set, because a connect error leaves client null and skips the
        // transfer.
        if (connectError) {
            return CONNECT_ERROR_CODE;
        } else if (transferError) {
            return TRANSFER_ERROR_CODE;
        } else {
            return 1;
        }
    }

    /**
     * Overridable factory, called once per entry by export1.
     */
    protected FileExportProcess getFileExportProcess(FileExportQueueValue queueValue) {
        return new FileExportProcess(fileTransferManager, queueValue);
    }

    protected long getFtpDestinationId() {
        return ftpDestinationValue.getId();
    }

    protected int getState() {
        synchronized (this) {
            return state;
        }
    }

    /**
     * Hands a new entry to a running run: it accepts only when not closing, the entry is non-null,
     * no entry is assigned and the entry's destination id matches this run's, then sets ACTIVE and
     * wakes the waiting run(). A false result leaves the entry unassigned.
     */
    protected boolean ack(FileExportQueueValue newQueueValue) {
        boolean result = false;

        synchronized (this) {
            if (closing == false) {
                if (newQueueValue != null) {
                    if (this.fileExportQueueValue == null) {
                        if (newQueueValue.getFtpDestinationId() == ftpDestinationValue.getId()) {
                            this.fileExportQueueValue = newQueueValue;
                            state = ACTIVE;
                            notify();
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    public long getErrorTs() {
        return errorTs;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Tracking applies only when FileExportProcess enables it and the client is an SFTP client;
     * otherwise transferFile gets null.
     */
    protected DestinationRunProgressListener createProgressListener(FTPDestinationValue ftpDestinationValue, FileTransferClient client, String remoteFileName) {
        if (FileExportProcess.isTransferTrackingEnabled() && client instanceof FileTransferSFTPClient) {
            return new DestinationRunProgressListener(fileTransferManager, ftpDestinationValue, client, remoteFileName);
        } else {
            return null;
        }
    }

    protected DestinationRunProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * The entry is read under the monitor for a consistent snapshot; client is read from its
     * volatile field.
     */
    public String toString() {
        FileExportQueueValue queueValue;
        synchronized (this) {
            queueValue = this.fileExportQueueValue;
        }
        return "[" + index + "] ftpDestinationValue = " + ftpDestinationValue + ", client = " + client + ", fileExportQueueValue = " + queueValue;
    }
}
