/*
 * Runs report schedules for the domains that AMF CSI callbacks assign to this node. A single
 * ScheduleThread wakes once per polling interval and visits the serviced domains in random order.
 * For each domain it loads the schedules due before now, claims each one by setting its heartbeat,
 * and submits a ScheduleExecutionTask to a fixed pool. Each task runs the report through a
 * repository, polls its monitor until it ends, mails and/or uploads the result, saves the schedule
 * and unregisters, which clears the heartbeat. servicedDomains and tasksByDomain are shared by the
 * polling thread, the tasks, the JMX operations and the AMF callbacks.
 */
package com.syratec.inf.report.scheduler;

import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.RepMailDelivery;
import com.syratec.inf.report.ReportServiceAccessor;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.ScheduleReportToFTP;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportExecutionStages;
import com.syratec.inf.report.interfaces.ReportExecutionState;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportRepository;
import com.syratec.inf.report.interfaces.ReportResultFileContainer;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.scheduler.ScheduleStatus;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccService;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.util.FlagsUtil;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * Registered as an HA-aware service in the "report-scheduler" role and as a JMX MBean. The
 * instance itself is handed to AMF as both CSI callbacks, so domain assignments and removals
 * arrive through setCsiCallback and removeCsiCallback.
 */
@VccService(
    name = ReportSchedulerService.SERVICE_NAME,
    roles = "report-scheduler",
    haAware = true,
    dependsOn = { "EJB", "HAManager", "Persistence" })
@MBean(
    objectName=ReportSchedulerService.OBJECT_NAME,
    description="Report Scheduler service allows to run reports at specified time and send results."
)

public class ReportSchedulerService implements SetCsiCallback, RemoveCsiCallback {
	// Both AMF callbacks consult this, so a domain is accepted or released only while this service
	// reports STARTING or STARTED.
	@Inject
	private VccServiceManager vccServiceManager;
	private static final Logger log = Logger.getLogger(ReportSchedulerService.class);

	public static final String SERVICE_NAME = "ReportScheduler";
	public static final String OBJECT_NAME ="five9.inf:service=" + SERVICE_NAME;
	// Size of the execution pool when the thread-count system property read into maxThreadPoolSize
	// is not set.
	public static final int DEFAULT_EXECUTION_THREADS_COUNT = 5;
	
	// Default time that scheduler sleeps between run cycles to retrieve run schedules. 
	//   No extra heartbeat update is executed during this sleep!
	// Time can be configured using JMX attribute schedulePollingInterval, value in minutes.
	public static final int DEFAULT_SCHEDULE_POLLING_INTERVAL_MINUTES = 1;
	
	// Error count at which error() disables a schedule. Every run that reaches the end of
	// runSchedules without throwing resets the count to zero.
	private static final int MAX_ERROR_COUNT = 5;
    // Pause between checks while stopDomain waits for a domain's running tasks to finish.
    private static final int EXECUTION_TASK_SLEEP_INTERVAL = 10 * 1000; // 10 seconds
    // Read once, when the class is initialised, from a system property. The default is 20 * 1024 *
    // 1024 = 20,971,520 bytes.
    public static final long MAX_ATTACHMENT_SIZE = PropUtil.getSystemPropertyLong("five9.reports.attachment.limit", 20 * 1024 * 1024L, log);

    
    // Minutes between polling cycles. ScheduleThread.run reads it again before each sleep, so a
    // JMX change takes effect from the next cycle.
    long schedulePollingInterval = DEFAULT_SCHEDULE_POLLING_INTERVAL_MINUTES; // in minutes
    // Fixed when the service instance is created, before ScheduleThread's constructor sizes the
    // pool from it. Later changes go through setThreadsCount.
    final int maxThreadPoolSize = PropUtil.getSystemPropertyInt("five9.reports.scheduler.service.threadsCount",DEFAULT_EXECUTION_THREADS_COUNT, log);
	private ScheduleThread pollingThread = null;
	// Set in initializeMBean before the polling thread starts. Every domain lookup in this class
	// goes through it.
	DomainLocalHome domainLH = null;

	// Accepts 1 to 120 minutes inclusive. Any other value, such as 0 or 121, throws and leaves the
	// interval unchanged.
	@MBeanAttribute
	public void setSchedulePollingInterval(long newInterval) throws Exception  {
		if(newInterval >=1 && newInterval <= 120) 
			schedulePollingInterval = newInterval;
		else
			throw new Exception("Polling interval should be between 1 and 120 minutes!");
	}

	@MBeanAttribute
	public long getSchedulePollingInterval() {
		return schedulePollingInterval;
	}

	// Returns the map's string form, in which each domain id appears as both key and value.
	@MBeanOperation(description = "Dumps serviced domains list", impactType = MBeanOperation.ImpactType.INFO)
	public String showServicedDomains() {
		return pollingThread.servicedDomains.toString();
	}
	
	@MBeanOperation(description = "Dumps running execution tasks", impactType = MBeanOperation.ImpactType.INFO)
	public String showTasksByDomain() {
		String s;
		// Locked because tasksByDomain is a plain HashMap that pool threads change while it is
		// being printed.
		synchronized (pollingThread.tasksByDomain) {
			s = pollingThread.tasksByDomain.toString();
		}
		return s;
	}

	@MBeanOperation(description = "Start servicing domain (for debug only)", impactType = MBeanOperation.ImpactType.ACTION)
	public void addServicedDomain(@MBeanParameter(name = "domainId", description = "Domain ID to start") long domainId) {
		if(log.isDebugEnabled()) log.debug("Adding serviced domain: " + domainId);
		pollingThread.addServicedDomain(domainId);
	}

	@MBeanOperation(description = "Stop servicing domain (for debug only)", impactType = MBeanOperation.ImpactType.ACTION)
	public void removeServicedDomain(@MBeanParameter(name = "domainId", description = "Domain ID to stop") long domainId) {
		if(log.isDebugEnabled()) log.debug("Removing serviced domain: " + domainId);
		try {
			pollingThread.stopDomain(domainId, -1);
		} catch (ReportException e) {
			log.error("Problem to stop domain", e);
		}
	}

	@MBeanAttribute
	public void setThreadsCount(int threadsCount) {
		if(log.isDebugEnabled()) log.debug("function setThreadsCount("+threadsCount+")");
		pollingThread.setThreadsCount(threadsCount);
	}

