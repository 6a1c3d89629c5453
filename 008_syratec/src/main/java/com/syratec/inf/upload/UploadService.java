/*
 * Exposes the upload subsystem as a managed service. On startup it stores the shared UploadQueue,
 * its job cache and the FTPPool in static fields, turns realtime uploads on and leaves batch
 * uploads off. Its operations switch the queue's realtime and batch flags through
 * UploadQueue.initialize, and they report job queue, cache and statistics contents by delegating
 * to the queue and the cache. checkFTPConnections logs in with the given credentials and writes a
 * small text file under a dated test directory. If that fails, it flips the host's passive setting
 * and tries once more. Most operations dereference the static fields, so initializeService has to
 * have run first.
 */
package com.syratec.inf.upload;

import com.syratec.framework.cache.QCache;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.upload.FTPPool;
import com.syratec.upload.UploadQueue;
import com.syratec.upload.UploadTester;
import com.syratec.upload.interfaces.FTPCreateConnectionException;
import com.syratec.upload.interfaces.FTPHost;
import com.syratec.upload.interfaces.FTPTransferException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.naming.NameNotFoundException;

import org.apache.commons.net.ftp.FTPClient;
import org.jboss.logging.Logger;

/**
 * This implements the batch upload service as well as methods that
 * serve the real time upload system.
 * Real Time upload service depends on the upload queue as well as the FTP
 * Pool system.
 */
@VccService(
        name = "Upload",
        dependsOn = {"EJB", "Persistence"},
        roles = {"core", "ftp", "replicator", "sum"}
)
@MBean(
        objectName = "five9.inf:service=Uploader",
        description = "Upload service facilitates the upload of customer data to customers ftp site.")
public class UploadService {

    private static final String RCSID = "$Id$";
    public static final String SERVICE_NAME = "Upload";
    public static final String OBJECT_NAME = "five9.inf:service=Uploader";
    private static final Logger log = Logger.getLogger(UploadService.class);
    // These static references are shared by every instance and are set in initializeService.
    // destroyMBean clears only uploadQ.
    private static UploadQueue uploadQ = null;
    private static QCache uploadCache = null;
    private static FTPPool ftpPool = null;
    // we need to maintain the status on the batchupload and realtime upload
    // we need to know if we can do realtime upload because of setup issue
    private boolean serverRealTime = false;

    // we need to know if we can do scheduled upload because of setup issue
    private boolean serverBatch = false;

    // Holds the day recorded by startScheduledUpload in M_d_yyyy form. It is read only by the log
    // line in stopScheduledUpload.
    private String batchUploadStartDate = "";


    // Name of the folder that getClientForTest creates under "recordings" for connectivity tests.
    private static final String testDirectory = "TestConnection";
    static final String obsolete = "obsolete";

    /**
     * The current version of this service.
     */
    @MBeanAttribute(description = "file version")
    public String getVersion() {
        return RCSID;
    }


    // The parameters follow a timer-notification shape, but only date is used apart from logging.
    // The queue is reinitialized only when serverBatch is true. initializeService sets it to
    // false, and nothing here sets it back to true.
    @MBeanOperation(description = "Perform nightly upload of data to customer site.")
    public void startScheduledUpload(Notification notification, Date date, long repetitions, ObjectName name)
            throws Exception {
        SimpleDateFormat dayOfUploadFmt;
        dayOfUploadFmt = new SimpleDateFormat("M/d/yyyy");
        // A null date falls back to the current day, and the slashes are replaced so that the
        // result reads like M_d_yyyy.
        batchUploadStartDate = dayOfUploadFmt.format(date != null ? date : new Date()).replace('/', '_');

        if (log.isDebugEnabled()) {
            log.debug("Attempting startScheduledUpload - notification=" + notification + ", date=" + date + ", repetitions=" + repetitions + ", name=" + name);
        }
        log.info("Start Batch Upload = " + serverBatch);
        if (serverBatch) {
            //initialize job queue to allow batch upload
            uploadQ.initialize(serverRealTime, serverBatch);
        }
    }

