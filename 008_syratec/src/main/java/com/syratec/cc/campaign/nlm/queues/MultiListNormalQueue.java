/*
 * Reads records for several campaign lists with the normal records query and, in cycle time mode,
 * tracks a primary cycle time together with a candidate that has to be confirmed. When the queue
 * runs dry it starts a new cycle from the current time and commits that candidate once a read from
 * top brings records. If that read finds nothing, the candidate is held as ambiguous; when records
 * then show up, the lists are re-read with the primary time, and the candidate is committed if
 * that re-read is empty or rolled back if it is not. get, validateOnRead and onEndReading drive
 * this state machine, and getDbExecutorWild picks the query time from it. Committed cycle times
 * are written to the lists and saved through the list state manager.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignListStateMgr;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.cc.campaign.nlm.Constant;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.campaign.nlm.Utils;
import com.syratec.cc.campaign.nlm.cm.CacheManager;
import com.syratec.cc.campaign.nlm.db.DbAccessor;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Predicate;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

/**
 * Reads records of the lists from DB with the normal records query.
 * <p>
 * In cycle time mode records changed at or after the cycle time are rejected
 * until a new cycle is started by reading the lists from top.
 * <p>
 * "Reset to top" starts a new cycle, flushes the queue and reads the lists again.
 */
public abstract class MultiListNormalQueue extends MultiListQueue implements Position {

	public static abstract class Builder<T extends MultiListNormalQueue> extends MultiListQueue.Builder<T> {

		/**
		 * The constructor dereferences this environment for the list state manager and dial
		 * settings, so build cannot work without it.
		 */
		protected CampaignEnvironment campaignEnvironment;

		public Builder<T> campaignEnvironment(CampaignEnvironment campaignEnvironment) {
			this.campaignEnvironment = campaignEnvironment;
			return this;
		}

	}

	// the following flags inform on the cycle time changing process
	private enum CycleTimeState {

		/**
		 * A cycle change normally goes CERTAIN, then CHECKING_NEXT_CYCLE_TIME, then back to
		 * CERTAIN if the read brings records, or else AMBIGUOUS, FOUND_NEW_RECORDS once a record
		 * turns up, CHECKING_CURRENT_CYCLE_TIME for the re-read, and finally CERTAIN.
		 */
		CERTAIN,                        // cycle time is certain
		CHECKING_NEXT_CYCLE_TIME,       // reading from top with a new request cycle time
		AMBIGUOUS,                      // reading from top brought no records; new cycle time is not confirmed
		FOUND_NEW_RECORDS,              // new records were found.
		// Re-read with saved (primary) cycle time
		CHECKING_CURRENT_CYCLE_TIME     // re-reading with the primary cycle time
		// after finish of this read the request cycle time is committed or rolled back
	}

	private CycleTimeState cycleTimeState = CycleTimeState.CERTAIN;
	/**
	 * Candidate cycle time; every path that sets the state to CERTAIN also makes it equal to
	 * cycleTime.
	 */
	private long requestCycleTime;
	/**
	 * Primary cycle time; the constructor replaces the initial MAX_VALUE with the value loaded
	 * from the lists.
	 */
	private long cycleTime = Long.MAX_VALUE;
	/**
	 * Set when a reset to top arrives during a read; while it is set, validateOnRead rejects every
	 * record and onEndReading starts a fresh read instead of finishing normally.
	 */
	private boolean resetToTop = false;
	private boolean isExtendedStrategy = false;
	private boolean isCycleTimeMode = false;
	private CampaignListStateMgr campaignListStateMgr;

