/*
 * Runs the file-transfer work of this host. It reads the host's roles from its database record,
 * keeps one line manager per set of credentials, and sends each task to a domain buffer group, the
 * BDC group or the in-memory group. Tasks pass through a lock-free queue that one inserter
 * runnable drains at a time. Domain and NAS mandates pass through a pending map drained by a
 * bounded number of applier runnables. Most entry points do nothing until initIfNeed, reached
 * through init, sets started; shutdown disables all buffers and line managers and drops the shared
 * state.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.db.DatabaseException;
import com.syratec.inf.HostRole;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionsManagerImpl;
import com.syratec.inf.fileTransfer.core.connection.FTLineManagerImpl;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.core.node.FTEntity;
import com.syratec.inf.fileTransfer.core.node.FTMandate;
import com.syratec.inf.fileTransfer.core.taskBuffers.FTBDCBuffers;
import com.syratec.inf.fileTransfer.core.taskBuffers.FTBufferGroup;
import com.syratec.inf.fileTransfer.core.taskBuffers.FTBufferGroupSimple;
import com.syratec.inf.fileTransfer.core.taskBuffers.FTDomainBuffers;
import com.syratec.inf.fileTransfer.core.taskBuffers.RescanBDCBuffers;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.interfaces.FTLineManagerAssistant;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.media.shaperConf.ParseConfigException;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.InvalidStateException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Registers itself as a listener on each task that has a deadline, so onTaskExecuted can cancel
 * that task's expiration timer.
 */
public class FTCommonInterface implements FTTaskListener {


 /**
  * Filled by initIfNeed from the host's database roles and then passed to each buffer group
  * through applyRoles.
  */
 public enum Roles {UPLOAD_RECORDINGS, DOWNLOAD_LISTS, UPLOAD_FILES, REPLICATION}

 /**
  * Stays empty until initIfNeed runs; an empty set makes initIfNeed return without setting
  * started.
  */
 private EnumSet<Roles> activeRoles = EnumSet.noneOf(Roles.class);
 private RescanBDCBuffers scanerBDC = null;
 /**
  * One pending expiration timer per task that has a deadline; an entry is removed when the task
  * finishes, either normally or through TaskExpiration.
  */
 private Map<FTTask, ScheduledFuture<?>> taskExpirationTimers = Collections.synchronizedMap(new HashMap<FTTask,
     ScheduledFuture<?>>());
 /**
  * Keyed by credentials, so tasks with equal credentials share one line manager; getLineManager
  * and shutdown copy or change it under the map's own lock.
  */
 private Map<FTCredentials, FTLineManager> lineManagers = Collections.synchronizedMap(new HashMap<FTCredentials,
     FTLineManager>());
 /**
  * Created on demand by getDomainBuffers; key 0 is used for tasks whose partition id is -1.
  */
 private Map<Long, FTDomainBuffers> domains = Collections.synchronizedMap(new HashMap<Long, FTDomainBuffers>());
 /**
  * Only records which domains are in service for isDomainInService; it is kept apart from the
  * domains map and creates no buffers.
  */
 private Set<Long> enabledDomains = Collections.synchronizedSet(new HashSet<Long>());

 private FTBDCBuffers bdcBuffers = new FTBDCBuffers(this);
 private FTBufferGroupSimple simpleBuffers = new FTBufferGroupSimple(this);
 protected FTAssistant defaultAssistant = new FTAssistantImpl();

 /**
  * Number of MandateApplier runnables submitted and not yet past their first drain; grantMandates
  * raises it before submitting and each applier lowers it.
  */
 protected AtomicInteger mandateAppliersCounter = new AtomicInteger(0);

 public boolean isDomainInService(Long domainId) {
  return enabledDomains.contains(domainId);
 }

 private FTConnectionsManagerImpl connectionsManager;
 private int defaultSimpleConnections = TransferConstants.simpleConnections;
 private int defaultPriviledgedConnections = TransferConstants.priviledgedConnections;

 private ScheduledFuture<?> regularCheck = null;
 private boolean started = false;
 /**
  * Holds the inserter runnable that is registered now, or null; the compareAndSet in addTask lets
  * only one be registered at a time.
  */
 private AtomicReference<Runnable> taskInserter = new AtomicReference<Runnable>();
 /**
  * Tasks queued by addTask and not yet passed to addTaskInner by an inserter.
  */
 private Queue<FTTaskDefinition> tasksToAdd = new ConcurrentLinkedQueue<FTTaskDefinition>();
 /**
  * Mandates waiting for an applier, at most one per entity; a plain HashMap, so grant, revoke,
  * getMandates and the applier lock on it.
  */
 protected Map<FTEntity, FTMandate> mandates = new HashMap<FTEntity, FTMandate>();

 /**
  * Supplied by init; shutdown calls shutdown on it, so init must run before shutdown.
  */
 private ExecutorService mandateApplierExecutor = null;
 private static Logger log = Logger.getLogger(FTCommonInterface.class);

 @Override
 public void onTaskStateChanged(FTTask task, FTTask.TaskState oldState) {
 }

