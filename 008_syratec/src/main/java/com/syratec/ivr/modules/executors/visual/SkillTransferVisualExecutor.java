/*
 * Runs a skill-transfer step for a visual IVR session. It shows a form carrying the wait estimate,
 * the target skills and an optional prefilled callback number, then loops on user input until the
 * caller jumps away, chooses chat or email, or submits a valid callback number. A valid callback
 * goes to the visual session's transfer with a SkillTransferHandler as listener. While the ACD
 * task waits, EWTUploader keeps posting fresh wait estimates to the same form. The listener's
 * result then decides whether the session is closed, the form is shown again or the flow moves to
 * the module's descendant, and every outcome is delivered through the future returned by
 * processAsync.
 */
package com.syratec.ivr.modules.executors.visual;

import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTaskDuplicateException;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.campaign.common.VisualIvrCampaignTaskExecutor;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interaction.ModuleId;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrCallbackInput;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.UsesNonExistentObjectsException;
import com.syratec.ivr.engine.AnotherScriptJumpException;
import com.syratec.ivr.engine.visual.IvrVisualSession;
import com.syratec.ivr.modules.executors.SkillTransferExecutor;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the FSM, its visual session and the module id that every form posted by this module
 * carries.
 */
public class SkillTransferVisualExecutor {
    /**
     * Keys this executor writes into the form variables: the wait estimate, the target skill list
     * and the prefilled callback number.
     */
    public static final String EWT_SYSTEM_NAME = "$EWT";
    public static final String SKILLS_SYSTEM_NAME = "$SKILLS";
    public static final String INITIAL_CALLBACK_NUMBER_SYSTEM_NAME = "$INITIAL_CALLBACK_NUMBER";

    /**
     * Every EWT post and the final -1 or -2 value reuse this one id, so each post overwrites the
     * previous value in its map.
     */
    private static final VariableId EWT_VAR_ID = new VariableId(EWT_SYSTEM_NAME);

    private final SkillTransferExecutor executor;
    private final IvrFSM fsm;
    private final IvrVisualSession session;
    private final ModuleId thisModuleId;

    /**
     * Outcomes delivered by SkillTransferHandler. Only ACCEPTED, DISCARDED and CANCELLED_BY_USER
     * get their own handling; every other value continues to the module's descendant, or closes
     * the session with -2 if there is none.
     */
    public enum SkillTransferResult {
        ACCEPTED, REJECTED, DISPOSED, CHILD_DISPOSED, CANCELED, CHILD_CANCELED, DISCARDED,CANCELLED_BY_USER
    }

    /**
     * Used only to stamp the TCPA consent date variable, with millisecond precision.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The FSM's session must be an IvrVisualSession, or the cast throws ClassCastException here.
     * The ModuleId pairs the module id with the IVR executor id and is compared with each input's
     * module to detect a jump away from this form.
     */
    public SkillTransferVisualExecutor(SkillTransferExecutor executor, IvrFSM fsm) {
        this.executor = executor;
        this.fsm = fsm;
        this.session = (IvrVisualSession) fsm.getSession();
        this.thisModuleId = new ModuleId(executor.getModule().getModuleId(), fsm.getIvrExecutor().getId());
    }

    /**
     * Builds the form variables in stages where later puts win: the module's request variables,
     * the initial EWT for the target skills, every CRM value, the skill list, and the callback
     * number when one can be read. Throws when the ACD config refers to objects that do not exist.
     */
    private Map<VariableId, String> prepareVariables() throws UsesNonExistentObjectsException {
        final Map<VariableId, String> vars = VisualExecUtils.getRequestVars(executor.getModule(), fsm.getVariables());
        AcdRouteConfig acdRouteConfig = executor.createAcdConfig(fsm);
        // The first estimate is computed from the target skill ids; the later ones from
        // EWTUploader are read by session id instead.
        int initialEwt = fsm
                .getIvrExecutor()
                .getACDManager()
                .getEstimatedWaitTime(acdRouteConfig.getTargetSkillIds());
        vars.put(EWT_VAR_ID, String.valueOf(initialEwt));

        // Group 2 holds the CRM values
        for (Map.Entry<String, Value> crmVals : fsm.getVariables().getValues(2).entrySet()) {
            vars.put(new VariableId(crmVals.getKey()), (crmVals.getValue() == null) ? "" : crmVals.getValue().convertToString());
        }

        // For example, target skills 4 and 9 give "[4,9]".
        final String skills = skillsToString(acdRouteConfig.getTargetSkillIds());
        vars.put(new VariableId(SKILLS_SYSTEM_NAME), skills);

        // When no number is available the key is left out entirely, not set to an empty string.
        final String initialCallbackNumber = getInitialCallbackNumber();
        if (initialCallbackNumber != null) {
            vars.put(new VariableId(INITIAL_CALLBACK_NUMBER_SYSTEM_NAME), initialCallbackNumber);
        }
        return vars;
    }


