/*
 * Assigns the call's language. Non-voice sessions, and voice sessions in SET_TO mode, resolve a
 * fixed value without any prompting; non-voice sessions in other modes just exit normally.
 * Otherwise an asynchronous loop runs attempts: each plays the prompts for that attempt, reads
 * DTMF, and either stores the matching item's choice and branches to the descendant, or records
 * NO_MATCH or NO_INPUT and retries. A mutable Context carries the attempt counter and last event
 * between iterations. When the loop yields null, an optional final prompt plays and the module
 * fails with ATTEMPTS_MAX_NUMBER_REACHED.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.LanguageIvrData;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.Language;
import com.syratec.ivr.modules.data.LanguageModuleData;
import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.voice.RecognitionExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.VariableException;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

public class LanguageExecutor extends AbstractModuleExecutorBase {
  public LanguageExecutor(Language module, IvrExecutor owner) {
    super(module, owner);
  }

  /**
   * Looks up the event configuration for the given attempt count and event type; true only when
   * that entry's action is EXIT. With no event yet (null), as before the first attempt, it is
   * always false.
   */
  private static boolean hasReceivedExitEvent(int currentAttempt, RecognitionEvent.EventType lastEvent, LanguageModuleData data) {
    if (lastEvent != null) {
      RecognitionEvent re = RecognitionExecUtils.getRecognitionEventForCount(data.events, currentAttempt, lastEvent);

      return re != null && re.getAction() == RecognitionEvent.EventActionType.EXIT;
    } else {
      return false;
    }
  }

  @Override
  public CompletableFuture<Branch> processAsync(IvrFSM fsm) {
    LanguageModuleData data = this.getModule().getData();

    // Set before any branching, so the disposition is recorded on the visual, SET_TO, retry and
    // failure paths alike.
    fsm.setLastDisposition(data.dispo.getId());

    // Non-voice sessions never reach the prompt and DTMF code below.
    if (fsm.getSession().getMediaType() != MediaType.VOICE) {
      return processVisualAsync(fsm);
    }

    if (data.getSelectionMode() == LanguageModuleData.SelectionMode.SET_TO) {
      setLanguageWithoutChoices(data, fsm);
      return CompletableFuture.completedFuture(new Branch(null, getModule().getDescendant()));
    }

    final CallMediaHelper mediaHelper;
    try {
      // Obtaining the media helper throws while answering-machine detection runs; that case is
      // turned into a branch by the shared play-result handling instead of failing the call.
      mediaHelper = fsm.getCallMediaHelper();
    } catch (CannotPlayWhileAMDetectingException e) {
      fsm.getLogger().warn("Cannot enter into Language module while AM detecting is in progress");
      Branch branch = VoiceExecUtils.handlePlayResult(fsm, PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING, getModule(), null);
      return CompletableFuture.completedFuture(branch);
    }

    Context context = Context.builder()
            .fsm(fsm)
            .data(data)
            .mediaHelper(mediaHelper)
            .build();

    // The loop completes with a Branch on a match, or with null once attempts stop;
    // handleSelectedBranch turns null into the exhaustion path.
    return selectBranchLoop(context).thenCompose(selected -> handleSelectedBranch(selected, context));
  }

  private CompletableFuture<Branch> selectBranchLoop(Context context) {
    // Completing with null rather than failing lets handleSelectedBranch decide what happens after
    // the last attempt.
    if (!context.canPerformNewAttempt()) {
      return CompletableFutureUtil.nullFuture();
    }

    // Incremented before prompts are chosen, so attempts are counted from 1. With maxAttempts 3,
    // attempts 1, 2 and 3 run; after the third, 3 < 3 is false and no more start.
    context.startNewAttempt();
    IvrFSM fsm = context.getFsm();
    LanguageModuleData data = context.getData();
    int currentAttempt = context.getCurrentAttempt();
    RecognitionEvent.EventType lastEvent = context.getLastEvent();

    fsm.getLogger().info("Select language, attempt " + currentAttempt + " of " + data.maxAttempts + ", lastEvent=" + lastEvent);

    // Prompts depend on both the attempt number and the last event, so a retry after NO_MATCH can
    // differ from one after NO_INPUT.
    List<CompoundPrompt> prompts = RecognitionExecUtils.getPromptsForAttempt(data.events, data.prompts, lastEvent, currentAttempt, fsm.getLogger());

    try {
      return context.getMediaHelper().playPromptsAndGetDigitAsyncFuture(prompts, getModule().getData().noInputTimeout, false)
              .thenCompose(digits -> getBranchFromDigits(digits, context));
    } catch (Exception e) {
      // Exceptions thrown while starting playback are rethrown through CompletableFutureUtil.wrap,
      // not returned as a failed future.
      throw CompletableFutureUtil.wrap(e);
    }
  }

  private CompletionStage<Branch> getBranchFromDigits(SecureValue digits, Context context) {
    IvrFSM fsm = context.getFsm();
    LanguageModuleData data = context.getData();

    // Null or empty input is treated as NO_INPUT below.
    if (digits != null && !digits.isEmpty()) {
      String enteredDigit = digits.getValue();
      // The branch path for this selection:
      //   1. save this selection in system CAV
      //   2. return the assigned descendant

      for (Iterator<LanguageModuleData.LangItem> it = data.getItems().iterator(); it.hasNext(); ) {
        LanguageModuleData.LangItem item = it.next();

        fsm.getLogger().debug("LangItem for assignment: " + item);

        // Found matching digit:
        if (item.dtmf.getStringRepresentation().equals(enteredDigit)) {
          try {
            // The chosen item's choice, not the digit, becomes the call language.
            fsm.getVariables().setValue(SystemCAVGroup.CALL_LANGUAGE.getFullName(), new StringValue(false, item.choice));
          } catch (VariableException e) {
            throw CompletableFutureUtil.wrap(e);
          }
          VariableUtils.debugDumpVariables(fsm.getVariables());
          return CompletableFuture.completedFuture(new Branch(null, getModule().getDescendant()));
        }
      }

      // single string digit is not found in any choice
      // TODO: should log invalid digit or some other info: digit vs choice list, at least some info useful for debugging

      context.setLastEvent(RecognitionEvent.EventType.NO_MATCH);
    } else {
      // Nothing entered within noInputTimeout ends up here.
      context.setLastEvent(RecognitionEvent.EventType.NO_INPUT);
    }

    // Checked with the event just recorded, so an EXIT action configured for this attempt and
    // event stops retrying at once. Otherwise selectBranchLoop runs again on the fsm's executor
    // service and checks the limit itself before incrementing.
    if (context.canPerformNewAttempt()) {
      return CompletableFutureUtil.recursiveTailCall(() -> this.selectBranchLoop(context), fsm.getExecutorService());
    } else {
      return CompletableFutureUtil.nullFuture();
    }
  }

  private static CompletionStage<Branch> handleSelectedBranch(Branch branch, Context context) {
    if (branch != null) {
      return CompletableFuture.completedFuture(branch);
    }

    IvrFSM fsm = context.getFsm();
    LanguageModuleData data = context.getData();
    RecognitionEvent.EventType lastEvent = context.getLastEvent();

    fsm.getLogger().info("All attempts are exhausted, last event: " + lastEvent);

    // No normal prompts are passed, and the count is one past the last attempt, so only an event
    // prompt configured beyond the final attempt is found. After 3 attempts it looks up count 4.
    List<CompoundPrompt> prompts = RecognitionExecUtils.getPromptsForAttempt(data.events, null, lastEvent, context.getCurrentAttempt() + 1, fsm.getLogger());

    if (prompts.size() == 1) {
      fsm.getLogger().debug("Prompt was found");
      // The prompt plays with no timeout and ignores termination digits; whatever the player
      // result, the stage then fails with ATTEMPTS_MAX_NUMBER_REACHED.
      return context.getMediaHelper().playPromptAsyncFuture(prompts.get(0), -1, CallMediaHelper.IGNORE_TERM_DIGITS, false)
              .thenApply(playerResult -> {throw new IvrExecutionException(IvrModuleSystemError.ATTEMPTS_MAX_NUMBER_REACHED);});
    } else {
      // With zero prompts, or more than one, the error is thrown directly instead of through the
      // returned stage.
      throw new IvrExecutionException(IvrModuleSystemError.ATTEMPTS_MAX_NUMBER_REACHED);
    }
  }

  /**
   * Per-call mutable state shared by the loop methods. The builder sets only the three required
   * fields, so currentAttempt starts at 0 and lastEvent at null.
   */
  @Data
  @Builder
  private static class Context {
    @NonNull private final IvrFSM fsm;
    @NonNull private final CallMediaHelper mediaHelper;
    @NonNull private final LanguageModuleData data;
    private int currentAttempt;
    private RecognitionEvent.EventType lastEvent;

    boolean canPerformNewAttempt() {
      return this.currentAttempt < data.maxAttempts &&
              !LanguageExecutor.hasReceivedExitEvent(this.currentAttempt, this.lastEvent, this.data);
    }

    void startNewAttempt() {
      currentAttempt +=1;
    }
  }

  /**
   * Resolves the configured value, requires it to equal one of the script's languages exactly, and
   * stores it; an unknown value fails with LANGUAGE_NOT_EXIST before anything is written.
   */
  private void setLanguageWithoutChoices(LanguageModuleData data, IvrFSM fsm) {
    ValueHolder holder = data.getSetToValue();

    // The branch path for such selection:
    //   1. just save assigned value into SystemCAV variable.
    //   2. return the assigned descendant

    fsm.getLogger().debug("Single language for assignment: " + holder);

    final String language = getLanguage(holder, fsm);

    boolean languageExist = CollectionUtils.exists(owner.getScript().getLanguages(), new Predicate<LanguageIvrData>() {
      @Override
      public boolean evaluate(LanguageIvrData data) {
        return data.getLang().equals(language);
      }
    });

    if (!languageExist) {
      throw new IvrExecutionException(IvrModuleSystemError.LANGUAGE_NOT_EXIST);
    }

    try {
      // A rejected assignment is reported as DATA_RESTRICTION_VIOLATION naming the variable and
      // the value.
      fsm.getVariables().setValue(SystemCAVGroup.CALL_LANGUAGE.getFullName(), new StringValue(false, language));
    } catch (VariableException ve) {
            throw new IvrExecutionException(IvrModuleSystemError.DATA_RESTRICTION_VIOLATION, "Variable " +
              SystemCAVGroup.CALL_LANGUAGE.getFullName() + ": Can not assign new value. '" + language + "' " +
              "is invalid value", ve);
    }
  }

  @Override
  public Language getModule() {
    return (Language) module;
  }

  private Branch processVisual(IvrFSM fsm) {
    LanguageModuleData data = this.getModule().getData();

    if (data.getSelectionMode() == LanguageModuleData.SelectionMode.SET_TO) {
      setLanguageWithoutChoices(data, fsm);
    }

    // Visual sessions exit normally in every mode; outside SET_TO no language is set here.
    return fsm.normalExit(this.getModule(), null);
  }

  private CompletableFuture<Branch> processVisualAsync(IvrFSM fsm) {
    return CompletableFuture.completedFuture(processVisual(fsm));
  }

  /**
   * A selected variable is read and converted to a string, with a missing value giving ""; a
   * lookup error is logged and raised as VARIABLE_NOT_FOUND. Otherwise the constant value is
   * converted.
   */
  private static String getLanguage(ValueHolder holder, IvrFSM fsm) throws IvrExecutionException {
    if (holder.isVariableSelected()) {
      try {
        Value value = fsm.getVariables().getValue(holder.getVariableName());
        return value != null ? value.convertToString() : "";
      } catch (VariableException e) {
        fsm.getLogger().warn("Variable hasn't found: " + holder);
        throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_NOT_FOUND);
      }
    }

    return holder.getConstantValue().convertToString();
  }

  @Override
  public void accept(ExecutorVisitor visitor) {
    visitor.visit(this);
  }

}