    // Passes serverRealTime through so that realtime uploads keep their configured state while
    // batch uploads are turned off.
    @MBeanOperation(description = "Stops nightly upload of data.")
    public void stopScheduledUpload(Notification notification, Date date, long repetitions, ObjectName name)
            throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting stopScheduledUpload - notification=" + notification + ", date=" + date + ", repetitions=" + repetitions + ", name=" + name);
        }
        if (serverBatch) {
            //reinitialize job queue with batch upload disabled
            uploadQ.initialize(serverRealTime, false);
        }
        log.info("End Batch Upload for " + batchUploadStartDate);
    }

    // Turns off both upload kinds in the queue but leaves serverRealTime and serverBatch
    // unchanged, so resumeFTPService can restore them.
    @MBeanOperation(description = "Pause the FTP Upload Service in this host")
    public void pauseFTPService() throws Exception {
        uploadQ.initialize(false, false);
    }

    @MBeanOperation(description = "Resume the FTP Upload Service")
    public void resumeFTPService() throws Exception {
        uploadQ.initialize(serverRealTime, serverBatch);
    }

    // Shows the configured flags next to the queue's current state. The two differ after
    // pauseFTPService, for example. A failed host name lookup is written into the text instead of
    // being thrown.
    @MBeanOperation(description = "Display the upload service servers configuration")
    public String uploadHostConfiguration() throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::uploadHostConfiguration");
        StringBuffer sbuf;
        try {
            sbuf = new StringBuffer(PropUtil.getThisDomainHostName());
        } catch (NameNotFoundException e) {
            sbuf = new StringBuffer("This host has exception " + e.getMessage());
        }
        sbuf.append("\nCan perform batch/nightly upload " + serverBatch);
        sbuf.append("\nCan perform Realtime upload " + serverRealTime);
        sbuf.append("\nCurrent batch/nightly upload status " + uploadQ.isBatchUploadAllowed());
        sbuf.append("\nCurrent realtime upload status " + uploadQ.isRealtimeUploadAllowed());
        return sbuf.toString();
    }

    // The job queue listing comes straight from the upload cache's text rendering.
    @MBeanOperation(description = "Display the upload job in Queue to be processed")
    public String displayJob() throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::displayRunningJob");
        return uploadCache.toStringJobQ();
    }

    @MBeanOperation(description = "Display the job details for the key from JOB CACHE")
    public String displayJobDetails(@MBeanParameter(name = "jobKey", description = "key to access the job cache") String jobKey) throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::displayJobDetails");
        return uploadCache.toStringJobCache(jobKey);
    }

    @MBeanOperation(description = "Display the job key from JOB CACHE")
    public String displayJobDetailsKey() throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::displayJobDetailsKey");
        return uploadCache.toStringJobCacheKey();
    }

    // Statistics are held by the upload queue, while job details come from the cache. These two
    // operations read from the queue.
    @MBeanOperation(description = "Display the job statistics for the key")
    public String displayJobStatistics(@MBeanParameter(name = "jobKey", description = "key to access the job statistics") String jobKey) throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::displayJobStatistics");
        return uploadQ.printUploadStatistics(jobKey);
    }

    @MBeanOperation(description = "Display the job key from JOB STATISTICS")
    public String displayJobStatisticsKey() throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::displayJobStatisticsKey");
        return uploadQ.printUploadStatisticsKey();
    }

    // The no-argument overload clears every entry, and the overload below clears only the entry
    // for jobKey.
    @MBeanOperation(description = "Clear all the JOB STATISTICS")
    public void clearJobStatistics() throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::clearJobStatistics");
        uploadQ.clearUploadStatistics();
    }

    @MBeanOperation(description = "Clear the job statistics for the key")
    public void clearJobStatistics(@MBeanParameter(name = "jobKey", description = "key to access the job statistics") String jobKey) throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::clearJobStatistics");
        uploadQ.clearUploadStatistics(jobKey);
    }

    @MBeanOperation(description = "Clear all the FTP Cache")
    public void clearFTPCache() throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::clearFTPCache");
    }

    @MBeanOperation(description = "display all the FTP Cache")
    public String displayFTPCache() throws Exception {

        if (log.isDebugEnabled()) log.debug("Attempting UploadService::displayFTPCache");
        return "Not yet used";
    }

    @MBeanOperation(description = "Clear all the Invalid FTP Cache")
    public void clearInvalidFTPCache() {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::clearInvalidFTPCache");
    }

    @MBeanOperation(description = "Clear the Invalid FTP Cache for given ftpInfo string")
    public void clearInvalidFTPCache(String ftpInfo) {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::clearInvalidFTPCache for " + ftpInfo);
    }

    @MBeanOperation(description = "Display all the Invalid FTP Cache")
    public String displayInvalidFTPCache() throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::displayInvalidFTPCache");

        return "";
    }

    // Runs UploadTester on a new thread and returns before it finishes. Its outcome is not
    // reported through this call.
    @MBeanOperation(description = "Test script and needs the necessary prereqs")
    public String test(
            @MBeanParameter(name = "uCount", description = "User count defines the number of ftp users") int uCount,
            @MBeanParameter(name = "fileCount", description = "File count defines the number of files") int fileCount,
            @MBeanParameter(name = "fileName", description = "File Name to be used to ftp") String fileName,
            @MBeanParameter(name = "host", description = "host name to ftp") String host
    ) throws Exception {
        if (log.isDebugEnabled()) log.debug("Attempting UploadService::test");

        UploadTester uplTester = new UploadTester(uCount, fileCount, fileName, host);
        Thread runner = new Thread(uplTester);
        runner.start();
        return "Test Started";
    }

    // Returns an empty string if no connected client comes back. It throws FTPTransferException if
    // the file cannot be stored in either mode, and otherwise returns a success line.
    @MBeanOperation(description = "check the connectivity")
    public String checkFTPConnections(
            @MBeanParameter(name = "hostname", description = "Destination FTP host") String hostname,
            @MBeanParameter(name = "user", description = "Login User Id") String user,
            @MBeanParameter(name = "password", description = "Login Password") String password

    ) throws FTPCreateConnectionException, FTPTransferException
{
        StringBuilder testFileContent = new StringBuilder();
        String dir = null;
        FTCredentials credentials = new FTCredentials(hostname, user, password);
        Date date = new Date();
        // The file text names the user, the host and the local time with its zone, so a test file
        // found on the server can be traced back to its run.
        SimpleDateFormat timeOfTestFmt = new SimpleDateFormat("M/d/yyyy H:mm z");
        testFileContent.append("This is test file.\n");
        testFileContent.append("It was created during test ftp login '");
        testFileContent.append(user);
        testFileContent.append("' to site '");
        testFileContent.append(hostname);
        testFileContent.append("' on ");
        testFileContent.append(timeOfTestFmt.format(date));
        testFileContent.append(".\n");

        // The directory name has one-second resolution, and the file is called after its own
        // directory. For example, "Test<stamp>" holds "Test<stamp>.txt".
        SimpleDateFormat dirNameOfTestFmt = new SimpleDateFormat("yyyy_M_d_HHmmss");
        dir = "Test" + dirNameOfTestFmt.format(date);

        String filename = dir + ".txt";

        StringBuilder sb = new StringBuilder();

        FTPClient ftpClient = getClientForTest(credentials, dir);
        // The pool's host entry supplies the passive or active setting that is logged and toggled
        // below.
        FTPHost ftpHost = FTPPool.getFTPPool().getFtpHostByHostname(hostname);

        if (ftpClient != null && ftpClient.isConnected()) {

            boolean fail = false;

            try {
                log.info("checkFTPConnections: trying " + (ftpHost.isPassiveConnection() ? "passive" : "active") +
                        " mode for host " + hostname);
                // Both a false return and an IOException count as failure, so either one leads to
                // the retry.
                if (!ftpClient.storeFile(filename, new ByteArrayInputStream(testFileContent.toString().getBytes()))) {
                    fail = true;
                }
            } catch (IOException e) {
                fail = true;
            }

            // The first client is disconnected, ignoring errors. Then the passive flag on the
            // pool's host entry is flipped and a new client is opened for the second attempt. The
            // log after it shows the flipped mode.
            if (fail) {
                // switch mode
                FTPPool.disconnectFTPClientIgnoreError(ftpClient);
                ftpHost.togglePassive();
                ftpClient = getClientForTest(credentials, dir);

                try {
                    log.info("checkFTPConnections: trying " + (ftpHost.isPassiveConnection() ? "passive" : "active") +
                            " mode for host " + hostname);
                    if (ftpClient.storeFile(filename, new ByteArrayInputStream(testFileContent.toString().getBytes()))) {
                        fail = false;
                    }
                } catch (IOException e) {
                    log.info("checkFTPConnections: File transfer: both acitve transfer mode and passive transfer mode are failed", e);
                }
            }
            // When both attempts fail, the exception replaces the return value, so sb is neither
            // logged nor returned.
            if (fail) {
                sb.append("\nFailed to sent file");
                throw new FTPTransferException(FTPTransferException.FailCause.FAILED_TO_CREATE_FILE, "fail to upload file " + filename);

            } else {
                sb.append("\ntest file sent successfully");
            }
        }

        if (log.isInfoEnabled()) {
            log.info("checkFTPConnections: " + sb.toString());
        }
        return sb.toString();
    }

    // Reports the queue's thread pool backlog as the string that UploadQueue provides.
    @MBeanOperation(description = "gives the number of recordings in threadpool queue")
	public String numberOfRecordingsInQueue(){
		if (log.isDebugEnabled()) log.debug("Attempting getNumberOfRecordingsInQueue");
        return uploadQ.threadQueueCount();
	}




    // The host name is used only in the log lines and stays empty if the lookup fails.
    // initialize(true, false) matches the serverRealTime and serverBatch values set just before
    // it.
    @PostConstruct
    private void initializeService() {
      if (log.isDebugEnabled()) {
        log.debug("Attempting UploadService::initializeMBean");
      }
      String hostName = "";
      try {
        hostName = PropUtil.getThisHostName();
      } catch (NameNotFoundException e) {
        //ignore
      }

      serverRealTime = true;
      serverBatch = false;
      uploadQ = UploadQueue.getUploadQueue();
      uploadCache = uploadQ.getUploadCache();
      ftpPool = FTPPool.getFTPPool();
         uploadQ.initialize(true, false);
      log.info("Can " + hostName + " perform batch/nightly upload " + serverBatch);
      log.info("Can " + hostName + " perform Realtime upload " + serverRealTime);
      log.info("Started Uploader service");
    }

    // Only the shared queue reference is cleared here. The cache and pool references stay set.
    @PreDestroy
    protected void destroyMBean() {
        uploadQ = null;
        log.info("Stopped UploadService");
    }


    // opens a new connection and changes into recordings/TestConnection/<directory>, creating them as needed
    private static FTPClient getClientForTest(FTCredentials credentials, String directory) throws FTPCreateConnectionException, FTPTransferException {
        // The three directory steps run in order, so each level is changed into, or created,
        // inside the one before it.
        FTPClient ftpClient = ftpPool.createNewFTPConnectionEx(credentials, null);
        ftpPool.changeOrCreateDirectory(ftpClient, "recordings");
        ftpPool.changeOrCreateDirectory(ftpClient, testDirectory);
        ftpPool.changeOrCreateDirectory(ftpClient, directory);
        return ftpClient;
    }


}
