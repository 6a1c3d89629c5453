/*
 * Keeps this host's role-driven services running and answers high-availability questions about
 * which component belongs to which service unit and what it depends on. At construction, sync
 * reads this host's role names and every role name from the database in one transaction, rebuilds
 * three in-memory indexes from the service manager's role, object-name, HA-awareness and
 * dependency data, then starts this host's services on a new thread. The host's deployment time,
 * host version and provider version are written next. All shared state lives in the role set and
 * the three indexes, guarded by this instance's monitor, and every sync clears and rebuilds them.
 */
package com.syratec.inf;

import com.syratec.cc.Version;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.ha.HaDeployer;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostRoleLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.VccServiceManager;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.KeyExtractor;
import com.syratec.util.KeyExtractorToGetterAdaptor;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.MultiIndexMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Starts VCCServices according to HostRoles of this host.
 */
@VccService(name = HostRoleService.SERVICE_NAME, dependsOn = {"EJB", "Discovery"})
@MBean( objectName=HostRoleService.OBJECT_NAME, description="Host Role Service.")
public class HostRoleService implements HaDeployer {

    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/HostRoleService.java#1 $";

    // Name the service is registered under in the service framework.
    public static final String SERVICE_NAME = "HostRole";
    public static final String OBJECT_NAME = "five9.inf:service=HostRole";

 	@Inject
    private Logger log;

    @Inject
    private HostDiscoveryService discovery;
    
    @Inject
    private VccServiceManager vccServiceManager;

    // Role names read from this host's database record; also passed to every startService call as
    // the role context.
    private final Set<String> myHostRoles = new HashSet<String>();

    // All components and their service units.
    private final MultiIndexMap<ComponentServiceUnit> components
            = new MultiIndexMap<ComponentServiceUnit>(new KeyExtractor[] {
            new ComponentServiceUnit.ComponentKey(),
            new ComponentServiceUnit.ServiceUnitKey(),
            new ComponentServiceUnit.UniqueKey()
    });

    // HA-aware components and their service units.
    private final MultiIndexMap<ComponentServiceUnit> haComponents
            = new MultiIndexMap<ComponentServiceUnit>(new KeyExtractor[] {
            new ComponentServiceUnit.ComponentKey(),
            new ComponentServiceUnit.ServiceUnitKey(),
            new ComponentServiceUnit.UniqueKey()
    });

    // HA-aware components and their service units and dependencies.
    private final MultiIndexMap<ComponentDep> haComponentDeps
            = new MultiIndexMap<ComponentDep>(new KeyExtractor[] {
            new ComponentDep.ComponentKey(),
            new ComponentDep.DependencyComponentKey(),
            new ComponentDep.ServiceUnitKey(),
            new ComponentDep.UniqueKey()
    });

    // Compares against the role's database name because myHostRoles holds the names read from the
    // database.
    public boolean hasRole(HostRole role) {
        return myHostRoles.contains(role.getDbName());
    }


    // Order matters: sync runs first so services begin starting even if the version writes below
    // fail, since those writes catch and only log their own exceptions.
    @PostConstruct
    void initializeService() throws Exception {
        log.info("Starting HostRoleService");
        sync();
        updateHostVersion();
        updateProviderVersion();
        log.info("HostRoleService started");
    }

    @PreDestroy
    private void destroyService() {
        log.info("Stopping HostRoleService");
        log.info("HostRoleService stopped");
    }

    // Raises the stored provider software version to this host's build version, never lowers it; a
    // database failure is logged as a warning and startup goes on.
    private void updateProviderVersion() {
        VCCVersion curProviderVersion = getProviderVersion();
        VCCVersion hostVersion = new VCCVersion(Version.VERSION_ID);

        // Only update when the stored provider version is missing or older than this host's version
        if (isVersionLess(curProviderVersion, hostVersion)) {
            try (Transaction tx = getTransaction()) {
                ProviderLocal provider = EJBUtils.getThisHostEx(true).getProvider();
                provider.setSoftwareVersion(Version.VERSION_ID);
                log.infof("Update host software version from %s to %s", curProviderVersion, hostVersion);
                tx.commit();

            } catch(Exception e) {
                log.warn("Unable to update provider version - Main DB is unavailable?", e);
            }
        }
    }

    // Unlike the provider update, this always overwrites the host's version and stamps the
    // deployment time, even when the stored version is newer.
    private void updateHostVersion() {
        VCCVersion curHostVersion = getHostVersion();
        VCCVersion hostVersion = new VCCVersion(Version.VERSION_ID);

        try (Transaction tx = getTransaction()) {
            HostLocal host = EJBUtils.getThisHostEx(true);
            log.info("Update host deployment time to current local time");
            host.setDeploymentTime( System.currentTimeMillis() );

            log.infof("Update host software version from %s to %s", curHostVersion, hostVersion);
            host.setVccVersion(Version.VERSION_ID);
            tx.commit();

        } catch(Exception e) {
            log.warn("Unable to update provider version - Main DB is unavailable?", e);
        }
    }

