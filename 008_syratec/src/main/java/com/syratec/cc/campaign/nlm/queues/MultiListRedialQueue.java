/*
 * Queue of redial records across the given lists, using an array-storage buffer sorted by the
 * database-level comparator and tagged REDIAL. Each read asks DbAccessor for a redial-records
 * query from requestTime, giving how many whole minutes that time lies ahead and capping the
 * result at the buffer's capacity.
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

public class MultiListRedialQueue extends MultiListQueue {

    /**
     * The bufferBuilder and type fields of the base builder are ignored, because the constructor
     * supplies both itself.
     */
    public static class Builder extends MultiListQueue.Builder<MultiListRedialQueue>{
        @Override
        public MultiListRedialQueue build(){
            return new MultiListRedialQueue(logger, dbLevelComparator, listOfLists, lock, dbLock, executor,
                                            timeProvider, dbAccessor, recordController, cm, qso, isActiveRecord);
        }
    }

    public static MultiListRedialQueue.Builder builder(){return new MultiListRedialQueue.Builder();}

    public MultiListRedialQueue(Logger logger, Comparator<NlmRecord> dbLevelComparator, List<CampaignListState> listOfLists, 
                                Lock lock, Lock dbLock, Executor executor, CurrentTimeProvider timeProvider,
                                DbAccessor dbAccessor, RecordStateController recordController, CacheManager<Long, NlmRecord> cm,
                                QueueStateOwner qso, Predicate<Long> isActiveRecord) {

        // The buffer's storage and sort order are fixed here, with the same comparator the
        // database query results use.
        super(logger, RecordsBuffer.builder().arrayStorage().comparator(dbLevelComparator), dbLevelComparator, MultiListQueueType.REDIAL,
              listOfLists,
              lock, dbLock,
              executor, timeProvider,
              dbAccessor, recordController,
              cm, qso, isActiveRecord);

        setSubCompName("RQ");

        info("Initialized ", this);
    }

    @Override
    protected DbExecutor getDbExecutor() throws IOException{
        long now =  timeProvider.currentTimeMillis();
        // A requestTime at or before now gives 0. Otherwise integer division drops any remainder,
        // so a gap of 2.5 times ONE_MINUTE_MILLIS gives 2.
        int stepInFutureMinutes = (int)((now >= requestTime ? 0L : requestTime - now) / Constant.ONE_MINUTE_MILLIS);
        return dbAccessor.getDbExecutor(QueryType.QT_REDIAL_RECORDS,
                                        this,
                                        lists,
                                        requestTime,
                                        stepInFutureMinutes,
                                        bufferCntrl.getCapacity());
    }

}
