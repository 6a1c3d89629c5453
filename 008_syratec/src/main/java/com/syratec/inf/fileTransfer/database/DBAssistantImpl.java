/*
 * Serves the file-transfer code's database lookups: domains, campaigns, customers, partitions,
 * users, dispositions, skills, recordings and FTP hosts. Each DB access first takes a slot from a
 * per-operation-type counter through getResource and gives it back through releaseResource, so
 * concurrent callers of one kind are capped and the rest wait up to a timeout. Built domains and
 * campaigns sit in maps guarded by one read-write lock and are all dropped when a shared deadline
 * passes. Partition and domain ids are cached both ways in two maps that the deadline never
 * clears. The HA status bean, if it could be created, picks the domain host and uploader for the
 * current data center.
 */
package com.syratec.inf.fileTransfer.database;

import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.PDCampaignLightValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.FileRequestTable;
import com.syratec.datamodel.impl.FileRequestTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptsExportXMLConfig;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.syratec.util.ResourceCounter;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;

import org.jboss.logging.Logger;

public class DBAssistantImpl implements DBAssistant {

    private static Logger log = Logger.getLogger(DBAssistantImpl.class);
    /**
     * Time in epoch millis after which the next cache check clears the domain and campaign caches;
     * starting at 0 makes the first check clear the still-empty maps and set the first deadline.
     */
    private long cacheDeadLine = 0; 

    /**
     * Cache lifetime in milliseconds; the default 1 * 60 * 60 * 1000 gives 3,600,000 ms, one hour.
     */
    public final static long CacheLifePeriod =
            Long.getLong("com.syratec.fileTransfer.db.cachePeriod", 1 * 60 * 60 * 1000);
    
    /**
     * Total DB slots shared evenly by the operation types that have no limit of their own; see the
     * static block that builds the resources.
     */
    public static final int dbConnections = PropUtil.getSystemPropertyInt(
            "com.syratec.fileTransfer.db.connections", 20, log);
    
    /**
     * The number of domains checking simultaneously
     */
    public static final int simultaneousDomainsStart = PropUtil.getSystemPropertyInt(
            "com.syratec.fileTransfer.db.simultaneousStartingDomains", 40, log);
    
    /**
     * Maximal wait time for database connection  
     */
    public static final int maxWaitForConnection = PropUtil.getSystemPropertyInt(
            "com.syratec.fileTransfer.db.maxWaitForConnection",
            30 * 60 * 1000 /* 30 minutes */, log);
    
    /**
     * A wait in getResource at least this long (default 180,000 ms) is logged at info level even
     * when debug logging is off.
     */
    public static final int thresholdWarnWaitingForConnection = PropUtil.getSystemPropertyInt(
            "com.syratec.fileTransfer.db.thresholdWarnWaitingForConnection",
            3 * 60 * 1000 /* 3 minutes */, log);

    /**
     * Slot limit for SELECT_REPLICATION_TASKS, set apart from the shared dbConnections split.
     */
    public static final int simultaneousReplicationRequests = PropUtil.getSystemPropertyInt(
            "com.syratec.fileTransfer.db.bdc.simultaneousRequests", 20, log);
    
    /**
     * Partition-to-domain mapping, kept in step with partitionIdByDomainId: every method that
     * learns a pair writes both maps, and neither cache invalidation touches them.
     */
    private  Map<Long, Long> domainIdByPartitionId =
            Collections.synchronizedMap(new HashMap<Long, Long>());
    private  Map<Long, Long> partitionIdByDomainId =
            Collections.synchronizedMap(new HashMap<Long, Long>());

    /**
     * Guards domainById and campaignById together, so a full clear or a per-domain purge cannot
     * interleave with a lookup; the maps are also synchronized on their own.
     */
    private ReadWriteLock domainAndCampaignLock = new ReentrantReadWriteLock();
    private  Map<Long, FTDomain> domainById =
            Collections.synchronizedMap(new HashMap<Long, FTDomain>());
    /**
     * Campaigns keyed by the pair (domainId, campaignId), so equal campaign ids in different
     * domains stay apart.
     */
    private  Map<Pair<Long, Long>, FTCampaign> campaignById =
            Collections.synchronizedMap(new HashMap<Pair<Long, Long>, FTCampaign>());