    // Returns null when the stored version string is null or empty, which isVersionLess treats as
    // older than any version.
    private VCCVersion getProviderVersion() {
        ProviderLocal provider = EJBUtils.getThisHostEx( false ).getProvider();
        String curProviderVersionStr  = provider.getSoftwareVersion();
        if (!StringUtils.isEmpty(curProviderVersionStr)) {
            return new VCCVersion(curProviderVersionStr);
        }
        return null;
    }

    private VCCVersion getHostVersion() {
        HostLocal host = EJBUtils.getThisHostEx( false );
        String vccVersion = host.getVccVersion();
        if (!StringUtils.isEmpty(vccVersion)) {
            return new VCCVersion(vccVersion);
        }
        return null;
    }

    // A null left side always counts as less; a non-null left side with a null right side counts
    // as not less, so no update happens.
    private boolean isVersionLess(VCCVersion left, VCCVersion right) {
        return left == null || (right != null && left.lessThan(right));
    }



    @MBeanOperation(description="Starts services according to current host role set in database.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public synchronized void sync() throws Exception {
        try {
            myHostRoles.clear();
            components.clear();
            haComponents.clear();
            haComponentDeps.clear();

            // Indexes are built from every role in the database, not only this host's, so HA
            // queries cover components this host does not run.
            Set<String> allRoles = new HashSet<String>();
            Transaction tx = getTransaction();
            try {

                Collection<HostRoleLocal> roles = CollectionDecorator.genericsCast(
                        EJBUtils.getThisHost(false).getRoles());
                for(HostRoleLocal role : roles) {
                    myHostRoles.add(role.getName());
                }

                roles = CollectionDecorator.genericsCast(LocalHomes.getHostRoleHome(false).findAll());
                for(HostRoleLocal role : roles) {
                    allRoles.add(role.getName());
                }
                tx.commit();
            } finally {
                // Ends the transaction in every case, including when a read or the commit throws.
                tx.end();
            }

            // With no roles the indexes stay empty and the server is marked up at once, since no
            // startup thread would ever do it.
            if (myHostRoles.isEmpty()) {
                log.info("No roles found in DB for this host, no services will be started.");
                discovery.setServerStatus(true);
                return;
            }
            log.info("My host roles: " + myHostRoles);

            // Each record pairs a service's object name (the component) with a role name (the
            // service unit); services with no object name are left out of every index.
            for(String roleName : allRoles) {
                for(String serviceName : vccServiceManager.getServicesForRole(roleName)) {
                    String objName = vccServiceManager.getServiceObjectName(serviceName);
                    if(objName != null) {
                        components.add(new ComponentServiceUnit(objName, roleName));
                        if(vccServiceManager.isServiceHaAware(serviceName) ) {
                            haComponents.add(new ComponentServiceUnit(objName, roleName));
                            // A dependency record is kept only when the dependency also has an
                            // object name and is itself HA-aware, so the dependency graph links HA
                            // components only.
                            for(String depName : vccServiceManager.getServiceDependencies(serviceName)) {
                                String depObjName = vccServiceManager.getServiceObjectName(depName);
                                if( depObjName != null && vccServiceManager.isServiceHaAware(depName) ) {
                                    haComponentDeps.add(new ComponentDep(objName, depObjName, roleName));
                                }
                            }
                        }
                    }
                }
            }

            // A set, so a service shared by two of this host's roles is started once.
            final Set<String> services = new HashSet<String>();
            for(String role : myHostRoles) {
                services.addAll(vccServiceManager.getServicesForRole(role));
            }
            log.info("My host services: " + services);

            // Start the services in a separate thread so that the caller is not blocked.
            F9ThreadFactoryFactory.newThreadFactory("HostRoleService")
                    .newThread(new LoggingRunnable(log) {
                        public void runLogged() throws Exception{
                            setThreadName("HostRoleService.sync() startup thread");
                            startServices(services);
                        }
                    }).start();
        } catch(Exception e) {
            log.fatal("Exception ", e);
            throw e;
        }
    }

    // Package-private so the transaction source can be swapped; callers must end the returned
    // transaction.
    Transaction getTransaction() {
        return TransactionUtils.beginJoinableTransaction();
    }

    // Starts services in the set's iteration order; the first failure is logged and aborts the
    // rest, and the server is then not marked up.
    private synchronized void startServices(Set<String> services) {
        log.info("Going to start services: " + services);
        for(String service : services) {
            try {
                vccServiceManager.startService(service, myHostRoles);
            } catch (Exception e) {
                log.error("Exception when trying to start services: " + services, e);
                return;
            }
        }
        log.info("All services were successfully started:\n" + showComponents());

        // Marks this host available to discovery only after every service started.
        discovery.setServerStatus( true );
    }

