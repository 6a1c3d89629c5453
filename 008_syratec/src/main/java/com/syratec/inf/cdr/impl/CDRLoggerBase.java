/*
 * Per-domain call-record logger base that forwards billing, ID generation, account checks and
 * cache lookups to a wrapped BillRateProvider, with null-safe fallbacks for some of them.
 * Worksheets and comments become DB values that are posted to a DBWritingManager, which the
 * subclass must assign. Listener work runs in order on a single-thread executor, and
 * executeBackground uses a second single-thread executor. A static daemon Timer fires a one-shot
 * FlushTask that hands the flush to the CDR_IMPL listener's executor and then schedules its own
 * successor. Shutdown stops the timer chain, drains the executor, notifies the listeners, does a
 * final forced flush and closes any publishers.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dataservices.publisher.IVccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.event.envelope.Five9Event;
import com.syratec.inf.acct.TenantIds;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.cdr.db.CommentsDBValue;
import com.syratec.inf.cdr.db.DBWritingManager;
import com.syratec.inf.cdr.db.WorksheetDBValue;
import com.syratec.inf.cdr.db.WorksheetItemDBValue;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerTask;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CDRListeners;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.AgentCallEventValue;
import com.syratec.inf.interfaces.AuditTable;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.UserValue;
import com.google.protobuf.Message;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

/**
 * Implements CDRLogger connection to DB, execution of tasks to process calls
 * and saving Worksheets and Comments.
 */
public abstract class CDRLoggerBase implements BillRateProvider
{
	/**
	 * These loggers are not set here; subclasses assign them after this constructor returns.
	 */
	protected Logger                  log;
	protected Logger                  implLog;
	protected Logger                  dbLog;
	
	/**
	 * Named "CDRLogger.<domainId>"; both executors below and any executors a subclass creates take
	 * their threads from it.
	 */
	protected final F9ThreadFactory                      threadFactory;
	/**
	 * A single thread, so CDR_IMPL listener tasks and the periodic flush run one at a time in
	 * submission order; backgroundExecutor gives the same ordering to executeBackground tasks.
	 */
	private final   ExecutorService                      executor;
	private final   ExecutorService                      backgroundExecutor;
	protected       BillRateProvider                     billRateProvider;
	
	/**
	 * Defaults: a flush every 60000 ms, and normal-priority data written on every 10th run.
	 */
	public final static long DEFAULT_HIGH_PRIORITY_DELAY_MILLIS = 60000L;
	public final static long DEFAULT_LOW_PRIORITY_RATE = 10L;
	
	protected long highPriorityDelay = DEFAULT_HIGH_PRIORITY_DELAY_MILLIS;
	/**
	 * The initializer gives 60000 * 10 = 600000 ms, but the constructor's scheduleFlush call
	 * overwrites both fields.
	 */
	protected long normalPriorityDelay = highPriorityDelay * DEFAULT_LOW_PRIORITY_RATE;
	/**
	 * Cycles through 0..scale-1 in FlushTask; a value of 0 selects a full flush.
	 */
	protected int priorityCounter;
	private final PhoneUtils.NumberFormat phoneNumberFormat;

	private final long domainId;
	private final String domainName;
	protected CDREventNotifier eventNotifier;

	/**
	 * Package-private and set by subclasses; shutdown closes each one that is non-null.
	 */
	IVccDataservicesProtobufPublisher<Five9Event, Message> protobufPublisher;
	IVccDataservicesPublisher<SpecificRecordBase> avroPublisher;

	private CDRListeners listeners = new CDRListeners();

