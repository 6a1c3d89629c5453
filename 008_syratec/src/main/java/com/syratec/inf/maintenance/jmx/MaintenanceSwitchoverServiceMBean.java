/*
 * Declares the management operations for maintenance switchover: reading local and peer
 * maintenance status, scheduling a switchover, forcing it complete and cancelling it.
 */
package com.syratec.inf.maintenance.jmx;

import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.maintenance.MaintenanceStatus;

public interface MaintenanceSwitchoverServiceMBean {

    MaintenanceStatus getPeerMaintenanceStatus() throws Exception;

    String scheduleSwitchover(int minutes, int hours, String type, Long workgroupPodId) throws RuntimeInfException;

    String forceSwitchoverComplete();

    void cancelSwitchover();

    MaintenanceStatus getMaintenanceStatus();

}
