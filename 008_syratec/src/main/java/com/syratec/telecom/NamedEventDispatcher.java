package com.syratec.telecom;

import java.util.concurrent.Executor;

/**
 * An EventDispatcher that names the running thread after the task (its toString) while the task
 * runs, so thread dumps and logs show what the thread is doing.
 */
public class NamedEventDispatcher extends EventDispatcher {

    public NamedEventDispatcher(Executor executor) {
        super(executor);
    }

    @Override
    protected void runTask(Runnable task) {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        // The old name is saved first so the finally block can put it back on this possibly pooled
        // thread.
        thread.setName(name + " [" + task + "]");
        try {
            super.runTask(task);
        } finally {
            // The name is restored even when the task throws, so the thread never keeps a finished
            // task's name.
            thread.setName(name);
        }
    }
}
