/*
 * A multi-list queue of type ASAP whose database reads use the ASAP records query. Its builder
 * hands the inherited settings to the constructor, which fixes the queue type, sets the
 * sub-component name to AQ and logs the new instance. Each read asks dbAccessor for an executor
 * over all lists that starts at requestTime. The request also passes how many whole minutes
 * requestTime lies ahead of now, and the buffer's capacity.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.nlm.Constant;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.RecordStateController;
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
 * Reads records of all lists from DB with the ASAP records query.
 */
public class MultiListASAPQueue extends MultiListQueue {

	/**
	 * build passes each inherited builder setting to the constructor unchanged; no extra settings
	 * are needed for this queue type.
	 */
	public static class Builder extends MultiListQueue.Builder<MultiListASAPQueue> {

		@Override
		public MultiListASAPQueue build() {
			return new MultiListASAPQueue(
					logger,
					bufferBuilder,
					dbLevelComparator,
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
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Differs from its parent only in the queue type it fixes, MultiListQueueType.ASAP, and its
	 * sub-component name.
	 */
	protected MultiListASAPQueue(Logger logger,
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
	                             Predicate<Long> isActiveRecord) {
		super(logger,
				bufferBuilder,
				dbLevelComparator,
				MultiListQueueType.ASAP,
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
		setSubCompName("AQ");
		info("Initialized ", this);
	}

	@Override
	protected DbExecutor getDbExecutor() throws IOException {

		long now = timeProvider.currentTimeMillis();
		// A requestTime at or before now gives 0, never a negative step; otherwise the gap is
		// divided by ONE_MINUTE_MILLIS with truncation, so a gap just under one minute gives 0 and
		// a gap of two and a half minutes gives 2.
		int stepInFutureMinutes = (int) ((now >= requestTime ? 0L : requestTime - now) / Constant.ONE_MINUTE_MILLIS);
		return dbAccessor.getDbExecutor(QueryType.QT_ASAP_RECORDS,
				this,
				lists,
				requestTime,
				stepInFutureMinutes,
				bufferCntrl.getCapacity());
	}
}