 /**
  * Removing the timer first decides who owns the cancel: if TaskExpiration already fired or the
  * task had no deadline there is nothing to cancel.
  */
 @Override
 public void onTaskExecuted(FTTask task, FTTaskExecutionResult result) {
  if (log.isTraceEnabled()) {
   log.trace("onTaskExecuted: task = " + task + ", result = " + result);
  }
  ScheduledFuture<?> schedule = taskExpirationTimers.remove(task);
  if (schedule != null) {
   log.trace("onTaskExecuted: cancel");
   // Cancels without interrupting, in case the expiration runnable has already started; lazyPurge
   // then lets the assistant drop the cancelled entry.
   schedule.cancel(false);
   defaultAssistant.lazyPurge();
  } else {
   log.trace("onTaskExecuted: already canceled or cancel doesn't need");
  }
 }


 /**
  * Scheduled by addTaskInner to end a task whose deadline has passed before it ran.
  */
 public static class TaskExpiration implements Runnable {
  final FTTask task;

  public TaskExpiration(FTTask task) {
   this.task = task;
  }

  @Override
  public void run() {
   log.debug("started runnable TaskExpiration");
   // Reports the task's last recorded error when it has one, so an expired retry shows why it
   // failed rather than only EXPIRED.
   TransferStatus transferStatus = task.getLastError() == null ? TransferStatus.EXPIRED : task.getLastError();
   task.taskFinished(new FTTaskExecutionResult(transferStatus, -1L));
   if (log.isTraceEnabled()) {
    log.trace("taskExpired: task " + task);
   }
   log.debug("started runnable TaskExpiration");
  }
 }

 ;

 /**
  * Logs the assistant's statistics and then schedules itself again, so one schedule call yields a
  * repeating cycle.
  */
 private class PeriodicStatistic implements Runnable {
  @Override
  public void run() {
   try {
    log.info("started runnable assistant statistics: " + defaultAssistant.toString());
   } catch (Throwable th) {
    log.warn("failed to get statistic", th);
   }
   // Rescheduling happens even when the statistics call throws; schedulePeriodic does nothing once
   // started is false, which ends the cycle after shutdown.
   schedulePeriodic(this);
   log.debug("finished runnable assistant statistics");
  }
 }

 ;


 /**
  * Resets the applier counter, because a counter left above zero would make grantMandates start
  * fewer appliers than it should.
  */
 public void init(ExecutorService mandateApplierExecutor) {
  if (defaultAssistant == null) {
   defaultAssistant = new FTAssistantImpl();
  }
  this.mandateApplierExecutor = mandateApplierExecutor;
  mandateAppliersCounter.set(0);
  initIfNeed();
  // The BDC group gets the roles only when replication is active; domain groups get them later
  // when getDomainBuffers creates them.
  if (activeRoles.contains(Roles.REPLICATION)) {
   bdcBuffers.applyRoles(activeRoles);
  }
 }

 public EnumSet<Roles> getActiveRoles() {
  return activeRoles;
 }

 /**
  * Cancels the previous regularCheck first, so at most one periodic run is pending; the delay is
  * DBAssistantImpl.CacheLifePeriod milliseconds.
  */
 protected void schedulePeriodic(Runnable periodic) {
  if (started) {
   synchronized (this) {
    if (regularCheck != null) {
     regularCheck.cancel(false);
    }
    regularCheck = defaultAssistant.schedule(periodic, DBAssistantImpl.CacheLifePeriod, TimeUnit.MILLISECONDS);
   }
  }
 }


 /**
  * Holds one addTask call's arguments until an inserter passes them to addTaskInner.
  */
 private class FTTaskDefinition {
  public final FTTask task;
  public final FTTaskBufferId taskBufferId;
  public final Priority priority;
  public final FTCredentials credentials;

  public FTTaskDefinition(FTTask task, FTTaskBufferId taskBufferId, Priority priority, FTCredentials credentials) {
   super();
   this.task = task;
   this.taskBufferId = taskBufferId;
   this.priority = priority;
   this.credentials = credentials;
  }

  @Override
  public String toString() {
   return "task=" + task + ", taskBufferId=" + taskBufferId + ", priority=" + priority + ", credentials=" +
       credentials;
  }
 }

