/*
 * Tracks the progress of one upload so that a check can detect a stalled transfer and clean up
 * after it. The transfer client reports progress with onTransferUpdate and the end with
 * onTransferComplete. When run() is called, it compares the last update time with the tracking
 * timeout, and if the transfer is stalled it closes the client and deletes the partial remote file
 * through a second connection. The timestamp and completion flag are atomic so the callbacks and
 * run() can be called from different threads.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.logging.Logger;

/**
 * Helps to keep track of transfer process.
 */
public class DestinationRunProgressListener implements ProgressListener, Runnable {
    private static final Logger LOG = Logger.getLogger(DestinationRunProgressListener.class);

    private final FileTransferManager fileTransferManager;
    private final FTPDestinationValue ftpDestinationValue;
    private final FileTransferClient client;
    private final String remoteFileName;
    private final AtomicLong lastTransferUpdateTs = new AtomicLong(0L);
    private final AtomicBoolean transferCompleted = new AtomicBoolean();

    public DestinationRunProgressListener(FileTransferManager fileTransferManager, FTPDestinationValue ftpDestinationValue,
                                          FileTransferClient client, String remoteFileName) {

        this.fileTransferManager = fileTransferManager;
        this.ftpDestinationValue = ftpDestinationValue;
        this.client = client;
        this.remoteFileName = remoteFileName;
        // The timeout counts from construction until the first progress update arrives.
        lastTransferUpdateTs.set(System.currentTimeMillis());
    }

    /**
     * Called when the transfer makes progress.
     *
     * @param timestamp timestamp of the latest transfer update
     */
    @Override
    public void onTransferUpdate(long timestamp) {
        lastTransferUpdateTs.set(timestamp);
    }

    /**
     * Called when the transfer is complete.
     */
    @Override
    public void onTransferComplete() {
        transferCompleted.set(true);
    }

    protected long getLastTransferUpdateTs() {
        return lastTransferUpdateTs.get();
    }

    protected boolean isTransferCompleted() {
        return transferCompleted.get();
    }

    /**
     * Same test as run() without acting on it: with a 60000 ms timeout, a last update 70000 ms ago
     * counts as stalled unless completion was reported.
     */
    protected boolean isStalled() {
        long lastUpdatedTs = getLastTransferUpdateTs();
        return !isTransferCompleted() && System.currentTimeMillis() - lastUpdatedTs > FileExportProcess.getTransferTrackingTimeout();
    }

    /**
     * If the transfer is stalled, closes the client and removes the
     * partially uploaded remote file using a new connection.
     */
    public void run() {
        try {
            long lastUpdatedTs = getLastTransferUpdateTs();
            if (!isTransferCompleted() && System.currentTimeMillis() - lastUpdatedTs > FileExportProcess.getTransferTrackingTimeout()) {
                // Marking the transfer completed first makes later run() calls skip the cleanup.
                transferCompleted.set(true);
                LOG.warn("Stalled transfer detected " +
                        " ftpDestinationValue = " + ftpDestinationValue +
                        ", remoteFileName = " + remoteFileName);
                try {
                    // The try/finally makes the delete attempt run even if closing the stalled
                    // client throws; the new connection is closed by try-with-resources.
                    client.close();
                } finally {
                    try (FileTransferClient ignored = fileTransferManager.getFileTransferClient(ftpDestinationValue)) {
                        if (ignored.exists(remoteFileName))
                            ignored.remove(remoteFileName);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Failures of the check or the cleanup are only logged, so run() never throws these to
            // its caller.
            LOG.error("Error occurred during transfer process tracking: ", e);
        }
    }
}
