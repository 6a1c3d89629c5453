/*
 * Persists queued-callback tasks, gates them by dialing rules and restores them into the ACD queue
 * when their campaign starts. registerCallback stores a backup row with XML-serialized route
 * config, call info and call variables, then asks the configuration manager when the number may be
 * dialed; the task is either rerouted at once or parked in a time-ordered multimap. A single
 * scheduled job wakes at the earliest parked time, rechecks the due tasks and re-arms itself, and
 * dialing-rule change events recheck the tasks parked by that rule. All shared maps and the
 * scheduling fields are guarded by the instance lock. acdManager is dereferenced without a null
 * check, so setACDManager has to run before tasks are restored, rerouted or queued.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTaskDuplicateException;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.acd.QCBBackupManager;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.legacy.CallTaskListener;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.utils.StateListener;
import com.syratec.cc.conf.dr.DialingRuleChangedEvent;
import com.syratec.cc.conf.dr.DialingRuleRestrictionResult;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.datamodel.entities.customer.QCBBackup;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.time.SystemTime;
import com.google.common.collect.TreeMultimap;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QCB task management, also responsible of the consistency of {@link #taskIdByCampaignNumber} and {@link #infoByTaskId} collections.
 */

public class QCBBackupManagerImpl implements QCBBackupManager, StateListener<DialingRuleChangedEvent> {
    private static final Logger LOG = LoggerFactory.getLogger(QCBBackupManagerImpl.class);
    /**
     * Sentinel for requeueTimestamp meaning no requeue job is pending; scheduleRequeueAt compares
     * against the literal -1, so the two must stay equal.
     */
    public final static int NOT_QUEUED = -1;

    /**
     * One entry per (campaign, callback number) holding the owning task id; it rejects a second
     * callback for the same number in a campaign and is cleared only by the owner in
     * completeCallback.
     */
    private final Map<QcbCampaignNumber, String> taskIdByCampaignNumber = new HashMap<>();
    /**
     * Presence of a task id here marks the task as already registered or restored, which
     * onCampaignStarted uses to skip re-restoring it.
     */
    private final Map<String, QcbInfo> infoByTaskId = new HashMap<>();
    /**
     * Keyed by the epoch millis at which a parked task may be dialed; keys are sorted, so
     * asMap().firstKey() is the next wake-up time, and TreeMultimap.create() needs QcbRestricted
     * to be naturally ordered.
     */
    private final TreeMultimap<Long, QcbRestricted> restrictedQcbs = TreeMultimap.create();
    /**
     * Copy-on-write because it is modified outside the lock and iterated by
     * refreshCallbacksAfterMgr while onCampaignStarted runs.
     */
    private final Set<Long> startedCampaigns = new CopyOnWriteArraySet<>();
    private final @NotNull QcbBackupManagerImplEnv env;
    private final @NotNull AcdTaskListener listener;
    private CCACDManager acdManager = null;
    /**
     * Pending requeue job and its planned time; cancelScheduledFuture resets both together.
     */
    private ScheduledFuture<?> requeue = null;
    private long requeueTimestamp = NOT_QUEUED;

    public QCBBackupManagerImpl(@NotNull QcbBackupManagerImplEnv env) {
        this.env = env;
        // Registers for asynchronous dialing-rule change events, delivered to onStateChanged.
        this.env.getCfgMgr().getDialingRulesNotificationController().addAsyncCampaignsStateListener(this);
        // A single listener instance is passed to every task queued by onCampaignStarted.
        this.listener = new CallTaskListener(
                env.getCallMgr(),
                env.getCampaignCtrl(),
                env.getMonitorMgr(),
                env.getStatsMgr(),
                env.getAgentMessenger());
    }

