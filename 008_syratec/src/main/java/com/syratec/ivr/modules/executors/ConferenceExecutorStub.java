/*
 * Runs a voice-only conference module in which the caller can add people to a conference, talk to
 * each one privately first, and then join them or send them away. The stub builds a new executor
 * for each run. That executor registers one listener for call, conference, digit and playback
 * callbacks, and the listener turns each callback into an Event on a lock-guarded queue. The
 * executor thread blocks on that queue while process steps through conditions (start, no
 * participants, in conference, add participant) until it reaches exit or exception, and then it
 * ends recording and clears the conference. The participant count is written by callbacks and read
 * by the state machines.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.ConferenceListener;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.concurrent.locks.Guard;
import com.syratec.concurrent.locks.Guards;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.flowlogging.IvrFlowListener;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.GetDigitsListener;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.Conference;
import com.syratec.ivr.modules.data.ConferenceModuleData;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.StrUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;

public class ConferenceExecutorStub extends SyncModuleExecutorBase {

	/**
	 * The constructor only accepts a Conference, which it hands to the base class as the module.
	 */
	@Override
	public Conference getModule() {
		return (Conference) module;
	}

	/**
	 * Because this is passed with its concrete type, the visitor overload for this executor type
	 * is chosen.
	 */
	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

	public ConferenceExecutorStub(Conference module, IvrExecutor owner) {
		super(module, owner);
	}

	/**
	 * Each call builds a new ConferenceExecutor, so its event queue, recording flag and
	 * participant count start fresh on every run. A CannotPlayWhileAMDetectingException from
	 * construction goes through the shared play-result handling rather than propagating.
	 */
	@Override
	protected Branch next(IvrFSM fsm) throws Exception {
		if(fsm.getSession().getMediaType() != MediaType.VOICE) {
			throw new IvrExecutionException(IvrModuleSystemError.NOT_APPLICABLE_MODULE, "Conference available for voice only");
		}
		ConferenceExecutor conferenceExecutor;
		try {
			conferenceExecutor = new ConferenceExecutor(getModule(), fsm, this);
		} catch (CannotPlayWhileAMDetectingException e) {
			return VoiceExecUtils.handlePlayResult(fsm, PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING, getModule(), null);
		}
		return conferenceExecutor.process();
	}

	/**
	 * Holds all state for one run. The STATE_ constants drive the add-participant loop and the
	 * CONDITION_ constants drive process. Results reach it only through the events queue, which
	 * the inner EventListener fills.
	 */
	private static class ConferenceExecutor {

		private static final int STATE_NO_INPUT = 1;
		private static final int STATE_NO_MATCH = 2;
		private static final int STATE_CONSULT_CALL = 3;
		private static final int STATE_EXIT = 4;
		private static final int STATE_CALL_NEW_PARTICIPANT = 5;
		private static final int STATE_WAITING_FOR_CONSULT_ACCEPTING = 6;
		private static final int STATE_WAITING_FOR_CONSULT_REJECTING = 7;
		private static final int STATE_ADDITION_OF_PARTICIPANT_TERMINATED = 8;

		private static final int CONDITION_ON_START = 1;
		private static final int CONDITION_ADD_NEW_PARTICIPANT = 2;
		private static final int CONDITION_IN_CONFERENCE = 3;
		private static final int CONDITION_NO_PARTICIPANTS = 4;
		private static final int CONDITION_EXIT = 5;
		private static final int CONDITION_EXCEPTION = 6;

		private final LogWrapper logger;
		private final Conference module;
		private final IvrFSM fsm;
		private final ConferenceExecutorStub parent;
		private final CallMediaHelper callMediaHelper;

    /**
     * An immutable message from a callback to the executor thread. data holds the collected digits
     * for digit results, and result is null for call and conference events.
     */
    private static class Event {
      public static final int EVENT_EXIT = 1;
      public static final int EVENT_ALL_PARTICIPANTS_DISCONNECTED = 2;
      public static final int EVENT_NO_MATCH = 3;
      public static final int EVENT_CONSULT_DISCONNECTED = 4;
      public static final int EVENT_CONSULT_CONNECTED = 5;
      public static final int EVENT_GET_DIGITS_OR_PLAY_COMPLETED = 6;
      public static final int EVENT_PARTISIPANT_ADDED = 7;
      private final int eventType;
      private final String data;
      private final PlayerListener.PlayerResult result;
      
      public Event(int eventType) {
        this(eventType, (PlayerListener.PlayerResult)null, (String)null);
      }
      
      public Event(int eventType, PlayerListener.PlayerResult result) {
        this(eventType, result, (String)null);
      }
        
      public Event(int eventType, PlayerListener.PlayerResult result, String data) {
        this.eventType = eventType;
        this.result = result;
        this.data = data;
      }
      
      public int getType() {
        return eventType;
      }
      
      public PlayerListener.PlayerResult getResult() {
        return result;
      }
      
      public String getData() {
        return data;
      }
      
      
      public String toString() {
        return "{eventType=" + eventType + "; data=" + data + "; result=" + result + "}";
      }
    }

		/**
		 * An unbounded FIFO shared by callback threads (add) and the executor thread (take).
		 * Signalling only when the queue goes from empty to one element is enough while a single
		 * thread takes, because that thread drains every queued event before it waits again.
		 */
		private static class EventsQueue {

			private final Queue<Event> events = new LinkedList<Event>();
			private final Lock eventsLock = new ReentrantLock();
			private final Condition eventsCondition = eventsLock.newCondition();

			void add(Event event) {
				try(Guard eventsLockGuard = Guards.lock(eventsLock)) {
					events.offer(event);
					if(events.size() == 1) {
						eventsCondition.signal();
					}
				}
			}

			/**
			 * The loop re-polls after every wake-up, so spurious wake-ups are harmless. Locking
			 * and awaiting are both interruptible, and closing the guard releases the lock on
			 * every path.
			 */
			Event take() throws InterruptedException {
				Event event;
				try(Guard g = Guards.lockInterruptibly(eventsLock)) {
					while((event = events.poll()) == null) {
						eventsCondition.await();
					}
				}
				return event;
			}

		}

		private final EventsQueue events;
		private final EventListener eventListener;
		/**
		 * Set only by startRecording and read only by finishRecording, so a recording is stopped
		 * only if this run started it.
		 */
		private boolean recordingStarted;
		/**
		 * Written by listener callbacks and read by the executor thread. Each callback updates it
		 * before enqueueing its event, so the value read after taking that event already reflects
		 * it.
		 */
		private volatile int conferenceParticipants;

		/**
		 * Has no side effects. Listeners are registered only when process starts.
		 */
		public ConferenceExecutor(Conference module, IvrFSM fsm, ConferenceExecutorStub parent) throws CannotPlayWhileAMDetectingException {
			this.events = new EventsQueue();
			this.eventListener = new EventListener();
			this.module = module;
			this.fsm = fsm;
			this.logger = fsm.getLogger();
			this.callMediaHelper = fsm.getCallMediaHelper();
			this.parent = parent;
		}

		/**
		 * Recording starts only after the caller has left the entering prompt, whether by a digit,
		 * by time-outs or by an error.
		 */
		private int execOnStartCondition() throws Exception {
			final int result = execInvitingCondition(module.getData().conferenceEnteringPrompt);
			startRecording();
			return result;
		}

		private int execNoParticipantsCondition() throws CallerDisconnectedException {
			return execInvitingCondition(module.getData().noParticipantsPrompt);
		}

		/**
		 * Collects the number to dial and tries it, returning the next state. E.164 dialling
		 * allows 17 digits and a limit of 20 instead of 10 and 15. The reject digit is the only
		 * term digit, so pressing it cancels the addition.
		 */
		private int callNewParticipant(int attemptNumber, boolean clearDigitBuffer) throws Exception {
			boolean isE164 = fsm.getNumberFormat().isE164();
			int maxTime = isE164 ? 20 : 15;
			int maxSilence = 3;
			int numberOfDigits = isE164 ? 17 : 10;
			char[] termDigits = new char[]{module.getData().rejectNewParticipantDigit};
			if(!callMediaHelper.getDigitsAsync(numberOfDigits, maxSilence, maxTime, termDigits, clearDigitBuffer, false)) {
				String message = "Some error occured during attempt to get digits. Internal error.";
				logger.error(message);
				throw new IllegalStateException(message);
			}

			// While the caller is on hold and dialling, the conference may well be empty, so the
			// zero-participants event is discarded here and does not end the attempt.
			int[] ignoredEventType = new int[]{Event.EVENT_ALL_PARTICIPANTS_DISCONNECTED};
			Event event = waitForEventExcept(ignoredEventType);
			int eventType = event.getType();
			if(eventType == Event.EVENT_EXIT) {
				callMediaHelper.stopAsyncOperation();
				return STATE_EXIT;
			} else if(eventType == Event.EVENT_GET_DIGITS_OR_PLAY_COMPLETED) {
				PlayerListener.PlayerResult result = event.getResult();
				if(result.equals(PlayerListener.PlayerResult.TERM_DIGIT)) {
					return STATE_ADDITION_OF_PARTICIPANT_TERMINATED;
				} else if(result.equals(PlayerListener.PlayerResult.MAX_DIGITS) || result.equals(PlayerListener.PlayerResult.MAX_TIME) || result.equals(PlayerListener.PlayerResult.MAX_SILENCE)) {
					String number = event.getData();
					// E.164 numbers are typed without the plus sign. For example, digits 123
					// become +123 before logging and validation.
					if(isE164 && !StrUtils.isBlank(number)) {
						number = '+' + number;
					}
					// The input is reported before validation, including blank input, together
					// with the attempt number from the caller loop.
					fsm.getFlowListener().onUserInput(IvrFlowListener.UserInputType.DTMF, SecureValue.create(false, number), attemptNumber);
					if(number!=null && !number.isEmpty()) {
						if(!PhoneUtils.Dnis.isValid(number, fsm.getNumberFormat())) {
							return STATE_NO_MATCH;
						} else {
							Address dstAddr = new Address(new Address.External(number));
							ConferenceController conferenceController = fsm.getIvrExecutor().getConferenceController();
							Call call = ((IvrVoiceSession)fsm.getSession()).getCall();
							// Dialling is asynchronous. The outcome arrives as CONSULT_CONNECTED
							// when answered or NO_MATCH from consultNotAnswered, and either
							// becomes the next state.
							conferenceController.conferenceIn(call, dstAddr, true, false);
							event = waitForEventExcept(ignoredEventType);
							eventType = event.getType();

							if(eventType == Event.EVENT_EXIT) {
								return STATE_EXIT;
							} else if(eventType == Event.EVENT_CONSULT_CONNECTED) {
								return STATE_CONSULT_CALL;
							} else if(eventType == Event.EVENT_NO_MATCH) {
								return STATE_NO_MATCH;
							}
							String message = "Some unexpected event = " + eventType + " was received. Internal error.";
							logger.error(message);
							throw new IllegalStateException(message);
						}
					} else {
						return STATE_NO_INPUT;
					}

				} else {
					// Any other digit result, such as a media error, leaves the whole module
					// through STATE_EXIT.
					logger.error("Some error occured during getDigits operation. Run out on module...");
					return STATE_EXIT;
				}
			}
			// Stops the pending digit collection before failing, so it does not keep running after
			// the exception.
			callMediaHelper.stopAsyncOperation();
			String message = "Some unexpected event = " + eventType + " was received. Internal error.";
			logger.error(message);
			throw new IllegalStateException(message);
		}

		/**
		 * A loop over the STATE_ constants that returns the next condition for process. count is
		 * the attempt number, reprompt says whether to replay the enter-number prompt, and
		 * clearDigitBuffer is passed to that prompt. With maxNumberOfAttempts 3, three failed
		 * entries take count through 1, 2 and 3. The next visit to STATE_CALL_NEW_PARTICIPANT then
		 * takes the caller off hold and returns to the conference or to no participants.
		 */
		private int execAddNewParticipantCondition() throws Exception {
			ConferenceModuleData data = module.getData();
			IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();

			int state = STATE_CALL_NEW_PARTICIPANT;
			int nextCondition = CONDITION_EXIT;
			int count = 0;
			boolean reprompt = true;
			boolean alive = true;
			boolean clearDigitBuffer = true;
			do {
				switch(state) {
					case STATE_EXIT:
						nextCondition = CONDITION_EXIT;
						alive = false;
						break;
					// The caller is talking privately to the dialled party. The wait here ends
					// with either the reject digit or the return-with-participant digit.
					case STATE_CONSULT_CALL: {
						char[] termDigits = new char[]{data.rejectNewParticipantDigit, data.returnWithNewParticipantDigit};
						if(!callMediaHelper.getDigitsAsync(-1, -1, -1, termDigits, true, false)) {
							String message = "Some error occured during attempt to get digits. Internal error.";
							logger.error(message);
							throw new IllegalStateException(message);
						}
						int[] ignoredEvents = new int[]{Event.EVENT_ALL_PARTICIPANTS_DISCONNECTED};
						Event event = waitForEventExcept(ignoredEvents);
						int eventType = event.getType();
						if(eventType == Event.EVENT_EXIT) {
							callMediaHelper.stopAsyncOperation();
							nextCondition = CONDITION_EXIT;
							alive = false;
						} else if(eventType == Event.EVENT_CONSULT_DISCONNECTED) {
							callMediaHelper.stopAsyncOperation();
							// The consulted party hung up. The live count from the last callback
							// decides whether other participants remain.
							nextCondition = conferenceParticipants > 0 ? CONDITION_IN_CONFERENCE : CONDITION_NO_PARTICIPANTS;
							alive = false;
						} else if(eventType == Event.EVENT_GET_DIGITS_OR_PLAY_COMPLETED) {
							PlayerListener.PlayerResult result = event.getResult();
							if(result.equals(PlayerListener.PlayerResult.TERM_DIGIT)) {
								fsm.getFlowListener().onUserInput(IvrFlowListener.UserInputType.DTMF, SecureValue.create(false, event.getData()), 0);
								// Only the last collected character matters, so digits typed
								// before the term digit are ignored.
								if(isTermDigit(event.getData(), data.returnWithNewParticipantDigit)) {
									// Joining happens asynchronously. The result comes back as
									// PARTISIPANT_ADDED or CONSULT_DISCONNECTED, which is awaited
									// in the accepting state.
									fsm.getIvrExecutor().getConferenceController().completeConference(session.getCall());
									state = STATE_WAITING_FOR_CONSULT_ACCEPTING;
								} else {
									fsm.getIvrExecutor().getConferenceController().rejectConsultConference(session.getCall());
									state = STATE_WAITING_FOR_CONSULT_REJECTING;
								}
							} else {
								// state stays the same, so digits are requested again
								logger.error("Some error occured during getDigits operation. Run out on module...");
							}
						} else {
							callMediaHelper.stopAsyncOperation();
							String message = "Some unexpected event = " + eventType + " was received. Internal error.";
							logger.error(message);
							throw new IllegalStateException(message);
						}
						break;
					}
					// Plays the configured no-input reaction and then returns to number entry. If
					// that prompt is interruptible, digits typed over it are kept for the next
					// entry prompt. A REPROMPT action replays the enter-number prompt, and any
					// other action skips it for one attempt.
					case STATE_NO_INPUT:
						RecognitionEvent targetEvent = getNoInputEvent(data);
						CompoundPrompt prompt = targetEvent.getCompoundPrompt();

						callMediaHelper.playSync(prompt, prompt.isInterruptible() ? 1 : -1, VoiceChannel.IGNORE_TERM_DIGITS, true);

						reprompt = targetEvent.getAction() == RecognitionEvent.EventActionType.REPROMPT;
						clearDigitBuffer = !prompt.isInterruptible();
						state = STATE_CALL_NEW_PARTICIPANT;
						// EXIT forces the attempt counter to its maximum, so the next
						// STATE_CALL_NEW_PARTICIPANT leaves at once.
						if(targetEvent.getAction() == RecognitionEvent.EventActionType.EXIT) {
							count = data.maxNumberOfAttempts;
						}
						break;
					// Same as no input, but uses the NO_MATCH event, which is reached for invalid
					// or unanswered numbers.
					case STATE_NO_MATCH:
						targetEvent = getNoMatchEvent(data);
						prompt = targetEvent.getCompoundPrompt();

						callMediaHelper.playSync(prompt, prompt.isInterruptible() ? 1 : -1, VoiceChannel.IGNORE_TERM_DIGITS, true);

						reprompt = targetEvent.getAction() == RecognitionEvent.EventActionType.REPROMPT;
						clearDigitBuffer = !prompt.isInterruptible();
						state = STATE_CALL_NEW_PARTICIPANT;
						if(targetEvent.getAction() == RecognitionEvent.EventActionType.EXIT) {
							count = data.maxNumberOfAttempts;
						}
						break;
					case STATE_CALL_NEW_PARTICIPANT:
						// The attempts check comes before the capacity check, so an exhausted
						// caller is not told that the conference is full. The caller was put on
						// hold on the first attempt, so the hold is released here.
						if(count == data.maxNumberOfAttempts) {
							nextCondition = conferenceParticipants > 0 ? CONDITION_IN_CONFERENCE : CONDITION_NO_PARTICIPANTS;
							alive = false;
							session.getCall().retrieveFromHold();
							break;
						}

						// Uses exact equality. For example, with a maximum of 3 and 3
						// participants, the caller hears the exceeded prompt and goes back into
						// the conference without dialling.
						if(conferenceParticipants == data.maxNumberOfParticipants) {
							if (!session.getCall().placeOnHold(null)) {
								fsm.getLogger().error("Failed to place call on hold");
							}
							callMediaHelper.playSync(data.maxNumberOfParticipantsExceededPrompt, -1, VoiceChannel.IGNORE_TERM_DIGITS, true);
							session.getCall().retrieveFromHold();
							nextCondition = CONDITION_IN_CONFERENCE;
							alive = false;
							break;
						}

						// The hold is placed once, on the first attempt. Retries keep the caller
						// on hold.
						if(count == 0) {
							if (!session.getCall().placeOnHold(null)) {
								fsm.getLogger().error("Failed to place call on hold");
							}
						}
						count++;
						if(reprompt) {
							char[] termDigits = new char[]{data.rejectNewParticipantDigit};
							PlayerListener.PlayerResult result = callMediaHelper.playSync(data.enterNewParticipantPhoneNumberPrompt, data.enterNewParticipantPhoneNumberPrompt.isInterruptible() ? 1 : -1, termDigits, clearDigitBuffer);
							// Throws for failed playback when the prompt is set to exit on errors.
							// Otherwise the failure is logged and entry continues.
							checkPlayResult(fsm, result, parent.getModule(), null, data.enterNewParticipantPhoneNumberPrompt);

							// The reject digit pressed during the prompt cancels the addition
							// before any number is collected.
							if(result == PlayerListener.PlayerResult.TERM_DIGIT) {
								state = STATE_ADDITION_OF_PARTICIPANT_TERMINATED;
								break;
							}
						}

						// Restored so that later attempts replay the full prompt with a cleared
						// buffer, unless a no-input or no-match handler sets them again.
						reprompt = true;
						clearDigitBuffer = true;
						// Whether the buffer is cleared depends on the enter prompt itself: if it
						// was interruptible, digits typed over it count as the start of the
						// number.
						state = callNewParticipant(count, !data.enterNewParticipantPhoneNumberPrompt.isInterruptible());
						break;
					case STATE_ADDITION_OF_PARTICIPANT_TERMINATED:
						logger.debug("Addition of new participant was terminated");
						// Takes the caller off the hold placed on the first attempt.
						nextCondition = conferenceParticipants > 0 ? CONDITION_IN_CONFERENCE : CONDITION_NO_PARTICIPANTS;
						session.getCall().retrieveFromHold();
						alive = false;
						break;
					// Waits for the result of completeConference. Any event apart from exit,
					// consult hang-up or participant added is treated as an internal error.
					case STATE_WAITING_FOR_CONSULT_ACCEPTING:
						int[] ignoredEventType = new int[]{Event.EVENT_ALL_PARTICIPANTS_DISCONNECTED};
						Event event = waitForEventExcept(ignoredEventType);
						int eventType = event.getType();
						if(eventType == Event.EVENT_EXIT) {
							nextCondition = CONDITION_EXIT;
						} else if(eventType == Event.EVENT_CONSULT_DISCONNECTED) {
							nextCondition = conferenceParticipants > 0 ? CONDITION_IN_CONFERENCE : CONDITION_NO_PARTICIPANTS;
						} else if(eventType == Event.EVENT_PARTISIPANT_ADDED) {
							nextCondition = CONDITION_IN_CONFERENCE;
						} else {
							String message = "Some unexpected event = " + eventType + " was received. Internal error.";
							logger.error(message);
							throw new IllegalStateException(message);
						}
						alive = false;
						break;
					// Waits for the consulted party to be dropped after rejectConsultConference.
					case STATE_WAITING_FOR_CONSULT_REJECTING:
						ignoredEventType = new int[]{Event.EVENT_ALL_PARTICIPANTS_DISCONNECTED};
						event = waitForEventExcept(ignoredEventType);
						eventType = event.getType();
						if(eventType == Event.EVENT_EXIT) {
							nextCondition = CONDITION_EXIT;
						} else if(eventType == Event.EVENT_CONSULT_DISCONNECTED) {
							nextCondition = conferenceParticipants > 0 ? CONDITION_IN_CONFERENCE : CONDITION_NO_PARTICIPANTS;
						} else {
							String message = "Some unexpected event = " + eventType + " was received. Internal error.";
							logger.error(message);
							throw new IllegalStateException(message);
						}
						alive = false;
						break;
					default: // should not occur
						break;
				}
			} while(alive);
			return nextCondition;
		}

		/**
		 * Returns the first NO_INPUT entry in the configured list and throws if none exists, so
		 * the module data must define one.
		 */
		private RecognitionEvent getNoInputEvent(ConferenceModuleData data) {
			for(RecognitionEvent event : data.recognitionEvents) {
				if(event.getEvent().equals(RecognitionEvent.EventType.NO_INPUT)) {
					return event;
				}
			}
			throw new IllegalStateException("Conference module data must have NO_INPUT event defined");
		}

		/**
		 * Returns the first NO_MATCH entry in the configured list and throws if none exists.
		 */
		private RecognitionEvent getNoMatchEvent(ConferenceModuleData data) {
			for(RecognitionEvent event : data.recognitionEvents) {
				if(event.getEvent().equals(RecognitionEvent.EventType.NO_MATCH)) {
					return event;
				}
			}
			throw new IllegalStateException("Conference module data must have NO_MATCH event defined");
		}

		/**
		 * Returns true when the play result maps to no system error. Otherwise it throws, unless
		 * the prompt is set not to exit on exceptions or the error is answering-machine detection,
		 * in which case it logs and returns false.
		 */
		private boolean checkPlayResult(IvrFSM fsm, PlayerListener.PlayerResult playResult, Module requestor, String defaultBranchName, CompoundPrompt prompt) throws IvrExecutionException {
			IvrModuleSystemError sysErr = VoiceExecUtils.mapPlayResultOnIvrModuleSystemError(playResult);
			if (sysErr == null) {
				return true;
			}
			if ((prompt == null) || (prompt.getExitModuleOnException())) {
				if (sysErr != IvrModuleSystemError.ANSWERMACHINE_DETECTION_IN_PROGRESS) {
					throw new IvrExecutionException(sysErr);
				} else {
					fsm.getLogger().error("Unexpected play result: CANNOT_PLAY_WHILE_AM_DETECTING, but going to normal exit");
				}
			} else {
				fsm.getLogger().info("Play result is detected as failed: " + playResult + ", but prompt is configured to do not raise exception, so skipping it");
			}
			return false;
		}

		/**
		 * Used for every normal ending: stops this run's recording, drops all conference parties,
		 * and continues to the descendant module when there is one. Otherwise it sets the
		 * disposition and returns null, which the log line ties to hanging up.
		 */
		private Branch execExitCondition() throws FinderException {
			finishRecording();

			IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();
			session.getCall().removeAllFromConference();

			if(module.hasDescendants()) {
				return new Branch(null, (module.getDescendant()));
			}

			logger.warn("Hanging up the call");

			VoiceExecUtils.setDisposition(fsm);
			return null;
		}

		/**
		 * Reached only after the inviting prompt times out three times in a row. It cleans up like
		 * a normal exit, but it ends the module with NO_USER_INPUT instead of a branch.
		 */
		private Branch execExceptionCondition() throws FinderException {
			finishRecording();

			IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();
			session.getCall().removeAllFromConference();
			throw new IvrExecutionException(IvrModuleSystemError.NO_USER_INPUT);
		}

		/**
		 * Waits while the conference is running. The zero-participants event is not ignored here,
		 * because it is what sends the caller to the no-participants prompt. The leave digit,
		 * caller hang-up, a digit-collection error, or a failure to start collection all return
		 * CONDITION_EXIT.
		 */
		private int execInConferenceCondition() throws InterruptedException, CallerDisconnectedException {
			int nextCondition = CONDITION_EXIT;

			ConferenceModuleData data = module.getData();
			char[] termDigits = new char[]{data.leaveConferenceDigit, data.addNewParticipantDigit};
			if(callMediaHelper.getDigitsAsync(-1, -1, -1, termDigits, true, false)) {
				Event event = waitForEvent();
				int eventType = event.getType();
				if(eventType == Event.EVENT_EXIT) {
					callMediaHelper.stopAsyncOperation();
				} else if(eventType == Event.EVENT_ALL_PARTICIPANTS_DISCONNECTED) {
					callMediaHelper.stopAsyncOperation();
					nextCondition = CONDITION_NO_PARTICIPANTS;
				} else if(eventType == Event.EVENT_GET_DIGITS_OR_PLAY_COMPLETED) {
					PlayerListener.PlayerResult result = event.getResult();
					if(result.equals(PlayerListener.PlayerResult.TERM_DIGIT)) {
						if(isTermDigit(event.getData(), data.addNewParticipantDigit)) {
							nextCondition = CONDITION_ADD_NEW_PARTICIPANT;
						} else {
							// The leave digit is only reported, and nextCondition keeps its
							// default of exit.
							fsm.getFlowListener().onInputResultType(PlayerListener.PlayerResult.TERM_DIGIT);
						}
					} else {
						logger.error("Some error occured during getDigits operation. Run out on module...");
					}
				} else {
					callMediaHelper.stopAsyncOperation();
					String message = "Some unexpected event = " + eventType + " was received. Internal error.";
					logger.error(message);
					throw new IllegalStateException(message);
				}
			} else {
				logger.error("Some error occured during attempt to get digits. Run out on module...");
			}

			return nextCondition;
		}

		/**
		 * Plays a prompt while collecting one of the two control digits. MAX_TIME replays it: the
		 * first and second time-outs set count to 1 and 2 and loop again, and the third sets count
		 * to 3 and returns CONDITION_EXCEPTION. The add digit returns the add condition. The leave
		 * digit or any other result returns exit.
		 */
		private int execInvitingCondition(CompoundPrompt prompt) throws CallerDisconnectedException {
			int nextCondition = CONDITION_EXIT;
			int count = 0;
			ConferenceModuleData data = module.getData();
			char[] termDigits = new char[]{data.leaveConferenceDigit, data.addNewParticipantDigit};
			do {
				GetDigitsListener.GetDigitsResult gdRes = callMediaHelper.getDigitsWithPromptSync(prompt, -1, -1, 10, termDigits, true);
				PlayerListener.PlayerResult result = gdRes.cause;
				if(result == PlayerListener.PlayerResult.MAX_TIME) {
					// up to three attempts before giving up
					if(++count > 0 && count < 3) {
						continue;
					} else if(count == 3) {
						nextCondition = CONDITION_EXCEPTION;
						break;
					}
				}

				if(result == PlayerListener.PlayerResult.TERM_DIGIT) {
					if(isTermDigit(SecureValue.extract(gdRes.digits), data.addNewParticipantDigit)) {
						nextCondition = CONDITION_ADD_NEW_PARTICIPANT;
					}
				} else {
					logger.error("Unexpected result (" + result + ") occured during get digits operation.");
				}

				// Every result other than a repeated time-out ends the loop after a single pass.
				break;
			} while(true);

			return nextCondition;
		}

		/**
		 * Compares the last character only, so 12# matches a term digit of #. The digits must be
		 * non-empty, or charAt throws.
		 */
		private boolean isTermDigit(String digits, char digit) {
			return digits.charAt(digits.length() - 1) == digit;
		}

		/**
		 * A lack of free recording ports only logs a warning, and the conference goes on
		 * unrecorded. Any other failure propagates out of process.
		 */
		private void startRecording() throws Exception {		
			recordingStarted = false;
			try {
				if(module.getData().isRecordingEnabled) {
					callMediaHelper.startCallRecording(module.getModuleName(), fsm.getCurrentModueUid());
					recordingStarted = true;
				}
			} catch(MaxSimultaneousRecordingsReachedException e) {
				fsm.getLogger().warn("Could not to start recording due to no free record ports exception");
			}
		}

		/**
		 * Stops recording only when this run started it and recording is still enabled in the
		 * module data.
		 */
		private void finishRecording() {
			if(!recordingStarted) {
				return;
			}

			if(module.getData().isRecordingEnabled) {
				callMediaHelper.stopCallRecording();
			}
		}

		/**
		 * Takes events in arrival order and drops the ignored types rather than requeueing them,
		 * so no later wait can see a skipped event. After such a skip, only conferenceParticipants
		 * still reflects it.
		 */
		private Event waitForEventExcept(int[] ignoredEventTypes) throws InterruptedException {
			Event event = null;
			boolean contains;
			do {
				event = events.take();
				int eventType = event.getType();
				contains = false;
				for(int ignoredEventType : ignoredEventTypes) {
					if(eventType == ignoredEventType) {
						contains = true;
						break;
					}
				}
				if(contains && logger.isDebugEnabled()) {
					logger.debug(event + " was skipped.");
				}
			} while(contains);
			return event;
		}
		
		/**
		 * Shared by every waitForEvent call, so no array is built for each wait.
		 */
		private static final int[] NO_IGNORED_EVENT_TYPES = new int[0];
		
		private Event waitForEvent() throws InterruptedException {
		  return waitForEventExcept(NO_IGNORED_EVENT_TYPES);
		}

		/**
		 * A single object that receives every callback registered in process. Together, the queue
		 * lock and the volatile count let these callbacks run on threads other than the one inside
		 * process.
		 */
		private class EventListener implements CallListener, ConferenceListener, GetDigitsListener, PlayerListener {

			@Override
			public void onDisconnected(Call call) {
			  final Event event = new Event(Event.EVENT_EXIT);
				if(logger.isDebugEnabled()) {
				  logger.debug(event + " was received");
				}
				events.add(event);
			}

			@Override
			public void confAddedConsult(int confParticipants) {
				conferenceParticipants = confParticipants;
				final Event event = new Event(Event.EVENT_PARTISIPANT_ADDED);
        if(logger.isDebugEnabled()) {
          logger.debug(event + " was received, confParticipants=" + confParticipants);
        }
				events.add(event);
			}

			@Override
			public void participantCountChanged(int confParticipants) {
				conferenceParticipants = confParticipants;
				if(logger.isDebugEnabled()) {
					logger.debug("Number of participants were changed, confParticipants=" + confParticipants);
				}
				if(conferenceParticipants == 0) {
					final Event event = new Event(Event.EVENT_ALL_PARTICIPANTS_DISCONNECTED);
					events.add(event);
				}
			}

			@Override
			public void consultConnected(String consultID, int confParticipants) {
				conferenceParticipants = confParticipants;
				final Event event = new Event(Event.EVENT_CONSULT_CONNECTED);
				if(logger.isDebugEnabled()) {
				  logger.debug(event + " was received, confParticipants=" + confParticipants);
				}
				events.add(event);
			}

			@Override
			public void consultDisconnected(int confParticipants) {
				conferenceParticipants = confParticipants;
				final Event event = new Event(Event.EVENT_CONSULT_DISCONNECTED);
				if(logger.isDebugEnabled()) {
	        logger.debug(event + " was received, confParticipants=" + confParticipants);
	      }
				events.add(event);
			}

			@Override
			public void consultNotAnswered(int confParticipants) {
				conferenceParticipants = confParticipants;
				final Event event = new Event(Event.EVENT_NO_MATCH);
				if(logger.isDebugEnabled()) {
          logger.debug(event + " was received, confParticipants=" + confParticipants);
        }
				events.add(event);
			}

			@Override
			public void onGetDigitsCompleted(GetDigitsResult result) {
			  if(!result.cause.equals(PlayerResult.INTERCEPT)) {
	        final Event event = new Event(Event.EVENT_GET_DIGITS_OR_PLAY_COMPLETED, result.cause, SecureValue.extract(result.digits));
	        if(logger.isDebugEnabled()) {
	          logger.debug(event + " was received");
	        }
	        events.add(event);
	      } else if(logger.isDebugEnabled()) {
	        logger.debug("6 was received, cause = " + result.cause + ". It was filtered out.");
	      }
			}

			@Override
			public void onPlayCompleted(PlayerResult result) {
			  if(!result.equals(PlayerResult.INTERCEPT)) {
          final Event event = new Event(Event.EVENT_GET_DIGITS_OR_PLAY_COMPLETED, result);
          if(logger.isDebugEnabled()) {
            logger.debug(event + " was received");
          }
          events.add(event);
        } else if(logger.isDebugEnabled()) {
          logger.debug("6 was received, cause = " + result + ". It was filtered out.");
        }
			}
		}

		public Branch process() throws Exception {
			// Sets the configured disposition before anything else, so it is in place even if a
			// later step throws.
			fsm.setLastDisposition(module.getData().dispo.getId().longValue());

			((IvrVoiceSession) fsm.getSession()).getCall().addCallListener(eventListener);
			((IvrVoiceSession) fsm.getSession()).getCall().setConferenceListener(eventListener);

			// All listeners are set before the first prompt, so no callback from this run is lost.
			callMediaHelper.setGetDigitsListener(eventListener);
			callMediaHelper.setMediaResultListener(eventListener);

			// Each handler returns the next condition. The loop ends only on exit or exception,
			// and each of these has its own cleanup below.
			int currentCondition = CONDITION_ON_START;
			while(currentCondition != CONDITION_EXIT && currentCondition != CONDITION_EXCEPTION) {
				switch(currentCondition) {
					case CONDITION_ON_START:
						currentCondition = execOnStartCondition();
						break;
					case CONDITION_NO_PARTICIPANTS:
						currentCondition = execNoParticipantsCondition();
						break;
					case CONDITION_IN_CONFERENCE:
						currentCondition = execInConferenceCondition();
						break;
					case CONDITION_ADD_NEW_PARTICIPANT:
						currentCondition = execAddNewParticipantCondition();
						break;
					default:
						String message = "There is no handler for condition  = " + CONDITION_ON_START + ". Internal error.";
						logger.error(message);
						throw new IllegalStateException(message);
				}
			}

			if(currentCondition == CONDITION_EXCEPTION) {
				return execExceptionCondition();
			}
			return execExitCondition();
		}
	}
}
