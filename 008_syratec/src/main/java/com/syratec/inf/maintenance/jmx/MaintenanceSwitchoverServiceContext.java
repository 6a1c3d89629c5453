/*
 * Declares the lookups and factories a maintenance switchover service needs: this host's domain
 * host and the maintenance group home, each with a forWriting flag, a remote call manager, primary
 * and maintenance switchover managers, and the domain host service. Any implementation can supply
 * these sources.
 */
package com.syratec.inf.maintenance.jmx;

import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.maintenance.RemoteCallsManager;
import com.syratec.inf.maintenance.SwitchoverManagerImpl;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public interface MaintenanceSwitchoverServiceContext {

    DomainHostLocal getThisDomainHost(boolean forWriting) throws NamingException, FinderException;

    MaintenanceGroupLocalHome getMaintenanceGroupHome(boolean forWriting);

    RemoteCallsManager createRemoteCallsManager();

    /**
     * A RemoteCallsManager from createRemoteCallsManager can be passed here and to
     * getMaintenanceInstance.
     */
    SwitchoverManagerImpl getPrimaryInstance(String maintenanceServiceName, int maintenanceServicePort, RemoteCallsManager remoteCaller);

    SwitchoverManagerImpl getMaintenanceInstance(String serviceName, int servicePort, String maintenanceServiceName, int maintenanceServicePort, RemoteCallsManager remoteCaller);

    DomainHostService getDomainHostService();
}