 /**
  * Only queues the task and, when no inserter is registered, submits one; the task reaches its
  * buffer later, on an assistant thread.
  */
 public void addTask(FTTask task, FTTaskBufferId taskBufferId, Priority priority, FTCredentials credentials) {
  FTTaskDefinition td = new FTTaskDefinition(task, taskBufferId, priority, credentials);
  if (log.isDebugEnabled()) {
   log.info("addTask: " + td);
  }
  // A ConcurrentLinkedQueue is unbounded, so offer fails only in unusual cases; the task is then
  // logged and dropped.
  if (!tasksToAdd.offer(td)) {
   log.error("failed to place task into queue: task=" + td);
   return;
  }

  // Only the caller whose compareAndSet turns null into the new runnable submits it; other callers
  // rely on that inserter to drain their task.
  if (taskInserter.compareAndSet(null, new Runnable() {
   private int tasksAdded = 0;

   // Polls until the queue is empty; a failing task is logged and skipped so the tasks after it
   // still get added.
   private void drainBuffer() {
    try {
     while (true) {
      FTTaskDefinition td = tasksToAdd.poll();
      if (td == null) {
       return;
      }
      try {
       addTaskInner(td.task, td.taskBufferId, td.priority, td.credentials);
       tasksAdded++;
       continue;
      } catch (Throwable th) {
       String message = "failed to addTask";
       if (log.isDebugEnabled()) {
        log.info(message, th);
       } else {
        log.info(message);
       }
      }
     }
    } catch (Throwable th) {
     String message = "drainCycle() failed";
     if (log.isDebugEnabled()) {
      log.info(message, th);
     } else {
      log.info(message);
     }
    }
   }


   // Renames the thread while it runs so logs show the inserter, and restores the old name at the
   // end.
   @Override
   public void run() {
    Thread currentThread = Thread.currentThread();
    String oldThreadName = currentThread.getName();
    currentThread.setName("taskInserter");
    log.debug(oldThreadName);
    drainBuffer();
    // Unregisters only if this runnable is still the one registered, so a newer inserter is never
    // cleared by mistake.
    taskInserter.compareAndSet(this, null);
    // drain again to pick up tasks queued while this inserter was still registered
    drainBuffer();
    if (log.isDebugEnabled()) {
     log.debug("number of tasks added = " + tasksAdded + " : " + oldThreadName);
    }
    currentThread.setName(oldThreadName);
   }
  })) {
   // Runs on the assistant pool under the DBQuery task source.
   defaultAssistant.execute(taskInserter.get(), FTAssistant.TaskSource.DBQuery);
  }
 }

 /**
  * Checks started without the lock first, so calls after startup skip the host lookup; the lock
  * keeps concurrent first calls from doing the setup twice.
  */
 private void initIfNeed() {
  if (started)
   return;

  synchronized (this) {
   String hostname = "<unknown>";
   HostLocal hl = null;
   try {
    hostname = PropUtil.getThisHostName();
    hl = LocalHomes.getHostHome(false).findByName(hostname);
   } catch (Throwable th) {
    // Any failure to find this host's database record stops startup, and the exception names the
    // host that was looked up.
    throw new InvalidStateException("can't find host DB object by name " + hostname);
   }

   if (hl.hasRole(HostRole.SUM)) {
    activeRoles.add(Roles.DOWNLOAD_LISTS);
   }

   // Replication also needs the BDC file-request feature flag; only then is the rescan timer for
   // BDC buffers created and started.
   if (hl.hasRole(HostRole.REPLICATOR) && FTTaskBufferDBFileRequestBDC.ENABLED) {
    activeRoles.add(Roles.REPLICATION);
    scanerBDC = new RescanBDCBuffers(this, bdcBuffers);
    scanerBDC.setTimer();
   }

   if (hl.hasRole(HostRole.FTP)) {
    activeRoles.add(Roles.UPLOAD_RECORDINGS);
    activeRoles.add(Roles.UPLOAD_FILES);
   }

   // Returns without setting started, so every later call repeats the host lookup and the service
   // stays inactive.
   if (activeRoles.size() == 0) {
    log.error("The FTP service is started, but there are no FTP roles on this host");
    return;
   }

   if (regularCheck == null) {
    schedulePeriodic(new PeriodicStatistic());
   }

   // The connections manager is created once with the default simple and privileged connection
   // limits and is reused across calls.
   if (connectionsManager == null) {
    connectionsManager =
        new FTConnectionsManagerImpl(defaultAssistant, defaultSimpleConnections, defaultPriviledgedConnections);
    connectionsManager.start();
   }
   started = true;
  }
 }

 /**
  * Look-up and creation happen under the map's lock, so two callers with equal credentials always
  * get the same manager; returns null when none exists and createIfNotExist is false.
  */
 public FTLineManager getLineManager(FTCredentials credentials,
                                     FTConnectionConfig connectionConfig,
                                     boolean createIfNotExist) {
  FTLineManager lineManager = null;
  synchronized (lineManagers) {
   lineManager = lineManagers.get(credentials);
   if (lineManager == null && createIfNotExist) {
    FTLineManagerAssistant lmAssistant = new FTLineManagerAssistantImpl(defaultAssistant, connectionsManager);
    lineManager = new FTLineManagerImpl(
        lmAssistant,
        connectionConfig,
        credentials);
    lineManagers.put(
        credentials,
        lineManager);
    if (log.isDebugEnabled()) {
     log.debug("new FTLineManager has been created for credential " + credentials);
    }
   }
  }
  return lineManager;
 }