    /**
     * Stays null if the bean cannot be created; the data-center host methods then fall back to the
     * domain's own host and FTP master.
     */
    private static HAStatusLocal haStatus = null; 
    
    static {
        try {
            haStatus = LocalHomes.getHAStatusHome().create();
        } catch (Throwable e) {
            log.error("failed to initialize HAStatus bean", e);
        }
    }
    
    /*
     *  this statement must BE SURE WE INITIALIZE HashMap AND ReentrantLock-es
     */
    private static EnumMap<OperationType, Resource> resources = new EnumMap<OperationType, DBAssistantImpl.Resource>(OperationType.class); 
    static {
        // Divides the connections over all types but the two with their own limits: with six types
        // and the default 20 connections, 20 / (6 - 2) = 5 slots each; the floor of 1 keeps a
        // small setting from giving zero.
        int countPerOne = dbConnections / (OperationType.values().length - 2);
        if (countPerOne < 1) countPerOne = 1;
        
        for (OperationType type : OperationType.values()) {
            // Each type has its own lock and condition, so waiters on one operation type are never
            // woken by releases of another.
            Lock lock = new ReentrantLock();
            final Resource res = new Resource(
                    new ResourceCounter(type.name()), 
                    lock, 
                    lock.newCondition());
            if (type == OperationType.SELECT_DOMAIN_CONFIGURE_INFO) {
                res.rc.setMax(simultaneousDomainsStart);
            } else if (type == OperationType.SELECT_REPLICATION_TASKS) {
                res.rc.setMax(simultaneousReplicationRequests);
            } else {
                res.rc.setMax(countPerOne);
            }
            resources.put(type, res);
        }
    }
    
    /**
     * Called while debugCampaign below already holds the read lock; the read lock is reentrant, so
     * taking it again here does not block.
     */
    private void debugCampaign(
            StringBuilder sb, Pair<Long, Long> key, String prefix) {
        domainAndCampaignLock.readLock().lock();
        try {
            FTCampaign campaign = campaignById.get(key);
            sb.append(prefix + 
                    key.toString() + ": " + (campaign != null ? campaign.name : "<null>") + "\n");
        } finally {
            domainAndCampaignLock.readLock().unlock();
        }
    }

    /**
     * Dumps every cached campaign key with its name, then the entry for the requested pair, or
     * "<null>" if it is not cached, all under one read lock so the listing is consistent.
     */
    public void debugCampaign(StringBuilder sb, Long domainId, Long campaignId) {
        domainAndCampaignLock.readLock().lock();
        try {
            sb.append("domainId=" + domainId + ", campaignId=" + campaignId + "\n");
            for (Pair<Long, Long> key : campaignById.keySet()) {
                debugCampaign(sb, key, "  ");
            }
            debugCampaign(sb, new Pair<Long, Long>(domainId, campaignId), "\ncampaign");
        } finally {
            domainAndCampaignLock.readLock().unlock();
        }
    }

    @Override
    public RecordingValue getRecordingById(
            CustomerInfo custInfo, Long recordingId) throws DatabaseException {
        // Taken before the try so that a timeout in getResource throws without releasing a slot
        // that was never granted; the other DB methods follow the same pattern.
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            return custInfo.getRecordingTable().findById(recordingId);
        } catch (Exception e) {
            throw new DatabaseException("can't find PDRecording by Id=" + recordingId, e);
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
    }

    @Override
    public String getUsernameById(Long userId) throws DatabaseException {
        if (userId == null) {
            return null;
        }
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            return LocalHomes.getUserMainHome(false).findByPrimaryKey(userId).getName();
        } catch (Exception e) {
            throw new DatabaseException("can't find User by Id=" + userId, e);
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
    }
    
