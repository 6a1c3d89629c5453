package com.syratec.cc.campaign.impl.switchover;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public interface Executor {

    /**
     * Submits a task.
     *
     * @param task  task for execution
     * @param <T> type of result
     * @return result of the task
     * @throws InterruptedException if calling thread is interrupted
     * @throws ExecutionException if task execution fails
     * @throws IllegalStateException if executor is not active
     */
    public abstract <T> T execute (Callable<T> task) throws ExecutionException, InterruptedException, IllegalStateException;

    /**
     * Submits a task.
     *
     * @param task task for execution
     * @throws IllegalStateException if executor is not active
     */
    public abstract void execute (Runnable task);

    public abstract void shutdown();

    /**
     * Per the library contract, this returns tasks that never started.
     */
    public abstract List<Runnable> shutdownNow();

    public abstract boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;

}
