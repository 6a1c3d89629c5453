/*
 * Declares the management and service operations of the scheduled-update manager. These cover
 * domain cache and suspension control, realtime, immediate and CRM-id schedule execution,
 * interruption and running checks, recovery, temp-table cleanup, and reports on thread pools and
 * imports. Under the standard JMX naming convention, a class named `ScheduledUpdateManagerService`
 * implementing this interface exposes these methods through JMX. Some operations declare EJB,
 * naming and RMI exceptions, so callers must handle remote and lookup failures as well as
 * validation errors.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.interfaces.CantCancelScheduledUpdateException;
import com.syratec.cc.interfaces.ImportCancelledException;
import com.syratec.cc.interfaces.IncorrectImportDataException;
import com.syratec.cc.interfaces.InternalImportException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleNotQueuedException;
import com.syratec.cc.interfaces.ScheduleValidationException;
import com.syratec.inf.interfaces.UploadFile;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.ServiceUnavailableException;

public interface ScheduledUpdateManagerServiceMBean {

    void resetDomainCache(long domainID);

    boolean setSuspendDomain(long domainID, boolean suspended);

    /**
     * The boxed `Boolean` return type allows an implementation to return null in addition to true
     * or false.
     */
    Boolean wsIsScheduleRunning(String key);

    ImportResult wsGetScheduleResult(String key);

    void createList(long accountId, String listName) throws ServiceUnavailableException, RemoteException, NameUniquenessException, CreateException;

    /**
     * Unlike `createList`, this returns a string result and can reject the request with the
     * schedule-creation or invalid-CRM-field exceptions.
     */
    String executeRealtimeListUpdate(long accountId, long listId, ListUpdateOperation updateOperation, String tzOffset, Collection<Long> crmFieldIds) throws ServiceUnavailableException, RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

    Boolean isActive();

    Set<Long> getServedPartitions();

    UploadFile executeRealTimeSchedule(SumAppClasses.SumSchedule schedule, String fileName) throws RemoteException, ScheduleValidationException;

    void interruptSchedule(Long partitionID, Long objectId) throws ScheduleNotQueuedException, CantCancelScheduledUpdateException;

    /**
     * The synchronous variant returns the `ImportResult` directly and may report a cancelled
     * import. `executeAsyncImmediateTask` takes the same arguments but returns a string and does
     * not declare `ImportCancelledException`.
     */
    ImportResult executeImmediateTask(Long partitionId, Long objectId, SumAppClasses.SumTask task, String[][] arrayData) throws IncorrectImportDataException,
            InternalImportException, ImportCancelledException;

    /**
     * Takes an explicit collection of CRM object ids, and returns a string rather than an
     * `ImportResult`.
     */
    String executeCrmIdsSchedule(SumAppClasses.SumSchedule schedule, Collection<Long> crmObjectsIds) throws ScheduleValidationException;

    String executeAsyncImmediateTask(Long partitionId, Long objectId, SumAppClasses.SumTask task, String[][] arrayData) throws IncorrectImportDataException,
            InternalImportException;

    boolean isScheduleRunning(Long partitionId, Long objectId);

    SumUiProperties getSumUiProperties(Long partitionId);

    /**
     * Finds and recovers the abnormally interrupted schedules of the partition, releasing their
     * locked database resources if asked.
     */
    void recoverSchedules(Long partitionId, Boolean releaseResources);

    /**
     * Drops the temporary tables of the customer database older than the given hours; returns how
     * many were dropped (-1 on error).
     */
    int cleanupTempTables(String dsName, String dbName, Integer hoursToKeepAlive);

    /**
     * Reports only as a string, with no structured return value.
     */
    String getThreadPoolsState();

    /**
     * All four parameters are plain strings, including `format`, so the shape of the report is
     * decided by the implementation.
     */
    String getImportsInfo(String source, String filter, String order, String format);

    /**
     * `operationStr` is passed as text rather than as an enum. The result maps `Long` keys to
     * string values.
     */
    Map<Long, String> cancelImports(String source, String filter, String operationStr);
}
