/*
 * Tracks the service instances run on this host for each domain, starts, stops and resyncs them
 * against the database configuration, and routes MGR requests, HA operations and data-center state
 * messages to them. Running instances sit in m_sisActive, indexed by service-unit/domain key and
 * by domain; stopped ones move to m_sisStopping until mgrSiProcessorStopped is called. Each start,
 * stop or sync of a key is bracketed by beginSiAction and completeSiAction on m_sisWithActions,
 * and when the add fails the key is left alone; the work itself runs on the context's executor. A
 * domain sync that cannot finish is marked in m_pendingSyncDomainWithDB and rerun when the
 * domain's last action completes. start runs the first full sync.
 */
package com.syratec.ha;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.util.KeyExtractor;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.MultiIndexMap;
import com.syratec.util.NonUniqueKey;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

import javax.ejb.FinderException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jboss.logging.Logger;
import org.saforum.ais.amf.HaState;

class MgrSiManager implements MgrRequestListener {
	/**
	 * Used when the configuration property below is absent: 40 minutes, 2,400,000 ms.
	 */
	private static final long DEFAULT_PENDING_TIMEOUT_IN_MILLIS = Duration.ofMinutes(40).toMillis();
	
	private static final String PENDING_TIMEOUT_IN_MILLIS_PROPERTY_NAME = "com.syratec.ha.MgrSiManager.pendingTimeOutInMillis";
	
	/**
	 * Cached pending timeout; 0 means not loaded yet, so the next getPendingTimeout reads the
	 * configuration.
	 */
	private AtomicLong pendingTimeOutInMillis = new AtomicLong(0l);
	
	private final LocalHomes localHomes;
	/**
	 * Clock for pending-sync timestamps, passed in rather than read from System so the timeout
	 * check can be driven by the caller.
	 */
	private final LongSupplier timeSupl;
    public MgrSiManager(HaContext context, MgrServiceInstanceFactory mgrSiFactory, LocalHomes localHomes, LongSupplier timeSupl) {
        m_context = context;
        m_mgrSiFactory = mgrSiFactory;
        this.localHomes = localHomes;
		this.timeSupl = timeSupl;
    }

    /**
     * Must be called once before use; starts every instance configured for this host.
     */
    public void start() {
        syncConfigurationWithDB();
    }

	/**
	 * Each domain is read in its own joinable transaction, so a failure in one domain is logged
	 * and leaves that domain out of the map instead of aborting the rest. Example: domains 1 and 2
	 * with 2 failing give a map holding only 1, and callers skip domain 2.
	 */
	Map<Long, HaDomainConfig> getConfigForDomains(DomainKeyValue[] domains) {
        long time1 = System.currentTimeMillis();
        Map<Long, HaDomainConfig> result = new HashMap<Long, HaDomainConfig>();
        for (DomainKeyValue dkv: domains) {
            Long domainId = dkv.getId();
            Transaction tx = TransactionUtils.beginJoinableTransaction();
			try { 
                result.put(domainId, HaUtils.getConfigForDomain(m_context, domainId));
            } catch (Exception e) {
            	log.error("Could not read data for domain" + domainId, e);
            } finally {
            	// Ended in finally so a failed read does not leave the transaction open.
            	tx.end();
            }
       }
       long time2 = System.currentTimeMillis();
       log.debug("getConfigForDomains:" + domains.length + " Duration=" + (time2-time1));
       return result;
    }

    /**
     * For every switched domain whose configuration could be read, forwards the operation to each
     * running instance on the executor, then starts instances configured here that are not
     * running; a start that cannot begin falls back to a domain sync, which may be deferred.
     */
    public void haOperation(final HAOperationReadValue operation) {
        Map<Long, HaDomainConfig> config = getConfigForDomains(operation.getSwitchedDomains());
        for (Map.Entry<Long, HaDomainConfig> entry: config.entrySet()) {
        	// Snapshot taken before any start, so instances started below do not receive this
        	// operation and later changes to m_sisActive do not affect the loop.
        	Collection<MgrServiceInstance> existing = new ArrayList<MgrServiceInstance>(m_sisActive.getCollection(DomainIdIndex.class, entry.getKey())); 
	        for (MgrServiceInstance p : existing) {
	            sendHaOperationToProcessor(operation, p, entry.getValue());
	        }
	        HashSet<SiKey> toStart = getSiConfiguredHere(entry.getKey(), entry.getValue());
	        for (MgrServiceInstance si:existing) {
	        	// Example: configured CORE:5 and X:5 with CORE:5 running leaves only X:5 to start.
	        	toStart.remove(SiKey.create(si));
	        }
	        for (SiKey si:toStart) {
	        	// null means an action on this key is already in progress.
	        	if (null == startProcessor(si, entry.getValue()))
	        		syncDomainWithDB(entry.getKey());
	        }
        }
    }

