/*
 * Implements the switchover context by passing each call to a static helper. EJBUtils supplies
 * this domain host, LocalHomes the maintenance group home, SwitchoverManagerProvider both
 * switchover managers, and ServiceUtil the domain host service. The class holds no state of its
 * own, so every call goes to its helper again.
 */
package com.syratec.inf.maintenance.jmx;

import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.RemoteCallsManager;
import com.syratec.inf.maintenance.SwitchoverManagerImpl;
import com.syratec.inf.maintenance.SwitchoverManagerProvider;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public class MaintenanceSwitchoverServiceContextImpl implements MaintenanceSwitchoverServiceContext {

    @Override
    public DomainHostLocal getThisDomainHost(boolean forWriting) throws NamingException, FinderException {
        return EJBUtils.getThisDomainHost(forWriting);
    }

    @Override
    public MaintenanceGroupLocalHome getMaintenanceGroupHome(boolean forWriting) {
        return LocalHomes.getMaintenanceGroupHome(forWriting);
    }

    @Override
    public RemoteCallsManager createRemoteCallsManager() {
        // Builds a new RemoteCallsManager on each call instead of sharing one.
        return new RemoteCallsManager();
    }

    @Override
    public SwitchoverManagerImpl getPrimaryInstance(String maintenanceServiceName, int maintenanceServicePort, RemoteCallsManager remoteCaller) {
        // Passes null as the provider's first argument; the other arguments go through unchanged.
        return SwitchoverManagerProvider.getPrimaryInstance(null, maintenanceServiceName, maintenanceServicePort, remoteCaller);
    }

    @Override
    public SwitchoverManagerImpl getMaintenanceInstance(String serviceName, int servicePort, String maintenanceServiceName, int maintenanceServicePort, RemoteCallsManager remoteCaller) {
        // As in getPrimaryInstance, null leads, and the service name and port come before the
        // maintenance name and port.
        return SwitchoverManagerProvider.getMaintenanceInstance(null, serviceName, servicePort, maintenanceServiceName, maintenanceServicePort, remoteCaller);
    }

    @Override
    public DomainHostService getDomainHostService() {
        return ServiceUtil.getDomainHostService();
    }
}
