/*
 * Runs a background poller that regularly reloads its settings and the set of ITSP endpoint URLs
 * from VccConfig. It builds a snapshot of the DNIS routing items that belong to this host's
 * provider and offers it to one ItspEndpoint per URL through a shared RoutingTableSource.
 * activateService prepares the SSL socket factory, reads the provider id, then creates the Poller
 * and starts its thread. deactivateService interrupts that thread and clears pollingThread, which
 * ends the loop and shuts down the endpoints. Endpoints read the volatile settings through
 * BehaviourAttributes, so changes from JMX or a reload reach them without a restart. JMX
 * operations report endpoint state, force full table pushes, and print either the cached table or
 * the table an ITSP returns over HTTP GET.
 */
package com.syratec.inf.itspnotifier;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.Logger;
import com.syratec.util.SSLUtils;
import com.syratec.util.StrUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * Notify ITSP providers about changes in DNIS routing table.
 */
@VccService(name = ItspNotifierService.SERVICE_NAME, 
dependsOn = {"Binding", "EJB", "DCComJGroups", "HostRole", "HAManager"})
@MBean(objectName = ItspNotifierService.OBJECT_NAME, 
description = "Notifies ITSP provider about changes in DNIS routing table.")
public class ItspNotifierService extends VCCServiceSingletonSupport {

    private static final String RCSID = "$Id$";
    public static final String SERVICE_NAME = "ItspNotifier";
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;
    @Inject
    private Logger LOG;
    // Prefix for every VccConfig key read by the property helpers: the fully qualified class name,
    // a dot, then the attribute name, as in the class name followed by ".maxRecordsInPacket".
    private static final String PROPERTY_ROOT = ItspNotifierService.class.getName();
    /**
     * number of seconds to sleep between polling cycles.
     */
    private static final int POLLER_PAUSE_SEC = 10;
    /**
     * how often to reload service attributes from the VCCConfig.
     */
    private static final int SERVICE_ATTR_RELOAD_INTERVAL_SEC = 60;
    // Defaults used by reloadServiceAttributes when VccConfig has no value; the reload clamps each
    // to its lower bound as well.
    private static final int DEF_MAX_RECORDS_IN_PACKET = 10000;
    private static final int DEF_DB_POLLING_INTERVAL_SEC = 60;
    private static final int DEF_ITSP_NOTIFICATION_REQUEST_TIMEOUT_SEC = 300;
    private static final int DEF_ITSP_NOTIFICATION_CONNECT_TIMEOUT_SEC = 300;
    private static final int DEF_ITSP_ENDPOINT_POLLER_PAUSE_SEC = 1;
    private static final int DEF_MIN_RETRY_SLEEP_SEC = 1;
    private static final int DEF_MAX_RETRY_SLEEP_SEC = 180;
    private static final double DEF_RETRY_SLEEP_MULTIPLIER = 2.0;
    // Empty by default, so with no configured URL the poller registers no endpoints and never
    // queries the routing table.
    private static final Set<String> DEF_ITSP_NOTIFICATION_URL = Collections.<String>emptySet();
    // Name of the system property that initSSL reads for the path of an extra keystore to merge
    // with the system store.
    private static final String DEF_KS_PROPERTY = "com.syratec.inf.ispnotifier.keystore";
    /**
     * the maximum number of records in every request to ITSP
     */
    private volatile int maxRecordsInPacket = DEF_MAX_RECORDS_IN_PACKET;
    /**
     * how often to query database for changes in instances routing table.
     */
    private volatile int dbPollingIntervalSec = DEF_DB_POLLING_INTERVAL_SEC;
    /**
     * how long to wait ITSP's response for a single request.
     */
    private volatile int itspNotificationRequestTimeoutSec = DEF_ITSP_NOTIFICATION_REQUEST_TIMEOUT_SEC;
    /**
     * how long to wait ITSP connection is established
     */
    private volatile int itspNotificationConnectTimeoutSec = DEF_ITSP_NOTIFICATION_CONNECT_TIMEOUT_SEC;
    /**
     * number of seconds to sleep between polling cycles of ITSP endpoints.
     */
    private volatile int itspEndpointPollerPauseSec = DEF_ITSP_ENDPOINT_POLLER_PAUSE_SEC;
    // Retry backoff bounds and growth factor, handed to each endpoint through BehaviourAttributes;
    // both the setter and the reload keep each of them at 1 or more.
    private volatile int minRetrySleepSec = DEF_MIN_RETRY_SLEEP_SEC;
    private volatile int maxRetrySleepSec = DEF_MAX_RETRY_SLEEP_SEC;
    private volatile double retrySleepMultiplier = DEF_RETRY_SLEEP_MULTIPLIER;
    // Reassigned as a whole on each reload. updateItspEndpoints uses it to decide which endpoints
    // to keep or create, and the print operations use it to reject unknown URLs.
    private volatile Set<String> itspNotificationUrls = DEF_ITSP_NOTIFICATION_URL;
    // Set once in activateService before the poller thread starts. It filters routing items in
    // getRoutingTable and is passed to every new ItspEndpoint; it reads 0 before activation.
    private long thisProviderId;
    // Built by initSSL. Shared by sendHttpGetRequest and by every HttpItspNotifier that
    // updateItspEndpoints creates.
    private volatile SSLSocketFactory sslSocketFactory;
    // Created from the class's simple name; it makes the polling thread and is also handed to each
    // ItspEndpoint.
    private final F9ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(getClass().getSimpleName());
    // Volatile because Poller.run uses it as a stop flag while deactivateService clears it from
    // another thread.
    private volatile Thread pollingThread;
    // Stays null until activateService runs; getPoller turns that null into an ItspException for
    // the JMX operations.
    private Poller poller;

