/*
 * Tracks which schedules are marked running, with their current status, and which are flagged for
 * interruption. Two collections hold this state, and each has its own read-write lock. It also
 * drives the stages of a schedule run. newStage first checks the interruption flag, then records
 * the status in memory, persists it and sends a data-change notification. finalStage clears the
 * running mark, persists INACTIVE with the next run time, runs the callback, builds the report,
 * notifies, removes one-off schedules, sends emails and drops per-run data. Notifications are
 * grouped by partition and deferred until after commit when a transaction is active.
 */
package com.syratec.scheduler.sum;

import static com.syratec.scheduler.sum.ReportingUtils.generateReport;
import static com.syratec.scheduler.sum.ReportingUtils.sendEmailNotification;
import static com.syratec.scheduler.sum.SumUtils.debug;
import static com.syratec.scheduler.sum.SumUtils.deleteTempFiles;
import static com.syratec.scheduler.sum.SumUtils.error;
import static com.syratec.scheduler.sum.SumUtils.info;
import static com.syratec.scheduler.sum.SumUtils.isTrace;
import static com.syratec.scheduler.sum.SumUtils.trace;
import static com.syratec.scheduler.sum.SumUtils.warn;
import static com.syratec.util.StrUtils.isBlank;
import static com.syratec.util.TransactionPerformer.appendAfterCommitAction;
import static com.syratec.util.TransactionPerformer.isTransactionActive;

import com.syratec.inf.dc.DCClient;
import com.syratec.inf.dc.DCClient.NotificationType;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.dc.SumResourceData;
import com.syratec.inf.dc.SumResourceData.Result;
import com.syratec.inf.dc.SumScheduleResource;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.scheduler.sum.ReportingUtils.Report;
import com.syratec.scheduler.sum.ScheduleInfo.RDResult;
import com.syratec.scheduler.sum.SumAppClasses.SumSchedule;
import com.syratec.scheduler.sum.SumAppClasses.SumTask;
import com.syratec.util.Pair;
import com.syratec.util.ThreadSafeSimpleDateFormat;
import com.syratec.util.TransactionPerformer;
import com.google.common.annotations.VisibleForTesting;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map.Entry;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class to communicate between threads processing different schedules, handle statuses and so on.
 */
public class SchedulesManager {

  // ids of schedules which should be interrupted
  private final HashSet<Long> interruptedSchedules = new HashSet<>();
  // "value" field of the map is processing status
  private final HashMap<Long, SumStatus> runningSchedules = new HashMap<>();

  // locks guarding the collections above
  private final ReentrantReadWriteLock interruptedLock = new ReentrantReadWriteLock();
  private final ReentrantReadWriteLock runningLock = new ReentrantReadWriteLock();

  /**
   * Static, so it is shared by every instance; it only formats next run times for the debug log in
   * updateScheduleData.
   */
  private static final DateFormat LOG_DATETIME_FORMATTER =
      new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * Written as the processor id of each schedule this manager updates, with the sign chosen by the
   * status code.
   */
  private final Long hostId;
  private final InteractionRegulator interactionRegulator;
  /**
   * Executor created once for the partition given to the constructor; finalStage hands it to
   * CallbackUtils.
   */
  private final ScheduledThreadPoolExecutor callbackExec;
  private final AuthHelper authHelper;

  public SchedulesManager(Long hostId, Long partitionId, InteractionRegulator interactionRegulator,
      AuthHelper authHelper) {
    this.hostId = hostId;
    this.interactionRegulator = interactionRegulator;
    this.callbackExec = CallbackUtils.createCallbackExecutor(partitionId);
    this.authHelper = authHelper;
  }

  /**
   * Every mark and query method goes through this check, so a null id is a no-op or yields false
   * or null. Without it, the HashMaps would store an entry keyed by null.
   */
  public static boolean checkId(Long id) {
    boolean result = id != null;

    if (!result) {
      warn("NULL passed as a schedule id");
    }

    return result;
  }

