/*
 * Runs a menu step of an IVR flow and returns the branch to follow. For non-voice sessions it
 * sends the menu to the visual client and waits for a valid choice. For voice sessions it loops
 * over attempts, playing prompts and collecting either a speech recognition result or one DTMF
 * digit, until a branch is chosen, an exit event fires or the attempts run out. Both paths build
 * the same list of runtime items from the menu data and current variables, and generateGrammar
 * also turns that list into a speech grammar and a DTMF grammar. A MenuExecutorContext carries the
 * attempt counters, the last event and the recording flag through the chain of futures, and
 * mirrors status and attempts into the FSM's MenuExecutorState for reporting. When a choice comes
 * from an iterator module, that iterator is moved to the chosen row so the module's variables
 * reflect the caller's choice.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interaction.ModuleId;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrMenuModule;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.DTMF;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.flowlogging.IvrFlowListener;
import com.syratec.ivr.common.iterable.IvrIteratorDataEmptyException;
import com.syratec.ivr.common.iterable.IvrIteratorDoesNotExistException;
import com.syratec.ivr.common.iterable.IvrIteratorException;
import com.syratec.ivr.common.iterable.IvrIteratorOutOfRangeException;
import com.syratec.ivr.common.iterable.ModuleDataSource;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.ModuleVariable;
import com.syratec.ivr.common.media.MultiLanguageMenuPrompt;
import com.syratec.ivr.common.media.MultiLanguagesMenuChoiceItem;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.media.TTSPrompt;
import com.syratec.ivr.common.speechreco.InputParser;
import com.syratec.ivr.common.speechreco.RecognizeResult;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.AnotherScriptJumpException;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.DtmfInputParser;
import com.syratec.ivr.modules.Menu;
import com.syratec.ivr.modules.RecognitionInputParser;
import com.syratec.ivr.modules.data.ConfirmDialogData;
import com.syratec.ivr.modules.data.MenuModuleData;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.data.VariableSelection;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.state.MenuExecutorState;
import com.syratec.ivr.modules.executors.state.RecognitionExecutorState;
import com.syratec.ivr.modules.executors.state.RecognitionResult;
import com.syratec.ivr.modules.executors.visual.IllegalInputException;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.ConfirmationResult;
import com.syratec.ivr.modules.executors.voice.InputConfirmer;
import com.syratec.ivr.modules.executors.voice.RecognitionExecUtils;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.tts.elements.Element;
import com.syratec.tts.elements.TTSSerializer;
import com.syratec.tts.elements.Utils;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import javax.ejb.ObjectNotFoundException;
import javax.xml.bind.JAXBException;

import lombok.Data;

/**
 * Executor for Menu modules; getModule casts the inherited module field to Menu, so an instance
 * must only ever be built around a Menu.
 */
public class MenuExecutor extends AbstractModuleExecutorBase {

    /**
     * SRGS header shared by both generated grammars: %1$s is the language, %2$s is extra root
     * attributes (empty for speech, mode="dtmf" plus a space for DTMF), and %3$s is content placed
     * before the ROOT rule, such as the robust-compile meta tag. Callers append the one-of body
     * and must close the rule and grammar elements themselves.
     */
    private static final String grammarPattern = "<?xml version='1.0' encoding='ISO-8859-1'?>"
            + "<grammar xml:lang=\"%1$s\" version=\"1.0\" %2$sroot=\"ROOT\" tag-format=\"swi-semantics/1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\">"
            + "%3$s<rule id=\"ROOT\" scope=\"public\">";

    public MenuExecutor(Menu menu, IvrExecutor owner) {
        super(menu, owner);
    }

    @Override
    public Menu getModule() {
        return (Menu) module;
    }

    /**
     * Recursively gets input from user. Repeats iterations until not
     * IllegalInput event is returned.
     */
    private CompletableFuture<VisualIvrInput> getValidUserMenuInput(Module module, IvrFSM fsm, String errorCode) throws VariableException {
        // Identifies this module within the running executor, so the visual client can tell which
        // module the request belongs to.
        ModuleId curModule = new ModuleId(module.getModuleId(), fsm.getIvrExecutor().getId());

        Map<VariableId, String> vars = VisualExecUtils.getRequestVars(module, fsm.getVariables());
        // The error code is only set on a retry after illegal input, so the client can tell that
        // the menu is being shown again and why.
        if (errorCode != null) {
            vars.put(new VariableId("$ERR_CODE"), errorCode);
        }

        // Grammar and runtime items are rebuilt on every pass, so each redisplay reflects current
        // variable values; this throws NO_CHOICES_TO_CHOOSE when no items result.
        final RecognizeData recognizeData = createRecognizeData(fsm);

        VisualIvrMenuModule vivrMenuModule = new VisualIvrMenuModule( //
                curModule, vars, fsm, recognizeData.getRuntimeItems(), getModule().getData(), owner);

        CompletableFuture<VisualIvrInput> visualInputFuture = VisualExecUtils.waitForInputAsync(fsm, vivrMenuModule, false);
        // Only IllegalInputException leads to a retry: the module is shown again with error code
        // "Illegal jump" through recursiveTailCall on the FSM executor, and this repeats until a
        // legal input arrives. Any other failure is passed on unchanged and fails the returned
        // future.
        return CompletableFutureUtil.recoverWith(
                visualInputFuture,
                throwable -> {
                    // The failure may arrive wrapped by the future machinery, so it is unwrapped
                    // before the type check.
                    Throwable error = CompletableFutureUtil.unwrap(throwable);
                    if (error instanceof IllegalInputException) {
                        fsm.getLogger().error("unexpected input was returned: ", error);
                        return CompletableFutureUtil.recursiveTailCall(
                                () -> {
                                    try {
                                        return getValidUserMenuInput(module, fsm, "Illegal jump");
                                    } catch (VariableException e) {
                                        return CompletableFutureUtil.failedFuture(e);
                                    }
                                },
                                fsm.getExecutorService());
                    } else {
                        return CompletableFutureUtil.failedFuture(throwable);
                    }
                })
                .thenApply(
                        input -> {
                            if (fsm.getLogger().isDebugEnabled()) {
                                fsm.getLogger().debug("session.processVisualModule() has returned: " + input);
                            }

                            // A back navigation carries no selection, so iterator variables are
                            // left as they were.
                            if (!input.isBack()) {
                                // store input into module variables (only for
                                // iterators now)
                                setVisualSelectedModuleVariables(fsm, vivrMenuModule, input, recognizeData);
                            }

                            return input;
                        });
    }

    /**
     * Visual path: each returned input counts as one attempt, and VisualExecUtils.exitModule
     * resolves the branch. On a jump to another script or an illegal input the state is marked
     * ERROR and the exception is rethrown wrapped, so the returned future fails instead of
     * completing with a branch.
     */
    private CompletableFuture<Branch> processVisualAsync(IvrFSM fsm) throws VariableException {
        return getValidUserMenuInput(getModule(), fsm, null).thenApply(input -> {
            MenuExecutorState state = (MenuExecutorState) fsm.getExecutorState();
            state.addAttempt(1);
            try {
                Branch branch = VisualExecUtils.exitModule(input, fsm);
                state.setBranch(input.getBranchId());
                state.setStatus(RecognitionResult.Status.CONFIRMATION_NOT_REQUIRED);
                return branch;
            } catch (AnotherScriptJumpException | IllegalInputException e) {
                state.setStatus(RecognitionResult.Status.ERROR);
                throw CompletableFutureUtil.wrap(e);
            }
        });
    }

