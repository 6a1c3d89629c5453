/*
 * Exposes high-availability control and diagnostics as JMX operations: domain and backup-group
 * switchover and failover, MGR requests, local domain migration, migration batches, replication
 * checks and component dumps. initializeService builds the shared HaContext, the database watcher
 * and the data-center notification receiver, and registers them as DCCom listeners. destroyService
 * stops those components and finally nulls m_context, which almost every operation dereferences,
 * so calls only work between those two lifecycle steps. A switchover request becomes an
 * HAOperationWriteValue that is stored through the operation home. It is then processed on the
 * context executor: the watcher is notified, the operation is broadcast to all hosts and it is
 * passed to the MGR SI manager. Batch calls are forwarded to the batch service, and each call's
 * checked exceptions are wrapped into one exception type per operation.
 */
package com.syratec.ha;

import com.syratec.cc.spi.DomainData;
import com.syratec.cc.spi.DomainState;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication.ReplicationStoppedException;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.DCComViewProvider;
import com.syratec.freedom.FreedomState;
import com.syratec.ha.batchprocessing.HaDomainState;
import com.syratec.ha.batchprocessing.HaResourceRequestMsg;
import com.syratec.ha.batchprocessing.api.AddDomainsToLmBatchException;
import com.syratec.ha.batchprocessing.api.AddDomainsToMgrBatchException;
import com.syratec.ha.batchprocessing.api.AddGroupsToMmBatchException;
import com.syratec.ha.batchprocessing.api.BatchExpiredToAddException;
import com.syratec.ha.batchprocessing.api.BatchNameAlreadyUsedException;
import com.syratec.ha.batchprocessing.api.CanNotAddDomainsToBatchException;
import com.syratec.ha.batchprocessing.api.CanNotCreateMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotDeleteBatchWithMigratingDomainsException;
import com.syratec.ha.batchprocessing.api.CanNotFindDataCenterException;
import com.syratec.ha.batchprocessing.api.CanNotRemoveMigrationBatchException;
import com.syratec.ha.batchprocessing.api.CanNotSaveCreatedBatchException;
import com.syratec.ha.batchprocessing.api.CancelMigrationsException;
import com.syratec.ha.batchprocessing.api.ChangedCoordinatorProviderException;
import com.syratec.ha.batchprocessing.api.CoordinatorProviderIsNotSetException;
import com.syratec.ha.batchprocessing.api.CreateLmBatchException;
import com.syratec.ha.batchprocessing.api.CreateMgrBatchException;
import com.syratec.ha.batchprocessing.api.CreateMmBatchException;
import com.syratec.ha.batchprocessing.api.DeleteBatchException;
import com.syratec.ha.batchprocessing.api.DeleteBatchForciblyException;
import com.syratec.ha.batchprocessing.api.ForceCompleteException;
import com.syratec.ha.batchprocessing.api.IncorrectBatchTypeException;
import com.syratec.ha.batchprocessing.api.LmBatch;
import com.syratec.ha.batchprocessing.api.LmDomainMigration;
import com.syratec.ha.batchprocessing.api.MgrBatch;
import com.syratec.ha.batchprocessing.api.MgrDomainMigration;
import com.syratec.ha.batchprocessing.api.MigrationBatchNotFoundException;
import com.syratec.ha.batchprocessing.api.MigrationBatchOperationResult;
import com.syratec.ha.batchprocessing.api.MmBatch;
import com.syratec.ha.batchprocessing.api.MmGroupMigration;
import com.syratec.ha.batchprocessing.api.MmGroupMigrationMsg;
import com.syratec.ha.batchprocessing.api.NotifyCoordinatorProviderChangedResult;
import com.syratec.ha.batchprocessing.api.OperationOrigin;
import com.syratec.ha.batchprocessing.api.PauseBatchException;
import com.syratec.ha.batchprocessing.api.PauseBatchMsg;
import com.syratec.ha.batchprocessing.api.ProviderCoordinatorIsNotStartedException;
import com.syratec.ha.batchprocessing.api.ProviderNotFoundException;
import com.syratec.ha.batchprocessing.api.RemoveMigrationsException;
import com.syratec.ha.batchprocessing.api.UpdateBatchException;
import com.syratec.ha.coordinator.HaCoordinatorListener;
import com.syratec.ha.coordinator.HaDbCoordinator;
import com.syratec.ha.domain.DomainIsNotConfiguredException;
import com.syratec.ha.domain.HADomainDeployManager;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.interfaces.HAOperationWriteValue;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.DomainMigrationRejectCause;
import com.syratec.ha.migration.HaInternalLmState;
import com.syratec.ha.migration.HaLmProcessor;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.ha.migration.MigrationBatchType;
import com.syratec.inf.ConfigUpdateUtils;
import com.syratec.inf.DSInfo;
import com.syratec.inf.HostRole;
import com.syratec.inf.VccServiceSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.BackupGroupBeanPK;
import com.syratec.inf.interfaces.BackupGroupLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.MaintenanceStateInfo;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.logging.ModuleAction;
import com.syratec.logging.ResultStatus;
import com.syratec.service.VccServiceEvents;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.enterprise.event.Observes;
import javax.enterprise.event.Reception;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.dbunit.database.AmbiguousTableNameException;
import org.dbunit.database.QueryDataSet;
import org.jboss.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.helper.Validate;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.ReadinessState;

@VccService(name=HaManagerService.SERVICE_NAME, dependsOn={"EJB", "HostRole", "DCComRmq", "DCComJGroups"})
@MBean(objectName = HaManagerService.OBJECT_NAME, description="HA Manager Service.")
public class HaManagerService extends VccServiceSupport implements HaManagerServiceMBean, SwitchoverStateNotifier, HaOperationListener, DomainHaOpCreator {

    // Service name given to the @VccService annotation on the class; the annotation also lists the
    // services this one depends on.
    public static final String SERVICE_NAME = "HAManager";
    // JMX object name handed to the @MBean annotation, under which every annotated operation and
    // attribute below is published.
    public static final String OBJECT_NAME = "five9.ha:service=HaManager";

    @Inject
    private Logger log;
    @Inject
    private DCComProvider dccomProvider;
    @Inject
    private HaDeployer haDeployer;
    @Inject
    private DCComViewProvider dccomViewProvider;

    // Created in initializeService only when this host's roles include WEB_SAT and otherwise left
    // null. deployDomain and undeployDomain call it without a null check, so they need a WEB_SAT
    // host. destroyService checks it for null before detaching it.
    private HADomainDeployManager domainDeployManager;

    // Coordinators keyed by name, created lazily by registerVccCoordinator. Every access
    // synchronizes on the map itself, because HashMap gives no thread safety of its own.
    // destroyService stops each coordinator under the same lock.
    private Map<String, HaDbCoordinator> dbCoordinators = new HashMap<>();

    private static final int DEFAULT_JMX_TITEOUT = 3;
    // Timeout handed to beanContext when it builds a remote HaManager MBean proxy in
    // getDomainMigration. It is volatile so that updataJmxTimeOut can replace it from a JMX thread
    // while other threads read it.
    private volatile int jmxInvocationTimeout = DEFAULT_JMX_TITEOUT;

    private static final long DEFAULT_DOMAIN_DEPLOYMENT_TIMEOUT = TimeUnit.MINUTES.toMillis(40);
    // Extra grace period in milliseconds added by isOperationInTime on top of the operation's own
    // timeout. The default of 40 minutes is 2,400,000 ms. updataDomainDeploymentTimeout reloads it
    // from beanContext, and volatile makes the new value visible to readers.
    private volatile long domainDeploymentTimeout = DEFAULT_DOMAIN_DEPLOYMENT_TIMEOUT;

    // Supplies the thread factory, configured timeouts, current time, remote MBean proxies, the
    // domain host service and the factories for the context, watcher, receiver and deploy manager.
    @Inject
    private HaManagerServiceContext beanContext;
    // Holds the SI, CSI and MGR managers, the executor, the notifiers and the DB homes. It is
    // assigned once in initializeService and set to null as the last step of destroyService. It is
    // volatile so executor threads see the assignment made by the container thread.
    protected volatile HaContext m_context;
    // Receives every newly created HA operation before that operation is broadcast.
    // stopDatabaseWatcher clears it during shutdown.
    protected volatile HaDatabaseWatcher m_databaseWatcher;

    // Registered with dccomProvider as the listener for inbound data-center messages. receive()
    // also forwards JMX-delivered messages to it, so it must be set before that operation is used.
    private volatile DcNtfReceiver m_dcNtfReceiver;

    // Obtained from beanContext and shared with the HaContext and the domain deploy manager, so
    // their threads come from one factory.
    private F9ThreadFactory threadFactory;

    // Renders one line per domain, such as "Domain #12: SW_SCHEDULED (5 seconds left)". The extra
    // part in brackets appears only when the state info carries data.
    @MBeanOperation(description = "Get current MGR state for the given list of domains.", impactType = ImpactType.INFO)
    public String getCurrentMgrStateForDomains(
            @MBeanParameter(name = "domainsIds", description = "Comma-separated list of domain identifiers. The null value means 'for all domains'.")
            String domainsIds) throws Exception {
        // Parse domain IDs.
        Collection<Long> ids = null;
        // A null or empty argument leaves ids null, which the parameter description defines as all
        // domains.
        if (domainsIds != null && domainsIds.length() > 0) {
            // The regex swallows whitespace around each comma, so "5 , 7,9" yields 5, 7 and 9. A
            // leading space on the first token, or any non-numeric token, makes Long.parseLong
            // throw before the try block, so that error is not logged here.
            String[] tokens = domainsIds.split("\\s*,\\s*");
            // Input made only of separators, such as ",", splits into zero tokens, which leaves
            // ids null and queries all domains.
            if (tokens.length > 0) {
                ids = new ArrayList<>(tokens.length);
                for (String token: tokens) {
                    ids.add(Long.parseLong(token));
                }
            }
        }
        // Execute operation.
        try {
            Map<Long, MgrStateInfo> result = getMgrStateProvider().getCurrentStateForDomains(ids);
            StringBuilder out = new StringBuilder(256);
            for (Map.Entry<Long, MgrStateInfo> entry: result.entrySet()) {
                out.append("Domain #").append(entry.getKey()).append(": ");
                MgrStateInfo info = entry.getValue();
                // A domain mapped to null info still gets its "Domain #N: " prefix and line break,
                // with nothing in between.
                if (info != null) {
                    out.append(info.getState());
                    if (info.getData() != null) {
                        out.append(" (");
                        // For a scheduled switchover the data is read as a millisecond timestamp,
                        // and leftMs is the current time minus that value. A value 5,500 ms before
                        // now gives 5500, printed as 5 seconds. A value in the future gives a
                        // negative difference, which is clamped to 0.
                        if (info.getState() == MgrState.SW_SCHEDULED) {
                            try {
                                long leftMs = System.currentTimeMillis() - Long.parseLong(info.getData());
                                if (leftMs < 0)
                                    leftMs = 0;
                                out.append(leftMs / 1000).append(" seconds left");
                            } catch (NumberFormatException e) {
                                out.append(info.getData());
                            }
                        } else {
                            out.append(info.getData());
                        }
                        out.append(")");
                    }
                }
                out.append("\n");
            }
            return out.toString();
        } catch (Exception e) {
            // The error is logged with the parsed ids and then rethrown, so the JMX caller still
            // sees the original exception.
            log.error("Exception when getting current MGR state for domains " + ids, e);
            throw e;
        }
    }

    // Lists the latest MGR event per requested domain from the state storage, with the same ID
    // parsing as getCurrentMgrStateForDomains. Parse and storage errors propagate without being
    // logged here.
    @MBeanOperation(description = "Get events for last MGR operations for the given list of domains.", impactType = ImpactType.INFO)
    public String getMgrLastOperationEvents(
            @MBeanParameter(name = "domainsIds", description = "Comma-separated list of domain identifiers. The null value means 'for all domains'.")
            String domainsIds) throws Exception {
        Collection<Long> ids = null;
        if (domainsIds != null && domainsIds.length() > 0) {
            String[] tokens = domainsIds.split("\\s*,\\s*");
            if (tokens.length > 0) {
                ids = new ArrayList<>(tokens.length);
                for (String token: tokens) {
                    ids.add(Long.parseLong(token));
                }
            }
        }
        // When ids is null the storage is asked for every domain. The reply is echoed with the
        // parameters and the event count.
        Collection<MgrStateEvent> events = getMgrStateStorage().getLastOperationEvents(ids);
        StringBuilder out = new StringBuilder(1024);
        out.append("Parameters: domainIds=").append(ids);
        out.append("\nNumber events: ").append(events.size());
        out.append("\nEvents:\n");
        for (MgrStateEvent e: events) {
            out.append("  ").append(e).append("\n");
        }
        return out.toString();
    }

    // Queries the MGR event history with paging. The text output echoes every parameter so that a
    // report can be matched to its query.
    @MBeanOperation(description = "Returns history of MGR events.", impactType = ImpactType.INFO)
    public String getMgrEventsHistory(
            @MBeanParameter(name = "periodMs", description = "Time period in milliseconds to search events (from the current one to past weeks).")
            Long periodMs,
            @MBeanParameter(name = "fromEvent", description = "A offset from the first event you want to fetch.")
            Integer fromEvent,
            @MBeanParameter(name = "eventsCount", description = "Maximum amount of events to be returned.")
            Integer eventsCount,
            @MBeanParameter(name = "domainsIds", description = "Comma-separated list of domain identifiers. The null value means 'for all domains'.")
            String domainsIds) throws Exception {
        Collection<Long> ids = null;
        if (domainsIds != null && domainsIds.length() > 0) {
            String[] tokens = domainsIds.split("\\s*,\\s*");
            if (tokens.length > 0) {
                ids = new ArrayList<>(tokens.length);
                for (String token: tokens) {
                    ids.add(Long.parseLong(token));
                }
            }
        }

        Collection<MgrStateEvent> events = getMgrStateStorage().getEventsHistory(
                periodMs != null ? periodMs : -1,
                fromEvent, eventsCount, ids);
        StringBuilder out = new StringBuilder(1024);
        out.append("Parameters: periodMs=").append(periodMs);
        out.append(", fromEvent=").append(fromEvent);
        out.append(", eventsCount=").append(eventsCount);
        out.append(", domainIds=").append(ids);
        out.append("\nNumber events: ").append(events.size());
        out.append("\nEvents:\n");
        for (MgrStateEvent e: events) {
            out.append("  ").append(e).append("\n");
        }
        return out.toString();
    }

