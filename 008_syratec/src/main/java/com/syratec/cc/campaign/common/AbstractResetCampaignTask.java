/*
 * Template for resetting a campaign in the background. execute marks the reset as started under
 * the manager's lock, then schedules doWork on the campaign controller's scheduled pool.
 * Afterwards onCompleted or onFailed runs, and the reset is marked stopped under the same lock.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.IllegalCampaignStateException;

import java.util.concurrent.locks.Lock;

abstract class AbstractResetCampaignTask<C extends CampaignMgr> {

    protected final C cmpMgr;

    AbstractResetCampaignTask(final C cmpMgr) {
        this.cmpMgr = cmpMgr;
    }

    void execute() throws IllegalCampaignStateException {
        Lock lock = cmpMgr.getLock();
        lock.lock();
        try {
            // Runs on the caller's thread, so an exception here reaches the caller before anything
            // is scheduled.
            cmpMgr.getCampaignService().startReset();
            cmpMgr.getCallCenterService().getCampaignController().getScheduledThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        doWork();
                        complete();
                    } catch (Throwable th) {
                        // Also reached when onCompleted throws, so onFailed runs after onCompleted
                        // in that case.
                        fail(th);
                    }
                }
            });
        } finally {
            lock.unlock();
        }
    }

    protected abstract void doWork() throws Exception;

    private void complete() {
        onCompleted();
        Lock lock = cmpMgr.getLock();
        lock.lock();
        try {
            cmpMgr.getCampaignService().stopReset();
        } finally {
            lock.unlock();
        }
    }

    private void fail(Throwable th) {
        try {
            cmpMgr.log.error("Cannot complete task" + this, th);

            onFailed();
        } finally {
            Lock lock = cmpMgr.getLock();
            lock.lock();
            try {
                cmpMgr.getCampaignService().stopReset();
            } finally {
                lock.unlock();
            }
        }
    }

    protected abstract void onCompleted();

    protected abstract void onFailed();
}