	/**
	 * The executors exist before the listener is added, and scheduleFlush runs last, so the first
	 * flush fires highPriorityDelay ms after construction, by which time the subclass has set its
	 * writer and loggers.
	 */
	public CDRLoggerBase(BillRateProvider billRateProvider, long highPriorityDelay, long normalPriorityDelay,
	                     PhoneUtils.NumberFormat phoneNumberFormat, long domainId, String domainName)
	{
		threadFactory = F9ThreadFactoryFactory.newThreadFactory("CDRLogger." + domainId);
		executor = Executors.newSingleThreadExecutor(threadFactory);
		backgroundExecutor = Executors.newSingleThreadExecutor(threadFactory);
		this.billRateProvider = billRateProvider;
		this.phoneNumberFormat = phoneNumberFormat;
		this.domainId = domainId;
		this.domainName = domainName;

		// FlushTask finds this listener by its CDR_IMPL type, so it must stay registered for
		// periodic flushes to run.
		addListener(new CDRImplListener());

		scheduleFlush(highPriorityDelay, normalPriorityDelay);
	}

	public abstract Map<String, Long> loadQuestions(long campaignId);

	public ThreadFactory getThreadFactory()
	{
		return threadFactory;
	}

	public CDREventNotifier getEventNotifier()
	{
		return eventNotifier;
	}

	public CDRListeners getListeners()
	{
		return listeners;
	}

	public void addListener(CDRListener listener)
	{
		listeners.addListener(listener);
	}

	public void removeListener(CDRListener listener)
	{
		// Removal is by the listener's type, not by identity.
		listeners.removeListener(listener.getType());
	}

	public PhoneUtils.NumberFormat getPhoneNumberFormat()
	{
		return phoneNumberFormat;
	}


	@Override
	public CCObjectsCacheManager getObjectsCacheManager()
	{
		// Null here makes findUser, findDisposition, findCampaign and findSkill return null
		// without touching any cache.
		if(this.billRateProvider != null)
			return this.billRateProvider.getObjectsCacheManager();   // might be null
		else
			return null;
	}
	
