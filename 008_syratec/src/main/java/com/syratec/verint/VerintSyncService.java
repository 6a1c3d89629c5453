/*
 * Runs per-domain adapters for a sync proxy and routes requests to them. A periodic reload reads
 * which domains served by this provider have which adapter types enabled, creates the missing
 * adapters and destroys those no longer enabled. HTTP and JMX entry points look up the adapter for
 * a given type and domain. Shared state is the adapters EnumMap of per-type maps, each guarded by
 * synchronizing on the map itself. initializeService must run first, since it fills those maps and
 * creates the executors, and destroyService tears them down. DCCom NAS update messages reset the
 * NAS tracker, and status calls report ping results and a spool table count.
 */
package com.syratec.verint;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.NASUpdateMessage;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FlagsUtil;
import com.syratec.util.VccConfigUtils;
import com.syratec.verint.adapters.AbstractAdapter;
import com.syratec.verint.adapters.AdapterType;
import com.syratec.verint.adapters.VerintASIAdapter;
import com.syratec.verint.nas.NasTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.Config;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Registered for the verint-proxy role after the DCComRmq and EJB services, and exposed as an
 * MBean so reload and both status methods can be invoked as JMX operations.
 */
@VccService(name = VerintSyncService.SERVICE_NAME, roles = "verint-proxy", dependsOn = { "DCComRmq", "EJB" })
@MBean(objectName = "five9:service=VerintSync", description = "VerintSyncService")
public class VerintSyncService implements DCComMessageListener {

    private static final Logger LOG = Logger.getLogger(VerintSyncService.class);

    private static final String POOL_SIZE_PROP = "com.syratec.verint.VerintSyncService.threadPoolSize";
    // Pool size for the executor handed to new adapters, read once at class load from the system
    // property named above, or 64 when it is not set.
    private static final int THREAD_POOL_SIZE = VerintPackageUtil.getSystemIntProperty(POOL_SIZE_PROP, 64);
    
    public static final String OBJECT_NAME = "five9:service=VerintSync";
    public static final String SERVICE_NAME = "VerintSyncService";
    // Takes the ping result, whole seconds since the last ping and the adapter status; ping result
    // p, 12 seconds and status s give "p (12  sec ago, s)", with two spaces before sec.
    private static final String STATUS_FORMAT = "%s (%d  sec ago, %s)";
    
    private static final String NOT_FOUND = "Not found";
    private static final String NOT_IMPLEMENTED = "NOT IMPLEMENTED";
    private static final String BAD_FILE_NAME = "Bad file name";
    private static final String TEXT_HTML = "text/html";
    private static final String DISABLED = "disabled";
    private static final String EMPTY_STATUS = "---";
    private static final String DEFAULT_ENCODING = "utf-8";
    
    // For one domain, takes the latest HA operation by timestamp_ms and yields 1 when its type
    // name contains TO_PRIMARY or its timestamp is null, otherwise -1; isPDC turns that into a
    // Boolean.
    private static final String IS_PDC = //
            " select case \n" + "     when ot.name like '%TO_PRIMARY%' then 1 \n" + "     when o.timestamp_ms is null then 1 \n"
                    + "     else -1 \n" + "   end \n" + " from ha_operations as o \n" + "  inner join ha_operation_domains as od \n"
                    + "    on od.operation_fk = o.id \n" + "  inner join ha_operation_types as ot \n" + "    on ot.ordinal = o.ha_operation_type_fk \n"
                    + "  where od.domain_fk = ? \n" + "  order by o.timestamp_ms desc \n" + "    limit 1 \n";

