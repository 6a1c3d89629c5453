/*
 * Carries out one file replication queue item. process() chooses copy, delete or a fill of file
 * NAS records from the operation type. copyFile() streams the file between NASes and updates the
 * file NAS table. cleanup() then deletes, expires or requeues the queue row. Success is signalled
 * only by setting nextAttemptTs to Long.MAX_VALUE, which cleanup() reads. Failures go through
 * error(), which stores the message and increments the error count. The timestamps collected along
 * the way end up in one statistics line per run.
 */
package com.syratec.storage.impl;

import com.syratec.cc.interfaces.FileNasValue;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.NASFlags;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

public class FileReplicationProcess implements Runnable {
    private static final Logger LOG = Logger.getLogger(FileReplicationProcess.class);

    private final FileStorageManager fileStorageManager;
    private final ReplicationQueueItem item;
    /**
     * Taken at construction, so the log line also shows the gap between building this process and
     * running it.
     */
    private final long initTs;
    private String banner = null;
    /**
     * Gathers every source and destination URL pair, so a copy to several NASes lists all of them
     * in the log line.
     */
    private StringBuilder urls = new StringBuilder("");

    private long processStartedTs = 0;
    private long errorTs = 0;
    private long transferStartedTs = 0;
    private long transferFinishedTs = 0;
    private long updateStartedTs = 0;
    private long updateFinishedTs = 0;
    private long totalTs = 0;
    /**
     * Stays -1 when nothing was copied, and getStatMessage() then shows "-".
     */
    private long size = -1;

    /**
     * While true, copyAudio() ignores the regions already covered and tries a prompt NAS in every
     * cluster region.
     */
    private boolean promptGlobalWorkaround = true;

    protected FileReplicationProcess(FileStorageManager fileStorageManager, ReplicationQueueItem item) {
        this.fileStorageManager = fileStorageManager;
        this.item = item;
        this.initTs = System.currentTimeMillis();
    }

    @Override
    public void run() {
        processStartedTs = System.currentTimeMillis();
        banner = "[D" + fileStorageManager.getDomainId() + "] " + item.getId() + "[NAS#" + item.getFromNas() + ",NAS#" + item.getToNas()
                + "," + item.getType() + "]";
        try {
            transferStartedTs = System.currentTimeMillis();
            if (process()) {
                transferFinishedTs = System.currentTimeMillis();
                // Long.MAX_VALUE marks success for cleanup(). When process() returns false, the
                // old value stays, so the item is requeued or expired instead.
                item.setNextAttemptTs(Long.MAX_VALUE);
            }
        } catch (RuntimeException e) {
            LOG.error(banner + " RuntimeException ", e);
            error(e.toString());
        } catch (Exception e) {
            LOG.error(banner + " Exception ", e);
            error(e.toString());
        } finally {
            // Runs after both success and failure, so the queue row is always updated and a
            // statistics line is logged.
            cleanup();
        }
    }


    private boolean process() throws DatabaseException, FinderException, IOException, NamingException, SQLException {
        // Operation type 1 copies, 2 deletes and 3 fills file NAS records. Any other value is
        // recorded as an error and returns false.
        if (item.getOpType() == 1) {
            banner += " COPY";
            return copy();
        } else if (item.getOpType() == 2) {
            banner += " DELETE";
            return delete();

        } else if (item.getOpType() == 3) {
            banner += " FILL_FILE_NAS";
            // The count from fillFileNas() is appended here only so that it appears in the log
            // line.
            urls.append(fileStorageManager.fillFileNas()).append(" file(s)");
            return true;
        } else {
            error("Unknown operation_type == " + item.getOpType());
            return false;
        }
    }


