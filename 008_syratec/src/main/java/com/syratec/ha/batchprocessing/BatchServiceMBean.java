/*
 * Declares the operations the batch service exposes: creating migration batches of three kinds,
 * adding or removing their units, cancelling, force-completing, pausing, updating and deleting
 * batches, reading migration states, managing batch queue slots, waiting on a replication position
 * and switching the service on or off locally. Most mutating calls take a batch id and return a
 * MigrationBatchOperationLocalResult, and the create, pause, update and delete calls also take an
 * OperationOrigin. Only the four queue operations carry MBeanOperation metadata.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.MigrationBatch;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.BatchNameAlreadyUsedException;
import com.syratec.ha.batchprocessing.api.CanNotAddDomainsToBatchException;
import com.syratec.ha.batchprocessing.api.CanNotCreateMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotDeleteBatchWithMigratingDomainsException;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CanNotRemoveMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotSaveCreatedBatchException;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.LmBatch;
import com.syratec.ha.batchprocessing.api.LmDomainMigration;
import com.syratec.ha.batchprocessing.api.MgrBatch;
import com.syratec.ha.batchprocessing.api.MgrDomainMigration;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MmBatch;
import com.syratec.ha.batchprocessing.api.MmGroupMigration;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.queue.statistics.Statistic;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Business logic of the batch processing should be exposed via JMX bean interface.
 *
 */
public interface BatchServiceMBean {

	/**
	 * Creates new Migration batch of domains.
	 *
	 * @return MigrationBatchOperationLocalResult
	 */
	MigrationBatchOperationLocalResult createBatchLocal(MgrBatch batch, OperationOrigin operationOrigin)
		throws CanNotFindDataCenterException, CanNotSaveCreatedBatchException,
		BatchNameAlreadyUsedException, CanNotCreateMigrationBatchException;

	/**
	 * Adds domains to the batch with batchId; the exceptions separate an unknown batch, additions
	 * refused for that batch, and a batch whose time for additions has passed.
	 */
	MigrationBatchOperationLocalResult addDomainsToBatchLocal(long batchId,
		Collection<MgrDomainMigration> migrationDomains)
		throws MigrationBatchNotFoundException, CanNotAddDomainsToBatchException, BatchExpiredToAddException;

	/**
	 * Removal, force-complete and cancel each take the batch type alongside the id and can raise
	 * IncorrectBatchTypeException besides MigrationBatchNotFoundException; migrationIds names
	 * units within that batch.
	 */
	MigrationBatchOperationLocalResult removeMigrationsLocal(
		MigrationBatchType batchType, long batchId, Set<Long> migrationIds)
		throws MigrationBatchNotFoundException, IncorrectBatchTypeException;

	/**
	 * Pairs with activateServiceLocal and deactivateServiceLocal at the end of this interface.
	 */
	boolean isActive();

	MigrationBatchOperationLocalResult forceCompleteMigrationsLocal(
		MigrationBatchType batchType, long batchId, Set<Long> migrationIds)
		throws MigrationBatchNotFoundException, IncorrectBatchTypeException;

	MigrationBatchOperationLocalResult cancelMigrationsLocal(
		MigrationBatchType batchType, long batchId, Set<Long> migrationIds)
		throws MigrationBatchNotFoundException, IncorrectBatchTypeException;

	/**
	 * The same call both pauses and resumes: true pauses, false resumes.
	 */
	MigrationBatchOperationLocalResult pauseBatchLocal(long batchId, boolean pause, OperationOrigin origin)
		throws MigrationBatchNotFoundException;

	/**
	 * Creates new Logical migration batch of domains.
	 *
	 * @return MigrationBatchOperationLocalResult
	 */
	MigrationBatchOperationLocalResult createLmBatchLocal(LmBatch batch, OperationOrigin origin)
		throws CanNotFindDataCenterException, BatchNameAlreadyUsedException, CanNotCreateMigrationBatchException;

	/**
	 * Unlike addDomainsToBatchLocal, this declares no CanNotAddDomainsToBatchException; only an
	 * unknown or expired batch is signalled.
	 */
	MigrationBatchOperationLocalResult addDomainsToLmBatchLocal(long batchId,Collection<LmDomainMigration> migrations)
		throws MigrationBatchNotFoundException, BatchExpiredToAddException;

	/**
	 * Returns states as strings keyed by migration id; getMMStates below has the same shape.
	 */
	Map<Long, String> getMigrationStates(Set<Long> migrationIds);

	MigrationBatchOperationLocalResult createMmBatchLocal(MmBatch batch, OperationOrigin origin)
		throws BatchNameAlreadyUsedException, CanNotFindDataCenterException, CanNotCreateMigrationBatchException;

	MigrationBatchOperationLocalResult addGroupsToMmBatchLocal(long batchId, Collection<MmGroupMigration> uGroups)
		throws MigrationBatchNotFoundException, BatchExpiredToAddException;

	/**
	 * This delete can refuse a batch with migrating domains, while deleteBatchForciblyLocal below
	 * does not declare that refusal.
	 */
	MigrationBatchOperationLocalResult deleteBatchLocal(long batchId, OperationOrigin origin)
		throws CanNotDeleteBatchWithMigratingDomainsException, MigrationBatchNotFoundException, CanNotRemoveMigrationBatchException;

	MigrationBatchOperationLocalResult deleteBatchForciblyLocal(long batchId, OperationOrigin origin)
		throws MigrationBatchNotFoundException, CanNotRemoveMigrationBatchException;

	/**
	 * INFO marks a read-only statistic; the three slot operations below are ACTION and reset
	 * occupancy for one host, for the data-center queue, or for both levels.
	 */
	@MBeanOperation(
		description = "Get statistic for batch queue",
		impactType = MBeanOperation.ImpactType.INFO)
	Statistic getBatchQueueStatistics();

	@MBeanOperation(
		description = "Reset occupied slots for host(core server) in batch queue",
		impactType = MBeanOperation.ImpactType.ACTION)
	void freeSlotForHostInBatchQueue(long hostId);

	@MBeanOperation(
		description = "Reset occupied slots for batch queue(data center)",
		impactType = MBeanOperation.ImpactType.ACTION)
	void freeSlotsBatchQueue();

	@MBeanOperation(
		description = "Reset occupied slots for all, data center and core servers",
		impactType = MBeanOperation.ImpactType.ACTION)
	void freeAllSlots();

	Map<Long, String> getMMStates(Set<Long> migrationIds);

	MigrationBatchOperationLocalResult updateMigrationBatchLocal(MigrationBatch batch, OperationOrigin origin)
		throws MigrationBatchNotFoundException, BatchNameAlreadyUsedException;

	/**
	 * The position is the same String form that BatchServiceContext.generatePosition produces and
	 * checkPosition looks up.
	 */
	boolean waitReplicationPosition(String position, long timeout);

	/**
	 * Activation declares a broad throws Exception, while deactivateServiceLocal declares no
	 * checked exceptions.
	 */
	void activateServiceLocal() throws Exception;

	void deactivateServiceLocal();
}
