/*
 * Keeps one skill's voicemail queue, with the database as the full store and a bounded in-memory
 * working set of voicemails that are handed to the ACD manager as voicemail tasks. New voicemails
 * are written as QUEUED and enter the working set only while the queue is activated and under its
 * high water mark. Accept, dispose, transfer and batch state changes update the maps, the database
 * row and totalCount together. When the working set falls to the low water mark, ensureWorkingSet
 * loads the next page of QUEUED rows on the executor. All shared state is guarded by the instance
 * lock, which the background tasks also take.
 */
package com.syratec.cc.vm;

import com.syratec.cc.acd.AcdRouteBuilder;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.rec.RecordingType;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.datamodel.VoicemailTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.util.Pair;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Every public method is synchronized on the instance, and the runnables passed to the executor
 * synchronize on SkillQueue.this, so the plain hash maps below need no other guard.
 */
final class SkillQueue {

	private final Long skillId;
	private final Address skillAddress;

	private final CCConfigurationManager configManager;
	private final CCACDManager acdManager;
	private final CCCrmManager crmManager;
	private final CrmUpdateDispatcher crmUpdateDispatcher;
	private final Logger log;
	private final VoicemailTable voicemailTable;
	private final Executor executor;

	/**
	 * Keyed by voicemail id; holds only voicemails that the ACD manager accepted as tasks, and the
	 * two maps below index into it.
	 */
	private final java.util.Map<Long, VoicemailValue> workingSet;
	private final java.util.Map<String, Long> callSessionIdToVoicemailId;
	/**
	 * Holds one voicemail per agent; acceptedVoicemailIds holds the same ids without the agent,
	 * for fast membership checks.
	 */
	private final java.util.Map<Long, Long> agentIdToVoicemailId;
	private final Set<Long> acceptedVoicemailIds;

	private final CCCampaignController campaignController;

	/**
	 * lowWaterMark triggers a refill, and highWaterMark caps direct adds and the page size; the
	 * constructor and setWaterMarks both require 0 <= low < high.
	 */
	private int highWaterMark;
	private int lowWaterMark;
	/**
	 * Counts this skill's QUEUED and ACCEPTED voicemails, including those only in the database, so
	 * it can exceed the working set size.
	 */
	private int totalCount;
	private boolean activated;
	private boolean deleted;
	private Selector<VoicemailField> selector;
	private final Listener listener;

	public SkillQueue(
			long skillId,
			int lowWaterMark,
			int highWaterMark,
			@NotNull CCConfigurationManager configManager,
			@NotNull CCACDManager acdManager,
			@NotNull CCCrmManager crmManager,
			@NotNull CrmUpdateDispatcher crmUpdateDispatcher,
			@NotNull Logger log,
			@NotNull VoicemailTable voicemailTable,
			@NotNull Executor executor,
			@NotNull CCCampaignController campaignController,
			@NotNull Listener listener
	) {
		// For example, low=0 with high=1 passes, while low=5 with high=5 or low=-1 throws
		// IllegalArgumentException.
		Preconditions.checkArgument(highWaterMark > lowWaterMark && lowWaterMark >= 0, "Illegal skill queue config: lowWaterMark=" + lowWaterMark + ", maxQueueSize=" + highWaterMark);

		this.skillId = skillId;
		this.skillAddress = new Address(new Address.Skills(Arrays.asList(skillId), false));
		this.lowWaterMark = lowWaterMark;
		this.highWaterMark = highWaterMark;
		this.crmUpdateDispatcher = crmUpdateDispatcher;
		this.configManager = configManager;
		this.acdManager = acdManager;
		this.crmManager = crmManager;
		this.log = log;
		this.voicemailTable = voicemailTable;
		this.executor = executor;
		this.campaignController = campaignController;
		this.listener = listener;

		// This runs before the maps exist, which works because updateTotalCount only touches the
		// table, the log and totalCount; on a database error totalCount stays 0.
		updateTotalCount();

		workingSet = Maps.newHashMap();
		callSessionIdToVoicemailId = Maps.newHashMap();
		agentIdToVoicemailId = Maps.newHashMap();
		acceptedVoicemailIds = Sets.newHashSet();
		activated = false;
		deleted = false;
		// Pages are ordered by creation time and hold at most highWaterMark rows.
		selector = Selector.newInstance(highWaterMark, VoicemailField.CREATED, true);
	}

