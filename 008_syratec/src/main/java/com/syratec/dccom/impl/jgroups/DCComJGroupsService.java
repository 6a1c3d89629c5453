/*
 * Runs the DCCom transport as a managed service. At startup it reads this host's roles inside a
 * transaction. Only if some role is in the configured include list and not in the exclude list
 * does it build a factory and router through the injected context and start the router on a
 * separate thread. The router reports its views to a notifier created in the constructor, which
 * also serves listener registration and member queries. Every operation that touches the router
 * checks the router field for null first, so on hosts where the transport was skipped, or after
 * shutdown, these calls do nothing, return false or return empty results.
 */
package com.syratec.dccom.impl.jgroups;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.dccom.DCComViewListener;
import com.syratec.dccom.DCComViewProvider;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DataCenterLocalHome;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Service for VCC-on-JGroups DCCom implementation.
 * The transport is started only on hosts having a role that is included
 * and not excluded by the "dccom.jgroups.service" configuration.
 */
@VccService(name = "DCComJGroups", dependsOn = "EJB")
@MBean(objectName = DCComJGroupsService.OBJECT_NAME,
    description = "DataCenter communication server.")
public class DCComJGroupsService implements DCComViewProvider {
    private final Logger log;

    public static final String OBJECT_NAME = "five9.dccom:service=DCComJGroups";

    private final DCComJGroupsServiceContext context;

    /** Router (with factory). */
    private DCComRouter router = null;

    /**
     * Assigned together with the router in initializeService and not cleared by destroyService, so
     * getDataCenter can still answer after the router is gone.
     */
    private AbstractDCComFactory factory;
    private final F9ThreadFactory threadFactory;
    private final DCComNotifier notifier;

    /**
     * Include list used when "included.roles" is not configured, written as comma-separated enum
     * names in the same format that convertRolesStringToRolesCollection splits.
     */
    protected final static String DEFAULT_JG_ROLES = HostRole.VCC_COORDINATOR.name() + "," + HostRole.GEO_IMPORTER.name();

    public final static String DATACENTER_ANY_NAME = "*";
    public final static String HOST_ANY_NAME = "*";
    public final static String HOST_WITH_SINGLETON_SERVICES_NAME = "HOST_WITH_SINGLETON_SERVICES";

    /**
     * Sentinel ids for sendMessage(long, long, ...). Any negative data center id ends up as
     * DATACENTER_ANY_NAME, and any negative host id other than HOST_WITH_SINGLETON_SERVICES ends
     * up as HOST_ANY_NAME.
     */
    public final static long DATACENTER_ANY = -1;
    public final static long HOST_ANY = -1;
    public final static long HOST_WITH_SINGLETON_SERVICES = -2;

    /** Tells whether DCCom connected to network. */
    @MBeanOperation(description = "true if DCCom connected to network",
        impactType = MBeanOperation.ImpactType.ACTION)
    public boolean isConnected() {
        // False on hosts where initializeService skipped the transport, because no router was ever
        // created there.
        return null != router && router.isStarted();
    }

    @MBeanOperation(description = "Connects DCCom to JGroups",
        impactType = MBeanOperation.ImpactType.ACTION)
    public void connect()  {
        // Only restarts a router that already exists, for example one stopped by disconnect; it
        // never creates one.
        if (null != router) {
            router.start();
        }
    }

    @Inject
    public DCComJGroupsService(Logger log, DCComJGroupsServiceContext context) {
        this.log = log;
        this.context = context;
        // The thread factory and notifier are created here for every host, so listener
        // registration and getMembers work even where the transport never starts.
        threadFactory = context.createThreadFactory();
        notifier = context.createNotifier(threadFactory);
    }