    @Override
    public String getDispositionnameById(
            CustomerInfo customerInfo, Long dispositionId) throws DatabaseException {
        // A null disposition id is looked up as id 0 rather than rejected.
        if (dispositionId == null) {
            dispositionId = 0L;
        }
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            return PDDispositionUtil.getLocalHome(customerInfo.getPartitionId()).findById(
                    customerInfo.getPartitionId(), dispositionId).getName();
        } catch (Exception e) {
            // For a positive id a failed partition-scoped lookup is final; for id 0 (including
            // null input) it retries by primary key and only fails if that lookup fails too.
            if (dispositionId > 0) {
                throw new DatabaseException("can't find Disposition by Id=" + dispositionId, e);
            } else {
                try {
                    return PDDispositionUtil.getLocalHome(customerInfo.getPartitionId()).findByPrimaryKey(dispositionId).getName();
                } catch (Exception e1) {
                    throw new DatabaseException("can't find Disposition by Id=" + dispositionId, e1);
                }
            }
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
    }
    

    @Override
    public String getSkillnameById(CustomerInfo customerInfo, Long skillId) throws DatabaseException {
        if (skillId == null) {
            return null;
        }
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            return CustomerLocalHomes.getUserGroupHome(customerInfo.getPartitionId())
                    .findById(customerInfo.getDomainId(), skillId).getName();
        } catch (Exception e) {
            throw new DatabaseException("can't find Skill by Id=" + skillId, e);
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
    }


    /**
     * Resolves a partition to its domain and records the pair in both id maps; returns null when
     * the partition finder returns null, and the slot is released before the maps are written.
     */
    private DomainLocal getDomainLocalByPartitionDB(Long partitionId) throws DatabaseException {
        PartitionLocal pl;
        DomainLocal dl;
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            try {
                pl = LocalHomes.getPartitionHome(false).findById(partitionId);
            } catch (Exception e) {
                throw new DatabaseException("can't find Partition by Id=" + partitionId, e);
            }
            // A null partition returns here, inside the try, so the finally still releases the
            // slot.
            if (pl == null) {
                return null;
            }
            try {
                dl = pl.getDomain();
            } catch (Exception e) {
                throw new DatabaseException("can't find domains for partition " + pl, e);
            }
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }

