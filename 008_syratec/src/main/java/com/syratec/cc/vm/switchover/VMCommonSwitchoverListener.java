/*
 * Tracks whether this node runs as primary or in maintenance mode and reacts to switchover
 * callbacks. In maintenance mode a fixed-rate task calls the voicemail manager's theDBCanBeChanged
 * every period. When switchover completes in that mode, the listener becomes primary and arms a
 * deadline; after it passes, the task cancels itself and runs a voicemail table sanity check. In
 * primary mode, switchover start cancels any periodic task and notifies the manager, and
 * completion removes this listener from the switchover manager.
 */
package com.syratec.cc.vm.switchover;

import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.datamodel.VoicemailTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Switchover listener for the voicemail manager: in maintenance mode it periodically refreshes the DB,
 * and after switchover completes it runs a delayed voicemail table sanity check.
 */
public class VMCommonSwitchoverListener implements SwitchoverListener {

    private final static Logger log = Logger.getLogger(VMCommonSwitchoverListener.class);

    private final SwitchoverManager switchoverManager;
    private final CCVoicemailManager voicemailManager;
    private final VoicemailTable voicemailTable;

    private final long dbRefreshPeriod;
    private final long dbSanityCheckDelay;
    private final ScheduledExecutorService scheduler;
    /**
     * Handle to the periodic maintenance task; null until makeMaintenance schedules one, and
     * reassigned on each call to it.
     */
    private ScheduledFuture scheduledFuture;
    /**
     * Wall-clock deadline in milliseconds for the sanity check; Long.MAX_VALUE means not armed,
     * since currentTimeMillis never exceeds it. Volatile because the switchover callback writes it
     * and the scheduler thread reads it.
     */
    private volatile long dbSanityCheckMoment;
    /**
     * Starts true, so a listener that never enters maintenance behaves as primary.
     */
    private boolean primary;

    public VMCommonSwitchoverListener(SwitchoverManager switchoverManager, CCVoicemailManager voicemailManager, VoicemailTable voicemailTable, ScheduledExecutorService scheduler, long dbRefreshPeriod, long dbSanityCheckDelay){
        this.switchoverManager = switchoverManager;
        this.voicemailManager = voicemailManager;
        this.voicemailTable = voicemailTable;
        this.scheduler = scheduler;
        this.dbRefreshPeriod = dbRefreshPeriod;
        this.dbSanityCheckDelay = dbSanityCheckDelay;
        this.scheduledFuture = null;
        this.dbSanityCheckMoment = Long.MAX_VALUE;
        this.primary = true;
    }

    public boolean makePrimary(){
        // Returns true only when the mode actually changes; the periodic task is not touched here.
        final boolean applied = true != primary; 
        primary = true;
        return applied;
    }
    
    public boolean makeMaintenance(){
        final boolean applied = false != primary;
        // Disarms any pending deadline before scheduling, so the new task only refreshes until the
        // next completed switchover arms it again.
        dbSanityCheckMoment = Long.MAX_VALUE;
        primary = false;
        // The task is scheduled whether or not the mode changed; its first run comes one full
        // period after this call.
        scheduledFuture = scheduler.scheduleAtFixedRate(new Runnable(){
                public void run(){
                    if(System.currentTimeMillis() > dbSanityCheckMoment){
                        // cancel(false) stops future runs without interrupting this one, so the
                        // sanity check and the refresh below still run once on this final tick.
                        scheduledFuture.cancel(false);
                        try{
                            voicemailTable.sanityCheck(true);
                        }catch(DatabaseException e){
                            log.error("Voicemail table sanity check failed", e);
                        }
                    }
                    voicemailManager.theDBCanBeChanged();
                }
            }, dbRefreshPeriod, dbRefreshPeriod, TimeUnit.MILLISECONDS);
        return applied;
    }

    @Override
    public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin) {
        return true;
    }

    @Override
    public void onSwitchoverCanceled(SwitchoverContext ctx) {}

    @Override
    public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp) {}

    @Override
    public void onSwitchoverStarted(SwitchoverContext ctx) {
        log.info("onSwitchoverStarted(mode=" + (primary ? "primary" : "maintenance") + ")");
        if(primary){
            if(null != scheduledFuture)
                scheduledFuture.cancel(false);
            voicemailManager.onSwitchoverStartedPrimary();
        }
    }

    @Override
    public void onSwitchoverAllNotified(SwitchoverContext ctx) {}

    @Override
    public void onSwitchoverCompleteRequested(SwitchoverContext ctx) {}

    @Override
    public void onSwitchoverPreCompleted(SwitchoverContext ctx) {}

    @Override
    public void onSwitchoverCompleted(SwitchoverContext ctx) {
        log.info("onSwitchoverCompleted(mode=" + (primary ? "primary" : "maintenance") + ")");
        if(primary){
            switchoverManager.removeSwitchoverListener(this);
        }else{
            makePrimary();
            // Arms the deadline: a delay of 5000 set at time 1000 gives 6000, and the first task
            // tick after 6000 runs the check and stops the task.
            dbSanityCheckMoment = System.currentTimeMillis() + dbSanityCheckDelay;
        }
    }

    @Override
    public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
        return true;
    }

    @Override
    public void onMaintenanceHostDisonnected(SwitchoverContext ctx) {}
}