	protected MultiListNormalQueue(Logger logger,
	                               RecordsBuffer.Builder bufferBuilder,
	                               Comparator<NlmRecord> dbLevelComparator,
	                               List<CampaignListState> listOfLists,
	                               Lock lock,
	                               Lock dbLock,
	                               Executor executor,
	                               CurrentTimeProvider timeProvider,
	                               DbAccessor dbAccessor,
	                               RecordStateController recordController,
	                               CacheManager<Long, NlmRecord> cm,
	                               QueueStateOwner qso,
	                               Predicate<Long> isActiveRecord,
	                               CampaignEnvironment campaignEnvironment) {

		super(logger,
				bufferBuilder,
				dbLevelComparator,
				MultiListQueueType.NORMAL,
				listOfLists,
				lock,
				dbLock,
				executor,
				timeProvider,
				dbAccessor,
				recordController,
				cm,
				qso,
				isActiveRecord);

		// The dial mode decides both flags; any other mode leaves both false, which turns off
		// cycle time checks and the upload comparator.
		campaignListStateMgr = campaignEnvironment.getCampaignListStateMgr();
		switch (campaignEnvironment.getCampaignDialSettings().getDialMode()) {
			case LIST_PENETRATION:
				isCycleTimeMode = true;
				isExtendedStrategy = false;
				break;
			case VERTICAL_DIALING:
				// Vertical dialing uses cycle time mode only without a positive minimum duration
				// timeout, so 0 or -1 enable it and 30 disables it.
				isCycleTimeMode = campaignEnvironment.getCampaignDialSettings().getMinimumDurationTimeout() <= 0;
				isExtendedStrategy = false;
				break;
			case EXTENDED_STRATEGY:
				isCycleTimeMode = false;
				isExtendedStrategy = true;
				break;
		}

		cycleTime = loadListCycleTimesAndCalcQueueCycleTime(campaignListStateMgr, listOfLists);
		requestCycleTime = cycleTime;
		cycleTimeState = CycleTimeState.CERTAIN;

		if (isCycleTimeMode) {
			// setCyclic gets the first list's id, or 0 when listOfLists is empty.
			setCyclic(listOfLists.size() > 0 ? listOfLists.get(0).getListId() : 0);
			initCycle();
		} else if (isExtendedStrategy) {
			// Extended strategy adds upload-based ordering to the buffer in place of cycle time
			// handling.
			bufferCntrl.buffer.addComparator(new NlmRecordsByUploadComparator(), false);
		}
	}

	/**
	 * True only in cycle time mode while no cycle change is in progress; during a change,
	 * validateOnRead and get skip their cycle time handling.
	 */
	private boolean useCycleTime() {
		return isCycleTimeMode && hasCertainCycleTime();
	}

	private boolean hasCertainCycleTime() {
		return cycleTimeState == CycleTimeState.CERTAIN;
	}

	/**
	 * Always advances the cycle through nextCycle and then sets the candidate. A forced start, or
	 * any start outside cycle time mode, makes the candidate primary at once; otherwise the next
	 * read from top has to confirm it.
	 */
	private void startNewCycle(long time, boolean force) {
		nextCycle();
		// round up to whole seconds
		requestCycleTime = 1000L * ((time + 1000L - 1) / 1000L);
		if (isCycleTimeMode && !force) {
			setCycleTimeState(CycleTimeState.CHECKING_NEXT_CYCLE_TIME);
			debug("Checking new cycle time: ", Utils.getRawAndHumanDateTime(requestCycleTime));
		} else {
			cycleTimeState = CycleTimeState.CERTAIN;
			cycleTime = requestCycleTime;
			debug("Set new cycle time: ", Utils.getRawAndHumanDateTime(cycleTime));
		}
	}

	/**
	 * Makes the candidate primary and saves it to every list and the database.
	 */
	private void commitCycleTime() {
		setCycleTimeState(CycleTimeState.CERTAIN);
		cycleTime = requestCycleTime;
		debug("End reading from top; commit as primary cycle time: ", Utils.getRawAndHumanDateTime(cycleTime));
		saveCycleTimeToDb();
	}

	/**
	 * Drops the candidate; nothing is saved because the primary time did not change.
	 */
	private void rollbackCycleTime() {
		setCycleTimeState(CycleTimeState.CERTAIN);
		requestCycleTime = cycleTime;
		debug("End reading from top; rollback to primary cycle time: ", Utils.getRawAndHumanDateTime(cycleTime));
	}

	@Override
	public boolean isAcceptable(NlmRecord value) {

		// In every state except AMBIGUOUS the limit is the primary cycleTime; in AMBIGUOUS it is
		// the later of the candidate and requestTime, so with a candidate of 1,000 and a
		// requestTime of 5,000, a record changed at 4,999 goes on to the parent check while one
		// changed at 5,000 is rejected.
		if (isCycleTimeMode) {
			long recordStateChangeTime = value.getStateChangeTime();
			switch (cycleTimeState) {
				case CERTAIN:
					if (recordStateChangeTime >= cycleTime)
						return false;
					break;
				case CHECKING_NEXT_CYCLE_TIME:
					if (recordStateChangeTime >= cycleTime)
						return false;
					break;
				case AMBIGUOUS:
					if (recordStateChangeTime >= Math.max(requestCycleTime, requestTime))
						return false;
					break;
				case FOUND_NEW_RECORDS:
					if (recordStateChangeTime >= cycleTime)
						return false;
					break;
				case CHECKING_CURRENT_CYCLE_TIME:
					if (recordStateChangeTime >= cycleTime)
						return false;
					break;
			}
		}
		return super.isAcceptable(value);
	}

