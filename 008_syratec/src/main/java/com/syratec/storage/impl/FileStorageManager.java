/*
 * Caches per-domain storage metadata and uses it to find, read, write, copy and delete files on
 * NAS storage, and to reconcile recording and file_nas records with what the NASes hold. Lazily
 * filled fields (tenant, DB info, table accessors, NAS id lists, NAS locality, domain flags,
 * replication settings) are loaded on first use and kept until sync drops them, either on request
 * or after TTL_MS. Reads split candidate NAS ids into local and remote lists with sort, then hand
 * them to getFileStorageInputStream. Callers walk tiers of candidates and exclude ids already
 * tried. Writes and deletes choose connection interfaces with remotes, and the maintenance methods
 * (fixVoicemails, correctFileNas, fillFileNas, fixFileNas) build on the same read and write paths.
 */
package com.syratec.storage.impl;

import com.syratec.cc.custresources.CCCustomResourcesMgr;
import com.syratec.cc.interfaces.CustomResourceLocalHome;
import com.syratec.cc.interfaces.CustomResourceUtil;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.FileNasValue;
import com.syratec.cc.interfaces.LanguagePromptValue;
import com.syratec.cc.interfaces.MultiChannelAttachment;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocalHome;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.UnknownResourceTypeException;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.datamodel.FileReplicationQueueTable;
import com.syratec.datamodel.RecordingReplicationQueue;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.VoicemailTable;
import com.syratec.datamodel.impl.FileNasTableImpl;
import com.syratec.datamodel.impl.FileReplicationQueueTableImpl;
import com.syratec.datamodel.impl.MultiChannelAttachmentsTableImpl;
import com.syratec.datamodel.impl.MultiChannelTranscriptsExportTableImpl;
import com.syratec.datamodel.impl.RecordingReplicationQueueImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.DomainNASUtil;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.ReplicableFileTypeUtil;
import com.syratec.filerepl.ReplicationData;
import com.syratec.inf.DBInfo;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainNasAddlValue;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NASFlags;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.utils.DomainNasAddlUtil;
import com.syratec.inf.utils.DomainNasUtil;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.storage.interfaces.NasInterface;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Objects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Each instance serves one domain id. Cached fields are volatile so other threads see them, but
 * they are filled without a lock, so two threads may both load a value and the last write wins.
 */
public class FileStorageManager {
    private static final Logger LOG = Logger.getLogger(FileStorageManager.class);

    /**
     * Cache lifetime checked by isExpired against lastSyncTs: 333000 ms is 5 minutes 33 seconds
     * after the last construction or reset.
     */
    public static final long TTL_MS = 333000L;

    /**
     * Converts the per-NAS prefer value, counted in days, to milliseconds for getPreferred:
     * 86,400,000 per day.
     */
    private static final long MILLIS_IN_DAY = Duration.ofDays(1).toMillis();

    private final FileStorageService fileStorageService;
    private final Long domainId;
    /**
     * Start of the current cache period; set by the constructor and by sync when it resets.
     */
    private volatile long lastSyncTs;

    private volatile Long accountId;
    private volatile Long tenantId;
    private volatile DBInfo dbInfo;
    private volatile FileNasTableImpl fileNasTable;
    private volatile FileReplicationQueueTable fileReplicationQueueTable;
    private volatile RecordingReplicationQueue recordingReplicationQueue;
    private volatile RecordingTable recordingTable;
    private volatile MultiChannelAttachmentsTableImpl multiChannelAttachmentsTableImpl;
    private volatile MultiChannelTranscriptsExportTableImpl multiChannelTranscriptsExportTableImpl;
    private volatile VoicemailTable voicemailTable;
    /**
     * NAS id lists keyed by the NAS flag passed to DomainNASUtil.fetchDomainNASIds; cleared in
     * place by sync because the field is final.
     */
    private final ConcurrentHashMap<Integer, List<Long>> domainNASIds;
    /**
     * NAS id to locality answer, filled by initIsNASLocal and initNasDatacenter and read by
     * isNASLocal, sort and remotes.
     */
    private final ConcurrentHashMap<Long, Boolean> localNASIds;
    private volatile ArrayList<Long> recNasIds;
    private volatile ArrayList<Long> domainDatacenterIds;
    private volatile Boolean keepRecordingsInRegion;
    private volatile Long domainFlags;
    private volatile Collection<ReplicationData> fileReplicationsData;
    private volatile Collection<Long> vfeClusterRegionIds;
    private volatile Collection<DomainNasAddlValue> domainNasAddl;
    private volatile Collection<Long> domainNasAddlForRecordingIds;

    /**
     * NAS ids whose retention for this domain is negative, built by getPassThruNasIds.
     */
    private volatile Collection<Long> passThruNasIds;

    /**
     * Every cache starts empty and lastSyncTs starts now, so the first TTL period runs from
     * construction.
     */
    public FileStorageManager(FileStorageService fileStorageService, Long domainId) {
        this.accountId = null;
        this.tenantId = null;
        this.dbInfo = null;
        this.fileNasTable = null;
        this.fileReplicationQueueTable = null;
        this.recordingTable = null;
        this.recordingReplicationQueue = null;
        this.multiChannelAttachmentsTableImpl = null;
        this.multiChannelTranscriptsExportTableImpl = null;
        this.voicemailTable = null;
        this.recNasIds = null;
        this.domainDatacenterIds = null;
        this.domainNASIds = new ConcurrentHashMap<>();
        this.localNASIds = new ConcurrentHashMap<>();
        this.domainFlags = null;
        this.keepRecordingsInRegion = null;
        this.fileReplicationsData = null;
        this.vfeClusterRegionIds = null;
        this.domainNasAddl = null;
        this.domainNasAddlForRecordingIds = null;
        this.passThruNasIds = null;
        this.fileStorageService = fileStorageService;
        this.domainId = domainId;
        this.lastSyncTs = System.currentTimeMillis();
    }

    public Long getDomainId() {
        return domainId;
    }

    public FileStorageService getFileStorageService() {
        return fileStorageService;
    }

    /**
     * Reads the volatile field once into a local, and on a miss loads the primary key of the
     * domain's partition and stores it. A missing domain surfaces as FinderException from
     * findByPrimaryKey.
     */
    protected Long getTenantId() throws FinderException {
        Long result = this.tenantId;
        if (result == null) {
            result = (Long) LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().getPrimaryKey();
            this.tenantId = result;
        }
        return result;
    }

    protected void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Same lazy pattern as getTenantId, but follows the partition on to its account and caches
     * that primary key.
     */
    protected Long getAccountId() throws FinderException {
        Long result = this.accountId;
        if (result == null) {
            result = (Long) LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().getAccount().getPrimaryKey();
            this.accountId = result;
        }
        return result;
    }

    protected void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * DB connection details of the domain's partition; every table accessor below is built with
     * it.
     */
    protected DBInfo getDBInfo() throws FinderException {
        DBInfo result = this.dbInfo;
        if (result == null) {
            result = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().getDBInfo();
            this.dbInfo = result;
        }
        return result;
    }

    protected void setDBInfo(DBInfo dbInfo) {
        this.dbInfo = dbInfo;
    }