  /**
   * put overwrites, so each new stage simply replaces the previous status for the id. Logging
   * happens after the lock is released.
   */
  public void markScheduleRun(Long id, SumStatus status) {
    if (!checkId(id)) {
      return;
    }
    runningLock.writeLock().lock();
    try {
      runningSchedules.put(id, status);
    } finally {
      runningLock.writeLock().unlock();
    }
    trace("markScheduleRun(%1$d, %2$s)", id, status);
  }

  public void markScheduleStop(Long id) {
    if (!checkId(id)) {
      return;
    }
    runningLock.writeLock().lock();
    try {
      runningSchedules.remove(id);
    } finally {
      runningLock.writeLock().unlock();
    }
    trace("markScheduleStop(%1$d)", id);
  }

  /**
   * Presence in the map, not the stored status, decides the answer.
   */
  public boolean isScheduleMarkedRunning(Long id) {
    if (!checkId(id)) {
      return false;
    }
    boolean result;
    runningLock.readLock().lock();
    try {
      result = runningSchedules.containsKey(id);
    } finally {
      runningLock.readLock().unlock();
    }
    trace("isScheduleMarkedRunning(%1$d) = %2$b", id, result);
    return result;
  }

  /**
   * Returns null both for a null id and for a schedule that is not marked running.
   */
  public SumStatus getScheduleStatus(Long id) {
    if (!checkId(id)) {
      return null;
    }
    SumStatus result;
    runningLock.readLock().lock();
    try {
      result = runningSchedules.containsKey(id) ? runningSchedules.get(id) : null;
    } finally {
      runningLock.readLock().unlock();
    }
    trace("getScheduleStatus(%1$d) = %2$s", id, result);
    return result;
  }

  /**
   * Only raises a flag; the schedule's own thread notices it at its next newStage call, which
   * clears the flag and throws ScheduleCancelledException.
   */
  public void markScheduleToInterrupt(Long id) {
    if (!checkId(id)) {
      return;
    }
    interruptedLock.writeLock().lock();
    try {
      interruptedSchedules.add(id);
    } finally {
      interruptedLock.writeLock().unlock();
    }
    trace("markScheduleToInterrupt(%1$d)", id);
  }

  /**
   * Clears the flag once it has been acted on, so a later run of the same schedule is not
   * cancelled by a stale mark.
   */
  public void markScheduleInterrupted(Long id) {
    if (!checkId(id)) {
      return;
    }
    interruptedLock.writeLock().lock();
    try {
      interruptedSchedules.remove(id);
    } finally {
      interruptedLock.writeLock().unlock();
    }
    trace("markScheduleInterrupted(%1$d)", id);
  }

  public boolean isScheduleMarkedToInterrupt(Long id) {
    if (!checkId(id)) {
      return false;
    }
    boolean result;
    interruptedLock.readLock().lock();
    try {
      result = interruptedSchedules.contains(id);
    } finally {
      interruptedLock.readLock().unlock();
    }
    trace("isScheduleMarkedToInterrupt(%1$d) = %2$b", id, result);
    return result;
  }

  /**
   * Takes the two write locks one after the other, never both at once.
   */
  public void forgetEverything() {
    interruptedLock.writeLock().lock();
    try {
      interruptedSchedules.clear();
    } finally {
      interruptedLock.writeLock().unlock();
    }

    runningLock.writeLock().lock();
    try {
      runningSchedules.clear();
    } finally {
      runningLock.writeLock().unlock();
    }
  }

  /**
   * Produces the count in parentheses followed by id:status pairs, e.g. "(2) 7:<status>
   * 12:<status>", in HashMap iteration order.
   */
  public String getRunningStatus() {
    StringBuilder sb = new StringBuilder();
    runningLock.readLock().lock();
    try {
      sb.append("(" + runningSchedules.size() + ")");
      for (Entry<Long, SumStatus> e : runningSchedules.entrySet()) {
        sb.append(" ").append(e.getKey()).append(":").append(e.getValue());
      }
    } finally {
      runningLock.readLock().unlock();
    }
    return sb.toString();
  }

