package com.syratec.scheduler.sum;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleValidationException;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.TransactionPerformer;
import com.google.common.cache.LoadingCache;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import javax.ejb.CreateException;
import javax.naming.ServiceUnavailableException;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(
        name = "ScheduledUpdateManager", roles = "sum", haAware = true,
        dependsOn = {"EJB", "Discovery", "HAManager", "Persistence", "Upload", "RecordingsUpload", "FilesExchange"}
)
@MBean(
        objectName = "five9.scheduler:service=ScheduledUpdateManager",
        description = "Scheduled Update Manager Service"
)
public class ScheduledUpdateManagerService implements
        ScheduledUpdateManagerServiceMBean,
        HostDiscoveryListener, SetCsiCallback, RemoveCsiCallback {
    private Long myHostId = null;

    private final LoadingCache<String, Set<Long>> sumServedPartitions;

    private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;

    private CoreHostInteraction coreHostInteraction = null;

    private SumObjectsCache sumObjectsCache;

    private final ScheduleInfoStorage scheduleInfoStorage = new ScheduleInfoStorage();

    // Simple check-flags for {@link #realtimeScheduleInitCheck}.
    private enum CheckFlags {
        // Ignore some mapping check and mapping conversion.
        IGNORE_MAPPING
    }

// <editor-fold defaultstate="collapsed" desc="Web-Service and JMX-Extension methods">
    /*
     * Web-Service and JMX-Extension methods
     */
    @MBeanOperation(
            description = "Interrupt (if possible) running schedules execution when their states are changed.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized Map<Long, String> interruptSchedules(
            @MBeanParameter(
                    name = "partitionId", description = "Partition ID schedules belong to"
            ) Long partitionId,
            @MBeanParameter(
                    name = "ids", description = "List of schedule IDs to interrupt"
            ) String ids
    ) {
        final String method = "interruptSchedules";
        final Object[] params = new Object[]{
                partitionId, ids};
        logInterfaceCall(method, params);

        // Each ID in the comma-separated list is processed separately, and the per-ID outcome is
        // collected into the map keyed by ID.
        final Map<Long, String> results
                = SumUtils.doBatchOperation(SumUtils.getListOfNumbers(ids), (id) -> doInterruptSchedule(partitionId, id));
        return logAndReturn(method, results, params);
    }

    @MBeanOperation(
            description = "Unblock specified lists, campaigns and CRM fields in database. Returns true if succeed",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public synchronized boolean unblockListsCampaignsFields(
            @MBeanParameter(
                    name = "partitionId", description = "Partition ID"
            ) Long partitionId,
            @MBeanParameter(
                    name = "listIds", description = "Comma-separated call list IDs"
            ) String listIds,
            @MBeanParameter(
                    name = "campaignIds", description = "Comma-separated campaign IDs"
            ) String campaignIds,
            @MBeanParameter(
                    name = "crmFieldIds", description = "Comma-separated CRM field IDs"
            ) String crmFieldIds
    ) {
        final String method = "unblockListsCampaignsFields";
        final Object[] params = new Object[]{
                partitionId, listIds, campaignIds, crmFieldIds};
        logInterfaceCall(method, params);
        checkListsOfNumbers(listIds, campaignIds, crmFieldIds);
        // The partition must be known to the cache; the DB info is taken from its entry.
        final DBInfo dbInfo = vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo;
        boolean result;
        result = CoreHostNotificator.markCrmFields(dbInfo, partitionId, crmFieldIds, false);
        // The second marking uses &= rather than &&, so it runs even if the CRM field marking
        // returned false. The result is true only if both succeed.
        result &= CoreHostNotificator.markResources(dbInfo, listIds, campaignIds, false);
        return result;
    }

    @Override
    @MBeanOperation(
            description = "Prepare realtime schedule for execution. "
                    + "Returns interface to upload schedule tasks' data and to start schedule execution.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public UploadFile executeRealTimeSchedule(
            @MBeanParameter(
                    name = "schedule", description = "Schedule to execute"
            ) final SumAppClasses.SumSchedule schedule,
            @MBeanParameter(
                    name = "socketType", description = "Socket type"
            ) final String socketType
    ) throws RemoteException, ScheduleValidationException {
        final String method = "executeRealTimeSchedule";
        final Object[] params = new Object[]{schedule, socketType};
        logInterfaceCall(method, params);
        try {
            // Unlike the CRM IDs path, the realtime file upload is checked with full mapping
            // validation.
            return new RealtimeUploader(realtimeScheduleInitCheck(schedule), socketType);
        } catch (ScheduleCheckFailedException e) {
            SumUtils.error("Realtime schedule " + SumUtils.safeDebugName(schedule) +
                    " check failed: " + e.getMessage());
            throw new ScheduleValidationException(SumUtils.safeObjectId(schedule), e.getMessage());
        }
    }

    @Override
    @MBeanOperation(
            description = "Prepare realtime schedule by IDs for List update execution. "
                    + "Returns import identifier.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String executeRealtimeListUpdate(
            @MBeanParameter(
                    name = "partitionId", description = "Partition ID"
            ) final long partitionId,
            @MBeanParameter(
                    name = "listId", description = "List ID to update"
            ) final long listId,
            @MBeanParameter(
                    name = "operation", description = "operation type ID"
            ) final ListUpdateOperation operation,
            @MBeanParameter(
                    name = "reportEmails", description = "Emails to send report to"
            ) final String reportEmails,
            @MBeanParameter(
                    name = "crmIds", description = "CRM IDs to import"
            ) final Collection<Long> crmIds
    ) throws ServiceUnavailableException, RemoteException, ScheduleCreationException,
            ScheduleInvalidCrmFieldException {
        final String method = "executeRealtimeListUpdate";
        final Object[] params = new Object[]{partitionId, listId, operation, reportEmails, crmIds};
        logInterfaceCall(method, params);

        SumAppClasses.SumSchedule schedule = SumAppClasses.createCommonRealtimeSchedule(
                SumAppClasses.SumImportType.CALL_LIST, partitionId, "Realtime update", reportEmails, null, false);
        schedule.setPartitionId(partitionId);
        final SumAppClasses.SumTask task = schedule.getTask();
        task.setCallListId(listId);
        // CLEAN_THEN_ADD is ADD plus a clean before import. Any other operation is rejected before
        // a schedule is created.
        switch (operation) {
            case ADD:
                task.setListAddMode(SumAppClasses.ListAddMode.ALL);
                break;
            case CLEAN_THEN_ADD:
                task.setListAddMode(SumAppClasses.ListAddMode.ALL);
                task.setCleanBeforeImport(true);
                break;
            case REMOVE:
                task.setListDelMode(SumAppClasses.ListDelMode.ALL);
                break;
            default:
                throw new IllegalArgumentException("Unsupported operation number " + operation);
        }
        // The schedule is replaced by the created one, so later steps use the stored schedule and
        // its id.
        schedule = coreHostInteraction.createSchedule(schedule, schedule.getPartitionId());

        try {
            return doExecuteCrmIdsSchedule(schedule, crmIds);
        } catch (ScheduleCheckFailedException e) {
            throw new ScheduleCreationException(SumUtils.safeObjectId(schedule), e.getMessage());
        }
    }

    @Override
    @MBeanOperation(
            description = "Prepare realtime schedule by IDs for execution. Returns import identifier.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String executeCrmIdsSchedule(
            @MBeanParameter(
                    name = "schedule", description = "Schedule to execute"
            ) final SumAppClasses.SumSchedule schedule,
            @MBeanParameter(
                    name = "crmIds", description = "CRM IDs to import"
            ) final Collection<Long> crmIds
    ) throws ScheduleValidationException {
        final String method = "executeCrmIdsSchedule";
        final Object[] params = new Object[]{schedule, crmIds};
        logInterfaceCall(method, params);
        try {
            return doExecuteCrmIdsSchedule(schedule, crmIds);
        } catch (ScheduleCheckFailedException e) {
            throw new ScheduleValidationException(SumUtils.safeObjectId(schedule), e.getMessage());
        }
    }

    private String doExecuteCrmIdsSchedule(final SumAppClasses.SumSchedule schedule,
                                           final Collection<Long> crmIds) throws ScheduleCheckFailedException {
        final ScheduleInfo data;
        try {
            // Mapping checks are ignored because the data comes from CRM IDs, not from a mapped
            // file.
            data = realtimeScheduleInitCheck(schedule, CheckFlags.IGNORE_MAPPING);
        } catch (ScheduleCheckFailedException e) {
            SumUtils.error("Realtime schedule " + SumUtils.safeDebugName(schedule) +
                    " check failed: " + e.getMessage());
            throw e;
        }

        final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(schedule.getPartitionId());

        ImportThread imp = null; // prepare for possible finalization
        try {
            // file stage
            schedulesManager.newStage(data, SumStatus.FILE_PROCESS);
            data.importById = true;
            data.crmIds = new ArrayList<>(crmIds);

            // create approximate sizes using configured characteristics
            data.task.setSkipLines(0);
            ((SumAppClasses.SumMapping) data.task.getAuxEntity()).getFieldsList().clear();
            data.fileSuccess = true;
            data.approxRecordsCount = crmIds.size();
            final int avgFieldLength = SumProperties.importFastAverageFieldValueLength.get();
            // The size is approximated from the record count, since no file exists. The cast to
            // long happens before the multiply, so a large ID count can't overflow int. Example:
            // 1000 IDs * average 20 = 20000 bytes.
            data.fileSize = (long) data.approxRecordsCount * avgFieldLength;
            SumUtils.info("%s import records count is exactly %d",
                    schedule.debugName(), data.approxRecordsCount);

            // import
            imp = new ImportThread(data,
                    SumProperties.importPriorityRealtime.get());
            SumUtils.info("File task for real-time 'CRM IDs' schedule %1$s completed. Adding import task.",
                    schedule.debugName());
            schedulesManager.newStage(data, SumStatus.IMPORT_WAIT);
            execImportTask(imp);
            // The returned identifier is the key for wsIsScheduleRunning and wsGetScheduleResult.
            // Every failure path records a final stage and returns null instead.
            return scheduleInfoStorage.add(data);
        } catch (ScheduleCancelledException e) {
            SumUtils.info("Schedule %1$s is cancelled by user", schedule.debugName());
            schedulesManager.finalStage(data.rd.cancelled());
        } catch (ScheduleInterruptedException e) {
            // A null ImportThread means the failure came before the import task was built, so it
            // is recorded as a file-stage error.
            if (imp != null) {
                SumUtils.error("Schedule %1$s is interrupted", schedule.debugName());
                schedulesManager.finalStage(data.rd.internalImportError(e));
            } else {
                SumUtils.error("Schedule %1$s is interrupted on file stage", data.schedule.debugName());
                schedulesManager.finalStage(data.rd.fileError(e));
            }
        } catch (Exception e) {
            SumUtils.error("Unexpected exception", e);
            schedulesManager.finalStage(data.rd.internalError(e));
        }
        return null;
    }

    @Override
    @MBeanOperation(
            description = "Checks whether identified schedule is running. Returns NULL if identifier is unknown.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public Boolean wsIsScheduleRunning(
            @MBeanParameter(
                    name = "identifier", description = "Schedule result identifier"
            ) String identifier
    ) {
        final String method = "wsIsScheduleRunning";
        final Object[] params = new Object[]{identifier};
        logGetterCall(method, params);

        final ScheduleInfo info = scheduleInfoStorage.get(identifier);
        Boolean result;
        // An unknown identifier yields null, not false.
        if (info == null) {
            result = null;
        } else {
            // Any status other than INACTIVE counts as running.
            result = info.schedule.getStatus() != SumStatus.INACTIVE.code();
        }
        return logAndReturn(method, result, params);
    }

    @Override
    @MBeanOperation(
            description = "Returns import result for identified schedule. Returns NULL if identifier is unknown.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public ImportResult wsGetScheduleResult(
            @MBeanParameter(
                    name = "identifier", description = "Schedule result identifier"
            ) String identifier
    ) {
        final String method = "wsGetScheduleResult";
        final Object[] params = new Object[]{identifier};
        logGetterCall(method, params);
        ImportResult result = scheduleInfoStorage.getImportResult(identifier);
        return logAndReturn(method, result, params);
    }

    @Override
    @MBeanOperation(
            description = "Creates a new call list.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void createList(
            @MBeanParameter(name = "domainId", description = "Domain Id") final long domainId,
            @MBeanParameter(description = "Call list name") final String listName
    ) throws ServiceUnavailableException, RemoteException, NameUniquenessException, CreateException {
        final String method = "createList";
        final Object[] params = new Object[]{
                domainId, listName};
        logInterfaceCall(method, params);
        coreHostInteraction.createList(listName, vccObjectsInfoCache.partitionIdByDomainId(domainId));
    }

    @MBeanOperation(
            description = "Returns a string of all reports/schedules stored",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String showAllResults(
            @MBeanParameter(
                    name = "full", description = "Whether to show detailed info"
            ) final boolean full
    ) {
        final String method = "showAllResults";
        final Object[] params = new Object[]{full};
        logGetterCall(method, params);
        String result = full ? scheduleInfoStorage.toString() : scheduleInfoStorage.toShortString();
        return logAndReturn(method, result, params);
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Services' helper methods">
    /*
     * Services' helper methods
     */
    /** Determines the SUMs serving the partition through the partition's domain host. */
    private Set<Long> getSumsForPartition(final long partitionId) {
        final VccObjectsInfo vccObjectsInfo;
        try {
            vccObjectsInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
        } catch (Exception e) {
            SumUtils.error("Can't determine domain host for partition #%1$d.", partitionId);
            // Any lookup failure is reduced to an empty set, which callers treat as "no SUM serves
            // it".
            return Collections.emptySet();
        }
        final long dhId = vccObjectsInfo.domainHostId;
        final Set<Long> sumsForPartition = dhSumsById(dhId);
        SumUtils.debug("Hosts info for partition #%1$d: %2$s, sums: %3$s",
                partitionId, vccObjectsInfo, sumsForPartition);
        // An empty set here comes from configuration rather than a lookup failure, so it is only
        // warned about.
        if (sumsForPartition.isEmpty()) {
            SumUtils.warn("System configuration prevents partition #%1$d schedules "
                            + "to be processed by any SUM. "
                            + "Core host %2$s has no SUMs assigned. Please verify it's correct.",
                    partitionId, domainHostCaption(dhId));
        }
        return sumsForPartition;
    }

    private boolean canSumServeThisPartition(final String sumName, final Long partitionId) {
        if (sumName == null) {
            // can't identify SUM service.
            return false;
        }

        final Set<Long> partitionsServedByForeignSum = sumServedPartitions.getUnchecked(sumName);
        // A SUM with no cached partition set is treated as unable to serve the partition.
        return ((null != partitionsServedByForeignSum) && partitionsServedByForeignSum.contains(partitionId));
    }

    /**
     * This method checks if SUM is foreign. It's foreign if exists and differs from existing service's id.
     *
     * <p>If this remote SUM can serve input partition (see {@link #sumServedPartitions})
     * then it's useless to call for its data here.</p>
     *
     * @param sumId      SUM id =  domain host id.
     * @param sumName    SUM name.
     * @param partitionId Partition to which schedule belongs to.
     *
     * @return Whether the SUM is foreign and serves the input partition.
     */
    private boolean isSumForeignAndServeThisPartition(final long sumId,
                                                      final String sumName,
                                                      final Long partitionId) {
        if (sumName == null) {
            SumUtils.error("Unknown SUM (domain host) id %1$d.", Math.abs(sumId));
            return false;
        }
        // Only a positive processor id that differs from this host counts as foreign. Zero and
        // negative ids are never foreign, so their schedules stay candidates for recovery.
        // myHostId must already be set here, or the equals call throws.
        final boolean isSumForeign = (sumId > 0) && !myHostId.equals(sumId);
        if (isSumForeign) {
            return canSumServeThisPartition(sumName, partitionId);
        }
        return false;
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Recover routines">
    /*
     * Recover routines
     */
    /**
     * Accepts filter to not recover schedules which are currently processed on local SUM.
     *
     * @param releaseResources Whether resources of the schedules to recover should be released.
     */
    private void doRecoverSchedules(final long partitionId, final boolean releaseResources) {
        final String logPrefix = "Recover(" + partitionId + "): ";

        final Set<Long> sumsForPartition = getSumsForPartition(partitionId);
        if (sumsForPartition.isEmpty()) {
            return;
        }
        // Check whether this SUM can serve input partition's schedules
        final boolean canServeThisPartition = sumsForPartition.contains(myHostId);

        // If this SUM can't process schedule and appropriate flag is specified - check schedules assigned to other SUMs.
        if (!canServeThisPartition) {
            if (!SumProperties.recoverSchedulesForUnattendedPartition.get()) {
                SumUtils.info(logPrefix + "Partition #%1$d schedules can't be processed by this SUM."
                        + " Their processors are: %2$s. Ignored", partitionId, hostCaptions(sumsForPartition));
                return;
            }

            SumUtils.info(logPrefix + "Partition #%1$d schedules can't be processed by this SUM."
                            + " Their processors are: %2$s. Going to check schedules marked as processed by this SUM host",
                    partitionId, hostCaptions(sumsForPartition));
        }

        final ArrayList<SumAppClasses.SumSchedule> schedulesToRecover = new ArrayList<>();
        final SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
        final boolean checkScheduleThreadExistsOnRecovery = SumProperties.checkScheduleThreadExistsOnRecovery.get();

        // useful every loop iteration
        final Map<Long, String> hostNamesById = getAllHostNamesById();

        // prevent schedules operation with schedules purging
        final Lock lock = sumObjectsCache.writeLock(partitionId);
        lock.lock();
        try {
            // Both the running and the previously processed queries run inside one transaction, so
            // they see a consistent view.
            TransactionPerformer.perform(() -> {
                        // -- add to pending recovery
                        SumUtils.trace(logPrefix + "getting running schedules from DB");
                        Collection<SumAppClasses.SumSchedule> schedules
                                = SumDBUtils.instance().getRunningSchedules(partitionId);
                        if (!schedules.isEmpty()) {
                            SumUtils.debug(logPrefix + "%1$d running schedules found", schedules.size());
                        } else {
                            SumUtils.debug(logPrefix + "no running schedules found");
                        }

                        for (SumAppClasses.SumSchedule schedule : schedules) {
                            // A schedule marked running on this SUM is skipped as in progress.
                            // When the thread check is enabled, it is skipped only if a processing
                            // thread actually exists; otherwise it falls through to recovery.
                            if (schedulesManager.isScheduleMarkedRunning(schedule.getId())) {
                                if (!checkScheduleThreadExistsOnRecovery
                                    || findProcessingThread(partitionId, schedule.getId()) != null) {
                                    SumUtils.debug(logPrefix + "schedule %1$s (status=%2$d) is being processed now"
                                            + " on this SUM. Skipping.", schedule.debugName(), schedule.getStatus());
                                    continue;
                                }
                                SumUtils.warn(logPrefix + "schedule %1$s (status=%2$d) is being processed now"
                                        + " on this SUM but it has no processing thread, so it is added for recovery",
                                        schedule.debugName(), schedule.getStatus());
                            }

                            final long sumId = schedule.getProcessorId();
                            // A processor id of 0 means no SUM, so it gets no name. Other ids are
                            // looked up by absolute value because stored processor ids may be
                            // negative. Example: -12 and 12 both resolve to host 12.
                            final String sumName = sumId == 0 ? null : hostNamesById.get(Math.abs(sumId));
                            if (isSumForeignAndServeThisPartition(sumId, sumName, partitionId)) {
                                SumUtils.debug(logPrefix + "schedule %1$s (status=%2$d) recovery skipped: it's being processed now on SUM %3$s",
                                        schedule.debugName(), schedule.getStatus(), objectCaption(sumId, sumName));
                                continue;
                            }

                            SumUtils.info(logPrefix + "schedule %1$s (status=%2$d) launched on SUM %3$s is added for recovery",
                                    schedule.debugName(), schedule.getStatus(), objectCaption(sumId, sumName));
                            schedulesToRecover.add(schedule);
                        }
                        // -- add to recover
                        SumUtils.trace(logPrefix + "getting previously processed schedules from DB");
                        schedules = SumDBUtils.instance().getProcessedSchedules(partitionId);
                        if (!schedules.isEmpty()) {
                            SumUtils.debug(logPrefix + "%1$d previously processed schedules found", schedules.size());
                        } else {
                            SumUtils.debug(logPrefix + "no previously processed schedules found");
                        }

                        for (SumAppClasses.SumSchedule schedule : schedules) {
                            // Schedules with no type, and UI-visible scheduled ones, are never
                            // recovered here. Only the remaining previously processed schedules
                            // are collected for deletion.
                            if (schedule.getType() == null || schedule.getType().isUIVisibleAndScheduled()) {
                                continue;
                            }
                            // check sum existance
                            final long sumId = Math.abs(schedule.getProcessorId());
                            final String sumName = hostNamesById.get(sumId);
                            if (sumName == null) {
                                SumUtils.warn(logPrefix + "unknown SUM (domain host) id %1$d.", sumId);
                            }
                            SumUtils.info(logPrefix + "schedule schedule %s (status=%d) previously processed"
                                            + " on SUM %s is added for recovery (deletion)",
                                    schedule.debugName(), schedule.getStatus(), objectCaption(sumId, sumName));
                            schedulesToRecover.add(schedule);
                        }
                    }
            );

            if (schedulesToRecover.isEmpty()) {
                SumUtils.info(logPrefix + "no schedules to recover found");
            } else {
                SumUtils.info(logPrefix + "trying to recover %1$d schedules", schedulesToRecover.size());

                // Resources are released before recoveryStage hands the schedules over, so
                // recovered runs don't find them still blocked.
                if (releaseResources) {
                    try {
                        final VccObjectsInfo vccObjectInfo = vccObjectsInfoCache.getInfoByPartition(partitionId);
                        final List<SumImportUtils.DbMapEntry> dbMapping
                                = SumImportUtils.obtainDbMapping(vccObjectInfo.dbInfo, partitionId);

                        for (SumAppClasses.SumSchedule schedule : schedulesToRecover) {
                            final SumAppClasses.SumTask task = schedule.getTask();
                            final SumAppClasses.SumMapping mapping = (SumAppClasses.SumMapping) task.getAuxEntity();
                            ArrayList<SumImportUtils.ColumnInfo> columns = new ArrayList<>();
                            SumImportUtils.getMappingInfo(dbMapping, mapping.getFieldsList(), columns);

                            // Only mapped columns that are not number fields and carry a CRM field
                            // name contribute their CRM field type to the notificator.
                            final ArrayList<Integer> usedCrmFields = new ArrayList<>(columns.size());
                            for (final SumImportUtils.ColumnInfo columnInfo : columns) {
                                if (!columnInfo.isNumberField
                                        && (columnInfo.crmFieldName != null)) {
                                    usedCrmFields.add(columnInfo.crmFieldType);
                                }
                            }
                            // Create notificator.
                            final CoreHostNotificator notificator = new CoreHostNotificator(vccObjectInfo.dbInfo,
                                    partitionId, task, usedCrmFields, true);
                            notificator.allToRecover();
                        }
                    } catch (SQLException e) {
                        SumUtils.info(logPrefix + "no schedules to recover found");
                    }
                }
                schedulesManager.recoveryStage(schedulesToRecover);
                SumUtils.debug(logPrefix + "schedules recovery complete");
            }
        } catch (Exception e) {
            SumUtils.error(logPrefix + "unexpected exception", e);
        } finally {
            lock.unlock();
        }
    }
// </editor-fold>
}
