/*
 * Shared helpers for visual IVR modules: they collect the variables a form needs, post a form and
 * wait asynchronously for input, check that input against the FSM's page mark, write it back into
 * the FSM and turn it into the next Branch. processVisualModuleAsync chains getValidUserInput,
 * waitForInputAsync and exitModule. An IllegalInputException at either stage makes it repost the
 * form with $ERR_CODE set to "Illegal jump". Other helpers end a session with a disposition, read
 * the session's CRM lookup and run background work alongside a form.
 */
package com.syratec.ivr.modules.executors.visual;

import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interaction.ModuleId;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrHangup;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.Branch1111;
import com.syratec.ivr.common.BranchedModule;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.AnotherScriptJumpException;
import com.syratec.ivr.engine.ExecResult;
import com.syratec.util.Pair;
import com.syratec.ivr.engine.visual.IvrVisualSession;
import com.syratec.ivr.modules.executors.ModuleExecutorBase;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class VisualExecUtils {
    private static final Logger log = Logger.getLogger(VisualExecUtils.class);


    /**
     * Collects values for every variable used by the module and by the modules reached through
     * collapsible ones, plus the call language. A null value becomes an empty string, and a
     * variable that cannot be read is logged and left out of the map.
     */
    public static Map<VariableId, String> getRequestVars(Module theModule, Variables variables) {
        Set<String> varNamesInUse = new HashSet<>();
        varNamesInUse.add(SystemCAVGroup.CALL_LANGUAGE.getFullName());
        for (Module module : getCollapsibleModules(theModule)) {
            for (String varName : module.getData().getVariablesInUse()) {
                varNamesInUse.add(varName);
            }
        }
        Map<VariableId, String> vars = new HashMap<>();
        for (String varName : varNamesInUse) {
            try {
                String varValue = (variables.getValue(varName) == null) ? "" : VariableUtils.getValueAsString(variables, varName);
                vars.put(new VariableId(varName), varValue);
            } catch (VariableException e) {
                log.warn("Failed to find variable" + varName + ", " + e.getMessage());
            }
        }

        return vars;
    }

    /**
     * Posts the module's form unchanged and resolves to the branch chosen by the user's input.
     */
    public static CompletableFuture<Branch> processVisualModuleAsync(IvrFSM fsm, Module module) {
        return processVisualModuleAsync(fsm, module, Function.identity());
    }

    /**
     * converter is applied to the form each time it is posted, including reposts after an illegal
     * jump.
     */
    public static CompletableFuture<Branch> processVisualModuleAsync(IvrFSM fsm, Module module, Function<VisualIvrModule, VisualIvrModule> converter) {
        return processVisualModuleAsync(fsm, module, converter, null);
    }

    /**
     * errorCode is null on the first attempt and "Illegal jump" on every retry. A bad branch name
     * from exitModule raises IllegalInputException, which the recovery below turns into a new
     * attempt; every other failure passes through unchanged.
     */
    private static CompletableFuture<Branch> processVisualModuleAsync(IvrFSM fsm, Module module,
                                                                      Function<VisualIvrModule, VisualIvrModule> converter, String errorCode) {
        CompletableFuture<Branch> branchFuture = getValidUserInput(module, fsm, errorCode, converter)
                .thenApply(input -> {
                    if (fsm.getLogger().isDebugEnabled()) {
                        fsm.getLogger().debug("session.processVisualModule() has returned: " + input);
                    }
                    try {
                        return VisualExecUtils.exitModule(input, fsm);
                    } catch (AnotherScriptJumpException | IllegalInputException e) {
                        // Checked exceptions cannot leave the lambda, so they are wrapped here and
                        // unwrapped again in the recovery.
                        throw CompletableFutureUtil.wrap(e);
                    }
                });
        return CompletableFutureUtil
                .recoverWith(branchFuture, throwable -> {
                    if (CompletableFutureUtil.unwrap(throwable) instanceof IllegalInputException) {
                        // The retry is scheduled on the FSM's executor through recursiveTailCall.
                        return CompletableFutureUtil.recursiveTailCall(() -> processVisualModuleAsync(fsm, module, converter, "Illegal jump"), fsm.getExecutorService());
                    } else {
                        return CompletableFutureUtil.failedFuture(throwable);
                    }
                });
    }


    /**
     * Posts the module's form, with $ERR_CODE added when errorCode is given, and returns the first
     * input whose page index is valid. An invalid page index reposts the form with "Illegal jump"
     * on the FSM executor; this repeats until a valid input or some other failure arrives.
     */
    public static CompletableFuture<VisualIvrInput> getValidUserInput(Module module, IvrFSM fsm, String errorCode,
                                                                      Function<VisualIvrModule, VisualIvrModule> converter) {
        ModuleId curModule = new ModuleId(module.getModuleId(), fsm.getIvrExecutor().getId());
        final Map<VariableId, String> vars = getRequestVars(module, fsm.getVariables());
        if (errorCode != null) {
            vars.put(new VariableId("$ERR_CODE"), errorCode);
        }

        CompletableFuture<VisualIvrInput> visualInputFuture = waitForInputAsync(fsm, converter.apply(new VisualIvrModule(curModule, vars, fsm.getMark())), false);
        return CompletableFutureUtil
                .recoverWith(visualInputFuture, throwable -> {
                    final Throwable error = CompletableFutureUtil.unwrap(throwable);
                    if (error instanceof IllegalInputException) {
                        return CompletableFuture.supplyAsync(() -> getValidUserInput(module, fsm, "Illegal jump", converter), fsm.getExecutorService())
                                .thenCompose(Function.identity());
                    } else {
                        return CompletableFutureUtil.failedFuture(throwable);
                    }
                });
    }


    /**
     * Delegates to the session's own wait, then rejects input whose page index is not a valid mark
     * for this FSM by throwing a wrapped IllegalInputException.
     */
    public static CompletableFuture<VisualIvrInput> waitForInputAsync(IvrFSM fsm,
                                                                      VisualIvrModule request,
                                                                      boolean errorInInput) {

        return ((IvrVisualSession) fsm.getSession()).waitForInputAsync(request, errorInInput, fsm.getExecutorService())
                .thenApply(result -> {
                    if (!fsm.isMarkValid(result.getPageIdx())) {
                        throw CompletableFutureUtil.wrap(new IllegalInputException("pageIdx is invalid: " + result.getPageIdx()));
                    }
                    return result;
                });
    }

    /**
     * Starts backgroundTask on the FSM executor and posts the module's form at the same time. The
     * result waits for both: the branch comes from the form, and a failure in the task fails the
     * result even when the user has already answered.
     */
    public static CompletableFuture<Branch> processVisualModuleInBackgroundAsync(IvrFSM fsm, Module module, RunnableWithException backgroundTask) {
        CompletableFuture<Void> future = CompletableFuture.supplyAsync(() -> {
            try {
                backgroundTask.run();
                return null;
            } catch (Exception e) {
                throw CompletableFutureUtil.wrap(e);
            }
        }, fsm.getExecutorService());

        CompletableFuture<Branch> result =  processVisualModuleAsync(fsm, module);
        // This only logs; the actual join happens through thenCombine below.
        if (! future.isDone()) {
            fsm.getLogger().info("Waiting for task to be complete, as it's complete yet...");
        }
        return result.thenCombine(future, (branch, nothing) -> branch);
    }




    /**
     * Applies a submitted form to the FSM. moveTo(pageIdx) may return a different FSM, and every
     * later step uses that one. Each input variable is written from its string form, and a
     * variable that fails is logged and skipped. A BranchedModule yields the named branch, while
     * an unknown name raises IllegalInputException so callers can repost the form. Any other
     * module continues to the executor of its descendant.
     */
    public static Branch exitModule(VisualIvrInput input, IvrFSM fsm) throws AnotherScriptJumpException, IllegalInputException {
        Pair<IvrFSM, ModuleExecutorBase> from = fsm.moveTo(input.getPageIdx());
        fsm = from.getA();
        // The executor is found by the module id in the input, so input from another module's form
        // is resolved against that module.
        ModuleExecutorBase fromModule = fsm.getIvrExecutor().getExecutorById(input.getModule().getModuleId());
        Module currentModule = fromModule.getModule();
        for (Map.Entry<VariableId, String> entry : input.getVars().entrySet()) {
            try {
                String name = entry.getKey().getVarName();
                VariableUtils.setFromString(fsm.getVariables(), name, entry.getValue());
            } catch (VariableException e) {
                fsm.getLogger().error("Failed to assign variable " + entry.getKey(), e);
            }
        }

        if (currentModule instanceof BranchedModule) {
            String branch2GoName = input.getBranchId();
            try {
                return ((BranchedModule) currentModule).getBranch(branch2GoName);
            } catch (ObjectNotFoundException e) {
                fsm.getLogger().error("Failed to find branch by name "+branch2GoName+", using default");
                throw new IllegalInputException("Illegal branch (" + input.getBranchId() + ") for module (" +
                        currentModule.getModuleLogName() + ") is specified in response");
            }
        } else {
            return new Branch1111(ExecResult.nextModule(fsm.getIvrExecutor().findExecutorForModule(currentModule.getDescendant())));
        }
    }

    /**
     * Returns the CRM lookup result held by the visual session; the FSM's session must be an
     * IvrVisualSession.
     */
    public static CRMLookupResult lookupSessionRecord(IvrFSM fsm)
    {
        final IvrVisualSession session = (IvrVisualSession) fsm.getSession();
        return session.getVisualIvrSession().getCRMLookupResult();
    }

    /**
     * Ends the visual session with the module's disposition. The flow listener is told first. When
     * the module has data, a hangup carrying its disposition id and name is submitted as the final
     * state. The session is stopped in every case, and then the disposition setter receives the
     * campaign, the CDR data, the FSM's current disposition and the current time.
     */
    public static void setDisposition(IvrFSM fsm, Module module) {
        fsm.getFlowListener().onDispositionInIvr();
        final IvrVisualSession session = (IvrVisualSession) fsm.getSession();

        if (module.getData() != null) {
            session.getVisualIvrSession().submitFinalState(new VisualIvrHangup(new ModuleId(module.getModuleId(), fsm.getIvrExecutor().getId()),
                Collections.<VariableId, String>emptyMap(), 0, module.getData().dispo.getId(), module.getData().dispo.getName()));
        }
        session.getVisualIvrSession().stopSession();
        fsm.getExecuteParams().getDispositionSetter().dispose(
                new DispositionSetterDataImpl(session.getDispositionedCampaignId(), session.getCdrSession(), session.getCdrParticipant(),
                fsm.getDisposition(), System.currentTimeMillis()));
    }

    /**
     * Walks breadth-first from m: every module reached is included, but only collapsible modules
     * have their descendants queued. For example, if A is collapsible with descendants B and C,
     * and B is not collapsible with descendant D, the result is A, B, C without D.
     */
    public static Collection<Module> getCollapsibleModules(Module m) {
        Collection<Module> acc = new ArrayList<Module>();
        Queue<Module> queue = new LinkedList<Module>();
        queue.add(m);

        while (queue.size() > 0) {
            Module module = queue.remove();

            // Modules seen before are skipped, so a shared descendant appears once and a cycle
            // ends the walk.
            if (acc.contains(module))
                continue;

            acc.add(module);

            if (!module.getData().isCollapsible())
                continue;

            queue.addAll(module.getDescendants());
        }

        if (acc.isEmpty()) {
            acc.add(m);
        }

        return acc;
    }
}
