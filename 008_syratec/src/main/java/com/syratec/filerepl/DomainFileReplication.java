/*
 * Keeps per-domain file replication between NAS stores: a map of configured NAS-to-NAS
 * replications guarded by a read/write lock, plus lazily loaded caches of tenant, database, table,
 * NAS and datacenter data. File update and delete events take one of two paths, chosen by
 * isUS44567Disabled(). One path builds a queue item per enabled replication through the injected
 * queue. The other records the change in the file-NAS and replication-queue tables and hands the
 * items to the domain's file storage service. Destination lookups combine domain NAS lists,
 * replication enable flags, NAS flags, datacenters and regions. Each timestamp taken through
 * currentTimeMillis() clears the caches once TTL_MS has passed since the last sync.
 */
package com.syratec.filerepl;

import com.syratec.cc.interfaces.FileNasValue;
import com.syratec.datamodel.RecordingReplicationQueue;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.FileNasTableImpl;
import com.syratec.datamodel.impl.FileReplicationQueueTableImpl;
import com.syratec.datamodel.impl.RecordingReplicationQueueImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NASFlags;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.impl.NASUtil;
import com.syratec.storage.impl.NASValue;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.storage.interfaces.RecordingReplicationValue;
import com.syratec.util.StrUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to a single domain for its whole life: domainId and domainName are fixed at construction.
 * Every table, NAS list and queue item it builds is scoped to that domain.
 */
public class DomainFileReplication implements FileUpdatesRegistry {

    private final static Logger log = LoggerFactory.getLogger(DomainFileReplication.class);

    /**
     * JVM system property read with Boolean.getBoolean. Only the exact text "true" (any case)
     * makes isUS44567Disabled() return true. That sends update and delete events through
     * addQueueItem and stops replicateFileNas1 from doing work.
     */
    public static final String US44567_DISABLED_PROPERTY = "com.syratec.filerepl.DomainFileReplication.us44567Disabled";

    /**
     * Null means the property has not been read yet. sync(long) resets it to null, so a changed
     * property is picked up after the next expiry.
     */
    private volatile Boolean us44567Disabled = null;

    private final FileReplicationQueue replicationSrv;

    /**
     * Guards only nasReplications; the other caches rely on volatile fields or concurrent maps
     * instead.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Plain HashMap keyed by replication ID. It is not thread-safe on its own, so every read or
     * write takes rwLock.
     */
    private final Map<Long, ReplicationData> nasReplications = Maps.newHashMap();

    private final String domainName;

    private final long domainId;

