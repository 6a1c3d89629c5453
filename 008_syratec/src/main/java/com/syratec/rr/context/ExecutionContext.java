/*
 * Holds the settings and shared state of one run and executes its phases in the background.
 * Subclass constructors must set the state first, since addPhase, addInstruction and start all
 * write into state.result(). Phases are then added, and start() hands executePhases to the
 * executor. Each phase runs in turn, optionally inside a transaction, and the result is updated
 * once the loop ends, whether it finished or failed.
 */
package com.syratec.rr.context;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.CustomerDBCredentialsGetter;
import com.syratec.rr.state.ExecutionState;
import com.syratec.rr.state.Phase;
import com.syratec.rr.state.PhaseState;
import com.syratec.rr.state.StateHolder;
import com.syratec.rr.util.HomesSupporter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Getter
@Setter(AccessLevel.PROTECTED)
@EqualsAndHashCode
@ToString(of = {"folder", "dryRun", "force", "dbDump"})
@RequiredArgsConstructor
@Slf4j
public abstract class ExecutionContext {
  // The generated constructor takes the final fields without an initializer in declaration order
  // (folder, dryRun, force, password, executor, dbDump, homesSupporter), which is the order the
  // subclasses' super calls follow.
  private final String folder;
  private final boolean dryRun;
  private final boolean force;
  private final String password;

  private DomainLocal domain;
  private PartitionLocal partition;
  private StateHolder state;
  private Phase<?> currentPhase;
  private final CustomerDBCredentialsGetter cred = CustomerDBCredentialsGetter.get();
  private final java.util.concurrent.ExecutorService executor;
  // Flag that defines if we are going to make a DB dump during export
  private final boolean dbDump;
  private final HomesSupporter homesSupporter;

  public void addInstruction(String instruction) {
    state.result().getInstructions().add(instruction);
  }

  public ExecutionContext addPhase(Phase<?>... phases) {
    for (Phase<?> phase : phases) {
      log.debug("Adding new phase: {}", phase.getName());
      state.result().getPhases().add(phase);
    }
    return this;
  }

  // Returns the request id at once while the phases run later on the executor, so callers follow
  // progress through the state rather than through this call.
  public String start() {
    // Only folder, dryRun, force and dbDump appear in this log, as limited by the ToString
    // annotation.
    log.debug("About to start new execution, context: {}", this);
    // Set executing state
    getState().result().setState(ExecutionState.STARTED);
    // submit execution async
    executor.submit(this::executePhases);
    // return request id
    return state.result().getRequest().getRequestId();
  }

  private void executePhases() {
    try {
      // A phase that throws outside dry run ends this loop, so the phases after it never run.
      for (Phase<? extends Exception> phase : state.result().getPhases()) {
        currentPhase = phase;
        log.debug("Starting of execution of the phase: {}", phase.getName());
        phase.setState(PhaseState.STARTED);
        if (phase.isTransactional()) {
          transactionalPhase(phase);
        } else {
          executePhase(phase);
        }
      }
      log.debug("All available phases are executed");
    } finally {
      // Runs even when a phase threw, so the stored result shows how far the run got.
      getState().result().update();
    }
  }

  private void transactionalPhase(Phase<?> phase) {
    try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
      executePhase(phase);
      // In dry run every phase is rolled back so nothing it wrote persists; executePhase has
      // already turned its errors into warnings.
      if (dryRun) {
        log.debug("Transaction rolled back due to dry run flag");
        tx.rollback();
      } else {
        log.debug("Transaction is committed");
        tx.commit();
      }
    }
  }

  private void executePhase(Phase<?> phase) {
    try {
      phase.setState(PhaseState.STARTED);
      phase.getExecutablePhase().execute();
      phase.setState(PhaseState.COMPLETED);
    } catch (Exception ex) {
      log.error("", ex);
      // Outside dry run the error is recorded and rethrown, skipping the commit and stopping the
      // remaining phases; in dry run it becomes a warning and the next phase still runs.
      if (!dryRun) {
        phase.addError(ex.getMessage());
        throw new RuntimeException(ex);
      } else {
        log.debug("Dry run, ignoring errors");
        phase.addWarn(ex.getMessage());
      }
    }
  }

  // Returns the callable's result and lets its checked exception propagate to the caller.
  public <T> T invokeStatic(Class<?> clazz, Callable<T> call) throws Exception {
    return call.call();
  }

  public <T> T invokeStaticNoException(Class<?> clazz, Supplier<T> call) {
    return call.get();
  }
}
