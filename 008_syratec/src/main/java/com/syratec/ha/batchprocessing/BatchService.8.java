package com.syratec.ha.batchprocessing;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.CanNotDeleteBatchWithMigratingDomainsException;
import com.syratec.ha.batchprocessing.api.CanNotRemoveMigrationBatchException;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.LmDomainMigration;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.audit.BatchAuditLog;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.batchprocessing.jdbc.driver.BatchJDBCDriver;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = "BatchService", dependsOn = { "EJB", "DCComRmq", "HAManager" })
@MBean(objectName = "five9.batch:service=BatchService", description = "Batch controller  service.")
public class BatchService extends VCCServiceSingletonSupport implements BatchServiceMBean {

	private static final Logger LOG = LoggerFactory.getLogger(BatchService.class.getName());

	private final BatchServiceContext context;
	private final TransactionUtils transactionUtils;
	private final BatchAuditLog batchAudit;
	private final LocalHomes localHomes;
	private final HAStatusLocal haStatusLocal;
	private final Lock lock;
	private final BatchJDBCDriver driver;

	private static class NotDomainHostException extends FailureException {

		private static final long serialVersionUID = 1529591937585362650L;

		private final Long hostId;
		private final long unitId;

		public NotDomainHostException(long unitId, Long hostId) {
			this.unitId = unitId;
			this.hostId = hostId;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildNotDomainHost(unitId, hostId);
		}

	}

	private static class CannotRemoveGroupException extends FailureException {

		private static final long serialVersionUID = 3889101410222590274L;

		private final long groupId;

		public CannotRemoveGroupException(long groupId) {
			super();
			this.groupId = groupId;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildCannotRemoveGroup(groupId);
		}

	}

	// Truncates to getMaxSkipReasonMessageLengths() characters. For example, with a limit of 255 a
	// 300-character message keeps its first 255; null passes through unchanged.
	private String cut(String skipReasonMessage) {
		if (skipReasonMessage != null) {
			int maxLength = getMaxSkipReasonMessageLengths();
			int length = skipReasonMessage.length();
			if (length > maxLength) {
				return skipReasonMessage.substring(0, maxLength);
			}
		}
		return skipReasonMessage;
	}

	private static Integer getState(final MigrationBatchDomainLocal migration) {
		if (migration == null) {
			return null;
		}

		return migration.getMigrationBatchDomainState();
	}

	// Returns null when the host id is null or unknown. A host that has no domain host is an error
	// for this unit. When the host's domain host belongs to a maintenance group, the group's
	// primary core host is returned instead of the requested host.
	private HostLocal getLmTargetHost(final long unitId, final Long targetHostId) throws NotDomainHostException {
		HostLocal targetHost = getHostLocal(targetHostId);
		if (targetHost == null) {
			return null;
		}

		DomainHostLocal targetDomainHost = targetHost.getDomainHost();
		if (targetDomainHost == null) {
			throw new NotDomainHostException(unitId, targetHostId);
		}

		Long targetDomainHostId = targetDomainHost.getId();

		try {
			MaintenanceGroupLocal group = localHomes.getMaintenanceGroupHomeThis(true).findByCoreHost(targetDomainHostId);

			DomainHostLocal primariTargetDomainHost = group.getPrimaryCoreHost();
			return primariTargetDomainHost.getHost();
		} catch (FinderException e) {
			// No group for the host is normal, so the requested host itself is the target.
			LOG.trace("Nogroup for host", e);
			return targetHost;
		}
	}

	private JDBCFarm getFdmFarm(final Long farmId) {
		if (farmId == null) {
			return null;
		}

		// Only the first farm in the returned map is used; with a single id at most one is
		// expected.
		Optional<JDBCFarm> farm = driver.selectFarms(Collections.singleton(farmId)).values().stream().findFirst();
		if (farm.isPresent()) {
			return farm.get();
		} else {
			LOG.info("Cannot find farm by id " + farmId);
			return null;
		}
	}

