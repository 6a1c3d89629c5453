/*
 * Records a caller's message for an IVR Recording module and returns the branch to follow. Each
 * processAsync call builds a RecordingExecutor over a copy of the module data. For voice sessions
 * it first deletes the recording kept from this module's previous run. It then repeats attempts of
 * play prompts, record, inspect the recording cause, optionally confirm, and either store the
 * result or retry. Retries chain through Context.tailCall, success completes the Context's loop
 * breaker, and handleRecordingComplete turns the final attempt count and last event into the
 * descendant branch or an ATTEMPTS_MAX_NUMBER_REACHED error.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingResult;
import com.syratec.cc.rec.RecordingType;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.FilePrompt;
import com.syratec.ivr.common.media.GetDigitsListener;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.media.PromptItem;
import com.syratec.ivr.common.speechreco.InputParser;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.RecognitionInputParser;
import com.syratec.ivr.modules.Recording;
import com.syratec.ivr.modules.data.ConfirmDialogData;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.data.RecordingData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.ConfirmationResult;
import com.syratec.ivr.modules.executors.voice.InputConfirmer;
import com.syratec.ivr.modules.executors.voice.RecognitionExecUtils;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.CastUtils;
import com.syratec.util.NASFile;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.ejb.FinderException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.Validate;

public class RecordingExecutorStub extends AbstractModuleExecutorBase {
    /**
     * Package-private; the Recording passed in is handed to the base class as module and read back
     * through getModule.
     */
    RecordingExecutorStub(Recording module, IvrExecutor parentExecutor) {
        super(module, parentExecutor);
    }

    @Override
    public Recording getModule() {
        // The cast holds because the constructor accepts only a Recording.
        return (Recording) module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
        // Each call builds a new RecordingData copy and gives it to a fresh RecordingExecutor as
        // runtimeData; getModule().getData() still returns the module's own object, which
        // RecordingExecutor.processAsync uses for the disposition and the Context.
        RecordingData dataCopy = new RecordingData(getModule().getData(), true );
        return new RecordingExecutor(fsm, dataCopy).processAsync();
    }

    @Override
    public boolean checkIsObjectInUse(NamedObject object) {
        // Base-class references are checked first; the greeting lookup below runs only when they
        // find nothing.
        if( super.checkIsObjectInUse( object ) ) {
            return true;
        }

        RecordingData data = getModule().getData();

        // Only a constant extension can be matched here; a variable-selected extension is resolved
        // only at call time in handleConfirmationResult, so it is never reported as in use.
        if( object instanceof UserValue && data.useRecordingAsGreeting &&
                data.greetingUserExtension != null && !data.greetingUserExtension.isVariableSelected() ) {
            // check selected extension against the object
            try {
                // Example: if the constant extension resolves to user id 42 and object is the
                // UserValue with id 42, the user counts as in use.
                Long userId = owner.findUserIdByExtension( data.greetingUserExtension.getConstantValue().convertToString() );
                if( ((UserValue) object).getId().equals( userId ) ) {
                    return true;
                }
            } catch( FinderException e ) {
                // An extension that no longer maps to a user is logged and treated as not in use
                // rather than failing the check.
                owner.getLogger().info("When checking user for presence in script, inconsistent extension " +
                        "found. Module " + getModule().getModuleLogName() );
                return false;
            }
        }

        return false;
    }

    /**
     * Runs a single execution of the Recording module on a copy of the module data.
     */
    class RecordingExecutor {
        /**
         * Captures the FSM and its logger; data is the per-run copy built in the outer
         * processAsync.
         */
        RecordingExecutor( IvrFSM fsm, RecordingData data ) {
            this.fsm = fsm;
            runtimeData = data;
            logger = fsm.getLogger();
        }

        /**
         * Non-voice sessions skip the record loop entirely, including removal of the previous
         * recording.
         */
        CompletableFuture<Branch> processVisualAsync() throws Exception {
            return VisualExecUtils.processVisualModuleAsync(fsm, getModule());
        }

        public CompletableFuture<Branch> processAsync() throws Exception {
            RecordingData data = getModule().getData();
            // Set before the media-type check, so both voice and visual runs record the module's
            // disposition.
            fsm.setLastDisposition( data.dispo.getId() );

            if (fsm.getSession().getMediaType() != MediaType.VOICE) {
                return processVisualAsync();
            }

            CallMediaHelper callMediaHelper = fsm.getCallMediaHelper();
            // Reached only for VOICE sessions, where the session is expected to be an
            // IvrVoiceSession.
            IvrVoiceSession session = CastUtils.cast( fsm.getSession() );
            // Greeting recordings are never registered with the recordings keeper, so only a
            // recording registered by handleConfirmationResult in an earlier run is removed here.
            removePreviousCallRecording( session );

            // The Context gets the module's own data, not runtimeData; its attempt limit and
            // exit-event check read data.maxAttempts and data.recoEvents.
            Context context = Context.builder()
                    .data(data)
                    .callMediaHelper(callMediaHelper)
                    .session(session)
                    .executor(fsm.getExecutorService())
                    .build();

            // The loop future and the loop breaker race; whichever completes first wins, so a
            // success exit via breakFromRecordingLoop ends processing even while tail calls are
            // still chained. handleRecordingComplete then decides the branch from the attempt
            // count and the last event.
            return runProcessingLoop(context)
                    .applyToEither( context.getLoopBreakerResult(), Function.identity() )
                    .thenApply( ignored -> handleRecordingComplete(context) );
        }

        /**
         * One attempt. The counter goes up first, so the first call is attempt 1. Prompts play
         * before the limit check, so the attempt past the limit still plays prompts. Example: with
         * maxAttempts 3 and three NO_INPUT results, attempt 4 plays whatever event prompts
         * RecognitionExecUtils returns for count 4, then canRunRecordingLoop is false and the loop
         * breaks, which handleRecordingComplete turns into the exceptional exit.
         */
        private CompletableFuture<Void> runProcessingLoop(Context context) {
            context.incrementCurrentAttempt();

            logger.info("Attempt started: " + context.getCurrentAttempt() + ", playing prompts");

            return playRecordingPromptsAsync(context).thenCompose( ignoredPlayResult -> {
                logger.debug("Started recording: attempt " + context.getCurrentAttempt() + " of " + runtimeData.maxAttempts);

                // Also false when the recognition event configured for this attempt and the last
                // event has the EXIT action.
                if( !context.canRunRecordingLoop() ) {
                    return context.breakFromRecordingLoop();
                }

                // Cleared so only this attempt's outcome counts; a rejected confirmation sets no
                // event, so the next attempt runs with lastEvent null and only the attempt limit
                // can stop it.
                context.setLastEvent( null );

                // The steps run in order; setRecordingResult and handleRecordResult may instead
                // start the next attempt, and the later steps here wait until that returned future
                // completes.
                return recordAsync(context)
                        .thenCompose( ignored -> handleRecordResult( context ) )
                        .thenCompose( ignored -> confirmRecording( context ) )
                        .thenCompose( confirmationResult -> handleConfirmationResult( confirmationResult, context ) );
            });
        }

        private CompletableFuture<Void> recordAsync( Context context ) {
            CallMediaHelper callMediaHelper = context.getCallMediaHelper();
            RecordingData data = context.getData();
            int maxDigits = runtimeData.DTMFtermination ? 1 : -1;

            try {
                // maxTime is scaled by 1000 (30 becomes 30000), the base name is the CDR session
                // id as text, and word counting is on because handleRecordResult reads
                // getWordCount for cause 3; maxDigits is 1 only with DTMF termination, else -1.
                RecordingParams recordingParams = RecordingParams.builder()
                        .maxDigits(maxDigits)
                        .maxSilence(runtimeData.finalSilence)
                        .maxTime(runtimeData.maxTime * 1000)
                        .termDigits( new String( VoiceChannel.IGNORE_TERM_DIGITS ) )
                        .clearDigitBuffer( true )
                        .ivrModuleId( fsm.getCurrentModueUid() )
                        .recordingName( getModule().getModuleName() )
                        .baseName( String.valueOf( context.getSession().getCdrSession().getId() ) )
                        .suppressDtmf( data.DTMFtermination )
                        .recordingType(RecordingType.RECORDING)
                        .recordCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC)
                        .wordCountEnabled( true )
                        .build();

                // The result is stored in the context before any cause handling.
                return callMediaHelper.recordAsyncFuture( recordingParams )
                        .thenCompose( result -> setRecordingResult( result, context ) );
            } catch( MaxSimultaneousRecordingsReachedException e ) {
                // Running out of recording ports becomes the module error
                // MAX_SIMULTANEOUS_RECORDINGS_REACHED; since recordAsync runs inside a
                // thenCompose, anything thrown here completes the chained future exceptionally.
                logger.warn("Cannot make record due to absence of free recording ports");
                throw new IvrExecutionException( IvrModuleSystemError.MAX_SIMULTANEOUS_RECORDINGS_REACHED );
            } catch( IncorrectCallStateException e ) {
                // Logged and rethrown unchanged, unlike other exceptions, which are wrapped by
                // CompletableFutureUtil.wrap.
                logger.warn("Operation failed due to incorrect call state: ", e);
                throw e;
            } catch( Exception e ) {
                throw CompletableFutureUtil.wrap(e);
            }
        }

        /**
         * Stores the result for the later steps, then either retries when no file was made or
         * points the confirmation prompt at the new file.
         */
        private CompletionStage<Void> setRecordingResult(RecordingResult result, Context context) {
            context.getResults().setRecordingResult( result );

            if( result.getRecording() == null ) {
                /* no recording was made */
                context.setLastEvent( RecognitionEvent.EventType.NO_INPUT );
                // A result with no recording counts as NO_INPUT and starts the next attempt.
                return context.tailCall( this::runProcessingLoop );
            }

            // Done before confirmation so the confirmation prompt uses this attempt's file; a
            // later attempt overwrites it with the newer file.
            replaceConfirmingPrompt( result.getRecording().getNasFile() );

            if( result.getCause() == 1 || result.getCause() == 2 ) {
                fsm.getFlowListener().onInputResultType( PlayerListener.PlayerResult.TERM_DIGIT );
            }

            return CompletableFutureUtil.nullFuture();
        }


        /**
         * Maps the recording cause to the next step: 2 fetches a digit, 3 with no digits and no
         * words is NO_INPUT, 4 is NO_MATCH or an INVALID_USER_INPUT error, while -1, 0 and cause 3
         * with input go on to confirmation; any other cause is logged and thrown as
         * IllegalStateException.
         */
        private CompletableFuture<Void> handleRecordResult( Context context ) {
            RecordingResult result = context.getResults().getRecordingResult();
            // Validate.notNull throws IllegalArgumentException if absent; setRecordingResult
            // stores it on the path that reaches this step.
            Validate.notNull(result, "result");

            if( result.getCause() == 2 ) {
                CallMediaHelper callMediaHelper = context.getCallMediaHelper();

                // The digits go to setGetDigitResult, which keeps only a one-character answer as
                // the termination digit.
                return callMediaHelper.getDigitsAsyncFuture( 1, -1, -1, VoiceChannel.IGNORE_TERM_DIGITS, false, false )
                        .thenApply( gdResult -> setGetDigitResult( gdResult, context ) );
            } else if( result.getCause() == 3 ) {
                // check - did we get any digits/words? - then not a tmo
                if( result.getDigitCount() == 0 && result.getWordCount() == 0 ) { // got a tmo
                    // Example: cause 3 with digit count 0 and word count 0 retries as NO_INPUT; a
                    // word count of 2 falls through to confirmation.
                    context.setLastEvent( RecognitionEvent.EventType.NO_INPUT );
                    return context.tailCall( this::runProcessingLoop );
                }
            } else if( result.getCause() == 4 ) {
                // With throwExceptionIfMaxSilenceReached set, no retry happens and the module
                // fails with INVALID_USER_INPUT.
                if( runtimeData.throwExceptionIfMaxSilenceReached ) {
                    throw new IvrExecutionException( IvrModuleSystemError.INVALID_USER_INPUT );
                }

                context.setLastEvent( RecognitionEvent.EventType.NO_MATCH );
                return context.tailCall( this::runProcessingLoop );
            } else if( result.getCause() != -1 && result.getCause() != 0 ) {
                String errMsg = "Unexpected result occurs on recording. Cause is " + result;
                logger.error( errMsg );
                throw new IllegalStateException(errMsg);
            }
            return CompletableFutureUtil.nullFuture();
        }

        private Void setGetDigitResult(GetDigitsListener.GetDigitsResult gdResult, Context context) {
            // A caller who has hung up fails the chain here, before the digits are used.
            context.checkAlive();

            // SecureValue.extract unwraps the digits; a null or multi-character value is treated
            // as an error.
            String digit = SecureValue.extract( gdResult.digits );

            if( digit != null && digit.length() == 1 ) {
                context.getResults().setRecordingTermDigit( digit );
                // Supplies the Void result for the thenApply in handleRecordResult.
                return CompletableFutureUtil.nothing();
            }

            String errMsg = "Unexpected result occurs on getDigits. Cause is " + gdResult.cause;
            logger.error( errMsg );
            throw new IllegalStateException(errMsg);
        }

        /**
         * Only REQUIRED runs a dialog; any other setting yields NOT_REQUIRED at once, which
         * handleConfirmationResult treats like CONFIRMED.
         */
        private CompletionStage<ConfirmationResult> confirmRecording( Context context ) {
            if( runtimeData.confirmData.confirmRequired == ConfirmDialogData.ConfirmRequired.REQUIRED ) {
                context.checkAlive();

                logger.debug("Trying to confirm recording...");

                // InputConfirmer takes runtimeData.confirmData, whose file prompts
                // replaceConfirmingPrompt already pointed at this attempt's recording, plus the
                // outer parseConfirmation to parse replies.
                return new InputConfirmer(
                        runtimeData.confirmData, fsm, RecordingExecutorStub.this::parseConfirmation,
                        fsm.getIvrExecutor().isRecognitionEnabled() )
                        .confirmAsync();
            }

            return CompletableFuture.completedFuture( ConfirmationResult.NOT_REQUIRED );
        }


        /**
         * An accepted recording is either set as a user's greeting or registered with the session,
         * then copied into variables before the loop is broken; any other result starts a new
         * attempt.
         */
        private CompletionStage<Void> handleConfirmationResult(ConfirmationResult confirmationResult, Context context) {
            logger.info("Confirmation completed (or not started) with result: " + confirmationResult );

            if( confirmationResult == ConfirmationResult.CONFIRMED || confirmationResult == ConfirmationResult.NOT_REQUIRED ) {
                RecordingData data = context.getData();
                IvrVoiceSession session = context.getSession();
                Context.Results results = context.getResults();

                if( data.useRecordingAsGreeting ) {
                    Value extensionValue;
                    try {
                        // The extension may be a variable or a constant; VariableUtils resolves it
                        // from the FSM variables now, and a VariableException is wrapped to fail
                        // the future.
                        extensionValue = VariableUtils.getValueFromHolder( fsm.getVariables(), data.greetingUserExtension );
                    } catch( VariableException e ) {
                        throw CompletableFutureUtil.wrap(e);
                    }

                    // A null extension value and an unknown extension both end in
                    // INVALID_AGENT_OR_EXTENSION.
                    boolean userNotFound = false;
                    if( extensionValue != null ) {
                        try {
                            Long userId = owner.findUserIdByExtension(extensionValue.convertToString());
                            owner.getGreetingManager().setUserGreeting(results.getRecordingResult().getRecording(), userId);
                        } catch( FinderException e ) {
                            userNotFound = true;
                        }
                    } else {
                        userNotFound = true;
                    }

                    if( userNotFound ) {
                        throw new IvrExecutionException( IvrModuleSystemError.INVALID_AGENT_OR_EXTENSION,
                                "User not found or variable is null" );
                    }
                } else {
                    // Registered under the module id so the next run of this module finds and
                    // removes it in removePreviousCallRecording.
                    session.getRecordingsKeeper().registerRecording( getModule().getModuleId(), results.getRecordingResult().getRecording() );
                    fsm.getFlowListener().onRecordingCreated();
                }

                try {
                    // Runs for greetings and registered recordings alike; the termination digit is
                    // null unless a cause 2 result stored one during this run.
                    processRecordedFile( results.getRecordingTermDigit(), results.getRecordingResult().getRecording() );
                } catch( VariableException e ) {
                    throw CompletableFutureUtil.wrap(e);
                }

                // Completes the loop breaker, which processAsync races against the loop future.
                return context.breakFromRecordingLoop();
            }

            // Rejected confirmation starts the next attempt with no event set.
            return context.tailCall( this::runProcessingLoop );
        }

        /**
         * Re-evaluates canRunRecordingLoop on the final counter and event once the loop has ended.
         */
        private Branch handleRecordingComplete( Context context ) {
            int currentAttempt = context.getCurrentAttempt();

            // Example: a success on attempt 2 of 3 leaves lastEvent null, so canRunRecordingLoop
            // stays true and the descendant branch is taken; a break at attempt 4 of 3 lands here.
            if( !context.canRunRecordingLoop() ) {
                // Attempts are exhausted or an EXIT event occurred: throw so that the exceptional exit is selected.
                logger.info("Maximum attempts count " + currentAttempt + " is reached. Selecting exceptional exit, leaving Recording module");
                throw new IvrExecutionException( IvrModuleSystemError.ATTEMPTS_MAX_NUMBER_REACHED );
            }
            logger.info("Recording is completed in " + currentAttempt + " attempts, leaving Recording module");

            // Successful completion of the recording module
            return new Branch( null, getModule().getDescendant() );
        }

        /**
         * Plays prompt for the previous recording event if applicable
         */
        private CompletableFuture<Void> playRecordingPromptsAsync(Context context) {
            int currentAttempt = context.getCurrentAttempt();
            RecognitionEvent.EventType lastEvent = context.getLastEvent();

            List<CompoundPrompt> prompts = getPromptsToPlayBeforeRecording( currentAttempt, lastEvent );
            // Lists.newLinkedList copies the prompts so playLoop can removeFirst without touching
            // the list RecognitionExecUtils returned.
            return playLoop( Lists.newLinkedList( prompts ), context );
        }

        /**
         * Plays prompts one at a time, each after the previous one finished; an empty list
         * completes at once.
         */
        private CompletableFuture<Void> playLoop( LinkedList<CompoundPrompt> prompts, Context context ) {
            if( prompts.isEmpty() ) {
                return CompletableFutureUtil.nullFuture();
            }

            CompoundPrompt prompt = prompts.removeFirst();
            return context.getCallMediaHelper().playPromptAsyncFuture( prompt, -1, VoiceChannel.IGNORE_TERM_DIGITS, true )
                    .thenCompose( playerResult -> {
                        // A hang-up during a prompt fails the chain before the next prompt starts.
                        context.checkAlive();

                        if( playerResult.isSuccessful() ) {
                            // Continues with the remaining prompts through the Supplier overload
                            // of Context.tailCall.
                            return context.tailCall( () -> playLoop(prompts, context) );
                        } else {
                            logger.error( "Unexpected result occurs on play. Cause is " + playerResult );
                            // Any unsuccessful play ends the module with SYSTEM_ERR instead of
                            // skipping the prompt.
                            throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR, "Unexpected result occurs on play. Cause is " + playerResult);
                        }
                    });
        }

        /**
         * The module's prompts are passed only while currentAttempt is within
         * runtimeData.maxAttempts; for attempt 4 of 3, null is passed with the last event.
         */
        private List<CompoundPrompt> getPromptsToPlayBeforeRecording(int currentAttempt, RecognitionEvent.EventType lastEvent ) {
            return RecognitionExecUtils.getPromptsForAttempt(runtimeData.recoEvents, (
                    currentAttempt <= runtimeData.maxAttempts) ? runtimeData.prompts : null, lastEvent, currentAttempt, logger );
        }

        /**
         * Removal failures are only logged, so the new run goes on either way.
         */
        private void removePreviousCallRecording(IvrVoiceSession session) {
            RecordingValue prevRecording = session.getRecordingsKeeper().unregisterRecording( getModule().getModuleId() );
            if (prevRecording != null) {
                try {
                    owner.getRecordingManager().removeCallRecording(prevRecording.getId());
                    logger.debug("Recording [id=" + prevRecording.getId() + "] was removed");
                } catch( Exception e) {
                    logger.warn( "Error on removeCallRecording(id=" + prevRecording.getId() + ")", e);
                }
            }
        }

        /**
         * Walks the confirmation prompt items and points each file prompt that marks a recorded
         * message, or whose prompt variable equals the enabled varToAccessRecording name, at the
         * file just recorded; other items stay as they are.
         */
        private void replaceConfirmingPrompt(NASFile file2replaceWith) {
            for( PromptItem promptItem : runtimeData.confirmData.prompt.getItems() ) {
                if( !(promptItem instanceof FilePrompt) ) {
                    continue;
                }

                FilePrompt filePrompt = (FilePrompt)promptItem;
                // The null check on the variable name comes before equals is called on it.
                if( filePrompt.getPromptData().isRecordedMessage() ||
                        (runtimeData.varToAccessRecording.isEnabled() && runtimeData.varToAccessRecording.getName() != null
                                && runtimeData.varToAccessRecording.getName().equals(filePrompt.getPromptData().getPromptVariableName())) ) {
                    logger.debug( "Updating confirmation prompt with link to recorded file" );
                    filePrompt.setNASFile( file2replaceWith );
                }
            }
        }

        /**
         * Writes the enabled output variables after an accepted recording: duration from the
         * recording length, the termination digit only when one was captured, and the recording id
         * as a RECORDING file name.
         */
        private void processRecordedFile(String recordTermDigit, RecordingValue recording) throws VariableException {
            if (runtimeData.recordingDuration.isEnabled()) {
                // duration of the recording
                fsm.getVariables().setValue(runtimeData.recordingDuration.getName(),
                        new IntegerValue(false, recording.getLength()));
            }

            if (runtimeData.terminationCharacter.isEnabled() && recordTermDigit != null) {
                fsm.getVariables().setValue(runtimeData.terminationCharacter.getName(),
                        new StringValue(false, recordTermDigit));
            }

            if (runtimeData.varToAccessRecording.isEnabled()) {
                // Without an id only a warning is logged and the variable is left unchanged.
                if (recording.getId() != null) {
                    fsm.getVariables().setValue(runtimeData.varToAccessRecording.getName(),
                            new StringValue(StringValue.FileNameType.RECORDING, recording.getId()));
                } else {
                    logger.warn("Recording hasn't id");
                }
            }
        }

        private final IvrFSM fsm;
        /**
         * Per-run copy of the module data; replaceConfirmingPrompt edits prompt items reached
         * through it.
         */
        private final RecordingData runtimeData;
        private final LogWrapper logger;
    }

    @Data
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    private static class Context {
        /**
         * Builder matching that constructor; lastEvent and currentAttempt default to null and 0,
         * so the first runProcessingLoop call makes it attempt 1.
         */
        public static ContextBuilder builder() {
            return new ContextBuilder();
        }

        @NonNull
        private final RecordingData data;
        @NonNull
        private final CallMediaHelper callMediaHelper;
        @NonNull
        private final IvrVoiceSession session;
        @NonNull
        private final Executor executor;

        private RecognitionEvent.EventType lastEvent;
        private int currentAttempt;
        /**
         * Shared across attempts, so each new recording result replaces the previous one.
         */
        private final Results results = new Results();
        /**
         * Its result future completes on a successful exit through breakFromRecordingLoop.
         */
        private final CompletableFutureUtil.ShortCircuitCF<Void> recordingLoopBreaker = new CompletableFutureUtil.ShortCircuitCF<>();

        void incrementCurrentAttempt() {
            // Called once at the start of each attempt and never reset.
            currentAttempt++;
        }

        /**
         * Turns a caller hang-up into an unchecked wrapped exception so it can be thrown inside
         * future callbacks.
         */
        public void checkAlive() {
            try {
                session.checkAlive();
            } catch( CallerDisconnectedException e ) {
                throw CompletableFutureUtil.wrap(e);
            }
        }

        boolean canRunRecordingLoop() {
            // Inclusive limit: with maxAttempts 3, attempts 1 to 3 run and attempt 4 stops.
            return currentAttempt <= data.maxAttempts
                    && !hasReceivedExitEvent( currentAttempt, lastEvent, data );
        }

        CompletableFuture<Void> getLoopBreakerResult() {
            return recordingLoopBreaker.getResult();
        }

        CompletableFuture<Void> breakFromRecordingLoop() {
            // Completes the breaker with no value; handleRecordingComplete treats this as success
            // only if canRunRecordingLoop still holds.
            return recordingLoopBreaker.stopProcessingWithResult( CompletableFutureUtil.nothing() );
        }

        /* Run the next loop step as a tail call on the context's executor */
        CompletableFuture<Void> tailCall( Function<Context, CompletableFuture<Void>> func ) {
            return CompletableFutureUtil.recursiveTailCall(() -> func.apply(this), executor);
        }

        /**
         * Overload for steps that already capture their arguments, as playLoop does.
         */
        CompletableFuture<Void> tailCall( Supplier<CompletableFuture<Void>> supplier ) {
            return CompletableFutureUtil.recursiveTailCall( () -> supplier.get(), executor );
        }

        /**
         * The digit is set only on a cause 2 result and is not cleared between attempts.
         */
        @Setter
        @ToString
        @EqualsAndHashCode
        private static class Results {
            @Getter
            private RecordingResult recordingResult;
            @Getter
            private String recordingTermDigit;

            /**
             * Both fields start null.
             */
            public Results() {
            }
        }

        public static class ContextBuilder {
            private RecordingData data;
            private CallMediaHelper callMediaHelper;
            private IvrVoiceSession session;
            private Executor executor;
            private RecognitionEvent.EventType lastEvent;
            private int currentAttempt;

            ContextBuilder() {
            }

            public ContextBuilder data(@NonNull RecordingData data) {
                this.data = data;
                return this;
            }

            public ContextBuilder callMediaHelper(@NonNull CallMediaHelper callMediaHelper) {
                this.callMediaHelper = callMediaHelper;
                return this;
            }

            public ContextBuilder session(@NonNull IvrVoiceSession session) {
                this.session = session;
                return this;
            }

            public ContextBuilder executor(@NonNull Executor executor) {
                this.executor = executor;
                return this;
            }

            public ContextBuilder lastEvent(RecognitionEvent.EventType lastEvent) {
                this.lastEvent = lastEvent;
                return this;
            }

            public ContextBuilder currentAttempt(int currentAttempt) {
                this.currentAttempt = currentAttempt;
                return this;
            }

            public Context build() {
                // Arguments follow the field order of the all-args constructor.
                return new Context(data, callMediaHelper, session, executor, lastEvent, currentAttempt);
            }

            @Override
            public String toString() {
                return "RecordingExecutorStub.Context.ContextBuilder(data=" + this.data + ", callMediaHelper=" + this.callMediaHelper + ", session=" + this.session + ", executor=" + this.executor + ", lastEvent=" + this.lastEvent + ", currentAttempt=" + this.currentAttempt + ")";
            }
        }
    }

    /**
     * Looks up the recognition event configured for this attempt count and event type; only an
     * event whose action is EXIT stops the loop, and with no event since the last clear nothing is
     * looked up.
     */
    private static boolean hasReceivedExitEvent( int currentAttempt, RecognitionEvent.EventType lastEvent, RecordingData data ) {
        if( lastEvent != null ) {
            RecognitionEvent recognitionEventForCount = RecognitionExecUtils.getRecognitionEventForCount( data.recoEvents, currentAttempt, lastEvent );
            return recognitionEventForCount != null && recognitionEventForCount.getAction() == RecognitionEvent.EventActionType.EXIT;
        }

        return false;
    }

    @VisibleForTesting
    InputParser parseConfirmation( SecureValue result ) throws Exception {
        return RecognitionInputParser.parse( result );
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        // Double dispatch: the visitor's overload for RecordingExecutorStub runs.
        visitor.visit( this );
    }
}