    @Override
    public void onCampaignStarted(long campaignId) {
        // Recorded before any backup is read so refreshCallbacksAfterMgr can replay this campaign
        // later.
        startedCampaigns.add(campaignId);
        // do nothing if the task has already been queued
        Collection<QCBBackup> qcbBackups = env.getDao().findByCampaignId(campaignId);
        List<QCBBackup> newCallbacks;
        synchronized (this) {
            newCallbacks = qcbBackups.stream().filter(backup -> !infoByTaskId.containsKey(backup.getTaskId()))
                    .collect(Collectors.toList());
        }
        for (QCBBackup qcbBackup : newCallbacks) {
            long backupId = qcbBackup.getId();
            String taskId = qcbBackup.getTaskId();
            synchronized (this) {
                try {
                    // check again after acquiring lock as this method may be called by other threads
                    if (infoByTaskId.containsKey(taskId)) {
                        continue;
                    }
                    // restore the task
                    int priority = qcbBackup.getPriority();
                    // Uses the type-restricted reader, so stored XML can only build com.syratec
                    // types.
                    XStream marshall = createBackupReader();
                    long sessionId = qcbBackup.getSessionId();
                    CDRSession cdrSession = env.getCallLog().get().restoreSession(sessionId);
                    long createTime = qcbBackup.getCreateTime();
                    AcdRouteConfig config = (AcdRouteConfig) marshall.fromXML(qcbBackup.getConfig());
                    long placeholderTimeout = config.getPlaceholderTimeout();
                    long currentTime = SystemTime.asMillis();
                    // Example: created at 1,000,000 with a 60,000 ms timeout; at 1,030,000 the
                    // remaining 30,000 becomes the new timeout, while at 1,060,000 or later the
                    // task has expired.
                    if (createTime + placeholderTimeout <= currentTime) {
                        // An expired task gets a disposition with a fixed code, then the throw
                        // sends it to the catch, which deletes its backup row.
                        env.getCampaignCtrl().setDisposition(new DispositionSetterDataImpl(campaignId, cdrSession, null,
                                -41L, currentTime));
                        throw new Exception("task has expired");
                    } else {
                        // Remaining time only, so the restored placeholder expires at the
                        // originally planned moment; the cast assumes it fits in an int.
                        int placeholderTimeoutNew = (int) (createTime + placeholderTimeout - currentTime);
                        config.setPlaceholderTimeout(placeholderTimeoutNew);
                    }
                    CallInfo callInfo = (CallInfo) marshall.fromXML(qcbBackup.getInfo());
                    cdrSession.setCallAttachedData(CallAttachedData.RECORDING_LIST, callInfo.getVoiceAttachments());
                    // The number stored in the backup row replaces whatever number the serialized
                    // call info carried.
                    callInfo.setCallbackNumber(qcbBackup.getNumber());
                    TransferParams transferParams = new TransferParams(config, priority, callInfo);
                    transferParams.setCDRSession(cdrSession);
                    QcbInfo qcbInfo = QcbInfo.builder()
                            .callType(CallType.byLegacyTypeId(callInfo.getCallType()))
                            .campaignId(campaignId)
                            .number(qcbBackup.getNumber())
                            .contactRecordId(cdrSession.getCrmId() == 0 ? null : cdrSession.getCrmId())
                            .backupId(backupId)
                            .build();
                    // Recorded before queueing; if queueTask returns false or throws, the catch
                    // removes it again.
                    infoByTaskId.put(taskId, qcbInfo);
                    if (!acdManager.queueTask(AcdTaskType.CALL, listener, taskId, null, transferParams)) {
                        throw new Exception("CCACDManager.queueTask has returned false");
                    }
                    LOG.debug("QCB task restored campaign={} taskId=T#{} number={}",
                            campaignId, taskId, qcbInfo.getNumber());
                } catch (Exception e) {
                    // Any failure, including expiry, drops the task for good: its info is removed
                    // and its backup row deleted, so it is not retried on the next start.
                    infoByTaskId.remove(taskId);
                    env.getDao().deleteById(backupId);
                    LOG.warn("onCampaignStarted(" + campaignId + ") failed to queue task " + taskId, e);
                }
            }
        }
    }

