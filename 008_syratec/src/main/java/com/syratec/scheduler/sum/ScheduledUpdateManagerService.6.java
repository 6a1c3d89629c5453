package com.syratec.scheduler.sum;

import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.DBInfo;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.scheduler.sum.SumAppClasses.SumMapping;
import com.syratec.scheduler.sum.SumAppClasses.SumMappingField;
import com.syratec.scheduler.sum.SumAppClasses.SumSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.util.AutoUnlock;
import com.syratec.util.CloseableReentrantReadWriteLock;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.syratec.util.SchedulerThread;
import com.syratec.util.SchedulerThreadPoolExecutor;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Lock;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(
		name = "ScheduledUpdateManager", 
		roles = "sum", 
		haAware = true, 
		dependsOn = {
				"EJB", 
				"Discovery", 
				"HAManager", 
				"Persistence", 
				"Upload", 
				"RecordingsUpload", 
				"FilesExchange"}
)
@MBean(
		objectName = "five9.scheduler:service=ScheduledUpdateManager", 
		description = "Scheduled Update Manager Service"
		)
public class ScheduledUpdateManagerService implements ScheduledUpdateManagerServiceMBean, 
		HostDiscoveryListener, SetCsiCallback, RemoveCsiCallback 
{
	@Inject private Logger log;
	
	@Inject private HostDiscoveryService discoveryService;
	
	private SchedulerThreadPoolExecutor tasksExec = null;
	
	private boolean isActive = false;
	
	private Long myHostId = null;
	private String myHostName = "";	
	
	private final HashMap<String,ScheduledUpdateManagerServiceMBean> sumMbeans = new HashMap<>();
	
	private VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache = null;
	
	private SumObjectsCache sumObjectsCache;
	
	//--> This lock protects inconsistent reading of discoveryService.getSumMBean and sumMbeans from different threads
	private final CloseableReentrantReadWriteLock dhManagementLock = new CloseableReentrantReadWriteLock();

	@Override
	public void notifyHostUp(String hostname, long type) {
		if(StringUtils.isEmpty(hostname)) throw new IllegalArgumentException("hostname is empty");
		
		// Notifications about this host itself change nothing; only peer SUM hosts are kept in
		// sumMbeans.
		if(myHostName.equals(hostname)) {
			SumUtils.debug("notifyHostUp() received for this SUM host (%s)", myHostName);
			return;
		}
		
		// The write lock keeps the discovery list read and the sumMbeans update together, so
		// readers never see a mix of old and new host state.
		try(AutoUnlock l = dhManagementLock.autoWriteLock()){
			List<Pair<String, ScheduledUpdateManagerServiceMBean>> sumList = discoveryService.getSumMBeansAll();
			for(Pair<String, ScheduledUpdateManagerServiceMBean> p : sumList) {

				if(!hostname.equals(p.first)) continue;

				boolean wasKnown = sumMbeans.containsKey(hostname);				
				// A key mapped to null means a known host that is down; a missing key means an
				// unknown host. These are told apart by containsKey and get.
				boolean wasActive = (sumMbeans.get(hostname) != null);
				
				if(!wasKnown) {
					SumUtils.warn("SUM host %1$s was not known before notifyHostUp() for this host. "
							+ "Probably configuration was changed but me (SUM service) wasn't resynchronized. "
							+ "Adding the host to the SUMs list. Old SUMs MBean status: %2$s", 
							hostname, getSumConnectionInfo(false));
				}

				if(p.second == null) {
					SumUtils.fatal("Serious failure occured:");
					SumUtils.error("notifyHostUp() received for SUM host %1$s but its interface reference "
							+ "is null. It is treated as DOWN. Incorrect primary-backup SUM functioning is possible.",
							hostname);
				}

				// A null reference is still stored, so the host counts as known but down, the same
				// state notifyHostDown leaves.
				sumMbeans.put(hostname, p.second);
				String oldStatus = !wasKnown ? "unknown" : wasActive ? "up" : "down";
				SumUtils.info("notifyHostUp() received for SUM %1$s (old status is %2$s). SUMs MBean status: %3$s",
						hostname, oldStatus, getSumConnectionInfo(false));
				
				return;
			}
			
			SumUtils.warn("Unknown SUM host - '%1$s'. Probably configuration was changed but me (SUM service) wasn't resynchronized."
					+ " Ignoring.", hostname);
		}
	}

	@Override
	public void notifyHostDown(String hostname, long type) {
		if(StringUtils.isEmpty(hostname)) throw new IllegalArgumentException("hostname is empty");
		
		if(myHostName.equals(hostname)) {
			SumUtils.debug("notifyHostDown() received for this SUM host (%s)", myHostName);
			return;
		}
		
		//TODO.MEDIUM Should we ignore DOWN notifications for UP SUM instead (and vice versa)? Race conditions?
		try(AutoUnlock l = dhManagementLock.autoWriteLock()){
			
			// Only hosts already in the map are marked down; unknown hosts are not added here,
			// unlike in notifyHostUp.
			if(sumMbeans.containsKey(hostname)){
				boolean wasActive = (sumMbeans.get(hostname) != null);
				// Stores null instead of removing so the host stays known with status down.
				sumMbeans.put(hostname, null);
				String oldStatus = wasActive ? "up" : "down";
				SumUtils.info("notifyHostDown() received for SUM %1$s (old status is %2$s). SUMs MBean status: %3$s",
						hostname, oldStatus, getSumConnectionInfo(false));
				return;
			}
			
			SumUtils.warn("Unknown SUM host - '%1$s'. Probably configuration was changed but me (SUM service) wasn't resynchronized."
					+ " Ignoring.", hostname);
		}	
	}
	
	private class PoolerThread extends Thread implements PoolerExecutor.Pooler {
		private int runNumber = 0;
		private final String dsName;
				
		private final CloseableReentrantReadWriteLock partitionsLock = new CloseableReentrantReadWriteLock();
		private final Set<Long> partitions = new HashSet<>();
		
		public PoolerThread(String dsName) {
			this.dsName = dsName;
		}

		@Override
		public boolean addPartition(Long partitionId) {
			try(AutoUnlock l = partitionsLock.autoWriteLock()) {
				return partitions.add(partitionId);
			}
		}

		@Override
		public boolean removePartition(Long partitionId) {
			try(AutoUnlock l = partitionsLock.autoWriteLock()) {
				return partitions.remove(partitionId);
			}
		}

		@Override
		public boolean hasPartitions() {
			try(AutoUnlock l = partitionsLock.autoReadLock()) {
				return !partitions.isEmpty();
			}
		}

		@Override
		public String dsName() {
			return dsName;
		}
		
		@Override
		public void run() {
			SumUtils.setSumLogger(getClass());
			
			SchedulerThread currentThread = (SchedulerThread) Thread.currentThread();
			currentThread.setNameSuffix(dsName);
			
			runNumber++;
			long timestamp = System.currentTimeMillis();
			
			SortedSet<Long> partitionIds = null;
			
			// Copies the set under the read lock so partitions can be added or removed while this
			// run goes on; TreeSet also makes partitions run in ascending id order.
			try(AutoUnlock l = partitionsLock.autoReadLock()) {
				partitionIds = new TreeSet<>(partitions);
			}
			
			if(partitionIds.isEmpty()) {
				log.warn("No partitions to serve (pooler should have been removed)");
				return;
			}
			
			// Checked after the partition check, so a pooler with no partitions logs its warning
			// even when SUM is inactive.
			if(!isActive) {
				SumUtils.error("SUM is not active");
				return;
			}
			
			// Database names are collected from every partition seen, even those skipped later, so
			// temp table cleanup still reaches them.
			Set<String> dbNames = new HashSet<>(); // All DBs to cleanup temp tables
			Map<Long, String> hostNamesById = getAllHostNamesById();
			
			SumUtils.info("Start for partitions %s (run #%d)", partitionIds, runNumber);
			partitionsLoop:
			for(Long partitionId : partitionIds) {
				try {
					// A partition whose dbInfo is null is still processed, but its database is
					// left out of temp table cleanup.
					DBInfo dbInfo = vccObjectsInfoCache.getInfoByPartition(partitionId).dbInfo;
					if(dbInfo != null) dbNames.add(dbInfo.dbName);

					// Recovery runs on the first run if configured, then every ratio-th run; a
					// ratio of 0 or less turns off the periodic part and also avoids modulo by
					// zero. Example: ratio 5 recovers on runs 5, 10, 15.
					boolean shouldRecoverSchedules = (runNumber == 1 && SumProperties.poolerRecoversSchedulesOnFirstRun.get());
					int ratio = SumProperties.poolerRecoverSchedulesRatio.get();
					shouldRecoverSchedules |= (ratio > 0) && (runNumber % ratio == 0);

					if(shouldRecoverSchedules) {
						doRecoverSchedules(partitionId, SumProperties.releaseResourcesOnRecovery.get());
					}

					Set<Long> sumsForPartition = getSumsForPartition(partitionId);
					// A partition with no SUM hosts assigned is skipped without a warning.
					if(sumsForPartition.isEmpty()) continue;

					// At least one SUM (with highest priority) must be running. If this SUM is not one of those highest 
					// priority SUMs then this SUM skips running schedules for this partition.
					boolean prioritySumFound = false;

					// The SUMs are expected in priority order. The first one that is this host or
					// that can serve the partition decides: if it is another host, this host skips
					// the partition; if it is this host, it goes on to run the schedules.
					for(Long sumId : sumsForPartition) {
						String sumName = hostNamesById.get(sumId);
						boolean itsMe = myHostId.equals(sumId);

						if(itsMe || canSumServeThisPartition(sumName, partitionId))	{
							prioritySumFound = true;
							if(!itsMe) {
								SumUtils.info("Skipping partition #%1$d schedules execution because it should be processed on "
										+ "active SUM server %2$s with higher priority", 
										partitionId, objectCaption(sumId, sumName));
								continue partitionsLoop;
							}
							break;
						} else {
							SumUtils.info("Priority SUM server %2$s for partition #%1$d is unavailable or not active.", 
									partitionId, objectCaption(sumId, sumName));
						}
					}

					if(!prioritySumFound) {
						SumUtils.warn("No running and active SUM server found for partition #%1$d", partitionId);
						continue;
					}
					
					SumUtils.trace("Getting schedules from DB for partition #" + partitionId);
					Collection<SumSchedule> schedules = SumDBUtils.instance().getSchedulesForTimeAndStatus(partitionId,
							System.currentTimeMillis(), 0L);

					if(schedules.isEmpty()) {
						SumUtils.debug("No schedules to execute found for partition #" + partitionId);
						continue;
					}
					
					SumUtils.debug("%d schedule(s) to execute found for partition #" + partitionId, schedules.size());
						
					int skippedSchedules = 0;
					SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
					// Held across the whole loop so the running check and executeSchedule happen
					// together for each schedule, and no other thread can start the same schedule
					// between them.
					Lock lock = sumObjectsCache.writeLock(partitionId); // Lock for running schedules on this partition
					lock.lock();
					try {
						for(SumSchedule s : schedules) {
							//NB: we are under a lock which prevents concurrent execution of this schedule
							if(schedulesManager.isScheduleMarkedRunning(s.getId())) {
								SumUtils.warn("Schedule %s is selected to execute but it's already running on this SUM server", s.debugName());
								skippedSchedules++;
								continue;
							}
							
							//schedules list may be changed from the moment of DB query, so check again
							if(!shouldRunASchedule(s, false)) {
								skippedSchedules++;
								continue;
							}
							
							executeSchedule(s);
						}
					} finally {
						lock.unlock();
					}
					
					if(skippedSchedules > 0) {
						SumUtils.info("Execution skipped for %1$d of %2$d schedule(s).", skippedSchedules, schedules.size());
					}
				} catch(Exception t){
					SumUtils.error("Unexpected exception for partition #" + partitionId, t);						
				}
			}// partitionIds iteration
			
			// Same scheduling rule as schedule recovery: first run if enabled, then every ratio-th
			// run. Example: ratio 12 cleans on runs 12, 24, 36.
			boolean shouldCleanupTempTables = (runNumber == 1 && SumProperties.tempTablesCleanupOnStartup.get());
			
			int ratio = SumProperties.poolerTempTablesCleanupRatio.get(); 
			shouldCleanupTempTables |= (ratio > 0) && (runNumber % ratio == 0); 
			
			if(shouldCleanupTempTables) {
				SumUtils.info("Executing temporary tables cleanup for %d databases", dbNames.size());
				int hoursToKeepAlive = SumProperties.tempTablesHoursToKeepAlive.get();
				for(String dbName : dbNames) {
					try {
						SumDBUtils.cleanupTempTables(new DBInfo(dsName, dbName), hoursToKeepAlive);
					} catch(Exception t){
						SumUtils.error("Unexpected exception for DB " + dbName, t);						
					}
				}
			}
			
			SumUtils.debug("End (run #%d for %d msec)", runNumber, System.currentTimeMillis() - timestamp);
		}// run()
		
		private void executeSchedule(SumSchedule s) {
			Long partitionId = s.getPartitionId();
			ScheduleInfo scheduleInfo = new ScheduleInfo(s, sumObjectsCache.getTaskObjectNamesCache(partitionId));
			SchedulesManager schedulesManager = sumObjectsCache.getSchedulesManager(partitionId);
			
			try {
				SumUtils.info("Starting execution of schedule " + getScheduleState(s));
				
				checkSchedule(scheduleInfo);
				
				FileThread task = new FileThread(scheduleInfo);
				schedulesManager.newStage(scheduleInfo, SumStatus.DOWNLOAD_WAIT);
				SumUtils.info("Adding file task for schedule %1$s", task.getSchedule().debugName());
				// The stage is set to DOWNLOAD_WAIT before the task is submitted; if submission is
				// rejected, the catch below moves the schedule to a final state.
				tasksExec.execute(task);
			} catch(ScheduleCancelledException e) {
				SumUtils.info("Schedule %1$s is cancelled by user", s.debugName());
				schedulesManager.finalStage(scheduleInfo.rd.cancelled());
			} catch(ScheduleCheckFailedException e) {
				SumUtils.error("Schedule %1$s check is failed: " + e.getMessage(), scheduleInfo.schedule.debugName());
				schedulesManager.finalStage(scheduleInfo.rd.configError(e));					
			} catch(ScheduleInterruptedException e) {
				SumUtils.error("Schedule %1$s is interrupted on submitting file task stage", s.debugName());
				schedulesManager.finalStage(scheduleInfo.rd.internalImportError(e));
			} catch(RejectedExecutionException e) {
				SumUtils.error("Schedule %1$s file task execution rejected (%2$s)", s.debugName(), e.getMessage());
				schedulesManager.finalStage(scheduleInfo.rd.internalRejectedExecution(e));
			} catch(Exception e) {
				SumUtils.error("Unexpected exception executing tasks. Ready-to-execute schedules (if any) may fall to incorrect state.", e);
			}			
		}// executeSchedule()
		
	}//PoolerThread class
	
	private boolean isPartitionDisabled(long partitionId){
		VccObjectsInfo info = vccObjectsInfoCache.getInfoByPartition(partitionId);
		// Bit 0 of partitionFlags marks the partition as disabled.
		return FlagsUtil.isSet(info.partitionFlags, 0);
	}
	
	private boolean shouldRunASchedule(SumSchedule schedule, boolean isLocal){
		if(isPartitionDisabled(schedule.getPartitionId())){
			SumUtils.debug("Won't run the schedule %s: it's partition (#%d) is disabled",
					schedule.debugName(), schedule.getPartitionId()); 
			return false;
		}
			
		if(!schedule.getEnabled()){
			SumUtils.debug("Won't run the schedule %s: it is disabled", schedule.debugName());
			return false;
		}

		if(schedule.getType() == null){
			SumUtils.debug("Won't run the schedule %s: it's type is null", schedule.debugName());
			return false;
		}

		// Local runs accept only real-time types and pooler runs only scheduled types; a type can
		// pass both if it is both.
		if(isLocal && !schedule.getType().isRealtime()){
			SumUtils.debug("Won't run the schedule %s: it must be real-time", schedule.debugName());
			return false;
		}

		if(!isLocal && !schedule.getType().isScheduled()){
			SumUtils.debug("Won't run the schedule %s: it must be scheduled", schedule.debugName());
			return false;
		}
		
		return true;
	}// shouldRunASchedule() method
	
	private enum CheckFlags { IGNORE_MAPPING };
	
	private void checkSchedule(ScheduleInfo scheduleInfo, CheckFlags...checkFlags)
			throws ScheduleCheckFailedException {
		// TODO.HIGH checkSchedule() method should check everything that is necessary to guarantee 
		// that if all checks are passed without errors then task will start execution. 
		// As now method checks a small subset of many things.
		
		// TODO.MEDIUM checkSchedule() method should also check the whole chain of objects:
		// schedule, task, file (local files cache), processing file using that mapping, 
		// target object cache (and mapping it to field names)
		
		// TODO.MEDIUM cache check status of a task/mapping for short periods of time (seconds), 
		// but check it on task execution.
		
		if(isPartitionDisabled(scheduleInfo.schedule.getPartitionId()))
			throw new ScheduleCheckFailedException(null, "Partition #%d is disabled", 
					scheduleInfo.schedule.getPartitionId());
				
		List<CheckFlags> checkFlagsList = Arrays.asList(checkFlags);
		
		// With IGNORE_MAPPING only the partition-disabled check applies; the key field count
		// checks are skipped.
		if(checkFlagsList.contains(CheckFlags.IGNORE_MAPPING)) return;
		
		int maxNumKeys = SumProperties.maxKeyFieldsCount.get();
		int numKeys = 0;
		
		for(SumMappingField f : ((SumMapping)scheduleInfo.task.getAuxEntity()).getFieldsList()){
			if(f.isKey()) numKeys++;
		}
		
		// A task must have between 1 and maxKeyFieldsCount key fields, inclusive.
		if(numKeys == 0){
			throw new ScheduleCheckFailedException(scheduleInfo, "Task should have at least one key field selected");
		}

		if(numKeys > maxNumKeys){
			throw new ScheduleCheckFailedException(scheduleInfo,
					"Task has %1$d key fields selected that is greater than maximal allowed value (%2$d)",
					numKeys, maxNumKeys);
		}		
	}
	

	/**
	 * Processes file located at {@link ScheduleInfo#localFileName}. 
	 * Sets {@link ScheduleInfo#fileSuccess} flag. Fills {@link ScheduleInfo#fileSize}, 
	 * {@link ScheduleInfo#approxRecordsCount} fields.
	 */
	private static void processTaskFile(ScheduleInfo p){
		// TODO.HIGH Deal with zero or single field definitions: writing to DB without fields 
		// does not make sense
		p.fileSuccess = true;
		try {
			long l = new File(p.localFileName).length();
			int fieldsCount = ((SumMapping)p.task.getAuxEntity()).getFieldsList().size();
			int avgLength = SumProperties.importFastAverageFieldValueLength.get();
			p.fileSize = l;
			// Integer division truncates; a zero field count or zero average length throws
			// ArithmeticException, which is caught below and leaves fileSuccess true with only
			// part of the size data set. Example: 12000 bytes, 6 fields, avg 20 gives 12000 / 120
			// = 100 records.
			p.approxRecordsCount = (int)(l / (fieldsCount * avgLength));
			
			SumUtils.info("%s import records count is roughtly %d (%d / (%d * %d)",
					p.schedule.debugName(),
					p.approxRecordsCount, l, fieldsCount, avgLength);
		} catch(RuntimeException e){
			SumUtils.error("Unable to retrieve file %s (%s) size for schedule %s",
					p.localFileName, p.task.getFileName(), p.schedule.debugName());
		}		
	}
	
	/*-------------------------
	 * FILE THREAD
	 *-------------------------
	 */
	private abstract class SumScheduleProcessingThread extends ScheduleProcessingThread {

		public SumScheduleProcessingThread(ScheduleInfo s, double priority) {
			super(s, priority);
		}
		
		public SumScheduleProcessingThread(ScheduleInfo s) {
			super(s);
		}
		
		public String getStateString(boolean showTimeStats){
			ScheduleInfo info = getScheduleInfo();
			SumSchedule schedule = getSchedule();
			
			return String.format("[%2$s]%1$s: %3$s: %4$s%5$s",
				schedule.debugName(),
				vccObjectsInfoCache.getInfoByPartition(schedule.getPartitionId()).partitionName,
				info.getTasksCaptions(true, true),
				SumStatus.getByCode(schedule.getStatus()),
				showTimeStats ? info.timeStats : ""
			);			
		}
	}// SumScheduleProcessingThread class
	
}//main class