    @MBeanAttribute
    public int getMaxRecordsInPacket() {
        return maxRecordsInPacket;
    }

    // Like the other setters, the value holds only until the poller's next reload, about once a
    // minute, when reloadServiceAttributes replaces it with the configured value or the default.
    @MBeanAttribute
    public void setMaxRecordsInPacket(int maxRecordsInPacket) {
        LOG.entering(Level.INFO, "setMaxRecordsInPacket", new Object[]{maxRecordsInPacket});
        if (maxRecordsInPacket < 1) {
            throw new IllegalArgumentException("maxRecordsInPacket can't be less than 1");
        }
        this.maxRecordsInPacket = maxRecordsInPacket;
    }

    @MBeanAttribute
    public int getDbPollingIntervalSec() {
        return dbPollingIntervalSec;
    }

    @MBeanAttribute
    public void setDbPollingIntervalSec(int dbPollingIntervalSec) {
        LOG.entering(Level.INFO, "setDbPollingIntervalSec", new Object[]{dbPollingIntervalSec});
        if (dbPollingIntervalSec < 1) {
            throw new IllegalArgumentException("dbPollingIntervalSec can't be less than 1");
        }
        this.dbPollingIntervalSec = dbPollingIntervalSec;
    }

    @MBeanAttribute
    public int getItspNotificationRequestTimeoutSec() {
        return itspNotificationRequestTimeoutSec;
    }

    @MBeanAttribute
    public void setItspNotificationRequestTimeoutSec(int itspNotificationRequestTimeoutSec) {
        LOG.entering(Level.INFO, "setItspNotificationRequestTimeoutSec", new Object[]{itspNotificationRequestTimeoutSec});
        if (itspNotificationRequestTimeoutSec < 1) {
            throw new IllegalArgumentException("itspNotificationRequestTimeoutSec can't be less than 1");
        }
        this.itspNotificationRequestTimeoutSec = itspNotificationRequestTimeoutSec;
    }

    @MBeanAttribute
    public int getItspNotificationConnectTimeoutSec() {
        return itspNotificationConnectTimeoutSec;
    }

    @MBeanAttribute
    public void setItspNotificationConnectTimeoutSec(int itspNotificationConnectTimeoutSec) {
        LOG.entering(Level.INFO, "setItspNotificationConnectTimeoutSec", new Object[]{itspNotificationConnectTimeoutSec});
        if (itspNotificationConnectTimeoutSec < 1) {
            throw new IllegalArgumentException("itspNotificationConnectTimeoutSec can't be less than 1");
        }
        this.itspNotificationConnectTimeoutSec = itspNotificationConnectTimeoutSec;
    }

    @MBeanAttribute
    public int getItspEndpointPollerPauseSec() {
        return itspEndpointPollerPauseSec;
    }

