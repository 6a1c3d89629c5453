/*
 * Runs a single periodic update loop that pushes every registered campaign statistic about once a
 * second. register adds a statistic and hands this Runnable to the executor only if the loop is
 * not already running. run holds the monitor while it iterates, then releases it inside wait. That
 * pause lets register, unregister and shutdown change the set and the run flag. Clearing the flag
 * and calling notify wakes the loop so it can exit. After shutdown the set is null, and every
 * later call only logs a warning and returns.
 */
package com.syratec.cc.campaign.statistics;

import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;
import com.syratec.cc.campaign.statistics.interfaces.Statistic;
import com.syratec.util.BasicLogger;

import java.util.HashSet;
import java.util.concurrent.Executor;

public class CampaignStatisticController implements Runnable{

    private static final long AUTO_UPDATE_PERIOD = 1000L;

    private static final long MIN_UPDATE_PERIOD = 100L;

    /**
     * A null value marks the controller as shut down.
     */
    private HashSet<CampaignStatisticImpl> updateList = new HashSet<CampaignStatisticImpl>();

    private final Executor es;

    /**
     * Guarded by this object's monitor, and true while a loop task has been handed to the executor
     * and not told to stop.
     */
    private boolean run = false;

    private final BasicLogger logger;

    public CampaignStatisticController(Executor executorService, BasicLogger logger) {
        this.es=executorService;
        this.logger=logger;
    }

    public Statistic createStatistic(BaseOutboundCampaignMgr cm) {
        logger.info("Requesting new Statistic instance for campaign ", cm);
        return new CampaignStatisticImpl(cm);
    }

    public synchronized void register(Statistic stats){
        if(updateList==null){
            logger.warn("Skip register request - service is down");
            return;
        }
        logger.info("Registering statistic for automatic updates ", stats);
        // Only CampaignStatisticImpl instances can be registered, because the cast fails for any
        // other Statistic implementation.
        updateList.add((CampaignStatisticImpl) stats);
        if (!run) {
            es.execute(this);
            run = true;
        }
    }

    public synchronized void unregister(Statistic stats){
        if(updateList==null){
            logger.warn("Skip unregister request - service is down");
            return;
        }
        logger.info("Unregistering statistic for automatic updates ",  stats);
        updateList.remove((CampaignStatisticImpl)stats);
        // When the last statistic leaves, the flag is cleared and the waiting loop is woken so it
        // exits instead of idling.
        if (run && updateList.isEmpty()) {
            run = false;
            notify();
        }
    }

    public synchronized void shutdown(){
        if(updateList==null){
            logger.warn("Skip shutdown request - service is down");
            return;
        }
        updateList.clear();
        updateList = null;
        if (run) {
            run = false;
            notify();
        }
    }

    /**
     * Synchronized so the set cannot change while it is being iterated, since updates happen only
     * while wait has released the monitor.
     */
    public synchronized void run(){
        logger.info("Entering notification thread");
        while(run){
            long start = System.currentTimeMillis();
            try{
                for(CampaignStatisticImpl csi:updateList){
                    try{
                        logger.debug("Invoke update for ", csi);
                        // A failure in one statistic is logged and does not stop updates to the
                        // others.
                        csi.sendUpdate(false);
                    }catch(Throwable t){
                        logger.error("Exception when send statistic: " + csi, t);
                    }
                }
                // Waits for the rest of the period, but at least 100 ms: a 300 ms pass waits 700
                // ms, while a 1200 ms pass gives -200 and so waits 100 ms.
                long diff = Math.max(AUTO_UPDATE_PERIOD - System.currentTimeMillis() + start, MIN_UPDATE_PERIOD);
                wait(diff);
            }catch(InterruptedException ie){
                logger.warn("The notifier is interrupted");
                run = false;
                return;
            }catch(Throwable t){
                logger.error("Exception when send statistic ", t);
            }
        }
        logger.info("Leaving notification thread");
    }
}