	/**
	 * Only sets the flag; the stored voicemails are marked deleted later, in close.
	 */
	public synchronized void markDeleted() {
		deleted = true;
	}

	public synchronized void close() {
		// Deactivation leaves accepted voicemails in the working set, so they must be disposed or
		// yanked before close can succeed.
		if (!workingSet.isEmpty())
			throw new IllegalStateException("The queue's working set is not empty");

		if (deleted) {
			try {
				voicemailTable.markDeleted(skillAddress);
			} catch (DatabaseException e) {
				log.error("Failed to delete skill voicemails: skillId=" + skillId, e);
			}
		}

		log.debug("Skill queue closed: skillId={}, deleted={}", skillId, deleted);
	}

	public synchronized Long getSkillId() {
		return skillId;
	}

	public synchronized boolean isActivated() {
		return activated;
	}

	/**
	 * Rejects a voicemail already bound to a skill, rebinds it to this skill with no user and
	 * persists it as QUEUED before it is counted.
	 */
	public synchronized void addVoicemail(@NotNull VoicemailValue voicemail) throws DatabaseException {
		if (voicemail.getUserGroupId() != null) {
			throw new IllegalArgumentException("Voicemail has already been added to a skill queue: " + voicemail);
		}

		voicemail.setUserId(null);
		voicemail.setUserGroupId(skillId);
		voicemail.setType(RecordingType.SKILL_VOICEMAIL);
		voicemail.setFlag(18);
		voicemail.setState(VMStatus.QUEUED);

		if (voicemail.getId() == null)
			voicemailTable.create(voicemail);
		else
			voicemailTable.update(voicemail);

		// Example with highWaterMark=10: at totalCount 9, prev is 9 and the voicemail is routed;
		// at totalCount 10, it stays only in the database until a later page load.
		long prevTotalCount = totalCount++;
		if (!activated || prevTotalCount >= highWaterMark) {
			log.debug("Voicemail missed the working set: skillId={} callSessionId={}, totalCount={}, workingSetSize={}",
					skillId, voicemail.getCallSessionId(), totalCount, workingSet.size());
			return;
		}

		addToWorkingSet(voicemail);
	}

	/**
	 * Binds the routed voicemail to the agent and persists ACCEPTED; the ACD task itself is left
	 * untouched here.
	 */
	public synchronized void acceptCallSession(@NotNull String callSessionId, @NotNull Long userId) throws VoicemailException, DatabaseException {
		Long voicemailId = callSessionIdToVoicemailId.get(callSessionId);
		if (voicemailId == null) {
			throw new VoicemailException("Voicemail is not found in the queue: skillId=" + skillId + ", callSessionId=" + callSessionId);
		}

		VoicemailValue voicemail = workingSet.get(voicemailId);

		voicemail.setUserId(userId);
		voicemail.setState(VMStatus.ACCEPTED);
		voicemailTable.update(voicemail);

		agentIdToVoicemailId.put(userId, voicemail.getId());
		acceptedVoicemailIds.add(voicemail.getId());

		log.debug("acceptVoicemail: userId={}, callSessionId={}", userId, voicemail.getCallSessionId());
	}