    // One row per domain of tenants whose flags have bit 1 clear, with a wfm_verint_code, with at
    // least one of the cr or wfm feature rows, and whose primary or backup host belongs to the
    // provider bound to both placeholders. Feature columns are null when the left join finds no
    // row, and getLong reads that as 0.
    private static final String DOMAINS_SQL = "SELECT domain.id as domainId, " + 
            "    domain.wfm_verint_flags, " + 
            "    cr.tenant_feature_fk as cr, wfm.tenant_feature_fk as wfm, pm.tenant_feature_fk as pm, " + 
            "    owfm.tenant_feature_fk as owfm, " +
            "    domain.wfm_email_by_skill_inb_stats, " + 
            "    domain.wfm_email_by_campaign_inb_stats, " + 
            "    domain.wfm_chat_by_skill_inb_stats, " + 
            "    domain.wfm_chat_by_campaign_inb_stats " + 
            "   FROM tenant p " + 
            "    inner join account on p.account_fk=account.id" + 
            "    inner join extents on extents.account_fk=account.id" +
            "    inner join partition_domains on partition_domains.partition_fk=p.id" + 
            "    inner join domain on partition_domains.domain_fk=domain.id" + 
            "    left join domain_host on domain_host.id=domain.domain_host_fk " + 
            "    left join host on host.id=domain_host.host_fk " + 
            "    left join domain_host bkp_domain_host on bkp_domain_host.id=domain.bkp_domain_host_fk " + 
            "    left join host bkp_host on bkp_host.id=bkp_domain_host.host_fk " + 
            "    left join partition_tenant_features as cr on cr.partition_fk=p.id and cr.tenant_feature_fk=14 " + 
            "    left join partition_tenant_features as wfm on wfm.partition_fk=p.id and wfm.tenant_feature_fk=53 " + 
            "    left join partition_tenant_features as pm on pm.partition_fk=p.id and pm.tenant_feature_fk=117 " + 
            "    left join partition_tenant_features as owfm on owfm.partition_fk=p.id and owfm.tenant_feature_fk=127 " + 
            "  WHERE p.flags & 1 = 0 /* enabled */ " + 
            "   and domain.wfm_verint_code is not null " + 
            "    and (cr.tenant_feature_fk is not null or wfm.tenant_feature_fk is not null) " + 
            "    and (host.provider_fk=? OR bkp_host.provider_fk=?) ";
    
    // Set to true at the end of a reload that got the provider id, ran the domain query and
    // updated the adapters.
    protected final AtomicBoolean isInitialised = new AtomicBoolean(false);
    public boolean getIsInitialised() {
        return isInitialised.get();
    }


