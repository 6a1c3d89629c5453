/*
 * Runs a batch of file replication queue items for one domain, re-reading each item's row first so
 * that items already deleted or rescheduled since the batch was built are skipped.
 */
package com.syratec.storage.impl;

import com.syratec.filerepl.ReplicationQueueItem;

import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class FileReplication1 implements Runnable {
    private static final Logger LOG = Logger.getLogger(FileReplication1.class);

    private final FileStorageService fileStorageService;
    private final long domainId;
    private final Collection<ReplicationQueueItem> items;

    protected FileReplication1(FileStorageService fileStorageService, long domainId, Collection<ReplicationQueueItem> items) {
        this.fileStorageService = fileStorageService;
        this.domainId = domainId;
        this.items = items;
    }

    /**
     * This is a protected factory, so a subclass can change the process built for each item.
     */
    protected FileReplicationProcess getFileReplicationProcess(ReplicationQueueItem replicationQueueItem) {
        return new FileReplicationProcess(fileStorageService.getFileStorageManager(domainId), replicationQueueItem);
    }

    private ReplicationQueueItem get(long id) throws NamingException, SQLException, FinderException {
        return fileStorageService.getFileStorageManager(domainId).getFileReplicationQueueTable().get(id);
    }

    @Override
    public void run() {
        try {
            ReplicationQueueItem fresh = null;
            // The catch is outside the loop, so an exception for one item abandons the rest of the
            // batch.
            for (ReplicationQueueItem item : items) {
                fresh = get(item.getId());
                // A missing row or a changed nextAttemptTs means the row was removed or requeued
                // in the meantime, so only an unchanged row is processed. The original item, not
                // the re-read copy, is passed on.
                if (fresh != null && fresh.getNextAttemptTs() == item.getNextAttemptTs()) {
                    getFileReplicationProcess(item).run();
                }
            }
        } catch (Exception e) {
            LOG.error("Error domainId = " + domainId, e);
        }
    }
}