	// A PDC or BDC target farm override applies only when the source host is that side's current
	// host. The BDC check runs second, so it wins if both match. Otherwise, or if the farm is not
	// found, the source farm is kept.
	private FarmLocal getTargetFdmFarm(final DomainLocal domainLocal,
			final LmDomainMigration domain,
			final HostLocal sourceHost,
			final FarmLocal sourceFdmFarm) {
		if (sourceHost == null) {
			return sourceFdmFarm;
		}

		Long targetFarmId = null;
		if (domainLocal.getDomainHost().getHost().getId().equals(sourceHost.getId())
				&& domain.getPdcTargetFarmId() != null) {
			targetFarmId = domain.getPdcTargetFarmId();
		}

		if (domainLocal.getBackupDCDomainHost() != null
				&& domainLocal.getBackupDCDomainHost().getHost().getId().equals(sourceHost.getId())
				&& domain.getBdcTargetFarmId() != null) {
			targetFarmId = domain.getBdcTargetFarmId();
		}

		if (targetFarmId == null) {
			return sourceFdmFarm;
		} else {

			try {
				return localHomes.getFarmHomeThis(true).findByPrimaryKey(targetFarmId);
			} catch (FinderException e) {
				LOG.info("Cannot find target farm by id " + targetFarmId, e);
				return sourceFdmFarm;
			}
		}
	}

	private FarmLocal getFarm(final Long farmId) {
		if (farmId == null) {
			return null;
		}

		try {
			return localHomes.getFarmHomeThis(true).findByPrimaryKey(farmId);
		} catch (FinderException e) {
			LOG.info("Cannot find farm by id " + farmId, e);
			return null;
		}
	}

	// Picks the target in the DC other than the source's. A source in the primary target's DC
	// yields the backup target, and the reverse. Null if the source DC matches neither.
	private static HostLocal getTargetHostInInactiveDC(HostLocal sourceHost,
			HostLocal primTargetHostLocal,
			HostLocal backTargetHostLocal) {
		Long sourceDcId = getDcId(sourceHost);
		if (sourceDcId == null) {
			return null;
		}

		Long primDcId = getDcId(primTargetHostLocal);
		Long backDcId = getDcId(backTargetHostLocal);
		if (sourceDcId.equals(primDcId)) {
			return backTargetHostLocal;
		} else if (sourceDcId.equals(backDcId)) {
			return primTargetHostLocal;
		} else {
			return null;
		}
	}

	// Every validation failure is recorded in skipReason and returns null. The checks run in
	// order: primary target set, primary target in the domain's primary DC, backup target present
	// exactly when the domain has a backup DC host, backup target in that DC, source not already
	// on a target. If the source DC is not the primary target's DC, the backup target is returned.
	private static HostLocal getTargetLmHost(final DomainLocal domain,
			final HostLocal sourceHost,
			final HostLocal primTargetHostLocal,
			final HostLocal backTargetHostLocal,
			final SkipReason skipReason) {
		Long sourceDcId = getDcId(sourceHost);
		if (sourceDcId == null) {
			return null;
		}

		DataCenterLocal pDcLocal = domain.getDomainHost().getHost().getProvider().getDataCenter();
		String pDcName = pDcLocal.getName();
		Long pDcId = pDcLocal.getId();

		DomainHostLocal bdhLocal = domain.getBackupDCDomainHost();

		HostLocal bhLocal = (bdhLocal == null) ? null : bdhLocal.getHost();

		DataCenterLocal bDcLocal = (bhLocal == null) ? null : bhLocal.getProvider().getDataCenter();
		String bDcName = (bDcLocal == null) ? null : bDcLocal.getName();
		Long bDcId = getDcId(bhLocal);

		if (primTargetHostLocal == null) {
			skipReason.handlePrimaryTargetHostNotSet();
			return null;
		}

		Long pTargDcId = getDcId(primTargetHostLocal);
		Long bTargDcId = getDcId(backTargetHostLocal);

		// primTargetHostLocal is non-null here, but pTargDcId can still be null. pDcId comes from
		// the domain's own host, so it is dereferenced here.
		if (!pDcId.equals(pTargDcId)) {
			skipReason.handlePrimaryTargetHostNotInPrimaryDc(primTargetHostLocal.getName(), pDcName);
			return null;
		}

		if ((bTargDcId == null && bDcId != null)) {
			skipReason.handleBackupTargetHostIsNotSetForGrDomain();
			return null;
		}

		if ((bTargDcId != null && bDcId == null)) {
			skipReason.handleBackupTargetHostIsSetForNotGrDomain();
			return null;
		}

		if (bTargDcId != null && bDcId != null && !bTargDcId.equals(bDcId)) {
			skipReason.handleBackupTargetHostNotInBackupDc(backTargetHostLocal.getName(), bDcName);
			return null;
		}

		Long activeHostId = getHostId(sourceHost);
		Long primHostId = getHostId(primTargetHostLocal);
		Long backHostId = getHostId(backTargetHostLocal);
		// Objects.equals also matches when both ids are null, for example when there is no backup
		// target and the host id is null.
		if (Objects.equals(activeHostId, primHostId) || Objects.equals(activeHostId, backHostId)) {
			skipReason.handleDomainOnTargetHost(domain.getName(), sourceHost.getName());
			return null;
		}

		if (sourceDcId.equals(pTargDcId)) {
			return primTargetHostLocal;
		} else {
			return backTargetHostLocal;
		}
	}

