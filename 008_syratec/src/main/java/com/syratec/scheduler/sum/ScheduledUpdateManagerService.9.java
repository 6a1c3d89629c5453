package com.syratec.scheduler.sum;
import com.syratec.cc.interfaces.ImportCancelledException;
import com.syratec.cc.interfaces.IncorrectImportDataException;
import com.syratec.cc.interfaces.InternalImportException;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.scheduler.ScheduleType;
import com.syratec.service.annotations.VccService;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import org.jboss.logging.Logger;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * Scheduled update manager.
 * Here MBean and real-time API implemented
 */
@VccService(
		name = "ScheduledUpdateManager", 
		roles = "sum", 
		haAware = true,
		dependsOn = {"EJB", "Discovery", "HAManager", "Persistence", "Upload", "RecordingsUpload", "FilesExchange"}
	)
@MBean(
    objectName = "five9.scheduler:service=ScheduledUpdateManager", 
    description = "Scheduled Update Manager Service")
public class ScheduledUpdateManagerService 
implements ScheduledUpdateManagerServiceMBean, HostDiscoveryListener, SetCsiCallback, RemoveCsiCallback 
{	
	private enum CheckFlags { 
		IGNORE_MAPPING 
	}
	
	/** indicates if the object is active, i.e. at least partially initialized and is ready to work */
	private boolean isActive = false;
	
	/** VCC host ID */
	private Long myHostId = null;

	/** VCC partitions info cache */
	private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;
	
	/** schedule execution regulator object */
	private InteractionRegulator interactionRegulator = null;
	
	
	/** SUM objects cache (schedules, realtime queues, etc.) */
	private SumObjectsCache sumObjectsCache;
	
	
	private final ScheduleInfoStorage scheduleInfoStorage = new ScheduleInfoStorage();
	
	/** Set of partition databases having up to date real-time import-related procedures */
	private final Set<DBInfo> updatedDbList = Collections.synchronizedSet(new HashSet<DBInfo>());
	
	
	private String[] uploadDDLStatements;
	private final Set<UploadFile> uploadFileReferences = new HashSet<UploadFile>();
	private final ReentrantLock uploadFileReferencesLock = new ReentrantLock();
	
	
	private abstract class SumScheduleProcessingThread extends ScheduleProcessingThread {

		
		public SumScheduleProcessingThread(ScheduleInfo scheduleInfo, double taskPriority) {
			super(scheduleInfo, taskPriority);
		}
			
		public SumScheduleProcessingThread(ScheduleInfo scheduleInfo) {
			super(scheduleInfo);
		}
		
		/**
		 * Output looks like "[partition]schedule: tasks: status", with time stats added only when
		 * asked for. The partition name comes from the cache, so it must hold the schedule's
		 * partition.
		 */
		public String getStateString(boolean showTimeStats) {
			ScheduleInfo info = getScheduleInfo();
			SumAppClasses.SumSchedule schedule = getSchedule();
			return String.format("[%2$s]%1$s: %3$s: %4$s%5$s", 
					schedule.debugName(), 
					vccObjectsInfoCache.getInfoByPartition(schedule.getPartitionId()).partitionName,
					info.getTasksCaptions(true, true), 
					SumStatus.getByCode(schedule.getStatus()),
					showTimeStats ? info.timeStats : "");
		}
	} 
	
	
	// The message names the main DB when dbInfo is null, in line with the null convention used in
	// updateStoredProcedures.
	private static class DbUpdateFailedException extends Exception {

		public DbUpdateFailedException(DBInfo dbInfo, Throwable cause) {
			super("Unable to update " + (dbInfo == null ? "Main DB" : dbInfo.toLogString()), cause);
		}
	}
	
	
	
	class ImportThread extends SumScheduleProcessingThread {

		/**
		 * Moves the schedule back to IMPORT_WAIT, then submits a copy tagged with the re-execution
		 * reason as a new import task.
		 */
		private void reexec(SchedulesManager schedulesManager, SumPropertiesClasses.ImportReexecutionReason reexecReason) 
		throws ScheduleInterruptedException {
			schedulesManager.newStage(getScheduleInfo(), SumStatus.IMPORT_WAIT);
			execImportTask(createACopy(reexecReason));
		}
		
		/**
		 * True only when this host is among the SUM hosts assigned to the partition; if myHostId
		 * is not yet known, this returns false.
		 */
		private boolean canServePartition(long partitionId) {
			Set<Long> sumsForPartition = getSumsForPartition(partitionId);
			return sumsForPartition.contains(myHostId);
		}
		
		
		/**
		 * STANDARD_DB is chosen whenever any condition rules out in-memory handling: unknown
		 * record count, fast import limited to ImmediateWS schedules, too many records, a DNC
		 * import, or any delete, update or add mode that works across all records.
		 */
		private ScheduleInfo.ImportHandling chooseImportHandling(ScheduleType scheduleType, SumAppClasses.SumTask task, Integer recordsCount) { 
			if (recordsCount == null) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			if (SumProperties.importFastImmediatesOnly.get() && scheduleType != ScheduleType.ImmediateWS) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			if (recordsCount > SumProperties.importFastTableMaxRecords.get()) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			if (task.getType() == SumAppClasses.SumImportType.DNC) {
				return ScheduleInfo.ImportHandling.STANDARD_DB;
			}
			
			boolean javaHandlingAllowed = true;
			// Each mode check is chained with the previous result, so one disallowed mode is
			// enough to force STANDARD_DB.
			javaHandlingAllowed = javaHandlingAllowed && task.getCrmDelMode() != SumAppClasses.CrmDelMode.ALL && task.getCrmDelMode() != SumAppClasses.CrmDelMode.EXCEPT_FIRST;
			javaHandlingAllowed = javaHandlingAllowed && task.getCrmUpdMode() != SumAppClasses.CrmUpdMode.ALL;
			javaHandlingAllowed = javaHandlingAllowed && task.getListAddMode() != SumAppClasses.ListAddMode.ALL;
			javaHandlingAllowed = javaHandlingAllowed && task.getListDelMode() != SumAppClasses.ListDelMode.EXCEPT_FIRST;
			javaHandlingAllowed = javaHandlingAllowed && task.getDispUpdMode() != SumAppClasses.DispUpdMode.ALL;
			
			return javaHandlingAllowed ? ScheduleInfo.ImportHandling.JAVA : ScheduleInfo.ImportHandling.STANDARD_DB;
		}
		
		
		/**
		 * Procedures are installed at most once per database for the service's lifetime; a null
		 * dbInfo stands for the main DB and is also tracked as an entry in updatedDbList.
		 */
		private void updateStoredProcedures(DBInfo dbInfo) 
		throws DbUpdateFailedException {
			String dbiName = dbInfo == null ? "Main DB" : dbInfo.toLogString();
			
			// this works for local DB when dbInfo == null
			if (updatedDbList.contains(dbInfo)) {
				SumUtils.debug("SUM SQL procedures in " + dbiName + " already updated");
				return;
			}
			
			Connection conn = SumUtils.getCustomerDBConnection(dbInfo);
			try {
				SumUtils.info("Updating SUM SQL procedures in " + dbiName + "...");
				EJBUtils.updateDDLStatements(conn, uploadDDLStatements);
				SumUtils.info("SUM SQL procedures in " + dbiName + " have been successfully updated.");
			}
			catch (Exception e) {
				SumUtils.error("Unable to update SUM SQL procedures in " + dbiName, e, new Object[0]);
				throw new DbUpdateFailedException(dbInfo, e);
			}
			finally {
				// The connection is always closed, whether the update worked or failed.
				SqlUtil.close(conn);
			}
			
			// The database is marked as updated only after success, so a failed update is retried
			// on the next call. Two threads may both run the DDL for the same database before
			// either marks it.
			updatedDbList.add(dbInfo);
		}
	}
	
	
	
	/**
	 * Give the command to suspend/unsuspend particular lists for update processing
	 * @param listId id of the call list to be suspended/unsuspended
	 * @param suspended true to suspend and false to unsuspend
	 * @return true if the requested state is currently assigned for the list
	 */
	@MBeanOperation(description="add or remove call list id to the list of suspended for update", impactType=MBeanOperation.ImpactType.ACTION)
	public boolean setSuspendList(@MBeanParameter(name="listId", description="id of the call list to be suspended/unsuspended") long listId, 
			@MBeanParameter(name="suspended", description="true to suspend and false to unsuspend") boolean suspended) 
	{
		String method = "setSuspendList"; Object[] params = new Object[] {listId, suspended};
		
		return logAndReturn(
				"setSuspendList", 
				interactionRegulator.regulateList(listId, suspended), 
				params);
	}

	/**
	 * Returns a list of call lists which are currently suspended for update processing
	 * @return set of call list IDs
	 */
	@MBeanOperation(description="returns a list of suspended, for update, call lists ids", impactType=MBeanOperation.ImpactType.INFO)
	public Set getSuspendedLists() {
		String method = "getSuspendedLists"; Object[] params = new Object[] {};
		
		return logAndReturn(
				"getSuspendedLists", 
				interactionRegulator.getSuspendedLists(), 
				params);
	}
	
	
	/**
	 * Give the commend for particular sub-domain to suspend/unsuspend processing of the following:
	 * <ul>
	 * <li>(JMS triggered) schedules (no matter what type they are - timed or delta or real-time)
	 * <li>real-time imports
	 * <li>status notifications from Scheduler Task class
	 * </ul>
	 * 
	 * Note that the implementation of the task is also dependent on other properties
	 * 
	 * @param domainId id of the domain
	 * @param suspended true to suspend operations and false otherwise
	 * @return true if the requested state is currently assigned for the domain
	 */
	@Override
	@MBeanOperation(description="suspends/unsuspends particular domains (partitions) for processing their call list or status notification", impactType=MBeanOperation.ImpactType.ACTION)
	public boolean setSuspendDomain(@MBeanParameter(name="domainId", description="id of the domain") long domainId, 
			@MBeanParameter(name="suspended", description="true to suspend operations and false otherwise") boolean suspended) 
	{
		String method = "setSuspendDomain";
		
		// Domain IDs are converted to partition IDs because suspension is tracked per partition.
		long partitionId = vccObjectsInfoCache.partitionIdByDomainId(domainId);
		
		Object[] params = new Object[] {domainId, partitionId, suspended}; 
		
		boolean result = interactionRegulator.regulatePartition(partitionId, suspended);
		
		// Whether changing suspension also recovers the partition's schedules is set separately
		// for suspend and unsuspend.
		if (suspended && SumProperties.suspendDomainRecoversSchedules.get() ||
				!suspended && SumProperties.unsuspendDomainRecoversSchedules.get()) {
			doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
		}

		return logAndReturn(
				"setSuspendDomain", 
				result, 
				params);
	}
	
	@Override
	@MBeanOperation(description="Execute immediate (AKA one-line) task asynchronously", impactType=MBeanOperation.ImpactType.ACTION)
	public String executeAsyncImmediateTask(
			@MBeanParameter(name="partitionId", description="target partition ID") 			Long partitionId,
			@MBeanParameter(name="userId", description="target user ID") 					Long userId,  
			@MBeanParameter(name="task", description="Task to execute") 					SumAppClasses.SumTask task, 
			@MBeanParameter(name="importData", description="Data to import") 				String[][] importData)
	throws IncorrectImportDataException, InternalImportException 
	{
		String method = "executeAsyncImmediateTask";
		long scheduleId = generateVirtualId();
		String scheduleName = ScheduleType.ImmediateWS + "/" + scheduleId;
		Object[] params = new Object[] {partitionId, userId, scheduleName, task, Arrays.deepToString(importData)};
		Object[] params2 = new Object[] {partitionId, userId, scheduleName, task};

		logInterfaceCall(method, params);

		ExecuteImmediateTaskResult result = null;
		
		result = doExecuteImmediateTask(partitionId, userId, scheduleId, task, importData);
						
		// The asynchronous variant returns only the import ID and does not remove the stored
		// entry, so whatever reads the result by this ID owns its removal.
		return logAndReturn(method, result.importId, params2);
		
	}
	
	@Override
	@MBeanOperation(description="Execute immediate (AKA one-line) task", impactType=MBeanOperation.ImpactType.ACTION)
	public ImportResult executeImmediateTask(
			@MBeanParameter(name="partitionId", description="target partition ID") 			Long partitionId,
			@MBeanParameter(name="userId", description="target user ID") 					Long userId,  
			@MBeanParameter(name="task", description="Task to execute") 					SumAppClasses.SumTask task, 
			@MBeanParameter(name="importData", description="Data to import") 				String[][] importData)
	throws IncorrectImportDataException, InternalImportException, ImportCancelledException 
	{
		String method = "executeImmediateTask";
		long scheduleId = generateVirtualId();
		String scheduleName = ScheduleType.ImmediateWS + "/" + scheduleId;
		Object[] params = new Object[] {partitionId, userId, scheduleName, task, Arrays.deepToString(importData)};
		Object[] params2 = new Object[] {partitionId, userId, scheduleName, task};

		logInterfaceCall(method, params);

		ExecuteImmediateTaskResult result = null;
		
		SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
		
		try {
			result = doExecuteImmediateTask(partitionId, userId, scheduleId, task, importData);
			
			long sleepTimeout = SumProperties.immediateScheduleRefreshTimeout.get();
			long lastTimeToWait = System.currentTimeMillis() + SumProperties.immediateScheduleMaxTimeToWait.get();
			int waitNumber = 0;				
			
			// Keep polling until the schedule reaches INACTIVE; past the deadline the loop still
			// waits while the status is IMPORT, so the deadline only cuts off schedules that have
			// not started importing or are in a later stage.
			while (result.schedule.getStatus() != SumStatus.INACTIVE.code() && 
					(System.currentTimeMillis() <= lastTimeToWait || result.schedule.getStatus() == SumStatus.IMPORT.code())) 
			{
				waitNumber++;
				SumUtils.debug("Wait for %d msec for immediate schedule %s import completion (#%d)", sleepTimeout, result.schedule.debugName(), waitNumber);
				waitForImmediateSchedule(sleepTimeout, false);
			}								
			
			// Any status other than INACTIVE here means the deadline passed before completion; the
			// schedule is only marked for interruption, so it may still finish in the background
			// after the caller gets ImportCancelledException.
			if (result.schedule.getStatus() != SumStatus.INACTIVE.code()) {
				SumUtils.warn("Import of immediate schedule %s is interrupted because timeout (%d msec) is exceeded", result.schedule.debugName(), SumProperties.immediateScheduleMaxTimeToWait.get());
				schedulesManager.markScheduleToInterrupt(result.schedule.getId());
				throw new ImportCancelledException("Import is interrupted because timeout is exceeded");
			}
			
			ImportResult importResult = scheduleInfoStorage.getImportResult(result.importId);

			return logAndReturn(method, importResult, params2);
		}
		finally {
			if (result != null) {
				scheduleInfoStorage.remove(result.importId);
			}
		}
	}
	

	private static class ExecuteImmediateTaskResult {
		
		/** schedule to execute */
		public final SumAppClasses.SumSchedule schedule;
		
		/** import ID */
		public final String importId;
		
		public ExecuteImmediateTaskResult(SumAppClasses.SumSchedule schedule, String importId) {
			this.schedule = schedule;
			this.importId = importId;
		}
	}
	
	
	// Starts at zero and is only decremented, so virtual IDs are -1, -2, -3 and so on, keeping
	// immediate schedules apart from the positive-looking IDs they are built next to.
	private final AtomicLong virtualIdFactory = new AtomicLong(0);
	
	/*
	 * Returns a new negative ID for a virtual (immediate) schedule
	 */
	private long generateVirtualId() {
		return virtualIdFactory.decrementAndGet();
	}
	
	private ExecuteImmediateTaskResult doExecuteImmediateTask(long partitionId, Long userId, long scheduleId, SumAppClasses.SumTask task, String[][] importData)
	throws IncorrectImportDataException, InternalImportException 
	{
		if (!isActive) {
			throw new IllegalStateException("SUM is not active");
		}
		
		SumAppClasses.SumSchedule schedule = new SumAppClasses.SumSchedule();
		schedule.setId(Long.valueOf(scheduleId));
		schedule.setTask(task);
		schedule.setName("Immediate update");
		schedule.setPartitionId(partitionId);
		schedule.setUserId(userId);
		schedule.setNextRunTime(null);
		schedule.setType(ScheduleType.ImmediateWS);
		
		String fastImportData = null;		
		
		try {			
			SumUtils.debug("Saving %s importData to the memory stream", schedule.debugName());
			fastImportData = SumUtils.dataToCsv(importData);
		}
		catch (SharedUtils.DataExportException e) {
			SumUtils.error("unable to process the import data for %s: %s", e, schedule.debugName(), e);
			throw new IncorrectImportDataException("Unable to execute the " + schedule.debugName() + " import due to invalid import data: " + e.getMessage());
		}
		catch (Exception e) {
			SumUtils.error("unable to process the import data for %s: %s", e, schedule.debugName(), e);
			throw new InternalImportException("Unable to execute the " + schedule.debugName() + " import: internal error");
		}
		
		ScheduleInfo data = new ScheduleInfo(schedule, sumObjectsCache.getTaskObjectNamesCache(partitionId));
		data.fastImportData = fastImportData;
		data.fileSuccess = true;
		// The record count is exact for immediate tasks: one row of importData per record, which
		// is why the log below says "exactly".
		data.approxRecordsCount = importData.length;
		
		// Assumes the task's auxiliary entity is a SumMapping; any other type fails here with
		// ClassCastException before any stage is recorded.
		int fieldsCount = ((SumAppClasses.SumMapping) task.getAuxEntity()).getFieldsList().size();
		int avgFieldLength = SumProperties.importFastAverageFieldValueLength.get();
		// The file size is only an estimate built from a configured average field length; for
		// example 200 records, 40 characters per field and 5 mapped fields give 40000. The cast to
		// long comes first so the product cannot overflow int.
		data.fileSize = (long)data.approxRecordsCount * avgFieldLength * fieldsCount;
		
		SumUtils.info("%s import records count is exactly %d", schedule.debugName(), data.approxRecordsCount);
		
		SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
		
		try {
			checkSchedule(data);
			// Runs with raised priority 10000 so the immediate import is not queued behind
			// ordinary scheduled work.
			ImportThread imp = new ImportThread(data, 10000); // raised task priority for the immediate import
			
			// The IMPORT_WAIT stage is recorded before dispatch, so every failure branch below can
			// close the schedule with finalStage.
			schedulesManager.newStage(data, SumStatus.IMPORT_WAIT);
			
			SumPropertiesClasses.ImportExecType execType;
			
			// Only DISPOSITIONS tasks take a configurable execution type; every other task type
			// always goes the IMMEDIATE way.
			switch (task.getType()) {
				case DISPOSITIONS:
					execType = SumProperties.importFastDispExecutionType.get();
					break;
					
				default:
					execType = SumPropertiesClasses.ImportExecType.IMMEDIATE;
			}
			
			SumUtils.info("Adding %2$s import task for immediate schedule %1$s", schedule.debugName(), execType);

			switch (execType) {
				case STANDARD: 
					if (!execImportTask(imp)) {
						throw new InternalImportException("Internal error");
					}
					break;
					
				case IMMEDIATE: 
					if (!execImmediateImportTask(imp)) {
						throw new InternalImportException("Internal error");
					}
					break;
					
				case FAST_DISP:
					if (!execFastDispImportTask(imp)) {
						throw new InternalImportException("Internal error");
					}
					break;
					
				default:
					throw new InternalImportException("Internal error");				
			}			
			
			if (SumProperties.importFastDumpImportDataToFile.get()) {
				SumUtils.saveDataToFile(fastImportData, SumUtils.formLocalFileName("IMMEDIATE", schedule));				
			}
		}
		catch (InternalImportException e) {
			throw e;
		}
		catch (ScheduleCancelledException e) {
			SumUtils.error("Immediate schedule %1$s is cancelled but it's impossible", schedule.debugName());
			schedulesManager.finalStage(data.rd.cancelled());
			throw new InternalImportException("Internal error");
		}
		catch (ScheduleCheckFailedException e) {
			SumUtils.error("Schedule %1$s check is failed: " + e.getMessage(), schedule.debugName());
			schedulesManager.finalStage(data.rd.configError(e));
			throw new IncorrectImportDataException("Check is failed: " + e.getMessage());
		}
		catch (ScheduleInterruptedException e) {
			SumUtils.error("Schedule %1$s is interrupted", schedule.debugName());
			schedulesManager.finalStage(data.rd.internalImportError(e));
			throw new InternalImportException("Import is interrupted");
		}
		catch (Exception e) {
			SumUtils.error("Unexpected exception", e);
			schedulesManager.finalStage(data.rd.internalError(e));
			throw new InternalImportException("Internal error");
		}

		// The result is stored only after dispatch succeeded; callers look it up later by the
		// returned import ID.
		String importId = scheduleInfoStorage.add(data);
		
		return new ExecuteImmediateTaskResult(schedule, importId);
	}
	
	private static void waitForImmediateSchedule(long sleepTimeout, boolean silent) throws InternalImportException {
		try {
			Thread.sleep(sleepTimeout);
		}
		catch (InterruptedException e) {
			// The format has a placeholder but no argument is passed, so the logged text keeps the
			// raw %s.
			SumUtils.warn("Immediate schedule %s import wait interrupted, aborting");
			// Restores the interrupt flag so the caller's thread still sees the interruption; when
			// silent is true the wait just ends early without an exception.
			Thread.currentThread().interrupt();
			if (!silent) {
				throw new InternalImportException("Internal error");
			}
		}		
	}
	
	// Rejects a schedule before it runs as real-time unless it has an ID, is INACTIVE, has a
	// real-time type, is enabled and SUM is active; the checks run in that order, so the first
	// failure decides the message.
	private ScheduleInfo realtimeScheduleInitCheck(SumAppClasses.SumSchedule schedule, CheckFlags... checkFlags) 
	throws ScheduleCheckFailedException 
	{
		if (schedule == null) {
			throw new ScheduleCheckFailedException(null, "Schedule to execute is null");
		}
		if (schedule.getId() == null) {
			throw new ScheduleCheckFailedException(null, "Can't execute schedule %1$s with unassigned id (NULL)", schedule.debugName());
		}
		if (schedule.getStatus() != SumStatus.INACTIVE.code()) {
			throw new ScheduleCheckFailedException(null, "Can't execute schedule %1$s with active status (%2$s)", schedule.debugName(), schedule.getStatus()); 
		}
		if (schedule.getType() == null) {
			throw new ScheduleCheckFailedException(null, "Can't process schedule %1$s when it has no type assigned", schedule.debugName());
		}
		if (!schedule.getType().isRealtime()) {
			throw new ScheduleCheckFailedException(null, "Can't process schedule %1$s as real-time when it has %2$s type", schedule.debugName(), schedule.getType());
		}
		if (!shouldRunASchedule(schedule, true)) {
			throw new ScheduleCheckFailedException(null, "Schedule is disabled");
		}
		if (!isActive) {
			throw new ScheduleCheckFailedException(null, "SUM is not active");
		}
		
		ScheduleInfo result = new ScheduleInfo(schedule, sumObjectsCache.getTaskObjectNamesCache(schedule.getPartitionId()));
		
		checkSchedule(result, checkFlags);
		
		return result;
	}
	
	// Every access to uploadFileReferences goes through uploadFileReferencesLock, because the
	// HashSet is not synchronized.
	protected void saveUploadFileReference(UploadFile uploadFile) {
		uploadFileReferencesLock.lock();
		try {
			uploadFileReferences.add(uploadFile);
		}
		finally {
			uploadFileReferencesLock.unlock();
		}
	}

	protected void removeUploadFileReference(UploadFile uploadFile) {
		uploadFileReferencesLock.lock();
		try {
			uploadFileReferences.remove(uploadFile);
		}
		finally {
			uploadFileReferencesLock.unlock();
		}
	}
	
	private static final Logger UPLOADER_JBOSS_LOGGER = Logger.getLogger(SumUtils.getLoggerString(RealtimeUploader.class));

}