    /**
     * The call runs asynchronously; failures are only logged by LoggingRunnable with the message
     * set here.
     */
    private void sendHaOperationToProcessor(final HAOperationReadValue operation, final MgrServiceInstance processor, final HaDomainConfig cfg) {
        m_context.getExecutor().submit(new LoggingRunnable(log) {
            @Override
            public void runLogged() throws Exception {
                setErrorLogMessage("Error executing HA operation " + operation.getId() + " on " + processor);
                setThreadName(m_context.getNextReqNumber() + ": " + processor.toString() + ",op=" + operation.getId());
                processor.haOperation(operation, cfg);
            }
        });
    }
    
    /**
     * For ERROR_OTHER the reply carries the collected error text, which is empty when this host is
     * simply not primary or backup; other types use the fixed message for the type.
     */
    @Override
	public MgrReplyMsg mgrRequest(MgrRequestValue request) {
    	StringBuilder errorMsgBuilder = new StringBuilder();
    	MgrReplyType type = mgrRequest(request, errorMsgBuilder);
		return new MgrReplyMsg(request.getDomainId(), request.getOperationId(), type == MgrReplyType.ERROR_OTHER ? errorMsgBuilder.toString() : MgrReplyType.getMessageForType(type));
	}
    
    private MgrReplyType mgrRequest(MgrRequestValue request,
			StringBuilder errorMsgBuilder) {
        Long domainId = request.getDomainId();
        // Stays ERROR_OTHER when the database read fails or this host does not take part in the
        // domain.
        MgrReplyType reply = MgrReplyType.ERROR_OTHER;
        HaParticipation part = HaParticipation.NONE;
        Transaction tx = TransactionUtils.beginJoinableTransaction();
         try{
	        DomainLocal d = m_context.domainHome.findById(domainId);
	        // Primary is checked first, so a host that is both primary and backup acts as PRIMARY.
	        if (m_context.thisHost.getPrimaryKey().equals(d.getDomainHost().getHost().getPrimaryKey())) {
	        	part = HaParticipation.PRIMARY;
	        } else if (m_context.thisHost.getPrimaryKey().equals(d.getBackupDCDomainHost().getHost().getPrimaryKey())) {
	        	part = HaParticipation.BACKUP;
	        }
	        if (part == HaParticipation.NONE) {
	        	log.debug("Ignored MGR request because this host is not in MGR configuration. " + request);
	        }
	        // Commit runs only after a successful read; the finally block ends the transaction
	        // either way.
	        tx.commit();
         } catch (FinderException e) {
				log.error("Didn't find in database domain " + request.getDomainId(), e);
				errorMsgBuilder.append("Didn't find in database domain " + request.getDomainId() + " on host " + m_context.getThisHostName() + " message " + e.getMessage());
    	 } catch (Exception e) {
 			log.error("Problem reading configuration for domain " + request.getDomainId(), e);
 			errorMsgBuilder.append("Problem reading configuration for domain " + request.getDomainId() + " on host " + m_context.getThisHostName() + " message " + e.getMessage());
	     } finally {
	        tx.end();
	     }
        try {
	        if (part != HaParticipation.NONE) {
	            // MGR requests are handled only by the CORE service unit of the domain.
	            SiKey siKey = new SiKey(HostRole.CORE.getDbName(), domainId);
	            MgrServiceInstance p = m_sisActive.get(siKey);
	            if (p == null) {
	            	// Without a running instance only SCHEDULE creates one; CANCEL reports CANCEL
	            	// since nothing is scheduled, every other type ERROR_NOT_SCHEDULED.
	            	if (!request.getType().equals(MgrRequestType.SCHEDULE)) {
	                    if (request.getType().equals(MgrRequestType.CANCEL)) {
	                    	return MgrReplyType.CANCEL;
	                    } else {
	                    	return MgrReplyType.ERROR_NOT_SCHEDULED;
	                    }
	                }
		            // If another action holds the key, creation is skipped and the lookup below
		            // decides the reply.
		            if (beginSiAction(siKey)) {
		            	try {
		            		HaDomainConfig cfg = HaUtils.getConfigForDomain(m_context, domainId);
				            // Unlike startProcessor, the instance is built directly and started
				            // synchronously while the action is held.
				            MgrServiceInstance newProcessor = new MgrSiProcessor(m_context, domainId, HostRole.CORE.getDbName());
				            // start runs only when the add is accepted, so an instance already
				            // added concurrently is not started twice.
				            if (m_sisActive.add(newProcessor))
				            	newProcessor.start(cfg);
		            	} catch (Exception e) {
		            		log.error("Could not start MgrSiProcessor:" + domainId ,e);
		            		return MgrReplyType.ERROR_RUNTIME_ERROR;
		            	}finally {
		            		completeSiAction(siKey);
		            	}
		            }
		            // Read again because the instance may have been added by this request or by a
		            // concurrent action.
		            p = m_sisActive.get(siKey);
		            if (p == null) {
		            	log.error("No service instance domainId=" + request.getDomainId());
		            	return MgrReplyType.ERROR_NOT_SCHEDULED;
	                }
	            }
	            // Each handled type returns the instance's own reply.
	            switch (request.getType()) {
		            case SCHEDULE:
		            	reply = p.mgrSchedule(request, part);
		                return reply;
		            case FORCE_COMPLETE:
		            	reply = p.mgrForceComplete();
		                return reply;
		            case COMPLETE_BY_FAILOVER:
		                reply = p.mgrCompleteByFailover();
		                return reply;
		            case CANCEL:
		                reply = p.mgrCancel(request);
		                return reply;
		            default:
		            	log.error("Unexpected MGR request type " + request);
		            	return reply;
	            }
	        }
	     } catch (HaRuntimeException e) {
	        log.error(e.getMessage(), e);
	        return MgrReplyType.ERROR_RUNTIME_ERROR;
	    }
        return reply;
	}

