package com.syratec.ha.batchprocessing;
import com.syratec.ha.batchprocessing.api.Failure;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.MmGroupMigration;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.jdbc.data.ExistingMigration;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCDomain;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigration;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCMigrationGroup;
import com.syratec.ha.batchprocessing.jdbc.driver.BatchJDBCDriver;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdHolder;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.BoardCfgLocalHome;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.LongSupplier;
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
	private final LongSupplier curTimeSupl;
	private final LocalHomes localHomes;
	private final Map<Long, HaMigrationMonitor> migrationMonitors = new ConcurrentHashMap<>();
	private final BatchJDBCDriver driver;
	private final Map<Long, HaMMGroupMonitor> mmMonitors = new ConcurrentHashMap<>();
	private final DomainStatusPoller poller;

	private static abstract class FailureException extends Exception {
		public abstract Failure build(final FailureBuilder failureBuilder);
	}

	private class MMMigration {

		private final MigrationBatchLocal migrationBatchLocal;
		private final MmGroupMigration maintenanceGroup;
		private final MaintenanceGroupLocal maintenanceGroupLocal;
		private final Map<Long, MigrationBatchDomainLocal> migrationsByDomainId;
		private final Map<Long, JDBCDomain> activeDomains;
		private final SkipReason skipReason;
		private final boolean paused;
		private final Map<Long, JDBCFarm> farms;

		private long migrationBatchMaintenanceGroupId;
		private long batchId;
		private long groupId;
		private Map<Long, JDBCFarm> sourceFarmLocalByDomainId = new HashMap<>();
		private JDBCFarm targetFarm;
		private Map<Long, JDBCFarm> targetFarmLocalByDomainId = new HashMap<>();
		private HostLocal sourceHost;
		private ProviderLocal sourceProvider;
		private HostLocal targetHost;
		private ProviderLocal targetProvider;
		private HostLocal targetHostInInactiveDC;
		private BoardCfgLocal boardCfg;
		private Long announcementTimeSec;
		private long maxSwitchoverTimeSec;
		private int batchMigrationState;
		private int migrationMode = 0;
		private Map<Long, JDBCMigration> mgrMigrationBatchDomainLocalByDomainId;
		private Map<Long, Integer> oldMigrStatesMapByDomainId = new HashMap<>();
		private Integer oldGroupMigrState = null;

		public MMMigration(MigrationBatchLocal migrationBatchLocal, MmGroupMigration maintenanceGroup,
				MaintenanceGroupLocal maintenanceGroupLocal, Map<Long, MigrationBatchDomainLocal> migrationsByDomainId,
				Map<Long, JDBCFarm> farms, Map<Long, JDBCDomain> activeDomains, SkipReason skipReason, boolean paused) {
			this.migrationBatchLocal = migrationBatchLocal;
			this.maintenanceGroup = maintenanceGroup;
			this.maintenanceGroupLocal = maintenanceGroupLocal;
			this.migrationsByDomainId = migrationsByDomainId;
			this.activeDomains = activeDomains;
			this.skipReason = skipReason;
			this.paused = paused;
			this.farms = farms;
		}

		public void check() throws GroupAlreadyAddedException, CannotFindBoardException {
			batchId = migrationBatchLocal.getId();
			groupId = maintenanceGroup.getMaintenanceGroupId();
			targetFarm = getFdmFarm(maintenanceGroup.getMaintenanceFarmId());
			final Collection<MigrationBatchMaintenanceGroupLocal> groups = maintenanceGroupLocal
					.getMigrationBatchMaintenanceGroups();
			final Collection<MigrationBatchMaintenanceGroupLocal> activeGroups = groups.stream().filter(
					m -> !BatchService.getState(m.getMigrationBatchMaintenanceGroupState()).isFinal())
					.collect(Collectors.toList());

			final Collection<MigrationBatchMaintenanceGroupLocal> activeGroupsInBatch = activeGroups.stream()
					.filter(m -> m.getMigrationBatch().getId() == batchId).collect(Collectors.toList());
			// An active link of this group to the same batch is a hard failure; an active link to
			// another batch only records a skip reason and the group is still saved.
			if (!activeGroupsInBatch.isEmpty()) {
				throw new GroupAlreadyAddedException(maintenanceGroupLocal.getId());
			}
			if (!activeGroups.isEmpty()) {
				final MigrationBatchMaintenanceGroupLocal group = activeGroups.iterator().next();
				skipReason.handleGroupAlreadyMovingInBatch(group.getMigrationBatch().getName());
			}

			sourceHost = maintenanceGroupLocal.getPrimaryCoreHost().getHost();
			targetHost = maintenanceGroupLocal.getMaintenanceCoreHost().getHost();
			Map<Long, Set<ExistingMigration>> existingActiveDomainMigrations = driver
					.selectActiveMigrationsOnHosts(Arrays.asList(sourceHost.getId(), targetHost.getId()));
			for (Set<ExistingMigration> domainMigrations : existingActiveDomainMigrations.values()) {

				// Any active domain migration on either host that already belongs to this batch
				// means the group was added before, so adding it again is refused.
				final Collection<ExistingMigration> activeDomainMigrationsInBatch = domainMigrations.stream()
						.filter(m -> m.getBatchId() == batchId).collect(Collectors.toList());

				if (!activeDomainMigrationsInBatch.isEmpty()) {
					throw new GroupAlreadyAddedException(maintenanceGroupLocal.getId());
				}
				// Only the first active migration of each domain is reported;
				// handleDomainAlreadyMoving may be called once per domain that is already moving.
				if (!domainMigrations.isEmpty()) {
					ExistingMigration activeDomainMigration = domainMigrations.iterator().next();
					skipReason.handleDomainAlreadyMoving(activeDomainMigration.getDomainName(),
							activeDomainMigration.getSourceHost(), activeDomainMigration.getTargetHost(),
							activeDomainMigration.getBatchName());
				}
			}

			for (JDBCDomain domainLocal : activeDomains.values()) {

				final Long domainId = domainLocal.getDomainId();
				// A domain whose farm id is not in farms maps to null here, and save() then writes
				// a null source farm id for it.
				final JDBCFarm sourceFarmLocal = farms.get(domainLocal.getFarmId());
				sourceFarmLocalByDomainId.put(domainId, sourceFarmLocal);

				// With no maintenance farm on the group, each domain keeps its own source farm as
				// its target farm.
				final JDBCFarm targetFarmLocal = (targetFarm == null ? sourceFarmLocal : targetFarm);
				targetFarmLocalByDomainId.put(domainId, targetFarmLocal);
			}
			sourceProvider = sourceHost.getProvider();
			targetProvider = targetHost.getProvider();

			boardCfg = getBoardCfgLocal(maintenanceGroup.getBoardId());

			targetHostInInactiveDC = getTargetHostInInactiveDC();

			// The announcement time is boxed to Long so it can be passed to both builders and to
			// MigrParams unchanged.
			this.announcementTimeSec = (long) maintenanceGroup.getAnnouncementTimeSec();
			maxSwitchoverTimeSec = maintenanceGroup.getMaxSwitchoverTimeSec();
			// The state is fixed once check() has finished; save() and start() rely on the skip
			// reason not changing after this point.
			this.batchMigrationState = getBatchMigrationState();
			this.migrationMode = 0;

		}

		public MigrationBatchUnitState getMigrationState() {
			// Throws NoSuchElementException if batchMigrationState has no matching
			// MigrationBatchUnitState.
			return MigrationBatchUnitState.getByState(batchMigrationState).get();
		}

		/**
		 * A group that has any skip reason is stored as SKIPPED; otherwise it is stored as
		 * COMMITTED.
		 */
		private int getBatchMigrationState() {
			if (skipReason.getSkipReasonId() != null) {
				return MigrationBatchUnitState.SKIPPED.getState();
			}
			return MigrationBatchUnitState.COMMITTED.getState();
		}

		private HostLocal getTargetHostInInactiveDC() {
			return null;

		}

		/**
		 * Precondition: check() has run, so the hosts, farms and board are resolved. The previous
		 * states are read before removeGroup() and deleteMigrations() erase them, because start()
		 * hands them to the monitors as the old state.
		 */
		public void save() throws CannotRemoveGroupException {
			LOG.info("save() batchId=" + batchId + ", groupId=" + groupId + " skipReasonMessage="
					+ skipReason.getSkipReasonMessage());

			// One timestamp is shared by the group row and every domain row, so all rows committed
			// together carry the same committedAt.
			final long committedAt = curTimeSupl.getAsLong();

			final int migrationBatchMaintenanceGroupState = getBatchMigrationState();

			for (JDBCDomain domain : activeDomains.values()) {
				final Long domainId = domain.getDomainId();
				final MigrationBatchDomainLocal removedMigration = migrationsByDomainId.get(domainId);
				// A domain with no earlier migration gives a null removedMigration; its old state
				// is whatever getState returns for null.
				final Integer oldMigrStateId = BatchService.getState(removedMigration);
				oldMigrStatesMapByDomainId.put(domainId, oldMigrStateId);
			}

			removeGroup();

			// Earlier rows of these domains in this batch are deleted before the new rows are
			// inserted, so each domain ends with one row per batch.
			driver.deleteMigrations(activeDomains.keySet(), batchId);

			// Exactly one group id is reserved, because one group row is written per call.
			IdHolder idHolder = driver.reserveDomainGroupMigrationIds(1);

			this.migrationBatchMaintenanceGroupId = idHolder.getNextId();
			driver.insertMigrationGroups(Collections.singletonList(JDBCMigrationGroup.builder()
					.id(migrationBatchMaintenanceGroupId).migrationBatchMgState(migrationBatchMaintenanceGroupState)
					.skippedReason(skipReason.getSkipReasonId()).skippedReasonMsg(skipReason.getSkipReasonMessage())
					.committedAt(committedAt).announcementTimeSec(announcementTimeSec)
					.maxSwitchoverTimeSec(maxSwitchoverTimeSec)
					.maintenanceGroup(maintenanceGroup == null ? null : maintenanceGroup.getMaintenanceGroupId())
					.migrationBatch(migrationBatchLocal.getId()).migrationDuration(0l)
					.boardCfg(boardCfg == null ? null : boardCfg.getId())
					.targetHost(targetHost == null ? null : targetHost.getId())
					.targetProvider(targetProvider == null ? null : targetProvider.getId())
					.targetFdmFarm(targetFarm == null ? null : targetFarm.getFarmId())
					.sourceHost(sourceHost == null ? null : sourceHost.getId())
					.sourceProvider(sourceProvider == null ? null : sourceProvider.getId()).build()));

			// One id is reserved per active domain; each stream element takes the next id. With 3
			// domains, 3 ids are reserved and used in iteration order.
			IdHolder domainMigrationId = driver.reserveDomainMigrationIds(activeDomains.size());

			this.mgrMigrationBatchDomainLocalByDomainId = activeDomains.values().stream()
					.map(domain -> JDBCMigration.builder().migrationId(domainMigrationId.getNextId())
							.migrationMode(migrationMode).batchMigrationState(batchMigrationState)
							.committedAt(committedAt).announcementTimeSec(announcementTimeSec)
							.maxSwitchoverTimeSec(maxSwitchoverTimeSec).migrationDuration(0l)
							.domainId(domain.getDomainId())
							.sourceFarmId(Optional.ofNullable(sourceFarmLocalByDomainId.get(domain.getDomainId()))
									.map(JDBCFarm::getFarmId).orElse(null))
							.targetFarmId(Optional.ofNullable(targetFarmLocalByDomainId.get(domain.getDomainId()))
									.map(JDBCFarm::getFarmId).orElse(null))
							.migrationBatchLocal(batchId).sourceHostId(sourceHost == null ? null : sourceHost.getId())
							.sourceProvider(sourceProvider == null ? null : sourceProvider.getId())
							.targetProvider(targetProvider == null ? null : targetProvider.getId())
							.targetHostInInactiveDcId(
									targetHostInInactiveDC == null ? null : targetHostInInactiveDC.getId())
							.targetHostId(targetHost == null ? null : targetHost.getId())
							.migrationBatchMaintenanceGroupId(migrationBatchMaintenanceGroupId)
							.skipReasonId(skipReason.getSkipReasonId())
							.skipReasonMessage(cut(skipReason.getSkipReasonMessage())).build())
					.collect(Collectors.toMap(JDBCMigration::getDomainId, Function.identity()));

			driver.insertMigrations(mgrMigrationBatchDomainLocalByDomainId.values());

			// Skipped groups are still saved, and the reason is also written to the batch log.
			if (skipReason.getSkipReasonId() != null) {
				getBatchStateHandler(batchId).getLogger().error(skipReason.getSkipReasonMessage());
			}
		}

		/**
		 * Removes every earlier link between this batch and this group, together with its monitor,
		 * so save() can insert a fresh one. The last removed state is kept for start().
		 */
		private void removeGroup() throws CannotRemoveGroupException {

			final Collection<MigrationBatchMaintenanceGroupLocal> batchGroups = migrationBatchLocal
					.getMigrationBatchMaintenanceGroups();
			final Collection<MigrationBatchMaintenanceGroupLocal> thisBatchGroups = batchGroups.stream()
					.filter(g -> g.getMaintenanceGroup().getId() == groupId).collect(Collectors.toList());
			for (MigrationBatchMaintenanceGroupLocal toRemove : thisBatchGroups) {
				try {
					this.oldGroupMigrState = toRemove.getMigrationBatchMaintenanceGroupState();
					toRemove.remove();
					// The monitor is dropped without calling removed(), unlike the outer
					// removeGroup, which calls it.
					mmMonitors.remove(groupId);
					LOG.info("Migration group " + groupId + " removing");
				} catch (EJBException | RemoveException e) {
					LOG.error("Cannot remove group", e);
					throw new CannotRemoveGroupException(groupId);
				}
			}

		}

		/**
		 * A null board id means no board, not an error; an unknown id fails the whole group.
		 */
		private BoardCfgLocal getBoardCfgLocal(Long boardId) throws CannotFindBoardException {
			if (boardId == null) {
				return null;
			}
			final BoardCfgLocalHome boardCfgLocalHome = localHomes.getBoardCfgHomeThis(true);
			try {
				return boardCfgLocalHome.findByPrimaryKey(boardId);
			} catch (FinderException e) {
				LOG.error("Cannot find board", e);
				throw new CannotFindBoardException(maintenanceGroupLocal.getId(), boardId);
			}
		}

		/**
		 * Monitors are created only for groups that are not skipped. Precondition: save() has run,
		 * so mgrMigrationBatchDomainLocalByDomainId is set.
		 */
		public void start() {
			if (skipReason.getSkipReasonId() == null) {
				Set<HaMigrationMonitor> dmonitors = new HashSet<>();
				for (JDBCMigration migr : mgrMigrationBatchDomainLocalByDomainId.values()) {
					JDBCDomain domainLocal = activeDomains.get(migr.getDomainId());
					// Seconds become whole minutes plus one, so the limit is never shorter than
					// configured: 90 s gives 2 min and 120 s gives 3 min.
					final MigrParams param = MigrParamsBuilder.get().setBatchId(batchId).setMigrId(migr.getMigrationId())
							.setDomainId(migr.getDomainId()).setSourceHost(convert(sourceHost))
							.setTargetHost(convert(targetHost)).setAnnouncementSec(announcementTimeSec)
							.setMaxSwitchoverTimeMins(maintenanceGroup.getMaxSwitchoverTimeSec() / 60 + 1)
							.setType(MigrationBatchType.MM).setEnabled(domainLocal.isEnabled())
							.setOldMigrState(oldMigrStatesMapByDomainId.get(migr.getDomainId())).build();
					HaMigrationMonitor monitor = context.getHaMigrationMonitorFactory().createMonitor(param, poller);
					// Domain monitors are keyed by domain id, so a newer migration of the same
					// domain replaces the older monitor in this map.
					migrationMonitors.put(migr.getDomainId(), monitor);
					dmonitors.add(monitor);
				}

				final MigrParams param = MigrParamsBuilder.get()
						.setGroupId(maintenanceGroup.getMaintenanceGroupId())
						.setBoardName(boardCfg == null ? null : boardCfg.getName())
						.setTargetFarmId(targetFarm == null ? null : targetFarm.getFarmId()).setBatchId(batchId)
						.setMigrId(migrationBatchMaintenanceGroupId).setSourceHost(convert(sourceHost))
						.setTargetHost(convert(targetHost)).setAnnouncementSec(announcementTimeSec)
						.setMaxSwitchoverTimeMins(maintenanceGroup.getMaxSwitchoverTimeSec() / 60 + 1)
						.setType(MigrationBatchType.MM).setOldMigrState(oldGroupMigrState).build();
				HaMMGroupMonitor group = context.getHaMMGroupMonitorFactory().createMonitor(param, dmonitors);
				mmMonitors.put(param.getGroupId(), group);
				// A paused batch still registers the group monitor but does not start it.
				if (!paused) {
					group.start();
				}
			}
		}

	}

	// Removes one stored link of a group to a batch. The group monitor is stopped and dropped only
	// when its migration id matches this link's id, so a monitor that already belongs to a newer
	// link of the same group is left running.
	private void removeGroup(final MigrationBatchMaintenanceGroupLocal toRemove) throws CannotRemoveGroupException {
		final Long groupId = toRemove.getMaintenanceGroup().getId();
		final Long id = toRemove.getId();
		try {
			toRemove.remove();
			Optional.ofNullable(mmMonitors.get(groupId)).filter(mon -> Objects.equals(id, mon.getMigrId()))
					.ifPresent(mon -> {
						mon.removed();
						mmMonitors.remove(groupId);
					});
		} catch (EJBException | RemoveException e) {
			LOG.error("Cannot remove group", e);
			throw new CannotRemoveGroupException(groupId);
		}
	}

	private MaintenanceGroupLocal getMaintenanceGroupLocal(final Long maintenanceGroupId)
			throws CanNotFindMaintenanceGroupException {
		try {
			return localHomes.getMaintenanceGroupHomeThis(true).findByPrimaryKey(maintenanceGroupId);
		} catch (FinderException e) {
			LOG.error("Cannot find maintanance group with id " + maintenanceGroupId, e);
			throw new CanNotFindMaintenanceGroupException(maintenanceGroupId);
		}
	}

	// Each FailureException knows which Failure it becomes, so callers can turn any of them into a
	// result through build(FailureBuilder).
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

	private static class CannotFindBoardException extends FailureException {
		private static final long serialVersionUID = -4260733686715664641L;
		private final Long groupId;
		private final Long boardId;

		public CannotFindBoardException(Long groupId, Long boardId) {
			super();
			this.groupId = groupId;
			this.boardId = boardId;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildCannotFindBoard(groupId, boardId);
		}
	}

	private static class UnexpectedFailureException extends FailureException {
		private static final long serialVersionUID = -8523903853209411946L;
		private final Long groupId;

		public UnexpectedFailureException(Long groupId) {
			super();
			this.groupId = groupId;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildUnexpectedFailure(groupId);
		}
	}

	private static class GroupAlreadyAddedException extends FailureException {
		private static final long serialVersionUID = -3959118333604040438L;
		private final Long groupId;

		public GroupAlreadyAddedException(Long groupId) {
			super();
			this.groupId = groupId;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildGroupAlreadyAdded(groupId);
		}
	}

	private static class CanNotFindMaintenanceGroupException extends FailureException {
		private static final long serialVersionUID = -3500627725572891286L;
		private final Long maintenanceGroupId;

		public CanNotFindMaintenanceGroupException(Long maintenanceGroupId) {
			super();
			this.maintenanceGroupId = maintenanceGroupId;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildCanNotFindMaintenanceGroup(maintenanceGroupId);
		}
	}

	// The failure is reported against unitId, with the host id that was rejected.
	private static class NotDomainHostException extends FailureException {
		private static final long serialVersionUID = 1529591937585362650L;
		private final Long hostId;
		private final long unitId;

		public NotDomainHostException(long unitId, Long hostId) {
			super();
			this.unitId = unitId;
			this.hostId = hostId;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildNotDomainHost(unitId, hostId);
		}
	}

	private static class ProviderNotSupportedException extends FailureException {
		private final long unitId;
		private final String version;

		public ProviderNotSupportedException(long unitId, String version) {
			super();
			this.unitId = unitId;
			this.version = version;
		}

		@Override
		public Failure build(FailureBuilder builder) {
			return builder.buildProviderNotSupported(unitId, version);
		}
	}

}
