/*
 * Performs one file transfer recorded as a stored file request for a domain, and hands it to a
 * buffered queue if it does not complete at once. run() calls transfer(), which calls init() to
 * load the request record and build an upload or download task from it, then opens a connection
 * from the exchange service, logs in and transfers. On success finish() marks the record UPLOADED,
 * saves it and reports OK to the callback. On any failure run() registers the callback and request
 * id under a buffer id derived from the credentials and domain, then asks the service to reread
 * that buffer. The fields filled by init() are shared by transfer(), finish() and run(), so init()
 * must run before them.
 */
package com.syratec.filetransfer.common;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.impl.FileRequestTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.core.FTRemoteDirImpl;
import com.syratec.inf.fileTransfer.core.FTRemoteFileImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.fileTransfer.util.FilenameConverter;
import com.syratec.inf.fileTransfer.util.LocalFileImpl;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;

import java.io.File;
import java.rmi.RemoteException;

import org.jboss.logging.Logger;

/**
 * Runnable that performs one attempt for one file request; instances hold state filled in lazily
 * rather than at construction.
 */
public class FileRequestCallbackProcess implements Runnable {
    private static final Logger LOG = Logger.getLogger(FileRequestCallbackProcess.class);
    private final FilesExchangeService filesExchangeService;
    private final long domainId;
    private final long fileRequestId;
    private final TransferCallback callback;
    /**
     * This field and the three after it stay null until init() succeeds.
     */
    private FileRequestTableImpl fileRequestTableImpl = null;
    private FileRequestValue fileRequestValue = null;
    private FTCredentials credentials = null;
    private FTTask task = null;
    private File localFile = null;
    private int retry = 0;
    /**
     * Time of the first transfer() call, kept across calls so the elapsed time logged by finish()
     * covers every attempt.
     */
    private long startTs = 0;
    CustomerInfo customerInfo;

    public FileRequestCallbackProcess(FilesExchangeService filesExchangeService, long domainId, long fileRequestId, TransferCallback callback) {
        this.filesExchangeService = filesExchangeService;
        this.domainId = domainId;
        this.fileRequestId = fileRequestId;
        this.callback = callback;
    }

    /**
     * Any failure here (domain lookup, record lookup, file mapping) propagates as Exception, which
     * transfer() turns into a false result.
     */
    private void init() throws Exception {
        customerInfo = LocalHomes.getDomainHome(false).findById(domainId).getCustomerInfo();
        fileRequestTableImpl = new FileRequestTableImpl(customerInfo);
        fileRequestValue = fileRequestTableImpl.findById(fileRequestId);
        credentials = fileRequestValue.getCredentials();
        // Maps the stored local file name to a File for this domain; for a download this is also
        // the file deleted when the transfer fails.
        localFile = FilenameConverter.INSTANCE.getFile(domainId, fileRequestValue.getLocalFile());
        long deadline = fileRequestValue.getDeadline();
        task = new FTTask(
                fileRequestValue.isUpload() ? FTTask.TaskType.UPLOAD : FTTask.TaskType.DOWNLOAD,
                new LocalFileImpl(localFile),
                new FTRemoteFileImpl(
                        new FTRemoteDirImpl(fileRequestValue.getRemoteDirectory()),
                        FileNameFormat.translateRemoteBasename(fileRequestValue.getRemoteFilename())
                )
        );
        // A stored deadline of zero or less means none was set, so the task gets now plus
        // 86,000,000 ms (about 23.9 hours).
        task.setDeadLine(deadline > 0 ? deadline : System.currentTimeMillis() + 86000000L);
        task.setPartitionId(customerInfo.getPartitionId());
        task.setShaperEnabled(false);

    }

