/*
 * A normal multi-list queue that also reports a priority, taken from the list priority of its
 * first list. Its builder forwards every inherited setting plus the campaign environment to the
 * constructor. The constructor then sets the sub-component name from that priority and logs the
 * new instance.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.campaign.nlm.cm.CacheManager;
import com.syratec.cc.campaign.nlm.db.DbAccessor;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Predicate;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

public class MultiListPriorityQueue extends MultiListNormalQueue implements PriorityQueue {

	/**
	 * build adds the campaign environment, which the normal queue's constructor reads, to the
	 * inherited settings.
	 */
	public static class Builder extends MultiListNormalQueue.Builder<MultiListPriorityQueue> {

		@Override
		public MultiListPriorityQueue build() {
			return new MultiListPriorityQueue(logger,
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
					isActiveRecord,
					campaignEnvironment
			);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public MultiListPriorityQueue(Logger logger,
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
				listOfLists,
				lock,
				dbLock,
				executor,
				timeProvider,
				dbAccessor,
				recordController,
				cm,
				qso,
				isActiveRecord,
				campaignEnvironment);

		// getPriority reads the first entry of lists, so lists must hold at least one list by this
		// point or List.get fails during construction.
		setSubCompName("NQ.p" + getPriority());
		info("Initialized ", this);
	}

	@Override
	public int getPriority() {
		// Only the first list counts; any further lists in the queue do not affect the result, so
		// lists with priorities 3 and 7 report 3.
		return lists.get(0).getListPriority();
	}
}