    @MBeanAttribute
    public void setItspEndpointPollerPauseSec(int itspEndpointPollerPauseSec) {
        LOG.entering(Level.INFO, "setItspEndpointPollerPauseSec", new Object[]{itspEndpointPollerPauseSec});
        if (itspEndpointPollerPauseSec < 1) {
            throw new IllegalArgumentException("itspEndpointPollerPauseSec can't be less than 1");
        }
        this.itspEndpointPollerPauseSec = itspEndpointPollerPauseSec;
    }

    @MBeanAttribute
    public int getMinRetrySleepSec() {
        return minRetrySleepSec;
    }

    @MBeanAttribute
    public void setMinRetrySleepSec(int minRetrySleepSec) {
        LOG.entering(Level.INFO, "setMinRetrySleepSec", new Object[]{minRetrySleepSec});
        if (minRetrySleepSec < 1) {
            throw new IllegalArgumentException("minRetrySleepSec can't be less than 1");
        }
        this.minRetrySleepSec = minRetrySleepSec;
    }

    @MBeanAttribute
    public int getMaxRetrySleepSec() {
        return maxRetrySleepSec;
    }

    @MBeanAttribute
    public void setMaxRetrySleepSec(int maxRetrySleepSec) {
        LOG.entering(Level.INFO, "setMaxRetrySleepSec", new Object[]{maxRetrySleepSec});
        if (maxRetrySleepSec < 1) {
            throw new IllegalArgumentException("maxRetrySleepSec can't be less than 1");
        }
        this.maxRetrySleepSec = maxRetrySleepSec;
    }

    @MBeanAttribute
    public double getRetrySleepMultiplier() {
        return retrySleepMultiplier;
    }

    @MBeanAttribute
    public void setRetrySleepMultiplier(double retrySleepMultiplier) {
        LOG.entering(Level.INFO, "setRetrySleepMultiplier", 
        new Object[]{retrySleepMultiplier});
        if (retrySleepMultiplier < 1) {
            throw new IllegalArgumentException("retrySleepMultiplier can't be less than 1");
        }
        this.retrySleepMultiplier = retrySleepMultiplier;
    }

    @MBeanAttribute
    public long getThisProviderId() {
        return thisProviderId;
    }

    @MBeanAttribute
    public Collection<String> getItspNotificationUrls() {
        return itspNotificationUrls;
    }

    @MBeanOperation(description = "Update whole routing table forcible", 
    impactType = MBeanOperation.ImpactType.ACTION)
    public String forceWholeRoutingTableUpdate(
            @MBeanParameter(name = "itspUrl", description = "ITSP url to update routing table of") 
            String itspUrl) {
        // An unknown URL or an inactive service comes back as a "Failure." text, so the JMX caller
        // sees a message rather than an exception.
        LOG.entering(Level.INFO, "forceWholeRoutingTableUpdate", new Object[]{itspUrl});
        try {
            getPoller().forceWholeRoutingTableUpdate(itspUrl);
            return "Wait for a while for the whole routing table update, " + "url = " + itspUrl;
        } catch (ItspException e) {
            LOG.error(e);
            return "Failure. " + e.getMessage();
        }
    }

    @MBeanOperation(description = "Returns info of itsp endpoints", 
    impactType = MBeanOperation.ImpactType.INFO)
    public String getItspEndpointsInfo() {
        LOG.entering(Level.INFO, "getItspEndpointsInfo", new Object[0]);
        try {
            StringBuilder sb = new StringBuilder();
            // Endpoints come from a ConcurrentHashMap, so their order is not fixed; entries are
            // separated by "<br/>".
            for (ItspEndpoint.EndpointInfo endpointInfo : getPoller().getEndpointInfos()) {
                if (sb.length() > 0) {
                    sb.append("<br/>");
                }
                sb.append(endpointInfoToString(endpointInfo));
            }
            return sb.length() > 0 ? sb.toString() : "There are no endpoints";
        } catch (ItspException e) {
            LOG.error(e);
            return "Failure. " + e.getMessage();
        }
    }

    // Reads the field once into a local so the null check and the returned value refer to the same
    // Poller.
    private Poller getPoller() throws ItspException {
        Poller p = this.poller;
        if (p == null) {
            throw new ItspException("Looks like service isn't active on this host");
        }
        return p;
    }

