/*
 * Runs a yes/no confirmation dialog on a call, either by speech recognition against a built-in
 * boolean grammar or by reading a single DTMF digit. confirmAsync starts an attempt counter at 1
 * and passes it to runRecognitionLoop. Each pass of the loop chooses the prompts for the attempt,
 * waits for input, and calls itself again through the FSM executor until an answer arrives or
 * maxAttemptsToConfirm is exceeded. The mutable lastEvent field carries the no-input or no-match
 * event of one attempt into the prompt choice of the next. An instance therefore holds per-dialog
 * state that every call on it shares.
 */
package com.syratec.ivr.modules.executors.voice;

import com.syratec.cc.cm.RecognizeParams;
import com.syratec.helper.CheckedFunction;
import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.PlayerListener.PlayerResult;
import com.syratec.ivr.common.speechreco.BuiltinGrammar;
import com.syratec.ivr.common.speechreco.BuiltinGrammar.PropertyValueProvider;
import com.syratec.ivr.common.speechreco.InputParser;
import com.syratec.ivr.common.speechreco.RecognizeResult;
import com.syratec.ivr.modules.data.ConfirmDialogData;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.data.RecognitionPrompt;
import com.syratec.ivr.modules.executors.InputExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import static com.syratec.ivr.common.CompletableFutureUtil.recursiveTailCall;
import static com.syratec.ivr.common.CompletableFutureUtil.wrap;
import static com.syratec.ivr.common.media.CallMediaHelper.IGNORE_TERM_DIGITS;
import static com.syratec.ivr.modules.data.RecognitionEvent.EventType.NO_MATCH;
import static com.syratec.ivr.modules.executors.ExecUtils.applyRecognizeParameters;
import static java.util.concurrent.CompletableFuture.completedFuture;

/**
 * A class to perform input confirmation.
 * Note: this is a private API and not intended to be used by third parties.
 *
 */
public class InputConfirmer {

    /**
     * Returned by an attempt that ended on a recognition event recorded in lastEvent, and by the
     * loop once the attempts run out. Callers compare against it by identity.
     */
    private static final ConfirmationResult UNKNOWN_CONFIRMATION_RESULT = null; // intentional, for readability
    private final ConfirmDialogData data;
    private final IvrFSM fsm;
    private final CheckedFunction<SecureValue, InputParser, Exception> confirmationParserProvider;
    /**
     * Set when an attempt ends on an event and read when the next attempt's prompts or the final
     * prompt are chosen. It is cleared to null as soon as those prompts are chosen.
     */
    private RecognitionEvent.EventType lastEvent;
    /**
     * A flag denoting which method to use - recognition or plain DTMF. True means recognition is ON.
     */
    private boolean useRecognition;
    /**
     * Passed as the content ids of every recognition request built in recognizeConfirmationAsync.
     */
    private static final String[] CONTENT_IDS;

    static {
        CONTENT_IDS = new String[]{"helpgrammar@root-level.store", "helpgrammar_dtmf@root-level.store"};
    }

    /**
     * Standard non-trivial constructor.
     *
     * @param data                        Confirmation behavior configuration, including {@link ConfirmDialogData#prompt prompt},
     *                                    {@link ConfirmDialogData#maxAttemptsToConfirm max attempts to confirm}, {@link ConfirmDialogData#recoEvents events} and etc.
     * @param fsm                         IVR FSM which is used to make confirmations.
     * @param confirmationParserProvider  Used to parse (analyze) confirmation result.
     * @param useRecognition              A flag indicating what method to use: speech recognition when TRUE, plain DTMF if FALSE.
     */
    public InputConfirmer(ConfirmDialogData data, IvrFSM fsm, CheckedFunction<SecureValue, InputParser, Exception> confirmationParserProvider, boolean useRecognition) {
        this.data = data;
        this.fsm = fsm;
        this.confirmationParserProvider = confirmationParserProvider;
        this.useRecognition = useRecognition;
    }

    /**
     * Builds the prompt list for an attempt from the event prompt for the previous attempt's
     * lastEvent and/or the configured confirmation prompt, which is wrapped as a one-element list.
     * This must run before lastEvent is cleared.
     */
    private List<CompoundPrompt> getPromptsToPlayBeforeRecognize(int currentAttempt) {
        List<CompoundPrompt> prompts =  RecognitionExecUtils.getPromptsForAttempt(data.recoEvents,
                Arrays.asList(new RecognitionPrompt(data.prompt)), this.lastEvent, currentAttempt, fsm.getLogger());
        // Replaces each entry with a deep copy, so playback receives copies rather than the prompt
        // objects held in data.
        for (int i = 0; i < prompts.size(); i++) {
            prompts.set(i, prompts.get(i).getDeepCopy());
        }

        return prompts;
    }

