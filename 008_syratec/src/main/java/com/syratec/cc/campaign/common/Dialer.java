/*
 * Runs outbound campaign dialing on the campaign controller's scheduled thread pool.
 * initiateDialing schedules run only when no pass is active and stamps runRequestTime, and run
 * keeps calling createCalls until leaveDialerThread finds no newer stamp. This way, requests made
 * during a pass cause another pass rather than a second thread. Each createCalls iteration holds
 * the campaign lock while it checks restrictions, takes the next record, builds a task through the
 * subclass's createTask and executes it, then waits for an outbound ticket outside the lock.
 * Per-number failures skip, revert or record a dial error, and other errors stop the campaign.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.interfaces.CampaignStoppedException;
import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.interfaces.outbound.OutboundStatus;
import com.syratec.cc.campaign.nlm.interfaces.DialingController;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;
import com.syratec.cc.campaign.nlm.interfaces.NumberSkipReason;
import com.syratec.cc.campaign.pa.interfaces.PACampaignData;
import com.syratec.cc.interfaces.AllChannelsInGroupIsUsedException;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.InsufficientCallResourcesException;
import com.syratec.cc.interfaces.NumberAlreadyDialedException;
import com.syratec.cc.interfaces.UndialableNumberException;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.InvalidNumberException;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.util.interfaces.Logger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Dialer implements Runnable {
	
	/**
	 * Records a -2 disposition for a number that could not be dialed. The CDR session and a
	 * participant already marked disconnected are built when it is created; run then sets the
	 * disposition through the controller, and if that fails it sets it directly on the record.
	 */
	private class DialErrorSetter implements Runnable {
		
		private final DialedRecord dr;
		private final long createTime;
		private final CallType type;
		private final CDRSession session;
		private final PSTNParticipant participant;
		
		
		DialErrorSetter(DialedRecord dr) throws Exception {
			this.dr = dr;
			type = cm.getCallType();
			// One timestamp is shared by the session and the participant so both report the same
			// creation time.
			createTime = System.currentTimeMillis();
			session = cm.getCallCenterService().getCallLog().createSession(SessionParams.builder(type)
					.setCreateTime(createTime)
					.setListId(dr.getActiveListId())
					.setCampaignId(cm.getCampaignId())
					.setCrmId(dr.getDialedCrmFk())
					.build());		
			participant = session.createPSTNParticipant(PSTNParticipantParams.builder(type)
							.setCreateTime(createTime)
							.setANI(cm.getDialProfileANI())
							.setDNIS(dr.getDialedNumber())
							.build());
			participant.disconnected(0, true);
		}
		
		
		public void run() {
			try {
				try {
					cm.getCallCenterService().getCampaignController().setDisposition(new DispositionSetterDataImpl(session.getCampaignId(),
							session, participant, -2L, System.currentTimeMillis()));					
				} catch (Throwable t) {
					// If the controller rejects the disposition, the record gets it directly with
					// the session id; a failure there is only logged by the outer catch.
					logger.error("Can not set disposition for session: ", session, t);
					DispositionSetting ds = new DispositionSetting(cm.getDispositionManager()
							.getDispositionInfo(-2L), -1, null, session.getId());
					dr.setDisposition(ds);
				}
			} catch (Throwable t) {
				logger.error("Can not set disposition for: ", dr, t);
			}
		}
	}

	protected final BaseOutboundCampaignMgr cm;

	protected final Logger logger;

	protected final PACampaignData paData;

	// Consecutive loop iterations without a created call
	private int emptyLoopCounter = 0;

	private static final long SLOW_DOWN_DIALING_TIMEOUT = 5000L;

	/**
	 * Skip intervals in milliseconds: one minute for already-dialed numbers or busy channels, one
	 * hour when there is no bill rate.
	 */
	private static final long MINUTE_TIMEOUT = 60000L;
	private static final long HOUR_TIMEOUT = 3600000L;

	protected abstract OutgoingCampaignTaskExecutor createTask(DialedRecord dr) throws Exception;

	Dialer(BaseOutboundCampaignMgr cm) {
		this.cm = cm;
		logger = cm.getLogger();
		paData = cm.getNewPACampaignDataInstance();

	}
	
	/**
	 * Guards only the handoff of runRequestTime between initiateDialing and leaveDialerThread;
	 * createCalls uses the campaign's own lock instead.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * -1 means no dialer pass is scheduled; otherwise it holds the time of the latest dialing
	 * request.
	 */
	private volatile long runRequestTime = -1;
	
	public void initiateDialing() {
		try {
			lock.lock();
			if (runRequestTime == -1) {
				cm.getCampaignController().getScheduledThreadPool().execute(this);
				logger.debug("Initiate Dialing");
			}
			long rrt = System.currentTimeMillis();
			// A request in the same millisecond as the stored stamp gets one more, so it always
			// differs from what run captured. For example, run captured 1000 and a new request at
			// 1000 stores 1001, making leaveDialerThread loop again.
			runRequestTime = runRequestTime == rrt ? rrt + 1 : rrt;
		}
		catch (Throwable t) {
			// If execute throws, the stamp is never set and stays -1, so the next call tries to
			// schedule again.
			logger.error("Could not run dialing in separate thread, rollback state to IDLE ", t);
		}
		finally {
			lock.unlock();
		}
	}
	
	private int lastResetCallsToCreate;
	
	/**
	 * Only when no request arrived since rrt was captured does it reset the pending call count,
	 * report calls to checkIdleSince and mark the dialer idle. It returns true only if the dialer
	 * is now idle; otherwise run makes another pass.
	 */
	private boolean leaveDialerThread(int callsCreated, long runRequestTime) {
		try {
			lock.lock();
			if (this.runRequestTime == runRequestTime) {
				lastResetCallsToCreate = paData.resetCallsToCreate();
				cm.checkIdleSince(callsCreated);
				this.runRequestTime = -1;
			}
			return this.runRequestTime == -1;
		}
		finally {
			lock.unlock();
		}
		
	}
	
	protected int getCallsToCreate(){
		return paData.getCallsToCreateCount();
	}
	
	/**
	 * Dialing restriction is checked first and its status kept current, then whether this dialer
	 * is still the campaign's active one, then whether the campaign state allows running.
	 */
	public final boolean checkSimpleDialingRestrictions() {
		if (cm.getDialingRestriction().isDialingRestricted()) {
			logger.debug("Leave dialer thread, because dialing restricted: " + cm.getDialingRestriction());
			cm.registryOutboundStatus(OutboundStatus.DIALING_RESTRICTED);			
			return false;
		} else {
			cm.unregistryOutboundStatus(OutboundStatus.DIALING_RESTRICTED);				
		}
		if (cm.dialer != this) {
			logger.warn("Leave dialer thread, because another dialer is used ");
			return false;
		}
		if (!cm.getCampaignState().shouldRun()) {
			logger.debug("Campaign is in "+cm.getCampaignState()+" state, just skip to create new calls ", cm);
			return false;
		}	
		return true;
	}
	
	
	/**
	 * Any failing check ends the current pass. The restricted, blocked and no-lines statuses are
	 * registered on failure and cleared once their check passes. A sleeping campaign is woken here
	 * once its wait time has passed.
	 */
	private boolean dialingCheck() {
		if (!checkSimpleDialingRestrictions()) {
			return false;
		}
		if (!cm.checkStateDialingRulesOfAnyState()) {
			return false;
		}
		
		if (cm.updateListener.isDialingBlocked()) {
			logger.debug("Cannot dialing due to running update procedure ", cm.updateListener, cm);
			cm.registryOutboundStatus(OutboundStatus.DIALING_BLOCKED);
			return false;
		}
		cm.unregistryOutboundStatus(OutboundStatus.DIALING_BLOCKED);
		if (getCallsToCreate() <= 0) {
			logger.debug("No calls to be created ", cm);
			return false;
		}
		if (cm.getCallCenterService().getCallManager().getOutboundLines().getAvailable(cm.getCallType()) <= 0) {
			logger.debug("No outbound lines to perform dialing");
			cm.registryOutboundStatus(OutboundStatus.NO_AVAILABLE_LINES);
			return false;
		}
		cm.unregistryOutboundStatus(OutboundStatus.NO_AVAILABLE_LINES);
		if (cm.isWaiting()) { // Sleep mode?
			long waitUntil = cm.waitUntil();
			long currentTime = System.currentTimeMillis();
			if (waitUntil > currentTime) {
				logger.warn("Dialer is invoked for campaign which should be still sleep, ignore the iteration "
						+ "currentTime=", currentTime, ", waitUntil=", waitUntil);
				cm.registryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
				return false;
			} else {
				cm.awake();
			}
		}
		return true;
	}

	/**
	 * Returns the number of calls created in this pass. The campaign lock is held per iteration
	 * only; continue runs the finally block and skips acquireTicket, so skipped numbers use no
	 * ticket.
	 */
	private int createCalls() throws InterruptedException{
		int callsCreated = 0;
		NumberListManager nlm = cm.getNumberListManager();
		while(true){
			emptyLoopCounter++;
			OutgoingCampaignTaskExecutor task = null;
			// This local lock shadows the lock field and is the campaign's lock, not the dialer's.
			Lock lock = cm.getLock();
			lock.lock();
			try {
				if (!dialingCheck() ) {
					return callsCreated;
				}

	// Get next number to dial
				DialedRecord dr = null;
				try
				{
					cm.setRunningState();			    
					try {
						DialingController dc = nlm.getDialingController();
						if(dc == null) {
							// Reaches the outer catch, which stops the campaign.
							throw new Exception("Wrong NLM State");
						}
						// Too many skipped records in a row: pause the campaign for a while
						if (emptyLoopCounter % 101 == 100) {
							// The counter is never reset here, so this fires at 100, 201, 302, 403
							// and 504 empty loops, giving pauses of 2, 4, 6, 8 and 8 units of 5 s.
							// That is 10 s at 100 and at most 40 s from 403 onward.
							int pause = Math.min(emptyLoopCounter / 100, 4) << 1;
							logger.warn("Too many records are skipped, slow down considering process... empty loops(in a raw)=", emptyLoopCounter);

							cm.sleep(pause * SLOW_DOWN_DIALING_TIMEOUT);
							return callsCreated;
						}

	                    dr = dc.getRecordForDial();
	                    if (dr == null) {
	                        cm.registryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);				
	                        return callsCreated;
	                    }
	                    cm.unregistryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
						task = null; 
						task = createTask(dr);
					}
					catch(NumberAlreadyDialedException nade){
						logger.warn(nade.getMessage());
						if (dr != null) {
							dr.skipActiveNumber(MINUTE_TIMEOUT, NumberSkipReason.NUMBER_ALREADY_DIALED);
						}
						continue;
					}
					catch(InsufficientCallResourcesException e){
						logger.warn("Insufficient call resources: "+e);
						if (dr != null) {
							dr.revert();
						}
						cm.registryOutboundStatus(OutboundStatus.INSUFFICIENT_CALL_RESOURCES);
						return callsCreated;
					}
					catch(UndialableNumberException ue){
						logger.warn("Undialable number exception: " + ue);
						// If building the setter throws, the exception reaches the outer catch,
						// which reverts the record and stops the campaign.
						cm.getCampaignController().getScheduledThreadPool().execute(new DialErrorSetter(dr));
						continue;
					}
					catch(AllChannelsInGroupIsUsedException ae){
						logger.warn(ae.getMessage());
						if(dr!=null){
							dr.skipActiveNumber(MINUTE_TIMEOUT, NumberSkipReason.NO_CHANNELS);
						}
						continue;
					}
					catch(InvalidNumberException ine){
						logger.warn("No bill rate, skip the number and try it in a hour. " + ine);
						if(dr!=null){
							dr.skipActiveNumber(HOUR_TIMEOUT, NumberSkipReason.NO_BILL_RATE);
						}
						continue;
					}
					catch(AccountException e){
						logger.warn(this + "Account exception " + e.getMessage());
						if(dr!=null){
							dr.revert();
						}
						cm.onAccountException(e.getMessage());
						return callsCreated;
					}
	                // Cleared only after a task was built, since resource shortage is detected in
	                // createTask.
	                cm.unregistryOutboundStatus(OutboundStatus.INSUFFICIENT_CALL_RESOURCES);
					task.execute();
					callsCreated++;
					// Only a created call resets the empty-loop count used for slowing down.
					emptyLoopCounter = 0;
				}
				catch(Exception e){
					// A built task is cancelled, and otherwise the fetched record is returned to
					// the list. Either way the campaign is stopped, but only
					// CampaignStoppedException is treated as expected.
					if(task!=null){
						task.cancel();
					}else if(dr!=null){
						dr.revert();
					}
					if (e instanceof CampaignStoppedException) {
						logger.info(e);
					} else {					
						logger.error(this, ": error while getting next number", e);
						cm.updateSysMsg("Domain id - " + cm.getDomainId() + ", campaign id - "+cm.getCampaignId()+ ": error while getting numbers to dial");
					}
					cm.stopAndLogReason();
					return callsCreated;
				}
			}
			finally {
				lock.unlock();
			}
			// Runs after each created call, outside the campaign lock, and may block until a
			// ticket is free.
			acquireTicket();
		}
	}

	protected void acquireTicket() throws InterruptedException {
		cm.getCampaignController().getOutbCallsTicketBox().getTicketOrWait();
	}
	
	/**
	 * Dialer thread body
	 */
	public void run() {
		// rrt is captured before each pass so leaveDialerThread can spot requests made during it.
		try {
			long time = System.currentTimeMillis();
			int callsCreated = 0;
			lastResetCallsToCreate = 0;
			long rrt;
			do{
				rrt = runRequestTime;
				callsCreated += createCalls();                
			}
			while(!leaveDialerThread(callsCreated, rrt));
			time = System.currentTimeMillis() - time;
			logger.debug("Dialer thread took ", time, "ms ", callsCreated, " calls were created, ", (lastResetCallsToCreate), " 'toCreateCalls' were not realized");
		} catch (Throwable t) {
			logger.error("Unexpected exception in dialer thread ", t); 
			// Marks the dialer idle after an unexpected failure so initiateDialing can schedule a
			// new thread.
			runRequestTime = -1;
		}
	}
	
}