	@Override
	protected boolean validateOnRead(long checkTime, NlmRecord record, Predicate<Long> isActiveRecord) {

		if (isReceiverDestroyed())  // this instance is already not valid
			return false;

		if (!super.validateOnRead(checkTime, record, isActiveRecord))
			return false;

		// Applies only while the cycle time is certain; during a change, the state checks below
		// decide instead.
		if (useCycleTime() && record.getStateChangeTime() >= cycleTime) {
			trace("Reject record because of cycleTime=", cycleTime, record);
			bufferCntrl.skipOnReadByTimeRecord(record);
			// force to put this record to byTime list
			return false;
		}

		if (resetToTop) {
			trace("Reject record because reset to top requires an extra read");
			return false;
		}

		// The first record that passes the earlier checks while AMBIGUOUS shows that the new cycle
		// time brought records; it and every later record in this read are rejected so that the
		// primary time can be re-checked first.
		if (cycleTimeState == CycleTimeState.AMBIGUOUS) {
			debug("Record(s) were read with new cycle time. Going to ckeck primary cycle time...");
			setCycleTimeState(CycleTimeState.FOUND_NEW_RECORDS);
		}

		if (cycleTimeState == CycleTimeState.FOUND_NEW_RECORDS) {
			trace("Skip record because of cycle time is ambigguous ", record);
			return false;
		}

		return true;
	}

	@Override
	protected NlmRecord get(long checkTime, boolean poolRecord) {

		NlmRecord result = super.get(checkTime, poolRecord);
		// A non-null result with poolRecord set while a change is in progress confirms the
		// candidate, so it is committed here.
		if (poolRecord && result != null && !hasCertainCycleTime()) {
			commitCycleTime();
		}

		if (result == null) {
			// A new cycle starts only if no read is running and the buffer's next dial time is at
			// least ONE_MINUTE_MILLIS after checkTime; a next dial time only half of that ahead
			// keeps the current cycle.
			if (useCycleTime() && bufferCntrl.getState() != BufferController.State.READING) {
				if (bufferCntrl.calcNearBufferDialTime(checkTime) - checkTime >= Constant.ONE_MINUTE_MILLIS) {
					debug("Read list from top because no records to dial in the next minute");
					startNewCycle(checkTime, false);
					bufferCntrl.startReading(checkTime, true);
				} else {
					debug("Not start reading list from top because buffer has records for dialing in the next minute");
				}
			}
		}

		return result;
	}

	@Override
	public void onEndReading(long readTime) {

		if (isReceiverDestroyed())  // this instance is already not valid
			return;

		// The read that just ended used the old position, so its outcome is ignored and
		// super.onEndReading is skipped; the flag is cleared first so that the next end of reading
		// runs normally.
		if (resetToTop) {
			// reset to top was requested while reading; read again
			info("Run extra reading process due to resetting to top ", this);
			resetToTop = false;
			bufferCntrl.startReading(readTime, true);
			return;
		}

		// After a read from top with the candidate, records in the read buffer commit it and an
		// empty read buffer leaves it AMBIGUOUS.
		if (cycleTimeState == CycleTimeState.CHECKING_NEXT_CYCLE_TIME) { // Reading from top
			if (bufferCntrl.readBuffer.size() > 0) {
				commitCycleTime();
			} else {
				setCycleTimeState(CycleTimeState.AMBIGUOUS);
			}
		} else if (cycleTimeState == CycleTimeState.CHECKING_CURRENT_CYCLE_TIME) {
			// The re-read used the primary time: if it found nothing, the candidate is committed
			// and the lists are read again; otherwise the candidate is rolled back and the primary
			// time stays.
			if (bufferCntrl.readBuffer.size() <= 0) {
				debug("Primary cycle time did not bring records. Set request cycle time as primary");
				commitCycleTime();
				bufferCntrl.startReading(requestTime, true);
				return;
			} else {
				rollbackCycleTime();
			}
		}

		// Applies only in cycle time mode with an empty buffer, when the read came back blank or
		// brought nothing while isDbReadingDueToBufferIsPoor is false.
		if (bufferCntrl.buffer.size() == 0 &&
				(bufferCntrl.bufferStat.isDbReadingWasBlank() ||
						(bufferCntrl.readBuffer.size() == 0 && !bufferCntrl.bufferStat.isDbReadingDueToBufferIsPoor())) &&
				isCycleTimeMode) {

			// CERTAIN starts a non-forced new cycle, FOUND_NEW_RECORDS starts the re-read with the
			// primary time, and other states fall through to the parent handling.
			if (hasCertainCycleTime()) {
				debug("No new records were read.");
				debug("Read list from top");
				startNewCycle(readTime, false);
				bufferCntrl.startReading(readTime, true);
				return;
			} else if (cycleTimeState == CycleTimeState.FOUND_NEW_RECORDS) {
				debug("Re-read list with primary cycle time: ", Utils.getHumanDateTime(cycleTime));
				setCycleTimeState(CycleTimeState.CHECKING_CURRENT_CYCLE_TIME);
				bufferCntrl.startReading(requestTime, true);
				return;
			}
		}

		super.onEndReading(readTime);
	}

