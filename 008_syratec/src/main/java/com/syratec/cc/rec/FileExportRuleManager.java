/*
 * Holds the file-export state of one tenant and domain. It loads domain data on first use and
 * caches it in fields: DB info, queue and recording tables, path pattern, enabled rules, FTP
 * destinations, the pause flag and the time zone. sync and the after-update methods drop these
 * caches so the next call reloads them. It also buffers recording values per call session in a
 * Guava multimap guarded by its own monitor: put adds to it only while some rule is enabled,
 * removeAll hands out one session's recordings, and a periodic sweep evicts entries older than the
 * maximum call duration and passes them to the files-exchange service. Configuration writes run in
 * one joinable transaction, and remote failures of the files-exchange service are logged, not
 * thrown.
 */
package com.syratec.cc.rec;

import javax.ejb.RemoveException;
import javax.ejb.CreateException;
import com.syratec.util.DiffCollection;
import com.syratec.inf.interfaces.FileExportConfigurationValue;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.Transaction;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.FileExportRuleLocalHome;
import com.syratec.cc.interfaces.FTPDestinationLocalHome;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.interfaces.FileExportRuleValue;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;
import com.google.common.collect.LinkedListMultimap;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.FinderException;
import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

public class FileExportRuleManager {

    private static final Logger LOG = Logger.getLogger(FileExportRuleManager.class);

    private final Long tenantId;
    private final Long domainId;

    public static final String RECORDING_VALUE_BY_SESSION_CLEANUP_INTERVAL_PROPERTY = "com.syratec.cc.rec.FileExportRuleManager.recordingValueBySessionCleanupInterval";
    public static final long RECORDING_VALUE_BY_SESSION_CLEANUP_INTERVAL_DEFAULT = 60 * 60 * 1000L; // 1h

    /**
     * Null means not read yet; it is filled from the system property on first use and reset by
     * sync.
     */
    private volatile Long recordingValueBySessionCleanupInterval = null;
    /**
     * Time of the last sweep; starting at 0 makes the first put after start-up run a sweep.
     */
    private volatile long recordingValueBySessionCleanupTs = 0;

    /**
     * Maps a call session key to its recordings in insertion order; every access locks this
     * instance.
     */
    private final LinkedListMultimap<Long, RecordingValue> recordingValueBySession;

    private List<FileExportRuleHolder> enabledRules = null;

    private DBInfo dbInfo = null;
    private FileExportQueueTableImpl fileExportQueueTableImpl = null;
    private RecordingTable recordingTable = null;
    private volatile RecordingPathPattern recordingPathPattern = null;
    private final CCObjectsCache objectCache;
    private String domainName = null;
    private volatile AtomicBoolean ftpUploadPaused = null;
    /**
     * Replaced by a new map instead of cleared, so a reader that already holds the old map keeps
     * locking and filling that one.
     */
    private volatile HashMap<Long, FTPDestinationValue> ftpDestinationValues = new HashMap<>();
    private volatile TimeZone defaultTimeZone = null;

    public FileExportRuleManager(Long tenantId, Long domainId, CCObjectsCache objectCache) {
        this.tenantId = tenantId;
        this.domainId = domainId;
        this.recordingValueBySession = LinkedListMultimap.create();
        this.objectCache = objectCache;
    }

    protected Long getDomainId() {
        return domainId;
    }

    protected Long getTenantId() {
        return tenantId;
    }

    /**
     * The lazy getters below copy the field into a local, load on null and store the result; the
     * local keeps the returned value stable even if sync nulls the field meanwhile.
     */
    protected DBInfo getDBInfo() throws FinderException {
        DBInfo cachedDbInfo = dbInfo;
        if (cachedDbInfo == null) {
            cachedDbInfo = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition().getCustomerInfo().getDBInfo();
            dbInfo = cachedDbInfo;
        }
        return cachedDbInfo;
    }

