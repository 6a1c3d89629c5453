/*
 * Schedules a report for upload over FTP through a media file service. The static
 * scheduleReportToFTP copies the report stream into a temporary file and asks the service for an
 * UploadFile uploader. It pushes the file through that uploader's upload interface and then calls
 * its execute. The instance execute stores the file request and notifies the uploader. Each
 * instance sits in a shared static set from construction until execute ends or unreferenced runs.
 * Transfer callbacks pass through a proxy that forwards the first success or expiry and only the
 * first error.
 */
package com.syratec.inf.report;

import com.syratec.cc.ui.common.mediaFile.MediaFileUI;
import com.syratec.cc.ui.common.mediaFile.MediaFileUIImpl;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestUtil;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.interfaces.AbstractUploadFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.net.Five9RemoteObject;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;

import org.jboss.logging.Logger;

public class ScheduleReportToFTP  extends AbstractUploadFile implements UploadFile {
    private static final Logger log = Logger.getLogger(ScheduleReportToFTP.class);

    private final CustomerInfo customerInfo;
    private final FileRequestValue frv;
    private final FileRequestUtil fru;
    /**
     * Holds a strong reference to each live instance between construction and the end of execute
     * or unreferenced, so it stays reachable while remote callers still use it.
     */
    private static final Set<ScheduleReportToFTP> handlingObjects = new HashSet<ScheduleReportToFTP>();
    private final TransferCallback callback;
    private final String localFilename;

    public ScheduleReportToFTP(CustomerInfo customerInfo, FileRequestValue frv, FileRequestUtil fru, TransferCallback callback, String localFilename) throws RemoteException {
        super("plain");
        this.customerInfo = customerInfo;
        this.frv = frv;
        this.fru = fru;
        this.callback = callback;
        this.localFilename = localFilename;

        log.info("constructor, customerInfo="+customerInfo+", FileRequest="+frv);
        handlingObjects.add(this);
    }

    /**
     * The name is not generated here; it is the local file name given to the constructor.
     */
    protected String generateFilename() throws CreateException {
        return localFilename;
    }

    protected Logger getLogger() {
        return log;
    }

    protected Long getPartitionId() throws CreateException {
        return customerInfo.getPartitionId();
    }

    /**
     * Returns 0L without touching the store when the credentials are empty; otherwise it returns
     * the stored request's id, or throws RemoteException if creating or notifying fails.
     */
    public Serializable execute() throws ParseException, RemoteException {
        if(!FTUtil.isCredentialNonEmpty(frv.getCredentials())) {
            log.info("empty credentials - ignore the request "+frv);
            return 0L;
        }

        // Resets the flags and marks the request as a report upload before it is stored, whatever
        // the caller had set.
        frv.setFlags(0L);
        frv.setFileType(FileRequestValue.FileType.REPORT);
        frv.setUpload(true);

        try {
            // The length is filled in only when still zero. If the request's local path does not
            // exist, the constructor's file name is tried, and File.length gives 0 for a missing
            // file, so the length can stay 0.
            if(frv.getFileLength() == 0){
                File localFile = new File(frv.getLocalFile());
                if(!localFile.exists())
                    localFile = new File(localFilename);
                try{
                    long localFileLength = localFile.length();
                    frv.setFileLength(localFileLength);
                } catch (Exception e){
                    log.info("failed to get the file size for local file " + localFile.toString(), e);
                }
            }

            // The request must exist before the uploader is notified; a false result from either
            // step aborts with RemoteException.
            if(false == fru.createRequest(frv, customerInfo)) {
                throw new RemoteException("failed to create the request");
            }

            if( false == fru.notifyUploader(frv, customerInfo, callback)) {
                throw new RemoteException("failed to notify the uploader");
            }
        } finally {
            // Runs on success and on failure, so a failed request never stays in the set.
            handlingObjects.remove(this);
        }
        log.info("execute() finished, handlingObjects contains "+handlingObjects.size()+" objects");
        return frv.getId();
    }

    /**
     * Drops the instance from the set before the base class cleans up, for when remote clients
     * release it without execute finishing.
     */
    public void unreferenced() {
        log.info("unreferenced()");
        handlingObjects.remove(this);
        super.unreferenced();
    }

