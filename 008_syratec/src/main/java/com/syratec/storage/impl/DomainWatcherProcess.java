/*
 * Works through one domain's replication backlog on one thread. poll() fetches at most one unit of
 * work: first the file replication queue, then the recording replication queue, then a
 * multi-channel attachment whose last update is older than the grace timeout. run() passes
 * whichever field is set to its matching process, clears all three fields and polls again,
 * stopping when nothing is found. run() only loops while a field is already set, so a caller must
 * call poll() and get true before submitting the instance; otherwise run() finishes at once.
 */
package com.syratec.storage.impl;

import com.syratec.db.DatabaseException;
import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.storage.interfaces.MultiChannelAttachmentsReplicationValue;
import com.syratec.storage.interfaces.RecordingReplicationValue;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DomainWatcherProcess implements Runnable {
    private static final Logger LOG = Logger.getLogger(DomainWatcherProcess.class);

    /**
     * Timeout (ms) to ignore uploads, waiting for completion
     */
    public static final String GRACE_TIMEOUT_MS_PROPERTY = "com.syratec.storage.impl.DomainWatcherProcess.graceTimeoutMs";
    /**
     * 3,600,000 ms, one hour: an attachment last updated at time T becomes eligible only once the
     * clock passes T plus this value.
     */
    public static final long GRACE_TIMEOUT_MS_DEFAULT = 60 * 60 * 1000;

    /**
     * Read here so that poll() has a value before run(); run() reads the property again and
     * replaces any value set through setGraceTimeoutMs.
     */
    private long graceTimeoutMs = Long.getLong(GRACE_TIMEOUT_MS_PROPERTY, GRACE_TIMEOUT_MS_DEFAULT);

    private final FileStorageService fileStorageService;
    private final long domainId;
    private String executorThreadName;
    private String status;
    private long statusTs;
    private long startTs;
    /**
     * cancel() sets this and poll() checks it before each query, so a cancelled process finishes
     * its current item and then leaves the loop.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean done = new AtomicBoolean(false);

    /**
     * These three fields hold the current unit of work; poll() fills at most one of them, and
     * run() clears all of them after each iteration.
     */
    private ReplicationQueueItem replicationQueueItem = null;
    private RecordingReplicationValue recordingReplicationValue = null;
    private MultiChannelAttachmentsReplicationValue multiChannelAttachmentsReplicationValue = null;


    public DomainWatcherProcess(FileStorageService fileStorageService, long domainId) {
        this.fileStorageService = fileStorageService;
        this.domainId = domainId;
    }

    /**
     * compareAndSet makes only the first call return true; later calls return false and change
     * nothing.
     */
    public boolean cancel() {
        return cancelled.compareAndSet(false, true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public boolean isDone() {
        return done.get();
    }

    private FileStorageManager getFileStorageManager() {
        return fileStorageService.getFileStorageManager(domainId);
    }

    /**
     * Stops at the first source that yields something, so the file queue always takes precedence
     * over recordings, and recordings over attachments. When cancelled it returns false without
     * assigning any field.
     */
    protected boolean poll() throws FinderException, NamingException, SQLException, DatabaseException {
        if (cancelled.get()) {
            return false;
        }
        replicationQueueItem = getFileStorageManager().getFileReplicationQueueTable().poll();
        if (replicationQueueItem != null) {
            return true;
        }
        recordingReplicationValue = getFileStorageManager().getRecordingReplicationQueue().poll();
        if (recordingReplicationValue != null) {
            return true;
        }
        // The cutoff is now minus the grace timeout, and only the first result is kept. For
        // example, at now = 10,000,000 with the default timeout, the cutoff is 6,400,000.
        Iterator<MultiChannelAttachmentsReplicationValue> iterator = getFileStorageManager().getMultiChannelAttachmentsTableImpl()
                .replicationSelectByLastUpdate(System.currentTimeMillis() - graceTimeoutMs, 1).iterator();
        if (iterator.hasNext()) {
            MultiChannelAttachmentsReplicationValue value = iterator.next();
            multiChannelAttachmentsReplicationValue = value;
            return true;

        }
        return false;
    }

    private boolean hasMore() {
        return replicationQueueItem != null || recordingReplicationValue != null || multiChannelAttachmentsReplicationValue != null;
    }

    @Override
    public void run() {
        executorThreadName = Thread.currentThread().getName();
        startTs = System.currentTimeMillis();
        setStatus("initializing");
        graceTimeoutMs = Long.getLong(GRACE_TIMEOUT_MS_PROPERTY, GRACE_TIMEOUT_MS_DEFAULT);

        while (hasMore()) {
            try {
                if (replicationQueueItem != null) {
                    setStatus(replicationQueueItem.toString());
                    new FileReplicationProcess(getFileStorageManager(), replicationQueueItem).run();
                }
                if (recordingReplicationValue != null) {
                    setStatus(recordingReplicationValue.toString());
                    new RecordingReplicationProcess(getFileStorageManager(), recordingReplicationValue).run();
                }
                if (multiChannelAttachmentsReplicationValue != null) {
                    setStatus(multiChannelAttachmentsReplicationValue.toString());
                    AttachmentTransferProcessImpl transferProcess = new AttachmentTransferProcessImpl(fileStorageService, domainId,
                            multiChannelAttachmentsReplicationValue.getId());
                    transferProcess.setAttachmentsReplicationValue(multiChannelAttachmentsReplicationValue);
                    transferProcess.setAttachmentsTableImpl(getFileStorageManager().getMultiChannelAttachmentsTableImpl());
                    transferProcess.run();
                }
            } catch (Exception e) {
                LOG.error("run() domainId=" + domainId + " Exception while communicating with database", e);
                setStatus("Exception while communicating with database : " + e.getMessage());
            } finally {
                replicationQueueItem = null;
                recordingReplicationValue = null;
                multiChannelAttachmentsReplicationValue = null;
            }
            try {
                poll();
            } catch (Exception ie) {
                LOG.error("run() domainId=" + domainId + " Exception in poll()", ie);
                setStatus("Exception " + ie.getMessage());
            }
        }
        setStatus("done");
        done.set(true);
    }

    public long getDomainId() {
        return domainId;
    }

    public String getStatus() {
        return status;
    }

    protected void setStatus(String status) {
        this.status = status;
        statusTs = System.currentTimeMillis();
        LOG.debug(showProcess());
    }

    public long getGraceTimeoutMs() {
        return graceTimeoutMs;
    }

    protected void setGraceTimeoutMs(long graceTimeoutMs) {
        this.graceTimeoutMs = graceTimeoutMs;
    }

    /**
     * Elapsed times are divided by 1000 as integers, so 5,999 ms shows as 5 sec. Each part is left
     * out while its timestamp is still 0, which is the case before run() starts.
     */
    public String showProcess() {
        long ts = System.currentTimeMillis();
        return getClass().getSimpleName() + " (" + executorThreadName + ")" + " [" + getStatus() + "]"
                + " domainId=" + domainId
                + (startTs > 0 ? ", started " + (ts - startTs) / 1000 + " sec ago" : "")
                + (statusTs > 0 ? ", last status changed " + (ts - statusTs) / 1000 + " sec ago" : "");
    }

    @Override
    public String toString() {
        return super.toString() + " " + showProcess();
    }
}
