package com.syratec.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A thread pool that first adds threads up to its maximum and only then queues tasks (a plain
 * ThreadPoolExecutor queues first and grows only when its queue is full); with a queue size, tasks
 * beyond it are rejected. Threads can be renamed while they run a task and while they are idle.
 */
public class BoundedThreadPoolExecutor extends ThreadPoolExecutor {

	private final ThreadLocal<String> baseName = new ThreadLocal<>();
	private volatile BiFunction<String, Runnable, String> threadNameTransformer;
	private volatile Function<String, String> idleThreadNameTransformer;

	public BoundedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			ThreadFactory threadFactory) {
		// A queue size of Integer.MAX_VALUE leaves the queue practically unbounded, so tasks are
		// never rejected for lack of room.
		this(corePoolSize, maximumPoolSize, keepAliveTime, unit, threadFactory, Integer.MAX_VALUE);
	}

	public BoundedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			ThreadFactory threadFactory, int maxQueueSize) {
		// The queue is made before this object exists, so its executor is set just after this
		// call. Until then offer acts as a plain queue.
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new GrowFirstQueue(maxQueueSize), threadFactory,
				(task, executor) -> {
					// The handler runs when the queue refused a task to make the pool grow, but no
					// thread could be added, for instance because the pool just reached its
					// maximum. The task is then queued directly, and rejected only on shutdown or
					// a full queue.
					if (executor.isShutdown() || !((GrowFirstQueue) executor.getQueue()).enqueue(task)) {
						throw new RejectedExecutionException("Task " + task + " rejected from " + executor);
					}
				});
		((GrowFirstQueue) getQueue()).executor = this;
	}

	/** @return the number of queued tasks */
	public int getTasksQueueSize() {
		return getQueue().size();
	}

	/** Names a thread running a task by its own name and the task. */
	public void setThreadNameTransformer(BiFunction<String, Runnable, String> threadNameTransformer) {
		this.threadNameTransformer = threadNameTransformer;
	}

	/** Names an idle thread by its own name. */
	public void setIdleThreadNameTransformer(Function<String, String> idleThreadNameTransformer) {
		this.idleThreadNameTransformer = idleThreadNameTransformer;
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// The thread's first name is kept once, so transformed names are always built from it and
		// never stack up.
		if (baseName.get() == null) {
			baseName.set(t.getName());
		}
		// The volatile field is read once, so the null check and the call use the same
		// transformer.
		BiFunction<String, Runnable, String> transformer = threadNameTransformer;
		if (transformer != null) {
			t.setName(transformer.apply(baseName.get(), r));
		}
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		Function<String, String> transformer = idleThreadNameTransformer;
		String name = baseName.get();
		// The name is null only when beforeExecute never ran on this thread.
		if (name != null) {
			Thread.currentThread().setName(transformer != null ? transformer.apply(name) : name);
		}
	}

	/** Refuses a task while the pool can still grow, so that the pool adds a thread for it. */
	private static final class GrowFirstQueue extends LinkedBlockingQueue<Runnable> {
		private static final long serialVersionUID = 1L;
		transient ThreadPoolExecutor executor;

		GrowFirstQueue(int capacity) {
			super(capacity);
		}

		@Override
		public boolean offer(Runnable task) {
			// Refusing here makes ThreadPoolExecutor try to add a thread before it queues the
			// task.
			if (executor != null && executor.getPoolSize() < executor.getMaximumPoolSize()) {
				return false;
			}
			return super.offer(task);
		}

		/**
		 * This bypasses the grow check; only the rejection handler uses it.
		 */
		boolean enqueue(Runnable task) {
			return super.offer(task);
		}
	}
}
