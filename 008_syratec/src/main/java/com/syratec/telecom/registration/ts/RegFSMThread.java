/*
 * Daemon thread that registers queued channel tasks with the core host and unregisters them when
 * the core goes down, driven by a five-state machine. Tasks wait in pendingRegs and are taken one
 * at a time as activeTask while doRegister runs; the ones that succeed move to doneRegs. On core
 * loss, runUnregister moves doneRegs back to pendingRegs after calling processConnectionLost on
 * each. stateMutex guards state changes, registrationMutex guards the queues and activeTask, and
 * activeLock is held across each remote doRegister so that a remover can wait for it.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegFSMThread extends Thread {
	private static final String RCSID = "$Id: //mainstream/mainframe/construct/source/java/com/syratec/telecom/registration/ts/RegFSMThread.java#16 $";
	
	/**
	 * The thread starts in ALL_UNREG, so nothing is registered until onCoreUp, and start() runs at
	 * the end of construction.
	 */
	public RegFSMThread(ChannelOperations coreGate) {
		super("RegThread for "+coreGate);
		setDaemon(true);
		this.coreGate = coreGate;
		state = RegistrationState.ALL_UNREG;
		start();
	}
	
	public void sleepSec(int sec) {
		try {
			sleep(sec*1000);
		} catch(InterruptedException e) {
			log.info("Interrupted exception: "+e.toString());
		}
	}

	@Override
	public void run() {
		// The idle states poll every five seconds, while REG and the two unregister states run one
		// pass and then loop. Any Throwable is logged and followed by a one-second pause, so a
		// failure that keeps repeating does not spin the loop.
		while(!isInterrupted()) {
			try {
				switch(state) {
					case ALL_REG:
					case ALL_UNREG:
						sleepSec(5);
					break;
					case REG:
						runRegister();
					break;
					case UNREG:
					case UNREG_BEFORE_REG:
						runUnregister();
					break;
				}
			} catch(Throwable e) {
				log.error("Exception during registration: " + e.getMessage(), e);
				sleepSec(1);
			}
		}
	}
	/**
	 * In ALL_UNREG, core up starts registration. In UNREG, it marks that registration must follow
	 * the pending unregister pass. In any other state it changes nothing.
	 */
	public void onCoreUp() {
		log.info("Core host is up");
		synchronized(stateMutex) {
			switch(state) {
				case ALL_UNREG:
					setRegState(RegistrationState.REG);
					break;
				case UNREG:
					setRegState(RegistrationState.UNREG_BEFORE_REG);
					break;
				case ALL_REG:
				case REG:
				case UNREG_BEFORE_REG:
				default:
					// Ignore this event for registered channels
					break;
			}
		}
	}
	/**
	 * Core down in any registered or registering state requests UNREG, and runRegister's loop
	 * exits after its current task once the state leaves REG.
	 */
	public void onCoreDown() {
		log.info("Core host is down");
		synchronized(stateMutex) {
			switch(state) {
				case ALL_REG:
				case REG:
				case UNREG_BEFORE_REG:
					setRegState(RegistrationState.UNREG);
					break;
				case UNREG:
				case ALL_UNREG:
				default:
					// Ignore cause we are already disconnected from core host.
				break;
			}
		}
	}

	/**
	 * Only ALL_REG needs waking. In ALL_UNREG the new task waits for core up, and in the
	 * unregister states it is picked up once they lead to REG.
	 */
	private void onChannelAdded() {
		synchronized(stateMutex) {
			switch(state) {
			case ALL_REG:
				setRegState(RegistrationState.REG);
				break;
			case ALL_UNREG:
			case REG:
			case UNREG:
			case UNREG_BEFORE_REG:
			default:
				// RegThread is already running.
				break;
			}
		}
	}
	
	public RegistrationTask getTask(Long id) {
		return regTaskIndex.get(id);
	}

	public boolean addRegTask(RegistrationTask req) {
		synchronized (registrationMutex) {
			pendingRegs.add(req);
			regTaskIndex.put(req.getRegId(), req);
		}
		
		onChannelAdded();
		
		return true;
	}
	/**
	 * A failure in doUnregister is only logged, and the task is still returned as removed.
	 */
	public RegistrationTask unregisterAndRemove(Long id) {
		RegistrationTask task = removeRegTask(id);
		
		if(task!=null) {
			try {
				task.doUnregister(coreGate);
			} catch(Exception e) {
				log.error("Can't execute unregister task", e);
			}
		}
		
		return task;
	}
	/**
	 * Looks in pendingRegs, then at activeTask, then in doneRegs. For the active task it waits on
	 * activeLock until doRegister ends, and runRegister releases that lock before taking
	 * registrationMutex again, so the wait can finish. It then clears activeTask so runRegister
	 * neither requeues the task nor records it as done. If interrupted, it restores the index
	 * entry and returns null, so the thread keeps the task.
	 */
	public RegistrationTask removeRegTask(Long id) {
		synchronized(registrationMutex) {
			RegistrationTask req = regTaskIndex.remove(id);

			if(req == null) {
				log.warn("can't remove task: have no task with id " + id);
				return null;
			}

			if(pendingRegs.remove(req)) {
				log.info("remove pending task: "+id);
				return req;
			} 

			if(activeTask == req) {
				try {
					activeLock.lockInterruptibly();
				} catch(InterruptedException e) {
					log.warn("interrupted while waiting for registration complete");
					regTaskIndex.put(id, req);
					return null;
				}
				activeTask = null;
				activeLock.unlock();
				log.info("remove active task: "+id);
				return req;
			} 

			if(doneRegs.remove(req))
				return req;

			log.error("internal error! missed indexed task " + id);

			return null;
		}
	}

	/**
	 * Gives the state and both counts, then each task's toString, with pending tasks listed before
	 * done tasks.
	 */
	public String getStatistic() {
		StringBuilder buf = new StringBuilder();

		buf.append("\nstate=\"");
		buf.append(stateToString());
		buf.append("\"\npending register tasks = ");
		buf.append(pendingRegs.size());
		buf.append("\ndone register tasks = ");
		buf.append(doneRegs.size());

		List<RegistrationTask> pend = new ArrayList<>(pendingRegs);
		List<RegistrationTask> done = new ArrayList<>(doneRegs);

		buf.append("\n\nPending: \n");

		for(RegistrationTask task : pend) {
			buf.append("\n" + task);
		}

		buf.append("\n\n\nDone: \n");

		for(RegistrationTask task : done) {
			buf.append("\n" + task);
		}

		return buf.toString();
	}

	private enum RegistrationState {
		ALL_UNREG, // all channels unregistered in ECS
		REG, // in process of registration
		UNREG, // channels are unregistering
		UNREG_BEFORE_REG, // unregister, then register again
		ALL_REG	// all channels in ecs registered
	}
	/**
	 * Takes tasks one by one while the state stays REG. The poll and the taking of activeLock
	 * happen under registrationMutex, but doRegister runs outside it, so removers are not blocked
	 * for the whole remote call. A failed task goes to the back of the queue and the thread sleeps
	 * a second, so a task that keeps failing is retried about once a second while the state is
	 * REG.
	 */
	private void runRegister() {
		log.debug("About to register all pending tasks. Tasks number: "+pendingRegs.size());
		while(state==RegistrationState.REG) {
			boolean registered;
			synchronized(registrationMutex) {
				activeTask = pendingRegs.poll();
				if(activeTask == null)
					break;

				try {
					activeLock.lockInterruptibly();
				} catch(InterruptedException e) {
					pendingRegs.offer(activeTask);	// we wasnt able to register. suppose something wrond happened, so, return the task to queue.
					return;					// catch the interrupt and bail out
				}

				registered = false;
			}
			try {
				activeTask.doRegister(coreGate);
				registered = true;
			} catch(IllegalStateException e) {
				log.info("Can't register: "+e.getMessage());
			} catch(RegistrationConnectException e) {
				log.info("Can't register: "+e.getMessage());
			} catch(Exception e) {
				log.error("Can't register: "+e.getMessage(), e);
			} finally {
				activeLock.unlock();
				
				if(!registered) {
					synchronized(registrationMutex) {
						if(activeTask != null) {
							pendingRegs.add(activeTask);
							activeTask = null;
						}
					}
					// Setting the interrupt flag again lets the isInterrupted check in run end the
					// thread.
					try { sleep(1000); } catch(InterruptedException ingore) { interrupt(); }
				}
			}
			
			// activeTask is null here if removeRegTask claimed it during doRegister, so a removed
			// task is not recorded as done.
			synchronized(registrationMutex) {
				if(activeTask != null) {
					doneRegs.add(activeTask);
					activeTask = null;
				}
			}
		}
		
		// If the state changed during the pass, for example to UNREG on core down, it is left as
		// it is.
		synchronized(stateMutex) {
			switch(state) {
				case REG:
					synchronized(registrationMutex) {
						// pending tasks left means not all channels are registered, so the state isn't ALL_REG
						if(pendingRegs.size() == 0)
							setRegState(RegistrationState.ALL_REG);
					}
					break;
					
				default:
					break;
			}
		}
	}
	/**
	 * doUnregister is not called here. Each done task gets processConnectionLost and goes back to
	 * pendingRegs, so it is registered again on the next REG pass. Afterwards UNREG settles to
	 * ALL_UNREG and UNREG_BEFORE_REG goes straight to REG.
	 */
	private void runUnregister() {
		if(log.isDebugEnabled()) {
			log.debug("About to unregister. Registered tasks number: "+doneRegs.size());
		}
		synchronized(registrationMutex) {
			// A task that throws is added back after the loop, so it is tried again on the next
			// unregister.
			List<RegistrationTask> failed = new ArrayList<>();
			while(!doneRegs.isEmpty()) {
				RegistrationTask regReq = doneRegs.remove(0);
				
				try {
					regReq.processConnectionLost();
					pendingRegs.add(regReq);
				} catch(Exception e) {
					log.error("Can't execute unregister task", e);
					failed.add(regReq);	// it's possible we will try to unregister it next time
				}
			}
			doneRegs.addAll(failed);
		}
		
		synchronized(stateMutex) {
			switch(state) {
				case UNREG:
					setRegState(RegistrationState.ALL_UNREG);
					break;
				case UNREG_BEFORE_REG:
					setRegState(RegistrationState.REG);
					break;
				default:
					log.warn("runUnregister(): Wrong state " + state);
					break;
			}
		}
	}
	private String stateToString() {
		switch(this.state) {
			case ALL_UNREG:
				return "all channels unregistered";
			case REG:
				return "registration in progress";
			case UNREG:
				return "channels are unregistering";
			case UNREG_BEFORE_REG:
				return "unregistering channels before registering";
			case ALL_REG:
				return "all channels registered";
			default:
				return null;
		}
	}

	/**
	 * Callers that already hold stateMutex simply re-enter it, since Java monitors are reentrant.
	 * The log line is written after the lock is released.
	 */
	private void setRegState(RegistrationState newState) {
		RegistrationState oldState;
		
		synchronized(stateMutex) {
			oldState = state;
			state = newState;
		}
		
		if(log.isInfoEnabled()) {
			log.info("Changing state from "+oldState+" to "+newState);
		}
	}

	private ChannelOperations    coreGate = null;
	private final Map<Long, RegistrationTask> regTaskIndex = new ConcurrentHashMap<>();
	private final Object stateMutex = new Object();
	private RegistrationState state;
	
	private final Object registrationMutex = new Object();
	/**
	 * Unbounded FIFO queue, so add and offer never refuse a task, and failed tasks rejoin at the
	 * tail.
	 */
	private final LinkedBlockingQueue<RegistrationTask> pendingRegs = new LinkedBlockingQueue<>();
	private final List<RegistrationTask> doneRegs = new ArrayList<>();
	/**
	 * Non-null only while a task is being registered; removeRegTask sets it to null to claim the
	 * task.
	 */
	private RegistrationTask activeTask = null;
	/**
	 * Held by the thread for each doRegister call, so that removeRegTask can wait for the call to
	 * end.
	 */
	private final Lock activeLock = new ReentrantLock();

	private static final Logger log = LoggerFactory.getLogger(RegFSMThread.class);
}
