/*
 * Runs reports on a static thread pool and tracks each run in a static map keyed by task id, so
 * the pool, the map and its cleanup are shared by all instances. runReport builds a per-run
 * context with the requested time zone and wraps the work in a ReportExecutor. It then prunes the
 * caller's stale entries through getActiveReportTasks, registers the executor in the map and hands
 * it to the pool. Entries leave the map through reportExecutorClosed. Listing is per user, sorted
 * with ActiveTasksComparator, then trimmed by an age rule and then by a recent-reports limit.
 */
package com.syratec.inf.report.server;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.ActiveTasksComparator;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.ReportAccessRightsException;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportExecutionState;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportPoolExecutionTask;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportResultNotFoundException;
import com.syratec.inf.report.interfaces.RepositoryExecutionSupport;
import com.syratec.util.GUIDGenerator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class RepositoryExecutionSupportImpl implements RepositoryExecutionSupport
{
	static final Logger log = Logger.getLogger( RepositoryExecutionSupportImpl.class );

	/**
	 * Upper bound for the pool's maximum size and for any core size accepted by
	 * isThreadCountCorrect.
	 */
	protected static final int MAX_REPORT_EXECUTION_THREADS = 300;

	protected static final long DEFAULT_POOL_TIMEOUT = 300; // in seconds

	/**
	 * Read once at class load from a system property; a value outside 0 to 300 falls back to 300.
	 */
	protected static final int EXECUTION_THREAD_COUNT = getDefaultExecutionThreadCount();

	private static F9ThreadFactory mainThreadFactory = null;

	protected static ThreadPoolExecutor executionThreadPool = null;

	/**
	 * Holds each submitted report until reportExecutorClosed removes it. Code that iterates over
	 * it synchronizes on the map itself, as the synchronizedMap wrapper requires.
	 */
	protected static Map<String, ReportExecutor> executionMap = Collections.synchronizedMap( new HashMap<String, ReportExecutor>() );
    


	ReportContext context;

	static
	{
		mainThreadFactory = F9ThreadFactoryFactory.newThreadFactory( "RepositoryExecutionSupport" );
		
		// The PriorityBlockingQueue is unbounded, so once the core threads are busy new tasks wait
		// in the queue instead of starting extra threads up to the maximum. Queued tasks are
		// ordered by their natural ordering. Threads above the core count end after 300 idle
		// seconds.
		executionThreadPool = new ThreadPoolExecutor( EXECUTION_THREAD_COUNT, MAX_REPORT_EXECUTION_THREADS, DEFAULT_POOL_TIMEOUT,
				TimeUnit.SECONDS, new PriorityBlockingQueue(), mainThreadFactory.newThreadFactory( "Execution pool" ) );
	}

	private static int getDefaultExecutionThreadCount()
	{
		int value = PropUtil.getSystemPropertyInt( "five9.reports.execution.thread.limit", 
				MAX_REPORT_EXECUTION_THREADS, log );
		// check range again after reading external value
		return isThreadCountCorrect( value ) ? value : MAX_REPORT_EXECUTION_THREADS;
	}
	
	/**
	 * Accepts 0 through 300 inclusive, so a core size of 0 is allowed.
	 */
	private static boolean isThreadCountCorrect( int threadCount )
	{
		return threadCount >= 0 && threadCount <= MAX_REPORT_EXECUTION_THREADS;
	}

	/**
	 * Each new instance first prunes expired entries from the shared map for all users, not only
	 * this context's user.
	 */
	public RepositoryExecutionSupportImpl( ReportContext context ) throws RemoteException
	{
	    this.context = context;
	    cleanupOldReports();
	}

	@Override
	public void placeExecutionThreadPoolTask( ReportPoolExecutionTask task )
	{
		executionThreadPool.execute( task );
	}

	/**
	 * The states are copied under the map lock, so the returned collection is a snapshot that
	 * later map changes do not affect.
	 */
	public static Collection<ReportExecutionState> getActiveReportStates() throws RemoteException
	{
		Collection<ReportExecutionState> result;
		synchronized( executionMap )
		{
			result = new ArrayList<ReportExecutionState>( executionMap.size() );
			for ( ReportExecutionMonitor item : executionMap.values() )
				result.add( item.getState() );
		}

		return result;
	}

	public static int getExecutionThreadCount()
	{
		if ( executionThreadPool != null )
			return executionThreadPool.getCorePoolSize();
		else
			return EXECUTION_THREAD_COUNT;
	}

	/**
	 * An out-of-range count is logged and ignored; a valid count resizes the core pool at run
	 * time.
	 */
	public static void setExecutionThreadCount( int executionThreadCount )
	{
		if ( log.isInfoEnabled() )
			log.info( "Changing number of execution threads to " + executionThreadCount );

		if ( !isThreadCountCorrect( executionThreadCount ) )
		{
			log.error( "Incorrect number of threads specified(" + executionThreadCount
					+ "), should be number between 0 and MAX_REPORT_EXECUTION_THREADS" );
			return;
		}

		if ( executionThreadPool != null )
			executionThreadPool.setCorePoolSize( executionThreadCount );
		else
			log.error( "Failed to change number of execution threads" );
	}

	
	
	@Override
	public void reportExecutorClosed(ReportExecutor executor) {
		if ( log.isDebugEnabled() )
			log.debug( "Clearing executionMap: close task=" + executor.getReportTaskId() + ", file=" + executor.getResultFileName());
		executionMap.remove(executor.getReportTaskId());
	}

	/**
	 * Works in two passes: keys are gathered under the lock, then executors are closed outside it,
	 * because reportExecutorClosed removes from the map, which would break the iteration in
	 * progress.
	 */
	private void cleanupOldReports() throws RemoteException {
		if ( log.isDebugEnabled() )
		    log.debug( "Clean execution map" );
	    List<String> itemsToRemove = new ArrayList<>();
        synchronized ( executionMap )
        {
            for ( Map.Entry<String, ReportExecutor> entry : executionMap.entrySet() )
            {
                ReportExecutor reportExecuter = entry.getValue();
                if ( reportExecuter.getState().canBeRemoved())
                {
                    // Example: with the default lifetime of 14,400,000 ms, a removable report
                    // whose stage began at time T is dropped once the current time passes T +
                    // 14,400,000.
                    if (reportExecuter.getStageStartTime() + MAX_REPORT_CACHE_LIFETIME < System.currentTimeMillis())
                    {
                        itemsToRemove.add(entry.getKey());
                    }
                }
            }
        }
        
        for (String key : itemsToRemove) {
            // try-with-resources closes the executor after it has been removed from the map. A
            // null resource is not closed, and re is null if another thread removed the key first.
            try (ReportExecutor re = executionMap.get(key)) {
                if ( log.isDebugEnabled() )
                    log.debug( "Clearing executionMap: remove old report result id=" + key );
                if (re != null)
                    reportExecutorClosed(re);
            }
        }
    }

	/**
	 * Copies the entries under the lock, then closes each executor outside it. The first exception
	 * from close is logged and ends the loop, so any executors left in the copy are not closed.
	 */
	static public void cleanUpTemporaryFiles()
	{
		Map<String, ReportExecutor> forRemoval = new HashMap<>(executionMap.size());

		if ( log.isDebugEnabled() )
			log.debug( "Clearing executionMap: removing all report results" );
		synchronized ( executionMap )
		{
			for ( Map.Entry<String, ReportExecutor> entry : executionMap.entrySet() )
			{
				forRemoval.put( entry.getKey(), entry.getValue() );
			}
		}

		try
		{
			for ( Map.Entry<String, ReportExecutor> e : forRemoval.entrySet() )
			{
				if ( log.isDebugEnabled() )
					log.debug( "Clearing executionMap: remove tempopary file with id=" + e.getKey() );
				e.getValue().close();
			}

		}
		catch ( Exception t )
		{
			log.error( "Failed to cleanup report files. Exception occured:" + t.toString() );
		}
	}

	public static int getNumberOfActiveReports()
	{
		return executionMap.size();
	}

	/**
	 * Keeps only entries whose user id matches this context's user, sorts them, then prunes them
	 * from both the list and the shared map, first by age and then by count.
	 */
	@Override
	public Collection<ReportExecutionState> getActiveReportTasks() throws RemoteException, ReportException
	{
		List<ReportExecutionState> list = new ArrayList<ReportExecutionState>();
		synchronized ( executionMap )
		{
			for ( ReportExecutor item : executionMap.values() )
			{
				if ( item.getUserId()==context.getUserId() )
					list.add( item.getState() );
			}
		}
		
		// Sorting must come first, because the limit pass keeps the first getRecentReportsLimit
		// entries and examines only the ones after them.
		Collections.sort( list, new ActiveTasksComparator() );

		clearMaxReportCacheLifetimeReports(list);
		clearReportReachesLimitRecentReports(list);

		return list;
	}

	/**
	 * Walks backwards so that list.remove(i) does not shift indices still to be visited. An
	 * expired removable entry is dropped from the list even when closing it throws.
	 */
	private void clearMaxReportCacheLifetimeReports(List<ReportExecutionState> list) {
        for (int i= list.size()-1; i>=0; i--) {
            ReportExecutionState state = list.get(i);

            if (state.canBeRemoved())
            {
                if (state.getStageStartTime() + MAX_REPORT_CACHE_LIFETIME < System.currentTimeMillis())
                {
                    String taskId = state.getTaskId();
    
                    try (ReportExecutor re = executionMap.get(taskId))
                    {
                        if ( log.isDebugEnabled() )
                        {
                            log.debug( "Clearing executionMap: report exceeds maxReportCacheLifetime [" + MAX_REPORT_CACHE_LIFETIME + "]: taskId=" +
                                    taskId );
                        }
                        
                        if (re != null)
                            reportExecutorClosed(re);
                    }
                    catch (RemoteException e1)
                    {
                        log.error( "Clearing executionMap: cannot close ReportException for taskId=" + taskId );
                    }
                    list.remove(i);
                }
            }
        }
    }

	private void clearReportReachesLimitRecentReports(List<ReportExecutionState> list) {
        // Example: with a limit of 5 and 8 entries, indices 7, 6 and 5 are examined. Only the
        // removable ones among them are closed and removed, so more than 5 entries can remain.
        for (int i= list.size()-1; i>=context.getRecentReportsLimit(); i--) {
            ReportExecutionState state = list.get(i);

            if (state.canBeRemoved())
            {
                String taskId = state.getTaskId();

                try (ReportExecutor re = executionMap.get(taskId))
                {   
                    if ( log.isDebugEnabled() )
                    {
                        log.debug( "Clearing executionMap: recent reports limit [" + context.getRecentReportsLimit() + "]: taskId=" +
                                taskId );
                    }
                    
                    if (re != null)
                        reportExecutorClosed(re);
                } catch (RemoteException e1) {
                    log.error( "Clearing executionMap: cannot close ReportException for taskId=" + taskId );
                }
                list.remove(i);
            }
        }
    }

	@Override
	public ReportExecutionMonitor runReport( ReportDefinitionValue def, Collection<ReportCriteria> criteria, String timezone,
			ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams, int rowsLimit, ReportPriorityType reportPriority )
			throws RemoteException, ReportExecutionException, ReportAccessRightsException
	{
        ReportUtil.upgradeReportDefinition(context, def);	

	    // Zero keeps the definition's own row limit.
	    if(rowsLimit!=0)
	        def.setRowsLimit(rowsLimit);
	    
	    if ( log.isDebugEnabled() )
			log.debug( "runReport( " + def.getDef().getName() + " ) id=" + def.getDef().getId() );

		// The context is copied so that the time zone set below applies only to this run.
		ReportContext newContext = new ReportContext( context );

		TimeZone tz = TimeZone.getDefault();
		// Null or empty means the server's default zone. TimeZone.getTimeZone returns GMT for an
		// ID it does not recognize, so comparing the ID back catches an unknown name: "Mars/Base"
		// yields GMT and is rejected.
		if ( timezone != null && timezone.length() > 0 )
		{
			tz = TimeZone.getTimeZone( timezone );
			if ( !tz.getID().equals( timezone ) )
			{
				throw new ReportExecutionException( "Unknown time zone " + timezone );
			}
		}
		newContext.setTimeZone( tz );

		String guid = GUIDGenerator.getSingleton().createGUID();
		String host = ReportUtil.getThisReportHostName();
		// The task id is a GUID and the host name joined by "@".
		String id = guid + "@" + host;

		ReportExecutor task = new ReportExecutor( this, id, newContext, def, criteria, format, isExportRequired, listUpdateParams, reportPriority );

        try
        {
            // Called only for its pruning side effect; the returned list is discarded.
            getActiveReportTasks();
        }
        catch ( ReportException e ) 
        {
            log.error( "Exception occured while getting active report tasks" );
        }
		// Registered before submission, so lookups can find the task as soon as it starts running.
		executionMap.put( id, task );

		if ( log.isInfoEnabled() )
			log.info( "Starting report " + def.getDef().getName() + " :  taskId=" + id + " "  + context.getUserDomainAndPartition()
					+ " format=" + format + " export=" + isExportRequired );

		placeExecutionThreadPoolTask( task );

		return task;
	}
    /**
     * Cache lifetime in milliseconds, read from a system property with a default of 4 hours
     * (14,400,000 ms); 10 minutes and 7 days are passed as the other two limits.
     */
    private final static int MAX_REPORT_CACHE_LIFETIME = PropUtil.getSystemPropertyInt("five9.reports.recent.lifetime", 4 * 60 * 60 * 1000, 10*60*1000, 7*24*60*60*1000, log);
	

	/**
	 * Looks up a task by id for any user; an unknown or already removed id throws
	 * ReportResultNotFoundException.
	 */
	public static ReportExecutionMonitor getReportTask( String reportExecutionTaskId ) throws ReportResultNotFoundException
	{
        ReportExecutor task = null;
        if ( log.isDebugEnabled() )
            log.debug( "getReportTaskInternal(" + reportExecutionTaskId + ")" );
        task = executionMap.get( reportExecutionTaskId );
        if ( task == null )
             throw new ReportResultNotFoundException( "Report result was not found for id=" + reportExecutionTaskId );
		return task;
	}

}