    /**
     * Assigns module variables which corresponding item was user choosed.
     */
    private void setVisualSelectedModuleVariables(IvrFSM fsm, VisualIvrMenuModule vivrMenuModule, VisualIvrInput input, RecognizeData rd) {
        // A null choice index means no list item was picked, and no variables are changed.
        Integer selectedIndex = input.getChoiceIndex();
        if (selectedIndex != null) {
            // The index must address one of the choices the client was shown; anything else ends
            // the module with ITERATOR_INDEX_OUT_OF_RANGE.
            if (selectedIndex < 0 || selectedIndex >= vivrMenuModule.getChoices().size()) {
                fsm.getLogger().info("Selected index is out of range");
                throw new IvrExecutionException(IvrModuleSystemError.ITERATOR_INDEX_OUT_OF_RANGE);
            }
            // get user choice from vivr module
            VisualIvrMenuModule.Choice selectedChoice = vivrMenuModule.getChoices().get(selectedIndex);

            // Only choices that carry multi-language values can be linked to a module; other
            // choices need no variable assignment.
            if (selectedChoice.getMlValues() != null) {
                // if choice is linked to module
                Module module = null;
                MenuRuntimeItem mri = null;
                // find module
                for (MenuRuntimeItem mrd : rd.getRuntimeItems()) {
                    // The runtime item is located by matching its hashCode against the choice's
                    // group id, and the first match wins.
                    if (mrd.hashCode() == selectedChoice.getGroupId()) {
                        module = mrd.getItem().choice.getMLItem().getModule();
                        mri = mrd;
                        break;
                    }
                }
                // Only ML_ITEM choices backed by a module select an iterator row.
                if (module != null && mri != null && mri.getItem().choice.type == MenuModuleData.ChoiceType.ML_ITEM) {

                    // The position inside the group is the distance from the first choice up to
                    // selectedIndex that has the same group id. Example: choices [A, G, G, G] with
                    // selectedIndex 3 find the first G at 1, giving indexInGroup 2, the third row
                    // of the iterator.
                    int indexInGroup = 0;
                    for (int i = 0; i <= selectedIndex; i++) {
                        VisualIvrMenuModule.Choice choice = vivrMenuModule.getChoices().get(i);
                        if (choice.getGroupId() == selectedChoice.getGroupId()) {
                            indexInGroup = selectedIndex - i;
                            break;
                        }
                    }

                    // set variables from iterator
                    setSelectedValues(fsm, module, indexInGroup);
                }
            }
        }
    }

    // assignes Module variables for corresponding to choice item value
    private void setVoiceSelectedModuleVariables(MenuExecutorContext context, MenuRuntimeItem mri) {
        // Voice counterpart of setVisualSelectedModuleVariables: for an ML_ITEM choice linked to a
        // module, the row index is found by counting the runtime items generated from the same
        // menu Item up to and including mri. Example: one ML item that expanded into three runtime
        // items, with mri being the third, gives index 2.
        if (mri.getItem().choice.type.equals(MenuModuleData.ChoiceType.ML_ITEM)
                && (mri.getItem().choice.getMLItem() != null)) {
            Module module = mri.getItem().choice.getMLItem().getModule();

            if (module != null) {
                int index = -1;
                for (MenuRuntimeItem item : context.getRecognizeData().getRuntimeItems()) {
                    if (item.getItem().equals(mri.getItem())) {
                        ++index;
                        if (item.equals(mri)) {
                            break;
                        }
                    }
                }
                // An index of -1 means no runtime item shares mri's Item, so no row is selected.
                if (index > -1) {
                    setSelectedValues(context.getFsm(), module, index);
                }
            }
        }
    }

    /**
     * Moves the module's iterator to the given row so the module's variables hold that row's
     * values. The executor found for the module is cast to ModuleDataSource, which throws
     * ClassCastException for any other executor type. Each iterator failure is logged and mapped
     * to a system error, and any such failure ends in IvrExecutionException.
     */
    private void setSelectedValues(IvrFSM fsm, Module module, int index) {
        // find data source
        ModuleDataSource<?, ?> dataSource = (ModuleDataSource<?, ?>) owner.findExecutorForModule(module);
        // select corresponding index
        IvrModuleSystemError error = null;
        try {
            dataSource.selectNext( //
                    fsm, //
                    com.syratec.ivr.modules.Iterator.IteratorOperation.WITH_NUMBER_SPECIFIED, //
                    index);
        } catch (IvrIteratorDoesNotExistException e) {
            fsm.getLogger().info("Iterator not found exception occured", e);
            error = IvrModuleSystemError.ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST;
        } catch (IvrIteratorDataEmptyException e) {
            fsm.getLogger().info(e.getMessage());
            error = IvrModuleSystemError.ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST;
        } catch (IvrIteratorOutOfRangeException e) {
            fsm.getLogger().info("Iterator out of range exception occured", e);
            error = IvrModuleSystemError.ITERATOR_INDEX_OUT_OF_RANGE;
        } catch (IvrIteratorException e) {
            fsm.getLogger().warn("Unexpected iterator exception occured", e);
            error = IvrModuleSystemError.ARRAY_IS_EMPTY_OR_DOES_NOT_EXIST;
        }
        if (error != null) {
            throw new IvrExecutionException(error);
        }
    }

    /**
     * Writes the confidence level as a non-secure string, and only when the selection is enabled.
     * An assignment failure is only logged at debug level, so it never stops the menu.
     * processAsync first writes 0, so the variable reads 0 until an input is parsed.
     */
    private static void assignConfidenceLevelToVariable(IvrFSM fsm, VariableSelection variable, int confidenceLevel) {
        if (variable.isEnabled()) {
            if (fsm.getLogger().isDebugEnabled()) {
                fsm.getLogger().debug("Menu executor assigns confidence level to: " + confidenceLevel);
            }
            try {
                fsm.getVariables().setFromSecureValue(variable.getName(), SecureValue.create(false, String.valueOf(confidenceLevel)));
            } catch (VariableException e) {
                fsm.getLogger().debug("Fails of assignment confidence level", e);
            }
        }
    }

    /**
     * Attempts start at maxAttempts. Recognition is used only when both the channel and the module
     * enable it; otherwise the voice path collects DTMF digits.
     */
    private MenuExecutorContext createMenuContext(IvrFSM fsm, MenuModuleData data) throws VariableException {
        MenuExecutorContext context = new MenuExecutorContext(fsm, createRecognizeData(fsm));
        context.setAttemptsLeft(data.maxAttempts);
        // use recognition only if enabled on channel level as well
        context.setUseRecognition(owner.isRecognitionEnabled() && data.useSpeechRecognition);
        return context;
    }

    /**
     * Builds the grammars and runtime items and records the grammars on the executor state for
     * reporting. An empty item list ends the module with NO_CHOICES_TO_CHOOSE and "No Match".
     */
    private RecognizeData createRecognizeData(IvrFSM fsm) throws VariableException {
        RecognizeData recognizeData = generateGrammar(fsm);
        // for reporting purposes
        ((MenuExecutorState) fsm.getExecutorState()).addGrammar(recognizeData.getContentIds(),
                recognizeData.getGrammars());
        if (recognizeData.getRuntimeItems().isEmpty()) {
            throw new IvrExecutionException(IvrModuleSystemError.NO_CHOICES_TO_CHOOSE, IvrModuleSystemError.NO_CHOICES_TO_CHOOSE.getDescription(), "No Match");
        }
        return recognizeData;
    }