    /**
     * Fetches the ids inside a joinable transaction that try-with-resources closes before the
     * locality checks. Each id's locality is then cached, so later sort calls on this list need no
     * further lookup.
     */
    private List<Long> initDomainNASIds(int nasFlag) throws FinderException {
        List<Long> nasIds;
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            nasIds = DomainNASUtil.fetchDomainNASIds(domainId, nasFlag);
        }
        for (Long nasId : nasIds) {
            initIsNASLocal(nasId);
        }
        this.domainNASIds.put(nasFlag, nasIds);
        return nasIds;
    }

    /**
     * An empty list is a non-null cache entry, so an empty result is not fetched again until sync
     * clears the map.
     */
    protected Collection<Long> getDomainNASIds(int nasFlag) throws FinderException {
        List<Long> result = this.domainNASIds.get(nasFlag);
        if (result == null) {
            return initDomainNASIds(nasFlag);
        }
        return result;
    }

    /**
     * Stores a copy, so later changes to the caller's collection do not reach the cache.
     */
    protected void setDomainNASIds(int nasFlag, Collection<Long> nasIds) {
        this.domainNASIds.put(nasFlag, new ArrayList<>(nasIds));
    }

    /**
     * Asks the service and caches the answer. ConcurrentHashMap rejects a null Boolean with
     * NullPointerException.
     */
    private Boolean initIsNASLocal(Long nasId) throws FinderException {
        Boolean result = this.fileStorageService.isNASLocal(nasId);
        this.localNASIds.put(nasId, result);
        return result;
    }

    /**
     * On a miss this loads through the service and caches the result. The Boolean is unboxed for
     * the return.
     */
    protected boolean isNASLocal(Long nasId) throws FinderException {
        Boolean result = this.localNASIds.get(nasId);
        if (result == null) {
            return initIsNASLocal(nasId);
        }
        return result;
    }

    /**
     * Overrides the cached locality of one NAS, for example to preset it; a null isLocal is
     * rejected by ConcurrentHashMap.
     */
    protected void setNASLocal(Long nasId, Boolean isLocal) {
        synchronized (this.localNASIds) {
            this.localNASIds.put(nasId, isLocal);
        }
    }

    /**
     * Built from the tenant id and DB info, which are themselves lazy, so a first call can trigger
     * two domain lookups.
     */
    protected FileNasTableImpl getFileNasTable() throws FinderException {
        FileNasTableImpl result = this.fileNasTable;
        if (result == null) {
            result = new FileNasTableImpl(getTenantId(), getDBInfo());
            this.fileNasTable = result;
        }
        return result;
    }

    protected void setFileNasTable(FileNasTableImpl fileNasTable) {
        this.fileNasTable = fileNasTable;
    }

    /**
     * Same lazy pattern, producing the file replication queue accessor for this tenant.
     */
    protected FileReplicationQueueTable getFileReplicationQueueTable() throws FinderException {
        FileReplicationQueueTable result = this.fileReplicationQueueTable;
        if (result == null) {
            result = new FileReplicationQueueTableImpl(getTenantId(), getDBInfo());
            this.fileReplicationQueueTable = result;
        }
        return result;
    }

    protected void setFileReplicationQueueTable(FileReplicationQueueTable fileReplicationQueueTable) {
        this.fileReplicationQueueTable = fileReplicationQueueTable;
    }

    /**
     * Same lazy pattern, producing the recording replication queue accessor for this tenant.
     */
    protected RecordingReplicationQueue getRecordingReplicationQueue() throws FinderException {
        RecordingReplicationQueue result = this.recordingReplicationQueue;
        if (result == null) {
            result = new RecordingReplicationQueueImpl(getTenantId(), getDBInfo());
            this.recordingReplicationQueue = result;
        }
        return result;
    }


    protected void setRecordingReplicationQueue(RecordingReplicationQueue recordingReplicationQueue) {
        this.recordingReplicationQueue = recordingReplicationQueue;
    }


    /**
     * Recording accessor used by every recording read, copy and voicemail repair below.
     */
    protected RecordingTable getRecordingTable() throws FinderException {
        RecordingTable result = this.recordingTable;
        if (result == null) {
            result = new RecordingTableImpl(getTenantId().longValue(), getDBInfo());
            this.recordingTable = result;
        }
        return result;
    }

    protected void setRecordingTable(RecordingTable recordingTable) {
        this.recordingTable = recordingTable;
    }

    /**
     * Keyed by account id rather than tenant id, and also given this service's data center id.
     */
    protected MultiChannelAttachmentsTableImpl getMultiChannelAttachmentsTableImpl() throws FinderException {
        MultiChannelAttachmentsTableImpl result = this.multiChannelAttachmentsTableImpl;
        if (result == null) {
            result = new MultiChannelAttachmentsTableImpl(getAccountId().longValue(), getDBInfo(), this.fileStorageService.getDataCenterId());
            this.multiChannelAttachmentsTableImpl = result;
        }
        return result;
    }

    protected void setMultiChannelAttachmentsTableImpl(MultiChannelAttachmentsTableImpl multiChannelAttachmentsTableImpl) {
        this.multiChannelAttachmentsTableImpl = multiChannelAttachmentsTableImpl;
    }

    /**
     * Needs account, domain and tenant ids; on a cold cache that means several domain lookups.
     */
    protected MultiChannelTranscriptsExportTableImpl getMultiChannelTranscriptsExportTableImpl() throws FinderException {
        MultiChannelTranscriptsExportTableImpl result = this.multiChannelTranscriptsExportTableImpl;
        if (result == null) {
            result = new MultiChannelTranscriptsExportTableImpl(getAccountId().longValue(), domainId.longValue(), getTenantId().longValue(), getDBInfo());
            this.multiChannelTranscriptsExportTableImpl = result;
        }
        return result;
    }

    protected void setMultiChannelTranscriptsExportTableImpl(MultiChannelTranscriptsExportTableImpl multiChannelTranscriptsExportTableImpl) {
        this.multiChannelTranscriptsExportTableImpl = multiChannelTranscriptsExportTableImpl;
    }

    /**
     * Voicemail accessor used by both fixVoicemails overloads.
     */
    protected VoicemailTable getVoicemailTable() throws FinderException {
        VoicemailTable result = this.voicemailTable;
        if (result == null) {
            result = new VoicemailTableImpl(getTenantId(), getDBInfo());
            this.voicemailTable = result;
        }
        return result;
    }

    protected void setVoicemailTable(VoicemailTable voicemailTable) {
        this.voicemailTable = voicemailTable;
    }

    /**
     * Caches whether the domain's partition has the KEEP_RECORDINGS_IN_REGION tenant feature.
     */
    protected boolean isKeepRecordingsInRegion() throws FinderException {
        Boolean result = this.keepRecordingsInRegion;
        if (result == null) {
            result = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().hasTenantFeature(TenantFeature.KEEP_RECORDINGS_IN_REGION);
            this.keepRecordingsInRegion = result;
        }
        return result;
    }

    protected void setKeepRecordingsInRegion(Boolean keepRecordingsInRegion) {
        this.keepRecordingsInRegion = keepRecordingsInRegion;
    }

    /**
     * Tests 56 with FlagsUtil.isSet against the cached domain flags; getExplicitFileReplications
     * returns nothing unless this holds.
     */
    protected boolean isExplicitFileReplications() throws FinderException {
        return FlagsUtil.isSet(getDomainFlags(), 56);
    }

    /**
     * Tests 52 with FlagsUtil.isSet against the same cached domain flags.
     */
    protected boolean isGlobal() throws FinderException {
        return FlagsUtil.isSet(getDomainFlags(), 52);
    }

    /**
     * Caches the domain's flag word; the isExplicitFileReplications and isGlobal checks read it.
     */
    protected long getDomainFlags() throws FinderException {
        Long result = this.domainFlags;
        if (result == null) {
            result = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getFlags();
            this.domainFlags = result;
        }
        return result;
    }

    protected void setDomainFlags(Long domainFlags) {
        this.domainFlags = domainFlags;
    }

    /**
     * Replication source and destination pairs configured on the domain; read by
     * getExplicitFileReplications.
     */
    protected Collection<ReplicationData> getFileReplicationsData() throws FinderException {
        Collection<ReplicationData> result = this.fileReplicationsData;
        if (result == null) {
            result = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getFileReplicationsData();
            this.fileReplicationsData = result;
        }
        return result;
    }

    protected void setFileReplicationsData(Collection<ReplicationData> fileReplicationsData) {
        this.fileReplicationsData = fileReplicationsData;
    }

    /**
     * Collects the distinct region ids of clusters with the VFE role. Entries that are not
     * ClusterLocal, or that have no region, are skipped, and an empty set is cached like any other
     * result.
     */
    protected Collection<Long> getVfeClusterRegionIds() throws FinderException {
        Collection<Long> result = this.vfeClusterRegionIds;
        if (result == null) {
            result = new HashSet<>();
            for (Object obj : LocalHomes.getClusterHome(false).findByClusterRole(ClusterRole.VFE.getId())) {
                if (obj instanceof ClusterLocal) {
                    ClusterLocal clu = (ClusterLocal) obj;
                    Long regionId = clu.getRegionId();
                    if (regionId != null) {
                        result.add(regionId);
                    }
                }
            }
            this.vfeClusterRegionIds = result;
        }
        return result;
    }

    protected void setVfeClusterRegionIds(Collection<Long> vfeClusterRegionIds) {
        this.vfeClusterRegionIds = vfeClusterRegionIds;
    }

    /**
     * Additional NAS entries of the domain; getPreferred filters these by prefer age.
     */
    protected Collection<DomainNasAddlValue> getDomainNasAddl() throws FinderException {
        Collection<DomainNasAddlValue> result = this.domainNasAddl;
        if (result == null) {
            result = DomainNasAddlUtil.findByDomainId(domainId);
            this.domainNasAddl = result;
        }
        return result;
    }

    protected void setDomainNasAddl(Collection<DomainNasAddlValue> domainNasAddl) {
        this.domainNasAddl = domainNasAddl;
    }

    /**
     * Runs a fresh findByDomainId rather than reading the getDomainNasAddl cache. An entry is kept
     * when its NAS id is non-null, its retention is absent or non-negative, and its NAS value
     * carries NAS_FOR_RECORDINGS. Example: retention {5:-1, 7:30} and recording-flagged NASes 5, 7
     * and 9 give [7, 9]; 9 passes because it has no retention entry.
     */
    protected Collection<Long> getDomainNasAddlForRecordingIds() throws FinderException, NamingException, SQLException {
        Collection<Long> result = this.domainNasAddlForRecordingIds;
        if (result == null) {
            result = new ArrayList<>();
            Map<Long, Integer> retentionByNas = DomainNasUtil.retentionByNas(domainId);
            for (DomainNasAddlValue v : DomainNasAddlUtil.findByDomainId(domainId)) {
                if (v.getNasId() != null) {
                    Integer ret = retentionByNas.get(v.getNasId());
                    if (ret != null && ret.intValue() < 0) {
                        // negative retention: pass-through NAS, skipped
                    } else {
                        // A NAS the service cannot resolve returns null here and is left out.
                        NASValue nasValue = this.fileStorageService.getNASValue(v.getNasId());
                        if (nasValue != null && FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_RECORDINGS)) {
                            result.add(v.getNasId());
                        }
                    }
                }
            }
            this.domainNasAddlForRecordingIds = result;
        }
        return result;
    }

    protected void setDomainNasAddlForRecordingIds(Collection<Long> domainNasAddlForRecordingIds) {
        this.domainNasAddlForRecordingIds = domainNasAddlForRecordingIds;
    }

    /**
     * Keeps the keys of the retention map whose value is negative. Example: {5:-1, 7:0, 8:14}
     * gives {5}.
     */
    protected Collection<Long> getPassThruNasIds() throws FinderException, NamingException, SQLException {
        Collection<Long> result = this.passThruNasIds;
        if (result == null) {
            result = new HashSet<>();
            for (Map.Entry<Long, Integer> e : DomainNasUtil.retentionByNas(domainId).entrySet()) {
                if (e.getValue().intValue() < 0) {
                    result.add(e.getKey());
                }
            }
            this.passThruNasIds = result;
        }
        return result;
    }

    protected void setPassThruNasIds(Collection<Long> passThruNasIds) {
        this.passThruNasIds = passThruNasIds;
    }


    /// impl getFile/getAttachment/getRecording/getResource/getTranscript/.. start

    private RemoteException logRemoteException(Exception e, long initTs, String logPrefix) {
        // Logs the message, the elapsed time since initTs and the stack trace, then returns a
        // RemoteException carrying only the message text, for the caller to throw.
        LOG.error(logPrefix + (" : Exception \"" + e.getMessage()).trim() + "\" - total " + (System.currentTimeMillis() - initTs) + " ms - byte(s)", e);
        return new RemoteException(e.getMessage());
    }

    /**
     * Every failure, including a file not found, is logged and rethrown as RemoteException. A
     * successful stream is wrapped for the named subsystem.
     */
    protected RemoteBlockFile getAttachment(long attachmentId, String subSystem) throws RemoteException {
        long logTs = System.currentTimeMillis();
        String logPrefix = "getAttachment(  [D" + domainId + "], " + attachmentId + ")";
        try {
            return new RemoteBlockNasInputImpl(subSystem, getAttachmentInputStream(attachmentId, logTs, logPrefix));
        } catch (Exception e) {
            throw logRemoteException(e, logTs, logPrefix);
        }
    }

    private FileStorageInputStream getAttachmentInputStream(long attachmentId, long initTs, String logPrefix) throws DatabaseException, FinderException, IOException {
        StringBuilder message = new StringBuilder();

        // Attachment metadata decides both the file path and which NASes hold it.
        MultiChannelAttachment attachment = getMultiChannelAttachmentsTableImpl().findById(attachmentId);

        // The attachments table already splits local and remote NASes, so these lists go to the
        // read loop as they are, without sort or the locality cache.
        ArrayList<Long> nasIds0 = new ArrayList<Long>(getMultiChannelAttachmentsTableImpl().getLocalNases(attachment));
        ArrayList<Long> nasIds1 = new ArrayList<Long>(getMultiChannelAttachmentsTableImpl().getRemoteNases(attachment));

        return getFileStorageInputStream(nasIds0, nasIds1, attachment.getFile(), initTs, logPrefix, message);
    }

    /**
     * nasId 0 skips the caller-given NAS tier, and 17 is the NAS flag used for the domain-wide
     * tier.
     */
    protected RemoteBlockFile getFile(String filename, String subSystem) throws RemoteException {
        long logTs = System.currentTimeMillis();
        String logPrefix = "getFile(  [D" + domainId + "] )";
        try {
            return new RemoteBlockNasInputImpl(subSystem, getFileInputStream(filename, 0, 17, logTs, logPrefix, new StringBuilder()));
        } catch (Exception e) {
            throw logRemoteException(e, logTs, logPrefix);
        }
    }

    /**
     * Convenience overload with no preferred NAS, flag 17 and a fresh failure log.
     */
    protected FileStorageInputStream getFileInputStream(String filename) throws FinderException, IOException {
        long initTs = System.currentTimeMillis();
        String logPrefix = "getFileInputStream( [D" + domainId + "] ) ";
        return getFileInputStream(filename, 0, 17, initTs, logPrefix, new StringBuilder());
    }

    /**
     * Tries three tiers in order and returns from the first one that yields the file. A tier with
     * no usable ids is skipped. A FileNotFoundException or a file_nas query error moves on to the
     * next tier, while a FinderException from the domain NAS lookup propagates.
     */
    protected FileStorageInputStream getFileInputStream(String filename, long nasId, int typeNasFlag, long initTs, String logPrefix, StringBuilder message) throws FinderException, IOException {
        ArrayList<Long> exclude = new ArrayList<Long>();

        // given NAS -> NASes listed in file_nas for the file -> domain NASes for the file type
        for (int i = 0; i <= 2; i++) {
            ArrayList<Long> nasIds0 = new ArrayList<Long>(); // prioritized
            ArrayList<Long> nasIds1 = new ArrayList<Long>();
            try {
                switch (i) {
                    case 0:
                        // A nasId of 0 or less means no particular NAS was given.
                        if (nasId > 0L) {
                            sort(Arrays.asList(new Long[]{Long.valueOf(nasId)}), exclude, nasIds0, nasIds1);
                        }
                        break;
                    case 1:
                        ArrayList<Long> nasIds = new ArrayList<Long>();
                        // NASes recorded in file_nas for this exact filename, in the order the
                        // table returns them.
                        getFileNasTable().findByFilename(filename).forEach(v -> nasIds.add(Long.valueOf(v.getNasId())));
                        sort(nasIds, exclude, nasIds0, nasIds1);
                        break;
                    case 2:
                        sort(getDomainNASIds(typeNasFlag), exclude, nasIds0, nasIds1);
                        break;
                }
                if (!nasIds0.isEmpty() || !nasIds1.isEmpty()) {
                    return getFileStorageInputStream(nasIds0, nasIds1, filename, initTs, logPrefix, message);
                }
            } catch (FileNotFoundException e) {
                // not found on this group, try the next one
            } catch (SQLException | NamingException e) {
                LOG.debug(logPrefix + " Exception ", e);
                warn(message, "file_nas", e.toString());
            }
            // After a failed read, nasIds0 also holds the remote ids that
            // getFileStorageInputStream appended, so every id already probed is excluded from
            // later tiers.
            exclude.addAll(nasIds0);
        }
        // The message joins every NAS and query failure seen across the tiers.
        throw new FileNotFoundException("Not found " + filename + " on " + message);
    }

    /**
     * Same lookup as getFile (no preferred NAS, flag 17); only the log prefix differs.
     */
    protected RemoteBlockFile getPrompt(String filename, String subSystem) throws RemoteException {
        long logTs = System.currentTimeMillis();
        String logPrefix = "getPrompt( [D" + domainId + "] ) ";
        try {
            return new RemoteBlockNasInputImpl(subSystem, getFileInputStream(filename, 0L, 17, logTs, logPrefix, new StringBuilder()));
        } catch (Exception e) {
            throw logRemoteException(e, logTs, logPrefix);
        }
    }

    /**
     * The call session id is added to the prefix once the recording is found, so later failures
     * are logged with it.
     */
    protected RemoteBlockFile getRecording(long recordingId, String subSystem) throws RemoteException {
        long logTs = System.currentTimeMillis();
        RecordingValue recordingValue = null;
        String logPrefix = "getRecording( [D" + domainId + "], " + recordingId + " ) ";
        try {
            recordingValue = getRecordingTable().findById(recordingId);
            logPrefix += recordingValue.getCallSessionId();
            return new RemoteBlockNasInputImpl(subSystem, getRecordingInputStream(recordingValue, logTs, logPrefix));
        } catch (Exception e) {
            throw logRemoteException(e, logTs, logPrefix);
        }
    }

    /**
     * Loads the recording by id, then uses the tiered lookup with a fresh timer and prefix.
     */
    protected FileStorageInputStream getRecordingInputStream(long recordingId) throws DatabaseException, FinderException, IOException {
        long initTs = System.currentTimeMillis();
        RecordingValue recordingValue = getRecordingTable().findById(recordingId);
        String logPrefix = "getRecordingInputStream( [D" + domainId + "], " + recordingId + " ) " + recordingValue.getCallSessionId();
        return getRecordingInputStream(recordingValue, initTs, logPrefix);
    }

    /**
     * For a recording already loaded; starts a fresh timer.
     */
    protected FileStorageInputStream getRecordingInputStream(RecordingValue recordingValue) throws DatabaseException, FinderException, IOException {
        long initTs = System.currentTimeMillis();
        String logPrefix = "getRecordingInputStream( [D" + domainId + "], " + recordingValue.getId() + ", " + recordingValue.getCallSessionId() + " )";
        return getRecordingInputStream(recordingValue, initTs, logPrefix);
    }

    /**
     * Keeps the domain's additional NAS entries that hold the recording, have a prefer value, and
     * whose threshold the recording's age strictly exceeds. They are ordered by prefer, largest
     * first. Example: a recording 10 days old with A prefer 3, B prefer 7 and C prefer 12 gives
     * [B, A]. The int prefer is widened to long before multiplying, so large values do not
     * overflow int.
     */
    private Collection<Long> getPreferred(long created, Collection<Long> nasIds, long now) throws FinderException {
        List<Long> result = getDomainNasAddl().stream()
                .filter(nas -> nasIds.contains(nas.getNasId()))
                .filter(nas -> nas.getPrefer() != null)
                .filter(nas -> (now - created) > (nas.getPrefer() * MILLIS_IN_DAY))
                .sorted(Comparator.comparingInt(DomainNasAddlValue::getPrefer).reversed())
                .map(DomainNasAddlValue::getNasId)
                .collect(Collectors.toList());
        result.forEach(nasId -> LOG.debug("preferred NAS#" + nasId));
        return result;
    }

    // preferred NASes by recording age -> recording's local/backup NAS -> NASes holding the recording -> domain recording NASes
    protected FileStorageInputStream getRecordingInputStream(RecordingValue recordingValue, long initTs, String logPrefix) throws DatabaseException, FinderException, IOException {
        // The filename is the same on every NAS; only the NAS choice changes between tiers.
        Long recordingId = recordingValue.getId();
        String filename = recordingValue.getFilename();
        StringBuilder message = new StringBuilder();
        ArrayList<Long> exclude = new ArrayList<Long>();

        // Unlike getFileInputStream, only FileNotFoundException moves on to the next tier;
        // database and finder errors propagate at once.
        for (int i = 0; i <= 3; i++) {
            ArrayList<Long> nasIds0 = new ArrayList<Long>(); // prioritized
            ArrayList<Long> nasIds1 = new ArrayList<Long>();
            switch (i) {
                case 0:
                    // findNASes is called again in tier 2, so recording NASes not preferred here
                    // are still tried there unless already excluded.
                    sort(getPreferred(recordingValue.getCreated(), getRecordingTable().findNASes(recordingId),
                            initTs), exclude, nasIds0, nasIds1);
                    break;
                case 1:
                    // The local or backup NAS id may be null; sort skips nulls.
                    sort(Arrays.asList(new Long[]{recordingValue.getLocalNasId(), recordingValue.getBackupNasFk()}), exclude, nasIds0, nasIds1);
                    break;
                case 2:
                    sort(getRecordingTable().findNASes(recordingId), exclude, nasIds0, nasIds1);
                    break;
                case 3:
                    // 16 is the NAS flag for the domain-wide recording tier.
                    sort(getDomainNASIds(16), exclude, nasIds0, nasIds1);
                    break;
            }

            if (!nasIds0.isEmpty() || !nasIds1.isEmpty()) {
                try {
                    return getFileStorageInputStream(nasIds0, nasIds1, filename, initTs, logPrefix, message);
                } catch (FileNotFoundException e) {
                    // nasIds0 now also holds the remote ids appended during the failed read, so
                    // all of them are excluded from later tiers.
                    exclude.addAll(nasIds0);
                }
            }
        }
        // The message collects every failure from all four tiers.
        throw new FileNotFoundException("Not found " + recordingId + " on " + message);
    }

    /**
     * Same wrapping and error handling as getFile, with the lookup built from the resource type
     * and id.
     */
    protected RemoteBlockFile getResource(String typeName, String resourceId, String subSystem) throws RemoteException {
        long initTs = System.currentTimeMillis();
        String logPrefix = "getResourceInputStream( [D" + domainId + "], " + typeName + ", " + resourceId + ") ";
        try {
            return new RemoteBlockNasInputImpl(subSystem, getResourceInputStream(typeName, resourceId, initTs, logPrefix));
        } catch (Exception e) {
            throw logRemoteException(e, initTs, logPrefix);
        }
    }

    private FileStorageInputStream getResourceInputStream(String typeName, String resourceId, long initTs, String logPrefix)
            throws DatabaseException, FinderException, IOException, UnknownResourceTypeException {
        // A blank id is reported as UnknownResourceTypeException before any path work.
        if (StringUtils.isBlank(resourceId)) {
            throw new UnknownResourceTypeException("resourceId is null or empty");
        }
        // Rejects ids that are absolute or climb out of the resource folder, so the built path
        // stays under the domain's resource directory. Example: "a/../b.wav" passes as "b.wav",
        // and "../x" is rejected.
        if (!isContainedName(resourceId)) {
            throw new FileNotFoundException("Not found " + resourceId);
        }
        CustomResourceValue.Type type = CustomResourceValue.Type.nameToType(typeName);
        // Path is domain base dir + type subdir + separator + id, looked up with flag 18 and no
        // preferred NAS.
        String filename = CCCustomResourcesMgr.getDomainBaseDirectory(domainId) +
                CCCustomResourcesMgr.getResourceSubdir(type, "") + java.io.File.separator + resourceId;
        return getFileInputStream(filename, 0, 18, initTs, logPrefix, new StringBuilder());
    }

    protected RemoteBlockFile getTranscript(String filename, String subSystem) throws RemoteException {
        long logTs = System.currentTimeMillis();
        String logPrefix = "getTranscript(  [D" + domainId + "], " + filename + ")";
        try {
            return new RemoteBlockNasInputImpl(subSystem, getTranscriptInputStream(filename, logTs, logPrefix));
        } catch (Exception e) {
            throw logRemoteException(e, logTs, logPrefix);
        }
    }

    /**
     * Tries each local path the export table returns, through a LocalNasConnection, and returns a
     * stream over the first one that exists. The stream takes over the connection; other
     * connections are closed. An empty path list or all misses end in FileNotFoundException with
     * the collected message.
     */
    private FileStorageInputStream getTranscriptInputStream(String filename, long initTs, String logPrefix) throws FinderException, IOException, NamingException, SQLException {
        StringBuilder message = new StringBuilder();
        for (String localFilename : getMultiChannelTranscriptsExportTableImpl().getLocalFile(filename)) {
            NasConnection nasConnection = null;
            try {
                long transferStartedTs = System.currentTimeMillis();
                nasConnection = new LocalNasConnection("");
                long size = nasConnection.size(localFilename);
                // Size 0 or more means the file exists; an empty file is still returned.
                if (size >= 0L) {
                    return new FileStorageInputStream(nasConnection, localFilename, size, logPrefix, message.toString(), initTs, transferStartedTs);
                }
                LOG.warn(logPrefix + " Not found " + localFilename);
                String instance = PropUtil.getThisHostName();
                // The warning label is the host name up to its first dot plus the path up to
                // "user/text/transcript/". If either marker is missing, substring throws, and the
                // catch below records it under SCCNAS.
                warn(message, instance.substring(0, instance.indexOf('.')) + ":" + localFilename.substring(0, localFilename.indexOf("user/text/transcript/")) + "..", "Not found");
            } catch (Exception e) {
                LOG.debug(logPrefix + " Exception ", e);
                warn(message, "SCCNAS", e.getMessage());
            }
            // Reached only on a miss or a failure; a returned stream keeps its connection.
            close(nasConnection);
        }
        throw new FileNotFoundException(message.toString());
    }

    /**
     * Looks under the given tenant's attachments folder, not the cached tenant. It returns null
     * for a name outside that folder, an empty or missing file, or an IOException; it never
     * throws.
     */
    protected RemoteBlockNasInputImpl getOutboundAttachment(Long tenantId, String fileName) throws RemoteException {

        // The path ends with "/", so fileName is appended directly.
        String outboundFileLocation = getAttachmentsPath(tenantId);
        LocalNasConnection localConnection = null;

        if (!isContainedName(fileName)) {
            LOG.info("getOutboundAttachment() file name is outside of attachments folder :" + fileName);
            return null;
        }

        try {
            long transferStartedTs = System.currentTimeMillis();
            localConnection = new LocalNasConnection("");
            Long size = Long.valueOf(localConnection.size(outboundFileLocation + fileName));
            // Needs more than 0 bytes here, unlike the 0-or-more test the other readers use.
            if (size.longValue() > 0L) {
                return new RemoteBlockNasInputImpl(null, new FileStorageInputStream(localConnection, outboundFileLocation + fileName, size.longValue(), "", "", transferStartedTs, transferStartedTs));
            }
            LOG.info("getOutboundAttachment() file size is -1  :" + outboundFileLocation + fileName);
        } catch (IOException e1) {
            LOG.error("getOutboundAttachment() Can not convert transcript", e1);
            return null;
        } finally {
            close(localConnection);

        }
        return null;

    }


    /**
     * Lists the names of regular files in the interaction's attachments folder; subdirectories are
     * skipped. A non-contained uuid, a missing folder or a listing error gives an empty list.
     */
    protected List<String> getAttachmentList(String interactionUuid, Long tenantID, long dcid) {

        List<String> inboundFiles = new ArrayList<>();
        String inboundFileLocation = getAttachmentsFullPath(interactionUuid, tenantID);
        if (!isContainedName(interactionUuid)) {
            LOG.info("getAttachmentList() interaction is outside of attachments folder : " + interactionUuid);
            return inboundFiles;
        }
        LocalNasConnection localConnection = null;

        try {
            localConnection = new LocalNasConnection("");
        } finally {
            close(localConnection);
        }
        if (localConnection.exists(inboundFileLocation)) {
            File[] list = null;

            try {
                list = localConnection.list(inboundFileLocation);
            } catch (FileNotFoundException e) {
                LOG.error("getAttachmentList()Exception getting the list of files", e);
            } catch (IOException e) {
                LOG.error("getAttachmentList()Exception getting the list of files", e);
            }

            // The list stays null after a listing error, so nothing is added.
            if (list != null && list.length > 0) {
                for (File file : list) {
                    if (file.isFile()) {
                        inboundFiles.add(file.getName());
                    }
                }
                LOG.info("getAttachmentList() inbound attachments size : " + inboundFiles.size());
            }
        }
        return inboundFiles;
    }


    /**
     * Fills the path template. Example: tenant 42 and uuid "abc" give mount +
     * "/tenants/42/emailAttachments/abc/". A null tenantId throws NullPointerException at
     * toString.
     */
    private static String getAttachmentsFullPath(String interactionUuid, Long tenantId) {
        String path = "${nas_mount_point}/tenants/${tenantId}/emailAttachments/${interactionUuid}/";
        return path.replace("${nas_mount_point}", FileUtils.getTranscriptMountPoint())
                .replace("${tenantId}", tenantId.toString())
                .replace("${interactionUuid}", interactionUuid);
    }

    /**
     * Normalizes "." and ".." segments first, so "x/../../y" becomes "../y" and is rejected, while
     * "x/./y" becomes "x/y" and passes. Null and strings that are not valid paths are rejected.
     */
    private static boolean isContainedName(String name) {
        if (name == null) {
            return false;
        }
        try {
            Path path = Paths.get(name).normalize();
            return !path.isAbsolute() && !path.startsWith("..");
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Same template without the interaction folder; the trailing "/" lets callers append a file
     * name.
     */
    private static String getAttachmentsPath(Long tenantId) {
        String path = "${nas_mount_point}/tenants/${tenantId}/emailAttachments/";
        return path.replace("${nas_mount_point}", FileUtils.getTranscriptMountPoint())
                .replace("${tenantId}", tenantId.toString());
    }

    /**
     * Null-tolerant close. An IOException from close is logged at debug and swallowed, so cleanup
     * never replaces the caller's result or exception.
     */
    private void close(NasConnection nasConnection) {
        if (nasConnection == null) {
            return;
        }
        try {
            nasConnection.close();
        } catch (IOException e) {
            LOG.debug("Exception in close", e);
        }
    }

    /**
     * Compares the NAS's data center key with this service's data center id using Guava's
     * null-safe Objects.equal. A NAS with no data center counts as remote. Returns nasId so the
     * call can sit inline in a list add.
     */
    private Long initNasDatacenter(Long nasId, DataCenterLocal dcLocal) {
        boolean isLocal = false;
        if (dcLocal != null) {
            isLocal = Objects.equal(dcLocal.getPrimaryKey(), this.fileStorageService.getDataCenterId());
        }
        this.localNASIds.put(nasId, Boolean.valueOf(isLocal));
        return nasId;
    }

    /**
     * Adds the given NASes in order, skipping nulls, and caches each one's locality on the way.
     */
    private ArrayList<Long> addNASLocal(ArrayList<Long> nasIds, NASLocal... nasLocals) {
        for (NASLocal nas : nasLocals) {
            if (nas != null) {
                nasIds.add(initNasDatacenter((Long) nas.getPrimaryKey(), nas.getDataCenter()));
            }
        }
        return nasIds;
    }

    /**
     * Drops null and excluded ids and appends the rest to nasIds0 if local, else to nasIds1.
     * Duplicates stay. If the locality lookup fails for one id, that id is logged and dropped.
     * Example: ids [3, null, 5, 7], exclude [5], 3 local, 7 remote gives nasIds0 [3] and nasIds1
     * [7].
     */
    protected void sort(Collection<Long> nasIds, ArrayList<Long> exclude, ArrayList<Long> nasIds0, ArrayList<Long> nasIds1) {
        for (Long nasId : nasIds) {
            try {
                if (nasId != null && !exclude.contains(nasId)) {
                    if (isNASLocal(nasId)) {
                        nasIds0.add(nasId);
                    } else {
                        nasIds1.add(nasId);
                    }
                }
            } catch (Exception e) {
                LOG.info("Ignore nasId = " + nasId + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * First pass tries the local ids over LOCAL. Then the remote ids are appended and the second
     * pass tries all of them over REMOTE_RW, so remote ids are never tried over LOCAL. Example:
     * nasIds0 [1], nasIds1 [2] tries 1/LOCAL, 1/REMOTE_RW, 2/REMOTE_RW. Callers see the mutated
     * nasIds0 ([1, 2, 2] after a full miss) and exclude those ids.
     */
    protected FileStorageInputStream getFileStorageInputStream(ArrayList<Long> nasIds0, ArrayList<Long> nasIds1, String filename, long initTs, String logPrefix, StringBuilder message) throws FileNotFoundException {
        for (NasInterface nasInterface : new NasInterface[]{NasInterface.LOCAL, NasInterface.REMOTE_RW}) {
            for (Long nasId : nasIds0) {
                NasConnection nasConnection = null;
                try {
                    long transferStartedTs = System.currentTimeMillis();
                    nasConnection = this.fileStorageService.getNasConnection(nasId, nasInterface);
                    long size = nasConnection.size(filename);
                    // A negative size means the file is absent. The returned stream takes over the
                    // connection, so it is not closed here.
                    if (size >= 0L) {
                        return new FileStorageInputStream(nasConnection, filename, size, logPrefix, message.toString(), initTs, transferStartedTs);
                    }
                    warn(message, nasConnection.toUrl(), " file not exists");
                } catch (FinderException | IOException | RuntimeException e) {
                    LOG.debug(logPrefix + " Exception ", e);
                    warn(message, "NAS#" + nasId, e.toString());
                }
                close(nasConnection);
            }
            // Appending after each pass is what lets the REMOTE_RW pass see the remote ids.
            nasIds0.addAll(nasIds1);
        }
        throw new FileNotFoundException("Not found " + filename + " on " + message);
    }

    /**
     * Picks the interfaces with remotes: LOCAL then REMOTE_RW for a local NAS, REMOTE_RW only
     * otherwise.
     */
    protected FileStorageOutputStream getFileStorageOutputStream(Long nasId, String filename, long initTs, String logPrefix, StringBuilder message) throws FinderException, IOException {
        return getFileStorageOutputStream(nasId, remotes(nasId), filename, initTs, logPrefix, message);
    }

    /**
     * Returns a stream on the first interface whose connection opens, without checking whether the
     * file already exists. Failed connections are closed and noted, and an empty interface array
     * or all failures end in IOException with the collected message.
     */
    protected FileStorageOutputStream getFileStorageOutputStream(Long nasId, NasInterface[] nasInterfaces, String filename, long initTs, String logPrefix, StringBuilder message) throws IOException {
        for (NasInterface nasInterface : nasInterfaces) {
            NasConnection nasConnection = null;
            try {
                long transferStartedTs = System.currentTimeMillis();
                nasConnection = this.fileStorageService.getNasConnection(nasId, nasInterface);
                return new FileStorageOutputStream(nasConnection, filename, logPrefix, message.toString(), initTs, transferStartedTs);
            } catch (FinderException | IOException | RuntimeException e) {
                LOG.debug(logPrefix + " Exception " + e.getMessage(), e);
                warn(message, "NAS#" + nasId, e.toString());
                close(nasConnection);
            }
        }
        throw new IOException("Can't write " + filename + " on " + message);
    }


    /**
     * The domain's recordings NAS and its backup data center recordings NAS, in that order; a
     * missing one is skipped, and each found NAS's locality is cached.
     */
    private ArrayList<Long> initRecNasIds() throws FinderException {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            DomainLocal domainLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId);
            return addNASLocal(new ArrayList<>(2), domainLocal.getRecordingsNas(), domainLocal.getBackupDataCenterRecordingsNas());
        }
    }

    /**
     * Recording target NASes; fixVoicemails walks this list.
     */
    protected ArrayList<Long> getRecNasIds() throws FinderException {
        ArrayList<Long> result = this.recNasIds;
        if (result == null) {
            result = initRecNasIds();
            this.recNasIds = result;
        }
        return result;
    }

    /**
     * Stores a copy of the given ids.
     */
    protected void setRecNasIds(Collection<Long> recNasIds) {
        this.recNasIds = new ArrayList(recNasIds);
    }


    /**
     * Follows domain host, then host, provider and data center for the primary and the backup
     * domain host. A null at any step skips that entry, so the result holds 0 to 2 ids, primary
     * first, and keeps duplicates.
     */
    private ArrayList<Long> initDomainDatacenterIds() throws FinderException {
        ArrayList<Long> result = new ArrayList<>(2);
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            DomainLocal domainLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId);
            Object[] objArr = {domainLocal.getDomainHost(), domainLocal.getBackupDCDomainHost()};
            for (Object obj : objArr) {
                if (obj != null && (obj instanceof DomainHostLocal)) {
                    HostLocal hostLocal = ((DomainHostLocal) obj).getHost();
                    if (hostLocal != null) {
                        ProviderLocal providerLocal = hostLocal.getProvider();
                        if (providerLocal != null) {
                            DataCenterLocal dcLocal = providerLocal.getDataCenter();
                            if (dcLocal != null) {
                                result.add((Long) dcLocal.getPrimaryKey());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same lazy caching as the other getters; reset by sync.
     */
    protected ArrayList<Long> getDomainDatacenterIds() throws FinderException {
        ArrayList<Long> result = this.domainDatacenterIds;
        if (result == null) {
            result = initDomainDatacenterIds();
            this.domainDatacenterIds = result;
        }
        return result;
    }

    /**
     * Stores a copy of the given ids.
     */
    protected void setDomainDatacenterIds(Collection<Long> datacenterIds) {
        this.domainDatacenterIds = new ArrayList(datacenterIds);
    }


    /*
      delete %{
    */

    private NasInterface[] remotes(Long nasId) throws FinderException {
        return isNASLocal(nasId) ? new NasInterface[]{NasInterface.LOCAL, NasInterface.REMOTE_RW} : new NasInterface[]{NasInterface.REMOTE_RW};
    }

    /**
     * Chooses interfaces by NAS locality, then tries the delete.
     */
    protected boolean delete(Long nasId, String filename, String logPrefix) throws FinderException {
        return delete(nasId, remotes(nasId), filename, logPrefix);
    }

    /**
     * Tries each interface until one connection reports a successful delete. Connections are
     * closed by try-with-resources. Errors are logged at debug and the next interface is tried;
     * false means no interface deleted the file.
     */
    protected boolean delete(Long nasId, NasInterface[] nasInterfaces, String filename, String logPrefix) {
        for (NasInterface nasInterface : nasInterfaces) {
            try (NasConnection nasConnection = this.fileStorageService.getNasConnection(nasId, nasInterface)) {
                if (nasConnection.delete(filename)) {
                    return true;
                }
            } catch (FinderException | IOException | RuntimeException e) {
                LOG.debug(logPrefix + " Exception in delete", e);
            }
        }
        return false;
    }


    /**
     * Loads the recording, adds its call session id to the log prefix, and copies it using
     * interfaces chosen by NAS locality.
     */
    protected long copyRecording(Long recordingId, Long nasId) throws DatabaseException, FinderException, IOException, NamingException, SQLException {
        long initTs = System.currentTimeMillis();
        String logPrefix = "copyRecording( D[" + domainId + "], " + recordingId + ", NAS#" + nasId + ")";
        RecordingValue recordingValue = getRecordingTable().findById(recordingId);
        logPrefix += " " + recordingValue.getCallSessionId();
        NasInterface[] nasInterfaces = remotes(nasId);
        StringBuilder message = new StringBuilder();
        return copyRecording(recordingValue, nasId, nasInterfaces, initTs, logPrefix, message);
    }

    /**
     * Variant for a recording already loaded, choosing interfaces by locality.
     */
    protected long copyRecording(RecordingValue recordingValue, Long nasId, long initTs, String logPrefix, StringBuilder message) throws DatabaseException, FinderException, IOException, NamingException, SQLException {
        return copyRecording(recordingValue, nasId, remotes(nasId), initTs, logPrefix, message);
    }

    /**
     * Copies the recording from wherever the tiered lookup finds it to the target NAS, then
     * records the target in the recording table. Returns the bytes copied, or -1 when no row was
     * recorded and the copy was reverted.
     */
    protected long copyRecording(RecordingValue recordingValue, Long nasId, NasInterface[] nasInterfaces, long initTs, String logPrefix, StringBuilder message) throws DatabaseException, FinderException, IOException, NamingException, SQLException {
        String filename = recordingValue.getFilename();
        long transferedTs = 0L;
        long transferStartedTs = 0L;
        long size = 0L;
        // The target's data center id is read before any transfer and stored with the new NAS
        // entry.
        Long datacenterId = this.fileStorageService.getNASValue(nasId).getDatacenterId();
        // The input is opened first and the output inside it, so a failed output open still closes
        // the input. The transfer time runs from after the source is found until the output has
        // been closed.
        try (InputStream inputStream = getRecordingInputStream(recordingValue, System.currentTimeMillis(), logPrefix)) {
            transferStartedTs = System.currentTimeMillis();
            try (OutputStream output = getFileStorageOutputStream(nasId, nasInterfaces, filename, System.currentTimeMillis(), logPrefix, message)) {
                // copyLarge counts in long, so recordings over 2 GB report their true size.
                size = IOUtils.copyLarge(inputStream, output);
            }
            transferedTs = System.currentTimeMillis();
        }
        // A positive result from addNas means the new location was recorded.
        if (getRecordingTable().addNas(recordingValue.getId(), nasId, datacenterId, initTs, transferedTs - transferStartedTs, transferedTs) > 0) {
            return size;
        }
        // Deletes the copy that could not be recorded; the log shows whether the delete succeeded.
        LOG.warn(logPrefix + " revert copy " + delete(nasId, nasInterfaces, filename, logPrefix));
        return -1L;
    }

    /**
     * For each recording NAS, copies the voicemail recordings in the from/to window that
     * findRecsNotOnNas reports as missing there. It returns how many copies were recorded. A
     * failure on one recording is logged and the next is tried.
     */
    protected long fixVoicemails(long deadlineTs, long from, long to) throws FinderException, NamingException, SQLException {
        long result = 0L;
        for (Long nasId : getRecNasIds()) {
            NasInterface[] nasInterfaces = remotes(nasId);
            for (Long recordingId : getVoicemailTable().findRecsNotOnNas(from, to, nasId)) {
                long initTs = System.currentTimeMillis();
                String logPrefix = String.format("fixVoicemails(%d, %d, %d) nasId %d rec.id %d ", deadlineTs, from, to, nasId, recordingId);
                StringBuilder message = new StringBuilder();
                try {
                    RecordingValue recordingValue = getRecordingTable().findById(recordingId);
                    logPrefix += recordingValue.getCallSessionId();
                    // A reverted copy returns -1 and counts 0.
                    result += copyRecording(recordingValue, nasId, nasInterfaces, initTs, logPrefix, message) >= 0L ? 1 : 0;
                } catch (Exception e) {
                    LOG.debug(logPrefix + " Exception ", e);
                }
                // Checked after each recording, so a call with an expired deadline still processes
                // one recording before returning the partial count.
                if (System.currentTimeMillis() > deadlineTs) {
                    LOG.debug(logPrefix + " deadline expired");
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * A non-positive interval turns the repair off and returns -1. Otherwise each start value fr
     * from findIntervals becomes the window fr to fr + interval. Example: interval 3600000 and
     * starts [0, 3600000] give windows 0–3600000 and 3600000–7200000. An expired deadline only
     * ends the current window, so each later window still processes at most one recording.
     */
    protected long fixVoicemails(long deadlineTs) throws FinderException, NamingException, SQLException {
        LOG.debug(String.format("fixVoicemails(%d)", deadlineTs));
        long result = 0L;
        long interval = this.fileStorageService.getFixVoicemailsDE33043interval();
        if (interval <= 0L) {
            return -1L;
        } else {
            for (Long fr : getVoicemailTable().findIntervals(interval)) {
                result += fixVoicemails(deadlineTs, fr.longValue(), fr.longValue() + interval);
            }
            return result;
        }
    }


    /*
      fileNas %{
    */

    protected long correctFileNas() throws FinderException, NamingException, SQLException {
        LOG.debug(String.format("correctFileNas(%d)", getDomainId()));
        long result = 0L;
        long id = 0L;
        // id is reset to -1 before each page, so findAbandoned always gets -1. The loop repeats
        // while a page returns rows and relies on deleted rows no longer being returned.
        while (id > -1L) {
            id = -1L;
            for (FileNasValue v : getFileNasTable().findAbandoned(id, 10000)) {
                id = v.getId();
                result += getFileNasTable().delete(v.getId());
                LOG.debug("correctFileNas() delete " + v.getFilename());
            }
        }
        return result;
    }

    /**
     * Gathers candidate filenames per replicable type and records which domain NASes already hold
     * them, returning how many file_nas rows were inserted. The types are email uploads, custom
     * resources, user greetings, skill greetings, prompts and the domain certificate store.
     */
    protected long fillFileNas() throws FinderException, NamingException, SQLException {
        LOG.debug(String.format("fillFileNas(%d)", getDomainId()));

        long result = 0L;
        ArrayList<String> filenames = new ArrayList<>();

        PDEmailUploadedFileLocalHome pdEmailUploadedFileLocalHome = PDEmailUploadedFileUtil.getLocalHome(getTenantId());

        for (PDEmailUploadedFileLocal fl : pdEmailUploadedFileLocalHome.findAllByPartition(getTenantId())) {
            filenames.add(fl.getFilename());
        }
        result += fillFileNas(filenames, ReplicableFileType.EMAIL_UPLOADED_FILE);

        filenames = new ArrayList<>();
        CustomResourceLocalHome customResourceLocalHome = CustomResourceUtil.getLocalHome(getTenantId());
        for (CustomResourceValue cv : customResourceLocalHome.findValuesByDomainId(getDomainId())) {
            filenames.add(cv.getFilename());
        }
        result += fillFileNas(filenames, ReplicableFileType.CUSTOM_RESOURCE);

        filenames = new ArrayList<>();

        for (UserLocal ul : CustomerLocalHomes.getUserHome(getTenantId()).findByDomainId(getDomainId(), true)) {
            Long id = ul.getPrimaryKey();
            // Two greeting paths are checked per user, one flat and one under "D" + domain id.
            // Example: user 12 in domain 3 gives GREETING_PATH/12.wav and GREETING_PATH/D3/12.wav.
            filenames.add(AudioConstants.GREETING_PATH + File.separator + id + ".wav");
            filenames.add(AudioConstants.GREETING_PATH + File.separator + "D" + getDomainId() + File.separator + id + ".wav");
        }
        result += fillFileNas(filenames, ReplicableFileType.GREETING);

        filenames = new ArrayList<>();
        UserGroupLocalHome userGroupLocalHome = CustomerLocalHomes.getUserGroupHome(getTenantId());
        for (UserGroupValue u : userGroupLocalHome.findValuesByDomainId(getDomainId())) {
            // Each group is loaded again by primary key to read its greeting; a null greeting is
            // skipped later.
            filenames.add(userGroupLocalHome.findByPrimaryKey(u.getId()).getGreeting());
        }
        result += fillFileNas(filenames, ReplicableFileType.SKILL_GREETING);

        filenames = new ArrayList<>();
        for (PromptValue pv : PromptUtil.getLocalHome(getTenantId()).findValuesByDomainIdOrSystemPrompts(getDomainId())) {
            // Only prompts with a positive id are listed, each with any language variants.
            if (pv.getId() > 0L) {
                filenames.add(pv.getFilename());
                if (pv.getLanguagePrompts() != null) {
                    for (LanguagePromptValue lv : pv.getLanguagePrompts().values()) {
                        filenames.add(lv.getFilename());
                    }
                }
            }
        }
        result += fillFileNas(filenames, ReplicableFileType.PROMPT);

        filenames = new ArrayList<>();
        // Path is certs/<domain name>/trusted.jks.
        filenames.add("certs" + File.separatorChar + LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getName() + File.separatorChar + "trusted.jks");
        result += fillFileNas(filenames, ReplicableFileType.CERTIFICATE);

        return result;
    }

    /**
     * First collects a new row for each non-null filename on each domain NAS for the type's flag
     * that file_nas does not yet list and that holds the file. Then it inserts the rows, and
     * returns the count inserted.
     */
    private long fillFileNas(ArrayList<String> filenames, ReplicableFileType type) throws FinderException, NamingException, SQLException {
        long result = 0L;
        ArrayList<FileNasValue> fileNasValuesToInsert = new ArrayList<>();
        for (String filename : filenames) {
            if (filename == null) {
                continue;
            }
            ArrayList<Long> haveOn = new ArrayList<>();
            for (FileNasValue v : getFileNasTable().findByFilename(filename)) {
                haveOn.add(Long.valueOf(v.getNasId()));
            }
            for (Long nasId : getDomainNASIds(ReplicableFileTypeUtil.nasFlagByType(type))) {
                if (haveOn.contains(nasId)) {
                    continue;
                }
                // Stops at the first interface that reports the file; a missing file or a failed
                // connection tries the next interface.
                for (NasInterface remote : remotes(nasId)) {
                    // try-with-resources closes each probe connection, including when continue
                    // skips a missing file.
                    try (NasConnection nc = this.fileStorageService.getNasConnection(nasId, remote)) {
                        long size = 0L;
                        if ((size = nc.size(filename)) < 0L) {
                            continue;
                        }
                        // The file already exists, so its queued and transferred times are both
                        // set to the moment it was found.
                        long now = System.currentTimeMillis();
                        FileNasValue v = new FileNasValue();
                        v.setFilename(filename);
                        v.setNasId(nasId);
                        v.setQueuedTs(now);
                        v.setSize(size);
                        v.setTransferedTs(now);
                        v.setType(type.ordinal());
                        fileNasValuesToInsert.add(v);
                        break;
                    } catch (IOException | RuntimeException ioe) {
                        LOG.debug("IOException in fillFileNas() filename=" + filename + ", nasId=" + nasId + ", remote=" + remote, ioe);
                    }
                }
            }
        }
        // Checking again just before insert keeps repeated filenames, or rows added meanwhile,
        // from being inserted twice.
        for (FileNasValue v : fileNasValuesToInsert) {
            if (getFileNasTable().findByFilenameAndNas(v.getFilename(), v.getNasId()).isEmpty()) {
                getFileNasTable().insert(v);
                result++;
            }
        }
        return result;
    }

    /**
     * Sums the size field of the entries checkNas reports for this NAS, logging each one.
     */
    protected long checkFileNas(long nasId) throws FinderException, NamingException, SQLException {
        String logPrefix = String.format("checkFileNas(%d, %d)", getDomainId(), nasId);
        LOG.debug(logPrefix + " entering");
        long result = 0L;
        for (FileNasValue v : checkFileNas(this.fileStorageService.getNASValue(Long.valueOf(nasId)))) {
            LOG.debug(logPrefix + " " + v);
            result += v.getSize();
        }
        return result;
    }

    /**
     * Builds the type list from the NAS flags: a prompt-capable NAS adds five types and a
     * resource-capable NAS adds CUSTOM_RESOURCE, so one with both flags passes 6 ordinals and one
     * with neither passes an empty array. The buffer is sized to the enum, and copyOf trims it to
     * the entries used.
     */
    private Collection<FileNasValue> checkFileNas(NASValue nasValue) throws FinderException, NamingException, SQLException {
        int size = 0;
        int[] types = new int[ReplicableFileType.values().length];
        if (FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_PROMPTS)) {
            types[size++] = ReplicableFileType.UNKNOWN.ordinal();
            types[size++] = ReplicableFileType.GREETING.ordinal();
            types[size++] = ReplicableFileType.PROMPT.ordinal();
            types[size++] = ReplicableFileType.EMAIL_UPLOADED_FILE.ordinal();
            types[size++] = ReplicableFileType.CERTIFICATE.ordinal();
        }
        if (FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_RESOURCES)) {
            types[size++] = ReplicableFileType.CUSTOM_RESOURCE.ordinal();
        }
        return getFileNasTable().checkNas(nasValue.getId(), Arrays.copyOf(types, size));
    }

    /**
     * Copies each item checkNas reports to nasId, reading from the item's own NAS first, and
     * records a file_nas row per copy. It returns the total size of the items still left, so 0
     * means nothing remains. An IOException from any copy propagates and ends the run.
     */
    protected long fixFileNas(long nasId, long timeout) throws FinderException, NamingException, SQLException, IOException {
        long result = -1L;
        String logPrefix = String.format("fixFileNas(%d, %d)", getDomainId(), timeout);
        LOG.debug(logPrefix + " entering");
        long initTs = System.currentTimeMillis();
        long deadline = initTs + timeout;
        Collection<FileNasValue> todo = checkFileNas(this.fileStorageService.getNASValue(Long.valueOf(nasId)));
        Iterator<FileNasValue> it = todo.iterator();
        // The deadline is only checked before each item, so a copy already running finishes.
        // Example: timeout 60000 stops starting new copies 60 seconds after entry.
        while (it.hasNext() && System.currentTimeMillis() < deadline) {
            FileNasValue item = it.next();
            long transferStartedTs = System.currentTimeMillis();
            long size = -1L;
            StringBuilder message = new StringBuilder();
            // The source is opened before the target, and both are closed by try-with-resources
            // before the row is written.
            try (InputStream input = getFileInputStream(item.getFilename(), item.getNasId(), ReplicableFileTypeUtil.nasFlagByTypeId(item.getType()), initTs, logPrefix, message); OutputStream output = getFileStorageOutputStream(Long.valueOf(nasId), item.getFilename(), initTs, logPrefix, message)) {
                size = IOUtils.copyLarge(input, output);
            }
            long transferedTs = System.currentTimeMillis();
            FileNasValue v = new FileNasValue();
            v.setSize(size);
            v.setFilename(item.getFilename());
            v.setNasId(nasId);
            v.setQueuedTs(initTs);
            v.setTransferElapsedMs(transferedTs - transferStartedTs);
            v.setTransferedTs(transferedTs);
            v.setType(item.getType());
            getFileNasTable().insert(v);
            // Removing finished items leaves only the unfinished ones for the size total below.
            it.remove();
        }
        result = 0L;
        for (FileNasValue v : todo) {
            LOG.debug(logPrefix + " todo " + v);
            result += v.getSize();
        }
        return result;
    }

    /*
      toNas %{
    */

    protected Collection<Long> getExplicitFileReplications(long fromNasId, int typeNasFlag) throws FinderException {
        HashSet<Long> result = new HashSet<>();
        if (!isExplicitFileReplications()) {
            return result;
        }
        for (ReplicationData rd : getFileReplicationsData()) {
            LOG.debug("rd from " + rd.getSrcNASID() + " to " + rd.getDstNASID() + " enabled " + rd.isEnabled());
            if (rd.isEnabled() && rd.getSrcNASID() == fromNasId) {
                NASValue nasValue = this.fileStorageService.getNASValue(Long.valueOf(rd.getDstNASID()));
                if (nasValue != null && FlagsUtil.isSet(nasValue.getFlags(), typeNasFlag)) {
                    result.add(Long.valueOf(rd.getDstNASID()));
                }
            }
        }
        LOG.debug("rd result = " + result);
        return result;
    }

    /**
     * Appends "[prefix]:msg", separated from earlier entries by ", ", and does nothing for a null
     * builder. Example: "[NAS#4]:gone" followed by "[file_nas]:err" gives "[NAS#4]:gone,
     * [file_nas]:err".
     */
    private StringBuilder warn(StringBuilder message, String prefix, String msg) {
        if (message == null) {
            return null;
        }
        if (message.length() > 0) {
            message.append(", ");
        }
        return message.append("[").append(prefix).append("]:").append(msg);
    }

    /**
     * Strictly later than lastSyncTs + TTL_MS. Example: lastSyncTs 1,000,000 expires once the
     * clock passes 1,333,000.
     */
    protected boolean isExpired() {
        return System.currentTimeMillis() > this.lastSyncTs + TTL_MS;
    }

    /**
     * Resets only when the TTL has run out.
     */
    protected FileStorageManager sync() {
        return sync(false);
    }

    /**
     * When update is true or the TTL has run out, drops the listed caches so the next getter
     * reloads them, and restarts the TTL. It returns this so the call can be chained.
     */
    public FileStorageManager sync(boolean update) {
        if (update || isExpired()) {
            this.tenantId = null;
            this.dbInfo = null;
            this.fileNasTable = null;
            this.fileReplicationQueueTable = null;
            this.recordingTable = null;
            this.recordingReplicationQueue = null;
            this.multiChannelAttachmentsTableImpl = null;
            this.multiChannelTranscriptsExportTableImpl = null;
            this.voicemailTable = null;
            this.recNasIds = null;
            this.domainDatacenterIds = null;

            // The maps are final, so they are emptied rather than replaced.
            this.domainNASIds.clear();
            this.localNASIds.clear();
            this.domainFlags = null;
            this.keepRecordingsInRegion = null;
            this.fileReplicationsData = null;
            this.vfeClusterRegionIds = null;
            this.domainNasAddl = null;
            this.domainNasAddlForRecordingIds = null;
            this.passThruNasIds = null;
            this.lastSyncTs = Long.valueOf(System.currentTimeMillis());
        }
        return this;
    }

}