    protected FileExportQueueTableImpl getFileExportQueueTable() throws FinderException {
        FileExportQueueTableImpl fileExportQueueTable = fileExportQueueTableImpl;
        if (fileExportQueueTable == null) {
            fileExportQueueTable = new FileExportQueueTableImpl(tenantId, getDBInfo());
            fileExportQueueTableImpl = fileExportQueueTable;
        }
        return fileExportQueueTable;
    }

    protected void setFileExportQueueTable(FileExportQueueTableImpl fileExportQueueTableImpl) {
        this.fileExportQueueTableImpl = fileExportQueueTableImpl;
    }

    protected FilesExchange getFilesExchangeService() {
        return FTNotification.getFilesExchange(domainId, FileExportRuleProcessor.class.getName());
    }

    /**
     * On an XML config error the exception is logged and null is returned without caching, so the
     * next call tries the lookup again.
     */
    protected RecordingPathPattern getRecordingPathPattern() throws FinderException {
        RecordingPathPattern pathPattern = recordingPathPattern;
        if (pathPattern == null) {
            try {
                pathPattern = CustomerLocalHomes.getDomainSettingsHome(tenantId).findByDomainId(domainId).getRecordingPathPatten();
                recordingPathPattern = pathPattern;
            } catch (XMLConfig.XMLConfigException | CustomizablePathXMLConfig.UnknownXMLElementException e) {
                LOG.error("Exception in getRecordingPathPattern() for domain " + domainId, e);
            }
        }
        return pathPattern;
    }

    protected void setRecordingPathPattern(RecordingPathPattern recordingPathPattern) {
        this.recordingPathPattern = recordingPathPattern;
    }

    protected RecordingTable getRecordingTable() throws FinderException {
        RecordingTable table = recordingTable;
        if (table == null) {
            table = new RecordingTableImpl(tenantId, getDBInfo());
            recordingTable = table;
        }
        return table;
    }

    protected void setRecordingTable(RecordingTable recordingTable) {
        this.recordingTable = recordingTable;
    }

    protected List<FileExportRuleValue> findRules() {
        return CustomerLocalHomes.getFileExportRuleLocalHome(tenantId).findValuesByDomainId(domainId);
    }

    protected List<FileExportPatternValue> findPatternByRule(Long ruleId) {
        return CustomerLocalHomes.getFileExportPatternLocalHome(tenantId).findValuesByRuleId(ruleId);
    }

    /**
     * A JAXBException is logged and treated like an unusable rule, so one bad rule does not stop
     * the others from loading.
     */
    private FileExportRuleHolder checkRuleEnabled(FileExportRuleValue rule, List<FileExportPatternValue> patterns) {
        FileExportRuleHolder fileExportRuleHolder = null;
        try {
            fileExportRuleHolder = FileExportRuleHolderUtil.getFileExportRuleHolder(rule, patterns, objectCache.getCRMFields(), objectCache.getCavs());
        } catch (JAXBException e) {
            LOG.error("JAXBException for FileExportRuleValue = " + rule, e);
        }
        if (fileExportRuleHolder == null) {
            return null;
        }
        // bit 1: rule enabled
        if (FlagsUtil.isNotSet(fileExportRuleHolder.getFlags(), 1)) {
            return null;
        }
        return fileExportRuleHolder;
    }

    /**
     * Built once from the rules of the domain, with one pattern lookup per rule, and cached until
     * afterFileExportRulesUpdate or sync clears it. An empty result is cached too, so put keeps
     * ignoring recordings until that reset.
     */
    protected List<FileExportRuleHolder> getEnabledRules() {
        List<FileExportRuleHolder> rules = enabledRules;
        if (rules == null) {
            FileExportRuleHolder fileExportRuleHolder = null;
            rules = new ArrayList<>();
            for (FileExportRuleValue rule : findRules()) {
                fileExportRuleHolder = checkRuleEnabled(rule, findPatternByRule(rule.getId()));
                if (fileExportRuleHolder != null) {
                    rules.add(fileExportRuleHolder);
                    LOG.debug("getEnabledRules() loaded rule = " + rule);
                } else {
                    LOG.debug("getEnabledRules() ignore rule = " + rule);
                }
            }
            enabledRules = rules;
        }
        return rules;
    }

