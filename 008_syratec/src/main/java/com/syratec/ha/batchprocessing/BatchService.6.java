package com.syratec.ha.batchprocessing;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.ha.batchprocessing.audit.BatchAuditContext;
import com.syratec.ha.batchprocessing.audit.BatchAuditLog;
import com.syratec.ha.batchprocessing.queue.BatchQueue;
import com.syratec.ha.batchprocessing.queue.BatchQueueImpl;
import com.syratec.ha.batchprocessing.queue.statistics.Statistic;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.HostRole;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocalHome;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(
	name = "BatchService",
	dependsOn = { "EJB", "DCComRmq", "HAManager" })
@MBean(objectName = "five9.batch:service=BatchService", description = "Batch controller  service.")
public class BatchService extends VCCServiceSingletonSupport implements BatchServiceMBean {
	private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());
	private final BatchServiceContext context;
	private final TransactionUtils transactionUtils;
	private final MBeanUtils mbeanUtils;
	private final BatchAuditLog batchAudit;
	private final MigrationBatchDomainLocalHome migrationBatchDomainLocalHome;

	private final Map<Long, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();
	private final BatchQueue<Long> batchQueue;
	private volatile int queueLimit = 400;

	private final Lock lock;


	private final Map<Long, HaMMGroupMonitor> mmMonitors = new ConcurrentHashMap<>();



	// Lets a lookup helper carry a ready-made failure. Callers turn it into a Failure and add it
	// to the result instead of aborting the whole batch operation.
	private static abstract class FailureException extends Exception {
		abstract public Failure build(FailureBuilder fb);
	}

	// Forces completion only for a domain that has a live monitor on this node, and records its id
	// in forcedIds. A domain without a monitor becomes a "migration not found" failure, so one bad
	// id never stops the caller's loop.
	private void forceMigration(Long domainId, MigrationBatchLocal migrationBatchLocal,
					 Collection<Failure> fails, Set<Long> forcedIds) {
		try {
			HaMigrationMonitor monitor = migrationMonitors.get(domainId);
			if (monitor != null) {
				monitor.forceComplete();
				forcedIds.add(domainId);
			} else {
				DomainLocal domainLocal = getDomainLocal(domainId);
				Failure fail = context.getFailureBuilder().
						buildMigrationNotFound(domainId, domainLocal.getName(), migrationBatchLocal.getName());
				fails.add(fail);
			}
		} catch (FailureException e) {
			Failure fail = e.build(context.getFailureBuilder());
			fails.add(fail);
		}
	}

	public void removeCanceledDomainFromMgrBatch(long migrId)  {
		Long domainId = null;
		LOG.info("removeCanceledDomainFromMgrBatch migrId=" + migrId);
		Lock lck = lock();
		LOG.info("removeCanceledDomainFromMgrBatch locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {

			MigrationBatchDomainLocal migration = migrationBatchDomainLocalHome.findByPrimaryKey(migrId);
			domainId = migration.getDomain().getId();
			migration.remove();
			tx.commit();
			// The monitor is dropped only after the delete commits, so a failed commit leaves it
			// running. Any exception is logged and swallowed, and the caller gets no error.
			HaMigrationMonitor mon = migrationMonitors.remove(domainId);
			getBatchStateHandler(mon.getBatchId()).unitRemoved(1);
			batchQueue.complete(mon.getDomainId());
		} catch (Exception e) {
			LOG.error("error removing canceled migration with id=" + migrId + " domainId=" + domainId, e);
			return;
		} finally {
			LOG.info("removeCanceledDomainFromMgrBatch unlock");
			lck.unlock();
		}
	}

	public void removeCanceledMmGroupFromMgrBatch(long migrId)  {
		Long groupId = null;
		LOG.info("removeCanceledMmGroupFromMgrBatch migrId=" + migrId);
		Lock lck = lock();
		LOG.info("removeCanceledMmGroupFromMgrBatch locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {

			MigrationBatchMaintenanceGroupLocal migration = getGroupMigrationById(migrId);
			groupId = migration.getMaintenanceGroup().getId();
			migration.remove();
			tx.commit();
			// The group's monitor is removed only after the commit succeeds, and the batch unit
			// count drops by one. Unlike the domain path, no queue slot is released here.
			HaMMGroupMonitor mon = mmMonitors.remove(groupId);
			getBatchStateHandler(mon.getBatchId()).unitRemoved(1);
		} catch (Exception e) {
			LOG.error("error removing canceled migration with id=" + migrId + " groupId=" + groupId, e);
			return;
		} finally {
			LOG.info("removeCanceledMmGroupFromMgrBatch unlock");
			lck.unlock();
		}
	}

	private Lock lock() {
		try {
			// The wait is bounded by getMaxLockTimeSec(). An interruption or other error while
			// waiting becomes a RuntimeException, so callers never enter their try block in that
			// case.
			if (!lock.tryLock(getMaxLockTimeSec(), TimeUnit.SECONDS)) {
				LOG.error(this + " could not lock " + lock);
			}
			;
		} catch (Exception e) {
			LOG.error(this + " could not lock " + lock, e);
			throw new RuntimeException("could not lock");
		}
		return lock;
	}



	@Override
	@MBeanOperation(description = "cancelMigrationsLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult cancelMigrationsLocal(MigrationBatchType type, long batchId, Set<Long> unitIds)
			throws MigrationBatchNotFoundException, IncorrectBatchTypeException {
		MigrationBatchOperationLocalResult result = null;
		LOG.info("cancelMigrationsLocal batchId=" + batchId + " domainsIds=" + unitIds);
		Lock lck = lock();
		LOG.info("cancelMigrationsLocal locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
			MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);

			MigrationBatchType batchType = MigrationBatchType.getByType(migrationBatchLocal.getMigrationType()).orElse(null);
			// A null type skips the check, so callers can cancel without knowing the batch type. A
			// mismatch is rejected before any monitor is touched.
			if (type != null && batchType != type) {
				throw new IncorrectBatchTypeException(batchId, batchType, type);
			}

			Collection<Failure> fails = new ArrayList<>();
			Set<Long> canceledIds = new HashSet<>();
			// MM batches are cancelled through group monitors and return early. Unit ids are then
			// treated as maintenance group ids, not domain ids.
			if (batchType == MigrationBatchType.MM) {
				for (Long groupId : unitIds) {
					HaMMGroupMonitor groupMonitor = mmMonitors.get(groupId);
					if (groupMonitor != null) {
						if (!groupMonitor.cancel()) {
							Failure failure = context.getFailureBuilder().
									buildCanNotCancelGroupMigrationAtThisStage(groupId, migrationBatchLocal.getName());
							fails.add(failure);
						} else {
							canceledIds.add(groupId);
						}
					} else {
						Failure failure = context.getFailureBuilder().
								buildGroupNotMigrating(groupId, migrationBatchLocal.getName());
						fails.add(failure);
					}
				}
				// The success count is the number of units actually cancelled. Ids that could not
				// be cancelled appear only in fails. Position is empty because nothing waits on
				// replication for a cancel.
				result = new MigrationBatchOperationLocalResult(batchId, "", fails, canceledIds.size(), 0L);
				return result;
			}

			for (Long domainId : unitIds) {
				cancelMigration(domainId, migrationBatchLocal, fails, canceledIds);
			}
			result = new MigrationBatchOperationLocalResult(batchId, "", fails, canceledIds.size(), 0L);
			return result;
		} catch (RuntimeException e) {
			String error = "Unexpected exception in cancelMigrationsLocal";
			LOG.error(error, e);
			throw e;
		} finally {
			LOG.info("cancelMigrationsLocal unlock result=" + result);
			lck.unlock();
		}
	}

	private void cancelMigration(Long domainId, MigrationBatchLocal migrationBatchLocal,
	                             Collection<Failure> fails, Set<Long> canceledIds) {
		try {
			DomainLocal domainLocal = getDomainLocal(domainId);
			HaMigrationMonitor monitor = migrationMonitors.get(domainId);
			if (monitor != null) {
				if (!monitor.cancel()) {
					Failure failure = context.getFailureBuilder().
							buildCanNotCancelAtThisStage(domainId, domainLocal.getName(),
									migrationBatchLocal.getName());
					fails.add(failure);
				} else {
					canceledIds.add(domainId);
				}
			} else {
				Failure failure = context.getFailureBuilder().
						buildDomainNotMigrating(domainId, domainLocal.getName(),
								migrationBatchLocal.getName());
				fails.add(failure);
			}
		} catch (FailureException e) {
			Failure fail = e.build(context.getFailureBuilder());
			fails.add(fail);
		}
	}

	@MBeanOperation(description = "getQueueLimit", impactType = MBeanOperation.ImpactType.INFO)
	public int getQueueLimit() {
		return queueLimit;
	}

	@MBeanOperation(description = "setQueueLimit", impactType = MBeanOperation.ImpactType.ACTION)
	public int setQueueLimit(int queueLimit) {
		int oldLimit = this.queueLimit;
		this.queueLimit = queueLimit;
		batchQueue.limit(queueLimit);
		return oldLimit;
	}

	public MigrationBatchOperationResult pauseBatch(long batchId, boolean paused, OperationOrigin origin)
			throws MigrationBatchNotFoundException, ProviderCoordinatorIsNotStartedException,
			CanNotFindDataCenterException, CoordinatorProviderIsNotSetException {
		MigrationBatchLocal batchLocal = getMigrationBatchLocal(batchId);
		long targetDataCenterId = batchLocal.getMgrTargetDataCenter().getId();
		MigrationBatchOperationLocalResult result = getBatchServiceForDc(targetDataCenterId)
				.pauseBatchLocal(batchId, paused, origin);
		// Waits up to 30000 ms for the target data center's change to replicate. The result
		// reports whether that happened instead of failing the call.
		boolean replicated = waitReplicationPosition(result.getReplicationPosition(), 30000L);
		return new MigrationBatchOperationResult(result.getBatchId(), replicated, result.getFailures(),
				result.getSuccessCount(), 0L);
	}

	@Override
	@MBeanOperation(description = "pauseBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult pauseBatchLocal(long batchId, boolean paused, OperationOrigin origin)
			throws MigrationBatchNotFoundException {
		LOG.info("pauseBatchLocal batchId=" + batchId + " paused=" + paused);
		Lock lck = lock();
		LOG.info("pauseBatchLocal locked");
		try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
			MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
			BatchAuditContext auditContext = batchAudit.logUpdate(origin.getOriginatorId(), origin.getApplication(), migrationBatchLocal);
            // The type is read before the update, and the paused flag is set on both the entity
            // and the state handler before any queue work. The queue changes below then match the
            // stored state.
            boolean isMM = migrationBatchLocal.getMigrationType() == MigrationBatchType.MM.getType();
			migrationBatchLocal.setPaused(paused);
			getBatchStateHandler(batchId).pause(paused);
			Set<Long> handled = new HashSet<>();
            if (isMM) {
                if (!paused) {
                    Collection<MigrationBatchMaintenanceGroupLocal> groupMigrations =
							migrationBatchLocal.getMigrationBatchMaintenanceGroups();
                    // On resume, only groups still in COMMITTED state have their monitors
                    // restarted. Pausing MM groups touches no monitor, so handled stays empty for
                    // MM batches.
                    Set<Long> commitedGroups = groupMigrations.stream().
							filter(g -> getState(g.getMigrationBatchMaintenanceGroupState()) == MigrationBatchUnitState.COMMITTED).
							map(g -> g.getMaintenanceGroup().getId()).
							collect(Collectors.toSet());
                    for (Long groupId : commitedGroups) {
                        HaMMGroupMonitor groupMonitor = mmMonitors.get(groupId);
						groupMonitor.start();
                    }
                }
            } else {
				Collection<MigrationBatchDomainLocal> mgrMigrationBatchDomains =
						migrationBatchLocal.getMigrationBatchDomains();
				// Collectors.toMap throws on a duplicate domain id. The get() throws if a stored
				// state code has no MigrationBatchUnitState.
				Map<Long, MigrationBatchUnitState> statusMap = mgrMigrationBatchDomains.stream().
						filter(m -> m.getMigrationBatch().getMigrationType() != MigrationBatchType.MM.getType()).
						collect(Collectors.toMap(m -> m.getDomain().getId(),
								m -> MigrationBatchUnitState.getByState(m.getMigrationBatchDomainState()).get()));
				// Only monitors belonging to this batch count. A COMMITTED domain with no monitor
				// here has no target host, so the filters below skip it.
				Map<Long, Long> batchTargetHostMap = migrationMonitors.values().stream().
						filter(m -> m.getBatchId() == batchId).
						collect(Collectors.toMap(m -> m.getDomainId(),
								m -> m.getMigrParams().getTargetHost().getHostId()));

				if (paused) {
					// Pausing revokes queued COMMITTED domains. peek runs for every element
					// because the stream is fully collected into the set. The set size becomes the
					// success count.
					handled = statusMap.entrySet().stream().
							filter(e -> e.getValue() == MigrationBatchUnitState.COMMITTED).
							map(e -> e.getKey()).
							filter(domainId -> batchTargetHostMap.get(domainId) != null).
							peek(batchQueue::revoke).
							collect(Collectors.toSet());
				} else {
					//if batch is not active - do not place to queue
					boolean isBatchActive = statusMap.values().stream().anyMatch(s -> !s.isFinal());
					if (isBatchActive) {
						// Each domain is queued alone, with the batch priority and its target host
						// id, so queue slots are counted per host.
						int priority = migrationBatchLocal.getPriority();
						handled = statusMap.entrySet().stream().
								filter(e -> e.getValue() == MigrationBatchUnitState.COMMITTED).
								map(e -> e.getKey()).
								filter(domainId -> batchTargetHostMap.get(domainId) != null).
								filter(domainId -> !batchQueue.isPlaced(domainId)).
								peek(domainId -> batchQueue.place(getSet(domainId), priority, batchTargetHostMap.get(domainId))).
								collect(Collectors.toSet());
					}
				}
			}

			Collection<Failure> failures = new ArrayList<>();
			// The position is taken before the commit and returned to the caller. pauseBatch waits
			// on it for replication.
			String position = generatePosition();
			auditContext.log();
			tx.commit();
			MigrationBatchOperationLocalResult result = new MigrationBatchOperationLocalResult(migrationBatchLocal.getId(),
					position, failures, handled.size(), 0L);
			getBatchStateHandler(batchId).getLogger().info("pause batch=" + paused + " result=" + result);
			return result;
		} finally {
			LOG.info("pauseBatchLocal unlock");
			lck.unlock();
		}
	}

	// Wraps one id in a new mutable HashSet, as BatchQueue.place takes a set.
	private static Set<Long> getSet(Long domainId) {
		return new HashSet<>(Arrays.asList(domainId));
	}

	@MBeanOperation(description = "getStates", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public Map<Long, String> getMigrationStates(Set<Long> domainIds) {
		// Ids with no monitor on this node are left out of the map. An empty input gives an empty
		// map.
		Map<Long, String> ret = new HashMap<>();
		for (Long domainId : domainIds) {
			Optional.ofNullable(migrationMonitors.get(domainId)).ifPresent(mon ->
					ret.put(domainId, mon.getMigrationState())
			);
		}
		return ret;
	}

	@MBeanOperation(description = "Get statistic for batch queue", impactType = MBeanOperation.ImpactType.INFO)
	@Override
	public Statistic getBatchQueueStatistics() {
		// Statistics and slot resets exist only on BatchQueueImpl. Any other queue gives null here
		// and makes the reset operations no-ops.
		if (batchQueue instanceof BatchQueueImpl) {
			return ((BatchQueueImpl) batchQueue).toStatisticValue();
		} else {
			return null;
		}
	}

	@MBeanOperation(description = "Reset occupied slots for host(core server) in batch queue", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public void freeSlotForHostInBatchQueue(long hostId) {
		if (batchQueue instanceof BatchQueueImpl) {
			((BatchQueueImpl) batchQueue).resetHost(hostId);
		}
	}

	@MBeanOperation(description = "Reset occupied slots for batch queue(data center)", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public void freeSlotsBatchQueue() {
		if (batchQueue instanceof BatchQueueImpl) {
			((BatchQueueImpl) batchQueue).reset();
		}
	}

	@MBeanOperation(description = "Reset occupied slots for all, data center and core servers", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public void freeAllSlots() {
		if (batchQueue instanceof BatchQueueImpl) {
			((BatchQueueImpl) batchQueue).resetAll();
		}
	}

	@MBeanOperation(description = "getStates", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
	public Map<Long, String> getMMStates(Set<Long>groupsIds) {

		Map<Long, String> ret = new HashMap<>();
		for (Long grpId : groupsIds) {
			Optional.ofNullable(mmMonitors.get(grpId)).ifPresent(mon ->
					ret.put(grpId, mon.getMigrationState()));
		}

		return ret;
	}

	public Map<Long, String> getMigrationStatesOnAllCoordinators(boolean mmGroup, Set<Long> unitIds) {
		Map<Long, String> ret = new HashMap<>();
		// A copy, so the caller's set is not changed while ids are removed as each coordinator
		// answers.
		Set<Long> ids = new HashSet<>(unitIds);
		for (String host : context.getAllActiveCoordinatorOfType(HostRole.VCC_COORDINATOR.toString())) {
			try {
				BatchServiceMBean srv = (BatchServiceMBean) mbeanUtils.getInterfaceThis(host,
						"five9.batch:service=BatchService", BatchServiceMBean.class, 3);
				Map<Long, String> states = mmGroup
						? srv.getMMStates(ids)
						: srv.getMigrationStates(ids);
				// The first coordinator that reports an id wins. The loop stops once every id is
				// found, so the remaining hosts are not queried.
				ids.removeAll(states.keySet());
				ret.putAll(states);
				if (ids.isEmpty()) {
					break;
				}
			} catch (Exception e) {
				LOG.warn("problems with getting migration states", e);
			}
		}

		// Ids that no coordinator is migrating get the idle state, so every requested id has an
		// entry in the result.
		ids.forEach(id -> ret.put(id, context.getHaLmUtils().getIdleMigrationStateThis(id).toString()));

		return ret;
	}
}