    // Decides the switchover state of one SI on this host. With an assignment, its own state is
    // returned. Without one, the state follows the service unit's readiness: IN_SERVICE gives
    // NOT_PROCESSED and anything else gives OUT_OF_SERVICE.
    @Override
    @MBeanOperation(description = "Returns SI Switchover state on this host.", impactType = ImpactType.INFO)
    public SwitchoverState getSwitchoverState(
            @MBeanParameter(name="suName", description="service unit")     String suName,
            @MBeanParameter(name="siName", description="service instance") String siName) {

        // Both branches below assign state, so this initial value is never returned.
        SwitchoverState state = SwitchoverState.UNKNOWN_SWITCHOVER_STATE;
        SiAssignment si = m_context.getSiManager().getAssignment(suName, siName);
        if (si == null) {
            if (ReadinessState.IN_SERVICE.equals(m_context.getComponentRegistry().getServiceUnitReadinessState(suName))) {
                state = SwitchoverState.NOT_PROCESSED;
            } else {
                state = SwitchoverState.OUT_OF_SERVICE;
            }
        }
        else {
            state = si.getSwitchoverState();
        }
        return state;
    }

    // String form of getSwitchoverState for JMX clients that cannot handle the enum type.
    @MBeanOperation(description = "Returns SI Switchover state on this host.", impactType = ImpactType.INFO)
    public String getSwitchoverStateString(
            @MBeanParameter(name="suName", description="service unit")     String suName,
            @MBeanParameter(name="siName", description="service instance") String siName) {

        return getSwitchoverState(suName, siName).toString();
    }

