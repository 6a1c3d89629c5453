package com.syratec.inf.fileTransfer.core.connection;

import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnectionRequestManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnectionsManager;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.RequestForConnection;
import com.syratec.util.ResourceCounter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

/**
 * The connection manager, which limit the number of simultaneous connections.
 * <p>This manager manages requests for connections from {@link FTLineManager}s
 * and allow or delay them according to the maximum limit.
 * <p>It keeps the queue of requests from {@link FTLineManager}s, which want to get
 * one more free connection, and when it's possible the manage give the permission
 * for the FTLineManager to perform a transfer. 
 */
public abstract class FTConnectionsManagerCommonImpl implements Runnable, FTConnectionRequestManager, FTConnectionsManager {
	/**
	 * Simple connections are handed out first; privileged connections are used only when no simple
	 * one is free and the top request has priority.
	 */
	private ResourceCounter simpleConnections;
	private ResourceCounter priviledgedConnections;
	/**
	 * Counts the connections currently granted to each line manager; changes are made inside
	 * synchronized blocks on this map.
	 */
	private Map<FTLineManager, Integer> linesByLineManager = Collections.synchronizedMap(new HashMap<FTLineManager, Integer>());
	private Map<RequestForConnection, Priority> requests = new HashMap<RequestForConnection, Priority>();
	/**
	 * Orders requests by the priority stored in the requests map, highest first, so the map entry
	 * must be set before the request is added to the queue. Unknown (null) priorities sort last.
	 */
	private Comparator<RequestForConnection> requestComparator = new Comparator<RequestForConnection>() {
		@Override
		public int compare(RequestForConnection o1, RequestForConnection o2) {
			Priority p1=requests.get(o1);
			Priority p2=requests.get(o2);
			if (p1==null) {
				return (p2==null ? 0 : 1);
			}
			// The sign is negated because PriorityQueue returns its smallest element first.
			return -p1.compareTo(p2);
		}
	};
	private PriorityQueue<RequestForConnection> requestsByPrioriry = new PriorityQueue<RequestForConnection>(100, requestComparator);
	private Lock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	private AtomicBoolean valueChanged = new AtomicBoolean(true);
	/**
	 * Requests with a priority at or above (1, Long.MIN_VALUE) may use privileged connections.
	 */
	private final Priority lowestPriviledgedPriority = new Priority(1, Long.MIN_VALUE);
	private FTAssistant assistant;
	private boolean shutdown = false;
	static private Logger log=Logger.getLogger(FTConnectionsManagerCommonImpl.class);

	/**
	 * Construct a connection manager with specified numbers of connections.
	 * @param assistant an object for executing Runnable-s, see {@link FTAssistant}
	 * @param simpleConnections number of simple connections in this manager
	 * @param priviledgedConnections number of priority connections in this manager
	 */
	public FTConnectionsManagerCommonImpl(FTAssistant assistant, int simpleConnections, int priviledgedConnections) {
		this.simpleConnections=new ResourceCounter("simple connections");
		this.simpleConnections.setMax(simpleConnections);
		this.priviledgedConnections=new ResourceCounter("priviledged connections");
		this.priviledgedConnections.setMax(priviledgedConnections);
		this.assistant=assistant;
	}

	/**
	 * Implementation of {@link FTConnectionRequestManager#addRequestForConnection(RequestForConnection)}
	 * interface method. Add the connection request to the queue of requests.
	 * 
	 * @param request connection request to handle.
	 */
	@Override
	public void addRequestForConnection(RequestForConnection request) {
		if (log.isTraceEnabled()) log.trace("addRequestForConnection(): "+request.toString()+", "+toString());
		Priority prio=request.getPriority();
		synchronized (requestsByPrioriry) {
			// Re-queuing an existing request means removing it, updating the map and adding it
			// again. Changing its priority in place would break the heap order.
			if (!requests.containsKey(request)) {
				requests.put(request, prio);
				requestsByPrioriry.add(request);
			} else {
				requestsByPrioriry.remove(request);
				requests.put(request, prio);
				requestsByPrioriry.add(request);
			}
		}
		signal();
	}

	/**
	 * Implementation of {@link FTConnectionsManager#releaseConnection(FTLineManager)}
	 * interface method.
	 * 
	 * @param lineManager {@link FTLineManager}, which has release the connection.
	 */
	@Override
	public void releaseConnection(FTLineManager lineManager) {
		if (log.isTraceEnabled()) log.trace("releaseConnection(): "+lineManager.toString());
		synchronized (linesByLineManager) {
			Integer curVal=linesByLineManager.get(lineManager);
			if(curVal==null) {
				log.warn("internal error: can't found LineManager");
				return;
			}
			if(curVal.intValue()<=0) {
				log.warn("internal error: LineManager already has less then 1 line");
				return;
			}
			linesByLineManager.put(lineManager, curVal.intValue()-1);
		}
		// Privileged slots are returned first, whichever kind this line manager actually received.
		if(priviledgedConnections.getReserved()>0) {
			priviledgedConnections.free(this, 1);
		} else {
			simpleConnections.free(this, 1);
		}
		signal();
	}

