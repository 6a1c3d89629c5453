/*
 * Listens for cluster messages announcing that SIP provider, SIP entity or dispatcher data
 * changed. For each such message it starts a background thread that has SipProxyInvoker send the
 * matching reload command to the proxies, then logs a summary line per proxy. The same reloads can
 * be started by hand through JMX operations. startService looks up this data center's name once
 * after construction. activateService and deactivateService add and remove the listener, so
 * messages are handled only while the service is active.
 */
package com.syratec.telecom.jsip;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.DCComReplicationDependedMessage;
import com.syratec.inf.SyncSipDispatchersMessage;
import com.syratec.inf.SyncSipEntitiesMessage;
import com.syratec.inf.SyncSipProvidersMessage;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Singleton SIP service.
 */
@VccService(name = JSipSingletonService.SERVICE_NAME, dependsOn = {"Binding", "EJB", "DCComRmq", "DCComJGroups", "HAManager"})
@MBean(objectName = JSipSingletonService.OBJECT_NAME, description = "Singleton SIP Service.")
public class JSipSingletonService extends VCCServiceSingletonSupport implements DCComMessageListener {

    public static final String SERVICE_NAME = "JSipSingleton";

    public static final String OBJECT_NAME = "five9.telecom:service=SipSingleton";

    @Inject
    private Logger log;

    @Inject
    private DCComProvider dccomProvider;

    // Set once in startService. If it is null, no sender matches, so theSameDC in onDCComMessage
    // is false for every message.
    private String thisDatacenterName;

    // Defaults to the shared instance; setProxyInvoker can replace it.
    private SipProxyInvoker proxyInvoker = SipProxyInvoker.INSTANCE;

    @MBeanOperation(description = "Reload ITSP data on all proxies.", impactType = MBeanOperation.ImpactType.ACTION)
    public String itspReloadOnAllProxies() {
        // A null position sends the proxy command with no arguments, and true also includes
        // enabled proxies of POP data centers.
        return itspReloadOnAllProxies(null, true);
    }