 /**
  * Runs on the inserter thread; it handles the deadline first and then sends the task to the
  * buffer group that matches its access type.
  */
 private void addTaskInner(FTTask task, FTTaskBufferId taskBufferId, Priority priority, FTCredentials credentials) {
  if (!started) {
   log.warn("function addTaskInner() on stopped service");
   return;
  }
  initIfNeed();

  // Example: a deadline 5000 ms ahead gives a 5000 ms TaskExpiration timer; a deadline already
  // passed finishes the task as EXPIRED and it never reaches a buffer.
  if (task.isDeadLineSet()) {
   long expireTimeout = task.getDeadLine() - System.currentTimeMillis();
   if (expireTimeout <= 0) {
    task.taskFinished(new FTTaskExecutionResult(TransferStatus.EXPIRED, 0));
    return;
   } else {
    // The listener must be added before the timer is stored, so that finishing the task goes
    // through onTaskExecuted and cancels the timer.
    task.addListener(this);
    ScheduledFuture<?> schedule =
        defaultAssistant.schedule(new TaskExpiration(task), expireTimeout, TimeUnit.MILLISECONDS);
    taskExpirationTimers.put(task, schedule);
    if (log.isTraceEnabled()) {
     log.trace("addTask: set timer (" + expireTimeout + "ms) for task " + task);
    }
   }
  }

  // An access type not named here gets no buffer, and the task is left as it is.
  switch (taskBufferId.getAccessType()) {
   // DB_RECORDINGS has no break: after rereading the buffer it falls through and is added to the
   // domain group like DB_FILE_REQUEST.
   case DB_RECORDINGS:
    rereadBuffer(taskBufferId, credentials, null);
   case DB_FILE_REQUEST:
    FTBufferGroup bufferGroup = null;
    try {
     // A partition id of -1 means no partition, and the task goes to domain 0; otherwise the
     // domain is looked up from the partition.
     long domainId = 0;
     if (task.getPartitionId() != -1) {
      domainId = getDefaultAssistant().getDBAssistant().
          getDomainByPartitionId(task.getPartitionId()).id;
     }
     bufferGroup = getDomainBuffers(domainId, true);
    } catch (DatabaseException th) {
     log.warn("break executing task because of :failed to create task buffer for task " + task, th);
     FTUtil.finishTask(defaultAssistant, task, TransferStatus.BAD_CONFIGURATION);
     break;
    }
    if (bufferGroup != null) {
     bufferGroup.addTask(task, taskBufferId, priority, credentials);
    }
    break;
   case DB_FILE_REQUEST_BDC:
    if (bdcBuffers != null && activeRoles.contains(Roles.REPLICATION)) {
     bdcBuffers.addTask(task, taskBufferId, priority, credentials);
    }
    break;
   case MEMORY:
    simpleBuffers.addTask(task, taskBufferId, priority, credentials);
    break;
  }
 }

 /**
  * Gets the group from the buffer id itself: domain types need a domain id in the id, while BDC
  * and memory types map to the single shared groups.
  */
 private FTBufferGroup getBufferGroup(FTTaskBufferId taskBufferId) {
  FTBufferGroup bufferGroup = null;
  switch (taskBufferId.getAccessType()) {
   case DB_RECORDINGS:
   case DB_FILE_REQUEST:
    Long domainId = taskBufferId.getDomainId();
    // Without a domain id it returns null; the caller then logs or skips its work.
    if (domainId == null) {
     // thrown only to log the caller's stack trace
     try {
      throw new Exception("gather stack trace");
     } catch (Exception th) {
      log.error("task buffer must contain domainId: " + taskBufferId, th);
      return bufferGroup;
     }
    }

    try {
     bufferGroup = getDomainBuffers(domainId, true);
    } catch (DatabaseException th) {
     log.error("failed to obtain the group of task buffer for domainId#" + domainId, th);
    }
    break;
   case DB_FILE_REQUEST_BDC:
    bufferGroup = bdcBuffers;
    break;
   case MEMORY:
    bufferGroup = simpleBuffers;
    break;
  }
  return bufferGroup;
 }

 /**
  * Copies the managers under the lock and works on the copy, so calls to a manager do not run
  * while the map is locked.
  */
 public void refreshManagers() {
  if (!started) {
   log.warn("function refreshManagers() on stopped service");
   return;
  }
  initIfNeed();

  ArrayList<FTLineManager> managers = new ArrayList<FTLineManager>();
  synchronized (lineManagers) {
   managers.addAll(lineManagers.values());
  }
  for (FTLineManager manager : managers) {
   if (manager.isObsolete()) {
    log.info("going to delete LineManager from list as obsolete: " + manager);
    // Removes by value through the synchronized map's view; any entries equal to this manager are
    // dropped.
    lineManagers.values().remove(manager);
   } else {
    manager.notify(null);
   }
  }
 }

 /**
  * Refreshes the assistants' domain data and then sends a DataSource change to each domain group
  * that already exists; no new groups are created.
  */
 public void domainSync() {
  if (!started) {
   log.warn("function domainSync() on stopped service");
   return;
  }
  initIfNeed();
  defaultAssistant.domainSync();
  FTAssistantImpl.getDefaultAssistant().domainSync();
  EnumSet<FTDataPart.Part> part = EnumSet.of(FTDataPart.Part.DataSource);
  ArrayList<Long> domainIds = new ArrayList<Long>();
  synchronized (domains) {
   domainIds.addAll(domains.keySet());
  }
  for (Long domainId : domainIds) {
   onChange(FTDataPart.domain(domainId, part));
  }
 }