	@MBeanAttribute(description = "execution threads count")
	public int getThreadsCount() {
		if(log.isDebugEnabled()) log.debug("function getThreadsCount()");
		// Reports the pool's maximum size, which setThreadsCount keeps equal to the core size.
		return pollingThread.getThreadsCount();
	}

	// Created in initializeMBean before ScheduleThread, whose constructor takes its thread group
	// and the pool's thread factory from it.
	F9ThreadFactory mainThreadFactory = null;
	/**
	 * Single thread that retrieves the schedules that must be started, spawns the corresponding tasks
	 *   and manages their lifecycle. 
	 */
	class ScheduleThread extends Thread
	{
		/**
		 * Set only by shutdown. It is volatile so that the polling loop, runScheduledTasks and
		 * stopDomain's wait loop see it without locking.
		 */
		volatile boolean stopped = false;
		/**
		 * Tasks currently submitted, keyed by domain id. It is used to skip duplicate launches,
		 * refresh heartbeats and find tasks to stop; all access synchronizes on the map itself.
		 */
		HashMap<Long, HashSet<ScheduleExecutionTask> > tasksByDomain = null;
		/**
		 * Domain ids this node serves, each mapped to the same Long object. That shared object is
		 * the lock taken by run and stopDomain, so entries must only be added through
		 * addServicedDomain.
		 */
		ConcurrentHashMap<Long, Long> servicedDomains = new ConcurrentHashMap<Long, Long>(3 * 1000); // 3 thousand domains 
		/**
		 * Runs ScheduleExecutionTask instances. run and runScheduledTasks compare its active count
		 * with its maximum to decide whether to poll or submit more.
		 */
		private ThreadPoolExecutor threadPool = null;

		public ScheduleThread() {
			super(ReportSchedulerService.this.mainThreadFactory.getThreadGroup(), "ScheduleThread");
			// newFixedThreadPool returns a ThreadPoolExecutor with core and maximum set to
			// maxThreadPoolSize and an unbounded queue. That is why the cast works, and why
			// launches are throttled by active count rather than by rejection.
			threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(maxThreadPoolSize, ReportSchedulerService.this.mainThreadFactory.newThreadFactory("Execution tasks"));
			// A rejected task runs on the submitting thread, here ScheduleThread. If the pool is
			// already shut down, this policy discards the task instead.
			threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy()); // this handler runs task in caller thread
			tasksByDomain = new HashMap<Long, HashSet<ScheduleExecutionTask> >();
		}

