/*
 * Sends a serializable message to every host that has the WEB_SAT role, asynchronously on an
 * executor. Each notifySatHosts call queues one task. That task first refreshes the cached list of
 * host names, at most once per configured period, from the host finder inside a joinable
 * transaction. It then sends the message to each cached name through DCComProvider. The queue
 * passed to the constructor is used only to report its size in the debug log. The create overload
 * that builds its own pool uses a single thread, so tasks run one at a time in submission order.
 */
package com.syratec.ha;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.time.SystemTime;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.LoggingRunnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SatNotifier {
	
	private static final int SAT_HOST_LIST_UPDATE_PERIOD_SEC = 60;
	private static final Logger LOG = LoggerFactory.getLogger( SatNotifier.class );

	private final int satHostListUpdatePeriodSec;
	private final ExecutorService satNotifierExecutor;
	private final BlockingQueue<Runnable> executorQueue;
	private final DCComProvider dcComProvider;
	/**
	 * Starting at zero means that, with the default 60 s period, the first task reloads the list
	 * whenever SystemTime.asMillis() is at least 60000.
	 */
	private volatile long satHostUpdateTimestamp = 0;
	/**
	 * Replaced as a whole rather than modified, and volatile, so a running task iterates either
	 * the old complete list or the new one.
	 */
	private volatile Collection<String> satHosts = new ArrayList<String>();

	public static SatNotifier create( DCComProvider dcComProvider, ExecutorService satNotifierExecutor, int satHostListUpdatePeriodSec ) {
		return new SatNotifier( dcComProvider, satNotifierExecutor, satHostListUpdatePeriodSec, new LinkedBlockingQueue<Runnable>() );
	}
	
	public static SatNotifier create( DCComProvider dcComProvider, F9ThreadFactory threadFactory ) {
		LinkedBlockingQueue<Runnable> q = new LinkedBlockingQueue<Runnable>();
		return new SatNotifier( dcComProvider, new ThreadPoolExecutor( 1, 1, 300, TimeUnit.SECONDS, 
				q, threadFactory.newThreadFactory( "SatNotifier" ) ), 
				LocalHomes.getVccConfigHome( false ).getIntValue( "com.syratec.inf.domain.SatNotifier.satHostListUpdatePeriodSec", SAT_HOST_LIST_UPDATE_PERIOD_SEC ),
				q );
	}

	SatNotifier( DCComProvider dcComProvider, ExecutorService satNotifierExecutor, int satHostListUpdatePeriodSec, BlockingQueue<Runnable> executorQueue ) {
		this.dcComProvider = dcComProvider;
		this.satNotifierExecutor = satNotifierExecutor;
		this.satHostListUpdatePeriodSec = satHostListUpdatePeriodSec;
		this.executorQueue = executorQueue;
	}
	
	public void shutdown() {
		LOG.info( "SAT notifier is shuting down." );
		satNotifierExecutor.shutdown();
	}
	
	public void notifySatHosts( final Serializable msg ) {
		LOG.debug( "Notifying SAT {}, queue size = {}", msg, executorQueue.size() );
		satNotifierExecutor.execute( new LoggingRunnable( LOG ) {
				@Override
				public void runLogged() throws Exception {
					updateSatHosts();
					for( String satHostName : satHosts ) {
						setErrorLogMessage( "Problem notifying SAT " + msg );
						dcComProvider.sendMessage( DCComProvider.DATACENTER_ALL, satHostName, msg );
					}
				}
		} );
	}
	
	private void updateSatHosts() {
		// Example: with a 60 s period and a last refresh at 10000 ms, the list is reloaded once
		// asMillis() reaches 70000. The timestamp is set before the lookup, so a failed lookup
		// still waits a full period before trying again.
		if( SystemTime.asMillis() - satHostUpdateTimestamp >= satHostListUpdatePeriodSec * 1000 ) {
			satHostUpdateTimestamp = SystemTime.asMillis();
			try( Transaction t = TransactionUtils.beginJoinableTransaction() ) {
				Collection<String> names = new ArrayList<String>();
				try {
					Collection<HostLocal> hosts = CollectionDecorator.genericsCast( 
							LocalHomes.getHostHome( false ).findByRoleId( 
								HostRole.WEB_SAT.getDbPK() ) );
					for( HostLocal host : hosts ) {
						names.add( host.getName() );
					}
				} catch( FinderException e ) {
					// After a failed lookup, names stays empty and is still published below, so no
					// SAT host is notified until the next successful refresh.
					LOG.error( "Problem looking for SAT host list", e );
				}
				// If commit throws, satHosts keeps the old list, but the timestamp has already
				// advanced.
				t.commit();
				satHosts = names;
			}
		}
	}
}