    /**
     * The media helper cannot be obtained while answering-machine detection runs; that case
     * becomes an ANSWERMACHINE_DETECTION_IN_PROGRESS error with "No Match". Recording starts only
     * when the module records user input and recognition is in use. When no recording port is
     * free, the module goes on without recording and recordingStarted stays false, so
     * stopCallRecording later does nothing.
     */
    private CallMediaHelper startCallRecording(MenuExecutorContext context) throws Exception {
        IvrFSM fsm = context.getFsm();
        MenuModuleData data = getModule().getData();

        CallMediaHelper mediaHelper;
        try {
            mediaHelper = fsm.getCallMediaHelper();
        } catch (CannotPlayWhileAMDetectingException e) {
            fsm.getLogger().warn("Cannot enter into Menu module while AM detecting is in progress");
            throw new IvrExecutionException(IvrModuleSystemError.ANSWERMACHINE_DETECTION_IN_PROGRESS, IvrModuleSystemError.ANSWERMACHINE_DETECTION_IN_PROGRESS.getDescription(), "No Match");
        }

        try {
            if (data.recordUserInput && context.isUseRecognition()) {
                mediaHelper.startCallRecording(getModule().getModuleName(), fsm.getCurrentModueUid());
                fsm.getLogger().info("Call flow recording started");
                context.setRecordingStarted(true);
            }
        } catch (MaxSimultaneousRecordingsReachedException e) {
            fsm.getLogger().warn("Could not to start recording due to no free record ports exception");
        }
        return mediaHelper;
    }

    /**
     * Final step of the voice path. Recording is stopped before leaving, a null branch becomes "No
     * Match" and is reported as a no-match, and the chosen name is stored on the state. getBranch
     * throws ObjectNotFoundException when the module has no branch of that name.
     */
    private Branch goToBranch(String branchToGo, MenuExecutorContext context, CallMediaHelper mediaHelper) throws ObjectNotFoundException {
        IvrFSM fsm = context.getFsm();
        stopCallRecording(context.isRecordingStarted(), fsm, mediaHelper);

        VariableUtils.debugDumpVariables(fsm.getVariables());

        String nextBranchName = branchToGo;
        if (branchToGo == null) {
            // in case of null - goto no match
            nextBranchName = "No Match";

            // hack for reporting
            fsm.getFlowListener().onNoMatch();
        }
        ((MenuExecutorState) context.getFsm().getExecutorState()).setBranch(nextBranchName);
        return getModule().getBranch(nextBranchName);
    }

    @Override
    public CompletableFuture<Branch> processAsync(final IvrFSM fsm) throws Exception {
        final MenuModuleData data = getModule().getData();

        // The disposition is set before any input is collected, so it applies even when the module
        // fails.
        fsm.setLastDisposition(data.dispo.getId());

        // Non-voice sessions skip prompts, recording and the attempt loop entirely.
        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            return processVisualAsync(fsm);
        }

        // Resets the confidence variable to 0, so it never keeps a value from earlier input while
        // this menu runs.
        assignConfidenceLevelToVariable(fsm, data.getSaveConfidenceLevel(), 0);

        final MenuExecutorContext context = createMenuContext(fsm, data);
        final CallMediaHelper mediaHelper = startCallRecording(context);