		/** 
		 * Sends request to finish working thread, waits for the execution tasks
		 * and for this thread to finish.
		 */ 
		public void shutdown() {
			log.info("Report scheduler thread shutdown is requested");
			// Setting stopped first makes run leave its 5-second sleep steps, makes
			// runScheduledTasks stop submitting, and ends any wait in stopDomain.
			stopped = true;

			// stop execution threads
			threadPool.shutdown();
			try {
				// shutdown() lets queued and running tasks finish; this waits up to 300 seconds
				// for them. If interrupted, the flag is set again, which makes the join below
				// throw InterruptedException at once.
				threadPool.awaitTermination(5 * 60, TimeUnit.SECONDS); // wait for 5 min
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			// and this thread
			try {
				// Waits for run to notice stopped, which takes at most one 5-second sleep step
				// plus any polling or heartbeat work in progress.
				this.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			log.info("Report scheduler thread shutdown done");
		}

		public void setThreadsCount(int nThreads) {
			// ThreadPoolExecutor rejects a core size above the maximum and a maximum below the
			// core, so the order of the two calls matters. For example, going from 5 to 3 sets
			// core 3 then max 3, and going from 5 to 8 sets max 8 then core 8.
			if (threadPool.getCorePoolSize() > nThreads) { // should set lower value
				threadPool.setCorePoolSize(nThreads);
				threadPool.setMaximumPoolSize(nThreads);
			} else { // should set higher value
				threadPool.setMaximumPoolSize(nThreads);
				threadPool.setCorePoolSize(nThreads);
			}
		}

		public int getThreadsCount() {
			return (threadPool.getMaximumPoolSize());
		}

		/**
		 * Called from the ScheduleExecutionTask constructor on ScheduleThread, before the pool
		 * receives the task. runScheduledTask's duplicate check therefore sees a task even while
		 * it is still queued.
		 */
		public void addMe(Long domainId, ScheduleExecutionTask me) {
			synchronized (tasksByDomain) {
				HashSet<ScheduleExecutionTask> domainTasks = tasksByDomain.get(domainId);
				if (domainTasks == null) {
					domainTasks = new HashSet<ScheduleExecutionTask>();
					tasksByDomain.put(domainId, domainTasks);
				}
				domainTasks.add(me);
			}
		}

		/**
		 * Called at the end of each task from a pool thread. It drops a domain's set when its last
		 * task leaves, so the only keys in tasksByDomain are domains that still have tasks.
		 */
		public void removeMe(Long domainId, ScheduleExecutionTask me) {
			synchronized (tasksByDomain) {
				HashSet<ScheduleExecutionTask> domainTasks = tasksByDomain.get(domainId);
				if (domainTasks != null) {
					domainTasks.remove(me);
					if (domainTasks.isEmpty()) {
						tasksByDomain.remove(domainId);
					}
				}

				// Clears this schedule's heartbeat, releasing the claim made in runScheduledTask
				// so that a later poll can launch it again. A failure here is only logged; the
				// task is still removed from the map.
				try {
					DomainLocal domain = domainLH.findByPrimaryKey(domainId);
					SchedulerUtils.setHeartBeat(domain.getPartition().getDBInfo(), me.getScheduleId(), null, true);
				} catch (Exception e) {
					log.error("Can't update heartbeat!", e);
				}
			}
		}

		/**
		 * ConcurrentHashMap.contains tests values, which works here because every key maps to
		 * itself.
		 */
		public boolean isDomainServiced(Long domainId) {
			return servicedDomains.contains(domainId);
		}

		public void addServicedDomain(long domainId) {
			// The same boxed object is stored as key and value, so servicedDomains.get and the key
			// set return one shared lock object for the domain.
			Long domainRef = domainId;
			servicedDomains.put(domainRef, domainRef);		
		}

		/**
		 * Removes the domain from service, asks its running tasks to stop, and blocks until none
		 * of them is running or the service is stopping. It then answers AMF when invocation is
		 * zero or more. A domain that is not serviced makes it throw ReportException.
		 */
		public void stopDomain(Long domainId, long invocation) throws ReportException {
			Long domainRef = null;
			HashSet<ScheduleExecutionTask> domainTasks = null;
			boolean allTasksStopped = true;  // assumption: probably there is nothing to stop

			// The stored Long, not the argument, is the lock the polling loop takes for this
			// domain.
			domainRef = servicedDomains.get(domainId);
			if(domainRef == null) 
				throw new ReportException("Can't stop domain " + domainId + ", as it is not serviced!");

			synchronized (domainRef) { // prohibit runScheduledTask & runScheduledTasks
				servicedDomains.remove(domainId);

				// we have to request all tasks for that domain to stop if any are running
				synchronized (tasksByDomain) {
					domainTasks = tasksByDomain.get(domainId);
					if (domainTasks != null) {
						Iterator<ScheduleExecutionTask> i = domainTasks.iterator();
						while (i.hasNext()) {
							ScheduleExecutionTask task = i.next();
							// Tasks that have not started running yet are neither asked to stop
							// nor waited for.
							if (task.isRunning()) {
								task.requestStop();
								allTasksStopped = false;
							}
						}
					}
				}

				// now let's wait until all stopped (i.e. mark as done)
				try {
					// Checks again every 10 seconds, with the map lock released in between so
					// finishing tasks can call removeMe. For example, a task that needs 25 s to
					// wind down is seen as stopped on the third check.
					while(!allTasksStopped && !stopped) {
						// give it some time to do all the reporting which is launched asynchronously
						Thread.sleep(EXECUTION_TASK_SLEEP_INTERVAL);

						synchronized (tasksByDomain) {
							allTasksStopped = true; // in assumption that all tasks are finished
							if (domainTasks != null) {
								Iterator<ScheduleExecutionTask> i = domainTasks.iterator();
								while (i.hasNext()) {
									ScheduleExecutionTask task = i.next();
									if (task.isRunning()) {
										allTasksStopped = false; // still some running task
										break;
									}
								}
							}
						}
					} // wait loop until tasks stopped
				} catch (InterruptedException e) {
					log.error("ScheduleThread interrupted while waiting for worker threads to shutdown!");
					Thread.currentThread().interrupt();
				}

				// all tasks will be stopped
				if(invocation >= 0) {
					try {
						getAMFHandle().response(invocation, AisStatus.OK);
					} catch (Exception e) {/*At least we've tried*/}
				}
			}
		}

		/**
		 * Loops until stopped. Each cycle may launch due schedules, then sleeps the polling
		 * interval in 5-second steps, then refreshes the heartbeats of all registered tasks. An
		 * exception in one cycle is logged and the next cycle starts.
		 */
		@Override
		public void run() {
			log.info("Report scheduler thread is started");
			try {
				while(!stopped) {
					try {
						try {

							// Skips the whole polling pass when every pool thread is busy.
							// getActiveCount is only an approximation, so this throttle is coarse.
							if(threadPool.getActiveCount() < threadPool.getMaximumPoolSize()) {
								ArrayList<Long> domains = new ArrayList<Long>();
								domains.addAll(servicedDomains.keySet());
								// Iterating over a shuffled copy gives each domain a fair chance
								// to be reached before threads run out. The copy also lets domains
								// be added or removed during the pass.
								Collections.shuffle(domains);

								for (Long domainRef : domains) {
									// This is the same object stopDomain locks, so a domain cannot
									// be stopped while its schedules are being launched here.
									synchronized (domainRef) {
										DomainLocal domain = null;
										try {
											domain = domainLH.findByPrimaryKey(domainRef);
											long partFlags = domain.getPartition().getFlags();
											// flag bit 0 marks a disabled partition
											if (FlagsUtil.isSet(partFlags, 0)) {
												if (log.isDebugEnabled()) log.debug("Domain " + domainRef + " belongs to disabled partition. Skipping.");
												continue;
											}
										} 
										catch (Exception e) {
											log.error("Can't retrieve domain with id = " + domainRef);
											continue;
										}

										Collection<ReportScheduleValue> list = new ArrayList<ReportScheduleValue>();
										try {
											// Asks the domain's partition database for schedules
											// due before the current time. A failed lookup skips
											// only this domain.
											list = SchedulerUtils.getReportsToRunBefore(domain.getPartition().getId(),
													domain.getPartition().getDBInfo(), System.currentTimeMillis());
										} catch (Exception e) {
											log.error("Can't retrieve scheduled reports for domain with id = " + domainRef);
											continue;
										}

										runScheduledTasks(domainRef, domain, list);
									}
								}
							} else {
								log.warn("Will not retrieve scheduled reports as max execution threads count is reached. threadPool.getActiveCount() / threadPool.getMaximumPoolSize() = " + threadPool.getActiveCount() + " / " + threadPool.getMaximumPoolSize());
							}
						} catch (Exception ex) {
							log.error("Exception while retrieving list of scheduled reports", ex);
						} 

						// just sleep for a while
						long fullInterval = schedulePollingInterval * 60L * 1000L;
						long shortInterval = 5000; // resolution at which we perform service things while sleeping
						int sleepIterations = (int) (fullInterval / shortInterval);
						for(int i = 0; !stopped && i < sleepIterations; i++) {
							sleep(shortInterval);
							// don't do heartbeats or any other checkups here - it is incorrect to assume that in this period of time
							// recently launched task(s) did not only get initialized but also managed to do SET HEARTBEAT
						}

						try {
							// Runs once per cycle, so a running task's heartbeat is refreshed
							// roughly every polling interval plus the time spent polling.
							updateHeartBeat();
						} catch (Exception e) {
							log.error("Can't update heartbeat!", e);
						}
					} catch (InterruptedException e) {
						// An interrupt does not end polling: the flag is restored here and cleared
						// right after, so only stopped ends the loop.
						Thread.currentThread().interrupt();
					}
					// clear the interrupt flag, polling goes on until stopped
					interrupted();
				}
			} finally {
				log.info("Report scheduler thread is finished");
			}
		}

		/**
		 * Launches due schedules in list order until no pool thread is idle or the service is
		 * stopping. Only schedules whose enabled value is Boolean.TRUE are launched; null counts
		 * as disabled.
		 */
		private void runScheduledTasks(Long domainRef, DomainLocal domain, Collection<ReportScheduleValue> list) throws Exception {
			if(log.isDebugEnabled()) log.debug("Processing domain " + domainRef + "; found " + list.size() + " schedules");
			for (ReportScheduleValue item : list) {
				if (stopped) return;
				// cannot run several tasks: no enough threads
				if(threadPool.getActiveCount() >= threadPool.getMaximumPoolSize()) break;
				
				// should run a task
				if(item.getEnabled() == Boolean.TRUE) {
					runScheduledTask(domain, item);
				}
			}
		}

		/**
		 * A schedule is launched only when this node has no task for it yet and the conditional
		 * heartbeat set succeeds. The new task registers itself in tasksByDomain from its
		 * constructor, before submission.
		 */
		private void runScheduledTask(DomainLocal domain, ReportScheduleValue taskToRun) throws Exception {
			// 1. check if same schedule was not yet launched
			synchronized (tasksByDomain) {
				HashSet<ScheduleExecutionTask> domainTasks = tasksByDomain.get(domain.getId());
				if (domainTasks != null) {
					Iterator<ScheduleExecutionTask> i = domainTasks.iterator();
					while (i.hasNext()) {
						ScheduleExecutionTask task = i.next();
						// Compares long values because two different Long objects holding the same
						// id would fail an == test.
						if (task.getScheduleId().longValue() == taskToRun.getId().longValue()) { // same schedule is already executed!
							log.info("Will not run scheduled " + task.reportIdentification() + " as it is already being executed!");
							return;
						}
					}
				}
			}

			// 2. check if no other server installation is executing that schedule by setting its heartbeat.
			if(SchedulerUtils.setHeartBeat(domain.getPartition().getDBInfo(), taskToRun.getId(), System.currentTimeMillis(), false)) {
				// Passing false makes setHeartBeat act as a claim that fails while a heartbeat is
				// already set, as the else branch shows. A claimed schedule keeps its heartbeat
				// until removeMe clears it.
				log.info("runScheduledTask(" + domain.getId() + ", app_schedule.id=" + taskToRun.getId() + "(" + taskToRun.getName() + ")" + ")"
						 + " Going to execute. threadPool.getActiveCount() / threadPool.getMaximumPoolSize() = " + threadPool.getActiveCount() + " / " + threadPool.getMaximumPoolSize());
				threadPool.execute(new ScheduleExecutionTask(taskToRun, ScheduleThread.this, domain.getId()));
			} else {
				log.info("Will not run scheduled " + taskToRun.reportIdentification() + " as heartbeat is not null.");
			}
		}

		/**
		 * Acknowledge that the tasks are still running.
		 */
		private void updateHeartBeat() {
			// One timestamp is written for every task in this pass.
			long currentTime = System.currentTimeMillis();
			synchronized (tasksByDomain) {
				// Holding the map lock for the whole pass means removeMe cannot clear a heartbeat
				// that this loop would then set again.
				Iterator<Long> i = tasksByDomain.keySet().iterator();
				while (i.hasNext()) {
					Long domainRef = null;
					try {
						domainRef = i.next();

						// stopDomain reads the domain's tasks under the tasksByDomain lock held
						// here, so it cannot interfere with this update.
						DomainLocal domain = domainLH.findByPrimaryKey(domainRef);
						HashSet<ScheduleExecutionTask> domainTasks = tasksByDomain.get(domainRef);
						if (domainTasks != null) {
							Iterator<ScheduleExecutionTask> j = domainTasks.iterator();
							while (j.hasNext()) {
								ScheduleExecutionTask task = j.next();
								// Unconditional set (true), unlike the claim in runScheduledTask,
								// because the task already owns this schedule.
								SchedulerUtils.setHeartBeat(domain.getPartition().getDBInfo(), task.getScheduleId(), currentTime, true);
							}
						}
					} catch (Throwable e) {
						// catch absolutely everything, including RuntimeException and move to next domain
						log.error("Error in updateHeartBeat() for domain " + domainRef, e);
					}
				}
			}
		}
	}
	// One run of one schedule. ScheduleThread creates and registers it, a pool thread runs it
	// once, and it is removed from tasksByDomain when run ends. stopDomain reads its running and
	// stop flags from other threads.
	class ScheduleExecutionTask implements Runnable {
		/**
		 * Changed during the run (status, error count, run times, history) and saved by
		 * updateScheduledReport at the end.
		 */
		ReportScheduleValue schedule; // schedule we are executing
		/**
		 * Text of the failure e-mail. It is set when the report cannot be launched or ends in
		 * ERROR or CANCELLED.
		 */
		String errorMessage = "";
		/**
		 * True only between runSchedules passing its stop check and its finally block; stopDomain
		 * waits on it.
		 */
		private volatile boolean taskRunning = false;
		/**
		 * Set by requestStop. It is checked before execution starts and on each 10-second poll of
		 * the report monitor.
		 */
		private volatile boolean stopRequested = false;
		private Long domainId = 0L;
		ScheduleThread scheduleThread;


		/**
		 * Sets the domain localizer on the schedule before registering, because every history and
		 * error message uses it.
		 */
		ScheduleExecutionTask(ReportScheduleValue schedule, ScheduleThread scheduleThread, Long domainId) throws Exception {
			super();
			this.schedule = schedule;
			this.scheduleThread = scheduleThread;
			this.domainId = domainId;

			this.schedule.setLocalizer(ReportUtil.getDomainLocalizer( schedule.getPartitionId(), domainId));

			scheduleThread.addMe(domainId, this); 
		}

		/**
		 * checks if task is running
		 * @return true if task is launched and running
		 */
		public boolean isRunning() {
			return(taskRunning);
		}

		public void requestStop() {
			stopRequested = true; // and nothing more
			if(log.isDebugEnabled()) log.debug("Stop requested for " + reportIdentification());
		}

		/**
		 * This method is called whenever an exception is encountered during schedules processing.
		 * We increase errorCount of the 'schedule' and log the error into its history;
		 * after too many errors in a row the schedule is disabled, otherwise its next run is postponed.
		 */
		protected void error(String message) {
			// Minutes to wait before retrying, indexed by errorCount - 1. While MAX_ERROR_COUNT is
			// 5, only the first four entries are reached.
			final int[] NEXT_RUN_AFTER_ERROR_INTERVALS = new int[] { 10, 30, 60, 120, 240, 360, 360, 360 }; // in minutes

			schedule.setErrorCount(schedule.getErrorCount() + 1);
			addHistoryLine(
					schedule, 
					schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_ERROR) + ": " + message + " (" + schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_ERROR_COUNT) + "=" + schedule.getErrorCount() + ")");

			schedule.setAppScheduleStatus(ScheduleStatus.ERROR);
			if (schedule.getErrorCount() >= MAX_ERROR_COUNT) { // 5 runs in a row failed, so it is time to bring him down
				addHistoryLine(
						schedule, 
						schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_TOO_MANY_ERRORS));
				schedule.setEnabled(Boolean.FALSE);
			} else { 
				// will try again, but postponed
				int postponeMinutes = NEXT_RUN_AFTER_ERROR_INTERVALS[schedule.getErrorCount()-1];
				// For example, on the second error in a row the count is 2, the index is 1, and
				// the next run moves 30 minutes ahead. The fifth error takes the disabling branch
				// above instead.
				addHistoryLine(
						schedule, 
						MessageFormat.format(schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_WAITING_BEFORE_NEXT_TRY), postponeMinutes));
				