    // Creates an HAStatus bean for each call, asks it where the domain will deploy next, and
    // removes the bean in finally. Any failure, including an unknown domain, is logged and
    // rethrown as RuntimeException.
    @MBeanOperation(description = "Returns domain deployment target.", impactType = ImpactType.INFO)
    public String getDomainNextDeployment(
            @MBeanParameter(name="domainId", description="domain id")  Long domainId) {
        HAStatusLocal haStatus = null;
        try {
            haStatus = LocalHomes.getHAStatusHome().create();
            return haStatus.getDomainNextDeployment(m_context.domainHome.findById(domainId)).toString();
        }
        catch (Exception e) {
            String msg = "Failed to getDomainNextDeployment of domain "+domainId;
            log.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        finally {
            // haStatus stays null if create() failed, and then there is nothing to remove. A
            // failure during removal is logged only, so it never hides the result or the original
            // exception.
            if(haStatus != null) {
                try {
                    haStatus.remove();
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
    }

    // Returns the latest HA operation for the domain as text. A FinderException or EJBException is
    // turned into its message instead of being thrown. Other exceptions still propagate.
    @MBeanOperation(description = "Returns latest domain operation.", impactType = ImpactType.INFO)
    public String getLatestDomainHaOperation(
            @MBeanParameter(name="domainId", description="domain id")  Long domainId) {
        String res = "";
        try {
            res = m_context.operationHome.getLatestHAOperationByDomainId(domainId).toString();
        }
        catch (FinderException e) {
            res = e.getMessage();
        }
        catch (EJBException e) {
            res = e.getMessage();
        }
        return res;
    }

    // This and the following show operations return the text form of one m_context component. They
    // fail once m_context is null.
    @MBeanOperation(description = "Dumps MGR SI manager", impactType = ImpactType.INFO)
    public String showMgrSiManager() {
        return m_context.getMgrSiManager().toString();
    }

    @MBeanOperation(description = "Dumps SI Manager", impactType = ImpactType.INFO)
    public String showSiManager() {
        return m_context.getSiManager().toString();
    }

    @MBeanOperation(description = "Dumps CSI Manager", impactType = ImpactType.INFO)
    public String showCsiManager() {
        return m_context.getCsiManager().toString();
    }

    @MBeanOperation(description = "Dumps Executor", impactType = ImpactType.INFO)
    public String showExecutor() {
        // The executor dump comes from beanContext, not from m_context.
        return beanContext.showExecutor();
    }

    @MBeanOperation(description = "Dumps Freedom Handler", impactType = ImpactType.INFO)
    public String showFreedomHandler() {
        return m_context.getFreedomHandler().dump();
    }

    @MBeanOperation(description = "Dumps Request Dispatcher", impactType = ImpactType.INFO)
    public String showDispatcher() {
        return m_context.getRequestDispatcher().toString();
    }

    @MBeanOperation(description = "Dumps Component Registry", impactType = ImpactType.INFO)
    public String showComponentRegistry() {
        return m_context.getComponentRegistry().toString();
    }

    // Uses reflection to print every field of the stored operation value. An unknown ID gives a
    // short not-found message instead of an exception.
    @MBeanOperation(description = "Prints HA operation value from DB", impactType = ImpactType.INFO)
    public String showHaOperation( @MBeanParameter(name = "operationId", description = "HA Operation ID")  Long operationId) {
        try {
            return ToStringBuilder.reflectionToString(m_context.operationHome.getHAOperationReadValueById(operationId));
        } catch (FinderException e) {
            return "Operation " + operationId + " not found.";
        }
    }

    // JMX entry point with the JMX reason. Validation and creation happen in
    // createProcessBackupGroupHaOperation.
    @MBeanOperation(description = "Switches backup group to backup data center", impactType = ImpactType.ACTION)
    public String backupGroupSwitchoverToBackup( @MBeanParameter(name = "backupGroupId", description = "Backup group ID") Long backupGroupId,
            @MBeanParameter(name = "timeoutSec", description = "timeout in seconds") Long timeoutSec) {
        return createProcessBackupGroupHaOperation( backupGroupId, OperationType.BACKUP_GROUP_SWITCHOVER_TO_BACKUP, ReasonOperand.JMX, timeoutSec);
    }

    // Same as backupGroupSwitchoverToBackup but switches back to the primary data center.
    @MBeanOperation(description = "Switches backup group to primary data center", impactType = ImpactType.ACTION)
    public String backupGroupSwitchoverToPrimary( @MBeanParameter(name = "backupGroupId", description = "Backup group ID") Long backupGroupId,
            @MBeanParameter(name = "timeoutSec", description = "timeout in seconds") Long timeoutSec) {
        return createProcessBackupGroupHaOperation( backupGroupId, OperationType.BACKUP_GROUP_SWITCHOVER_TO_PRIMARY, ReasonOperand.JMX, timeoutSec);
    }

    // External entry point that tags the operation with the SAT reason. It accepts any type, and
    // non-backup-group types are rejected by the shared helper with a text message rather than an
    // exception.
    @Override
    @MBeanOperation(description = "Performs HA Operation on BackupGroup", impactType = ImpactType.ACTION)
    public String performBackupGroupHaOperation(
            @MBeanParameter(name = "backupGroupId", description = "ID of the backup group")
            Long backupGroupId,
            @MBeanParameter(name = "haOperationType", description = "Type of the operation: BACKUP_GROUP_SWITCHOVER_TO_BACKUP or BACKUP_GROUP_SWITCHOVER_TO_PRIMARY")
            OperationType haOperationType,
            @MBeanParameter(name = "timeoutSec", description = "Operation timeout in seconds. Could be null to use default")
            Long timeoutSec) {
        return createProcessBackupGroupHaOperation( backupGroupId, haOperationType, ReasonOperand.SAT, timeoutSec);
    }

    // Turns a backup-group request into a stored HA operation. Every outcome is returned as text:
    // the success string, a type mismatch, a group that is not HA-enabled, an unknown group, or a
    // creation error.
    private String createProcessBackupGroupHaOperation(
            Long backupGroupId,
            OperationType haOperationType,
            ReasonOperand reason,
            Long timeoutSec) {
        String res = "Operation started successfully";
        // The type is checked before any DB lookup, so a wrong type never touches the backup
        // group.
        if( !OperationType.isBackupGroupOperation(haOperationType)) {
            return "Expected BG operation, got " + haOperationType;
        }
        try {
            BackupGroupLocal bg = LocalHomes.getBackupGroupHome().findByPrimaryKey(new BackupGroupBeanPK(backupGroupId));
            // A group that is not HA-enabled produces only a message, and no operation is created.
            if( !bg.getHaEnabled()) {
                res = "Backup Group " + backupGroupId + " is not HA-enabled.";
            }
            else {
                HAOperationWriteValue oper = new HAOperationWriteValue();
                oper.setType(haOperationType);
                HaUtils.addReasonOperand(oper, reason);
                // The operation records the group itself and each of its BDC-enabled domains, so
                // processing can act on them one by one.
                oper.addBackupGroup(bg.getBackupGroupKeyValue());
                for( DomainKeyValue d : (Collection<DomainKeyValue>) (Collection) CollectionDecorator.genericsCast(bg.getBdcEnabledDomainsKeyValues())) {
                    oper.addSwitchedDomain(d);
                }
                // add timeout if it is set
                if( timeoutSec != null)
                    HaUtils.addTimeoutOperand(oper, timeoutSec);
                // res becomes the success string only after the operation has been stored and
                // queued. It does not wait for processing.
                res = createProcessHaOperation(oper);
            }
        }
        catch (FinderException e) {
            res = "performHaOperation failed: backup group " + backupGroupId + " not found: " + e;
            log.info(res, e);
        }
        return res;
    }

    @MBeanOperation(description = "Switches domain to backup data center", impactType = ImpactType.ACTION)
    public String domainSwitchoverToBackup(
            @MBeanParameter(name = "domainId", description = "domain ID")
            Long domainId,
            @MBeanParameter(name = "timeoutSec", description = "timeout in seconds")
            Long timeoutSec) {
        // A fresh GUID is passed as the request id, so the operation gets a graceful-schedule
        // request-id operand. The failover variants pass null and get none.
        String guid = GUIDGenerator.newGUID();
        // errs2str turns the per-domain error map returned by createProcessDomainHaOperation into
        // the text reply.
        return HaUtils.errs2str(
                createProcessDomainHaOperation(
                        new HashSet<Long>() {{ add(domainId); }},
                        OperationType.DOMAIN_SWITCHOVER_TO_BACKUP,
                                ReasonOperand.JMX, timeoutSec, guid
                ));
    }

    @MBeanOperation(description = "Switches domain to primary data center", impactType = ImpactType.ACTION)
    public String domainSwitchoverToPrimary( @MBeanParameter(name = "domainId", description = "domain ID")
            Long domainId,
            @MBeanParameter(name = "timeoutSec", description = "timeout in seconds")
            Long timeoutSec) {
        // Mirror of domainSwitchoverToBackup with the to-primary switchover type.
        String guid = GUIDGenerator.newGUID();
        return HaUtils.errs2str(
                createProcessDomainHaOperation(
                        new HashSet<Long>() {{ add(domainId); }},
                        OperationType.DOMAIN_SWITCHOVER_TO_PRIMARY,
                                ReasonOperand.JMX, timeoutSec, guid
                ));
    }

    @MBeanOperation(description = "Switches domain to backup data center", impactType = ImpactType.ACTION)
    public String domainFailoverToBackup( @MBeanParameter(name = "domainId", description = "domain ID")
    Long domainId,
    @MBeanParameter(name = "timeoutSec", description = "timeout in seconds")
    Long timeoutSec) {
        // Failover to backup with the JMX reason and no request id, so no request-id operand is
        // added.
        return HaUtils.errs2str(
                createProcessDomainHaOperation(
                        new HashSet<Long>() {{ add(domainId); }},
                        OperationType.DOMAIN_FAILOVER_TO_BACKUP,
                        ReasonOperand.JMX, timeoutSec, null
                ));
    }

    @MBeanOperation(description = "Switches domain to primary data center", impactType = ImpactType.ACTION)
    public String domainFailoverToPrimary( @MBeanParameter(name = "domainId", description = "domain ID")
    Long domainId,
    @MBeanParameter(name = "timeoutSec", description = "timeout in seconds")
    Long timeoutSec) {
        // Failover to primary with the JMX reason and no request id.
        return HaUtils.errs2str( createProcessDomainHaOperation(
                new HashSet<Long>() {{ add(domainId); }},
                OperationType.DOMAIN_FAILOVER_TO_PRIMARY,
                        ReasonOperand.JMX, timeoutSec, null
        ));
    }

    // Generates the GUID that tags the MGR request and returns it, so the JMX wrappers can report
    // which request they sent.
    private String domainMgrOperation(MgrRequestType type, Long domainId,
            Integer announcementSec, Integer maxSwitchoverTimeMins,
            String primaryHost, String primaryDC, String backupHost, String backupDC) throws Exception {
        String guid = GUIDGenerator.newGUID();
        domainMgrOperation(guid, type, domainId, announcementSec, maxSwitchoverTimeMins,
                primaryHost, primaryDC, backupHost, backupDC);
        return guid;
    }

    @Override
    @MBeanOperation(description = "Performs MGR Operation on Domain", impactType = ImpactType.ACTION)
    public void domainMgrOperationTAG(
            @MBeanParameter(name = "guid", description = "unique id of operation, used to identify notifications related to operation")
            String guid,
            @MBeanParameter(name = "type", description = "MGR operation request type")
            String type,
            @MBeanParameter(name = "domainId", description = "domain ID")
            String domainId,
            @MBeanParameter(name = "announcementSec", description = "announcement duration for SCHEDULE type, seconds")
            Integer announcementSec,
            @MBeanParameter(name = "maxSwitchoverTimeMins", description = "maximum switchover duration for SCHEDULE type, minutes")
            Integer maxSwitchoverTimeMins,
            @MBeanParameter(name = "primaryHost", description = "primary host name")
            String primaryHost,
            @MBeanParameter(name = "primaryDC", description = "primary dc name")
            String primaryDC,
            @MBeanParameter(name = "backupHost", description = "backup host name")
            String backupHost,
            @MBeanParameter(name = "backupDC", description = "backup dc name")
            String backupDC
            ) throws Exception {
        // valueOf throws IllegalArgumentException for an unknown request type, and Long.valueOf
        // throws NumberFormatException for a bad domain id. Both happen before anything is stored
        // or sent.
        domainMgrOperation(guid, MgrRequestType.valueOf(type), Long.valueOf(domainId), announcementSec, maxSwitchoverTimeMins,
                primaryHost, primaryDC, backupHost, backupDC);
    }

    @Override
    @MBeanOperation(description = "Performs MGR Operation on Domain", impactType = ImpactType.ACTION)
    public void domainMgrOperation(
            @MBeanParameter(name = "guid", description = "unique id of operation, used to identify notifications related to operation")
            String guid,
            @MBeanParameter(name = "type", description = "MGR operation request type")
            MgrRequestType type,
            @MBeanParameter(name = "domainId", description = "domain ID")
            Long domainId,
            @MBeanParameter(name = "announcementSec", description = "announcement duration for SCHEDULE type, seconds")
            Integer announcementSec,
            @MBeanParameter(name = "maxSwitchoverTimeMins", description = "maximum switchover duration for SCHEDULE type, minutes")
            Integer maxSwitchoverTimeMins) throws Exception {
        // Passes null for all host and data-center names, so the full overload looks them up from
        // the domain configuration.
        domainMgrOperation(guid,type, domainId, announcementSec, maxSwitchoverTimeMins, null, null, null, null);
    }

    @Override
    @MBeanOperation(description = "Performs MGR Operation on Domain", impactType = ImpactType.ACTION)
    public void domainMgrOperation(
            @MBeanParameter(name = "guid", description = "unique id of operation, used to identify notifications related to operation")
            String guid,
            @MBeanParameter(name = "type", description = "MGR operation request type")
            MgrRequestType type,
            @MBeanParameter(name = "domainId", description = "domain ID")
            Long domainId,
            @MBeanParameter(name = "announcementSec", description = "announcement duration for SCHEDULE type, seconds")
            Integer announcementSec,
            @MBeanParameter(name = "maxSwitchoverTimeMins", description = "maximum switchover duration for SCHEDULE type, minutes")
            Integer maxSwitchoverTimeMins,
            @MBeanParameter(name = "primaryHost", description = "primary host name")
            String primaryHost,
            @MBeanParameter(name = "primaryDC", description = "primary dc name")
            String primaryDC,
            @MBeanParameter(name = "backupHost", description = "backup host name")
            String backupHost,
            @MBeanParameter(name = "backupDC", description = "backup dc name")
            String backupDC
            ) throws Exception {
        // The GUID is logged so that this request can be matched to the notifications that carry
        // it.
        log.info("MGR opeartion " + type + " requested for domain " + domainId + "; guid = " + guid);
        // CLEAR only records a CLEARED event in local MGR state storage, stamped with this data
        // center and host. No message goes to either host.
        if( MgrRequestType.CLEAR.equals(type)) {
            m_context.getMgrStateStorage().storeStateEvent(new MgrStateEvent(System.currentTimeMillis(),
                    m_context.thisDataCenterId, m_context.thisHostId, domainId,
                    "", null, MgrState.CLEARED, null));
        }
        else {
            // If even one of the four names is empty, all four are reloaded from the DB, so a
            // partial override is discarded. For example, passing only primaryHost still loads
            // both hosts and both data centers from configuration.
            if(StringUtils.isEmpty(primaryHost) || StringUtils.isEmpty(primaryDC)
                    || StringUtils.isEmpty(backupHost) || StringUtils.isEmpty(backupDC)) {
                // Find primary/backup hosts.
                try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
                    DomainLocal d = m_context.domainHome.findById(domainId);
                    // A disabled domain, or one without a backup data-center configuration, is
                    // rejected with HaConfigException, which the next catch rethrows as is. Any
                    // other lookup failure is wrapped in HaRuntimeException.
                    if( !d.isEnabled() || !d.isBdcConfigured())
                        throw new HaConfigException("Domain " + domainId + " is not configured for MGR");
                    primaryHost = d.getDomainHost().getHost().getName();
                    primaryDC = d.getDomainHost().getHost().getProvider().getDataCenter().getName();
                    backupHost = d.getBackupDCDomainHost().getHost().getName();
                    backupDC = d.getBackupDCDomainHost().getHost().getProvider().getDataCenter().getName();
                    tx.commit();
                } catch (HaConfigException e) {
                    throw e;
                } catch (Exception e) {
                    throw new HaRuntimeException("Failed to get MGR configuration for domain " + domainId, e);
                }
            }
            // Schedule parameters are propagated only for schedule requests.
            if( !MgrRequestType.SCHEDULE.equals(type)) {
                announcementSec = 0;
                maxSwitchoverTimeMins = 0;
            }
            // Send PC MGR message.
            sendMgrRequest(guid, type, domainId, announcementSec, maxSwitchoverTimeMins, primaryHost, primaryDC, backupHost);
            // send BC MGR message.
            sendMgrRequest(guid, type, domainId, announcementSec, maxSwitchoverTimeMins, backupHost, backupDC, primaryHost);
        }
    }

    void sendMgrRequest(String guid, MgrRequestType type, Long domainId, Integer announcementSec,
            Integer maxSwitchoverTimeMins, String host1, String host1dc, String host2) throws Exception {
        // This host's data-center and host names go into the request as its sender. host2 is the
        // peer, and the message is addressed to host1 in host1dc.
        sendMgrRequest(new MgrRequestValue(
                type, domainId, guid,
                announcementSec,
                maxSwitchoverTimeMins, m_context.thisDataCenterName, m_context.thisHostName, host2), host1dc, host1);
    }

    // Checks the NVOIP farms only when bit 43 of the domain flags is set. Then both the PDC and
    // BDC farms must exist and be enabled, or a HaConfigException names the domain and the side.
    protected static void checkNvoipFarms(DomainLocal domain) throws HaConfigException {
        if( FlagsUtil.isSet( domain.getFlags(), 43)) {
            Long domainId = domain.getId();
            checkNvoipFarm(domainId, domain.getPdcNvoipFarm(), "PDC");
            checkNvoipFarm(domainId, domain.getBdcNvoipFarm(), "BDC");
        }
    }

    private static void checkNvoipFarm(long domainId, FarmLocal farm, String prefix) throws HaConfigException {
        // The null check comes first so that the state check below never dereferences a missing
        // farm.
        if (farm == null) {
            throw new HaConfigException(
                    "Domain " + domainId + " " + prefix + " NVOIP Farm is undefined");
        }
        if( !FreedomState.ENABLED.isOf(farm.getState())) {
            throw new HaConfigException(
                    "Domain " + domainId + " " + prefix + " NVOIP Farm have to be in enabled state");
        }
    }

    @Override
    @MBeanOperation(description = "Performs SCC switchower Operation on Domain", impactType = ImpactType.ACTION)
    public void domainSccOperation(
            @MBeanParameter(name = "guid", description = "unique id of operation, used to identify notifications related to operation")
            String guid,
            @MBeanParameter(name = "replyDataCenterName", description = "Name of data center to reply")
            String replyDataCenterName,
            @MBeanParameter(name = "replyHostName", description = "Name of host to reply")
            String replyHostName,
            @MBeanParameter(name = "domainId", description = "domain ID")
            Long domainId,
            @MBeanParameter(name = "type", description = "operation request type: DOMAIN_SWITCHOVER_TO_PRIMARY or DOMAIN_SWITCHOVER_TO_BACKUP")
            OperationType type) throws Exception {
        log.info("SCC opeartion switchower requested for domain " + domainId + "; operation = " + type);
        // Nothing runs locally apart from logging. The notifier is given the reply data center and
        // host so the result can be routed back to the requester.
        m_context.getHaOperationNotifier().notifyHaOp(guid, replyDataCenterName, replyHostName, domainId, type);
    }

    private boolean sendMgrRequest(MgrRequestValue request, String dc, String host) throws Exception {
        // The request is wrapped in an MgrRequestMsg and sent through HaUtils with the context
        // executor. The boolean reports whether HaUtils accepted the send.
        MgrRequestMsg m = new MgrRequestMsg(request);
        if( log.isDebugEnabled())
            log.debug("Sending DC message " + m + " to hosts " + host);
        StringBuilder stringBuilder = new StringBuilder();
        if (!HaUtils.sendDCComMessage(log, dc, host, m,
        m_context.getExecutor())) {
            stringBuilder.append("Problem was detected during send message to Data Center:" + dc + ", to Host " + host + "\n");
            return false;
        }
        return true;
    }

    // Sends SCHEDULE using hosts read from the domain configuration. Any exception is returned as
    // text, and success returns the GUID so the request can be followed.
    @MBeanOperation(description = "Sends MGR SCHEDULE request.", impactType = ImpactType.ACTION)
    public String domainMgrSchedule(
            @MBeanParameter(name = "domainId", description = "domain ID") Long domainId,
            @MBeanParameter(name = "announcementSec", description = "duration of announcement, seconds") int announcementSec,
            @MBeanParameter(name = "maxSwitchoverTimeMins", description = "switchover timeout, minutes") int maxSwitchoverTimeMins) {
        String guid = null;
        try {
            guid = domainMgrOperation(MgrRequestType.SCHEDULE, domainId, announcementSec, maxSwitchoverTimeMins, null, null, null, null);
        } catch (Exception e) {
            return ExceptionUtils.ex2str(e);
        }
        return "Sent SCHEDULE request " + guid;
    }

    // SCHEDULE with explicit hosts and data centers. If any of them is empty, all four are loaded
    // from configuration instead.
    @MBeanOperation(description = "Sends MGR SCHEDULE request.", impactType = ImpactType.ACTION)
    public String domainMgrSchedule(
            @MBeanParameter(name = "domainId", description = "domain ID") Long domainId,
            @MBeanParameter(name = "announcementSec", description = "duration of announcement, seconds") int announcementSec,
            @MBeanParameter(name = "maxSwitchoverTimeMins", description = "switchover timeout, minutes") int maxSwitchoverTimeMins,
            @MBeanParameter(name = "primaryHost", description = "primary host name") String primaryHost,
            @MBeanParameter(name = "primaryDC", description = "primary dc name") String primaryDC,
            @MBeanParameter(name = "backupHost", description = "backup host name") String backupHost,
            @MBeanParameter(name = "backupDC", description = "backup dc name") String backupDC
            ) {
        String guid = null;
        try {
            guid = domainMgrOperation(MgrRequestType.SCHEDULE, domainId, announcementSec, maxSwitchoverTimeMins,
                    primaryHost, primaryDC, backupHost, backupDC);
        } catch (Exception e) {
            return ExceptionUtils.ex2str(e);
        }
        return "Sent SCHEDULE request " + guid;
    }

    // Force-complete needs no schedule times. The nulls become 0 in domainMgrOperation, and the
    // hosts come from configuration.
    @MBeanOperation(description = "Sends MGR FORCE COMPLETE request.", impactType = ImpactType.ACTION)
    public String domainMgrForceComplete(@MBeanParameter(name = "domainId", description = "domain ID") Long domainId) {
        try {
            domainMgrOperation(MgrRequestType.FORCE_COMPLETE, domainId, null, null,
                    null, null, null, null);
        } catch (Exception e) {
            return ExceptionUtils.ex2str(e);
        }
        // This text means domainMgrOperation returned without an exception. It is not a
        // confirmation from either remote host.
        return "Operation completed successfully";
    }

    // The host and data-center parameters have no MBeanParameter annotation. Empty values make
    // domainMgrOperation load all four from configuration.
    @MBeanOperation(description = "Sends MGR CANCEL request.", impactType = ImpactType.ACTION)
    public String domainMgrCancel(
            @MBeanParameter(name = "domainId", description = "domain ID")
            Long domainId,
            String primaryHost,
            String primaryDC,
            String backupHost,
            String backupDC
            ) {
        try {
            domainMgrOperation(MgrRequestType.CANCEL, domainId, null, null,
                    primaryHost, primaryDC, backupHost, backupDC);
        } catch (Exception e) {
            return ExceptionUtils.ex2str(e);
        }
        return "Operation completed successfully";
    }

    // Sends COMPLETE_BY_FAILOVER to both hosts, with the same host-resolution rule as the cancel
    // operation.
    @MBeanOperation(description = "Logs MGR Clear request.", impactType = ImpactType.ACTION)
    public String domainMgrCompleteByFailover(
            @MBeanParameter(name = "domainId", description = "domain ID")
            Long domainId,
            String primaryHost,
            String primaryDC,
            String backupHost,
            String backupDC
            ) {
        try {
            domainMgrOperation(MgrRequestType.COMPLETE_BY_FAILOVER, domainId, null, null,
                    primaryHost, primaryDC, backupHost, backupDC);
        } catch (Exception e) {
            return ExceptionUtils.ex2str(e);
        }
        return "Operation completed successfully";
    }

    // CLEAR only writes a CLEARED event to local storage. It sends no messages and does no host
    // lookup.
    @MBeanOperation(description = "Logs MGR Clear request.", impactType = ImpactType.ACTION)
    public String domainMgrClear(@MBeanParameter(name = "domainId", description = "domain ID") Long domainId) {
        try {
            domainMgrOperation(MgrRequestType.CLEAR, domainId, null, null,
                    null, null, null, null);
        } catch (Exception e) {
            return ExceptionUtils.ex2str(e);
        }
        return "Operation completed successfully";
    }


    @Override
    @MBeanOperation(description = "Performs HA Operation on Domain", impactType = ImpactType.ACTION)
    public String performDomainHaOperation(
            @MBeanParameter(name = "domainId", description = "Domain ID")
            Long domainId,
            @MBeanParameter(name = "operationType", description = "Type of the operation: DOMAIN_SWITCHOVER_TO_BACKUP or DOMAIN_SWITCHOVER_TO_PRIMARY")
            OperationType operationType,
            @MBeanParameter(name = "timeoutSec", description = "Operation timeout in seconds. Could be null to use default")
            Long timeoutSec) {
        // The GUID is logged here and sent as the request id, so log lines and the stored
        // operation can be matched.
        String guid = GUIDGenerator.newGUID();
        log.info("performDomainHaOperation(): domainId = " + domainId +
                "; operationType = " + operationType + "; timeoutSec = " + timeoutSec + "; operationId = " + guid);
        return HaUtils.errs2str( createProcessDomainHaOperation(
                new HashSet<Long>() {{ add(domainId); }},
                        operationType, ReasonOperand.SAT, timeoutSec, guid
                ));
    }

    // Comma-separated form for clients that send only strings. The IDs are not trimmed, so "5, 7"
    // throws NumberFormatException on " 7". timeoutSec must also be numeric, because
    // Long.valueOf(null) throws. The reply is the error map's toString, for example "{9=does not
    // exist}", and "{}" when every domain was accepted.
    @Override
    @MBeanOperation(description = "Performs HA Operation on Domains", impactType = ImpactType.ACTION)
    public String performDomainHaOperationTAG(
            @MBeanParameter(name = "domains", description = "List of coma separated domain IDs")
            String domains,
            @MBeanParameter(name = "operationType", description = "Type of the operation: DOMAIN_SWITCHOVER_TO_BACKUP or DOMAIN_SWITCHOVER_TO_PRIMARY")
            String operationType,
            @MBeanParameter(name = "timeoutSec", description = "Operation timeout in seconds.")
            String timeoutSec) {
        Set<Long> domainsSet = new HashSet<>();
        Arrays.asList(domains.split(",")).forEach(domain -> domainsSet.add(Long.valueOf(domain)));
        return performDomainHaOperation(domainsSet, OperationType.valueOf(operationType), Long.valueOf(timeoutSec)).toString();
    }

    // Array form of the same operation. The set drops repeated IDs, so the array 5, 5 produces one
    // domain.
    @Override
    @MBeanOperation(description = "Performs HA Operation on Domains", impactType = ImpactType.ACTION)
    public String performDomainHaOperationTAGA(
            @MBeanParameter(name = "domains", description = "List of coma separated domain IDs")
            long[] domains,
            @MBeanParameter(name = "operationType", description = "Type of the operation: DOMAIN_SWITCHOVER_TO_BACKUP or DOMAIN_SWITCHOVER_TO_PRIMARY")
            String operationType,
            @MBeanParameter(name = "timeoutSec", description = "Operation timeout in seconds.")
            String timeoutSec) {
        Set<Long> domainsSet = new HashSet<>();
        for (long domain : domains)
        {
            domainsSet.add(domain);
        }
        return performDomainHaOperation(domainsSet, OperationType.valueOf(operationType), Long.valueOf(timeoutSec)).toString();
    }

    // Typed form used by the string and array variants. It always tags the operation with the SAT
    // reason and a new request id.
    @Override
    @MBeanOperation(description = "Performs HA Operation on Domains", impactType = ImpactType.ACTION)
    public Map<Long,String> performDomainHaOperation(
            @MBeanParameter(name = "domains", description = "List of domain IDs")
            Set<Long> domains,
            @MBeanParameter(name = "operationType", description = "Type of the operation: DOMAIN_SWITCHOVER_TO_BACKUP or DOMAIN_SWITCHOVER_TO_PRIMARY")
            OperationType operationType,
            @MBeanParameter(name = "timeoutSec", description = "Operation timeout in seconds. Could be null to use default")
            Long timeoutSec) {
        String guid = GUIDGenerator.newGUID();
        return createProcessDomainHaOperation(domains, operationType, ReasonOperand.SAT, timeoutSec, guid);
    }

    // Recognizes the exact success text returned by createProcessHaOperation. Any other string,
    // including null, counts as not completed.
    public static boolean isOperationCompleted(String error) {
        return "Operation completed successfully".equals(error);
    }

    // Builds one operation for all eligible domains and returns a map holding only the rejected
    // domains with their reasons. An empty map means every domain was accepted and queued. A wrong
    // type or a negative timeout throws IllegalArgumentException. A timeout of zero is allowed.
    @Override
    public Map<Long, String> createProcessDomainHaOperation(
            Set<Long>                domains,
            OperationType            haOperationType,
            ReasonOperand            reason,
            Long                     timeoutSec,
            String                   requestId) {
        log.debug("createProcessDomainHaOperation(): domains = " + domains +
                "; haOperationType = " + haOperationType + "; reason = " + reason + "; timeoutSec = " + timeoutSec);
        Map<Long, String> errors = new HashMap<Long, String>();
        if( !OperationType.isDomainOperation(haOperationType)) {
            throw new IllegalArgumentException("Expected domain operation, got " + haOperationType);
        }
        if( timeoutSec != null && timeoutSec < 0) {
            throw new IllegalArgumentException("timeoutSec is negative number");
        }
        HAOperationWriteValue oper = new HAOperationWriteValue();
        oper.setType(haOperationType);
        // add reason
        HaUtils.addReasonOperand(oper, reason);
        // add timeout if it is set
        if( timeoutSec != null)
            HaUtils.addTimeoutOperand(oper, timeoutSec);
        // add requestId if it is set
        if( requestId != null)
            HaUtils.addGracefulSheduleRequestIdOperand(oper, requestId);
        // add domains
        for( Long domainId : domains) {
            boolean isDomainBdcEnabled = false;
            try {
                DomainLocal d = m_context.domainHome.findById(domainId);
                // A new HAStatus bean is created for each domain to test whether it is
                // BDC-enabled.
                isDomainBdcEnabled = LocalHomes.getHAStatusHome().create().isDomainBdcEnabled(d);
                if(isDomainBdcEnabled) {
                    // BDC-enabled PCO domains are still excluded and are reported with their own
                    // reason.
                    if(!d.isPCODomain()) {
                        oper.addSwitchedDomain(d.getDomainKeyValue());
                    }
                    else {
                        errors.put(domainId, "PCO domain is not eligible for BDC feature.");
                    }
                }
                else {
                    errors.put(domainId, "domain is not configured for BDC feature.");
                }
            } catch (FinderException e) {
                log.error("domain with id=" + domainId + " does not exist", e);
                errors.put(domainId, "does not exist");
            } catch (CreateException e) {
                log.error("Domain id=" + domainId + "performDomainHaOperation failed: " + e.getMessage(), e);
                errors.put(domainId, e.getMessage());
            }
        }
        // domains found
        if( oper.getSwitchedDomains().length > 0 ) {
            String err = createProcessHaOperation(oper);
            if( "Operation completed successfully".equals(err)) {
                // operation successfully created
                String direction = oper.getType() == OperationType.DOMAIN_SWITCHOVER_TO_BACKUP ? "backup" : "primary";
                for(DomainKeyValue dkv : oper.getSwitchedDomains()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Failover to ").append(direction).append(" is started for ")
                        .append(dkv.getName()).append(" (id=").append(dkv.getId())
                        .append("). Failover replication timer timout is ").append(timeoutSec).append(" sec");
                    // Failures of the audit log are caught as Throwable and only warned about, so
                    // the returned map never depends on them.
                    try {
                        HaDbLogger.logOperation(ModuleAction.DOMAIN_SWITCHOVER, sb.toString(), dkv.getName(), ResultStatus.SUCCESS);
                    }
                    catch(Throwable e) {
                        log.warn("HA log operation failed (DOMAIN_SWITCHOVER [domain ID: " + dkv.getId() + "] - SUCCESS)", e);
                    }
                }
            } else {
                // When creation fails, every accepted domain is given the same error string, so
                // the caller sees the failure per domain.
                for(DomainKeyValue dkv : oper.getSwitchedDomains()) {
                    errors.put(dkv.getId(), err);
                    try {
                        HaDbLogger.logOperation(ModuleAction.DOMAIN_SWITCHOVER, err, dkv.getName(), ResultStatus.FAILURE);
                    }
                    catch(Throwable e) {
                        log.warn("HA log operation failed (DOMAIN_SWITCHOVER [domain ID: " + dkv.getId() + "] - FAILURE)", e);
                    }
                }
            }
        }
        return errors;
    }

    // Stores the operation and queues its processing. It returns the success text as soon as the
    // task is submitted, so success does not mean the operation has run. A storage failure is
    // logged and returned as "performHaOperation failed: ..." instead of being thrown.
    private String createProcessHaOperation(HAOperationWriteValue oper) {
        if( log.isDebugEnabled()) {
            log.debug("Creating HA operation " +
                    ToStringBuilder.reflectionToString(oper));
        }
        HAOperationReadValue operVal;
        try {
            operVal = LocalHomes.getHAOperationHome(true).newHAOperationByWriteValue(oper);
        }
        catch (Exception e) {
            String err = "performHaOperation failed: " + e ;
            log.error(err, e);
            return err;
        }

        log.debug("Created HA operation id=" + operVal.getId());
        // Processing is asynchronous so the JMX caller is not blocked. Inside the task the order
        // is fixed: the database watcher first, then the broadcast to every data center and host,
        // then local handling in haOperation.
        m_context.getExecutor().submit(new LoggingRunnable(log) {
            @Override
            public void runLogged() throws Exception {
                // The error message and thread name carry the operation id, so a failure inside
                // the task can be traced to its operation.
                setErrorLogMessage("Error processing HA operation " + operVal.getId());
                setThreadName("Processing op=" + operVal.getId());
                // Send notification about operation to all hosts.
                m_databaseWatcher.operationNotificationReceived(operVal);
                HaOperationNtfMsg msg = new HaOperationNtfMsg(operVal, m_context.thisHostId, m_context.thisDataCenterId);
                HaUtils.sendDCComMessage(log, DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL, msg, m_context.getExecutor());
                haOperation(operVal);
            }
        });
        return "Operation completed successfully";
    }

    /**
     * Returns list of IDs of domains that have active instances on this host.
     *
     * @return List of domain IDs.
     */
    public Collection<Long> getDeployedDomainsOnThisHost() {
        Collection<? extends CsiAssignment> assignments =
                m_context.getCsiManager().getComponentAssignments("five9.inf:service=DomainHost");
        ArrayList<Long> domains = new ArrayList<Long>(assignments.size());
        for (CsiAssignment assignment: assignments) {
            // Only CSI assignments in the ACTIVE HA state count. Standby assignments on this host
            // are left out, and the domain id is parsed from the CSI name.
            if (HaState.ACTIVE.equals(assignment.getHaState()))
                domains.add(HaUtils.getDomainIdFromCsiName(assignment.getCsiName()));
        }
        return domains;
    }

    // Package-level accessors that read live from m_context, so they return current components,
    // and they throw while m_context is null.
    HaRequestDispatcher getRequestDispatcher() {
        return m_context.getRequestDispatcher();
    }

    HaCsiManager getCsiManager() {
        return m_context.getCsiManager();
    }

    HaComponentRegistry getHaComponentRegistry() {
        return m_context.getComponentRegistry();
    }

    // Typed form of getMgrLastOperationEvents that returns the event objects instead of text.
    @MBeanOperation(description = "Retrieves last MGR operation events for domains specified", impactType = ImpactType.INFO)
    @Override
    public Collection<MgrStateEvent> getLastOperationEvents(
            @MBeanParameter(name = "domainIds", description = "Collection of domain IDs") Collection<Long> domainIds)
            throws Exception {
        return m_context.getMgrStateStorage().getLastOperationEvents(domainIds);
    }

    public MgrStateStorage getMgrStateStorage() {
        return m_context.getMgrStateStorage();
    }

    // Typed form of getCurrentMgrStateForDomains that returns the state map without formatting it.
    @MBeanOperation(description = "Retrieves MGR states for domains specified", impactType = ImpactType.INFO)
    @Override
    public Map<Long, MgrStateInfo> getCurrentStateForDomains(
            @MBeanParameter(name = "domainIds", description = "Collection of domain IDs") Collection<Long> domainIds)
            throws Exception {
        return m_context.getMgrStateProvider().getCurrentStateForDomains(domainIds);
    }

    public MgrStateProvider getMgrStateProvider() {
        return m_context.getMgrStateProvider();
    }

    @MBeanOperation(description = "Shows the current replication position of specified domain", impactType = ImpactType.INFO)
    public String showDbReplicatoinPos(
            @MBeanParameter(name = "domainId", description = "Domain ID") long domainId) {
        try {
            // Only HaConfigException is turned into text. Other exceptions from the position
            // lookup propagate to the JMX caller.
            DbReplicationPos position = DbReplicationPos.getCurrent(domainId);
            return position.toString();
        } catch (HaConfigException e) {
            return "Couldn't obtain current replication position due to exception " + e.getMessage();
        }
    }

    // Prints every backup-group key and then the groups this host belongs to, with their
    // configuration. A FinderException in either section prints "None" for that section only.
    @MBeanOperation(description = "Lists all backup groups and their configuration", impactType = ImpactType.INFO)
    public String showBackupGroups() throws NamingException {
        StringBuilder res = new StringBuilder();
        Collection<?> bgs;
        // The joinable transaction is committed after both reads. The finally block always ends
        // it, even when a NamingException escapes.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            res.append("All backup groups :\n");
            try {
                bgs = LocalHomes.getBackupGroupHome().findAll();
                for(BackupGroupLocal bg : (Collection<BackupGroupLocal>) (Collection) CollectionDecorator.genericsCast(bgs)) {
                    res.append(bg.getPrimaryKey()).append("\n");
                }
            } catch (FinderException e) {
                res.append("None\n");
            }
            res.append("\nBackup groups this host participates in :\n");
            try {
                // The host is looked up by EJBUtils with the argument false, and group membership
                // is matched against that host.
                bgs = LocalHomes.getBackupGroupHome().findByHost(EJBUtils.getThisHost(false));
                for(BackupGroupLocal bg : (Collection<BackupGroupLocal>) (Collection) CollectionDecorator.genericsCast(bgs)) {
                    res.append(bg.getPrimaryKey()).append("\n").append("\t")
                        .append(bg.getConfig()).append("\n");
                }
            } catch (FinderException e) {
                res.append("None\n");
            }
            tx.commit();
        }
        finally {
            tx.end();
        }
        return res.toString();
    }

    @MBeanOperation(description = "Displays backup group configuration", impactType = ImpactType.INFO)
    public String showBackupGroupConfig(
            @MBeanParameter(name = "bgPK", description = "BackupGroup PK (DB sever ID)") String bgPK) {
        StringBuilder res = new StringBuilder();
        // Read-only lookup: the transaction is always rolled back in finally, even after a
        // successful return, so nothing is persisted.
        TransactionUtils.begin();
        try {
            res.append(LocalHomes.getBackupGroupHome().findByPrimaryKey(new BackupGroupBeanPK(bgPK)).getConfig());
            return res.toString();
        }
        catch( Throwable e) {
            res.append("Problem reading backup group ").append(bgPK).append("\n");
            res.append(ExceptionUtils.ex2str(e)).append("\n");
        }
        finally {
            TransactionUtils.rollback();
        }
        return res.toString();
    }

    // Runs in two phases: the keys are collected in one transaction, then each group's
    // configuration is read in its own transaction. A group that fails to load adds an error
    // entry, and the remaining groups are still printed.
    @MBeanOperation(description = "Displays all backup groups configuration", impactType = ImpactType.INFO)
    public String showAllBackupGroupsConfig() {
        StringBuilder res = new StringBuilder();
        // get list of backup group primary keys
        ArrayList<BackupGroupBeanPK> bgList = new ArrayList<>(1024);
        TransactionUtils.begin();
        try {
            for(Object o : LocalHomes.getBackupGroupHome().findAll()) {
                bgList.add(((BackupGroupLocal)o).getPrimaryKey());
            }
        }
        catch( Throwable e) {
            res.append("Problem reading list of backup groups\n");
            res.append(ExceptionUtils.ex2str(e)).append("\n");
            // If the key list itself cannot be read, the method returns early with just that
            // error. The finally block still rolls back the transaction.
            return res.toString();
        }
        finally {
            TransactionUtils.rollback();
        }

        for( BackupGroupBeanPK bg : bgList) {
            TransactionUtils.begin();
            try {
                res.append(bg).append("\t")
                .append(LocalHomes.getBackupGroupHome().findByPrimaryKey(bg).getConfig())
                .append("\n");
            }
            catch( Throwable e) {
                res.append("Problem reading configuration of backup group " + bg).append("\n");
                res.append(ExceptionUtils.ex2str(e)).append("\n");
            }
            finally {
                // Each per-group transaction is rolled back after its read, so the loop never
                // leaves a transaction open.
                TransactionUtils.rollback();
            }
        }
        return res.toString();
    }

    @MBeanOperation(description = "Shows Main-to-Main DB replication delay to this data center.", impactType = ImpactType.INFO)
    public String showMainDbReplicationDelayToCurrentDataCenter() {
        try {
            // Delay of main-to-main replication into this data center, as text. A stopped
            // replication and any other failure each produce their own message and are logged at
            // debug only.
            return String.valueOf(
                    ReplicationUtils.getMainToMainRepWaitress().getReplicationDelay());
        } catch (ReplicationStoppedException e) {
            log.debug("showMainDbReplicationDelay", e);
            return "Replication is stopped";
        } catch (Exception e) {
            log.debug("Failed to show MainDb replication delay to current data center", e);
            return "Failed to show MainDb replication delay to current data center: " + e.getMessage();
        }
    }

    @MBeanOperation(description = "Shows Customer-to-Customer DB replication delay to this data center.", impactType = ImpactType.INFO)
    public String showCustomerToCustomerDbReplicationDelayToCurrentDataCenter(
            @MBeanParameter(name = "domainId", description = "Domain ID") long domainId) {
        try {
            // The replication waiter is found through the data source of the domain's partition,
            // so the delay is specific to that customer database.
            DomainLocal domain = LocalHomes.getDomainHome(false).findById(domainId);
            DSInfo dsInfo = domain.getPartition().getDSInfo();

            return String.valueOf(
                    ReplicationUtils.getCustToCustRepWaitress(dsInfo).getReplicationDelay());
        } catch (ReplicationStoppedException e) {
            log.debug("showCustomerDbReplicationDelay for domain " + domainId, e);
            return "Replication is stopped for domain " + domainId;
        } catch (Exception e) {
            log.debug("Failed to show customer DB replication delay for domain " + domainId, e);
            return "Failed to show customer DB replication delay for domain " + domainId + " : " + e.getMessage();
        }
    }

    @MBeanOperation(description = "Waits for database replication position.", impactType = ImpactType.ACTION)
    public String waitForDbReplicationPos(
            @MBeanParameter(name = "dataCenterId", description = "Data center ID")
            long dataCenterId,
            @MBeanParameter(name = "domainId", description = "Domain ID")
            long domainId,
            @MBeanParameter(name = "fileMain", description = "Main database log file name")
            String fileMain,
            @MBeanParameter(name = "positionMain", description = "Main database log file position")
            long positionMain,
            @MBeanParameter(name = "fileCustomer", description = "Customer database log file name")
            String fileCustomer,
            @MBeanParameter(name = "positionCustomer", description = "Customer database log file position")
            long positionCustomer,
            @MBeanParameter(name = "timeoutSeconds", description = "Timeout for this operation in seconds")
            int timeoutSeconds) {
        // Target position combining the main and customer binary log file names and offsets for
        // one domain in one data center.
        DbReplicationPos position = new DbReplicationPos(
                dataCenterId, domainId,
                fileMain, positionMain, fileCustomer, positionCustomer);
        final StringBuilder stringBuilder = new StringBuilder();
        // The two callback methods are synchronized on the callback object. That lets them call
        // notify() while holding the monitor, which Object.notify requires, and lets them wake the
        // caller waiting below.
        DbReplicationWaitCallback callback = new DbReplicationWaitCallback() {

            @Override
            public synchronized void dbReplicationPositionMet(DbReplicationPos position) {
                stringBuilder.append("Met position ").append(position.toString());
                try {
                    notify();
                }
                catch (Exception e) {
                    stringBuilder.append("Got exception : " + e.getMessage());
                }
            }

            @Override
            public synchronized void dbReplicationPositionWaitTimeout(DbReplicationPos position, long timeoutMs) {
                stringBuilder.append("Couldn't meet position ").append(position.toString())
                .append(" within ").append(timeoutMs).append(" milliseconds.");
                try {
                    notify();
                }
                catch (Exception e) {
                    stringBuilder.append("Got exception : " + e.getMessage());
                }
            }
        };

        // The waiter is given the same timeout, so either callback may end the wait below by
        // writing its result first.
        m_context.getDbReplicationWaiter().waitForPosition(callback, position, timeoutSeconds);

        synchronized (callback) {
            try {
                // The wait lasts at most timeoutSeconds * 1000 ms, for example 30,000 ms for 30.
                // The product is int arithmetic, so values above 2,147,483 wrap to a negative
                // number, which makes wait throw; that exception is appended to the text.
                callback.wait(timeoutSeconds * 1000);
            }
            catch (Exception e) {
                stringBuilder.append("Got exception : " + e.getMessage());
            }
        }
        // If neither callback has written when the wait ends, the returned text is empty.
        return stringBuilder.toString();
    }

    // Re-reads the whole configuration on the executor and returns before the sync finishes. It is
    // skipped, with a log line, while the maintenance processor prohibits syncing.
    @MBeanOperation(description = "Updates configuration from DB and applies changes.", impactType = ImpactType.ACTION)
    public void syncConfigurationWithDB() {
        log.debug("syncConfigurationWithDB");
        if( !m_context.getMaintenanceProcessor().isSyncProhibited()) {
            m_context.getExecutor().submit(new LoggingRunnable(log) {
                public void runLogged() throws Exception {
                    // The thread name carries a request number from the context so that concurrent
                    // sync tasks can be told apart in logs.
                    setThreadName(m_context.getNextReqNumber() + ": syncConfigurationWithDB on MgrSiManager");
                    m_context.getMgrSiManager().syncConfigurationWithDB();
                }
            });
        } else {
            log.info("Ignored syncConfigurationWithDB because maintenance is in progress.");
        }
    }

    // Syncs one domain the same way, but asynchronously. It also updates file replication for the
    // domain right away on the calling thread, which may happen before the queued sync has run.
    @MBeanOperation(description = "Updates single domain configuration from DB and applies changes.", impactType = ImpactType.ACTION)
    public void syncDomainWithDB(
            @MBeanParameter(name = "domainId", description = "Domain ID")
            final Long domainId) {
        log.debug("syncDomainWithDB domainId=" + domainId);
        if( !m_context.getMaintenanceProcessor().isSyncProhibited()) {
            m_context.getExecutor().submit(new LoggingRunnable(log) {
                @Override
                public void runLogged() throws Exception {
                    setThreadName(m_context.getNextReqNumber() + ": syncDomainWithDB on MgrSiManager domainId=" + domainId);
                    setErrorLogMessage("syncDomainWithDB of domain " + domainId);
                    m_context.getMgrSiManager().syncDomainWithDB(domainId);
                }
            });
            try {
                // the file replication service may be absent on this host.
                ServiceUtil.getFileReplicationService().updateReplicationsForDomain(domainId);
            } catch (RuntimeException e) {
                // Any RuntimeException from the file replication update is logged at debug level
                // only, so the domain sync stays queued.
                log.debug("FileReplicationService was not updated on this host.", e);
            }
        } else {
            log.info("Ignored syncConfigurationWithDB because maintenance is in progress.");
        }
    }

    @MBeanOperation(description = "Updates domains configuration from DB and applies changes.", impactType = ImpactType.ACTION)
    public void syncDomainsWithDB(
            @MBeanParameter(name = "domains", description = "List of coma separated domain IDs")
            String domains) {
        log.debug("syncDomainsWithDB domains=" + domains);
        Set<Long> domainsSet = new HashSet<>();
        // The IDs are split on commas without trimming. Every ID is parsed before
        // ConfigUpdateUtils is called with the source label "JMX".
        Arrays.asList(domains.split(",")).forEach(domain -> domainsSet.add(Long.valueOf(domain)));
        ConfigUpdateUtils.syncDomainsConfig("JMX", domainsSet);
    }

    @MBeanAttribute(description = "This host DB ID")
    public Long getThisHostId() {
        try {
            // The NullPointerException is caught so that the attribute reads as null when
            // m_context or its host is not set, such as before start-up or after shutdown.
            return m_context.thisHost.getId();
        }
        catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void siSwitchoverStateChanged(SiAssignment si, SwitchoverState newState, long timestamp) {
        // Publishes the SI's switchover state change as a JMX notification carrying the SU and SI
        // names, the new state and the timestamp. sendNotification comes from the support base
        // class.
        SiSwitchoverStateChangeNotification n = new SiSwitchoverStateChangeNotification(
                this, si.getServiceUnitName(), si.getServiceInstanceName(), newState, timestamp);
        // The trace check avoids building the notification text when trace logging is off.
        if( log.isTraceEnabled()) {
            log.trace("Sending notification " + n + n.getNotificationData());
        }
        sendNotification(n);
    }

    @Override
    public void haOperation(HAOperationReadValue operation) {
        try {
            // Exceptions from the MGR SI manager are logged and not rethrown, so the processing
            // task queued by createProcessHaOperation always ends normally.
            m_context.getMgrSiManager().haOperation(operation);
        } catch (Exception e) {
            log.error("MgrSiManager failed to process HA operation " + operation.getId(), e);
        }
    }

    @PostConstruct
    void initializeService() throws Exception {
        try {
            // The timeouts are read before the context is built, and each falls back to its
            // default.
            threadFactory = beanContext.getThreadFactory();
            jmxInvocationTimeout = beanContext.getJmxTimeout(DEFAULT_JMX_TITEOUT);
            domainDeploymentTimeout = beanContext.getDomainDeploymentTimeout(DEFAULT_DOMAIN_DEPLOYMENT_TIMEOUT);

            m_context = beanContext.createHaContex(this, threadFactory, haDeployer, dccomProvider);
            // The watcher must exist and be initialized before the receiver is created, because
            // the receiver is given the watcher.
            m_databaseWatcher = beanContext.createHaDatabaseWatcher(m_context, this, dccomProvider);
            m_databaseWatcher.initialize();
            m_dcNtfReceiver = beanContext.createDcNtfReceiver(m_context, m_databaseWatcher, this, m_context.getMgrSiManager(), dccomViewProvider);

            // The receiver is registered only after it has been fully built, so inbound
            // data-center messages never reach a half-built receiver.
            dccomProvider.addListener(m_dcNtfReceiver);
            // Domain deployment is managed only on hosts with the WEB_SAT role, and it gets its
            // own DCCom listener.
            if(m_context.getThisHostRoles().contains(HostRole.WEB_SAT)) {
                domainDeployManager = beanContext.createDomainDeployManager(this, threadFactory);
                dccomProvider.addListener(domainDeployManager);
            }
        } catch (Exception e) {
            log.error("Failed to start HAManager service", e);
            throw e;
        } catch (Error e) {
            log.error("Failed to start HAManager service", e);
            throw e;
        }
    }

    /**
     * Returns the database watcher.
     */
    public HaDatabaseWatcher getDatabaseWatcher() {
        return m_databaseWatcher;
    }

    // CDI observer with Reception.IF_EXISTS: it is notified only when an instance of this bean
    // already exists. It reacts only to the start of the service named MaintenanceSwitchover.
    private  void onServiceStarted(@Observes(notifyObserver = Reception.IF_EXISTS) VccServiceEvents.OnStart event) {
        if (event.getServiceName().equals("MaintenanceSwitchover")) {
            m_context.getMaintenanceProcessor().onMaintenanceSwitchoverServiceStarted();
        }
    }

    @PreDestroy
    private void destroyService() {
        // The MGR controller is shut down first and without a guard, so an exception here skips
        // every later step.
        m_context.getMgrController().shutdown();

        // The DCCom listeners are detached before the components they feed are stopped, so no new
        // inbound messages arrive during teardown.
        dccomProvider.removeListener(m_dcNtfReceiver);
        if(domainDeployManager != null) {
            dccomProvider.removeListener(domainDeployManager);
            domainDeployManager.destroy();
        }
        m_dcNtfReceiver = null;

        // stopDatabaseWatcher rethrows a RuntimeException or Error, which would skip the remaining
        // steps. It always clears the field.
        stopDatabaseWatcher();

        // From here each component is stopped inside its own try, so one failure is logged and the
        // next stop still runs.
        try {
            m_context.getRequestDispatcher().stop();
        }
        catch (Throwable e) {
            log.error("Error stopping HAManager service", e);
        }

        try {
            m_context.getDbReplicationWaiter().stop();
        }
        catch (Throwable e) {
            log.error("Error stopping HAManager service", e);
        }

        try {
            // shutdownNow discards queued tasks and interrupts running ones, such as a pending HA
            // operation task.
            m_context.getExecutor().shutdownNow();
        }
        catch (Throwable e) {
            log.error("Error stopping HAManager service", e);
        }

        try {
            m_context.getSiManager().stop();
        }
        catch (Throwable e) {
            log.debug("DCComService issue at HAManager service stop", e);
        }

        try {
            m_context.getMgrStateStorage().stop();
        }
        catch (Throwable e) {
            log.debug("Error stopping SwitchoverStateStorage service", e);
        }

        try {
            // Only a RuntimeException is caught around the freedom handler.
            m_context.getFreedomHandler().stop();
        }
        catch (RuntimeException e) {
            log.debug("Error stopping FreedomHandler", e);
        }

        // The SAT notifier is shut down without a guard.
        m_context.getSatNotifier().shutdown();

        // Stops each coordinator under the same map lock that registerVccCoordinator uses.
        synchronized (dbCoordinators) {
            dbCoordinators.forEach((type, c) -> c.stop());
        }

        // Cleared last because every step above still reads it. Operations called after this throw
        // NullPointerException.
        m_context = null;
    }

    // Suspends monitoring. A RuntimeException or Error is logged and rethrown, while a checked
    // exception is only logged. The finally block clears the field in every case.
    private void stopDatabaseWatcher() {
        try {
            m_databaseWatcher.suspendMonitoring();
        }
        catch (RuntimeException e) {
            log.error("Error stopping database watcher", e);
            throw  e;
        }
        catch (Exception e) {
            log.error("Error stopping database watcher", e);
        }
        catch (Error e) {
            log.error("Error stopping database watcher", e);
            throw e;
        }
        finally {
            m_databaseWatcher = null;
        }
    }

    // Adds the tables needed to reproduce HA state to the dbunit dump. Several tables use a SELECT
    // that keeps only some columns, or only rows joined to accounts. A name ambiguity is turned
    // into an unchecked exception.
    @Override
    protected void addAppDbDumpTables(QueryDataSet appDataSet) {
        try {
            appDataSet.addTable("data_center");
            appDataSet.addTable("provider", "SELECT id, name, host, data_center_fk, comments FROM provider");
            appDataSet.addTable("db_server");
            appDataSet.addTable("primary_db_server");
            appDataSet.addTable("data_source");
            appDataSet.addTable("host");
            appDataSet.addTable("ftp");
            appDataSet.addTable("domain_host", "SELECT id, name, flags, host_fk, comments FROM domain_host");
            appDataSet.addTable("host_host_roles");
            appDataSet.addTable("domain_host_sum_host_ranks");
            appDataSet.addTable("domain_host_media_host_ranks");
            // Only dial plans reached through an account's profile are exported, not the whole
            // table.
            appDataSet.addTable("dial_plan", "SELECT dp.id, dp.name, dp.provider_fk FROM dial_plan AS dp INNER JOIN account_profile AS ap ON ap.dial_plan_fk = dp.id INNER JOIN account ON account.account_profile_fk = ap.id;");
            appDataSet.addTable("account_profile", "SELECT ap.id, ap.name, ap.dial_plan_fk, ap.bkp_dial_plan_fk FROM account_profile AS ap INNER JOIN account on account.account_profile_fk = ap.id");
            appDataSet.addTable("account", "SELECT id, account_profile_fk FROM account");
            // The tenant rows are joined to the host row whose name comes from a JVM system
            // property, together with that host's provider.
            appDataSet.addTable("tenant", "SELECT p.id, p.name, p.account_fk, p.flags, p.ds_name, "
                    + " p.db_name, p.alternative_ds_dc_fk, "
                    + " p.alternative_ds_name, "
                    + " p.comments FROM tenant as p"
                    + " INNER JOIN host as h on h.name = '" + System.getProperty("five9.domainhost") + "'"
                    + " INNER JOIN provider as pr on pr.id = h.provider_fk"
            );
            appDataSet.addTable("domain", "SELECT id, name, flags, domain_host_fk, bkp_domain_host_fk, ftp_master_fk, ftp_backup_fk FROM domain");
            appDataSet.addTable("partition_domains");
            appDataSet.addTable("ha_operations");
            appDataSet.addTable("ha_operation_backup_groups");
            appDataSet.addTable("ha_operation_domains");
        } catch (AmbiguousTableNameException e) {
            throw new RuntimeException(e);
        }
    }

    public SwitchoverManager getSwitchoverManager(Long domainId) {
        // Returns the MGR controller's switchover wrapper for the domain, which combines the MGR
        // and maintenance switchover managers.
        return m_context.getMgrController().getSwitchoverWrapper(domainId);
    }

    // Reports which host should hold the domain after a forced move to primary. It returns null
    // when the domain is not active here or no manager has started. Any exception is logged and
    // also gives null.
    @Override
    @MBeanOperation(description = "Used to identify proper host for domain in case of \"force to primary\".", impactType = ImpactType.INFO)
    public String forcedToPrimiaryHost(@MBeanParameter(name = "domainId", description = "Domain ID") Long domainId) {
        try {
            String thisHost = EJBUtils.getThisDomainHost(false).getHostName();
            if (!getDeployedDomainsOnThisHost().contains(domainId)) {
                return null;
            }
            // The domain's MGR switchover manager is checked before the maintenance manager. The
            // first one that has started decides the answer, and null entries are skipped.
            for (SwitchoverManager mgr : new SwitchoverManager[] { m_context.getMgrController().getMgrSwitchoverManagerIfExists(domainId).orElse(null),
                    MaintenanceUtils.getMaintenanceManager()}) {
                if (mgr != null && mgr.getStateInfo().isStarted()) {
                    // A started manager in the primary role names this host. Otherwise it names
                    // the peer recorded in its context.
                    return mgr.getStateInfo().isPrimary() ? thisHost : mgr.getCtx().getPeer();
                }
            }
            return null;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    public FreedomHandler getFreedomHandler() {
        return m_context.getFreedomHandler();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // for direct jmx invocation only!!!
    @Override
    @MBeanOperation(impactType = ImpactType.ACTION)
    public void receive(Serializable message) {
        // Passes null for the sender's data center and host, so the receiver has to handle
        // messages with no origin.
        log.debug("JMX duplicated notification about " + message);
        m_dcNtfReceiver.receive(null, null, message);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    public SatNotifier getSatNotifier() {
        return m_context.getSatNotifier();
    }

    @Override
    @MBeanOperation(description = "MGR test init.", impactType = ImpactType.INFO)
    public String mgrCmd(
            @MBeanParameter(name = "cmd", description = "MGR command") String cmd,
            @MBeanParameter(name = "domainId", description = "domain ID") Long domainId,
            @MBeanParameter(name = "peerHost", description = "remote host") String peerHost,
            @MBeanParameter(name = "sec", description = "MM sec") int sec,
            @MBeanParameter(name = "min", description = "MM min") int min
            ) {
        // Any Throwable is returned to the caller as its message plus the stack trace, instead of
        // failing the JMX call.
        try {
            log.debug("MGRTEST: start cmd=" + cmd + "domaiId=" + domainId);
            return m_context.getMgrController().mgrCmd(cmd, domainId, peerHost, sec, min);
        } catch (Throwable t) {
            log.error("MGRTEST " + t.getMessage(), t);
            return t.getMessage() + "\n" + Arrays.toString(t.getStackTrace());
        }
    }

    // Delegates to the local migration manager, which returns the rejected domains with their
    // causes.
    @Override
    @MBeanOperation(description = "Start local domain migration", impactType = ImpactType.INFO)
    public Map<Long, DomainMigrationRejectCause> startLocalDomainMigration(
            @MBeanParameter(name="domainIds", description="coma separated domain ids") Collection<Long> domainIds,
            @MBeanParameter(name="primTargetDhId", description="primary target domain host id") Long primTargetDhId,
            @MBeanParameter(name="backTargetDhId", description="backup target domain host id or null") Long backTargetDhId,
            @MBeanParameter(name="targetFarmId", description="target far id or null if no farm or farm not changed") Long targetFarmId,
            @MBeanParameter(name="targetPdcNvoipFarmId", description="target PDC NVOIP far id or null if no farm or farm not changed") Long targetPdcNvoipFarmId,
            @MBeanParameter(name="targetBdcNvoipFarmId", description="target BDC NVOIP far id or null if no farm or farm not changed") Long targetBdcNvoipFarmId,
            @MBeanParameter(name="nasMigrationTimeoutMins", description="nas migration timeout in minutes") int nasMigrationTimeoutMins,
            @MBeanParameter(name="anoncementTimeSec", description="anouncement time in seconds") int anoncementTimeSec,
            @MBeanParameter(name="maxSwitchoverTimeMins", description="max switchover time in minutes") int maxSwitchoverTimeMins)
    {
        return m_context.getHaLmManager().startLocalDomainMigration(domainIds, primTargetDhId, backTargetDhId, targetFarmId, targetPdcNvoipFarmId, targetBdcNvoipFarmId, nasMigrationTimeoutMins, anoncementTimeSec, maxSwitchoverTimeMins);
    }

    @Override
    @MBeanOperation(description = "Start local domain migration for TAG", impactType = ImpactType.INFO)
    public Map<Long, DomainMigrationRejectCause> startLocalDomainMigrationTAG(
            @MBeanParameter(name="domainIds", description="coma separated domain ids") String domainIds,
            @MBeanParameter(name="primTargetDhId", description="primary target domain host id") String primTargetDhId,
            @MBeanParameter(name="backTargetDhId", description="backup target domain host id or null") String backTargetDhId,
            @MBeanParameter(name="targetFarmId", description="target far id or null if no farm or farm not changed") String targetFarmId,
            @MBeanParameter(name="targetPdcNvoipFarmId", description="target PDC NVOIP far id or null if no farm or farm not changed") String targetPdcNvoipFarmId,
            @MBeanParameter(name="targetBdcNvoipFarmId", description="target BDC NVOIP far id or null if no farm or farm not changed") String targetBdcNvoipFarmId,
            @MBeanParameter(name="nasMigrationTimeoutMins", description="nas migration timeout in minutes") int nasMigrationTimeoutMins,
            @MBeanParameter(name="anoncementTimeSec", description="anouncement time in seconds") int anoncementTimeSec,
            @MBeanParameter(name="maxSwitchoverTimeMins", description="max switchover time in minutes") int maxSwitchoverTimeMins)
    {
        // String form: the IDs are split on commas without trimming, and each target id goes
        // through convert, so the literal "null" means no target.
        Collection<Long> domains = new ArrayList<>();
        Arrays.asList(domainIds.split(",")).forEach(domain -> domains.add(Long.valueOf(domain)));
        return m_context.getHaLmManager().startLocalDomainMigration(domains, convert(primTargetDhId), convert(backTargetDhId), convert(targetFarmId), convert(targetPdcNvoipFarmId), convert(targetBdcNvoipFarmId), nasMigrationTimeoutMins, anoncementTimeSec, maxSwitchoverTimeMins);
    }

    // Origin-less older form: all three farm targets are passed as null, which the parameter
    // descriptions define as no farm change.
    @Override
    @Deprecated
    @MBeanOperation(description = "Start local domain migration", impactType = ImpactType.INFO)
    public Map<Long, DomainMigrationRejectCause> startLocalDomainMigration(
            @MBeanParameter(name="domainIds", description="coma separated domain ids") Collection<Long> domainIds,
            @MBeanParameter(name="primTargetDhId", description="primary target domain host id") Long primTargetDhId,
            @MBeanParameter(name="backTargetDhId", description="backup target domain host id or null") Long backTargetDhId,
            @MBeanParameter(name="nasMigrationTimeoutMins", description="nas migration timeout in minutes") int nasMigrationTimeoutMins,
            @MBeanParameter(name="anoncementTimeSec", description="anouncement time in seconds") int anoncementTimeSec,
            @MBeanParameter(name="maxSwitchoverTimeMins", description="max switchover time in minutes") int maxSwitchoverTimeMins)
    {
        return m_context.getHaLmManager().startLocalDomainMigration(domainIds, primTargetDhId, backTargetDhId, null, null, null, nasMigrationTimeoutMins, anoncementTimeSec, maxSwitchoverTimeMins);
    }

    @Override
    @Deprecated
    @MBeanOperation(description = "Start local domain migration for TAG", impactType = ImpactType.INFO)
    public Map<Long, DomainMigrationRejectCause> startLocalDomainMigrationTAG(
            @MBeanParameter(name="domainIds", description="coma separated domain ids") String domainIds,
            @MBeanParameter(name="primTargetDhId", description="primary target domain host id") String primTargetDhId,
            @MBeanParameter(name="backTargetDhId", description="backup target domain host id or null") String backTargetDhId,
            @MBeanParameter(name="nasMigrationTimeoutMins", description="nas migration timeout in minutes") int nasMigrationTimeoutMins,
            @MBeanParameter(name="anoncementTimeSec", description="anouncement time in seconds") int anoncementTimeSec,
            @MBeanParameter(name="maxSwitchoverTimeMins", description="max switchover time in minutes") int maxSwitchoverTimeMins)
    {
        // String form of the older overload, with the same parsing and null farm targets.
        Collection<Long> domains = new ArrayList<>();
        Arrays.asList(domainIds.split(",")).forEach(domain -> domains.add(Long.valueOf(domain)));
        return m_context.getHaLmManager().startLocalDomainMigration(domains, convert(primTargetDhId), convert(backTargetDhId), null, null, null, nasMigrationTimeoutMins, anoncementTimeSec, maxSwitchoverTimeMins);
    }

    // Only the exact lowercase text "null" maps to null. "12" gives 12, while an actual null
    // string or "NULL" throws NumberFormatException.
    private static Long convert(String str) {
        if ("null".equals(str)) {
            return null;
        }
        return Long.valueOf(str);
    }

    @Override
    @MBeanOperation(description = "Cancel domain migration", impactType = ImpactType.INFO)
    public Map<Long, DomainMigrationRejectCause> cancelDomainMigration(Collection<Long> domainIds) {
        // Returns the domains whose cancellation was rejected, each with its cause.
        return m_context.getHaLmManager().cancelDomainMigration(domainIds);
    }

    @Override
    @MBeanOperation(description = "Force complaete domain migration", impactType = ImpactType.INFO)
    public Map<Long, DomainMigrationRejectCause> forceCompleteDomainMigration(Collection<Long> domainIds) {
        // Returns the domains whose forced completion was rejected, each with its cause.
        return m_context.getHaLmManager().forceCompleteDomainMigration(domainIds);
    }

    @Override
    @MBeanOperation(description = "Request domain migration status", impactType = ImpactType.INFO)
    public void requestDomainMigrationStatus(Collection<Long> domainIds) {
        // Returns at once. The collected status is later pushed to the SAT hosts from the executor
        // instead of being returned.
        m_context.getExecutor().submit(new LoggingRunnable(log) {
            @Override
            public void runLogged() throws Exception {
                setErrorLogMessage("Error requestDomainMigrationStatus ");
                m_context.getSatNotifier().notifySatHosts(getDomainMigrationStatusSync(domainIds));
            }
        });
    }

    @Override
    @MBeanOperation(description = "Request domain migration status", impactType = ImpactType.INFO)
    public void requestMmMigrationStatus(Collection<Long> groupIds) {
        // Group counterpart of requestDomainMigrationStatus, also delivered to the SAT hosts
        // asynchronously.
        m_context.getExecutor().submit(new LoggingRunnable(log) {
            @Override
            public void runLogged() throws Exception {
                setErrorLogMessage("Error requestDomainMigrationStatus ");
                m_context.getSatNotifier().notifySatHosts(getMmMigrationStatusSync(groupIds));
            }
        });
    }

    @Override
    @MBeanOperation(description = "Request domain migration status", impactType = ImpactType.INFO)
    public MmGroupMigrationMsg getMmMigrationStatus(Collection<Long> groupIds) throws JSONException {
        // Synchronous form that collects group migration status on the calling thread.
        return getMmMigrationStatusSync(groupIds);
    }

    private DomainMigrationMsg getDomainMigrationStatusSync(Collection<Long> domainIds) throws JSONException {
        JSONArray states = new JSONArray();
        // The batch service is asked for states on every coordinator, with false for domain IDs.
        // The IDs are copied into a HashSet, which removes duplicates. Each state string is parsed
        // into a JSON object, and a parse failure is rethrown through wrapException.
        m_context.getServiceUtil().getBatchService().getMigrationStatesOnAllCoordinators(false, new HashSet<>(domainIds)).values().forEach(state ->
                states.put(HaLmUtils.wrapException(() -> new JSONObject(new JSONTokener(state)))));
        JSONObject obj = new JSONObject();
        // The reply has the shape {"STATES":[{...},{...}]}, with one object for each state
        // returned.
        obj.put(DomainMigrationMsg.Attributes.STATES.name(), states);

        return new DomainMigrationMsg(obj.toString());
    }

    private MmGroupMigrationMsg getMmMigrationStatusSync(Collection<Long> groupIds) throws JSONException {
        JSONArray states = new JSONArray();
        // The same collection with true for group IDs. The message is still built under the domain
        // message's STATES key.
        m_context.getServiceUtil().getBatchService().getMigrationStatesOnAllCoordinators(true, new HashSet<>(groupIds)).values().forEach(state ->
                states.put(HaLmUtils.wrapException(() -> new JSONObject(new JSONTokener(state)))));
        JSONObject obj = new JSONObject();
        obj.put(DomainMigrationMsg.Attributes.STATES.name(), states);

        return new MmGroupMigrationMsg((obj.toString()));
    }

    @Override
    @MBeanOperation(description = "Request domain migration status", impactType = ImpactType.ACTION)
    public void remoteLmEvent(Long domainId, HaLmProcessor.Event event, Object obj) {
        // Forwards a migration event received from a remote host to the local migration manager.
        m_context.getHaLmManager().onRemoteEvent(domainId, event, obj);
    }

    @Override
    @MBeanOperation(description = "Request domain migration status", impactType = ImpactType.ACTION)
    public void remoteSatLmRequest(Long domainId, HaLmProcessor.Event event, Object obj) {
        // Forwards a SAT-originated migration request to the local migration manager.
        m_context.getHaLmManager().remoteSatLmRequest(domainId, event, obj);
    }

    @MBeanOperation(description = "Request domain migration", impactType = ImpactType.ACTION)
    public void lmCancel(Long domainId) {
        // Single-domain shortcut. The map of rejection causes is discarded.
        cancelDomainMigration(Arrays.asList(domainId));
    }

    @MBeanOperation(description = "Request domain migration", impactType = ImpactType.ACTION)
    public void lmComplete(Long domainId) {
        // Single-domain shortcut for forced completion. The rejection causes are discarded.
        forceCompleteDomainMigration(Arrays.asList(domainId));
    }

    @Override
    @MBeanOperation(description = "Deploy domain", impactType = ImpactType.ACTION)
    public void deployDomain(
            @MBeanParameter(name = "Data center id")
            Long dataCenterId,
            @MBeanParameter(name = "Domain id")
            Long domainId) throws KnownException, DomainIsNotConfiguredException {
        // jsoup's Validate throws IllegalArgumentException for a null argument, before the deploy
        // manager is called. The deploy manager exists only on WEB_SAT hosts.
        Validate.notNull(dataCenterId, "Data center id can not be null");
        Validate.notNull(domainId, "Domain id can not be null");
        domainDeployManager.deploy(dataCenterId, domainId);
    }

    @Override
    @MBeanOperation(description = "Undeploy domain", impactType = ImpactType.ACTION)
    public void undeployDomain(
            @MBeanParameter(name = "(Optional) Data center id") Long dataCenterId,
            @MBeanParameter(name = "Domain id")
            Long domainId) throws KnownException, DomainIsNotConfiguredException {
        // Only the domain id is required. The data-center id is passed on even when it is null.
        Validate.notNull(domainId, "Domain id can not be null");
        domainDeployManager.undeploy(dataCenterId, domainId);
    }

    @Override
    @MBeanOperation(description = "Domain migration", impactType = ImpactType.INFO)
    public DomainMigrationData getDomainMigration(long domainId) {
        try {
            DomainLocal domain = m_context.getDomainLocalHome().findById(domainId);
            // Disabled and PCO domains report no migration.
            if ( !domain.isEnabled() || domain.isPCODomain()) {
                return null;
            }
            // The active domain host is resolved locally, and its host is then asked about the
            // migration in the private overload.
            DomainHostLocal domainHost = m_context.getHaStatusLocal().getDomainHostForDomain(domain);
            return getDomainMigration(domain, domainHost);
        } catch (FinderException e) {
            throw new HaRuntimeException("Can not get domain migration data" + domainId, e);
        }
    }

    private DomainMigrationData getDomainMigration(DomainLocal domain, DomainHostLocal domainHost) {
        // Asks the HaManager on the domain's active host, through a JMX proxy that uses
        // jmxInvocationTimeout.
        HaManagerServiceMBean remHaMgr = beanContext.getRemoteHaManagerServiceMbean(domainHost.getHost().getName(), jmxInvocationTimeout);
        try {
            MigrInfo remInfo = remHaMgr.getMigrInfo(domain.getId());
            if (remInfo == null) {
                return null;
            }
            Long peerHostId = m_context.getHostHome().findByName(remInfo.getPeerHost()).getId();
            final long fromHostId;
            final long toHostId;
            // The remote side's role sets the direction. For example, a primary active host with
            // id 10 and peer id 20 gives a migration from 10 to 20. A non-primary one gives a
            // migration from 20 to 10.
            if (remInfo.isPrimary()) {
                fromHostId = domainHost.getHost().getId();
                toHostId = peerHostId;
            } else {
                fromHostId = peerHostId;
                toHostId = domainHost.getHost().getId();
            }
            return new DomainMigrationData(fromHostId, toHostId, remInfo.getType());
        } catch (FinderException e) {
            throw new HaRuntimeException("Can not get domain migration data" + domain.getId(), e);
        } catch (DomainNotDeployedOnActiveHostException e) {
            log.trace("", e);
            return checkPotentialFailoverOperation(domain, domainHost);
        }
    }

    // Only for BDC-configured domains: the latest HA operation counts as a running MGR migration
    // if it is still within its time window and its type matches where the domain is now active. A
    // missing operation gives null.
    private DomainMigrationData checkPotentialFailoverOperation(DomainLocal domain, DomainHostLocal activeDomainHost) {
        if(domain.isBdcConfigured()) {
            try {
                HAOperationReadValue oper = m_context.getOperationHome().getLatestHAOperationByDomainId(domain.getId());
                if (!isOperationInTime(oper) || !oper.getType().equals(getPotentialOperationType(domain, activeDomainHost))) {
                    return null;
                }
                // The source host comes from the operation type, and the target is the host where
                // the domain is active.
                return new DomainMigrationData(getFromHostForOperation(domain, oper.getType()), activeDomainHost.getHost().getId(), DomainMigrationMsg.MigrationType.MGR_MIGRATION);
            } catch (FinderException e) {
                log.debug("", e);
                return null;
            }
        }
        return null;
    }

    // The operation is still in progress while now is before its timestamp plus its own timeout
    // plus the deployment grace period. With a 300 s timeout and the default grace, it stays
    // current for 2,700,000 ms, 45 minutes.
    private boolean isOperationInTime(HAOperationReadValue oper) {
        long currentTimeStamp = beanContext.getCurrentTimestamp();
        long operationTimeStamp = oper.getTimestampValue();
        long timeout = TimeUnit.SECONDS.toMillis(beanContext.getOperationTimeout( oper));
        return currentTimeStamp < operationTimeStamp + timeout + domainDeploymentTimeout;
    }

    private static OperationType getPotentialOperationType(DomainLocal domain, DomainHostLocal activeDomainHost) {
        // If the domain is active on its configured primary host, a failover to primary is
        // expected. Otherwise a failover to backup is expected.
        if (domain.getDomainHost().getHost().getId().equals(activeDomainHost.getHost().getId())) {
            return OperationType.DOMAIN_FAILOVER_TO_PRIMARY;
        } else {
            return OperationType.DOMAIN_FAILOVER_TO_BACKUP;
        }
    }

    long getFromHostForOperation(DomainLocal domain, OperationType type) {
        // A move to primary starts from the backup host. Every other type starts from the primary
        // host.
        if (OperationType.DOMAIN_FAILOVER_TO_PRIMARY.equals(type)) {
            return domain.getBackupDCDomainHost().getHost().getId();
        }
        return domain.getDomainHost().getHost().getId();
    }

    @Override
    @MBeanOperation(description = "Domain migration info", impactType = ImpactType.INFO)
    public MigrInfo getMigrInfo(long domainId) {
        // orElse evaluates its argument eagerly, so the maintenance manager is queried on every
        // call, even when a domain switchover wrapper supplies the result.
        MigrInfo result = m_context.getMgrController().getSwitchoverManagerWrapperIfExists(domainId)
                .map(SwitchoverManager::getMigrInfo)
                .orElse(getMMMigrInfoIfMMInitiated());
        // With no info, if any state reported for the domain is not DEPLOYED, the exception tells
        // the caller in getDomainMigration to check for a failover instead.
        if (result == null && beanContext.getDomainHostService().getDomainsState(Arrays.asList(domainId)).stream().anyMatch(info -> !DomainState.DEPLOYED.equals(info.getState()))) {
            throw new DomainNotDeployedOnActiveHostException();
        }
        return result;
    }

    private MigrInfo getMMMigrInfoIfMMInitiated() {
        try {
            SwitchoverManager maintMgr = MaintenanceUtils.getMaintenanceManager();
            // A maintenance manager that has not been initiated means no maintenance migration, so
            // null is returned.
            if (!maintMgr.isInitiated()) {
                return null;
            }
            return maintMgr.getMigrInfo();
        } catch (RuntimeException e) {
            log.warn("MaintManager not found", e);
            return null;
        }
    }

    // Message-less marker that getMigrInfo throws and getDomainMigration catches to switch to the
    // failover check.
    static class DomainNotDeployedOnActiveHostException extends RuntimeException {

        private static final long serialVersionUID = 1l;

    }

    @MBeanOperation(description = "update jmx timeout", impactType = ImpactType.ACTION)
    public void updataJmxTimeOut() {
        // Re-reads the JMX timeout from configuration, using the default when none is set. Only
        // proxies built after this call use it.
        jmxInvocationTimeout = beanContext.getJmxTimeout(DEFAULT_JMX_TITEOUT);
    }

    @MBeanOperation(description = "update domain deployment timeout", impactType = ImpactType.ACTION)
    public void updataDomainDeploymentTimeout() {
        // Re-reads the deployment grace period. It applies to the next isOperationInTime check.
        domainDeploymentTimeout = beanContext.getDomainDeploymentTimeout(DEFAULT_DOMAIN_DEPLOYMENT_TIMEOUT);
    }

    // The first registration for a name creates the coordinator with its own cached thread pool.
    // The listener is added before init so it sees events from the start. Later registrations
    // under the same name only add their listener.
    public void registerVccCoordinator(String name, HaCoordinatorListener l) {
        log.info("registerVccCoordinator:" + name);
        synchronized (dbCoordinators) {
            HaDbCoordinator c = dbCoordinators.get(name);
            if (c == null) {
                c = new HaDbCoordinator(name, Executors.newCachedThreadPool(F9ThreadFactoryFactory.newThreadFactory("HaDbCoordinator")), m_context, null, dccomViewProvider);
                dbCoordinators.put(name, c);
                c.addListener(l);
                c.init();
            } else {
                c.addListener(l);
            }
        }
    }

    @Override
    @MBeanOperation(description = "is alive", impactType = ImpactType.INFO)
    public boolean isAlive() {
        // Always true: a successful call is itself the proof that the service answers JMX calls.
        return true;
    }

    public HaContext getContext() {
        // Null before initializeService and after destroyService.
        return m_context;
    }

    @MBeanOperation(description = "get MgrSiManager pending timeout", impactType = ImpactType.INFO)
    public long getMgrSiManagerPendingTimeout() {
        // Value held by the MGR SI manager. The setter says it is in milliseconds.
        return m_context.getMgrSiManager().getPendingTimeout();
    }

    @MBeanOperation(description = "set MgrSiManager pending timeout in millis", impactType = ImpactType.ACTION)
    public void setMgrSiManagerPendingTimeout(
            @MBeanParameter(name="pendingTimeout", description="MgrSiManager pending timeout in millis") long pendingTimeout) {
        m_context.getMgrSiManager().setPendingTimeout(pendingTimeout);
    }

    @MBeanOperation(description = "reset MgrSiManager pending state for domains", impactType = ImpactType.ACTION)
    public void resetMgrSiManagerPendingStates(
            @MBeanParameter(name="domainIds", description="coma separated domain ids") String domainIds
            ) {
        // Every ID is parsed before any reset, so one bad token, such as " 7" with a space, resets
        // nothing.
        Collection<Long> domains = new ArrayList<>();
        Arrays.asList(domainIds.split(",")).forEach(domain -> domains.add(Long.valueOf(domain)));
        for(Long domainId: domains) {
            m_context.getMgrSiManager().resetPendingState(domainId);
        }
    }

    @Deprecated
    @MBeanOperation(description = "createMgrBatch", impactType = ImpactType.ACTION)
    public MigrationBatchOperationResult createMgrBatch(
            @MBeanParameter(name="batch", description="Migration batch") MgrBatch batch) throws CreateMgrBatchException {
        // The origin-less older overloads all pass an OperationOrigin with id -1 and null.
        return createMgrBatch(batch, new OperationOrigin(-1L, null));
    }

    @Deprecated
    @MBeanOperation(description = "createMgrBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult createMgrBatch(
            @MBeanParameter(name="batch", description="Migration batch") MgrBatch batch,
            OperationOrigin origin) throws CreateMgrBatchException {
        // The batch service's checked exceptions are wrapped into one exception type for each
        // operation. The same pattern repeats in the batch methods below.
        try {
            return m_context.getServiceUtil().getBatchService().createdBatch(batch, origin);
        } catch (CanNotFindDataCenterException
                | CanNotCreateMigrationBatchException
                | CanNotSaveCreatedBatchException
                | BatchNameAlreadyUsedException
                | ProviderCoordinatorIsNotStartedException
                | CoordinatorProviderIsNotSetException e) {
            throw new CreateMgrBatchException(e);
        }
    }

    @MBeanOperation(description = "addDomainsToMgrBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult addDomainsToMgrBatch(
            @MBeanParameter(name="batchId", description="Batch id") long batchId,
            @MBeanParameter(name="domains", description="Collection of domain migration") Collection<MgrDomainMigration> domains) throws AddDomainsToMgrBatchException {
        try {
            // Adds domain migrations to an existing MGR batch. A missing, expired or wrong-type
            // batch, or a coordinator problem, surfaces as AddDomainsToMgrBatchException.
            return m_context.getServiceUtil().getBatchService().addDomainsToBatch(batchId, domains);
        } catch (MigrationBatchNotFoundException
                | CanNotAddDomainsToBatchException
                | BatchExpiredToAddException
                | ProviderCoordinatorIsNotStartedException
                | CanNotFindDataCenterException
                | CoordinatorProviderIsNotSetException
                | IncorrectBatchTypeException e) {
            throw new AddDomainsToMgrBatchException(e);
        }
    }

    @MBeanOperation(description = "removeMigrations", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult removeMigrations(MigrationBatchType type, long batchId,
            Set<Long> unitIds)  throws RemoveMigrationsException {
        try {
            // Removes the given units from a batch of the given type. It wraps the not-found,
            // wrong-type and coordinator failures.
            return m_context.getServiceUtil().getBatchService().removeMigrations(type, batchId, unitIds);
        } catch (MigrationBatchNotFoundException
                | IncorrectBatchTypeException
                | ProviderCoordinatorIsNotStartedException
                | CanNotFindDataCenterException
                | CoordinatorProviderIsNotSetException e) {
            throw new RemoveMigrationsException(e);
        }
    }

    @MBeanOperation(description = "createMgrBatch", impactType = ImpactType.ACTION)
    public String createMgrBatch(
            @MBeanParameter(name="batch", description="Migration batch") String batch) throws CreateMgrBatchException {
        // The batch is built from its string form by the MgrBatch constructor, and the result is
        // returned as text.
        MigrationBatchOperationResult result = createMgrBatch(new MgrBatch(batch));
        return result.toString();
    }

    @MBeanOperation(description = "createLmBatch", impactType = ImpactType.ACTION)
    public String createLmBatch(
            @MBeanParameter(name="batch", description="Migration batch") String batch) throws CreateLmBatchException {
        // Text form of createLmBatch, parsed through the LmBatch constructor.
        MigrationBatchOperationResult result = createLmBatch(new LmBatch(batch));
        return result.toString();
    }

    @MBeanOperation(description = "createMmBatch", impactType = ImpactType.ACTION)
    public String createMmBatch(
            @MBeanParameter(name="batch", description="Migration batch") String batch) throws CreateMmBatchException {
        // Text form of createMmBatch, parsed through the MmBatch constructor.
        MigrationBatchOperationResult result = createMmBatch(new MmBatch(batch));
        return result.toString();
    }

    @MBeanOperation(description = "addDomainsToMgrBatch", impactType = ImpactType.ACTION)
    public String addDomainsToMgrBatch(
            @MBeanParameter(name="batchId", description="Id of batch") long batchId,
            @MBeanParameter(name="domains", description="Domain Migrations") String domains) throws AddDomainsToMgrBatchException {
        try {
            ArrayList<MgrDomainMigration> domainsList = new ArrayList<MgrDomainMigration>();
            // Expects a JSON array. Each element is serialized again and parsed by the
            // MgrDomainMigration constructor, so "[{...},{...}]" gives two migrations and "[]" an
            // empty list. Malformed JSON becomes a RuntimeException.
            JSONArray array = new JSONArray(domains);
            for(int i = 0; i < array.length(); i++) {
                MgrDomainMigration migration = new MgrDomainMigration(array.getJSONObject(i).toString());
                domainsList.add(migration);
            }
            MigrationBatchOperationResult result = addDomainsToMgrBatch(batchId, domainsList);
            return result.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @MBeanOperation(description = "removeDomainsFromBatch", impactType = ImpactType.ACTION)
    public String removeDomainsFromBatch(
        @MBeanParameter(name="batchId", description="Id of batch") long batchId,
        @MBeanParameter(name="domainIds", description="coma separated domain ids") String domainIds) throws RemoveMigrationsException {
        Set<Long> domains = new HashSet<>();
        Arrays.asList(domainIds.split(",")).forEach(domain -> domains.add(Long.valueOf(domain)));
        // Passes a null batch type together with the parsed IDs, which are all converted before
        // the call.
        MigrationBatchOperationResult result = removeMigrations(null, batchId, domains);
        return result.toString();
    }

    @Override
    @MBeanOperation(description = "Domain migration info", impactType = ImpactType.INFO)
    public Map<Long, HaDomainState> getHaDomainStates(Collection<Long> domainIds) {
        // Builds a map from domain id to HA state. Collectors.toMap throws IllegalStateException
        // if the domain data lists the same domain twice.
        return  beanContext.getDomainHostService().getDomainsData(domainIds, false).stream().collect(
                Collectors.toMap(
                DomainData::getDomainId,
                data -> m_context.getMgrController()
                    .getMgrSwitchoverManagerIfExists(data.getDomainId())
                    .map(mgr -> {
                        MaintenanceStateInfo info = mgr.getStateInfo();
                        HaInternalLmState lmState = m_context.getHaLmManager().getLmInternalState(data.getDomainId());
                        // A non-zero next-state time from the local migration state wins.
                        // Otherwise the time is now plus the manager's seconds to its next event,
                        // for example now + 30,000 ms for 30 seconds.
                        long timeToNextState = lmState.getNextStateTime() != 0
                                ? lmState.getNextStateTime()
                                :  info.getSecToNextEvent() * 1000 + System.currentTimeMillis();
                        return new HaDomainState(
                                data.getState(),
                                data.getTimestamp(),
                                info.getStage(),
                                timeToNextState,
                                lmState.getProcState(),
                                lmState.getMigrState(),
                                lmState.getJsonNasesToWait(),
                                lmState.getFailReason());
                    })
                    .orElseGet(() -> {
                        HaInternalLmState lmState = m_context.getHaLmManager().getLmInternalState(data.getDomainId());
                        // Without an MGR switchover manager the stage is -2 and the next-state
                        // time is 0. The local migration fields are still filled in.
                        return new HaDomainState(
                                    data.getState(),
                                    data.getTimestamp(),
                                    -2,
                                    0,
                                    lmState.getProcState(),
                                    lmState.getMigrState(),
                                    lmState.getJsonNasesToWait(),
                                    lmState.getFailReason());
                    })));
    }

    @MBeanOperation(description = "forceCompleteMigrations", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult forceCompleteMigrations(MigrationBatchType type, long batchId, Set<Long> unitIds)
            throws ForceCompleteException {
        try {
            // Forces completion of the given units in a batch. The failures are wrapped into
            // ForceCompleteException.
            return m_context.getServiceUtil().getBatchService()
                    .forceCompleteMigrations(type, batchId, unitIds);
        } catch (MigrationBatchNotFoundException |
                IncorrectBatchTypeException |
                ProviderCoordinatorIsNotStartedException |
                CanNotFindDataCenterException |
                CoordinatorProviderIsNotSetException e) {
            throw new ForceCompleteException(e);
        }
    }

    @MBeanOperation(description = "cancelMigrations", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult cancelMigrations(MigrationBatchType type, long batchId,
            Set<Long> unitIds) throws CancelMigrationsException {
        try {
            // Cancels the given units in a batch, wrapping the same failures into
            // CancelMigrationsException.
            return m_context.getServiceUtil().getBatchService().cancelMigrations(type, batchId, unitIds);
        } catch (MigrationBatchNotFoundException |
                IncorrectBatchTypeException |
                ProviderCoordinatorIsNotStartedException |
                CanNotFindDataCenterException |
                CoordinatorProviderIsNotSetException e) {
            throw new CancelMigrationsException(e);
        }
    }

    @MBeanOperation(description = "pauseBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult pauseBatch(long batchId, boolean paused, OperationOrigin origin) throws PauseBatchException {
        try {
            MigrationBatchOperationResult result = m_context.getServiceUtil().getBatchService().pauseBatch(batchId, paused, origin);
            // SAT hosts are told about the pause only after the batch service has succeeded. A
            // wrapped failure sends no notification.
            m_context.getSatNotifier().notifySatHosts(new PauseBatchMsg(batchId, paused));
            return result;
        } catch (MigrationBatchNotFoundException |
                ProviderCoordinatorIsNotStartedException |
                CanNotFindDataCenterException |
                CoordinatorProviderIsNotSetException e) {
            throw new PauseBatchException(e);
        }
    }

    @Deprecated
    @MBeanOperation(description = "createLmBatch", impactType = ImpactType.ACTION)
    public MigrationBatchOperationResult createLmBatch(LmBatch lmBatch) throws CreateLmBatchException {
        return createLmBatch(lmBatch, new OperationOrigin(-1L, null));
    }

    @MBeanOperation(description = "createLmBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult createLmBatch(LmBatch lmBatch, OperationOrigin origin) throws CreateLmBatchException {
        try {
            // Creates a local-migration batch, wrapping the name, data-center and coordinator
            // failures.
            return m_context.getServiceUtil().getBatchService().createLmBatch(lmBatch, origin);
        } catch (CanNotFindDataCenterException |
                BatchNameAlreadyUsedException |
                CanNotCreateMigrationBatchException |
                ProviderCoordinatorIsNotStartedException |
                CoordinatorProviderIsNotSetException e) {
            throw new CreateLmBatchException(e);
        }
    }

    @MBeanOperation(description = "addDomainsToLmBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult addDomainsToLmBatch(long batchId, Collection<LmDomainMigration> domainMigrations)
            throws AddDomainsToLmBatchException {
        try {
            // Adds local domain migrations to an existing batch. A missing, expired or wrong-type
            // batch surfaces as AddDomainsToLmBatchException.
            return m_context.getServiceUtil().getBatchService().addDomainsToLmBatch(batchId, domainMigrations);
        } catch (MigrationBatchNotFoundException |
                BatchExpiredToAddException |
                ProviderCoordinatorIsNotStartedException |
                CanNotFindDataCenterException |
                CoordinatorProviderIsNotSetException |
                IncorrectBatchTypeException e) {
            throw new AddDomainsToLmBatchException(e);
        }
    }

    @Deprecated
    @MBeanOperation(description = "deleteBatch", impactType = ImpactType.ACTION)
    public MigrationBatchOperationResult deleteBatch(long batchId) throws DeleteBatchException {
        // Origin-less form that uses the default origin with id -1.
        return deleteBatch(batchId, new OperationOrigin(-1L, null));
    }

    @MBeanOperation(description = "deleteBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult deleteBatch(long batchId, OperationOrigin origin) throws DeleteBatchException {
        try {
            // Deletion can fail while domains are still migrating. That failure is wrapped
            // together with the others into DeleteBatchException.
            return m_context.getServiceUtil().getBatchService().deleteBatch(batchId, origin);
        } catch (MigrationBatchNotFoundException |
                CanNotDeleteBatchWithMigratingDomainsException |
                CanNotRemoveMigrationBatchException |
                ProviderCoordinatorIsNotStartedException |
                CanNotFindDataCenterException |
                CoordinatorProviderIsNotSetException e) {
            throw new DeleteBatchException(e);
        }
    }

    @MBeanOperation(description = "deleteBatchForcibly", impactType = ImpactType.ACTION)
    public MigrationBatchOperationResult deleteBatchForcibly(long batchId) throws DeleteBatchForciblyException {
        // Origin-less form of forcible deletion, with the same default origin.
        return deleteBatchForcibly(batchId, new OperationOrigin(-1L, null));
    }

    @MBeanOperation(description = "deleteBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult deleteBatchForcibly(long batchId, OperationOrigin origin) throws DeleteBatchForciblyException {
        try {
            // The forcible variant wraps the not-found, removal and coordinator failures into
            // DeleteBatchForciblyException.
            return m_context.getServiceUtil().getBatchService().deleteBatchForcibly(batchId, origin);
        } catch (MigrationBatchNotFoundException |
                CanNotRemoveMigrationBatchException |
                ProviderCoordinatorIsNotStartedException |
                CanNotFindDataCenterException |
                CoordinatorProviderIsNotSetException e) {
            throw new DeleteBatchForciblyException(e);
        }
    }

    @Override
    @MBeanOperation(description = "Request domains migration statuses", impactType = ImpactType.INFO)
    public DomainMigrationMsg getDomainMigrationStatus(Set<Long> domainIds) {
        // Unlike getMmMigrationStatus, this wraps the JSONException through wrapException instead
        // of declaring it.
        return HaLmUtils.wrapException(() -> getDomainMigrationStatusSync(domainIds));
    }

    @Deprecated
    @MBeanOperation(description = "createMmBatch", impactType = ImpactType.ACTION)
    public MigrationBatchOperationResult createMmBatch(MmBatch mmBatch) throws CreateMmBatchException {
        // Origin-less form that delegates with the default origin.
        return createMmBatch(mmBatch, new OperationOrigin(-1L, null));
    }

    @MBeanOperation(description = "createMmBatch", impactType = ImpactType.ACTION)
    @Override
    public MigrationBatchOperationResult createMmBatch(MmBatch mmBatch, OperationOrigin origin) throws CreateMmBatchException {
        try {
            // Creates a group-migration batch, wrapping the same kinds of failure as the other
            // create methods.
            return m_context.getServiceUtil().getBatchService().createMmBatch(mmBatch, origin);
        } catch (BatchNameAlreadyUsedException |
                CanNotFindDataCenterException |
                CanNotCreateMigrationBatchException |
                ProviderCoordinatorIsNotStartedException |
                CoordinatorProviderIsNotSetException e) {
            throw new CreateMmBatchException(e);
        }
    }

    @Override
    @MBeanOperation(description = "addGroupsToMmBatch", impactType = ImpactType.ACTION)
    public MigrationBatchOperationResult addGroupsToMmBatch(long batchId, Collection<MmGroupMigration> mmGroupMigrations)
            throws AddGroupsToMmBatchException {
        try {
            // Adds group migrations to an existing MM batch. A missing, expired or wrong-type
            // batch surfaces as AddGroupsToMmBatchException.
            return m_context.getServiceUtil().getBatchService().addGroupsToMmBatch(batchId, mmGroupMigrations);
        } catch (MigrationBatchNotFoundException |
                BatchExpiredToAddException |
                ProviderCoordinatorIsNotStartedException |
                CanNotFindDataCenterException |
                CoordinatorProviderIsNotSetException |
                IncorrectBatchTypeException e) {
            throw new AddGroupsToMmBatchException(e);
        }
    }

    @Override
    @MBeanOperation(description = "Request domain resource infor", impactType = ImpactType.INFO)
    public void requestDomainResourceInfo(Set<Pair<String, Long>> hostDomainPairs) {
        Map<String, Pair<Set<Long>, Boolean>> map = new HashMap<>();
        hostDomainPairs.forEach(pair -> {
            // Pairs are grouped by host name. A pair with a null domain sets that host's flag to
            // true, and any other pair adds its domain id. For example, (h1,5), (h1,null) and
            // (h2,7) give h1 ({5}, true) and h2 ({7}, false).
            Pair<Set<Long>, Boolean> record = map.computeIfAbsent(pair.first, k -> Pair.make(new HashSet<>(), false));
            if (pair.second == null) {
                record.second = true;
            } else {
                record.first.add(pair.second);
            }
        });
        // One HaResourceRequestMsg is sent to each host name in all data centers, with this data
        // center and host as the reply address. Send failures pass through wrapException.
        map.entrySet().forEach(e -> HaLmUtils.wrapException(() -> {
            dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, e.getKey(), new HaResourceRequestMsg(e.getValue().first, e.getValue().second, m_context.thisDataCenterName, m_context.getThisHostName()));
        }));
    }

    @Override
    @MBeanOperation(description = "update Migration Batch", impactType = ImpactType.ACTION)
    public MigrationBatchOperationResult updateMigrationBatch(MigrationBatch item, OperationOrigin origin) throws UpdateBatchException {
        try {
            // Updates a batch. A name clash, a missing batch or a coordinator problem surfaces as
            // UpdateBatchException.
            return m_context.getServiceUtil().getBatchService().updateMigrationBatch(item, origin);
        } catch (BatchNameAlreadyUsedException |
                    MigrationBatchNotFoundException |
                   ProviderCoordinatorIsNotStartedException |
                   CanNotFindDataCenterException |
                   CoordinatorProviderIsNotSetException e) {
            throw new UpdateBatchException(e);
        }
    }

    @Override
    @MBeanOperation(description = "onCoordinatorProviderChanged", impactType = ImpactType.ACTION)
    public NotifyCoordinatorProviderChangedResult onCoordinatorProviderChanged(Long oldProviderId, Long newProviderId) throws ChangedCoordinatorProviderException {
        try {
            // Tells the batch service that the coordinator provider has changed. An unknown
            // provider surfaces as ChangedCoordinatorProviderException.
            return m_context.getServiceUtil().getBatchService().onCoordinatorProviderChanged(oldProviderId, newProviderId);
        } catch (ProviderNotFoundException e) {
            throw new ChangedCoordinatorProviderException(e);
        }
    }

}