    /**
     * Starts periodic EWT posting for the pending transfer and chains the end-of-wait side effects
     * onto the listener's result. The future returned is the listener's own future, so callers see
     * the raw result, while posting -1 and setting the disposition happen in the chained stage. A
     * caller disconnect found during an EWT post completes that future exceptionally.
     */
    private CompletableFuture<SkillTransferResult> getSkillTransferResultAsync(SkillTransferHandler listener) {
        // One map is reused for every EWT post and for the final -1 post; it only ever holds the
        // EWT entry.
        final Map<VariableId, String> stvars = new HashMap<>(1);
        final CompletableFuture<SkillTransferResult> completableFuture = listener.getResult();
        // Each tick posts the estimate and then checks the session. If the caller is gone, the
        // result future fails with CallerDisconnectedException, which also stops the uploader
        // through the completion stage below.
        final EWTUploader ewtUploader = new EWTUploader(ewt -> {
            try {
                postEwt(ewt, stvars);
                session.checkAlive();
            } catch (CallerDisconnectedException e) {
                completableFuture.completeExceptionally(e);
            }
        });
        ewtUploader.start();
        // Any completion, normal or exceptional, cancels the uploader on the FSM's executor, so
        // later ticks post nothing.
        completableFuture.whenCompleteAsync((o, throwable) -> ewtUploader.cancel(), fsm.getExecutorService())
                .thenApply(skillTransferResult -> {
                    // A user cancel reopens the form with its own disposition, so nothing is sent.
                    if (skillTransferResult == SkillTransferResult.CANCELLED_BY_USER) {
                        return skillTransferResult;
                    }
                    // DISCARDED skips the -1 post; handleSkillTransferResult posts -2 for it
                    // instead.
                    if (skillTransferResult != SkillTransferResult.DISCARDED) {
                        fsm.getLogger().info("Callback transfer result received: " + skillTransferResult + ", returning -1 and exiting");
                        stvars.put(EWT_VAR_ID, "-1");
                        try {
                            session.postOutput(new VisualIvrModule(thisModuleId, stvars, fsm.getMark()));
                        } catch (CallerDisconnectedException e) {
                            return CompletableFutureUtil.<SkillTransferResult>failedFuture(e);
                        }
                    }
                    // Reached for every result except CANCELLED_BY_USER, DISCARDED included,
                    // unless the -1 post failed.
                    fsm.setLastDisposition(-23L);
                    return skillTransferResult;
                });
        return completableFuture;
    }

    /**
     * Maps a final result to the next branch; null means the session was closed here. ACCEPTED
     * posts EWT -1, stops the session and switches off the disposition setter. DISCARDED, or any
     * result when the module has no descendant, posts -2 and stops the session. Otherwise, for
     * example REJECTED on a module with a descendant, the flow moves to that descendant.
     */
    private Branch handleSkillTransferResult(SkillTransferResult skillTransferResult) {
        if (skillTransferResult == SkillTransferResult.ACCEPTED) {
            fsm.getLogger().info("SkillTransfer module is complete, closing session");
            final Map<VariableId, String> stvars = new LinkedHashMap<>();
            stvars.put(EWT_VAR_ID, "-1");
            session.getVisualIvrSession().submitFinalState(new VisualIvrModule(thisModuleId, stvars, fsm.getMark()));
            session.getVisualIvrSession().stopSession();
            disableDispositionSetter();
        } else if (skillTransferResult == SkillTransferResult.DISCARDED || executor.getModule().getDescendant() == null) {
            fsm.getLogger().info("Callback transfer result received: " + skillTransferResult + ", returning -2 and exiting");
            final Map<VariableId, String> stvars = new LinkedHashMap<>();
            stvars.put(EWT_VAR_ID, "-2");
            session.getVisualIvrSession().submitFinalState(new VisualIvrModule(thisModuleId, stvars, fsm.getMark()));
            session.getVisualIvrSession().stopSession();
        } else {
            fsm.getLogger().info("Proceeding to next module after SkillTransfer");
            return new Branch(null, executor.getModule().getDescendant());
        }
        return null;
    }

