/*
 * Normal queue bound to exactly one campaign list that also reports that list's ratio.
 * Construction asserts the single list and then names the sub-component after the list id and the
 * ratio, so its log lines can be told apart. getRatio reads the list state on each call.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.nlm.Assert;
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

public class MultiListRatioQueue extends MultiListNormalQueue
    implements Ratio
{

    /**
     * Passes the fields from both base builders plus campaignEnvironment; no queue type is set
     * here.
     */
    public static class Builder extends MultiListNormalQueue.Builder<MultiListRatioQueue> {
        @Override
        public MultiListRatioQueue build(){
            return new MultiListRatioQueue(logger, bufferBuilder, dbLevelComparator, listOfLists, lock, dbLock,
                                           executor, timeProvider, dbAccessor,
                                           recordController, cm, qso, isActiveRecord, campaignEnvironment);
        }
    }

    public static MultiListRatioQueue.Builder builder(){return new MultiListRatioQueue.Builder();}

    public MultiListRatioQueue(Logger logger, RecordsBuffer.Builder bufferBuilder, Comparator<NlmRecord> dbLevelComparator,
                                        List<CampaignListState> listOfLists,  Lock lock, Lock dbLock,
                                        Executor executor, CurrentTimeProvider timeProvider,
                                        DbAccessor dbAccessor, RecordStateController recordController,
                                        CacheManager<Long, NlmRecord> cm, QueueStateOwner qso,
                                        Predicate<Long> isActiveRecord, CampaignEnvironment campaignEnvironment) {

        super(logger, bufferBuilder, dbLevelComparator, listOfLists,
              lock, dbLock,
              executor, timeProvider,
              dbAccessor, recordController,
              cm, qso, isActiveRecord, campaignEnvironment);

        // Checked before lists.get(0) is used; with two or more lists the ratio and the name would
        // otherwise come only from the first.
        Assert.assertTrue(listOfLists.size() == 1);
        // For example, list id 7 with ratio 3 gives the name "NQ.l7-r3".
        setSubCompName("NQ.l" + lists.get(0).getListId() + "-r" + getRatio());
        info("Initialized ", this);
    }

    @Override
    public int getRatio() {
        // Read live from the list state on every call, so a ratio change on the list shows up
        // without rebuilding the queue.
        return lists.get(0).getRatio();
    }

}
