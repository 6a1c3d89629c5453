/*
 * Retries an RMI unexport call on a scheduler, with delays that double each time, until it
 * succeeds, throws or runs out of attempts. The scheduler runs this object as a Runnable, and each
 * run builds a Handler that invokes the unexport, records how long it took and hands the boolean
 * result to doNextAttemptIfNeeded. A false result increments currentAttempt and reschedules this
 * same instance, so attempt state carries across runs in the instance fields. The last attempt is
 * made with force set. An exception from the call or from scheduling goes to the error handler and
 * ends the retries.
 */
package com.syratec.inf;

import java.rmi.NoSuchObjectException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

/**
 * Controls how and when we try to unexport RMI object
 */
public class UnexportHandler implements Runnable {

  /**
   * Lets the unexport call be supplied as a lambda; the force flag is passed through as given and
   * the boolean reports whether the object was unexported.
   */
  @FunctionalInterface
  interface UnexportInvocation {

    boolean unexportObject(boolean force) throws NoSuchObjectException;
  }

  private class Handler {

    private UnexportInvocation unexportInvocation;
    private BiConsumer<UnexportHandler, Throwable> errorHandler;
    private LongConsumer unexportDurationHandler;
    private Consumer<Boolean> resultHandler;

    /**
     * Times one invocation. On an exception only the error handler runs, so no duration is
     * recorded, no result is passed on and no further attempt is scheduled.
     */
    public void handle(boolean force) {
      long startInvocation = System.currentTimeMillis();
      boolean result = false;
      try {
        result = unexportInvocation.unexportObject(force);
      } catch (NoSuchObjectException | RuntimeException | Error e) {
        errorHandler.accept(UnexportHandler.this, e);
        return;
      }
      long invocationDuration = System.currentTimeMillis() - startInvocation;
      unexportDurationHandler.accept(invocationDuration);
      resultHandler.accept(result);
    }

    public Handler setUnexportInvocation(UnexportInvocation unexportInvocation) {
      this.unexportInvocation = unexportInvocation;
      return this;
    }

    public Handler setErrorHandler(BiConsumer<UnexportHandler, Throwable> errorHandler) {
      this.errorHandler = errorHandler;
      return this;
    }

    public Handler setUnexportDurationHandler(LongConsumer unexportDurationHandler) {
      this.unexportDurationHandler = unexportDurationHandler;
      return this;
    }

    public Handler setResultHandler(Consumer<Boolean> resultHandler) {
      this.resultHandler = resultHandler;
      return this;
    }
  }

  private final BiConsumer<Runnable, Long> scheduler;
  private final UnexportInvocation unexportInvocation;
  private final Consumer<UnexportHandler> successHandler;
  private final BiConsumer<UnexportHandler, Throwable> errorHandler;
  private final Consumer<UnexportHandler> maxAttemptsReachedHandler;
  private long startTime = System.currentTimeMillis();
  private long currentAttempt = 0;
  private long firstDelay = 0;
  private long timeStep = 1000;
  private long maxAttemptNumber = 10;
  /**
   * Longest measured duration of one unexport call in milliseconds, kept across all attempts of
   * this instance.
   */
  private long longestDuration = 0;

  public UnexportHandler(BiConsumer<Runnable, Long> scheduler, UnexportInvocation unexportInvocation,
      Consumer<UnexportHandler> successHandler, BiConsumer<UnexportHandler, Throwable> errorHandler, Consumer<UnexportHandler> maxAttemptsReachedHandler) {
    this.scheduler = scheduler;
    this.unexportInvocation = unexportInvocation;
    this.successHandler = successHandler;
    this.errorHandler = errorHandler;
    this.maxAttemptsReachedHandler = maxAttemptsReachedHandler;
  }

  public void schedule() {
    schedule(firstDelay);
  }

  private void schedule(long delay) {
    Runnable task = this;
    safeRun(() -> {
      scheduler.accept(task, delay);
    }, errorHandler);
  }

  /**
   * Sends a runtime exception or Error thrown by the scheduler to the error callback instead of
   * letting it escape schedule().
   */
  private void safeRun(Runnable r, BiConsumer<UnexportHandler, Throwable> errCons) {
    try {
      r.run();
    } catch (RuntimeException | Error e) {
      errCons.accept(this, e);
    }
  }

  @Override
  public synchronized void run() {

    // With maxAttemptNumber 10, the runs with currentAttempt 0 through 9 are unforced and the
    // eleventh run, at 10, is forced.
    boolean force = maxAttemptNumber == currentAttempt;

    new Handler()
        .setUnexportInvocation(unexportInvocation)
        .setErrorHandler(errorHandler)
        .setUnexportDurationHandler(delta -> {
          longestDuration = Math.max(longestDuration, delta);
        })
        .setResultHandler(result -> {
          doNextAttemptIfNeeded(result);
        })
        .handle(force);
  }

  private void doNextAttemptIfNeeded(boolean result) {
    if (result) {
      successHandler.accept(this);
      return;
    }

    // Reached only after the forced run also returned false, because force and this check use the
    // same comparison.
    if (maxAttemptNumber == currentAttempt) {
      maxAttemptsReachedHandler.accept(this);
      return;
    }

    currentAttempt++;
    schedule(getDelay());
  }

  private long getDelay() {
    // currentAttempt has already been incremented here, so with timeStep 1000 the delays run 1000,
    // 2000, 4000 and so on, up to 512000 ms before the forced attempt.
    return timeStep * (1 << (int) (currentAttempt - 1));
  }

  @Override
  public String toString() {
    return "UnexportHandler(scheduler=" + this.scheduler + ", unexportInvocation=" + this.unexportInvocation
        + ", successHandler=" + this.successHandler + ", errorHandler=" + this.errorHandler
        + ", maxAttemptsReachedHandler=" + this.maxAttemptsReachedHandler + ", startTime=" + this.startTime
        + ", currentAttempt=" + this.currentAttempt + ", firstDelay=" + this.firstDelay + ", timeStep=" + this.timeStep
        + ", maxAttemptNumber=" + this.maxAttemptNumber + ", longestDuration=" + this.longestDuration + ")";
  }
}