	@Override
	public void flush() {
		// Saving after the parent flush writes the current primary cycleTime to all lists,
		// including one just set by resetToTop.
		super.flush();
		info("Flushing cycleTime ", cycleTime, "(", Utils.getHumanDateTime(cycleTime), ")");
		saveCycleTimeToDb();
	}

	private void saveCycleTimeToDb() {
		for (CampaignListState list : lists) {
			list.setCycleTime(cycleTime);
		}

		campaignListStateMgr.saveCycleTimeToDb(lists, cycleTime);
	}

	@Override
	public void resetToTop() {
		info("Resetting position to top ", this);
		// Forced, so the current time rounded up becomes the primary cycle time at once, and the
		// flush below saves it.
		startNewCycle(timeProvider.currentTimeMillis(), true);
		if (isCycleTimeMode)
			initCycle();

		// clean the queue before reading the new cycle
		flush();

		// A running read is not restarted here; the flag makes onEndReading start the new read,
		// otherwise reading starts now from the new cycle time.
		if (bufferCntrl.getState() == BufferController.State.READING) {
			resetToTop = true;
		} else {
			bufferCntrl.startReading(cycleTime, false);
		}
	}

	@Override
	public void reloadListsPositions() {
		// Re-load list cycle times and recalculate queue cycle time.
		// Make it as primary;
		cycleTime = loadListCycleTimesAndCalcQueueCycleTime(campaignListStateMgr, lists);
		requestCycleTime = cycleTime;
		cycleTimeState = CycleTimeState.CERTAIN;
		if (isCycleTimeMode)
			initCycle();
	}

	@Override
	protected DbExecutor getDbExecutor() throws IOException {
		// Normal reads go through getDbExecutorWild; reaching this method triggers Assert.fail.
		Assert.fail("should be never called");
		return null;
	}

	@Override
	protected DbExecutor getDbExecutorWild() throws IOException {

		DbExecutor result;
		long waitTime = 0;

		lock.lock();
		try {

			// Taken under the lock so that the wait below uses the candidate as it was when the
			// query was prepared.
			waitTime = requestCycleTime;

			long now = timeProvider.currentTimeMillis();
			// The query time is the candidate when it is certain in cycle time mode or still in
			// the future, and requestTime otherwise; the minute step is computed from that time
			// before the CHECKING_CURRENT_CYCLE_TIME case swaps it for the primary cycleTime.
			long time = useCycleTime() || requestCycleTime > now ? requestCycleTime : requestTime;

			int stepInFutureMinutes = (int) ((now >= time ? 0 : time - now) / Constant.ONE_MINUTE_MILLIS);
			if (cycleTimeState == CycleTimeState.CHECKING_CURRENT_CYCLE_TIME)
				time = cycleTime;

			result = dbAccessor.getDbExecutor(QueryType.QT_NORMAL_RECORDS,
					this,
					lists,
					time,
					stepInFutureMinutes,
					bufferCntrl.getCapacity());
			debug("Preparing for reading ", this);
		} finally {
			lock.unlock();
		}

		long sleepTime;
		// The executor is returned only once the clock reaches the captured candidate, and an
		// interruption returns null instead; after a cycle started from the current time, the
		// rounding up keeps this wait under one second.
		while ((sleepTime = waitTime - timeProvider.currentTimeMillis()) > 0) {
			debug("Waiting ", Utils.getRawAndHumanDateTime(waitTime));
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException ie) {
				warn("Interrupted");
				return null;
			}
		}

		return result;
	}

	private void setCycleTimeState(CycleTimeState newState) {
		if (cycleTimeState != newState) {
			debug("CycleState [", cycleTimeState, "]->[", newState, "]");
			cycleTimeState = newState;
		}
	}

	@Override
	public String toString() {
		return "MultiListNormalQueue {" +
				" isCycleTimeMode=" + isCycleTimeMode +
				", isExtendedStrategy=" + isExtendedStrategy +
				", fromBeginning=" + !hasCertainCycleTime() +
				", resetToTop=" + resetToTop +
				super.toString() +
				"}";
	}
}
