/*
 * Supplies the environment for the data controller. Host name and data-center id are resolved once
 * at class load and reused. The transporter server publishes the given notifier under the
 * DCNotifier interface name. Replication and home lookups delegate to static get() accessors, and
 * the executor sizes its core pool from the requested maximum.
 */
package com.syratec.inf.dc;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.transporter.TransporterServer;

public class DataControllerContextImpl implements DataControllerContext {

	private static final String THIS_HOST_NAME = PropUtil.getThisHostNameEx();
	private static final Long THIS_DATACENTER_ID = EJBUtils.getCurrentDataCenterId();
	
	@Override
	public String getThisHostName() {
		return THIS_HOST_NAME;
	}

	@Override 
	public TransporterServer createTransporterServer(InvokerLocator invokerLocator, DCNotifier dataControllerService) throws Exception {
        return TransporterServer.createTransporterServer(invokerLocator, dataControllerService, DCNotifier.class.getName());
	}

	@Override
	public ExecutorService createExecutor(int maxThreadsForAsyncQueue) {

        // Core size is a fifth of the maximum but at least 5: a maximum of 50 gives 10, and 12
        // gives 5.
        int core_num = Math.max(5, maxThreadsForAsyncQueue / 5); 		// 20% of max or 5 if 20% is smaller 

		// min keeps core within the maximum, so a maximum of 3 gives core 3, and a maximum below 1
		// makes the constructor throw IllegalArgumentException. The queue is unbounded, so tasks
		// are not refused for capacity.
		return new ThreadPoolExecutor(
				Math.min(core_num, maxThreadsForAsyncQueue), maxThreadsForAsyncQueue, // corePoolSize, maximumPoolSize,
				1, TimeUnit.MINUTES,									// keepAliveTime, unit

				new LinkedBlockingQueue<Runnable>(),					// workQueue - unlimited size

				F9ThreadFactoryFactory.newThreadFactory("DataControllerService.threadPool")			// threadFactory
				);
	}

	@Override
	public Long getCurrentDataCenterId() {
		return THIS_DATACENTER_ID;
	}
	
    @Override
    public ReplicationUtils getReplicationUtils() {
        return ReplicationUtils.get();
    }
    
    @Override
    public LocalHomes getLocalHomes() {
        return LocalHomes.get();
    }
}