  /**
   * An empty set gives just "(0)".
   */
  public String getInterruptedStatus() {
    StringBuilder sb = new StringBuilder();
    interruptedLock.readLock().lock();
    try {
      sb.append("(" + interruptedSchedules.size() + ")");
      for (Long id : interruptedSchedules) {
        sb.append(" ").append(id);
      }
    } finally {
      interruptedLock.readLock().unlock();
    }
    return sb.toString();
  }



  /*
   * Batch updates schedules in DB
   */
  @VisibleForTesting
  static TransactionPerformer.Result updateSchedulesData(Collection<SumSchedule> schedules,
      boolean updateNextRunTime) {

    // Runs the whole loop as one TransactionPerformer unit and returns its Result. Virtual
    // schedules are skipped with a warning before any lookup. An exception for a single schedule
    // is logged and the loop moves on, so the remaining schedules are still written. Next run time
    // is written only when updateNextRunTime is set.
    return TransactionPerformer.performSilent(() -> {

      for (SumSchedule schedule : schedules) {

        if (schedule.isVirtual()) {
          SumUtils.warn("Illegal attempt to update virtual schedule %1$s. Ignoring.",
              schedule.debugName());
          continue;
        }
        try {
          AppScheduleLocal local = AppScheduleUtil.getLocalHome(schedule.getPartitionId())
              .findByPrimaryKey(schedule.getId());
          local.setStatus(schedule.getStatus());
          local.setProcessorId(schedule.getProcessorId());
          if (updateNextRunTime) {
            local.setNextRunTime(schedule.getNextRunTime());
          }
        } catch (Exception e) {
          SumUtils.error("updateSchedulesData(): Can't update the data for schedule %1$s",
              schedule.debugName());
          SumUtils.debug("", e);
        }
      }
    });
  }


  /**
   * Updates the in-memory schedule first, then persists it unless it is virtual. For example, with
   * hostId 3, status code 0 stores processor id -3 and any other code stores 3. A non-SUCCESS
   * transaction result becomes ScheduleInterruptedException, which aborts the run in newStage.
   */
  private void updateScheduleData(SumSchedule schedule, SumStatus status,
      boolean updateNextRunTime) throws ScheduleInterruptedException {
    trace("Setting status %2$d%3$s for schedule %1$s", schedule.debugName(), status.code(),
        updateNextRunTime ? " and next run time" : "");

    schedule.setStatus(status.code());

    // status code 0 stores the host id negated
    schedule.setProcessorId(status.code() == 0 ? -hostId.longValue() : hostId.longValue());
    if (updateNextRunTime) {
      schedule.updateNextRunTime(true);
    }

    // Virtual schedules change only in memory and return before any DB write or success logging.
    if (schedule.isVirtual()) {
      return;
    }

    ArrayList<SumSchedule> scheduleInList = new ArrayList<>();
    scheduleInList.add(schedule);

    TransactionPerformer.Result updateResult =
        updateSchedulesData(scheduleInList, updateNextRunTime);
    if (updateResult != TransactionPerformer.Result.SUCCESS) {
      String msg = String.format("Unable to set status %2$s%3$s for schedule %1$s.",
          schedule.debugName(), status, updateNextRunTime ? " and next run time" : "");
      error(msg);
      throw new ScheduleInterruptedException(null, msg);
    }

    if (updateNextRunTime) {
      Long time = schedule.getNextRunTime();
      debug("Schedule %1$s next run time is set to %2$s.", schedule.debugName(),
          time == null ? "null" : LOG_DATETIME_FORMATTER.format(new Date(time)));
    }
    trace("Status %2$s set successfully for schedule %1$s.", schedule.debugName(), status);
  }

  /**
   * Status-only update: the next run time is left untouched both in memory and in the DB.
   */
  private void updateScheduleStatus(SumSchedule schedule, SumStatus status)
      throws ScheduleInterruptedException {
    updateScheduleData(schedule, status, false);
  }


  // Stage manager methods

