/*
 * Runs tasks one at a time on another executor. execute queues the task and, only when no drain is
 * in flight, submits one runTasks job. That job polls and runs tasks until the queue is empty,
 * then clears the running flag. The deque and the flag are only touched under the tasks monitor.
 */
package com.syratec.concurrent;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one at a time, in the order given, on the threads of another executor.
 */
public class SingleThreadExecutor implements Executor {

	private final Executor executor;
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private boolean running;

	public SingleThreadExecutor(Executor executor) {
		this.executor = executor;
	}

	@Override
	public void execute(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
			if (running) {
				return;
			}
			running = true;
		}
		try {
			executor.execute(this::runTasks);
		} catch (RuntimeException e) {
			// If the executor refuses the drain job, the task is taken back and the flag reset, so
			// the next execute submits again.
			synchronized (tasks) {
				tasks.remove(task);
				running = false;
			}
			throw e;
		}
	}

	private void runTasks() {
		while (true) {
			Runnable task;
			synchronized (tasks) {
				task = tasks.poll();
				if (task == null) {
					running = false;
					return;
				}
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				// A failing task is reported to the thread's handler, and the drain goes on with
				// the next task.
				Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			}
		}
	}
}
