/*
 * Runs a skill-transfer module over a visual IVR channel. It gathers contact variables and target
 * skills from the script state, sends them as a skill-transfer input request, waits asynchronously
 * for the reply and turns that reply into the branch the script follows. If the reply fails with
 * IllegalInputException, the request is resent with an error code, each time through the FSM's
 * executor service. Other failures pass through to the returned future.
 */
package com.syratec.ivr.modules.executors.visual;

import com.syratec.cc.interaction.ModuleId;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrSkillTransferInput;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.engine.AnotherScriptJumpException;
import com.syratec.ivr.modules.data.SkillTransferModuleData;
import com.syratec.ivr.modules.executors.SkillTransferExecutor;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class SkillTransferUcbExecutor {
   private final SkillTransferExecutor executor;
   private final IvrFSM fsm;

   public SkillTransferUcbExecutor(SkillTransferExecutor executor, IvrFSM fsm) {
      this.executor = executor;
      this.fsm = fsm;
   }

   public CompletableFuture<Branch> processAsync() throws Exception    {
      Map<String, String> cavs = collectCAVs();
      List<String> skills = collectSkills();
      ModuleId moduleId = new ModuleId(executor.getModule().getModuleId(), fsm.getIvrExecutor().getId());
      // The first request carries no error code, and checked exceptions from exitModule are
      // wrapped because the lambda cannot throw them.
      return processSkillModuleAsync(cavs, skills, null, moduleId).thenApply(input -> {
         try {
            return VisualExecUtils.exitModule(input, fsm);
         } catch (AnotherScriptJumpException | IllegalInputException e) {
            throw CompletableFutureUtil.wrap(e);
         }
      });
   }

   private Map<String, String> collectCAVs() throws VariableException {
      Map<String, String> cavs = new HashMap<>();
      for (Map.Entry<String, Value> entry : fsm.getVariables().getValues(219).entrySet()) {
         // Unset values are skipped; of the rest, only CAV, CRM or __ExtContactFields__ variables
         // that are not secure are sent, as strings.
         if (null == entry.getValue()) {
            continue;
         }
         Variable var = fsm.getVariables().getVariable(entry.getKey());

         if ((var.isCav() || var.isCrm() || (var.getName().equals("__ExtContactFields__")))
            && !var.isSecure()) {
            cavs.put(entry.getKey(), entry.getValue().convertToString());
         }
      }

      return cavs;
   }

   private List<String> collectSkills() throws VariableException {

      List<String> skills = new ArrayList<>();

      SkillTransferModuleData data = executor.getModule().getData();

      // Skills keep the order of the module's list: a variable-backed entry adds its current value
      // only when that value is non-null and not blank, and any other entry adds its name. For
      // example, entries [variable holding Sales, plain Support, variable holding blank] give
      // [Sales, Support].
      for (ExternalObjectHolder holder : data.listOfSkillsEx) {
         if (holder.isVarSelected()) {
            Value value = fsm.getVariables().getValue(holder.getVariableName());
            if (null != value && !StrUtils.isBlank(value.convertToString())) {
               skills.add(value.convertToString());
            }

         } else {

            skills.add(holder.getName());
         }
      }

      return skills;
   }

   private CompletableFuture<VisualIvrInput> processSkillModuleAsync(Map<String, String> cavs, List<String> skills, String errorCode, ModuleId moduleId) {
      // Request variables are read anew on every attempt, while cavs and skills stay as they were
      // collected once in processAsync.
      Map<VariableId, String> vars = VisualExecUtils.getRequestVars(executor.getModule(), fsm.getVariables());

      if (errorCode != null) {
         vars.put(new VariableId("$ERR_CODE"), errorCode);
      }

      CompletableFuture<VisualIvrInput> visualInputFuture = VisualExecUtils.waitForInputAsync(
         fsm,
         new VisualIvrSkillTransferInput(moduleId, vars, skills, cavs, fsm.getMark(), fsm.getCallPriority(), executor.getModule().getData().classicConnectors),
         false
      );
      return CompletableFutureUtil.<VisualIvrInput>recoverWith(visualInputFuture, throwable -> {
         Throwable error = CompletableFutureUtil.unwrap(throwable);
         if (error instanceof IllegalInputException) {
            fsm.getLogger().error("unexpected input was returned: ", error);
            // Retries with the error code Illegal jump, which reaches the request as $ERR_CODE,
            // and reuses the same module id, CAVs and skills.
            return CompletableFutureUtil.recursiveTailCall(() -> processSkillModuleAsync(cavs, skills, "Illegal jump", moduleId), fsm.getExecutorService());
         } else {
            return CompletableFutureUtil.failedFuture(throwable);
         }
      }).thenApply(input  -> {
         if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("session.processSkillModuleAsync() result is: " + input);
         }
         return input;
      });
   }
}
