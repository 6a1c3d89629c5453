/*
 * Coordinates domain migration between domain hosts: it validates the timing parameters, then, for
 * each domain in parallel, resolves and checks the primary and backup target hosts and sends an
 * initialize event carrying a built request to the chosen target host. A concurrent map holds one
 * processor per domain id. A processor is created when a remote event arrives carrying an
 * HaLmRequest, and later remote and satellite events for that domain are routed to it. Cancel,
 * force-complete and status calls find each domain's current host and forward the event there.
 * Failures of individual tasks are collected as per-domain reject causes instead of ending the
 * whole batch.
 */
package com.syratec.ha.migration;

import static com.syratec.ha.migration.HaLmUtils.wrapException;

import com.syratec.datamodel.Transaction;
import com.syratec.ha.HaContext;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.DomainMigrationMsg.MigrationState;
import com.syratec.ha.migration.HaLmProcessor.Event;
import com.syratec.inf.VCCVersion;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class HaLmManager
{
    private final static Logger LOG = Logger.getLogger(HaLmManager.class);
    /**
     * Providers at or above this version skip the exact version-equality check in checkProvider.
     */
    private final static VCCVersion BOTH_DIRECTION_VERSION = new VCCVersion("12.5");

    private final HaContext haContext;
    private final HaLmUtils utils;
    private final LocalHomes localHomes;
    
    /**
     * Keyed by domain id. It is read by the event handlers, isSyncProhibited and
     * getLmInternalState, and written by onRemoteEvent, possibly from different threads, hence the
     * concurrent map.
     */
    final Map<Long, HaLmProcessor> procs = new ConcurrentHashMap<>();
    
    public HaLmManager(final HaLmUtils utils, final HaContext haContext, final LocalHomes localHomes)
    {
    	this.utils = utils;
    	this.haContext = haContext;
    	this.localHomes = localHomes;
    }
    
    /**
     * Uses LocalHomes.get() as the source of the maintenance group lookup used by
     * changeIfMaintOnPrimary.
     */
    public HaLmManager(final HaLmUtils utils, final HaContext haContext)
    {
    	this(utils, haContext, LocalHomes.get());
    }

    /**
     * The thrown HaLmException carries the cause, so a caller wrapped in handleResult records
     * exactly that cause for the domain.
     */
    private static void logAndThrow(String msg, DomainMigrationRejectCause cause)
    {
        LOG.error(msg);
        throw new HaLmException(msg, cause);
    }

    /**
     * A processor is created only when the payload is an HaLmRequest, which is what
     * startLocalDomainMigration sends with MM_INITIALIZE. Any other event for a domain without a
     * processor is rejected with INVALID_STATE.
     */
    public void onRemoteEvent(final long domainId, final Event event, final Object obj)
    {
    	HaLmProcessor proc = procs.get(domainId);
    	if(proc == null && obj instanceof HaLmRequest)
    	{
    		proc = new HaLmProcessor(domainId, haContext, utils);
            procs.put(domainId, proc);
    	}    	
    	if(proc != null)
    	{
    		proc.onRemoteEvent(event, obj);
    	}
        else
        {
            logAndThrow("Could not process remote event:" + domainId + "/" + event + "/" + obj, DomainMigrationRejectCause.INVALID_STATE);
        }
    }
  
    /**
     * With no processor for the domain, a CHECK is answered by broadcasting an idle-state message
     * to the satellite hosts, and every other event throws INVALID_STATE.
     */
    public void remoteSatLmRequest(Long domainId, Event event, Object obj)
    {
        LOG.info("remoteSatLmRequest:" + domainId + "/" + event + " obj=" + obj);
        final HaLmProcessor proc = procs.get(domainId);
        if (proc == null)
        {
            if(Event.CHECK == event)
            {
            	haContext.getSatNotifier().notifySatHosts(idleStateMsg(domainId));
            }
        	else
            {
                logAndThrow("Not scheduled", DomainMigrationRejectCause.INVALID_STATE);
            }
        }
        else
        {
        	proc.onMmHostEvent(domainId, event, obj);
        }
    }

    // Runs the task and records a reject cause for the domain if it fails
    private static void handleResult(long id, Map<Long, DomainMigrationRejectCause> result, Runnable task)
    {
    	// The catch order matters. HaLmException keeps its own cause, and
    	// UndeclaredThrowableException, which a proxy raises when a checked exception escapes a
    	// remote call, becomes TARGET_HOST_UNREACHABLE. Any other Exception becomes INVALID_STATE.
    	// The early return means only failures are logged.
    	Exception e;
    	try
    	{
    		task.run();
    		return;
    	}
    	catch(HaLmException ex)
        {
           e = ex;
           result.put(id, ex.getRejectCause());
        }
         catch (UndeclaredThrowableException ex)
        {
        	e = ex;
            result.put(id, DomainMigrationRejectCause.TARGET_HOST_UNREACHABLE);
        }
        catch (Exception ex)
        {
        	e = ex;
        	result.put(id, DomainMigrationRejectCause.INVALID_STATE);
        } 
    	LOG.error("Exception [" + id + "]", e);
    }
    
    /**
     * Same as the batch variant with no batch id.
     */
    public Map<Long, DomainMigrationRejectCause> startLocalDomainMigration(final Collection<Long> domainIds, Long primTargDhId,
            Long backTargDhId, Long targetFarmId, Long targetPdcNvoipFarmId, Long targetBdcNvoipFarmId, int nasMigrationTimeoutMins,
            int anoncementTimeSec, int maxSwitchoverTimeMins)
    {
    	return startLocalDomainMigration(domainIds, null, primTargDhId,
    			backTargDhId, targetFarmId, targetPdcNvoipFarmId, 
    			targetBdcNvoipFarmId, nasMigrationTimeoutMins, anoncementTimeSec, 
    			maxSwitchoverTimeMins);
        
    }
    
    public Map<Long, DomainMigrationRejectCause> startLocalDomainMigration(final Collection<Long> domainIds, Long batchId, Long primTargDhId,
            Long backTargDhId, Long targetFarmId, Long targetPdcNvoipFarmId, Long targetBdcNvoipFarmId, int nasMigrationTimeoutMins,
            int anoncementTimeSec, int maxSwitchoverTimeMins)
    {            
    	// Each domain gets a null second value, which is passed as the last argument of the
    	// request factory's create. The executor size is fixed at 10.
    	Map<Long, Long> domainMigrMap = new HashMap<>();
    	for(Long domain: domainIds)
    	{
    		domainMigrMap.put(domain, null);
    	}
    	return startLocalDomainMigration(domainMigrMap, batchId, primTargDhId,
    			backTargDhId, targetFarmId, targetPdcNvoipFarmId, 
    			targetBdcNvoipFarmId, nasMigrationTimeoutMins, anoncementTimeSec, 
    			maxSwitchoverTimeMins, 10).getRejectCauseMap();
    }
    
    /**
     * A domain is put into requestMap only after its initialize event was sent without an
     * exception, so a domain normally appears in exactly one of the two maps.
     */
    public static class StartLmResult
    {
    	private Map<Long, DomainMigrationRejectCause> rejectCauseMap;
    	private Map<Long, HaLmRequest> requestMap;

    	public StartLmResult(Map<Long, DomainMigrationRejectCause> rejectCauseMap, Map<Long, HaLmRequest> requestMap) {
			super();
			this.rejectCauseMap = rejectCauseMap;
			this.requestMap = requestMap;
		}

    	public Map<Long, DomainMigrationRejectCause> getRejectCauseMap() {
			return rejectCauseMap;
		}

		public Map<Long, HaLmRequest> getRequestMap() {
			return requestMap;
		}

		@Override
    	public String toString()
    	{
    		return "HaLmManager.StartLmResult(rejectCauseMap=" + this.getRejectCauseMap() + ", requestMap=" + this.getRequestMap() + ")";
    	}
    }

    /**
     * If the parameter check fails, every domain gets the same cause and no task is started.
     * Otherwise each domain is handled by its own task on a pool of executorSize threads.
     */
    public StartLmResult startLocalDomainMigration(final Map<Long, Long> domainMigrMap, Long batchId, Long primTargDhId,
            Long backTargDhId, Long targetFarmId, Long targetPdcNvoipFarmId, Long targetBdcNvoipFarmId, int nasMigrationTimeoutMins,
            int anoncementTimeSec, int maxSwitchoverTimeMins, int executorSize)
    {            
        LOG.info("Start local domain migration " + primTargDhId + "/" + backTargDhId + "/" + targetFarmId + "/" + nasMigrationTimeoutMins
                + "/" + anoncementTimeSec + "/" + maxSwitchoverTimeMins + " domainMigrMap:" + domainMigrMap);
        // Both maps are concurrent because pool threads write into them at the same time.
        Map<Long, DomainMigrationRejectCause> rejectCauseMap = new ConcurrentHashMap<>();
        Map<Long, HaLmRequest> requestMap = new ConcurrentHashMap<>();
        

        DomainMigrationRejectCause error = checkParams(nasMigrationTimeoutMins, anoncementTimeSec, maxSwitchoverTimeMins);
        if(error != null)
        {        
            for(Long domainId: domainMigrMap.keySet())
            {
                rejectCauseMap.put(domainId, error);
            }
            LOG.info("Start local domain migration return result=" + rejectCauseMap);
            return new StartLmResult(rejectCauseMap, requestMap);
        }
      
        final ExecutorService ex = utils.newFixedThreadPool(executorSize);
        for(Long domainId: domainMigrMap.keySet())
        {
        	ex.execute(() -> handleResult(domainId, rejectCauseMap,
            () ->
         	{
		        HaLmRequest req = null;
		        String targetHostName = null;
		        // The transaction covers only the lookups, the checks and the request creation.
		        // The remote call and the requestMap update happen after it closes.
		        try(Transaction tx = utils.getTransaction())
		        {    
		        	final DomainLocal dl = getDomain(domainId);
                    if(!dl.isEnabled())
                    {
                        rejectCauseMap.put(domainId, DomainMigrationRejectCause.DOMAIN_DISABLED);
                        LOG.info("Start local domain migration domainId=" + domainId + " return result=" + rejectCauseMap);
                        return;
                    }
                    
                    // A backup target must be given exactly when the domain already has a backup
                    // DC host. A domain without a backup given backTargDhId=7 is rejected with
                    // BACKUP_IS_NOT_REQUIRED, and a domain with a backup given null is rejected
                    // with BACKUP_IS_REQUIRED.
                    if(dl.getBackupDCDomainHost() == null && backTargDhId != null)
                    {
                        rejectCauseMap.put(domainId, DomainMigrationRejectCause.BACKUP_IS_NOT_REQUIRED);
                        LOG.info("Start local domain migration domainId=" + domainId + " return result=" + rejectCauseMap);
                        return;
                    }
                    if(dl.getBackupDCDomainHost() != null && backTargDhId == null)
                    {
                        rejectCauseMap.put(domainId, DomainMigrationRejectCause.BACKUP_IS_REQUIRED);
                        LOG.info("Start local domain migration domainId=" + domainId + " return result=" + rejectCauseMap);
                        return;
                    }
                    
                        
                    // A failure in the lookups or checks below throws HaLmException, which
                    // handleResult turns into the domain's reject cause.
                    final DomainHostLocal activeDh = getActiveDomainHost(dl);
                    final DomainHostLocal primTargHost = getDomainHost(activeDh, 
                            dl.getDomainHost(), primTargDhId, DomainMigrationRejectCause.INVALID_PRIMARY_HOST);
                    // When the domain has no backup host this returns null, so the Optional below
                    // is empty and the primary target is used.
                    final DomainHostLocal backTargHost = getDomainHost(activeDh,
                            dl.getBackupDCDomainHost(), backTargDhId, DomainMigrationRejectCause.INVALID_BACKUP_HOST);
                    final DomainHostLocal targHost = getTargetHost(activeDh, primTargHost, Optional.ofNullable(backTargHost));
                    req = utils.getRequestFactory().create(
                            dl, activeDh, primTargHost, backTargHost, targetFarmId, targetPdcNvoipFarmId, targetBdcNvoipFarmId,
                            nasMigrationTimeoutMins, anoncementTimeSec, maxSwitchoverTimeMins, batchId, domainMigrMap.get(domainId));
                    targetHostName = targHost.getHostName();

		        } 
		        LOG.info("Start local domain migration remoteLmEvent targetHostName =" + targetHostName + ", domainId=" + domainId + ", req=" + req);
                utils.remoteLmEvent(targetHostName, domainId, Event.MM_INITIALIZE, req);
                requestMap.put(domainId, req);
			}
        ));
        }
        ex.shutdown();
        // shutdown lets queued tasks still run. The wait allows 10 seconds per domain, so 5
        // domains give 50 seconds. A timeout is only logged, and domains whose tasks had not
        // finished by then may be missing from both maps of the returned result.
        if (!wrapException(() -> ex.awaitTermination(domainMigrMap.keySet().size() * 10, TimeUnit.SECONDS)))
        {
            LOG.error("Wait timeout");
        }

        return new StartLmResult(rejectCauseMap, requestMap);
    }

    /**
     * The first failing check wins. With nas=-1 and switchover=2 the result is
     * INVALID_NAS_TIMEOUT. Zero is accepted for the first two values, but the switchover time must
     * be at least 3.
     */
    private static DomainMigrationRejectCause checkParams(int nasMigrationTimeoutMins, int anoncementTimeSec, int maxSwitchoverTimeMins)
    {
        if(nasMigrationTimeoutMins < 0)
        {
            return DomainMigrationRejectCause.INVALID_NAS_TIMEOUT;
        }
        if(anoncementTimeSec < 0)
        {
            return DomainMigrationRejectCause.INVALID_ANOUNCEMENT;
        }
        if(maxSwitchoverTimeMins < 3)
        {
            return DomainMigrationRejectCause.INVALID_MAX_SWITCHOVER_TIME;
        }
        return null;
    }
    
    private DomainLocal getDomain(Long id)
    {
        return wrapException(() -> haContext.getDomainLocalHome().findById(id));
    }
    
    private DomainHostLocal getActiveDomainHost(DomainLocal domain)
    {
        return wrapException(() -> utils.getHaStatusLocal().getDomainHostForDomain(domain));
    }


    /**
     * The primary target wins when there is no backup target or when it shares a data center with
     * the currently active host. Otherwise the backup target is used. For example, with the active
     * host in DC 1, the primary target in DC 2 and the backup target in DC 1, the backup target is
     * returned.
     */
    private static DomainHostLocal getTargetHost(DomainHostLocal activeDh, DomainHostLocal primTargHost, Optional<DomainHostLocal> backTargHostOpt)
    {
        if(backTargHostOpt.isPresent() == false)
        {
            return primTargHost;
        }
        
        if(isBothInDatacenter(activeDh, primTargHost))
        {
            return primTargHost;
        }
        
        return backTargHostOpt.get();
    }

    private static boolean isBothInDatacenter(DomainHostLocal one, DomainHostLocal two)
    {
        // Data centers are compared through the provider of each host, using equals on the ids.
        return one.getHost().getProvider().getDataCenterId().equals(two.getHost().getProvider().getDataCenterId());
    }

    /**
     * Returns null whenever the domain has no host in this role, whatever newDhId is. Otherwise
     * the resolved host, after a possible maintenance-group substitution, must differ from the
     * active host, lie in the old host's data center and have a compatible provider. Any failure
     * throws with the role's cause, either INVALID_PRIMARY_HOST or INVALID_BACKUP_HOST.
     */
    private DomainHostLocal getDomainHost(DomainHostLocal activeDh, DomainHostLocal oldDh, Long newDhId, DomainMigrationRejectCause cause)
    {
        if (oldDh == null)
        {
            return null;
        }

        final DomainHostLocal newDh = wrapException(() -> haContext.getDomainHostHome().findByPrimaryKey(newDhId));

        if (newDh == null)
        {
            throw new HaLmException(cause.toString(), cause);
        }

        // A host in a maintenance group is replaced by the group's primary core host
        final DomainHostLocal finalHost = changeIfMaintOnPrimary(newDh);
        
        // These checks run on the substituted host, so the maintenance group's primary core host
        // is the one validated and returned.
        checkNotEqual(activeDh, finalHost, cause);
        checkDataCenter(oldDh, finalHost, cause);
        checkProvider(oldDh, finalHost, cause);

        return finalHost;
    }
    
    private static void checkNotEqual(DomainHostLocal oldDh, DomainHostLocal newDh, DomainMigrationRejectCause cause)
    {
            if (oldDh.getId().equals(newDh.getId()))
            {
                throw new HaLmException(cause.toString(), cause);
            }
    }

    private static void checkDataCenter(DomainHostLocal oldDh, DomainHostLocal newDh, DomainMigrationRejectCause cause)
    {
        if (!isBothInDatacenter(oldDh, newDh))
        {
            throw new HaLmException(cause.toString(), cause);
        }
    }

    /**
     * Only the new provider's version decides whether versions must match. If the new provider is
     * at or above the both-direction version, any old version is accepted. With new 12.4, an old
     * 12.4 passes and an old 12.5 is rejected.
     */
    private static void checkProvider(DomainHostLocal oldDh, DomainHostLocal newDh, DomainMigrationRejectCause cause)
    {
        final ProviderLocal oldProvider = oldDh.getHost().getProvider();
        final ProviderLocal newProvider = newDh.getHost().getProvider();
        if (!isProviderCompatibleToBothDirection(newProvider))
        {
            checkProvidersVersionEqual(oldProvider, newProvider, cause);
        }
    }

    private static boolean isProviderCompatibleToBothDirection(ProviderLocal provider)
    {
        final VCCVersion providerVersion = new VCCVersion(provider.getSoftwareVersion());
        return providerVersion.compareTo(BOTH_DIRECTION_VERSION) >= 0;
    }

    private static void checkProvidersVersionEqual(ProviderLocal oldProvider, ProviderLocal newProvider,
            DomainMigrationRejectCause cause)
    {
        final VCCVersion oldVersion = new VCCVersion(oldProvider.getSoftwareVersion());
        final VCCVersion newVersion = new VCCVersion(newProvider.getSoftwareVersion());
        if (oldVersion.compareTo(newVersion) != 0)
        {
            throw new HaLmException(cause.toString(), cause);
        }
    }
	
	/**
	 * Looks up a maintenance group by the host's id as a core host. If one is found, its primary
	 * core host is returned, which can be the same host. Otherwise the host is returned unchanged.
	 */
	private DomainHostLocal changeIfMaintOnPrimary(final DomainHostLocal host)
	{
		final MaintenanceGroupLocal targetMGroup = wrapException(() -> 
			localHomes.getMaintenanceGroupHomeThis(false).findByCoreHost(host.getId()));			

		if (targetMGroup != null)
		{			
			final DomainHostLocal targetHost = targetMGroup.getPrimaryCoreHost();

			LOG.info("Target host changed to primary maintenance core host=" + targetHost.getHostName());

			return targetHost;
		}
		
		return host;
	}

    /**
     * Domains are handled one after another on the calling thread. The domain and current-host
     * lookups sit outside handleResult, so an exception there propagates and ends the loop. Only
     * failures of the remote call are recorded per domain. This host's name is sent as the event
     * payload.
     */
    private Map<Long, DomainMigrationRejectCause> sendRemoteSatRequest(final Collection<Long> domainIds, Event event)
    {
        final Map<Long, DomainMigrationRejectCause> result = new ConcurrentHashMap<>();
        final HAStatusLocal haStatus = utils.getHaStatusLocal();
        for (final Long domainId : domainIds)
        {
            final DomainLocal dl = wrapException(() -> haContext.getDomainLocalHome().findById(domainId));
            final String currentHostName = wrapException(() -> haStatus.getDomainHostForDomain(dl).getHost().getName());
            handleResult(domainId, result, () -> utils.remoteSatLmRequest(currentHostName, domainId, event, haContext.getThisHostName()));
        }
        
        return result;
    }

    public Map<Long, DomainMigrationRejectCause> cancelDomainMigration(final Collection<Long> domainIds)
    {
        LOG.info("cancel: " + domainIds);
        // The returned map holds only the domains whose cancel request failed.
        return sendRemoteSatRequest(domainIds, Event.CANCEL);
    }

    public Map<Long, DomainMigrationRejectCause> forceCompleteDomainMigration(final Collection<Long> domainIds)
    {
        LOG.info("force complete:  " + domainIds);
        return sendRemoteSatRequest(domainIds, Event.FORCE_COMPLETE);
    }
    
    /**
     * The message is built from the string form of the domain's idle migration state.
     */
    DomainMigrationMsg idleStateMsg(long domainId)
    {
        return new DomainMigrationMsg(HaLmUtils.getIdleMigrationState(domainId).toString());        
    }

    /**
     * Only domains whose CHECK request failed get a local idle-state broadcast here. Nothing
     * further is done here for the domains whose request was sent.
     */
    public void requestDomainMigrationStatus(final Collection<Long> domainIds)
    {
        for(long domainId : sendRemoteSatRequest(domainIds, Event.CHECK).keySet())
        {
            haContext.getSatNotifier().notifySatHosts(idleStateMsg(domainId));    
        }
        
    }

    /**
     * Returns true while any known processor reports itself initiated. It returns false when there
     * are no processors.
     */
    public boolean isSyncProhibited()
    {
        return procs.values().stream().anyMatch(proc -> proc.isInitiated());
    }
	
    public void dumpState()
    {
        LOG.info("HaLmManager: " + procs);
    }

    public HaLmUtils getHaLmUtils()
    {
        return utils;
    }

    /**
     * A domain without a processor reports INIT with the IDLE migration state and a zero counter.
     */
    public HaInternalLmState getLmInternalState(long domainId)
    {
        return Optional.ofNullable(procs.get(domainId)).map(HaLmProcessor::getInternalState).orElse(new HaInternalLmState("INIT", 
                                MigrationState.IDLE, null, null, 0L));
    }

}
