/*
 * Manages the scheduled update (SUM) schedules of one domain partition: it checks and stores
 * schedules in the database through SumDBUtils, mirrors the results into the objects cache, and
 * forwards execution, cancellation and status calls to a remote SUM service chosen by
 * getSumService. Each method that talks to the remote side first picks an active service from the
 * discovery service's ranked list and uses that host name as its log prefix. Adding runs
 * checkSchedule (CRM field names), then prepareSchedule (partition and next run time), then the
 * database insert and the cache update, all while holding the SUM lock from the depend manager.
 * Updates and removals re-read the stored row inside a TransactionPerformer transaction and refuse
 * rows whose status is above zero. Bulk removal and cancellation walk the cached schedules and
 * match each one to a list, campaign or CRM object through isScheduleOfObject.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CantCancelScheduledUpdateException;
import com.syratec.cc.interfaces.ImportCancelledException;
import com.syratec.cc.interfaces.IncorrectImportDataException;
import com.syratec.cc.interfaces.InternalImportException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleDeletionException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.ScheduleNotFoundException;
import com.syratec.cc.interfaces.ScheduleNotQueuedException;
import com.syratec.cc.interfaces.ScheduleUpdationException;
import com.syratec.cc.interfaces.ScheduleValidationException;
import com.syratec.cc.interfaces.SumCommunicationException;
import com.syratec.cc.interfaces.SumManager;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.scheduler.ScheduleType;
import com.syratec.scheduler.ScheduleType.ExecutionType;
import com.syratec.scheduler.sum.SumAppClasses.SumMapping;
import com.syratec.scheduler.sum.SumAppClasses.SumMappingField;
import com.syratec.scheduler.sum.SumAppClasses.SumSchedule;
import com.syratec.scheduler.sum.SumAppClasses.SumTask;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.Pair;
import com.syratec.util.Reference;
import com.syratec.util.SystemPropertiesOrganizer;
import com.syratec.util.ThrowableWrapperException;
import com.syratec.util.TransactionPerformer;
import com.syratec.util.UnexpectedException;
import com.google.common.annotations.VisibleForTesting;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.CreateException;
import javax.naming.ServiceUnavailableException;

import org.jboss.logging.Logger;

/**
 * The partition and domain ids are copied once at construction, so every schedule this instance
 * writes, reads or forwards is scoped to that one partition.
 */
public class SumManagerImpl implements SumManager {

    private static final Logger LOG = Logger.getLogger(SumManagerImpl.class);

    /**
     * Timeout in milliseconds, 120000 (two minutes) by default, that is passed to
     * CommunicationUtils.sumIsActive for each candidate host; get() is called on every loop pass,
     * so the value is read again for each host probed.
     */
    private static final SystemPropertiesOrganizer.LongProperty sumCallsWaitTimeout =
            new SystemPropertiesOrganizer.LongProperty("five9.sumCallsWaitTimeout", 120000L);

    /**
     * Source of the CRM, depend (lock), objects (cache) and discovery managers used throughout.
     */
    private final CallCenterService ccs;
    /**
     * Stamped on every schedule by prepareSchedule and passed to each partition-scoped remote and
     * database call.
     */
    private final Long partitionId;
    /**
     * Used only by createList; every other call is keyed by partitionId.
     */
    private final Long domainId;
    /**
     * Taken from ccs once, so later calls query the same discovery service instance.
     */
    private final HostDiscoveryService discoveryService;
    /**
     * Passed through unchanged to executeRealTimeSchedule and used nowhere else.
     */
    private final String socketType;

    /**
     * domainLocal must have a partition, because its id is read at once; both ids are then fixed
     * for the life of the instance.
     */
    public SumManagerImpl(CallCenterService ccs, DomainLocal domainLocal, String socketType) {
        entering("<init>", domainLocal);
        this.ccs = ccs;
        this.socketType = socketType;
        discoveryService = ccs.getDiscoveryService();
        partitionId = domainLocal.getPartition().getId();
        domainId = domainLocal.getId();
    }