    /**
     * Returns the number of bytes copied. ts is taken before the streams open, so the stored
     * transfer time includes opening both ends, while transferStartedTs is reset just before the
     * byte copy.
     */
    protected long copyFile(Long nasId) throws FinderException, IOException, NamingException, SQLException {
        long ts = System.currentTimeMillis();
        try (FileStorageInputStream is = fileStorageManager.getFileInputStream(item.getPath(), item.getFromNas(),
                17, initTs, banner, new StringBuilder())) {
            try (FileStorageOutputStream os = fileStorageManager.getFileStorageOutputStream(nasId, item.getPath(),
                    initTs, banner, new StringBuilder())) {
                urls.append("[").append(is.getUrl()).append(" > ").append(os.getUrl()).append("]");
                transferStartedTs = System.currentTimeMillis();
                size = IOUtils.copyLarge(is, os);
            }
        }
        transferFinishedTs = System.currentTimeMillis();

        // Every existing record for this path and NAS is updated, and a new one is inserted only
        // when none exists, so repeating a copy refreshes the record instead of adding another.
        int count = 0;
        for (FileNasValue value : fileStorageManager.getFileNasTable().findByFilenameAndNas(item.getPath(), nasId)) {
            value.setSize(size);
            value.setQueuedTs(item.getTime());
            value.setTransferElapsedMs(transferFinishedTs - ts);
            value.setTransferedTs(transferFinishedTs);
            value.setType(item.getType());
            fileStorageManager.getFileNasTable().update(value);
            count++;
        }
        if (count == 0) {
            FileNasValue value = new FileNasValue();
            value.setSize(size);
            value.setFilename(item.getPath());
            value.setNasId(nasId);
            value.setQueuedTs(item.getTime());
            value.setTransferElapsedMs(transferFinishedTs - ts);
            value.setTransferedTs(transferFinishedTs);
            value.setType(item.getType());
            fileStorageManager.getFileNasTable().insert(value);
        }
        return size;
    }


    /**
     * Copies to each NAS whose first record for the path is missing or older than the item. The
     * NAS is added to done even when the copy was skipped as current. A failing NAS is logged,
     * passed to error() and kept out of done, and the loop moves on to the remaining NASes.
     */
    protected boolean copyFiles(Collection<Long> dst, Collection<Long> done) {
        boolean result = true;
        for (Long nasId : dst) {
            try {
                Collection<FileNasValue> exists = fileStorageManager.getFileNasTable().findByFilenameAndNas(item.getPath(),
                        nasId);
                // Only the first record is compared. With an item time of 1,000, a record queued
                // at 900 triggers a copy, but a record queued at 1,000 or later does not.
                if (exists.isEmpty() || exists.iterator().next().getQueuedTs() < item.getTime()) {
                    copyFile(nasId);
                }
                if (done != null) done.add(nasId);
            } catch (Exception e) {
                LOG.error(banner + " Exception in copy to nasId=" + nasId, e);
                error(e.getMessage());
                result = false;
            }
        }
        return result;
    }

    /**
     * Gives the flag value passed to the domain and explicit replication lookups: 18 for custom
     * resources and 17 for every other type.
     */
    protected int getNASFlag() {
        if (ReplicableFileType.CUSTOM_RESOURCE.ordinal() == item.getType()) {
            return 18;
        } else {
            return 17;
        }
    }

    /**
     * Only prompt, greeting and skill greeting files in a domain that fileStorageManager reports
     * as global get the extra copies per region.
     */
    protected boolean isGlobal() throws FinderException {
        int type = item.getType();
        return ((type == ReplicableFileType.PROMPT.ordinal()) || (type == ReplicableFileType.GREETING.ordinal()) || (type == ReplicableFileType.SKILL_GREETING.ordinal()))
                && fileStorageManager.isGlobal();
    }

    // return false if some NASes were not replicated to, ignore errors when only deleted versions were attempted
    protected boolean copy() throws FinderException, IOException, NamingException, SQLException {
        // When the item names a target NAS, only that NAS is copied to; the fan-out and the
        // removal of older versions are skipped.
        if (item.getToNas() != 0) {
            copyFile(item.getToNas());
            return true;
        }
        if (fileStorageManager.getFileNasTable().findByFilename(item.getPath()).isEmpty()) {
            // file has no NAS records, nothing to replicate
            return true;
        }
        boolean result = true;

        Collection<Long> dst = new HashSet<Long>();

        // copyFiles sits left of &&, so it still runs after an earlier failure. A NAS found in
        // both lists is not copied twice, because the first copy stores queuedTs equal to the item
        // time and the second check finds it current.
        result = copyFiles(fileStorageManager.getExplicitFileReplications(item.getFromNas(), getNASFlag()), dst) && result;
        result = copyFiles(fileStorageManager.getDomainNASIds(getNASFlag()), dst) && result;
        if (isGlobal()) {
            result = copyAudio(dst) && result;
        }

        // delete older versions
        for (FileNasValue fileNasValue : fileStorageManager.getFileNasTable().findByFilename(item.getPath())) {
            try {
                if (fileNasValue.getQueuedTs() < item.getTime() && fileNasValue.getNasId() != item.getFromNas() &&
                        fileStorageManager.delete(fileNasValue.getNasId(), item.getPath(), banner)) {
                    fileStorageManager.getFileNasTable().deleteByFilenameAndNas(item.getPath(), fileNasValue.getNasId());
                }

            } catch (Exception e) {
                LOG.debug(banner + " Exception while delete previous version from NAS#" + fileNasValue.getNasId(), e);
            }
        }
        return result;
    }


