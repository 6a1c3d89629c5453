/*
 * Drains a file-export queue on a worker thread until a deadline passes, uploads are paused,
 * memory runs low, the shared SFTP pool is full or the queue is empty. Each pass polls one entry,
 * refreshes its remote filename if its rule changed after it was queued, and then either processes
 * it or defers it when its destination is at its connection cap. On the first entry found, a run
 * submits one more instance to the same executor with its count minus one, so workers fan out one
 * at a time. The SFTP pool cap is static and shared by every instance.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.FileExportQueueValue;

import java.util.Random;
import java.util.concurrent.ExecutorService;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class FileExportBackgroundCheck implements Runnable {
    private static final Logger LOG = Logger.getLogger(FileExportBackgroundCheck.class);

    public static final String MAX_SFTP_POOL_PROPERTY = "com.syratec.filetransfer.common.FileExportBackgroundCheck.maxSftpPool";
    public static final int MAX_SFTP_POOL_DEFAULT = 300;
    /**
     * Read once from a system property when the class loads, defaulting to 300; volatile so that
     * values set later through setMaxSftpPool are seen by running workers.
     */
    private static volatile int maxSftpPool = Integer.getInteger(MAX_SFTP_POOL_PROPERTY, MAX_SFTP_POOL_DEFAULT);

    private final FileTransferManager fileTransferManager;
    private final ExecutorService executor;
    /**
     * An absolute deadline in epoch milliseconds, compared with System.currentTimeMillis on each
     * pass.
     */
    private final long periodEnd;
    /**
     * A negative value means the count is taken from free recording ports, and it also switches
     * off the SFTP pool cap check in run.
     */
    private final int limit;

    public FileExportBackgroundCheck(FileTransferManager ftpManager, ExecutorService executor, long periodEnd, int limit) {
        this.fileTransferManager = ftpManager;
        this.executor = executor;
        this.periodEnd = periodEnd;
        this.limit = limit;
    }

    public static int getMaxSftpPool() {
        return maxSftpPool;
    }

    public static void setMaxSftpPool(int maxPool) {
        maxSftpPool = maxPool;
    }

    @Override
    public void run() {
        LOG.debug("run() D" + fileTransferManager.getDomainId() + " entering limit = " + limit);

        long total = 0;
        try {
            // The number of workers this chain may still start, counting this one: a limit of 3
            // spawns a run with 2, which spawns a run with 1, which spawns none.
            int ii = limit;
            if (ii < 0) {
                // limit not set - use the number of free recording ports
                fileTransferManager.sync();
                // For example, 10 recording ports with 7 active clients gives 3.
                ii = fileTransferManager.getMaxRecordingPorts() - fileTransferManager.getActiveClients();
            }
            if (ii <= 0) {
                return;
            }

            FileExportQueueValue queueValue = null;
            while (System.currentTimeMillis() < periodEnd && !fileTransferManager.isFtpUploadPaused()) {
                // The pool cap applies only when a non-negative limit was given.
                int poolCount = getPoolCount();
                if (fileTransferManager.getFilesExchangeService().getRuntimeCheck().isLowMem()) {
                    LOG.warn("run() D" + fileTransferManager.getDomainId() + " low memory");
                    // too high memory usage - delay the action
                    queueValue = null;
                } else if (limit >= 0 && poolCount >= maxSftpPool) {
                    LOG.warn("run() D" + fileTransferManager.getDomainId() + " maxSftpPool limit (" + poolCount + "/" + maxSftpPool + ")");
                    // pool limit reached - delay the action
                    queueValue = null;
                } else {
                    queueValue = fileTransferManager.getFileExportQueueTable().poll();
                }

                // A null here ends the run in all three cases, so a low-memory or full-pool state
                // does not wait and retry.
                if (queueValue == null) { // nothing to process
                    break;
                }

                if (ii > 1) {
                    // if limit then start 1 additional thread till limit not reached
                    this.executor.submit(new FileExportBackgroundCheck(this.fileTransferManager, this.executor, this.periodEnd, ii - 1));
                    // Zeroing the count means each run submits at most one further worker.
                    ii = 0;
                }

                updateRemoteFilename(queueValue);

                // An entry deferred for its destination's connection cap is neither processed nor
                // counted in the total.
                if (!isMaxConnections(queueValue)) {
                    getFileExportProcess(queueValue).process();
                    total++;
                }
            }
            LOG.debug("run() D" + fileTransferManager.getDomainId() + " completed total = " + total);
        } catch (Exception e) {
            LOG.debug("Exception in FileExportBackgroundCheck D" + fileTransferManager.getDomainId(), e);
        }
    }

    protected void updateRemoteFilename(FileExportQueueValue queueValue) {
        // Only entries with a zero run id are checked.
        if (queueValue.getRunId() != 0L) {
            return;
        }
        try {
            long ruleId = queueValue.getFileExportRuleId();
            if (queueValue.getQueuedTs() < fileTransferManager.getRuleModifiedTs(ruleId)) {
                // only if rule was updated after queued time
                fileTransferManager.getFileExportReprocessor(queueValue.getFileExportRuleId()).updateRemoteFilename(queueValue);
            }
        } catch (FinderException | RuntimeException e) {
            LOG.error("updateRemoteFilename() Exception in updateRemoteFilename() feq.id = " + queueValue.getId(), e);
            // The failure is recorded only on the value, and run still goes on to check and
            // process the entry.
            queueValue.setErrorCount(queueValue.getErrorCount() + 1); // count the error event
            queueValue.setLastErrorMessage(e.getMessage());
            queueValue.setLastErrorTs(System.currentTimeMillis());
        }
    }

    protected FileExportProcess getFileExportProcess(FileExportQueueValue queueValue) { 
        return new FileExportProcess(this.fileTransferManager, queueValue);
    }

    
    protected boolean isMaxConnections(FileExportQueueValue queueValue) {
        try {
            int max = getMaxConnections(queueValue.getFtpDestinationId());
            if (max <= 0) { // zero is => unlimited connections
                return false;
            }
            int count = getActiveConnections(queueValue.getFtpDestinationId());
            if (count < max) {
                return false;
            }
            // The next attempt gets random jitter below the shift: a 60000 ms shift gives a delay
            // from 0 to 59999 ms. A shift of zero or one that does not fit an int leaves the delay
            // at 0.
            long shift = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
            int msec = 0;
            if (shift > 0 && shift < Integer.MAX_VALUE) {
                msec = new Random().nextInt((int) shift);
            }
            long ts = System.currentTimeMillis();
            queueValue.setLastErrorTs(ts);
            queueValue.setNextAttemptTs(ts + msec);
            queueValue.setLastErrorMessage(String.format("Max connections limit, %d of %d in use", count, max));
            // Persisting the new attempt time and message defers the entry in the queue table.
            fileTransferManager.getFileExportQueueTable().update(queueValue);
            return true;
        } catch (Exception e) {
            LOG.warn("isMaxConnections() D" + fileTransferManager.getDomainId() + " " + queueValue, e);
        }
        // Any failure in the check lets the entry be processed.
        return false;
    }

    protected int getPoolCount() {
        return FileTransferSFTPClient.getPoolCount();
    }

    protected int getActiveConnections(long ftpDestinationId) {
        return fileTransferManager.getNActivePerDestination(ftpDestinationId).get();
    }

    protected int getMaxConnections(long ftpDestinationId) throws FinderException {
        return fileTransferManager.getFTPDestinationValue(ftpDestinationId).getMaxConnections();
    }

    public String test(long fileExportQueueId) {
        // Delegates to FileExportBackgroundCheck1, which gets the same manager, executor and
        // deadline but no limit.
        return new FileExportBackgroundCheck1(this.fileTransferManager, this.executor, this.periodEnd).test(fileExportQueueId);
    }
}