	/**
	 * Add information to our internal structures about new connection opened for specified
	 * {@link FTLineManager}. Generally, we check limits before allow new connection and
	 * if we allow new connection then there should be space for it in our internal structures.
	 * 
	 * @param lineManager {@link FTLineManager} which received a new connection.
	 */
	protected void putConnection(FTLineManager lineManager) {
		synchronized (linesByLineManager) {
			Integer curVal=linesByLineManager.get(lineManager);
			if(curVal==null) {
				linesByLineManager.put(lineManager, 1);
			} else {
				linesByLineManager.put(lineManager, curVal.intValue()+1);
			}
		}
		signal();
	}

	/**
	 * Fires internal structures that something was changed and we need to
	 * check the limits, queue of requests and so on...
	 */
	protected void signal() {
		lock.lock();
		try {
			// The flag is set under the lock, so a signal sent between the loop clearing the flag
			// and waiting on the condition is not lost.
			valueChanged.set(true);
			condition.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Check internal flag of changes.
	 * @return true if something was changed from the last check
	 */
	protected boolean hasChanged() {
		return valueChanged.get();
	}

	/**
	 * Implementation of {@link FTConnectionsManager#setSimpleMaximum(int)}
	 * interface method: set the new simple connections limit
	 * for this manager and wake up the main cycle.
	 * 
	 * @param newMaximum new limit of simple connections.
	 */
	@Override
	public void setSimpleMaximum(int newMaximum) {
		simpleConnections.setMax(newMaximum);
		signal();
	}

	/**
	 * Implementation of 
	 * {@link FTConnectionsManager#getSimpleMaximum()}
	 * interface method. Return the current simple connections limit for this manager.
	 * 
	 * @return current limitation of simple connections
	 */
	@Override
	public int getSimpleMaximum() {
		return simpleConnections.getMax();
	}

	/**
	 * Return the current number of simple connections, which were allocated by
	 * this manager.
	 * 
	 * @return number of allocated simple connections
	 */
	@Override
	public int getSimpleCount() {
		return simpleConnections.getReserved();
	}

	/**
	 * Implementation of {@link FTConnectionsManager#setPriviledgedMaximum(int)}
	 * interface method. Set the new priority connections limit for this manager
	 * and wake up the main cycle.
	 * 
	 * @param newMaximum new limit for priority connections
	 */
	@Override
	public void setPriviledgedMaximum(int newMaximum) {
		priviledgedConnections.setMax(newMaximum);
		signal();
	}

	/**
	 * Implementation of {@link FTConnectionsManager#getPriviledgedMaximum()}
	 * interface method. Return the current priority connections limit for this manager.
	 * @return current priority connections limit
	 */
	@Override
	public int getPriviledgedMaximum() {
		return priviledgedConnections.getMax();
	}

	/**
	 * Return the current number of priority connections, which were allocated by 
	 * this manager.
	 * @return number of allocated priority connections
	 */
	@Override
	public int getPriviledgedCount() {
		return priviledgedConnections.getReserved();
	}

	/**
	 * Return the request with the highest priority from the queue.
	 * @return top request
	 */
	protected RequestForConnection getTopRequest() {
		RequestForConnection connection;
		synchronized (requestsByPrioriry) {
			connection = requestsByPrioriry.peek();
		}
		return connection;
	}

	/**
	 * Check if specified request should be a "priority" request.
	 * 
	 * @param request request to check
	 * @return true if this request should be a priority request, false otherwise
	 */
	protected boolean isPriority(RequestForConnection request) {
		if (request==null) {
			return false;
		}
		Priority top = request.getPriority();
		if (top == null) {
			return false;
		}
		return top.compareTo(lowestPriviledgedPriority) >= 0;
	}

	/**
	 * Check if a connection can be allowed now: either a simple connection is
	 * available, or the top request is a priority one and a priority connection
	 * is available.
	 * 
	 * @return true if a connection can be allowed, otherwise false
	 */
	private boolean mayExecute() {
		if (simpleConnections.getAvailable()>0) {
			return true;
		}
		if (isPriority(getTopRequest())) {
			return priviledgedConnections.getAvailable()>0;
		}
		return false;
	}

	/**
	 * Check if there is no connections requests in the queue.
	 * @return true if there is no connections requests in the queue, otherwise false
	 */
	private boolean isQueueEmpty() {
		return requests.size()==0;
	}

	/**
	 * Main cycle: waits for a change signal, then allows connections via
	 * {@link #execute()} while there are requests and free connections,
	 * until the manager is stopped.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while (true) {
			log.trace("main cycle: wait for signal");
			lock.lock();
			try {
				// Waits only when nothing has changed; a wakeup from an interrupt simply starts
				// the next pass.
				if(!valueChanged.get()) {
					condition.await();
				}
			} catch (InterruptedException ignore) {
			} finally {
				lock.unlock();
			}
			log.trace("main cycle: going to start serie");
			if (shutdown) break;
			while (true) {
				lock.lock();
				try {
					// Cleared before each check, so any change made during execute() triggers
					// another pass.
					valueChanged.set(false);
				} finally {
					lock.unlock();
				}
				if (shutdown) break;
				if (log.isTraceEnabled()) log.trace("main cycle: going to execute, "+toString());
				try {
					// Allows requests one at a time until the queue is empty or no suitable
					// connection is free.
					if (!isQueueEmpty() && mayExecute()) {
						execute();
					} else {
						break;
					}
				} catch (Throwable th) {
					log.warn("main cycle: failed to execute", th);
				}
			}
			if (shutdown) {
				log.trace("main cycle: shutdown");
				break;
			}
		}
		log.trace("main cycle: stop: "+toString());
	}

	/**
	 * Return an object for executing Runnable.
	 * 
	 * @return an object for executing Runnable-s, see {@link FTAssistant}
	 */
	public FTAssistant getAssistant() {
		return assistant;
	}

	/**
	 * Set FTAssistant for this connection manager.
	 * 
	 * @param assistant an object for executing Runnable-s, see {@link FTAssistant}
	 */
	public void setAssistant(FTAssistant assistant) {
		this.assistant = assistant;
	}

	/**
	 * Invoke {@link RequestForConnection#allowConnection()} of the request with 
	 * the highest priority from the queue of connection requests and take the 
	 * appropriate connection from this manager. Runs once: invokes 
	 * {@link RequestForConnection#allowConnection()} and returns
	 */
	protected void execute() {
		//retrieve & allow connection lock by calling RequestForConnection.allowConnection()
		final RequestForConnection request=getTopRequest();
		if (request==null) {
			return;
		}
		//it enforced that when mayExecute() returns true then we have at least one free
		//connection of corresponded type, so just do this fact
		if (simpleConnections.getAvailable()>0) {
			simpleConnections.add(this, 1);
		} else {
			if (isPriority(request)) {
				priviledgedConnections.add(this, 1);
			} else {
				log.info("calling to execute() while have unpriviledged request and no available non-priviledged lines: ignoring, workaround");
				return;
			}
		}
		//now remove the allowed request from the queue
		synchronized (requestsByPrioriry) {
			requestsByPrioriry.remove(request);
			requests.remove(request);
		}
		try {
			// The slot is reserved and the request removed from the queue before allowConnection
			// runs, so the same request is never granted twice.
			putConnection(request.getLineManager());
		} catch (Throwable th) {
			log.warn("inner error while executing request="+request, th);
		}
		// allowConnection runs on the assistant so a slow request cannot block the main loop.
		execute(new Runnable() {
			@Override
			public void run() {
				log.debug("started runnable RequestForConnection.allowConnection");
				try {
					request.allowConnection();
				} catch(Throwable th) {
					String message="RequestForConnection.allowConnection throws exception while executing";
					log.debug(message, th);
				}
				log.debug("finished runnable RequestForConnection.allowConnection");
			}
		});
		log.info("the connection for "+request.toString()+" was allowed; "+toString());
	}

	/**
	 * Ask an object for executing <tt>Runnable</tt> to execute this task.
	 * @param task a <tt>Runnable</tt> to execute
	 */
	private void execute(Runnable task) {
		assistant.execute(task, FTAssistant.TaskSource.NetworkConnection);
	}
	
	/**
	 * Implementation of {@link FTConnectionsManager#start()}
	 * interface method, called to set a shutdown-indicator class-field
	 * into false and check an assistant used by this connection manager.
	 * <p>Ask an object for executing <tt>Runnable</tt> to execute this 
	 * connection manager task;<br />
	 * Throw an {@link IllegalStateException} if field 
	 * <tt>assistant</tt> not set.</p>
	 * 
	 * @throws IllegalStateException if the assistant isn't set
	 */
	public void start() throws IllegalStateException {
		shutdown = false;
		if (assistant == null) {
			throw new IllegalStateException("FTAssistant isn't set");
		}
		// The manager runs its own loop as a task on the assistant.
		assistant.execute(this, FTAssistant.TaskSource.NetworkConnection);
	}

	/**
	 * Implementation of {@link FTConnectionsManager#stop()}
	 * interface method.
	 * Set on the shutdown-indicator class-field value <tt>true</tt>
	 * to allow stop running cycle in {@link #run() run} method.
	 */
	public void stop() {
		// The signal wakes the loop so it sees the shutdown flag without waiting for another
		// change.
		shutdown=true;
		signal();
	}
	
	/**
	 * Implementation of {@link FTConnectionsManager#isShutdown()}
	 * interface method.
	 * Signal whether this manager was shutdown by {@link #stop() stop} method.
	 * 
	 * @return true if this object was shutdown by {@link #stop() stop} method
	 */
	public boolean isShutdown() {
		return shutdown;
	}

	/**
	 * Return the string representation of this connection manager.
	 */
	@Override
	public String toString() {
		return "queue size="+requests.size()+(simpleConnections+" "+priviledgedConnections);
	}
	
	/**
	 * Implementation of {@link FTConnectionRequestManager#getNumberOfRequests()}
	 * interface method. Return the number of connection request currently managed by
	 * the manager.
	 * @return the number of connection request currently managed by the manager
	 */
	@Override
	public int getNumberOfRequests() {
		return requests.size();
	}
}