    /**
     * Removing an ID that is not present leaves the map unchanged.
     */
    public void remove(long replicationID) {
        rwLock.writeLock().lock();
        try {
            nasReplications.remove(replicationID);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * An unknown replication ID is ignored and nothing is logged; only a found entry is toggled
     * and reported.
     */
    public void enable(long replicationID, boolean enable) {
        rwLock.writeLock().lock();
        try {
            ReplicationData replData = nasReplications.get(replicationID);
            if (replData != null) {
                replData.enable(enable);
                log.info("Replication NAS#" + replData.srcNASID + " -> NAS#" + replData.dstNASID
                        + (enable ? " enabled" : " disabled") + " for domain " + domainName);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Replaces the whole map under one write-lock hold, so readers never see a half-rebuilt set.
     * If two entries share an ID, the later one in the collection wins.
     */
    public void update(Collection<ReplicationData> data) {
        rwLock.writeLock().lock();
        try {
            nasReplications.clear();
            for (ReplicationData rd : data) {
                nasReplications.put(rd.replicationID, rd);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * An existing entry with the same replication ID is overwritten.
     */
    public void add(ReplicationData data) {
        rwLock.writeLock().lock();
        try {
            nasReplications.put(data.replicationID, data);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Returns the absolute audio root plus a trailing slash. If reading the root throws, it logs a
     * warning and returns an empty string, which turns off path stripping.
     */
    private static String getPathPrefix() {
        try {
            return AudioConstants.AUDIO_ROOT_DIR.getAbsolutePath() + '/';
        } catch (Exception e) {
            log.warn("five9.audio.root is not set.");
            return "";
        }
    }

    /**
     * Computed once when the class loads; later changes to the audio root are not seen.
     */
    private static final String LOCAL_DIR = getPathPrefix();

    // Makes the path relative to the local audio root directory
    private String stripPath(String path) {
        // Stripping only happens when the prefix is non-empty and matches. For example, with
        // LOCAL_DIR "/audio/", "/audio/d1/a.wav" becomes "d1/a.wav", while "/other/a.wav" comes
        // back unchanged.
        if (!StrUtils.isEmpty(LOCAL_DIR) && path.startsWith(LOCAL_DIR)) {
            return path.substring(LOCAL_DIR.length());
        }
        return path;
    }

    /**
     * Fans an event out to every enabled replication whose source matches srcNasID (a null
     * srcNasID matches all). It builds one queue item each and collects the destination NAS ids
     * into the result. The read lock is held while iterating, so concurrent fan-outs can run while
     * update/add/remove wait.
     */
    private ReplicationResult addQueueItem(String path, ReplicableFileType type, int opcode, Long srcNasID) {
        ReplicationResult result = new ReplicationResult();
        boolean found = false;
        rwLock.readLock().lock();
        try {
            for (ReplicationData rep : nasReplications.values()) {
                if (rep.isEnabled() && (srcNasID == null || rep.srcNASID == srcNasID)) {
                    found = true;
                    ReplicationQueueItem item = new ReplicationQueueItem();
                    item.setDomainId(domainId);
                    // Each item gets its own timestamp, so items from one call can differ by a few
                    // milliseconds.
                    item.setTime(System.currentTimeMillis());
                    item.setReplicationData(rep, type);
                    item.setOpType(opcode);
                    item.setPath(path);
                    replicationSrv.addRequestItem(item);
                    result.add(rep.dstNASID);
                }
            }
        } finally {
            rwLock.readLock().unlock();
        }
        // A missing configuration is logged at debug level only, and an empty result is returned.
        if (!found) {
            log.debug("Replication for NAS {} is not configured for domain {}", srcNasID, domainId);
        }
        log.debug("return " + result);
        return result;
    }

    /**
     * Operation codes written into queue item op types. DELETE_FILE_OP_CODE is also checked in
     * replicateFileNasInternal to drop pending deletes.
     */
    public static final int UPDATE_FILE_OP_CODE = 1;
    public static final int DELETE_FILE_OP_CODE = 2;
    public static final int FILL_FILE_NAS_OP_CODE = 3;

    /**
     * Codes used when queueing a recording replication change from
     * keepRecordingsInRegionChanged().
     */
    public static final int KEEP_IN_REGION_ENABLED_OP_CODE = 4;
    public static final int KEEP_IN_REGION_DISABLED_OP_CODE = 5;

    /**
     * Cache lifetime in milliseconds: 432000 ms is 7.2 minutes after lastSyncTs. After that, the
     * next currentTimeMillis() call clears all cached lookups.
     */
    public static final long TTL_MS = 432000L;

    private volatile long lastSyncTs = 0;

    /**
     * NAS id lists keyed by the NAS flag they were fetched for. An entry stays until sync clears
     * the map or keepRecordingsInRegionChanged removes one key.
     */
    private final ConcurrentHashMap<Integer, List<Long>> domainNASIds = new ConcurrentHashMap<>();

    private volatile Long tenantId = null;

    private volatile DBInfo dbInfo = null;

    private volatile FileNasTableImpl fileNasTable = null;

    private volatile FileReplicationQueueTableImpl fileReplicationQueueTable = null;

    /**
     * Only filled by setNextAttemptShiftMs. While null, getNextAttemptShiftMs() asks the queue
     * table on every call.
     */
    private volatile Long nextAttemptShiftMs = null;

    private volatile Boolean keepRecordingsInRegion = null;

    private volatile RecordingReplicationQueue recordingReplicationQueue = null;

    /**
     * NAS records by id, loaded on demand by initNASValue and cleared on sync.
     */
    private final ConcurrentHashMap<Long, NASValue> nasValues = new ConcurrentHashMap<>();

    private volatile ArrayList<Long> domainDatacenters = null;

    /**
     * While true, replicateFileNases does not collect the regions of already-known prompt NASes.
     * Every VFE cluster region with a prompt NAS then gets its lowest-id prompt NAS added.
     */
    private boolean promptGlobalWorkaround = true;

    /**
     * Null queue or name fails fast with NullPointerException. lastSyncTs starts at construction
     * time, so the first cache expiry is TTL_MS later.
     */
    public DomainFileReplication(long domainId, String domainName, FileReplicationQueue fileReplicationService) {
        super();
        Preconditions.checkNotNull(fileReplicationService);
        Preconditions.checkNotNull(domainName);
        this.domainName = domainName;
        this.domainId = domainId;
        this.replicationSrv = fileReplicationService;
        lastSyncTs = System.currentTimeMillis();
    }

    /**
     * Strips the local audio root and fans out through addQueueItem, one queue item per matching
     * enabled replication.
     */
    @Override
    @Deprecated
    public ReplicationResult onFileUpdated(String path, long nasFk, ReplicableFileType type) {
        return addQueueItem(stripPath(path), type, UPDATE_FILE_OP_CODE, nasFk);
    }

    /**
     * When isUS44567Disabled() is true, this delegates to the old overload and the size is not
     * used. Otherwise it updates every existing file-NAS row for the path and NAS, or inserts one
     * if none exist. It then adds a single queue item with destination 0 and pushes it to file
     * storage.
     */
    @Override
    public ReplicationResult onFileUpdated(String path, long nasFk, ReplicableFileType type, long size) {
        if (isUS44567Disabled()) {
            return onFileUpdated(path, nasFk, type);
        } else {
            // Taken through currentTimeMillis() so an expired cache is cleared before the tables
            // are fetched below.
            long ts = currentTimeMillis();
            ReplicationResult result = new ReplicationResult();
            try {
                ArrayList<ReplicationQueueItem> items = new ArrayList<>();
                int i = 0;
                // The path is used exactly as passed; unlike the other overload, the audio root is
                // not stripped here.
                for (FileNasValue value : getFileNasTable().findByFilenameAndNas(path, nasFk)) {
                    value.setSize(size);
                    value.setQueuedTs(ts);
                    value.setTransferElapsedMs(0);
                    value.setTransferedTs(ts);
                    getFileNasTable().update(value);
                    ++i;
                }
                // A zero count means no row matched, so a new row is created with the same
                // timestamps and the file type's ordinal.
                if (i == 0) {
                    FileNasValue value = new FileNasValue();
                    value.setSize(size);
                    value.setFilename(path);
                    value.setNasId(nasFk);
                    value.setQueuedTs(ts);
                    value.setTransferElapsedMs(0);
                    value.setTransferedTs(ts);
                    value.setType(type.ordinal());
                    getFileNasTable().insert(value);
                }

                ReplicationQueueItem item = new ReplicationQueueItem();
                item.setDomainId(domainId);
                item.setTime(ts);
                // Because of this, the returned result holds 0 rather than real destination NAS
                // ids.
                item.setToNas(0L); // unknown
                item.setFromNas(nasFk);
                item.setType(type.ordinal());
                item.setOpType(UPDATE_FILE_OP_CODE);
                item.setPath(path);
                // The first retry time is the event time plus the queue table's configured shift.
                item.setNextAttemptTs(ts + getNextAttemptShiftMs());
                getFileReplicationQueueTableImpl().add(item);
                items.add(item);
                result.add(item.getToNas());
                onFileReplication(items);
            } catch (FinderException | SQLException | NamingException | RemoteException e) {
                log.error("Exception in onFileUpdated()", e);
            }
            return result;
        }
    }

    /**
     * Overridable hook. The callers here treat a null return as "no storage service" rather than
     * an error.
     */
    protected FileStorage getFileStorage() {
        return FileStorageClient.connect(domainId);
    }

    /**
     * Returns 0 for an empty list and -1 when no storage service is available; otherwise it
     * returns the service's own return value.
     */
    private int onFileReplication(ArrayList<ReplicationQueueItem> items) throws RemoteException {
        if (items.isEmpty()) {
            return 0;
        } else {
            FileStorage fileStorage = getFileStorage();
            return fileStorage != null ? fileStorage.onFileReplication(domainId, items) : -1;
        }
    }

    /**
     * Loads the domain's NAS ids for a flag inside a joinable transaction and caches them under
     * that flag. Flag 16 is routed to the datacenter-based lookup; every other flag uses the plain
     * domain lookup.
     */
    private List<Long> initDomainNASIds(Integer flag) throws FinderException {
        List<Long> nases;
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            if (flag.intValue() == 16) {
                nases = DomainNASUtil.fetchDomainDatacenterNASIds(domainId, flag);
            } else {
                nases = DomainNASUtil.fetchDomainNASIds(domainId, flag);
            }
        }
        domainNASIds.put(flag, nases);
        return nases;
    }

    /**
     * Lazy per-flag cache. Two threads missing together may both load, and the later put replaces
     * the earlier list.
     */
    protected List<Long> getDomainNASIds(Integer flag) throws FinderException {
        List<Long> nases = domainNASIds.get(flag);
        return nases == null ? initDomainNASIds(flag) : nases;
    }

    protected void setDomainNASIds(Integer flag, List<Long> nases) {
        domainNASIds.put(flag, nases);
    }

    /**
     * Loaded once from the domain's partition and cached in a volatile field until sync clears it.
     */
    protected DBInfo getDBInfo() throws FinderException {
        DBInfo info = dbInfo;
        if (info == null) {
            info = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().getDBInfo();
            dbInfo = info;
        }
        return info;
    }

    protected void setDBInfo(DBInfo dbInfo) {
        this.dbInfo = dbInfo;
    }

    /**
     * The domain partition's primary key is used as the tenant id for all table objects built
     * here.
     */
    protected Long getTenantId() throws FinderException {
        Long id = tenantId;
        if (id == null) {
            id = (Long) LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().getPrimaryKey();
            tenantId = id;
        }
        return id;
    }

    protected void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Built from the tenant id and DB info, so after a sync it is rebuilt against freshly loaded
     * values.
     */
    protected FileNasTableImpl getFileNasTable() throws FinderException {
        FileNasTableImpl table = fileNasTable;
        if (table == null) {
            table = new FileNasTableImpl(getTenantId(), getDBInfo());
            this.fileNasTable = table;
        }
        return table;
    }

    protected void setFileNasTable(FileNasTableImpl fileNasTable) {
        this.fileNasTable = fileNasTable;
    }

    protected FileReplicationQueueTableImpl getFileReplicationQueueTableImpl() throws FinderException {
        FileReplicationQueueTableImpl table = fileReplicationQueueTable;
        if (table == null) {
            table = new FileReplicationQueueTableImpl(getTenantId(), getDBInfo());
            this.fileReplicationQueueTable = table;
        }
        return table;
    }

    protected void setFileReplicationQueueTableImpl(FileReplicationQueueTableImpl fileReplicationQueueTable) {
        this.fileReplicationQueueTable = fileReplicationQueueTable;
    }

    /**
     * Returns the injected value if set, otherwise the queue table's current setting. That setting
     * is read again on every call while the field is null.
     */
    protected long getNextAttemptShiftMs() throws FinderException {
        Long shift = nextAttemptShiftMs;
        if (shift == null) {
            shift = getFileReplicationQueueTableImpl().getNextAttemptShiftMs();
        }
        return shift;
    }

    protected void setNextAttemptShiftMs(long nextAttemptShiftMs) {
        this.nextAttemptShiftMs = nextAttemptShiftMs;
    }

    /**
     * When isUS44567Disabled() is true, this strips the audio root and fans out DELETE items per
     * enabled replication. Otherwise it deletes every file-NAS row for the path and NAS, queues
     * one DELETE item with destination 0, and pushes it to file storage.
     */
    @Override
    public ReplicationResult onFileDeleted(String path, long nasFk, ReplicableFileType type) {
        if (isUS44567Disabled()) {
            return addQueueItem(stripPath(path), type, DELETE_FILE_OP_CODE, nasFk);
        } else {
            long ts = currentTimeMillis();
            ReplicationResult result = new ReplicationResult();
            try {
                ArrayList<ReplicationQueueItem> items = new ArrayList<>();
                for (FileNasValue value : getFileNasTable().findByFilenameAndNas(path, nasFk)) {
                    getFileNasTable().delete(value);
                }
                ReplicationQueueItem item = new ReplicationQueueItem();
                item.setDomainId(domainId);
                item.setTime(ts);
                item.setToNas(0L); // unknown
                item.setFromNas(nasFk);
                item.setType(type.ordinal());
                item.setOpType(DELETE_FILE_OP_CODE);
                item.setPath(path);
                item.setNextAttemptTs(ts + getNextAttemptShiftMs());
                getFileReplicationQueueTableImpl().add(item);
                items.add(item);
                result.add(item.getToNas());
                onFileReplication(items);
            } catch (FinderException | SQLException | NamingException | RemoteException e) {
                log.error("Exception in onFileUpdated()", e);
            }
            return result;
        }
    }

    /**
     * Returns a copy of the current entries. Changing the returned list does not affect the map,
     * but the ReplicationData objects are shared.
     */
    @Override
    public Collection<ReplicationData> getReplicationData() {
        ArrayList<ReplicationData> result = new ArrayList<>();
        rwLock.writeLock().lock();
        try {
            result.addAll(nasReplications.values());
        } finally {
            rwLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Applies the replications from one source to the list in place. An enabled replication
     * appends its destination, even if already present. A disabled one removes one occurrence.
     * Example: list [5, 7] with source 3 replications 3->7 disabled and 3->9 enabled gives [5, 9].
     */
    private ArrayList<Long> filterReplicationData(ArrayList<Long> nases, long srcNasFk) {
        rwLock.readLock().lock();
        try {
            for (ReplicationData rep : nasReplications.values()) {
                if (rep.srcNASID == srcNasFk) {
                    if (rep.isEnabled()) {
                        nases.add(rep.dstNASID);
                    } else {
                        // Long.valueOf forces List.remove(Object); a bare long would select
                        // remove(int index).
                        nases.remove(Long.valueOf(rep.dstNASID));
                    }
                }
            }
        } finally {
            rwLock.readLock().unlock();
        }
        return nases;
    }

    /**
     * Like filterReplicationData but remove-only. Example: [5, 7, 9] with 3->7 disabled and 3->9
     * enabled for source 3 gives [5, 9].
     */
    private ArrayList<Long> excludeDisabledReplicationData(ArrayList<Long> nases, long srcNasFk) {
        rwLock.readLock().lock();
        try {
            for (ReplicationData rep : nasReplications.values()) {
                if (rep.srcNASID == srcNasFk && !rep.isEnabled()) {
                    nases.remove(Long.valueOf(rep.dstNASID));
                }
            }
        } finally {
            rwLock.readLock().unlock();
        }
        return nases;
    }

    /**
     * Drops every NAS whose flags lack the given bit. If a NAS record cannot be loaded, that NAS
     * is kept and a warning is logged.
     */
    private ArrayList<Long> filterNasFlag(ArrayList<Long> nases, int flag) {
        for (Iterator<Long> it = nases.iterator(); it.hasNext(); ) {
            Long nasId = it.next();
            try {
                if (!FlagsUtil.isSet(getNASValue(nasId).getFlags(), flag)) {
                    it.remove();
                }
            } catch (FinderException fe) {
                log.warn("FinderException in filterNasFlag(), nasId=" + nasId, fe);
            }
        }
        return nases;
    }

    /**
     * Starts from the enabled replication destinations of the source that carry the recording
     * flag. It then adds at most one domain recording NAS for each domain datacenter that no
     * chosen NAS covers yet. Example: domain datacenters [1, 2, 3], source in 1, one destination
     * in 2: datacenter 3 remains, so the first domain NAS found in 3 is appended.
     */
    private ArrayList<Long> getRecordingNASesInternal(long srcNasFk) throws FinderException {
        int flag = ReplicableFileTypeUtil.nasFlagByType(ReplicableFileType.RECORDING);
        ArrayList<Long> replicationNASes = new ArrayList<>();
        // The return values are ignored because both filters mutate and return the same list.
        filterNasFlag(filterReplicationData(replicationNASes, srcNasFk), flag);

        ArrayList<Long> datacenters = new ArrayList<>(getDomainDatacenters());
        datacenters.remove(getNASValue(srcNasFk).getDatacenterId());
        for (Long nasId : replicationNASes) {
            datacenters.remove(getNASValue(nasId).getDatacenterId());
        }
        // Every domain datacenter is already covered by the source or a destination, so no domain
        // NAS lookup is needed.
        if (datacenters.isEmpty()) {
            return replicationNASes;
        }

        ArrayList<Long> domainNASes = new ArrayList<>(getDomainNASIds(flag));
        // Destinations of disabled replications and the source itself must never be picked as
        // fillers.
        excludeDisabledReplicationData(domainNASes, srcNasFk);
        domainNASes.remove(Long.valueOf(srcNasFk));

        // The first matching NAS in domain-list order wins for each datacenter. A datacenter with
        // no matching NAS stays uncovered without error.
        for (Long dcId : datacenters) {
            for (Long nasId : domainNASes) {
                if (dcId.equals(getNASValue(nasId).getDatacenterId())) {
                    replicationNASes.add(nasId);
                    break;
                }
            }
        }
        return replicationNASes;
    }

    /**
     * Domain NASes with the type's flag, minus the source, adjusted by that source's enabled and
     * disabled replications. The list is then reduced to NASes whose own flags carry the bit.
     */
    private ArrayList<Long> getDestinationNASesInternal(long srcNasFk, ReplicableFileType type) throws FinderException {
        int flag = ReplicableFileTypeUtil.nasFlagByType(type);
        ArrayList<Long> nases = new ArrayList<>(getDomainNASIds(flag));
        // Long.valueOf makes this remove the element, not the entry at that index.
        nases.remove(Long.valueOf(srcNasFk));
        filterReplicationData(nases, srcNasFk);
        return filterNasFlag(nases, flag);
    }

    /**
     * Keeps only NASes in the same region as the source. If the source region is null or cannot be
     * loaded, the list is emptied. A destination whose region cannot be loaded is treated as null
     * and removed.
     */
    private ArrayList<Long> filterInRegion(ArrayList<Long> nases, long srcNasFk) {
        Long srcRegionId = null;
        try {
            srcRegionId = getNASValue(srcNasFk).getRegionId();
        } catch (FinderException fe) {
            log.warn("FinderException in filterInRegion(), srcNasFk=" + srcNasFk, fe);
        }
        if (srcRegionId == null) {
            nases.clear();
            return nases;
        }
        for (Iterator<Long> it = nases.iterator(); it.hasNext(); ) {
            Long dstRegionId = null;
            Long nasId = it.next();
            try {
                dstRegionId = getNASValue(nasId).getRegionId();
            } catch (FinderException fe) {
                log.warn("FinderException in filterNasFlag(), nasId=" + nasId, fe);
            }
            if (!srcRegionId.equals(dstRegionId)) {
                it.remove();
            }
        }
        return nases;
    }

    /**
     * Collects distinct, non-null datacenter ids in first-seen order; NASes without a datacenter
     * contribute nothing.
     */
    private ArrayList<Long> fetchDatacenters(ArrayList<Long> nases) throws FinderException {
        ArrayList<Long> dcIds = new ArrayList<>();
        for (Long nasId : nases) {
            Long dcId = getNASValue(nasId).getDatacenterId();
            if (dcId != null && !dcIds.contains(dcId)) {
                dcIds.add(dcId);
            }
        }
        return dcIds;
    }

    /**
     * Removes NASes with no datacenter or one outside dcIds. A failed NAS lookup aborts the whole
     * call with FinderException.
     */
    private ArrayList<Long> filterInDatacenters(ArrayList<Long> nases, ArrayList<Long> dcIds) throws FinderException {
        for (Iterator<Long> it = nases.iterator(); it.hasNext(); ) {
            Long dcId = getNASValue(it.next()).getDatacenterId();
            if (dcId == null || !dcIds.contains(dcId)) {
                it.remove();
            }
        }
        return nases;
    }

    /**
     * Region-bound recording targets. If the source is a domain recording NAS, candidates are the
     * other domain recording NASes adjusted by replications, kept to datacenters used by domain
     * recording NASes. Otherwise the list is cleared first, so only enabled replication
     * destinations remain, filtered by flag and by the source's region.
     */
    private ArrayList<Long> getRecordingNASesInRegion(long srcNasFk) throws FinderException {
        int flag = ReplicableFileTypeUtil.nasFlagByType(ReplicableFileType.RECORDING);
        ArrayList<Long> nases = new ArrayList<>(getDomainNASIds(flag));
        if (nases.contains(srcNasFk)) {
            // Datacenters are gathered before the source is removed, so the source's own
            // datacenter stays allowed.
            ArrayList<Long> dcIds = fetchDatacenters(nases);
            nases.remove(Long.valueOf(srcNasFk));
            filterReplicationData(nases, srcNasFk);
            filterNasFlag(nases, flag);
            filterInDatacenters(nases, dcIds);
        } else {
            nases.clear();
            filterReplicationData(nases, srcNasFk);
            filterNasFlag(nases, flag);
            filterInRegion(nases, srcNasFk);
        }
        return nases;
    }

    /**
     * currentTimeMillis() is called only for its cache-expiry side effect. Lookup failures are
     * logged and turned into an empty list.
     */
    @Override
    public List<Long> getDestinationNASes(Long srcNasFk, ReplicableFileType type) {
        currentTimeMillis();
        try {
            return getDestinationNASesInternal(srcNasFk, type);
        } catch (FinderException fe) {
            log.error("FinderException in getDestinationNASes(" + srcNasFk + ", " + type + ") D" + domainId, fe);
            return new ArrayList<>();
        }
    }

    /**
     * When isUS44567Disabled() is false, this always returns the single placeholder destination 0,
     * matching the destination written into queue items. Otherwise the tenant's keep-in-region
     * feature picks between the region-bound and datacenter-coverage lookups.
     */
    @Override
    public List<Long> getRecordingNASes(Long srcNasFk) {
        if (!isUS44567Disabled()) {
            ArrayList<Long> nases = new ArrayList<>(3);
            nases.add(0L);
            return nases;
        } else {
            currentTimeMillis();
            try {
                if (getKeepRecordingsInRegion()) {
                    return getRecordingNASesInRegion(srcNasFk);
                } else {
                    return getRecordingNASesInternal(srcNasFk);
                }
            } catch (FinderException fe) {
                log.error(
                        "FinderException in getRecordingNASes(" + srcNasFk + ") D" + domainId, fe);
                return new ArrayList<>();
            }
        }
    }

    /**
     * Overridable file factory so file access can be replaced without touching the callers.
     */
    protected File getFile(String filename) {
        return new File(filename);
    }

    protected FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    /**
     * Fetches the prompt at the given path from file storage block by block into a uniquely named
     * temp file, then renames it to the target name. A random suffix keeps concurrent fetches of
     * one file apart. Returns the size in bytes, or -1 when storage is missing, an I/O error
     * occurs or the rename fails.
     */
    private long tryFileStorage(String filename, String path, ReplicableFileType type) {
        FileStorage fileStorage = getFileStorage();
        if (fileStorage == null) {
            return -1;
        }
        String tmpFilename = filename + ".tmp-" + UUID.randomUUID().toString();
        File tmpFile = getFile(tmpFilename);
        long size = -1;
        try (FileOutputStream os = getFileOutputStream(tmpFile)) {
            try (RemoteBlockFile srcBlockFile = fileStorage.getPrompt(domainId, path, null)) {
                size = srcBlockFile.getFileSize();
                byte[] block;
                // The body runs before the increment, so block is always assigned when its length
                // is read. With size 0 the loop never runs and an empty file is written.
                for (long offset = 0; offset < size; offset += block.length) {
                    block = srcBlockFile.getBlock(offset);
                    os.write(block);
                }
            }
        } catch (IOException e) {
            // On I/O failure the partial temp file is removed; the log notes whether deletion
            // succeeded.
            boolean deleted = tmpFile.delete();
            log.warn("IOException in tryFileStorage() D" + domainId + " file = " + tmpFilename + (deleted ? " deleted" : ""), e);
            return -1;
        }
        // Renaming happens only after try-with-resources has closed the output stream, so the
        // final name never points at a file still being written.
        if (!tmpFile.renameTo(getFile(filename))) {
            log.warn("tryFileStorage() D" + domainId + " " + tmpFilename + " renameTo " + filename + " return false");
            return -1;
        }
        return size;
    }

    /**
     * Makes sure the file exists under the NAS mount point, downloading it from file storage if
     * missing, and records a file-NAS row if none exists. Returns true whenever a size was
     * obtained, even if the later table insert fails with a logged exception.
     */
    @Override
    public boolean fixFileNas(String path, long nasFk, ReplicableFileType type) {
        long ts = currentTimeMillis();
        long size = -1;
        try {
            String filename = getNASValue(Long.valueOf(nasFk)).getMountPoint() + File.separatorChar + path;
            File file = getFile(filename);
            if (file.exists()) {
                size = file.length();
            } else {
                size = tryFileStorage(filename, path, type);
            }
            // A row is only inserted when the size is known and no row already exists, so repeated
            // calls do not duplicate rows.
            if (size >= 0 && getFileNasTable().findByFilenameAndNas(path, nasFk).isEmpty()) {
                // The elapsed time covers the existence check or download, measured from the start
                // of the call.
                long transferedTs = System.currentTimeMillis();
                FileNasValue value = new FileNasValue();
                value.setSize(size);
                value.setFilename(path);
                value.setNasId(nasFk);
                value.setQueuedTs(ts);
                value.setTransferElapsedMs(transferedTs - ts);
                value.setTransferedTs(transferedTs);
                value.setType(type.ordinal());
                getFileNasTable().insert(value);
            }
        } catch (FinderException | SQLException | NamingException e) {
            log.error("Exception in fixFileNas(" + path + ", " + nasFk + ", " + type + ") D" + domainId, e);
        }
        return size >= 0;
    }

    /**
     * Example: lastSyncTs 1,000,000 and TTL_MS 432000 means any ts above 1,432,000 is expired;
     * exactly 1,432,000 is not.
     */
    protected boolean isExpired(long ts) {
        return ts > lastSyncTs + TTL_MS;
    }

    /**
     * Reads the property lazily and caches it until the next sync; setUS44567Disabled overrides it
     * until then.
     */
    protected boolean isUS44567Disabled() {
        Boolean disabled = us44567Disabled;
        if (disabled == null) {
            disabled = Boolean.getBoolean(US44567_DISABLED_PROPERTY);
            us44567Disabled = disabled;
        }
        return disabled;
    }

    protected void setUS44567Disabled(boolean disabled) {
        us44567Disabled = disabled;
    }

    /**
     * Besides returning the time, this clears cached lookups when the TTL has run out. Several
     * methods call it for that side effect alone.
     */
    protected long currentTimeMillis() {
        long ts = System.currentTimeMillis();
        if (isExpired(ts)) {
            sync(ts);
        }
        return ts;
    }

    /**
     * force clears caches regardless of age; returns this so the call can be chained.
     */
    public DomainFileReplication sync(boolean force) {
        long ts = System.currentTimeMillis();
        if (force || isExpired(ts)) {
            sync(ts);
        }
        return this;
    }

    /**
     * Clears every cached lookup so the next getters reload from the database. The replication
     * map, nextAttemptShiftMs, recordingReplicationQueue and promptGlobalWorkaround are kept.
     */
    private void sync(long ts) {
        tenantId = null;
        dbInfo = null;
        fileNasTable = null;
        fileReplicationQueueTable = null;
        domainNASIds.clear();
        // Resetting the timestamp starts a new TTL window from ts.
        lastSyncTs = ts;
        us44567Disabled = null;
        keepRecordingsInRegion = null;
        nasValues.clear();
        domainDatacenters = null;
    }

    /**
     * Reads the tenant feature from the domain's partition and caches it until sync or
     * keepRecordingsInRegionChanged clears it.
     */
    protected boolean getKeepRecordingsInRegion() throws FinderException {
        Boolean keep = keepRecordingsInRegion;
        if (keep == null) {
            keep = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId)
                    .getPartition().hasTenantFeature(TenantFeature.KEEP_RECORDINGS_IN_REGION);
            keepRecordingsInRegion = keep;
        }
        return keep;
    }

    protected void setKeepRecordingsInRegion(boolean keep) throws FinderException {
        keepRecordingsInRegion = keep;
    }

    /**
     * Drops the cached feature flag and the flag-16 NAS list so both reload. It then queues a
     * recording replication operation with the matching enabled or disabled code and notifies file
     * storage. Each step has its own catch, so a failed queue insert does not stop the
     * notification.
     */
    @Override
    public void keepRecordingsInRegionChanged() {
        log.debug("keepRecordingsInRegionChanged()");
        keepRecordingsInRegion = null;
        // Integer.valueOf(16) matches the Integer keys used by getDomainNASIds.
        domainNASIds.remove(Integer.valueOf(16));
        try {
            RecordingReplicationValue v = new RecordingReplicationValue();
            v.setOperationType(getKeepRecordingsInRegion()
                ? KEEP_IN_REGION_ENABLED_OP_CODE
                : KEEP_IN_REGION_DISABLED_OP_CODE);
            v.setQueuedTs(System.currentTimeMillis());
            getRecordingReplicationQueue().add(v);
        } catch (FinderException | NamingException | SQLException e) {
            log.error("Exception in keepRecordingsInRegionChanged() D" + domainId, e);
        }
        try {
            FileStorage fileStorage = getFileStorage();
            if (fileStorage != null) {
                fileStorage.afterKeepRecordingsInRegionChanged(domainId);
            }
        } catch (RemoteException re) {
            log.error("RemoteException in keepRecordingsInRegionChanged() D" + domainId, re);
        }
    }

    /**
     * Lazily built from the tenant id and DB info; not cleared by sync.
     */
    protected RecordingReplicationQueue getRecordingReplicationQueue() throws FinderException {
        RecordingReplicationQueue queue = recordingReplicationQueue;
        if (queue == null) {
            queue = new RecordingReplicationQueueImpl(getTenantId(), getDBInfo());
            recordingReplicationQueue = queue;
        }
        return recordingReplicationQueue;
    }

    protected void setRecordingReplicationQueue(RecordingReplicationQueue recordingReplicationQueue) {
        this.recordingReplicationQueue = recordingReplicationQueue;
    }

    /**
     * Loads the NAS inside a joinable transaction and caches it by id for later flag, region,
     * datacenter and mount point checks.
     */
    protected NASValue initNASValue(Long nasId) throws FinderException {
        NASValue nasValue;
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            nasValue = NASUtil.findById(nasId);
        }
        nasValues.put(nasId, nasValue);
        return nasValue;
    }

    protected NASValue getNASValue(Long nasId) throws FinderException {
        NASValue nasValue = nasValues.get(nasId);
        return nasValue == null ? initNASValue(nasId) : nasValue;
    }

    protected void setNASValue(Long nasId, NASValue nasValue) {
        nasValues.put(nasId, nasValue);
    }

    /**
     * Builds the list of file type ordinals a NAS should hold from its flags. A prompt NAS gets
     * UNKNOWN, GREETING, PROMPT and SKILL_GREETING, plus EMAIL_UPLOADED_FILE and CERTIFICATE
     * unless onlyAudio. A resource NAS gets CUSTOM_RESOURCE unless onlyAudio. The array is sized
     * to all enum values and trimmed with Arrays.copyOf; with neither flag, an empty array is
     * passed.
     */
    protected Collection<FileNasValue> checkFileNas(NASValue nasValue, boolean onlyAudio)
            throws FinderException, NamingException, SQLException {
        int i = 0;
        int[] types = new int[ReplicableFileType.values().length];
        if (FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_PROMPTS)) {
            types[i++] = ReplicableFileType.UNKNOWN.ordinal();
            types[i++] = ReplicableFileType.GREETING.ordinal();
            types[i++] = ReplicableFileType.PROMPT.ordinal();
            if (!onlyAudio) {
                types[i++] = ReplicableFileType.EMAIL_UPLOADED_FILE.ordinal();
                types[i++] = ReplicableFileType.CERTIFICATE.ordinal();
            }
            types[i++] = ReplicableFileType.SKILL_GREETING.ordinal();
        }
        if (FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_RESOURCES) && !onlyAudio) {
            types[i++] = ReplicableFileType.CUSTOM_RESOURCE.ordinal();
        }
        return getFileNasTable().checkNas(nasValue.getId(),
                Arrays.copyOf(types, i));
    }

    @Override
    public long replicateFileNas(Long nasId) {
        return replicateFileNas1(nasId, false);
    }

    /**
     * Returns 0 for a null id or when isUS44567Disabled() is true, and -1 after any logged
     * exception, including runtime ones. Otherwise it returns the byte total from
     * replicateFileNasInternal.
     */
    protected long replicateFileNas1(Long nasId, boolean onlyAudio) {
        if (nasId == null || isUS44567Disabled()) {
            return 0;
        } else {
            try {
                return replicateFileNasInternal(nasId, onlyAudio);
            } catch (FinderException | NamingException | SQLException | IOException e) {
                log.error("Exception in replicateFileNas(" + nasId + ") D" + domainId, e);
            } catch (RuntimeException re) {
                log.error("RuntimeException in replicateFileNas(" + nasId + ") D" + domainId, re);
            }
            return -1;
        }
    }

    /**
     * For each file-NAS row reported by checkFileNas, it adds the row's size to the total. Pending
     * DELETE items for the path and this NAS are removed. Other existing items are pulled forward,
     * and a new UPDATE item from the row's NAS to this NAS is added if none existed. All new or
     * changed items go to file storage in one call.
     */
    protected long replicateFileNasInternal(long nasId, boolean onlyAudio)
            throws FinderException, NamingException, SQLException, IOException {
        long initTs = currentTimeMillis();
        long result = 0;
        ArrayList<ReplicationQueueItem> items = new ArrayList<>();
        for (FileNasValue value : checkFileNas(getNASValue(nasId), onlyAudio)) {
            result += value.getSize();
            boolean exists = false;
            // Queue items are matched by path and destination NAS, so items for the same path on
            // other NASes are untouched.
            for (ReplicationQueueItem item : getFileReplicationQueueTableImpl().findByPathAndToNas(value.getFilename(), nasId)) {
                if (item.getOpType() == DELETE_FILE_OP_CODE) {
                    getFileReplicationQueueTableImpl().delete(item);
                } else {
                    exists = true;
                    long currentTs = currentTimeMillis();
                    // An item is moved only if scheduled later than now plus the shift. Example:
                    // shift 60000, now 1,000,000, scheduled 2,000,000: it becomes 1,060,000. An
                    // item due at 1,050,000 stays as it is.
                    if (item.getNextAttemptTs() > currentTs + getNextAttemptShiftMs()) {
                        item.setNextAttemptTs(currentTs + getNextAttemptShiftMs());
                        getFileReplicationQueueTableImpl().update(item);
                        items.add(item);
                    }
                }
            }
            if (!exists) {
                ReplicationQueueItem item = new ReplicationQueueItem();
                item.setDomainId(domainId);
                item.setTime(initTs);
                item.setToNas(nasId);
                item.setFromNas(value.getNasId());
                item.setType(value.getType());
                item.setOpType(UPDATE_FILE_OP_CODE);
                item.setPath(value.getFilename());
                getFileReplicationQueueTableImpl().add(item);
                items.add(item);
            }
        }
        onFileReplication(items);
        return result;
    }

    /**
     * Overridable hook so the transaction in replicateFileNases can be replaced.
     */
    protected Transaction beginJoinableTransaction() {
        return TransactionUtils.beginJoinableTransaction();
    }

    /**
     * Overridable hook returning every NAS record, used for the global prompt copy.
     */
    protected Collection<NASValue> nasUtilfindAll() throws FinderException {
        return NASUtil.findAll();
    }

    /**
     * Inside one transaction, it gathers NAS ids from the domain's prompt NASes, its NAS list and
     * the NASes of its primary and backup hosts. NASes with a region but no datacenter go to
     * nasesInRegions and get audio-only replication; all others get full replication. After the
     * transaction closes, each id is replicated and the byte totals are summed.
     */
    @Override
    public long replicateFileNases() {
        long result = 0;
        HashSet<Long> nases = new HashSet<>();
        HashSet<Long> nasesInRegions = new HashSet<>();
        try (Transaction tx = beginJoinableTransaction()) {
            DomainLocal domainLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId);
            NASLocal nasLocal = domainLocal.getPromptsNas();
            if (nasLocal != null) {
                nases.add((Long) nasLocal.getPrimaryKey());
            }
            nasLocal = domainLocal.getBackupDataCenterPromptsNas();
            if (nasLocal != null) {
                nases.add((Long) nasLocal.getPrimaryKey());
            }
            for (Object o : domainLocal.getNases()) {
                if (o instanceof NASLocal) {
                    nasLocal = (NASLocal) o;
                    // A region without a datacenter places the NAS in the audio-only set; a NAS
                    // with a datacenter, or with neither value, gets full replication.
                    if (nasLocal.getDataCenter() == null && nasLocal.getRegionId() != null) {
                        nasesInRegions.add((Long) nasLocal.getPrimaryKey());
                    } else {
                        nases.add((Long) nasLocal.getPrimaryKey());
                    }
                }
            }
            for (DomainHostLocal domainHostLocal : new DomainHostLocal[]{domainLocal.getDomainHost(), domainLocal.getBackupDCDomainHost()}) {
                if (domainHostLocal != null) {
                    HostLocal hostLocal = domainHostLocal.getHost();
                    if (hostLocal != null) {
                        for (Object o : hostLocal.getNases()) {
                            if (o instanceof NASLocal) {
                                nasLocal = (NASLocal) o;
                                if (nasLocal.getDataCenter() == null && nasLocal.getRegionId() != null) {
                                    nasesInRegions.add((Long) nasLocal.getPrimaryKey());
                                } else {
                                    nases.add((Long) nasLocal.getPrimaryKey());
                                }
                            }
                        }
                    }
                }
            }
            // Only when flag bit 52 of the domain is set does every VFE cluster region get a
            // prompt NAS copy as well.
            if (FlagsUtil.isSet(domainLocal.getFlags(), 52)) {
                HashMap<Long, NASValue> allNasValues = new HashMap<>();
                for (NASValue v : nasUtilfindAll()) {
                    allNasValues.put(v.getId(), v);
                }
                HashSet<Long> nasRegions = new HashSet<>();
                // With the workaround on, nasRegions stays empty, so a region already served by a
                // domain prompt NAS still gets its lowest-id prompt NAS added.
                if (!promptGlobalWorkaround) {
                    for (Long nasId : nases) {
                        NASValue v = allNasValues.get(nasId);
                        if (v != null && v.getRegionId() != null
                                && FlagsUtil.isSet(v.getFlags(), NASFlags.NAS_FOR_PROMPTS)) {
                            nasRegions.add(v.getRegionId());
                        }
                    }
                    for (Long nasId : nasesInRegions) {
                        NASValue v = allNasValues.get(nasId);
                        if (v != null && v.getRegionId() != null
                                && FlagsUtil.isSet(v.getFlags(), NASFlags.NAS_FOR_PROMPTS)) {
                            nasRegions.add(v.getRegionId());
                        }
                    }
                }
                for (Object o : LocalHomes.getClusterHome(false).findByClusterRole(ClusterRole.VFE.getId())) {
                    if (o instanceof ClusterLocal) {
                        ClusterLocal clusterLocal = (ClusterLocal) o;
                        Long clusterRegionId = clusterLocal.getRegionId();
                        if (clusterRegionId != null && !nasRegions.contains(clusterRegionId)) {
                            NASValue nasValueMin = null;
                            // Picks the prompt NAS with the smallest id in the cluster's region;
                            // for example, with prompt NASes 12 and 9 in the region, 9 is chosen.
                            for (NASValue nasValue : allNasValues.values()) {
                                if (Objects.equals(clusterRegionId, nasValue.getRegionId())
                                        && FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_PROMPTS)
                                        && (nasValueMin == null || nasValueMin.getId() > nasValue.getId())) {
                                    nasValueMin = nasValue;
                                }
                            }
                            if (nasValueMin != null) {
                                nasesInRegions.add(nasValueMin.getId());
                                // Marking the region stops later clusters in the same region from
                                // adding another copy.
                                nasRegions.add(clusterRegionId);
                                log.debug("replicateFileNases() D" + domainId + " global copy to " + nasValueMin);
                            }
                        }
                    }
                }
            }
        } catch (FinderException fe) {
            // Ids collected before the failure are still replicated below.
            log.error("FinderException in replicateFileNases() D" + domainId);
        }
        // A -1 from a failed NAS is added as-is, so the total can be lower than the bytes actually
        // queued.
        for (Long nasId : nases) {
            result += replicateFileNas1(nasId, false);
        }
        for (Long nasId : nasesInRegions) {
            result += replicateFileNas1(nasId, true);
        }
        return result;
    }

    /**
     * Datacenter ids come from the primary and backup domain hosts, read inside a joinable
     * transaction.
     */
    protected ArrayList<Long> initDomainDatacenters() throws FinderException {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            DomainLocal dl = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId);
            return DomainNASUtil.getDatacenterIds(new DomainHostLocal[] {dl.getDomainHost(), dl.getBackupDCDomainHost()});
        }
    }

    /**
     * Lazily loaded and cached until sync clears it.
     */
    protected ArrayList<Long> getDomainDatacenters() throws FinderException {
        ArrayList<Long> dcs = domainDatacenters;
        if (dcs == null) {
            dcs = initDomainDatacenters();
            domainDatacenters = dcs;
        }
        return dcs;
    }

    protected void setDomainDatacenters(ArrayList<Long> domainDatacenters) {
        this.domainDatacenters = domainDatacenters;
    }

    protected boolean isPromptGlobalWorkaround() {
        return promptGlobalWorkaround;
    }

    protected void setPromptGlobalWorkaround(boolean promptGlobalWorkaround) {
        this.promptGlobalWorkaround = promptGlobalWorkaround;
    }

    /**
     * Reruns the full per-domain replication; the byte total is discarded.
     */
    @Override
    public void onDomainAttributeGlobalChanged() {
        log.debug("onDomainAttributeGlobalChanged() domainId = " + domainId);
        replicateFileNases();
    }

    /**
     * Example output: "Domain d1 file replications: 3 -> 7;  4 -> 9[x];  ", where [x] marks a
     * disabled replication. The early return inside try still releases the read lock through
     * finally.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Domain ").append(domainName).append(" file replications: ");
        rwLock.readLock().lock();
        try {
            if (nasReplications.isEmpty()) {
                sb.append("[EMPTY]");
                return sb.toString();
            }

            for (ReplicationData rep : nasReplications.values()) {
                sb.append(rep.srcNASID).append(" -> ").append(rep.dstNASID);
                if (!rep.isEnabled()) {
                    sb.append("[x]");
                }
                sb.append(";  ");
            }
        } finally {
            rwLock.readLock().unlock();
        }
        return sb.toString();
    }
}