    @Override
    public void onCampaignStop(long campaignId, boolean shutdown) {
        LOG.debug("onCampaignStop(" + campaignId + ", " + shutdown + ")");
        startedCampaigns.remove(campaignId);
        // if shutting down
        if (!shutdown) {
            return;
        }
        synchronized (this) {
            // stop requeue task
            cancelScheduledFuture(true);
            Set<String> campaignTasks = infoByTaskId.entrySet().stream()
                    .filter(kv -> campaignId == kv.getValue().getCampaignId())
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());
            LOG.debug("onCampaignStop: tasks found " + campaignTasks);
            // remove task from global map
            infoByTaskId.keySet().removeAll(campaignTasks);
            // remove task from taskIdByCampaignNumber
            taskIdByCampaignNumber.values().removeAll(campaignTasks);
            // remove task from delayed (was not prepared for process)
            restrictedQcbs.values().removeIf(r -> campaignTasks.contains(r.getTaskId()));
            // Needed because the job was cancelled above; without it, remaining parked tasks of
            // other campaigns would never wake.
            if (!restrictedQcbs.isEmpty()) {
                scheduleRequeueAt(restrictedQcbs.asMap().firstKey());
            }
        }
    }

    @Override
    public void registerCallback(@NotNull AgentTask agentTask, @NotNull String number) throws AcdTaskDuplicateException {
        String taskId = agentTask.getId();
        Long campaignId = agentTask.getCampaignId();
        CallInfo callInfo = agentTask.getCallInfo();
        CDREventProcessor cdrEventProcessor = agentTask.getCdrLogger();
        CDRSession cdrSession = cdrEventProcessor.getCDRSession();
        CallType callType = cdrSession.getType();
        synchronized (this) {
            try {
                // Thrown inside the try, so the generic catch logs it and the caller returns
                // normally.
                if (null == campaignId) {
                    throw new IllegalArgumentException("agentTask.getCampaignId() returns null");
                }
                QcbCampaignNumber callbackKey = new QcbCampaignNumber(campaignId, number);
                // Example: a second callback for number N in campaign 7 finds the first task's id
                // under (7, N) and is rejected with that id.
                String duplicateId = taskIdByCampaignNumber.get(callbackKey);
                if (null != duplicateId) {
                    throw new AcdTaskDuplicateException(duplicateId);
                }
                // The key is claimed even when the task is already known, in which case no new
                // backup row is written.
                taskIdByCampaignNumber.put(callbackKey, taskId);
                if (!infoByTaskId.containsKey(taskId)) {
                    XStream marshal = new XStream(new DomDriver());
                    // NO_REFERENCES writes repeated objects as full copies instead of references,
                    // so each stored XML is self-contained for the reader in onCampaignStarted.
                    marshal.setMode(XStream.NO_REFERENCES);
                    // log task destroy
                    cdrSession.flush(-40L, SystemTime.asMillis());
                    // generate callback data and add it to the queue
                    QCBBackup qcbBackup = new QCBBackup();
                    qcbBackup.setCampaignId(campaignId);
                    qcbBackup.setTaskId(taskId);
                    qcbBackup.setCreateTime(agentTask.getCreateTime());
                    qcbBackup.setPriority(agentTask.getPriority());
                    qcbBackup.setNumber(number);
                    AcdRouteConfig config = agentTask.getConfig();
                    qcbBackup.setConfig(marshal.toXML(config));
                    qcbBackup.setInfo(marshal.toXML(callInfo));
                    qcbBackup.setSessionId(cdrSession.getId());
                    qcbBackup.setSessionUUID(cdrSession.getUUID());
                    qcbBackup.setCallType(callType.getId());
                    // A copy, so adding the phone variable and removing secure entries leave the
                    // session's own variables untouched.
                    Map<Long, SecureValue> cavs = new HashMap<>(cdrSession.getCallAttachedVariables());
                    CcrConfig ccrConfig = config.getCcrConfig();
                    if (ccrConfig != null) {
                        // this block adds the callback number to the cavs map.
                        // the variable id is taken from the CCR configuration.
                        Long phoneNumberCavId = ccrConfig.getActualPhoneCavId();
                        if (null != phoneNumberCavId) {
                            // The callback number is stored under the variable id from the CCR
                            // configuration, replacing any existing value for that id.
                            cavs.put(phoneNumberCavId, SecureValue.create(false, number));
                        }
                    }
                    // remove secured variables from the list of cavs. its values should not be serialized or saved into backup entity.
                    cavs.entrySet().removeIf(entry -> entry.getValue().isSecure());
                    qcbBackup.setVariables(marshal.toXML(cavs));
                    // The generated id is kept in QcbInfo so completeCallback or a failed restore
                    // can delete this row.
                    Long qcbBackupId = env.getDao().save(qcbBackup);
                    Long contactRecordId = findContactRecordId(agentTask);
                    QcbInfo qcbInfo = QcbInfo.builder()
                            .callType(callType)
                            .campaignId(campaignId)
                            .number(qcbBackup.getNumber())
                            .contactRecordId(contactRecordId)
                            .backupId(qcbBackupId)
                            .build();
                    infoByTaskId.put(taskId, qcbInfo);
                    DialingRuleRestrictionResult restriction = env.getCfgMgr().getCallsAllowedTimes(
                            number, contactRecordId, CallType.QUEUE_CALLBACK, campaignId);
                    // Uses the same condition handleRestriction uses to park a task, so the task
                    // is made unroutable only when a rule applies.
                    if (restriction.doesRestrict() && (null != restriction.getDialingRuleInfo())) {
                        agentTask.setRoutable(false);
                    }
                    // Either reroutes the task now or parks it under its allowed time.
                    handleRestriction(taskId, restriction);
                }
                // Runs for already known tasks too, keeping the requeue job aligned with the
                // earliest parked time.
                if (!restrictedQcbs.isEmpty()) {
                    scheduleRequeueAt(restrictedQcbs.asMap().firstKey());
                }
            } catch (AcdTaskDuplicateException e) {
                // avoid being captured by the following statement
                throw e;
            } catch (Exception e) {
                // Other failures are logged and swallowed, so the caller cannot tell a failed
                // registration from a successful one.
                LOG.warn("registerCallback(...) threw unexpected exception", e);
            }
        }
    }

    @Override
    public boolean isTaskRestrictedForRouting(AgentTask agentTask) {
        String taskId = agentTask.getId();
        Long campaignId = agentTask.getCampaignId();
        CallInfo callInfo = agentTask.getCallInfo();
        String callbackNumber = callInfo.getCallbackNumber();
        synchronized (this) {
            try {
                // short-circuit tasks which are not qualified for dialing delay check
                if ((null == campaignId) || (null == callbackNumber) || !infoByTaskId.containsKey(taskId)) {
                    return false;
                }
                // Read before handleRestriction so the check below can tell whether this task
                // became the new earliest entry; it is Long.MAX_VALUE when nothing is parked.
                long queuedAt = earliestCallbackTime();
                Long contactRecordId = findContactRecordId(agentTask);
                DialingRuleRestrictionResult restriction = env.getCfgMgr().getCallsAllowedTimes(
                        callbackNumber, contactRecordId, CallType.QUEUE_CALLBACK, campaignId);
                // short-circuit non-restricted tasks
                if (!restriction.doesRestrict() || (null == restriction.getDialingRuleInfo())) {
                    return false;
                }
                agentTask.setRoutable(false);
                handleRestriction(taskId, restriction);
                // Reschedules only when the new earliest time precedes the previous one, otherwise
                // the pending job already fires early enough.
                if (!restrictedQcbs.isEmpty() && (queuedAt > restrictedQcbs.asMap().firstKey())) {
                    scheduleRequeueAt(restrictedQcbs.asMap().firstKey());
                }
                // Returns true whenever a rule applies, including the case where handleRestriction
                // rerouted because the allowed time had already passed.
                return true;
            } catch (Exception e) {
                LOG.warn("isRoutable(...) threw Exception", e);
            }
        }
        // Reached only after an exception, which is treated as not restricted.
        return false;
    }

    @Override
    public void completeCallback(AgentTask agentTask) {
        String number = agentTask.getCallInfo().getCallbackNumber();
        Long campaignId = agentTask.getCampaignId();
        LOG.debug("completeCallback task={} number={} campaign={} preserve={}",
                agentTask, number, campaignId, agentTask.isPreserveCallbackRecord());
        if ((null == number) || (null == campaignId)) {
            return;
        }
        String taskId = agentTask.getId();
        QcbCampaignNumber callbackKey = new QcbCampaignNumber(campaignId, number);
        synchronized (this) {
            try {
                String tId = taskIdByCampaignNumber.get(callbackKey);
                // Only the task that owns the (campaign, number) key may clear it; a mismatched or
                // missing owner leaves all state unchanged.
                if ((null == tId) || !tId.equals(taskId)) {
                    return;
                }
                taskIdByCampaignNumber.remove(callbackKey);
                // Drops every parked entry of this task so the requeue job no longer rechecks it.
                restrictedQcbs.values().removeIf(restricted -> taskId.equals(restricted.getTaskId()));
                Optional.ofNullable(infoByTaskId.remove(taskId))
                        .ifPresent(info -> {
                            // The backup row survives when the task asks to preserve its callback
                            // record.
                            if (!agentTask.isPreserveCallbackRecord()) {
                                LOG.debug("completeCallback remove DB record for task={}", agentTask);
                                env.getDao().deleteById(info.getBackupId());
                            }
                        });
            } catch (Exception e) {
                LOG.warn("completeCallback(...) threw exception", e);
            }
        }
    }

    @Override
    public void refreshCallbacksAfterMgr() {
        // initialize callbacks processing
        LOG.debug("Pickup \"after-switchover started\" callbacks on backup domain");
        // Replays restoration per started campaign; tasks already in infoByTaskId are skipped, so
        // the replay adds only tasks not yet restored.
        startedCampaigns.forEach(this::onCampaignStarted);
    }

    @Override
    public synchronized void onStateChanged(@NotNull DialingRuleChangedEvent event) {
        long ruleId = event.getId();
        // Matches are copied into a separate multimap first, so the loop below can edit
        // restrictedQcbs without modifying the collection being streamed.
        TreeMultimap<Long, QcbRestricted> affectedTasks = TreeMultimap.create();
        restrictedQcbs.entries().stream()
                .filter(kv -> ruleId == kv.getValue().getRuleId())
                .forEach(kv -> affectedTasks.put(kv.getKey(), kv.getValue()));
        // Captured before the recheck so a newly earlier wake-up can be detected afterwards.
        long plannedTimeBeforeUpdate = earliestCallbackTime();
        affectedTasks.entries().forEach(kv -> {
            // Each matching entry is removed and re-evaluated, which may park it again under a new
            // time or reroute it.
            restrictedQcbs.entries().remove(kv);
            QcbRestricted v = kv.getValue();
            String taskId = v.getTaskId();
            findInfoByTaskId(taskId).ifPresent(info ->
                    handleRestriction(taskId, requestRestriction(info)));
        });
        // A later earliest time needs no change, because the pending job fires first and doRequeue
        // re-arms for the real earliest time.
        if (doHaveDelayedCallbacksEarlierWhen(plannedTimeBeforeUpdate)) {
            scheduleRequeueAt(restrictedQcbs.asMap().firstKey());
        }
    }

    private boolean doHaveDelayedCallbacksEarlierWhen(long timestamp) {
        if (restrictedQcbs.isEmpty()) {
            return false;
        }
        // Strictly earlier only; an equal earliest time leaves the current job alone.
        return timestamp > restrictedQcbs.asMap().firstKey();
    }

    private long earliestCallbackTime() {
        // Long.MAX_VALUE for an empty map makes any real parked time compare as earlier.
        return restrictedQcbs.isEmpty() ? Long.MAX_VALUE : restrictedQcbs.asMap().firstKey();
    }

    public synchronized void setACDManager(@NotNull CCACDManager acdManager) {
        this.acdManager = acdManager;
    }

    private @NotNull
    Optional<QcbInfo> findInfoByTaskId(@NotNull String id) {
        return Optional.ofNullable(infoByTaskId.get(id));
    }

    private @NotNull
    DialingRuleRestrictionResult requestRestriction(@NotNull QcbInfo info) {
        return env.getCfgMgr().getCallsAllowedTimes(
                info.getNumber(),
                info.getContactRecordId(),
                CallType.QUEUE_CALLBACK,
                info.getCampaignId());
    }

    private static @NotNull
    QcbRestricted createQcbRestricted(@NotNull String taskId,
            @NotNull DialingRuleRestrictionResult.DialingRuleInfo ruleInfo) {
        return QcbRestricted.builder()
                .taskId(taskId)
                .ruleId(ruleInfo.getId())
                .build();
    }

    /**
     * Example: with a job planned at 5,000, a request for 3,000 cancels it and schedules 3,000,
     * while a request for 7,000 keeps the 5,000 job because requeueTimestamp is no longer -1.
     */
    private void scheduleRequeueAt(long plannedTime) {
        // cancel if existing scheduled future planned later
        stopFutureTaskIfExistsAndPlannedLater(plannedTime);
        // schedule the task if it has not been scheduled yet
        if (requeueTimestamp == -1) {
            requeue = env.getScheduler().schedule(() -> doRequeue(plannedTime),
                    plannedTime - SystemTime.asMillis(), TimeUnit.MILLISECONDS);
            requeueTimestamp = plannedTime;
            LOG.debug("Callbacks processing rescheduled on {}", requeueTimestamp);
        }
    }

    private void stopFutureTaskIfExistsAndPlannedLater(long plannedTime) {
        // cancel the task if there is future scheduled task existing and planned later
        if (!restrictedQcbs.isEmpty() && (null != requeue) && (requeueTimestamp > plannedTime)) {
            LOG.debug("Stop callbacks future planned on {}", requeueTimestamp);
            cancelScheduledFuture(false);
        }
    }

    private void cancelScheduledFuture(boolean mayInterrupt) {
        if (requeue != null) {
            requeue.cancel(mayInterrupt);
        }
        // Reset even when no future exists, so the next scheduleRequeueAt always schedules.
        requeueTimestamp = NOT_QUEUED;
        requeue = null;
    }

    private void handleRestriction(@NotNull String taskId, @NotNull DialingRuleRestrictionResult restriction) {
        DialingRuleRestrictionResult.DialingRuleInfo ruleInfo = restriction.getDialingRuleInfo();
        // Without a restriction or rule info, the task is rerouted immediately and not parked.
        if (!restriction.doesRestrict() || (null == ruleInfo)) {
            LOG.debug(String.format("Task id=%s was set routable", taskId));
            acdManager.rerouteTask(taskId);
            return;
        }
        long availableTime = restriction.getAvailableTime();
        QcbRestricted restricted = createQcbRestricted(taskId, ruleInfo);
        // An allowed time already reached is treated like no restriction and rerouted at once.
        if (availableTime > SystemTime.asMillis()) {
            restrictedQcbs.put(availableTime, restricted);
            LOG.debug(String.format("Dialing Rule id=%d prevents AgentTask id=%s from dialing, delayed until %d",
                    restricted.getRuleId(),
                    restricted.getTaskId(),
                    availableTime));
        } else {
            LOG.debug(String.format("Task id=%s was set routable", taskId));
            acdManager.rerouteTask(taskId);
        }
    }

    /**
     * Runs on the scheduler thread under the instance lock; clearing the job state first lets
     * scheduleRequeueAt below register the next job.
     */
    private synchronized void doRequeue(long plannedTime) {
        cancelScheduledFuture(false);
        long now = SystemTime.asMillis();
        // Collects tasks whose allowed time is now or earlier; a task may appear more than once.
        List<String> taskIdsReadyForProcess = restrictedQcbs.entries().stream()
                .filter(kv -> kv.getKey() <= now)
                .map(kv -> kv.getValue().getTaskId())
                .collect(Collectors.toList());
        if (taskIdsReadyForProcess.isEmpty()) {
            LOG.debug("No callbacks have been found for processing planned on {} timestamp", plannedTime);
        } else {
            LOG.debug("Callbacks have been found for process {} planned on {} time", taskIdsReadyForProcess, plannedTime);
            // Removes every entry of each due task, including later-keyed ones, before the tasks
            // are re-evaluated.
            restrictedQcbs.entries().removeIf(kv -> taskIdsReadyForProcess.contains(kv.getValue().getTaskId()));
            // Only due tasks that still own a (campaign, number) key are rechecked; the rest are
            // dropped from parking without a reroute.
            taskIdByCampaignNumber.entrySet().stream()
                    .filter(kv -> taskIdsReadyForProcess.contains(kv.getValue()))
                    .forEach(kpv -> {
                        String taskId = kpv.getValue();
                        findInfoByTaskId(taskId).ifPresent(info ->
                                handleRestriction(taskId, requestRestriction(info)));
                    });
        }
        // Re-arms for the earliest remaining or newly parked time, so the job chain continues
        // until nothing is parked.
        if (!restrictedQcbs.isEmpty()) {
            scheduleRequeueAt(restrictedQcbs.asMap().firstKey());
        }
    }

    private static XStream createBackupReader() {
        XStream xstream = new XStream(new DomDriver());
        // The default security is applied and only types under the com.syratec packages are allowed,
        // which limits what the stored XML can instantiate.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[]{"com.syratec.**"});
        return xstream;
    }

    /**
     * Resolves the contact record from the CDR session's CRM id if it is nonzero, otherwise from
     * the first CRM lookup record, otherwise returns null.
     */
    private Long findContactRecordId(AgentTask task) {
        long cdrSessionCrmId = task.getCdrLogger().getCDRSession().getCrmId();
        if (cdrSessionCrmId != 0) {
            return cdrSessionCrmId;
        }
        CRMLookupResult result = task.getCallInfo().getCRMLookupResult();
        if (result != null) {
            Collection<? extends CRMRecordValue> records = result.getRecords();
            if (records != null && !records.isEmpty()) {
                return records.iterator().next().getRecordID();
            }
        }
        return null;
    }
}