    /**
     * For each cluster region not yet covered, walks the NASes in id order and copies to the first
     * one in that region flagged for prompts; if that copy fails, it tries the next such NAS.
     */
    protected boolean copyAudio(Collection<Long> dst) throws FinderException {
        boolean result = true;
        Set<Long> nasRegions = new HashSet<Long>();
        if (!promptGlobalWorkaround) {
            for (Long nasId : dst) {
                nasRegions.add(fileStorageManager.getFileStorageService().getNASValue(nasId).getRegionId());
            }
        }
        for (Long clusterRegionId : fileStorageManager.getVfeClusterRegionIds()) {
            if (!nasRegions.contains(clusterRegionId)) {
                for (NASValue nasValue : fileStorageManager.getFileStorageService().getNASValuesListOrderById()) {
                    if (Objects.equals(clusterRegionId, nasValue.getRegionId()) &&
                            FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_PROMPTS)) {
                        if (copyFiles(Arrays.asList(nasValue.getId()), dst)) {
                            nasRegions.add(clusterRegionId);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Without a target NAS, deletion is also issued on domain and explicit replication NASes that
     * hold no record, and those outcomes are ignored. Only NASes with records decide the result,
     * and each record is removed only after a successful deletion, so any failure leads to a
     * requeue.
     */
    private boolean delete() throws FinderException, NamingException, SQLException {
        Collection<Long> nasIds = null;
        if (item.getToNas() != 0) {
            nasIds = Arrays.asList(item.getToNas());
        } else {
            nasIds = new ArrayList<Long>();
            for (FileNasValue fileNasValue : fileStorageManager.getFileNasTable().findByFilename(item.getPath())) {
                Long nasId = fileNasValue.getNasId();
                if (!nasIds.contains(nasId)) {
                    nasIds.add(nasId);
                }
            }
            for (Long nasId : fileStorageManager.getDomainNASIds(getNASFlag())) {
                if (!nasIds.contains(nasId) && fileStorageManager.delete(nasId, item.getPath(), banner)) {
                    LOG.debug(banner + " deleted from [NAS#" + nasId + "]");
                }
            }
            for (Long nasId : fileStorageManager.getExplicitFileReplications(item.getFromNas(), getNASFlag())) {
                if (!nasIds.contains(nasId) && fileStorageManager.delete(nasId, item.getPath(), banner)) {
                    LOG.debug(banner + " delete from [NAS#" + nasId + "]");
                }
            }
        }
        boolean result = true;
        for (Long nasId : nasIds) {
            if (fileStorageManager.delete(nasId, item.getPath(), banner)) {
                fileStorageManager.getFileNasTable().deleteByFilenameAndNas(item.getPath(), nasId);
            } else {
                result = false;
            }
        }
        return result;
    }

    private void error(String message) {
        errorTs = System.currentTimeMillis();
        // A message longer than 250 characters keeps only its first 249, so a 300-character
        // message is stored as 249 characters.
        if (message != null && message.length() > 250) {
            message = message.substring(0, 249);
        }
        item.setLastErrorMessage(message);
        item.setLastErrorTs(errorTs);
        item.setErrorCount(item.getErrorCount() + 1);
    }


    /**
     * maxAgeForErrorQuery is in hours, and 60L keeps the product in long arithmetic. With a value
     * of 24, items queued more than 86,400,000 ms ago are dropped.
     */
    private boolean isDropAgedErrorTasks() {
        return FilesExchangeService.FESettings.dropAgedErrorTasks &&
                item.getTime() < System.currentTimeMillis() - (FilesExchangeService.FESettings.maxAgeForErrorQuery * 60L * 60 * 1000);
    }

    private void cleanup() {
        try {
            updateStartedTs = System.currentTimeMillis();
            // A successful item is deleted even when it is old; only unfinished items are checked
            // for age, and the rest are requeued.
            if (item.getNextAttemptTs() == Long.MAX_VALUE) {
                fileStorageManager.getFileReplicationQueueTable().delete(item);
            } else if (isDropAgedErrorTasks()) {
                banner += " EXPIRED";
                // An expired item also loses its file NAS records: only for the target NAS when
                // one is set, otherwise for every NAS holding the path.
                if (item.getToNas() != 0) {
                    fileStorageManager.getFileNasTable().deleteByFilenameAndNas(item.getPath(), item.getToNas());
                } else {
                    fileStorageManager.getFileNasTable().deleteByFilename(item.getPath());
                }

                fileStorageManager.getFileReplicationQueueTable().delete(item);
            } else {
                fileStorageManager.getFileReplicationQueueTable().requeue(item);
            }
            updateFinishedTs = System.currentTimeMillis();
        } catch (SQLException | NamingException | FinderException e) {
            LOG.error("Exception in cleanup()", e);
            if (item.getLastErrorMessage() != null) {
                error(item.getLastErrorMessage() + "; " + e.toString());
            } else {
                error(e.toString());
            }
        }
        totalTs = System.currentTimeMillis();
        LOG.info(getStatMessage());
    }


    /**
     * Prints the fallback for a phase that never started, which shows as a timestamp still at 0.
     */
    private String iff(boolean condition, long value, String fallback) {
        if (condition) return String.valueOf(value);
        else return fallback;
    }

    protected boolean isPromptGlobalWorkaround() {
        return promptGlobalWorkaround;
    }

    protected void setPromptGlobalWorkaround(boolean promptGlobalWorkaround) {
        this.promptGlobalWorkaround = promptGlobalWorkaround;
    }

    /**
     * The phases are queue wait, start delay, preparation, byte transfer and row update, each in
     * ms. After a copy to several NASes, size and transferStartedTs come from the last copyFile
     * call.
     */
    protected String getStatMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append(banner).append(" :");
        if (errorTs > 0) {
            sb.append(" ERROR \"").append(item.getLastErrorMessage()).append("\" ");
        } else if (updateFinishedTs > 0) {
            sb.append(" FINISHED ");
            if (item.getErrorCount() > 0 || item.getLastErrorMessage() != null) {
                sb.append(" warnings(s) ").append(item.getErrorCount()).append(" ")
                        .append(item.getLastErrorMessage()).append(" ");
            }
        }
        sb.append("(queue/ent/prep/tx/upd) ")
                .append(iff(item.getTime() > 0, initTs - item.getTime(), "-")).append("/")
                .append(iff(processStartedTs > 0, processStartedTs - initTs, "-")).append("/")
                .append(iff(transferStartedTs > 0, transferStartedTs - processStartedTs, "-"));
        sb.append("/").append(iff(transferFinishedTs > 0, transferFinishedTs - transferStartedTs, "-")).append("/")
                .append(iff(updateFinishedTs > 0, updateFinishedTs - updateStartedTs, "-")).append(" ms");
        sb.append(" \"").append(urls).append(item.getPath()).append("\" ");
        // The rate is bytes times 1000 divided by ms, so 5,000,000 bytes in 2,000 ms gives
        // 2,500,000 b/s. The guard prevents a division by zero.
        if (transferFinishedTs > 0 && transferFinishedTs > transferStartedTs && size >=0) {
            sb.append(" avg ").append(1000 * size / (transferFinishedTs - transferStartedTs)).append(" b/s");
        }
        sb.append(" total ").append(iff(totalTs > 0, totalTs - initTs, "-")).append(" ms ").append(size >= 0 ? String.valueOf(size) : "-").append(" byte(s)");
        return sb.toString();
    }
}