    protected void setEnabledRules(List<FileExportRuleHolder> enabledRules) {
        this.enabledRules = enabledRules;
    }

    protected String getDomainName() throws FinderException {
        String name = domainName;
        if (name == null) {
            name = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getName();
            domainName = name;
        }
        return name;
    }

    /**
     * The FTP destinations and the file export rules of the domain, without pending changes.
     */
    public FileExportConfigurationValue getFileExportConfiguration() {
        DiffCollection<FTPDestinationValue> destinations = new DiffCollection<>();
        destinations.set(CustomerLocalHomes.getFTPDestinationLocalHome(tenantId).findValuesByDomainId(domainId));
        // set followed by clearDiff gives collections with no pending added, updated or removed
        // entries; the caller's later edits form the diff that setFileExportConfiguration stores.
        destinations.clearDiff();
        DiffCollection<FileExportRuleValue> rules = new DiffCollection<>();
        rules.set(findRules());
        rules.clearDiff();
        return new FileExportConfigurationValue(destinations, rules);
    }

    /**
     * Stores the changes of the configuration in one transaction: new and changed destinations
     * first (the rules refer to them), then the rules, and the removed destinations last, once no
     * stored rule refers to them any more. The caches of the rules and destinations are reset
     * afterwards.
     */
    public void setFileExportConfiguration(FileExportConfigurationValue cfg, RoledId roledId)
            throws CreateException, FinderException, RemoveException {
        LOG.info("setFileExportConfiguration domainId=" + domainId + " by " + roledId);
        DiffCollection<FTPDestinationValue> destinations = cfg.getDestinations();
        DiffCollection<FileExportRuleValue> rules = cfg.getRules();
        FTPDestinationLocalHome destinationHome = CustomerLocalHomes.getFTPDestinationLocalHome(tenantId);
        FileExportRuleLocalHome ruleHome = CustomerLocalHomes.getFileExportRuleLocalHome(tenantId);
        // tx.end runs in the finally block, so the transaction is ended even when a create, find
        // or remove throws before commit.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            if (destinations != null) {
                for (FTPDestinationValue destination : destinations.getAdded()) {
                    destinationHome.create(domainId, destination);
                }
                for (FTPDestinationValue destination : destinations.getUpdated()) {
                    destinationHome.findByIdDomainId(destination.getId(), domainId).setFTPDestinationValue(destination);
                }
            }
            if (rules != null) {
                // Removed rules go first, before any rule is created or updated.
                for (FileExportRuleValue rule : rules.getRemoved()) {
                    ruleHome.findByIdDomainId(rule.getId(), domainId).remove();
                }
                for (FileExportRuleValue rule : rules.getAdded()) {
                    ruleHome.create(domainId, rule);
                }
                for (FileExportRuleValue rule : rules.getUpdated()) {
                    ruleHome.findByIdDomainId(rule.getId(), domainId).setFileExportRuleValue(rule);
                }
            }
            if (destinations != null) {
                for (FTPDestinationValue destination : destinations.getRemoved()) {
                    destinationHome.findByIdDomainId(destination.getId(), domainId).remove();
                }
            }
            tx.commit();
        } finally {
            tx.end();
        }
        // The caches are reset only when the transaction code returns normally; an exception
        // leaves the old caches in place.
        afterFileExportRulesUpdate();
        afterFtpDestinationsUpdate();
    }

    public void afterFileExportRulesUpdate() {
        enabledRules = null;
    }

    public void afterFtpDestinationsUpdate() {
        // The new map drops every cached destination; the files-exchange service is then notified,
        // and a null service skips only that notification.
        ftpDestinationValues = new HashMap<>();
        final FilesExchange filesExchange = getFilesExchangeService();
        if (filesExchange == null) {
            return;
        }
        try {
            filesExchange.afterFtpDestinationsUpdate(domainId);
        } catch (RemoteException re) {
            LOG.error("RemoteException in afterFtpDestinationsUpdate() domainId = "+domainId, re);
        }

    }

    public void syncRecordingPathPattern() {
        recordingPathPattern = null;
    }

    /**
     * Resets every lazily loaded cache except dbInfo; the buffered recordings and the last sweep
     * time are kept.
     */
    public void sync() {
        domainName = null;
        enabledRules = null;
        fileExportQueueTableImpl = null;
        recordingTable = null;
        recordingPathPattern = null;
        ftpUploadPaused = null;
        ftpDestinationValues = new HashMap<>();
        defaultTimeZone = null;
        recordingValueBySessionCleanupInterval = null;
    }

    protected void setRecordingValueBySessionCleanupInterval(long interval) {
        recordingValueBySessionCleanupInterval = interval;
    }

    /**
     * Long.getLong reads the system property and falls back to one hour when it is absent or not a
     * number; the value is cached until sync.
     */
    protected long getRecordingValueBySessionCleanupInterval() {
        Long interval = recordingValueBySessionCleanupInterval;
        if (interval == null) {
            interval = Long.getLong(RECORDING_VALUE_BY_SESSION_CLEANUP_INTERVAL_PROPERTY, RECORDING_VALUE_BY_SESSION_CLEANUP_INTERVAL_DEFAULT);
            recordingValueBySessionCleanupInterval = interval;
        }
        return interval;
    }

    /**
     * While no rule is enabled nothing is buffered and no sweep runs.
     */
    protected void put(RecordingValue recording) {
        if (getEnabledRules().isEmpty()) {
            return;
        }
        synchronized (recordingValueBySession) {
            recordingValueBySession.put(recording.getCallSessionFk(), recording);
        }
        long interval = getRecordingValueBySessionCleanupInterval();
        // A negative interval turns the periodic sweep off.
        if (interval < 0) {
            return;
        }
        // schedule recording value by session validity check
        long ts = System.currentTimeMillis();
        // Example: with the one-hour default and a last sweep at 1,000,000 ms, a put at 4,600,001
        // ms runs a sweep and stores that time, while a put at 4,600,000 ms does not.
        if (recordingValueBySessionCleanupTs + interval < ts) { // interval elapsed
            recordingValueBySessionCleanupTs = ts;
            recordingValueBySessionCleanup(ts, CallManagerImpl.MAX_MINUTES_CALL_DURATION * 60000L);
        }
    }

    /**
     * Takes the session's recordings out of the buffer in insertion order; for an unknown session
     * the Guava multimap returns an empty list.
     */
    protected List<RecordingValue> removeAll(Long sessionId) {
        List<RecordingValue> list;
        synchronized (recordingValueBySession) {
            list = recordingValueBySession.removeAll(sessionId);
        }
        return list;
    }

    /**
     * Entries are collected and removed while the buffer is locked, but the export calls run after
     * the lock is released. Example: with maxCallDurationMs of 7,200,000, a recording created at 0
     * is evicted by a sweep at 7,200,001 ms and kept by one at 7,200,000 ms.
     */
    public void recordingValueBySessionCleanup(long ts, long maxCallDurationMs) {
        ArrayList<RecordingValue> rr = new ArrayList<>();
        synchronized (recordingValueBySession) {
            final Iterator<RecordingValue> it = recordingValueBySession.values().iterator();
            while (it.hasNext()) {
                RecordingValue r = it.next();
                if (r.getCreated() + maxCallDurationMs < ts) {
                    rr.add(r);
                    it.remove();
                }
            }
        }
        if (rr.isEmpty()) {
            LOG.debug("recordingValueBySessionCleanup() ok");
        } else {
            LOG.debug("recordingValueBySessionCleanup() "+rr);
            final FilesExchange filesExchange = getFilesExchangeService();
            // With no files-exchange service the evicted recordings are dropped from the buffer
            // without being exported.
            if (filesExchange != null) {
                for (RecordingValue r : rr) {
                    try {
                        filesExchange.enhancedExport(domainId, r.getId());
                    } catch (Exception e) {
                        // notice: this exception will not break processing for remaining recordingg items
                        LOG.warn("Exception in enhancedExport("+domainId+", "+r.getId()+") ", e);
                    }
                }
            }
        }
    }

    protected boolean getFtpUploadPaused() throws FinderException {
        // Paused means a stored pause timestamp greater than 0; setFtpUploadPaused writes the
        // current time to pause and 0 to resume.
        return CustomerLocalHomes.getCustomerSettingsHome(tenantId).findByDomainId(domainId).getFtpUploadPausedTs() > 0;
    }

    public boolean isFtpUploadPaused() throws FinderException {
        // The flag is read from the settings once and then served from memory until sync sets the
        // field to null.
        AtomicBoolean pausedFlag = ftpUploadPaused;
        if (pausedFlag == null) {
            pausedFlag = new AtomicBoolean(getFtpUploadPaused());
            ftpUploadPaused = pausedFlag;
        }
        return pausedFlag.get();
    }

    /**
     * Updates the existing AtomicBoolean in place when there is one, so the cached object stays
     * the same.
     */
    protected void setFtpUploadPausedCache(boolean paused) {
        AtomicBoolean pausedFlag = ftpUploadPaused;
        if (pausedFlag == null) {
            pausedFlag = new  AtomicBoolean(paused);
            ftpUploadPaused = pausedFlag;
        } else {
            pausedFlag.set(paused);
        }
    }

    public void setFtpUploadPaused(boolean paused) throws FinderException {
        // save in memory
        setFtpUploadPausedCache(paused);
        // save in DB
        CustomerLocalHomes.getCustomerSettingsHome(tenantId).findByDomainId(domainId).setFtpUploadPausedTs(paused ? System.currentTimeMillis() : 0);
        // notification
        final FilesExchange filesExchange = getFilesExchangeService();
        if (filesExchange == null) {
            return;
        }
        try {
            filesExchange.setFtpUploadPaused(domainId, paused);
        } catch (RemoteException re) {
            LOG.error("RemoteException in setFtpUploadPaused() domainId = "+domainId, re);
        }
    }

    public void setDeleteRecordingsOnFTPUpload(boolean delete) {
        final FilesExchange filesExchange = getFilesExchangeService();
        if (filesExchange == null) {
            return;
        }
        try {
            filesExchange.setDeleteRecordingsOnFTPUpload(domainId, delete);
        } catch (RemoteException re) {
            LOG.error("RemoteException in setDeleteRecordingsOnFTPUpload() domainId = "+domainId, re);
        }
    }

    /**
     * The lock is held only for the map access, not during the lookup, so two threads may both
     * load the same id; the later put wins.
     */
    protected FTPDestinationValue getFTPDestinationValue(Long id) throws FinderException {
        FTPDestinationValue value = null;
        // The map reference is copied once, so the lookup and the put use the same map even if it
        // is replaced meanwhile.
        HashMap<Long, FTPDestinationValue> values = ftpDestinationValues;
        synchronized (values) {
            value = values.get(id);
        }
        if (value == null) {
            value = CustomerLocalHomes.getFTPDestinationLocalHome(tenantId).findByIdDomainId(id, domainId).getFTPDestinationValue();
            synchronized (values) {
                values.put(id, value);
            }
        }
        return value;
    }

    protected void setFTPDestinationValue(Long id, FTPDestinationValue value) {
        HashMap<Long, FTPDestinationValue> values = ftpDestinationValues;
        synchronized (values) {
            values.put(id, value);
        }
    }

    /**
     * A broken domain config is logged and replaced by the default time zone, and that default is
     * cached like a loaded value.
     */
    protected TimeZone getDefaultTimeZone() throws FinderException {
        TimeZone zone = defaultTimeZone;
        if (zone == null) {
            try {
                zone = LocalHomes.getDomainHome(false).findById(domainId).getDomainConfig().getDefaultTimeZone();
            } catch (XMLConfig.XMLConfigException e) {
                LOG.warn("XMLConfigException in getDefaultTimeZone() domainId = "+domainId, e);
                zone = DomainConfig.DEF_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE;
            }
            defaultTimeZone = zone;
        }
        return zone;
    }

    protected void setDefaultTimeZone(TimeZone timeZone) {
        defaultTimeZone = timeZone;
    }
}
