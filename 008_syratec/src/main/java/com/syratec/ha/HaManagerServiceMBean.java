/*
 * Management interface of the HA manager service, which getRemoteHaManagerServiceMbean returns as
 * a JMX proxy to another host's service. It covers mgr commands and domain operations, switchover
 * and domain HA moves, deployment, local domain migration and batch migrations. Batch methods
 * return a MigrationBatchOperationResult and each declares its own checked exception. TAG methods
 * take string identifiers where the others take typed ids.
 */
package com.syratec.ha;

import com.syratec.ha.batchprocessing.HaDomainState;
import com.syratec.ha.batchprocessing.api.AddDomainsToLmBatchException;
import com.syratec.ha.batchprocessing.api.AddDomainsToMgrBatchException;
import com.syratec.ha.batchprocessing.api.AddGroupsToMmBatchException;
import com.syratec.ha.batchprocessing.api.CancelMigrationsException;
import com.syratec.ha.batchprocessing.api.ChangedCoordinatorProviderException;
import com.syratec.ha.batchprocessing.api.CreateLmBatchException;
import com.syratec.ha.batchprocessing.api.CreateMgrBatchException;
import com.syratec.ha.batchprocessing.api.CreateMmBatchException;
import com.syratec.ha.batchprocessing.api.DeleteBatchException;
import com.syratec.ha.batchprocessing.api.DeleteBatchForciblyException;
import com.syratec.ha.batchprocessing.api.ForceCompleteException;
import com.syratec.ha.batchprocessing.api.LmBatch;
import com.syratec.ha.batchprocessing.api.LmDomainMigration;
import com.syratec.ha.batchprocessing.api.MgrBatch;
import com.syratec.ha.batchprocessing.api.MgrDomainMigration;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.MmBatch;
import com.syratec.ha.batchprocessing.api.MmGroupMigration;
import com.syratec.ha.batchprocessing.api.MmGroupMigrationMsg;
import com.syratec.ha.batchprocessing.api.NotifyCoordinatorProviderChangedResult;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.PauseBatchException;
import com.syratec.ha.batchprocessing.api.RemoveMigrationsException;
import com.syratec.ha.batchprocessing.api.UpdateBatchException;
import com.syratec.ha.domain.DomainIsNotConfiguredException;
import com.syratec.ha.domain.DomainNotFoundException;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.DomainMigrationRejectCause;
import com.syratec.ha.migration.HaLmProcessor;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.util.Pair;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public interface HaManagerServiceMBean
{
    /**
     * As an interface field it is implicitly public static final, and its value is 3.
     */
    final static int MINIMAL_MAX_SWITCHOVER_TIME_MINUTES = 3;

    /* Execute mgr command
    @param dcName - mgr's dc name
    @param cmd - command to execute
    @param mgrId - domain mgr id
    @param hostName - target host
    @param timeout - timeout
    */
     String mgrCmd(String dcName, Long mgrId, String hostName, int timeout, int cmd);

    /** "force" host "primary" for all domains which it is backup */
    String forcedToPrimiaryHost(Long hostId);

    /** return info about current switchover state for a domain */
    SwitchoverState getSwitchoverState(String domainName, String dcName);

    /** perform HA operation targeted to machine with given hostId */
    String performBackupGroupHaOperation(Long hostId, OperationType operationType, Long dstDataCenterId);
    /**
     * performs domain operations like boost, pause etc. ( NOT domain start/stop)
     */
    void domainMgrOperation(String domainName, MgrRequestType opType, Long dcId, Integer targetMgrType, Integer targetProtype) throws Exception;

    /**
     * performs domain operations like boost, pause etc. ( NOT domain start/stop).
     */
    void domainMgrOperation(String scenarioName,
            MgrRequestType type,
            Long applyMode,
            Integer targetMgrType,
            Integer targetProType,
            String schedules,
            String cts,
            String agents,
            String skillGroup
            ) throws Exception;

    /**
     * performs domain operations like boost, pause etc. ( NOT domain start/stop).
     */
    void domainMgrOperationTAG(String scenarioName,
            String typeTag,
            String targetMgrTypeTag,
            Integer applyMode,
            Integer targetMgrId,
            String schedules,
            String cts,
            String agents,
            String skillGroup
            ) throws Exception;

    /**
     * performs domain operations START STOP
     */
    void domainSccOperation(String domainName, String domainVersion, String configObjectId, Long applyMode, OperationType opType) throws Exception;

    /** perform moving domain to primary/backup location */
    String performDomainHaOperation(Long domainId, OperationType operationType, Long dstDataCenterId);

    /** perform moving domain to primary/backup location; returns Map[ Operation_ID ==> Operation_Status ] */
    Map<Long, String> performDomainHaOperation(Set<Long> domainIds, OperationType operationType, Long dstDataCenterId);

    /** perform moving domain to primary/backup location, version 2 */
    String performDomainHaOperationTAG(String opType, String domName, String destDcName);

    /**
     * Takes several domain ids as a primitive array, with the operation and destination data
     * center as strings, and returns one String rather than the per-operation map of the Set
     * overload.
     */
    String performDomainHaOperationTAGA(long[] domainId, String opType, String destDcName);

    /** get mgr state for requested domains */
    Map<Long, MgrStateInfo> getCurrentStateForDomains(Collection<Long> domainIds) throws Exception;

    /** get mgr last operation or template events for requested domains */
    Collection<MgrStateEvent> getLastOperationEvents(Collection<Long> domainIds) throws Exception;

    /**
     * A single entry point for any Serializable message, so dispatch on the concrete type is left
     * to the implementation.
     */
    void receive(final Serializable message);

    /**
     * Sends LM client message to remote HaManagerService
     */
    void remoteLmEvent(Long dcId, HaLmProcessor.Event event, Object data);

    /**
     * Sends LM client message to remote HaManagerService
     */
    void remoteSatLmRequest(Long dcId, HaLmProcessor.Event event, Object data);

    // HA deployment API
    void deployDomain(Long domainId, Long destCdId) throws KnownException, DomainIsNotConfiguredException;
    /**
     * The counterpart of deployDomain, with the same arguments and declared exceptions.
     */
    void undeployDomain(Long domainId, Long destCdId) throws KnownException, DomainIsNotConfiguredException;
    // local domain migration API
    DomainMigrationData getDomainMigration(long id) throws DomainNotFoundException;
    /**
     * Unlike getDomainMigration, this declares no checked exception for an unknown domain.
     */
    MigrInfo getMigrInfo(long domainId);

    /* The configuration parameter
            \param interval:   - The time interval between steps
            \param timeout  :   - Total timeout time from the start of migration
    */

    @Deprecated
    Map<Long, DomainMigrationRejectCause> startLocalDomainMigration(Collection<Long> domainIds, Long vccId, Long destRole, int step, int interval, int timeout);
    /**
     * Same inputs as the deprecated typed overload, but with ids passed as strings.
     */
    @Deprecated
    Map<Long, DomainMigrationRejectCause> startLocalDomainMigrationTAG(String domainTagIds, String vccId, String destRole, int step, int interval, int timeout);

    /**
     * Splits the destination into separate data center, host, role and application ids, where the
     * deprecated overload takes a single destRole.
     */
    Map<Long, DomainMigrationRejectCause> startLocalDomainMigration(Collection<Long> domainIds, Long vccId, Long destDcId, Long destHostId, Long destRoleId, Long appId, int step, int interval, int timeout);

    /**
     * The string-tag counterpart of the overload above.
     */
    Map<Long, DomainMigrationRejectCause> startLocalDomainMigrationTAG(String domainTagIds, String vccId, String destDcTag, String destHostTag, String destRoleTag, String appTag, int step, int interval, int timeout);

    /**
     * Returns a reject cause keyed by domain id.
     */
    Map<Long, DomainMigrationRejectCause> cancelDomainMigration(Collection<Long> domainIds);

    /**
     * Same key and value types as cancelDomainMigration.
     */
    public Map<Long, DomainMigrationRejectCause> forceCompleteDomainMigration(Collection<Long> domainIds);

    /**
     * Declares no result, unlike getDomainMigrationStatus, which returns a DomainMigrationMsg for
     * batch ids.
     */
    void requestDomainMigrationStatus(Collection<Long> domainIds);

    /**
     * A boolean probe that callers can send through a remote proxy.
     */
    boolean isAlive();

    /**
     * Results are keyed by domain id.
     */
    Map<Long, HaDomainState> getHaDomainStates(Collection<Long> domainIds);

    // migration API
    MigrationBatchOperationResult createMgrBatch(MgrBatch mgrBatch, OperationOrigin origin) throws CreateMgrBatchException;

    /**
     * Adds domain migrations to the existing MGR batch named by batchId.
     */
    MigrationBatchOperationResult addDomainsToMgrBatch(long batchId, Collection<MgrDomainMigration> migrations) throws AddDomainsToMgrBatchException;

    /**
     * batchType says which kind of batch the ids belong to, since this method and the next two
     * serve every batch type.
     */
    MigrationBatchOperationResult removeMigrations(MigrationBatchType batchType, long batchId, Set<Long> migrationIds) throws RemoveMigrationsException;

    /**
     * Also keyed by batch type, batch id and migration ids.
     */
    MigrationBatchOperationResult forceCompleteMigrations(MigrationBatchType batchType, long batchId, Set<Long> migrationIds) throws ForceCompleteException;

    /**
     * Same addressing as removeMigrations, with its own exception.
     */
    MigrationBatchOperationResult cancelMigrations(MigrationBatchType batchType, long batchId, Set<Long> migrationIds) throws CancelMigrationsException;

    /**
     * One method handles both directions, chosen by the pause flag.
     */
    MigrationBatchOperationResult pauseBatch(long batchId, boolean pause, OperationOrigin origin) throws PauseBatchException;

    /**
     * The LM counterpart of createMgrBatch.
     */
    MigrationBatchOperationResult createLmBatch(LmBatch batch, OperationOrigin origin) throws CreateLmBatchException;

    /**
     * Adds LM domain migrations to the batch named by batchId.
     */
    MigrationBatchOperationResult addDomainsToLmBatch(long batchId, Collection<LmDomainMigration> migrations) throws AddDomainsToLmBatchException;

    /**
     * Failure raises DeleteBatchException, distinct from the forcible variant's exception.
     */
    MigrationBatchOperationResult deleteBatch(long batchId, OperationOrigin origin) throws DeleteBatchException;

    /**
     * A separate forcible path that declares DeleteBatchForciblyException.
     */
    MigrationBatchOperationResult deleteBatchForcibly(long batchId, OperationOrigin origin) throws DeleteBatchForciblyException;

    /**
     * Status is looked up by batch ids.
     */
    DomainMigrationMsg getDomainMigrationStatus(Set<Long> batchIds);

    /**
     * MM batches carry group migrations instead of domain migrations.
     */
    MigrationBatchOperationResult createMmBatch(MmBatch mmBatch, OperationOrigin origin) throws CreateMmBatchException;

    /**
     * Adds group migrations to the MM batch named by batchId.
     */
    MigrationBatchOperationResult addGroupsToMmBatch(long batchId, Collection<MmGroupMigration> groupMigrations) throws AddGroupsToMmBatchException;

    /**
     * Each key pairs a String with a Long id, and no result is returned.
     */
    void requestDomainResourceInfo(Set<Pair<String, Long>> domainIds) ;

    /**
     * Returns nothing, while getMmMigrationStatus below returns the status directly.
     */
    void requestMmMigrationStatus(Collection<Long> batchIds);

    /**
     * Can fail with JSONException while building the status message.
     */
    MmGroupMigrationMsg getMmMigrationStatus(Collection<Long> batchIds) throws JSONException;

    /**
     * Takes the whole MigrationBatch together with the origin of the request.
     */
    MigrationBatchOperationResult updateMigrationBatch(final MigrationBatch migrationBatch, OperationOrigin origin) throws UpdateBatchException;

    /**
     * Source and target are passed as boxed Long ids.
     */
    NotifyCoordinatorProviderChangedResult onCoordinatorProviderChanged(Long source, Long target) throws ChangedCoordinatorProviderException;
}