    /**
     * Tries the hosts in the order discovery ranks them and returns the first one whose interface
     * is present and reports itself active. Example: for [(A, null), (B, inactive), (C, active)],
     * A and B are logged and skipped, and C is returned. If none passes, the error log tells an
     * empty list apart from a list where every host failed, and SumCommunicationException is
     * thrown in both cases.
     */
    @VisibleForTesting
    SumService getSumService() {
        entering("getSumService");
        List<Pair<String, ScheduledUpdateManagerServiceMBean>> sums = discoveryService.getSumMBeansRanked();
        // Set to true for any entry, even one with a null interface, so only an empty list
        // produces the "no SUM server configured" message.
        boolean hasAnySum = false;
        for (Pair<String, ScheduledUpdateManagerServiceMBean> sumItem : sums) {
            hasAnySum = true;
            String hostName = sumItem.first;
            ScheduledUpdateManagerServiceMBean intrface = sumItem.second;
            if (intrface == null) {
                LOG.info(String.format("Priority SUM service on %1$s seems to be down", hostName));
                continue;
            }
            boolean sumIsActive = CommunicationUtils.sumIsActive(intrface, hostName, sumCallsWaitTimeout.get());
            if (!sumIsActive) {
                LOG.info(String.format("Priority SUM service on %1$s is not active", hostName));
                continue;
            }
            LOG.info(String.format("Returning interface to SUM service on %1$s", hostName));
            return new SumService(hostName, intrface);
        }
        if (hasAnySum) {
            LOG.error("No running and active SUM server found for this domain host");
        }
        else {
            LOG.error("No SUM server configured for this domain host");
        }
        // This must be an unchecked exception, since getSumService declares no throws clause; it
        // therefore passes straight out of every public method that calls getSumService.
        throw new SumCommunicationException("SUM service is not available");
    }

    /**
     * Collects the names of the partition's CRM fields into a sorted set and reports each mapping
     * field name that is not among them. Example: CRM fields {first_name, number1} with mapping
     * fields [number1, zip, zip] give invalid {zip}, and ScheduleInvalidCrmFieldException is
     * thrown. The TreeSet keeps the reported names sorted and without duplicates. A missing task,
     * mapping or field list is rejected with IllegalArgumentException, but only after the CRM
     * structure has already been fetched.
     */
    private void checkSchedule(SumSchedule schedule) throws ScheduleInvalidCrmFieldException {
        Collection<CRMFieldInfoLight> crmFields = ccs.getCRMManager().getCRMStructureExtLight();
        Set<String> crmFieldNames = new TreeSet<String>();
        for (CRMFieldInfoLight crmField : crmFields) {
            crmFieldNames.add(crmField.getName());
        }
        Set<String> invalidFieldNames = new TreeSet<String>();
        SumTask task = schedule.getTask();
        if (task == null) {
            throw new IllegalArgumentException("Schedule has no task");
        }
        SumMapping mapping = task.getAuxEntity();
        if (mapping == null) {
            throw new IllegalArgumentException("Schedule task has no mapping");
        }
        List<SumMappingField> fieldsList = mapping.getFieldsList();
        if (fieldsList == null) {
            throw new IllegalArgumentException("Schedule task mapping has no fields list");
        }
        for (SumMappingField field : fieldsList) {
            if (!crmFieldNames.contains(field.getFieldName())) {
                invalidFieldNames.add(field.getFieldName());
            }
        }
        if (!invalidFieldNames.isEmpty()) {
            throw new ScheduleInvalidCrmFieldException(schedule.getId(), invalidFieldNames,
                    String.format("Schedule %1$s contains invalid CRM field names: %2$s", schedule.debugName(), invalidFieldNames));
        }
    }

