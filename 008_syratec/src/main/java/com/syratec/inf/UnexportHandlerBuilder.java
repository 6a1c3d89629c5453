/*
 * Assembles an UnexportHandler from optional callbacks. The scheduler defaults to a single-thread
 * scheduled executor that reads the delay as milliseconds, while callbacks that are not set stay
 * null and build() passes them on unchecked.
 */
package com.syratec.inf;

import com.syratec.concurrent.F9ThreadFactoryFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class UnexportHandlerBuilder {

  /**
   * Shared by every handler built with the default scheduler, so one thread runs all their
   * attempts.
   */
  private static final ScheduledExecutorService schedExec = Executors
      .newScheduledThreadPool(1, F9ThreadFactoryFactory.newThreadFactory("UnexportHandler"));

  /**
   * Discards the returned future; an exception thrown by schedule propagates into the handler's
   * safeRun and reaches its error callback.
   */
  private static final BiConsumer<Runnable, Long> defaultScheduler = (task, delay) -> {
    schedExec.schedule(task, delay, TimeUnit.MILLISECONDS);
  };

  /**
   * Swapping this, for example for a scheduler that runs the task at once, changes when retries
   * happen without touching the retry logic.
   */
  private BiConsumer<Runnable, Long> scheduler = defaultScheduler;
  private UnexportHandler.UnexportInvocation unexportInvocation = null;
  private Consumer<UnexportHandler> successHandler = null;
  private BiConsumer<UnexportHandler, Throwable> errorHandler = null;
  private Consumer<UnexportHandler> maxAttemptsReachedHandler = null;

  public static UnexportHandlerBuilder get() {
    return new UnexportHandlerBuilder();
  }

  public UnexportHandlerBuilder setScheduler(BiConsumer<Runnable, Long> scheduler) {
    this.scheduler = scheduler;
    return this;
  }

  public UnexportHandlerBuilder setUnexportInvocation(UnexportHandler.UnexportInvocation unexportInvocation) {
    this.unexportInvocation = unexportInvocation;
    return this;
  }

  public UnexportHandlerBuilder setSuccessHandler(Consumer<UnexportHandler> successHandler) {
    this.successHandler = successHandler;
    return this;
  }

  public UnexportHandlerBuilder setErrorHandler(BiConsumer<UnexportHandler, Throwable> errorHandler) {
    this.errorHandler = errorHandler;
    return this;
  }

  public UnexportHandlerBuilder setMaxAttemptsReachedHandler(Consumer<UnexportHandler> maxAttemptsReachedHandler) {
    this.maxAttemptsReachedHandler = maxAttemptsReachedHandler;
    return this;
  }

  public UnexportHandler build() {
    return new UnexportHandler(scheduler, unexportInvocation, successHandler, errorHandler, maxAttemptsReachedHandler);
  }
}