 /**
  * True only when the change concerns RowSet and nothing else and the pool for that source has no
  * free threads; for example, a RowSet plus DataSource change gives false whatever the pool size.
  */
 public boolean isThreadPoolExhausted(FTAssistant.TaskSource taskSource, FTDataPart changedPart) {
  return changedPart != null &&
      changedPart.getParts().size() == 1 &&
      changedPart.getParts().contains(FTDataPart.Part.RowSet) &&
      getDefaultAssistant().getAvailablePoolSize(taskSource) <= 0;
 }

 public FTAssistant getDefaultAssistant() {
  return defaultAssistant;
 }

 /**
  * Also passes the new assistant to the connections manager when there is one, so both use the
  * same assistant.
  */
 public void setDefaultAssistant(FTAssistant defaultAssistant) {
  this.defaultAssistant = defaultAssistant;
  if (connectionsManager != null)
   connectionsManager.setAssistant(defaultAssistant);
 }

 /**
  * Creates the domain group if needed; the message is returned when no group can be had, for
  * example before startup.
  */
 public String configureDomainSchedule(Long domainId, String config)
     throws ParseConfigException, DatabaseException {
  FTDomainBuffers domainBuffers = getDomainBuffers(domainId, true);
  if (domainBuffers != null)
   return domainBuffers.configureDomainSchedule(config);
  return "failed to find such domain";
 }

 /**
  * Clears started first, so addTaskInner, rereadBuffer and other entry points return early while
  * the shutdown runs.
  */
 public void shutdown() {
  long startShutdown = System.currentTimeMillis();
  started = false;
  if (connectionsManager != null)
   connectionsManager.stop();
  mandateApplierExecutor.shutdown();
  if (regularCheck != null) {
   regularCheck.cancel(true);
  }
  regularCheck = null;
  String reason = "shutdown";
  ArrayList<FTDomainBuffers> domainBuffers = new ArrayList<FTDomainBuffers>();
  synchronized (domains) {
   domainBuffers.addAll(domains.values());
  }
  for (FTDomainBuffers domainBuffer : domainBuffers) {
   if (domainBuffers != null) {
    domainBuffer.disable("shutdown");
   }
  }

  bdcBuffers.disable("shutdown");
  simpleBuffers.disable("shutdown");

  // Each task that still has a deadline timer is finished as EXPIRED, so no caller waits on it
  // after shutdown.
  ArrayList<FTTask> taskExpirationTasks = new ArrayList<FTTask>();
  synchronized (taskExpirationTimers) {
   taskExpirationTasks.addAll(taskExpirationTimers.keySet());
  }

  for (FTTask task : taskExpirationTasks) {
   task.taskFinished(new FTTaskExecutionResult(TransferStatus.EXPIRED, 0));
  }

  final AtomicInteger numberOfErrors = new AtomicInteger(0);
  final AtomicInteger numberOfFinished = new AtomicInteger(0);

  ArrayList<FTLineManager> lineManagerToShutdown = new ArrayList<FTLineManager>();
  synchronized (lineManagers) {
   lineManagerToShutdown.addAll(lineManagers.values());
  }

  // Line managers are shut down in parallel on the assistant pool, each given twice
  // commandTimeout; the counters gather the results across those threads.
  for (final FTLineManager lineManager : lineManagerToShutdown) {
   defaultAssistant.execute(
       new Runnable() {
        @Override
        public void run() {
         log.debug("started runnable line manager shutdown");
         if (!lineManager.shutdown(TransferConstants.commandTimeout.intValue() * 2)) {
          numberOfErrors.incrementAndGet();
         }
         numberOfFinished.incrementAndGet();
         log.debug("finished runnable line manager shutdown");

        }
       },
       FTAssistant.TaskSource.DBQuery
   );
  }

  // Waits at most 30 polls of commandTimeout/8 each; with commandTimeout 8000 that is 30 sleeps of
  // 1000 ms, about 30 seconds.
  for (int i = 0; i < 30; i++) {
   FTUtil.sleepIgnoreExceptions(TransferConstants.commandTimeout.intValue() / 8);
   if (numberOfFinished.get() == lineManagerToShutdown.size()) {
    break;
   }
  }
  // Any managers not finished by then are shut down again one by one on this thread.
  if (numberOfFinished.get() != lineManagers.size()) {
   lineManagerToShutdown = new ArrayList<FTLineManager>();
   synchronized (lineManagers) {
    lineManagerToShutdown.addAll(lineManagers.values());
   }
   for (FTLineManager lineManager : lineManagerToShutdown) {
    lineManager.shutdown(TransferConstants.commandTimeout.intValue() * 2);
   }
  }


  if (numberOfErrors.get() > 0) {
   log.warn(numberOfErrors.toString() + " file transfer addresses failed to stop");
  } else {
   if (numberOfFinished.get() != lineManagers.size()) {
    log.warn("Some line managers can't shutdown for given period");
   } else {
    log.info("file transfer system shutdowned successfully");
   }
  }

  log.info("shutdown procedure took " + (System.currentTimeMillis() - startShutdown) + " ms");
  // The shared objects are dropped, so after shutdown the methods that use them cannot run again
  // on this instance.
  connectionsManager = null;
  defaultAssistant = null;

  bdcBuffers = null;
  simpleBuffers = null;

  lineManagers.clear();
  domains.clear();
 }