    /**
     * Sets the partition and picks the next run time. A type that is not scheduled always gets
     * null. A scheduled type gets null when disabled, the fixed IMMEDIATE_EXECUTION_DATE when its
     * FT credentials host is the literal "sum.tmp", and otherwise whatever
     * updateNextRunTime(false) computes. An enabled scheduled schedule must therefore carry
     * non-null FT credentials.
     */
    private void prepareSchedule(SumSchedule schedule) {
        entering("prepareSchedule", schedule);
        schedule.setPartitionId(partitionId);
        if (!schedule.getType().isScheduled()) {
            schedule.setNextRunTime(null); // Always null
            LOG.trace(String.format("Realtime schedule %1$s next run time is set to NULL (as it always should be).", schedule.debugName()));
        }
        else {
            if (!schedule.getEnabled()) {
                schedule.setNextRunTime(null);    // Always null
            }
            else if ("sum.tmp".equals(schedule.getFtCredentials().getHost())) {
                schedule.setNextRunTime(SumAppClasses.IMMEDIATE_EXECUTION_DATE.getTime());
            }
            else {
                schedule.updateNextRunTime(false);
            }
            // The same next run time value feeds %tF, %tT and %d, so the log shows it both as a
            // date and time and as the raw number.
            LOG.info(String.format("(P#%1$d) Schedule %2$s next run time is set to %3$tF %3$tT (%3$d).",
                    partitionId, schedule.debugName(), schedule.getNextRunTime()));
        }
    }

