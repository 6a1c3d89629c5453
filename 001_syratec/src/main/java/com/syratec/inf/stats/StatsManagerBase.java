package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateDetails;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;
import com.syratec.cc.interfaces.CampaignPerformanceStatsPropsListener;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.ACDStatsUtil;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsUtil;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.CampaignPerformanceStatsUtil;
import com.syratec.inf.interfaces.CampaignStatsListener;
import com.syratec.inf.interfaces.CampaignStatsUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.MaintenanceModeNotificationRecord;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StatsContainer;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.StatsWindow;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public abstract class StatsManagerBase implements StatsManager, StatsSubscriptionControlListener
{
	/**
	 * Per-domain logger; its name carries the domain id, so each domain's output can be filtered
	 * or leveled on its own.
	 */
	protected Logger log;
	protected static Logger staticlog = Logger.getLogger(StatsManagerBase.class);
	/**
	 * Separate per-domain logger used only for lock timing by LockLogger, so lock tracing can be
	 * enabled without the general debug output.
	 */
	protected Logger locklog;
	private static Random rnd = new Random();
	
	/**
	 * Flush period in seconds: the property is given in minutes, so the default of 20 becomes 1200
	 * here and 1,200,000 ms once scheduleFlush multiplies it by 1000.
	 */
	private static final int STATS_FLUSH_INTERVAL = PropUtil.getSystemPropertyInt("five9.stats.flush.interval.minutes", 20)*60;
	/**
	 * Delay before the first flush, in seconds; the default of 30 minutes gives 1800 here and is
	 * used while no flush task has been scheduled yet.
	 */
	private static final int STATS_FLUSH_START_DELAY = PropUtil.getSystemPropertyInt("five9.stats.flush.delay.minutes", 30)*60;
	/**
	 * Random jitter applied to every flush delay, as a percent of that delay; scheduleFlush shifts
	 * each delay by up to this much either way.
	 */
	private static final int FLUSH_INTERVAL_SPREAD_PERCENT = PropUtil.getSystemPropertyInt("five9.stats.flush.spread.percent",10);

	/**
	 * Agent-count limits that choose the delta send interval once the startup read ends: up to 20
	 * agents get the short interval, up to 250 the normal one, more the long one.
	 */
	private static final int LONG_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD = getIntProperty("five9.inf.stats.notify.threshold.long", 250);
	private static final int SHORT_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD = getIntProperty("five9.inf.stats.notify.threshold.short", 20);
	
	/**
	 * Delta send intervals in seconds, read through getIntProperty, so an empty or non-numeric
	 * property keeps the default shown.
	 */
	private static final long STATS_DELTA_NOTIFY_INTERVAL_LONG = getIntProperty("five9.inf.stats.notify.interval.long", 4);
	private static final long STATS_DELTA_NOTIFY_INTERVAL_NORMAL = getIntProperty("five9.inf.stats.notify.interval.normal", 2);
	private static final long STATS_DELTA_NOTIFY_INTERVAL_SHORT = getIntProperty("five9.inf.stats.notify.interval.short", 1);
	/**
	 * Time-to-live in milliseconds (two minutes) handed to publishMessage for delta and full
	 * messages alike.
	 */
	private static final long STATS_DELTA_NOTIFY_TIME_TO_LIVE = 2 * 60 * 1000;
	private static final long STATS_FULL_NOTIFY_TIME_TO_LIVE = 2 * 60 * 1000;
	/**
	 * Seconds before the first send timer fires; scheduleSend adds up to 60 s of random jitter on
	 * top.
	 */
	private static final long STATS_NOTIFY_START_DELAY = 20;

	/**
	 * Minimum gap between notify tasks queued for forced resends; requests arriving sooner are
	 * merged into the pending set and picked up by the next send.
	 */
	private static final int FORCE_RESENT_NOTIFY_MIN_INTERVAL_MILLIS = 500;
	
	/**
	 * send() returns without preparing anything while more than this many messages are already
	 * waiting on the send queue.
	 */
	private static final int STATS_SEND_THROTTLING_SEND_QUEUE_SIZE = 3;
	
	/**
	 * Utilization batches last one minute; with the factor 0.035 each closed batch moves the
	 * running average 3.5% of the way toward that batch's value.
	 */
	private static final int PERF_STATS_AVG_IIR_STEP_MILLIS = 60000;
	private static final double PERF_STATS_AVG_IIR_K = 0.035;
	
	/**
	 * Seconds between delta sends; replaced from the agent count when the startup read finishes
	 * and later changeable through setDeltaNotifyInterval.
	 */
	protected long currentDeltaNotifyInterval = STATS_DELTA_NOTIFY_INTERVAL_NORMAL;
	/**
	 * Once the gathered query list grows past this size it is executed and cleared during a flush,
	 * which bounds how many pending queries are held in memory.
	 */
	public static final int FLUSH_SQL_BATCH_SIZE = 10000;
	
	protected Long domainId = null;
	protected Long partitionId = null;
	private DBInfo dbInfo = null;
	
	private boolean forceReadInitiated = false;    // - we set this after first forceRead is initiated
	private boolean forceReadCompleted = false;    // - we set this after first forceRead is completed
	
	/**
	 * Set once by close(); scheduling, queueing and sending methods check it so no new work starts
	 * during shutdown.
	 */
	private boolean isClosing = false;
	
	/**
	 * One stats object per campaign, agent and skill id; each map is also its own lock, taken by
	 * the getOrCreate methods, the copy helpers, removals and ForceReadTask.
	 */
	private final Map<Long, CampaignStats> campaignMap = new HashMap<>();
	private final Map<Long, AgentStats> agentMap = new HashMap<>();
	private final Map<Long, ACDStats> acdMap = new HashMap<>();
	
	/**
	 * Options shared by every CampaignStats created here; setStatsSettings changes them under the
	 * object's own monitor.
	 */
	final CampaignStatsOptions campOptions = new CampaignStatsOptions();
	
	/**
	 * Last accepted performance properties; volatile because checkCampaignPerformanceStatsProps
	 * replaces it while other threads read it.
	 */
	private volatile CampaignPerformanceStatsProps campaignPerformanceStatsProps;
	
	 // single threaded queue executor to coordinate all execution
	private final ThreadPoolExecutor queue;
	/**
	 * Worker thread of the main queue, recorded by the first task init() queues; checkStatsWorking
	 * prints its stack when sends stall.
	 */
	private Thread queueThread;
	
	// queue executor for building sending notifications
	private final ThreadPoolExecutor sendQueue;
	
	// queue executor for flushing data in background to DB (execution of queries may be slow)
	private final ThreadPoolExecutor flushQueue;
	/**
	 * When true, flush timer work is posted to the main queue instead of the flush queue; set
	 * through disableFlushQueue during switchover and cleared by switchoverCancelled.
	 */
	private volatile boolean flushQueueDisabled;
	
	/**
	 * Static daemon timer shared by every instance; its monitor also guards the timer task fields
	 * in scheduleFlush, scheduleSend and cancelSchedules.
	 */
	private static final Timer statsTimer = new Timer("Statistics Timer", true);
	private volatile TimerTask sendTimerTask = null;
	/**
	 * Counts send timer ticks; when it reaches getFullStatsUpdateRate() a full resend to all
	 * subscribers is requested and the counter goes back to 0.
	 */
	private volatile int notifyTaskCounter = 0;
	private TimerTask flushTimerTask = null;
	/**
	 * Campaign ids that were removed or found not to exist; lookups of these ids return null
	 * afterwards and their events are dropped.
	 */
	private final HashMap<Long, Boolean> removedCampaigns = new HashMap<>();
	 
	/**
	 * Windows set by setSubscriberList, always replaced as a whole under subscribersLock rather
	 * than edited in place.
	 */
	private Set<StatsWindow> subscribers = new HashSet<>();
	private final Object subscribersLock = new Object();

	/**
	 * Windows keyed by subscriber uuid, added and removed one at a time; the map object itself
	 * serves as the lock.
	 */
	private Map<String, StatsWindow> dashboardSubscribers = new HashMap<>();
	
	/**
	 * Time of the last health check in checkStatsWorking; lastSendStatsTime below is the last send
	 * preparation, 0 until the first one.
	 */
	private long lastCheckNotificationTime = System.currentTimeMillis();
	private long lastSendStatsTime = 0;
	/**
	 * Three minutes: a warning is logged when no send happened for longer than this, checked at
	 * most once a minute.
	 */
	private final long CHECK_STATS_WORKING_INTERVAL = 3 * 60 * 1000;

	public final static boolean USE_BACKGROUND_READ_DEFAULT = true;
	/**
	 * When true, the startup read runs on the flush queue; when false, forceRead and therefore
	 * init() block until all records are loaded.
	 */
	public final static boolean USE_BACKGROUND_READ = PropUtil.getSystemPropertyBoolean("five9.stats.load.background",USE_BACKGROUND_READ_DEFAULT);
	
	/**
	 * Time of the last read of the performance properties from the data source; they are read
	 * again at most every five minutes.
	 */
	private volatile long lastCampaignPerformanceStatsPropsUpdateTime = 0;
	private static final long CAMPAIGN_PERFORMANCE_STATS_PROPS_POLL_INTERVAL = 5 * 60 * 1000;
	
	private CampaignPerformanceStatsPropsListener campaignPerformanceStatsPropsListener;
	
	private CustomerInfo info;
	/**
	 * Set by call and state events; close() writes to the database only when this became true at
	 * some point.
	 */
	private volatile boolean isStatsUpdated;
	
	final protected static String KRYO_PROP_NAME_BASE = "com.syratec.inf.stats.kryo";
	final protected static boolean KRYO_SERIALIZATION_DEFAULT_STATE = false;
	
	/**
	 * The domain property wins, then the global property, then false; kryoEnabled itself is not
	 * assigned in this class.
	 */
	protected boolean kryoEnabledDefault;
	protected boolean kryoEnabled;
	
	protected int statsFullUpdateIntervalMinutes = 10;
	
	/**
	 * Supplies customer database connections to the stats objects and the util classes used in the
	 * startup read.
	 */
	protected ConnectionSupplier connectionSupplier;
	
	/**
	 * Builds three single-thread executors from the same factory, so the main, send and flush
	 * queues each run their tasks strictly one after another.
	 */
	public StatsManagerBase(CustomerInfo info, SkillSLASettingsProvider skillSLASettingsProvider, ThreadFactory threadFactory)
	{
		this.info = info;
		queue = (ThreadPoolExecutor)Executors.newFixedThreadPool(1, threadFactory);
		sendQueue = (ThreadPoolExecutor)Executors.newFixedThreadPool(1, threadFactory);
		flushQueue = (ThreadPoolExecutor)Executors.newFixedThreadPool(1, threadFactory);
		domainId = info.getDomainId();
		locklog = Logger.getLogger("StatsManagerLocks." + domainId);
		log = Logger.getLogger("StatsManagerImpl." + domainId);
		partitionId = info.getPartitionId();
		dbInfo = info.getDBInfo();
		campOptions.setSkillSLASettingsProvider(skillSLASettingsProvider);
		         
		String kryoPropGlobal = KRYO_PROP_NAME_BASE + ".enabled";
		String kryoPropDomain = KRYO_PROP_NAME_BASE + "." + domainId + ".enabled";
		             
		boolean kryoEnabledGlobal = PropUtil.getSystemPropertyBoolean(kryoPropGlobal, KRYO_SERIALIZATION_DEFAULT_STATE, log);
		kryoEnabledDefault = PropUtil.getSystemPropertyBoolean(kryoPropDomain, kryoEnabledGlobal, log);
		
		// The lambda calls getCustomerConnection at each use, so a subclass override of that
		// method takes effect for every consumer of the supplier.
		connectionSupplier = () -> getCustomerConnection();
		
		log.info("Statistics serialization options: kryo flag from system properties (" + kryoPropDomain + ", " + kryoPropGlobal + "): " + kryoEnabledDefault + "   -- use VccConfig entries with the same names to control this feature from SAT");
		
	}

	/**
	 * Times how long a lock or a locked call took, from construction to stop(); callers create one
	 * before entering and call stop() after, logging to locklog.
	 */
	class LockLogger
	{
		final int MAX_LOCK_WARN_TIME = 1000;
		final int MAX_LOCK_ERROR_TIME = 3000;
		
		private final long start;
		private final String name;

		public LockLogger(String lockName)
		{
			this.name = lockName;
			this.start = System.currentTimeMillis();
			if (StatsManagerBase.this.locklog.isDebugEnabled())
			{
				StatsManagerBase.this.locklog.debug("locking " + lockName);
			}
		}
		
		public void stop()
		{
			long len = System.currentTimeMillis() - start;
			// While the startup read is in progress the maps are locked for whole sections, so
			// long times are reported only at debug level then.
			boolean reading = forceReadInitiated && !forceReadCompleted;
			
			// Above 3000 ms logs an error and above 1000 ms a warning; e.g. 1500 ms gives a
			// warning and 3500 ms an error, anything shorter only a debug line.
			if (!reading && len > MAX_LOCK_ERROR_TIME)
			{
				StatsManagerBase.this.locklog.error("unlocked " + name + ", VERY LONG LOCK TIME = " + len + " ms");
			}
			else if (!reading && len > MAX_LOCK_WARN_TIME)
			{
				StatsManagerBase.this.locklog.warn("unlocked " + name + ", LONG LOCK TIME = " + len + " ms");
			}
			else if (StatsManagerBase.this.locklog.isDebugEnabled())
			{
				StatsManagerBase.this.locklog.debug("unlocked " + name + ", lock time = " + len + " ms" + (reading ? " while reading data on startup" : ""));
			}
		}
	}
	
	/**
	 * Reads an int system property and falls back to defValue when it is missing, empty or not an
	 * integer; e.g. "abc" yields the default without any log line.
	 */
	private static int getIntProperty(String name, int defValue)
	{
		String v = System.getProperty(name);
		if (v != null && v.length() != 0)
		{
			try
			{
				return Integer.parseInt(v);
			}
			catch (Exception ex)
			{
				// skip
			}
		}
		return defValue;
	}
	
	/**
	 * Copies the values under the map lock so callers can iterate and call into each stats object
	 * without holding the map lock meanwhile.
	 */
	private ArrayList<CampaignStats> getAllCampaignStats()
	{
		LockLogger logger = new LockLogger("getAllCampaignStats()");
		ArrayList<CampaignStats> list;
		synchronized (campaignMap)
		{
			list = new ArrayList<>(campaignMap.values());
			logger.stop();
		}
		return list;
	}
	
	/**
	 * Snapshot copy of the agent stats, taken under the agentMap lock like the campaign and ACD
	 * variants.
	 */
	@Override
	public ArrayList<AgentStats> getAllAgentStats()
	{
		LockLogger logger = new LockLogger("getAllAgentStats()");
		ArrayList<AgentStats> list;
		synchronized (agentMap)
		{
			list = new ArrayList<>(agentMap.values());
			logger.stop();
		}
		return list;
	}
	
	private ArrayList<ACDStats> getAllACDStats()
	{
		LockLogger logger = new LockLogger("getAllACDStats()");
		ArrayList<ACDStats> list;
		synchronized (acdMap)
		{
			list = new ArrayList<>(acdMap.values());
			logger.stop();
		}
		return list;
	}
	
	/**
	 * 
	 * Schedule a flush task.
	 *
	 */
	private class QueueFlushTask extends TimerTask
	{
		/**
		 * Runs on the timer thread and only hands the flush to an executor, so a slow database
		 * write never holds up other tasks of the shared timer.
		 */
		public void run()
		{
			try
			{
				submitSchedule();
			}
			catch (Throwable e)
			{
				StatsManagerBase.this.log.error("Exception while trying to schedule DB flush", e);
			}
		}
		
		private void submitSchedule()
		{
           if (isClosing)
           {
               return;
           }
        
           ExecutorService executor;
           // After disableFlushQueue the flush queue takes no more flushes, so the flush runs on
           // the main queue, in order with updates.
           if (flushQueueDisabled)
           {
               StatsManagerBase.this.log.info("posting flush task to main queue (flush queue is disabled due to switchover)");
               executor = queue;
           }
           else
           {
               StatsManagerBase.this.log.info("posting flush task to separate flush queue");
               executor = flushQueue;
           }
           executor.execute(new Runnable()
           {
            public void run()
            {
                try
                {
                    StatsManagerBase.this.log.info("FlushTimerTask.run() : flush unsaved statistics items");
                    // flush() itself returns early while a switchover is started, yet the next
                    // flush is still scheduled below.
                    flush();
                }
                catch (RuntimeException e)
                {
                    StatsManagerBase.this.log.error("Exception while flushing to DB", e);
                }
                try
                {
                    // The timer is re-armed only after this flush finished, so flushes never
                    // overlap even when one lasts longer than the interval.
                    scheduleFlush();
                }
                catch (RuntimeException e)
                {
                    StatsManagerBase.this.log.error("Exception while scheduling flush", e);
                }
            }
           });
		}
	}
	
	/**
	 * Runs on the flush queue; since that queue has one thread, the task runs only after any flush
	 * already queued or running there has ended.
	 */
	class DisableFlushQueueTask implements Runnable
	{
	    volatile boolean finished;

        public void run()
        {
            StatsManagerBase.this.flushQueueDisabled = true;
            finished = true;
        }
	    
        /**
         * Polls every 20 ms until the task has run or the flush queue has terminated, the latter
         * covering a queue shut down before the task got its turn.
         */
        public void sync()
        {
            while(!finished && !flushQueue.isTerminated())
            {
                try
                {
                    Thread.sleep(20);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }
	}
	
	/**
	 * Disable flush queue for maintenance mode switchover. 
	 */
	private void disableFlushQueue()
	{
	    // Setting the flag on the flush thread and waiting for it means no background flush is
	    // still writing when switchoverStarted does its own flush.
	    try
	    {
    	    DisableFlushQueueTask task = new DisableFlushQueueTask();
            flushQueue.execute(task);
            task.sync();
	    }
	    catch (Exception e)
	    {
	        log.error("Exception while waiting for flush completion", e);
	    }

	}
	
	/**
	 * Number of scheduled notifications after which a full statistics update is sent.
	 */
	abstract protected int getFullStatsUpdateRate();

	/**
	 * Timer task of the send cycle: it queues a NotifyTask and then a ScheduleSendTask on the main
	 * queue, so the next tick is armed only after the send preparation ahead of it ran.
	 */
	private class QueueNotifyTask extends TimerTask
	{
		public void run()
		{
			try
			{
				submitSchedule();
			}
			catch (Throwable e)
			{
				StatsManagerBase.this.log.error("Exception while trying to schedule send", e);
			}
		}

		private void submitSchedule()
		{
	           if (isClosing)
	           {
	               return;
	           }
			
			try
			{
				// With a rate of 30, every 30th tick also requests a forced resend for all
				// subscribers; the NotifyTask queued just before picks it up in
				// processQueuedForceResend and becomes a full send.
				if (++StatsManagerBase.this.notifyTaskCounter >= getFullStatsUpdateRate() && !getDisableFullStatisticsUpdatesFlag())
				{
					queueNotify(false, STATS_FULL_NOTIFY_TIME_TO_LIVE);
					StatsManagerBase.this.notifyTaskCounter = 0;
					queueForceResend(getAllSubscribers());
				}
				else
				{
					queueNotify(false, STATS_DELTA_NOTIFY_TIME_TO_LIVE);
				}
			}
			catch (Throwable e)
			{
				StatsManagerBase.this.log.error("Exception while queueing stats notification", e);
			}
			finally
			{
				// Runs even when queueing the notification failed, since otherwise the send cycle
				// would stop and no further timer would be armed.
				try
				{
					queueScheduleSend();
				}
				catch (Throwable t)
				{
				   StatsManagerBase.this.log.error("Exception while queueing schedule send task", t);
				}
			}
		}
	}
	
	/**
	 * 
	 * Retrieve current statistics values of an agent.
	 *
	 */
	@Override
	public AgentStatsValue getAgentStats( Long agentId )
	{
		// Before the startup read completes, a missing agent may still be loaded from the database
		// on demand; window 0 is the one returned.
		AgentStats stats = getOrCreateAgentStats( agentId, !forceReadCompleted );
		
		AgentStatsValue value = null;
		if (stats != null)
		{
			LockLogger logger = new LockLogger("calling getStatsForWindow for agent " + agentId );
			value = stats.getStatsForWindow(0);
			logger.stop();
       	}

		return value;
	}
	
	/**
	 * Check if campaign performance statistics properties are updated and return true if they are changed.
	 */
	protected boolean checkCampaignPerformanceStatsProps()
	{
		try
		{
		    long ts = System.currentTimeMillis();
		    CampaignPerformanceStatsProps props = null;
		    // Reads from the data source at most every five minutes; in between it compares a copy
		    // of the stored value with itself, which never counts as a change.
		    if (campaignPerformanceStatsProps == null || ts > lastCampaignPerformanceStatsPropsUpdateTime + CAMPAIGN_PERFORMANCE_STATS_PROPS_POLL_INTERVAL)
		    {
    			props = readPerformanceStatsProps();
    			lastCampaignPerformanceStatsPropsUpdateTime = ts;
		    }
		    else
		    {
		        props = new CampaignPerformanceStatsProps(campaignPerformanceStatsProps);
		    }
			
            // Returns true, notifying the listener and logging, only on the first read or when a
            // fresh read differs from the stored value.
            if (campaignPerformanceStatsProps == null || !props.equals(campaignPerformanceStatsProps))
			{
				campaignPerformanceStatsProps = props;
				
				if (campaignPerformanceStatsPropsListener != null)
				{
					campaignPerformanceStatsPropsListener.onCampaignPerformanceStatsPropsChange(props);
				}
				
				log.info("New CampaignPerformanceStatsProps for domain " + domainId + " : " + props);

				return true;
			}
		}
		catch (Exception e)
		{
			// Errors are logged and reported as no change, so the previously stored properties
			// stay in force.
			log.error("Error while checking campaign performance statistics calculation properties", e);
		}

		return false;
	}

	/**
	 * 
	 * Set the listener for changes in campaign performance statistics properties.
	 *
	 */
	@Override
	public void setCampaignPerformanceStatsPropsListener(
			CampaignPerformanceStatsPropsListener listener)
	{
		this.campaignPerformanceStatsPropsListener = listener;
	}
	
	/**
	 * 
	 * Retrieve current campaign performance statistics calculation properties.
	 *
	 */
	@Override
	public CampaignPerformanceStatsProps getCampaignPerformanceStatsProps()
	{
		checkCampaignPerformanceStatsProps();

		return campaignPerformanceStatsProps;
	}

	/**
	 * 
	 * Retrieve current campaign performance statistics values.
	 *
	 */
	@Override
	public CampaignPerformanceStatsValue getCampaignPerformanceStats(Long campaignId)
	{
		// getStats returns null for removed campaigns and for ids the subclass reports as
		// nonexistent.
		CampaignStats stats = getStats(campaignId);
		
		if (stats == null)
		{
			return null;
		}
		
		CampaignPerformanceStatsProps props = getCampaignPerformanceStatsProps();
		return stats.getPerformanceStatsValue(props);
	}

	/**
	 * 
	 * Retrieve current campaign performance statistics values for all campaigns.
	 *
	 */
	@Override
	public ArrayList<CampaignPerformanceStatsValue> getAllCampaignPerformanceStats()
	{
		ArrayList<CampaignPerformanceStatsValue> res = new ArrayList<>();
		CampaignPerformanceStatsProps props = getCampaignPerformanceStatsProps();
		
		try
		{
			// Works on a snapshot; removed campaigns and the id 0 entry are left out of the
			// result.
			for (CampaignStats stats : getAllCampaignStats())
			{
				if (isCampaignRemoved(stats.getCampaignId()))
				{
					continue;
				}
				if (stats.getCampaignId() == 0)
				{
					continue;
				}
				res.add(stats.getPerformanceStatsValue(props));
			}
		}
		catch (Exception e)
		{
			log.error("Error while trying to get all campaign performance stats");
		}

		return res;
	}

	/**
	 * 
	 * Retrieve current statistics values of a campaign.
	 *
	 */
	@Override
	public CampaignStatsValue getCampaignStats( Long campaignId )
	{
		CampaignStats stats = getStats(campaignId);
		
		return stats != null ? stats.getLiveStats() : null;
	}

	/**
	 * 
	 * Add listener for campaign statistics changes.
	 *
	 */
	@Override
	public void addListener( long campaignId, CampaignStatsListener listener )
        {
      	
		// Creates the campaign entry if needed, so a listener can be attached before any event for
		// that campaign arrived.
		CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted );
		if (stats != null)
		{
			stats.addListener(listener);
		}     
        }

	/**
	 * 
	 * Remove listener for campaign statistics changes.
	 *
	 */
	@Override
	public void removeListener( CampaignStatsListener listener )
        {
        	// A listener may be registered on several campaigns, so it is removed from each one in
        	// the snapshot.
        	for (CampaignStats stats : getAllCampaignStats())
        	{
        		stats.removeListener(listener);
        	} 
        }
	
	private CampaignStats getStats( Long campaignId )
	{

		// Checked before the lookup; getOrCreateCampaignStats checks again under the map lock,
		// covering removals that happen in between.
		if (isCampaignRemoved(campaignId))
		{
			return null;
		}

		return getOrCreateCampaignStats(campaignId, !forceReadCompleted);
	}

	/**
	 * Return performance statistics properties by reading them from the datasource.
	 */
	protected abstract CampaignPerformanceStatsProps readPerformanceStatsProps();

	/**
	 * 
	 * Initialize the statistics.
	 * Notes: 
	 * Should be called once on startup. 
	 * Used by subclasses.
	 *
	 */
	protected void init()
	{
	    // Order matters: properties are read first, then the main queue thread is recorded, then
	    // the startup read starts, then the send timer chain begins.
	    log.info("Starting StatsManager for domainId=" + domainId);

		checkCampaignPerformanceStatsProps();

		// The first task on the main queue records its worker thread for the stack dump in
		// checkStatsWorking.
		queue.execute(new Runnable()
			{
				public void run()
				{
					queueThread = Thread.currentThread();
				}
			});
		
		// In background mode this only queues ForceReadTask on the flush queue; in synchronous
		// mode it returns after every record is loaded.
		forceRead();

		// Arms the first send timer through the main queue; later ticks re-arm themselves.
		queueScheduleSend();
	}
	/**
	 * Main-queue task wrapping send(); it records its creation time so send() can measure how long
	 * it waited in the queue.
	 */
	private class NotifyTask implements Runnable
	{
		private long timeToLive = STATS_FULL_NOTIFY_TIME_TO_LIVE; 
		private boolean isFull;
		private long requestTimestamp;
		
		public NotifyTask(boolean isFull, long timeToLive)
		{
			this.timeToLive = timeToLive;
			this.isFull = isFull;
			this.requestTimestamp = System.currentTimeMillis();
		}
		
		@Override
		public void run()
		{
			if (StatsManagerBase.this.log.isTraceEnabled())
			{
				StatsManagerBase.this.log.trace("running stats notifications");
			}
			try
			{
				send(requestTimestamp, isFull, timeToLive);
			}
			catch (RuntimeException e)
			{
				StatsManagerBase.this.log.error("Exception while execution of statistics send task", e);
			}
		}
	}

	/**
	 * 
	 * @param isFull Boolean value, which indicates if it is full stats update or delta update
	 */
	void queueNotify(boolean isFull, long timeToLive)
	{
           // Drops the request while closing, since the main queue is being shut down and would
           // reject new tasks.
           if (isClosing)
           {
               return;
           }
        
	   queue.execute(new NotifyTask(isFull, timeToLive));
	}

	/**
	 * 
	 * Forces all statistics records to be loaded from database, if not yet.
	 *
	 */
	private void forceRead()
	{
		// this can be invoked from multiple threads on startup, but only first one will actually do the work
		// this will only be called the first time forceRead is called, subsequent calls
		// will do nothing
		if (!forceReadInitiated)
		{
			// The flag is set before the read runs, so later calls, for instance from
			// processQueuedForceResend, return at once without waiting for the read to finish.
			forceReadInitiated = true; // start forcing to read!

			// Synchronous mode reads on the caller's thread, which during startup is the thread
			// calling init().
			if (!USE_BACKGROUND_READ )
			{
				// synchronous read before scheduling any activity
				new ForceReadTask().run();
				return;
			}
			
			// else - post task to flush queue (in background)
			flushQueue.execute(new ForceReadTask());
		}
	}

	/**
	 * 
	 * Force resend of statistics (full update)
	 *
	 */
	@Override
	public synchronized void forceResend( StatsWindow wnd )
	{
		// A negative hour offset is set to 0 on the caller's window object itself, as
		// createMetaWindows does for windows from setSubscriberList.
		if (wnd.getHourOffset() < 0)
		{
			wnd.setHourOffset(0);
		}
		log.info("forceResend( window = " + wnd + " ) -- will mark all data as unsent for this window only");
		// The request is only recorded; the actual resend happens in processQueuedForceResend when
		// the next send runs on the main queue.
		forceResendQueue.addForceResendRequest(wnd);
		// Throttled: if the last forced notify was queued 300 ms ago, none is queued now and the
		// request waits for the next timer send.
		if (forceResendQueue.needNotify())
		{
		      // once we reset the flag all data will be reported again
	           queueNotify(true, STATS_FULL_NOTIFY_TIME_TO_LIVE);
		}
	}
	
	/**
	 * Force resending of all stats data to all subscribers.
	 */
	@Override
	public synchronized void forceResend()
	{
		log.info("forceResend( ) -- will mark all data as unsent for all ranges");

		queueForceResend(getAllSubscribers());
	}

	/** queue force resend of stats for the given subscribers to avoid excessive amount of send tasks */
	private void queueForceResend(Set<StatsWindow> subscribers)
	{
		// Several windows are recorded at once; at most one notify is queued per 500 ms however
		// many resend requests arrive.
		forceResendQueue.addForceResendRequest(subscribers);
		if (forceResendQueue.needNotify())
		{
			// once we reset the flag all data will be reported again
			queueNotify(true, STATS_FULL_NOTIFY_TIME_TO_LIVE);
		}
	}
	
	/** holder for scheduled stats resend requests, batched to limit the number of full updates sent.
	 */
	static class ForceResendQueue 
	{
		/**
		 * Pending windows; being a set, repeated requests for the same window collapse into a
		 * single entry.
		 */
		private Set<StatsWindow> subscribers = new HashSet<>();
		private long lastNotifyTime;

		public synchronized void  addForceResendRequest(Set<StatsWindow> subscribers)
		{
			this.subscribers.addAll(subscribers);
		}

		public synchronized void  addForceResendRequest(StatsWindow subscriber)
		{
			this.subscribers.add(subscriber);
		}

		/**
		 * Swaps in a fresh set, so requests arriving while the taken set is processed go to the
		 * next round.
		 */
		public synchronized Set<StatsWindow> getAndClear()
		{
			Set<StatsWindow> res = subscribers;
			subscribers = new HashSet<>();
			return res;
		}

		/**
		 * True only when requests are pending and more than 500 ms passed since the last true
		 * answer; it updates lastNotifyTime itself, so callers must queue a notify whenever it
		 * returns true.
		 */
		public synchronized boolean needNotify()
		{
			long ts = System.currentTimeMillis();
			if (!subscribers.isEmpty() && ts > lastNotifyTime + FORCE_RESENT_NOTIFY_MIN_INTERVAL_MILLIS )
			{
				lastNotifyTime = ts;
				return true;
			}
			return false;
		}

	}

	private ForceResendQueue forceResendQueue = new ForceResendQueue();

	/**
	 * Called at the start of send(); returns true when any resend was pending, which makes that
	 * send a full one.
	 */
	private boolean processQueuedForceResend()
	{
		// check if there were forceResend() requests received
		Set<StatsWindow> resendSubscribers = forceResendQueue.getAndClear();
		if (resendSubscribers.isEmpty())
		{
			return false;
		}

		long startTime = System.currentTimeMillis();

	            
		if (log.isDebugEnabled())
			log.debug("StatsManager.processQueuedForceResend( domainId= " + domainId + ", " +resendSubscribers + " )");

		try
		{
			// make sure all data is properly loaded
			forceRead();
      
			// truncate windows for collecting only
			Set<StatsWindow> subscrs = getTruncatedSubscribers(resendSubscribers);
      
			// Each stats object marks its data unsent for these windows; the data itself goes out
			// in the same send() that called this method.
			for (CampaignStats stats : getAllCampaignStats())
			{
				LockLogger logger = new LockLogger("forceResend() - campaign " + stats.getCampaignId());
				stats.forceResend(subscrs);
				logger.stop();
			}
			for (AgentStats stats : getAllAgentStats())
			{
				LockLogger logger = new LockLogger("forceResend() - agent " + stats.getAgentId());
				stats.forceResend(subscrs);
				logger.stop();
			}
			for (ACDStats stats : getAllACDStats())
			{
				LockLogger logger = new LockLogger("forceResend() - skill " + stats.getSkillId());
				stats.forceResend(subscrs);
				logger.stop();
			}
		}
		catch (Exception e)
		{
			log.error("forceResend() exception", e);
		}

		if (log.isDebugEnabled())
		{
			long elapsed = System.currentTimeMillis() - startTime;
			log.debug("finished StatsManager.forceResend( domainId= " + domainId + " ) - elapsed " + elapsed + " ms");
		}

		// Returns true even if marking failed partway, so the calling send still goes out as a
		// full update.
		return true;
       }

	/**
	 * One-shot notice set by switchoverPreparing and taken by the next send().
	 */
	private volatile MaintenanceModeNotificationRecord switchoverNotification;

	/**
	 * Read-and-clear: only the first send after setSwitchoverNotification carries the record.
	 */
	protected MaintenanceModeNotificationRecord getSwitchoverNotification()
    {
        MaintenanceModeNotificationRecord res = switchoverNotification;
        switchoverNotification = null;
        if (res != null)
        {
            log.info("getSwitchoverNotification() - returning switchover notification " + res);
        }
        return res;
    }

    void setSwitchoverNotification()
    {
        switchoverNotification = new MaintenanceModeNotificationRecord(
                "Maintenance Mode switchover is initicate. Delays with statistics updates are expected for a few minutes.",
                System.currentTimeMillis());
    }
    
	/**
	 * Queued on the main queue so the notice and the flush come after all events already waiting
	 * there.
	 */
	void switchoverPreparing()
	{
		// schedule notification of client and flushing of stats
		try
		{
			log.info("switchoverPreparing() - schedule flushing stats to DB");
            queue.execute(new Runnable()
			{
               public void run()
               {
                  log.info("switchoverPreparing() - setting switchover notification");
                  setSwitchoverNotification();

                  log.info("switchoverPreparing() - flushing stats to DB");
                  try
                  {
                      flush();
                  }
                  catch (Exception e)
                  {
                      log.error("Exception while flushing to DB", e);
                  }
               }
			});
		}
		catch (Exception e)
		{
			log.error("Exception while handling switchover preparing", e);
		}
	}

	protected volatile boolean switchoverStartedFlag;
	
	/**
	 * Runs on the caller's thread: first waits until the flush queue takes no more flushes, then
	 * writes all changes, then blocks further flushes until switchoverCancelled.
	 */
	protected void switchoverStarted()
	{
	    // disable flush queue
	    // save all stats
        try
        {
            disableFlushQueue();

            log.info("switchoverStarted() - flushing stats to DB");
            flush();
            
            log.info("switchoverStarted() - disabling further DB writes");
            
            switchoverStartedFlag = true;
        }
        catch (Exception e)
        {
            log.error("Exception while handling switchover start", e);
        }
	}

	   /**
	    * Re-enables flushes; the flush timer kept running meanwhile, so its next tick flushes
	    * again on the flush queue.
	    */
	   protected void switchoverCancelled()
	    {
	        log.info("switchoverCancelled() - reenabling DB writes");
	        
	        // re-enable used queues
	        
	        switchoverStartedFlag = false;
            flushQueueDisabled = false;
	    }
	
	private final StatsPerformanceMonitor perfMonitor = new StatsPerformanceMonitor();
    	
	/**
	 * 
	 * Flush modified statistics to database.
	 *
	 */
	public void flush()
	{
	    // Skipped entirely while a switchover is started; changes stay marked unsaved and are
	    // written by a later flush.
	    if (switchoverStartedFlag)
	    {
	        log.warn("Skipping flush due to active switchover");
	        return;
	    }
	    
	    long start = System.currentTimeMillis();
	    perfMonitor.flushTaskStarted();
	    
        if (log.isDebugEnabled())
        {
            log.debug("StatsManager.flush( domainId=" + domainId + " )");
        }

        // One expiration event for the whole pass, so every stats object checks its windows
        // against the same time.
        CheckStatsExpirationEvent checkEvent = new CheckStatsExpirationEvent(System.currentTimeMillis());

        List<BaseStatsValueHolder.QueryData> sqlQueries = new ArrayList<>();
        try
        {
            // campaign stats and campaign performance stats from the same initiating objects
            List<CampaignStats> modifiedCampaignItems = new ArrayList<>();
            List<CampaignPerformanceStats> modifiedCampaignPerformanceItems = new ArrayList<>();

            // update(checkEvent) lets each object roll over expired windows before its saved state
            // is checked.
            for (CampaignStats stats : getAllCampaignStats())
            {
                LockLogger logger = new LockLogger("flush() - campaign " + stats.getCampaignId() + " stats checkEvent");
                stats.update(checkEvent);
                logger.stop();
                if (!stats.isSaved())
                {
                    modifiedCampaignItems.add(stats);
                }
                if (stats.getPerformanceStats() != null && !stats.getPerformanceStats().isSaved())
                {
                    modifiedCampaignPerformanceItems.add(stats.getPerformanceStats());
                }
            }

            // flush campaign lists in reverse order of collection
            Collections.reverse(modifiedCampaignItems);
            // Both lists are reversed, so objects are written in the opposite order to the
            // snapshot's iteration.
            Collections.reverse(modifiedCampaignPerformanceItems);

            if (modifiedCampaignItems.size() > 0)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("unsaved campaign stats found: " + modifiedCampaignItems.size());
                }

                for (CampaignStats stats : modifiedCampaignItems)
                {
                    LockLogger logger2 = new LockLogger("campaignStats(" + stats.getCampaignId() + ").flush()");
                    stats.flush(sqlQueries);
                    logger2.stop();
                    // Executes and clears the pending queries once more than 10,000 have gathered;
                    // e.g. after 10,001 the list is emptied and filling starts again.
                    if (sqlQueries.size() > FLUSH_SQL_BATCH_SIZE)
                    {
                        executeFlushQueries(sqlQueries);
                    }
                }
            }
            if (modifiedCampaignPerformanceItems.size() > 0)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("unsaved campaign performance stats found: " + modifiedCampaignPerformanceItems.size());
                }

                for (CampaignPerformanceStats stats : modifiedCampaignPerformanceItems)
                {
                    LockLogger logger2 = new LockLogger(
                            "CampaignPerformanceStats(" + stats.getCampaignId() + ").flush()");
                    stats.flush(sqlQueries);
                    logger2.stop();
                    if (sqlQueries.size() > FLUSH_SQL_BATCH_SIZE)
                    {
                        executeFlushQueries(sqlQueries);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("exception while writing Campaign Stats changes to DB", e);
        }
        // Runs whatever the campaign section queued, even when that section threw, before the
        // agent section starts.
        executeFlushQueries(sqlQueries);

        try
        {
            List<AgentStats> modifiedAgentItems = new ArrayList<>();
            for (AgentStats stats : getAllAgentStats())
            {
                LockLogger logger = new LockLogger("flush() - agent " + stats.getAgentId() + " stats checkEvent");
                stats.update(checkEvent);
                logger.stop();
                if (!stats.isSaved())
                {
                    modifiedAgentItems.add(stats);
                }
            }

            // reverse to forward the same order of updates - not sure it is needed here, but matches behavior of
            // campaigns
            Collections.reverse(modifiedAgentItems);
            if (modifiedAgentItems.size() > 0)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("unsaved agent stats found: " + modifiedAgentItems.size());
                }

                for (AgentStats stats : modifiedAgentItems)
                {
                    LockLogger logger2 = new LockLogger("agentStats(" + stats.getAgentId() + ").flush()");
                    stats.flush(sqlQueries);
                    logger2.stop();
                    if (sqlQueries.size() > FLUSH_SQL_BATCH_SIZE)
                    {
                        executeFlushQueries(sqlQueries);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("exception while writing Agent Stats changes to DB", e);
        }
        // Remaining agent queries are written before the ACD section begins, so each section
        // starts with an empty list.
        executeFlushQueries(sqlQueries);

        try
        {
            List<ACDStats> modifiedACDItems = new ArrayList<>();
            for (ACDStats stats : getAllACDStats())
            {
                LockLogger logger = new LockLogger("flush() - ACD " + stats.getSkillId() + " stats checkEvent");
                stats.update(checkEvent);
                logger.stop();
                if (!stats.isSaved())
                {
                    modifiedACDItems.add(stats);
                }
            }

            // reverse to forward the same order of updates - we still want to reverse this list so saving happens in
            // the same reverse order as campaign stats - not sure it is needed here, but matches behavior of campaigns
            Collections.reverse(modifiedACDItems);
            if (modifiedACDItems.size() > 0)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("unsaved ACD stats found: " + modifiedACDItems.size());
                }

                for (ACDStats stats : modifiedACDItems)
                {
                    LockLogger logger2 = new LockLogger("acdStats(" + stats.getSkillId() + ").flush()");
                    stats.flush(sqlQueries);
                    logger2.stop();
                    if (sqlQueries.size() > FLUSH_SQL_BATCH_SIZE)
                    {
                        executeFlushQueries(sqlQueries);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("exception while writing ACD Stats changes to DB", e);
        }
        executeFlushQueries(sqlQueries);

        long len = System.currentTimeMillis() - start;

        log.info("finished StatsManager.flush( domainId=" + domainId + " ) in " + len + " ms");
        
		perfMonitor.flushTaskFinished();
	}
	
	/**
	 * Wraps a naming lookup failure in SQLException so callers deal with a single exception type.
	 */
	protected Connection getCustomerConnection() throws SQLException
	{
		try
		{
			return DBCon.getCustomerConnection(dbInfo);
		}
		catch (NamingException e)
		{
			throw new SQLException("Cannot get customer DB connection", e);
		}
	}

	protected ConnectionSupplier getCustomerConnectionSupplier()
	{
		return connectionSupplier;
	}

	/**
	 * Runs each query on a customer connection, logging and skipping any query that throws
	 * SQLException; a failure to open a connection ends the loop and is logged. The list is
	 * cleared in every case so the caller can keep filling it.
	 */
	private void executeFlushQueries(List<BaseStatsValueHolder.QueryData> sqlQueries)
	{
		if (!sqlQueries.isEmpty())
		{
			log.debug("flush() : Executing " + sqlQueries.size() + " queries");
			Connection conn = null;
			try
			{
				conn = getCustomerConnection();
				int batchCounter = 0;
				int FLUSH_BATCH_SIZE = 30;
				for (BaseStatsValueHolder.QueryData item : sqlQueries)
				{
					// Once the counter passes 30, the current connection is closed and a new one
					// opened before the next query.
					if (++batchCounter > FLUSH_BATCH_SIZE)
					{
						try
						{
							SqlUtil.close(conn);
							conn = getCustomerConnection();
						}
						catch (Exception e)
						{
							// conn is cleared before rethrowing so the finally block does not
							// close the old connection a second time.
							conn = null;
							throw e;
						}
					}
					try
					{
						item.execute(conn);
					}
					catch (SQLException e)
					{
						log.error("Exception while updating statistics: " + e.getMessage(), e);
					}
				}
			}
			catch (Exception e)
			{
				log.error("Exception while saving statistics", e);
			}
			finally
			{
				SqlUtil.close(conn);
			}
		}
		sqlQueries.clear();
	}

	/**
	 * Packs the window type in the low 8 bits and the hour offset above them; e.g. type 2 with
	 * offset 5 gives 2 + 5 * 256 = 1282, so types must stay below 256 for keys to be distinct.
	 */
	public static Integer getSendGroupId(int windowType, int hourOffset)
	{
		return windowType + (hourOffset<< 8);
	}

	/** compute subscribers to run updates and notifications */
	private HashSet<StatsWindow> getAllSubscribers()
	{
		// Union of list subscribers and dashboard subscribers; each source is copied under its own
		// lock, never both at once.
		HashSet<StatsWindow> allSubscribers = new HashSet<>();
		// run update for all registered subscribers
		synchronized (subscribersLock)
		{
			Set<StatsWindow> normalSubscribers = this.subscribers;
			if (normalSubscribers != null)
			{
				allSubscribers.addAll(normalSubscribers);
			}
		}
		
		// run update for all dashboard subscribers
		synchronized (this.dashboardSubscribers)
		{
			allSubscribers.addAll(this.dashboardSubscribers.values());
		}
		return allSubscribers;
	}

	/**
	 * 
	 * Collect unsent statistics and post in a queue for sending by separate thread.
	 *
	 */
	public void send(long requestTimestamp, boolean aIsFull, long aTimeToLive)
	{
	    if (isClosing)
	    {
	        return;
	    }

	    // Throttle: with the limit of 3, a fourth waiting message makes this run return early, and
	    // the skip is counted in the throttling metric.
	    int sendQueueSize = getStatsSendQueueSize();
	    if (sendQueueSize > STATS_SEND_THROTTLING_SEND_QUEUE_SIZE)
	    {
	    	perfMonitor.sendSkippedBySendQueueSizeThreshold();
	        log.warn(
	                "Skipped send task processing due to send queue size limit: " + sendQueueSize + ">" + STATS_SEND_THROTTLING_SEND_QUEUE_SIZE +
				    ", performance metrics:\n" + perfMonitor.dumpPerformanceMetrics()
			);
	        return;
	    }
	    boolean isFull = aIsFull;
	    long timeToLive = aTimeToLive;

	    // A pending forced resend turns this run into a full one with the full time-to-live.
	    if (processQueuedForceResend())
	    {
	        isFull = true;
	        timeToLive = STATS_FULL_NOTIFY_TIME_TO_LIVE;
	    }
	    long start = System.currentTimeMillis();
	    // Time between the NotifyTask being created and this run starting.
	    long startSendDelay = start - requestTimestamp;

	    // skip sending of delta updates if last send was very recent
	    if (!isFull && lastSendStatsTime > System.currentTimeMillis() - getDeltaNotifyInterval() * 1000 / 4)
	    {
	        log.warn("Skipping delta stats update, queue delay = " + startSendDelay + "ms");
	        return;
	    }
	    // Delta runs closer than a quarter interval to the previous send were dropped above; e.g.
	    // with a 2 s interval a delta run within 500 ms of the last one returns early. Full runs
	    // always proceed and reset this clock.
	    lastSendStatsTime = System.currentTimeMillis();

	    perfMonitor.sendPrepareTaskStarted(startSendDelay);

	    HashSet<StatsWindow> allSubscribers = getAllSubscribers();
	    // Without subscribers nothing is collected, so unsent flags stay set for a later send.
	    if (allSubscribers.size() == 0)
	    {
	        if (log.isDebugEnabled())
	        {
	            log.debug("send(" + timeToLive + ") - no subscribers, won't send anything");
	        }
	        return;
	    }

	    if (locklog.isTraceEnabled())
	    {
	        locklog.trace("StatsManager.send( TTL=" + timeToLive + ")");
	    }

	    if (log.isDebugEnabled())
	    {
	        log.debug("send(" + timeToLive + "): sending statistics for subscribers: " + allSubscribers + " queueDelay="
			    + startSendDelay + "ms");
	    }

	    // prepare unsent stats
	    Vector<BaseStatsValueHolder> itemsToSend = new Vector<>();
	    // Shared expiration event, so all objects roll their windows against one timestamp during
	    // this pass.
	    CheckStatsExpirationEvent checkEvent = new CheckStatsExpirationEvent(System.currentTimeMillis());
	    Vector<AgentStateValue> agentStateValues = new Vector<>();
	    Vector<SkillGroupSnapshotValue> acdSnapshotValues = new Vector<>();
	    // One list per distinct window time among the subscribers; campaign list stats are filled
	    // into these.
	    HashMap<Integer, Vector<CampaignListStatsValue>> campaignListMap = getWindowTimeSubscribers(allSubscribers);
	    Vector<CampaignPerformanceStatsValue> campaignPerformanceStatsValues = new Vector<>();
	    Vector<CampaignManagerStateValue> campaignManagerStateValues = new Vector<>();
	    Vector<MaintenanceModeNotificationRecord> switchoverNotificationValues = new Vector<>();

	    // Taking the notice clears it, so it is sent only once.
	    MaintenanceModeNotificationRecord switchover = getSwitchoverNotification();
	    if (switchover != null)
	    {
	        log.info("send(" + timeToLive + "): will send MM switchover notification in statistics: " + switchover);
	        switchoverNotificationValues.add(switchover);
	    }

	    // Truncated windows choose which window values objects report; the full windows are used
	    // later to pick each subscriber's message.
	    Set<StatsWindow> truncatedSubscribers = getTruncatedSubscribers(allSubscribers);

	    try
	    {
	        for (CampaignStats stats : getAllCampaignStats())
	        {
	            // Removed campaigns and the id 0 entry are not sent.
	            if (isCampaignRemoved(stats.getCampaignId()))
	            {
	                continue;
	            }
	            if (stats.getCampaignId() == 0)
	            {
	                continue;
	            }

	            String campPrefix = "send campaign " + stats.getCampaignId();

	            LockLogger checkEventLogger = new LockLogger(campPrefix + " - checkEvent");
	            stats.update(checkEvent);
	            checkEventLogger.stop();
	            // Only objects with unsent changes add window values; list, state and performance
	            // values are asked for on every pass.
	            if (!stats.isSent())
	            {
	                LockLogger unsentStatsLogger = new LockLogger(campPrefix + " - getUnsentStats");
	                stats.getUnsentStats(itemsToSend, truncatedSubscribers);// need to cut off to collect correct unsent
	                unsentStatsLogger.stop();
	            }

	            LockLogger listStatsLogger = new LockLogger(campPrefix + " - getUnsentListStats");
	            stats.getUnsentListStats(campaignListMap);
	            stats.getUnsentStateValues(campaignManagerStateValues);
	            listStatsLogger.stop();

	            LockLogger performanceStatsLogger = new LockLogger(campPrefix + " - getUnsentPerformanceStats");
	            if (stats.getPerformanceStats() != null)
	            {
	                stats.getPerformanceStats().getUnsentStateValues(campaignPerformanceStatsValues);
	            }
	            performanceStatsLogger.stop();
	        }
	    }
	    catch (Exception e)
	    {
	        log.error("exception while getting unsent Campaign Stats", e);
	    }
	    try
	    {
	        for (AgentStats stats : getAllAgentStats())
	        {
	            String agentPrefix = "send agent " + stats.getAgentId();

	            LockLogger checkEventLogger = new LockLogger(agentPrefix + " - agent checkEvent");
	            stats.update(checkEvent);
	            checkEventLogger.stop();

	            if (!stats.isSent())
	            {
	                LockLogger unsentStatsLogger = new LockLogger(agentPrefix + " - agent getUnsentStats");
	                stats.getUnsentStats(itemsToSend, truncatedSubscribers);// need to cut off to collect correct unsent
	                unsentStatsLogger.stop();
	            }

	            LockLogger stateValuesLogger = new LockLogger(agentPrefix + " agent getUnsentStateValues");
	            stats.getUnsentStateValues(agentStateValues);
	            stateValuesLogger.stop();
	        }
	    }
	    catch (Exception e)
	    {
	        log.error("exception while getting unsent Agent Stats", e);
	    }
	    try
	    {
	        for (ACDStats stats : getAllACDStats())
	        {
	            String acdPrefix = "send skill " + stats.getSkillId();

	            LockLogger checkEventLogger = new LockLogger(acdPrefix + " checkEvent");
	            stats.update(checkEvent);
	            checkEventLogger.stop();

	            if (!stats.isSent())
	            {
	                LockLogger unsentStatsLogger = new LockLogger(acdPrefix + " getUnsentStats");
	                stats.getUnsentStats(itemsToSend, truncatedSubscribers);// need to cut off to collect correct unsent
	                unsentStatsLogger.stop();
	            }

	            LockLogger stateValuesLogger = new LockLogger(acdPrefix + " getUnsentStateValues");
	            stats.getUnsentStateValues(acdSnapshotValues);
	            stateValuesLogger.stop();
	        }
	    }
	    catch (Exception e)
	    {
	        log.error("exception while getting unsent ACD Stats", e);
	    }
	    if (log.isDebugEnabled() && itemsToSend.size() > 0)
	    {
	        log.debug("send() for domain=" + domainId + " - modified unsent stats found, persistent:"
			    + itemsToSend.size());
	    }

	    // group types and timezone sendGroup Id for filling
	    HashMap<Integer, Vector<Serializable>> typeMapTimezone = new HashMap<>();
	    // One vector per send group that some truncated subscriber needs; the rolling-hour and
	    // lifetime windows use the fixed keys 4 and 0.
	    if (truncatedSubscribers == null || truncatedSubscribers.contains(StatsWindow.WND_ROLLING_HOUR))
	    {
	        typeMapTimezone.put(4, new Vector<>());
	    }
	    if (truncatedSubscribers == null || truncatedSubscribers.contains(StatsWindow.WND_LIFETIME))
	    {
	        typeMapTimezone.put(0, new Vector<>());
	    }
	    // 24 hour offsets times the three timezoned types 1, 2 and 3 give up to 72 further groups.
	    for (int tz = 0; tz < 24; ++tz)
	    {
	        if (truncatedSubscribers == null || truncatedSubscribers.contains(new StatsWindow(2, tz, 0)))
	        {
	            typeMapTimezone.put(getSendGroupId(2, tz), new Vector<>());
	        }
	        if (truncatedSubscribers == null || truncatedSubscribers.contains(new StatsWindow(1, tz, 0)))
	        {
	            typeMapTimezone.put(getSendGroupId(1, tz), new Vector<>());
	        }
	        if (truncatedSubscribers == null || truncatedSubscribers.contains(new StatsWindow(3, tz, 0)))
	        {
	            typeMapTimezone.put(getSendGroupId(3, tz), new Vector<>());
	        }
	    }

	    // fill stats data by send Group Id
	    for (BaseStatsValueHolder item : itemsToSend)
	    {
	        // A value whose group has no vector here belongs to no subscriber and is dropped.
	        Vector<Serializable> v = typeMapTimezone.get(item.getSendGroupId());
	        if (v != null)
	        {
	            v.add(item.getMessageObject());
	        }
	    }

	    // add not-timezoned-like stats:
	    for (Vector<Serializable> vec : typeMapTimezone.values())
	    {
	        // Agent states, skill snapshots, performance values, campaign manager states and the
	        // switchover notice are added to every group, as they don't depend on window or
	        // timezone.
	        vec.addAll(agentStateValues);
	        vec.addAll(acdSnapshotValues);
	        vec.addAll(campaignPerformanceStatsValues);
	        vec.addAll(campaignManagerStateValues);
	        vec.addAll(switchoverNotificationValues);
	    }

	    // distribute for subscribers
	    HashMap<StatsWindow, Vector<Serializable>> typeMap = new HashMap<>();
	    // Each subscriber gets a copy of its group's vector plus the campaign list values for its
	    // window time; one with neither gets an empty vector, which sendToSubscribers skips.
	    for (StatsWindow item : allSubscribers)
	    {
	        Vector<Serializable> truncSbcr = typeMapTimezone.get(getSendGroupId(item.getWindowType(), item.getHourOffset()));
	        Vector<CampaignListStatsValue> windowTime = campaignListMap.get(item.getWindowTime());
	        Vector<Serializable> result = null;
	        if (truncSbcr == null)
	            result = new Vector<>();
	        else
	            result = new Vector<>(truncSbcr);
	        if (windowTime != null) result.addAll(windowTime);
	        typeMap.put(item, result);
	    }

	    sendToSubscribers(typeMap, isFull, timeToLive);

	    long len = System.currentTimeMillis() - start;
	    long endSendDelay = System.currentTimeMillis() - requestTimestamp;
	    // Warns when the task waited more than half an interval in the main queue, e.g. over 1000
	    // ms with a 2 s interval.
	    if (startSendDelay > getDeltaNotifyInterval() * 1000 / 2)
	    {
	        log.warn("Delay in sending statistics: send start delayed by " + startSendDelay + "ms, send end delayed by "
			    + endSendDelay + "ms send preparation duration: " + len + "ms");
	    }
	    if (locklog.isTraceEnabled())
	    {
	        locklog.trace("finished StatsManager.send( TTL=" + timeToLive + ") in " + len + " ms");
	    }

	    perfMonitor.sendPrepareTaskFinished();
	}

	/**
	 * Queues one send task per window that has data; the lambda captures window and data, so each
	 * message is packed and published on the send thread.
	 */
	protected void sendToSubscribers(Map<StatsWindow, Vector<Serializable>> typeMap, boolean isFull, long timeToLive)
	{
		try
		{
			if (typeMap.size() > 0)
			{
				// send a message per window/subscriber
				for (Map.Entry<StatsWindow, Vector<Serializable>> entry : typeMap.entrySet())
				{
					// Stops queueing further windows once closing has started.
					if (isClosing)
					{
						return;
					}
					Vector<Serializable> data = entry.getValue();
					if (data.size() == 0)
					{
						continue;
					}
					StatsWindow window = entry.getKey();
					// Taken when the task is queued, so the send thread can measure how long the
					// task waited.
					final long queueStartTs = System.currentTimeMillis();
					sendQueue.execute(
							() -> sendStatisticsMessage(queueStartTs, isFull, timeToLive, window, data)
					);
				}
			}
		}
		catch (Exception e)
		{
			log.error("exception while sending statistics via JMS", e);
		}
	}

	/**
	 * Runs on the send queue; errors are logged, and the finally block always closes the
	 * utilization sample for this task.
	 */
	protected void sendStatisticsMessage(long queueStartTs, boolean isFull, long timeToLive, StatsWindow window, Vector<Serializable> data)
	{
		try
		{

			int type = window.getWindowType();
			int tz = window.getHourOffset();
			int time = window.getWindowTime();
			if (log.isTraceEnabled())
			{
				StringBuffer buf = new StringBuffer();
				buf.append("sending stats for type=" + type
						+ ", tz=" + tz + ": \n");
				for (Object obj : data)
				{
					buf.append("    " + obj.toString() + "\n");
				}
				log.trace(buf.toString());
			}
			long startTime = System.currentTimeMillis();
			long queueDelay = startTime - queueStartTs;
			perfMonitor.sendQueueTaskStarted(queueDelay);

			StatsContainer.PerfStats perfStats = new StatsContainer.PerfStats();
			// Packing fills perfStats with serialization figures that are logged at debug level
			// below.
			Serializable message = serializeAndCompressIfNecessary(window, data, perfStats);
			publishMessage(type, timeToLive, tz, time, message, isFull);
			long elapsed = System.currentTimeMillis() - startTime;

			if (log.isDebugEnabled())
			{
				String statsType = isFull ? "FULL" : "DELTA";
				log.debug("Published " + statsType + " stats for window " + window
						+ " in " + elapsed
						+ " ms" +
						",  queueDelay: " + queueDelay + "ms" +
						", serialization performance: " + perfStats
				);
			}
		}
		catch (Exception e)
		{
			log.error("exception while sending statistics via JMS", e);
		}
		finally
		{
			perfMonitor.sendQueueTaskFinished();
		}
	}

	/** default logic to prepare statistics records for sending to MQ.  */
	protected Serializable serializeAndCompressIfNecessary(StatsWindow window, Vector<Serializable> data, StatsContainer.PerfStats perfStats) throws IOException
	{
		// Both flags are read for every message, so changes reported by the subclass apply from
		// the next send on.
		boolean zipEnabledFlag = getShouldZipStatisticsFlag();
		boolean kryoEnabledFlag = getKryoEnabledFlag();
		return StatsContainer.pack(data, zipEnabledFlag, kryoEnabledFlag, perfStats);
	}

	/** log important flags */
	void dumpStatsManagerOptions()
	{
		log.info("StatsManager." + domainId
					+ " settings: DomainFlags.ZIP_SUPERVISOR_STATS = " + getShouldZipStatisticsFlag()
					+ ", DomainFlags.DISABLE_STATISTICS_FULL_UPDATES=" + getDisableFullStatisticsUpdatesFlag()
					+ ", statsFullUpdateIntervalMinutes=" + statsFullUpdateIntervalMinutes
					+ " kryoEnabled=" + kryoEnabled
		);
	}

	protected abstract void publishMessage(int type, long timeToLive, int tz, int time, Serializable message, boolean isFull);

	protected abstract boolean getShouldZipStatisticsFlag();
	protected abstract boolean getKryoEnabledFlag();
	protected abstract boolean getDisableFullStatisticsUpdatesFlag();


	/**
	 * Maps each window to its truncated form; distinct windows that truncate alike collapse into
	 * one entry.
	 */
	private static Set<StatsWindow> getTruncatedSubscribers(Set<StatsWindow> subscribers)
	{
		HashSet<StatsWindow> trSubscribers = new HashSet<>();
		for (StatsWindow s : subscribers)
		{
			trSubscribers.add(s.getTruncatedStatsWindow());
		}
		return trSubscribers;
	}
	
	/**
	 * Keys are window times only, so subscribers with the same window time share one list.
	 */
	private static HashMap<Integer, Vector<CampaignListStatsValue>> getWindowTimeSubscribers(HashSet<StatsWindow> subscribers )
        {
            HashMap<Integer, Vector<CampaignListStatsValue>> trSubscribers = new HashMap<>();
            for (StatsWindow s: subscribers)
            {
                trSubscribers.put( s.getWindowTime(), new Vector<>() ); 
            }
            return trSubscribers;
        }
        
        /**
	 * 
	 * A call has been handled by an agent, update statistics.
	 *
         * @param props
	 */
	@Override
	public void onAgentCallHandled(CallProps props )
	{
		// Marks data as changed so close() will flush; the agent's window stats are updated later
		// on the main queue.
		isStatsUpdated = true;
		if (log.isDebugEnabled())
		{
			log.debug( "StatsManager.onAgentCallHandled( " + props + " )" );
		}

		// Calls for removed campaigns are ignored entirely, the agent's part included.
		if (isCampaignRemoved(props.campaignId))
		{
			return;
		}
      	
		// The (Long) null cast below selects the single-campaign constructor, which leaves the
		// campaign set empty so only the agent is updated.
		CallStatsUpdateEvent updateEvent = new CallStatsUpdateEvent(props);
		// defer update of the agent stats to dedicated scheduled queue
		queue.execute(new StatsUpdateTask(updateEvent, props.userId, (Long)null));
		if (log.isTraceEnabled())
		{
			log.trace( "finished StatsManager.onAgentCallHandled()" );
		}
        }

        /**
	 * 
	 * A call has been started on a skill.
	 *
         * @param props
	 */
	@Override
	public void onSkillCallStarted(CallProps props )
        {
            log.debugv("StatsManager.onSkillCallStarted( {} )", props);
        }

	/**
	 * 
	 * A call has been handled by a skill.
	 *
         * @param props
	 */
	@Override
	public void onSkillCallHandled(CallProps props )
        {
            log.debugv("StatsManager.onSkillCallHandled( {} )", props);
        }
        
        /**
	 * 
	 * A call has been handled by a campaign, update statistics.
	 *
         * @param props
	 */
	@Override
	public void onCampaignCallHandled(CallProps props )
	{
		isStatsUpdated = true;
		if (log.isDebugEnabled())
		{
			log.debug( "StatsManager.onCampaignCallHandled( " + props + " )" );
		}

		if (isCampaignRemoved(props.campaignId))
		{
			return;
		}

		CallStatsUpdateEvent updateEvent = new CallStatsUpdateEvent(props);
		// Live stats are updated at once on the caller's thread; window stats follow on the main
		// queue with the same event.
		CampaignStats stats = getOrCreateCampaignStats(props.campaignId, !forceReadCompleted);
		if (stats != null)
		{
			LockLogger logger = new LockLogger("updateLiveStats() for campaign " + props.campaignId);
			stats.updateLiveStats(updateEvent);
			logger.stop();
		}
		
		queue.execute(new StatsUpdateTask(updateEvent, null, props.campaignId));
		if (log.isTraceEnabled())
		{
			log.trace( "finished StatsManager.onCampaignCallHandled()" );
		}
        }
        
        @Override
        public void onCampaignCallStarted(CallProps call )
        {
        	isStatsUpdated = true;
        }       
        
	/**
	 * 
	 * Agent state has been changed, update statistics.
	 *
         * @param agentId
         * @param oldStateValue
         * @param newStateValue
	 */
	@Override
	public void onAgentStateChange(Long agentId, AgentStateValue oldStateValue, AgentStateValue newStateValue )
	{
		// A new state of 0 does not mark data as changed; any other state does.
		if (newStateValue.getState() != 0)
		  	isStatsUpdated = true;
		// The health check runs on each state event but does real work at most once a minute.
		checkStatsWorking();

		if (agentId == null)
		{
			log.warn("null agentId sent to onAgentStateChange");
			return;
		}

		// Both state details and the update event share this one timestamp.
		long curTime = System.currentTimeMillis();

		// Get vmStateStart value using old and new values.
		newStateValue.setVmStateStart(
			newStateValue.isReadyForVMs() &&
			(!oldStateValue.isReadyForVMs() || oldStateValue.getState() == 7)
		);

		// vmStateStart, set just above, is true only when the new state is ready for VMs and the
		// old one either was not or had state 7; e.g. ready to ready with old state 3 gives false.
		AgentStateDetails oldState = new AgentStateDetails(oldStateValue, curTime);
		AgentStateDetails newState = new AgentStateDetails(newStateValue, curTime);
		AgentStateUpdateEvent event = new AgentStateUpdateEvent(curTime,
                                                                        agentId,
                                                                        oldState,
                                                                        newState );
		if (log.isDebugEnabled())
		{
			log.debug( "StatsManager.onAgentStateChange( agentId=" + agentId
					+ ", state=" + newState.getState() + ", assignedCampaigns="
					+ event.getAssignedCampaigns()
					+ ", oldState=" + oldState.getState() + ", oldAssignedCampaigns="
					+ oldState.getAssignedCampaigns()
					+ " )" );
		}

		// The union of old and new assigned campaigns lets campaigns the agent left and campaigns
		// it joined both receive the event.
		Set<Long> oldCampaignList = oldState.getAssignedCampaigns();
		Set<Long> newCampaignList = newState.getAssignedCampaigns();
		Set<Long> fullCampaignList = new HashSet<>();
		fullCampaignList.addAll(oldCampaignList);
		fullCampaignList.addAll(newCampaignList);

		queue.execute(new StatsUpdateTask(event, agentId, fullCampaignList));
		if (log.isTraceEnabled())
		{
			log.trace( "finished StatsManager.onAgentStateChange" );
		}
	}
	
	/**
	 * New agent state has been received.
	 * 1. Updates agent state map.
	 * 2. Updates statistics if needed.
         * @param asv
	 */
	@Override
	public void onNewAgentState(AgentStateValue asv)
	{
		// Same rule as onAgentStateChange: state 0 leaves the changed flag as it is.
		if (asv.getState() != 0) isStatsUpdated = true;

		if (asv.getId() == null)
		{
			log.warn( "null agentId sent to onAgentStateChange" );
			return;
		}

		if (log.isDebugEnabled())
		{
			log.debug("StatsManager.onNewAgentState( agentId=" + asv.getId()
					+ ", state=" + asv + " )" );
		}
		// The new state is applied on the main queue, in order with the agent's other updates.
		queue.execute(new NewAgentStateUpdateTask(asv));
		if (log.isTraceEnabled())
		{
			log.trace("finished StatsManager.onNewAgentState()" );
		}
        }

    /**
     * Main-queue task applying one queue-time sample to each listed skill; the timestamp is taken
     * when the task is created, not when it runs.
     */
    class SkillStatsUpdateTask implements Runnable
    {
            private final Collection<Long> skillIds;
            private final long queueTimeMsec;
            private final long timestamp;
			private final boolean callEnded;

            public SkillStatsUpdateTask(Collection<Long> skillIds, long queueTimeMsec, boolean callEnded)
            {
                    this.skillIds = skillIds;
                    this.queueTimeMsec = queueTimeMsec;
                    timestamp = System.currentTimeMillis();
                    this.callEnded = callEnded;
            }
 
            public void run()
            {
                    if ( log.isDebugEnabled() )
                    {
                            log.debug( "StatsManager.SkillStatsUpdateTask.run( ) for skills: " + skillIds );
                    }

                    for (Long skillId : skillIds)
                    {
                        log.debug( "StatsManager.StatsUpdateTask.run( ) : updating stats for skill " + skillId );
                        // Skills that don't exist are skipped, since getOrCreateACDStats returns
                        // null for them.
                        ACDStats stats = getOrCreateACDStats(skillId, !forceReadCompleted);
                        if (stats != null)
                        {
                                LockLogger logger = new LockLogger("SkillStatsUpdateTask.run() - acd " + stats.getSkillId() + " stats.update");
      	                    	ACDQueueUpdateEvent event = new ACDQueueUpdateEvent(timestamp, skillId, queueTimeMsec, callEnded);
                            	stats.update(event);
                            	logger.stop();
                        }
                    }
            }
    }

    @Override
    public void onAddCallOnSkillsQueueTime( Collection<Long> skillIds, long queueTimeMsec )
    {
            isStatsUpdated = true;

            if (log.isDebugEnabled())
            {
                    log.debug( "StatsManager.onAddCallOnSkillsQueueTime( skills: [" + skillIds + "], queue time=" + queueTimeMsec + " )" );
            }

            // callEnded is true here, while samples derived from skill snapshots pass false.
            queue.execute(new SkillStatsUpdateTask(skillIds, queueTimeMsec, true));
            
    }


        /**
	 * 
	 * Update skill snapshot info.
	 *
	 */
	@Override
    public void onUpdateSkillSnapshot(SkillGroupSnapshotValue snaphot)
        {
        	checkStatsWorking();

               if (log.isDebugEnabled())
			{
				log.trace("StatsManager.onUpdateSkillSnapshot( skillId=" + snaphot.getSkillId()
						+ ", state=" + snaphot + " )" );
			}
        	queue.execute(new SkillSnapshotUpdateTask(snaphot));

        	// A positive max queue time in seconds is also fed as a queue-time sample in
        	// milliseconds, e.g. 45 s becomes 45000.
        	if (snaphot.getMaxQueueTimeSec() > 0)
        	{
		    ArrayList<Long> skillIds = new ArrayList<>();
		    skillIds.add(snaphot.getSkillId());
		    queue.execute(new SkillStatsUpdateTask(skillIds, snaphot.getMaxQueueTimeSec() * 1000, false));
        	}

        	if (log.isTraceEnabled())
			{
				log.trace("finished StatsManager.onUpdateSkillSnapshot()" );
			}
        }
        
    /**
     * Main-queue task storing a skill snapshot on its stats object, in order with the skill's
     * queue-time samples.
     */
    class SkillSnapshotUpdateTask implements Runnable
    {
    	private final SkillGroupSnapshotValue snapshot;

        	public SkillSnapshotUpdateTask(SkillGroupSnapshotValue snapshot)
        	{
			this.snapshot = snapshot;
	    	}

        	public void run()
		{
			if ( log.isTraceEnabled() )
			{
				log.trace( "StatsManager.SkillSnapshotUpdateTask.run( ) for skill: " + snapshot.getSkillId() );
			}
			ACDStats stats = getOrCreateACDStats(snapshot.getSkillId(), !forceReadCompleted);
			if (stats != null)
			{
				stats.setSkillSnapshot(snapshot);
                   }
		}
    }

    
    class NewAgentStateUpdateTask implements Runnable
    {
    	private final AgentStateValue asv;

        	public NewAgentStateUpdateTask(AgentStateValue asv)
        	{
    			// Copies the value so later changes by the caller don't alter what the queued task
    			// applies.
    			this.asv = new AgentStateValue(asv);
		}

        	public void run()
		{
			if ( log.isTraceEnabled() )
			{
				log.trace( "StatsManager.NewAgentStateUpdateTask.run( ) for agent: " + asv.getId() + " (" + asv.getUsername() + ")");
			}
			AgentStats stats = getOrCreateAgentStats(asv.getId(), !forceReadCompleted);
			if (stats != null)
			{
				stats.setStateValue(asv);
			}
		}
    }
    
    @Override
       public void onCampaignListStatsChange(Collection<CampaignListStatsValue> changedCampaignListStats)
       {
           if (changedCampaignListStats.size() == 0)
           {
               return;
           }

        // The campaign id is taken from the first item, and all items are handled as belonging to
        // that campaign.
        long campaignId = changedCampaignListStats.iterator().next().getCampaignId();
        
        // Copied before queueing so the task does not see later changes to the caller's
        // collection.
        Collection<CampaignListStatsValue> list = new ArrayList<>();
        list.addAll( changedCampaignListStats );
        
        if (log.isDebugEnabled())
            log.debug("onCampaignListStatsChange( campaignId=" + campaignId + ", " + changedCampaignListStats + ")");

        queue.execute(new Runnable()
        {
            public void run()
            {
                CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted);
                if (stats != null)
                {
                    stats.updateListStats(list);
                }
            }
        });

       }
    
       @Override
       public void onCampaignVisualIvrEvent(final long campaignId, final boolean started)
       {
           isStatsUpdated = true;

           // The event is applied on the main queue, in order with the campaign's other updates.
           queue.execute(new Runnable()
           {
               public void run()
               {
                   CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted);
                   if (stats != null)
                   {
                       stats.onCampaignVisualIvrEvent(started);
                   }
               }
           });
       }

        /**
	 * 
	 * Retrieve schedule list statistics.
	 *
         * @param campaignId
         * @param step
         * @param maxSteps
         * @param allowAllLists
         * @param allowIndividualLists
         * @return 
	 */
	@Override
    public List<CampaignListStatsValue> getCampaignListStats(long campaignId,
                                                            int step,
                                                            int maxSteps,
                                                            boolean allowAllLists,
                                                            boolean allowIndividualLists)
        {
            List<CampaignListStatsValue> list = new ArrayList<>();
            
            // Reads list stats directly on the caller's thread rather than through the main queue.
            CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted );
            if (stats != null)
            {
                LockLogger logger = new LockLogger("getCampaignListStats - " + stats.getCampaignId() + " stats.updateRuntimeStats");
                stats.getListStats( list, step, maxSteps, allowAllLists, allowIndividualLists );
                logger.stop();
            }

            return list;
            
        }

        /**
	 * 
	 * Background event to update statistics.
	 *
	 */
       class StatsUpdateTask implements Runnable
	{
           	/**
           	 * One event for an optional agent and any number of campaigns; run on the main queue
           	 * so updates are applied in arrival order.
           	 */
           	private final StatsUpdateEvent event;
           	private final Long userId;
           	private Set<Long> campaignIds;

                public StatsUpdateTask(StatsUpdateEvent event, Long userId, Long campaignId)
	        {
                    // Delegates with an empty mutable set so a single campaign id can be added to
                    // it.
                    this(event, userId, new HashSet<Long>()); 
                    if (campaignId != null)
                    {
                        campaignIds.add(campaignId);
                    }
	        }
                
	        public StatsUpdateTask(StatsUpdateEvent event, Long userId, Set<Long> campaigns)
	        {
	            this.event = event;
	            this.userId = userId;
	            this.campaignIds = campaigns;
	        }

	        public void run()
	        {
	            if (userId != null)
	            {
	                if ( log.isTraceEnabled() )
	                {
                            log.trace( "StatsManager.StatsUpdateTask.run( ) : updating stats for agent " + userId  );
	                }
                        AgentStats stats = getOrCreateAgentStats(userId, !forceReadCompleted);
                        if (stats != null)
                        {
                        	LockLogger logger = new LockLogger("StatsUpdateTask.run() - agent " + userId + " stats.update");
                            stats.update(event);
                            logger.stop();
                        }
	            }
	            if (campaignIds.size() > 0)
	            {
	                for (Long campaignId : campaignIds)
	                {
	                    if ( log.isTraceEnabled() )
	                    {
	                        log.trace( "StatsManager.StatsUpdateTask.run( ) : updating stats for campaign " + campaignId );
	                    }
	                    CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted);
	                    if (stats != null)
	                    {
	                    	LockLogger logger = new LockLogger("StatsUpdateTask.run() - campaign " + campaignId + " stats.update");
	                    	stats.update(event);
	                    	logger.stop();
	                    }
	                }
	            }
	        }
	}

	/**
	 * 
	 * Background task to load statistics from DB.
	 *
	 */
	class ForceReadTask implements Runnable
	{
		/**
		 * Loads all stored records of the partition into the maps, each map locked for its whole
		 * section, then sets the notify interval, marks the read complete and starts the flush and
		 * send cycles.
		 */
		public void run()
		{
			log.info("Reading all stats from DB for domain " + domainId + "...");

			LockLogger logger = new LockLogger("ForceReadTask.run() - campaignMap");
			synchronized (campaignMap)
			{
				try
				{
					// check for duplicate records
					ArrayList<CampaignStatsValue> recordsToDelete = new ArrayList<>();

					Collection<CampaignStatsValue> stats = CampaignStatsUtil.getByPartitionId(partitionId, getCustomerConnectionSupplier());
					int lastWindowType = -1;
					int lastHourOffset = -1;
					long lastId = -1;
					for (CampaignStatsValue v : stats)
					{
						if (isClosing)
						{
							break;
						}
						// Only adjacent records with equal window type, hour offset and id count
						// as duplicates, so the rows must come grouped by these keys; the first is
						// kept and later copies deleted.
						if (v.getWindowType() == lastWindowType && v.getHourOffset() == lastHourOffset
								&& v.getCampaignId() == lastId)
						{
							recordsToDelete.add(v);
							continue;
						}
						lastWindowType = v.getWindowType();
						lastHourOffset = v.getHourOffset();
						lastId = v.getCampaignId();

						// false because the record is already at hand, so the new entry must not
						// load itself from the database.
						CampaignStats item = getOrCreateCampaignStats(v.getCampaignId(), false);
						if (item != null)
						{
							LockLogger logger2 = new LockLogger("LockLogger - campaignId=" + item.getCampaignId());
							item.loadedFromDB(v);
							logger2.stop();
						}
					}
					if (recordsToDelete.size() > 0)
					{
						log.warn("removing " + recordsToDelete.size() + " duplicate campaign statistics records");
						CampaignStatsUtil.deleteValues(recordsToDelete, getCustomerConnectionSupplier());
					}
				} catch (Exception e)
				{
					log.error("ForceReadTask exception", e);

				}

				// forced load of campaign performance statistics from DB
				try
				{
					// check for duplicate records
					ArrayList<CampaignPerformanceStatsValue> recordsToDelete = new ArrayList<>();

					// Performance rows attach to the campaign's performance stats; campaigns
					// without performance stats ignore their rows.
					Collection<CampaignPerformanceStatsValue> stats = CampaignPerformanceStatsUtil.getByPartitionId(partitionId, getCustomerConnectionSupplier());
					int lastWindowType = -1;
					int lastHourOffset = -1;
					long lastId = -1;
					for (CampaignPerformanceStatsValue v : stats)
					{
						if (isClosing)
						{
							break;
						}
						if (v.getWindowType() == lastWindowType && v.getHourOffset() == lastHourOffset
								&& v.getCampaignId() == lastId)
						{
							recordsToDelete.add(v);
							continue;
						}
						lastWindowType = v.getWindowType();
						lastHourOffset = v.getHourOffset();
						lastId = v.getCampaignId();

						CampaignStats cs = getOrCreateCampaignStats(v.getCampaignId(), false);
						if (cs != null && cs.getPerformanceStats() != null)
						{
							LockLogger logger2 = new LockLogger("LockLogger - campaignId=" + cs.getCampaignId());
							cs.getPerformanceStats().loadedFromDB(v);
							logger2.stop();
						}
					}
					if (recordsToDelete.size() > 0)
					{
						log.warn("removing " + recordsToDelete.size() + " duplicate performance campaign statistics records");
						CampaignPerformanceStatsUtil.deleteValues(recordsToDelete, getCustomerConnectionSupplier());
					}
				} catch (Exception e)
				{
					log.error("ForceReadTask exception", e);

				}
			}
			logger.stop();

			int agentCount = 0;
			logger = new LockLogger("ForceReadTask.run() - agentMap");
			synchronized (agentMap)
			{
				try
				{
					// check for duplicate records
					ArrayList<AgentStatsValue> recordsToDelete = new ArrayList<>();

					Collection<AgentStatsValue> stats = AgentStatsUtil.getByPartitionId(partitionId, getCustomerConnectionSupplier());
					int lastWindowType = -1;
					long lastHourOffset = -1;
					long lastId = -1;
					for (AgentStatsValue v : stats)
					{
						if (isClosing)
						{
							break;
						}
						
						if (v.getWindowType() == lastWindowType && v.getHourOffset() == lastHourOffset
								&& v.getUserId() == lastId)
						{
							recordsToDelete.add(v);
							continue;
						}
						lastWindowType = v.getWindowType();
						lastHourOffset = v.getHourOffset();
						lastId = v.getUserId();

						AgentStats item = getOrCreateAgentStats(v.getUserId(), false);
						if (item != null)
						{
							LockLogger logger2 = new LockLogger("LockLogger - agentId=" + item.getAgentId());
							item.loadedFromDB(v);
							logger2.stop();
						}
					}
					if (recordsToDelete.size() > 0)
					{
						log.warn("removing " + recordsToDelete.size() + " duplicate agent statistics records");
						AgentStatsUtil.deleteValues(recordsToDelete, getCustomerConnectionSupplier());
					}
				} catch (Exception e)
				{
					log.error("ForceReadTask exception", e);

				}
				// Counted while the lock is still held; it decides the delta send interval below.
				agentCount = agentMap.size();
			}
			logger.stop();

			logger = new LockLogger("ForceReadTask.run() - acdMap");
			synchronized (acdMap)
			{
				try
				{
					// check for duplicate records
					ArrayList<ACDStatsValue> recordsToDelete = new ArrayList<>();

					Collection<ACDStatsValue> stats = ACDStatsUtil.getByPartitionId(partitionId, getCustomerConnectionSupplier());
					int lastWindowType = -1;
					long lastHourOffset = -1;
					long lastId = -1;
					for (ACDStatsValue v : stats)
					{
						if (isClosing)
						{
							break;
						}
						
						if (v.getWindowType() == lastWindowType && v.getHourOffset() == lastHourOffset
								&& v.getUserGroupId() == lastId)
						{
							recordsToDelete.add(v);
							continue;
						}
						lastWindowType = v.getWindowType();
						lastHourOffset = v.getHourOffset();
						lastId = v.getUserGroupId();

						ACDStats item = getOrCreateACDStats(v.getUserGroupId(), false);
						if (item != null)
						{
							LockLogger logger2 = new LockLogger("LockLogger - skillId=" + item.getSkillId());
							item.loadedFromDB(v);
							logger2.stop();
						}
					}
					if (recordsToDelete.size() > 0)
					{
						log.warn("removing " + recordsToDelete.size() + " duplicate acd statistics records");
						ACDStatsUtil.deleteValues(recordsToDelete, getCustomerConnectionSupplier());
					}
				} catch (Exception e)
				{
					log.error("ForceReadTask exception", e);

				}
			}
			logger.stop();
			
			// Makes sure an id 0 entry exists in each map, since id 0 bypasses the existence
			// checks in the getOrCreate methods.
			cacheCampaignStatistics(0L);
			cacheAgentStatistics(0L);
			cacheACDStatistics(0L);
			
			// recalculate notification interval based on number of agents in the domain
			if (agentCount <= SHORT_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD)
			{
				// e.g. 100 agents is over 20 but within 250, so the normal interval of 2 s is
				// chosen.
				currentDeltaNotifyInterval = STATS_DELTA_NOTIFY_INTERVAL_SHORT;
			}
			else if (agentCount <= LONG_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD)
			{
				currentDeltaNotifyInterval = STATS_DELTA_NOTIFY_INTERVAL_NORMAL;
			}
			else
			{
				currentDeltaNotifyInterval = STATS_DELTA_NOTIFY_INTERVAL_LONG;
			}

			// mark that we have read everything
			forceReadCompleted = true;
			
			 if (log.isDebugEnabled())
	                {
	                    log.debug("Stats notification properties for domain " + domainId + ":\n"
	                            + "LONG_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD=" + LONG_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD + "\n"
	                            + "SHORT_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD=" + SHORT_NOTIFY_INTERVAL_AGENT_COUNT_THRESHOLD + "\n"
	                            + "STATS_DELTA_NOTIFY_INTERVAL_LONG=" + STATS_DELTA_NOTIFY_INTERVAL_LONG + "\n"
	                            + "STATS_DELTA_NOTIFY_INTERVAL_NORMAL=" + STATS_DELTA_NOTIFY_INTERVAL_NORMAL + "\n"
	                            + "STATS_DELTA_NOTIFY_INTERVAL_SHORT=" + STATS_DELTA_NOTIFY_INTERVAL_SHORT + "\n"
	                            + "agentCount = " + agentCount
	                            + " currentDeltaNotifyInterval=" + currentDeltaNotifyInterval)
	                            ;
	                }
	        // With forceReadCompleted now set, the getOrCreate methods no longer load from the
	        // database and LockLogger reports long locks again.
	        log.info( "Reading all stats from DB for domain " + domainId + " completed");
			// The first flush uses the start delay because flushTimerTask is still null; the full
			// notify then sends everything loaded.
			scheduleFlush();
			queueNotify(true, STATS_DELTA_NOTIFY_TIME_TO_LIVE);
		}
	}

	/**
	 * Arms one QueueFlushTask on the shared timer: the first time with the start delay, later with
	 * the interval, each shifted by a random amount within the spread.
	 */
	private void scheduleFlush()
	{
		synchronized( statsTimer )
		{
			if (isClosing)
			{
                           return;
			}
			int interval;
			if ( flushTimerTask == null )
			{
				interval = STATS_FLUSH_START_DELAY * 1000;
			}
			else
			{
				interval = STATS_FLUSH_INTERVAL * 1000;
			}
			// add spreading (FLUSH_INTERVAL_SPREAD_PERCENT) of the time to avoid flushing various domains at the same time
			int spreadRange = interval * FLUSH_INTERVAL_SPREAD_PERCENT / 100;
			// e.g. 1,200,000 ms with 10% gives spreadRange 120,000 and a delay from 1,080,000 to
			// 1,319,999 ms; spreadRange must stay above 0, as Random.nextInt rejects a bound of 0.
			interval += rnd.nextInt( spreadRange * 2 ) - spreadRange;

			flushTimerTask = new QueueFlushTask();
			statsTimer.schedule( flushTimerTask, interval );
		}
	}

	private void scheduleSend()
	{
		synchronized ( statsTimer )
		{
                   if (isClosing)
                   {
                       return;
                   }
			long interval;
			
			if ( sendTimerTask == null )
			{
				// The first send comes after 20 s plus up to 60 s, i.e. 20,000 to 79,999 ms; later
				// ones after one interval plus up to 1 s, e.g. 2000 to 2999 ms for 2 s.
				interval = STATS_NOTIFY_START_DELAY * 1000 + rnd.nextInt( 60 * 1000 );
			}
			else
			{
				interval = currentDeltaNotifyInterval * 1000 + rnd.nextInt( 1000 );
			}

			sendTimerTask = new QueueNotifyTask();
			statsTimer.schedule( sendTimerTask, interval );
		}
	}

	/**
	 * Re-arming goes through the main queue, so the next timer starts only after earlier queued
	 * tasks, the NotifyTask included, have run; the task also rechecks the performance properties.
	 */
	private void queueScheduleSend()
	{
            if (isClosing)
            {
                return;
            }
            
		class ScheduleSendTask implements Runnable 
		{
			public void run()
			{
				if ( log.isTraceEnabled() )
				{
					log.trace( "running ScheduleSendTask" );
				}
				
				try
				{
                                    // reload performance stats props
                                    checkCampaignPerformanceStatsProps();
                                    scheduleSend();
				}
				catch (Throwable t)
				{
				   log.error("Exception while scheduling send task", t);
				}
			}
		}
		
		queue.execute(new ScheduleSendTask());
	}
	
	private void cancelSchedules()
	{
		// Cancels this instance's pending timer tasks under the timer monitor; purge then drops
		// cancelled tasks from the shared timer's queue.
		synchronized( statsTimer )
		{
			try
			{
				if ( flushTimerTask != null )
				{
					flushTimerTask.cancel();
					flushTimerTask = null;
				}
			}
			catch (Exception e)
			{
		           log.error("Exception while cancelling DB flush timer task", e);
			}

			try
			{
				if ( sendTimerTask != null )
				{
					sendTimerTask.cancel();
					sendTimerTask = null;
				}
			}
			catch (Exception e)
			{
				log.error("Exception while cancelling notification timer task", e);
			}
		}
		statsTimer.purge();
	}
	
	/**
	 * 
	 * Retrieve statistics send interval.
	 *
	 */
	@Override
	public long getDeltaNotifyInterval()
	{
		return currentDeltaNotifyInterval;
	}

	/**
	 * 
	 * Set statistics send interval.
	 *
	 */
	@Override
	public void setDeltaNotifyInterval( long notifyIntervalSeconds )
	{
		// Equal values return early so nothing is logged; the new value applies from the next
		// timer re-arm.
		if (currentDeltaNotifyInterval == notifyIntervalSeconds)
		{
			return;
		}
		if (log.isInfoEnabled())
		{
			log.info( "setDeltaNotifyInterval( " + notifyIntervalSeconds + ")  old value=" + currentDeltaNotifyInterval);
		}
		currentDeltaNotifyInterval = notifyIntervalSeconds;
	}

	protected abstract Boolean isCampaignOutbound(long campaignId);

	/**
	 * Returns the existing entry, or creates one when the id is null, 0, or isCampaignOutbound
	 * gives a non-null answer; a null answer marks the campaign removed and returns null. Creation
	 * errors are logged and give null.
	 */
	private CampaignStats getOrCreateCampaignStats(Long campaignId, boolean allowLoadFromDb)
	{
		CampaignStats stats;
		LockLogger l = new LockLogger("getOrCreateCampaignStats(" + campaignId + ", " + allowLoadFromDb + ")");
		synchronized (campaignMap)
		{
			if (isCampaignRemoved(campaignId))
			{
				return null;
			}
			// Loading from the database is allowed only until the startup read completes, since
			// after that the read has already filled the map.
			allowLoadFromDb = allowLoadFromDb && !forceReadCompleted;
			stats = campaignMap.get(campaignId);
			if (stats == null)
			{
				Boolean isCampaignOutbound = null;
				if (campaignId != null && campaignId != 0)
				{
					isCampaignOutbound = isCampaignOutbound(campaignId);
				}
				if (campaignId == null || campaignId == 0 || isCampaignOutbound != null)
				{
					try
					{
						stats = new CampaignStats(campaignId, info,
								getCustomerConnectionSupplier(), campOptions, allowLoadFromDb, isCampaignOutbound
						);
						campaignMap.put(campaignId, stats);
					} catch (Exception e)
					{
						log.error("exception while trying to create stats for campaign " + campaignId, e);
					}
				} else
				{
					LockLogger l2 = new LockLogger("getOrCreateCampaignStats(" + campaignId + ", " + allowLoadFromDb + ") - removed campaigns");
					synchronized (removedCampaigns)
					{
						// Taken inside the campaignMap lock, as in removeCampaignStatistics;
						// keeping this lock order everywhere avoids deadlock between the two.
						removedCampaigns.put(campaignId, new Boolean(true));
					}
					l2.stop();
					return null;
				}
			}
		}
		l.stop();

		return stats;
	}

	/**
	 * 
	 * Find campaign statistics and put it to cache.
	 *
	 */
	@Override
	public void cacheCampaignStatistics(Long campaignId)
	{
		if (log.isDebugEnabled())
		{
			log.debug( "StatsManager.cacheCampaignStatistics( " + campaignId  + ")");
		}
		if ( campaignId != null )
		{
			getOrCreateCampaignStats( campaignId, !forceReadCompleted );
		}
		if ( log.isTraceEnabled() )
		{
			log.trace( "finished StatsManager.cacheCampaignStatistics()" );
		}
	}

	protected abstract boolean doesACDExist(long userGroupId);
	protected abstract boolean doesAgentExist(long userId);

	/**
	 * Unlike campaigns, a skill reported as nonexistent is not remembered, so doesACDExist is
	 * asked again on the next lookup.
	 */
	private ACDStats getOrCreateACDStats( Long userGroupId, boolean allowLoadFromDb )
	{
		LockLogger logger = new LockLogger("getOrCreateACDStats(" + userGroupId + ", " + allowLoadFromDb + ")");
		ACDStats stats;
		synchronized (acdMap)
		{
			allowLoadFromDb = allowLoadFromDb && !forceReadCompleted;
			stats = acdMap.get( userGroupId );
			if ( stats == null )
			{
				if ( userGroupId == null || userGroupId == 0 || doesACDExist(userGroupId) )
				{
					try
					{
						stats = new ACDStats( userGroupId, info, getCustomerConnectionSupplier(), allowLoadFromDb );
						acdMap.put( userGroupId, stats );
					}
					catch ( Exception e )
					{
						log.error( "exception while trying to create stats for skill " + userGroupId, e );
					}
				}
				else
				{
					return null;
				}
			}
		}
		logger.stop();

		return stats;
	}

	private AgentStats getOrCreateAgentStats( Long userId, boolean allowLoadFromDb )
	{
		LockLogger logger = new LockLogger("getOrCreateAgentStats(" + userId + ", " + allowLoadFromDb + ")");
		AgentStats stats;
		synchronized (agentMap)
		{
			allowLoadFromDb = allowLoadFromDb && !forceReadCompleted;
			stats = agentMap.get( userId );
			if ( stats == null )
			{
				// Agents follow the skill rule: ids null and 0 are always created, others only
				// when doesAgentExist confirms them.
				if ( userId == null || userId == 0 || doesAgentExist(userId) )
				{
					try
					{
						stats = new AgentStats( userId, info, getCustomerConnectionSupplier(), allowLoadFromDb );
						agentMap.put( userId, stats );
					}
					catch ( Exception e )
					{
						log.error( "exception while trying to create stats for agent " + userId, e );
					}
				}
				else
				{
					return null;
				}
			}
		}
		logger.stop();

		return stats;
	}

	/**
	 * 
	 * Find agent statistics and put it to cache.
	 *
	 */
	@Override
	public void cacheAgentStatistics(Long userId)
	{
		if (log.isDebugEnabled())
		{
			log.debug( "StatsManager.cacheAgentStatistics( " + userId  + ")");
		}
		if ( userId != null )
		{
			getOrCreateAgentStats( userId, !forceReadCompleted );
		}
		if ( log.isTraceEnabled() )
		{
			log.trace( "finished StatsManager.cacheAgentStatistics()" );
			
		}
	}

	/**
	 * 
	 * Find ACD statistics and put it to cache.
	 *
	 */
	public void cacheACDStatistics(Long skillId)
	{
		if (log.isDebugEnabled())
		{
			log.debug( "StatsManager.cacheACDStatistics( " + skillId  + ")");
		}
		if ( skillId != null )
		{
			getOrCreateACDStats( skillId, !forceReadCompleted );
		}
		if ( log.isTraceEnabled() )
		{
			log.trace( "finished StatsManager.cacheACDStatistics()" );
		}
	}

	/**
	 * 
	 * Clean up campaign statistics.
	 *
	 */
	@Override
	public void removeCampaignStatistics( Long campaignId )
	{
		log.info( "StatsManager.removeCampaignStatistics( " + campaignId + ")" );

		// Ids null and 0 are never removed, which keeps the id 0 entry created after the startup
		// read.
		if ( campaignId == null || campaignId == 0 )
		{
                    return;
		}
		CampaignStats stats = null;
		LockLogger logger = new LockLogger("removeCampaignStatistics(" + campaignId + ") - campaignMap ");
		synchronized (campaignMap)
		{
			LockLogger logger2 = new LockLogger("removeCampaignStatistics(" + campaignId + ") - removedCampaigns ");
			// Lock order campaignMap then removedCampaigns, the same as in
			// getOrCreateCampaignStats.
			synchronized ( removedCampaigns )
			{
				removedCampaigns.put(campaignId, new Boolean(true));
				stats = campaignMap.get(campaignId);
				if (stats != null)
				{
					campaignMap.remove(campaignId);
				}
			}
			logger2.stop();
		}
		logger.stop();

		// remove from DB
		if(stats != null){
			// Stored records are deleted after both locks are released, so database time does not
			// block other map users.
			stats.removeFromDB();
		}
		if ( log.isTraceEnabled() )
		{
			log.trace( "finished StatsManager.removeCampaignStatistics( " + campaignId + ")" );
		}
	}

	/**
	 * 
	 * Clean up agent statistics.
	 *
	 */
	@Override
	public void removeAgentStatistics( Long userId )
	{
		log.info( "StatsManager.removeAgentStatistics( " + userId + ")" );

		if ( userId == null || userId == 0 )
		{
			return;
		}
		
		AgentStats stats = null;
		LockLogger logger = new LockLogger("removeAgentStatistics(" + userId + ") - agentMap");
		synchronized ( agentMap )
		{
			stats = agentMap.get( userId );
			if ( stats != null )
			{
				agentMap.remove( userId );
			}
		}
		logger.stop();

		if ( stats != null )
		{
			stats.removeFromDB();
		}

		// The agent is also taken out of each campaign's agent state map.
		for (CampaignStats item : getAllCampaignStats())
		{
			LockLogger logger2 = new LockLogger("removeAgentStatistics(" + userId + ") - removeAgentFromStateMap");
			item.removeAgentFromStateMap(userId);
			logger2.stop();
		}

		if ( log.isTraceEnabled() )
		{
			log.trace( "finished StatsManager.removeAgentStatistics( " + userId + ")" );
		}
	}

	/**
	 * 
	 * Clean up ACD statistics.
	 *
	 */
	@Override
	public void removeACDStatistics( Long skillId )
	{
		log.info( "StatsManager.removeACDStatistics( " + skillId + ")" );

		if ( skillId == null || skillId == 0 )
		{
			return;
		}

		ACDStats stats = null;
		LockLogger logger = new LockLogger("removeACDStatistics(" + skillId + ") - acdMap");
		synchronized ( acdMap )
		{
			stats = acdMap.get( skillId );
			if ( stats != null )
			{
				acdMap.remove( skillId );
			}
		}
		logger.stop();

		if ( stats != null )
		{
			stats.removeFromDB();
		}

		if ( log.isTraceEnabled() )
		{
			log.trace( "finished StatsManager.removeACDStatistics( " + skillId + ")" );
		}
	}

	/**
	 * 
	 * Reset campaign statistics.
	 *
	 */
	@Override
	public void resetCampaignStatistics( Long campaignId )
        {
	    if ( log.isDebugEnabled() )
	    {
	        log.debug("StatsManager.resetCampaignStatistics( " + campaignId + ")" );
	    }

	    if ( campaignId != null )
	    {
                // One timestamp serves both the live reset done now and the window reset done on
                // the main queue.
                final long timeStamp = System.currentTimeMillis(); 
			
			// remove call stats from live objects
			CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted);
			if (stats != null)
			{

				LockLogger logger = new LockLogger("resetLiveStats( campaignId=" + campaignId + " )");
				stats.resetLiveStats(timeStamp);
				logger.stop();
			}

			class CampaignStatsUpdateTask implements Runnable
			{
				Long id;
				long timeStamp;
				
				CampaignStatsUpdateTask(Long id, long timeStamp)
				{
					this.id = id;
					this.timeStamp = timeStamp;
				}

				public void run()
				{
					CampaignStats stats = getOrCreateCampaignStats(id, !forceReadCompleted);
					if (stats != null)
					{
						LockLogger logger = new LockLogger("CampaignStatsUpdateTask.run( campaignId=" + id + " )");
						stats.reset( timeStamp );
						logger.stop();
					}
				}
			}

			// Queued so the window reset is ordered after the events already waiting on the main
			// queue.
			queue.execute( new CampaignStatsUpdateTask(campaignId, timeStamp) );
	    }

	    if ( log.isTraceEnabled() )
	    {
	        log.trace("finished StatsManager.resetCampaignStatistics( " + campaignId + ")" );
	    }
    }

	/**
	 * 
          * Reset campaign disposition counts.
	 *
	 */
	@Override
    public void  resetCampaignDispCounter(Long campaignId)
    {
		if ( log.isDebugEnabled() )
		{
			log.debug("StatsManager.resetCampaignDispCounter( " + campaignId + ")" );
		}

		if (isCampaignRemoved(campaignId))
                {
			return;
                }
			
			CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted);
			if (stats != null)
			{

				LockLogger logger = new LockLogger("stats.modify DispoCountResetter()");
				// Applied by stats.modify to the campaign's value holders; holders of other types
				// are left untouched.
				class DispoCountResetter implements CommonStats.StatsModifier
				{
					public void apply(BaseStatsValueHolder bsvh)
					{
						if (!(bsvh instanceof CampaignStatsValueHolder)) return;
						CampaignStatsValueHolder stats = (CampaignStatsValueHolder)bsvh;
						stats.resetDispoCount();
					}
				};
				stats.modify( new DispoCountResetter() );
				logger.stop();
			}

		if ( log.isTraceEnabled() )
		{
			log.trace("finished StatsManager.resetCampaignDispCounter( " + campaignId + ")" );
		}
    }

    /** Resets performance statistics for particular campaign */
    @Override
    public void resetCampaignPerformance(Long campaignId)
    {
        if ( log.isDebugEnabled() )
        {
				log.debug("StatsManager.resetCampaignPerformance( " + campaignId + ")" );
        }

        if ( campaignId != null )
		{
            final long timeStamp = System.currentTimeMillis();
			class CampaignPerformanceStatsUpdateTask implements Runnable
			{
				final Long id;
				final long timeStamp;

				CampaignPerformanceStatsUpdateTask(Long id, long timeStamp)
				{
					this.id = id;
					this.timeStamp = timeStamp;
				}

				public void run()
				{
					CampaignStats stats = getOrCreateCampaignStats(id, !forceReadCompleted);
					if (stats != null && stats.getPerformanceStats() != null)
					{
						LockLogger logger = new LockLogger("CampaignPerformanceStatsUpdateTask.run( campaignId=" + id + " )");
						stats.getPerformanceStats().reset( timeStamp );
						logger.stop();
					}
				}
			}

			// Performance reset happens only on the main queue; there is no immediate live part as
			// in resetCampaignStatistics.
			queue.execute( new CampaignPerformanceStatsUpdateTask(campaignId, timeStamp) );
		}

		if ( log.isTraceEnabled() )
		{
			log.trace("finished StatsManager.resetCampaignPerformance( " + campaignId + ")" );
		}
    }

    /**
	 * 
	 * Shut down statistics.
           * Flush all statistics to database.
	 *
	 */
	@Override
	public synchronized void close()
	{
	    log.info("Closing stats manager");
	    // Set first so timer tasks, queueNotify and send stop adding work before the queues shut
	    // down.
	    isClosing = true;
		try
		{
			cancelSchedules();

	        queue.shutdown();
	        sendQueue.shutdown();
	        flushQueue.shutdown();
	        
	        // Waits up to 30 s each for the main and send queues and 300 s for the flush queue,
	        // whose database writes may be slow, then interrupts what is left.
	        if (!queue.awaitTermination(30, TimeUnit.SECONDS))
	        {
	            queue.shutdownNow();
	        }
                
	        if (!sendQueue.awaitTermination(30, TimeUnit.SECONDS))
	        {
	            sendQueue.shutdownNow();
	        }
                
	        if (!flushQueue.awaitTermination(300, TimeUnit.SECONDS))
	        {
	            flushQueue.shutdownNow();
	        }

			// The final flush runs after the queues stopped, so no queued update runs alongside
			// it; it is skipped when no event marked data as changed.
			if (isStatsUpdated)
                        {
					log.info("Saving statistics to DB on StatsManager closing");
					flush();
					log.info("Saving statistics to DB - done");
				}
			else
				{
				log.info("Skipping saving of statistics to DB on stop - no statistics changed");
				}
		}
		catch (Exception e)
		{
			log.error("exception while finalizing StatsManager", e);
		}

	}
	
	/**
	 * 
	 * Set statistics parameters for speed of answer.
	 *
	 */
	@Override
	public void setStatsSettings(int minTime, int speed, boolean qcbTotalQueueTime)
    {
		if ( log.isDebugEnabled() )
		{
                    log.debug("setStatsSettings()" );
		}

                // The options are shared with every CampaignStats; both speed-of-answer settings
                // take the same value.
                synchronized( campOptions )
                {
                    campOptions.setMinimumTime( minTime );
                    campOptions.setSpeedOfAnswerForQueue( speed );
                    campOptions.setSpeedOfAnswerForTalk( speed );
                    campOptions.setQcbTotalQueueTime(qcbTotalQueueTime);
                }

		if ( log.isTraceEnabled() )
		{
                            log.trace("finished setStatsSettings()" );
		}
    }
    
	/**
	 * Logs msg at trace level with up to three calling frames; frame 0, this method, is skipped.
	 */
	protected void printShortStackTraceMsg( String msg )
	{
		try
		{
			throw new Exception();
		}
		catch ( Exception e )
		{
			StackTraceElement[] st = e.getStackTrace();

			StringBuilder result = new StringBuilder(msg);

			result.append( "  Stack trace:" );

			for (int i = 1; i <= 3 && i < st.length; i++)
			{
				result.append( "\n        " );
				result.append( st[i].getClassName() );
				result.append( "." );
				result.append( st[i].getMethodName() );
				result.append( " #" );
				result.append( st[i].getLineNumber() );
			}
			result.append( "    ... " );
			log.trace( result.toString() );
		}
    }
    
	/**
	 * A null id is never treated as removed; a hit logs the caller's frames at trace level.
	 */
	protected boolean isCampaignRemoved(Long campaignId)
	{
		if ( campaignId != null)
		{
			LockLogger logger = new LockLogger("isCampaignRemoved( " + campaignId + " )  - removedCampaigns ");
			synchronized (removedCampaigns) {
				if (removedCampaigns.get(campaignId) != null)
				{
					printShortStackTraceMsg("StatsManager Error: Campaign " + campaignId
							+ " is already removed!" );
					return true;
				}		
			}
			logger.stop();
		}
		return false;
    }

	@Override
    public void setSubscriberList(Set<StatsWindow> subscribers)
        {
            log.info("setSubscriberList( " + subscribers + " )");
            
            synchronized (subscribersLock)
            {
                // Replaces the list subscribers with their meta-window form; null clears them to
                // an empty set.
                if (subscribers != null)
                {
                    this.subscribers = createMetaWindows(subscribers);
                }
                else
                {
                    this.subscribers = new HashSet<>();
                }
            }
        }       
    
	/**
	 * Copies each non-null window, sets a negative hour offset to 0 and adds catch-all windows:
	 * type 2 adds WND_MONTH_ANY, type 1 WND_WEEK_ANY, type 3 WND_HOUR_ANY, and any of these or a
	 * non-zero window time adds WND_TIMEZONED_ANY. E.g. one type-1 window yields it plus
	 * WND_WEEK_ANY and WND_TIMEZONED_ANY.
	 */
	private static Set<StatsWindow> createMetaWindows(Set<StatsWindow> subscribers)
	{
		HashSet<StatsWindow> set = new HashSet<>();
		boolean weekFound = false;
		boolean monthFound = false;
		boolean hourFound = false;
		boolean windowTimeFound = false;
		
		for (StatsWindow w: subscribers)
		{
			if (w == null)
			{
				continue;
			}
			StatsWindow wnd = new StatsWindow(w);
			if (wnd.getHourOffset() < 0)
			{
				// for non-timezoned window types we can use <any> hours offset value
				wnd.setHourOffset(0);
			}
			set.add(wnd);
			monthFound = monthFound || wnd.getWindowType() == 2;
			weekFound = weekFound || wnd.getWindowType() == 1;
			hourFound = hourFound || wnd.getWindowType() == 3;
			windowTimeFound = windowTimeFound || wnd.getWindowTime() != 0;
		}
		if (monthFound)
			set.add( StatsWindow.WND_MONTH_ANY );
		if (weekFound)
			set.add( StatsWindow.WND_WEEK_ANY );
		if (hourFound)
			set.add( StatsWindow.WND_HOUR_ANY );
		if (weekFound || monthFound || hourFound || windowTimeFound)
			set.add( StatsWindow.WND_TIMEZONED_ANY );
		return set;
	}

    /*
     * Registers StatsWindow for further background update of full statistics. Also triggers sending of current
     * statistics if changed. 
     */
    @Override
    public void addStatsSubscriber(String uuid, StatsWindow subscriber)
    {
    	// A resend happens only for a new uuid or a changed window; registering the same window
    	// again changes nothing.
    	boolean needForceResend = false;
    	synchronized (dashboardSubscribers)
    	{
			log.info("addStatsSubscriber(" + uuid + ", " + subscriber + ")");

			// check if the window was already registered for the given uuid
			StatsWindow existingSubscriber = this.dashboardSubscribers.get(uuid);
			if (existingSubscriber == null)
			{
				log.info("New subscriber uuid=" + uuid + ", window=" + subscriber);
				needForceResend = true; // enqueue forceResend task for the new subscriber
			}
			else if (!subscriber.equals(existingSubscriber))
			{
				log.info("Existing subscriber uuid=" + uuid+ " changed window from " + existingSubscriber + subscriber);
				needForceResend = true; // enqueue forceResend task for the modified subscriber
			}
			else // same subscription already registered, won't trigger resend
			{
				log.debug("Duplicate subscription - will not force resending full statistics");
			}

			// will replace existing registration
    		this.dashboardSubscribers.put(uuid, subscriber);
	    }
	
	    // enqueue forceResend task, it will be executed in-order for the stats update task queue
		if (needForceResend)
		{
			// forceResend is called after leaving the dashboardSubscribers lock, so this object's
			// monitor is never requested while that lock is held.
			log.debug("Resending full statistics for subscriber - window=" + subscriber);
			forceResend(subscriber);
		}

    }

    @Override
    public void removeStatsSubscriber(String uuid, StatsWindow subscriber)
    {
    	synchronized (dashboardSubscribers)
    	{
		    log.info("removeStatsSubscriber(" + uuid + ", " + subscriber + ")");

		    // An unknown uuid is only logged; the given window argument is not compared with the
		    // stored one.
		    StatsWindow existingSubscriber = this.dashboardSubscribers.get(uuid);
		    if (existingSubscriber != null)
			{
				this.dashboardSubscribers.remove(uuid);
			}
			else
            {
				log.info("removeStatsSubscriber called for unknown subscription " + uuid);
			}
	    }
    }

    public DBInfo getDBInfo()
    {
        return dbInfo;
    }

    /**
     * Creates the four per-partition tables on a new connection; any failure is logged rather than
     * thrown.
     */
    public static void create(long partitionId, DBInfo dbInfo)
    {
        try (Connection conn = DBCon.getCustomerConnection(dbInfo))
        {
            createImpl(conn, partitionId);
        }
        catch (Exception e)
        {
            staticlog.error("Create exception: ", e);
        }
    }

    static void createImpl(Connection conn, long partitionId) throws SQLException
    {
        // Tables are created in a fixed order on one statement; an error stops the remaining ones
        // and reaches the caller.
        try (Statement stmt = conn.createStatement())
        {
            createACDStatsTable( stmt, ACDStatsUtil.getACDTableName( partitionId ) );
            createAgentStatsTable( stmt, AgentStatsUtil.getAgentTableName( partitionId ) );
            createCampaignStatsTable( stmt, CampaignStatsUtil.getCampaignTableName( partitionId ) );
            createCampaignPerformanceStatsTable( stmt, CampaignPerformanceStatsUtil.getTableName( partitionId ) );
        }
    }

    public static void createACDStatsTable( Statement customerStmt, String tableName ) throws SQLException
    {
        // IF NOT EXISTS makes a repeated call leave an existing table and its data untouched.
        customerStmt.execute("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                +   "`id` bigint(20) NOT NULL, "
                +   "`window_type` int(1) NOT NULL default '0', "
                +   "`hour_offset` int(1) NOT NULL default '0', "
                +   "`reset_time` bigint(20) NOT NULL, "
                +   "`total_calls` int(11) NOT NULL, "
                +   "`user_group_fk` bigint(20) NOT NULL, "
                +   "`longest_queue_time` bigint(20) NOT NULL default '0', "
                +   "PRIMARY KEY  (`id`) "
                + ")");
    }

    public static void createAgentStatsTable( Statement customerStmt, String tableName ) throws SQLException
    {
        customerStmt.execute("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                +   "`id` bigint(20) NOT NULL default '0', "
                +   "`window_type` int(1) NOT NULL default '0', "
                +   "`hour_offset` int(1) NOT NULL default '0', "
                +   "`reset_time` bigint(20) NOT NULL default '0', "
                +   "`total_calls` int(11) NOT NULL default '0', "
                +   "`total_call_charges` double NOT NULL default '0', "
                +   "`sum_call_time` bigint(20) NOT NULL default '0', "
                +   "`sum_session_time` bigint(20) NOT NULL default '0', "
                +   "`sum_wrap_time` bigint(20) NOT NULL default '0', "
                +   "`num_breaks` int(11) NOT NULL default '0', "
                +   "`sum_break_time` bigint(20) NOT NULL default '0', "
                +   "`call_type_counter` blob, "
                +   "`disposition_counter` blob, "
                +   "`campaign_counter` blob, "
                +   "`user_fk` bigint(20) default NULL, "
                +   "`sum_idle_time` bigint(20) NOT NULL default '0', "
                +   "`occupancy` double NOT NULL default '0', "
                +   "`utilization` double NOT NULL default '0', "
                +   "`sum_internal_call_time` bigint(20) NOT NULL default '0', "
                +   "`sum_vm_processing_time` bigint(20) NOT NULL default '0', "
                +   "`sum_vm_ready_time` bigint(20) NOT NULL default '0', "
                +   "`processed_vms_count` bigint(20) NOT NULL default '0', "
                +   "`sum_hold_time` bigint(20) NOT NULL default '0', "
                +   "`sum_preview_time` bigint(20) NOT NULL default '0', "
                +   "`calls_skipped_in_preview` int(11) NOT NULL default '0', "
                +   "`login_time` bigint(20) NOT NULL default '0', "
                +   "PRIMARY KEY  (`id`), "
                +   "KEY `user_index` (`user_fk`) "
                + ") ");
    }

    public static void createCampaignStatsTable( Statement customerStmt, String tableName ) throws SQLException
    {
        customerStmt.execute("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                +   "`id` bigint(20) NOT NULL default '0', "
                +   "`window_type` int(1) NOT NULL default '0', "
                +   "`hour_offset` int(1) NOT NULL default '0', "
                +   "`reset_time` bigint(20) NOT NULL default '0', "
                +   "`total_calls` int(11) NOT NULL default '0', "
                +   "`total_call_charges` double NOT NULL default '0', "
                +   "`sum_call_time` bigint(20) NOT NULL default '0', "
                +   "`sum_session_time` bigint(20) NOT NULL default '0', "
                +   "`sum_wrap_time` bigint(20) NOT NULL default '0', "
                +   "`calls_connected` int(11) NOT NULL default '0', "
                +   "`fcc_calls_connected` int(11) NOT NULL default '0', "
                +   "`calls_abandoned` int(11) NOT NULL default '0', "
                +   "`calls_rejected` int(11) NOT NULL default '0', "
                +   "`disposition_counter` blob, "
                +   "`skill_counter` blob, "
                +   "`campaign_fk` bigint(20) default NULL, "
                +   "`sum_available_time` bigint(20) NOT NULL default '0', "
                +   "`calls_handled` int(11) NOT NULL default '0', "
                +   "`calls_no_party_contact` int(11) NOT NULL default '0', "
                +   "`calls_skipped` int(11) NOT NULL default '0', "
                +   "`longest_hold_time` bigint(20) NOT NULL default '0', "
                +   "`total_longest_hold_time` bigint(20) NOT NULL default '0', "
                +   "`total_calls_associated_with_agents` int(11) NOT NULL default '0', "
                +   "`service_level_for_queue_time` double NOT NULL default '0', "
                +   "`service_level_for_talk_time` double NOT NULL default '0', "
                +   "`sum_speed_of_answer` bigint(20) NOT NULL default '0', "
                +   "`cnt_speed_of_answer` int(11) NOT NULL default '0', "
                +   "`calls_skipped_in_preview` int(11) NOT NULL default '0', "
                +   "`calls_finished_in_ivr_success` int(11) NOT NULL default '0', "
                +   "`calls_finished_in_ivr_error` int(11) NOT NULL default '0', "
                +   "PRIMARY KEY  (`id`), "
                +   "KEY `campaign_index` (`campaign_fk`) "
                + ")");
    }
	
    public static void createCampaignPerformanceStatsTable( Statement customerStmt, String tableName ) throws SQLException
    {
        customerStmt.execute("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                +   "`id` bigint(20) NOT NULL default '0', "
                +   "`window_type` int(1) NOT NULL default '0', "
                +   "`hour_offset` int(1) NOT NULL default '0', "
                +   "`reset_time` bigint(20) NOT NULL default '0', "
                +   "`total_calls` int(11) NOT NULL default '0', "
                +   "`calls_connected` int(11) NOT NULL default '0', "
                +   "`calls_abandoned` int(11) NOT NULL default '0', "
                +   "`pd_campaign_fk` bigint(20) default NULL, "
                +   "PRIMARY KEY (`id`), "
                +   "KEY `campaign_index` (`pd_campaign_fk`) "
                + ")" );
    }

    public static void remove(long partitionId, DBInfo dbInfo)
    {
        try (Connection conn = DBCon.getCustomerConnection(dbInfo))
        {
            removeImpl(conn, partitionId);
        }
        catch (Exception e)
        {
            staticlog.error("Could not remove stats table for partition id = " + partitionId, e);
        }
    }

    static void removeImpl(Connection conn, long partitionId) throws SQLException
    {
        // Drops the four tables in order; a failing drop stops the rest and its exception reaches
        // remove().
        try (Statement stmt = conn.createStatement())
        {staticlog.debug("Drop stats table for partition id = " + partitionId);
            stmt.execute("Drop table " + ACDStatsUtil.getACDTableName(partitionId));
            stmt.execute("Drop table " + AgentStatsUtil.getAgentTableName(partitionId));
            stmt.execute("Drop table " + CampaignStatsUtil.getCampaignTableName(partitionId));
            stmt.execute("Drop table " + CampaignPerformanceStatsUtil.getTableName(partitionId));
        }
    }

	/**
	 * 
	 * Retrieve current statistics values of a campaign.
	 *
	 */
	@Override
	public CampaignStatsValue getCampaignStats( long campaignId, StatsWindow window )
	{
		// Asks the campaign for its value for a single window; exactly one holder is expected, and
		// any other count logs an error and returns an empty value.
		Vector<BaseStatsValueHolder> itemsToSend = new Vector<>();
		CampaignStats stats = getOrCreateCampaignStats(campaignId, !forceReadCompleted);
		HashSet<StatsWindow> subscribers = new HashSet<>();
		subscribers.add(window);
		if (stats != null)
		{
			LockLogger logger = new LockLogger("getCampaignStats - " + stats.getCampaignId());
			stats.getUnsentStats(itemsToSend, subscribers, true);
			logger.stop();
		}
		if (itemsToSend.size() != 1)
		{
			log.error("Error while getCampaignStats. The result should contain 1 value, not " + itemsToSend.size());
			return new CampaignStatsValue();
		}
		return ((CampaignStatsValueHolder)(itemsToSend.get(0))).getValue();
   	}
   
   	/**
   	 * 
   	 * Retrieve current statistics values of a skill.
   	 *
   	 */
	@Override
   	public ACDStatsValue getACDStats( long skillId, StatsWindow window )
   	{
		// Same pattern as the campaign variant: one window, one expected holder, an empty value
		// otherwise.
		Vector<BaseStatsValueHolder> itemsToSend = new Vector<>();
		ACDStats stats = getOrCreateACDStats(skillId, !forceReadCompleted);
		HashSet<StatsWindow> subscribers = new HashSet<>();
		subscribers.add(window);
		if (stats != null)
		{
			LockLogger logger = new LockLogger("getACDStats - " + stats.getSkillId());
			stats.getUnsentStats(itemsToSend, subscribers, true);
			logger.stop();
		}
		if (itemsToSend.size() != 1)
		{
			log.error("Error while getACDStats. The result should contain 1 value, not " + itemsToSend.size());
			return new ACDStatsValue();
		}
		return ((ACDStatsValueHolder)(itemsToSend.get(0))).getValue();
   	}

	/**
	 * Checks at most once a minute (a third of three minutes) and warns, with the main queue
	 * thread's stack, when the last send is over three minutes old; before the first send
	 * lastSendStatsTime is 0 and nothing is reported.
	 */
	private void checkStatsWorking()
	{
		// if notification timer is no longer working for long time (possibly, not run at all) - output
		// stack trace of key stats related threads (queue threads)
		// note that we run this code only if statistics update messages are processed
		long currentTime = System.currentTimeMillis();
		try
		{
    		if (currentTime - lastCheckNotificationTime > CHECK_STATS_WORKING_INTERVAL / 3)
    		{
       			if (lastSendStatsTime > 0 && currentTime - lastSendStatsTime > CHECK_STATS_WORKING_INTERVAL)
    			{
    				log.warn("StatsManagerImpl: last stats notification was sent " + ((currentTime - lastSendStatsTime) / 1000 / 60) + " minutes ago.");
    				if (queueThread != null)
    				{
    					log.warn(Arrays.toString(queueThread.getStackTrace()));
    				}
    			}
    			lastCheckNotificationTime = currentTime;
    		}
		}
		catch (Throwable e)
		{
			log.warn("Exception while checkStatsWorking()", e);
		}
	}

	@Override
	public int getStatsMainQueueSize()
	{
		// Counts tasks waiting in the executor's queue, not the one currently running.
		return queue.getQueue().size();
	}

	@Override
	public int getStatsSendQueueSize()
	{
		return sendQueue.getQueue().size();
	}

	@Override
	public int getStatsFlushQueueSize()
	{
		return flushQueue.getQueue().size();
	}

	@Override
	public double getStatsPrepareUtilizationPercent()
	{
		return perfMonitor.getSendPrepareUtilization();
	}

	@Override
	public double getStatsSendUtilizationPercent()
	{
		return perfMonitor.getSendQueueUtilization();
	}

	@Override
	public double getStatsFlushUtilizationPercent()
	{
		return perfMonitor.getFlushUtilization();
	}

	@Override
	public long getStatsPrepareDelayMillis()
	{
		return perfMonitor.getSendPrepareAvgDelayMillis();
	}

	@Override
	public long getStatsSendDelayMillis()
	{
		return perfMonitor.getSendQueueAvgDelayMillis();
	}

	/**
	 * Returns estimated percent of the send opportunities skipped due to send queue is full
	 * (in this case send opportunity is considered skipped).
	 */
	@Override
	public double getStatsSendThrottlingPercent()
	{
		return perfMonitor.getSendThrottling();
	}


	@Override
	public String dumpPerformanceMetrics()
	{
		return perfMonitor.dumpPerformanceMetrics();
	}

	/** @return number of currently registered subscribers */
	@Override
	public int getStatsSubscribersCount()
	{
		// Counts the union, so a window present in both sources counts once.
		return getAllSubscribers().size();
	}


	/**
	 * Holds utilization metrics for a single execution thread:
	 * time spent executing tasks versus idle time between tasks,
	 * averaged with an IIR filter over fixed-length batches.
	 */
	public static class UtilizationStats
	{
		/** IIR filter */
		final double filterK;
		/**
		 * Length of a batch in milliseconds; averages change only when a batch closes.
		 */
		final long batchIntervalMillis;

		/** last timestamp tracking (for idle time metrics) */
		long lastTimestamp;
		long lastBatchTimestamp;
		long totalIdleTime;
		long totalBusyTime;
		long batchIdleTime;
		long batchBusyTime;
		long batchDelayTime;
		int batchTaskCount;
		double avgUtilization = 0.0;
		double avgDelay = 0.0;
		double avgThrottling = 0.0;

		int taskCount;
		int batchSkipCount;

		/**
		 * Both timestamps start now, so the time before the first task counts as idle.
		 */
		public UtilizationStats(double filterK, long batchIntervalMillis)
		{
			this.filterK = filterK;
			this.batchIntervalMillis = batchIntervalMillis;
			long ts = System.currentTimeMillis();
			this.lastTimestamp = ts;
			this.lastBatchTimestamp = ts;
		}

		/** called when scheduled task is skipped */
		public synchronized void taskSkipped()
		{
			++batchSkipCount;
		}

		/** called when task is started
		 * @param delayMillis time spent waiting in queues until the task can be started
		 */
		public synchronized void taskStarted(long delayMillis)
		{
			// Time since the last start or finish counts as idle; the caller's queue delay is
			// added to the batch for the average delay.
			long ts = System.currentTimeMillis();
			long delta = ts - lastTimestamp; // idle time
			++taskCount;
			++batchTaskCount;
			batchDelayTime += delayMillis;

			totalIdleTime += delta;
			batchIdleTime += delta;

			lastTimestamp = ts;
		}

		/** called when task is finished */
		public synchronized void taskFinished()
		{
			// Time since the matching start counts as busy.
			long ts = System.currentTimeMillis();
			long delta = ts - lastTimestamp; // busy time
			totalBusyTime += delta;
			batchBusyTime += delta;

			lastTimestamp = ts;

			// Batches close only here, so a thread with no finished tasks keeps its old averages
			// indefinitely.
			if (ts > lastBatchTimestamp + batchIntervalMillis)
			{
				// calculate utilization and finish the batch
				if (batchIdleTime + batchBusyTime > 0)
				{
					// e.g. 15 s busy and 45 s idle give 25%; from an average of 0 with factor
					// 0.035 the average becomes 0.875.
					double utilization = 100 * ((double)batchBusyTime / ((double)batchBusyTime + (double)batchIdleTime));
					avgUtilization = avgUtilization + filterK * (utilization  - avgUtilization);
				}
				if (batchTaskCount>0)
				{
					long delay = batchDelayTime / batchTaskCount;
					avgDelay = avgDelay + filterK * (delay - avgDelay);
					// e.g. 1 skip and 3 tasks give 25%; skips in a batch with no tasks are
					// discarded by the reset below.
					double throttling = 100 * ((double)batchSkipCount / ((double)batchSkipCount + (double)batchTaskCount));
					avgThrottling = avgThrottling + filterK * (throttling  - avgThrottling);
				}

				lastBatchTimestamp = ts;
				batchIdleTime = 0;
				batchBusyTime = 0;
				batchTaskCount = 0;
				batchDelayTime = 0;
				batchSkipCount = 0;
			}
		}

		public synchronized long getAvgDelayMillis()
		{
			return (long)avgDelay;
		}

		/** @return percent of time spent working on tasks */
		public synchronized double getUtilization()
		{
			return avgUtilization;
		}

		/** @return percent of skipped task scheduling attempts */
		public synchronized double getThrottling()
		{
			return avgThrottling;
		}

		/**
		 * Lifetime busy time divided by lifetime task count, in milliseconds; 0 before any task.
		 */
		public synchronized long getAvgTaskDuration()
		{
			if (taskCount > 0)
				return totalBusyTime / taskCount;
			else
				return 0;
		}

	}

	/**
	 * Tracks utilization of threads and queues responsible for computing and sending stats updates.
	 * Utilization is tracked as percentage of time spent executing actual tasks in a thread vs time
	 * spent waiting for task to be scheduled.
	 */
	class StatsPerformanceMonitor
    {
    	/**
    	 * prepareStats samples send() on the main queue, sendStats the message tasks on the send
    	 * queue.
    	 */
    	final UtilizationStats prepareStats = new UtilizationStats(PERF_STATS_AVG_IIR_K, PERF_STATS_AVG_IIR_STEP_MILLIS);
    	final UtilizationStats sendStats = new UtilizationStats(PERF_STATS_AVG_IIR_K, PERF_STATS_AVG_IIR_STEP_MILLIS);

    	/**
    	 * Factor 0.5, so each closed flush batch moves the average halfway toward its value.
    	 */
    	final UtilizationStats flushStats = new UtilizationStats(0.5, PERF_STATS_AVG_IIR_STEP_MILLIS);

		public StatsPerformanceMonitor()
		{
		}

		public void flushTaskStarted()
		{
			// Flushes carry no measured queue delay, so 0 is passed.
			flushStats.taskStarted(0);
		}

		public void flushTaskFinished()
		{
			flushStats.taskFinished();
		}

		/** monitor queue size in each send */
		public void sendSkippedBySendQueueSizeThreshold()
		{
			prepareStats.taskSkipped();
		}

		public void sendPrepareTaskStarted(long delayMillis)
		{
			prepareStats.taskStarted(delayMillis);
		}

		public void sendPrepareTaskFinished()
		{
			prepareStats.taskFinished();
		}

		/** @return estimated percentage of sends that are skipped due to excessive send queue size */
		public double getSendThrottling()
		{
			return prepareStats.getThrottling();
		}

		public long getSendPrepareAvgDelayMillis()
		{
			return prepareStats.getAvgDelayMillis();
		}

		/** @return percentage of time worker thread is busy executing flush tasks */
		public double getFlushUtilization()
		{
			return flushStats.getUtilization();
		}

		/** @return percentage of time worker thread is busy executing the tasks */
		public double getSendPrepareUtilization()
		{
			return prepareStats.getUtilization();
		}

		public long getSendPrepareAvgTaskDuration()
		{
			return prepareStats.getAvgTaskDuration();
		}

		public long getSendQueueAvgTaskDuration()
		{
			return sendStats.getAvgTaskDuration();
		}

		public long getSendQueueAvgDelayMillis()
		{
			return sendStats.getAvgDelayMillis();
		}

		/** @return percentage of time worker thread is busy executing the tasks */
		public double getSendQueueUtilization()
		{
			return sendStats.getUtilization();
		}

		/** called when background begins processing of the queued task.
		 * @param queueDelay time between enqueuing  and task being started, note that actual time is higher
		 *                   since real time when task was enqueued is not available.
		 */
		public void sendQueueTaskStarted(long queueDelay)
		{
			sendStats.taskStarted(queueDelay);
		}

		public void sendQueueTaskFinished()
		{
			sendStats.taskFinished();
		}

		/**
		 * Gathers queue sizes and averages into a multi-line text; send() appends it to the
		 * throttling warning.
		 */
		public String dumpPerformanceMetrics()
		{
			StringBuilder buf = new StringBuilder();
			buf.append("statsSubscribersCount=" + getStatsSubscribersCount() + "\n");
			buf.append("statsMainQueueSize=" + getStatsMainQueueSize() + "\n");
			buf.append("statsSendQueueSize=" + getStatsSendQueueSize() + "\n");
			buf.append("statsFlushQueueSize=" + getStatsFlushQueueSize() + "\n");
			buf.append("statsSendPreparationAvgUtilizationPercent=" + String.format( "%.3f%%", getSendPrepareUtilization()) + "\n" );
			buf.append("statsSendPreparationAvgDelayMillis=" + getSendPrepareAvgDelayMillis() + "\n" );

			buf.append("statsSendQueueAvgUtilizationPercent=" + String.format("%.3f%%", getSendQueueUtilization()) + "\n");
			buf.append("statsSendQueueAvgDelayMillis=" + getSendQueueAvgDelayMillis() + "\n");

			buf.append("statsSendQueueThrottlingPercent=" + String.format("%.3f%%", prepareStats.getThrottling()) + "\n");

			buf.append("statsFlushQueueAvgUtilizationPercent=" + String.format("%.3f%%", flushStats.getUtilization()) + "\n");

			return buf.toString();
		}
	}

}
