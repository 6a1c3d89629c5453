/*
 * Runs the audio a caller hears while waiting in an ACD queue: a program of prompts, pauses,
 * estimated-wait-time readouts and an endless hold, plus a built-in callback routine that records
 * the caller's name, reads back a callback number, lets the caller key in another and confirms it.
 * Public entry points and MediaOpProcessor completions are all wrapped as commands on one serial
 * queue, drained on the executor under a lock, so the mutable fields are only touched inside
 * queued commands (except stop's latch lookup). The field segment holds the active ProgramSegment;
 * each segment starts one media operation and its onCompleted picks and starts the next one.
 * Outcomes go to the QueueTimeBotListener given to start, and stop hands back a latch that opens
 * once the bot reaches STOPPED.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingInProgressException;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.RecordingManager;
import com.syratec.cc.rec.RecordingResult;
import com.syratec.cc.rec.RecordingType;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.AudioUtil;
import com.syratec.telecom.RecordParams;
import com.syratec.util.VccConfigUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QueueTimeAudioBot implements QueueTimeBot, MediaOpListener {

    /**
     * Property key read both as a JVM system property and through VccConfigUtils to size
     * CALLER_NAME_RECORDING_WAIT_TIMEOUT.
     */
    public static final String CALLER_NAME_RECORDING_TIMEOUT_PROPERTY = "com.syratec.cc.acd.impl.QueueTimeAudioBot.callerNameRecordingTimeout";
    static final int RECURRING_EWT_PAUSE = 5000;
    private static final String CCR_DEFAULT_ENTRY = "FORCE_BUILD_IN_CCR";
    private static final String CALLBACK_MENU_DIGITS = "12*";
    private static final String CALLBACK_INPUT_DIGITS = "0123456789*#";
    private static final int VOICEMAIL_MAXTIME = 5000;
    private static final Logger log = LoggerFactory.getLogger(QueueTimeAudioBot.class);
    private static final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    public static final long RECORDING_TRANSFER_TIMEOUT = 10_000;
    public static final long CALLER_NAME_RECORDING_TIMEOUT_DEFAULT = 15_000;
    /**
     * Long.getLong prefers the system property; when it is absent the VccConfigUtils value is
     * used, and that lookup falls back to CALLER_NAME_RECORDING_TIMEOUT_DEFAULT.
     */
    public static final long CALLER_NAME_RECORDING_WAIT_TIMEOUT = Long.getLong(CALLER_NAME_RECORDING_TIMEOUT_PROPERTY,
            VccConfigUtils.getLongValue(CALLER_NAME_RECORDING_TIMEOUT_PROPERTY, CALLER_NAME_RECORDING_TIMEOUT_DEFAULT));

    /**
     * Records the caller-name voicemail through recordInputSync: '#' ends the take, the digit
     * buffer is cleared first, DTMF is suppressed, and the file base name is the CDR session id.
     * Both checked exceptions reach doRecordCallerName, which catches them.
     */
    @NotNull
    private static RecordingResult recordVoicemail(@NotNull final Call call, @NotNull final RecordingManager recordingManager) throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException {
        return recordingManager.recordInputSync(
                call,
                RecordingParams.builder()
                        .maxDigits(-1)
                        .maxSilence(-1)
                        .maxTime(VOICEMAIL_MAXTIME)
                        .termDigits("#")
                        .clearDigitBuffer(true)
                        .ivrModuleId(null)
                        .baseName(String.valueOf(call.getCDRSession().getId()))
                        .recordingName("caller intro")
                        .suppressDtmf(true)
                        .wordCountEnabled(true)
                        .recordingType(RecordingType.QCB_VOICEMAIL)
                        .recordCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC)
                        .build()
        );
    }

    /**
     * Lifecycle of the bot. IDLE until start, RUNNING while segments play, STOPPING after stop
     * interrupted a running media op, and STOPPED once that op reports completion.
     */
    private enum State {IDLE, RUNNING, STOPPING, STOPPED}

    private final String taskId;
    private final Call call;
    private final AnnConfig annConfig;
    private final CcrConfig ccrConfig;
    private final EstimatedWaitTimeProvider ewtProvider;
    private final List<AnnouncementSegment> programSegments;
    private final MediaOpProcessor mediaOpProcessor;
    private final PromptManager promptManager;
    @NonNull
    private final RecordingManager recordingManager;
    /**
     * Set by the start command and used by every segment and CCR step to report outcomes.
     */
    private QueueTimeBotListener listener;
    /**
     * When true, the next media op clears pending DTMF. Segments reset it after use, so only the
     * first op after construction or after leaving the callback routine discards earlier key
     * presses.
     */
    private boolean clearDigitBuffer;
    /**
     * Shared between stop() and the command thread, hence volatile. It is nulled after release so
     * that a later stop builds a fresh latch.
     */
    private volatile CountDownLatch latch;
    /**
     * Stays true until the program wraps past its last segment; after that only recurring segments
     * are replayed.
     */
    private boolean firstRound;
    /**
     * Position of the current announcement in programSegments. CCR segments never change it, so
     * leaving the routine resumes at the announcement that was interrupted.
     */
    private int segmentIndex;
    private ProgramSegment segment;
    /**
     * Created lazily on the first callback entry and reused afterwards, so a recorded name and a
     * typed number survive leaving and re-entering the routine.
     */
    private CallbackRoot callbackRoot;
    private State state;
    /**
     * Set once ConfirmSegment has started. It decides between reporting a confirmation and
     * reporting an abort when the routine ends.
     */
    private volatile boolean callbackConfirmed;
    /**
     * Ensures CALLBACK_CONFIRMED reaches the listener at most once, even though both
     * ConfirmSegment completion and a later stop completion call reportCcrResult.
     */
    private AtomicBoolean wasNotifiedCallbackConfirmed = new AtomicBoolean(false);
    /**
     * True while the callback routine was entered through startBuildInCcr rather than by a key
     * press; passed to listener callbacks negated.
     */
    private boolean ccrForced;
    /**
     * Selects libphonenumber parsing and E.164 handling of the callback number instead of digit
     * filtering. It is read when CallbackRoot is built and again in each menu and input step.
     */
    private boolean e164 = false;
    private int countryCode = -1;

    @NotNull
    private final Executor executor;
    @NotNull
    private final Lock lock;
    /**
     * Pending commands, paired with queueSize. The counter, not the queue, decides when a drain
     * task must be scheduled.
     */
    @NotNull
    private final Queue<Runnable> commandQueue;
    @NotNull
    private final AtomicInteger queueSize;
    /**
     * One shared Runnable, so every executor submission runs the same drain loop.
     */
    @NotNull
    private final Runnable asyncInvoker;

    /**
     * Builds the whole announcement program up front and points segment at its first entry.
     * createProgram never returns an empty list, because an empty announcement list still yields a
     * TerminalSegment, so get(0) is safe. MediaOpProcessor receives this object as its listener,
     * so media completions come back through onCompleted and are queued like any other command.
     */
    public QueueTimeAudioBot(
            @NotNull final String taskId,
            @NotNull final AcdRouteConfig routeConfig,
            @NotNull final Call call,
            @NotNull final EstimatedWaitTimeProvider ewtProvider,
            @NotNull final ScheduledExecutorService scheduler,
            @NotNull final Executor executor,
            final @Nullable Object holdRequester,
            final PromptManager promptManager,
            @NotNull RecordingManager recordingManager
    ) {

        // Fails construction early, because createProgram and every segment read annConfig without
        // null checks.
        Preconditions.checkNotNull(routeConfig.getAnnConfig(), "Announcement config must not be null");

        this.taskId = taskId;
        this.call = call;
        this.annConfig = routeConfig.getAnnConfig();
        this.ccrConfig = routeConfig.getCcrConfig();
        this.ewtProvider = ewtProvider;
        this.promptManager = promptManager;
        this.recordingManager = recordingManager;

        mediaOpProcessor = new MediaOpProcessor(this, taskId, call, scheduler, executor, holdRequester);
        clearDigitBuffer = annConfig.isClearDigitBuffer();
        programSegments = createProgram();
        firstRound = true;
        segmentIndex = 0;
        segment = programSegments.get(0);
        state = State.IDLE;
        callbackConfirmed = false;
        ccrForced = false;

        this.executor = executor;
        lock = new ReentrantLock();
        commandQueue = new ConcurrentLinkedQueue<>();
        queueSize = new AtomicInteger(0);
        asyncInvoker = this::invokeHandler;
    }

    @Override
    public String toString() {
        return "QueueTimeAudioBot{" +
                "#T" + taskId +
                " state=" + state +
                '}';
    }

    /**
     * Drains the command queue on an executor thread. The lock keeps two drains from overlapping.
     * The loop runs until the counter drops to zero, so commands queued during the drain are
     * handled here and not rescheduled. An exception from one command is logged and the loop goes
     * on to the next.
     */
    private void invokeHandler() {

        final String initialThreadName = Thread.currentThread().getName();
        lock.lock();
        try {
            // Adds the bot's toString to the thread name while commands run, so log lines carry
            // the task id; the finally block restores the name.
            Thread.currentThread().setName(initialThreadName + '/' + toString());
            int currQueueSize = queueSize.get();
            while (currQueueSize > 0) {
                // queueCommand offers a command before it increments the counter, so a positive
                // count always has a matching entry to poll.
                Runnable command = commandQueue.poll();
                try {
                    command.run();
                } catch (final Exception e) {
                    log.error("Exception in QueueTimeAudioBot command {}", this, e);
                } finally {
                    // The counter is decremented after each command finishes, success or failure;
                    // reaching zero ends the loop.
                    currQueueSize = queueSize.decrementAndGet();
                }
            }
        } finally {
            lock.unlock();
            Thread.currentThread().setName(initialThreadName);
        }
    }

    /**
     * Schedules a drain only on the 0 to 1 transition of the counter. If a drain is already
     * running or scheduled, the new command is picked up by its loop. For example, two quick calls
     * give counts 1 and 2, so one executor submission handles both.
     */
    private void queueCommand(@NotNull final Runnable command) {
        commandQueue.offer(command);
        final int currentQueueSize = queueSize.incrementAndGet();
        if (currentQueueSize == 1) {
            executor.execute(asyncInvoker);
        }
    }

    /**
     * Written through the queue so the flag changes between commands. It only has an effect if set
     * before CallbackRoot is built, or before the menu and input steps that read it.
     */
    public void setE164(final boolean e164) {
        queueCommand(() -> {
            this.e164 = e164;
        });
    }

    public void setCountryCode(final int countryCode) {
        queueCommand(() -> {
            this.countryCode = countryCode;
        });
    }

    /**
     * The parse runs inside the command, so a non-numeric string throws there; invokeHandler logs
     * it and countryCode keeps its previous value.
     */
    public void setCountryCode(final String countryCode) {
        queueCommand(() -> {
            this.countryCode = Integer.parseInt(countryCode);
        });
    }

    /**
     * Only an IDLE bot starts. Repeat calls, or calls after stop, leave the state untouched and
     * keep the first listener.
     */
    @Override
    public void start(@NotNull final QueueTimeBotListener listener) {
        queueCommand(() -> {
            if (this.state == State.IDLE) {
                this.listener = listener;
                this.segment.start();
                this.state = State.RUNNING;
            }
        });
    }

    /**
     * Forces the callback routine from a running announcement. It sets ccrForced and stops the
     * media op but leaves state RUNNING, so the resulting STOPPED completion is routed to
     * stoppedInRunningState instead of ending the bot. Calls made while a CCR step is active or
     * while not RUNNING are ignored.
     */
    @Override
    public void startBuildInCcr() {
        queueCommand(() -> {
            if (this.isCcrInProgress() || this.state != State.RUNNING) {
                return;
            }

            this.ccrForced = true;
            this.mediaOpProcessor.stop();
        });
    }

    /**
     * The latch is created outside the queue so the caller receives it at once. From IDLE or
     * STOPPED it is released inside the command. From RUNNING the state becomes STOPPING and the
     * latch waits for the media op's completion in onCompleted.
     */
    @Override
    public CountDownLatch stop() {
        CountDownLatch stopLatch = this.latch;
        if (stopLatch == null) {
            stopLatch = new CountDownLatch(1);
            this.latch = stopLatch;
        }
        final CountDownLatch pendingLatch = stopLatch;
        queueCommand(() -> {
            // Stopping from STOPPING shares the pending latch, which a later STOPPED/FAILED/
            // INTERRUPTED completion releases. Stopping from STOPPED releases the latch at once.
            if (this.state == State.IDLE || this.state == State.STOPPED) {
                this.state = State.STOPPED;
                pendingLatch.countDown();
            } else if (this.state == State.RUNNING) {
                this.mediaOpProcessor.stop();
                this.state = State.STOPPING;
            }
        });
        return pendingLatch;
    }

    /**
     * Single entry point for media completions, handled in order on the command thread. A STOPPED
     * completion while RUNNING means startBuildInCcr, because stop moves the state to STOPPING
     * before its completion arrives. STOPPED in any other state, or FAILED or INTERRUPTED in any
     * state, ends the bot. Other completions go to the current segment only while RUNNING and are
     * dropped otherwise.
     */
    @Override
    public void onCompleted(@NotNull final String digits, @NotNull final MediaOpReason reason) {
        queueCommand(() -> {
            log.debug("onCompleted: task={} state={} digits='{}' reason={}", taskId, state, digits, reason);
            if (this.state == State.RUNNING && reason == MediaOpReason.STOPPED) {
                stoppedInRunningState();
            } else if (reason == MediaOpReason.STOPPED || reason == MediaOpReason.FAILED || reason == MediaOpReason.INTERRUPTED) {
                // If a callback step was active when the bot ended, the listener still learns
                // whether the number was confirmed or the routine was aborted.
                if (isCcrInProgress()) {
                    log.debug("onCompleted: task={} reportCcrResult callbackConfirmed={}", taskId, callbackConfirmed);
                    this.reportCcrResult();
                }
                // Opens the latch returned by stop and clears it, so a later stop on the STOPPED
                // bot gets a new latch, which it releases at once.
                if (this.latch != null) {
                    this.latch.countDown();
                    this.latch = null;
                }
                this.state = State.STOPPED;
            } else if (this.state == State.RUNNING) {
                this.segment.onCompleted(digits, reason);
            }
        });
    }

    /**
     * A stop while running is a forced CCR request: the current segment is completed as if the
     * callback digit (or the default CCR entry) had been pressed.
     */
    private void stoppedInRunningState() {
        log.debug("onCompleted: force built-in callback confirmation routine");
        // CCR_DEFAULT_ENTRY is matched with equals in AnnouncementSegment.onCompleted, so the
        // forced entry works even when no callback digit is configured.
        if (annConfig.getCallbackDigit() == null) {
            segment.onCompleted(CCR_DEFAULT_ENTRY, MediaOpReason.DIGIT);
        } else {
            segment.onCompleted(annConfig.getCallbackDigit().toString(), MediaOpReason.DIGIT);
        }
    }

    /**
     * The callback routine counts as active exactly when the current segment is one of the four
     * CallbackRoot segment types.
     */
    private boolean isCcrInProgress() {
        return this.segment instanceof CallbackRoot.MenuSegment
                || this.segment instanceof CallbackRoot.CallerNameSegment
                || this.segment instanceof CallbackRoot.InputSegment
                || this.segment instanceof CallbackRoot.ConfirmSegment
                ;
    }

    /**
     * Turns the configured announcements into a flat segment list. Each announcement may be
     * preceded by a pause: its own pause if positive, otherwise the fixed EWT pause when the
     * previous entry was an EWT readout. Example: announcements [prompt A, recurring EWT,
     * recurring prompt B with pause 0] give [Prompt A, Ewt, Pause(recurring, RECURRING_EWT_PAUSE),
     * Prompt B].
     */
    @NotNull
    private List<AnnouncementSegment> createProgram() {
        boolean hasRecurringSegments = false;
        List<AnnConfig.Announcement> announcements = annConfig.getAnnouncements();
        List<AnnouncementSegment> programSegments = Lists.newArrayListWithExpectedSize(announcements.size() * 2 + 1);
        boolean isPreviousSegmentEwt = false;
        for (AnnConfig.Announcement announcement : announcements) {
            hasRecurringSegments |= announcement.isRecurring();
            if (announcement.getPause() > 0) {
                // The inserted pause takes the recurring flag of the announcement it precedes, so
                // it is replayed, or dropped, together with that announcement.
                programSegments.add(new PauseSegment(announcement.isRecurring(), announcement.getPause()));
            } else if (isPreviousSegmentEwt) {
                programSegments.add(new PauseSegment(announcement.isRecurring(), RECURRING_EWT_PAUSE));
            }
            if (announcement.isEstimatedWaitTimePrompt()) {
                programSegments.add(new EwtSegment(announcement.isRecurring()));
                isPreviousSegmentEwt = true;
            } else {
                programSegments.add(new PromptSegment(announcement.isRecurring(), announcement.getPromptReference()));
                isPreviousSegmentEwt = false;
            }
        }
        // With recurring entries the program loops through selectAnnouncementSegment. Without any,
        // a TerminalSegment is appended so that the program ends in an endless hold.
        if (hasRecurringSegments) {
            if (programSegments.size() == 1 && programSegments.get(0) instanceof EwtSegment) {
                // a lone recurring EWT prompt gets a pause before it repeats
                programSegments.add(new PauseSegment(true, RECURRING_EWT_PAUSE));
            }
        } else {
            // TerminalSegment is recurring, so after the first round selectAnnouncementSegment
            // lands on it and nothing else.
            programSegments.add(new TerminalSegment());
        }
        return programSegments;
    }

    /**
     * Advances segmentIndex cyclically until it finds a playable segment. During the first round
     * every segment qualifies. Wrapping from the last index clears firstRound, after which only
     * recurring segments are chosen. Example: [A, B, Terminal] with A and B non-recurring goes A,
     * B, Terminal, then wraps, skips A and B, and returns Terminal again. The loop ends because
     * createProgram guarantees at least one recurring segment.
     */
    private void selectAnnouncementSegment() {
        segment = null;
        while (segment == null) {
            if (segmentIndex == programSegments.size() - 1) {
                firstRound = false;
                segmentIndex = 0;
            } else {
                segmentIndex++;
            }
            final AnnouncementSegment tentativeSegment = programSegments.get(segmentIndex);
            if (firstRound || tentativeSegment.isRecurring()) {
                segment = tentativeSegment;
            }
        }
    }

    /**
     * Leaves the callback routine and replays the announcement at segmentIndex from its start. The
     * digit buffer is cleared so that menu key presses are not read by that announcement.
     */
    private void continueAnnouncementPlayback() {
        listener.onBuildInCcrAborted(taskId);
        clearDigitBuffer = true;
        ccrForced = false;
        segment = programSegments.get(segmentIndex);
        segment.start();
    }

    /**
     * Confirmed numbers end the bot's job through onStopped, guarded so it fires once. Unconfirmed
     * routines are reported as aborted and the forced flag is reset.
     */
    private void reportCcrResult() {
        if (callbackConfirmed) {
            if (wasNotifiedCallbackConfirmed.compareAndSet(false, true)) {
                listener.onStopped(
                        QueueTimeBotListener.StopReason.CALLBACK_CONFIRMED,
                        taskId,
                        annConfig.getCallbackDigit(),
                        !ccrForced
                );
            }
        } else {
            listener.onBuildInCcrAborted(taskId);
            ccrForced = false;
        }
    }

    /**
     * Looks up a prompt's file path in the language stored in the call's CALL_LANGUAGE attached
     * variable. FinderException is passed on so callers can fall back to bundled audio.
     */
    private String getPromptPath(final long promptId) throws FinderException {
        final String language = SecureValue.extract(
                this.call.getCDRSession().getCallAttachedVariable(SystemCAVGroup.CALL_LANGUAGE.getId())
        );
        return promptManager.getNasFile(promptManager.getPromptAttributes(promptId), language).toString();
    }

    /**
     * Builds one digit prompt path per decimal digit of the number, skipping any other character.
     * If any lookup fails, the partial list is discarded and rebuilt entirely from AudioUtil
     * files, so the readout never mixes the two sources.
     */
    private Collection<String> getPromptPathsForSayNumber(@Nullable final String number) {
        final ArrayList<String> prompts = new ArrayList<>(number.length());
        try {
            for (int i = 0; i < number.length(); ++i) {
                char c = number.charAt(i);
                if (Character.isDigit(c)) {
                    prompts.add(getPromptPath(AudioConstants.DIGIT_PROMPT_IDS.get(c - '0')));
                }
            }
        } catch (FinderException e) {
            log.error("Cannot find all digit prompts for number: " + number, e);
            prompts.clear();
            for (File digitFile : AudioUtil.getFilesForSayNumber(number)) {
                prompts.add(digitFile.toString());
            }
        }
        return prompts;
    }

    /**
     * Base of every step. start launches one media op, and the inherited onCompleted receives its
     * result and decides what runs next.
     */
    static abstract class ProgramSegment implements MediaOpListener {

        public abstract void start();

    }

    /**
     * Announcement step in the queue program. On completion it either advances the program, enters
     * the callback routine, or stops the bot on a terminating digit.
     */
    private abstract class AnnouncementSegment extends ProgramSegment {

        private final boolean recurring;

        AnnouncementSegment(final boolean recurring) {
            this.recurring = recurring;
        }

        public boolean isRecurring() {
            return recurring;
        }

        @Override
        public void onCompleted(@NotNull final String digits, @NotNull final MediaOpReason reason) {
            // No digit means the op ran to its end, so playback moves on to the next eligible
            // segment.
            if (digits.isEmpty()) {
                selectAnnouncementSegment();
                segment.start();
            } else {
                final char lastDigit = digits.charAt(digits.length() - 1);
                final CallInfo callInfo = call.getCallInfo();
                // Only the last pressed digit counts. Entering the routine also requires call info
                // with a non-null, non-zero campaign id; without one, the callback key is treated
                // like any other digit.
                if ((digits.equals(CCR_DEFAULT_ENTRY) || (annConfig.getCallbackDigit() != null && lastDigit == annConfig.getCallbackDigit()))
                        && callInfo != null && callInfo.getCampaignId() != null && callInfo.getCampaignId() != 0) {
                    if (callbackRoot == null) {
                        callbackRoot = new CallbackRoot();
                    }
                    // segmentIndex is left unchanged, so continueAnnouncementPlayback can come
                    // back to this announcement.
                    callbackRoot.start();
                    listener.onBuildInCcrEntered(taskId);
                } else if (annConfig.getDigits().indexOf(lastDigit) == -1) {
                    selectAnnouncementSegment();
                    segment.start();
                } else {
                    // A configured digit ends queue time; the digit itself is passed to the
                    // listener.
                    listener.onStopped(QueueTimeBotListener.StopReason.TERM_DIGIT_PRESSED, taskId, lastDigit, !ccrForced);
                }
            }
        }
    }

    private final class PromptSegment extends AnnouncementSegment {

        private final AnnConfig.LocalizedPromptReference promptReference;

        PromptSegment(final boolean recurring, final AnnConfig.LocalizedPromptReference promptReference) {
            super(recurring);
            this.promptReference = promptReference;
        }

        @Override
        public void start() {
            final String fileName;
            try {
                // getPromptAttributesNoLock is used here, while getPromptPath uses
                // getPromptAttributes. On a lookup error the method logs and returns before play,
                // so clearDigitBuffer keeps its value.
                fileName = promptManager.getNasFileName(promptManager.getPromptAttributesNoLock(promptReference.getPromptId()), promptReference.getLanguage());
            } catch (Exception e) {
                log.error("Error starting Prompt Segment. Prompt {}", promptReference, e);
                return;
            }
            mediaOpProcessor.play(fileName, annConfig.getDigits(), clearDigitBuffer);
            clearDigitBuffer = false;
        }

    }

    private final class PauseSegment extends AnnouncementSegment {

        private final int pause;

        PauseSegment(final boolean recurring, final int pause) {
            super(recurring);
            this.pause = pause;
        }

        @Override
        public void start() {
            // Plays silence or music on hold, depending on config, while still listening for the
            // configured digits.
            mediaOpProcessor.pause(pause, annConfig.isPlayMusicOnHold(), null, annConfig.getDigits(), null, clearDigitBuffer);
            // The buffer flag is consumed only when digits are being collected, so an earlier
            // clear request carries over to the next segment.
            if (!annConfig.getDigits().isEmpty()) {
                clearDigitBuffer = false;
            }
        }

    }

    private final class EwtSegment extends AnnouncementSegment {

        /**
         * Map from a threshold (scaled by 60 against the wait time) to a prompt id, copied from
         * the config so the adjustment below does not change the shared config.
         */
        private final TreeMap<Integer, Long> ewtPrompts;

        EwtSegment(final boolean recurring) {
            super(recurring);
            ewtPrompts = new TreeMap<>(annConfig.getEwtPrompts());
            // Re-keys the smallest threshold to 0 so that the lowest tier matches any non-negative
            // wait time. For example, {2: p1, 5: p2} becomes {0: p1, 5: p2}.
            if (!ewtPrompts.isEmpty()) {
                int ewtMin = Collections.min(ewtPrompts.keySet());
                if (0 < ewtMin) {
                    long minPromptId = ewtPrompts.remove(ewtMin);
                    ewtPrompts.put(0, minPromptId);
                }
            }
        }

        @Override
        public void start() {
            String fileName = retrieveEwtPrompt();
            mediaOpProcessor.play(fileName, annConfig.getDigits(), clearDigitBuffer);
            clearDigitBuffer = false;
        }

        /**
         * Fallback ladder by wait time with cut-offs at 120, 180, 300 and 600. Each tier first
         * tries the localized prompt and falls back to a bundled wav path if the lookup throws
         * FinderException.
         */
        private String getDefaultEwtPrompt(final int estimatedWaitTime) {
            if (estimatedWaitTime < 120) {
                try {
                    return getPromptPath(-31L);
                } catch (FinderException e) {
                    log.error("Cannot find 'EWT less then 2 min' prompt", e);
                    return AudioConstants.EWT_LESS_THEN_2_MIN_WAV.getPath();
                }
            }
            if (estimatedWaitTime < 180) {
                try {
                    return getPromptPath(-32L);
                } catch (FinderException e) {
                    log.error("Cannot find 'EWT more then 2 min' prompt", e);
                    return AudioConstants.EWT_MORE_THEN_2_MIN_WAV.getPath();
                }
            }
            if (estimatedWaitTime < 300) {
                try {
                    return getPromptPath(-33L);
                } catch (FinderException e) {
                    log.error("Cannot find 'EWT more then 3 min' prompt", e);
                    return AudioConstants.EWT_MORE_THEN_3_MIN_WAV.getPath();
                }
            }
            if (estimatedWaitTime < 600) {
                try {
                    return getPromptPath(-34L);
                } catch (FinderException e) {
                    log.error("Cannot find 'EWT more then 5 min' prompt", e);
                    return AudioConstants.EWT_MORE_THEN_5_MIN_WAV.getPath();
                }
            }
            try {
                return getPromptPath(-35L);
            } catch (FinderException e) {
                log.error("Cannot find 'EWT more then 10 min' prompt", e);
                return AudioConstants.EWT_MORE_THEN_10_MIN_WAV.getPath();
            }
        }

        /**
         * Scans thresholds from highest to lowest and uses the first one not above the provider's
         * value. Example: with {0: p1, 5: p2} and a wait of 200, key 5 gives 300 and is skipped,
         * key 0 gives 0 and selects p1. A failed lookup stops the scan and uses the default
         * ladder; so does a negative wait, since it matches no tier.
         */
        private String retrieveEwtPrompt() {
            int estimatedWaitTime = ewtProvider.getEstimatedWaitTime(taskId);
            for (Map.Entry<Integer, Long> ewtPrompt : ewtPrompts.descendingMap().entrySet()) {
                if (null != ewtPrompt.getKey() && null != ewtPrompt.getValue()) {
                    int ewtLow = ewtPrompt.getKey() * 60;
                    if (ewtLow <= estimatedWaitTime) {
                        long promptId = ewtPrompt.getValue();
                        try {
                            return getPromptPath(promptId);
                        } catch (Exception e) {
                            log.error("Failed to resolve prompt id (" + promptId + ") to path", e);
                            break;
                        }
                    }
                }
            }
            return getDefaultEwtPrompt(estimatedWaitTime);
        }

    }

    /**
     * Endless hold used when no announcement recurs. Pausing for Integer.MAX_VALUE still listens
     * for configured digits, so a key press can end it.
     */
    private final class TerminalSegment extends AnnouncementSegment {

        TerminalSegment() {
            super(true);
        }

        @Override
        public void start() {
            mediaOpProcessor.pause(Integer.MAX_VALUE, annConfig.isPlayMusicOnHold(), null, annConfig.getDigits(), null, clearDigitBuffer);
            clearDigitBuffer = false;
        }

    }

    /**
     * Built-in callback confirmation routine. Its nested segments become the bot's current segment
     * in turn: caller name, then menu, then input or confirm, with '*' leading back to the
     * announcements. The callback number is resolved once here and updated by later steps.
     */
    private final class CallbackRoot {

        private final MenuSegment menuSegment;
        private final CallerNameSegment callerNameSegment;
        private final InputSegment inputSegment;
        private final ConfirmSegment confirmSegment;
        /**
         * Stays null until a caller-name recording succeeds; needToRecordCallerName depends on
         * this.
         */
        private RecordingValue recordingValue;
        private String callbackNumber;

        CallbackRoot() {
            menuSegment = new MenuSegment();
            callerNameSegment = new CallerNameSegment();
            inputSegment = new InputSegment();
            confirmSegment = new ConfirmSegment();

            this.recordingValue = null;
            try {
                // Prefers the number stored in the call-attached variable named by the CCR config.
                // A RuntimeException from that lookup is ignored and handled like a missing value.
                callbackNumber = SecureValue.extract(call.getCDRSession().getCallAttachedVariables().get(ccrConfig.getDefaultPhoneCavId()));
            } catch (final RuntimeException e) {
                // ignore
            }
            if (callbackNumber == null) {
                callbackNumber = call.getNumber() == null ? "" : call.getNumber();
            }

            // Without E.164 mode only digits are kept. In E.164 mode a valid number in the
            // configured country is reduced to its national number, and anything else is left raw
            // for the menu to re-parse.
            if (!e164) {
                callbackNumber = PhoneUtils.Dnis.filterDigitsOnly(callbackNumber, PhoneUtils.DEFAULT_FORMAT);
            } else {
                try {
                    String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(countryCode);
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parseAndKeepRawInput(callbackNumber, regionCode);
                    if (phoneNumberUtil.isValidNumber(phoneNumber) && countryCode == phoneNumber.getCountryCode()) {
                        callbackNumber = Long.toString(phoneNumber.getNationalNumber());
                    }
                } catch (NumberParseException e) {
                    // we'll ask for a number - it's not valid
                }
            }
        }

        /**
         * Every entry and re-entry starts at the caller-name step. After a number is typed in,
         * InputSegment calls this again, so the menu reads the new number back; while
         * recordingValue is still null the voicemail prompt is offered again.
         */
        public void start() {
            segment = callerNameSegment;
            segment.start();
        }

        private final class MenuSegment extends ProgramSegment {

            private Iterator<String> promptIt;
            /**
             * False while the intro, number and coda prompts are still queued. True once the final
             * timed wait for a menu key has started.
             */
            private boolean waitingForInput;

            @Override
            public void start() {
                // Plays intro, spoken number and coda as separate ops with menu keys 1, 2 and '*'.
                // A number that cannot be validated or read back falls through to the input step.
                if (!e164) {

                    if (PhoneUtils.Dnis.isValid(callbackNumber, ccrConfig.isAllowInternational(), PhoneUtils.DEFAULT_FORMAT)) {

                        final ImmutableList.Builder<String> promptBuilder = ImmutableList.builder();
                        String menuIntroPrompt = ccrConfig.getMenuIntroPrompt();
                        log.debug("{}: Callback menu: prompt={}", mediaOpProcessor, menuIntroPrompt);
                        promptBuilder.add(menuIntroPrompt);
                        promptBuilder.addAll(getPromptPathsForSayNumber(callbackNumber));
                        promptBuilder.add(ccrConfig.getMenuCodaPrompt());
                        promptIt = promptBuilder.build().iterator();
                        waitingForInput = false;
                        // The first prompt clears the buffer; the rest are chained from
                        // onCompleted without clearing.
                        mediaOpProcessor.play(promptIt.next(), CALLBACK_MENU_DIGITS, true);
                        return;
                    }
                } else {
                    Phonenumber.PhoneNumber phoneNumber;

                    // Parses first as a local number for the configured country's region and then
                    // with a leading '+', so both national and international raw numbers are
                    // accepted.
                    String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(countryCode);
                    Phonenumber.PhoneNumber validPhoneNumber = null;
                    try {
                        phoneNumber = phoneNumberUtil.parseAndKeepRawInput(callbackNumber, regionCode);
                        if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                            validPhoneNumber = phoneNumber;
                        }
                    } catch (NumberParseException e) {
                        // continue
                    }

                    if (null == validPhoneNumber) {
                        try {
                            phoneNumber = phoneNumberUtil.parseAndKeepRawInput("+" + callbackNumber, regionCode);
                            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                                validPhoneNumber = phoneNumber;
                            }
                        } catch (NumberParseException e) {
                            // we'll ask for a number - it's not valid
                        }
                    }

                    if (null != validPhoneNumber) {
                        // Once parsed, the stored callback number is rewritten in E.164 format,
                        // even if the code below goes on to ask for a new number.
                        callbackNumber = phoneNumberUtil.format(validPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                        // A number in the configured country, reached from the default region or
                        // from an explicit '+', is read back as its national digits. && binds
                        // tighter than ||, so the country check applies only to the '+' case.
                        if (Phonenumber.PhoneNumber.CountryCodeSource.FROM_DEFAULT_COUNTRY == validPhoneNumber.getCountryCodeSource()
                                || Phonenumber.PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_PLUS_SIGN == validPhoneNumber.getCountryCodeSource() && countryCode == validPhoneNumber.getCountryCode()) {
                            String nationalNumber = Long.toString(validPhoneNumber.getNationalNumber());

                            final ImmutableList.Builder<String> promptBuilder = ImmutableList.builder();
                            String menuIntroPrompt = ccrConfig.getMenuIntroPrompt();
                            log.debug("{}: Callback menu: prompt={}", mediaOpProcessor, menuIntroPrompt);
                            promptBuilder.add(menuIntroPrompt);
                            promptBuilder.addAll(getPromptPathsForSayNumber(nationalNumber));
                            promptBuilder.add(ccrConfig.getMenuCodaPrompt());
                            promptIt = promptBuilder.build().iterator();
                            waitingForInput = false;
                            mediaOpProcessor.play(promptIt.next(), CALLBACK_MENU_DIGITS, true);
                            return;
                        } else if (ccrConfig.isAllowInternational() || Phonenumber.PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_PLUS_SIGN != validPhoneNumber.getCountryCodeSource() && countryCode == validPhoneNumber.getCountryCode()) {
                            String playbackNumber = Integer.toString(validPhoneNumber.getCountryCode()) + Long.toString(validPhoneNumber.getNationalNumber());

                            final ImmutableList.Builder<String> promptBuilder = ImmutableList.builder();
                            String menuIntroPrompt = ccrConfig.getMenuIntroPrompt();
                            log.debug("{}: Callback menu: prompt={}", mediaOpProcessor, menuIntroPrompt);
                            promptBuilder.add(menuIntroPrompt);
                            promptBuilder.addAll(getPromptPathsForSayNumber(playbackNumber));
                            promptBuilder.add(ccrConfig.getMenuCodaPrompt());
                            promptIt = promptBuilder.build().iterator();
                            waitingForInput = false;
                            mediaOpProcessor.play(promptIt.next(), CALLBACK_MENU_DIGITS, true);
                            return;
                        }
                    }
                }
                segment = inputSegment;
                segment.start();
            }

            /**
             * An empty completion either chains the next menu prompt, starts the final wait, or,
             * once that wait has timed out, goes back to the announcements. Key 1 confirms, 2 asks
             * for a new number, '*' returns to the announcements, and any other key restarts the
             * wait.
             */
            @Override
            @SuppressWarnings("EnumSwitchStatementWhichMissesCases")
            public void onCompleted(@NotNull final String digits, @NotNull final MediaOpReason reason) {
                if (digits.isEmpty()) {
                    if (waitingForInput) {
                        continueAnnouncementPlayback();
                    } else if (promptIt.hasNext()) {
                        mediaOpProcessor.play(promptIt.next(), CALLBACK_MENU_DIGITS, false);
                    } else {
                        mediaOpProcessor.pause(ccrConfig.getWait4DigitTimeout(), false, null, CALLBACK_MENU_DIGITS, null, false);
                        waitingForInput = true;
                    }
                } else {
                    switch (digits.charAt(digits.length() - 1)) {
                        case '1': {
                            segment = confirmSegment;
                            segment.start();
                        }
                        break;
                        case '2': {
                            segment = inputSegment;
                            segment.start();
                        }
                        break;
                        case '*':
                            continueAnnouncementPlayback();
                            break;
                        default:
                            mediaOpProcessor.pause(ccrConfig.getWait4DigitTimeout(), false, null, CALLBACK_MENU_DIGITS, null, false);
                            waitingForInput = true;
                            break;
                    }
                }
            }

        }

        /**
         * Offers the caller a voicemail prompt to record their name before the menu. The step is
         * skipped when a recording already exists or the voicemail feature is off or has no
         * prompt.
         */
        private final class CallerNameSegment extends ProgramSegment {

            boolean needToRecordCallerName() {
                return null == recordingValue && ccrConfig.isQcbVoicemailEnabled() && !ccrConfig.getQcbVoicemailPrompt().isEmpty();
            }

            @Override
            public void start() {
                if (needToRecordCallerName()) {
                    final String qcbVoicemailPrompt = ccrConfig.getQcbVoicemailPrompt();

                    log.debug("{}: QCBVoicemail: prompt={}", mediaOpProcessor, qcbVoicemailPrompt);
                    mediaOpProcessor.play(qcbVoicemailPrompt, "#", true);
                } else {
                    segment = menuSegment;
                    segment.start();
                }
            }

            @Override
            public void onCompleted(
                    @NotNull final String digits,
                    @NotNull final MediaOpReason reason
            ) {
                // The prompt finished without a key, so the name is recorded first and then the
                // menu starts. '*' leaves the routine; any other key skips the recording.
                if (digits.isEmpty()) {
                    doRecordCallerName();
                    segment = menuSegment;
                    segment.start();
                } else if ('*' == digits.charAt(digits.length() - 1)) {
                    continueAnnouncementPlayback();
                } else {
                    segment = menuSegment;
                    segment.start();
                }
            }


            /**
             * Records only while the call is connected. Any failure is logged and leaves
             * recordingValue null, so the menu still runs.
             */
            private void doRecordCallerName() {
                try {
                    if (!call.isDisconnected()) {
                        recordingValue = recordVoicemail(call, recordingManager)
                                .getRecording();
                        log.info("RecordingManager.recordInputSync completed successfully: {}", recordingValue);
                    } else {
                        log.info("Call is disconnected");
                    }
                } catch (Exception e) {
                    log.warn("RecordingManager.recordInputSync has thrown exception", e);
                }
            }
        }

        /**
         * Collects a new callback number digit by digit. state tells whether the input prompt is
         * still playing or the code is waiting for digits.
         */
        private final class InputSegment extends ProgramSegment {

            private static final int CALLBACK_PROMPT_PLAYING = 2;
            private static final int CALLBACK_NUMBER_INPUT = 3;
            private StringBuilder callbackNumberBuffer;
            private int state;
            /**
             * While checkIfInternational is set, the first three digits decide, once, whether the
             * number is international; international raises the length limit from 10 to 20.
             */
            private boolean checkIfInternational;
            private boolean international;

            @Override
            public void start() {
                this.checkIfInternational = ccrConfig.isAllowInternational();
                // E.164 mode starts in international mode, so the 20-digit limit applies from the
                // first digit.
                this.international = e164;
                this.callbackNumberBuffer = new StringBuilder();
                String inputPrompt = ccrConfig.getInputPrompt();
                log.debug("{}: Callback input: prompt={}", mediaOpProcessor, inputPrompt);
                mediaOpProcessor.play(inputPrompt, CALLBACK_INPUT_DIGITS, true);
                state = CALLBACK_PROMPT_PLAYING;
            }

            @Override
            public void onCompleted(@NotNull final String digits, @NotNull final MediaOpReason reason) {
                if (digits.isEmpty()) {
                    // After the prompt ends without input, a timed wait for digits starts. If that
                    // wait times out, a non-empty buffer becomes the number in non-E.164 mode, and
                    // the routine restarts so the menu reads the number back.
                    switch (state) {
                        case CALLBACK_PROMPT_PLAYING: {
                            mediaOpProcessor.pause(ccrConfig.getWait4DigitTimeout(), false, null, CALLBACK_INPUT_DIGITS, null, false);
                            state = CALLBACK_NUMBER_INPUT;
                        }
                        break;
                        case CALLBACK_NUMBER_INPUT: {
                            if (!e164 && callbackNumberBuffer.length() > 0) {
                                callbackNumber = callbackNumberBuffer.toString();
                            }
                            // No break follows, so control falls into the empty default case.
                            callbackRoot.start();
                        }
                        default:
                            break;
                    }
                } else {
                    // Only decimal digits are stored; '#' and '*' are acted on below through the
                    // last character.
                    state = CALLBACK_NUMBER_INPUT;
                    appendDigits(digits);
                    if (!international) {
                        // Ten digits, or a completion with reason NORMAL, ends input at once in
                        // domestic mode.
                        if (callbackNumberBuffer.length() == 10 || reason == MediaOpReason.NORMAL) {
                            callbackNumber = callbackNumberBuffer.toString();
                            callbackRoot.start();
                            return;
                        } else if (checkIfInternational && callbackNumberBuffer.length() >= "011".length()) {
                            checkIfInternational = false;
                            international = callbackNumberBuffer.toString().startsWith("011");
                        }
                    } else {
                        if (callbackNumberBuffer.length() >= 20) {
                            callbackNumber = callbackNumberBuffer.toString();
                            callbackRoot.start();
                            return;
                        }
                    }
                    // '#' takes the buffer as the number (an empty buffer gives an empty number,
                    // which the menu validates again), '*' returns to the announcements, and any
                    // other key waits for more digits.
                    switch (digits.charAt(digits.length() - 1)) {
                        case '#': {
                            callbackNumber = callbackNumberBuffer.toString();
                            callbackRoot.start();
                        }
                        break;
                        case '*':
                            continueAnnouncementPlayback();
                            break;
                        default:
                            mediaOpProcessor.pause(ccrConfig.getWait4DigitTimeout(), false, null, CALLBACK_INPUT_DIGITS, null, false);
                            state = CALLBACK_NUMBER_INPUT;
                            break;
                    }
                }
            }

            void appendDigits(@NotNull final String digits) {
                for (char c : digits.toCharArray()) {
                    if (Character.isDigit(c)) {
                        callbackNumberBuffer.append(c);
                    }
                }
            }

        }

        /**
         * Final step. It notifies the listener of the number and recording as soon as it starts,
         * then plays a confirmation prompt that accepts no digits.
         */
        private final class ConfirmSegment extends ProgramSegment {

            @Override
            public void start() {
                // Set before the listener call, so a stop arriving during the prompt still reports
                // a confirmation through reportCcrResult.
                callbackConfirmed = true;
                listener.onCallbackNumberConfirmed(taskId, callbackNumber, recordingValue);
                String confirmationPrompt = ccrConfig.getConfirmationPrompt();
                log.debug("{}: Callback confirmation: prompt={}", mediaOpProcessor, confirmationPrompt);
                mediaOpProcessor.play(confirmationPrompt, null, false);
            }

            /**
             * Whatever the prompt's outcome, the confirmation is reported;
             * wasNotifiedCallbackConfirmed keeps a later stop completion from reporting it twice.
             */
            @Override
            public void onCompleted(@NotNull final String digits, @NotNull final MediaOpReason reason) {
                reportCcrResult();
            }

        }

    }

}