	HostLocal getHostLocal(final Long hostId) {
		if (hostId == null) {
			return null;
		}

		try {
			return localHomes.getHostHomeThis(true).findByPrimaryKey(hostId);
		} catch (FinderException e) {
			LOG.info("Cannot find host by id " + hostId, e);
			return null;
		}
	}

	// A domain with no resolvable active host is recorded in skipReason instead of propagating the
	// exception.
	private HostLocal getActiveLmHost(final DomainLocal domainLocal, final SkipReason skipReason) {
		try {
			return haStatusLocal.getDomainHostForDomain(domainLocal).getHost();
		} catch (FinderException e) {
			LOG.error("Can not get active host", e);
			skipReason.handleCanNotFindActiveHostForDomain(domainLocal.getName());
			return null;
		}
	}

	private static Long getHostId(final HostLocal host) {
		if (host == null) {
			return null;
		}

		return host.getId();
	}

	@Override
	@MBeanOperation(description = "addDomainsToLmBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult addDomainsToLmBatchLocal(final long batchId,
			final Collection<LmDomainMigration> domains)
			throws MigrationBatchNotFoundException, BatchExpiredToAddException {

		LOG.info("addDomainsToBatchLocal batchId=" + batchId + " domains=" + domains);
		MigrationBatchOperationLocalResult result = null;
		Lock lck = lock();
		LOG.info("addDomainsToBatchLocal locked");
		try {
			Collection<MigrParams> migrs = new ArrayList<>();
			int priority;
			boolean paused;
			// All entity reads and writes happen inside one joinable transaction. The collected
			// migrations are started only after commit, while the lock is still held.
			try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
				MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);

				// Throws BatchExpiredToAddException when the batch is too old, before any domain
				// is added.
				checkBatchExpiredToAdd(migrationBatchLocal.getCreatedAt());

				priority = migrationBatchLocal.getPriority();
				paused = isPaused(migrationBatchLocal);
				result = addDomainsToLmBatch(migrationBatchLocal, domains, migrs);

				tx.commit();
			} catch (RuntimeException e) {
				String error = "Unexpected exception in addDomainsToBatchLocal";
				LOG.error(error, e);
				throw e;
			}
			// Runs outside the transaction: if this throws, the domains stay recorded in the
			// batch, but their migrations are not started.
			addMigrations(migrs, priority, paused);

		} finally {
			// result stays null here if anything failed before addDomainsToLmBatch returned.
			LOG.info("addDomainsToBatchLocal unlock result=" + result);
			lck.unlock();
		}

		return result;
	}

	@Override
	@MBeanOperation(description = "deleteBatchLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult deleteBatchLocal(final long batchId, final OperationOrigin origin)
			throws CanNotDeleteBatchWithMigratingDomainsException,
			MigrationBatchNotFoundException,
			CanNotRemoveMigrationBatchException {
		LOG.info("deleteBatchLocal batchId=" + batchId);

		String position = null;
		Collection<Failure> failures = new ArrayList<>();
		Set<Long> removedIds = new HashSet<>();
		Set<Long> removedGroupIds = new HashSet<>();
		MigrationBatchOperationLocalResult result;
		Lock lck = lock();
		LOG.info("deleteBatchLocal locked");
		try {
			try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
				MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
				boolean isMM = migrationBatchLocal.getMigrationType() == MigrationBatchType.MM.getType();
				// Both checks run before the audit entry and before any removal, so a refused
				// delete leaves no audit record and no partial changes.
				Collection<MigrationBatchDomainLocal> migrationsToDelete = getMigrationsToDelete(migrationBatchLocal);
				Collection<MigrationBatchMaintenanceGroupLocal> groupsToDelete = getGroupsToDelete(migrationBatchLocal);
				batchAudit.logRemove(origin.getOriginatorId(),
						origin.getApplication(),
						migrationBatchLocal);

				// Only the deletable units are removed individually; the batch row itself is
				// removed last, after domains and groups.
				deleteGroupsDomainsAndBatch(migrationBatchLocal,
						groupsToDelete,
						migrationsToDelete,
						removedGroupIds,
						removedIds,
						failures);

				context.getServiceUtil().getBatchLoggerService().clean(batchId);
				position = generatePosition();
				tx.commit();
				result = new MigrationBatchOperationLocalResult(batchId,
						position,
						failures,
						isMM ? (long) removedGroupIds.size() : removedIds.size(),
						0L);
			}
		} finally {
			LOG.info("deleteBatchLocal unlock");
			lck.unlock();
		}

		return result;
	}

	@Override
	@MBeanOperation(description = "deleteBatchForciblyLocal", impactType = MBeanOperation.ImpactType.ACTION)
	public MigrationBatchOperationLocalResult deleteBatchForciblyLocal(final long batchId,
			final OperationOrigin origin) throws MigrationBatchNotFoundException, CanNotRemoveMigrationBatchException {
		LOG.info("deleteBatchForciblyLocal batchId=" + batchId);

		String position = null;
		Collection<Failure> failures = new ArrayList<>();
		Set<Long> removedIds = new HashSet<>();
		Set<Long> removedGroupIds = new HashSet<>();
		MigrationBatchOperationLocalResult result;
		Lock lck = lock();
		LOG.info("deleteBatchForciblyLocal locked");
		try {
			try (Transaction tx = transactionUtils.beginJoinableTransactionThis()) {
				MigrationBatchLocal migrationBatchLocal = getMigrationBatchLocal(batchId);
				boolean isMM = migrationBatchLocal.getMigrationType() == MigrationBatchType.MM.getType();

				Collection<MigrationBatchMaintenanceGroupLocal> migrationBatchGroups = migrationBatchLocal
						.getMigrationBatchMaintenanceGroups();
				Collection<MigrationBatchDomainLocal> migrationBatchDomains = migrationBatchLocal
						.getMigrationBatchDomains();

				// work on copies of the batch's collections while removing their members
				Collection<MigrationBatchMaintenanceGroupLocal> groupsToDelete = new ArrayList<>(migrationBatchGroups);
				Collection<MigrationBatchDomainLocal> migrationsToDelete = new ArrayList<>(migrationBatchDomains);

				batchAudit.logRemove(origin.getOriginatorId(),
						origin.getApplication(),
						migrationBatchLocal);

				// Unlike deleteBatchLocal, the batch logger is not cleaned here.
				deleteGroupsDomainsAndBatch(migrationBatchLocal,
						groupsToDelete,
						migrationsToDelete,
						removedGroupIds,
						removedIds,
						failures);
				position = generatePosition();
				tx.commit();
				result = new MigrationBatchOperationLocalResult(batchId,
						position,
						failures,
						isMM ? (long) removedGroupIds.size() : removedIds.size(),
						0L);
			}
		} finally {
			LOG.info("deleteBatchForciblyLocal unlock");
			lck.unlock();
		}

		return result;
	}

	private static Collection<MigrationBatchMaintenanceGroupLocal> getGroupsToDelete(
			final MigrationBatchLocal migrationBatchLocal)
			throws CanNotDeleteBatchWithMigratingDomainsException {
		Collection<MigrationBatchMaintenanceGroupLocal> migrationBatchGroups = migrationBatchLocal
				.getMigrationBatchMaintenanceGroups();
		// groupingBy omits empty buckets, so get(Sort.ACTIVE) may be null; isNotEmpty and
		// getOrDefault cover that case.
		Map<Sort, List<MigrationBatchMaintenanceGroupLocal>> groupsBySort = migrationBatchGroups.stream()
				.collect(Collectors.groupingBy(g -> getSort(g.getMigrationBatchMaintenanceGroupState())));
		// A single in-progress group makes the whole delete fail before anything is removed or
		// audited.
		if (isNotEmpty(groupsBySort.get(Sort.ACTIVE))) {
			throw new CanNotDeleteBatchWithMigratingDomainsException(migrationBatchLocal.getId());
		}
		return groupsBySort.getOrDefault(Sort.DELETABLE, Collections.emptyList());
	}

	private static Collection<MigrationBatchDomainLocal> getMigrationsToDelete(
			final MigrationBatchLocal migrationBatchLocal)
			throws CanNotDeleteBatchWithMigratingDomainsException {
		Collection<MigrationBatchDomainLocal> migrationBatchDomains = migrationBatchLocal.getMigrationBatchDomains();
		Map<Sort, List<MigrationBatchDomainLocal>> migrsBySort = migrationBatchDomains.stream()
				.collect(Collectors.groupingBy(m -> getSort(m.getMigrationBatchDomainState())));
		// Same rule as for groups: one in-progress domain migration refuses the delete for the
		// whole batch.
		if (isNotEmpty(migrsBySort.get(Sort.ACTIVE))) {
			throw new CanNotDeleteBatchWithMigratingDomainsException(migrationBatchLocal.getId());
		}
		return migrsBySort.getOrDefault(Sort.DELETABLE, Collections.emptyList());
	}

	// Failures removing single domains or groups are collected and the loop goes on. Only a
	// failure removing the batch itself aborts, and then the surrounding transaction is not
	// committed.
	private void deleteGroupsDomainsAndBatch(final MigrationBatchLocal migrationBatchLocal,
			final Collection<MigrationBatchMaintenanceGroupLocal> groupsToDelete,
			final Collection<MigrationBatchDomainLocal> migrationsToDelete,
			final Set<Long> removedGroupIds,
			final Set<Long> removedIds,
			final Collection<Failure> failures)
			throws CanNotRemoveMigrationBatchException {

		final long batchId = migrationBatchLocal.getId();

		for (MigrationBatchDomainLocal migration : migrationsToDelete) {
			DomainLocal domainLocal = migration.getDomain();
			removeMigration(migrationBatchLocal, domainLocal, migration, removedIds, failures);
		}

		for (MigrationBatchMaintenanceGroupLocal group : groupsToDelete) {
			Long groupId = group.getMaintenanceGroup().getId();

			try {
				removeGroup(group);
				removedGroupIds.add(groupId);
			} catch (CannotRemoveGroupException e) {
				failures.add(e.build(context.getFailureBuilder()));
			}
		}

		// EJBException is caught as well as RemoveException so a runtime failure during remove
		// becomes the checked batch exception.
		try {
			migrationBatchLocal.remove();
		} catch (EJBException | RemoveException e) {
			LOG.info("", e);
			throw new CanNotRemoveMigrationBatchException(batchId, e);
		}
	}

	private static <T> boolean isNotEmpty(final List<T> list) {
		return list == null ? false : !list.isEmpty();
	}

	enum Sort {
		DELETABLE, ACTIVE
	}

	// Only INPROGRESS blocks deletion; final states and every other non-final state (queued,
	// paused and so on) count as deletable.
	private static Sort getSort(final int stateIndex) {
		MigrationBatchUnitState state = getState(stateIndex);
		if (state.isFinal()) {
			return Sort.DELETABLE;
		}
		if (state == MigrationBatchUnitState.INPROGRESS) {
			return Sort.ACTIVE;
		}
		return Sort.DELETABLE;
	}

	private static MigrationBatchUnitState getState(int state) {
		// Throws if getByState finds no state for the index, so a stored state the enum does not
		// know aborts the whole delete instead of being sorted.
		return (MigrationBatchUnitState) MigrationBatchUnitState.getByState(state).get();
	}

}