    /**
     * Messages from this host are ignored, and only ACTIVE or QUIESCED states are forwarded, each
     * delivery on the executor, to the instances matching the message's service unit and the
     * domain id taken from the SI name.
     */
    public void dataCenterNotification(final SuSiHaStateMsg msg) {
        if (m_context.thisHostName.equals(msg.getSrcHostName())) {
        	return;
        }
        if ((HaState.ACTIVE.equals(msg.getHaState()) || HaState.QUIESCED.equals(msg.getHaState()))) {
            Collection<MgrServiceInstance> processors = m_sisActive.getCollection(new SiKey(msg.getServiceUnit(), Long.valueOf(HaUtils.getDomainIdFromSiName(msg.getServiceInstance()))));
            for (MgrServiceInstance p : processors) {
                final MgrServiceInstance toNotify = p;
                m_context.getExecutor().submit(new LoggingRunnable(log) {

                    @Override
                    public void runLogged() {

                        setErrorLogMessage("Error notifying " + toNotify );

                        toNotify.dataCenterNotification(msg);
                    }
                });
            }
        }
    }

    /**
     * Called when an instance has finished stopping; releases the action stopProcessor left held,
     * which may rerun a deferred domain sync.
     */
    void mgrSiProcessorStopped(MgrSiProcessor si) {
        m_sisStopping.removeValue(si);
        completeSiAction(SiKey.create(si));
    }

    /**
     * Enables the lost-deferral check.
     */
    void syncDomainWithDB(Long domainId) {
    	boolean checkPotentialDefferedLost = true;
        syncDomainWithDB(domainId, checkPotentialDefferedLost);
    }

