package com.syratec.ha;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.db.DataSources;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationSynchronizer;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.MultiIndexMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * <p>
 * The class is used to wait until database replication reaches the specified
 * position of database change.
 * </p>
 * <p>
 * Multiple requests for the same replication file are collected and served
 * by a single worker, which is cancelled and restarted when a request with a
 * lower position or an earlier due time arrives.
 * </p>
 * <p>
 * There is a shared executor service from which the waiter
 * acquires waiting threads, one per replication file.
 * Free threads are returned to the pool and will be reused as needed.
 * </p>
 */
class DbReplicationWaiter implements DbReplicationWaiterInterface {
	
	private static final String RCSID = "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/ha/DbReplicationWaiter.java#1 $";

	private static final Logger log = Logger.getLogger(DbReplicationWaiter.class);

	private final ExecutorService executorService;
	private final Timer timer;
	private final Map<String, Long> replicationStatus = new HashMap<String, Long>();
	private final DbInfoProvider dbInfoProvider;
	private final Long thisDatacenterId;
	private final MultiIndexMap<DbReplicationPosRequest> requests = new MultiIndexMap<DbReplicationPosRequest>(1, new Class[] { DbReplicationPosRequest.FileKey.class, DbReplicationPosRequest.PosKey.class, DbReplicationPosRequest.DueTimestampKey.class, DbReplicationPosRequest.RequestKey.class });
	private final Map<String, Future<Void>> workers = new HashMap<String, Future<Void>>();
	/** The position each tracked worker waits for, so a replaced worker's result is told apart. */
	private final Map<String, ReplicationPos> workerPos = new HashMap<String, ReplicationPos>();

	private final ReplicationSynchronizerFactory syncFactory;

	/**
	 * Ctor.
	 * @param threadFactory
	 */
	public DbReplicationWaiter(
			Long thisDatacenterId,
			DbInfoProvider dbInfoProvider,
			ReplicationSynchronizerFactory syncFactory,
		    F9ThreadFactory threadFactory) 
	{		
		// create executor service
		this(
			thisDatacenterId,
			dbInfoProvider,
			syncFactory,
			new ThreadPoolExecutor(
				1,
				Integer.MAX_VALUE,//allow "unlimited" amount of threads
				5*60L, TimeUnit.SECONDS, // thread keep idle time
				new SynchronousQueue<Runnable>(false), // direct queue (without internal queue) 
				threadFactory
			));
	}

	/**
	 * Ctor.
	 * @param executorService
	 */
	public DbReplicationWaiter(
			Long thisDatacenterId,
			DbInfoProvider dbInfoProvider,
			ReplicationSynchronizerFactory syncFactory,
			ExecutorService executorService) 
	{		
		this(
				thisDatacenterId, dbInfoProvider,	syncFactory,	executorService,
				new Timer("DbReplicationWaiter Timer", true));
	}

	public DbReplicationWaiter(
			Long thisDatacenterId,
			DbInfoProvider dbInfoProvider,
			ReplicationSynchronizerFactory syncFactory,
			ExecutorService executorService,
			Timer timer)
	{		
		this.executorService = executorService;
		this.dbInfoProvider = dbInfoProvider;
		this.thisDatacenterId = thisDatacenterId;
		this.syncFactory = syncFactory;
		this.timer = timer;
	}

	/**
	 * @param pos
	 * @param success
	 */
	void updatePos(ReplicationPos pos, boolean success)
	{
		// verify precise position and notify callbacks; they run after the lock is released,
		// since they send events to state machines whose threads may be waiting in
		// waitForPosition
		for (DbReplicationRequest request : removeFinishedRequests(pos, success))
		{
			// On a failed worker, a request whose due time has passed gets a timeout callback; one
			// still in time is handed to the timer for the time that remains.
			if (success && request.isMetPos())
				// call back with precise position
				request.getCallback().dbReplicationPositionMet(request.getPos());
			else if (request.getDueTimestamp() <= System.currentTimeMillis())
				// notify timeout
				request.getCallback().dbReplicationPositionWaitTimeout(request.getPos(), request.getTimeoutSeconds() * 1000L);
			else if (!success)
			{
				// reschedule
				scheduleAtTimeout(request.getCallback(), request.getPos(), request.getDueTimestamp() - System.currentTimeMillis());
			}
		}
	}