    /**
     * Perform the confirmation. It starts with prompting the {@link ConfirmDialogData#prompt  prompt} (in scope of recognition loop),
     * then reacts for the result (on typed DTMF digits or spoken recognized words) and repeats until either user said 'confirmed',
     * 'not confirmed' (the user can say 'no', 'not' etc. based on built-in grammar) or error occurred.
     * The number of re-tries depends on {@link ConfirmDialogData#maxAttemptsToConfirm}
     *
     * @return Completion stage of {@link ConfirmationResult}
     */
    public CompletableFuture<ConfirmationResult> confirmAsync() {
        // Shared with every pass of the loop. After the loop it holds the first attempt number
        // above the limit, which playPromptForLastEvent uses to pick the final event prompt.
        AtomicInteger currentAttempt = new AtomicInteger(1);
        return runRecognitionLoop(currentAttempt).thenCompose(confirmationResult -> {
            // Example with maxAttemptsToConfirm 2 and two no-input attempts: the loop ends with
            // the counter at 3 and lastEvent NO_INPUT. The NO_INPUT prompt for count 2 is played,
            // and its player result does not change the NOT_CONFIRMED answer.
            if (confirmationResult == UNKNOWN_CONFIRMATION_RESULT) { // Attempts are passed
                return playPromptForLastEvent(currentAttempt).thenApply(playerResult -> {
                    fsm.getLogger().info("Confirmation attempts are passed, returning NOT_CONFIRMED");
                    return ConfirmationResult.NOT_CONFIRMED;
                });
            }
            return completedFuture(confirmationResult);
        });
    }

    /**
     * Plays the single event prompt configured for lastEvent at count currentAttempt-1. Because
     * recoPrompts is null, getPromptsForAttempt never adds the module prompt here. A missing,
     * ambiguous or unplayable prompt is only logged.
     */
    private CompletableFuture<PlayerResult> playPromptForLastEvent(AtomicInteger currentAttempt) {
        if (lastEvent != null) {
            List<CompoundPrompt> lcp = RecognitionExecUtils.getPromptsForAttempt(data.recoEvents, null, this.lastEvent,
                currentAttempt.get(), fsm.getLogger());

            if (lcp.isEmpty()) {
                fsm.getLogger().error("No prompts found for event: " + this.lastEvent);
            } else {
                if (lcp.size() <= 1) {
                    try {
                        CallMediaHelper cmHelper = fsm.getCallMediaHelper();
                        return cmHelper.playPromptAsyncFuture(lcp.get(0).getDeepCopy(), -1, IGNORE_TERM_DIGITS, false);
                    }  catch (CannotPlayWhileAMDetectingException e) {
                        fsm.getLogger().error("Unexpected exception", e);
                    }
                } else {
                    fsm.getLogger().error("Too much prompts found (" + currentAttempt + " ) for event: " + this.lastEvent);
                }
            }
        }
        // Also reached when lastEvent is null, for example when maxAttemptsToConfirm is below 1
        // and no attempt ran.
        return completedFuture(PlayerResult.OK); // interested on non-successful cases only
    }

    private CompletableFuture<ConfirmationResult> runRecognitionLoop(AtomicInteger currentAttempt) {
        // Checked before any prompt is played, so a limit of 0 yields the unknown result without
        // touching the call.
        if (currentAttempt.get() > data.maxAttemptsToConfirm) { // Attempts are passed
            return completedFuture(UNKNOWN_CONFIRMATION_RESULT);
        }
        fsm.getLogger().info("Started confirmation attempt " + currentAttempt + " of " + data.maxAttemptsToConfirm);
        List<CompoundPrompt> promptsToPlay = getPromptsToPlayBeforeRecognize(currentAttempt.get());
        // Cleared before recognizing so that only an event from this attempt is carried into the
        // next one.
        lastEvent = null; // it was processed, resetting
        return recognizeConfirmationAsync(promptsToPlay).thenCompose(confirmationResult -> {
            if (confirmationResult == UNKNOWN_CONFIRMATION_RESULT) { // lastEvent is not null, exceptions should be processed on upper
                // The counter is advanced first, so the next pass picks prompts for the next
                // attempt together with the lastEvent that was just recorded.
                currentAttempt.incrementAndGet();
                return recursiveTailCall(() -> runRecognitionLoop(currentAttempt), fsm.getExecutorService()); // trampolining
            }
            return completedFuture(confirmationResult);
        });
    }