	public synchronized VoicemailValue disposeCallSession(@NotNull String callSessionId, int disposition, @Nullable CDRSession cdrSession, @Nullable Long userId) throws VoicemailException, DatabaseException {
		Long voicemailId = callSessionIdToVoicemailId.get(callSessionId);
		if (voicemailId == null) {
			throw new VoicemailException("Voicemail is not found in the queue: skillId=" + skillId + ", callSessionId=" + callSessionId);
		}

		// No ACD task is cancelled here, because removeFromWorkingSet only cancels when
		// terminateAcdTask is true and no CDR session is given.
		VoicemailValue voicemail = removeFromWorkingSet(voicemailId, (long) disposition, cdrSession, false, userId);
		voicemailTable.update(voicemail);

		// A -30 disposition leaves the voicemail QUEUED, so it stays counted and is routed again
		// at once while activated; any other disposition takes it out of totalCount.
		if (disposition == -30) {
			if (activated) {
				addToWorkingSet(voicemail);
			}
		} else {
			totalCount--;
		}

		// The removal may have dropped the working set to the low water mark, so a refill is
		// checked.
		ensureWorkingSet();

		return voicemail;
	}

	/**
	 * Takes a voicemail off the skill and gives it to one user, either from the working set
	 * (cancelling its ACD task) or straight from the database.
	 */
	public synchronized VoicemailValue yankForTransfer(@NotNull Long voicemailId, @Nullable CDRSession cdrSession, @NotNull Long userId) throws VoicemailException, DatabaseException, VoicemailNotFoundException {
		VoicemailValue voicemail;

		if (workingSet.keySet().contains(voicemailId)) {
			Long actuallyAccepted = agentIdToVoicemailId.get(userId);
			// An accepted voicemail can be yanked only by the agent who accepted it.
			if (acceptedVoicemailIds.contains(voicemailId) && !voicemailId.equals(actuallyAccepted))
				throw new VoicemailException("Voicemail accepted by another user: voicemailId=" + voicemailId + ", userId=" + userId);

			voicemail = removeFromWorkingSet(voicemailId, -20L, cdrSession, true, userId);
			if (voicemail != null)
				voicemail = new VoicemailValue(voicemail);  // Make a copy
		} else {
			// A voicemail not in the working set must still belong to this skill in the database.
			voicemail = voicemailTable.findById(voicemailId);
			if (!com.google.common.base.Objects.equal(voicemail.getUserGroupId(), skillId))
				throw new VoicemailException("Voicemail addressed to another skill: " + voicemail);
		}

		// The working-set path always yields QUEUED after removal with -20, so it always
		// decrements; the database path decrements only if the row was still QUEUED.
		if (voicemail.getState() == VMStatus.QUEUED)
			totalCount--;

		voicemail.setUserGroupId(null);
		voicemail.setUserId(userId);
		voicemail.setFlag(18);
		voicemail.setState(VMStatus.NONE);
		voicemailTable.update(voicemail);

		ensureWorkingSet();

		return voicemail;
	}

	/**
	 * True only when every entry changed without a false result or an exception.
	 */
	public synchronized boolean bulkStateChange(@NotNull Map<Long, VMStatus> lastKnownStates, @NotNull VMStatus targetState, @NotNull Long userId) {
		return batchStateChange(lastKnownStates, targetState, userId).isEmpty();
	}

	/**
	 * Only DELETED, PROCESSED and QUEUED are allowed as targets; each failure is recorded per id
	 * without stopping the others, and a single refill check runs at the end.
	 */
	public synchronized Map<Long, Exception> batchStateChange(@NotNull Map<Long, VMStatus> lastKnownStates, @NotNull VMStatus targetState, @NotNull Long userId) {
		Preconditions.checkArgument(
				targetState == VMStatus.DELETED ||
						targetState == VMStatus.PROCESSED ||
						targetState == VMStatus.QUEUED,
				"Illegal target state: " + targetState
		);
		Map<Long, Exception> result = new HashMap<>();
		for (Map.Entry<Long, VMStatus> entry : lastKnownStates.entrySet()) {
			Long voicemailId = entry.getKey();
			VMStatus lastKnownState = entry.getValue();

			try {
				if (!changeVoicemailState(voicemailId, lastKnownState, targetState, userId)) {
					result.put(voicemailId, new Exception("changeVoicemailState for vmId=" + voicemailId + " returned false"));
				}
			} catch (Exception e) {
				log.error("Failed to change state: voicemailId=" + voicemailId, e);
				result.put(voicemailId, e);
			}
		}

		ensureWorkingSet();

		return result;
	}