    @MBeanOperation(description="Shows my roles.", impactType=MBeanOperation.ImpactType.INFO)
    public synchronized String getMyHostRoles() {
        return myHostRoles.toString();
    }

    @MBeanOperation(description="Shows my services.", impactType = MBeanOperation.ImpactType.INFO)
    public synchronized String showMyServices() {
        StringBuilder out = new StringBuilder(1024);
        for(String role : myHostRoles) {
            out.append("Role \"").append(role).append("\"\n");
            Collection<String> services = vccServiceManager.getServicesForRole(role);
            for(String service : services) {
                out.append("    - service \"").append(service).append("\"");
                out.append( " [" + vccServiceManager.getStatus(service) + "]\n" );
                Collection<String> deps = vccServiceManager.getServiceDependencies(service);
                for(String dep : deps) {
                    out.append("        - depends on \"" + dep + "\"");
                    out.append( " [" + vccServiceManager.getStatus(dep) + "]\n" );
                }
            }
        }
        return out.toString();
    }

    @MBeanOperation(description = "Shows components, service units and their dependencies.", impactType = MBeanOperation.ImpactType.INFO)
    public String showComponents() {
        StringBuilder out = new StringBuilder(1024);

        out.append("\nAll components:\n");
        for(String su : components.getKeys(ComponentServiceUnit.ServiceUnitKey.class)) {
            out.append("    - service unit \"").append(su).append("\":\n");
            for(ComponentServiceUnit csu : components.getCollection(ComponentServiceUnit.ServiceUnitKey.class, su)) {
                out.append("        - component \"").append(csu.getComponent()).append("\"\n");
            }
        }

        out.append("\nHA-aware components:\n");
        for(String su : haComponents.getKeys(ComponentServiceUnit.ServiceUnitKey.class)) {
            out.append("    - service unit \"").append(su).append("\":\n");
            for(ComponentServiceUnit csu : haComponents.getCollection(ComponentServiceUnit.ServiceUnitKey.class, su)) {
                out.append("        - component \"").append(csu.getComponent()).append("\"\n");
            }
        }

        out.append("\nHA-aware component dependency records:\n");
        for(String cname : haComponentDeps.getKeys(ComponentDep.ComponentKey.class)) {
            Collection<ComponentDep> deps = haComponentDeps.getCollection(ComponentDep.ComponentKey.class, cname);
            for(ComponentDep sud : deps) {
                out.append("    ").append(sud.getComponent()).append(" -> ").append(sud.getDepComponent() );
                out.append("\n");

            }
        }


        out.append("\nHA-aware component dependencies:\n");
        for(String cname : haComponentDeps.getKeys(ComponentDep.ComponentKey.class)) {
            out.append("    ").append(cname).append(" -> ").append(getHaComponentDependencies(cname));
            out.append("\n");

        }

        out.append("\nHA-aware component dependents:\n");
        for(String cname : haComponentDeps.getKeys(ComponentDep.DependencyComponentKey.class)) {
            out.append("    ").append(cname).append(" <- ").append(getDependentHaComponents(cname));
            out.append("\n");
        }

        return out.toString();
    }

    @Override
    public int getHaComponentsNumber() {
        return haComponents.getKeys(ComponentServiceUnit.ComponentKey.class).size();
    }

    @Override
    public synchronized Collection<String> getComponentServiceUnits(String cname) {
        Collection<String> serviceUnits = new HashSet<String>();
        for(ComponentServiceUnit csu : components.getCollection(ComponentServiceUnit.ComponentKey.class, cname)) {
            serviceUnits.add(csu.getServiceUnit());
        }
        if(serviceUnits.isEmpty()) {
            log.error("Component " + cname + " is not managed by " + getClass().getSimpleName());
        }
        return serviceUnits;
    }

    @Override
    public synchronized Collection<String> getDependentHaComponents(String cname) {
        HashSet<String> dependents = new HashSet<String>();
        for(ComponentDep dep : haComponentDeps.getCollection(ComponentDep.DependencyComponentKey.class, cname)) {
            dependents.add(dep.getComponent());
        }
        return dependents;
    }

    @Override
    public synchronized Collection<String> getHaComponentDependencies(String cname) {
        HashSet<String> dependencies = new HashSet<String>();
        for(ComponentDep dep : haComponentDeps.getCollection(ComponentDep.ComponentKey.class, cname)) {
            dependencies.add(dep.getDepComponent());
        }
        return dependencies;
    }

    @Override
    public Collection<String> getServiceUnitHaComponents(String serviceUnitName) {
        return CollectionDecorator.create(haComponents.getCollection(ComponentServiceUnit.ServiceUnitKey.class, serviceUnitName),
                (Getter<ComponentServiceUnit,String>) new KeyExtractorToGetterAdaptor<String,ComponentServiceUnit>(
                        new ComponentServiceUnit.ComponentKey()));
    }
}
