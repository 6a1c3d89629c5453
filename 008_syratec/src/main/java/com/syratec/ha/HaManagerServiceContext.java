/*
 * Supplies the HA manager with its environment and factories: thread factory, JMX and deployment
 * timeouts, current time, proxies for remote HA manager MBeans, and builders for the context,
 * database watcher, notification receiver and domain deploy manager.
 */
package com.syratec.ha;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.DCComViewProvider;
import com.syratec.ha.domain.HADomainDeployManager;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.inf.domain.DomainHostService;

public interface HaManagerServiceContext {

    F9ThreadFactory getThreadFactory();

    int getJmxTimeout(int timeoutId);

    long getDomainDeploymentTimeout(long domainProvisioningTimeoutSec);

    /**
     * @param host remote host
     * @param timeout JMX message timeout in ms
     */
    HaManagerServiceMBean getRemoteHaManagerServiceMbean(String host, int timeout);

    DomainHostService getDomainHostService();

    long getCurrentTimestamp();

    long getOperationTimeout(HAOperationReadValue operation);

    /**
     * Creates new HaContext object.
     *
     * @param haManagerService
     * @param threadFactory
     * @param deployer
     * @param dcComProvider
     */
    HaContext createHaContex(HaManagerService haManagerService, F9ThreadFactory threadFactory, HaDeployer deployer,
        DCComProvider dcComProvider) throws Exception;

    /**
     * The watcher gets the same context and DCCom provider it later uses to send local data center
     * notifications.
     */
    HaDatabaseWatcher createHaDatabaseWatcher(HaContext context, HaOperationListener opListener,
        DCComProvider dcComProvider);

    /**
     * The receiver gets the watcher, so it can hand operations reported by other hosts to
     * operationNotificationReceived.
     */
    DcNtfReceiver createDcNtfReceiver(HaContext context, HaDatabaseWatcher databaseWatcher, HaOperationListener opListener,
        MgrRequestListener requestListener, DCComViewProvider viewProvider);

    HADomainDeployManager createDomainDeployManager(HaManagerService haManagerService, F9ThreadFactory threadFactory);

    String showExecutor();
}
