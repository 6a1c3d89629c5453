package com.syratec.ha.migration;

import java.util.concurrent.ThreadFactory;

/**
 * Makes tasks that run a job once on a thread of the given factory, and tell whether that thread
 * is still running.
 */
public class TaskFactory {

    private final ThreadFactory threadFactory;

    public TaskFactory( ThreadFactory threadFactory ) {
        this.threadFactory = threadFactory;
    }

    public Task newTask( Runnable job ) {
        // The thread is made now but not started; start must be called.
        return new Task( threadFactory.newThread( job ) );
    }

    /**
     * A job on its own thread.
     */
    public static class Task {
        private final Thread thread;

        Task( Thread thread ) {
            this.thread = thread;
        }

        public void start() {
            // Thread.start throws on a second call, so a task runs its job once.
            thread.start();
        }

        /**
         * @return whether the job has been started and has not finished yet
         */
        public boolean isAlive() {
            // False before start and after the job ends.
            return thread.isAlive();
        }
    }
}