				// Computed in int milliseconds; even 360 minutes is 21,600,000, well within int
				// range.
				schedule.setNextRunTime(System.currentTimeMillis() + postponeMinutes * 60 * 1000);
			}
		} // error()

		private void addHistoryLine(ReportScheduleValue v, String msg) {
			SchedulerUtils.updateHistoryLine(v, msg);
		}

		/**
		 * This method executes a schedule and sends the report results.
		 */
		public void runSchedules() {
			// Any exception thrown below is routed to error(), which raises the error count and
			// may postpone or disable the schedule. The finally block always saves the schedule
			// and unregisters the task, so its heartbeat is cleared whether or not the run
			// succeeded.
			long startTime = System.currentTimeMillis();
			
			try {
				// execution is not started once a stop has been requested
				if (stopRequested) {
					throw new ReportException(
							"Stop requested -- execution will not be started for " + reportIdentification(), 
							MessageFormat.format(schedule.getLocalizer().getValue(ReportKeys.ERROR_STOP_REQUEST), reportIdentification()));
				}
				// Set after the stop check, so stopDomain never counts a task stopped before it
				// began as running.
				taskRunning = true; // only if stop not requested
				
				log.debug("Running report schedule execution " + reportIdentification() + ", app_schedule.id=" + schedule.getId());
				
				// The last-run time marks the start of execution, not its end.
				schedule.setLastRunTime(System.currentTimeMillis());
				// 1. Search for report service
				if(log.isDebugEnabled()) log.debug("Searching for report service...");
				addHistoryLine(schedule, schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_STARTING_EXECUTION));

				ReportRepository repository = null;
				try {
					ReportServiceAccessor accessor = ReportUtil.getReportServiceAccessor();
					// The repository is obtained for the schedule owner's user id. Any failure
					// becomes a ReportException that error() records.
					repository = accessor.getReportRepository(schedule.getUser().getId());
				} catch (Exception e) {
					log.error("Exception while connecting to report service", e);
					throw new ReportException("No available report services found", schedule.getLocalizer().getValue(ReportKeys.ERROR_NO_AVAILABLE_REPORT_SERVICES));
				}

				// 2. Execute the report
				log.debug("Running report...");
				ReportExecutionMonitor monitor = null;
				ReportDefinitionValue reportDefinition = new ReportDefinitionValue(schedule.getReportDefinition());
				try {
					monitor = repository.runReport(
							reportDefinition, reportDefinition.getRunTimeCriteria(), schedule.getReportTimeZone(), 
							schedule.getReportFormat(), true, schedule.getListUpdateParameters(), schedule.getRowsLimit(), ReportPriorityType.MEDIUM);
				} catch (Exception e) {
					// A launch failure is not thrown. The monitor stays null, so waitForCompletion
					// returns false and deliverResult mails errorMessage. The run then ends as
					// ERROR without counting toward the error limit.
					log.warn("Exception while launching report", e);

					// can't run the task, log and move out
					errorMessage = schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_CANNOT_START_REPORT) + " " +  e.getMessage();
				} // of catch


				// 3. Wait until it is really finished
				boolean successfully = waitForCompletion(monitor);

				//Put info about list update result back to schedule to be stored in history
				if (schedule.getListUpdateParameters() != null && monitor != null) {
					// Skipped when the report could not be launched, because the monitor is null
					// then.
					schedule.getListUpdateParameters().setListUpdateResultDescription(monitor.getListUpdateResultDescription());
				}
				// 4. Deliver results to the required destination
				deliverResult(monitor, successfully);

				if (successfully) {
					schedule.setAppScheduleStatus(ScheduleStatus.SCHEDULED);
				} else {
					schedule.setAppScheduleStatus(ScheduleStatus.ERROR);
				}
				// Reached whenever nothing was thrown, including after an ERROR or CANCELLED
				// result. Only thrown failures build up toward MAX_ERROR_COUNT.
				schedule.setErrorCount(0);

				log.debug("Schedule processing is finished successfully");

			} catch (final Throwable e) {
				log.error("Exception while executing report", e);
				error(e.getMessage());
			} finally {
				// Saved before removeMe clears the heartbeat, so the new status and next-run time
				// are stored before the schedule can be claimed again.
				updateScheduledReport();

				scheduleThread.removeMe(this.domainId, this); 
				taskRunning = false;
				if(log.isDebugEnabled()) log.debug("Finished schedule execution for " + reportIdentification());

				// Logs one stats line per execution, with the start time and the duration in
				// milliseconds.
				log.info("ScheduleExecutionStats: domainId=" + domainId + "; reportName=" + schedule.getReportDef().getName() + "; startTime=" + startTime + "; durationTime=" + (System.currentTimeMillis() - startTime) + "; app_schedule.id=" + schedule.getId() + "; AppScheduleStatus=" + schedule.getAppScheduleStatus());
			}
		} // of runSchedules()

		/**
		 * Uploads the result stream to the domain's configured FTP account, under the "reports"
		 * directory. Missing credentials or host, or a transfer that could not be started, throw
		 * ReportException. The outcome of the transfer is written to history by the callback.
		 */
		public void scheduleReportToFTP(InputStream ftpStream, boolean zipHtmlForExport, CustomerInfo ci, final long deadLine) throws Exception {
			FTCredentials credentials = null;
			final FileRequestValue fileRequest = new FileRequestValue();
			// A failure to load credentials is only logged; the null check below turns it into the
			// user-facing error.
			try {
				credentials = CustomerSettingsUtil.getCustomerSettingsLocalHome
				(ci.getPartitionId()).findByDomainId(ci.getDomainId()).getReportsCredentials();
			} catch (Exception e) {
				log.error("Failed to load the reports export config for the domain " + ci.getDomainId(), e);
			}

			if (credentials == null || credentials.getHost() == null || credentials.getHost().equals("")) {
				throw new ReportException("Please put values for ftp hostname, username and password", schedule.getLocalizer().getValue(ReportKeys.ERROR_PUT_VALUES_FOR_FTP));
			}

			fileRequest.setCredentials(credentials);
			fileRequest.setRemoteDirectory("reports");
			// The remote name is the report name plus the format's extension, which depends on
			// zipHtmlForExport, with unsafe characters replaced.
			fileRequest.setRemoteFilename(fixFileNameCharacters(getAttachmentName(schedule, zipHtmlForExport)));	
			// The deadline is chosen by deliverToFTP.
			fileRequest.setDeadline(deadLine);

			final FileRequestValue fileRequestValue = fileRequest;

			boolean transferInitiated = false;

			try {
				// onFinish writes the transfer status text to the schedule history. A
				// RemoteException from this call is logged and leaves transferInitiated false.
				transferInitiated = ScheduleReportToFTP.scheduleReportToFTP(ci, fileRequest, ftpStream, new TransferCallback() {
					public void onFinish(TransferStatus status, String statusText) throws RemoteException {
						log.warn("The schedule process for " + fileRequestValue + " returns " + status.toString() + ", message='" + statusText + "'");
						addHistoryLine(schedule, schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_TRANSFER_RESULT) + ": " + statusText);
					} // onFinish()
				});
			} catch (RemoteException e) {
				log.error("Failed to tranfer the report via FTP", e);
			}

			// Also reached when the RemoteException above was caught.
			if (!transferInitiated) {
				throw new ReportException("Internal error", schedule.getLocalizer().getValue(ReportKeys.ERROR_INTERNAL_ERROR)); 
			}
		} // scheduleReportToFTP()

		String getAttachmentName(ReportScheduleValue rsv, boolean zipHtmlForExport) {
			return rsv.getReportDef().getName() + "." + rsv.getReportFormat().getExtension(zipHtmlForExport);
		}

		/**
		 * Replaces each space, slash, backslash, asterisk or question mark with one underscore, so
		 * the length does not change. For example, "Q1 Sales/West?" becomes "Q1_Sales_West_".
		 */
		public String fixFileNameCharacters(String filename) {
			StringBuffer buf = new StringBuffer(filename.length());

			for(final char ch : filename.toCharArray()) {
				if (" /\\*?".indexOf(ch) >= 0) {
					buf.append("_");
				} else {
					buf.append(ch);
				}
			}

			return buf.toString();
		} // of fixFileNameCharacters


		/**
		 * Updates Schedule in DB 
		 */
		private void updateScheduledReport() {
			// Saves through the domain's partition id. Failures are only logged, so runSchedules'
			// finally block still reaches removeMe.
			try {
				SchedulerUtils.updateScheduledReport(schedule, false,
						domainLH.findById(domainId).getPartition().getId());
			} catch (Exception e) {
				log.error("Cannot save updated schedule", e);
			}
		}

		/**
		 * Sends report execution resulting state / execution results to required destinations (e-mail and/or FTP)
		 */
		private void deliverResult(ReportExecutionMonitor monitor, boolean successfully) throws Exception {
			// On success, mail is sent before FTP, so a mail failure throws and the FTP upload is
			// skipped. On failure, only the error mail carrying errorMessage is sent.
			RepMailDelivery deliveryBoy = RepMailDelivery.getMailDeliveryBoy(schedule);                
			String emailSubject = MessageFormat.format(schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_SCHEDULED_REPORT), schedule.getReportDef().getName());

			// 5. Send result by e-mail and/or ftp
			if (successfully) {
				log.debug("Report data is ready. Sending results...");
				deliverToMail(monitor, deliveryBoy, emailSubject);
				deliverToFTP(monitor);
			} else { // not successfully
				log.debug("Execution finished unsuccessfully. Sending error report...");

				try {
					// The error mail has no attachment, and its size is 0.
					deliveryBoy.send(null, 0, false, emailSubject, errorMessage, schedule.getLocalizer());
				} catch (Exception e) {
					log.error("Exception while sending report results", e);
					throw new ReportException(e.getMessage(), schedule.getLocalizer().getValue(ReportKeys.ERROR_EXCEPTION_SENDING_RESULTS));
				}
			} // of else not successfully
		} // deliverResult

		private void deliverToMail(ReportExecutionMonitor monitor,
				RepMailDelivery deliveryBoy, String emailSubject) throws ReportException {
			try {
				// List-update runs get a mail without attachment. Otherwise a mail goes out only
				// when mail transfer is Boolean.TRUE and the result has a mail stream; if either
				// is missing, no mail is sent.
				if (schedule.getListUpdateParameters() != null) {
					// No attached files in case of List Update operation
					deliveryBoy.send(null, 0, monitor.isZippedHtmlForExport(), emailSubject, null, schedule.getLocalizer());
				} else {
					// pass the result as attachment
					if(schedule.getMailsTransferEnabled() == Boolean.TRUE){
						// Takes the first result file, the same call deliverToFTP makes for its
						// stream.
						final ReportResultFileContainer resultContainer = monitor.getResult(0, null);

						InputStream mailStream = resultContainer.getMailStream();
						if (mailStream != null) {
							try {
								deliveryBoy.send(mailStream, resultContainer.getSize(),monitor.isZippedHtmlForExport(), emailSubject, null,schedule.getLocalizer());
							}catch(Exception e){
								throw e;
							}finally{
								// Closed on success and on failure. The rethrow above only lets
								// this finally run before the outer catch wraps the exception.
								mailStream.close(); // don't forget to close
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("Exception while sending report results to email",e);
				throw new ReportException(e.getMessage(),schedule.getLocalizer().getValue(ReportKeys.ERROR_EXCEPTION_SENDING_RESULTS_TO_MAIL));
			}
		}

		private void deliverToFTP(ReportExecutionMonitor monitor) throws Exception {
			// Upload is enabled only by Boolean.TRUE, and a null FTP stream skips it without any
			// history entry.
			if(schedule.getFtpTransferEnabled() == Boolean.TRUE) {
				InputStream ftpStream = monitor.getResult(0, null).getFtpStream();

				if(ftpStream == null) return;

				try {
					// 1. schedule results to the FTP directly with stream
					long nextRun = schedule.calculateNextRunDate();
					// The upload is refused once the next run is due. If calculateNextRunDate
					// returns 0, the deadline is now plus 86,400,000 ms, one day.
					long deadline = nextRun == 0 ? System.currentTimeMillis() + 24 * 60 * 60 * 1000 : nextRun; // refuse after 1 day

					scheduleReportToFTP(
							ftpStream, monitor.isZippedHtmlForExport(), monitor.getCustomerInfo(), deadline);
					addHistoryLine(schedule, schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_FTP_TRANSFER_INITIATED));
				} 
				catch (ReportException e) {
					// A ReportException here is recorded in history and does not fail the run.
					// Other exceptions propagate to runSchedules and error().
					log.error("Exception while tranfer report via FTP", e);
					addHistoryLine(
							schedule, 
							schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_FTP_TRANSFER_FAILED)
							+ ": " + e.getMessage());
				} finally {
					// 2. don't forget to close the stream
					ftpStream.close();
				}
			} // of if need to transfer via FTP
		}


		/**
		 * Monitors the execution progress
		 */
		private boolean waitForCompletion(ReportExecutionMonitor monitor)
		throws ReportException {
			boolean successfully = false;
			// A null monitor means the report never launched. The method then returns false and
			// leaves errorMessage holding the launch failure text.
			if (monitor != null) {
				log.debug("Waiting for report execution completion...");
				try {
					while (true) {
						// Terminal stages are checked before the stop flag, so a report that has
						// finished is still delivered even if a stop was requested meanwhile.
						ReportExecutionState state = monitor.getState();
						if (state.getStage() == ReportExecutionStages.ERROR
								|| state.getStage() == ReportExecutionStages.CANCELLED) {
							successfully = false;

							errorMessage = state.getMessage();
							if(log.isDebugEnabled()) log.debug("Unsuccessful execution termination - " + errorMessage);

							break;
						} else if (state.getStage() == ReportExecutionStages.READY) { 
							successfully = true;					
							addHistoryLine(schedule, schedule.getLocalizer().getValue(ReportKeys.SCHEDULER_RESULTS_ARE_READY));
							break;
						}
						if (stopRequested) {
							// Cancels the report on the report service before throwing, so
							// runSchedules records the stop through error().
							monitor.cancel();
							throw new ReportException("Report execution has been interrupted!", schedule.getLocalizer().getValue(ReportKeys.ERROR_EXECUTION_HAS_BEEN_INTERRUPTED));
						}

						// For example, a report that needs 35 seconds is seen READY on the fifth
						// state check, after four sleeps.
						Thread.sleep(5 * 2 * 1000); // check every 10 seconds
					}
				} catch (InterruptedException e) {
					log.error("Report execution interrupted", e);
					Thread.currentThread().interrupt();
					throw new ReportException("Report execution interrupted", schedule.getLocalizer().getValue(ReportKeys.ERROR_EXECUTION_HAS_BEEN_INTERRUPTED), e);
				} catch (Exception e) {
					// Every other failure is rewrapped here as an interruption error, including
					// the ReportException thrown for a stop request.
					throw new ReportException("Report execution interrupted", schedule.getLocalizer().getValue(ReportKeys.ERROR_EXECUTION_HAS_BEEN_INTERRUPTED), e);
				}
			}
			return successfully;
		} // of waitForCompletion


		/**
		 * Sets the stored schedule's status to DISABLED directly on its entity. A schedule that
		 * cannot be found is only logged.
		 */
		private void forceDisableSchedule() {
			// the schedule is invalid, so disable it
			try {
				AppScheduleLocal appSchedule = 
					AppScheduleUtil.getLocalHome(domainLH.findById(domainId).getPartition().getId()).findByPrimaryKey(schedule.getId());
				appSchedule.setStatus(ScheduleStatus.DISABLED.number());
			}
			catch (FinderException e) {
				log.error("failed to find schedule by id=" + schedule.getId());
			}
		} // of forceDisableSchedule


		@Override
		public void run() {
			// Skips runSchedules, so the schedule is not saved; removeMe still unregisters the
			// task and clears its heartbeat.
			if(!schedule.isScheduleValid()) { // an invalid schedule is disabled instead of being run
				forceDisableSchedule();

				scheduleThread.removeMe(this.domainId, this);
				return;
			}

			Thread thisThread = Thread.currentThread();
			// The pool thread carries the domain and report in its name while the schedule runs,
			// and is renamed below once it becomes idle.
			thisThread.setName("Execution task for domain " + domainId + ": " + reportIdentification());

			runSchedules();

			thisThread.setName("Idle ExecutionTask thread #" + thisThread.getId());
		}

		@Override
		public String toString() {
			// This is the text that showTasksByDomain prints for each task.
			StringBuilder output = new StringBuilder();
			output.append("\n\t" + this.getClass().getName() + " {");
			output.append("domainId: " + domainId + "; ");
			output.append("report: " + reportIdentification() + "; ");
			output.append("running: " + taskRunning + "; ");
			output.append("stopping: " + stopRequested + "}");
			return output.toString();
		}

		/**
		 * The id used by the duplicate check and by every heartbeat update.
		 */
		public Long getScheduleId() {
			return schedule.getId();
		}
		protected String reportIdentification() {
			return schedule.reportIdentification();
		}
	} // of class ScheduleExecutionTask

	// Stops the polling thread first, which waits up to five minutes for running tasks, and only
	// then finalizes the AMF handle. pollingThread is null afterwards.
	@PreDestroy
	private void destroyService() {
		if(log.isDebugEnabled()) log.debug("Attempting destroyService");

		// stop the polling thread
		if (pollingThread != null) {
			pollingThread.shutdown();
			pollingThread = null;
		}
		try {
			// getAMFHandle creates the handle if none exists yet, so finalizing goes through the
			// same lazy path.
			getAMFHandle().finalizeHandle();
		} catch (Exception e) {
			log.error("Error while destroying mbean", e);
		}
		log.info("Destroyed ReportSchedulerService");
	}

	// Order matters here. domainLH and mainThreadFactory must exist before ScheduleThread is built
	// and started, and the thread must exist before AMF registration, because CSI callbacks use
	// pollingThread right away.
	@PostConstruct
	private void initializeMBean() throws Exception {
		if(log.isDebugEnabled()) log.debug("ReportSchedulerService.initializeMBean()");

		domainLH = LocalHomes.getDomainHome(false);
		mainThreadFactory = F9ThreadFactoryFactory.newThreadFactory(OBJECT_NAME);
		pollingThread = new ScheduleThread();
		pollingThread.start();

		// register the component with AMF
		getAMFHandle().getComponentRegistry().registerComponent();
	}

	// --- AMF callbacks impl
	@Override
	public void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {
		if(log.isDebugEnabled())
			log.debug("HaState." + haState.name() + " requested for csi '" + csiDescriptor.csiName + "' (componentName='" + componentName + "', invocation=" + invocation + ").");
		try {
			// Assignments are refused while the service is not STARTING or STARTED. The exception
			// thrown below lands in the catch, which answers AMF with ERR_FAILED_OPERATION.
			VccServiceStatus status = vccServiceManager.getStatus(SERVICE_NAME);
			if(status == VccServiceStatus.STARTING || status == VccServiceStatus.STARTED) {

				// The domain id is parsed from the CSI name by HaUtils.
				long domainId = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);
				switch(haState) {
				case ACTIVE:
					// ACTIVE adds the domain and answers OK at once. A domain that is already
					// serviced gets ERR_EXIST and is left as it is.
					if(!pollingThread.isDomainServiced(domainId)) {
						if(log.isDebugEnabled()) log.debug("Adding domain " + csiDescriptor.csiName + " to the list of serviced domains");
						pollingThread.addServicedDomain(domainId);
						getAMFHandle().response(invocation, AisStatus.OK);
					} else {
						log.error(csiDescriptor.csiName + " is already serviced");
						getAMFHandle().response(invocation, AisStatus.ERR_EXIST);
					}
					break;
				case QUIESCED:
				case QUIESCING:
				case STANDBY:
					if(log.isDebugEnabled()) log.debug("Unsupported HaState." + haState.name() + " has been requested (componentName= '" + componentName + "', invocation='" + invocation + "', csiName='" + csiDescriptor.csiName + "').");
					// Only ACTIVE is supported; standby and quiescing states are answered
					// ERR_NOT_SUPPORTED.
					getAMFHandle().response(invocation, AisStatus.ERR_NOT_SUPPORTED);
					break;
				default:
					log.error("Unknown HaState has been requested: " + haState.name() + "(" + haState.getValue() + ")");
					getAMFHandle().response(invocation, AisStatus.ERR_NOT_SUPPORTED);
				}
			} //if our service is started
			else {
				throw new Exception(SERVICE_NAME + " service must be started to service domains.");
			}
		} catch(Throwable e) {
			// A failure to answer AMF is logged, and the original exception is still logged below.
			try { getAMFHandle().response(invocation, AisStatus.ERR_FAILED_OPERATION); } catch(Exception ex) { log.error("Couldn't send response back to AMF."); }
			log.error("*** EXCEPTION setCsiCallback ***", e);
		}
	}

	@Override
	public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
		if(log.isDebugEnabled()) log.debug("removeCsiCallback requested for csi '" + csiName + "' (componentName='" + componentName + "', invocation=" + invocation + ").");
		try {
			VccServiceStatus status = vccServiceManager.getStatus(SERVICE_NAME);
			if(status == VccServiceStatus.STARTING || status == VccServiceStatus.STARTED) {
				long domainId = HaUtils.getDomainIdFromCsiName(csiName);
				// Unlike ACTIVE, a removal is answered later from stopDomain, after the domain's
				// running tasks have stopped. This callback blocks until then.
				if(pollingThread.isDomainServiced(domainId)) {
					if(log.isDebugEnabled()) log.debug("Removing domain " + csiName + " from the list of serviced domains");
					pollingThread.stopDomain(domainId, invocation);
				} 
				else {
					log.error(csiName + " is not really serviced");
					// Removing a domain that is not serviced answers ERR_EXIST.
					getAMFHandle().response(invocation, AisStatus.ERR_EXIST);
				}
			} else {
				throw new Exception(SERVICE_NAME + " service must be started to service domains.");
			}
		} catch(Throwable e) {
			try { getAMFHandle().response(invocation, AisStatus.ERR_FAILED_OPERATION); } catch(Exception ex) { log.error("Couldn't send response back to AMF."); }		   
			log.error("*** EXCEPTION removeCsiCallback ***", e);
		}
	}

	// Created lazily by getAMFHandle. It is volatile so that the unlocked first check in the
	// double-checked lock sees a fully published handle.
	protected volatile AmfHandle amfHandle = null;
	// Lock used only while creating amfHandle.
	protected final Object amfHandleMonitor = new Object();
	// Double-checked lazy creation. The handle is built once, with this instance as both CSI
	// callbacks and the MBean object name. initializeMBean's registration is normally the first
	// caller.
	private AmfHandle getAMFHandle() throws AisLibraryException {    
		if (null == amfHandle) {
			synchronized (amfHandleMonitor) {
				if (null == amfHandle) {
					AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
					callbacks.setCsiCallback = this;
					callbacks.removeCsiCallback = this;
					amfHandle = HaServiceInitializer.initializeHandle(callbacks,null, OBJECT_NAME);
				}
			}
		}
		return amfHandle;
	}
}