    // Each reload replaces this with a newly built Properties object, so a caller holding an
    // earlier reference keeps the old values.
    private Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }


    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Inject
    DCComProvider dccomProvider;

    private ScheduledExecutorService executor4newAdapters;
    private ScheduledExecutorService scheduler;
    // Kept so destroyService can cancel the periodic reload and NAS cleanup tasks.
    private ScheduledFuture<?> reloadFuture = null;
    private ScheduledFuture<?> nasTrackerCleanUpFuture = null;

    // Read once at class load, so it is null when the system property is absent at startup.
    private static final String THIS_HOST_NAME = System.getProperty("five9.domainhost");

    public static String getThishostname() {
        return THIS_HOST_NAME;
    }

    // Volatile because reload writes it on the scheduler thread while getThisProviderId may read
    // it from others; it stays 0 until the first reload fetches it.
    private volatile Long thisProviderId = 0L;

    public Long getThisProviderId() {
        return thisProviderId;
    }

    // adapters of each type, by domain id

    protected EnumMap<AdapterType, Map<Long, AbstractAdapter>> adapters = new EnumMap<>(AdapterType.class);
    // Gets a back-reference to this service; its NASes are reset on NAS update messages, it is
    // cleaned up every 20 minutes, and everything is closed on destroy.
    private NasTracker nasTracker = new NasTracker(this);

    // Registers as a DCCom listener, gives every adapter type an empty map, creates both
    // executors, then schedules reload to run at once and cleanup after 20 minutes. Fixed delay
    // means the next run waits for the previous one to end, so a slow reload pushes the next back
    // rather than overlapping it. With the one-thread scheduler from initScheduler, reload and
    // cleanup never run at the same time.
    @PostConstruct
    public void initializeService() {
        LOG.info("initializeService() entering");
        dccomProvider.addListener(this);
        // Every type needs a map before anything is scheduled, because reload, status and
        // getAdapter call adapters.get(type) and synchronize on the result.
        for (AdapterType type : AdapterType.values()) {
            adapters.put(type, new HashMap<>());
        }
        executor4newAdapters = initExecutor4newAdapters();
        scheduler = initScheduler();
        reloadFuture = scheduler.scheduleWithFixedDelay(this::reload, 0, 5, TimeUnit.MINUTES);
        nasTrackerCleanUpFuture = scheduler.scheduleWithFixedDelay(nasTracker::cleanUp, 20, 20, TimeUnit.MINUTES);
    }

    // One thread runs both periodic jobs, so reload and NAS cleanup are serialized.
    protected ScheduledExecutorService initScheduler() {
        return Executors.newSingleThreadScheduledExecutor(F9ThreadFactoryFactory.newThreadFactory("verint-proxy-scheduler"));
    }
    
    // Pool handed to every adapter created in onOffAdapter. Cancelled tasks leave the queue at
    // once, and after shutdown no pending periodic or delayed task runs, so destroyService stops
    // queued adapter work instead of draining it.
    protected ScheduledExecutorService initExecutor4newAdapters() {
        ScheduledThreadPoolExecutor se = new ScheduledThreadPoolExecutor(THREAD_POOL_SIZE,
                F9ThreadFactoryFactory.newThreadFactory("verint-proxy"));
        se.setRemoveOnCancelPolicy(true);
        se.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        se.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        return se;
    }

    // Stops listening first, cancels reload with interruption but lets a running cleanup finish,
    // destroys adapters and closes NAS connections, then shuts both executors down. The adapter
    // pool gets 3 seconds to finish running tasks before shutdownNow. If the wait is interrupted,
    // the interrupt flag is restored and shutdownNow on that pool is skipped.
    @PreDestroy
    public void destroyService() {
        LOG.info("destroyService() entering");
        dccomProvider.removeListener(this);
        if (reloadFuture != null) {
            reloadFuture.cancel(true);
        }
        if (nasTrackerCleanUpFuture != null) {
            nasTrackerCleanUpFuture.cancel(false);
        }
        destroyAdapters();
        nasTracker.closeAll();
        executor4newAdapters.shutdown();
        scheduler.shutdown();
        try {
            boolean b = executor4newAdapters.awaitTermination(3000, TimeUnit.MILLISECONDS);
            LOG.info("executorService awaitTermination result = " + b);
            if (!b) {
                executor4newAdapters.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOG.info("InterruptedException while executorService awaitTermination", e);
            Thread.currentThread().interrupt();
        }
        if (!scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
    }

    // Destroys each adapter while holding its type's map lock, so no reload or lookup on that type
    // runs at the same time; the map entries themselves are not removed here.
    private void destroyAdapters() {
        for (Map<Long, AbstractAdapter> m : adapters.values()) {
            synchronized (m) {
                for (AbstractAdapter d : m.values()) {
                    d.destroy();
                }
            }

        }
    }

    // Used by the user and skill operations; a domain with no ASI adapter ends in
    // VerintSyncException with status 501.
    private VerintASIAdapter getASI(long domainId) throws VerintSyncException {
        return (VerintASIAdapter) getAdapter(AdapterType.ASI, domainId);
    }

    public Connection getAppConnection(boolean rw) throws NamingException, SQLException {
        return DBCon.getAppConnection(rw);
    }

    public Connection getCustomerConnection(String dsName, String dbName) throws NamingException, SQLException {
        return DBCon.getCustomerConnection(dsName, dbName);
    }
    
    // A missing entry, because the type is disabled for the domain or no reload has loaded it yet,
    // becomes VerintSyncException with HTTP 501, which doPost copies to the response status.
    private AbstractAdapter getAdapter(AdapterType type, long domainId) throws VerintSyncException {
        LOG.debug("getAdapter( " + domainId + ", type=" + type + " ) entering");
        Map<Long, AbstractAdapter> adapOfType = adapters.get(type);
        AbstractAdapter verintAdapter;
        synchronized (adapOfType) {
            verintAdapter = adapOfType.get(domainId);
        }
        if (verintAdapter == null) {
            throw new VerintSyncException(NOT_IMPLEMENTED, null, HttpServletResponse.SC_NOT_IMPLEMENTED);
        }
        return verintAdapter;
    }

    // Checks the name before looking up the adapter, so a name with a ".." segment gets 400 even
    // when the domain has no adapter of that type.
    private String putStatFile(AdapterType stat, long domainId, String fileName, String data) throws VerintSyncException {
        if (hasParentSegment(fileName)) {
            throw new VerintSyncException(BAD_FILE_NAME, null, HttpServletResponse.SC_BAD_REQUEST);
        }
        return getAdapter(stat, domainId).putFile(fileName, data);
    }

    // Splits on both slash and backslash, so "a/../b" and "a\..\b" both return true. Only whole
    // segments count, so "..x" or "a..b" return false, and an empty name gives one empty segment
    // and false.
    private static boolean hasParentSegment(String fileName) {
        for (String segment : fileName.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    // Reports only the initialisation flag, as an HTML fragment.
    public String info() {
        StringBuilder sb = new StringBuilder();
        sb.append(" isInitialised = ").append(isInitialised.get()).append("<br>\n");
        return sb.toString();
    }

    // Applies each adapter type's on or off decision for one domain; the return value is always
    // true.
    private boolean initDomain(Long domainId, DomainWfm dwfm) {
        for (AdapterType type : AdapterType.values()) {
            onOffAdapter(type, domainId, dwfm);
        }
        return true;
    }
    
    // Under the map lock, an enabled type creates and initialises an adapter only when none
    // exists, so an existing adapter is kept unchanged across reloads; a disabled type removes and
    // destroys it. init runs inside computeIfAbsent while the lock is held, so a slow init blocks
    // every other user of that type's map. If init throws, nothing is stored and the exception
    // propagates to reload.
    private void onOffAdapter(AdapterType type, Long domainId, DomainWfm dwfm) {
        Map<Long, AbstractAdapter> adsOfType = adapters.get(type);
        boolean enabled = dwfm.enabled.get(type);
        synchronized (adsOfType) {
            if (enabled) {
                adsOfType.computeIfAbsent(domainId, k -> {
                        AbstractAdapter a = type.create(VerintSyncService.this, executor4newAdapters, domainId);
                        a.init();
                        return a;
                    });
            } else {
                AbstractAdapter verintAdapter = adsOfType.remove(domainId);
                if (verintAdapter != null) {
                    verintAdapter.destroy();
                }
            }
        }
    }
    
    
    // Holds the on or off decision per adapter type for one domain, as filled by mapRowDomainWfm.
    private static class DomainWfm {
        Map<AdapterType, Boolean> enabled = new EnumMap<>(AdapterType.class);
    }
    
    
    // Steps: set jcifs options, reload properties, fetch the provider id, query the domains, apply
    // them. When the provider id or the query fails, the JSON holds an Exception entry and
    // adapters and isInitialised are left as they were. Success returns the loaded file list and
    // the domain count, such as {"properties":[...],"domains":3}.
    @MBeanOperation(description = "Reload config for all the domains", impactType = MBeanOperation.ImpactType.ACTION)
    public String reload() {
        LOG.info("reload() entering");
        
        JSONObject jSONObject = new JSONObject();

        // These jcifs settings are global to the library and are set again on every reload, before
        // any adapter work.
        Config.setProperty("jcifs.resolveOrder", "LMHOSTS,DNS");
        Config.setProperty("jcifs.smb.client.dfs.disabled", "true");
        
        reloadProperties(jSONObject);

        try {
            // Any failure here ends the reload before the query, because both host.provider_fk
            // placeholders need this id.
            thisProviderId = initProvideId(); // EJBUtils
        } catch (Exception e) {
            LOG.error("reload() Exception", e);
            jSONObject.put("Exception", e.toString());
            return jSONObject.toJSONString();
        }

        HashMap<Long, DomainWfm> domains = new HashMap<>();
        
        try (
                Connection conn = getAppConnection(false);
                PreparedStatement st = conn.prepareStatement(DOMAINS_SQL);
              ) {
            st.setLong(1, thisProviderId);
            st.setLong(2, thisProviderId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    // If a domain id comes back in more than one row, the later row replaces the
                    // earlier decision.
                    domains.put(rs.getLong("domainId"), mapRowDomainWfm(rs));
                }
            }
        } catch (NamingException | SQLException e) {
            LOG.error("reload() Exception", e);
            jSONObject.put("Exception", e.toString());
            return jSONObject.toJSONString();
        }
        
        // The count is of distinct domain ids, after rows with the same id were merged.
        jSONObject.put("domains", domains.size());
        
        // Returned domains are applied first, which also removes types turned off for them;
        // deactivateAdapters then removes every adapter whose domain is no longer returned at all.
        for (Map.Entry<Long, DomainWfm> d : domains.entrySet()) {
            initDomain(d.getKey(), d.getValue());
        }
        deactivateAdapters(domains);
        isInitialised.set(true);
        
        return jSONObject.toJSONString();
    }


    // Worked case: with the wfm feature present, pm absent and FlagsUtil.isSet true for indexes 0
    // and 3 only, OSI and QHI are on; FTCI and CSI are off because indexes 2 and 1 are not set;
    // SCM and ASCM are off because pm is absent. ASI depends on index 7 alone, with no feature
    // check.
    protected DomainWfm mapRowDomainWfm(ResultSet rs) throws SQLException {
        DomainWfm dwfm = new DomainWfm();
        // bits of domain.wfm_verint_flags select the adapters
        long wfmFlags = rs.getLong("wfm_verint_flags");
        boolean isASI = FlagsUtil.isSet(wfmFlags, 7);

        // A left-joined feature column that found no row reads as 0, so a non-zero value means the
        // feature is present.
        boolean isWfm = rs.getLong("wfm") != 0;
        boolean isCSI = isWfm && FlagsUtil.isSet(wfmFlags, 1);

        boolean isPm = rs.getLong("pm") != 0;
        
        boolean omniWfm = rs.getLong("owfm") != 0;
        boolean isCSIChatSkill = rs.getInt("wfm_chat_by_skill_inb_stats") > 0;
        boolean isCSIChatCampaign = rs.getInt("wfm_chat_by_campaign_inb_stats") > 0;
        // The combined chat and email types need the owfm feature and at least one of their skill
        // or campaign columns above 0; the skill and campaign types each need owfm and their own
        // column.
        boolean isCSIChat =  omniWfm && (isCSIChatSkill || isCSIChatCampaign);
        boolean isCSIEmailSkill = rs.getInt("wfm_email_by_skill_inb_stats") > 0;
        boolean isCSIEmailCampaign = rs.getInt("wfm_email_by_campaign_inb_stats") > 0;
        boolean isCSIEmail =  omniWfm && (isCSIEmailSkill || isCSIEmailCampaign);


        // SCM turns on with any of indexes 6, 9 or 10, and only together with the pm feature, as
        // set below.
        boolean isSCM = FlagsUtil.isSet(wfmFlags, 6) || FlagsUtil.isSet(wfmFlags, 10) || FlagsUtil.isSet(wfmFlags, 9);

        dwfm.enabled.put(AdapterType.SCM, isPm && isSCM);
        dwfm.enabled.put(AdapterType.CSI, isCSI);
        
        dwfm.enabled.put(AdapterType.CSICHAT, isCSIChat);
        dwfm.enabled.put(AdapterType.CSICHATSKILL, omniWfm && isCSIChatSkill);
        dwfm.enabled.put(AdapterType.CSICHATCAMPAIGN, omniWfm && isCSIChatCampaign);

        dwfm.enabled.put(AdapterType.CSIEMAIL, isCSIEmail);
        dwfm.enabled.put(AdapterType.CSIEMAILSKILL, omniWfm && isCSIEmailSkill);
        dwfm.enabled.put(AdapterType.CSIEMAILCAMPAIGN, omniWfm && isCSIEmailCampaign);

        dwfm.enabled.put(AdapterType.ASCM, isPm && FlagsUtil.isSet(wfmFlags, 4));
        dwfm.enabled.put(AdapterType.FTCI, isWfm && FlagsUtil.isSet(wfmFlags, 2));
        dwfm.enabled.put(AdapterType.OSI, isWfm && FlagsUtil.isSet(wfmFlags, 0));
        dwfm.enabled.put(AdapterType.QHI, isWfm && FlagsUtil.isSet(wfmFlags, 0) && FlagsUtil.isSet(wfmFlags, 3));
        dwfm.enabled.put(AdapterType.ASI, isASI);
        return dwfm;
    }

    // Provider id source used by reload, kept in a separate method so it can be overridden.
    protected Long initProvideId() {
        return EJBUtils.getThisProviderId();
    }
    
    // Keys are copied first because entries are removed inside the loop. Any adapter of any type
    // whose domain is not in this reload's result is removed and destroyed.
    private void deactivateAdapters(HashMap<Long, DomainWfm> domains) {
        for (Map<Long, AbstractAdapter> m : adapters.values()) {
            synchronized (m) {
                Collection<Long> ids = new ArrayList<>(m.keySet());
                for (Long id : ids) {
                    if (!domains.containsKey(id)) {
                        AbstractAdapter a = m.remove(id);
                        if (a != null) {
                            a.destroy();
                        }
                    }
                }
            }
        }
    }

    // Reads every .properties file in /etc/vcc, in the order File.list returns them, then
    // VerintSync.properties in the working directory. Each is loaded over the configuration found
    // for the com.syratec.verint.% pattern, so for the same key a later file wins over earlier
    // files and over that configuration. When /etc/vcc cannot be listed, list returns null and
    // only the working-directory file is tried. A file that fails to load is logged and left out
    // of the JSON list.
    private void reloadProperties(JSONObject jSONObject) {
        ArrayList<File> files = new ArrayList<>();
        File etcVccFile = new File("/etc/vcc/");
        String[] names = etcVccFile.list();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].endsWith(".properties")) {
                    files.add(new File(etcVccFile, names[i]));
                }
            }
        }
        files.add(new File("VerintSync.properties"));
        
        Properties prop = VccConfigUtils.findProperties("com.syratec.verint.%");
        JSONArray jSONArray = new JSONArray();
        for (File f : files) {
            if (f.exists()) {
                try (FileInputStream in = new FileInputStream(f)) {
                    prop.load(in);
                    LOG.debug("Loaded " + f);
                    jSONArray.add(f.toString());
                } catch (FileNotFoundException e) {
                    LOG.error("FileNotFoundException in reload()", e);
                } catch (IOException e) {
                    LOG.error("IOException in reload()", e);
                }
            }
        }


        // Assigned only after all files are loaded, so readers never see a half-filled object
        // through this field.
        properties = prop;

        jSONObject.put("properties", jSONArray);
    }


    // Writes each adapter type's status under every status name of that type, with "disabled"
    // where the domain has no adapter of that type. Error(s) holds the spool table count from the
    // data source and database of the last adapter found in enum order. When no adapter exists, it
    // holds "no info" and no database is touched.
    @MBeanOperation(description = "Status", impactType = MBeanOperation.ImpactType.INFO)
    public String status(@MBeanParameter(name = "domainId", description = "also known as domain.id or domain_fk") long domainId) {
        boolean isAllDisabled = true;
        JSONObject dobj = new JSONObject();
        String dsName = null;
        String dbName = null;

        for (AdapterType type : AdapterType.values()) {
            Map<Long, AbstractAdapter> m = adapters.get(type);
            synchronized (m) {
                AbstractAdapter verintAdapter = m.get(domainId);
                String status;
                if (verintAdapter != null) {
                    status = formAdaperStatus(verintAdapter);
                    dsName = verintAdapter.getDsName();
                    dbName = verintAdapter.getDbName();
                    isAllDisabled = false;
                } else {
                    status = DISABLED;
                }
                for (String name : type.getAdapterNames4Status()) {
                    dobj.put(name, status);
                }
            }
        }
        dobj.put("Error(s)", isAllDisabled ? "no info" : getSpoolTableSize(domainId, dsName, dbName));
        return dobj.toJSONString();
    }

    // Without a ping timestamp only the ping result is returned. Elapsed seconds use integer
    // division, so 12999 ms since the last ping shows as 12.
    protected String formAdaperStatus(AbstractAdapter verintAdapter) {
        String result = verintAdapter.getPingResult();
        
        Long lastPingTs = verintAdapter.getLastPingTs();
        if (lastPingTs != null) {
            result = String.format(STATUS_FORMAT, result, (System.currentTimeMillis() - lastPingTs) / 1000, verintAdapter.getStatus());
        }

        return result;
    }

    // Returns the count as a string, or the exception message on failure, so the status output
    // shows the error in place of the count.
    private  String getSpoolTableSize(long domainId, String dsName, String dbName) {
        try (Connection conn = getCustomerConnection(dsName, dbName)){
            return String.valueOf(VerintSpoolTableImpl.count(conn));
        } catch (NamingException | SQLException e) {
            LOG.error("Exception while status(" + domainId + ") dsName=" + dsName + " dbName=" + dbName, e);
            return e.getMessage();
        }
    }

    // Groups every loaded adapter by domain id. The spool count is queried once per domain, when
    // its first adapter is met. Only domains with at least one adapter appear, and types the
    // domain lacks get no key, unlike status(domainId), which writes disabled.
    @MBeanOperation(description = "Status", impactType = MBeanOperation.ImpactType.INFO)
    public String status() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONDomains = new JSONObject();
        
        for (AdapterType type : AdapterType.values()) {
            Map<Long, AbstractAdapter> m = adapters.get(type);
            synchronized (m) {
                for (Map.Entry<Long, AbstractAdapter> e : m.entrySet()) {
                    Long domainId = e.getKey();
                    AbstractAdapter adapt = e.getValue();
                    JSONObject dobj = (JSONObject) jSONDomains.get(domainId);
                    if (dobj == null) {
                        dobj =  new JSONObject();
                        jSONDomains.put(domainId, dobj);
                        dobj.put("Error(s)", getSpoolTableSize(domainId, adapt.getDsName(), adapt.getDbName()));
                    }
                    String status = adapt == null ? EMPTY_STATUS : formAdaperStatus(adapt);
                    
                    for (String name : type.getAdapterNames4Status()) {
                        dobj.put(name, status);
                    }
                }
            }
        }
        jSONObject.put("domains", jSONDomains);
        return jSONObject.toJSONString();
    }


    // These four ASI operations only delegate; a domain without an ASI adapter gets 501 through
    // getASI.
    public String userDelete(long domainId, long userId) throws VerintSyncException {
        return getASI(domainId).userDelete(userId);
    }

    public String userSync(long domainId, long userId) throws VerintSyncException {
        return getASI(domainId).userSync(userId);
    }

    public String skillDelete(long domainId, long skillId, String skillName) throws VerintSyncException {
        return getASI(domainId).skillDelete(skillId, skillName);
    }

    public String skillSync(long domainId, long userId) throws VerintSyncException {
        return getASI(domainId).skillSync(userId);
    }

    // Path "/d/5/status" splits into "", "d", "5" and "status", so the domain id is parts[2] and
    // the action parts[3]. A domain path with another action writes nothing and keeps status 200,
    // a null path info writes nothing, and any unmatched path gets 404 with the NOT_FOUND text.
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType(TEXT_HTML);
        try (PrintWriter printWriter = response.getWriter()) {
            if (request.getPathInfo() != null) {
                if (request.getPathInfo().startsWith("/domain/") || request.getPathInfo().startsWith("/d/")) {
                    String[] parts = request.getPathInfo().split("/");
                    if (parts.length >= 4 && "status".equals(parts[3])) {
                        try {
                            long domainId = Long.parseLong(parts[2]);
                            printWriter.println(status(domainId));
                        } catch (NumberFormatException nfe) {
                            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                            printWriter.print(nfe.getMessage());
                        } 
                    }
                } else if (request.getPathInfo().startsWith("/info")) {
                    printWriter.println(info());
                } else if ("/status".equalsIgnoreCase(request.getPathInfo())) {
                    printWriter.println(status());
                } else if (request.getPathInfo().startsWith("/status")) {
                    printWriter.println(status());
                } else if ("/test".equalsIgnoreCase(request.getPathInfo()))
                    {
                        printWriter.println("<h1>Hello GET World!</h1>");
                        printWriter.println(System.currentTimeMillis());
                    } else {
                        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                        printWriter.print(NOT_FOUND);
                    }
                }
            }
    }
    
    // The whole body is read before the writer opens, for every path, and is used only by the file
    // upload and /test. User and skill actions are matched first, then status, then any segment
    // that names an adapter type once upper-cased. A domain path with no match gets 404 and no
    // body; any other unmatched path gets 200 and no body.
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        StringBuilder data = readInputStream(request);
        response.setContentType(TEXT_HTML);
        try (PrintWriter printWriter = response.getWriter()) {
            String path = request.getPathInfo();
            AdapterType type = null;
            try {
                if (path != null) {
                    if (path.startsWith("/domain/") || path.startsWith("/d/")) {
                        String[] parts = path.split("/");
                        // User paths need at least six segments, as in
                        // /d/{domainId}/user/{userId}/sync or /delete.
                        if (parts.length >= 6 && "user".equals(parts[3]) && "sync".equals(parts[5])) {
                            printWriter.println(userSync(Long.parseLong(parts[2]), Long.parseLong(parts[4])));
                        } else if (parts.length >= 6 && "user".equals(parts[3]) && "delete".equals(parts[5])) {
                            long domainId = Long.parseLong(parts[2]);
                            long userId = Long.parseLong(parts[4]);
                            LOG.debug("userDelete(" + domainId + ", " + userId + ")");
                            printWriter.println(userDelete(domainId, userId));
                        } else if (parts.length >= 7 && "skill".equals(parts[3]) && "delete".equals(parts[5])) {
                            long domainId = Long.parseLong(parts[2]);
                            long skillId = Long.parseLong(parts[4]);
                            // The path is split on slashes before this decode, so an encoded slash
                            // in a skill name stays within its segment.
                            String skillName = URLDecoder.decode(parts[6], DEFAULT_ENCODING);
                            LOG.debug("skillDelete(" + domainId + ", " + skillId + ", " + skillName + ")");
                            printWriter.println(skillDelete(domainId, skillId, skillName));
                        } else if (parts.length >= 6 && "skill".equals(parts[3]) && "sync".equals(parts[5])) {
                            long domainId = Long.parseLong(parts[2]);
                            long skillId = Long.parseLong(parts[4]);
                            LOG.debug("skillSync(" + domainId + ", " + skillId + ")");
                            printWriter.println(skillSync(domainId, skillId));
                        } else if (parts.length >= 4 && "status".equals(parts[3])) {
                            printWriter.println(status(Long.parseLong(parts[2])));
                        } else if (parts.length >= 4 && (type = AdapterType.getTypeByName(parts[3].toUpperCase())) != null) {
                            // The id is parsed before the name is cut out, so a bad id ends in
                            // 400. For "/d/7/csi/dir/f.txt", st is "/csi/", and indexOf finds it
                            // at the type segment because the only segments before it are d and a
                            // number, giving the file name "dir/f.txt".
                            long domainId = Long.parseLong(parts[2]);
                            String st = "/" + parts[3] + "/";
                            String fileName = path.substring(path.indexOf(st) + st.length());
                            printWriter.println(putStatFile(type, domainId, fileName, data.toString()));
                        } else {
                            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                        }
                    } else if (path.startsWith("/reload")) {
                        printWriter.println(reload());
                    } else if ("/start".equalsIgnoreCase(path)) {
                        // /start and /stop call the lifecycle methods directly, and the reply
                        // shows the flag afterwards.
                        initializeService();
                        printWriter.println("isInitialised=" + getIsInitialised());
                    } else if ("/stop".equalsIgnoreCase(path)) {
                        destroyService();
                        printWriter.println("isInitialised=" + getIsInitialised());
                    } else if ("/test".equalsIgnoreCase(path)) {
                        printWriter.println("<h1>Hello POST World!</h1> data = " + data);
                        printWriter.println(System.currentTimeMillis());
                    }
                }
            } catch (VerintSyncException e) {
                // A status of 0 or less leaves the response status unchanged while still writing
                // the message.
                if (e.getStatus() > 0) {
                    response.setStatus(e.getStatus());
                }
                printWriter.print(e.getMessage());
                LOG.error("VerintSyncException in doPost() request.getPathInfo() = " + path, e);
            } catch (NumberFormatException nfe) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                printWriter.print(nfe.getMessage());
                LOG.error("NumberFormatException in doPost() request.getPathInfo() = " + path, nfe);
            } catch (Exception ee) {
                // Any other failure gets 500 with an empty body; the details go only to the log.
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                LOG.error("Exception in doPost() request.getPathInfo() = " + path, ee);
            }
        }
    }

    protected StringBuilder readInputStream(HttpServletRequest request) throws IOException {
        StringBuilder data = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int l;
        try (InputStream inputStream = request.getInputStream()) {
            // Raw bytes are collected in 1024-byte chunks until read returns -1, because decoding
            // each chunk separately would break a multi-byte character split across a chunk
            // boundary.
            while ((l = inputStream.read(b, 0, b.length)) >= 0) {
                bytes.write(b, 0, l);
            }
        }
        // the whole body is decoded at once as UTF-8
        data.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return data;
    }

    // PUT and DELETE answer only the /test path; any other path gets no body and the default
    // status.
    public void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        testMethod(request, response, "PUT");
    }
    
    public void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException {
        testMethod(request, response, "DELETE");
    }


    private static void testMethod(HttpServletRequest request, HttpServletResponse response, String method) throws IOException {
        if ("/test".equalsIgnoreCase(request.getPathInfo())) {
            response.setContentType(TEXT_HTML);
            try (PrintWriter printWriter = response.getWriter()) {
                printWriter.println("<h1>Hello " + method + " World!</h1>");
             }
        }
    }

    // A NAS update message from any data center or host resets the tracker; all other message
    // types are ignored.
    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        if (message instanceof NASUpdateMessage) {
            nasTracker.resetNases();
        }
    }

    public NasTracker getNasTracker() {
        return nasTracker;
    }

    // Runs on the caller's connection and does not close it. Returns null when the domain has no
    // HA operation row, true when the latest row yields 1, and false otherwise.
    public Boolean isPDC(long domainId, Connection conn) throws SQLException {
        Boolean result = null;
        try(PreparedStatement st = conn.prepareStatement(IS_PDC)) {
            st.setLong(1, domainId);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    result = rs.getInt(1) == 1;
                }
            }
        }
        LOG.debug(String.format("isPDC() for domainId=%d return %b", domainId, result));
        return result;
   }
}
