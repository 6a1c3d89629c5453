/*
 * Turns ACD task and interaction callbacks into a single skill-transfer outcome delivered through
 * a CompletableFuture. Each callback that matters maps to one SkillTransferResult value and
 * completes the future, while callbacks with no effect on the outcome are left empty. Because
 * CompletableFuture.complete only takes effect on its first call, whichever event arrives first
 * decides the result and later events are ignored. Callers obtain the future from getResult and
 * either wait on it or chain work after it.
 */
package com.syratec.ivr.modules.executors.visual;

import com.syratec.cc.acd.AcdTask;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.interaction.InteractionInputListener;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.util.Logger;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SkillTransferHandler implements AcdTaskListener, InteractionInputListener {
   private static final Logger LOG = new Logger(SkillTransferHandler.class);
   /**
    * Completed at most once, and stays pending until one of the outcome callbacks fires.
    */
   private final CompletableFuture<SkillTransferVisualExecutor.SkillTransferResult> feature;

   public SkillTransferHandler() {
      this.feature = new CompletableFuture<>();
   }

   /**
    * Trace-logs the outcome before completing the future, so late results that the future ignores
    * still appear in the log.
    */
   private void setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult result) {
      if (LOG.isTraceEnabled()) {
         LOG.trace("setSkillTransferResult: " + result);
      }
      this.feature.complete(result);
   }

   /**
    * Returns the same future instance on every call, so all callers see the same outcome.
    */
   public CompletableFuture<SkillTransferVisualExecutor.SkillTransferResult> getResult() {
      return this.feature;
   }

   @Override
   public void onInput(VisualIvrInput input) {
      // NOTE: Does not need to implement
   }

   @Override
   public void onCancel() {
      // Interaction cancel completes with null rather than a result value, so consumers must
      // handle a null outcome.
      setSkillTransferResult(null);
   }

   @Override
   public void onCancelCallback() {
      // User-initiated cancellation maps to CANCELLED_BY_USER, which is distinct from the
      // task-level CANCELED reported by onCanceled.
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.CANCELLED_BY_USER);
   }

   @Override
   public void onAccepted(
      @NotNull AcdTask task,
      @NotNull CCUserSessionImpl agentSession,
      @NotNull AgentParticipant agentParticipant,
      boolean playTone,
      boolean placeOnHold
   ) {
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.ACCEPTED);
   }

   @Override
   public void onChildAccepted(@NotNull AcdTask task, @NotNull AcdTask childTask, @NotNull AgentParticipant agentParticipant) {
      // NOTE: Does not need to implement
   }

   @Override
   public void onRejected(@NotNull AcdTask task, @NotNull AgentParticipant agentParticipant) {
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.REJECTED);
   }

   @Override
   public void onDisposed(
      @NotNull AcdTask task,
      @NotNull CDRSession cdrSession,
      @NotNull AgentParticipant agentParticipant,
      @Nullable Long dispositionId,
      long dispositionTimeout,
      boolean rescheduleTask
   ) {
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.DISPOSED);
   }

   @Override
   public void onChildDisposed(@NotNull AcdTask task, @NotNull AcdTask childTask, @NotNull AgentParticipant agentParticipant) {
      // Child-task disposal and cancellation still finish the transfer, each with its own CHILD_
      // result, while child acceptance does nothing.
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.CHILD_DISPOSED);
   }

   @Override
   public void onCanceled(
      @NotNull AcdTask task,
      @Nullable CDRSession cdrSession,
      @Nullable AgentParticipant agentParticipant,
      @Nullable Long dispositionId,
      @Nullable Long dispositionTimeout
   ) {
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.CANCELED);
   }

   @Override
   public void onChildCanceled(@NotNull AcdTask task, @NotNull AcdTask childTask, CDRSession cdrSession, @Nullable AgentParticipant agentParticipant) {
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.CHILD_CANCELED);
   }

   @Override
   public void onDiscarded(@NotNull AcdTask task, @NotNull TransferResult reason, @Nullable CDRSession cdrSession, @Nullable AgentParticipant agentParticipant) {
      setSkillTransferResult(SkillTransferVisualExecutor.SkillTransferResult.DISCARDED);
   }
}
