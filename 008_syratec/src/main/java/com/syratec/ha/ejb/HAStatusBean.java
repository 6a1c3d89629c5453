package com.syratec.ha.ejb;

import com.syratec.ha.DeploymentTarget;
import com.syratec.ha.HaManagerServiceMBean;
import com.syratec.ha.HaUtils;
import com.syratec.ha.HaVersionException;
import com.syratec.ha.OperationType;
import com.syratec.ha.SwitchoverState;
import com.syratec.ha.interfaces.HAOperationLocal;
import com.syratec.ha.interfaces.HAOperationLocalHome;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.BackupGroupLocal;
import com.syratec.inf.interfaces.BackupGroupLocalHome;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.ProviderLocalHome;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * EJB providing methods for HA core <i>status</i> operations, mostly database queries
 */
public abstract class HAStatusBean implements SessionBean
{
    /**
     * Indicate whether the given host is backup domain host
     * 
     * @param domain Domain to check backup host for.
     * @param host Domain host to check.
     * @return {@code true} if the host is backup domain host.
     */
    public boolean isHostBackupForDomain(DomainLocal domain,
                                             DomainHostLocal host) {
        // A domain with no backup DC host is never backed up by any host, so this yields false
        // rather than failing on the key comparison.
        return (null != domain.getBackupDCDomainHost()
                   && domain.getBackupDCDomainHost().getPrimaryKey().equals(host.getPrimaryKey()));
    }
    /**
     * BDC counts as enabled only when the domain has BDC configured and its backup group has HA
     * enabled; a domain without a backup group is logged and treated as disabled.
     */
    public boolean isDomainBdcEnabled(DomainLocal domain)
    {
        try 
        {
            return domain.isBdcConfigured() && 
                   backupGroupHome.findByDomain(domain).getHaEnabled();
        } 
        catch (FinderException e) 
        {
            log.error("Could't find backup group for domain " + domain.getPrimaryKey(), e);
            return false;
        }
    }
    /**
     * Get domains currently running on the host represented by {@code domainHost}
     * 
     * @param domainHost Represents host to check
     * @return collection of domains deployed on the host
     * 
     */
    public Collection<DomainLocal> getDeployedDomains(DomainHostLocal domainHost)
    {
        // A set, so a domain listed both as primary and as backup on this host is returned once.
        HashSet<DomainLocal> deployed = new HashSet<DomainLocal>();
        // Check all primary ones
        for (Object o : domainHost.getDomains()) 
        {
            DomainLocal domain = (DomainLocal) o;
            DomainHostLocal dhost = null;
            try 
            {
                // A domain whose deployment host cannot be found is skipped quietly; only domains
                // whose active host is this host are kept.
                dhost = getDomainHostForDomain(domain);
                if (log.isDebugEnabled())
                    log.debug("Checking domain " + domain.str4Log() + ": deployed on " + dhost.getHost().getName());
            } 
            catch (FinderException e) 
            {  }

            // Comparing the computed active host, not mere membership, means a domain assigned
            // here but running on its other host is not counted.
            if (dhost != null && dhost.equals(domainHost)) 
                deployed.add(domain);
        }
        // Check all backup ones
        for (Object o : domainHost.getDomainsBackup()) 
        {
            DomainLocal domain = (DomainLocal)o;
            DomainHostLocal dhost = null;
            try 
            {
                dhost = getDomainHostForDomain(domain);
                if (log.isDebugEnabled())
                    log.debug("Checking domain " + domain.str4Log() + ": deployed on " + dhost.getHost().getName());
            } catch (FinderException e) {  }

            if (dhost != null && dhost.equals(domainHost))
                deployed.add(domain);
        }
        
        return deployed;
    }
    
    /**
     * Return a comma separated list of provider hosts for the domain
     * 
     * @param domainId Id of domain to get provider hosts for
     * @return Comma separated list of provider hosts
     */
    