        domainIdByPartitionId.put(partitionId, dl.getId());
        partitionIdByDomainId.put(dl.getId(), partitionId);
        return dl;
    }
    
    @Override
    public DomainLocal getDomainLocalDB(Long domainId) throws DatabaseException {
        DomainLocal dl;
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            dl = LocalHomes.getDomainHome(false).findById(domainId);
        } catch (Exception e) {
            throw new DatabaseException("can't find DomainLocal by Id=" + domainId, e);
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
        return dl;
    }

    /**
     * Builds an FTDomainImpl from the domain entity: customer info, FTP hosts, schedule,
     * credentials, delete-on-upload and FTP customization data, plus a deferred campaign loader. A
     * failure while reading settings is only logged and the domain is still built with empty
     * credentials, so one bad settings row does not block the domain.
     */
    private FTDomain getDomainDB(final DomainLocal dl) throws DatabaseException {
        CustomerInfo custInfo;
        
        try {
            custInfo = dl.getCustomerInfo();
        } catch (FinderException e) {
            throw new DatabaseException("Unable to get customer info", e);
        }

        // Campaign loading is packaged as an evaluator and handed to FTDomainImpl instead of
        // running here; each campaign goes through getCampaign and so through the campaign cache.
        FTDomain.Evaluator<FTCampaign[], CustomerInfo> campaignsEvaluator = 
            new FTDomain.Evaluator<FTCampaign[], CustomerInfo>() {
            @Override
            public FTCampaign[] evaluate(CustomerInfo custInfo) {
                if (log.isDebugEnabled()) {
                    log.debug("going load campaigns for domain " + custInfo.getDomainName() + 
                            ", domainId#" + custInfo.getDomainId());
                }
                Collection<PDCampaignLightValue> campaignsLV;
                campaignsLV = PDCampaignUtil.getLocalHome(custInfo.getPartitionId()).findLightValuesByDomainId(custInfo.getDomainId());
                FTCampaign[] campaigns = new FTCampaign[campaignsLV.size()];

                Iterator<PDCampaignLightValue> it = campaignsLV.iterator();
                // A campaign that fails to load is skipped, leaving a null slot at its index, so
                // the array length still equals the number of light values and readers must check
                // for null, as reloadCampaign does.
                for (int i = 0; it.hasNext() && i < campaigns.length; ++i) {
                    try {
                        campaigns[i] = getCampaign(it.next(), custInfo.getDomainId());
                    } catch (DatabaseException th) {
                        continue;
                    }
                }
                if (log.isDebugEnabled()) {
                    log.debug("loaded " + campaigns.length + " campaigns");
                }
                return campaigns;
            }
        };
        
        // With no FTP master the host is the empty string, not null.
        String ftphost = null != dl.getFtpMaster() ? dl.getFtpMaster().getHost().getName() : "";
        // When only night uploads are allowed the round-the-clock host is null, so only the
        // regular ftphost is set.
        String ftphost24h = dl.isOnlyNightRecordingsUpload() ? null : ftphost;
        FTCredentials domainCredentials = null;
        final DomainFtpValue domainFtpValue = new DomainFtpValue(); 
        FTCredentials transcriptsCredentials = null;
                
        boolean deleteOnUpload = false;
        try {
            // Read first in the try, so a failure in any later settings step still keeps the value
            // read here.
            deleteOnUpload = DomainSettingsUtil.getLocalHome(custInfo.getPartitionId())
                    .findByDomainId(custInfo.getDomainId())
                    .getDeleteRecordingOnFTPUpload();
            
            // get UCP settings
            CustomerSettingsLocal customerSettingsLocal =
                CustomerSettingsUtil.getCustomerSettingsLocalHome(
                        custInfo.getPartitionId())
                        .findByDomainId(custInfo.getDomainId());
            domainCredentials = customerSettingsLocal.getRecordingsCredentials();
            transcriptsCredentials =customerSettingsLocal.getTranscriptsCredentials(); 
            
            // UCP data required for FTPCustomize feature
            domainFtpValue.setFtRecordingCredentials(customerSettingsLocal.getRecordingsCredentials());
            domainFtpValue.setFtReportCredentials   (customerSettingsLocal.getReportsCredentials());
            // The customization switch is taken from bit 46 of the domain flags.
            domainFtpValue.setFtpCustomization(FlagsUtil.isSet(dl.getFlags(), 46));
            domainFtpValue.setFtTranscriptsCredentials (customerSettingsLocal.getTranscriptsCredentials ());
            
            // Get file name parts
            DomainSettingsLocal domainSettingsLocal = dl.getDomainSettings();
            domainFtpValue.setFileNameParts(domainSettingsLocal.getRecordingPathPatten().getPatternAsList());
            // The XML config is parsed from the domain's settings and writes its transcript export
            // fields straight into domainFtpValue.
            TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(domainSettingsLocal.getSettings());
            xmlConfig.fillDomainFtpValue(domainFtpValue);
            
            
        } catch (Throwable th) {
            log.warn("failed to read the domain recordings settings for customer " + custInfo , th);
            // Only the recording credentials get a fallback; transcriptsCredentials stays null and
            // domainFtpValue keeps whatever fields were set before the failure.
            domainCredentials = new FTCredentials(null, null, null);
        }

        FTDomainImpl domain = new FTDomainImpl(
                custInfo.getDomainId().longValue(),
                custInfo,
                ftphost24h,
                ftphost,
                dl.getMainFtpSchedule(), domainCredentials,
                campaignsEvaluator, 
                FlagsUtil.isNotSet(dl.getPartition().getFlags(), 0),
                deleteOnUpload, 
                domainFtpValue,
                dl.getFlags());
        log.debug("load domain#" + dl.getId());
        return domain;
    }
    
    private PDCampaignLocal getCampaignLocalDB(CustomerInfo custInfo, Long campaignId) throws DatabaseException {
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            return PDCampaignUtil.getLocalHome(custInfo.getPartitionId()).findById(campaignId);
        } catch (Exception e) {
            throw new DatabaseException("can't find DomainLocal by Id=" + campaignId, e);
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
    }

    /**
     * Cache key is (campaign.domainId, campaign.id), matching the key getCampaignById builds from
     * the customer's domain id.
     */
    private void putCampaignIntoCache(FTCampaign campaign) {
        domainAndCampaignLock.writeLock().lock();
        try {
            campaignById.put(new Pair<Long, Long>(campaign.domainId, campaign.id), campaign);
        } finally {
            domainAndCampaignLock.writeLock().unlock();
        }
    }

    /**
     * Copies the entity's fields into an FTCampaign while holding a slot, releases the slot, then
     * caches the result, so the cache write never happens under the resource lock.
     */
    private FTCampaign getCampaignDB(PDCampaignLocal campaign) throws DatabaseException {
        FTCampaign ftCampaign;
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            ftCampaign =
                    new FTCampaign(campaign.getId(), campaign.getName(),
                            campaign.getFlags(), campaign.getFtCredentials(),
                            campaign.getDomainId(), campaign.getFlags2(),
                            campaign.getTranscriptsCredentials());
        } catch (NoSuchEntityException ex) {
            throw new DatabaseException("fail to get campaign by local object",
                    ex);
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
        putCampaignIntoCache(ftCampaign);
        return ftCampaign;
    }
    
    /**
     * Only the light value's id is used; the campaign is resolved through the cache, and on a miss
     * loaded in full from the DB.
     */
    private FTCampaign getCampaign(PDCampaignLightValue campaign, Long domainId) throws DatabaseException {
        return getCampaignById(getCustomerInfoByDomainId(domainId), campaign.getId());
    }
    
    /**
     * Time-based expiry: once the deadline is reached the deadline moves CacheLifePeriod ahead and
     * both caches are cleared, e.g. a check at t=10,000 ms with the default period sets the next
     * clear for t=3,610,000 ms.
     */
    private void invalidateCacheIfNeed() {
        long current = System.currentTimeMillis();
        if (cacheDeadLine <= current) {
            log.info("going to clear cache: " + domainById.size() + " domains, " + campaignById.size() + " campaigns");
            cacheDeadLine = current + CacheLifePeriod;
            domainAndCampaignLock.writeLock().lock();
            try {
                domainById.clear();
                campaignById.clear();
            } finally {
                domainAndCampaignLock.writeLock().unlock();
            }
        }
    }
    
    private void invalidateCacheForDomain(Long domainId) {
        log.info("going to clear cache for domain#" + domainId);
        // Removes the domain without the lock, and returns without touching campaigns when the
        // domain was not cached.
        FTDomain domain = domainById.remove(domainId);
        if (domain == null) return;
        // Ids are collected first and removed in a second loop so the values view is not changed
        // while it is being iterated.
        LinkedList<Long> forRemove = new LinkedList<Long>();
        domainAndCampaignLock.writeLock().lock();
        try {
            for (FTCampaign campaign : campaignById.values()) {
                // This compares the numeric values of the domain ids.
                if (campaign.domainId == domainId) {
                    forRemove.add(campaign.id);
                }
            }
            for (Long key : forRemove) {
                campaignById.remove(new Pair<Long, Long>(domainId, key));
            }
        } finally {
            domainAndCampaignLock.writeLock().unlock();
        }
        log.trace("done");
    }

    /**
     * Read-through lookup: checks expiry, reads the cache under the read lock, and on a miss loads
     * the entity and builds the FTCampaign, which getCampaignDB also caches.
     */
    @Override
    public FTCampaign getCampaignById(CustomerInfo custInfo, Long campaignId) throws DatabaseException {
        invalidateCacheIfNeed();
        domainAndCampaignLock.readLock().lock();
        FTCampaign campaign;
        try {
            campaign = campaignById.get(new Pair<Long, Long>(custInfo.getDomainId(), campaignId));
        } finally {
            domainAndCampaignLock.readLock().unlock();
        }
        if (campaign == null) {
            campaign = getCampaignDB(getCampaignLocalDB(custInfo, campaignId));
        }
        return campaign;
    }
    
    /**
     * Read-through for domains: the DB load runs with no cache lock held, and the result is stored
     * under the write lock; two concurrent misses may both load, and the later put wins.
     */
    @Override
    public FTDomain getDomainById(Long domainId) throws DatabaseException {
        invalidateCacheIfNeed();
        domainAndCampaignLock.readLock().lock();
        FTDomain domain;
        try {
            domain = domainById.get(domainId);
        } finally {
            domainAndCampaignLock.readLock().unlock();
        }
        if (domain == null) {
            domain = getDomainDB(getDomainLocalDB(domainId));
            domainAndCampaignLock.writeLock().lock();
            try {
                domainById.put(domainId, domain);
            } finally {
                domainAndCampaignLock.writeLock().unlock();
            }
        }
        return domain;
    }
    
    /**
     * Tries the cached partition mapping first; otherwise a DB lookup fills the mapping, and a
     * partition with no domain ends in a DatabaseException.
     */
    @Override
    public FTDomain getDomainByPartitionId(Long partitionId) throws DatabaseException {
        invalidateCacheIfNeed();
        Long domainId = domainIdByPartitionId.get(partitionId);
        if (domainId != null) {
            return getDomainById(domainId);
        }
        DomainLocal dl = getDomainLocalByPartitionDB(partitionId);
        if (dl != null) {
            return getDomainById(dl.getId());
        }
        throw new DatabaseException("failed to find domain by partitionId=" + partitionId);
    }

    @Override
    public void invalidateDomain(Long domainId) {
        // A null, zero or negative id forces a full clear: setting the deadline to now makes the
        // check in invalidateCacheIfNeed pass at once.
        if (domainId == null || domainId <= 0) {
            cacheDeadLine = System.currentTimeMillis();
            invalidateCacheIfNeed();
        } else {
            invalidateCacheForDomain(domainId);
        }
    }

    /**
     * Acts only on a campaign that is already cached: removes it, reloads it from the DB, and puts
     * the new object into the cached domain's campaign array at the same id.
     */
    @Override
    public void reloadCampaign(CustomerInfo custInfo, Long campaignId) {
        log.info("going to re-load campaign#" + campaignId);
        invalidateCacheIfNeed();
        FTCampaign campaign;
        domainAndCampaignLock.writeLock().lock();
        FTCampaign newCampaign;
        try {
            // Removing first makes the nested getCampaignById miss the cache and go to the DB;
            // that call takes the read lock and, through getCampaignDB, the write lock again,
            // which the reentrant lock allows for the thread holding the write lock.
            campaign = campaignById.remove(new Pair<Long, Long>(custInfo.getDomainId(), campaignId));
            if (campaign == null) {
                // An uncached campaign is not reloaded; it will be read fresh on its next lookup.
                return;
            }
            try {
                newCampaign = getCampaignById(custInfo, campaignId);
            } catch (DatabaseException e) {
                String message = "fail to replace campaign#" + campaignId;
                if (log.isDebugEnabled()) {
                    // The stack trace is logged only when debug logging is enabled; otherwise just
                    // the message.
                    log.error(message, e);
                } else {
                    log.error(message);
                }
                return;
            }
        } finally {
            domainAndCampaignLock.writeLock().unlock();
        }
        // Without a cached domain the loop is skipped and the method ends with the warning below.
        FTDomain domain = domainById.get(campaign.domainId);
        if (domain != null) {
            FTCampaign[] campaigns = domain.getCampaigns();
            domainAndCampaignLock.writeLock().lock();
            try {
                for (int i = 0; i < campaigns.length; ++i) {
                    // Null entries are campaigns that failed to load in the domain's evaluator, so
                    // they are skipped.
                    if (campaigns[i] != null && campaigns[i].id == campaign.id) {
                        campaigns[i] = newCampaign;
                        log.debug("campaign <" + campaign + "> replaced with <" + newCampaign + ">");
                        putCampaignIntoCache(newCampaign);
                        // Returning here skips the warning at the end; it is reached only when no
                        // cached domain holds the campaign id.
                        return;
                    }
                }
            } finally {
                domainAndCampaignLock.writeLock().unlock();
            }
        }
        log.warn("failed to reload campaign " + campaign);
    }

    @Override
    public void saveScheduleText(FTDomain domain) throws DatabaseException {
        getResource(OperationType.SELECT_CONFIGURE_INFO, this);
        try {
            // Looks the domain up with the true flag, unlike the false flag used for the read-only
            // lookups, and writes the schedule text back to the entity.
            LocalHomes.getDomainHome(true).findByPrimaryKey(domain.id).setMainFtpSchedule(domain.scheduleText);
        } catch (Exception e) {
            throw new DatabaseException("scheduleText", "failed to save scheduleText for domain", e);
        } finally {
            releaseResource(OperationType.SELECT_CONFIGURE_INFO, this);
        }
    }

    /**
     * Kinds of DB work, each with its own slot pool built in the static block; the number and text
     * are used only by getvalue, getMessage and toString.
     */
    public static enum OperationType {
        SIMPLE_UPDATE                  ( 0, "Some simple update"),
        SELECT_COUNT                   ( 1, "Select count of recordings"),
        SELECT_RECORDINGS              ( 2, "Select some recordings"),
        SELECT_CONFIGURE_INFO          ( 3, "Select configure info for domain and campaigns"),
        SELECT_DOMAIN_CONFIGURE_INFO   ( 4, "Select the general configure info for some domain"),
        SELECT_REPLICATION_TASKS       ( 5, "Select replication tasks (PDC to BDC and so on)");
        
        private final int value;
        private final String message;
        
        private OperationType(int value, String message) {
            this.value = value;
            this.message = message;
        }
        
        public int getvalue() { return value; }
        public String getMessage() { return message; }
        
        @Override
        public String toString() {
            // Formats as "number: message", e.g. "3: Select configure info for domain and
            // campaigns".
            return Integer.toString(value) + ": " + message;
        }
    }
    
    /**
     * Per-type slot pool: rc counts slots held per requestor, and lock guards rc and lets waiters
     * wait on condition until a release signals.
     */
    static class Resource {
        public final ResourceCounter rc;
        public final Lock lock;
        public final Condition condition;
        
        public Resource(ResourceCounter rc, Lock lock, Condition condition) {
            this.rc = rc;
            this.lock = lock;
            this.condition = condition;
        }
    }
    
    /**
     * Fast path: adds one slot for the requestor under the lock, and a non-negative result means
     * the slot is granted. Otherwise the caller waits on the condition until a release signals it
     * and add succeeds, or until maxWaitForConnection runs out. An unknown type is only logged and
     * returns as if granted.
     */
    public static void getResource(OperationType type, Object requestor) 
            throws DatabaseException {
        Resource resource = resources.get(type);
        if (resource == null) {
            log.error("not found counter for operation " + type.toString());
            return;
        }
        resource.lock.lock();
        try {
            if (resource.rc.add(requestor, 1) >= 0) {
                return;
            }
        } finally {
            resource.lock.unlock();
        }
            
        // heavy path - wait for resource

        long startMoment = System.currentTimeMillis();
        long time2wait;
        
        try {
            if (log.isTraceEnabled()) {
                log.trace("start waiting for resource '" + type.name() + "' (requestor=" + requestor + ")");
            }
            resource.lock.lock();
            try {
                do {
                    // Time left is recomputed each round from the first wait, so repeated wake-ups
                    // cannot stretch the total past maxWaitForConnection: with the default
                    // 1,800,000 ms, after 1,799,990 ms only 10 ms remain.
                    time2wait = maxWaitForConnection - (System.currentTimeMillis() - startMoment);
                    if (time2wait < 1) {
                        log.info("failed to get resource '" + type.name() + "' (requestor=" + requestor + ")");
                        throw new DatabaseException("timeout while waiting for resource " + type.name(), (Throwable) null);
                    }
                } while (
                        !resource.condition.await(time2wait, TimeUnit.MILLISECONDS) ||
                        resource.rc.add(requestor, 1) < 0);
                return; // OK
            } finally {
                resource.lock.unlock();
            }
        } catch (InterruptedException ignore) {
            // An interrupt is reported as the same timeout DatabaseException, carrying the
            // InterruptedException as cause.
            throw new DatabaseException("timeout while waiting for resource " + type.name(), ignore);
        } finally {
            // Runs on success, timeout and interrupt alike, so long waits are always logged with
            // their duration.
            long waitTime = System.currentTimeMillis() - startMoment;
            if (waitTime >= thresholdWarnWaitingForConnection || log.isDebugEnabled()) {
                log.info("waiting for resource '" + type.name() + "' (requestor=" + requestor + ") for " + waitTime + "ms");
            }
        }
    }
    
    /**
     * Every successful getResource must be paired with one call here for the same type and
     * requestor, and callers do it in a finally block. The slot is freed under the lock before
     * the signal, and the signal wakes only one waiter, which then retries add itself.
     */
    public static void releaseResource(OperationType type, Object requestor) {
        final Resource resource = resources.get(type);
        // A missing type returns silently, matching getResource's early return, so the pair stays
        // balanced.
        if (resource == null) return;
        resource.lock.lock();
        try {
            resource.rc.free(requestor, 1);
            resource.condition.signal();
        } finally {
            resource.lock.unlock();
        }
    }

    @Override
    public FileRequestTable getFileRequestTableByDomainId(Long domainId) throws DatabaseException {
        try {
            CustomerInfo customerInfo = getDomainLocalDB(domainId).getCustomerInfo();
            return new FileRequestTableImpl(customerInfo);
        } catch (FinderException e) {
            throw new DatabaseException("failed to get customer Info for domain#" + domainId, e);
        }
    }

    @Override
    public Long getPartitionIdByDomainId(Long domainId) throws DatabaseException {
        if (partitionIdByDomainId.containsKey(domainId)) {
            return partitionIdByDomainId.get(domainId);
        }
        DomainLocal dl = getDomainLocalDB(domainId);
        PartitionLocal pl = dl.getPartition();
        Long partitionId = pl.getId();
        partitionIdByDomainId.put(domainId, partitionId);
        domainIdByPartitionId.put(partitionId, domainId);
        return partitionId;
    }

    /**
     * 
     * @param dl
     * @return the host for current domain in current DataCenter
     * @throws DatabaseException
     */
    public static DomainHostLocal getDomainHostInCurrentDataCenter(DomainLocal dl) throws DatabaseException {
        try {
            if (haStatus == null) {
                return dl.getDomainHost();
            }
            return haStatus.getDomainHostForDomain(dl);
        } catch (Throwable th) {
            log.error("failed to fetch domain host for domain " + dl, th);
            throw new DatabaseException(th);
        }
    }

    /**
     * 
     * @param dl
     * @return the uploader (FTP host) for domain current DataCenter
     * @throws DatabaseException
     */
    public static FtpLocal getUploaderInCurrentDataCenter(DomainLocal dl) throws DatabaseException {
        // When the HA status bean picks the domain's own host as the host for the current data
        // center, the master FTP host is the uploader; for any other host the backup FTP host is
        // returned.
        try {
            if (haStatus == null) {
                return dl.getFtpMaster();
            } else {
                if (haStatus.getDomainHostForDomain(dl).getId().equals(dl.getDomainHost().getId())) {
                    return dl.getFtpMaster();
                } else {
                    return dl.getFtpBackup();
                }
            }
        } catch (Throwable th) {
            log.error("failed to fetch FTP host for domain " + dl, th);
            throw new DatabaseException(th);
        }
    }

    /**
     * 
     * @param domainId
     * @return the customer for domain
     * @throws DatabaseException
     */
    @Override
    public CustomerInfo getCustomerInfoByDomainId(
            Long domainId) throws DatabaseException {
        try {
            // Goes to the DB through getDomainLocalDB on each call, so it holds a
            // SELECT_CONFIGURE_INFO slot for the lookup; getCampaign uses it for each campaign the
            // evaluator loads.
            return getDomainLocalDB(domainId).getCustomerInfo();
        } catch (FinderException th) {
            log.error("failed to fetch CustomerInfo for domain #" + domainId, th);
            throw new DatabaseException(th);
        }
    }
    
}