    private boolean transfer() {
        String logPrefix = "transfer(domainId=" + domainId + ", fileRequestId=" + fileRequestId + ", callback=" + callback +") ";
        LOG.debug(logPrefix + " entering");
        // Only the first call sets the start time; later calls keep it.
        if (startTs == 0) {
            startTs  = System.currentTimeMillis();
        }
        try {
            // On init failure the record is neither updated nor reported to the callback; the
            // false result sends run() to the buffered queue.
            init();
        } catch (Exception e) {
            LOG.debug(logPrefix + " Exception database-related ", e);
            return false;
        }
        LOG.debug(logPrefix + " local=" + task.getLocalFile() + ", remote=" + task.getRemoteFile());
        FTConnection ftConnection = null;
        boolean result = false;
        try {
            ftConnection = filesExchangeService.getConnection(credentials);
            ftConnection.login(credentials);
            // The target path comes from the task's own remote file, built from the record's
            // directory and translated base name.
            result = ftConnection.transfer(task, task.getRemoteFile().getFullName());
            LOG.debug(logPrefix + " result = " + result);
        } catch (Exception e) {
            LOG.error(logPrefix + " Exception while transfer", e);
        }
        // Logout runs whenever a connection was obtained, even if login or transfer threw, and its
        // errors are only logged.
        if (ftConnection != null) {
            try {
                ftConnection.logout();
            } catch (Exception e) {
                LOG.error(logPrefix + " Exception while logout", e);
            }
        }
        // Only success is written back to the record; a failed attempt leaves its state unchanged
        // here.
        if (result) {
            finish(FileRequestValue.FileRequestState.UPLOADED, "Finished");
        } else if (task.getTaskType() == FTTask.TaskType.DOWNLOAD) {
            // Removes the partial local copy of a failed download so no incomplete file is left
            // behind; the delete result is only logged.
            LOG.debug(logPrefix + " incomplete file delete " + localFile.delete());
        }
        return result;
    }

    /**
     * Persists the final state and notifies the callback; database and remote errors are logged,
     * not thrown, so the callback is still attempted after a failed update.
     */
    private void finish(FileRequestValue.FileRequestState fileRequestState, String message) {
        String logPrefix = "finish(domainId=" + domainId + ", fileRequestId=" + fileRequestId + ", callback=" + callback +") ";
        LOG.info(logPrefix + " fileRequestState=" + fileRequestState + ", message=" + message
                + ", local=" + task.getLocalFile() + ", remote = " + task.getRemoteFile() + ", retry=" + retry
                + ", elapsed " + (System.currentTimeMillis() - startTs) + " ms");
        fileRequestValue.setState(fileRequestState);
        if (fileRequestState == FileRequestValue.FileRequestState.UPLOADED) {
            // The uploaded timestamp is set only for the UPLOADED state.
            fileRequestValue.setUploaded(System.currentTimeMillis());
        }
        try {
            fileRequestTableImpl.update(fileRequestValue);
        } catch (DatabaseException de) {
            LOG.error(logPrefix + " DatabaseException ", de);
        }
        if (callback == null) {
            return;
        }
        try {
            // UPLOADED maps to OK, and any other state maps to FAIL.
            callback.onFinish(fileRequestState == FileRequestValue.FileRequestState.UPLOADED ? TransferStatus.OK : TransferStatus.FAIL, message);
        } catch (RemoteException re) {
            LOG.warn(logPrefix + " RemoteException", re);
        }
    }

    @Override
    public void run() {
        LOG.debug("run() entering, domainId=" + domainId + ", fileRequestId=" + fileRequestId + ", callback=" + callback);
        // A successful transfer has already been recorded and reported by finish().
        if (transfer()) {
            return;
        }
        // not transferred now: hand the request over to the buffered transfer queue
        FTTaskBufferId ftTaskBufferId = FTTaskBufferId.getDBFileRequest(credentials, domainId);
        // Associates the callback and this request id with the buffer, so the buffered transfer
        // can be linked back to them.
        filesExchangeService.registerCallback(callback, ftTaskBufferId, fileRequestId);
        filesExchangeService.rereadBuffer(ftTaskBufferId, credentials, customerInfo);
    }
}