    /**
     * Assumes the execute params carry a
     * VisualIvrCampaignTaskExecutor.SwitchControlledDispositionSetter; with any other setter type
     * the cast throws ClassCastException. Only the ACCEPTED path calls this.
     */
    private void disableDispositionSetter() {
        final VisualIvrCampaignTaskExecutor.SwitchControlledDispositionSetter dispositionSetter
                = (VisualIvrCampaignTaskExecutor.SwitchControlledDispositionSetter) fsm.getExecuteParams().getDispositionSetter();
        dispositionSetter.switchOff();
    }

    /**
     * Overwrites the EWT entry in the given map and posts the whole map as this module's output.
     */
    private void postEwt(int ewt, Map<VariableId, String> stvars) throws CallerDisconnectedException {
        stvars.put(EWT_VAR_ID, Integer.toString(ewt));
        session.postOutput(new VisualIvrModule(thisModuleId, stvars, fsm.getMark()));
    }

    /**
     * The variables are built once and then shared by every redisplay of the form. The returned
     * future is completed later by the input loop, and a null Branch means the session was ended
     * inside this module. Failures while building the variables are thrown directly rather than
     * through the future.
     */
    public CompletableFuture<Branch> processAsync() throws Exception {
        final Map<VariableId, String> vars = prepareVariables();
        final CompletableFuture<Branch> branchResult = new CompletableFuture<>();

        processSkillTransfer(branchResult, vars, thisModuleId, false);
        return branchResult;
    }