    private CompletableFuture<ConfirmationResult> recognizeConfirmationAsync(List<CompoundPrompt> prompts) {
        // Speech mode builds a request using a boolean grammar in the default TTS language plus
        // the dialog's recognition settings. DTMF mode reads one digit after the prompts have
        // played.
        if (useRecognition) {
            String language = fsm.getDefaultLanguageForTts();
            RecognizeParams.RecognizeParamsBuilder builder = RecognizeParams.getBuilder(CONTENT_IDS,
                    InputExecutor.generateBuiltInGrammars(
                            BuiltinGrammar.booleanGrammar(language), null,
                            fsm.getLogger(), NoopPropertyValueProvider.INSTANCE, language));
            RecognizeParams params = applyRecognizeParameters(data, builder).build();
            return getCallMediaHelper()
                    .recognizeAsyncFuture(params, prompts)
                    .thenApply(this::processRecognitionResult);
        } else {
            return confirmFromDtmfAsync(prompts);
        }
    }

    private ConfirmationResult processRecognitionResult(RecognizeResult result) {
        // A failed operation is thrown from inside thenApply, so the returned future completes
        // exceptionally and the loop stops without further attempts.
        if (result.isOperationFailed()) {
            fsm.getLogger().error("Error occurred while tried to recognize, exiting module with exception" + result);
            throw wrap(new Exception("Error occurred during recognition, cause is " + result.getCause()));
        } else if (result.getEventType() != null) {
            this.lastEvent = result.getEventType();
            return UNKNOWN_CONFIRMATION_RESULT;
        } else {
            InputParser parser;
            try {
                // The provider turns the recognized value into a parser whose meaning decides the
                // answer. Its checked exception is wrapped so it can escape the lambda.
                parser = confirmationParserProvider.apply(result.getResult());
            } catch (Exception e) {
                throw wrap(e);
            }
            com.syratec.inf.SecureValue meaning = parser.getMeaning();
            fsm.getLogger().info("User's confirmation result (meaning) is: " + meaning);
            // Only the exact meaning string "true" confirms. Any other meaning counts as
            // NOT_CONFIRMED and is not retried.
            return "true".equals(com.syratec.inf.SecureValue.extract(meaning)) ?
                    ConfirmationResult.CONFIRMED : ConfirmationResult.NOT_CONFIRMED;
        }
    }

    /**
     * Wraps the checked exception so callers inside lambdas and future chains can use the helper
     * without a throws clause.
     */
    private CallMediaHelper getCallMediaHelper() {
        try {
            return fsm.getCallMediaHelper();
        } catch (CannotPlayWhileAMDetectingException e) {
            throw wrap(e);
        }
    }

    /**
     * Plays the prompts and waits up to the dialog's no-input timeout for one digit. Exceptions
     * raised while starting are rethrown wrapped rather than returned as a failed future.
     */
    private CompletableFuture<ConfirmationResult> confirmFromDtmfAsync(List<CompoundPrompt> prompts) {
        fsm.getLogger().debug("Trying to confirm using digits...");
        try {
            return getCallMediaHelper()
                    .playPromptsAndGetDigitAsyncFuture(prompts, data.getNoInputTimeout(), false)
                    .thenApply(this::analyzeDtmfInput);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * Maps the digit: "1" confirms and "2" rejects. Empty input records NO_INPUT, and anything
     * else, for example "9", records NO_MATCH. Both recorded cases return null, the unknown
     * result, so the loop retries.
     */
    private ConfirmationResult analyzeDtmfInput(com.syratec.inf.SecureValue digit) {
        if (com.syratec.inf.SecureValue.isEmpty(digit)) {
            this.lastEvent = RecognitionEvent.EventType.NO_INPUT;
            return null;
        }
        if (com.syratec.inf.SecureValue.extract(digit).equals("1")) {
            return ConfirmationResult.CONFIRMED;
        }
        if (com.syratec.inf.SecureValue.extract(digit).equals("2")) {
            return ConfirmationResult.NOT_CONFIRMED;
        } else {
            this.lastEvent = NO_MATCH;
            return null;
        }
    }

    /**
     * Property source for built-in grammar generation that returns null for every name.
     */
    private enum NoopPropertyValueProvider implements PropertyValueProvider {

        INSTANCE;

        @Override
        public String getValue(String name) {
            return null;
        }
    }
}