 /**
  * Returns false only when the service is not started; a missing buffer group is logged and still
  * returns true.
  */
 public boolean rereadBuffer(FTTaskBufferId bufferId, FTCredentials credentials, CustomerInfo customerInfo) {
  if (!started) {
   log.warn("function rereadBuffer() on stopped service");
   return false;
  }
  initIfNeed();
  FTBufferGroup bufferGroup = getBufferGroup(bufferId);
  if (bufferGroup != null) {
   bufferGroup.rereadBuffer(bufferId, credentials);
  } else {
   log.warn("failed to get buffer group by BufferId=" + bufferId);
  }
  return true;
 }

 /**
  * Only Campaign and Domain changes are handled, both by the domain group; a group that does not
  * exist is not created, so the change is ignored.
  */
 public void onChange(FTDataPart changedPart) {
  log.info("onChange(" + changedPart + ")");
  switch (changedPart.getMajor()) {
   case Campaign:
   case Domain: {
    FTDomainBuffers group = null;
    try {
     group = getDomainBuffers(changedPart.getDomainId(), false);
    } catch (DatabaseException e) {
     log.warn("failed to get the group buffer because of some database issue", e);
     return;
    }
    if (group != null) {
     group.onChange(changedPart);
    }
   }
   break;
   default:
    log.warn("unexpected part");
  }
 }

 /**
  * Returns null before startup; otherwise look-up and creation happen under the domains lock, so
  * each domain id gets at most one group.
  */
 private FTDomainBuffers getDomainBuffers(Long domainId, boolean createIfNotExist) throws DatabaseException {
  if (!started) {
   log.warn("function getDomainBuffers() on stopped service");
   return null;
  }
  initIfNeed();
  FTDomainBuffers result = null;
  synchronized (domains) {
  result = domains.get(domainId);
  // The customer info for the new group is read from the database while the lock is held.
  if (result == null && createIfNotExist) {
   try {
    result = new FTDomainBuffers(this, getDefaultAssistant().getDBAssistant().getCustomerInfoByDomainId
        (domainId));
   } catch (DatabaseException th) {
    log.warn("possible error: failed to create domainBuffer for domain #" + domainId + " - ignore, trying " +
        "workaround", th);
    throw th;
   }
   log.info("The object for domain buffers is created, domainId=" + domainId);
   domains.put(domainId, result);
   // Roles are applied before the group is returned, so callers always get a group that knows this
   // host's roles.
   result.applyRoles(activeRoles);
   return result;
  }
  }
  return result;
 }

 /**
  * Only updates the set that isDomainInService reads.
  */
 public void enableDomain(Long domainId) throws DatabaseException {
  log.info("enableDomain(" + domainId + ")");
  enabledDomains.add(domainId);
 }

 public void disableDomain(Long domainId) throws DatabaseException {
  log.info("disableDomain(" + domainId + ")");
  enabledDomains.remove(domainId);
 }

 /**
  * The callback is dropped without a log when no buffer group matches the id.
  */
 public void registerCallback(TransferCallback callback, FTTaskBufferId bufferId,
                              Long dbRecordId) {
  FTBufferGroup bufferGroup = getBufferGroup(bufferId);
  if (bufferGroup != null) {
   bufferGroup.registerCallback(callback, bufferId, dbRecordId);
  }
 }

 /**
  * A Domain entity maps to its domain group; any other entity type maps to the BDC group.
  */
 private FTBufferGroup getBufferGroup(FTMandate mandate, boolean createIfNotExist) throws DatabaseException {
  if (mandate.entity.entityType == FTEntity.EntityType.Domain) {
   return getDomainBuffers(mandate.entity.entityId, createIfNotExist);
  } else {
   return bdcBuffers;
  }
 }

 /**
  * Drains the pending mandates map and passes each mandate to its buffer group.
  */
 private class MandateApplier implements Runnable {
  private int mandatesApplied = 0;

  private void drainBuffer() {
   try {
    while (true) {
     FTMandate mandate = null;
     // Takes one arbitrary entry per pass and removes it under the map's lock, so two appliers
     // never get the same mandate.
     synchronized (mandates) {
      for (Iterator<FTEntity> it = mandates.keySet().iterator(); it.hasNext(); ) {
       mandate = mandates.remove(it.next());
       break;
      }
     }
     if (mandate == null) {
      return;
     }
     // A mandate whose period end is now or earlier is dropped and not granted.
     if (mandate.getPeriodEnd() <= System.currentTimeMillis()) {
      log.info("drop aged mandate: " + mandate);
      continue;
     }
     try {
      FTBufferGroup group = getBufferGroup(mandate, true);
      if (group != null) {
       group.grantMandate(mandate);
      }
      mandatesApplied++;
     } catch (DatabaseException e) {
      log.error("error getting group for mandate " + mandate, e);
      throw e;
     }
    }
   } catch (Throwable th) {
    log.error("drainBuffer() failed", th);
   }
  }