    /**
     * Returns false when no media file service or no uploader can be had, and true once upload and
     * execute have run; the execute result is only logged. The temporary file is deleted on every
     * path.
     */
    public static boolean scheduleReportToFTP(CustomerInfo customerInfo, FileRequestValue frv, InputStream stream, TransferCallback callback) throws IOException, CreateException, IllegalStateException, InterruptedException, ParseException{
        MediaFileServiceMBean mfs = FileRequestUtil.getMFS(customerInfo);
        log.info("scheduleReportToFTP: domain="+customerInfo.getDomainName()+"; FileRequestValue=" +frv);
        if (mfs == null) {
            log.warn("failed to schedule report to FTP - can't obtain MediaFileService");
            return false;
        }
        // The name is the host plus "-" as prefix, with "-" and a millisecond time stamp as
        // suffix.
        File tempFile = File.createTempFile(frv.getCredentials().getHost()+"-","-"+FTUtil.getDayTimeWithMS(System.currentTimeMillis()));
        try {
            FileOutputStream tempFileStream = new FileOutputStream(tempFile);

            long fileLength = 0;
            try {
                byte [] buf = new byte[FileUtils.BUFFER_SIZE];
                int bytesRead;
                // Stops at end of stream, where read returns -1.
                while((bytesRead = stream.read(buf)) > 0){
                    tempFileStream.write(buf,0,bytesRead);
                    fileLength += bytesRead;
                }
                // An empty report is replaced by this text so the upload never carries a zero-byte
                // file. write(int) keeps only the low byte of each char, and fileLength stays 0 in
                // the log.
                if (fileLength == 0) {
                    String message = "The report is empty";
                    for (int thisChar : message.toCharArray()) {
                        tempFileStream.write(thisChar);
                    }
                }
            } finally {
                tempFileStream.close();
            }
            log.info("Report has length " + fileLength);

            UploadFile uploader = null;
            MediaFileUI justUploader = null;

            // Up to 4 attempts; the loop ends as soon as an upload interface is obtained. Each
            // failed attempt but the last waits 100 ms, and the last logs the stack trace.
            int nRetries = 4;
            // The remote name and domain are set before the retries because frv is sent with every
            // getReportUploader call.
            frv.setRemoteFilename(FileNameFormat.translateRemoteBasename(frv.getRemoteFilename()));
            frv.setDomainId(customerInfo.getDomainId());

            for(int i = 0; i < nRetries && null == justUploader; i++){
                try {
                    log.debug("going to call MediaFileService to get uploader");
                    // A new proxy is made on every attempt, so callbacks from an abandoned
                    // uploader go to a different proxy.
                    uploader = mfs.getReportUploader(customerInfo, frv, new TransferCallbackProxy(callback));
                    FTUtil.sleepIgnoreExceptions(100);
                    log.debug("got an uploader interface, (uploader == null) is "+(uploader == null?"true":"false"));
                    justUploader = new MediaFileUIImpl(uploader.getUploadInterface());
                } catch (Throwable e) {
                    if (i < nRetries - 1) {
                        log.debug("remote call failed, trying to repeat");
                        FTUtil.sleepIgnoreExceptions(100);
                    } else {
                        log.info("remote call failed, logging stack", e);
                    }
                }
            }

            // An uploader that was obtained but whose upload interface failed on every attempt
            // still counts as failure.
            if(uploader == null || justUploader == null) {
                log.error("The scheduleReportToFTP failed: domain="+customerInfo.getDomainName() + "; FileRequestValue=" + frv);
                return false;
            }

            log.debug("got an control object");
            FTUtil.sleepIgnoreExceptions(100);

            // The file is uploaded before execute is called; an exception from either propagates
            // after the file is deleted.
            justUploader.upload(tempFile);
            log.debug("the upload is performed");

            Object resultObj = uploader.execute();
            log.info("result of upload = "+resultObj);
        } finally {
            tempFile.delete();
        }
        return true;
    }

    /**
     * Exported remote callback that filters status reports before they reach the caller's
     * callback.
     */
    private static class TransferCallbackProxy extends Five9RemoteObject implements TransferCallback, Remote {
        private TransferCallback original;
        private boolean dontPass = false;
        private boolean hasError = false;
        public TransferCallbackProxy(TransferCallback original) throws RemoteException {
            this.original = original;
        }
        public void onFinish(TransferStatus status, String statusText) throws RemoteException {
            ScheduleReportToFTP.log.debug("Callback.onFinish: transferStatus = "+status);
            // After one OK or EXPIRED has been forwarded, every later call is dropped. For the
            // sequence failure, failure, OK, the first failure and the OK are passed on.
            if(dontPass) {
                return;
            }
            if(status == TransferStatus.OK || status == TransferStatus.EXPIRED) {
                dontPass = true;
                original.onFinish(status, statusText);
            } else {
                // pass only the first error message, discard additional ones
                if(false == hasError) {
                    hasError = true;
                    original.onFinish(status, statusText);
                }
            }
        }
        /**
         * Serialization replaces the proxy with its remote stub, so the receiver calls back into
         * this object rather than a copy.
         */
        private Object writeReplace() throws ObjectStreamException {
            return getRemoteStub();
        }
    }

    /**
     * Overload for callers without a callback; the status is only logged.
     */
    public static boolean scheduleReportToFTP(CustomerInfo customerInfo, FileRequestValue frv, InputStream stream)
    throws IOException, CreateException, IllegalStateException, InterruptedException, ParseException{
        TransferCallback cb = new TransferCallback() {
            public void onFinish(TransferStatus status, String statusText) throws RemoteException {
                log.info("onFinish(): "+statusText + " : "+ status.toString());
            }
        };
        return scheduleReportToFTP(customerInfo, frv, stream, cb);
    }

    /**
     * Instances are serialized as their remote stub, as the proxy is.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }
}
