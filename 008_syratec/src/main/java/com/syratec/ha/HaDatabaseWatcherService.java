/*
 * Ties the service lifecycle to the database watcher held by the HA manager service: activation
 * starts polling, deactivation stops it, and expected-host changes are passed through.
 */
package com.syratec.ha;

import com.syratec.inf.VCCServiceSingletonSupport;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;

import javax.inject.Inject;

@VccService(
    name            = "HaDatabaseWatcher"
  , dependsOn       = {"Binding", "EJB", "DCComJGroups", "HAManager"}
)
@MBean(
    objectName      = "five9.ha:service=HaDatabaseWatcher",
    description     = "HA Database Watcher service."
)
public class HaDatabaseWatcherService
    extends VCCServiceSingletonSupport
{
    public static final String SERVICE_NAME = "HaDatabaseWatcher";

    public static final String OBJECT_NAME = "five9.ha:service=HaDatabaseWatcher";

    // The watcher is always fetched from this service on each call, not kept in a field here.
    @Inject
    private HaManagerService haManagerService;


    @Override
    protected void activateService()
        throws Exception
    {
        haManagerService.getDatabaseWatcher().resumeMonitoring();
    }

    @Override
    protected void deactivateService()
    {
        haManagerService.getDatabaseWatcher().suspendMonitoring();
    }

    @Override
    protected void onExpectedHostChanged(String oldHostName, String newHostName)
    {
        haManagerService.getDatabaseWatcher().onExpectedHostChanged(oldHostName, newHostName);
    }

}