    /**
     * Handles one submitted form. Chat or email ends the session with this module's disposition,
     * and input from another module is treated as a jump. A non-callback input from this module, a
     * failed TCPA check, an invalid number or a duplicate task redisplays the form with the error
     * flag set. A valid callback starts the transfer. Each path either completes branchResult or
     * calls processSkillTransfer to wait again.
     */
    private void handleUserInput(VisualIvrInput input, CompletableFuture<Branch> branchResult, Map<VariableId, String> vars) {
        // By default, suppose success => remove error code
        vars.remove(new VariableId("$ERR_CODE"));

        // Disposition -23 is set before setDisposition runs, and the null branch tells the caller
        // that the session has already ended.
        if (input.isChat() || input.isEmail()) {
            fsm.setLastDisposition(-23L);
            VisualExecUtils.setDisposition(fsm, executor.getModule());
            branchResult.complete(null);
            return;
        }

        if (!input.isCallback()) {
            fsm.getLogger().info("Ending as not callback requested in SkillTransfer, but " + input);

            // Have we jumped to some other module?
            if (!thisModuleId.equals(input.getModule())) {
                fsm.getLogger().info("Jump to another module requested: " + input.getModule());
                try {

                    // exitModule() will perform moveTo()
                    // Can throw AnotherScriptJumpException
                    Branch branch = VisualExecUtils.exitModule(input, fsm);
                    branchResult.complete(branch);
                } catch (AnotherScriptJumpException | IllegalInputException e) {
                    branchResult.completeExceptionally(e);
                }
                return;
            }
            // Input from this same module that is not a callback: show the form again, marked as
            // erroneous.
            processSkillTransfer(branchResult, vars, thisModuleId, true);
            return;
        }


        // With consent enabled, the input must carry $TCPA_COMPLIANCE_CHECK equal to "true" in any
        // letter case; if it is missing, or holds any other value such as "yes", the form is shown
        // again.
        if (executor.getModule().getData().isTcpaConsentEnabled) {
            String tcpaValue = input.getVars().get(new VariableId("$TCPA_COMPLIANCE_CHECK"));
            if (tcpaValue == null || !"true".equalsIgnoreCase(tcpaValue)) {
                fsm.getLogger().error("TCPA Consent check is not passed! It's: " + tcpaValue);
                processSkillTransfer(branchResult, vars, thisModuleId, true);
                return;
            }
            // The consent time is stored as text in the call's TCPA date variable; if it cannot be
            // set, the whole module fails.
            try {
                fsm.getVariables().setValue(
                        SystemCAVGroup.CALL_TCPA_CONSENT_DATE.getFullName(), new StringValue(false, dateFormat.format(new Date())));
            } catch (VariableException e) {
                branchResult.completeExceptionally(e);
                return;
            }
        } else {
            fsm.getLogger().debug("TCPA consent checking disabled for module");
        }

        // The consent flag is dropped from the input variables whether or not the check ran.
        input.getVars().remove(new VariableId("$TCPA_COMPLIANCE_CHECK"));

        // isCallback() was true to get here, so the input is a VisualIvrCallbackInput.
        final String number = ((VisualIvrCallbackInput) input).getCallbackNumber();
        fsm.getLogger().info("Callback number is " + number);
        // Rejects malformed numbers and, unless the module allows them, international ones, using
        // the FSM's number format.
        if (!PhoneUtils.Dnis.isValid(number, executor.getModule().getData().callbackAllowInternational, fsm.getNumberFormat())) {
            fsm.getLogger().info("Number " + number + " is invalid or international. Generating error");
            processSkillTransfer(branchResult, vars, thisModuleId, true);
            return;
        }
        try {
            // Any exception from here through the transfer setup completes branchResult
            // exceptionally through the catch at the end.
            CallInfo callInfo = session.getVisualIvrSession().createCallInfo(number);
            TransferParams transferParams =
                    new TransferParams(executor.createAcdConfig(fsm), fsm.getCallPriority(),
                                       callInfo, fsm.getExecuteParams().getHoldRequestor());
            transferParams.setCDRSession(session.getCdrSession());
            SkillTransferHandler listener = new SkillTransferHandler();
            // Throws if the caller has already left, before the listener is registered or any task
            // is requested.
            session.checkAlive();
            session.setListener(listener);
            boolean isRequested;
            try {
                // The same handler serves as both the session listener and the transfer listener.
                isRequested = session.getVisualIvrSession().transfer(listener, transferParams);
            } catch (AcdTaskDuplicateException e) {
                // A duplicate is reported by putting $ERR_CODE into the shared vars; the top of
                // handleUserInput removes it again on the next input.
                vars.put(new VariableId("$ERR_CODE"), "Duplicate callback");
                processSkillTransfer(branchResult, vars, thisModuleId, true);
                return;
            }

            // false means the request was not placed. Unlike a duplicate, this fails the module
            // with SYSTEM_ERR instead of showing the form again.
            if (!isRequested) {
                fsm.getLogger().info("SkillTransfer failed (VisualIvrSession.transfer() returned false)");
                branchResult.completeExceptionally(new IvrExecutionException(IvrModuleSystemError.SYSTEM_ERR));
                return;
            }

            // The session timer is paused while the task waits and is switched back on in
            // whenComplete for every outcome.
            session.getVisualIvrSession().switchTimer(false);

            final CompletableFuture<SkillTransferResult> skillTransferResultFuture = getSkillTransferResultAsync(listener);

            // On a caller disconnect, the queued ACD task is cancelled with the current
            // disposition. The same failed future is returned, so the error still reaches
            // whenComplete and fails branchResult.
            CompletableFutureUtil
                    .recoverWith(skillTransferResultFuture, throwable -> {
                        final Throwable error = CompletableFutureUtil.unwrap(throwable);
                        if (error instanceof CallerDisconnectedException) {
                            fsm.getLogger().info("Waiting for task was interrupted, cancelling queue callback");
                            fsm.getIvrExecutor().getACDManager().cancelTask(session.getId(), fsm.getDisposition(), 0L);
                        }
                        return skillTransferResultFuture;
                    })
                    .whenComplete((skillTransferResult, throwable) -> {
                        // Timer and listener are restored before the result is acted on, so a
                        // redisplayed form runs with the timer on and no transfer listener.
                        session.getVisualIvrSession().switchTimer(true);
                        session.removeListener();
                        // A user cancel sets disposition -5, cancels the ACD task and shows the
                        // form again marked as erroneous, instead of ending the module.
                        if (skillTransferResult==SkillTransferResult.CANCELLED_BY_USER) {
                            fsm.setLastDisposition(-5L);
                             fsm.getIvrExecutor().getACDManager().cancelTask(session.getId(), fsm.getDisposition(), 0L);
                            processSkillTransfer(branchResult,vars, thisModuleId, true );
                            return;
                        }
                        if (throwable == null) {
                            branchResult.complete(handleSkillTransferResult(skillTransferResult));
                        } else {
                            branchResult.completeExceptionally(throwable);
                        }
                    });
        } catch (Exception e) {
            branchResult.completeExceptionally(e);
            return;
        }
    }