    /**
     * If no sync is pending, tries one; when it could not finish, marks the domain pending so
     * completeSiAction reruns it. If every action ended between the attempt and the mark, no
     * completion will see the mark, so it is cleared and the sync retried once; the false flag
     * stops further recursion.
     */
    void syncDomainWithDB(Long domainId, boolean checkPotentialDefferedLost) {
        if (!isPendingState(domainId)) {
            if (!syncDomainConfWithDB(domainId)) {
                setPendingState(domainId);
                log.debugf("Deferred sync of domain %d", domainId);
                // resetPendingState returns true only for the caller that removed the mark, so
                // either this path or completeSiAction's task reruns the sync.
                if (m_sisWithActions.getCollection(domainId).isEmpty() && 
                		resetPendingState(domainId) && checkPotentialDefferedLost) {
                	//We are in async to beginSiAction m_sisWithActions
                	log.debugf("Restarting deferred sync of domain %d if no one can do it", domainId);
                	syncDomainWithDB(domainId, false);                	
                } 
            }
        } else {
        	log.debugf("Sync of domain %d is already pending", domainId);
        }
    }

    /**
     * Pending needs a mark, at least one action still running for the domain and a mark younger
     * than the timeout. Example: marked at t=0 with 40 minutes, checked at 41 minutes, gives
     * false, so a new sync is tried despite the mark.
     */
    boolean isPendingState(Long domainId) {
        Long pendingTime = m_pendingSyncDomainWithDB.get(domainId);
        return pendingTime != null && !m_sisWithActions.getCollection(domainId).isEmpty() && timeSupl.getAsLong() - pendingTime < getPendingTimeout();
    }

    void setPendingState(Long domainId) {
        m_pendingSyncDomainWithDB.put(domainId, timeSupl.getAsLong());
    }

    /**
     * True only for the caller that actually removed the mark, which elects a single rerun.
     */
    public boolean resetPendingState(Long domainId) {
        return m_pendingSyncDomainWithDB.remove(domainId) != null;
    }
    
	/**
	 * Loaded lazily from the configuration with the 40-minute default and cached; a cached 0 is
	 * treated as unloaded and read again.
	 */
	public long getPendingTimeout() {
		long timeout = pendingTimeOutInMillis.get();
		if (timeout == 0l) {
			timeout = localHomes.getVccConfigHomeThis(false).getLongValue(PENDING_TIMEOUT_IN_MILLIS_PROPERTY_NAME, DEFAULT_PENDING_TIMEOUT_IN_MILLIS);
			pendingTimeOutInMillis.set(timeout);
		}
		return timeout;
	}

	/**
	 * Setting 0 makes the next getPendingTimeout read the configuration again.
	 */
	public void setPendingTimeout(long timeoutInMillis) {
		pendingTimeOutInMillis.set(timeoutInMillis);
	}
       
    /**
     * Returns false when some action could not begin, which makes the caller defer; a
     * configuration error is logged and returns true, so no pending mark is set.
     */
    private boolean syncDomainConfWithDB(Long domainId) {
        try {
            HaDomainConfig cfg =  HaUtils.getConfigForDomain(m_context, domainId);

            // Example: roles CORE and X for domain 7 with CORE:7 and Y:7 running give toStart X:7,
            // toStop Y:7 and toSync CORE:7.
            Set<SiKey> configuredHere = getSiConfiguredHere(domainId, cfg);
            ArrayList<SiKey> toStart = new ArrayList<SiKey>(configuredHere);
            //only start if the processor is not already there
            toStart.removeAll(m_sisActive.getKeys(SiKey.class));
            
            ArrayList<SiKey> toStop = new ArrayList<SiKey>();
            for (MgrServiceInstance p : m_sisActive.getCollection(domainId)) {
                SiKey k = SiKey.create(p);
                if (!configuredHere.contains(k)) {
                    toStop.add(k);
                }
            }
            ArrayList<SiKey> toSync = new ArrayList<SiKey>();
            for (MgrServiceInstance p : m_sisActive.getCollection(domainId)) {
                SiKey k = SiKey.create(p);
                if (!toStop.contains(k)) {
                    toSync.add(k);
                }
            }
            HashMap<Long, HaDomainConfig> asMap = new HashMap<Long, HaDomainConfig>();
            asMap.put(domainId, cfg);
            return manageProcessors(toStart, toStop, toSync, asMap);

        } catch (Exception e) {
            log.error("Problem reading configuration for this host", e);
            return true;
        }
    }

	/**
	 * A null configuration gives an empty set, which makes every running instance of the domain a
	 * stop candidate.
	 */
	private static HashSet<SiKey> getSiConfiguredHere(Long domainId, HaDomainConfig conf) {
		HashSet<SiKey> configuredHere = new HashSet<SiKey>(128);
		if (conf == null) return configuredHere;
		conf.getHostRoleNames().forEach(hr -> configuredHere.add(new SiKey(hr, domainId)));
		return configuredHere;
	}
	
