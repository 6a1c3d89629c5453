/*
 * Manages transcript exports for many domains, exposed as management operations. It keeps one
 * lazily created TranscriptExportCache per domain in a concurrent map, and starts each export as a
 * TranscriptExportProcess on a cached thread pool that is made at startup and shut down at
 * destroy. It also keeps a registry of TranscriptExportFill jobs per domain, guarded by its own
 * lock. Entries in that registry are swapped in compare-and-set style, and a job that is displaced
 * or removed gets a period end of zero.
 */
package com.syratec.filetransfer.scc;

import com.syratec.cc.interfaces.MultiChannelExportValue;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.filetransfer.common.FileTransferManager;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * The SoCoCare transcript export service.
 */
@VccService(name = TranscriptExportService.SERVICE_NAME, roles = {"ftp"}, haAware = true, dependsOn = {"EJB", "FilesExchange"})
@MBean(objectName = TranscriptExportService.OBJECT_NAME, description = "SoCoCare transcripts export")
public class TranscriptExportService {
    public static final String SERVICE_NAME = "TranscriptExport";
    
    public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

    private static final Logger LOG = Logger.getLogger(TranscriptExportService.class);

    protected AtomicBoolean isInitialised = new AtomicBoolean(false);
    @Inject
    private FilesExchangeService filesExchange;
    // Made once per service instance; every pool thread created in initializeService comes from
    // it.
    private final ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(TranscriptExportService.class.getSimpleName());

    private ExecutorService executor = null;

    private ConcurrentHashMap<Long, TranscriptExportCache> caches = new ConcurrentHashMap<>();

    // A plain map, so every access below synchronizes on it.
    private final HashMap<Long, TranscriptExportFill> dailys = new HashMap<>();

    public TranscriptExportService() {
    }

    @PostConstruct
    private void initializeService() throws Exception {
        LOG.debug("initializeService() entering");
        isInitialised = new AtomicBoolean(false);
        executor = Executors.newCachedThreadPool(threadFactory);
    }

    @PreDestroy
    private void destroyService() {
        LOG.debug("destroyService() entering");
        isInitialised.set(false);
        executor.shutdown();
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION, description = "Trigger a transcript export")
    public int afterTranscriptSubmitted(@MBeanParameter(name = "domainId", description = "") final long domainId,
            @MBeanParameter(name = "interactionId", description = "also known as multi_channel_data.session_guid") final String interactionId) throws Exception {
        try {
            int i = 0;
            TranscriptExportCache cache = getTranscriptExportCache(domainId);
            FileTransferManager fileTransferManager = filesExchange.getFileTransferManager(domainId);
            Iterator<MultiChannelExportValue> it = cache.getMultiChannelTranscriptsExportTable().findByGuid(interactionId).iterator();
            while(it.hasNext()){
                MultiChannelExportValue v = it.next();
                // Rows with id 0 are first added to the export table with status 3, the same
                // status a failed export leaves, and only then submitted.
                if(v.getId() == 0){
                    v.setStatus(3);
                    cache.getMultiChannelTranscriptsExportTable().add(v);
                }
                executor.submit(new TranscriptExportProcess(fileTransferManager, cache, v));
                i++;
            }
            LOG.debug("afterTranscriptSubmitted(" + domainId + ", " + interactionId + ") return " + i);
            return i;
        } catch (final Exception e) {
            // Logged here with the domain and interaction, then rethrown so the management caller
            // sees the failure too.
            LOG.error("Exception in afterTranscriptSubmitted(" + domainId + ", " + interactionId + ")", e);
            throw e;
        }
    }

    // Makes the domain's cache on first use via computeIfAbsent, then syncs it in place if it has
    // expired, so callers always get a cache that is not expired.
    protected TranscriptExportCache getTranscriptExportCache(final Long domainId) {

        final TranscriptExportCache transcriptExportCache = caches.computeIfAbsent(domainId, TranscriptExportCache::new);

        if (transcriptExportCache.isExpired()) {
            transcriptExportCache.sync();
        }

        return transcriptExportCache;
    }

    @MBeanOperation(description = "Grant permission to work with particular domain.")
    public void grantMandate(@MBeanParameter(name = "domainId", description = "") final long domainId,
            @MBeanParameter(name = "periodEnd", description = "") final long periodEnd,
            @MBeanParameter(name = "hostId", description = "") final long hostId) {
        executor.submit(new TranscriptExportFill(this, domainId, periodEnd));
    }

    protected TranscriptExportFill getDailyFill(final Long domainId) {
        synchronized (this.dailys) {
            return this.dailys.get(domainId);
        }
    }

    // Compare-and-set on the registry: the replacement is stored only if the current entry is the
    // same object as expected, with null meaning none is registered. The displaced job gets period
    // end 0 outside the lock, as unregisterDailyFill also does.
    protected boolean registerDailyFill(final Long domainId, final TranscriptExportFill expected, final TranscriptExportFill replacement) {
        TranscriptExportFill other = null;
        synchronized (this.dailys) {
            other = this.dailys.get(domainId);
            if (expected != other) {
                return false;
            }
            this.dailys.put(domainId, replacement);
        }
        if (other != null) {
            other.setPeriodEnd(0);
        }
        return true;
    }

    @MBeanOperation(description = "Unregister full scan of multi_channel_data for the domain.")
    public void unregisterDailyFill(@MBeanParameter(name = "domainId", description = "") final Long domainId) {
        TranscriptExportFill other = null;
        synchronized (this.dailys) {
            other = this.dailys.remove(domainId);
        }
        if (other != null) {
            other.setPeriodEnd(0);
            LOG.debug("D" + domainId + " full scan unregistered");
        }
    }

    @MBeanOperation(impactType = ImpactType.INFO, description = "Show background status")
    public String status() {
        final StringBuilder sb = new StringBuilder();
        synchronized (dailys) {
            for (TranscriptExportFill t : dailys.values()) {
                if (sb.length() > 0) {
                    sb.append(",\n");
                }
                sb.append(t.getStatus());
            }
        }
        return sb.toString();
    }

    @MBeanOperation(impactType = ImpactType.ACTION, description = "Reset all caches")
    public void sync() {
        // Drops every cached domain, so the next request for any domain makes a fresh cache.
        this.caches.clear();
    }

    /**
     *
     * @param domainId A domain.
     * @return 1 if cache was found for the domain, 0 - otherwise
     */
    @MBeanOperation(impactType = ImpactType.ACTION, description = "Reset a cache per domain")
    public int sync(@MBeanParameter(name = "domainId", description = "") final Long domainId) {
        // Unlike getTranscriptExportCache, this never creates a cache for a domain that has none.
        final TranscriptExportCache transcriptExportCache = this.caches.get(domainId);
        if (transcriptExportCache != null) {
            transcriptExportCache.sync();
            return 1;
        }
        return 0;
    }
}