  /**
   * Lowers the counter between two drains, so a mandate granted while this applier still counted
   * as running is picked up either by the second drain or by a new applier.
   */
  @Override
  public void run() {
   Thread currentThread = Thread.currentThread();
   String oldThreadName = currentThread.getName();
   currentThread.setName("mandateApplier : " + oldThreadName);
   log.debug(oldThreadName);
   drainBuffer();
   mandateAppliersCounter.decrementAndGet();
   // drain again to pick up mandates granted while this applier was still counted
   drainBuffer();
   if (log.isDebugEnabled()) {
    log.debug("number of mandates applied = " + mandatesApplied + " : " + oldThreadName);
   }
   currentThread.setName(oldThreadName);
  }
 }

 /**
  * For each entity keeps only the mandate that ends latest: with a pending one ending at 1000, a
  * new one ending at 2000 replaces it and one ending at 500 is ignored; equal ends keep the
  * pending one.
  */
 public void grantMandates(Set<FTMandate> mandates) throws DatabaseException {
  synchronized (this.mandates) {
   for (FTMandate mandate : mandates) {
    FTMandate curMandate = this.mandates.get(mandate.entity);
    if (curMandate == null ||
        curMandate.getPeriodEnd() < mandate.getPeriodEnd()) {
     this.mandates.put(mandate.entity, mandate);
    }
   }
  }
  // Example: 5 pending mandates, a limit of 3 and 1 applier counted gives 2 new appliers; a zero
  // or negative result starts none.
  int nAppliersToRun =
      Math.min(this.mandates.size(), DBAssistantImpl.simultaneousDomainsStart) - mandateAppliersCounter.get();
  log.debug("grantMandates : going to start threads: " + nAppliersToRun);
  for (int i = 0; i < nAppliersToRun; i++) {
   mandateAppliersCounter.incrementAndGet();
   mandateApplierExecutor.execute(new MandateApplier());
  }
 }

 /**
  * Pending mandates are removed first, so no applier grants one after it has been revoked.
  */
 public void revokeMandates(Set<FTMandate> mandates) throws DatabaseException {
  synchronized (this.mandates) {
   for (FTMandate mandate : mandates) {
    this.mandates.remove(mandate.entity);
   }
  }
  // Groups are not created here; the first database error stops the loop and is passed to the
  // caller.
  for (FTMandate mandate : mandates) {
   try {
    FTBufferGroup group = getBufferGroup(mandate, false);
    if (group != null) {
     group.revokeMandate(mandate);
    }
   } catch (DatabaseException e) {
    log.error("error getting group for mandate " + mandate, e);
    throw e;
   }
  }
 }

 /**
  * Joins BDC mandates, each domain group's mandate and the pending ones; equal mandates appear
  * once in the set.
  */
 public Set<FTMandate> getMandates() {
  HashSet<FTMandate> returnMandates = new HashSet<FTMandate>();
  returnMandates.addAll(bdcBuffers.getMandates());
  synchronized (domains) {
   for (FTDomainBuffers d : domains.values()) {
    FTMandate m = d.getMandate();
    if (m != null) {
     returnMandates.add(m);
    }
   }
  }
  synchronized (mandates) {
   returnMandates.addAll(mandates.values());
  }

  log.debug("getMandates(): " + returnMandates);
  return returnMandates;
 }

