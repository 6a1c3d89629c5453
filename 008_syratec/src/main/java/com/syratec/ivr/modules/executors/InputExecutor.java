/*
 * Runs an IVR input step: it plays prompts, collects speech or DTMF input over repeated
 * recognition attempts, writes the parsed meaning and extra return values into call variables, and
 * optionally asks the caller to confirm. The public processAsync wraps a private processAsync;
 * non-voice sessions go to the visual path, while voice sessions build a RecognitionContext and
 * run runRecognitionLoop. That loop chains recognizeInputAsync and processRecognizeResult and
 * calls itself again until the context reports an accepted result, no attempts left, or an exit
 * event. RecognitionContext is the mutable state shared across attempts, and the FSM's
 * InputExecutorState records attempts, grammars, results and status. The nested Builder turns the
 * module's grammar into voice and DTMF grammar XML, and resources such as call recording are
 * closed once the returned future completes.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.IvrResourceType;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.helper.CheckedFunction;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.NumberFormatGetter;
import com.syratec.ivr.common.flowlogging.IvrFlowListener;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.speechreco.Alphanum;
import com.syratec.ivr.common.speechreco.BuiltinGrammar;
import com.syratec.ivr.common.speechreco.Currency;
import com.syratec.ivr.common.speechreco.External;
import com.syratec.ivr.common.speechreco.InputParser;
import com.syratec.ivr.common.speechreco.Phone;
import com.syratec.ivr.common.speechreco.RecognizeResult;
import com.syratec.ivr.common.speechreco.ReturnValue;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.Input;
import com.syratec.ivr.modules.InputParserFactory;
import com.syratec.ivr.modules.RecognitionInputParser;
import com.syratec.ivr.modules.data.ConfirmDialogData;
import com.syratec.ivr.modules.data.InputModuleData;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.state.InputExecutorState;
import com.syratec.ivr.modules.executors.state.RecognitionExecutorState;
import com.syratec.ivr.modules.executors.state.RecognitionResult;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.ConfirmationResult;
import com.syratec.ivr.modules.executors.voice.InputConfirmer;
import com.syratec.ivr.modules.executors.voice.RecognitionExecUtils;
import com.syratec.ivr.variables.CavVariable;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.telecom.ResultCause;
import com.syratec.tts.elements.Utils;
import com.syratec.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang.Validate;

public class InputExecutor extends AbstractModuleExecutorBase {

    /**
     * Meaning value that marks a help request; the DTMF help grammar tag and the help-digit path
     * in getRecognizeResultFromDigits both produce it, and processRecognizeResult checks for it.
     */
    public static final String HELP_MEANING = "_HELP_";
    /**
     * Skips leading non-digits and captures an amount with exactly two decimals, with any word
     * characters after it; for example "$12.50" yields group "12.50", while "12.5" does not match
     * and the value is kept as is.
     */
    private static final String CURRENCY_NUANCE_DTMF_PATTERN = "\\D*(\\d+\\.\\d\\d)\\w*";

    public InputExecutor(Input module, IvrExecutor ivrExecutor) {
        super(module, ivrExecutor);
    }

    /**
     * Convenience overload that passes no executor, so a grammar needing a local-storage URL fails
     * in getLocalGrammarRuleRef and is reported as GRAMMAR_INVALID.
     */
    public static String[] generateBuiltInGrammars(BuiltinGrammar builtInGrammar, Character helpDigit,
            LogWrapper log, BuiltinGrammar.PropertyValueProvider provider, String language) {
        return generateBuiltInGrammars(builtInGrammar, helpDigit, log, provider, language, null);
    }

    /**
     * Generates the voice and DTMF grammars for the given builtin grammar.
     */
    @VisibleForTesting
    static String[] generateBuiltInGrammars(BuiltinGrammar builtInGrammar, Character helpDigit,
            LogWrapper log, BuiltinGrammar.PropertyValueProvider provider, String language, IvrExecutor ivrExecutor) {

        // Property validation runs before any building, so a bad property value is reported as
        // VARIABLE_ERROR rather than GRAMMAR_INVALID.
        try {
            builtInGrammar.validatePropertiesValues(provider);
        } catch (Exception ex) {
            log.warn("Builtin grammar property invalid: " + ex.getMessage());
            throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_ERROR, ex.getMessage(), ex);
        }

        Builder builder = builder().grammar(builtInGrammar).help(helpDigit).provider(provider).language(language)
                .executor(ivrExecutor);

        try {
            // Element 0 is the voice grammar and element 1 the DTMF grammar; either may be null,
            // for example the DTMF one when the grammar does not support DTMF.
            return new String[]{builder.buildVoiceGrammar(), builder.buildDtmfGrammar()};
        } catch (Exception ex) {
            log.warn("Failed to build grammar: " + ex.getMessage());
            throw new IvrExecutionException(IvrModuleSystemError.GRAMMAR_INVALID, ex.getMessage(), ex);
        }
    }

    @Override
    public Input getModule() {
        return (Input) module;
    }


    /**
     * An object counts as in use if the base class says so or, for a light IVR resource, if its
     * name matches one of the grammar's local-storage URLs.
     */
    @Override
    public boolean checkIsObjectInUse(NamedObject o) {
        if (super.checkIsObjectInUse(o)) {
            return true;
        }
        if (o instanceof IvrResourceLightValue) {
            IvrResourceLightValue res = (IvrResourceLightValue) o;
            return isIvrResourceInUse(res);
        } else {
            return false;
        }
    }

    /**
     * Checks if specified light IVR resource is used by this {@link Input} module
     *
     * @param value the light IVR resource value
     * @return true if IVR resource is used by the module
     */
    private boolean isIvrResourceInUse(IvrResourceLightValue value) {

        // Each check only applies when the property is a literal from local storage and not bound
        // to a variable, since only then is the stored value the resource name.
        BuiltinGrammar grammar = getModule().getData().grammar;

        if (valueCanBeUsedByExternalVoice(value, grammar)) {
            String voiceGrammarUrl = grammar
                    .getProperty(BuiltinGrammar.PropertyType.RULEREF).getValue().toString();
            if (value.getName().equals(voiceGrammarUrl)) {
                return true;
            }
        }
        // When the external DTMF check applies, its comparison decides the result and the alphanum
        // check below is not reached.
        if (valueCanBeUsedByExternalDtmf(value, grammar)) {
            String dtmfGrammarUrl = grammar
                    .getProperty(BuiltinGrammar.PropertyType.RULEREF_DTMF).getValue().toString();
            return (value.getName().equals(dtmfGrammarUrl));
        }

        if (valueCanBeUsedByAlphanum(value, grammar)) {
            String entriesValue = grammar.getProperty(BuiltinGrammar.PropertyType.ENTRIES).getValue().toString();
            return value.getName().equals(entriesValue);
        }

        return false;
    }

    /**
     * True only for an alphanum file resource when the grammar is Alphanum with entries from local
     * storage and no variable supplies ENTRIES.
     */
    private boolean valueCanBeUsedByAlphanum(IvrResourceLightValue value, BuiltinGrammar grammar) {
        return value.getType() == IvrResourceType.ALPHANUM_FILE
                && grammar.getVariableForProperty(BuiltinGrammar.PropertyType.ENTRIES) == null
                && grammar instanceof Alphanum
                && ((Alphanum) grammar).isEntriesFromLocalStorage();
    }

    /**
     * True only for a grammar file resource when the grammar is External, its voice grammar comes
     * from local storage, and RULEREF is not bound to a variable.
     */
    private boolean valueCanBeUsedByExternalVoice(IvrResourceLightValue value, BuiltinGrammar grammar) {
        return value.getType() == IvrResourceType.GRAMMAR_FILE
                && grammar.getVariableForProperty(BuiltinGrammar.PropertyType.RULEREF) == null
                && grammar instanceof External
                && ((External) grammar).isVoiceGrammarFromLocalStorage();
    }

    /**
     * Same as the voice check, but for the DTMF rule reference and the DTMF local-storage flag.
     */
    private boolean valueCanBeUsedByExternalDtmf(IvrResourceLightValue value, BuiltinGrammar grammar) {
        return value.getType() == IvrResourceType.GRAMMAR_FILE
                && grammar.getVariableForProperty(BuiltinGrammar.PropertyType.RULEREF_DTMF) == null
                && grammar instanceof External
                && ((External) grammar).isDtmfGrammarFromLocalStorage();
    }

    /**
     * Stores the recognized literal in __SWI_LITERAL__ after passing it through the grammar's
     * correctReturnValue, then records the parser's confidence.
     */
    private static void assignSwiLiteralAndConfidenceLevelToVariables(
            IvrFSM fsm, InputModuleData data, InputParser parser)
            throws VariableException {

        // SWI_LITERAL
        SecureValue value = data.grammar.correctReturnValue("SWI_literal", parser.getSWI_literal());
        Variables variables = fsm.getVariables();

        variables.setFromSecureValue("__SWI_LITERAL__", value);

        // Confidence level
        assignConfidenceLevelToVariable(fsm, data, parser.getConfidence());
    }

    /**
     * Assign confidence level to predefined variable
     */
    private static void assignConfidenceLevelToVariable(IvrFSM fsm, InputModuleData data, int confidenceLevel) {

        // Only the first additional return value named "Confidence Level" is used, and only if it
        // is mapped to a variable; otherwise nothing is written.
        Optional<ReturnValue> value = data.grammar.getAdditionalReturnValues().stream()
                .filter(rv -> rv.getName().equals("Confidence Level"))
                .findFirst();

        value.ifPresent(v -> {
            if (v.getVarName() != null) {
                if (fsm.getLogger().isDebugEnabled()) {
                    fsm.getLogger().debug("Input executor assigns confidence level to: " + confidenceLevel);
                }
                // A failed assignment is logged at debug level only and never stops the input
                // step.
                try {
                    fsm.getVariables().setFromSecureValue(v.getVarName(),
                            SecureValue.create(false, String.valueOf(confidenceLevel)));
                } catch (VariableException e) {
                    fsm.getLogger().debug("Fails of assignment confidence level", e);
                }
            }
        });
    }

    /**
     * Kept as an instance method so tests can replace parsing; useRecognition selects how
     * InputParserFactory reads the result.
     */
    @VisibleForTesting
    InputParser parseRecognitionResult(SecureValue result, boolean useRecognition) throws Exception {
        return InputParserFactory.create(result, useRecognition);
    }

    /**
     * Passed to RecognitionContext as the confirmation parser, so the confirmation dialog parses
     * its answers the same way.
     */
    @VisibleForTesting
    InputParser parseConfirmation(SecureValue result) throws Exception {
        return RecognitionInputParser.parse(result);
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
        // Resources opened during setup, such as the recorder, are collected here and closed when
        // the step finishes.
        Collection<CloseableResource> closeableResources = Lists.newArrayList();
        boolean startedAsync = false;
        try {
            // If this call throws before returning a future, startedAsync stays false and the
            // finally block closes resources right away, logging close errors without raising
            // them.
            CompletableFuture<Branch> branchFuture = processAsync(fsm, closeableResources);
            startedAsync = true;
            // After the future completes, close errors are raised only if processing succeeded;
            // after a failure they are only logged, so the original failure is what propagates.
            return branchFuture.handle((branch, throwable) -> {
                boolean processedOk = throwable == null;
                try {
                    closeResources(closeableResources, processedOk, fsm);
                } catch (Exception ex) {
                    throw CompletableFutureUtil.wrap(ex);
                }
                if (processedOk) {
                    return branch;
                } else {
                    throw CompletableFutureUtil.wrap(throwable);
                }
            });
        } finally {
            if (!startedAsync) {
                closeResources(closeableResources, false, fsm);
            }
        }
    }

    /**
     * Closes all opened resources (i.e. recorder)
     */
    private static void closeResources(Collection<CloseableResource> closeableResources,
            boolean propagateErrorOnClose, IvrFSM fsm) throws Exception {

        // The list is created only on the first error, so the normal path allocates nothing.
        Collection<Exception> errorsOnClose = null;
        for (CloseableResource resource : closeableResources) {
            try {
                resource.close();
            } catch (Exception ex) {
                fsm.getLogger().warn("Failed to close resource: " + resource + "; cause: " + ex.getMessage(), ex);
                if (propagateErrorOnClose) {
                    if (errorsOnClose == null) {
                        errorsOnClose = Lists.newArrayList();
                    }
                    errorsOnClose.add(ex);
                }
            }
        }
        if (propagateErrorOnClose && errorsOnClose != null && !errorsOnClose.isEmpty()) {
            // Only the first collected close error is thrown; the others are logged in the loop.
            throw errorsOnClose.iterator().next();
        }
    }

    private CompletableFuture<Branch> processAsync(IvrFSM fsm, 
            Collection<CloseableResource> closeableResources) throws Exception {

        InputModuleData data = getModule().getData();

        // The module's disposition is recorded as the last one before any input is taken.
        fsm.setLastDisposition(data.dispo.getId());

        // Process multi channel
        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            // Non-voice sessions are handled entirely by the visual path; the user input is
            // recorded right after the call, without waiting for the future.
            CompletableFuture<Branch> future =
                    VisualExecUtils.processVisualModuleAsync(fsm, getModule());
            ((InputExecutorState) fsm.getExecutorState())
                    .setInput(getUserInput(fsm, data));
            return future;
        }

        // Assign zero confidence level (it can be calculated by recognition engine)
        assignConfidenceLevelToVariable(fsm, data, 0);

        // Speech recognition is used only if both the executor and the module enable it; otherwise
        // input comes from DTMF digit collection.
        boolean useRecognition = owner.isRecognitionEnabled() && data.isUseSpeechRecognition();

        // Start recording of user input when enabled
        CloseableResource recorderResource = tryStartCallRecording(useRecognition, data, fsm);
        if (recorderResource != null) {
            closeableResources.add(recorderResource);
        }

        // The loop starts with no last event, attempt 0 and maxAttempts left; for example
        // maxAttempts 3 allows three counted attempts.
        RecognitionContext context = RecognitionContext.builder()
                .data(data)
                .fsm(fsm)
                .useRecognition(useRecognition)
                .lastEvent(null)
                .currentAttempt(0)
                .attemptsLeft(data.maxAttempts)
                .confirmationParserProvider(this::parseConfirmation)
                .build();

        // Process recognition asynchronously
        return runRecognitionLoop(context)
                .handle((ignored, throwable) -> {
                    // A failure in the loop is passed on as is, so ensureInputDefined and the
                    // success branch are skipped.
                    if (throwable != null) {
                        throw CompletableFutureUtil.wrap(throwable);
                    }
                    VariableUtils.debugDumpVariables(fsm.getVariables());
                    try {
                        // Plays a final event prompt or throws when attempts ran out; only if it
                        // returns does the module continue to its descendant.
                        ensureInputDefined(context);
                    } catch (CallerDisconnectedException ex) {
                        throw CompletableFutureUtil.wrap(ex);
                    }
                    fsm.getLogger().info("Input is completed in " + context.getCurrentAttempt()
                            + " attempts, leaving Input module");
                    return new Branch(null, getModule().getDescendant());
                });
    }

    /**
     * Returns the text of the grammar's main return variable; a secure variable is masked as
     * "#####", a null value gives null, and a variable error is logged and gives null.
     */
    @VisibleForTesting
    static String getUserInput(IvrFSM fsm, InputModuleData data) {
        try {
            String varName = data.grammar.getMainReturnValue().getVarName();
            Variable var = fsm.getVariables().getVariable(varName);
            if (var.isSecure()) {
                return "#####";
            }
            return var.getValue() != null ? var.getValue().convertToString() : null;
        } catch (VariableException e) {
            fsm.getLogger().warn("Failed to get user input from variables: " + e.getMessage());
            return null;
        }
    }

    /**
     * This method starts recording of user's call.
     *
     * @param useRecognition  whether speech recognition is used; recording starts only then
     * @param data            the module's data
     * @param fsm             the IVR state machine
     */
    private CloseableResource tryStartCallRecording(boolean useRecognition, InputModuleData data, IvrFSM fsm) throws Exception{
        // Recording starts only when the module asks for it and speech recognition is in use;
        // otherwise null is returned and nothing needs closing.
        try {
            if (!data.recordUserInput || !useRecognition) {
                return null;
            }

            CallMediaHelper callMediaHelper = getCallMediaHelper(fsm);
            callMediaHelper.startCallRecording(getModule().getModuleName(), fsm.getCurrentModueUid());
            fsm.getLogger().info("Call flow recording started");

            // The returned resource stops recording when closed, which processAsync does once the
            // step ends.
            return new CloseableResource("Start Call Recording",
                    () -> stopCallRecording(true, fsm, callMediaHelper));

        } catch (MaxSimultaneousRecordingsReachedException e) {
            // When no recording port is free, the step goes on without recording and nothing is
            // registered for closing.
            fsm.getLogger().warn("Could not to start recording due to no free record ports exception");
        }

        return null;
    }

    /**
     * Each pass checks whether another attempt is allowed, runs one attempt, processes its result,
     * and then schedules the next pass through recursiveTailCall on the FSM's executor service, so
     * the chain does not grow the stack.
     */
    private CompletableFuture<RecognizeResult> runRecognitionLoop(RecognitionContext context) throws Exception {
        // Returning a completed null future ends the loop; the caller only checks for failure, not
        // for the value.
        if (!context.canPerformRecognition()) {
            return CompletableFutureUtil.nullFuture();
        }
        final IvrFSM fsm = context.getFsm();
        return recognizeInputAsync(context)
                .thenCompose(recognizeResult -> processRecognizeResult(recognizeResult, context))
                .thenCompose(recognizeResult -> CompletableFutureUtil.recursiveTailCall(() -> {
                    try {
                        return runRecognitionLoop(context);
                    } catch (Exception ex) {
                        throw CompletableFutureUtil.wrap(ex);
                    }
                }, fsm.getExecutorService()));
    }

    private static CompletableFuture<RecognizeResult> recognizeInputAsync(RecognitionContext context) throws Exception {
        // The attempt counter is raised before prompt selection, so the first attempt picks its
        // prompts with count 1.
        context.onNewRecognitionAttempt();
        List<CompoundPrompt> prompts = getPromptsToPlayBeforeRecognition(context);

        IvrFSM fsm = context.getFsm();
        // The grammars are built again on every attempt, so property values bound to variables are
        // read fresh each time.
        RecognizeParams recognizeParams = prepareBuilder(fsm, context.getData(), context.getProvider()).build();
        ((InputExecutorState)context.getFsm().getExecutorState())
                .addGrammar(recognizeParams.getContentIds(), recognizeParams.getGrammars());

        CompletableFuture<RecognizeResult> resultFuture;
        // With recognition, the media helper plays the prompts and recognizes speech or DTMF
        // against both grammars; without it, digits are collected and parsed locally.
        if (context.isUseRecognition()) {
            CallMediaHelper callMediaHelper = fsm.getCallMediaHelper();
            resultFuture = callMediaHelper.recognizeAsyncFuture(recognizeParams, prompts);
        } else {
            resultFuture = inputUsingGetDigitsAsync(recognizeParams, prompts, context);
        }
        return resultFuture;
    }

    private CompletableFuture<RecognizeResult> processRecognizeResult(RecognizeResult recognizeResult,
            RecognitionContext context) {

        // A null result counts as not secure; the result's string form and input type are stored
        // in the executor state before any validation.
        boolean secure = recognizeResult.getResult() != null ? recognizeResult.getResult().isSecure() : false;
        RecognitionExecutorState.Type type = context.isUseRecognition() ? RecognitionExecutorState.Type.RECOGNITION
                : RecognitionExecutorState.Type.DTMF;
        ((InputExecutorState)context.getFsm().getExecutorState())
                .setResult(String.valueOf(recognizeResult), secure, type);

        try {
            // A failed operation throws here, which ends the loop and the module with an error.
            validateRecognizeOperation(recognizeResult, context.getFsm());
        } catch(Exception ex) {
            throw CompletableFutureUtil.wrap(ex);
        }

        // Check event type
        if (recognizeResult.getEventType() == null) {
            try {
                InputParser parser = parseRecognitionResult(recognizeResult.getResult(), context.isUseRecognition());

                // A normal meaning continues to validation and variable assignment; the help
                // meaning only sets the HELP event and does not reduce attemptsLeft, so asking for
                // help costs no attempt.
                if (!HELP_MEANING.equals(SecureValue.extract(parser.getMeaning()))) {
                    return context.onInputMeaning(parser)
                            .thenApply((ignored) -> recognizeResult);
                } else {
                    context.onHelpMeaning();
                }
            } catch (Exception ex) {
                ((InputExecutorState)context.getFsm().getExecutorState()).setStatus(RecognitionResult.Status.ERROR);
                throw CompletableFutureUtil.wrap(ex);
            }
        } else {
            context.onRecognizerEvent(recognizeResult.getEventType());
        }
        return CompletableFuture.completedFuture(recognizeResult);
    }

    /**
     * Validates, that recognition has been succeeded.
     *
     * @param recognizeResult the data, received from RecognizeResult listener
     */
    private static void validateRecognizeOperation(RecognizeResult recognizeResult,
            IvrFSM fsm) throws Exception {

        // Only failed operations are checked; completion code 9 is reported as URI_INVALID, codes
        // 5 and 6 as GRAMMAR_INVALID, and any other code as SYSTEM_ERR with the cause.
        if (recognizeResult.isOperationFailed()) {
            fsm.getLogger().error("Error occurred while tried to recognize, exiting module with exception" +
                    recognizeResult);
            if (recognizeResult.getCompletionCode() == 9) {
                throw new IvrExecutionException(IvrModuleSystemError.URI_INVALID, "URI failure");
            } else if (recognizeResult.getCompletionCode() == 5 || recognizeResult.getCompletionCode() == 6) {
                throw new IvrExecutionException(IvrModuleSystemError.GRAMMAR_INVALID, "Grammar compilation failure");
            } else {
                throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR,
                        "Error occurred during recognition, cause is " +
                                recognizeResult.getCause());
            }
        }
    }

    /**
     * Pairs a readable name, used in close-failure logs, with the action that releases the
     * resource; the action is left out of toString.
     */
    @lombok.Value
    @ToString(exclude = "closeable")
    private static class CloseableResource implements Closeable {
        String resourceName;
        Closeable closeable;

        @Override
        public void close() throws IOException {
            // A null action makes close a no-op.
            if (closeable != null) {
                closeable.close();
            }
        }
    }

    /**
     * Plays the final prompt for the last event when no input was accepted
     * and fails with IvrExecutionException if no attempts are left.
     *
     * @param context the context
     */
    private static void ensureInputDefined(RecognitionContext context) throws CallerDisconnectedException {

        // A null last event after the loop means either an input was accepted, which clears it, or
        // every attempt ended with a rejected confirmation.
        RecognitionEvent.EventType lastEvent = context.getLastEvent();
        // Without a last event the loop either accepted an input, which needs nothing more, or ran
        // out of attempts through rejected confirmations, which is reported as reaching the
        // maximum number of attempts.
        if (lastEvent == null) {
            if (context.isRecognitionResultAccepted()) {
                // input was received
                return;
            }
            throw new IvrExecutionException(IvrModuleSystemError.ATTEMPTS_MAX_NUMBER_REACHED);
        }
        final IvrFSM fsm = context.getFsm();
        int currentAttempt = context.getCurrentAttempt();
        InputModuleData data = context.getData();
        int attemptsLeft = context.getAttemptsLeft();

        fsm.getLogger().info("All attempts are exhausted but input not defined, last event: " + lastEvent);

        // The prompt is looked up for currentAttempt + 1 with no default prompts, so only the
        // event's own prompt for the next count is played.
        List<CompoundPrompt> lcp = RecognitionExecUtils.getPromptsForAttempt(data.recoEvents, null,
                lastEvent, currentAttempt + 1, fsm.getLogger());

        // Exactly one prompt is expected; none or several are only logged and nothing is played.
        if (lcp.isEmpty()) {
            fsm.getLogger().error("No prompts found for event: " + lastEvent);
        } else if (lcp.size() > 1) {
            fsm.getLogger().error("Too much prompts found (" + currentAttempt + " ) for event: " + lastEvent);
        } else {
            try {
                CallMediaHelper cmHelper = fsm.getCallMediaHelper();
                // Played synchronously with termination digits ignored; an AM-detection conflict
                // is logged and the step goes on.
                cmHelper.playSync(lcp.get(0).getDeepCopy(), -1, CallMediaHelper.IGNORE_TERM_DIGITS, false);
            } catch (CannotPlayWhileAMDetectingException e) {
                fsm.getLogger().error("Unexpected exception", e); // just ignore it
            }
        }
        // With attempts left, the loop ended through an exit event, so the module continues
        // normally; with none left it fails.
        if (attemptsLeft <= 0) {
            throw new IvrExecutionException(IvrModuleSystemError.ATTEMPTS_MAX_NUMBER_REACHED);
        }
    }


    private static List<CompoundPrompt> getPromptsToPlayBeforeRecognition(RecognitionContext context) {

        InputModuleData data = context.getData();
        RecognitionEvent.EventType lastEvent = context.getLastEvent();
        int currentAttempt = context.getCurrentAttempt();
        IvrFSM fsm = context.getFsm();

        // Prompts depend on the last event and the attempt count; with no last event the module's
        // own prompts are chosen.
        List<CompoundPrompt> prompts = RecognitionExecUtils.getPromptsForAttempt(
                data.recoEvents, data.prompts, lastEvent, currentAttempt, fsm.getLogger());

        // Each returned prompt is replaced in place by its getDeepCopy result before the list is
        // handed to playback.
        for(int i = 0; i < prompts.size(); ++i) {
            prompts.set(i, prompts.get(i).getDeepCopy());
        }
        return prompts;
    }

    /**
     * Turns an AM-detection conflict into an IvrExecutionException, so recording setup fails the
     * module instead of leaking the checked exception.
     */
    private static CallMediaHelper getCallMediaHelper(IvrFSM fsm) {
        try {
            return fsm.getCallMediaHelper();
        } catch (CannotPlayWhileAMDetectingException e) {
            fsm.getLogger().warn("Cannot enter into Menu module while AM detecting is in progress", e);
            throw new IvrExecutionException(IvrModuleSystemError.ANSWERMACHINE_DETECTION_IN_PROGRESS);
        }
    }

    private static RecognizeParams.RecognizeParamsBuilder prepareBuilder(final IvrFSM fsm,
            InputModuleData data, BuiltinGrammar.PropertyValueProvider provider) throws Exception {

        // Grammars are generated with the FSM's default TTS language and its executor, so
        // local-storage URLs can be resolved.
        String[] grammar = generateBuiltInGrammars(data.grammar, data.dtmfHelpButton, fsm.getLogger(), provider,
                fsm.getDefaultLanguageForTts(), fsm.getIvrExecutor());

        RecognizeParams.RecognizeParamsBuilder builder = RecognizeParams.getBuilder(grammar);
        builder = ExecUtils.applyRecognizeParameters(data, builder);

        // The parameters are marked secure only when a main return value exists, names a variable,
        // and that variable is secure; in every other case they stay non-secure.
        boolean secure = false;
        if (data.grammar.getMainReturnValue() != null) {
            String varName = data.grammar.getMainReturnValue().getVarName();
            Variable var = varName != null ? fsm.getVariables().getVariable(varName) : null;
            secure = var != null && var.isSecure();
        }
        builder.setSecure(secure).build();

        return builder;
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Adjustment applies only to a Phone grammar writing into a CAV variable whose CRM type is
     * PHONE.
     */
    private static boolean isNeedNumberFormatAdjustment(Variable var, BuiltinGrammar grammar) {
        if (!(grammar instanceof Phone)) {
            return false;
        }
        if (!(var instanceof CavVariable)) {
            return false;
        }
        CavVariable cav = (CavVariable) var;
        return cav.getCrmDataType() == CRMFieldDataType.PHONE;
    }

    @VisibleForTesting
    static void setVariableValueFromInput(Variable var, BuiltinGrammar grammar,
            NumberFormatGetter getter, InputParser parser, LogWrapper log)
            throws Exception {

        // For phone variables, the number format is switched to the grammar's country for the
        // assignment, then set back to the saved format.
        PhoneUtils.NumberFormat oldNf = null;
        CavVariable cav = null;
        if (isNeedNumberFormatAdjustment(var, grammar)) {
            cav = (CavVariable) var;
            oldNf = cav.getNumberFormat();
            // The grammar's LANGUAGE property is mapped to a country code; an unknown code or
            // missing format stops the assignment with an exception before the variable changes.
            String countryCode = String.valueOf(
                    grammar.getProperty(BuiltinGrammar.PropertyType.LANGUAGE).getValue());
            countryCode = Utils.getCountryCode(countryCode);
            if (countryCode == null) {
                throw new Exception("Couldn't get country code for grammar: " + grammar);
            }
            PhoneUtils.NumberFormat format = getter.getNumberFormatByShortCountryName(countryCode);
            if (format == null) {
                throw new Exception("Number Format is null for country code: " + countryCode);
            }
            cav.setNumberFormat(format);
        }

        // The value comes from the parser's field named by the main return value, with currency
        // amounts trimmed by getMeaningValue.
        SecureValue newValue = getMeaningValue(grammar, parser);
        if (log.isDebugEnabled()) {
            log.debug("Going to assign: " + var + " = " + newValue);
        }
        var.convertFromSecureValue(newValue);

        if (oldNf != null) {
            cav.setNumberFormat(oldNf);
        }
    }

    private static SecureValue getMeaningValue(BuiltinGrammar grammar, InputParser parser) {
        // A missing value stays null; for Currency, a match keeps only the captured amount and
        // keeps the secure flag, and a non-match returns the value unchanged.
        SecureValue value = parser.getReturnValue(grammar.getMainReturnValue().getName());
        if (value != null) {
            if (grammar instanceof Currency) {
                // Keep only the amount from Nuance DTMF currency results
                Pattern p = Pattern.compile(CURRENCY_NUANCE_DTMF_PATTERN);
                Matcher m = p.matcher(value.getValue());
                if (m.matches()) {
                    return SecureValue.create(value.isSecure(), m.group(1));
                }
            }
        }
        return value;
    }

    /**
     * Stops call recording
     *
     * @param isRecordingStarted indicates if recording was started
     * @param fsm                the call fsm
     * @param callMediaHelper    the wrapper of call
     */
    private void stopCallRecording(boolean isRecordingStarted, IvrFSM fsm, CallMediaHelper callMediaHelper) {
        // Recording is stopped only while the module still asks for input recording, and the flow
        // listener is then told a recording was created.
        if (!isRecordingStarted) {
            return;
        }
        Input module = getModule();
        if (module.getData().recordUserInput) {
            callMediaHelper.stopCallRecording();
            fsm.getFlowListener().onRecordingCreated();
        }
    }

    private static CompletableFuture<RecognizeResult> inputUsingGetDigitsAsync(
            RecognizeParams recognizeParams, List<CompoundPrompt> prompts,
            RecognitionContext context) throws Exception {

        // The secure flag from the recognize parameters is passed to digit collection and to the
        // resulting value.
        final boolean secure = recognizeParams.isSecure();
        IvrFSM fsm = context.getFsm();
        InputModuleData data = context.getData();

        fsm.getLogger().debug("Input recognizeUsingGetDigits...");
        final char defaultInterruptSymbol = "#".charAt(0);

        // First plays the prompts and waits up to noInputTimeout for a single digit, then builds
        // the rest of the result from that digit.
        return fsm.getCallMediaHelper().playPromptsAndGetDigitAsyncFuture(prompts, data.noInputTimeout, secure)
                .thenCompose(digit -> getRecognizeResultFromDigits(context, secure, defaultInterruptSymbol, digit));
    }

    private static CompletionStage<RecognizeResult> getRecognizeResultFromDigits(RecognitionContext context,
            final boolean secure, final char defaultInterruptSymbol, SecureValue digit) {

        IvrFSM fsm = context.getFsm();
        InputModuleData data = context.getData();

        // No DTMF press or only the terminator: generate max silence event
        if (SecureValue.isEmpty(digit) || digit.getValue().equals(String.valueOf(defaultInterruptSymbol))) {
            return CompletableFuture.completedFuture(
                    new RecognizeResult(null, ResultCause.maxSilence(), null));
        }

        // A help digit is checked before any further digits are collected, so pressing it alone is
        // treated as a help request.
        if ((data.dtmfHelpButton != null) && SecureValue.extract(digit).equals(data.dtmfHelpButton.toString())) {
            // User has pressed the Help button, just return with a fake SWI literal
            return CompletableFuture.completedFuture(new RecognizeResult(
                    createInputData(digit, SecureValue.create(false, HELP_MEANING)), ResultCause.OK(), null));
        }

        
        CompletableFuture<SecureValue> swiLiteralFuture;
        // we have some digits, is there anything else remaining?
        if (data.grammar.getMaxDtmfDigits() > 1) {
            try {
                swiLiteralFuture = fsm.getCallMediaHelper()
                        .getDigitsAsyncFuture(data.grammar.getMaxDtmfDigits() - 1, data.noInputTimeout,
                                data.maxTimeToEnter, new char[]{defaultInterruptSymbol},
                                false, secure)
                        .thenApply(gdRes -> {
                            // IMPORTANT: the rest digits can include the interrupt symbol, so it must be removed!
                            SecureValue tdigits = gdRes.digits;
                            String secureString = tdigits.getValue();
                            int tidx = secureString.indexOf(defaultInterruptSymbol);
                            // Everything from the first terminator on is dropped, so "23#" becomes
                            // "23", and a lone "#" becomes empty.
                            if (tidx >= 0) {
                                tdigits = SecureValue.create(gdRes.digits.isSecure(), secureString.substring(0, tidx));
                            }
                            fsm.getLogger().info("inputUsingGetDigits receives digits: " + tdigits);
                            return SecureValue.create(secure,
                                    SecureValue.extract(digit) + SecureValue.extract(tdigits));
                        });
            } catch (CannotPlayWhileAMDetectingException ex) {
                throw CompletableFutureUtil.wrap(ex);
            }
        } else {
            // With a one-digit maximum, the first digit is the whole input.
            swiLiteralFuture = CompletableFuture.completedFuture(digit);
        }
        // The grammar's own DTMF parser gives the meaning; if parsing throws, a result with no
        // input data and the no-match string is returned instead of failing.
        return swiLiteralFuture.thenApply(swiLiteral -> {
                                    try {
                                        SecureValue meaning = data.grammar.parseDtmfInput(
                                                swiLiteral, context.getProvider());
                                        return new RecognizeResult(createInputData(swiLiteral, meaning),
                                                ResultCause.OK(), null);
                                    } catch (Exception ex) {
                                        return new RecognizeResult(null, ResultCause.OK(), "001 no-match");
                                    }
                                }
                        );
    }

    /** Creates input data as a string "SWI_literal=<digits>;MEANING=<meaning>"
     * @param swiLiteral the DTMF input
     * @param meaning the parsed DTMF input
     * @return the constructed string, made from SWI literal and meaning
     */
    private static SecureValue createInputData(SecureValue swiLiteral, SecureValue meaning) {
        // For example literal "123" with meaning "123" gives "SWI_literal=123;MEANING=123"; the
        // result is secure if either part is secure.
        StringBuilder sb = new StringBuilder();
        sb.append("SWI_literal");
        sb.append("=");
        sb.append(SecureValue.extract(swiLiteral));
        sb.append(";");
        sb.append("MEANING");
        sb.append("=");
        sb.append(SecureValue.extract(meaning));
        return SecureValue.create(SecureValue.isSecure(swiLiteral) || SecureValue.isSecure(meaning), sb.toString());
    }

    private static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the grammar, help digit, property provider, language and executor, and formats them
     * into XML grammar documents; it holds its own copy of the grammar so that resolving URLs does
     * not change the module's grammar.
     */
    private static class Builder {
        /**
         * Format arguments: %1$s is the rule reference URI, %2$s the semantic tag, %3$s an extra
         * attribute such as the DTMF mode before root, and %4$s the language.
         */
        private static final String builtInGrammarPattern = "<?xml version='1.0' encoding='ISO-8859-1'?>" +
                "<grammar xml:lang=\"%4$s\" version=\"1.0\" %3$sroot=\"ROOT\" tag-format=\"swi-semantics/1.0\" " +
                "xmlns=\"http://www.w3.org/2001/06/grammar\">" +
                "<rule id=\"ROOT\" scope=\"public\"><ruleref uri=\"%1$s\" />" +
                "<tag>%2$s</tag></rule></grammar>";

        /**
         * DTMF variant where %3$s is the help digit, offered as a separate item that sets the help
         * meaning beside the normal rule reference.
         */
        private static final String builtInGrammarPatternWithHelp = "<?xml version='1.0' encoding='ISO-8859-1'?>" +
                "<grammar xml:lang=\"%4$s\" version=\"1.0\" mode=\"dtmf\" root=\"ROOT\" tag-format=\"swi-semantics/1.0\"" +
                " xmlns=\"http://www.w3.org/2001/06/grammar\"><rule id=\"ROOT\" scope=\"public\">" +
                "<one-of><item>%3$s<tag>MEANING=\"_HELP_\"</tag>" +
                "</item><item><ruleref uri=\"%1$s\" /><tag>%2$s</tag></item>" +
                "</one-of></rule></grammar>";

        private BuiltinGrammar grammar;
        private Character helpDigit;
        private BuiltinGrammar.PropertyValueProvider provider;
        private String language;
        private IvrExecutor executor;

        public Builder grammar(BuiltinGrammar grammar) {
            // Clone template to move all property values in copy of grammar
            this.grammar = Preconditions.checkNotNull(grammar).copy();
            return this;
        }

        public Builder help(Character help) {
            this.helpDigit = help;
            return this;
        }

        public Builder provider(BuiltinGrammar.PropertyValueProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder language(String lang) {
            this.language = lang;
            return this;
        }

        public Builder executor(IvrExecutor ivrExecutor) {
            this.executor = ivrExecutor;
            return this;
        }

        public String buildVoiceGrammar() throws Exception {

            // External grammars use their configured rule reference instead of the template.
            if (grammar instanceof External) {
                return generateExternalVoiceGrammar();
            }

            // For Alphanum with local-storage entries, the stored name is resolved into a URL
            // before the grammar text is built.
            if ((grammar instanceof Alphanum) && (((Alphanum) grammar).isEntriesFromLocalStorage())) {
                resolveEntriesUrlAndAssignToGrammarProperty((Alphanum) grammar);
            }
            return String.format(builtInGrammarPattern, grammar.getGrammar(false, provider),
                    getTag(), "", language);
        }

        private void resolveEntriesUrlAndAssignToGrammarProperty(Alphanum grammar) throws Exception {
            // Writes the resolved URL into every ENTRIES property of the copy and removes any
            // variable binding, so getGrammar reads the URL literally.
            String entriesUrl = getLocalGrammarRuleRef(grammar
                    .getPropertyValue(BuiltinGrammar.PropertyType.ENTRIES, provider));
            grammar.getProperties().stream()
                    .filter(p -> p.getType() == BuiltinGrammar.PropertyType.ENTRIES)
                    .forEach(p -> p.setValue(entriesUrl));
            grammar.removeVariableForProperty(BuiltinGrammar.PropertyType.ENTRIES);
        }

        public String buildDtmfGrammar() throws Exception {

            // Returns null for grammars without DTMF support; callers get a null DTMF grammar in
            // the array.
            if (!grammar.isDtmfSupported()) {
                return null;
            }

            if (grammar instanceof External) {
                return generateExternalDtmfGrammar();
            }

            // Without a help digit the plain template is used, with the DTMF mode attribute passed
            // as the third argument.
            if (helpDigit == null) {
                return String.format(builtInGrammarPattern, grammar.getGrammar(true, provider),
                        getTag(), "mode=\"dtmf\" ", language);
            }

            return String.format(builtInGrammarPatternWithHelp, grammar.getGrammar(true, provider),
                    getTag(), helpDigit, language);
        }

        private String generateExternalVoiceGrammar() throws Exception {
            External external = (External) grammar;
            // Builds a grammar only when the RULEREF property is enabled, otherwise returns null;
            // for example URI "u", rule "r" and variable "v" give rule reference "u#r" and tag
            // "MEANING=r.v;".
            if (external.getProperty(BuiltinGrammar.PropertyType.RULEREF).isEnabled()) {
                String ruleRef = getRuleRef(external, BuiltinGrammar.PropertyType.RULEREF);
                String ruleId = external.getPropertyValue(BuiltinGrammar.PropertyType.RULEID, provider);
                String var = external.getPropertyValue(BuiltinGrammar.PropertyType.VARIABLEID, provider);

                return String.format(
                        "<?xml version='1.0' encoding='ISO-8859-1'?>" +
                        "<grammar xml:lang=\"en-US\" version=\"1.0\" root=\"Five9Grammar\"" +
                        " tag-format=\"swi-semantics/1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\">" +
                        "<meta name=\"swirec_enable_robust_compile\" content=\"1\"/>" +
                        "<rule id=\"Five9Grammar\" scope=\"public\">" +
                        "<ruleref uri=\"%s\"/><tag>MEANING=%s;</tag></rule></grammar>",
                        ruleRef + '#' + ruleId,
                        ruleId + '.' + var
                );
            }
            return null;
        }

        private String generateExternalDtmfGrammar() throws Exception {
            External external = (External) grammar;
            // Same shape as the voice grammar but built from the DTMF properties and marked with
            // the DTMF mode attribute; returns null when the DTMF rule reference is disabled.
            if (external.getProperty(BuiltinGrammar.PropertyType.RULEREF_DTMF).isEnabled()) {
                String ruleRef = getRuleRef(external, BuiltinGrammar.PropertyType.RULEREF_DTMF);
                String ruleId = external.getPropertyValue(BuiltinGrammar.PropertyType.RULEID_DTMF, provider);
                String var = external.getPropertyValue(BuiltinGrammar.PropertyType.VARIABLEID_DTMF, provider);
                return String.format(
                        "<?xml version='1.0' encoding='ISO-8859-1'?>" +
                        "<grammar xml:lang=\"en-US\" version=\"1.0\" mode=\"dtmf\" root=\"Five9Grammar\" " +
                        "tag-format=\"swi-semantics/1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\">" +
                        "<meta name=\"swirec_enable_robust_compile\" content=\"1\"/>" +
                        "<rule id=\"Five9Grammar\" scope=\"public\">" +
                        "<ruleref uri=\"%s\"/><tag>MEANING=%s;</tag></rule></grammar>",
                        ruleRef + '#' + ruleId,

                        ruleId + '.' + var
                );
            }
            return null;
        }

        private String getRuleRef(External external, BuiltinGrammar.PropertyType type) throws Exception {
            String propertyValue = external.getPropertyValue(type, provider);

            // Values from local storage are resource names and are turned into URLs through the
            // executor; other values are used as they are.
            if (type == BuiltinGrammar.PropertyType.RULEREF && external.isVoiceGrammarFromLocalStorage()
                    || type == BuiltinGrammar.PropertyType.RULEREF_DTMF && external.isDtmfGrammarFromLocalStorage()) {
                return getLocalGrammarRuleRef(propertyValue);
            }

            return propertyValue;
        }

        private String getLocalGrammarRuleRef(String value) throws Exception {
            // Fails if no executor was set, which is always the case for the overload that passes
            // null.
            if (executor == null) {
                throw new IllegalArgumentException("Ivr executor is null");
            }
            return executor.getDynamicUrlForIvrResource(value);
        }

        private String getTag() {
            // Maps each return value to the grammar's own result field; for example a grammar
            // "phone" with an extra value "ext" gives "MEANING=_phone.MEANING; ext=_phone.ext".
            StringBuilder retVals = new StringBuilder("MEANING" + "=_");
            retVals.append(grammar.getName());
            retVals.append(".");
            retVals.append("MEANING");
            for (ReturnValue rv : grammar.getAdditionalReturnValues()) {
                // The literal and confidence are skipped because they are read from the parser
                // directly, not from the tag.
                if ("SWI_literal".equals(rv.getName()) || rv.getName().equals("Confidence Level")) {
                    continue;
                }
                retVals.append("; ");
                retVals.append(rv.getName());
                retVals.append("=_");
                retVals.append(grammar.getName());
                retVals.append('.');
                retVals.append(rv.getName());
            }
            return retVals.toString();
        }
    }

    /**
     * Supplies grammar property values from FSM variables; a null value gives an empty string.
     */
    private static class InputPropertyValueProvider implements BuiltinGrammar.PropertyValueProvider {
        private final IvrFSM fsm;

        private InputPropertyValueProvider(IvrFSM fsm) {
            this.fsm = fsm;
        }

        @Override
        public String getValue(String varName) throws Exception {
            Value value = fsm.getVariables().getValue(varName);
            return value != null ? value.convertToString() : "";
        }
    }

    /**
     * Mutable state for one run of the recognition loop: attempt counters, the last event, whether
     * a result was accepted, and the parsers used for confirmation and property values.
     */
    @Data
    @lombok.Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    private static class RecognitionContext {
        private final InputModuleData data;
        private final IvrFSM fsm;
        private final boolean useRecognition;
        private RecognitionEvent.EventType lastEvent;
        private int currentAttempt;
        private int attemptsLeft;
        private boolean recognitionResultAccepted;
        private final CheckedFunction<SecureValue, InputParser, Exception> confirmationParserProvider;
        private final BuiltinGrammar.PropertyValueProvider provider;

        /**
         * The loop stops once a result is accepted, when no attempts remain, or when the last
         * event's configuration for the current count has the EXIT action.
         */
        public boolean canPerformRecognition() {

            if (recognitionResultAccepted) {
                return false;
            }
            
            // If no more attempts left or an exit event was received - done
            if (attemptsLeft <= 0 || hasReceivedExitEvent(lastEvent, currentAttempt, data)) {        
                return false;
            }

            return true;
        }

        public void onNewRecognitionAttempt() {
            // Only counts the attempt and records it in the executor state; attemptsLeft is
            // reduced later, depending on the result.
            ++currentAttempt;

            ((InputExecutorState)fsm.getExecutorState()).addAttempt(currentAttempt);
            fsm.getLogger().info("Started input: retry " + currentAttempt + ", " + attemptsLeft +
                    " attempts left of " + data.maxAttempts);
        }

        public void onRecognizerEvent(RecognitionEvent.EventType eventType) {
            // Each recognizer event uses up one attempt and becomes the last event that selects
            // the next prompts.
            --attemptsLeft;
            setLastEvent(eventType);
            fsm.getFlowListener().onSpeechRecognizeResult(eventType);
            fsm.getFlowListener().onUserInput(null, null, currentAttempt);
            fsm.getLogger().info(eventType + " event received");
        }

        private void onHelpMeaning() {
            // Help sets the HELP event, which selects help prompts for the next attempt, but
            // leaves attemptsLeft unchanged.
            this.setLastEvent(RecognitionEvent.EventType.HELP);
            fsm.getLogger().info("User requested for help");
            fsm.getFlowListener().onSpeechRecognizeResult(RecognitionEvent.EventType.HELP);
        }

        private CompletableFuture<Void> onInputMeaning(InputParser parser) throws Exception {
            // An attempt is used up as soon as input arrives, whether or not its meaning is valid
            // or confirmed.
            --attemptsLeft;

            assignSwiLiteralAndConfidenceLevelToVariables(fsm, data, parser);

            // Notify flow listener
            fsm.getFlowListener().onUserInput(
                    parser.getInputMode() == InputParser.InputMode.DTMF ?
                            IvrFlowListener.UserInputType.DTMF : IvrFlowListener.UserInputType.VOICE,
                    parser.getMeaning(), currentAttempt);
            // An invalid meaning is treated as no-match; a valid one is stored and possibly
            // confirmed.
            if (data.grammar.isMeaningValid(parser.getMeaning())) {
                return handleValidMeaning(parser);
            } else {
                return handleInvalidMeaning(parser);
            }
        }

        private CompletableFuture<Void> handleValidMeaning(InputParser parser) throws Exception {

            fsm.getFlowListener().onSpeechRecognizeResult(null);

            Variables variables = fsm.getVariables();
            // Records each variable's value before it is overwritten, so a rejected or failed
            // confirmation can restore it.
            Map<String, Value> oldValues = new HashMap<>();

            Variable var = variables.getVariable(data.grammar.getMainReturnValue().getVarName());
            oldValues.put(data.grammar.getMainReturnValue().getVarName(), var.getValue());
            try {
                InputExecutor.setVariableValueFromInput(var, data.grammar, fsm.getNumberFormatGetter(),
                        parser, fsm.getLogger());
                
                for (ReturnValue rv : data.grammar.getAdditionalReturnValues()) {
                    // Additional return values are written only if they name a variable, and the
                    // confidence value is left to assignConfidenceLevelToVariable.
                    if ((rv.getVarName() != null) && !rv.getName().equals("Confidence Level")) {
                        oldValues.put(rv.getVarName(), variables.getValue(rv.getVarName()));
                        variables.setFromSecureValue(rv.getVarName(),
                                data.grammar.correctReturnValue(rv.getName(), parser.getReturnValue(rv.getName())));
                    }
                }

                CompletableFuture<ConfirmationResult> confirmationFuture;
                //  Check if confirmation is needed
                if (data.confirmData.confirmRequired == ConfirmDialogData.ConfirmRequired.REQUIRED
                        || (data.confirmData.confirmRequired == ConfirmDialogData.ConfirmRequired.IF_CONFIDENCE_LESS_THAN
                        && parser.getConfidence() < data.confirmData.requiredConfidence)) {

                    fsm.getLogger().debug("Trying to confirm input...");

                    confirmationFuture = new InputConfirmer(data.confirmData, fsm,
                                    confirmationParserProvider, useRecognition)
                            .confirmAsync();

                } else {
                    confirmationFuture = CompletableFuture.completedFuture(ConfirmationResult.NOT_REQUIRED);
                }
                return confirmationFuture
                        .thenApply(confirmationResult -> {
                            fsm.getLogger().info("Confirmation completed (or not started) with result: "
                                    + confirmationResult);

                            InputExecutorState state = ((InputExecutorState) fsm.getExecutorState());
                            state.setStatus(RecognitionResult.Status.forConfirmation(confirmationResult));

                            // Accepting clears lastEvent, which stops the loop through
                            // recognitionResultAccepted and lets ensureInputDefined return without
                            // playing an event prompt.
                            if (confirmationResult == ConfirmationResult.CONFIRMED
                                    || confirmationResult == ConfirmationResult.NOT_REQUIRED) {
                                recognitionResultAccepted = true;
                                state.setInput(InputExecutor.getUserInput(fsm, data));
                                lastEvent = null;
                            }
                            return confirmationResult;
                        })
                        .handle((confirmationResult, throwable) -> {
                            // A rejected confirmation, or a failure that leaves no result,
                            // restores the saved values; other results keep the new values.
                            if ((confirmationResult == ConfirmationResult.NOT_CONFIRMED)
                                    || confirmationResult == null) {
                                for (Map.Entry<String, Value> entry : oldValues.entrySet()) {
                                    try {
                                        variables.setValue(entry.getKey(), entry.getValue());
                                    } catch (VariableException e) {
                                        throw CompletableFutureUtil.wrap(e);
                                    }
                                }
                            }
                            if (throwable != null) {
                                throw CompletableFutureUtil.wrap(throwable);
                            }
                            return confirmationResult;
                        })
                        .handle((confirmationResult, throwable) -> {
                            // IvrExecutionException failures are turned into a no-match by
                            // handleError so the loop can try again; other failures end the loop.
                            if (throwable != null) {
                                Throwable e = CompletableFutureUtil.unwrap(throwable);
                                if (e instanceof IvrExecutionException) {
                                    handleError((Exception)CastUtils.cast(e));
                                } else {
                                    throw CompletableFutureUtil.wrap(e);
                                }
                            }
                            return confirmationResult;
                        }).thenCompose(cr -> CompletableFutureUtil.nullFuture());
            } catch (Exception ve) {
                // Failures during assignment, such as a missing country code or a variable error,
                // are handled the same way and do not end the loop unless handleError rethrows.
                handleError(ve);
                return CompletableFutureUtil.nullFuture();
            }
        }

        private void handleError(Exception ve) {
            fsm.getLogger().debug("Return value can't be assigned to variable", ve);
            if (ve instanceof IvrExecutionException) {
                // A missing prompt error is rethrown and ends the module; every other error
                // becomes a NO_MATCH event for the next attempt.
                if (IvrModuleSystemError.PROMPT_DOESNOT_EXIST.getErrorCode() ==
                        ((IvrExecutionException)ve).getIvrModuleError().getErrorCode()) {
                    throw (IvrExecutionException)ve;
                }
            }
            setLastEvent(RecognitionEvent.EventType.NO_MATCH);
            fsm.getFlowListener().onSpeechRecognizeResult(lastEvent);
        }

        private CompletableFuture<Void> handleInvalidMeaning(InputParser parser) {
            fsm.getLogger().info("Meaning is incorrect, generating NO_MATCH event: " + parser.getMeaning());
            // The flow listener is told about the no-match; the attempt was already counted in
            // onInputMeaning.
            setLastEvent(RecognitionEvent.EventType.NO_MATCH);
            fsm.getFlowListener().onSpeechRecognizeResult(lastEvent);
            return CompletableFutureUtil.nullFuture();
        }

        /**
         * Also updates the executor state's status for the event, so status follows every event
         * change.
         */
        private void setLastEvent(RecognitionEvent.EventType event) {
            this.lastEvent = event;
            ((InputExecutorState)fsm.getExecutorState()).setStatus(RecognitionResult.Status.forEvent(event));
        }

        private static boolean hasReceivedExitEvent(
                RecognitionEvent.EventType lastEvent, int currentAttempt, InputModuleData data) {
            if (lastEvent != null) {
                // Looks up the event configuration for the current count; only its EXIT action
                // ends the loop early.
                RecognitionEvent recognitionEvent =
                        RecognitionExecUtils.getRecognitionEventForCount(
                                data.recoEvents, currentAttempt, lastEvent);
                if (recognitionEvent != null && recognitionEvent.getAction() == RecognitionEvent.EventActionType.EXIT) {
                    return true; // exit action has been performed
                }
            }
            return false;
        }

        public static class RecognitionContextBuilder {

            /**
             * Requires data and fsm, defaults the provider to one reading FSM variables, and
             * always starts with no accepted result, whatever the builder held.
             */
            public RecognitionContext build() {
                Validate.notNull(data, "data");
                Validate.notNull(fsm, "fsm");
                if (provider == null) {
                    provider = new InputPropertyValueProvider(fsm);
                }
                // A new context never starts with an accepted result
                return new RecognitionContext(data, fsm, useRecognition, lastEvent, currentAttempt, attemptsLeft, false,
                        confirmationParserProvider, provider);
            }
        }
    }
}