  /**
   * Notifies about start of new stage of schedule processing
   *
   * @throws ScheduleInterruptedException if an interruption is detected (checked upon each call)
   */
  public void newStage(ScheduleInfo scheduleInfo, SumStatus status)
      throws ScheduleInterruptedException {
    if (scheduleInfo == null) {
      throw new NullPointerException("newStage(): scheduleInfo is null");
    }
    SumSchedule schedule = scheduleInfo.schedule;
    if (schedule == null) {
      throw new NullPointerException("newStage(): scheduleInfo.schedule is null");
    }
    if (status == null) {
      throw new NullPointerException("newStage(): status is null");
    }

    // A null id is only warned about. checkId then makes the interrupt check false and
    // markScheduleRun a no-op, while the status update below still runs.
    if (schedule.getId() == null) {
      warn("Schedule %1$s to update stage has unassigned id (NULL)", schedule.debugName());
    }

    debug("New stage %1$s for schedule %2$s", status, schedule.debugName());

    // The interrupt check comes before marking and persisting, so a cancelled schedule keeps its
    // previous in-memory status and nothing is written for the new stage.
    if (isScheduleMarkedToInterrupt(schedule.getId())) {
      markScheduleInterrupted(schedule.getId());
      debug("Interrupting a schedule %1$s", schedule.debugName());
      throw new ScheduleCancelledException();
    }

    markScheduleRun(schedule.getId(), status);

    // Time stats are updated before persisting, so they include this stage even if the DB update
    // then fails.
    scheduleInfo.updateTimeStats(status);
    try {
      updateScheduleStatus(schedule, status);
    } catch (ScheduleInterruptedException e) {
      throw e;
    } catch (Exception e) {
      error("Unexpected exception on stage %1$s [update schedule data] for schedule %2$s."
          + " Aborting.", e, status, schedule.debugName());
      throw new ScheduleInterruptedException(null, "Unable to update schedule status");
    }
    // A notification failure is only logged, because the stage has already been persisted.
    try {
      notifyDC(scheduleInfo);
    } catch (Exception e) {
      error("Unexpected exception on stage %1$s [notify DC] for schedule %2$s", e, status,
          schedule.debugName());
      // continue execution
    }

  }

  /**
   * Notifies about the final stage of schedule processing
   */
  public void finalStage(RDResult rdResult) {
    if (rdResult == null) {
      throw new NullPointerException("finalStage(): rdResult is null");
    }
    ScheduleInfo scheduleInfo = rdResult.scheduleInfo;
    if (scheduleInfo == null) {
      throw new NullPointerException("finalStage(): scheduleInfo is null");
    }
    SumSchedule schedule = scheduleInfo.schedule;
    if (schedule == null) {
      throw new NullPointerException("finalStage(): schedule is null");
    }
    if (schedule.getId() == null) {
      warn("Schedule %1$s to final stage has unassigned id (NULL)", schedule.debugName());
    }

    debug("Final stage for schedule %1$s", schedule.debugName());

    // Removing the running mark first means getScheduleStatus already returns null while the rest
    // of the final stage runs.
    markScheduleStop(schedule.getId());
    scheduleInfo.updateTimeStats(SumStatus.INACTIVE);
    try {
      // Unlike newStage, a failed DB update here is only logged and every later step still runs.
      updateScheduleData(schedule, SumStatus.INACTIVE, true);
    } catch (Exception e) {
      error("Unexpected exception on final stage [update schedule data] for schedule %1$d", e,
          schedule.getId());
      // continue execution
    }

    String recordsStr;
    if (!scheduleInfo.loadResult.available) {
      recordsStr = "N/A";
    } else {
      // For example, 95 successes out of 100 lines logs "95/100".
      recordsStr =
          scheduleInfo.loadResult.successCount + "/" + scheduleInfo.loadResult.linesCount;
    }
    info("Time statistics for schedule %1$s: %2$s; records: %3$s", schedule.debugName(),
        scheduleInfo.timeStats, recordsStr);
    // Only with the debug property on are the time stats copied into the import result message.
    if (SumProperties.debugSendTimeStatsForWebApi.get() && scheduleInfo.importResult != null) {
      scheduleInfo.importResult.message = scheduleInfo.timeStats.toString();
    }

    CallbackUtils.executeCallback(callbackExec, scheduleInfo, authHelper);

    // Empty defaults mean the emails below are still sent, with an empty title and body, if report
    // generation throws.
    String reportTitle = "";
    String reportBody = "";
    try {
      Report report = generateReport(scheduleInfo);
      reportTitle = report.title;
      reportBody = report.fullReport;

      if (scheduleInfo.status != null) {
        scheduleInfo.status.setReport(report.shortReport);
      } else {
        error("Internal error: scheduleInfo.status is null");
      }
    } catch (Exception e) {
      error("Unexpected exception on final stage [generate report] for schedule %1$d", e,
          schedule.getId());
      // continue execution
    }

    try {
      notifyDC(scheduleInfo);
    } catch (Exception e) {
      error("Unexpected exception on final stage [notify DC] for schedule %1$d", e,
          schedule.getId());
      // continue execution
    }

    /* remove a schedule that is neither virtual nor UI visible and scheduled */
    removeUselessScheduleFromDb(schedule, false);

    String recipients = schedule.getEmails();
    sendEmailNotification(recipients, reportTitle, reportBody);

    // The extra recipient list depends on the outcome: the success address when result.ok,
    // otherwise the failure address. A blank value means no extra email.
    String additionalRecipients =
        scheduleInfo.status.result.ok ? SumProperties.emailSuccessRecipient.get()
            : SumProperties.emailFailureRecipient.get();
    if (!isBlank(additionalRecipients)) {
      sendEmailNotification(additionalRecipients, reportTitle, reportBody);
    }

    // The cleanup mode decides from two flags: whether the run failed (not ok) and whether it
    // ended in exactly SUCCESS.
    if (SumProperties.tempFilesCleanupMode.get().shouldCleanup(!scheduleInfo.status.result.ok,
        scheduleInfo.status.result == Result.SUCCESS)) {
      deleteTempFiles(scheduleInfo);
    }

    // Per-run data is released last, so the callback, report, notification and cleanup above can
    // still use it.
    scheduleInfo.crmIds = null;
    scheduleInfo.fastImportData = null;
    scheduleInfo.loadResult.clear();
  }