	/**
	 * On CORE hosts the sync is skipped while maintenance is initiated or the HA LM manager
	 * prohibits it, unless the nightSync setting contains skipMMCheck or skipLMCheck; other hosts
	 * always sync.
	 */
	void nightSync() {
		if (m_context.getThisHostRoles().contains(HostRole.CORE)) {
			String cfg = LocalHomes.getVccConfigHome(false).getStringValue("com.syratec.ha.nightSync", "");
			log.info("nightSync cfg=" + cfg);
			if (!cfg.contains("skipMMCheck") && MaintenanceUtils.getMaintenanceManager().isInitiated()) {
				log.info("Sync with DB Prohibited MM is in progress");
				return;
			}
			if (!cfg.contains("skipLMCheck") && m_context.getHaLmManager() != null && m_context.getHaLmManager().isSyncProhibited()) {
				log.info("Sync with DB Prohibited LM is in progress" );
				m_context.getHaLmManager().dumpState();
				return;
			}
		}
		syncConfigurationWithDB();		
	}
	
    /**
     * Domains assigned to this host are read in one transaction, and a FinderException aborts the
     * whole sync as HaRuntimeException.
     */
    void syncConfigurationWithDB() {
        Set<Long> domainIds;
        try {
	        	try (Transaction txd = TransactionUtils.beginJoinableTransaction()) {
					domainIds = HaUtils.getDomainIdsByThisHost(m_context);
					txd.commit();
	        	}
        	} catch (FinderException e) {
        		log.error("Problem reading configuration for syncConfigurationWithDB", e);
        		throw new HaRuntimeException("Problem reading configuration for syncConfigurationWithDB", e);
        	}        	
        // Domains that still have running instances are synced too, so instances no longer
        // configured here can be stopped.
        for (Long domainId : getActiveDomains(domainIds)) {
        	syncDomainWithDB(domainId, true);
        }
    }
    
	private Set<Long> getActiveDomains(Set<Long> domainIds) {
		Set<Long> activeDomains = new HashSet<>(domainIds);
        for (SiKey key : m_sisActive.getKeys(SiKey.class)) {
			activeDomains.add(key.domainId);
		}
		return activeDomains;
	}

	/**
	 * Runs starts, then stops, then syncs, stopping at the first key whose action cannot begin and
	 * skipping later phases; keys already handled keep their effect, and false tells the caller to
	 * defer.
	 */
	private boolean manageProcessors(Collection<SiKey> toStart, Collection<SiKey> toStop, Collection<SiKey> toSync, Map<Long, HaDomainConfig> cfg) {
        boolean processed = true;
        if (log.isDebugEnabled()) {
        	log.debug("manageProcessors toStart=" + toStart + ", toStop=" + toStop + ", toSync=" + toSync);
        }
		for (SiKey i : toStart) {
            if (null == startProcessor(i, cfg.get(i.domainId))) {
                processed = false;
                break;
            }
        }
        if (processed) {
            for (SiKey i : toStop) {
                if (!stopProcessor(i)) {
                    processed = false;
                    break;
                }
            }

        }
        if (processed) {
            for (SiKey i : toSync) {
                if (!syncProcessor(i, cfg.get(i.domainId))) {
                    processed = false;
                    break;
                }
            }
        }
        return processed;
    }

    /**
     * Returns null only when the action cannot begin or the factory returns null; a key still
     * stopping or already active is refused but returns a non-null instance, so callers treat it
     * as handled.
     */
    private MgrServiceInstance startProcessor(final SiKey siKey, final HaDomainConfig cfg) {
        MgrServiceInstance ret = null;
        if (beginSiAction(siKey)) {
            try {
            	ret = m_sisStopping.get(siKey);
            	if (ret != null) {
            		log.errorf("Restart protection failed (SI is stopping) for SI %s", siKey);
                    completeSiAction(siKey);
            	} else {
            		ret = m_mgrSiFactory.create(m_context, siKey.domainId, siKey.suName);
	                if (!m_sisActive.add(ret)) {
	                	log.errorf("Restart protection failed (SI is active) for SI %s", siKey);
	                    completeSiAction(siKey);
	                } else {
	                	log.debugf("Starting MgrSiProcessor for SI %s", siKey);
	                    final MgrServiceInstance toStart = ret;
	                    // The action stays held until start completes on the executor, blocking
	                    // stop or sync of the key meanwhile.
	                    m_context.getExecutor().submit(new LoggingRunnable(log) {
	                        @Override
	                        public void runLogged() throws Exception {
	                            try {
	                                setErrorLogMessage("Problems starting " + toStart );
	                                setThreadName(m_context.getNextReqNumber() + ": Starting " + toStart);
	                                toStart.start(cfg);
	                            } finally {
	                                completeSiAction(siKey);
	                            }
	                        }
	                    });
                }
            }
            } catch (Throwable e) {
                completeSiAction(siKey);
                throw e;
            }
        }
        return ret;
    }