	/**
	 * Drops the requests finished by the worker's result and starts the next worker.
	 * @return the finished requests, to be notified by the caller
	 */
	private synchronized Set<DbReplicationRequest> removeFinishedRequests(ReplicationPos pos, boolean success)
	{
		// the worker for this file has finished, unless it was replaced and the replacement still runs
		boolean current = workerPos.get(pos.getFile()) == pos;
		if (current)
			workers.remove(pos.getFile());

		// put or update replication status
		if (success)
			replicationStatus.put(pos.getFile(), pos.getPos());

		// remove requests by the specified file
		Set<DbReplicationRequest> removeRequests = new HashSet<DbReplicationRequest>();
		// Only requests for the file the finished worker was waiting on are examined; other files
		// keep their own workers.
		Collection<DbReplicationPosRequest> rr = requests.getCollection(DbReplicationPosRequest.FileKey.class, pos.getFile());
		DbReplicationPosRequest next = null;
		for (DbReplicationPosRequest pr : rr)
		{
			// A request is finished when its file position is reached and either the whole request
			// (main and customer) is met, or the worker failed; a failed worker does not clear
			// requests that have not yet reached the position.
			if (pr.meetPos(pos) && (pr.isMetPos() ||!success))
			{
				// the POS is reached, stop waiting
				removeRequests.add(pr.getRequest());
			}
			else if (!pr.meetPos(pos))
			{
				// remember request with the minimum position greater than pos.pos
				if (null == next)
					next = pr;
				else if (pr.getPos() < next.getPos())
					next = pr;
			}
		}

		for (DbReplicationRequest request : removeRequests)
			requests.remove(DbReplicationPosRequest.RequestKey.class, request);

		// start next worker
		if (null != next && current)
		{
			// start the worker that will wait for pos.pr
			try
			{
				// The next worker serves the lowest outstanding position on this file, so one
				// worker at a time per file waits for the nearest target.
				long domainId = next.getRequest().getPos().getDomainId();
				DSInfo dsInfo = dbInfoProvider.getDomainDsInfo(domainId);
				DbReplicationRequestProcessor worker =
					new DbReplicationRequestProcessor(
							syncFactory.instantiate(dsInfo, next.getDataCenterId(), thisDatacenterId),
							next.getReplicationPos(), next.getDueTimestamp(), this);
				Future<Void> futureNew = executorService.submit(worker);
				workers.put(next.getFile(), futureNew);
				workerPos.put(next.getFile(), next.getReplicationPos());
			}
			catch (DbInfoProviderException e)
			{
				log.error("Failed to get DB info for domain " + next.getRequest().getPos().getDomainId() + ". Reschedule at timeout", e);
				// The delay is the time left until this request is due, so the timeout fires at
				// the original deadline rather than a full timeout from now.
				scheduleAtTimeout(next.getRequest().getCallback(), next.getRequest().getPos(), Math.max(0L, next.getRequest().getDueTimestamp() - System.currentTimeMillis()));
			}
			catch (ReplicationSynchronizerException e)
			{
				log.error("Failed to instantiate replication waiter for " + next.getRequest() + ". Reschedule at timeout", e);
				scheduleAtTimeout(next.getRequest().getCallback(), next.getRequest().getPos(), Math.max(0L, next.getRequest().getDueTimestamp() - System.currentTimeMillis()));
			}
		}
		return removeRequests;
	}