  /**
   * Resets each given schedule to INACTIVE with a negative processor id, e.g. 3 or -3 both become
   * -3. It then persists and notifies them as one batch and removes the one-off ones.
   */
  public void recoveryStage(Collection<SumSchedule> schedules) {
    // A cache that returns empty names lets ScheduleInfo objects be built here without looking up
    // task object names.
    TaskObjectNamesCache dummyCache = new DummyTaskObjectNamesCache();
    ArrayList<ScheduleInfo> infos = new ArrayList<>();
    for (SumSchedule schedule : schedules) {
      schedule.setStatus(SumStatus.INACTIVE.code());
      schedule.setProcessorId(-Math.abs(schedule.getProcessorId()));
      ScheduleInfo info = new ScheduleInfo(schedule, dummyCache);
      info.rd.recovered();
      infos.add(info);
    }
    try {
      // Only thrown exceptions are logged here; a non-SUCCESS result is ignored, unlike in
      // updateScheduleData.
      updateSchedulesData(schedules, false);
    } catch (Exception e) {
      error("Unexpected exception on final stage (update schedules data)", e);
    }
    try {
      // One batched notification covers all schedules rather than one call per schedule.
      notifyDC(infos);
    } catch (Exception e) {
      error("Unexpected exception on recovery stage (notify DC)", e);
    }

    /* remove schedules that are neither virtual nor UI visible and scheduled */
    for (SumSchedule schedule : schedules) {
      // Passes ignoreStatus true, whereas finalStage passes false.
      removeUselessScheduleFromDb(schedule, true);
    }
  }



  /*
   * DC-related notification implementation
   */

