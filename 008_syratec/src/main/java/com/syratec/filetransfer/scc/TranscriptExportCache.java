/*
 * Caches per-domain lookups needed by transcript export: partition, account and extents ids,
 * database info, the export table and backlog-run objects, transcript credentials, FTP export
 * settings, extents flags and the agent limit. Each getter loads its value on first use, stores it
 * in a volatile field and returns the stored copy afterwards. The id getters resolve the domain's
 * partition and account in one pass and fill every id field together. sync() clears the derived
 * values but keeps the ids, and it restarts the expiry clock that isExpired() checks against
 * TTL_MS.
 */
package com.syratec.filetransfer.scc;

import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.TranscriptFileNameItem;
import com.syratec.datamodel.impl.MultiChannelTranscriptsExportTableImpl;
import com.syratec.datamodel.impl.TranscriptBacklogRunImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptsExportXMLConfig;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.XMLConfig;

import java.util.List;
import java.util.TimeZone;

import javax.ejb.FinderException;

public class TranscriptExportCache {
    /**
     * For example, a cache synced at 1,000,000 ms counts as expired once the clock passes
     * 1,300,000 ms.
     */
    public static final long TTL_MS = 300_000; //5 minutes in millis

    private final Long domainId;
    /**
     * The id fields and dbInfo start null; any one id getter fills all of them, and sync() never
     * clears the three ids.
     */
    private volatile Long accountId = null;
    private volatile Long extentsId = null;
    private volatile Long tenantId = null;
    private volatile DBInfo dbInfo = null;
    private volatile MultiChannelTranscriptsExportTableImpl transcriptsExportTable = null;
    private volatile TranscriptBacklogRunImpl transcriptBacklogRunImpl = null;
    private volatile FTCredentials transcriptFTCredentials = null;
    private volatile DomainFtpValue domainFtpValue = null;
    private volatile Long extentsFlags = null;
    private volatile Integer maxAgents = null;

    /**
     * Time of the last sync() or construction, compared against TTL_MS by isExpired().
     */
    private volatile Long lastSyncTs = 0L;

    public TranscriptExportCache(Long domainId) {
        this.domainId = domainId;
        // Starting the clock here means a new cache is not expired at once, as it would be with
        // the initial 0.
        lastSyncTs = System.currentTimeMillis();
    }

    protected Long getAccountId() throws FinderException {
        // Reads the volatile field once into a local so the null check and the return value refer
        // to the same read.
        Long cachedAccountId = accountId;
        if (cachedAccountId == null) {
            // Resolves domain to partition to account to extents, storing the tenant id, extents
            // id and dbInfo along the way so the other id getters skip their own lookup.
            PartitionLocal partitionLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
            tenantId = ((Long) partitionLocal.getPrimaryKey());
            AccountLocal account = partitionLocal.getAccount();
            accountId = cachedAccountId = (Long) account.getPrimaryKey();
            extentsId = (Long) account.getExtents().getPrimaryKey();
            dbInfo = partitionLocal.getDBInfo();
        }
        return cachedAccountId;
    }

    /**
     * Same single pass as getAccountId(), but returns the extents id.
     */
    protected Long getExtentsId() throws FinderException {
        Long cachedExtentsId = extentsId;
        if (cachedExtentsId == null) {
            PartitionLocal localPart = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
            tenantId = (Long) localPart.getPrimaryKey();

            AccountLocal localAcct = localPart.getAccount();
            accountId = (Long) localAcct.getPrimaryKey();

            ExtentsLocal localExt = localAcct.getExtents();
            extentsId = cachedExtentsId = (Long) localExt.getPrimaryKey();

            dbInfo = localPart.getDBInfo();
        }
        return cachedExtentsId;
    }

    /**
     * Lets callers seed or replace the extents id; a later getExtentsFlags() or getMaxAgents()
     * uses it for the extents lookup.
     */
    protected void setExtentsId(Long extentsId) {
        this.extentsId = extentsId;
    }

    /**
     * Same single pass as the other id getters; returns the partition's primary key as the tenant
     * id.
     */
    protected Long getTenantId() throws FinderException {
        Long cachedTenantId = tenantId;
        if (cachedTenantId == null) {
            PartitionLocal localPart = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
            tenantId = cachedTenantId = (Long) localPart.getPrimaryKey();

            AccountLocal localAcct = localPart.getAccount();
            accountId = (Long) localAcct.getPrimaryKey();

            ExtentsLocal localExt = localAcct.getExtents();
            extentsId = (Long) localExt.getPrimaryKey();

            dbInfo = localPart.getDBInfo();
        }
        return cachedTenantId;
    }

    /**
     * After sync() clears dbInfo, the tenant id is still cached, so the reload goes straight to
     * the partition by primary key instead of through the domain.
     */
    protected DBInfo getDBInfo() throws FinderException {
        DBInfo cachedDbInfo = dbInfo;
        if (cachedDbInfo == null) {
            Long tenantId = getTenantId();

            PartitionLocal localPart = LocalHomes.getPartitionHome(false).findByPrimaryKey(tenantId);
            dbInfo = cachedDbInfo = localPart.getDBInfo();
        }
        return cachedDbInfo;
    }

