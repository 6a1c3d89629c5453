/*
 * Drives one telecom board through a start, stop, restart and maintenance state machine.
 * Operations arrive through perform, and board or remote events arrive through onBoardEvent,
 * switchToPrimary and onRemoteBoardEvent; each asks the current ACState constant for the next
 * state, and setState stores it and reports board-level changes to the manager's hosts. Work that
 * touches the board runs on the shared scheduler. A graceful shutdown polls busy channels through
 * a notifier until none are left or the deadline in scheduledAt passes, then reruns the stop or
 * restart with zero timeout. The synchronized entry points serialize state changes, while the
 * volatile fields carry values read by scheduler tasks.
 */
package com.syratec.telecom;

import com.syratec.inf.ACBoardStatusUpdate;
import com.syratec.telecom.ACBoardOperationManager.ACBoardEvent;
import com.syratec.telecom.ACBoardStatus.ACBoardState;
import com.syratec.telecom.CoreBoardEventListener.CoreBoardEventType;
import com.syratec.telecom.interfaces.ChannelProvider;
import com.syratec.telecom.interfaces.IACBoardOperationRemote;
import com.syratec.telecom.interfaces.IACBoardOperationRemote.BoardSateDescription;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.time.SystemTime;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class ACBoardOperationHandler {

	String boardName;
    final ChannelProvider provider;
    
	private int notificationPeriod;
	/**
	 * Deadline of the current graceful shutdown in epoch milliseconds, or 0 when none is pending;
	 * stopCommand and the force task reset it, and scheduleShutdown reads a non-zero value as a
	 * graceful shutdown already under way.
	 */
	volatile long scheduledAt = 0L;
	final ScheduledExecutorService scheduler;
	/**
	 * Periodic status task from startGRTask; stopNotifier cancels it, and it also ends itself by
	 * throwing once its deadline has passed.
	 */
	volatile ScheduledFuture<?> notifier = null; 
	/**
	 * Delayed task from scheduleForce or scheduleInit; stopCommand cancels it.
	 */
	volatile ScheduledFuture<?> scheduledCommand = null;
	/**
	 * Delayed board start used by the maintenance states; MNT_STARTING_STATE cancels it if the
	 * primary stops before it runs.
	 */
	volatile ScheduledFuture<?> mntCommand =null;
	IACBoardOperationRemote remote;
	/**
	 * IDLE_STATE accepts no operation, so every perform call fails until the first board event.
	 */
	volatile ACState state = ACState.IDLE_STATE;
	/**
	 * Only the MNT_STATE value has an effect: IDLE_STATE checks for it and otherwise hands its
	 * first event to the default handler.
	 */
	volatile ACState onStartState = ACState.STARTED_STATE;
	final int boardIdx;
	final ChannelServiceMBean cs;
    static final Logger log = Logger.getLogger(ACBoardOperationHandler.class);
    /**
     * Epoch milliseconds of the last STARTED event or of the remote start time; it is sent as
     * uptime in status reports.
     */
    long startedAt = 0;
    /**
     * Busy channel count cached by updateNumChannels; the notifier ends the graceful wait once it
     * is 0 or below.
     */
    volatile int numChannels = 0;
    final long boardId;
    volatile String error;
	final ACBoardOperationManager mgr;
	/**
	 * Snapshot saved by scheduleGr4Mnt; it is null while no maintenance preparation is pending.
	 */
	private volatile IACBoardOperationRemote.BoardSateDescription stateForMnt;
	/**
	 * Delay in milliseconds between the primary's start and the board start in maintenance states.
	 */
	static final int START_AFTER_CONNECTED = 15000;
	static final String UNKNOWN_ERROR = "Unknown error";
	static final String IGNORE = "ignore ";

	public ACBoardOperationHandler(ACBoardOperationManager mgr
			, Long boardId
			, String name
			, int boardIdx
			, ScheduledExecutorService scheduler
			, ChannelProvider p
			, ChannelServiceMBean cs
			, int notificationPeriod
			, ACState initstate) {
		this.scheduler = scheduler;
		this.provider = p;
		this.notificationPeriod = notificationPeriod;
		this.boardName = name;
		this.boardIdx = boardIdx;
		this.cs = cs;
		this.boardId = boardId;
		// Any other initial state leaves onStartState at STARTED_STATE.
		if(initstate == ACState.MNT_STATE)
			this.onStartState = ACState.MNT_STATE;
		this.mgr = mgr;
	}
	
    /**
     * Cancels the pending command and notifier and records the message. It then picks the error
     * state that matches the current mode: maintenance states go to MNT_ERROR_STATE, where primary
     * events can still drive the board, and all others go to ERROR_STATE.
     */
    synchronized void onError(Throwable ex){
    	// cancel pending tasks
    	stopCommand();
    	stopNotifier();
    	mntCommand = null;
		log.error("onError", ex);
    	this.error = ex.getMessage();
		this.setState( this.state.isMaintenance
				     ? ACState.MNT_ERROR_STATE
				     :ACState.ERROR_STATE);
    }

	/**
	 * Sends a report only when the board-level state changes. For example, STOPPING_STATE to
	 * RESTARTING_STATE maps STOPPING to STOPPING and sends nothing. Transitions into or out of
	 * MNT_STATE are never reported.
	 */
	private void setState(ACState newState) {
		ACState oldState = state;
		this.state = newState;
        log.info(this+" transition: "+oldState+"->"+newState);
		if(!oldState.getBoardState().equals(newState.getBoardState())) {
			if(!(oldState.equals(ACState.MNT_STATE) || newState.equals(ACState.MNT_STATE))) {
				requestStatus(null);
			}
		}
	}
    
	/**
	 * Replaces any running notifier with one that, every notificationPeriod ms, sends status to
	 * the hosts read now and checks busy channels. With an empty host list nothing is started, and
	 * only the force task from scheduleForce acts at the deadline.
	 */
	void startGRTask(long timeout, ACOperation forceType) {
    	if(notifier != null)
    		notifier.cancel(false);

    	final List<String> hosts = this.mgr.getWebSatHosts();
		log.info("start notifications: "+this.boardName+" hosts="+hosts);
		if(hosts.isEmpty())
			return;
		final long timeToStop = System.currentTimeMillis()+timeout;
		// schedule notifications
		this.notifier = scheduler.scheduleAtFixedRate(new Runnable() {
			
			@Override
			public void run() {
				// An exception thrown by a scheduleAtFixedRate task suppresses its later runs, so
				// this ends the notifications once the timeout has elapsed.
				if(SystemTime.asMillis() > timeToStop) throw new RuntimeException("Throwed to stop notifications");
				// send notifications / check state
				requestStatus(hosts);
				// scheduledAt is 0 after stopCommand or after the force task fired, so the forced
				// operation is not repeated once the deadline has been handled.
				if(ACBoardOperationHandler.this.numChannels <= 0 && ACBoardOperationHandler.this.scheduledAt != 0L) {
		    		// no busy channels left: stop waiting
		    		stopCommand();
		    		stopNotifier();
		    		try {
		    			// With zero timeout the operation shuts down at once; for example, STOP in
		    			// GR_STOPPING_STATE leads to STOPPING_STATE.
		    			perform(forceType, 0, null);
					} catch (TelecomException e) {
						onError(e);
					}
				}
			}
		}, this.notificationPeriod, this.notificationPeriod, TimeUnit.MILLISECONDS);
	}

	/**
	 * Asks the channel service for the busy count at this board index and caches it for the
	 * notifier and status reports.
	 */
	int updateNumChannels() {
		this.numChannels = cs.getNumChannels(boardIdx);
		return this.numChannels;
	}
  
    /**
     * Used to send status to remote manager.
     * @param hosts if not null notified unconditionally, otherwise the manager's hosts are used
     */
    public synchronized void requestStatus(final List<String> hosts) {
    	// MNT state is not reported
    	if(state.equals(ACState.MNT_STATE)) return;
        // The status is built on a scheduler thread, so it shows state, scheduledAt and error as
        // they are when the task runs, not at the time of the call.
        scheduler.execute(new Runnable() {

			@Override
            public void run() {
				List<String> toNotify = hosts != null? hosts: mgr.getWebSatHosts();
				// Remaining graceful time in ms; a passed deadline gives a negative value that is
				// clamped to 0 below. The result is sent in whole seconds, so 12500 ms becomes 12.
				long timeLeft = scheduledAt == 0L? 0: scheduledAt-System.currentTimeMillis();
				// The start timestamp itself is passed in the uptime position.
				long uptime = startedAt;
				updateNumChannels();
				log.debug("Send status update "+getDesc()+" hosts="+toNotify);
				ACBoardStatus status = new ACBoardStatus(boardId, state.getBoardState(),numChannels,timeLeft<0?0l:timeLeft/1000l, uptime, error);
				// One message per host; an empty list sends nothing.
				for(String host:toNotify) {
					ACBoardStatusUpdate message = new ACBoardStatusUpdate(status);
					mgr.sendDCComMessage(host, message);
				}
            }
        });
    }
	ACState getOnStartState() {
		return onStartState;
	}


	/**
	 * Backs toString and log lines; the scheduledAt part appears only while a deadline is set.
	 */
	protected String getDesc() {
		return  this.boardName
		+" state="+state
		+ (this.scheduledAt != 0? " scheduledAt " + new Date(this.scheduledAt): "")
		+" started since: "+new Date(this.startedAt)
		+" busy: "+numChannels 
		 ;
	}

	
	/**
	 * Checked exception that ACState handlers throw for an operation a state does not accept.
	 * Inside this class it shadows java.lang.IllegalStateException. Being an inner class, it is
	 * created with ctx.new. perform turns it into a TelecomException, and onBoardEvent only logs
	 * it.
	 */
	protected class IllegalStateException extends Exception {
        private static final long serialVersionUID = 1L;

        public IllegalStateException() {}
	}
    
	/**
	 * perform handles STATUS_REQUEST itself without a transition; every other value goes to
	 * ACState.perform.
	 */
	protected enum ACOperation {
		STATUS_REQUEST
		, STOP , START, RESTART, GR_STOP, GR_RESTART, GR_FOR_MNT
		, PREPARE_FOR_MNT, CANCEL_MNT
		, INIT
	}
	
	protected final static ACOperation[] ALL_COMMANDS = ACOperation.values();
	protected final static ACOperation[] NO_COMMANDS = new ACOperation[0];
	
	/**
	 * allow and ignore both wrap their arguments in a fixed-size list; the two names only label
	 * the roles of the lists in the ACState constructor calls.
	 */
	protected static List<ACOperation> allow(ACOperation ... cmds) {
		return Arrays.asList(cmds);
	}
	
	protected static List<ACOperation> ignore(ACOperation ... cmds) {
		return Arrays.asList(cmds);
	}
	
	/**
	 * Each constant carries the ACBoardState it reports, the operations it accepts, the operations
	 * it drops and its maintenance flag, and overrides the default handlers where needed. Several
	 * constants report the same ACBoardState; for example, all four stopping variants report
	 * STOPPING.
	 */
	public enum ACState {
		STOPPED_STATE 			(ACBoardState.STOPPED
								, allow(ALL_COMMANDS)
								, ignore(ACOperation.STOP, ACOperation.GR_STOP)
								, false) {
			@Override
			public ACState perform(ACBoardOperationHandler ctx, ACOperation operation, int timeout) throws IllegalStateException { 
				// The board is already down, so a restart only needs a start and skips the
				// shutdown the default handler would schedule.
				switch(operation) {
				case RESTART:
				case GR_RESTART:
					return ctx.scheduleStart(0, true);
				default:
					return super.perform(ctx, operation, timeout);
				}
			}
		},
		STARTED_STATE			(ACBoardState.STARTED
								, allow(ALL_COMMANDS)
								, ignore(ACOperation.START)
								, false) {
			@Override
			public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException { 
				switch(event) {
				// The stop runs at once, but the returned STOPPING_STATE is replaced by
				// DISCONNECTED_STATE, so only CONNECTED brings the board back.
				case DISCONNECTED:
					ctx.scheduleShutdown(0, false, ACOperation.STOP);
					return DISCONNECTED_STATE;
				default:
					return super.onBoardEvent(ctx, event);
				}
            }
		},
		IDLE_STATE 				(ACBoardState.STOPPED
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, false) {
			public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent evt) throws IllegalStateException {
				if(ctx.getOnStartState().equals(ACState.MNT_STATE))
					return ACState.MNT_STATE;
				return super.onBoardEvent(ctx, evt);
            } 
        },
		/**
		 * START and RESTART are in both lists; ignored is checked first, so they are dropped, and
		 * any other operation throws.
		 */
		STARTING_STATE			(ACBoardState.STARTING
								, allow(ACOperation.START, ACOperation.RESTART)
								, ignore(ACOperation.START, ACOperation.RESTART, ACOperation.GR_RESTART
										, ACOperation.CANCEL_MNT)
								, false) {
			@Override
			public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException { 
				// While starting, only outcome events leave this state; all other events keep
				// STARTING_STATE.
				switch(event) {
				case STARTED:
				case ERROR:
				case STOPPED:
					return super.onBoardEvent(ctx, event);
				default:
					return this;
				} 
            }
		},
		STOPPING_STATE			(ACBoardState.STOPPING
								, allow(ACOperation.RESTART, ACOperation.GR_RESTART)
								,ignore(ACOperation.STOP, ACOperation.GR_STOP, ACOperation.CANCEL_MNT)
								, false)  {
			@Override
			public ACState perform(ACBoardOperationHandler ctx, ACOperation operation, int timeout) throws IllegalStateException {
				// A restart during a stop only records the intent; RESTARTING_STATE starts the
				// board when STOPPED arrives.
				switch(operation) {
				case RESTART:
				case GR_RESTART:
					return RESTARTING_STATE;
				default:
					return super.perform(ctx, operation, timeout);
				}
            }
		},
		RESTARTING_STATE		(ACBoardState.STOPPING
								, allow(ACOperation.STOP, ACOperation.GR_STOP)
								, ignore(ACOperation.RESTART, ACOperation.GR_RESTART, ACOperation.START, ACOperation.CANCEL_MNT )
								, false)  {
			@Override
			public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				switch(event) {
				// The shutdown is done, so the board gets a full start.
				case STOPPED:
					return ctx.scheduleStart(0, true);
				default:
					return super.onBoardEvent(ctx, event);
				} 
            }
			@Override
			public ACState perform(ACBoardOperationHandler ctx, ACOperation operation, int timeout) throws IllegalStateException { 
				switch(operation) {
				// A stop during a pending restart drops the restart but keeps the shutdown that is
				// already running.
				case STOP:
				case GR_STOP:
					return STOPPING_STATE;
				default:
					return super.perform(ctx, operation, timeout);
				}
            }
		},
		/**
		 * Graceful stop in progress; the notifier or force task later performs STOP with zero
		 * timeout, which the default handler turns into an immediate shutdown.
		 */
		GR_STOPPING_STATE			(ACBoardState.STOPPING
								, allow(ACOperation.START, ACOperation.STOP, ACOperation.GR_STOP
										, ACOperation.RESTART, ACOperation.GR_RESTART)
								, ignore(ACOperation.CANCEL_MNT)
								, false)  {
			@Override
			public ACState perform(ACBoardOperationHandler ctx, ACOperation operation, int timeout) throws IllegalStateException {
				switch(operation) {
				// START during a graceful stop switches to GR_RESTARTING_STATE, which starts the
				// board once STOPPED arrives.
				case START:
					return GR_RESTARTING_STATE;
				default:
					return super.perform(ctx, operation, timeout);
				}
            }
		},
		GR_RESTARTING_STATE		(ACBoardState.STOPPING
								, allow(ACOperation.START, ACOperation.STOP , ACOperation.GR_STOP
										, ACOperation.RESTART, ACOperation.GR_RESTART)
								, ignore(ACOperation.START, ACOperation.CANCEL_MNT)
								, false)  {
			@Override
			public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				switch(event) {
				case STOPPED:
					return ctx.scheduleStart(0, true);
				default:
					return super.onBoardEvent(ctx, event);
				}
            }
		},
		ERROR_STATE 			(ACBoardState.ERROR
								, allow(ALL_COMMANDS)
								, ignore(NO_COMMANDS)
								, false),
		MNT_ERROR_STATE			(ACBoardState.ERROR
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, true) {
			public ACState onBoardEvent(final ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException { 
				// Drops the reference to any earlier delayed start before choosing the next step.
				ctx.mntCommand = null;
				switch(event) {
				case PRIMARY_STARTED:
					// Stored in mntCommand, so MNT_STARTING_STATE can cancel the start if the
					// primary stops within the 15000 ms delay.
					ctx.mntCommand = ctx.scheduler.schedule(new Runnable() {
														public void run() {
															ctx.startBoard();
														}
													}
													, START_AFTER_CONNECTED, TimeUnit.MILLISECONDS);
					return MNT_STARTING_STATE; 
				case PRIMARY_STOPPED:
					// Immediate shutdown: the task announces STOP to the manager host and calls
					// forceShutdown(true).
					ctx.scheduler.execute(ctx.getShutdownTask(0, false, true, ACOperation.STOP));
					return MNT_STOPPING_STATE;
				default:
					log.debug(IGNORE+event);
					return this;
				}
            }
		}
		,MNT_STATE				(ACBoardState.ERROR
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, true) {
			// In steady maintenance, only the primary's stop leads to action; all other events are
			// logged and dropped.
			public ACState onBoardEvent(final ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				ctx.mntCommand = null;
				if(event.equals(ACBoardEvent.PRIMARY_STOPPED)) {
					ctx.scheduler.execute(ctx.getShutdownTask(0, false, true, ACOperation.STOP));
					return MNT_STOPPING_STATE; 
				} else { 
					log.debug(IGNORE+event);
					return this;
				}
            }
		}
		,MNT_STARTING_STATE		(ACBoardState.ERROR
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, true) {
			public ACState onBoardEvent(final ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				switch(event) {
				case STARTED:
					log.debug("Board is started"+event);
					return MNT_STATE;
				case ERROR:
					// onError already moves to MNT_ERROR_STATE because this is a maintenance
					// state; the returned value sets the same state again.
					ctx.onError(new TelecomException(UNKNOWN_ERROR));
					return MNT_ERROR_STATE;
				case PRIMARY_STOPPED:
					// cancel returns true only if the delayed start had not yet run, so the board
					// never came up. Otherwise the start may be under way, and the stop waits for
					// STARTED.
					if(ctx.mntCommand != null && ctx.mntCommand.cancel(false)) {
						return MNT_STOPPED_STATE;
					} else 
						return MNT_STOPPING_IN_STARTING_STATE;
				default:
					log.debug(IGNORE+event);
					return this;
				}
            }
		}
		,MNT_STOPPING_STATE		(ACBoardState.ERROR
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, true) {
			public ACState onBoardEvent(final ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				switch(event) {
				case STOPPED:
					return MNT_STOPPED_STATE; 
				case PRIMARY_STARTED:
					log.debug("Board will be started after stop");
					// The primary came back during the stop; the start waits for STOPPED.
					return MNT_STARTING_IN_STOPPING_STATE;
				default:
					log.debug(IGNORE+event);
					return this;
				}
            }
		}
		,MNT_STARTING_IN_STOPPING_STATE		(ACBoardState.ERROR
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, true) {
			public ACState onBoardEvent(final ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				if(event.equals(ACBoardEvent.STOPPED)) {
					// Same delayed start as after PRIMARY_STARTED in MNT_ERROR_STATE.
					ctx.mntCommand = ctx.scheduler.schedule(new Runnable() {
						public void run() {
							ctx.startBoard();
						}
					}
					, START_AFTER_CONNECTED, TimeUnit.MILLISECONDS);
					return MNT_STARTING_STATE;  
				}
				else {
					log.debug(IGNORE+event);
					return this;
				}
            }
		}
		,MNT_STOPPING_IN_STARTING_STATE		(ACBoardState.ERROR
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, true) {
			public ACState onBoardEvent(final ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				ctx.mntCommand = null;
				switch(event) {
				case STARTED:
					// The start that could not be cancelled has finished, so the board is shut
					// down again.
					ctx.scheduler.execute(ctx.getShutdownTask(0, false, true, ACOperation.STOP));
					return MNT_STOPPING_STATE;
				case ERROR:
					ctx.onError(new TelecomException(UNKNOWN_ERROR));
					return MNT_ERROR_STATE;
				default:
					log.debug(IGNORE+event);
					return this;
				}
            }
		}
		,MNT_STOPPED_STATE		(ACBoardState.ERROR
								, allow(NO_COMMANDS)
								, ignore(NO_COMMANDS)
								, true) {
			public ACState onBoardEvent(final ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				ctx.mntCommand = null;
				if(event.equals(ACBoardEvent.PRIMARY_STARTED)) {
					ctx.mntCommand = ctx.scheduler.schedule(new Runnable() {
						public void run() {
							ctx.startBoard();
						}
					}
					, START_AFTER_CONNECTED, TimeUnit.MILLISECONDS);
					return MNT_STARTING_STATE; 
				}
				else {
					// A fresh exception is logged so the stack of the unexpected caller is
					// recorded.
					log.info("Unexpected msg: "+event+"in state "+this, new Exception(""));
					return this;
				}
            }
		},
		DISCONNECTED_STATE		(ACBoardState.ERROR
								, allow(ACOperation.INIT, ACOperation.STOP)
								, ignore(NO_COMMANDS)
								, false) {
			@Override
			public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException { 
				// The board is reachable again: any pending command is cancelled and the board is
				// started through restartBoard, since full is false.
				if(event.equals(ACBoardEvent.CONNECTED)) {
					ctx.stopCommand();
					return ctx.scheduleStart(0, false);
				} else {
					return this;
				}
            }
		},
		/**
		 * Entered through scheduleGr4Mnt; PREPARE_FOR_MNT keeps this state and CANCEL_MNT returns
		 * to the saved state.
		 */
		GR_FOR_MNT_STATE		(ACBoardState.STOPPING
								, allow(ACOperation.PREPARE_FOR_MNT
										, ACOperation.CANCEL_MNT)
								, ignore(NO_COMMANDS)
								, false) {
			public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
				// Any event discards the saved snapshot; MNT_SWITCHED leads to MNT_STATE and any
				// other event leads to ERROR_STATE.
				ctx.cancelGr4Mnt();
				if(event.equals(ACBoardEvent.MNT_SWITCHED))
					return MNT_STATE;
				log.error("Unexpected board event in GR_FOR_MNT_STATE "+event);
				return ERROR_STATE; 
            }
		}
		;

		private final ACBoardState boardState;
		List<ACOperation> allowed;
		List<ACOperation> ignored;
		final boolean isMaintenance;
		
		 ACState(ACBoardState boardState, List<ACOperation> allowed, List<ACOperation> ignored, boolean isMaintenance) {
			this.boardState = boardState;
			this.allowed = allowed;
			this.ignored = ignored;
			this.isMaintenance = isMaintenance;
		}

		public ACBoardState getBoardState() {
			return boardState;
		}

		/**
		 * Default handler for board events.
		 */
		public ACState onBoardEvent(ACBoardOperationHandler ctx, ACBoardEvent event) throws IllegalStateException {
			// Each transition made here first cancels the pending command and notifier, because
			// the event outcome replaces whatever was scheduled.
			ctx.stopCommand();
			ctx.stopNotifier();
			switch(event) {
				case DISCONNECTED:
					return DISCONNECTED_STATE;
				case STARTED: 
					ctx.startedAt = SystemTime.asMillis();
					ctx.mgr.notifyMHost(ctx.boardIdx, CoreBoardEventListener.CoreBoardEventType.STARTED);
					return STARTED_STATE;
				case ERROR:
					ctx.error = "Unknown";
					return ERROR_STATE;
				case STOPPED:
					return STOPPED_STATE;
				case MNT_SWITCHED:
					return MNT_STATE;
				// CONNECTED outside DISCONNECTED_STATE only means the board is reachable but not
				// running.
				case CONNECTED:
					return STOPPED_STATE;
				default:
					ctx.error = "Unsupported Board event:"+event;
					log.error(ctx.error);
					return ERROR_STATE;
			}
			
        }
		
		/**
		 * Default handler for board operations.
		 */
		public ACState perform(ACBoardOperationHandler ctx, ACOperation operation, int timeout) throws IllegalStateException {
			// ignored is checked before allowed, so an operation in both lists is dropped, and an
			// operation in neither list throws.
			if(ignored.contains(operation)) {
				log.debug(IGNORE+operation); // operation ignored
				return this;
			}
			if(!allowed.contains(operation)) {
				throw ctx.new IllegalStateException();
			} 
			switch(operation) {
			case RESTART:
			case GR_RESTART:
				// The timeout chooses a graceful or an immediate shutdown in scheduleShutdown;
				// both kinds of restart end as RESTART and both kinds of stop as STOP.
				return ctx.scheduleShutdown(timeout, true, ACOperation.RESTART);
			case STOP:
			case GR_STOP:
				return ctx.scheduleShutdown(timeout, true, ACOperation.STOP);
			case START:
				return ctx.scheduleStart(0, true);
			case GR_FOR_MNT:
				 return ctx.scheduleGr4Mnt(timeout);
			case PREPARE_FOR_MNT:
				return this;
			case CANCEL_MNT:
				  return ctx.cancelGr4Mnt();
			case INIT:
				return ctx.scheduleStart(0, true);
			default:
				throw ctx.new IllegalStateException();
			}
		}
     }

	/**
	 * Returns the state saved by scheduleGr4Mnt and clears the snapshot; with no snapshot the
	 * current state is kept.
	 */
	ACState cancelGr4Mnt() {
		BoardSateDescription ret = stateForMnt;
		if(ret == null)
			return state;
		stateForMnt = null;
		return ret.getState();
	}


	/**
	 * Saves the current state, the timeout and startedAt as the snapshot that
	 * getBoardStateDescForMnt returns, then parks in GR_FOR_MNT_STATE.
	 */
	ACState scheduleGr4Mnt(int timeout) {
		this.stateForMnt = new BoardSateDescription(this.boardId,state, timeout, this.startedAt);
		return ACState.GR_FOR_MNT_STATE;
	}



	/**
	 * The delay is scheduledAt minus now, clamped at 0; a deadline 30000 ms ahead gives a 30 s
	 * delay. When the task fires it stops the notifier, clears scheduledAt and performs the
	 * operation with zero timeout, and failures are only logged.
	 */
	void scheduleForce(final ACOperation type) {
		long timeout = this.scheduledAt - SystemTime.asMillis();
		if(timeout <= 0)
			timeout = 0;
		scheduledCommand = this.scheduler.schedule(new Runnable(){
			@Override
			public void run() {
				try {
					// just in case 
					if(notifier != null) notifier.cancel(false);
					scheduledAt = 0;
					log.info(boardName+" graceful timeot");
					perform(type,0, null);
				} catch (TelecomException e) {
					log.error("Auto stop failed", e);
				}
			}
		}, timeout, TimeUnit.MILLISECONDS);
	}

	synchronized void forceShutdown(boolean waitForStop) throws TelecomException {
		log.info("Going to shutdown "+this);
		provider.shutdownBoard(boardName, waitForStop);
	}

	/**
	 * Non-zero timeout: starts the notifier, announces GR_STOP unless a graceful shutdown was
	 * already running, and schedules the forced step at the deadline. Zero timeout: announces STOP
	 * and shuts the board down at once. Failures end in onError.
	 */
	private Runnable getShutdownTask(final int timeout, final boolean isGraceful, final boolean stop, final ACOperation forceType) {
		log.debug("choose shutdown task "+timeout+" "+isGraceful+" release "+stop);
		return new Runnable() {
			@Override
			public void run() {
				try {
					log.debug("shutdown task started");
					if(timeout !=0 ) {
						startGRTask(timeout, forceType);
						if(!isGraceful) {
							try {
								cs.onBoardEvent(boardIdx, CoreBoardEventType.GR_STOP);
								mgr.notifyMHost(boardIdx, CoreBoardEventType.GR_STOP);
							} catch (Throwable e) {
								log.error("Exception on notify", e);
							}
						}
						scheduleForce(forceType);
					} else {
						// force shutdown
						try {
							mgr.notifyMHost(boardIdx, CoreBoardEventType.STOP);
							forceShutdown(stop);
						} catch (Throwable t) {
							log.error("Unexpected error", t);
							// Rethrown so that the outer catch routes it to onError.
							throw new TelecomException("");
						}
					}
				} catch (TelecomException e) {
					onError(e); 
				} catch (Throwable t) {
					log.error("Unexpected error", t);
					onError(t);
				}
			}
		} ;
	}
	
	/**
	 * Cancels the pending command and schedules the shutdown task.
	 * With a non-zero timeout a graceful shutdown is started: periodic monitoring and notification
	 * are performed until no channels are busy or the timeout expires, then the forced operation runs.
	 * With a zero timeout the notifier is cancelled too and the board is shut down at once.
	 * @param timeout graceful timeout. during this timeout periodic monitoring and notification performed.  
	 */
	ACState scheduleShutdown(int timeout, boolean stop, final ACOperation forceType) {
		log.debug("scheduleShutdown timeout="+timeout);
		// Read before scheduledAt is set below; true means an earlier graceful request is still
		// pending.
		final boolean isGraceful =! (scheduledAt == 0);
		if(timeout != 0) {
			// graceful shutdown requested
			stopCommand();
			// Deadline read by scheduleForce, the notifier and status reports.
			scheduledAt = SystemTime.asMillis() + timeout;
			scheduler.execute(getShutdownTask(timeout, isGraceful, stop, forceType));
			return forceType==ACOperation.RESTART? ACState.GR_RESTARTING_STATE:ACState.GR_STOPPING_STATE;
		} else {
			stopCommand();
	    	stopNotifier();
			scheduler.execute(getShutdownTask(timeout, isGraceful, stop, forceType));
			return forceType==ACOperation.RESTART? ACState.RESTARTING_STATE:ACState.STOPPING_STATE;
		}
	}
	
	/**
	 * Stored as scheduledCommand, so stopCommand can cancel it; a failing INIT, such as an illegal
	 * state, is only logged.
	 */
	void scheduleInit(int timeout) {
		this.scheduledCommand = scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					perform(ACOperation.INIT, 0, null);
				} catch (TelecomException e) {
					log.error("Error ", e);
				}
			}
		}, timeout, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Returns STARTING_STATE at once and starts the board after the timeout; full chooses
	 * startBoard over restartBoard. The task is not kept in scheduledCommand, so stopCommand does
	 * not cancel it.
	 */
	ACState scheduleStart(long timeout, final boolean full) {
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				stopCommand();
				stopNotifier();
				cs.onBoardEvent(boardIdx, CoreBoardEventType.START);
				mgr.notifyMHost(boardIdx, CoreBoardEventType.START);
				if(full)
					startBoard();
				else 
					restartBoard();
			}
		} , timeout, TimeUnit.MILLISECONDS);
		return ACState.STARTING_STATE;
	}
	
	/**
	 * scheduledAt is cleared only when a command exists; cancel(false) lets a command that is
	 * already running finish.
	 */
	void stopCommand() {
		if(scheduledCommand != null) {
			log.debug("stop command "+this);
			scheduledCommand.cancel(false);
			scheduledAt = 0;
		}
	}
	
	void stopNotifier() {
		if(notifier != null) { 
			log.debug("stop notifier "+this);
			notifier.cancel(false);
		}
	}
	
	/**
	 * Provider failures move the handler to an error state through onError.
	 */
	void startBoard() {
		try {
			provider.startBoard(boardName);
		} catch (TelecomException e) {
			onError(e);
		}
	}

	void restartBoard() {
		try {
			provider.restartBoard(boardName);
		} catch (TelecomException e) {
			onError(e);
		}
	}

	/**
	 * With null hosts, STATUS_REQUEST notifies the manager's hosts. A rejected operation is logged
	 * and rethrown as TelecomException naming the reported board state.
	 */
	public synchronized void perform(ACOperation type, int timeout, List<String> hosts) throws TelecomException {
		log.info(" perform "+type+" "+timeout+" "+hosts +" in state "+this.state);
		try {
			switch(type) {
			case STATUS_REQUEST:
				requestStatus(hosts);
				break;
			default: // other commands do state transition
				setState(this.state.perform(this, type, timeout));
				break;
			}
		} catch (IllegalStateException ex) {
	        log.error(this.boardName+" Illegal operation "+type+" in state "+state, ex);
			throw new TelecomException(this.boardName+" Illegal operation "+type+" in state "+state.getBoardState(),ex);
		}
	}
    

    /**
     * Illegal events are logged and leave the state unchanged.
     */
    public synchronized  void onBoardEvent(ACBoardEvent event) {
        log.info(this.boardName+" onBoardEvent "+event+"in state "+state);
    	try {
    		setState(this.state.onBoardEvent(this, event));
        } catch (IllegalStateException ex) {
            log.error(this.boardName+" Illegal event "+event+" in state"+state);
        }
    }
    
    
    @Override
    public String toString() {
    	return getDesc();
    }

	/**
	 * Adopts the state and start time sent by the remote side after cancelling local tasks. A
	 * non-zero timeout, or leaving MNT_ERROR_STATE, is followed by GR_RESTART from the new state;
	 * with timeout 0 that restart is immediate.
	 */
	public synchronized void switchToPrimary(ACState newState, int timeout, long startedAt) {
		log.info("Remote request: "+newState+" "+new Date(this.scheduledAt)+" "+new Date(startedAt));
		// set state from remote
		stopCommand();
		stopNotifier();
		this.startedAt = startedAt;
		ACState origState = state;
		setState(newState);
		if(timeout  != 0 || origState.equals(ACState.MNT_ERROR_STATE)) {
			try {
				perform(ACOperation.GR_RESTART, timeout, null);
			} catch (TelecomException e) {
				onError(e);
			}
		}
	}

	/**
	 * Without a pending snapshot, a fresh description with timeout 0 is built from the current
	 * state.
	 */
	public IACBoardOperationRemote.BoardSateDescription getBoardStateDescForMnt() {
		if(stateForMnt == null) {
			return new BoardSateDescription(this.boardId, this.state, 0, this.startedAt);
		} else  
			return stateForMnt;
	}

	public long getBoardId() {
		return boardId;
	}
	public int getBoardIdx() {
		return boardIdx;
	}

	/**
	 * In maintenance states STOP and STARTED become PRIMARY_STOPPED and PRIMARY_STARTED, and
	 * unlisted types map to no event. An event is dispatched only in maintenance states; otherwise
	 * the call just logs.
	 */
	public void onRemoteBoardEvent(CoreBoardEventType type) {
		log.info(this.boardName+" onRemoteBoardEvent "+type+"in state "+state);
    	ACBoardEvent event = null;
    	switch(type) {
    	case STOP:
    		event = state.isMaintenance?ACBoardEvent.PRIMARY_STOPPED:ACBoardEvent.STOPPED;
    		break;
    	case STARTED:
    		event = state.isMaintenance?ACBoardEvent.PRIMARY_STARTED:ACBoardEvent.STARTED;
    		break;
    	case DISCONNECT:
    		event = ACBoardEvent.DISCONNECTED;
    		break;
    	}
    	if(event != null && state.isMaintenance) {
	    	try {
	    		setState(this.state.onBoardEvent(this, event));
	        } catch (IllegalStateException ex) {
	            log.error(this.boardName+" Illegal event "+type+" in state"+state);
	        }
    	}
		
    }
	
	
	
}
