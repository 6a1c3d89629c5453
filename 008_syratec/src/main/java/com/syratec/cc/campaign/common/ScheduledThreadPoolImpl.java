/*
 * Combines a single scheduler thread with an elastic working pool. schedule puts a TaskWrapper on
 * the scheduler, which hands the real command to the working pool when it falls due; execute goes
 * straight to that pool. Fixed-size child executors can be created on demand, and each is
 * registered so shutdownNow can stop it together with the scheduler and the working pool,
 * returning the tasks that never ran. The isShutdownHappened flag is guarded by the instance lock
 * that shutdownNow and createFixedSizeChildExecutor share, so child requests after shutdown get an
 * executor that rejects everything.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.QueuedExecutor;
import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.concurrent.F9ThreadFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduledThreadPoolImpl implements ScheduledThreadPool {
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
    private final ThreadPoolExecutor threadPoolExecutor;
    private final List<ThreadPoolExecutor> childExecutors;
    private final F9ThreadFactory workingThreadFactory;
    private final QueuedExecutor rejectExecutor;

    private boolean isShutdownHappened;

    public ScheduledThreadPoolImpl(F9ThreadFactory threadFactory) {
        this.workingThreadFactory = threadFactory;

        scheduledThreadPoolExecutor =
                new ScheduledThreadPoolExecutor(1, this.workingThreadFactory.newThreadFactory("Scheduler"));
        // With a SynchronousQueue and no thread limit, each submission goes to an idle thread or
        // starts a new one, so tasks never wait in a queue. Threads above the single core thread
        // stop after 300 idle seconds.
        threadPoolExecutor = new ThreadPoolExecutor(
                1, Integer.MAX_VALUE, 300, TimeUnit.SECONDS, new SynchronousQueue(false), workingThreadFactory);
        childExecutors = new LinkedList<>();
        rejectExecutor = new RejectExecutor();
        isShutdownHappened = false;
    }

    @Override
    public void execute(Runnable command) {
        threadPoolExecutor.execute(command);
    }

    @Override
    public TaskScheduler.ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit) {
        return new ScheduledFutureImpl(scheduledThreadPoolExecutor.schedule(new TaskWrapper(task), delay, unit));
    }

    @Override
    public synchronized List<Runnable> shutdownNow() {
        isShutdownHappened = true;
        List<Runnable> tasks = new ArrayList<Runnable>();

        // Tasks wrapped by schedule are reported as the command the caller passed in. Any other
        // entry is added as returned.
        List<Runnable> scheduledTasks = scheduledThreadPoolExecutor.shutdownNow();

        for (Runnable command : scheduledTasks) {
            if (command instanceof TaskWrapper) {
                tasks.add(((TaskWrapper) command).command);
            } else {
                tasks.add(command);
            }
        }
        tasks.addAll(threadPoolExecutor.shutdownNow());

        for (ThreadPoolExecutor childExecutor : childExecutors) {
            tasks.addAll(childExecutor.shutdownNow());
        }

        // Cleared so the stopped children are not shut down again and are no longer held here.
        childExecutors.clear();

        return tasks;
    }

    @Override
    public boolean remove(TaskScheduler.ScheduledFuture task) {
        if (task instanceof ScheduledFutureImpl) {
            java.util.concurrent.ScheduledFuture maskedTask = ((ScheduledFutureImpl) task).task;
            // The cast works because the scheduler's futures are also the runnables in its queue.
            // A future from another implementation returns false.
            return scheduledThreadPoolExecutor.remove((Runnable) maskedTask);
        } else {
            return false;
        }
    }

    @Override
    public int getQueueSize() {
        // The working pool's SynchronousQueue holds no elements, so in practice only scheduled
        // tasks not yet due are counted.
        return scheduledThreadPoolExecutor.getQueue().size() +
                threadPoolExecutor.getQueue().size();
    }

    @Override
    public synchronized QueuedExecutor createFixedSizeChildExecutor(String childName, int size) {
        // Checked under the same lock as shutdownNow. A child is therefore either registered
        // before shutdown and stopped by it, or never created.
        if (isShutdownHappened) {
            return rejectExecutor;
        }

        // Core and maximum sizes are equal, so surplus tasks wait in the unbounded queue. A size
        // below one makes the ThreadPoolExecutor constructor throw IllegalArgumentException.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                size,
                size,
                300,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                workingThreadFactory.newThreadFactory(childName));
        // Lets even the fixed threads expire after 300 idle seconds, so an unused child keeps no
        // threads alive.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        childExecutors.add(threadPoolExecutor);
        return new ThreadPoolBasedQueuedExecutorImpl(threadPoolExecutor);
    }

    private static class ScheduledFutureImpl implements TaskScheduler.ScheduledFuture {

        private final java.util.concurrent.ScheduledFuture task;

        ScheduledFutureImpl(java.util.concurrent.ScheduledFuture task) {
            this.task = task;
        }

        @Override
        public void cancel() {
            // false lets a run already under way finish; here that run is only the hand-off to the
            // working pool.
            task.cancel(false);
        }
    }

    // Hands a due scheduled task over to the working pool so the scheduler thread is not blocked.
    private class TaskWrapper implements Runnable {
        private final Runnable command;

        TaskWrapper(Runnable command) {
            this.command = command;
        }

        @Override
        public void run() {
            threadPoolExecutor.execute(command);
        }
    }

    private static class RejectExecutor implements QueuedExecutor {
        @Override
        public void execute(Runnable command) {
            // The null check comes first, so a null command fails with NullPointerException as the
            // Executor contract requires, not with a rejection.
            if (command == null) {
                throw new NullPointerException();
            }
            throw new RejectedExecutionException("Parent threadPool is already shutdowned");
        }

        @Override
        public int getQueueSize() {
            return 0;
        }
    }

    private static final class ThreadPoolBasedQueuedExecutorImpl implements QueuedExecutor {
        private final ThreadPoolExecutor wrappedExecutor;

        public ThreadPoolBasedQueuedExecutorImpl(ThreadPoolExecutor wrappedExecutor) {
            this.wrappedExecutor = wrappedExecutor;
        }

        @Override
        public void execute(Runnable command) {
            wrappedExecutor.execute(command);
        }

        @Override
        public int getQueueSize() {
            return wrappedExecutor.getQueue().size();
        }
    }
}