    /**
     * Built from the account id, domain id, tenant id and dbInfo; each getter called here loads
     * its own value if needed.
     */
    protected MultiChannelTranscriptsExportTableImpl getMultiChannelTranscriptsExportTable() throws FinderException {
        MultiChannelTranscriptsExportTableImpl cachedTable = transcriptsExportTable;
        if (cachedTable == null) {
            cachedTable = new MultiChannelTranscriptsExportTableImpl(
                    getAccountId(), domainId.longValue(), getTenantId(), getDBInfo());
            transcriptsExportTable = cachedTable;
        }
        return cachedTable;
    }

    /**
     * Built on the current dbInfo; sync() drops it like the export table.
     */
    protected TranscriptBacklogRunImpl getTranscriptBacklogRunImpl() throws FinderException {
        TranscriptBacklogRunImpl cachedRunImpl = transcriptBacklogRunImpl;
        if (cachedRunImpl == null) {
            cachedRunImpl = new TranscriptBacklogRunImpl(getDBInfo());
            transcriptBacklogRunImpl = cachedRunImpl;
        }
        return cachedRunImpl;
    }

    /**
     * Not cached: each call queries the campaign home. A null or zero campaign id yields null
     * without a lookup.
     */
    protected PDCampaignValue getCampaign(Long campaignId) throws FinderException {
        PDCampaignValue campaign = null;
        if (campaignId != null && campaignId != 0) {
            PDCampaignLocal localCampaign = CustomerLocalHomes.getPDCampaignHome(getTenantId()).findById(domainId, campaignId);
            campaign = localCampaign.getPDCampaignValue();
        }
        return campaign;
    }

    /**
     * Loads the domain's transcript credentials from customer settings in the tenant's store;
     * sync() drops them so the next call reloads.
     */
    protected FTCredentials getTranscriptCredentials() throws FinderException {
        FTCredentials ftCredentials = transcriptFTCredentials;
        if (ftCredentials == null) {
            CustomerSettingsLocal localCustomerSettings = CustomerLocalHomes
                    .getCustomerSettingsHome(getTenantId())
                    .findByDomainId(domainId);
            ftCredentials = localCustomerSettings.getTranscriptsCredentials();
            transcriptFTCredentials = ftCredentials;
        }
        return ftCredentials;
    }

    /**
     * Replaces the cached credentials directly; passing null forces a reload on the next get.
     */
    protected void setTranscriptCredentials(FTCredentials ftCredentials) {
        transcriptFTCredentials = ftCredentials;
    }

    /**
     * Parses the domain settings as transcript export XML into a fresh DomainFtpValue; the pattern
     * and time zone getters below read from this one cached object.
     */
    protected DomainFtpValue getDomainFtpValue() throws FinderException, XMLConfig.XMLConfigException {
        DomainFtpValue cachedDomainFtpValue = domainFtpValue;
        if (cachedDomainFtpValue == null) {
            cachedDomainFtpValue = new DomainFtpValue();
            DomainSettingsLocal localDomainSettings = CustomerLocalHomes.getDomainSettingsHome(getTenantId()).findByDomainId(domainId);
            TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(localDomainSettings.getSettings());
            xmlConfig.fillDomainFtpValue(cachedDomainFtpValue);
            domainFtpValue = cachedDomainFtpValue;
        }
        return cachedDomainFtpValue;
    }

    protected List<TranscriptFileNameItem> getTranscriptPattern() throws FinderException, XMLConfig.XMLConfigException {
        return getDomainFtpValue().getTranscriptPattern();
    }

    protected TimeZone getTranscriptsTimeZone() throws FinderException, XMLConfig.XMLConfigException {
        return getDomainFtpValue().getTranscriptsTimeZone();
    }

    /**
     * Loads the extents row by the cached extents id and stores both its flags and its agent
     * limit, so a later getMaxAgents() needs no second lookup.
     */
    protected long getExtentsFlags() throws FinderException {
        Long flags = extentsFlags;
        if (flags == null) {
            Long extetnsId = getExtentsId();
            ExtentsLocal aextentsLocal = LocalHomes.getExtentsHome(false)
                    .findByPrimaryKey(extetnsId);
            extentsFlags = flags = aextentsLocal .getFlags();
            maxAgents = aextentsLocal.getMaxAgents();
        }
        return flags;
    }

    protected void setExtentsFlags(Long flags) {
        extentsFlags = flags;
    }

    /**
     * Mirror of getExtentsFlags(): one extents lookup fills both cached fields, and this method
     * returns the agent limit.
     */
    protected int getMaxAgents() throws FinderException {
        Integer cachedMaxAgents = maxAgents;
        if (cachedMaxAgents == null) {
            Long extetnsId = getExtentsId();
            ExtentsLocal aextentsLocal = LocalHomes.getExtentsHome(false)
                    .findByPrimaryKey(extetnsId);
            extentsFlags = aextentsLocal .getFlags();
            maxAgents = cachedMaxAgents = aextentsLocal.getMaxAgents();
        }
        return cachedMaxAgents;
    }

    protected void setMaxAgents(Integer maxAgents) {
        this.maxAgents = maxAgents;
    }

    protected boolean isExpired() {
        return System.currentTimeMillis() > lastSyncTs + TTL_MS;
    }

    /**
     * Clears all derived values so each is rebuilt on next use; accountId, extentsId and tenantId
     * stay as they are.
     */
    public void sync() {
        dbInfo = null;
        transcriptsExportTable = null;
        transcriptBacklogRunImpl = null;
        transcriptFTCredentials = null;
        domainFtpValue = null;
        extentsFlags = null;
        maxAgents = null;

        lastSyncTs = System.currentTimeMillis();
    }
}