    /**
     * Reload ITSP data on all proxies.
     *
     * @param localTxId replication position of current data update.
     * @return string with result, in this string will be errors for each
     * failed proxy.
     */
    String itspReloadOnAllProxies(String localTxId, boolean addPOPProxies) {
        StringBuilder out = new StringBuilder(512);
        // Both timeouts are 5000 ms per proxy. Keys are proxy host names with any ":port" suffix
        // cut off, and only hosts that hold the PROXY_ITSP role appear. Each value is the proxy's
        // reply string or the exception raised for that host.
        Map<String, Object> map = proxyInvoker.itspReload(localTxId, addPOPProxies,
            5000, 5000);
        Object val;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.append("SIP Proxy \"").append(entry.getKey()).append("\": ");
            val = entry.getValue();
            // A failed host renders as, for example, SIP Proxy "px1": ConnectException -
            // Connection refused.
            if (val instanceof Throwable) {
                out.append(val.getClass().getSimpleName())
                    .append(" - ")
                    .append(((Throwable) val).getMessage());
            } else if (val.toString().trim().length() == 0) {
                out.append("Done");
            } else {
                out.append(val);
            }
            out.append('\n');
        }
        // If no proxy qualifies, the map is empty and the result is an empty string.
        return out.toString();
    }

    @MBeanOperation(description = "Reload SIP entities data on all proxies.", impactType = MBeanOperation.ImpactType.ACTION)
    public String sipEntitiesReloadOnAllProxies() {
        return sipEntitiesReloadOnAllProxies(null, true);
    }

    /**
     * Reload SIP entities data on all proxies.
     *
     * @param localTxId replication position of current data update.
     * @return string with result, in this string will be errors for each
     * failed proxy.
     */
    String sipEntitiesReloadOnAllProxies(String localTxId, boolean addPOPProxies) {
        StringBuilder out = new StringBuilder(512);
        // Unlike the ITSP reload, every enabled proxy is contacted whatever its roles.
        Map<String, Object> map = proxyInvoker.sipEntitiesReload(localTxId, addPOPProxies,
                5000, 5000);
        Object val;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Lines here carry only the host name, without the "SIP Proxy" prefix used for ITSP
            // results.
            out.append(entry.getKey()).append(": ");
            val = entry.getValue();
            if (val instanceof Throwable) {
                out.append(val.getClass().getSimpleName())
                    .append(" - ")
                    .append(((Throwable) val).getMessage());
            } else if (val.toString().trim().length() == 0) {
                out.append("Done");
            } else {
                out.append(val);
            }
            out.append('\n');
        }
        return out.toString();
    }

    @MBeanOperation(description = "Reload SIP dispatchers data on all DISPATCHER proxies.", impactType = MBeanOperation.ImpactType.ACTION)
    public String sipDispatchersReload() {
        return sipDispatchersReload(null, true);
    }

    /**
     * Reload SIP dispatchers data on all DISPATCHER proxies.
     *
     * @param localTxId replication position of current data update.
     * @return string with result, in this string will be errors for each
     * failed proxy.
     */
    String sipDispatchersReload(String localTxId, boolean addPOPProxies) {
        StringBuilder out = new StringBuilder(512);
        // Only proxies that hold the PROXY_DISPATCHER role are contacted.
        Map<String, Object> map = proxyInvoker.sipDispatchersReload(localTxId, addPOPProxies,
                5000, 5000);
        Object val;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.append(entry.getKey()).append(": ");
            val = entry.getValue();
            if (val instanceof Throwable) {
                out.append(val.getClass().getSimpleName())
                    .append(" - ")
                    .append(((Throwable) val).getMessage());
            } else if (val.toString().trim().length() == 0) {
                out.append("Done");
            } else {
                out.append(val);
            }
            out.append('\n');
        }
        return out.toString();
    }

    @PostConstruct
    private void startService() throws Exception {
        // The lookup runs inside a joinable transaction that is committed and then closed by
        // try-with-resources.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            thisDatacenterName = EJBUtils.getThisDataCenter(false).getName();
            tx.commit();
        }
    }

    @Override
    protected void activateService() throws Exception {
        log.info("Starting " + JSipSingletonService.class.getSimpleName());
        // From this point on, onDCComMessage is called for incoming messages.
        dccomProvider.addListener(this);
    }

    @Override
    protected void deactivateService() {
        log.info("Stopping " + JSipSingletonService.class.getSimpleName());
        dccomProvider.removeListener(this);
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {

        // Messages of any other type are ignored. Each branch casts to
        // DCComReplicationDependedMessage to read the replication position that is passed on to
        // the proxies.
        if (message instanceof SyncSipProvidersMessage) {
            final String replPos = String.valueOf(((DCComReplicationDependedMessage) message).getReplicationPosition());
            // This flag becomes addPOPProxies, so POP proxies are reloaded only for messages from
            // this data center. For example, if this data center is "A" and the sender is "B", the
            // flag is false and only this provider's own proxies are reloaded.
            final boolean theSameDC = dataCenterName != null && dataCenterName.equals(thisDatacenterName);
            log.info("SyncSipProvidersMessage received (replPos=" + replPos
                    + ", theSameDC=" + theSameDC + "),  start sync...");
            // The reload runs on its own thread so the listener returns at once instead of waiting
            // up to 5000 ms per proxy.
            executeAsync("SyncSipProviders::itspReloadOnAllProxies", () -> {
                String result = itspReloadOnAllProxies(replPos, theSameDC);
                log.info("SyncSipProviders - Done, result:\n" + result);
            });
        } else if (message instanceof SyncSipEntitiesMessage) {
            final String replPos = String.valueOf(((DCComReplicationDependedMessage) message).getReplicationPosition());
            final boolean theSameDC = dataCenterName != null && dataCenterName.equals(thisDatacenterName);
            log.info("SyncSipProxiesMessage received (replPos=" + replPos
                + ", theSameDC=" + theSameDC + "),  start sync...");
            executeAsync("SyncSipProxies::sipEntitiesReloadOnAllProxies", () -> {
                String result = sipEntitiesReloadOnAllProxies(replPos, theSameDC);
                log.info("SyncSipProxies - Done, result:\n" + result);
            });
        } else if (message instanceof SyncSipDispatchersMessage) {
            final String replPos = String.valueOf(((DCComReplicationDependedMessage) message).getReplicationPosition());
            final boolean theSameDC = dataCenterName != null && dataCenterName.equals(thisDatacenterName);
            log.info("SyncSipDispatchersMessage received (replPos=" + replPos
                + ", theSameDC=" + theSameDC + "),  start sync...");
            executeAsync("SyncSipDispatchers::sipDispatchersReload", () -> {
                String result = sipDispatchersReload(replPos, theSameDC);
                log.info("SyncSipDispatchers - Done, result:\n" + result);
            });
        }
    }

    void executeAsync(String threadName, Runnable task) {
        // Each call starts a fresh, unpooled thread, so reloads triggered by quick successive
        // messages can overlap with no ordering between them.
        new Thread(task, threadName).start();
    }

    // These package-private accessors and the setters below let code in this package read or
    // replace the injected logger, provider, data center name and invoker.
    Logger getLog() {
        return log;
    }

    DCComProvider getDccomProvider() {
        return dccomProvider;
    }

    String getThisDatacenterName() {
        return thisDatacenterName;
    }

    SipProxyInvoker getProxyInvoker() {
        return proxyInvoker;
    }

    void setLog(Logger log) {
        this.log = log;
    }

    void setDccomProvider(DCComProvider dccomProvider) {
        this.dccomProvider = dccomProvider;
    }

    void setThisDatacenterName(String thisDatacenterName) {
        this.thisDatacenterName = thisDatacenterName;
    }

    void setProxyInvoker(SipProxyInvoker proxyInvoker) {
        this.proxyInvoker = proxyInvoker;
    }
}