    /**
     * Posts the form built from vars and waits asynchronously for input; errorInInput asks the
     * session to show the form as erroneous. A failed wait fails branchResult. Otherwise the input
     * goes to handleUserInput, which may call back here to keep the loop going.
     */
    private void processSkillTransfer(CompletableFuture<Branch> branchResult, Map<VariableId, String> vars, ModuleId thisModuleId, boolean errorInInput) {
        CompletableFuture<VisualIvrInput> future = VisualExecUtils.waitForInputAsync(fsm, new VisualIvrModule(thisModuleId, vars, fsm.getMark()), errorInInput);
        future.whenComplete((input, thr) -> {
            if (thr != null) {
                branchResult.completeExceptionally(thr);
                return;
            }
            handleUserInput(input, branchResult, vars);
        });
    }

    /**
     * Reads the callback number from the CAV configured on the module. It returns null when no CAV
     * is configured, the CAV is not in the object cache, its value is null, or reading fails; the
     * last case is also logged as a warning.
     */
    private String getInitialCallbackNumber() {
        final ExternalObject callbackCav = executor.getModule().getData().callbackNumberFromCav;
        if (callbackCav == null || callbackCav.getId() == null) {
            return null;
        }
        CAVFullValue cav = fsm.getIvrExecutor().getObjectCache().getCavs().findById(callbackCav.getId());
        if (cav == null) {
            return null;
        } else {
            try {
                final Value value = fsm.getVariables().getValue(cav.getFullName());
                return value != null ? value.convertToString() : null;
            } catch (VariableException e) {
                fsm.getLogger().warn("Failed to get initial callback value, using var: " + cav.getFullName(), e);
            }
        }
        return null;
    }

    /**
     * Joins ids as "[a,b,...]" with no spaces. The trailing comma is cut only when at least one id
     * was appended, so an empty list gives "[]".
     */
    private static String skillsToString(List<Long> skills) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Long l : skills) {
            sb.append(l);
            sb.append(",");
        }

        if (sb.length() > 1) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * Polls the ACD wait estimate for this session and hands it to the listener about every 5
     * seconds until cancelled. The flag is atomic because ticks run on the FSM executor while
     * cancel is called from the result's completion stage.
     */
    private class EWTUploader {

        private final AtomicBoolean isCancel = new AtomicBoolean(false);
        private final EWTListener ewtListener;

        private EWTUploader(EWTListener ewtListener) {
            this.ewtListener = ewtListener;
        }

        /**
         * One-way: once set, the flag stays true.
         */
        private void cancel() {
            isCancel.compareAndSet(false, true);
        }

        /**
         * Reports an estimate at once, then arms the next wait.
         */
        private void start() {
            ewtListener.onEwt(fsm
                    .getIvrExecutor()
                    .getACDManager()
                    .getEstimatedWaitTime(session.getId()));
            schedule();
        }

        private void schedule() {
            if (!this.isCancel.get()) {
                // failAfter yields a future that ends after 5 seconds on the task scheduler; the
                // stage ignores its value or error and uses it only as a delay.
                CompletableFutureUtil.failAfter(5, TimeUnit.SECONDS, fsm.getTaskScheduler())
                        .whenCompleteAsync((o, o2) -> {
                            // Checked again after the wait, so a cancel during the 5 seconds stops
                            // the tick.
                            if (!isCancel.get()) {
                                ewtListener.onEwt(fsm
                                        .getIvrExecutor()
                                        .getACDManager()
                                        .getEstimatedWaitTime(session.getId()));
                                // Re-entering start() reads and reports the estimate once more and
                                // arms the next 5-second wait, which keeps the polling going.
                                start();
                            }
                        }, fsm.getExecutorService());
            }
        }
    }

    /**
     * Receives each wait estimate as read from the ACD manager.
     */
    private interface EWTListener {
        void onEwt(int ewt);
    }
}