        // main logic
        return recognizeMenuChoiceAsync(context)
                .whenComplete(
                        (branchToGo, throwable) -> {
                            // On failure the later stages are skipped, goToBranch never runs, and
                            // recording has to be stopped here instead.
                            if (throwable != null) {
                                stopCallRecording(context.isRecordingStarted(), fsm, mediaHelper);
                            }
                        })
                .thenCompose(
                        branchToGo -> {
                            fsm.getLogger().info("Input is completed, attempts left: "
                                    + context.getAttemptsLeft()
                                    + " , leaving Menu module to branch: "
                                    + branchToGo);

                            // Once the attempt loop ends, any pending event prompt is played and
                            // the attempt limit is checked; the branch name then passes through
                            // unchanged.
                            return handleLastEventAsync(context, mediaHelper).thenApply(ignored -> branchToGo);
                        })
                .thenApply(
                        branchToGo -> {
                            try {
                                return goToBranch(branchToGo, context, mediaHelper);
                            } catch (ObjectNotFoundException e) {
                                throw CompletableFutureUtil.wrap(e);
                            }
                        });
    }

    private CompletionStage<PlayerListener.PlayerResult> handleLastEventAsync(MenuExecutorContext context, CallMediaHelper mediaHelper) {
        // A null last event means the loop ended with a branch, or an attempt ended without an
        // event, so there is nothing to announce.
        if (context.getLastEvent() == null) {
            return CompletableFutureUtil.nullFuture();
        }
        IvrFSM fsm = context.getFsm();
        MenuModuleData data = getModule().getData();

        fsm.getLogger().info("All attempts are exhausted but input not defined, last event: " + context.getLastEvent());

        // Only event prompts are looked up (the base prompts are passed as null), for the
        // occurrence after the last attempt. Example: if the third attempt ended in NO_INPUT,
        // currentAttempt is 3, so prompts configured for the fourth NO_INPUT are fetched.
        List<CompoundPrompt> lcp = RecognitionExecUtils.getPromptsForAttempt(data.recoEvents, null, context.getLastEvent(), context.getCurrentAttempt() + 1, fsm.getLogger());
        if (lcp.isEmpty()) {
            fsm.getLogger().error("No prompts found for event: " + context.getLastEvent());
        } else if (lcp.size() <= 1) {
            try {
                CallMediaHelper callMediaHelper = fsm.getCallMediaHelper();
                // An interruptible prompt accepts one digit so a key press can cut it short; -1 is
                // passed otherwise.
                int maxDigits = lcp.get(0).isInterruptible() ? 1 : -1;
                CompletableFuture<PlayerListener.PlayerResult> playFuture = callMediaHelper.playPromptAsyncFuture(lcp.get(0),
                        maxDigits, CallMediaHelper.IGNORE_TERM_DIGITS, /* sync_play */true);
                return playFuture.thenApply(playerResult -> {
                    // The attempt check runs after playback, so the caller hears the final event
                    // prompt before the module fails with ATTEMPTS_MAX_NUMBER_REACHED.
                    checkRecognitionAttemptsCount(context, mediaHelper, fsm);
                    return playerResult;
                });
            } catch (CannotPlayWhileAMDetectingException e) {
                fsm.getLogger().error("Unexpected exception", e);
            }
        } else {
            fsm.getLogger().error("Too much prompts found (" + context.getCurrentAttempt() + " ) for event: " + context.getLastEvent());
        }
        // Reached when nothing was played; the same limit check applies, so exhausted attempts
        // fail the module even without a prompt.
        checkRecognitionAttemptsCount(context, mediaHelper, fsm);
        return CompletableFutureUtil.nullFuture();
    }

    /**
     * Fails the module once no attempts remain, stopping recording first, because the thrown
     * exception skips goToBranch. When attempts remain, as after an EXIT event, the caller
     * proceeds to the branch.
     */
    private void checkRecognitionAttemptsCount(MenuExecutorContext context, CallMediaHelper mediaHelper, IvrFSM fsm) {
        if (context.getAttemptsLeft() <= 0) {
            stopCallRecording(context.isRecordingStarted(), fsm, mediaHelper);
            throw new IvrExecutionException(IvrModuleSystemError.ATTEMPTS_MAX_NUMBER_REACHED, IvrModuleSystemError.ATTEMPTS_MAX_NUMBER_REACHED.getDescription(), "No Match");
        }
    }

    /*
     * Method returns final branch Id or null otherwise if player should
     * continue with loop or exit module without branch.
     */
    private CompletableFuture<String> recognizeMenuChoiceAsync(final MenuExecutorContext context) {
        // Base case of the loop: with no attempts left it yields null, which handleLastEventAsync
        // and goToBranch turn into the final prompt, an error or "No Match".
        if (context.getAttemptsLeft() <= 0) {
            return CompletableFutureUtil.nullFuture();
        }

        final IvrFSM fsm = context.getFsm();
        final MenuModuleData data = getModule().getData();
        // setCurrentAttempt also records the attempt number on the executor state.
        context.setCurrentAttempt(context.getCurrentAttempt() + 1);
        fsm.getLogger().info("Started input: retry " +
                context.getCurrentAttempt() + ", " + context.getAttemptsLeft() + " attempts left of " + data.maxAttempts);

        try {
            // The prompts are chosen from the previous attempt's event before that event is
            // cleared, so a retry after NO_MATCH plays the NO_MATCH prompt for that occurrence.
            List<CompoundPrompt> prompts = getPromptsToPlayBeforeRecognize(context, fsm, data);
            // reset, should be redefined with event if found
            context.setLastEvent(null);

            CompletableFuture<String> branchToGoFuture;
            if (context.isUseRecognition()) {
                branchToGoFuture = processUsingRecognitionAsync(context, prompts);
            } else {
                branchToGoFuture = processUsingDtmfAsync(context, prompts);
            }
            // A branch name ends the loop. A null result whose event is configured with an EXIT
            // action for this attempt count ends it with null. Any other null, including a
            // rejected confirmation or a HELP request, starts the next attempt.
            return branchToGoFuture.thenCompose(branchToGo -> {
                if (branchToGo != null) {
                    return CompletableFuture.completedFuture(branchToGo);
                }
                if (context.getLastEvent() != null) {
                    RecognitionEvent eventForCount = RecognitionExecUtils.getRecognitionEventForCount(
                            data.recoEvents, context.getCurrentAttempt(), context.getLastEvent());
                    if (eventForCount != null && eventForCount.getAction() == RecognitionEvent.EventActionType.EXIT) {
                        return CompletableFutureUtil.nullFuture();
                    }
                }
                // The next attempt is started as a new task on the FSM executor and then
                // flattened, so attempts do not nest inside the completion of the previous one.
                return CompletableFuture.supplyAsync(() -> recognizeMenuChoiceAsync(context), fsm.getExecutorService()).thenCompose(Function.identity());
            });
        } catch (Exception e) {
            ((MenuExecutorState) fsm.getExecutorState()).setStatus(RecognitionResult.Status.ERROR);
            return CompletableFutureUtil.failedFuture(e);
        }
    }

    /**
     * Picks the base or event prompts for this attempt, then expands enumeration prompts with the
     * current runtime items.
     */
    private static List<CompoundPrompt> getPromptsToPlayBeforeRecognize(MenuExecutorContext context, IvrFSM fsm, MenuModuleData data) throws JAXBException {
        List<CompoundPrompt> prompts = RecognitionExecUtils.getPromptsForAttempt(
                data.recoEvents,
                data.prompts,
                context.getLastEvent(),
                context.getCurrentAttempt(),
                fsm.getLogger());

        return preparePrompts(prompts, context.getRecognizeData().getRuntimeItems());
    }

    /**
     * Returns deep copies of the prompts with enumeration TTS prompts expanded
     * by the runtime items.
     */
    private static List<CompoundPrompt> preparePrompts(List<CompoundPrompt> srcPrompts, List<MenuRuntimeItem> mri) throws JAXBException {
        // Prompts are deep copied because enumeration items are replaced in place, and the
        // configured prompts must stay unexpanded for later attempts and later visits.
        List<CompoundPrompt> copy = new ArrayList<>(srcPrompts.size());
        for (CompoundPrompt cp : srcPrompts) {
            CompoundPrompt cp1 = cp.getDeepCopy();
            copy.add(cp1);
            // Only TTS items flagged as enumerations are replaced; all other prompt items keep
            // their position and content.
            for (int i = 0; i < cp1.getItems().size(); i++) {
                if (cp1.getItems().get(i) instanceof TTSPrompt
                        && ((TTSPrompt) cp1.getItems().get(i)).isEnumeration()) {
                    cp1.getItems().set(i, expandTtsPrompt((TTSPrompt) cp1.getItems().get(i), mri));
                }
            }
        }
        return copy;
    }

    /**
     * Works on the prompt copy: the speech tree is replaced by an enumeration built from the
     * runtime items, and the XML is marshalled again from the new tree so both forms stay in step.
     */
    private static TTSPrompt expandTtsPrompt(TTSPrompt src, List<MenuRuntimeItem> mri) throws JAXBException {
        Element newRoot;
        if (src.isEnumeration()) {
            newRoot = Utils.expandEnumPrompt(src.getSpeech(), mri);
            src.setSpeech(newRoot);
            src.setXml(TTSSerializer.getInstance().marshall(newRoot));
        }
        return src;
    }

    private void stopCallRecording(boolean isRecordingStarted, IvrFSM fsm, CallMediaHelper callMediaHelper) {
        // Does nothing unless recording really started, which covers the cases where it was
        // disabled or no port was free; the flag itself is not cleared here.
        if (!isRecordingStarted) {
            return;
        }
        if (getModule().getData().recordUserInput) {
            callMediaHelper.stopCallRecording();
            fsm.getFlowListener().onRecordingCreated();
        }
    }

    /**
     * Speech path: plays the prompts and runs recognition against this menu's grammars, then
     * interprets the result.
     */
    private CompletableFuture<String> processUsingRecognitionAsync(final MenuExecutorContext context, final List<CompoundPrompt> prompts)
            throws Exception {
        return recognizeAsync(context.getFsm(), prompts, context.getRecognizeData())
                .thenCompose(recognizeResult -> handleRecognizeResult(recognizeResult, context));
    }

    private CompletionStage<String> handleRecognizeResult(RecognizeResult recognizeResult, final MenuExecutorContext context) {
        final MenuExecutorState state = (MenuExecutorState) context.getFsm().getExecutorState();
        // A result with no payload counts as not secure.
        boolean secure = recognizeResult.getResult() != null ? recognizeResult.getResult().isSecure() : false;
        state.setResult(recognizeResult.toString(), secure, RecognitionExecutorState.Type.RECOGNITION);
        // A failed recognition operation is not retried; it ends the module with SYSTEM_ERR.
        if (recognizeResult.isOperationFailed()) {
            context.getFsm().getLogger()
                    .error("Error occurred while tried to recognize, exiting module with exception" + recognizeResult);
            throw CompletableFutureUtil.wrap(new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR,
                    "Error occurred during recognition, cause is " + recognizeResult.getCause()));
        }
        // An event such as no-input consumes one attempt and yields null, so the loop retries with
        // that event's prompts.
        if (recognizeResult.getEventType() != null) {
            context.setLastEvent(recognizeResult.getEventType());
            context.getFsm().getFlowListener().onSpeechRecognizeResult(context.getLastEvent());
            context.getFsm().getFlowListener().onUserInput(null, null, context.getCurrentAttempt());
            context.setAttemptsLeft(context.getAttemptsLeft() - 1);
            context.getFsm().getLogger().info(recognizeResult.getEventType() + " event received");
            return CompletableFutureUtil.nullFuture();
        } else {
            final RecognitionInputParser parser;
            try {
                // Otherwise the recognized result is parsed and matched to a menu item, with
                // confirmation if the module requires it.
                parser = parseRecognitionResult(recognizeResult);
            } catch (Exception e) {
                throw CompletableFutureUtil.wrap(e);
            }

            if (context.getFsm().getLogger().isDebugEnabled()) {
                context.getFsm().getLogger().debug("Menu recognition result: mode=" + parser.getInputMode() + ", SWI_literal=" + parser.getSWI_literal());
            }

            // parse and call confirmation dialog if required
            try {
                return parseInputResultAndConfirmAsync(context, parser);
            } catch (Exception e) {
                throw CompletableFutureUtil.wrap(e);
            }
        }
    }

    /**
     * Package-visible so tests can substitute the parsing of recognition results.
     */
    @VisibleForTesting
    RecognitionInputParser parseRecognitionResult(RecognizeResult rr) throws Exception {
        return RecognitionInputParser.parse(rr.getResult());
    }

    /**
     * Also handed to InputConfirmer as the parser for confirmation answers.
     */
    @VisibleForTesting
    InputParser parseConfirmation(SecureValue result) throws Exception {
        return RecognitionInputParser.parse(result);
    }

    /**
     * DTMF path: plays the prompts and waits for a single digit, limited by the module's no-input
     * timeout.
     */
    private CompletableFuture<String> processUsingDtmfAsync(MenuExecutorContext context, List<CompoundPrompt> prompts)
            throws Exception {
        context.getFsm().getLogger().debug("Menu processUsingDtmfAsync...");

        CompletableFuture<SecureValue> digitFuture = context.getFsm().getCallMediaHelper()
                .playPromptsAndGetDigitAsyncFuture(prompts,
                        getModule().getData().noInputTimeout, /* endOnSilence */false);
        return digitFuture.thenCompose(digit -> processReceivedDigit(context, digit));
    }

    private CompletableFuture<String> processReceivedDigit(final MenuExecutorContext context, SecureValue digit) {
        final MenuExecutorState state = (MenuExecutorState) context.getFsm().getExecutorState();
        // An empty digit is treated as NO_INPUT and consumes one attempt.
        if (SecureValue.isEmpty(digit)) {
            context.setAttemptsLeft(context.getAttemptsLeft() - 1);
            context.setLastEvent(RecognitionEvent.EventType.NO_INPUT);
            return CompletableFutureUtil.nullFuture();
        }

        state.setResult(digit.toString(), digit.isSecure(), RecognitionExecutorState.Type.DTMF);

        // The meaning defaults to the raw digit and is replaced by the value of the first runtime
        // item bound to that key. When no item matches, the parser later reports NO_MATCH.
        SecureValue meaning = digit;
        // try find corresponding element and use it for confirmation dialog
        try {
            DTMF dtmf = DTMF.getFromString(SecureValue.extract(digit));
            for (MenuRuntimeItem ri : context.getRecognizeData().getRuntimeItems()) {
                if (ri.getDTMF() == dtmf) {
                    context.getFsm().getLogger().debug("processUsingDtmf selected menu item value: " + ri.getValue());
                    // The digit's security flag carries over to the meaning.
                    meaning = SecureValue.create(meaning.isSecure(), ri.getValue());
                    break;
                }
            }
        } catch (Exception e) {
            context.getFsm().getLogger().warn("Failed to find menu item for digit: " + digit, e);

            context.setAttemptsLeft(context.getAttemptsLeft() - 1);
            context.setLastEvent(RecognitionEvent.EventType.NO_MATCH);
            context.getFsm().getFlowListener().onSpeechRecognizeResult(context.getLastEvent());
            context.getFsm().getFlowListener().onUserInput(IvrFlowListener.UserInputType.DTMF, digit, context.getCurrentAttempt());
            return CompletableFutureUtil.nullFuture();
        }
        try {
            return parseInputResultAndConfirmAsync(context, new DtmfInputParser(digit, meaning));
        } catch (Exception e) {
            throw CompletableFutureUtil.wrap(e);
        }
    }

    /**
     * __INPUT__ receives the matched item's value and __SWI_LITERAL__ the raw literal, so branches
     * and help prompts can refer to what was chosen and what was actually said or pressed.
     */
    private void assignRecognitionResultToFsmVariables(IvrFSM fsm, InputParser parser, String input) throws VariableException {
        Variables variables = fsm.getVariables();
        VariableUtils.setFromString(variables, "__INPUT__", input);
        variables.setFromSecureValue("__SWI_LITERAL__", parser.getSWI_literal());

        // save confidence level to variable
        assignConfidenceLevelToVariable(fsm, getModule().getData().getSaveConfidenceLevel(), parser.getConfidence());
    }

    // returns branch or null (if event received)
    private CompletableFuture<String> parseInputResultAndConfirmAsync(final MenuExecutorContext context, final InputParser parser)
            throws Exception {
        // Shared by speech and DTMF. Every parsed input consumes one attempt up front, and only a
        // HELP choice gives it back.
        final SecureValue swiLiteral = parser.getSWI_literal();
        final InputParser.InputMode inputMode = parser.getInputMode();
        context.setAttemptsLeft(context.getAttemptsLeft() - 1);

        // find runtime item
        final MenuRuntimeItem mri = getItemChoosed( //
                SecureValue.extract(swiLiteral), inputMode, context.getRecognizeData().getRuntimeItems());
        // No runtime item matches the literal, so NO_MATCH is raised and the loop retries.
        if (mri == null) {
            context.setLastEvent(RecognitionEvent.EventType.NO_MATCH);
            context.getFsm().getFlowListener().onSpeechRecognizeResult(context.getLastEvent());
            // hack for reporting purposes
            context.getFsm().getFlowListener().onUserInput(null, null, context.getCurrentAttempt());

            context.getFsm().getLogger().info("parseInputResultAndConfirm: no_match event received");
            return CompletableFutureUtil.nullFuture();
        }

        final MenuModuleData.Item choose = mri.getItem();
        context.getFsm().getLogger().info("Choice determined before confirmation: " + choose.choice.getName());
        ((MenuExecutorState) context.getFsm().getExecutorState()).setChoice(choose.choice.getName());
        // set all module variables required by branch/help
        assignRecognitionResultToFsmVariables(context.getFsm(), parser, mri.getValue());
        // The input is reported as DTMF or voice, based on how the parser says it was entered.
        context.getFsm().getFlowListener()
                .onUserInput(inputMode == InputParser.InputMode.DTMF ? IvrFlowListener.UserInputType.DTMF : IvrFlowListener.UserInputType.VOICE, swiLiteral, context.getCurrentAttempt());

        // A HELP event choice restores the attempt just consumed and sets HELP as the last event,
        // so the next attempt plays help prompts at no cost. Example: attemptsLeft 3 drops to 2
        // above and returns to 3 here.
        if (choose.actionType == MenuModuleData.ActionType.EVENT && RecognitionEvent.EventType.HELP.toString().equals(choose.actionName)) {
            context.getFsm().getLogger().info("User requested for help");
            // HELP
            context.setLastEvent(RecognitionEvent.EventType.HELP);
            context.getFsm().getFlowListener().onSpeechRecognizeResult(context.getLastEvent());
            context.setAttemptsLeft(context.getAttemptsLeft() + 1);
            return CompletableFutureUtil.nullFuture();
        }

        // not help
        context.getFsm().getFlowListener().onSpeechRecognizeResult(null);

        Variables variables = context.getFsm().getVariables();

        // saves previous value of save input
        // restores if no confirmation received
        Value oldValue;

        // The save-input variable is written before confirmation, and its old value is kept so
        // restoreSaveInput can undo the write if the input is not confirmed.
        if (getModule().getData().saveInput.isEnabled()) {
            oldValue = variables.getValue(getModule().getData().saveInput.getName());

            variables.setFromSecureValue(getModule().getData().saveInput.getName(), parser.getMeaning());
        } else {
            oldValue = null;
        }

        final MenuModuleData data = getModule().getData();

        // Example: confidence 40 with requiredConfidence 50 gives true, so an
        // IF_CONFIDENCE_LESS_THAN module asks for confirmation, while REQUIRED asks regardless of
        // confidence.
        boolean confidenceLessThanRequired = parser.getConfidence() < getModule().getData().confirmData.requiredConfidence;
        CompletableFuture<ConfirmationResult> confirmationResultFuture;
        // confirm if required
        if (data.confirmData.confirmRequired == ConfirmDialogData.ConfirmRequired.REQUIRED
                || (data.confirmData.confirmRequired == ConfirmDialogData.ConfirmRequired.IF_CONFIDENCE_LESS_THAN && confidenceLessThanRequired)) {
            context.getFsm().getLogger().debug("Trying to confirm input...");

            // Confirmation answers are parsed with parseConfirmation and collected by speech or
            // DTMF, the same way as the menu input itself.
            confirmationResultFuture = new InputConfirmer(data.confirmData, context.getFsm(), this::parseConfirmation, context.isUseRecognition()).confirmAsync();
        } else {
            confirmationResultFuture = CompletableFuture.completedFuture(ConfirmationResult.NOT_REQUIRED);
        }
        // The restore step runs whether confirmation succeeded or failed; a failure reaches it
        // with a null result, which counts as not confirmed.
        return CompletableFutureUtil.whenCompleteSafe(confirmationResultFuture,
                (confirmationResult, throwable) -> restoreSaveInput(oldValue, confirmationResult, variables, data))
                .thenApply(
                        confirmationResult -> getConfirmedChoiceAction(confirmationResult, mri, choose, context));
    }

    private static void restoreSaveInput(Value oldValue, ConfirmationResult confirmationResult, Variables variables, MenuModuleData data) {
        // Undoes the save-input write when confirmation returned NOT_CONFIRMED or produced no
        // result; CONFIRMED and NOT_REQUIRED keep the new value.
        if (data.saveInput.isEnabled() && (confirmationResult == null || confirmationResult == ConfirmationResult.NOT_CONFIRMED)) {
            try {
                variables.setValue(data.saveInput.getName(), oldValue);
            } catch (VariableException e) {
                throw CompletableFutureUtil.wrap(e);
            }
        }
    }

    /**
     * Records the confirmation status and selects the iterator row for the chosen item; the row
     * selection happens for every confirmation outcome. A confirmed or not-required BRANCH choice
     * returns its action name as the branch name. Any other action name becomes the last event,
     * and a name outside RecognitionEvent.EventType throws IllegalArgumentException. Every case
     * other than a branch returns null, so the loop continues or exits according to the event.
     */
    private String getConfirmedChoiceAction(ConfirmationResult confirmationResult, MenuRuntimeItem mri,
                                            MenuModuleData.Item choose, MenuExecutorContext context) {
        context.getFsm().getLogger().info("Confirmation completed (or not started) with result: " + confirmationResult);
        ((MenuExecutorState) context.getFsm().getExecutorState()).setStatus(RecognitionResult.Status.forConfirmation(confirmationResult));
        setVoiceSelectedModuleVariables(context, mri);

        if ((confirmationResult == ConfirmationResult.CONFIRMED) || (confirmationResult == ConfirmationResult.NOT_REQUIRED)) {
            if (choose.actionType == MenuModuleData.ActionType.BRANCH) {
                return choose.actionName;
            } else {
                // valueOf -- known to throw exception if not in enum
                context.setLastEvent(RecognitionEvent.EventType.valueOf(choose.actionName));
                context.getFsm().getLogger().info("Input is confirmed, generated event " + context.getLastEvent());
            }
        }
        return null;
    }

    /**
     * Speech matches the literal against item values exactly, because the grammar's MEANING tag
     * carries that value; DTMF matches on the key. The first match wins, so a later item with the
     * same value or key is never chosen. Any other input mode yields null, which the caller treats
     * as NO_MATCH.
     */
    private MenuRuntimeItem getItemChoosed(String value, InputParser.InputMode mode, List<MenuRuntimeItem> rtItems) {
        MenuRuntimeItem result = null;
        switch (mode) {
            case DTMF:
                DTMF dtmf = DTMF.getFromString(value);
                for (MenuRuntimeItem ri : rtItems) {
                    if (ri.getDTMF() == dtmf) {
                        // found, exiting
                        result = ri;
                        break;
                    }
                }
                break;
            case SPEECH:
                for (MenuRuntimeItem ri : rtItems) {
                    if (ri.getValue().equals(value)) {
                        // found, exiting
                        result = ri;
                        break;
                    }
                }
                break;
            default:
                // unsupported input type
                break;
        }
        return result;
    }

    /**
     * Generates grammar based on current state of flow variables.
     * 
     * @param fsm
     *            should be valid - used for flow logging and resolving variables
     * @throws VariableException
     *             when something goes wrong
     */
    public RecognizeData generateGrammar(final IvrFSM fsm) throws VariableException {
        // Uses this executor's menu and owner; see the static overload.
        return generateGrammar(fsm, getModule(), owner);
    }

    /**
     * Builds the full grammars just to obtain the items, so it has the same side effects and
     * exceptions as generateGrammar.
     */
    public static List<MenuRuntimeItem> getRuntimeItems(IvrFSM fsm, Menu menu, IvrExecutor owner) throws VariableException {
        return generateGrammar(fsm, menu, owner).getRuntimeItems();
    }

    public static RecognizeData generateGrammar(IvrFSM fsm, Menu menu, IvrExecutor owner) throws VariableException {
        // Variables, the session media type and logging all come from the FSM, so a grammar cannot
        // be built without one.
        if (fsm == null) {
            throw new IllegalArgumentException("Cannot build dynamic grammar without IvrFSM");
        }

        MenuModuleData data = menu.getData();

        // Content ids pair with grammars by position; the speech grammar takes the first slot when
        // enabled and the DTMF grammar takes the next free slot.
        String[] contentIds = {"helpgrammar@root-level.store", "helpgrammar1@root-level.store"};
        String[] grammars = new String[2];

        ArrayList<MenuRuntimeItem> runtimeItems = new ArrayList<>();
        boolean hasDataFromModulesAndAutoDtmf = false;
        boolean isVoiceCall = fsm.getSession().getMediaType() == MediaType.VOICE;

        for (MenuModuleData.Item item : data.getItems()) {
            // A fixed value gives one item with the configured key, trimmed so grammar text and
            // matching ignore surrounding spaces.
            if (item.choice.type == MenuModuleData.ChoiceType.VALUE) {
                runtimeItems.add(new MenuRuntimeItem(item.choice.value.trim(), item.dtmf, item));
                continue;
            }

            switch (item.choice.type) {
                case VARIABLE:
                    // The variable's current value is read when the grammar is built, so later
                    // changes to it need a rebuild to take effect.
                    runtimeItems.add(new MenuRuntimeItem(
                            VariableUtils.getValueAsString(fsm.getVariables(), item.choice.varName)
                                    .trim(), item.dtmf, item));
                    break;
                // One runtime item is added per non-blank value of the module field. A fixed key
                // is kept only when the module yields fewer than two values, since one key cannot
                // select several rows; AUTO and null are always kept, and AUTO is resolved later.
                // Example: key 5 with values [a, b] gives two items without a key, reachable only
                // by speech. An iterator failure only logs and skips this choice.
                case MODULE:
                    try {
                        List<String> values = getValuesFromModule(fsm, item.choice.getModule(),
                                item.choice.moduleField, owner);

                        for (String value : values) {
                            if (StrUtils.isBlank(value)) {
                                continue;
                            }
                            // if multiple dtmf - do not use it
                            if (item.dtmf == DTMF.DTMF_AUTO) {
                                hasDataFromModulesAndAutoDtmf = true;
                            }
                            runtimeItems.add(new MenuRuntimeItem(value.trim(),
                                    (item.dtmf == DTMF.DTMF_AUTO || item.dtmf == null || values
                                            .size() < 2) ? item.dtmf : null, item));
                        }
                    } catch (IvrIteratorException e) {
                        fsm.getLogger().info(
                                "Could not get data from module's data source. Choice: " + item.choice
                                        + ", exception: " + e);
                    }
                    break;
                case ML_ITEM:
                    // handle iterator with multiply items
                    MultiLanguageMenuPrompt prompt = item.choice.getMLItem();
                    // The call language variable selects the prompt variant, falling back to the
                    // default prompt for this media type.
                    String lang = fsm.getVariables().getValue(SystemCAVGroup.CALL_LANGUAGE
                            .getFullName()).convertToString();
                    MultiLanguagesMenuChoiceItem
                            choice =
                            prompt.getMenuPromptForLanguageOrDefault(lang,
                                    fsm.getSession().getMediaType());
                    Module choiceModule = prompt.getModule();
                    Set<ModuleVariable> moduleVariables;
                    if (null != choiceModule) {
                        moduleVariables =
                                choice.getModuleVariablesUsedInVoicePrompt(choiceModule
                                        .getModuleName());
                    } else { // just in case, shouldn't be reached
                        moduleVariables = Collections.emptySet();
                    }
                    // optimize recognition for chat scripts
                    if (isVoiceCall && !moduleVariables.isEmpty()) {
                        try {
                            List<Map<ModuleVariable, String>> values =
                                    getValuesFromModule(fsm, choiceModule, moduleVariables, owner);
                            final Variables variables = fsm.getVariables();
                            // Several rows cannot share one fixed key, so the key becomes AUTO;
                            // this writes to the menu Item itself, so it stays AUTO for later
                            // builds.
                            if (values.size() > 1) {
                                item.dtmf = DTMF.DTMF_AUTO;
                            }
                            for (Map<ModuleVariable, String> moduleVars : values) {
                                // For each row the variable map is fetched again, and the row's
                                // module values are put in under their full names, so
                                // buildTTSString renders the prompt text with that row's values.
                                Map<String, Value> maps = variables.getValues(219);
                                for (ModuleVariable moduleVar : moduleVars.keySet()) {
                                    if (item.dtmf == DTMF.DTMF_AUTO) {
                                        hasDataFromModulesAndAutoDtmf = true;
                                    }
                                    maps.put(moduleVar.getFullName(), new StringValue(false, moduleVars.get(moduleVar)));
                                }
                                // A fixed key survives only for a single row, the same rule as for
                                // MODULE choices.
                                runtimeItems.add( //
                                        new MenuRuntimeItem(choice.getVoiceValue().buildTTSString(maps),
                                                (item.dtmf == DTMF.DTMF_AUTO
                                                        || item.dtmf == null || values.size() < 2)
                                                        ? item.dtmf : null, item));
                            }
                        } catch (IvrIteratorException e) {
                            fsm.getLogger()
                                    .info("Could not get data from module's data source. Choice: "
                                    + item.choice + ", exception: " + e);
                        }
                    } else { // no iterators used
                        // Without iterators the prompt text itself is the item value; non-voice
                        // sessions get an empty string.
                        final String choiceValue =
                                getStringPromptForMediaType(fsm.getSession().getMediaType(), fsm.getVariables().getValues(219), choice);
                        MenuRuntimeItem ri = new MenuRuntimeItem(choiceValue, item.dtmf, item);
                        runtimeItems.add(ri);
                    }
                    break;
                default:
                    break;// no default action
            }
        }

        // AUTO keys are resolved only when module data produced AUTO items and DTMF is enabled;
        // otherwise AUTO items stay AUTO and are left out of the DTMF grammar.
        if (hasDataFromModulesAndAutoDtmf && data.useDTMF) {
            correctAutoDTMFs(runtimeItems);
        }

        int idx = 0;
        StringBuilder builder = new StringBuilder();

        String grammarLanguage = fsm.getDefaultLanguageForTts();
        // voice grammar
        if (data.useSpeechRecognition) {

            // Speech grammar: one alternative per runtime item. APPR items are wrapped in GARBAGE
            // rules so extra words around the phrase still match, and the MEANING tag returns the
            // item value that getItemChoosed compares.
            builder.append(
                    String.format(grammarPattern, grammarLanguage, "",
                            "<meta name=\"swirec_enable_robust_compile\" content=\"1\"/>"));
            builder.append("<one-of>");
            for (MenuRuntimeItem item : runtimeItems) {
                builder.append("<item>");
                if (item.getItem().match == MenuModuleData.Match.APPR) {
                    // <ruleref special="GARBAGE"/>
                    builder.append("<ruleref special=\"GARBAGE\"/>");
                }
                // Values are escaped both as spoken text and inside the quoted tag, so characters
                // like & or a double quote keep the XML well formed.
                builder.append(escapeXmlSpecSymbols(item.getValue()));
                if (item.getItem().match == MenuModuleData.Match.APPR) {
                    builder.append(" <ruleref special=\"GARBAGE\"/>");
                }
                builder.append("<tag>MEANING=\"").append(escapeXmlSpecSymbols(item.getValue()))
                        .append("\"</tag>");
                builder.append("</item>");
            }

            builder.append("</one-of></rule></grammar>");

            grammars[idx++] = builder.toString();
        }

        // dtmf grammar
        builder = new StringBuilder();

        // The DTMF header is always written, but the grammar is only closed and kept when at least
        // one key was added.
        builder.append(String.format(grammarPattern, grammarLanguage, "mode=\"dtmf\" ", ""));
        builder.append("<one-of>");
        int numOfDtmfs = 0;
        for (MenuRuntimeItem item : runtimeItems) {
            // Items without a key, or whose key is still AUTO, cannot be pressed and are left out
            // of the DTMF grammar.
            if (item.getDTMF() != null && item.getDTMF() != DTMF.DTMF_AUTO) {
                builder.append("<item>");
                builder.append(item.getDTMF().getStringRepresentation());
                builder.append("<tag>MEANING=\"").append(escapeXmlSpecSymbols(item.getValue()))
                        .append("\"</tag>");
                builder.append("</item>");
                numOfDtmfs++;
            }
        }
        if (numOfDtmfs > 0) {
            builder.append("</one-of></rule></grammar>");
            grammars[idx++] = builder.toString();
        }

        // Only voice calls need a grammar; other sessions may end with none.
        if (numOfDtmfs == 0 && !data.useSpeechRecognition && isVoiceCall) {
            throw new IllegalArgumentException("Neither DTMF nor speech recognition is selected! Cannot generate grammar");
        }

        fsm.getLogger().info(idx + " grammars were successfully generated");
        // With both grammars both ids are used; otherwise only the first slot is passed on, which
        // holds the speech grammar, else the DTMF grammar, or null when a non-voice session
        // produced neither.
        if (grammars[1] != null) {
            return new RecognizeData(contentIds, grammars, runtimeItems);
        } else {
            return new RecognizeData(new String[]{contentIds[0]}, new String[]{grammars[0]}, runtimeItems);
        }
    }

    /**
     * Returns every value of one field of the module's data source. The owner's executor for that
     * module must be a ModuleDataSource, otherwise the cast throws ClassCastException.
     */
    public static List<String> getValuesFromModule(IvrFSM fsm, Module module, String varName, IvrExecutor owner) throws IvrIteratorException {
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug(
                    "Attempting to get selected value from module: " + module.getModuleLogName() +
                            ", varName=" + varName);
        }
        @SuppressWarnings("unchecked")
        ModuleDataSource<String, ModuleVariable> dataSource =
                (ModuleDataSource<String, ModuleVariable>) owner.findExecutorForModule(module);
        return dataSource.getAllValues(fsm, varName);
    }

    /**
     * Row-wise variant: each map holds one row's values for the requested module variables, in the
     * data source's row order.
     */
    public static List<Map<ModuleVariable, String>> getValuesFromModule(IvrFSM fsm, Module module,
                                                                        Set<ModuleVariable> varNames, IvrExecutor owner) throws IvrIteratorException {
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug(
                    "Attempting to get selected value from module: " + module.getModuleLogName() +
                            ", varNames=" + varNames);
        }
        @SuppressWarnings("unchecked")
        ModuleDataSource<String, ModuleVariable> dataSource =
                (ModuleDataSource<String, ModuleVariable>) owner.findExecutorForModule(module);
        return dataSource.getAllValues(fsm, varNames);
    }

    /**
     * Assigns free keys from the module data to AUTO items in item order, never using key 0.
     * MODULE choices are skipped because their keys are resolved per runtime item. Once the free
     * keys run out, the remaining AUTO items lose their key. Example: free keys {0, 3, 4} and
     * three AUTO items give 3, 4 and null. This changes the menu items themselves.
     */
    public void correctAutoDTMFs() {
        if (!getModule().getData().useDTMF) {
            return;
        }
        MenuModuleData data = getModule().getData();
        Collection<DTMF> dtmfs = data.getFreeDTMFs();
        // DTMF 0 is never assigned automatically
        dtmfs.remove(DTMF.DTMF_0);
        java.util.Iterator<DTMF> idtmf = dtmfs.iterator();
        for (MenuModuleData.Item item : data.getItems()) {
            if (item.choice.type != MenuModuleData.ChoiceType.MODULE && item.dtmf != null) {
                if (item.dtmf == DTMF.DTMF_AUTO && !idtmf.hasNext()) {
                    item.dtmf = null;
                } else if (item.dtmf == DTMF.DTMF_AUTO) {
                    item.dtmf = idtmf.next();
                    idtmf.remove();
                }
            }
        }
    }

    /**
     * To correct auto dtmf of values generated from iterators we need to make
     * it without use of MenuModuleData. The logic of assignment is the same as
     * for items.
     */
    private static void correctAutoDTMFs(ArrayList<MenuRuntimeItem> items) {
        // Candidates are keys 1 to 9; 0 is never handed out here either.
        List<DTMF> dtmfs = new ArrayList<>();
        dtmfs.addAll(Arrays.asList(new DTMF[]{ //
                DTMF.DTMF_1, DTMF.DTMF_2, DTMF.DTMF_3, DTMF.DTMF_4, DTMF.DTMF_5, //
                DTMF.DTMF_6, DTMF.DTMF_7, DTMF.DTMF_8, DTMF.DTMF_9 //
        }));

        // Any key already bound to a runtime item is removed from the candidates, so an AUTO item
        // cannot take a key that is in use.
        for (MenuRuntimeItem mri : items) {
            if (mri.getDTMF() != null && mri.getDTMF() != DTMF.DTMF_AUTO) {
                dtmfs.remove(mri.getDTMF());
            }
        }

        java.util.Iterator<DTMF> iterDtmf = dtmfs.iterator();

        // AUTO items receive the remaining keys in list order and are replaced by new runtime
        // items rather than modified. Example: [2, AUTO, AUTO] gives the AUTO items keys 1 and 3;
        // items left over after 9 keys get null.
        for (int idxMri = 0; idxMri < items.size(); ++idxMri) {
            if (items.get(idxMri).getDTMF() == DTMF.DTMF_AUTO) {
                items.set(idxMri, new MenuRuntimeItem(items.get(idxMri).getValue(), //
                        iterDtmf.hasNext() ? iterDtmf.next() : null, //
                        items.get(idxMri).getItem()));
            }
        }
    }

    private CompletableFuture<RecognizeResult> recognizeAsync(IvrFSM fsm, List<CompoundPrompt> prompts,
                                                              RecognizeData recognizeData) throws Exception {
        // The recognizer gets this menu's content ids and grammars plus the module's recognition
        // settings, and plays the prompts as part of the same operation.
        RecognizeParams params = createRecognizeParams(recognizeData);
        CallMediaHelper callMediaHelper = fsm.getCallMediaHelper();
        return callMediaHelper.recognizeAsyncFuture(params, prompts);
    }

    private RecognizeParams createRecognizeParams(RecognizeData recognizeData) {
        RecognizeParams.RecognizeParamsBuilder builder =
                RecognizeParams.getBuilder(recognizeData.getContentIds(), recognizeData.getGrammars());
        builder = ExecUtils.applyRecognizeParameters(getModule().getData(), builder);
        return builder.build();
    }

    private static String escapeXmlSpecSymbols(String value) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped twice. Example: A&B <x> becomes A&amp;B &lt;x&gt;. None of these characters is
        // special in a regex, so replaceAll acts as a literal replace.
        value = value.replaceAll("&", "&amp;");
        value = value.replaceAll("<", "&lt;");
        value = value.replaceAll(">", "&gt;");
        value = value.replaceAll("'", "&apos;");
        value = value.replaceAll("\"", "&quot;");
        return value;
    }

    private static String getStringPromptForMediaType(MediaType mediaType, Map<String, Value> varValues, MultiLanguagesMenuChoiceItem choice) {
        // Only voice sessions get a rendered prompt string; every other media type yields an empty
        // value.
        switch (mediaType) {
            case VOICE:
                return choice.getVoiceValue().buildTTSString(varValues);
            default:
                return "";
        }
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Per-run state of the voice loop. Lombok generates the accessors and a constructor for the
     * two final fields; the custom setters below replace the generated ones so changes are
     * mirrored into MenuExecutorState.
     */
    @Data
    private static class MenuExecutorContext {
        private final IvrFSM fsm;
        private final RecognizeData recognizeData;

        /**
         * Event that ended the latest attempt; it picks the prompts for the next attempt and
         * decides on EXIT, and null means no event.
         */
        private RecognitionEvent.EventType lastEvent; // to limit multiattempt to the same event
        /**
         * Starts at maxAttempts, drops by one for each consumed input or event, and is given back
         * for HELP.
         */
        private int attemptsLeft;
        /**
         * Number of attempts started so far, counting from 1; it also grows on HELP retries, which
         * do not consume attempts.
         */
        private int currentAttempt;
        private boolean recordingStarted;
        private boolean useRecognition;

        public void setLastEvent(RecognitionEvent.EventType lastEvent) {
            // Setting null is also reported, as the status for no event.
            this.lastEvent = lastEvent;
            ((MenuExecutorState) fsm.getExecutorState()).setStatus(RecognitionResult.Status.forEvent(lastEvent));
        }

        public void setCurrentAttempt(int attempt) {
            // Each new attempt number is added to the executor state for reporting.
            this.currentAttempt = attempt;
            ((MenuExecutorState) fsm.getExecutorState()).addAttempt(attempt);
        }
    }
}