    /**
     * Returns false when the key is busy; otherwise moves the instance to the stopping list and
     * stops it on the executor, keeping the action held until mgrSiProcessorStopped.
     */
    private boolean stopProcessor(final SiKey siKey) {
        if (beginSiAction(siKey)) {
            try {
	            final MgrServiceInstance toStop = m_sisActive.remove(siKey);
	            if (null != toStop) {
	                // A failed add is only logged; the stop still proceeds.
	                if (!m_sisStopping.add(toStop)) {
	                	log.errorf("Couldn't add SI to stopping list: %s", toStop);
		            }
	            	log.debug("Stopping MgrSiProcessor for SI " + siKey);
	                m_context.getExecutor().submit(new LoggingRunnable(log) {
	                    @Override
	                    public void runLogged() throws Exception {
	                        try {
	                            setErrorLogMessage("Problems stopping " + toStop);
	                            setThreadName(m_context.getNextReqNumber() + ": Stopping " + toStop);
	                            toStop.stop();
	                        } catch (Throwable e){
	                        	log.error("Failed to stop SI " + toStop, e);
	                            // On failure the action is released here, since
	                            // mgrSiProcessorStopped may not be called.
	                            completeSiAction(siKey);
	                        }
	                    }
	                });
	            } else {
	                // Nothing running for the key counts as done and releases the action at once.
	                completeSiAction(siKey);
	            }
                return true;
            } catch (Throwable e) {
                completeSiAction(siKey);
                throw e;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false when the key is busy; otherwise the instance resyncs on the executor and the
     * action is released when that finishes.
     */
    private boolean syncProcessor(final SiKey siKey, final HaDomainConfig cfg) {
        if (beginSiAction(siKey)) {
            try {
            	final MgrServiceInstance toSync = m_sisActive.get(siKey);
	            if (null != toSync) {
	            	log.debug("Syncing SI " + siKey);
	                m_context.getExecutor().submit(new LoggingRunnable(log) {
	                    @Override
	                    public void runLogged() throws Exception {
	                        try {
	                            setErrorLogMessage("Problems synchronyzing " + toSync);
	                            setThreadName(m_context.getNextReqNumber() + ": Synchronyzing " + toSync);
	                            toSync.syncWithDB(cfg);
	                        } finally {
	                            completeSiAction(siKey);
	                        }
	                    }
	                });
	            } else {
	                completeSiAction(siKey);
	            }
                return true;
            } catch (Throwable e) {
                completeSiAction(siKey);
                throw e;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append(getClass().getName());
        res.append("\nTotal MGR SIs: " + m_sisActive.size());
        res.append(", m_sisWithActions=").append(m_sisWithActions);
        for (SiKey si : m_sisWithActions) {
            res.append(si).append(",");
        }
        res.append("\n");
        res.append("m_pendingSyncDomainWithDB=").append(m_pendingSyncDomainWithDB).append("\n");
        res.append("\nm_sisStopping=").append(m_sisStopping);
        for (MgrServiceInstance p : m_sisStopping) {
            res.append(p.toString()).append(": ").append(p.dumpDebug()).append("\n\n");
        }
        res.append("\nm_sisActive=").append(m_sisActive);
        for (MgrServiceInstance p : m_sisActive) {
            res.append(p.toString()).append(": ").append(p.dumpDebug()).append("\n\n");
        }
        return res.toString();
    }

    private boolean beginSiAction(SiKey siKey) {
        // The add result decides whether the caller may act on the key.
        boolean ret = m_sisWithActions.add(siKey);
        log.debug("beginSiAction( siKey=" + siKey + " )ret=" + ret);
        return ret;
    }

    private void completeSiAction(final SiKey siKey) {
        log.debug("completeSiAction( siKey=" + siKey + " )");
        // An unmatched release is only logged.
        if (null == m_sisWithActions.remove(siKey)) {
            log.errorf("completeSiAction for %s without matching beginSiAction", siKey);
        }
        // last action of the domain finished: run the sync deferred while actions were in progress
        if (m_pendingSyncDomainWithDB.containsKey(siKey.domainId) && m_sisWithActions.getCollection(siKey.domainId).isEmpty()) {
            m_context.getExecutor().submit(new LoggingRunnable(log) {
                @Override
                public void runLogged() throws Exception {
                    // Guards against a second rerun from syncDomainWithDB's own retry path.
                    if (resetPendingState(siKey.domainId)) {
                        log.debugf("Restarting deferred sync of domain %d", siKey.domainId);
                        // Uses the one-argument form, so the lost-deferral check stays enabled.
                        syncDomainWithDB(siKey.domainId);
                    }
                }
            });
        }
    }

    //--------------------Helper classes----------------------

    private static class SiKey implements KeyExtractor<MgrServiceInstance, SiKey> {

        public final String suName;
        public final Long domainId;

        /**
         * Used only as the key extractor for the maps; both fields stay null.
         */
        SiKey() {
            suName = null;
            domainId = null;
        }

        SiKey(String su, Long domain) {
            suName = su;
            domainId = domain;
        }

        /**
         * Equal only for the exact same class with the same service unit name and domain id.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) { return false; }
            if (obj == this) { return true; }
            if (obj.getClass() != getClass()) {
                return false;
            }
            SiKey rhs = (SiKey) obj;
            return new EqualsBuilder()
            .append(suName, rhs.suName)
            .append(domainId, rhs.domainId)
            .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 29)
            .append(suName)
            .append(domainId)
            .toHashCode();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "." + suName + "." + domainId;
        }

        /**
         * Builds the key from an instance's service unit name and domain id, as used by every
         * index lookup.
         */
        public static SiKey create(MgrServiceInstance val) {
            return new SiKey(val.getServiceUnitName(), val.getDomainId());
        }

        @Override
        public SiKey getKey(MgrServiceInstance val) {
            return create(val);
        }
    }

    /**
     * Non-unique index, so one domain maps to all of its instances.
     */
    private static class DomainIdIndex implements NonUniqueKey, KeyExtractor<MgrServiceInstance, Long> {

        @Override
        public Long getKey(MgrServiceInstance val) {
            return val.getDomainId();
        }
    }

    /**
     * Identity key for m_sisWithActions, so the key itself is the entry.
     */
    private static class SiKeyKey implements KeyExtractor<SiKey, SiKey> {

        @Override
        public SiKey getKey(SiKey val) {
            return val;
        }

    }

    /**
     * Groups in-flight actions by domain, which the pending-sync checks use to see whether a
     * domain is idle.
     */
    private static class DomainIdSiIndex implements NonUniqueKey, KeyExtractor<SiKey, Long> {

        @Override
        public Long getKey(SiKey val) {
            return val.domainId;
        }

    }

    //--------------------Member variables----------------------
    private MultiIndexMap<MgrServiceInstance> m_sisActive = new MultiIndexMap<MgrServiceInstance>(new SiKey(), new DomainIdIndex());
    /**
     * Instances removed from m_sisActive and still stopping, which blocks a restart of the same
     * key.
     */
    private MultiIndexMap<MgrServiceInstance> m_sisStopping = new MultiIndexMap<MgrServiceInstance>(new SiKey(), new DomainIdIndex());
    private final Logger log = Logger.getLogger(MgrSiManager.class);
    private final HaContext m_context;
    private final MgrServiceInstanceFactory m_mgrSiFactory;
    /**
     * Keys with an action in progress; shared with executor tasks that release entries.
     */
    private final MultiIndexMap<SiKey> m_sisWithActions = new MultiIndexMap<SiKey>(new SiKeyKey(), new DomainIdSiIndex());
    /**
     * Domain id to the time its sync was deferred; concurrent because executor tasks read and
     * clear it.
     */
    private final Map<Long, Long> m_pendingSyncDomainWithDB = new ConcurrentHashMap<Long, Long>();
}