 /**
  * Builds a JSON-like text of all mandates from getMandates, with separate Domains and NASes
  * arrays and names read from the database.
  */
 public String printMandates() {
  DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
  StringBuilder domains = new StringBuilder(10000);
  StringBuilder nases = new StringBuilder(10000);

  Connection conn = null;
  PreparedStatement stmtDomain = null;
  PreparedStatement stmtHost = null;
  PreparedStatement stmtNas = null;
  ResultSet rs = null;
  try {
   conn = DBCon.getAppConnection(false);
   stmtDomain = conn.prepareStatement("select name from domain where id=?");
   stmtHost = conn.prepareStatement("select name from host where id=?");
   stmtNas = conn.prepareStatement("select name from nas where id=?");

   for (FTMandate m : getMandates()) {
    long hostId = m.getHostId();
    long periodEnd = m.getPeriodEnd();
    if (m.entity.entityType.equals(FTEntity.EntityType.Domain)) {

     long domainId = m.entity.entityId;

     // Each entry starts with a newline, so a length above 1 means an entry is already there and
     // needs a comma first.
     if (domains.length() > 1) {
      domains.append(",");
     }
     domains.append("\n");
     domains.append("    { \"domainId\": ").
         append(domainId);
     domains.append(", \"periodEnd\":\"").
         append(dateFormat.format(new Date(periodEnd))).
         append("\"");
     domains.append(", \"hostId\": ").
         append(hostId);
     // The host name is looked up only for host ids above zero.
     if (hostId > 0) {
      stmtHost.setLong(1, hostId);
      rs = stmtHost.executeQuery();
      if (rs.next()) {
       domains.append(", \"hostName\": \"").
           append(rs.getString(1)).
           append("\"");
      }
      rs.close();
     }

     stmtDomain.setLong(1, domainId);
     rs = stmtDomain.executeQuery();
     if (rs.next()) {
      // Double quotes in names are escaped so the quoted JSON string stays valid.
      domains.append(", \"domainName\": \"").
          append(rs.getString(1).replace("\"", "\\\"")).
          append("\"");
     }
     rs.close();

     domains.append(" }");
    } else if (m.entity.entityType.equals(FTEntity.EntityType.NAS)) {
     if (nases.length() > 1) {
      nases.append(",");
     }
     nases.append("\n");

     long nasId = m.entity.entityId;
     nases.append("    { \"nasId\": ").
         append(nasId);
     nases.append(", \"periodEnd\":\"").
         append(dateFormat.format(new Date(periodEnd))).
         append("\"");

     stmtNas.setLong(1, nasId);
     rs = stmtNas.executeQuery();
     if (rs.next()) {
      nases.append(", \"nasName\": \"").
          append(rs.getString(1).replace("\"", "\\\"")).
          append("\"");
     }
     rs.close();

     nases.append(" }");
    }
   }
   if (domains.length() > 0) {
    domains.append("\n  ");
   }
   if (nases.length() > 0) {
    nases.append("\n  ");
   }
  } catch (SQLException e) {
   return e.getMessage();
  } catch (NamingException en) {
   return en.getMessage();
  } finally {
   SqlUtil.close(rs);
   SqlUtil.close(stmtDomain);
   SqlUtil.close(stmtHost);
   SqlUtil.close(stmtNas);
   SqlUtil.close(conn);
  }
  return "{\n  \"Domains\": ["
      + domains.toString()
      + "],\n  \"NASes\": ["
      + nases.toString()
      + "]\n}";
 }

 /**
  * Returns true only when this host has a domain group for the domain and that group holds a
  * current mandate; then the group handles the interaction.
  */
 public boolean afterTranscriptSubmitted(long domainId, String interactionId) {
  log.debugf("afterTranscriptSubmitted(%d, %s)", domainId, interactionId);
  FTDomainBuffers ftDomainBuffers = domains.get(domainId);
  if (ftDomainBuffers == null) {
   log.debugf("afterTranscriptSubmitted(%d, %s) domain is not in service, return false", domainId, interactionId);
   return false;
  }
  // A domain without a mandate, or with a mandate that ended, is not served by this host.
  FTMandate mandate = ftDomainBuffers.getMandate();
  if (mandate == null || mandate.getPeriodEnd() < System.currentTimeMillis()) {
   log.debugf("afterTranscriptSubmitted(%d, %s) mandate expired, return false", domainId, interactionId);
   return false;
  }
  log.debugf("afterTranscriptSubmitted(%d, %s) domain in service", domainId, interactionId);
  ftDomainBuffers.afterTranscriptSubmitted(interactionId);
  return true;
 }

 /**
  * Builds a text dump of the coordinator's state for diagnostics; nested groups are indented two
  * spaces.
  */
 public String printBuffers() {
  StringBuilder r = new StringBuilder();

  r.append("activeRoles: ").append(activeRoles).append("\n");
  r.append("taskExpirationTimers:\n").append(taskExpirationTimers).append("\n");
  r.append("lineManagers:\n").append(lineManagers).append("\n");
  r.append("domains: {\n");
  synchronized (domains) {
   for (Map.Entry<Long, FTDomainBuffers> e : domains.entrySet()) {
    r.append("  ").append(e.getKey()).
        append(" : {\n").append(e.getValue().toString().replace("\n", "\n  ")).
        append("\n").
        append("}\n");
   }
  }
  r.append("},\n");

  r.append("enabledDomains: ").append(enabledDomains).append("\n");

  r.append("bdcBuffers: ").append(bdcBuffers.toString()).append("\n");

  r.append("simpleBuffers: ").append(simpleBuffers.toString()).append("\n");

  r.append("defaultAssistant: ").append(defaultAssistant).append("\n");
  // The DB assistant is printed only when the default assistant is set, which is no longer the
  // case after shutdown.
  if (defaultAssistant != null) {
   r.append ("  ").
       append("dbAssistant: ").
       append(defaultAssistant.getDBAssistant().toString().replace("\n", "\n  ")).
       append("\n");
  }

  r.append("connectionsManager: ").append(connectionsManager).append("\n");

  r.append("defaultSimpleConnections: ").append(defaultSimpleConnections).append("\n");

  r.append("defaultPriviledgedConnections: ").append(defaultPriviledgedConnections).append("\n");

  r.append("regularCheck: ").append(regularCheck).append("\n");

  r.append("started: ").append(started).append("\n");

  r.append("taskInserter: ").append(taskInserter).append("\n");

  r.append("tasksToAdd: ").append(tasksToAdd).append("\n");

  r.append("mandateAppliersCounter: ").append(mandateAppliersCounter).append("\n");

  r.append("mandates:\n").append(mandates).append("\n");

  r.append("tasksToAdd: ").append(tasksToAdd).append("\n");

  return r.toString();
 }
}