    public String getProviderHostsForDomain(long domainId)
    {
        // On lookup failure the method returns whatever was gathered so far, possibly the empty
        // string.
        StringBuilder providers = new StringBuilder("");
        Deployment hosts = new Deployment(null, null);
        DomainLocal domain;
        try 
        {
            domain = domainHome.findById(domainId);
            
            ProviderLocal mainProvider;
            
            try 
            {
                // The active host's provider goes first, then the passive one, so callers see the
                // current provider ahead of the rest.
                hosts = getActivePassiveDomainHostsForDomain(domain);
                mainProvider = hosts.getActive().getHost().getProvider();
                providers.append(mainProvider.getHost());
                
                if (hosts.getPassive() != null) 
                    providers.append(",").append(hosts.getPassive().getHost().getProvider().getHost());
            } 
            catch (HaDeploymentNotRecordedException e) 
            {
                // With BDC enabled but no HA operation recorded yet, fall back to the default
                // active host rather than failing.
                mainProvider = getDomainHostForDomain(domain).getHost().getProvider();
                providers.append(mainProvider.getHost());
            }
            
            // Add all providers with the same software version
            Collection<ProviderLocal> moreProviders;
            // Providers on the same software version as the main provider are listed before all
            // others.
            ProviderLocalHome providerLH = LocalHomes.getProviderHome(false);
            moreProviders = CollectionDecorator.genericsCast(providerLH
                    .findBySoftwareVersion(mainProvider.getSoftwareVersion()));
            
            for (ProviderLocal p : moreProviders) 
            {
                String host = p.getHost();
                // The check compares whole entries of the list, so only exact duplicates are
                // skipped.
                if (host != null && !("," + providers + ",").contains("," + host + ","))
                {
                    providers.append(",").append(host);
                }
            }
            
            // Finally every remaining provider is appended, so the list covers all providers with
            // same-version ones earlier.
            Collection<ProviderLocal> remainingProviders 
                = CollectionDecorator.genericsCast(providerLH.findAll());
            
            for (ProviderLocal p : remainingProviders) 
            {
                String host = p.getHost();
                if (host != null && !("," + providers + ",").contains("," + host + ","))
                    providers.append(",").append(host);
            }

        } 
        catch (FinderException e) { log.error("Provider hosts not found for domain " + domainId); }
        catch (HaVersionException e) { log.warn("Provider hosts not found for domain " + domainId, e); }

        return providers.toString();
    }
    /**
     * Ask the HA manager on the given domain host which host the domain is forced to.
     * 
     * @return Name of the host, or null if it could not be determined
     */
    private static String forcedToPrimaryHost(DomainHostLocal dh, DomainLocal domain) {
        // Any failure reaching the remote HA manager is logged and reported as null, letting the
        // caller fall back to the data-center host.
        try 
        {
            HaManagerServiceMBean haSrvMBean = MBeanUtils
                    .getInterface(dh.getHostName(), 
                            "five9.ha:service=HaManager",
                            HaManagerServiceMBean.class);
            return haSrvMBean.forcedToPrimiaryHost(domain.getId());
        }
        catch (Exception e) 
        {
            log.error("Error", e);
            return null;
        }
    }
    /**
     * Get host to deploy provided domain to.
     * <p>
     * XXX: What about the case if domain is on one-host partition and we want to immediately switche-over to
     * backup or primary? In such a case we should use <code>getDomainHostForDomain(DomainLocal)</code> method
     * 
     * @param domain Deployment host is requested for this domain
     * @param forceToPrimary If set to true then primary domain host will always be returned, if possible
     * @return Database object which represents a host domain should be deployed to
     * @throws FinderException If deployment host was not calculated
     */
    public DomainHostLocal getDomainHostForDomain(DomainLocal domain, boolean forceToPrimary) throws FinderException
    {
        // Without forcing, the normal active-host calculation applies.
        if (!forceToPrimary)
        {
            return getDomainHostForDomain(domain);
        }
        else if (!this.isDomainBdcEnabled(domain))
        {
            // domain bdc is disabled. return maintenance core host of the primary core host
            return LocalHomes.getMaintenanceGroupHome(false)
                             .findByPrimaryCoreHost(domain.getDomainHost().getHost().getId())
                             .getMaintenanceCoreHost();
        }
        
        DomainHostLocal dh = null; 
        // Of the primary and backup hosts, the first one whose provider lies in this data center
        // is picked; primary wins if both do.
        DataCenterLocal thisDC = EJBUtils.getThisDataCenter(false);
        
        DomainHostLocal[] domainHosts = new DomainHostLocal[]{domain.getDomainHost(), 
                                                           domain.getBackupDCDomainHost()};
        for (DomainHostLocal hl : domainHosts) 
        {
            if (thisDC.getPrimaryKey().equals(hl.getHost().getProvider().getDataCenter().getPrimaryKey()))
            {
                dh = hl;
                break;
            }
        }
        
        // If neither host is in this data center, null is returned instead of throwing.
        if (null != dh)
        {
            // The HA manager on the chosen host may name a different host the domain is forced to;
            // that name overrides the local choice.
            String host = forcedToPrimaryHost(dh, domain);
            if (host != null)
                return LocalHomes.getDomainHostHome(false).findByName(host);
        }
        
        return dh;
    }
    