    // Builds an HTML fragment for one endpoint, with one "<br/>" after each field.
    private static String endpointInfoToString(ItspEndpoint.EndpointInfo endpointInfo) {
        ItspEndpoint.EndpointState state = endpointInfo.getState();
        ItspEndpoint.EndpointStats stats = endpointInfo.getStats();
        StringBuilder sb = new StringBuilder();
        sb.append("Url: ").append(endpointInfo.getEndpointUrl()).append("<br/>");
        sb.append("Group: ").append(endpointInfo.getGroup()).append("<br/>");
        sb.append("Force whole table update: ").append(endpointInfo.getForceWholeRoutingTableUpdate())
        .append("<br/>");
        sb.append("State: ").append(state.getState()).append("<br/>");
        sb.append("In state since: ").append(new Date(state.getStateSince())).append("<br/>");
        // Elapsed time is truncated to whole seconds by integer division before it is formatted.
        sb.append("In state for: ").append(formatDuration((System.currentTimeMillis() 
        - state.getStateSince()) / 1000)).append("<br/>");
        // Completeness is treated as a fraction: 0.456 times 100 rounds to 46, giving "46%".
        sb.append("Completeness: ").append(Math.round(state.getCompleteness() * 100.) + "%")
        .append("<br/>");
        sb.append("Failed requests: ").append(stats.getFailuresCount()).append("<br/>");
        sb.append("Success requests: ").append(stats.getSuccessCount()).append("<br/>");
        // Millisecond figures are divided by 1000 and shown with two decimals, e.g. 1234 ms prints
        // as "1.23".
        sb.append("Max duration per record (sec): ")
        .append(String.format("%.2f", stats.getMaxDurationPerRecordMSec() / 1000.))
        .append("<br/>");
        sb.append("Avg duration per record (sec): ")
        .append(String.format("%.2f", stats.getAverageDurationPerRecordMSec() / 1000.))
        .append("<br/>");
        sb.append("Max duration per request (sec): ")
        .append(String.format("%.2f", stats.getMaxDurationPerRequestMSec() / 1000.))
        .append("<br/>");
        sb.append("Avg duration per request (sec): ")
        .append(String.format("%.2f", stats.getAverageDurationPerRequestMSec() / 1000.))
        .append("<br/>");
        sb.append("Thread info: " + endpointInfo.getThreadInfo()).append("<br/>");
        return sb.toString();
    }

