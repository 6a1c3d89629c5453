/*
 * No-op implementation of both SwitchoverListener and ResourceListener, meant to be extended so a
 * subclass overrides only the callbacks it needs. It accepts connect and prepare by returning
 * true, adds no resources in onReadyToSwitchover and answers SYNC for moved-in resources. An
 * unmodified instance therefore never vetoes a switchover and never makes the combined migration
 * mode ASYNC. The optional name feeds toString, which the notification code logs for each listener
 * it calls.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;

/**
 * simple helper class
 * separate implementation to reduce coupling
 * */
public class SwitchoverListenerHelper implements SwitchoverListener, ResourceListener {

    /**
     * May be null, in which case toString falls back to the default Object form.
     */
    private final String name;

    public SwitchoverListenerHelper()
    {
        // Passes null as the name, so toString uses the Object default.
        this(null);
    }

    public SwitchoverListenerHelper(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        if (name != null)
            return name;
        return super.toString();
    }

    @Override
    public boolean onMaintenanceHostConnected(final SwitchoverContext ctx)
    {
        return true;
    }

    @Override
    public void onMaintenanceHostDisonnected(final SwitchoverContext ctx)
    {
        ;
    }

    @Override
    public void onReadyToSwitchover(final SwitchoverContext ctx, final ResourcesInfo rsp) 
    {
        ;
    }

    @Override
    public void onSwitchoverCompleted(final SwitchoverContext ctx) 
    {
        ;
    }

    @Override
    public void onSwitchoverStarted(final SwitchoverContext ctx) 
    {
        ;
    }

    @Override
    public boolean onPrepareSwitchover(final SwitchoverContext ctx, final int announcementSec, final int switchoverMaxDurationMin) 
    {
        return true;
    }

    @Override
    public void onSwitchoverCanceled(final SwitchoverContext ctx) 
    {
        ;
    }

    @Override
    public void onSwitchoverPreCompleted(SwitchoverContext ctx) {
        ;
    }

    @Override
    public void onSwitchoverCompleteRequested(final SwitchoverContext ctx) 
    {
        ;
    }

    @Override
    public void onResourceMigrated(final ResourceType type, final Object id) 
    {
        ;
    }

    @Override
    public void onResourceMovedOut(final ResourceType type, final Object id) 
    {
        ;
    }

    /**
     * SYNC here means this listener never turns the combined answer of onResourceMovedIn into
     * ASYNC.
     */
    @Override
    public ResourceMigrationMode onResourceMovedIn(final ResourceType type, final Object id) {
        return ResourceMigrationMode.SYNC;
    }

    @Override
    public void onSwitchoverAllNotified(final SwitchoverContext ctx) 
    {
        ;
    }
}