    /**
     * Get host to deploy provided domain to.
     * <p>
     * @param domain Domain that should be deployed to some host.
     * @return Database object which represents a host domain should be deployed to
     * @throws FinderException If deployment host was not calculated
     * 
     */
    public DomainHostLocal getDomainHostForDomain(DomainLocal domain) throws FinderException
    {
        DomainHostLocal activeHost;
        try 
        {
            // A version error is turned into a FinderException with the same message and stack, so
            // callers handle only FinderException.
            activeHost = getActivePassiveDomainHostsForDomain(domain).getActive();
        }
        catch (HaVersionException e) 
        {
            FinderException ex = new FinderException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        catch (HaDeploymentNotRecordedException e) 
        {
            // No recorded decision yet: assume the configured primary host.
            activeHost = domain.getDomainHost();
        }
        return activeHost;
    }
    
    /**
     * Holds the active and passive hosts of a domain and whether the active one is the primary; a
     * new instance counts as primary-active.
     */
    class Deployment 
    {
        Deployment(DomainHostLocal active, 
                       DomainHostLocal passive) 
        {
            // Set active and passive hosts
            m_info = new Pair<DomainHostLocal, DomainHostLocal>(active, passive);
        }
        
        void setActivePrimary(DomainHostLocal active) 
        {
            m_info.first = active;
            m_isPrimaryActive = true;
        }
        
        void setActiveBackup(DomainHostLocal active) 
        {
            m_info.first = active;
            m_isPrimaryActive = false;
        }
        
        DomainHostLocal getActive() 
        {
            return m_info.first;
        }
        
        boolean isActivePrimary() 
        {
            return m_isPrimaryActive;
        }
        
        void setPassive(DomainHostLocal passive) 
        {
            m_info.second = passive;
        }
        
        DomainHostLocal getPassive() 
        {
            return m_info.second;
        }

        private final Pair<DomainHostLocal, DomainHostLocal> m_info;
        private boolean m_isPrimaryActive = true;
    }
    /**
     * Returns active and, if available, passive host for the given domain.
     *  
     * @param domain Domain we want to get hosts for
     * @return Determined active and passive hosts, always not null.
     * @throws FinderException If the deployment of this domain is not recorded yet
     * or active host still couldn't be deterined.
     */
    private Deployment getActivePassiveDomainHostsForDomain(DomainLocal domain) throws FinderException, HaVersionException
    {
        Deployment hosts = new Deployment(null, null);
        DomainHostLocal primaryHost = null;
        DomainHostLocal backupHost = null;
        // Either host may be unset or fail to load; both are then treated as absent rather than
        // aborting.
        try { primaryHost = domain.getDomainHost(); } catch (Throwable e) { }
        try { backupHost = domain.getBackupDCDomainHost(); } catch (Throwable e) { }
        try 
        {
            if (domain.getPartition() == null) 
            {
                final String msg = "Domain " + domain.getPrimaryKey() + 
                          " doesn't belong to any partition, not deployed";
                log.error(msg);
                throw new FinderException(msg);
            }
            BackupGroupLocal group = null;
            // A missing backup group is reported as a FinderException with a clear message below,
            // not the finder's own one.
            try { group = backupGroupHome.findByDomain(domain); } catch (FinderException e) {}

            if (group == null) 
            {
                final String msg = "Domain " + domain.getPrimaryKey() + 
                    " doesn't belong to any backup group.";
                log.error(msg);
                throw new FinderException(msg);
            }

            HAOperationLocal op = null;
            try 
            {
                // The latest HA operation for the domain decides which side is active.
                op = haOperationHome.findLatestHAOperationByDomainId(
                                              (Long) domain.getPrimaryKey());
            } 
            catch (FinderException e) {  }
            
            if (op != null) 
            {
                log.debug("Latest HA operation for domain " + domain.getPrimaryKey() +
                          " is " + op.getPrimaryKey());

                switch (op.getType()) 
                {
                    case DOMAIN_SWITCHOVER_TO_PRIMARY:
                    case BACKUP_GROUP_SWITCHOVER_TO_PRIMARY:
                    case DOMAIN_FAILOVER_TO_PRIMARY:
                    case DOMAIN_GRACEFUL_TO_PRIMARY:
                    {
                        // Operations toward primary make the primary active and the backup
                        // passive; with no primary configured the active host stays null and a
                        // FinderException follows.
                        if (primaryHost != null) 
                        {
                            hosts.setActivePrimary(primaryHost);
                            hosts.setPassive(backupHost);
                        }
                        else
                        {
                            log.error("Domain " + domain.getPrimaryKey() +
                                      " primary host not configured");
                        }
                        break;
                    }
                    case DOMAIN_SWITCHOVER_TO_BACKUP:
                    case BACKUP_GROUP_SWITCHOVER_TO_BACKUP:
                    case DOMAIN_FAILOVER_TO_BACKUP:
                    case DOMAIN_GRACEFUL_TO_BACKUP:
                    {
                        if (backupHost != null) 
                        {
                            hosts.setActiveBackup(backupHost);
                            hosts.setPassive(primaryHost);
                        }
                        else
                        {
                            log.error("Domain " + domain.getPrimaryKey() +
                                      " backup host not configured"); 
                        }
                        break;
                    }
                    
                    // An operation type this code does not know is a version mismatch, reported
                    // separately from lookup failures.
                    case UNKNOWN_HA_OPERATION_TYPE:
                    {
                        throw new HaVersionException("Operation type " + op.getType() +
                                                     " is not supported in this VCC version.");
                    }
                    default: 
                    {
                        // Other types leave the active host unset, which ends in a FinderException
                        // below.
                        log.error("Unexpected HA operation type " + op.getType(), new Throwable());
                        break;
                    }
                }
            } 
            else 
            {
                // No HA operation recorded: with BDC enabled the deployment decision is still pending
                if (domain.isBdcConfigured() && group.getHaEnabled())
                {
                    // HaDeploymentNotRecordedException extends FinderException, so callers not
                    // catching it specifically see a lookup failure.
                    throw new HaDeploymentNotRecordedException(domain.getPrimaryKey());
                }
                
                // Without BDC the primary is always active and there is no passive host; a null
                // primary still fails below.
                hosts.setActivePrimary(primaryHost);
                hosts.setPassive(null);
            }
        } 
        catch (RuntimeException e) 
        {
            log.error("Error analyzing deployment for domain " + domain.getPrimaryKey());
            throw e;
        } catch (Error e) {
            log.error("Error analyzing deployment for domain " + domain.getPrimaryKey());
            throw e;
        }
        // Guarantees callers a non-null active host on normal return.
        if (hosts.getActive() != null)
            return hosts;
        else
        {
            throw new FinderException("Deployment host not determined for domain " + domain.getPrimaryKey());
        }
    }
    /**
     * Returns target environment for the domain deployment.
     * <p>
     * Returns <code>PRIMARY</code> if domain deploy to its primary or partition master core but if domain has
     * been switched over to its backup or will be deployed to via failover/graceful operation then 
     * <code>BACKUP</code> is returned. If it's not able to determine destination
     * <code>UNKNOWN_DEPLOYMENT_TARGET</code> is returned.
     * 
     * @param domain Provided domain is considered as target for deployment
     * @return Deployment destination of domain after deployment. 
     */
    public DeploymentTarget getDomainNextDeployment(DomainLocal domain) 
    {
        DeploymentTarget target = DeploymentTarget.UNKNOWN_DEPLOYMENT_TARGET;
        try 
        {
            Deployment depl = getActivePassiveDomainHostsForDomain(domain);
            if (depl.isActivePrimary())
                target = DeploymentTarget.PRIMARY;
            else
                target = DeploymentTarget.BACKUP;
        } 
        catch (FinderException e) { target = DeploymentTarget.PRIMARY; } 
        catch (EJBException e) { log.error("Failed to get deployment of domain " + domain.getPrimaryKey(), e); }
        catch (HaVersionException e) { log.warn("Failed to get deployment of domain " + domain.getPrimaryKey(), e); }
        
        return target;
    }
    /**
     *  Get domain switchover state from datacenter the domain is currently deployed to.
     *  
     *  @param domain Domain ejb to get switchover state for.
     *  @return Domain switchover state
     */
    public SwitchoverState getDomainLocalSwitchoverState(DomainLocal domain) 
    {
        try
        {
            long thisDataCenter = EJBUtils.getThisDataCenter(false).getId();
            NamedIdObject<Long> pdcHostDataCenter = getHostDataCenter(domain.getDomainHost());
            NamedIdObject<Long> bdcHostDataCenter = getHostDataCenter(domain.getBackupDCDomainHost());
            
            return getDomainSwitchoverState(domain.getId(),
                                            pdcHostDataCenter,
                                            bdcHostDataCenter,
                                            thisDataCenter);
        }
        catch (Exception e) 
        {
            log.error("Problem getting Domain Switchover State for " + domain.getId(), e);
            return SwitchoverState.UNKNOWN_SWITCHOVER_STATE;
        }
    }
    
    private static NamedIdObject<Long> getHostDataCenter(DomainHostLocal domainHost)
    {
        if (domainHost == null)
        {
            return null;
        }
        HostLocal host = domainHost.getHost();
        return NamedIdObject.Factory.create(
               host.getProvider().getDataCenter().getId(), host.getName());
    }
    
    /**
     * Get domain switchover state from datacenter the provided domain is currently deployed.
     * 
     * @param domainId domain to find switchover state for
     * @param pdcHostDataCenter Primary host and its data center
     * @param bdcHostDataCenter Backup host and its datacenter or null if bdc is not enabled
     * @param thisDataCenterId id of the current data center
     * @return Domain switchover state
     */
    public SwitchoverState getDomainSwitchoverState(long domainId,
                                                    NamedIdObject<Long> pdcHostDataCenter, 
                                                    NamedIdObject<Long> bdcHostDataCenter,
                                                    long thisDataCenterId)
    {
        // Without a primary host nothing can be asked, so the state is unknown.
        if (pdcHostDataCenter == null) 
        {
            return SwitchoverState.UNKNOWN_SWITCHOVER_STATE;
        }

        // Host in current data center.
        String hostName;
        // The HA manager is queried on whichever of the domain's hosts is in this data center,
        // primary first.
        if (pdcHostDataCenter.getId() == thisDataCenterId)
        {
            hostName = pdcHostDataCenter.getName();
        }
        else if (bdcHostDataCenter == null)
        {
            // The primary is elsewhere and no backup exists, so this data center has no role for
            // the domain.
            return SwitchoverState.BDC_DISABLED;
        }
        else if (bdcHostDataCenter.getId() == thisDataCenterId)
        {
            hostName = bdcHostDataCenter.getName();
        }
        else
        {
            return SwitchoverState.UNKNOWN_SWITCHOVER_STATE;
        }
        try 
        {
            HaManagerServiceMBean haSrvMBean = MBeanUtils
                       .getInterface(hostName, "five9.ha:service=HaManager",
                               HaManagerServiceMBean.class);
            
            return haSrvMBean
                     .getSwitchoverState("core",
                                         HaUtils.getServiceInstanceFromDomainId(domainId));
        }
        catch (Exception e) 
        {
           log.error("Problem getting Domain Switchover State for " + domainId, e);
           return SwitchoverState.UNKNOWN_SWITCHOVER_STATE;
        }
    }
    /**
     * Get valid HA operations for particular domain.
     * <p>
     * Valid domain operations depend on local deployment, bdc configuration. For example, in 
     * case domain is deployed to its primary the valid op is failover to backup. 
     * @param domain Domain we want to get valid ha operations for.
     * @return set of valid operations for domain.
     */
    public Collection<OperationType> getDomainValidHaOperations(DomainLocal domain)
    {
        ArrayList<OperationType> valids = new ArrayList<OperationType>();
        // Only BDC-enabled domains have failover operations; otherwise the list is empty.
        if(isDomainBdcEnabled(domain))
        {
            DeploymentTarget curTarget = getDomainNextDeployment(domain);
            switch (curTarget)
            {
                case UNKNOWN_DEPLOYMENT_TARGET:
                    // Unknown target - no valid ops at this time.
                    break;
                case PRIMARY:
                    // Deployed on primary, the valid move is failover to backup, and the reverse
                    // for backup.
                    valids.add(OperationType.DOMAIN_FAILOVER_TO_BACKUP);
                    break;
                case BACKUP:
                    valids.add(OperationType.DOMAIN_FAILOVER_TO_PRIMARY);
                    break;
                default:
                    log.error("Unexpected deployment target " + curTarget, new Throwable());
            }
        }
        
        return valids;
    }
    /**
     * Is this host administratively in service? - ie. currently in and expected to stay in service
     * (want to exclude the "double negative" concept of "not out of service")
     * @param h the host of interest
     * @param opLH the home to retrieve previous HA operations concerning this host, data center, and provider
     * @return true if the host is in service
     */
    boolean isHostInService(HostLocal h, HAOperationLocalHome opLH) 
    {
        return getAdministrativeStatus(h, opLH).hostUnlocked;
    }
    
    /**
     * Is this host administratively in service? - ie. currently in and expected to stay in service
     * @param h the host of interest
     * @param opLH the home to retrieve previous HA operations concerning this host, data center, and provider
     * @return the administrative status of the this host, data center, and provider
     */
    AdministrativeStatus getAdministrativeStatus(HostLocal h, HAOperationLocalHome opLH) 
    {
        // All three flags start as whatever AdministrativeStatus defaults to and are only ever
        // cleared here, never set back.
        AdministrativeStatus status = new AdministrativeStatus();
        // check operations related to the data center
        HAOperationLocal dcOp = null;
        try
        {
            dcOp = opLH.findLatestHAOperationByDataCenterId((Long) h.getProvider().
                getDataCenter().getPrimaryKey());
        }
        catch (FinderException fe) { }
        // A data center out of service locks its provider and host too.
        if (dcOp != null && 
            dcOp.getType() == OperationType.DATACENTER_OUT_OF_SERVICE) {
            status.dataCenterUnlocked = false;
            status.providerUnlocked = false;
            status.hostUnlocked = false;
            
            if (log.isInfoEnabled())
            {
                log.info("This data center is out of service");
            }
            
            if (log.isDebugEnabled()) {
                log.debug(dcOp.getHAOperationReadValue());
            }
        }

        // check operations related to the provider
        HAOperationLocal prvOp = null;
        try
        {
            prvOp = opLH.findLatestHAOperationByProviderId((Long) h.getProvider().
                getPrimaryKey());
        }
        catch (FinderException fe) { }
        if (prvOp != null && 
            prvOp.getType() == OperationType.PROVIDER_OUT_OF_SERVICE) {
            status.providerUnlocked = false;
            status.hostUnlocked = false;

            if (log.isInfoEnabled())
            {
                log.info("This provider is out of service");
            }
            
            if (log.isDebugEnabled()) {
                log.debug(prvOp.getHAOperationReadValue());
            }
        } else if (prvOp != null && dcOp != null && !status.dataCenterUnlocked && 
            prvOp.getType() == OperationType.PROVIDER_IN_SERVICE &&
            prvOp.getTimestampValue() < dcOp.getTimestampValue()) {
            log.error("Invalid HA operation: provider is put in service when " + 
                "data center was out of service: " + dcOp.getHAOperationReadValue() +
                ", " + prvOp.getHAOperationReadValue());
        }
        
        // check operations related to the host
        HAOperationLocal hostOp = null;
        try
        {
            hostOp = opLH.findLatestHAOperationByHostId((Long) h.getPrimaryKey());
        }
        catch (FinderException fe) { }
        // Host flags are cleared only by a host-level out-of-service; in-service operations older
        // than an enclosing lock are logged as invalid.
        if (hostOp != null && 
            hostOp.getType() == OperationType.HOST_OUT_OF_SERVICE) {
            status.hostUnlocked = false;

            if (log.isInfoEnabled())
            {
                log.info("This host is out of service");
            }
            
            if (log.isDebugEnabled()) {
                log.debug(hostOp);
            }
        } else if (hostOp != null && prvOp != null && !status.providerUnlocked && 
            hostOp.getType() == OperationType.HOST_IN_SERVICE &&
            hostOp.getTimestampValue() < prvOp.getTimestampValue()) {
            log.error("Invalid HA operation: host is put in service when " + 
                "provider was out of service: " + hostOp.getHAOperationReadValue() +
                ", " + prvOp.getHAOperationReadValue());
        } else if (hostOp != null && dcOp != null && !status.dataCenterUnlocked && 
            hostOp.getType() == OperationType.HOST_IN_SERVICE &&
            hostOp.getTimestampValue() < dcOp.getTimestampValue()) {
            log.error("Invalid HA operation: host is put in service when " + 
                "data center was out of service: " + hostOp.getHAOperationReadValue() +
                ", " + dcOp.getHAOperationReadValue());
        }
        
        return status;
    }
    
    /* EJB Stuff - */
    public void setSessionContext(SessionContext ic)
    {
        
        context = ic;
        // Homes are looked up once per context; setHomes lets subclasses or tests supply others.
        setHomes(
            LocalHomes.getBackupGroupHome(),
            LocalHomes.getHAOperationHome(false), 
            LocalHomes.getDomainHome(false));
    }
    
    /**
     * Initialize EJB home interfaces
     * 
     * @param backupGroupHome BackupGroupLocalHome
     * @param haOperationHome HAOperationLocalHome
     * @param domainHome  DomainLocalHome
     
     */
    protected void setHomes(
        BackupGroupLocalHome backupGroupHome,
        HAOperationLocalHome haOperationHome, 
        DomainLocalHome domainHome) 
    {
        this.backupGroupHome = backupGroupHome;
        this.haOperationHome = haOperationHome;
        this.domainHome = domainHome;
    }
    
    protected HAOperationLocalHome getHAOperationRWHome() 
    {
        // Unlike the homes set in setHomes, this one is requested with the true flag.
        return LocalHomes.getHAOperationHome(true);
    }
    
    protected SessionContext context;
    private BackupGroupLocalHome backupGroupHome = null;
    private HAOperationLocalHome haOperationHome = null;
    private DomainLocalHome domainHome = null;
    
    private static final Logger log = Logger.getLogger(HAStatusBean.class);
}
