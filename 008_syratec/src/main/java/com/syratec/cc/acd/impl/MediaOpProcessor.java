/*
 * Runs one media operation at a time on a call as a message-driven state machine: a file playback,
 * or a pause that may collect digits or play hold music. The public requests (play, pause, stop)
 * and the call's own callbacks (play and digit results) are all wrapped as Message objects and
 * passed to sendMessage, so the current State handles every step, starting in Idle. Idle starts an
 * operation and moves to Playback, Wait4Digit or HardPause. Each operation ends by reporting a
 * digit string and a MediaOpReason to the MediaOpListener, and by returning to Idle, either
 * directly or through Wait4Stop. The fields musicOnHoldPlaying, effectiveTermDigits and
 * hardPauseFuture carry state from one handler to the next across transitions.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.impl.fsm.FsmContext;
import com.syratec.cc.acd.impl.fsm.FsmSchema;
import com.syratec.cc.acd.impl.fsm.FsmState;
import com.syratec.cc.interfaces.Call;
import com.syratec.inf.SecureValue;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The object is both the FSM context and the digit/play listener passed to call.play and
 * call.getDigits, so channel results come back to this same instance.
 */
final class MediaOpProcessor extends FsmContext<MediaOpProcessor.Message,
                                          MediaOpProcessor.State,
                                          MediaOpProcessor> implements  DigitOperationListener, PlayOperationListener {

    /**
     * Messages the FSM accepts; the schema below lists all six classes, and State has a matching
     * onMessage overload for each.
     */
    public interface Message {
        @Value
        class Play implements Message {
            private String fileName;
            private char[] termDigits;
            private boolean clearDigitBuffer;

            /**
             * termDigits is cloned here and cloned again in getTermDigits, so neither the caller's
             * array nor a returned copy can change the stored digits; a null array throws
             * NullPointerException, while fileName is not checked.
             */
            public Play(String fileName, char[] termDigits, boolean clearDigitBuffer) {
                if (termDigits == null) {
                    throw new NullPointerException("termDigits");
                }
                this.fileName = fileName;
                // DON'T SAVE COLLECTION AS CLASS MEMBER WITHOUT CLONE, MUTABLE COLLECTIONS ARE NOT SAFE
                this.termDigits = termDigits.clone();
                this.clearDigitBuffer = clearDigitBuffer;
            }

            public char[] getTermDigits() {
                return termDigits.clone();
            }
        }

        /**
         * maxTime is in milliseconds, since it is scheduled with TimeUnit.MILLISECONDS;
         * Integer.MAX_VALUE means no timer is scheduled and -1 is passed to getDigits instead.
         */
        @Value
        class Pause implements Message {
            private final int maxTime;
            private final boolean playMusicOnHold;
            private final int maxDigits;
            private final char[] termDigits;
            private final int maxSilence;
            private final boolean clearDigitBuffer;

            public Pause(int maxTime, boolean playMusicOnHold, int maxDigits, char[] termDigits, int maxSilence, boolean clearDigitBuffer) {
                if (termDigits == null) {
                    throw new NullPointerException("termDigits");
                }
                this.maxTime = maxTime;
                this.playMusicOnHold = playMusicOnHold;
                this.maxDigits = maxDigits;
                this.termDigits = termDigits.clone();
                this.maxSilence = maxSilence;
                this.clearDigitBuffer = clearDigitBuffer;
            }

            public char[] getTermDigits() {
                return termDigits.clone();
            }

            /**
             * Compares element by element with VoiceChannel.IGNORE_TERM_DIGITS, which pause()
             * substitutes for null or empty input; the result decides between digit collection and
             * a hard pause.
             */
            public boolean isTermDigitConfigured() {
                return ! Arrays.equals(this.termDigits, VoiceChannel.IGNORE_TERM_DIGITS);
            }
        }

        /**
         * Carries only the ResultCause from onPlayResult; the play time reported there is dropped.
         */
        @Value
        @EqualsAndHashCode(callSuper = false)
        @AllArgsConstructor()
        class PlayResult implements Message {
            ResultCause cause;
        }

        /**
         * Posted by the hard-pause timer; the single INSTANCE is reused for every timeout.
         */
        @Value
        class Timeout implements Message {
            static final Timeout INSTANCE = new Timeout();
        }

        @Value
        class Stop implements Message {
            static final Stop INSTANCE = new Stop();
        }

        @Value
        @EqualsAndHashCode(callSuper = false)
        class DigitResult implements Message {
            @NonNull String digits;
            @NonNull ResultCause cause;
        }
    }

    /**
     * Every default overload hands the message to processUnexpectedMessage, so each state
     * overrides only what it accepts; anything else, such as a Timeout arriving after the pause
     * has been left, takes that path.
     */
    public static abstract class State extends FsmState<Message, State, MediaOpProcessor> {
        public void onMessage(@NotNull Message.Play msgPlay, @NotNull MediaOpProcessor self) {
            self.processUnexpectedMessage(msgPlay, this);
        }

        public void onMessage(@NotNull Message.Pause msgPause, @NotNull MediaOpProcessor self) {
            self.processUnexpectedMessage(msgPause, this);
        }

        public void onMessage(@NotNull Message.PlayResult msgPlayResult, @NotNull MediaOpProcessor self) {
            self.processUnexpectedMessage(msgPlayResult, this);
        }

        public void onMessage(@NotNull Message.DigitResult msgDigitResult, @NotNull MediaOpProcessor self) {
            self.processUnexpectedMessage(msgDigitResult, this);
        }

        public void onMessage(@NotNull Message.Timeout msgTimeout, @NotNull MediaOpProcessor self) {
            self.processUnexpectedMessage(msgTimeout, this);
        }

        public void onMessage(@NotNull Message.Stop msgStop, @NotNull MediaOpProcessor self) {
            self.processUnexpectedMessage(msgStop, this);
        }

        /**
         * Entering Idle clears effectiveTermDigits so the term digits of a finished play are not
         * reused by a later result.
         */
        public static final class Idle extends State {
            @Override
            public void onEnter(@NotNull MediaOpProcessor self, @NotNull State prevState) {
                self.effectiveTermDigits = null;
            }

            @Override
            public void onMessage(@NotNull Message.Play msgPlay, @NotNull MediaOpProcessor self) {
                try {
                    if (! self.call.isDisconnected() ) {
                        // Hold music left from an earlier pause is stopped before the file is
                        // played.
                        self.stopMusicOnHold();
                        // The digits are kept so that Playback can start digit collection with the
                        // same set when the play result has cause 1.
                        self.effectiveTermDigits = msgPlay.getTermDigits();
                        self.call.play(self, msgPlay.getFileName(), -1, msgPlay.getTermDigits(), msgPlay.isClearDigitBuffer());
                        // The transition comes only after play returns; if play throws, the state
                        // stays Idle and the listener gets FAILED.
                        self.transition(Playback.class);
                    }
                } catch (RuntimeException e) {
                    // Any RuntimeException from the call leaves the state unchanged and reports an
                    // empty digit string with FAILED.
                    log.debug("{}: Media operation failed: reason={}", self, e.getMessage());
                    self.mediaOpListener.onCompleted("", MediaOpReason.FAILED);
                }
            }

            @Override
            public void onMessage(@NotNull Message.Pause msgPause, @NotNull MediaOpProcessor self) {
                try {
                    if (msgPause.isPlayMusicOnHold()) {
                        /*
                        * Hold music is started only if it is not playing yet
                        * and max time of current media operation is greater or equal
                        * to MAX_SILENT_PAUSE.
                        */
                        if (msgPause.getMaxTime() >= MAX_SILENT_PAUSE && ! self.musicOnHoldPlaying) {
                            // For example, a maxTime of 2000 is below MAX_SILENT_PAUSE (3000), so
                            // the pause stays silent; musicOnHoldPlaying records the music so
                            // stopMusicOnHold knows to stop it later.
                            self.call.playHoldMusic(self.holdRequester);
                            self.musicOnHoldPlaying = true;
                        }
                    } else {
                        // A pause without hold music stops any music still running from an earlier
                        // pause.
                        self.stopMusicOnHold();
                    }
                    if (msgPause.isTermDigitConfigured()) {
                        // With term digits, the channel ends the pause itself; unset maxDigits and
                        // maxSilence already arrive as -1, and an unlimited maxTime is sent as -1
                        // rather than Integer.MAX_VALUE.
                        self.call.getDigits(self, msgPause.getMaxDigits(),
                                msgPause.getMaxSilence(),
                                Integer.MAX_VALUE != msgPause.getMaxTime() ? msgPause.getMaxTime() : -1,
                                msgPause.getTermDigits(), msgPause.isClearDigitBuffer(), false);
                        self.transition(Wait4Digit.class);
                    } else {
                        // Apart from Stop, this timer is the only way a hard pause ends; with
                        // maxTime Integer.MAX_VALUE no timer is set and the state lasts until
                        // Stop. For example, maxTime 5000 posts Timeout 5000 ms later.
                        if (Integer.MAX_VALUE != msgPause.getMaxTime()) {
                            self.hardPauseFuture = self.scheduler.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    // The timer posts a message instead of touching fields, so
                                    // HardPause handles the timeout like any other message.
                                    self.sendMessage(Message.Timeout.INSTANCE);
                                }
                            }, msgPause.getMaxTime(), TimeUnit.MILLISECONDS);
                        }

                        // Without term digits, wait for the timeout or a stop
                        self.transition(HardPause.class);
                    }
                } catch (RuntimeException e) {
                    log.debug("{} Media operation failed: reason={}", self, e.getMessage());
                    self.mediaOpListener.onCompleted("", MediaOpReason.FAILED);
                }
            }

            @Override
            public void onMessage(@NotNull Message.Stop msgStop, @NotNull MediaOpProcessor self) {
                // In Idle only hold music can be running, so Stop ends it and reports STOPPED at
                // once without changing state.
                self.stopMusicOnHold();
                self.mediaOpListener.onCompleted("", MediaOpReason.STOPPED);
            }
        }

        public static final class Playback extends State {
            @Override
            public void onMessage(@NotNull Message.PlayResult msgPlayResult, @NotNull MediaOpProcessor self) {
                // The numeric cause picks the outcome: 1 goes on to digit collection with the
                // saved term digits and -1 for count, silence and time; -1 completes as
                // INTERRUPTED; any other value completes as NORMAL.
                int cause = msgPlayResult.getCause().getCause();
                if (1 == cause) {
                    self.call.getDigits(self, -1, -1,
                            -1, self.effectiveTermDigits, false, false);
                    self.transition(Wait4Digit.class);
                } else {
                    MediaOpReason reason;
                    if (-1 == cause) {
                        reason = MediaOpReason.INTERRUPTED;
                    } else {
                        reason = MediaOpReason.NORMAL;
                    }
                    self.mediaOpListener.onCompleted("", reason);
                    self.transition(Idle.class);
                }
            }

            @Override
            public void onMessage(@NotNull Message.Stop msgStop, @NotNull MediaOpProcessor self) {
                // Nothing is reported yet; Wait4Stop waits for the channel's final result and then
                // reports STOPPED.
                self.call.stopChannelOperations();
                self.transition(Wait4Stop.class);
            }
        }

        /**
         * Reached from Idle (a pause with term digits) or from Playback (play cause 1).
         */
        public static final class Wait4Digit extends State {
            @Override
            public void onMessage(@NotNull Message.DigitResult msgDigitResult, @NotNull MediaOpProcessor self) {
                // Causes 3 and 4 complete as NORMAL, -1 as INTERRUPTED, and every other value as
                // DIGIT; the collected digits are passed on in every case.
                int cause = msgDigitResult.getCause().getCause();
                MediaOpReason reason;
                if ( (4 == cause) || (3 == cause) ) {
                    reason = MediaOpReason.NORMAL;
                } else if (-1 == cause) {
                    reason = MediaOpReason.INTERRUPTED;
                } else {
                    reason = MediaOpReason.DIGIT;
                }
                self.mediaOpListener.onCompleted(msgDigitResult.getDigits(), reason);
                self.transition(Idle.class);
            }

            @Override
            public void onMessage(@NotNull Message.Stop msgStop, @NotNull MediaOpProcessor self) {
                self.call.stopChannelOperations();
                // The flag is reset because stopChannelOperations has just run, so the return to
                // Idle does not stop the channel a second time for hold music.
                self.musicOnHoldPlaying = false;
                self.transition(Wait4Stop.class);
            }
        }

        /**
         * No digit operation runs in this state; it ends by Timeout or Stop.
         */
        public static final class HardPause extends State {
            @Override
            public void onExit(@NotNull MediaOpProcessor self, @NotNull State nextState) {
                if (null != self.hardPauseFuture) {
                    self.hardPauseFuture.cancel(false);
                    self.hardPauseFuture = null;
                }
            }

            @Override
            public void onMessage(@NotNull Message.Timeout msgTimeout, @NotNull MediaOpProcessor self) {
                // The timer has already fired, so the future is cleared before onExit runs,
                // leaving nothing to cancel.
                self.hardPauseFuture = null;
                self.mediaOpListener.onCompleted("", MediaOpReason.NORMAL);
                self.transition(Idle.class);
            }

            @Override
            public void onMessage(@NotNull Message.Stop msgStop, @NotNull MediaOpProcessor self) {
                // No channel result is pending here, unlike in Playback and Wait4Digit, so Stop
                // completes at once instead of going through Wait4Stop.
                self.stopMusicOnHold();
                self.mediaOpListener.onCompleted("", MediaOpReason.STOPPED);
                self.transition(Idle.class);
            }
        }

        /**
         * The channel has been told to stop; the next play or digit result completes as STOPPED
         * with empty digits, whatever its cause, and any digits it carries are dropped.
         */
        public static final class Wait4Stop extends State{
            @Override
            public void onMessage(@NotNull Message.PlayResult msgPlayResult, @NotNull MediaOpProcessor self) {
                self.mediaOpListener.onCompleted("", MediaOpReason.STOPPED);
                self.transition(Idle.class);
            }

            @Override
            public void onMessage(@NotNull Message.DigitResult msgDigitResult, @NotNull MediaOpProcessor self) {
                self.mediaOpListener.onCompleted("", MediaOpReason.STOPPED);
                self.transition(Idle.class);
            }
        }
    }

    /**
     * One static schema is shared by every instance: the six message classes, State as base, Idle
     * as initial state, and the four other states.
     */
    private static final FsmSchema<Message, State, MediaOpProcessor> FSM = FsmSchema.of(ImmutableSet.of(Message.Play.class,
                                                                                                      Message.Pause.class,
                                                                                                      Message.PlayResult.class,
                                                                                                      Message.DigitResult.class,
                                                                                                      Message.Timeout.class,
                                                                                                      Message.Stop.class),
                                                                                         State.class,
                                                                                         State.Idle.class,
                                                                                         ImmutableSet.of(State.Playback.class,
                                                                                                         State.Wait4Digit.class,
                                                                                                         State.HardPause.class,
                                                                                                         State.Wait4Stop.class),
                                                                                         MediaOpProcessor.class);
    private static final Logger log = LoggerFactory.getLogger(MediaOpProcessor.class);
    /**
     * Milliseconds; a pause shorter than this stays silent even when hold music is requested.
     */
    static final int MAX_SILENT_PAUSE = 3000;
    static final int INFINITY = Integer.MAX_VALUE;

    private final String             alias;
    private final Call               call;
    private final ScheduledExecutorService scheduler;
    /**
     * Passed to playHoldMusic as is; it may be null.
     */
    private final Object holdRequester;
    private final MediaOpListener mediaOpListener;

    /**
     * Pending timer of a hard pause; it is set only by Idle's Pause handler and cleared by
     * HardPause.
     */
    private Future<?>   hardPauseFuture;
    /**
     * Set when playHoldMusic is called, and cleared when stopMusicOnHold stops the channel or when
     * Stop arrives in Wait4Digit.
     */
    private boolean     musicOnHoldPlaying;
    /**
     * The term digits of the current play; Playback reads them for follow-up digit collection, and
     * Idle resets them to null.
     */
    private char [] effectiveTermDigits;

    public MediaOpProcessor(@NotNull MediaOpListener mediaOpListener, @NotNull String taskId, 
                            @NotNull Call call, 
                            @NotNull ScheduledExecutorService scheduler, 
                            @NotNull Executor executor, 
                            @Nullable Object holdRequester) {
        super(FSM, executor);
        this.mediaOpListener = mediaOpListener;
        this.holdRequester = holdRequester;
        this.call = call;
        this.scheduler = scheduler;
        // For example, taskId "42" gives "{MOP-42}", which toString returns for log lines.
        this.alias = "{MOP-" + taskId + "}";
        this.hardPauseFuture = null;
    }

    @Override
    public String toString() {
        return alias;
    }

    /**
     * Null or empty termDigits become VoiceChannel.IGNORE_TERM_DIGITS; the request is only posted,
     * and its outcome arrives through MediaOpListener.onCompleted.
     */
    public void play(@NotNull String fileName, @Nullable String termDigits, boolean clearDigitBuffer) {
        this.sendMessage(new Message.Play(fileName,
                                          (null != termDigits && (! termDigits.isEmpty()) ) ? termDigits.toCharArray() : VoiceChannel.IGNORE_TERM_DIGITS,
                                          clearDigitBuffer) );
    }
    
    /**
     * Null or non-positive maxDigits and maxSilence become -1, while maxTime passes unchanged; for
     * example, pause(5000, false, 0, "#", null, true) posts a Pause with maxDigits -1, term digits
     * '#' and maxSilence -1.
     */
    public void pause(int maxTime, boolean playHoldMusic, @Nullable Integer maxDigits, @Nullable String termDigits, 
                      @Nullable Integer maxSilence, boolean clearDigitBuffer) {
        sendMessage(new Message.Pause(maxTime,
                                      playHoldMusic,
                                      (null != maxDigits && maxDigits > 0) ? maxDigits : -1,
                                      (null != termDigits && (! termDigits.isEmpty()) ) ? termDigits.toCharArray() : VoiceChannel.IGNORE_TERM_DIGITS,
                                      (null != maxSilence && maxSilence > 0) ? maxSilence : -1,
                                      clearDigitBuffer) );
    }
    
    public void stop() {
        sendMessage(Message.Stop.INSTANCE);
    }

    @Override
    public void onPlayResult(@NotNull Long playTime, @NotNull ResultCause cause) {
        sendMessage(new Message.PlayResult(cause));
    }

    @Override
    public void onNetworkError() { }

    @Override
    public void onTransmissionEnded() { }

    @Override
    public void onDigitResult(@Nullable SecureValue digits, @NotNull ResultCause cause) {
        // A null extracted value is replaced by "", since DigitResult rejects null.
        String digistStr = SecureValue.extract(digits);
        sendMessage(new Message.DigitResult(null == digistStr ? "" : digistStr, cause));
    }

    private void stopMusicOnHold() {
        // The channel is stopped only when this object started hold music, so an unrelated channel
        // operation is not stopped here.
        if ( musicOnHoldPlaying ) {
            call.stopChannelOperations();
            musicOnHoldPlaying = false;
        }
    }
}
