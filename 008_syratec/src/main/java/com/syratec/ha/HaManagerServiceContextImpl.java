/*
 * Supplies the HA manager service with its collaborators: config-backed timeouts, JMX proxies to
 * peer hosts, a clock, thread factories and a shared worker pool. createHaContex is the central
 * step. It sizes and installs the pool, reads this host's data center, host and provider records,
 * builds an HaContext, and then wires the subsystems into it in dependency order before starting
 * state storage and the MgrSiManager. The pool field is shared by createHaContex, the executor
 * getter and setter, and showExecutor, so the getter and the diagnostic only see a pool after one
 * of the two writers has run. The remaining create methods are plain factories.
 */
package com.syratec.ha;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.DCComViewProvider;
import com.syratec.ha.domain.HADomainDeployManager;
import com.syratec.ha.impl.MgrStateProviderImpl;
import com.syratec.ha.impl.MysqlMgrStateStorageImpl;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.migration.HaLmManager;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.CollectionDecorator;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HaManagerServiceContextImpl implements HaManagerServiceContext
{
    /**
     * Used only to report a failed MgrSiManager start, and it logs under the HaOperationNotifier
     * class name.
     */
    private final static Logger LOG = LoggerFactory.getLogger(HaOperationNotifier.class.getName());
    public int getJmxTimeout(int timeout)
    {
        return LocalHomes.getVccConfigHome(false).getIntValue("com.syratec.ha.HaManagerService.jmsConnectionTimeOut", timeout);
    }

    public HaManagerServiceMBean getRemoteHaManagerServiceMbean(final String qlauifedHostName, final int timeout)
    {
        // Returns a proxy for the HaManager MBean on the given host under a fixed object name,
        // with the timeout handed on to MBeanUtils.
        return MBeanUtils.getInterface(qlauifedHostName, "five9.ha:service=HaManager", HaManagerServiceMBean.class, timeout);
    }

    public DomainHostService getDomainHostService()
    {
        return ServiceUtil.getDomainHostService();
    }

    @Override
    public long getCurrentTimestamp()
    {
        return System.currentTimeMillis();
    }

    public long getDomainDeploymentTimeout(long timeout)
    {
        return LocalHomes.getVccConfigHome(false).getLongValue("com.syratec.ha.HaManagerService.domainDeploymentTimeOut", timeout);
    }

    @Override
    public F9ThreadFactory getThreadFactory()
    {
        // Creates a new factory on every call, since nothing is cached here.
        return F9ThreadFactoryFactory.newThreadFactory("HaManager");
    }

    public ExecutorService getExecutorService()
    {
        // Null until createHaContex or setExecutorService has run.
        return executor;
    }

    public void setExecutorService(ThreadPoolExecutor executor)
    {
        this.executor = executor;
    }

    @Override
    public HaContext createHaContex(HaManagerService haMgr, F9ThreadFactory threadFactory, HaDeployer haDeployer,
                                    DCComProvider dccomProvider) throws Exception
    {

        int haCompNum = haDeployer.getHaComponentsNumber();
        DataCenterLocal dcLocal = EJBUtils.getThisDataCenter(false);
        long thisDcId = dcLocal.getId();
        HostLocal hostLocal = EJBUtils.getThisHost(false);

        ProviderLocal providerLocal = hostLocal.getProvider();

        // The core size is twice the larger of the HA component count and the CPU count, so 3
        // components on 8 CPUs gives 16 core threads. With a 1024-slot queue, ThreadPoolExecutor
        // adds threads beyond the core only once the queue is full, and those extra threads end
        // after 300 idle seconds. Each call replaces any pool stored earlier.
        executor = new ThreadPoolExecutor(2 * Math.max(haCompNum, Runtime.getRuntime().availableProcessors()),
                Integer.MAX_VALUE, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory);
        // The context is built first because every subsystem below takes it in its constructor.
        HaContext context =
                new HaContext(
                                threadFactory,
                                getExecutorService(),
                                hostLocal,
                                hostLocal.getId(),
                                hostLocal.getName(),
                                CollectionDecorator.genericsCast(hostLocal.getRoleEnums()),
                                dcLocal.getName(),
                                thisDcId,
                                LocalHomes.getHAOperationHome(false),
                                new HaGlobalConfig(),
                                LocalHomes.getDomainHome(false),
                                LocalHomes.getDomainHostHome(false),
                                LocalHomes.getHostHome(false),
                                LocalHomes.getHAStatusHome().create(),
                                providerLocal,
                                providerLocal.getId().longValue()
                            );
        // A daemon timer, so it does not keep the JVM running at shutdown.
        context.setTimer(new Timer("HaManager Timer", true));
        // The flag defaults to false, which selects DbReplicationWaiterNew. Both waiters get the
        // same data center id, DB info source, waitress factory and threads.
        boolean useOldDbReplicationWaiter = LocalHomes.getVccConfigHome(false).getBooleanValue("com.syratec.ha.useOldDbReplicationWaiter", false);
        context.setDbReplicationWaiter(useOldDbReplicationWaiter
                ? new DbReplicationWaiter(thisDcId, new DbInfoFromDatabase(), new ReplicationWaitressFactory(), threadFactory)
                : new DbReplicationWaiterNew(thisDcId, new DbInfoFromDatabase(), new ReplicationWaitressFactory(), threadFactory)
        );

        context.setSwitchoverStateNotifier(haMgr);
        context.setDeployer(haDeployer);
        context.setRequestDispatcher(new RequestDispatcher(context));
        context.setCsiManager(new CsiManagerImpl(context));
        context.setComponentRegistry(new HaComponentRegistryImpl(context));
        context.setServiceInstanceManager(new ServiceInstanceManager(context, dccomProvider));
        context.setMaintenanceProcessor(new MaintenanceProcessor(haMgr));
        context.setMgrStateStorage(new MysqlMgrStateStorageImpl());
        // The storage must already be set, because the provider is built from
        // context.getMgrStateStorage().
        context.setMgrStateProvider(new MgrStateProviderImpl(context.getMgrStateStorage()));
        // MGRController gets its own single-thread scheduler built on the shared thread factory.
        context.setMgrController(new MGRController(dccomProvider, Executors.newScheduledThreadPool(1, threadFactory)));
        // The last argument supplies the current time in milliseconds.
        context.setMgrSiManager(new MgrSiManager(
                context,
                new MgrSiProcessorFactory(),
                LocalHomes.get(),
                System::currentTimeMillis));
        context.setDomainHaOpCreator(haMgr);
        // State storage is started before MgrSiManager, which runs next.
        context.getMgrStateStorage().start();
        // A failed MgrSiManager start is only logged, so the later subsystems are still set and
        // the context is still returned.
        try
        {
            context.getMgrSiManager().start();
        }
        catch (Exception e)
        {
            LOG.error("Error starting MgrSiManager", e);
        }
        context.setHaOperationNotifier(new HaOperationNotifier(context));
        context.setFreedomHandler(new FreedomHandler(threadFactory));
        context.setSatNotifier(SatNotifier.create(dccomProvider, threadFactory));
        context.setHaLmManager(new HaLmManager(new HaLmUtils(haMgr, context), context));
        return context;
    }

    @Override
    public HaDatabaseWatcher createHaDatabaseWatcher(HaContext ctx, HaOperationListener opListener, DCComProvider dcComProvider)
    {
        return new HaDatabaseWatcher(ctx, opListener, dcComProvider);
    }

    @Override
    public DcNtfReceiver createDcNtfReceiver(HaContext context, HaDatabaseWatcher databaseWatcher,
                                             HaOperationListener opListener, MgrRequestListener mgrRequestListener, DCComViewProvider dccomViewProvider)
    {
        return new DcNtfReceiver(context, databaseWatcher, opListener, mgrRequestListener,dccomViewProvider);
    }

    @Override
    public HADomainDeployManager createDomainDeployManager(HaManagerService haManagerService, F9ThreadFactory threadFactory)
    {
        return new HADomainDeployManager(haManagerService, threadFactory);
    }

    public String showExecutor()
    {
        // This dereferences executor, so call it only after a pool is installed. The queue's
        // toString lists every waiting task.
        return executor.toString() + "\n" +
                "tasks in queue: " + executor.getQueue().toString() + "\n" +
                "threads in the pool: " + executor.getPoolSize();
    }

    public long getOperationTimeout(HAOperationReadValue oper)
    {
        Long timeout = HaUtils.getTimeoutOperand(oper);
        // A missing timeout operand maps to 0.
        return timeout == null?0L:timeout;
    }
    private volatile ThreadPoolExecutor executor;
}
