/*
 * Callbacks for how an ACD task ends up: accepted, rejected, disposed, canceled or discarded, with
 * variants reporting the same events for a child task. onDiscarded takes the TransferResult for
 * finishes that none of the other callbacks cover. The two onDisposed overloads are linked: the
 * newer one, which takes currentTimeMillis, forwards by default to the deprecated one and drops
 * the time. An implementer that overrides only the older overload is therefore still called, and
 * one that needs the time overrides the newer overload.
 */
package com.syratec.cc.acd;

import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AcdTaskListener {
  /**
   * May throw AcdException, so the caller must handle a failed acceptance.
   */
  void onAccepted(
      @NotNull AcdTask task,
      @NotNull CCUserSessionImpl session,
      @NotNull AgentParticipant agentParticipant,
      boolean autoAccept,
      boolean fromQueue)
      throws AcdException;

  void onChildAccepted(
      @NotNull AcdTask task,
      @NotNull AcdTask childTask,
      @NotNull AgentParticipant agentParticipant);

  void onRejected(@NotNull AcdTask task, @NotNull AgentParticipant agentParticipant);

  /** Use the overload taking currentTimeMillis. */
  @Deprecated
  default void onDisposed(
      @NotNull AcdTask task,
      @NotNull CDRSession cdrSession,
      @Nullable AgentParticipant agentParticipant,
      @Nullable Long dispositionId,
      long dispositionTimeout,
      boolean rescheduleTask) {}

  /**
   * Default body drops currentTimeMillis and calls the deprecated overload, whose own default does
   * nothing.
   */
  default void onDisposed(
      @NotNull AcdTask task,
      long currentTimeMillis,
      @NotNull CDRSession cdrSession,
      @Nullable AgentParticipant agentParticipant,
      @Nullable Long dispositionId,
      long dispositionTimeout,
      boolean rescheduleTask) {
    onDisposed(
        task,
        cdrSession,
        agentParticipant,
        dispositionId,
        dispositionTimeout,
        rescheduleTask);
  }

  void onChildDisposed(
      @NotNull AcdTask task,
      @NotNull AcdTask childTask,
      @NotNull AgentParticipant agentParticipant);

  void onCanceled(
      @NotNull AcdTask task,
      @Nullable CDRSession cdrSession,
      @Nullable AgentParticipant agentParticipant,
      @Nullable Long cancelReasonId,
      @Nullable Long cancelCodeId);

  void onChildCanceled(
      @NotNull AcdTask task,
      @NotNull AcdTask childTask,
      CDRSession cdrSession,
      @Nullable AgentParticipant agentParticipant);

  // any other finish
  void onDiscarded(
      @NotNull AcdTask task,
      @NotNull TransferResult transferResult,
      @Nullable CDRSession cdrSession,
      @Nullable AgentParticipant agentParticipant);
}