    /**
     * getSumService runs before the argument checks, so an unavailable service is reported even
     * when the schedule is null. The schedule is stored through addSchedule first and then
     * executed remotely, and the stored row is left in place if the remote call throws.
     */
    @Override
    public UploadFile addRealTimeSchedule(SumSchedule schedule)
            throws RemoteException, ScheduleValidationException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":addRealTimeSchedule";
        logUserCall(METHOD, schedule);
        if (schedule == null) {
            throw new IllegalArgumentException("Schedule to add is null");
        }
        if (schedule.getType() == null) {
            throw new IllegalArgumentException("Can't process schedule when it has no type assigned");
        }
        if (!schedule.getType().isRealtime()) {
            throw new IllegalArgumentException("Can't process schedule as REAL-TIME when it has " + schedule.getType() + " type");
        }
        // The copy returned from the database, which carries the assigned id, is the one sent for
        // execution, not the caller's object.
        SumSchedule sched = addSchedule(schedule, ScheduleType.ExecutionType.Reatime);
        try {
            UploadFile res = sum.intrface.executeRealTimeSchedule(sched, socketType);
            return logAndReturn(METHOD, res);
        }
        catch (RuntimeException e) {
            LOG.error("", e);
            throw e;
        }
    }

    /**
     * Unlike the realtime path, this method does not contact the SUM service; it only requires a
     * scheduled type and stores the schedule, and its next run time comes from prepareSchedule.
     */
    @Override
    public SumSchedule addFtpSchedule(SumSchedule schedule) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
        final String METHOD = "addFtpSchedule";
        logUserCall(METHOD, schedule);
        if (schedule == null) {
            throw new IllegalArgumentException("Schedule to add is null");
        }
        if (schedule.getType() == null) {
            throw new IllegalArgumentException("Can't process schedule when it has no type assigned");
        }
        if (!schedule.getType().isScheduled()) {
            throw new IllegalArgumentException("Can't process schedule as FTP when it has " + schedule.getType() + " type");
        }
        return logAndReturn(METHOD, addSchedule(schedule, ScheduleType.ExecutionType.Scheduled));
    }

    /**
     * Passing null as the allowed execution type lets a schedule of any type through; the null
     * schedule and type checks are left to addSchedule.
     */
    @Override
    public SumSchedule createSchedule(SumSchedule schedule) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
        final String METHOD = "createSchedule";
        logUserCall(METHOD, schedule);
        return logAndReturn(METHOD, addSchedule(schedule, null));
    }

    /**
     * A new schedule needs no id yet, a type, an execution type equal to allowedExecutionType when
     * one is given, and INACTIVE status. Otherwise IllegalArgumentException is thrown before any
     * lock is taken. Under the SUM lock it then checks, prepares, inserts and caches the schedule.
     * prepareSchedule changes the caller's object even if the insert later fails.
     */
    private SumSchedule addSchedule(SumSchedule schedule, ExecutionType allowedExecutionType)
            throws ScheduleCreationException, ScheduleInvalidCrmFieldException {
        if (schedule == null) {
            throw new IllegalArgumentException("Schedule to add is null");
        }
        if (schedule.getId() != null) {
            throw new IllegalArgumentException(String.format("Can't add schedule %1$s with already assigned id (%2$d)",
                    schedule.debugName(), schedule.getId()));
        }
        if (schedule.getType() == null) {
            throw new IllegalArgumentException("Schedule to add has no type assigned");
        }
        if ((allowedExecutionType != null) && !allowedExecutionType.equals(schedule.getType().executionType)) {
            throw new IllegalArgumentException("Schedule execution type '" + schedule.getType().executionType +
                    "' doesn't match allowed one: " + allowedExecutionType);
        }
        if (schedule.getStatus() != SumStatus.INACTIVE.code()) {
            throw new IllegalArgumentException(String.format("Can't add schedule %1$s with active status (%2$d)",
                    schedule.debugName(), schedule.getStatus()));
        }
        // The lock is released in the finally block on every path, including a checked exception
        // from checkSchedule.
        Releasable lock = ccs.getDependManager().lock(ObjectType.SUM, 8);
        try {
            checkSchedule(schedule);
            prepareSchedule(schedule);
            SumSchedule result = SumDBUtils.instance().addSchedule(schedule);
            // A null result means nothing was stored, so the creation exception carries no
            // schedule id.
            if (result == null) {
                throw new ScheduleCreationException(null, "Error creating new schedule");
            }
            else {
                // The cache is updated only after a successful insert, so the cache never holds a
                // schedule the database lacks because of this method.
                ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.SUM_SCHEDULE, result);
                return result;
            }
        }
        catch (RuntimeException e) {
            LOG.error("", e);
            throw e;
        }
        finally {
            lock.release();
        }
    }

    /**
     * Has the same preconditions as adding, except that the id must already be set. checkSchedule
     * and prepareSchedule run before the transaction and change the caller's object even if the
     * update is later refused. Inside the transaction the stored row is re-read: a missing row
     * gives ScheduleNotFoundException, and a row with a status above zero gives
     * ScheduleIsProcessingException. So the status check that counts is the stored one, not the
     * INACTIVE status the caller sent.
     */
    @Override
    public SumSchedule updateSchedule(SumSchedule schedule)
            throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleUpdationException, ScheduleInvalidCrmFieldException {
        final String METHOD = "updateSchedule";
        logUserCall(METHOD, schedule);
        if (schedule == null) {
            throw new IllegalArgumentException("Schedule to update is null");
        }
        if (schedule.getId() == null) {
            throw new IllegalArgumentException(String.format("Can't update schedule %1$s with unassigned id (NULL)",
                    schedule.debugName()));
        }
        if (schedule.getType() == null) {
            throw new IllegalArgumentException("Schedule to add has no type assigned");
        }
        if (schedule.getStatus() != SumStatus.INACTIVE.code()) {
            throw new IllegalArgumentException(String.format("Can't update schedule %1$s with active status (%2$d)",
                    schedule.debugName(), schedule.getStatus()));
        }
        Releasable lock = ccs.getDependManager().lock(ObjectType.SUM, 14);
        try {
            checkSchedule(schedule);
            prepareSchedule(schedule);
            // The lambda cannot assign a local variable, so the update result is passed out
            // through this holder; it stays null if the transaction throws.
            final Reference<SumSchedule> ref = new Reference<SumSchedule>(null);
            TransactionPerformer.perform(() -> {
                SumSchedule dbSchedule = SumDBUtils.instance().getSchedule(partitionId, schedule.getId());
                if (dbSchedule == null) {
                    throw new ScheduleNotFoundException(schedule.getId(),
                            String.format("Schedule %1$d hasn't been found", schedule.getId()));
                }
                if (dbSchedule.getStatus() > 0) {
                    throw new ScheduleIsProcessingException(dbSchedule.getId(),
                            String.format("Can't update running schedule %1$s (status is %2$d)",
                                    dbSchedule.debugName(), dbSchedule.getStatus()));
                }
                ref.set(SumDBUtils.instance().updateSchedule(schedule));
            });
            SumSchedule result = ref.get();
            // Reached with null when the database update itself returned null; this exception is
            // raised outside the transaction and so is not among the types unwrapped below.
            if (result == null) {
                throw new ScheduleUpdationException(schedule.getId(), String.format("Error updating schedule %1$s", schedule.debugName()));
            }
            else {
                ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.SUM_SCHEDULE, result);
                return logAndReturn(METHOD, result);
            }
        }
        catch (TransactionPerformer.PassedException e) {
            Throwable t = e.getCause();
            ExceptionUtils.throwIfInstance(t, ScheduleNotFoundException.class, ScheduleIsProcessingException.class);
            LOG.error("updateSchedule(): Unexpected exception from TransactionPerformer", t);
            throw new UnexpectedException(ThrowableWrapperException.wrap(t));
        }
        catch (RuntimeException e) {
            LOG.error("", e);
            throw e;
        }
        finally {
            lock.release();
        }

    }

    /**
     * When ignoreStatus is true, a schedule whose stored status is above zero is deleted anyway.
     * The cache entry is removed with roledId only after the transaction has completed without an
     * exception.
     */
    @Override
    public void removeSchedule(final Long scheduleId, final RoledId roledId, final boolean ignoreStatus)
            throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleDeletionException {
        final String METHOD = "removeSchedule";
        logUserCall(METHOD, scheduleId);
        if (scheduleId == null) {
            throw new IllegalArgumentException("Can't delete schedule by unassigned id (NULL)");
        }
        Releasable lock = ccs.getDependManager().lock(ObjectType.SUM, 10);
        try {
            TransactionPerformer.perform(() -> {
                SumSchedule dbSchedule = SumDBUtils.instance().getSchedule(partitionId, scheduleId);
                if (dbSchedule == null) {
                    throw new ScheduleNotFoundException(scheduleId, String.format("Schedule %1$d hasn't been found", scheduleId));
                }
                if (!ignoreStatus && (dbSchedule.getStatus() > 0)) {
                    throw new ScheduleIsProcessingException(scheduleId, String.format("Can't delete running schedule %1$s (status is %2$d)",
                            dbSchedule.debugName(), dbSchedule.getStatus()));
                }
                // A false result from the delete becomes ScheduleDeletionException inside the
                // transaction, so it comes back through PassedException with the other two types.
                if (!SumDBUtils.instance().deleteSchedule(partitionId, scheduleId)) {
                    throw new ScheduleDeletionException(scheduleId, String.format("Error deleting schedule %1$s", dbSchedule.debugName()));
                }
            });
            ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.SUM_SCHEDULE, scheduleId, roledId);
            logAndReturn(METHOD, "ok");
        }
        catch (TransactionPerformer.PassedException e) {
            Throwable t = e.getCause();
            ExceptionUtils.throwIfInstance(t,
                    ScheduleNotFoundException.class, ScheduleIsProcessingException.class, ScheduleDeletionException.class);
            LOG.error("removeSchedule(): Unexpected exception from TransactionPerformer", t);
            throw new UnexpectedException(ThrowableWrapperException.wrap(t));
        }
        catch (RuntimeException e) {
            LOG.error("", e);
            throw e;
        }
        finally {
            lock.release();
        }
    }

    /**
     * Walks the cached schedules, not the database, and removes each one that belongs to the given
     * object, never ignoring status. Deletion and not-found errors are logged and the loop goes
     * on. ScheduleIsProcessingException is not caught, so it stops the loop: schedules removed
     * before it stay removed and later ones are not tried. The count is only logged.
     */
    @Override
    public void removeSchedules(com.syratec.cc.objects.ObjectType objectType, long objectId, RoledId roledId)
            throws RemoteException, ScheduleIsProcessingException {
        final String METHOD = "removeSchedules";
        logUserCall(METHOD, objectType, objectId, roledId);
        int removeCount = 0;
        ObjectStorage<SumSchedule> storage = ccs.getObjectsManager().getCache().getSumSchedules();
        for (SumSchedule schedule : storage.getValues()) {
            if (isScheduleOfObject(schedule, objectType, objectId)) {
                LOG.info("going to remove a schedule: " + schedule);
                try {
                    removeSchedule(schedule.getId(), roledId, false);
                    removeCount++;
                }
                catch (ScheduleDeletionException e) {
                    LOG.error("error removing a schedule: " + schedule + ": " + e);
                }
                catch (ScheduleNotFoundException e) {
                    LOG.error("error removing a schedule: " + schedule + ": " + e);
                }
            }
        }
        logAndReturn(METHOD, removeCount);
    }

    /**
     * No local lookup is done; the partition id and schedule id go straight to the remote
     * interrupt call, and any exception it raises reaches the caller.
     */
    @Override
    public void cancelUpdate(Long scheduleId)
            throws RemoteException, ScheduleNotQueuedException, CantCancelScheduledUpdateException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":cancelUpdate";
        logUserCall(METHOD, scheduleId);
        sum.intrface.interruptSchedule(partitionId, scheduleId);
        logAndReturn(METHOD, "ok");
    }

    /**
     * Tries to cancel every cached schedule of the object. The first
     * CantCancelScheduledUpdateException is kept and thrown only after all the others have been
     * tried, while any other exception is only logged. Example: three matches, where the second
     * throws CantCancel and the third throws RemoteException, give one cancellation, after which
     * the second exception is thrown and the final return log is skipped.
     */
    @Override
    public void cancelUpdates(com.syratec.cc.objects.ObjectType objectType, Long objectId) throws CantCancelScheduledUpdateException {
        final String METHOD = "cancelUpdates";
        logUserCall(METHOD, objectType, objectId);
        CantCancelScheduledUpdateException cantCancelSdcheduledUpdateException = null;
        int cancelCount = 0;
        ObjectStorage<SumSchedule> storage = ccs.getObjectsManager().getCache().getSumSchedules();
        for (SumSchedule schedule : storage.getValues()) {
            if (isScheduleOfObject(schedule, objectType, objectId)) {
                LOG.trace("going to cancel schedule: " + schedule);
                try {
                    // cancelUpdate looks up the SUM service on each pass, so an unavailable
                    // service shows up here as a logged exception for each schedule rather than
                    // stopping the loop.
                    cancelUpdate(schedule.getId());
                    cancelCount++;
                }
                catch (CantCancelScheduledUpdateException ex) {
                    LOG.warn("Can't cancel scheduled update id = " + schedule.getId(), ex);
                    if (cantCancelSdcheduledUpdateException == null) {
                        cantCancelSdcheduledUpdateException = ex;
                    }
                }
                catch (Exception ex) {
                    LOG.warn("Failed to cancel schedule id = " + schedule.getId(), ex);
                }
            }
        }
        if (cantCancelSdcheduledUpdateException != null) {
            throw cantCancelSdcheduledUpdateException;
        }
        logAndReturn(METHOD, cancelCount);
    }

    /**
     * Reads the partition's schedules from the database, whereas getCachedSchedules reads the
     * objects cache; only the size is logged, not the contents.
     */
    @Override
    public Collection<SumSchedule> getSchedules() throws RemoteException {
        final String METHOD = "getSchedules";
        logUserCall(METHOD);
        try {
            Collection<SumSchedule> result = SumDBUtils.instance().getPartitionSchedules(partitionId);
            logAndReturn(METHOD, result == null ? null : result.size());
            return result;
        }
        catch (RuntimeException e) {
            LOG.error("", e);
            throw e;
        }
    }

    @Override
    public Collection<SumSchedule> getCachedSchedules() throws RemoteException {
        final String METHOD = "getCachedSchedules";
        logUserCall(METHOD);
        Collection<SumSchedule> result = ccs.getObjectsManager().getCache().getSumSchedules().getValues();
        logAndReturn(METHOD, result == null ? null : result.size());
        return result;
    }

    /**
     * Thin pass-through to the remote service; the host name is added to the log prefix only.
     */
    @Override
    public Boolean wsIsScheduleRunning(String identifier) throws RemoteException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":wsIsScheduleRunning";
        logUserCall(METHOD, identifier);
        return logAndReturn(METHOD, sum.intrface.wsIsScheduleRunning(identifier));
    }

    /**
     * Thin pass-through, like wsIsScheduleRunning; the result from the remote service is returned
     * unchanged.
     */
    @Override
    public ImportResult wsGetScheduleResult(String identifier) throws RemoteException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":wsGetScheduleResult";
        logUserCall(METHOD, identifier);
        return logAndReturn(METHOD, sum.intrface.wsGetScheduleResult(identifier));
    }

    /**
     * The import rows are logged as the literal "String[][]", so their contents never reach the
     * log, and the call runs synchronously on the remote service for this partition.
     */
    @Override
    public ImportResult executeImmediateTask(Long userId, SumTask task, String[][] importData) throws RemoteException,
            IncorrectImportDataException, InternalImportException, ImportCancelledException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":executeImmediateTask";
        logUserCall(METHOD, task, "String[][]");
        return logAndReturn(METHOD, sum.intrface.executeImmediateTask(partitionId, userId, task, importData));
    }

    /**
     * Builds a common realtime call-list schedule and sets its user, target list and ALL add mode.
     * It stores the schedule through addSchedule with the realtime execution type, then has the
     * remote service run it for the given CRM ids. Only the count of CRM ids is logged.
     */
    @Override
    public String executeRealtimeListUpdate(Long userId, long listId, Collection<Long> crmIds, String sendReportTo) throws RemoteException,
            ScheduleCreationException, ScheduleInvalidCrmFieldException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":executeRealtimeListUpdate";
        logUserCall(METHOD, listId, "Collection[" + ((crmIds == null) ? null : crmIds.size()) + "]", sendReportTo);
        SumSchedule schedule = SumAppClasses.createCommonRealtimeSchedule(SumAppClasses.SumImportType.CALL_LIST,
                partitionId, "Realtime update", sendReportTo, null, false);
        schedule.setPartitionId(partitionId);
        schedule.setUserId(userId);
        SumTask task = schedule.getTask();
        task.setCallListId(listId);
        task.setListAddMode(SumAppClasses.ListAddMode.ALL);
        schedule = addSchedule(schedule, ExecutionType.Reatime);
        try {
            return logAndReturn(METHOD, sum.intrface.executeCrmIdsSchedule(schedule, crmIds));
        }
        catch (ScheduleValidationException e) {
            throw new ScheduleCreationException(e.scheduleId, e.getMessage());
        }
    }

    @Override
    public String executeAsyncImmediateTask(Long userId, SumTask task, String[][] importData)
            throws RemoteException, IncorrectImportDataException, InternalImportException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":executeAsyncImmediateTask";
        logUserCall(METHOD, task, "String[][]");
        return logAndReturn(METHOD, sum.intrface.executeAsyncImmediateTask(partitionId, userId, task, importData));
    }

    /**
     * Lists are created per domain, so domainId is passed here instead of partitionId.
     */
    @Override
    public void createList(String listName) throws RemoteException, ServiceUnavailableException, NameUniquenessException, CreateException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":createList";
        logUserCall(METHOD, listName);
        sum.intrface.createList(domainId, listName);
        logAndReturn(METHOD, "ok");
    }

    /**
     * Returns the ids of cached schedules whose mapping uses the named CRM field. A schedule is
     * examined if its status is not INACTIVE, or its type is neither RealtimeUI nor RealtimeWS, or
     * the remote service says it is running. Inactive UI or WS realtime schedules that are not
     * running are skipped and logged at debug level. Example: an inactive FTP schedule mapping
     * "zip" passes the type test and is added for "zip".
     */
    @Override
    public Collection<Long> whereCrmFieldUsed(String crmFieldName) throws RemoteException {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":isCrmFieldUsed";
        entering(METHOD, crmFieldName);
        if (crmFieldName == null) {
            throw new IllegalArgumentException("Passed crmFieldName is null");
        }
        Collection<SumSchedule> schedules = ccs.getObjectsManager().getCache().getSumSchedules().getValues();
        Collection<Long> matchedScheduleIds = new ArrayList<Long>();
        for (SumSchedule schedule : schedules) {
            // Because of short-circuit evaluation, the remote isScheduleRunning call is made only
            // for inactive UI or WS realtime schedules.
            if ((schedule.getStatus() != SumStatus.INACTIVE.code()) ||
                    ((schedule.getType() != ScheduleType.RealtimeUI) && (schedule.getType() != ScheduleType.RealtimeWS)) ||
                    sum.intrface.isScheduleRunning(schedule.getPartitionId(), schedule.getId())) {
                SumTask task = schedule.getTask();
                if (task.getAuxEntity() != null) {
                    for (SumMappingField field : task.getAuxEntity().getFieldsList()) {
                        if (crmFieldName.equals(field.getFieldName())) {
                            matchedScheduleIds.add(schedule.getId());
                            // The break stops after the first matching field, so each schedule id
                            // is added at most once.
                            break;
                        }
                    }
                }
            }
            else {
                LOG.debug("whereCrmFieldUsed: CRM fields are not checked for schedule id=" + schedule.getId() +
                        ", getStatus()=" + schedule.getStatus() +
                        ", schedule.getType()=" + schedule.getType() +
                        ", isScheduleRunning=false");
            }
        }
        return logAndReturn(METHOD, matchedScheduleIds);
    }

    /**
     * Thin pass-through returning the SUM UI properties for this partition from the remote
     * service.
     */
    @Override
    public SumUiProperties getSumUiProperties()  {
        SumService sum = getSumService();
        final String METHOD = sum.hostName + ":getSumUiProperties";
        logUserCall(METHOD);
        return logAndReturn(METHOD, sum.intrface.getSumUiProperties(partitionId));
    }

    /**
     * Decides whether a schedule's task belongs to the object. CALL_LIST matches a LIST with the
     * same list id. DISPOSITIONS matches a CAMPAIGN equal to its only campaign id, or, when it has
     * several campaigns, a null objectId whatever the type. CRM matches any CRM object regardless
     * of id, and DNC never matches. Example: campaigns {7} with (CAMPAIGN, 7) give true, and
     * campaigns {7, 9} with a null id give true.
     */
    private static boolean isScheduleOfObject(SumSchedule schedule, com.syratec.cc.objects.ObjectType objectType, Long objectId) {
        SumTask task = schedule.getTask();
        switch (task.getType()) {
            case CALL_LIST: {
                return (objectType == com.syratec.cc.objects.ObjectType.LIST) && objectId.equals(task.getCallListId());
            }
            case DISPOSITIONS: {
                boolean isSingleCampaignSchedule = ((task.getCampaignsIds().size() == 1) &&
                        (objectType == com.syratec.cc.objects.ObjectType.CAMPAIGN) &&
                        objectId.equals(task.getCampaignsIds().iterator().next()));
                boolean isMultiCampaignSchedule = (task.getCampaignsIds().size() > 1) &&
                        (objectId == null);
                return isSingleCampaignSchedule || isMultiCampaignSchedule;
            }
            case CRM: {
                return objectType == com.syratec.cc.objects.ObjectType.CRM;
            }
            case DNC: {
                return false;
            }
        }
        return false;
    }

    /**
     * Logged at info level with the partition prefix; the parameters are printed with
     * Arrays.toString, and the parentheses are left empty when there are none.
     */
    private void logUserCall(String method, Object... params) {
        LOG.info("(P#" + partitionId + ") User called: "+ method + "(" +
                (params.length == 0 ? "" : Arrays.toString(params)) + ")");
    }

    /**
     * Returns result unchanged, so callers can wrap their return expression in it. No caller in
     * this class passes extra params, so the parentheses in this log line are always empty.
     */
    private <T> T logAndReturn(String method, T result, Object... params) {
        LOG.info("(P#" + partitionId + ") Returned: " + method + "(" + (params.length == 0 ? "" : Arrays.toString(params)) + ")" +
                " = " + result);
        return result;
    }

    /**
     * Same format as logUserCall but at trace level; it is used by the constructor, getSumService,
     * prepareSchedule and whereCrmFieldUsed.
     */
    private void entering(String method, Object... params) {
        LOG.trace("(P#" + partitionId + ") Entering: "+ method + "(" +
                (params.length == 0 ? "" : Arrays.toString(params)) + ")");
    }

    /**
     * Pairs the remote interface chosen by getSumService with its host name; within this class the
     * host name is used only to prefix the method names in log lines.
     */
    @VisibleForTesting
    static class SumService {
        final String hostName;
        final ScheduledUpdateManagerServiceMBean intrface;

        public SumService(String hostName, ScheduledUpdateManagerServiceMBean intrface) {
            this.hostName = hostName;
            this.intrface = intrface;
        }
    }

}