    // Splits seconds into days, hours, minutes and seconds. Leading zero units are left out, but
    // once a larger unit is shown the smaller ones appear even at zero. Example: 90061 gives "1
    // days; 1 hours; 1 minutes; 1 seconds;", while 3605 gives "1 hours; 0 minutes; 5 seconds;".
    private static String formatDuration(long durationSec) {
        int days = (int) TimeUnit.SECONDS.toDays(durationSec);
        long hours = TimeUnit.SECONDS.toHours(durationSec) - (days * 24);
        // Total minutes minus total hours times 60 leaves only the minutes within the current
        // hour: 1501 - 25*60 = 1.
        long minutes = TimeUnit.SECONDS.toMinutes(durationSec) - (TimeUnit.SECONDS.
        toHours(durationSec) * 60);
        long seconds = TimeUnit.SECONDS.toSeconds(durationSec) - (TimeUnit.SECONDS.
        toMinutes(durationSec) * 60);
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days + " days; ");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours + " hours; ");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes + " minutes; ");
        }
        sb.append(seconds + " seconds;");
        return sb.toString();
    }

    @MBeanOperation(description = "Prints routing table cached on Five9 side.", 
    impactType = MBeanOperation.ImpactType.INFO)
    public String printFive9RoutingTable(@MBeanParameter(name = "number", 
            description = "Phone number to print routing for. The whole routing "
            + "table is printed if undefined.") 
    String number) {
        LOG.entering(Level.INFO, "printFive9RoutingTable", new Object[]{number});
        // Copies the snapshot into a list so it can be sorted without touching the set that the
        // endpoints read.
        List<RoutingItem> table = new ArrayList<RoutingItem>(poller.getCachedRoutingTable());
        Collections.sort(table, new RoutingItemByNumber1Comparator());
        StringBuilder sb = new StringBuilder();
        // The count covers the whole cached table, even when a number filter narrows the rows
        // below.
        sb.append("records count: " + table.size());
        sb.append("<table border='1'>");
        sb.append("<tr><td>number1</td><td>sip1</td><td>sip2</td><td>number2</td><td>domain</td></tr>");
        for (RoutingItem routingItem : table) {
            // A blank number prints every row; otherwise only rows whose number1 exactly equals
            // the argument are printed.
            if (!StringUtils.isBlank(number) && !routingItem.getNumber1().equals(number)) {
                continue;
            }
            sb.append("<tr>");
            sb.append("<td>").append(routingItem.getNumber1()).append("</td>");
            // Optional columns print through nonNullStr, while number1 and group are appended as
            // they are.
            sb.append("<td>").append(StrUtils.nonNullStr(routingItem.getSip1())).append("</td>");
            sb.append("<td>").append(StrUtils.nonNullStr(routingItem.getSip2())).append("</td>");
            sb.append("<td>").append(StrUtils.nonNullStr(routingItem.getNumber2())).append("</td>");
            sb.append("<td>").append(routingItem.getGroup()).append("</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");
        LOG.exiting(Level.TRACE, "printCachedRoutingTable", sb.toString());
        return sb.toString();
    }

    @MBeanOperation(description = "Prints routing table cached on ITSP side.", 
    impactType = MBeanOperation.ImpactType.INFO)
    public String printItspRoutingTableForNumber(
            @MBeanParameter(name = "itspUrl", description = "ITSP url to request routing table") 
            String itspUrl,
            @MBeanParameter(name = "number", 
            description = "Phone number to print routing for. The whole routing table is printed "
            + "if undefined. Can't be specified sim") 
            String number) throws IOException {
        LOG.entering(Level.INFO, "printItspRoutingTableForNumber", new Object[]{itspUrl, number});
        // Only URLs in the current configured set are queried, so this operation cannot be pointed
        // at an arbitrary host.
        if (!itspNotificationUrls.contains(itspUrl)) {
            return "\"itspUrl\" parameter [" + itspUrl 
            + "] isn't a valid itsp url. Valid itsp urls: " + itspNotificationUrls;
        }
        // Builds "?cmd=read", adding "&param=number1=" plus the number when one is given, e.g.
        // number 5551234 yields "?cmd=read&param=number1=5551234".
        return sendHttpGetRequest(itspUrl + "?cmd=read" 
        + (StringUtils.isBlank(number) ? "" : "&param=number1=" + number));
    }

    @MBeanOperation(description = "Prints routing table cached on ITSP side.", 
    impactType = MBeanOperation.ImpactType.INFO)
    public String printItspRoutingTableForGroup(
            @MBeanParameter(name = "itspUrl", 
            description = "ITSP url to request routing table") String itspUrl,
            @MBeanParameter(name = "group", description = "The whole routing table is printed "
            + "if undefined.") 
            String group) throws IOException {
        LOG.entering(Level.INFO, "printItspRoutingTableForGroup", new Object[]{itspUrl, group});
        if (!itspNotificationUrls.contains(itspUrl)) {
            return "\"itspUrl\" parameter [" + itspUrl + "] isn't a valid itsp url. "
            + "Valid itsp urls: " + itspNotificationUrls;
        }
        // Same query form as the number variant, but the filter is "&param=group=" plus the group.
        return sendHttpGetRequest(itspUrl + "?cmd=read" + (StringUtils.isBlank(group) 
        ? "" : "&param=group=" + group));
    }

    @Override
    protected void activateService() throws Exception {
        LOG.info("activateService");
        initSSL();
        thisProviderId = EJBUtils.getThisProviderId();
        poller = new Poller(new DataSourceImpl());
        pollingThread = threadFactory.newThread(poller);
        pollingThread.start();
        LOG.info("thisProviderId: " + thisProviderId 
        + "; pollingThread: " + pollingThread);
    }

    private void initSSL() throws Exception {
        LOG.entering(Level.INFO, "initSSL", new Object[0]);
        // If loading the system store throws, the keystore file is never tried and both stores
        // stay null. If only the file fails, the system store alone is passed to mergeStores.
        // Failures are logged at info level and do not stop activation.
        String itspKeystoreFile = PropUtil.getSystemPropertyString(DEF_KS_PROPERTY, "");
        KeyStore system = null;
        KeyStore itsp = null;
        try {
            system = SSLUtils.loadSystemStore();
            itsp = SSLUtils.loadStoreFromFile(itspKeystoreFile);
        } catch (Exception e) {
            LOG.info("Unable to load key store for ITSP notifier", e);
        }
        KeyStore ks = SSLUtils.mergeStores(system, itsp);
        TrustManagerFactory tmf = null;
        tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Only trust managers are set; the null key manager argument means no client key material
        // is configured for these connections.
        ctx.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
        sslSocketFactory = ctx.getSocketFactory();
    }

    @Override
    protected void deactivateService() {
        LOG.info("deactivateService");
        pollingThread.interrupt();
        pollingThread = null;
    }

    private void reloadServiceAttributes() {
        // Each numeric value is read with its default and raised to a lower bound, e.g. a
        // configured maxRecordsInPacket of 0 becomes 1 and a dbPollingIntervalSec of 5 becomes 10.
        LOG.entering("reloadServiceAttributes", new Object[0]);
        maxRecordsInPacket = getIntProperty("maxRecordsInPacket", 
        DEF_MAX_RECORDS_IN_PACKET, 1);
        dbPollingIntervalSec = getIntProperty("dbPollingIntervalSec", DEF_DB_POLLING_INTERVAL_SEC, 
        POLLER_PAUSE_SEC);
        itspNotificationRequestTimeoutSec = getIntProperty("itspNotificationRequestTimeoutSec", 
        DEF_ITSP_NOTIFICATION_REQUEST_TIMEOUT_SEC, 1);
        itspNotificationConnectTimeoutSec = getIntProperty("itspNotificationConnectTimeoutSec", 
        DEF_ITSP_NOTIFICATION_CONNECT_TIMEOUT_SEC, 1);
        itspEndpointPollerPauseSec = getIntProperty("itspEndpointPollerPauseSec", 
        DEF_ITSP_ENDPOINT_POLLER_PAUSE_SEC, 1);
        minRetrySleepSec = getIntProperty("minRetrySleepSec", DEF_MIN_RETRY_SLEEP_SEC, 1);
        maxRetrySleepSec = getIntProperty("maxRetrySleepSec", DEF_MAX_RETRY_SLEEP_SEC, 1);
        retrySleepMultiplier = getDoubleProperty("retrySleepMultiplier", 
        DEF_RETRY_SLEEP_MULTIPLIER, 1);
        // The URL set is read last; updateItspEndpoints runs right after this in the poller and
        // reconciles the endpoints against it.
        itspNotificationUrls = getStringProperties("itspNotificationUrl", 
        DEF_ITSP_NOTIFICATION_URL);
    }

    private static Set<String> getStringProperties(final String propertyName, 
    Set<String> defaultValue) {
        Set<String> propertyValue = 
        getVccConfigHome().getPropertyValues(PROPERTY_ROOT + "." + propertyName);
        // A null result from VccConfig falls back to the default empty set.
        return propertyValue == null ? defaultValue : propertyValue;
    }

    private static int getIntProperty(final String propertyName, int defaultValue, int minValue) {
        // Math.max applies the lower bound after the default is chosen, so a configured value
        // below minValue is raised, never rejected.
        return Math.max(minValue, getVccConfigHome().getIntValue(PROPERTY_ROOT 
        + "." + propertyName, defaultValue));
    }

    private static double getDoubleProperty(final String propertyName, double defaultValue, 
    double minValue) {
        return Math.max(minValue, getVccConfigHome().getDoubleValue(PROPERTY_ROOT 
        + "." + propertyName, defaultValue));
    }

    private static VccConfigLocalHome getVccConfigHome() {
        return LocalHomes.getVccConfigHome(false);
    }

    private RoutingTable getRoutingTable(DataSource dataSource, long providerId) {
        // Indexes domains by id, then keeps only the DNIS entries whose domain exists and belongs
        // to providerId. Entries with an unknown domain are dropped. Items go into a HashSet, so
        // equal RoutingItems are stored once according to RoutingItem's equals. The snapshot is
        // stamped with the current time.
        LOG.entering("getRoutingTable", new Object[]{dataSource, providerId});
        Map<Long, Domain> domains = new HashMap<Long, Domain>();
        for (Domain domain : dataSource.getDomains()) {
            domains.put(domain.getDomainId(), domain);
        }
        Set<RoutingItem> routings = new HashSet<RoutingItem>();
        for (Dnis dnis : dataSource.getDnises()) {
            Domain domain = domains.get(dnis.getDomainId());
            if (domain != null && domain.getProvider().getProviderId() == providerId) {
                Provider provider = domain.getProvider();
                routings.add(new RoutingItem(dnis.getNumber1(), dnis.getNumber2(), 
                providerId, provider.getSip1(), provider.getSip2()));
            }
        }
        LOG.debug("routing table size: " + routings.size());
        return new RoutingTable(routings, System.currentTimeMillis());
    }

    private String sendHttpGetRequest(String httpUrl) throws IOException {
        LOG.entering(Level.INFO, "sendHttpGetRequest", new Object[]{httpUrl});
        HttpURLConnection connection = null;
        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            // The merged-trust socket factory is applied only to HTTPS connections and only once
            // initSSL has set it.
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                HttpsURLConnection c = (HttpsURLConnection) connection;
                c.setSSLSocketFactory(sslSocketFactory);
            }
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // The settings are in seconds and the connection takes milliseconds, so the default
            // 300 becomes 300000.
            connection.setReadTimeout(itspNotificationRequestTimeoutSec * 1000);
            connection.setConnectTimeout(itspNotificationConnectTimeoutSec * 1000);
            connection.connect();
            // The response code is only logged. For error statuses HttpURLConnection's
            // getInputStream throws an IOException, which reaches the JMX caller instead of a
            // body.
            int responseCode = connection.getResponseCode();
            LOG.info("response code = " + responseCode + "; URL = " + url);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                StringBuilder responseText = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is re-terminated with "\n" because readLine strips line endings.
                    responseText.append(line + "\n");
                }
                LOG.info("response text: \n" + responseText.toString());
                return responseText.toString();
            }
        } finally {
            // Disconnect runs in finally, so the connection is released on success and on any
            // exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Orders rows by the natural order of number1, so as strings "100" sorts before "99".
    private static final class RoutingItemByNumber1Comparator implements Comparator<RoutingItem> 
    {

        @Override
        public int compare(RoutingItem o1, RoutingItem o2) {
            return o1.getNumber1().compareTo(o2.getNumber1());
        }
    }

    // Owns the current routing snapshot and the endpoint map, and runs the polling loop on
    // pollingThread. Endpoints read the snapshot on their own threads through routingTableSource,
    // and JMX threads read the map while the poller changes it, so the map is concurrent.
    private final class Poller implements Runnable {

        private final DataSource dataSource;
        /**
         * Starts empty with timestamp 0 until the first database query replaces it.
         */
        private RoutingTable routingTable = new RoutingTable(Collections.<RoutingItem>emptySet(), 0);
        private final ItspEndpoint.RoutingTableSource routingTableSource;
        private final Map<String, ItspEndpoint> itspEndpoints = new ConcurrentHashMap<String, ItspEndpoint>();
        private final BehaviourAttributes behaviourAttributes;

        Poller(DataSource dataSource) {
            this.dataSource = dataSource;
            // Each getter reads the outer volatile field on every call, so endpoints see setter
            // and reload changes without being rebuilt.
            behaviourAttributes = new BehaviourAttributes() {

                @Override
                public int getRequestTimeoutSec() {
                    return itspNotificationRequestTimeoutSec;
                }

                @Override
                public int getConectTimeoutSec() {
                    return itspNotificationConnectTimeoutSec;
                }

                @Override
                public int getMaxRecordsInPacket() {
                    return maxRecordsInPacket;
                }

                @Override
                public int getMinRetrySleepSec() {
                    return minRetrySleepSec;
                }

                @Override
                public int getMaxRetrySleepSec() {
                    return maxRetrySleepSec;
                }

                @Override
                public double getRetrySleepMultiplier() {
                    return retrySleepMultiplier;
                }

                @Override
                public int getEndpointPollerPauseSec() {
                    return itspEndpointPollerPauseSec;
                }
            };
            // Returns whatever snapshot the field holds at call time, so endpoints pick up each
            // table the poller assigns.
            routingTableSource = new ItspEndpoint.RoutingTableSource() {

                @Override
                public RoutingTable getRoutingTable() {
                    return routingTable;
                }
            };
        }

        public Set<RoutingItem> getCachedRoutingTable() {
            return routingTable.getItems();
        }

        public void forceWholeRoutingTableUpdate(String endpointUrl) throws ItspException {
            ItspEndpoint endpoint = itspEndpoints.get(endpointUrl);
            if (endpoint == null) {
                throw new ItspException("There is no Itsp endpoint with url = " + endpointUrl);
            }
            endpoint.forceWholeRoutingTableUpdate();
        }

        /**
         * Collects fresh EndpointInfo objects into a new list, so callers never iterate the live
         * map.
         */
        public Collection<ItspEndpoint.EndpointInfo> getEndpointInfos() {
            Collection<ItspEndpoint.EndpointInfo> result = new ArrayList<ItspEndpoint.EndpointInfo>();
            for (ItspEndpoint endpoint : itspEndpoints.values()) {
                result.add(endpoint.getEndpointInfo());
            }
            return result;
        }

        @Override
        public void run() {
            LOG.info("polling is started for provider id = " 
            + thisProviderId + "; pollingThread = " + pollingThread);
            long attributesReloadTimestamp = 0;
            long routingTableTimestamp = 0;
            try {
                while (!Thread.currentThread().isInterrupted() && pollingThread != null) {
                    LOG.trace("pollingThread: " + pollingThread 
                    + "; routingTableTimestamp: " + routingTableTimestamp 
                    + "; attributesReloadTimestamp: " + attributesReloadTimestamp);
                    try {
                        // Settings are reloaded before the endpoint update so that new or removed
                        // URLs are handled in the same pass.
                        if (System.currentTimeMillis() 
                        - attributesReloadTimestamp > SERVICE_ATTR_RELOAD_INTERVAL_SEC * 1000) {
                            attributesReloadTimestamp = System.currentTimeMillis();
                            reloadServiceAttributes();
                            updateItspEndpoints();
                        }
                        // The database is not queried while there are no endpoints to feed.
                        if (itspEndpoints.isEmpty()) {
                            LOG.debug("there are no itsp endpoints");
                        } else if (System.currentTimeMillis() 
                        - routingTableTimestamp > dbPollingIntervalSec * 1000L) {
                            routingTableTimestamp = System.currentTimeMillis();
                            routingTable = getRoutingTable(dataSource, thisProviderId);
                        }
                    } catch (RuntimeException e) {
                        LOG.error("unexpected error, try to ignore it", e);
                    }
                    Thread.sleep(POLLER_PAUSE_SEC * 1000);
                }
            } catch (InterruptedException e) {
                LOG.info("ItspNotifierService.Poller has been interrupted: " + e);
                LOG.debug("ItspNotifierService.Poller has been interrupted", e);
                // The interrupt flag is restored so later code on this thread can still see that
                // it was interrupted.
                Thread.currentThread().interrupt();
            } finally {
                // The finally block runs however the loop ends, so every registered endpoint gets
                // shutdown when polling stops.
                LOG.info("shutdown itsp endpoints");
                for (ItspEndpoint itspEndpoint : itspEndpoints.values()) {
                    itspEndpoint.shutdown();
                }
            }
        }

        private void updateItspEndpoints() {
            LOG.entering("updateItspEndpoints", new Object[0]);
            // Expired entries are removed through the iterator, which ConcurrentHashMap supports
            // while iterating. Each entry leaves the map before its endpoint is shut down, so JMX
            // lookups stop finding it first.
            Iterator<Map.Entry<String, ItspEndpoint>> i = itspEndpoints.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, ItspEndpoint> entry = i.next();
                if (!itspNotificationUrls.contains(entry.getKey())) {
                    LOG.info("remove itsp endpoint as expired: " + entry.getKey());
                    i.remove();
                    entry.getValue().shutdown();
                }
            }
            // Only URLs without an endpoint get a new one; existing endpoints keep running
            // untouched. Each new endpoint gets its own HttpItspNotifier sharing the SSL factory
            // and behaviour attributes, and it is put in the map before it is started.
            for (String url : itspNotificationUrls) {
                if (!itspEndpoints.keySet().contains(url)) {
                    LOG.info("register new itsp endpoint: " + url);
                    ItspNotifier itspNotifier = new HttpItspNotifier(url, 
                    sslSocketFactory, behaviourAttributes);
                    ItspEndpoint itspEndpoint = new ItspEndpoint(thisProviderId, url, 
                    routingTableSource, itspNotifier, behaviourAttributes, threadFactory);
                    itspEndpoints.put(url, itspEndpoint);
                    itspEndpoint.start();
                }
            }
        }
    }
}