	/**
	 * Run asynchronous task to wait for the tasks queued for the logger in operation thread(s) to complete.
	 */
	public void sync()
	{
		// A no-op task: each executor has one thread and runs tasks in order, so this task
		// finishes only after every task submitted before it. An interrupt or execution failure
		// ends the wait for that executor silently.
		Callable<Boolean> callable = new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				return true;
			}
		};
		Future<Boolean> future = executor.submit(callable);

		try {
			future.get();
		} catch (InterruptedException | ExecutionException e1) {}
		
		 
		callable = new Callable<Boolean>(){
			@Override 
			public Boolean call() throws Exception
			{
				return true;
			} 
		};
		// The same barrier, applied to the background executor after the main one.
		future = backgroundExecutor.submit(callable);
		
		try {
			future.get();
		} catch (InterruptedException | ExecutionException e1) {}
	}
	

	/**
	 * 
	 * @return If cache manager is absent, returns null. Otherwise might return
	 *         null if user with such ID is missing or dropped by the cache.
	 */
	public UserValue findUser(long id)
	{
		// Returns null with no cache manager; otherwise the result is whatever the users storage
		// holds for this id.
		if(this.getObjectsCacheManager() == null)
			return null;

		ObjectStorage<UserValue> usersCache = this.getObjectsCacheManager().getCache().getUsers();

		return usersCache.findById(id);
	}

	
	/**
	 * Same lookup pattern as findUser, against the dispositions storage.
	 */
	public PDDispositionFullValue findDisposition(long id)
	{
		if(this.getObjectsCacheManager() == null)
			return null;

		ObjectStorage<PDDispositionFullValue> dispositionCache = this.getObjectsCacheManager().getCache().getDispositions();

		return dispositionCache.findById(id);
	}
	
	/**
	 * Unlike the null-guarded delegates, this method and the ID, flag and account methods below
	 * call billRateProvider directly and need it non-null.
	 */
	@Override
	public int getRegulationRulesMaxQueueTimeMs()
	{
		return billRateProvider.getRegulationRulesMaxQueueTimeMs();
	}

	@Override
	public String[] getDispositionGroups(long dispositionId, long campaignId)
	{
		return billRateProvider.getDispositionGroups(dispositionId, campaignId);
	}

	public PDCampaignValue findCampaign(long id)
	{
		if(this.getObjectsCacheManager() == null)
			return null;
		
		ObjectStorage<PDCampaignValue> campaignCache = this.getObjectsCacheManager().getCache().getCampaigns();

		return campaignCache.findById(id);
	}
	
	public UserGroupFullValue findSkill(long id){
		if(this.getObjectsCacheManager() == null)
			return null;
		
		ObjectStorage<UserGroupFullValue> skillCache = this.getObjectsCacheManager().getCache().getSkills();
		
		return skillCache.findById(id);
	}
		
	// ---------------------------------------------------------------------------------------------
	// -----------     Implementation of BillRateProvider's methods  ---------------------------------
	

	@Override
	public CallBillingPropsHolder calculateCallCost(CallBillRate billRate, long billTime)
	{
		// With no provider, an empty holder is returned instead of null.
		if(this.billRateProvider != null)
			return this.billRateProvider.calculateCallCost(billRate, billTime);
		else
			return new CallBillingPropsHolder();
	}


	@Override
	public CallBillRate getBillRateForCall(CallType ct, String outBoundVenture) throws AccountException
	{
		if(this.billRateProvider != null)
			return this.billRateProvider.getBillRateForCall(ct, outBoundVenture);
		else
			return null;
	}
	

	@Override
	public CallBillRate getBillRateForActivity(CallType ct) throws AccountException
	{
		if(this.billRateProvider != null)
			return this.billRateProvider.getBillRateForActivity(ct);
		else
			return null;
	}
	
	
	@Override
	public StatsManager getStatsManager()
	{
		if(this.billRateProvider != null)
			return this.billRateProvider.getStatsManager();
		else
			return null;
	};

	

	@Override
	public CallBillRate getBillRateForCall(CallType ct, String ani, String dnis) throws AccountException
	{
		if(this.billRateProvider != null)
			return this.billRateProvider.getBillRateForCall(ct, ani, dnis);
		else
			return null;
	}
	

	@Override
	public String createSessionUUID()
	{
		return billRateProvider.createSessionUUID();
	}

	@Override
	public long nextParticipantId()
	{
		return billRateProvider.nextParticipantId();
	}

	@Override
	public long nextSessionId()
	{
		return billRateProvider.nextSessionId();
	}

	@Override
	public long nextSegmentId()
	{
		return billRateProvider.nextSegmentId();
	}

	@Override
	public long nextWorksheetId()
	{
		return billRateProvider.nextWorksheetId();
	}

	@Override
	public long nextCommentsId()
	{
		return billRateProvider.nextCommentsId();
	}

	@Override
	public long nextIVRBranchId()
	{
		return billRateProvider.nextIVRBranchId();
	}

	@Override
	public long nextIVRModuleId()
	{
		return billRateProvider.nextIVRModuleId();
	}

	@Override
	public boolean isSpeechRecognitionEnabled()
	{

		return billRateProvider.isSpeechRecognitionEnabled();
	}

	@Override
	public boolean isEuropeanDomain()
	{
		return billRateProvider.isEuropeanDomain();
	}

	@Override
	public double roundBilledAmount(double amt)
	{
		return billRateProvider.roundBilledAmount(amt);
	}

	@Override
	public void checkAccountState(boolean authorizeFlag) throws AccountException
	{
		billRateProvider.checkAccountState(authorizeFlag);
	}

	/**
	 * Once true, CDRImplListener.run drops new tasks and FlushTask neither flushes nor
	 * reschedules.
	 */
	boolean shuttingDown = false;
	
	protected DBWritingManager writer;   // all subclasses are assumed to initialize the variable

	public void shutdown()
	{
		log.info("Shutting down...");

		// Set before stopFlush so a FlushTask that is already running skips both its flush and its
		// reschedule.
		shuttingDown = true;
		stopFlush();
		// Both executors stop taking new work; tasks already queued still run.
		executor.shutdown();
		backgroundExecutor.shutdown();

		boolean retry=true;
		boolean interrupted=false;
		while(retry)
		{
			try
			{
				// Wait a while for existing tasks to terminate
				if (!executor.awaitTermination(180, TimeUnit.SECONDS))
				{
					log.info("Shutdown timeout: initiating forcible timeout.");
					executor.shutdownNow(); // Cancel currently executing tasks
				}
				retry=false;
			} 
			catch (InterruptedException ie)
			{
				log.info("Shutting down is interrupted, will retry");
				// The interrupt flag is restored once the loop ends, so the next awaitTermination()
				// waits normally instead of throwing again at once.
				interrupted=true;
			}
		}
		if(interrupted)
			Thread.currentThread().interrupt();
		
		// Runs after the executor has drained, so the final forced flush below includes writes
		// from every queued task that completed.
		this.listeners.runForAll(new CDRListenerTask()
		{
			@Override
			public void run(CDRListener listener)
			{
				listener.shutdown();
			}
		});
		
		try
		{
			// highPriorityOnly=false and force=true: every pending value is written, whatever its
			// priority.
			this.flush(false, true);
		} catch(Exception e)
		{
			log.error("Exception while flushing CDR on shutdown", e);
		}

		if (avroPublisher != null)
		{
			log.info("Shutting down Dataservices Publisher...");
			avroPublisher.shutdown();
		}

		if (protobufPublisher != null)
		{
			log.info("Shutting down Protobuf Dataservices Publisher...");
			protobufPublisher.shutdown();
		}
		
	}

	public void saveWorksheet(long sessionId, WorksheetInfo info, boolean noCall)
	{
		// Nothing is written unless answers exist and the worksheet is finished.
		if (
		    (null == info.getAnswers()) ||
		    (false == info.isFinished()))
		{
			return;
		}

		try
		{
			// Bits: 0x40 supervisor, 2 finished (always set, since unfinished worksheets returned
			// above), 0x20 no call. Example: a finished supervisor worksheet with noCall gives
			// 0x40|0x20|2 = 98.
			int flags = 0;
			if(info.getType() == WorksheetInfo.WorksheetType.SUPERVISOR){
				flags |= 0x40;
			}
			if(info.isFinished()){
				flags |= 2;
			}
			if(noCall){
				flags |= 0x20;
			}
			WorksheetDBValue wv = new WorksheetDBValue(info.getId(), sessionId, info.getCampaignId());

			wv.setUserId(info.getUserId());
			wv.setStartTime(info.getStartTimestamp());
			// The duration is narrowed to int.
			wv.setDuration((int)info.getDuration());
			wv.setFlags((short)flags);
			wv.close();

			int itemCount = 0;
			// Each answer is posted as its own item keyed by worksheet id and question id. The
			// header is posted only after at least one item, so an empty answer map writes
			// nothing.
			for(Map.Entry<Long, String> e : info.getAnswers().entrySet())
			{
				Long questionId = e.getKey();
				String answer = e.getValue();
				WorksheetItemDBValue item = new WorksheetItemDBValue(info.getId(), questionId, answer);
				item.close();
				writer.post(item);
				itemCount++;
			}

			if (itemCount > 0)
				writer.post(wv);
		}
		 catch (Exception e)
		{
			log.error("Cannot save worksheet " + info, e);
		}

		// Outside the try, so a noCall save forces a flush even when building the values failed.
		if(noCall){
			writer.flush(false, true);
		}
	}

	public void saveComments(Long sessionId, CommentsInfo info, boolean noCall)
	{
            // Null or empty comment text is skipped.
            if (null == info.getComments() || "".equals(info.getComments()))
			return;
		CommentsDBValue v = new CommentsDBValue(
		                                        info.getId(),
		                                        sessionId,
		                                        info.getTimeStamp(),
		                                        info.getComments(),
		                                        info.getUserId(),
		                                        info.getCrmId());
		// 64 marks a supervisor comment and 32 a no-call comment, the same bits the worksheet
		// flags use.
		if (info.getType() == CommentsInfo.CommentsType.SUPERVISOR)
			v.setFlags(64);

		if (noCall)
			v.setFlags(32);

		v.close();

		writer.post(v);
                // With no call, the write is forced out at once instead of waiting for the timer.
                if (noCall) writer.flush(false, true);
	}

	public Logger getLog()
	{
		return log;
	}

	public Logger getImplLog()
	{
		return implLog;
	}


	public DBWritingManager getWriter()
	{
		return writer;
	}

	protected void flush(boolean highPriorityOnly, boolean force)
	{
		if(dbLog.isTraceEnabled()){
			dbLog.trace("CDRLoggerBase.flush(highPriorityOnly=" + highPriorityOnly + ", force=" + force + ") - calling DB writer's flush()");
		}

		// Both flags are passed through unchanged; FlushTask passes highPriorityOnly=true on most
		// runs, and shutdown passes force=true.
		writer.flush(highPriorityOnly, force);
	}
	
	public void executeBackground(Runnable task)
	{
		// Runs on the background thread in submission order; after shutdown the executor rejects
		// new tasks.
		this.backgroundExecutor.execute(task);
	}
	
	public void checkAccountState(CallBillRate callBillRate) throws AccountException
	{
		// Uses the rate's authorize flag as the account-check argument.
		billRateProvider.checkAccountState(callBillRate.getAuthorize());
	}
	

	@Override
	public AuditTable getAuditTable()
	{
		return billRateProvider.getAuditTable();
	}

	public void logAgentAuditEvent(long ts, int userEventId, AgentParticipant agentParticipant, ChannelParticipant otherParticipant, long duration)
	{
		// The timestamp is normalised first; the event spans timeStamp to timeStamp + duration.
		long timeStamp = CDRUtil.fillTimeStamp(ts);
		// A null agent drops the event. A null other participant only logs a warning and records
		// id 0.
		if(agentParticipant == null)
		{
			log.error("logAgentAuditEvent() - Agent participant is null");
			return;
		}
		if(otherParticipant == null)
		{
			log.warn("logAgentAuditEvent() - other participant is null");
		}
		
		AgentCallEventValue event = new AgentCallEventValue(
			agentParticipant.getUserId(), 
			0, 
			userEventId, 
			otherParticipant != null ? otherParticipant.getId() : 0, 
			agentParticipant.getId());

		event.setTimestamp(timeStamp);
		event.setEndTimestamp(timeStamp + duration);
		
		if(getAuditTable() != null)
		{
			log.debug("Adding new audit event: " + event);
			try
			{
				getAuditTable().add(event);
			} catch (Exception e)
			{
				log.error("Exception while trying to audit agent event " + event, e);
			}
		} else
		{
			log.error("Cannot audit event " + event + " - auditTable is not set!");
		}

	}
	
	/**
	 * The timer thread only hands work to the CDR_IMPL listener, so the flush itself runs on the
	 * main executor, ordered with other CDR tasks. Each run schedules a fresh one-shot task
	 * instead of using a fixed rate.
	 */
	class FlushTask extends TimerTask
	{
		public FlushTask(){}
		
		@Override
		public void run()
		{
			listeners.get(CDRListenerType.CDR_IMPL).run( () -> updateSchedule() );
		}
		
		private void updateSchedule()
		{
			try
			{
				int priorityScale;
				
				synchronized(CDRLoggerBase.this)
				{
					// Read under the lock because scheduleFlush changes the delays. Example:
					// 600000 / 60000 gives 10; if normal is less than or equal to high, the scale
					// is 1.
					priorityScale = (int)(normalPriorityDelay > highPriorityDelay? (normalPriorityDelay / highPriorityDelay) : 1);
				}
				
				// With scale 10, the counter reaches 0 on every 10th run, which gives a full flush
				// every 600000 ms. With scale 1 it is always 0, so every run is a full flush.
				priorityCounter = (priorityCounter + 1) % priorityScale;  // Low priority is flushed on each Nth update
					
				if(!shuttingDown)
				{
					try
					{
						// A nonzero counter flushes high-priority data only.
						flush(priorityCounter != 0, false);
					} catch(Exception e)
					{
						log.error("Exception while flushing CDR", e);
					}
				}
				
				synchronized(CDRLoggerBase.this)
				{
					// A null flushTask means stopFlush ran, so the chain ends. A new instance is
					// needed because a TimerTask cannot be scheduled twice.
					if(!shuttingDown && flushTask != null)
					{
						flushTask = new FlushTask();
						flushTimer.schedule(flushTask, highPriorityDelay);
					}
				}
			} catch(Exception e)
			{
				log.error("Exception while scheduling CDR flush timer task", e);
			}
		}
	}
	
	/**
	 * Replaces any current chain with new delays; the first run comes one high-priority delay from
	 * now.
	 */
	protected void scheduleFlush(long highPriorityDelay, long normalPriorityDelay)
	{
		synchronized(this)
		{
			if(flushTask != null)
			{
				stopFlush();
			}
			this.highPriorityDelay = highPriorityDelay;
			this.normalPriorityDelay = normalPriorityDelay;
			flushTask = new FlushTask();
			flushTimer.schedule(flushTask, highPriorityDelay);
		}
	}
	
	protected void stopFlush()
	{
		synchronized(this)
		{
			if(flushTask != null)
			{
				log.info("Stopping CDR flush timer");
				try
				{
					flushTask.cancel();
				} catch(Exception e)
				{
					log.error("Exception while stopping CDR flush timer", e);
				}
				flushTask = null;  // Flush task can't be re-used
			}
		}
	}

	public String getDomainName()
	{
		return domainName;
	}

	public long getDomainId()
	{
		return this.domainId;
	}

	public CDRListener createImplListener()
	{
		// Returns a new listener that is not registered; addListener is needed to use it.
		CDRImplListener res = new CDRImplListener();
		log.info("Created CDR Impl listener");
		return res;
	}

	/**
	 * Implementation of CDR's listener that runs all events in a single thread.
	 */
	protected class CDRImplListener implements CDRListener
	{
		public boolean		  isEnabled() { return true; }
		@Override public CDRListenerType  getType() { return CDRListenerType.CDR_IMPL; }
		
		/**
		 * Wraps the task so any Throwable it throws is logged on the executor thread instead of
		 * ending the task silently.
		 */
		public void runTask(CDRListenerTask task)
		{
			run(() -> {
				try
				{
					task.run(this);
				} catch(Throwable e)
				{
					log.error("Exception while executing task for CDR listener " + this.getType(), e);
				}
			} );
		}
		
		@Override
		public void run(Runnable task)
		{
			try
			{
				// After shutdown, tasks are logged and dropped; a rejection from the executor is
				// also caught and logged.
				if(!shuttingDown)
				{
					executor.execute(task);
				} else
				{
					log.error("CDRImplListener.run(): Event is posted after CDR logger shutdown, will be ignored: " + task);
				}
			} catch(Throwable e)
			{
				log.error("Exception while executing task for CDR listener " + this.getType(), e);
			}
		}

		@Override
		public CDRSession createSession(SessionParams params, CDRSession proxySession)
		{
			// proxySession must be a CDRSessionProxy, or the cast throws ClassCastException.
			return new CDRSessionImpl(CDRLoggerBase.this, (CDRSessionProxy)proxySession, params);
		}

		@Override
		public CDRSession restoreSession(SessionParams params, CDRSession proxySession)
		{
			return new RestoredCDRSessionImpl(CDRLoggerBase.this, (CDRSessionProxy)proxySession, params);
		}

		@Override
		public void shutdown()
		{
			implLog.debug("CDRImplListener shutdown");
		}
	}

	/**
	 * Guarded by this instance's lock. The timer is static, so every logger in the JVM shares one
	 * daemon timer thread, which will not keep the JVM alive.
	 */
	TimerTask flushTask = null;
	static Timer flushTimer = new Timer("CDRLogger DB flush repeatable timer", true);

	@Override
	public TenantIds getTenantIds()
	{
		return billRateProvider.getTenantIds();
	}

	/**
	 * The base returns null; CDRLoggerImpl delegates to the provider.
	 */
	@Override
	public CRMRecordValue getCrmManagerRecord(long crmRecordId) {
		return null;
	}
}
