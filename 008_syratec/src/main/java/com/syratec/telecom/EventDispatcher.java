package com.syratec.telecom;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.jboss.logging.Logger;

/**
 * Runs the tasks given to it one at a time, in the order given, on an executor: at most one task
 * of this dispatcher is on the executor at once. A failing task is logged and the next one runs.
 */
public class EventDispatcher implements Executor {

    private static final Logger log = Logger.getLogger(EventDispatcher.class);

    private final Executor executor;
    private final Queue<Runnable> queue = new ArrayDeque<Runnable>();
    /**
     * Guarded by the queue lock; true from the time a drain is handed to the executor until it
     * finds the queue empty.
     */
    private boolean running;

    public EventDispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            // A drain is already on the executor and will reach this task; starting a second one
            // would run tasks at the same time and out of order.
            if (running) {
                return;
            }
            running = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        });
    }

    /** Drops the tasks not started yet. */
    public void clearQueue() {
        synchronized (queue) {
            // A task already running is not stopped.
            queue.clear();
        }
    }

    private void drain() {
        while (true) {
            Runnable task;
            synchronized (queue) {
                task = queue.poll();
                if (task == null) {
                    // Cleared under the same lock as the empty poll, so a task added right after
                    // starts a new drain instead of being left in the queue.
                    running = false;
                    return;
                }
            }
            try {
                runTask(task);
            } catch (RuntimeException e) {
                log.error("Task " + task + " failed", e);
            }
        }
    }

    /**
     * Overridable, so a subclass can wrap each task, e.g. to set context around it.
     */
    protected void runTask(Runnable task) {
        task.run();
    }
}