	/**
	 * Repeated calls do nothing; the first call starts filling the working set.
	 */
	public synchronized void activate() {
		if (activated)
			return;

		activated = true;

		log.info("Skill queue activated: skillId={}, totalCount={}, lowWaterMark={}, highWaterMark={}",
				skillId, totalCount, lowWaterMark, highWaterMark);

		ensureWorkingSet();
	}

	public synchronized void deactivate() {
		if (!activated)
			return;

		activated = false;
		log.info("Skill queue deactivated: skillId={}", skillId);

		if (workingSet.isEmpty())
			return;

		// Cleanup runs on the executor, so deactivate returns before the working set is trimmed.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (SkillQueue.this) {
					// Skips the cleanup when activate ran again between scheduling and running.
					if (activated)
						return;

					int removedCount = 0;
					// Iterates over a copy of the keys because removeFromWorkingSet removes
					// entries from workingSet.
					for (Long voicemailId : Lists.newArrayList(workingSet.keySet())) {
						// Accepted voicemails stay until the agent disposes of them.
						if (!acceptedVoicemailIds.contains(voicemailId)) {
							try {
								// A null disposition is handled as -30, so the entry goes back to
								// QUEUED and its ACD task is cancelled; the stored row is not
								// rewritten here.
								removeFromWorkingSet(voicemailId, null, null, true, null);
							} catch (Exception e) {
								log.error("Failed to remove a voicemail from the working set: skillId={}, voicemailId={}", skillId, voicemailId);
							}
							removedCount++;
						}
					}

					log.debug("Queue cleanup completed: skillId={}, removed={}, accepted={}", skillId, removedCount, acceptedVoicemailIds.size());

					// Wakes any threads waiting on this queue's monitor once the cleanup finishes.
					SkillQueue.this.notifyAll();
				}
			}
		});
	}

	/**
	 * Neither refills nor trims the working set; the new marks take effect at the next
	 * ensureWorkingSet, and the selector is resized to the new page size.
	 */
	public synchronized void setWaterMarks(int lowWaterMark, int highWaterMark) {
		Preconditions.checkArgument(highWaterMark > lowWaterMark && lowWaterMark >= 0, "Illegal skill queue config: lowWaterMark=" + lowWaterMark + ", maxQueueSize=" + highWaterMark);

		this.lowWaterMark = lowWaterMark;
		this.highWaterMark = highWaterMark;
		this.selector = selector.resize(highWaterMark);
	}

	public synchronized Long getVoicemailId(@NotNull String callSessionId) {
		return callSessionIdToVoicemailId.get(callSessionId);
	}

	public synchronized int getTotalCount() {
		return totalCount;
	}

	public synchronized int workingSetSize() {
		return workingSet.size();
	}

	public synchronized int getAcceptedCount() {
		return acceptedVoicemailIds.size();
	}

	/**
	 * Lists accepted entries as agentId=voicemailId, then every voicemail in the working set.
	 */
	public synchronized String toDetailedString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.toString()).append("\n");
		builder.append("  Accepted:\n");
		if (agentIdToVoicemailId.isEmpty())
			builder.append("    None\n");
		else {
			for (Map.Entry<Long, Long> entry : agentIdToVoicemailId.entrySet()) {
				builder.append("    ").append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
			}
		}
		builder.append("  Enqueued:\n");
		if (workingSet.isEmpty())
			builder.append("    None\n");
		else {
			for (VoicemailValue voicemail : workingSet.values()) {
				builder.append("    ").append(voicemail).append("\n");
			}
		}
		return builder.toString();
	}

	@Override
	public synchronized String toString() {
		return new StringBuilder(getClass().getSimpleName()).append("(").
				append("skillId=").append(skillId).append(", ").
				append("activated=").append(activated).append(", ").
				append("counts=").append(totalCount).append("/").
				append(workingSet.size()).append("/").
				append(acceptedVoicemailIds.size()).append(", ").
				append("waterMarks=").append(lowWaterMark).append("/").append(highWaterMark).append(", ").
				append("selector=").append(selector).
				append(")").
				toString();
	}

	/**
	 * Counts ACCEPTED and QUEUED rows for the skill and uses the first value of the returned pair;
	 * on error the previous total is kept.
	 */
	private void updateTotalCount() {
		try {
			Pair<Integer, Integer> counts = voicemailTable.count(skillAddress, EnumSet.of(VMStatus.ACCEPTED, VMStatus.QUEUED));
			totalCount = counts.first;
		} catch (DatabaseException e) {
			log.error("Failed to get the total number of skill voicemails: skillId=" + skillId, e);
		}
	}

	// Reloads the total count from the database and refills the working set if needed.
	protected void theDBCanBeChanged() {
		updateTotalCount();
		ensureWorkingSet();
	}

	/**
	 * Loads only when activated, when more voicemails exist than are routed, and when the working
	 * set is at or below the low water mark; with low=5, a working set of 6 skips, while 5 with a
	 * total of 20 loads a page.
	 */
	private void ensureWorkingSet() {
		if (!activated ||
				totalCount <= workingSet.size() ||
				workingSet.size() > lowWaterMark)
			return;

		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (SkillQueue.this) {
						// The same checks are repeated under the lock, because state can change
						// between scheduling and running.
						if (!activated ||
								totalCount <= workingSet.size() ||
								workingSet.size() > lowWaterMark)
							return;

						// Rows already in the working set come back again; addToWorkingSet skips
						// them as duplicates, so loadedCount counts only new entries.
						List<VoicemailValue> voicemails = voicemailTable.find(skillAddress, EnumSet.of(VMStatus.QUEUED), selector, false);
						int loadedCount = 0;
						for (VoicemailValue voicemail : voicemails) {
							if (addToWorkingSet(voicemail)) {
								loadedCount++;
							}
						}
						log.debug("Next skill queue page loaded: skillId={}, loadedCount={}, workingSetSize={}",
								skillId, loadedCount, workingSet.size());
					}
				} catch (Exception e) {
					log.error("Failed to load a skill queue page: skillId=" + skillId, e);
				}
			}
		});
	}

	/**
	 * Returns true only when the ACD manager queued the task; the maps and the listener are
	 * updated only after that.
	 */
	private boolean addToWorkingSet(@NotNull VoicemailValue voicemail) {
		if (workingSet.containsKey(voicemail.getId())) {
			log.debug("Duplicate voicemail skipped: skillId={}, callSessionId={}", skillId, voicemail.getCallSessionId());
			return false;
		}

		CallInfo callInfo = VoicemailUtils.createCallInfo(voicemail, crmManager, log);

		try {
			crmUpdateDispatcher.subscribe(callInfo);

			AcdRouteBuilder routeBuilder = AcdRouteConfig.builder()
					.setDialTimeout(configManager.getVmRingTimeout() * 1000)
					.setTargetSkill(ImmutableList.of(skillId), new SkillTransferAlgorithm());
			routeBuilder.setInterruptsBy(AcdTaskType.CALL, AcdTaskType.PREVIEW);
			AcdRouteConfig routeConfig = routeBuilder.build();

			TransferParams transferParams = new TransferParams(routeConfig, 60, callInfo);
			transferParams.setVmArrivedAt(voicemail.getCreated());

			// A refusal leaves the voicemail out of the maps, so it stays only in the database.
			if (!acdManager.queueTask(AcdTaskType.VOICEMAIL, listener, voicemail.getCallSessionId(), null, transferParams))
				return false;

			workingSet.put(voicemail.getId(), voicemail);
			callSessionIdToVoicemailId.put(voicemail.getCallSessionId(), voicemail.getId());

			listener.afterVoicemailAdded(voicemail);

			log.debug("Voicemail added to the working set: skillId={}, callSessionId={}, totalCount={}, workingSetSize={}",
					skillId, voicemail.getCallSessionId(), totalCount, workingSet.size());
		} catch (Exception e) {
			log.error("Failed to add a voicemail to the working set: " + voicemail, e);
			return false;
		}

		return true;
	}

	/**
	 * @param cdrSession  if not null, its CRM id and agent comment are copied to the voicemail
	 */
	private VoicemailValue removeFromWorkingSet(
			@NotNull Long voicemailId,
			Long disposition,
			@Nullable CDRSession cdrSession,
			boolean terminateAcdTask,
			@Nullable Long userId
	) {
		// Callers must pass an id that is in the working set, or IllegalArgumentException is
		// thrown before anything changes.
		VoicemailValue voicemail = workingSet.get(voicemailId);
		if (voicemail == null) {
			throw new IllegalArgumentException("Voicemail missing: voicemailId=" + voicemailId);
		}

		crmUpdateDispatcher.unsubscribe(voicemail.getCallSessionId());

		listener.beforeVoicemailRemoved(voicemail);

		Long acceptedByUserId = voicemail.getUserId();
		// Clears the accept indexes for whoever had accepted it.
		if (acceptedByUserId != null) {
			agentIdToVoicemailId.remove(acceptedByUserId);
			acceptedVoicemailIds.remove(voicemailId);
		}

		int handleAsDisposition;

		// When a CDR session is given, its CRM id (if nonzero) and first agent comment are copied,
		// and the ACD task is not cancelled even if terminateAcdTask is true.
		if (cdrSession != null) {
			long crmId = cdrSession.getCrmId();
			if (crmId != 0L)
				voicemail.setCrmId(crmId);

			List<CommentsInfo> comments = cdrSession.getComments(CommentsInfo.CommentsType.AGENT);
			if (comments != null && !comments.isEmpty()) {
				String comment = comments.get(0).getComments();
				if (comment != null)
					voicemail.setComment(comment);
			}

		} else if (terminateAcdTask) {
			acdManager.cancelTask(voicemail.getCallSessionId(), disposition, 0L);
		}

		// A missing disposition is handled as returning the voicemail to the queue
		if (disposition == null)
			handleAsDisposition = -30;
		else
			handleAsDisposition = disposition.intValue();

		// -30 and -20 both return the voicemail to QUEUED with no user; -29 gives DELETED and -27
		// gives PROCESSED, recording the user and the CDR session id; any other value throws
		// AssertionError.
		switch (handleAsDisposition) {
			case -30:
				voicemail.setState(VMStatus.QUEUED);
				voicemail.setUserId(null);
				voicemail.setProcessingSessionFk(null);
				break;

			case -20:
				voicemail.setState(VMStatus.QUEUED);
				voicemail.setUserId(null);
				voicemail.setProcessingSessionFk(null);
				break;

			case -29:
				voicemail.setState(VMStatus.DELETED);
				voicemail.setUserId(userId);
				if (cdrSession != null)
					voicemail.setProcessingSessionFk(cdrSession.getId());
				break;

			case -27:
				voicemail.setState(VMStatus.PROCESSED);
				voicemail.setUserId(userId);
				if (cdrSession != null)
					voicemail.setProcessingSessionFk(cdrSession.getId());
				break;

			default:
				throw new AssertionError("Unexpected disposition " + disposition);
		}

		log.debug("Voicemail about to be removed from the working set: skillId={}, callSessionId={}, totalCount={}, workingSetSize={}",
				skillId, voicemail.getCallSessionId(), totalCount, workingSet.size());

		// The map entries are dropped only after the new state is set, and the flag that
		// setHandlingDuringSwitchoverFlag sets is cleared.
		callSessionIdToVoicemailId.remove(voicemail.getCallSessionId());
		workingSet.remove(voicemailId);
		voicemail.clearFlag(25);

		return voicemail;
	}

	/**
	 * Returns false when the voicemail is accepted, belongs to another skill, or its state no
	 * longer matches lastKnownState; otherwise it applies the change and returns true.
	 */
	private boolean changeVoicemailState(@NotNull Long voicemailId, @NotNull VMStatus lastKnownState, @NotNull VMStatus targetState, @NotNull Long userId) throws DatabaseException, VoicemailNotFoundException {
		VoicemailValue cachedVoicemail = workingSet.get(voicemailId);

		boolean updated = true;

		if (acceptedVoicemailIds.contains(voicemailId)) {
			updated = false;
			log.debug("Accepted voicemail state cannot be changed: {}", cachedVoicemail);
		} else if (cachedVoicemail != null) {
			if (cachedVoicemail.getState() != lastKnownState) {
				updated = false;
				log.debug("Voicemail state has been changed by another user: {}", cachedVoicemail);
			} else if (targetState == VMStatus.QUEUED) {
				log.debug("A voicemail is already in the target state: {}", cachedVoicemail);
			} else {
				// DELETED maps to -29 and PROCESSED to -27; removal cancels the ACD task and the
				// voicemail leaves the count.
				VoicemailValue updatedVoicemail = removeFromWorkingSet(voicemailId, targetState == VMStatus.DELETED ? -29L : -27L, null, true, userId);
				voicemailTable.update(updatedVoicemail);
				log.debug("Voicemail state was modified in the working set : {}", updatedVoicemail);
				totalCount--;
			}
		} else {
			VoicemailValue voicemail = voicemailTable.findById(voicemailId);
			if (!skillId.equals(voicemail.getUserGroupId())) {
				updated = false;
				log.debug("Voicemail is not addressed to the skill of this queue: skillId={}, {}", skillId, voicemail);
			} else {
				VMStatus actualState = voicemail.getState();
				if (actualState != lastKnownState) {
					updated = false;
					log.debug("Voicemail state has been changed by another user: {}", voicemail);
				} else if (targetState != actualState) {
					voicemail.setState(targetState);
					voicemail.setProcessingSessionFk(null);
					// Example: QUEUED to PROCESSED subtracts one, and DELETED to QUEUED adds one;
					// QUEUED voicemails found this way are not routed until a refill loads them.
					if (actualState == VMStatus.QUEUED)
						totalCount--;
					if (targetState == VMStatus.QUEUED) {
						voicemail.setUserId(null);
						voicemail.setProcessingSessionFk(null);
						totalCount++;
					} else
						voicemail.setUserId(userId);
					voicemailTable.update(voicemail);
					log.debug("Voicemail state was modified in the database: {}", voicemail);
				}
			}
		}

		return updated;
	}

	/**
	 * Flags each accepted voicemail still in the working set with state ACCEPTED, and returns only
	 * the ids whose database update succeeded.
	 */
	public synchronized Set<Long> setHandlingDuringSwitchoverFlag() {
		Set<Long> result = Sets.newHashSet();
		for (Long voicemailId : acceptedVoicemailIds) {
			VoicemailValue voicemailValue = workingSet.get(voicemailId);
			if (null == voicemailValue)
				continue;
			if (voicemailValue.getState() != VMStatus.ACCEPTED)
				continue;

			voicemailValue.setFlag(25);
			try {
				voicemailTable.update(voicemailValue);
			} catch (final DatabaseException e) {
				log.error("Problem updating voicemail in the database", e);
				continue;
			}
			result.add(voicemailId);
		}
		return result;
	}

	/**
	 * Adds into a set the caller supplies, so the ids of several queues can be gathered into one
	 * set.
	 */
	public synchronized void addAcceptedVoicemailIds(final Set<Long> buf) {
		buf.addAll(acceptedVoicemailIds);
	}

	/**
	 * afterVoicemailAdded runs once the maps hold the voicemail, and beforeVoicemailRemoved runs
	 * before its state and maps change; the same listener is given to the ACD manager for each
	 * task.
	 */
	public static interface Listener extends AcdTaskListener {

		void afterVoicemailAdded(VoicemailValue voicemail);

		void beforeVoicemailRemoved(VoicemailValue voicemail);

	}

}