	/**
	 * Checks whether the specified {@code posRequest} is already met by the known replication status.
	 * @param posRequest
	 * @return {@code true} if position was met, {@code false} otherwise
	 */
	private boolean checkIfPosMet(DbReplicationPosRequest posRequest)
	{
		String file = posRequest.getFile();
		if (replicationStatus.containsKey(file))
		{
			long position = replicationStatus.get(file);
			if (posRequest.meetPos(file, position))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @param request
	 * @return {@code true} if position was met, {@code false} otherwise
	 */
	private boolean isPosMet(DbReplicationRequest request)
	{
		return request.isMetPos();
	}

	/**
	 * Checks DB position specified by posRequest and alters workers
	 * @param posRequest
	 * @param dsInfo
	 * @throws ReplicationSynchronizerException
	 */
	private void checkDbPos(DbReplicationPosRequest posRequest, DSInfo dsInfo) throws ReplicationSynchronizerException
	{
		String file = posRequest.getFile();
		Collection<DbReplicationPosRequest> rr = requests.getCollection(DbReplicationPosRequest.FileKey.class, file);
		// The minimum position and due time are taken before the new request is added, so they
		// describe only what the running worker was started for.
		long minPos = Long.MAX_VALUE;
		long minDueTimestamp = Long.MAX_VALUE;
		for (DbReplicationPosRequest request : rr)
		{
			if (request.getPos() < minPos)
				minPos = request.getPos();
			if (request.getDueTimestamp() < minDueTimestamp)
				minDueTimestamp = request.getDueTimestamp();
		}

		// add request to set of requests
		requests.add(posRequest);

		boolean addWorker = false;
		if (workers.containsKey(file))
		{
			// A running worker is replaced only if the new request needs an earlier position or an
			// earlier deadline; otherwise the current worker already covers it.
			if (minPos > posRequest.getPos() || minDueTimestamp > posRequest.getDueTimestamp())
			{
				// stop current worker because the new request has a lower pos or an earlier due time
				Future<Void> future = workers.get(file);
				// cancel(false) does not interrupt a worker that is already running, so its
				// updatePos call can still arrive after the replacement starts; it then finishes
				// requests but leaves the replacement tracked.
				future.cancel(false);
				workers.remove(file);
				addWorker = true;
			}
		}
		else
		{
			addWorker = true;
		}

		// start worker again
		if (addWorker)
		{
			// If instantiate throws, the request is already in the map and any cancelled worker is
			// already removed from workers.
			ReplicationSynchronizer replSync = syncFactory.instantiate(dsInfo, posRequest.getDataCenterId(), thisDatacenterId);
			DbReplicationRequestProcessor worker =
				new DbReplicationRequestProcessor(replSync, posRequest.getReplicationPos(), posRequest.getDueTimestamp(), this);
			Future<Void> futureNew = executorService.submit(worker);
			workers.put(file, futureNew);
			workerPos.put(file, posRequest.getReplicationPos());
		}
	}

	/**
	 * Notifies the callback when database replication reaches the specified
	 * position of database change.
	 * 
	 * @param callback
	 *            the callback to notify when required DB change position is
	 *            reached, cannot be {@code null}
	 * @param pos
	 *            the position of database change, cannot be {@code null}
	 * @param timeoutSeconds
	 *            maximum time in seconds to wait
	 */
	@Override
	public synchronized void waitForPosition(
			final DbReplicationWaitCallback callback,
			final DbReplicationPos pos,
			long timeoutSeconds) 
	{
		assert(null != callback) : "callback cannot be null";
		assert(null != pos) : "pos cannot be null";
		assert(null != pos.getMainDbPos()) : "pos.getMainDbPos() cannot return null";
		assert(null != pos.getMainDbPos().getFile()) : "pos.getMainDbPos().getFile() cannot return null";
		assert(null != pos.getCustomerDbPos()) : "pos.getCustomerDbPos() cannot return null";
		assert(null != pos.getCustomerDbPos().getFile()) : "pos.getCustomerDbPos().getFile() cannot return null";
		// Timeout in milliseconds is timeoutSeconds * 1000, for example 30 seconds gives a
		// deadline 30000 ms after the request time.
		assert(0 <= timeoutSeconds) : "timeoutSeconds cannot be less than 0";

		boolean posAlreadyMet = false;

		switch (pos.getType())
		{
			case EXACT:
				
				// prepare request
				DbReplicationRequest request =
					new DbReplicationRequest(
						callback, pos, timeoutSeconds * 1000, System.currentTimeMillis());
				long domainId = pos.getDomainId();
				DbReplicationPosRequest posRequestMain = request.createMainDbPosRequest();
				DbReplicationPosRequest posRequestCustomer = request.createCustomerDbPosRequest();

				try
				{
					// Both known file positions must be reached and the request itself must report
					// it is met before the callback is made at once from the caller thread.
					if (checkIfPosMet(posRequestMain) && checkIfPosMet(posRequestCustomer) && isPosMet(request))
					{
						// it was reached already, notify synchronous and return
						posAlreadyMet = true;
					}
					else
					{
						if (!checkIfPosMet(posRequestMain))
						{
							checkDbPos(
								posRequestMain,
								new DSInfo(DataSources.MAIN_DB_RW_POOL_NAME));
						}
						// When main and customer positions share a file, the worker started for
						// the main position already covers that file, so no second worker is
						// needed.
						if (
								!pos.getMainDbPos().getFile().equals(pos.getCustomerDbPos().getFile()) &&
								!checkIfPosMet(posRequestCustomer))
						{
							// Main DB uses a fixed pool name; the customer DB data source depends
							// on the domain and can fail to resolve.
							DSInfo dsInfo = dbInfoProvider.getDomainDsInfo(domainId);
							checkDbPos(posRequestCustomer, dsInfo);
						}
					}
				}
				catch (DbInfoProviderException e)
				{
					log.error("Failed to get DB info for domain " + domainId + ". Reschedule at timeout", e);
					// Fallback on failure: the caller still gets a timeout callback at the
					// original deadline rather than no callback.
					scheduleAtTimeout(callback, pos, request.getDueTimestamp() - System.currentTimeMillis());
				}
				catch (ReplicationSynchronizerException e) {	
					log.error("Replication synchronizer problem: " + pos + ". Reschedule at timeout.", e);
					scheduleAtTimeout(callback, pos, request.getDueTimestamp() - System.currentTimeMillis());
				}

				break;

			case ALREADY_PASSED:
				// notify synchronous and return
				posAlreadyMet = true;
				break;
				
			case FAR_FUTURE:
				// call back with DB replication wait timeout after specified timeout seconds
				scheduleAtTimeout(callback, pos, timeoutSeconds * 1000);
				break;
				
			default:
				throw new HaRuntimeException("Unexpected PositionType enum " + pos.getType());
		}

		if (posAlreadyMet)
		{
			// Synchronous path: the callback runs on the caller thread before waitForPosition
			// returns.
			callback.dbReplicationPositionMet(pos);
		}
	}

	private void scheduleAtTimeout(final DbReplicationWaitCallback callback, final DbReplicationPos pos, final long timeoutMs)
	{
		timer.schedule(
			new TimerTask()
			{
				@Override
				public void run()
				{
					// The timer thread only hands off to the executor, so a slow callback cannot
					// delay other timer tasks.
					executorService.execute( 
						new LoggingRunnable(log) 
						{
							@Override
						    public void runLogged() throws Exception
						    {
						        setErrorLogMessage(
						        	"Problem running DB replication callback " + callback +
						        	" for FAR_FUTURE postion with timeout, sec " + timeoutMs);

								callback.dbReplicationPositionWaitTimeout(pos, timeoutMs);
						    }					
						});
				}
			}, timeoutMs);
	}

	private boolean stopping = false;

	/**
	 * @return the stopping
	 */
	public boolean isStopping() {
		return stopping;
	}

	@Override
	public void stop() throws InterruptedException
	{
		stopping = true;
		// After cancel, scheduling a new timer task throws IllegalStateException, so timeouts
		// cannot be scheduled after stop.
		timer.cancel();

		//TODO: use executorService.shutdownNow();
		for (Map.Entry<String, Future<Void>> entry : workers.entrySet()) 
		{
			String file = entry.getKey();
			Future<Void> future = entry.getValue();
			try
			{
				// cancel(true) interrupts a running worker; false is returned when the task
				// already completed or was cancelled.
				if (!future.cancel(true))
					log.warn("Thread, waiting for \"" + file + " didn't stop.");
			}
			catch (Exception e)
			{
				log.warn(e);
			}
		}
		workers.clear();
	}

	/**
	 * @return the log
	 */
	Logger getLogger() {
		return log;
	}

	@Override
	public long getDomainReplicationDelay(Long domainId) throws HaDatabaseException {
		try {

			DSInfo dsInfo = dbInfoProvider.getDomainDsInfo(domainId);

			long customerDelay = ReplicationUtils.getCustToCustRepWaitress(dsInfo).getReplicationDelay();

			long mainDelay = ReplicationUtils.getMainToMainRepWaitress().getReplicationDelay();

			// The domain delay is the worse of the two replication links, for example 3 s customer
			// and 5 s main gives 5 s.
			return Math.max(customerDelay, mainDelay);
		} catch (ReplicationException e) {

			String msg = "Failed to obtain DB replication delay for domain " + domainId;
			log.error(msg, e);

			throw new HaDatabaseException(msg, e);
		}
	}
}