    @PostConstruct
    synchronized void initializeService() {
        log.info("Starting DCComJGroups");
        // Hosts with no qualifying role, or whose role lookup failed, get no factory and no
        // router.
        if(!hasRolesOtherThanExcluded()) {
            log.info("Skipped initialization of transport on host.");
            log.info("Started DCComJGroups");
        } else {
            factory = context.createDCComFactoryVCCOnJGroups();
            // The router is held in a final local so the start thread starts this instance even if
            // destroyService later sets the field to null.
            final DCComRouter r = context.createDCComRouter(factory, threadFactory);
            router = r;
            // The notifier is attached before the start thread runs, so the router has its
            // listener by the time it begins reporting.
            router.setListener(notifier);
            // Starting runs off the calling thread, so initializeService returns without waiting,
            // and "Started" is logged only after start returns.
            threadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    r.start();
                    log.info("Started DCComJGroups");
                }
            }).start();
        }
    }

    @PreDestroy
    void destroyService() {
        log.info("Stopping DCComJGroups");
        if (null != router) {
            // The order is stop, detach the listener, drop the field, then push an empty host view
            // with coordinator "" so that listeners see no members.
            router.stop();
            router.setListener(null);
            router = null;
            notifier.viewHosts("", new HashSet<String>());
        }
        log.info("Stopped DCComJGroups");
    }

    private boolean hasRolesOtherThanExcluded(){
        // A joinable transaction, closed by try-with-resources; commit is reached only when every
        // lookup succeeded.
        try(Transaction tx = context.getTransaction()) {
            Collection<com.syratec.inf.HostRole> roles = CollectionDecorator.genericsCast(context.getThisHost().getRoleEnums());
            // With no configuration the include list is VCC_COORDINATOR and GEO_IMPORTER; an empty
            // configured value yields an empty list, so no role qualifies.
            String includedRolesString = context
                .createVccConfig("dccom.jgroups.service").getStringProperty("included.roles",
                    DEFAULT_JG_ROLES);
            Collection<com.syratec.inf.HostRole> includedRoles = convertRolesStringToRolesCollection(includedRolesString);
            // With no configuration the exclude list is MESSAGING and VERINT_PROXY.
            String escludedRolesString = context
                .createVccConfig("dccom.jgroups.service").getStringProperty("excluded.roles",
                    HostRole.MESSAGING.name() + "," + HostRole.VERINT_PROXY.name());
            Collection<com.syratec.inf.HostRole> excludedRoles = convertRolesStringToRolesCollection(
                escludedRolesString);

            // For example, roles {VCC_COORDINATOR, MESSAGING} give true because VCC_COORDINATOR
            // passes both checks, while roles {MESSAGING} alone give false.
            boolean result = hasRolesOtherThanExcluded(roles, includedRoles, excludedRoles);
            tx.commit();
            return result;
        }catch(Exception ex){
            log.error("Error obtaining host roles: " + ex.getMessage(), ex);
            return false;
        }
    }

    private static Collection<HostRole> convertRolesStringToRolesCollection(String rolesString){
        // An empty string means an empty collection instead of one blank name that valueOf would
        // reject.
        if(rolesString.isEmpty()){
            return Collections.emptyList();
        }
        // Names are not trimmed, so "A, B" passes " B" to valueOf, which throws; that exception
        // ends up in the catch of the caller.
        String[] rolesArray = rolesString.split(",");
        return Arrays
            .stream(rolesArray)
            .map(roleName -> HostRole.valueOf(roleName))
            .collect(Collectors.toList());
    }

    private static boolean hasRolesOtherThanExcluded(Collection<com.syratec.inf.HostRole> roles,
                                              Collection<com.syratec.inf.HostRole> includedRoles, Collection<com.syratec.inf.HostRole> excludedRoles){
        // True when at least one host role is included and not excluded; a host with no roles
        // gives false.
        return roles
            .stream()
            .filter(role -> includedRoles.contains(role) && !excludedRoles.contains(role))
            .findAny()
            .isPresent();
    }

    @MBeanOperation(description = "Disconnects DCCom to JGroups",
        impactType = MBeanOperation.ImpactType.ACTION)
    public void disconnect() {
        // Unlike destroyService, the router and its listener are kept so that connect can start
        // the same router again; only the host view is cleared.
        if (null != router) {
            router.stop();
            notifier.viewHosts("", new HashSet<String>());
        }
    }

    @MBeanOperation(description = "Returns list of current data center group members.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public Set<String> getMembers() {
        // Returns a copy of the host names from the notifier's last host view.
        return notifier.getHostsInNames();
    }

    @MBeanOperation(description = "Returns true if this host is a bridge from this data center to others.",
        impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public boolean isBridge() {
        // False when no router exists.
        return null != router && router.isGlobalBridge();
    }

    /**
     * For sending specific host directly.
     *
     * @param dataCenter data center name or {@link #DATACENTER_ANY_NAME}.
     * @param host host name, {@link #HOST_ANY_NAME} or {@link #HOST_WITH_SINGLETON_SERVICES_NAME}.
     * @return true if send anything, else false.
     */
    public boolean sendMessage(String dataCenter, String host, Serializable message) {
        // These asserts apply only when assertions are enabled; otherwise nulls reach the factory.
        assert null != dataCenter : "dataCenter cannot be null";
        assert null != host : "host cannot be null";
        assert null != message : "message cannot be null";
        if (null != router) {
            // The factory turns the names into the router's destination address; it is non-null
            // whenever the router is, since initializeService assigns it first.
            String dst = factory.createAddress(dataCenter, host);
            return router.sendMessage(dst, message);
        }
        return false;
    }

    /**
     * Resolves numeric ids to names through the entity homes, then delegates to the name-based
     * overload and discards its boolean result.
     */
    public void sendMessage(long dataCenterId, long hostId, Serializable message) {
        if (null != router) {
            DataCenterLocalHome dataCenterHome = LocalHomes.getDataCenterHome(false);
            String dataCenter = DATACENTER_ANY_NAME;
            // some dataCenterId can be < 0 when unknown/undefined, so do not submit its directly.
            if (dataCenterId >= 0) {
                try {
                    // A null result keeps "*", and a FinderException yields an empty name. For
                    // example, dataCenterId -1 gives "*", hostId -2 gives
                    // HOST_WITH_SINGLETON_SERVICES, hostId -5 gives "*", and an unknown hostId 7
                    // gives "".
                    DataCenterLocal dataCenterLocal = dataCenterHome.findByPrimaryKey(dataCenterId);
                    if (null != dataCenterLocal) {
                        dataCenter = dataCenterLocal.getName();
                    }
                } catch (FinderException e) {
                    // unknown data center
                    dataCenter = "";
                }
            }

            HostLocalHome hostHome = LocalHomes.getHostHome(false);
            String host = HOST_ANY_NAME;
            // some hostId can be < 0 when unknown/undefined, so do not submit its directly.
            if (hostId >= 0) {
                try {
                    HostLocal hostLocal = hostHome.findByPrimaryKey(hostId);
                    if (null != hostLocal) {
                        host = hostLocal.getName();
                    }
                } catch (FinderException e) {
                    // unknown host
                    host = "";
                }
            } else if (hostId == HOST_WITH_SINGLETON_SERVICES) {
                host = HOST_WITH_SINGLETON_SERVICES_NAME;
            }
            sendMessage(dataCenter, host, message);
        }
    }

    @MBeanOperation(description = "Returns name of data center this host is in.",
        impactType = MBeanOperation.ImpactType.ACTION)
    public String getDataCenter() {
        // Reports the factory's local group name, or an empty string on hosts where no factory was
        // built.
        if (null != factory) {
            return factory.getLocalGroup();
        }
        return "";
    }

    @Override
    public void addListener(DCComViewListener listener) {
        // The notifier replays its current view to the new listener right away.
        notifier.addViewListener(listener);
    }

    @Override
    public void removeListener(DCComViewListener listener) {
        notifier.removeViewListener(listener);
    }

    private Map<String, Set<String>> getBridgesInNames() {
        if (null != router) {
            // Maps each data center to the bridge host names the router knows; without a router
            // the map is empty.
            return router.getGlobalBridges();
        }
        return new HashMap<String, Set<String>>();
    }

    @MBeanOperation(description = "Returns map : data center to list of known bridges that represent it.",
        impactType = MBeanOperation.ImpactType.ACTION)
    public String getBridgesString() {
        Map<String, String> result = new HashMap<String, String>();
        Map<String, Set<String>> bridges = getBridgesInNames();
        // Data centers with a null or empty host set are left out. For example, {dc1={h1,h2},
        // dc2={}} becomes "{dc1=[h1, h2]}", with hosts in the set's iteration order.
        for (Map.Entry<String, Set<String>> entry : bridges.entrySet()) {
            String dataCenter = entry.getKey();
            Set<String> hosts = entry.getValue();
            if (null == hosts || 0 == hosts.size()) continue;
            StringBuilder builder = new StringBuilder();
            for (String host : hosts) {
                if (0 != builder.length()) builder.append(", ");
                builder.append(host);
            }
            result.put(dataCenter, "[" + builder.toString() + "]");
        }
        return result.toString();
    }

    @MBeanOperation(description = "Refreshes DCCom connections.",
        impactType = MBeanOperation.ImpactType.ACTION)
    @Override
    public void refresh() {
        // Ignored when no router exists.
        if (null != router) {
            router.refresh();
        }
    }

    @MBeanOperation(description = "Shows low-level information for troubleshooting purposes.",
        impactType = MBeanOperation.ImpactType.INFO)
    public String showDebugInfo() {
        // Concatenates the toString output of the router and the notifier, or placeholder text
        // where the router is absent.
        StringBuilder res = new StringBuilder()
            .append("router:\n").append(null != router ? router.toString() : "not yet connected.");
        res.append("notifier:\n").append(null != notifier ? notifier.toString() : "not yet instantiated.");
        return res.toString();
    }
}
