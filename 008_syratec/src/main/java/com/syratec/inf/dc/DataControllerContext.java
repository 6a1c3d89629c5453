package com.syratec.inf.dc;

import com.syratec.db.replication.ReplicationUtils;
import com.syratec.inf.ejb.LocalHomes;

import java.util.concurrent.ExecutorService;

import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.transporter.TransporterServer;

/**
 * Data controller incapsulates "environment" of server nodes. 
 * This interface allows to run datacontoller in test environment
 * (unit-tests), standalone node or real datacenter environment
 *
 */
public interface DataControllerContext {

	String getThisHostName();

    /**
     * The transporter exposes the notifier remotely under the DCNotifier interface name.
     */
    TransporterServer createTransporterServer( InvokerLocator invokerLocator, DCNotifier dataControllerService) throws Exception;

	/**
	 * The executor runs the async notification work.
	 */
	ExecutorService createExecutor(int maxThreadsForAsyncQueue);

    /**
     * Returns the id of the data center this node runs in.
     */
    Long getCurrentDataCenterId();
    
    ReplicationUtils getReplicationUtils();
    
    LocalHomes getLocalHomes();
}