  public static void notifyDC(Collection<ScheduleInfo> scheduleInfos) {
    // Resources are grouped by partition id, so each partition receives a single START/STOP pair
    // covering all of its schedules.
    HashMap<Long, ArrayList<Resource>> notificationsMap = new HashMap<>();
    for (ScheduleInfo scheduleInfo : scheduleInfos) {

      SumSchedule schedule = scheduleInfo.schedule;

      if (schedule.isVirtual()) {
        debug("notifyDC: ignoring virtual schedule %s", schedule.debugName());
        continue;
      }

      if (schedule.getId() == null) {
        warn("notifyDC: schedule %1$s to notify DC has unassigned id (NULL). Ignoring.",
            schedule.debugName());
        continue;
      }

      ArrayList<Resource> dcResources = notificationsMap.get(schedule.getPartitionId());
      if (dcResources == null) {
        dcResources = new ArrayList<>();
        notificationsMap.put(schedule.getPartitionId(), dcResources);
      }
      // Resources are built at call time, even when sending is deferred until after commit.
      dcResources.add(
          new SumScheduleResource(schedule.getId(), SumResourceData.copyOf(scheduleInfo.status)));
    }
    if (notificationsMap.isEmpty()) {
      trace("notifyDC: nothing to send.");
      return;
    }
    Notifier notifier = new Notifier(notificationsMap);
    // The transaction state has three values. TRUE defers sending until after commit. FALSE or
    // null (unknown, which is warned) sends at once on the calling thread.
    Boolean txActive = isTransactionActive();
    if (Boolean.TRUE.equals(txActive)) {
      trace("Scheduling DC notifications after transaction completes.");
      appendAfterCommitAction(notifier);
    } else {
      if (txActive == null) {
        warn("notifyDC: transaction state is unknown.");
      }
      trace("Sending DC notifications immediately.");
      notifier.run();
    }
  }

  /**
   * The virtual check is repeated here before a list is built; the batch method would skip the
   * schedule anyway.
   */
  public static void notifyDC(ScheduleInfo scheduleInfo) {
    if (scheduleInfo.schedule.isVirtual()) {
      debug("notifyDC: ignoring virtual schedule %s", scheduleInfo.schedule.debugName());
      return;
    }
    ArrayList<ScheduleInfo> infos = new ArrayList<>();
    infos.add(scheduleInfo);
    notifyDC(infos);
  }

  /**
   * For each partition, sends a START and then a STOP notification with the same resources and the
   * configured wait timeout. If START fails, STOP is skipped for that partition, and the other
   * partitions still proceed.
   */
  private static class Notifier implements Runnable {

    private final HashMap<Long, ArrayList<Resource>> notificationsMap;

    public Notifier(HashMap<Long, ArrayList<Resource>> notificationsMap) {
      this.notificationsMap = notificationsMap;
    }

    @Override
    public void run() {
      debug("Sending DC notifications");
      // The guard avoids building the map's string form when trace logging is off.
      if (isTrace()) {
        trace("Notifications to send are: " + notificationsMap);
      }
      long ttl = SumProperties.dcNotificationWaitTimeout.get();
      for (Entry<Long, ArrayList<Resource>> e : notificationsMap.entrySet()) {
        Long partitionId = e.getKey();
        ArrayList<Resource> resources = e.getValue();
        try {
          DCClient.notifyDataModification(ttl, partitionId, resources,
              NotificationType.SYNC_NOTIFICATION_START);
        } catch (Exception ex) {
          error("notifyDataModificationStarted(%1$d) threw exception", ex, partitionId);
          continue;
        }
        try {
          DCClient.notifyDataModification(ttl, partitionId, resources,
              NotificationType.SYNC_NOTIFICATION_STOP);
        } catch (Exception ex) {
          error("notifyDataModificationCompleted(%1$d) threw exception", ex, partitionId);
        }
      }
    }
  }

  /* removes a schedule that is neither virtual nor UI visible and scheduled */
  private void removeUselessScheduleFromDb(SumSchedule schedule, boolean ignoreStatus) {
    // Virtual schedules and types that are both UI visible and scheduled are kept; all others are
    // handed to the interaction regulator, along with ignoreStatus.
    if (schedule.isVirtual() || schedule.getType().isUIVisibleAndScheduled()) {
      return;
    }
    interactionRegulator.execRemoveSchedule(schedule, ignoreStatus);
  }

  /**
   * Returns an empty pair of names for every task, so no lookup is made.
   */
  private static class DummyTaskObjectNamesCache extends TaskObjectNamesCache {
    @Override
    protected Pair<String, String> getValue(SumTask task, Object partitionId) {
      return new Pair<>("", "");
    }
  }

}
