/*
 * Cancels handed-over items in the background. collectExecutor queues items; after init, one
 * worker thread runs the loop, which takes each batch of queued items and cancels each through a
 * connection opened per ConnectionParams, then closes those connections. shutdown sets the flag
 * and interrupts the worker, and the loop's finally closes any connections still open.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.concurrent.F9ThreadFactory;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.jboss.logging.Logger;

public class DbExecutorsWiperImpl implements Runnable, DbExecutorsWiper {


    private static final String SUFFIX = "DbExecWiper";


    private final LinkedBlockingQueue<DbExecutorsWiperItem> queue;
	private final F9ThreadFactory threadFactory;
	private final Logger log;
	private final DbConnectionFactory dbConnectionFactory;
	/**
	 * Declared volatile because shutdown's caller writes it, while the worker and
	 * collectExecutor's callers read it.
	 */
	private volatile boolean isShutdowned = false;
	/**
	 * Holds the connections for the current batch, keyed by ConnectionParams, so reuse depends on
	 * that type's equality; only the worker thread touches it.
	 */
	private final HashMap<DbConnectionProvider.ConnectionParams, Connection> pooledConnections;
	private final ExecutorService singleThread;	
	
	
	

    public DbExecutorsWiperImpl(F9ThreadFactory threadFactory, Logger logger, DbConnectionFactory dbConnectionFactory) {
        this.log = Logger.getLogger(logger.getName(), SUFFIX);
        this.threadFactory = threadFactory.newThreadFactory(SUFFIX);
        this.queue = new LinkedBlockingQueue<DbExecutorsWiperItem>();
        this.pooledConnections = new HashMap<DbConnectionProvider.ConnectionParams, Connection>();
        this.singleThread = Executors.newSingleThreadExecutor(this.threadFactory);
        this.dbConnectionFactory = dbConnectionFactory;
    }


	@Override
	public void collectExecutor(DbExecutorsWiperItem dbExecutor) {
	    if (!isShutdowned) {
	        // The queue has no capacity set, so offer fails only once Integer.MAX_VALUE items are
	        // waiting; the item is then logged and dropped.
	        if (!queue.offer(dbExecutor)) {
	            StringBuilder msg = new StringBuilder("Queue is overloaded, ");
	            msg.append("size ").append(queue.size()).append(", skip putting executor ").append("[").append(dbExecutor.hashCode()).append("]");
	            log.error(msg.toString());
	        }
	    } else {
	        log.debug("Shutdowned, so skip executor");
	    }
	}
	
	@Override
	public void run() {
	    try {
	        log.info("Main loop started");
	        while (!isShutdowned || queue.size() != 0) {
	            // take blocks for the first item of a batch; poll then drains what is already
	            // queued without blocking, so one set of connections serves the whole batch.
	            DbExecutorsWiperItem dbExecutor = queue.take();
	            do {
	                try {
	                    DbConnectionProvider.ConnectionParams params = dbExecutor.getConnectionParams();
	                    Connection c = getPooledConnection(params);
	                    if (c != null) {
	                        dbExecutor.cancel(c);
	                    } else {
	                        log.warn("Connection is not obtained for item " + dbExecutor.hashCode());
	                    }
	                } catch (Throwable t) {
	                    StringBuilder msg = new StringBuilder("Cancelation failed ");
	                    msg.append("[").append(dbExecutor.hashCode()).append("]");
	                    log.error(msg.toString(), t);
	                }
	                dbExecutor = queue.poll();
	            } while (dbExecutor != null);
	            // Connections are closed after every batch, so none stay open while the worker
	            // waits on take.
	            releasePooledConnections();
	        }
	    } catch (InterruptedException e) {
	        // shutdownNow interrupts take; that interruption is expected and is not logged as an
	        // error.
	        if (!isShutdowned) {
	            log.error("Unexpected interruption", e);
	        }
	    } finally {
	        releasePooledConnections();
			log.info("Main loop finished");
		}
	}


	public void init() {
		log.info("Init");
		singleThread.execute(this);
		log.info("Inited");
	}


	public void shutdown() {
		log.info("Shutdown");
		isShutdowned = true;
		singleThread.shutdownNow();
		log.info("Shutdowned");
	}
	
	/**
	 * A failed creation is logged and not cached, so a later item with the same params tries
	 * again; in that case null is returned.
	 */
	private Connection getPooledConnection(DbConnectionProvider.ConnectionParams params) {
		if(!pooledConnections.containsKey(params)) {
			Connection c = null;
			try {
				c = dbConnectionFactory.createConnection(params);
			} catch (Throwable t) {
				log.warn("Getting connection fails for " + params);
				log.debug("Getting connection fails", t);
			}			
			if (c != null) {
				pooledConnections.put(params, c);
			}
		}
		return pooledConnections.get(params);
	}
	
	private void releasePooledConnections() {
	    try {
	        Collection<Connection> pool = pooledConnections.values();
	        for (Connection c : pool) {
	            try {
	                c.close();
	            } catch (Throwable t) {
	                log.error("Connection can not be closed: " + c, t);
	            }
	        }
	        log.debug("Pool was closed, size=" + pool.size());
	    } finally {
	        // The map is cleared in finally, so a failing close never leaves stale connections for
	        // the next batch.
	        pooledConnections.clear();
	    }
	}


}
