package com.syratec.cc.interfaces;

import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.scheduler.sum.ImportResult;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.scheduler.sum.SumUiProperties;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.naming.ServiceUnavailableException;

/**
 * The purpose of this interface is to provide easy SUM data manipulation by external classes
 */
public interface SumManager extends Remote {

    /**
     * This method adds a new FTP schedule.
     */
    SumAppClasses.SumSchedule addFtpSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

    /**
     * Updates SUM schedule in the database
     */
    SumAppClasses.SumSchedule updateSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleUpdationException, ScheduleInvalidCrmFieldException;

    /**
     * Removes SUM schedule from the database
     */
    void removeSchedule(Long id, RoledId roledId, boolean deleteRelated) throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleDeletionException;

    /**
     * Removes SUM schedules from the database for the specified CRM object.
     */
    void removeSchedules(ObjectType objectType, long objectId, RoledId roledId) throws RemoteException, ScheduleIsProcessingException;

    /**
     * Cancels a planned update.
     *
     * @param id schedule ID
     */
    public void cancelUpdate(Long id) throws RemoteException, ScheduleNotQueuedException, CantCancelScheduledUpdateException;

    /**
     * Cancels all planned updates linked with the given object.
     */
    public void cancelUpdates(ObjectType objectType, Long objectId) throws RemoteException, CantCancelScheduledUpdateException;

    /**
     * This method adds a new real-time remote schedule.
     */
    UploadFile addRealTimeSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleValidationException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

    /**
     * Creates a new SUM schedule
     */
    SumAppClasses.SumSchedule createSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

    /**
     * Returns all of the schedules
     *
     * @return Collection of SumSchedule objects
     */
    Collection<SumAppClasses.SumSchedule> getSchedules() throws RemoteException;

    /**
     * Returns all of the schedules without any sorting.
     *
     * @return Collection of SumSchedule objects
     */
    Collection<SumAppClasses.SumSchedule> getCachedSchedules() throws RemoteException;

    /**
     * This API is for clients' code to determine if its SUM Import schedule is still running
     *
     * @param scheduleId ID of SUM Schedule to check
     * @return true if SUM Schedule has running task for the current partition
     * @throws RemoteException in case of any kind of errors. (Caller side should not try to re-execute this operation)
     */
    Boolean wsIsScheduleRunning(String scheduleId) throws RemoteException;

    /**
     * Returns results of manually run task regardless it is sync or async mode.
     * Clients' code are only allowed to call this method if wsIsScheduleRunning()
     * returns false.
     *
     * @param scheduleId ID of SUM Schedule for which to return results
     * @return null - if schedule results are not yet available, otherwise the ImportResult object
     * @throws RemoteException in case of any kind of errors. (Caller side should not try to re-execute this operation)
     */
    ImportResult wsGetScheduleResult(String scheduleId) throws RemoteException;

    /**
     * Returns list of schedules which use particular crm field
     *
     * @param columnName crm field name
     * @return list of schedule ids
     * @throws RemoteException remote exception
     */
    Collection<Long> whereCrmFieldUsed(String columnName) throws RemoteException;

    /**
     * Executes immediate import task directly
     *
     * @param schedId schedule ID
     * @param task    SUM task
     * @param data    data to import
     */
    ImportResult executeImmediateTask(Long schedId, SumAppClasses.SumTask task, String[][] data) throws RemoteException, IncorrectImportDataException, InternalImportException, ImportCancelledException;

    /**
     * Schedule immediate import task asynchronously
     *
     * @param schedId schedule ID
     * @param task    SUM task
     * @param data    data to import
     * @return schedule name
     */
    String executeAsyncImmediateTask(Long schedId, SumAppClasses.SumTask task, String[][] data) throws RemoteException, IncorrectImportDataException, InternalImportException;

    /**
     * Executes realtime list update asynchronously for a specific list and set of records specified by
     * their primary keys.
     *
     * @param schedId        schedule ID
     * @param listId         ID of a list which has been selected by operator in contact navigation tab.
     * @param crmKeyValues   primary keys of records within a list
     * @param crmUsername
     * @return schedule name
     * @throws RemoteException                 remote exception
     * @throws ScheduleCreationException       schedule creation exception
     * @throws ScheduleInvalidCrmFieldException field map exception
     */
    String executeRealtimeListUpdate(Long schedId, long listId, Collection<Long> crmKeyValues, String crmUsername) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException;

    /**
     * Creates new list to import to. New list is validated to be unique and sanitized during creation. Sanitized and
     * created list name is displayed in 'list' crm field of returned contact from service like 'getRecord'
     * and may be used to import data into this list.
     *
     * @param listName list name to sanitize and create
     * @throws RemoteException
     * @throws ServiceUnavailableException
     * @throws NameUniquenessException
     * @throws CreateException
     */
    void createList(String listName) throws RemoteException, ServiceUnavailableException, NameUniquenessException, CreateException;

    /**
     * Returns SUM UI properties
     */
    SumUiProperties getSumUiProperties() throws RemoteException;
}
