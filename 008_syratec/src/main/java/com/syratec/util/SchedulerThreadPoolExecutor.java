package com.syratec.util;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool running {@link PriorityThread} tasks by priority (higher first, equal ones in
 * the order submitted) on {@link SchedulerThread}s. It knows which tasks wait and which run on
 * which thread, and can {@linkplain #abort abort} a task. Other runnables are accepted too and
 * queued after the priority tasks.
 */
public class SchedulerThreadPoolExecutor extends ThreadPoolExecutor {

	/** Makes {@link SchedulerThread}s named {@code <prefix><separator><n>}, n counting from 1. */
	public static class SchedulerThreadFactory implements ThreadFactory {
		private final String namePrefix;
		private final String separator;
		private final AtomicInteger counter = new AtomicInteger();

		public SchedulerThreadFactory(String namePrefix, String separator) {
			this.namePrefix = namePrefix;
			this.separator = separator;
		}

		public String getNamePrefix() {
			return namePrefix;
		}

		@Override
		public Thread newThread(Runnable r) {
			SchedulerThread t = new SchedulerThread(r, namePrefix, separator, counter.incrementAndGet());
			// Daemon workers, so an idle pool does not keep the JVM running.
			t.setDaemon(true);
			return t;
		}
	}

	/**
	 * Priority tasks sort before all others. Two other runnables compare equal, so the queue keeps
	 * no order among them.
	 */
	private static final Comparator<Runnable> ORDER = (a, b) -> {
		boolean pa = a instanceof PriorityThread;
		boolean pb = b instanceof PriorityThread;
		if (pa && pb)
			return ((PriorityThread) a).compareTo((PriorityThread) b);
		return pa == pb ? 0 : (pa ? -1 : 1);
	};

	private final String threadNamePrefix;
	private final AtomicInteger taskCounter = new AtomicInteger();
	private final Map<PriorityThread, SchedulerThread> running = new ConcurrentHashMap<>();

	public SchedulerThreadPoolExecutor(int corePoolSize, int maximumPoolSize, String threadNamePrefix, String separator) {
		// the queue is unbounded, so the pool never grows past the core size
		super(corePoolSize, maximumPoolSize, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<>(16, ORDER),
				new SchedulerThreadFactory(threadNamePrefix, separator));
		this.threadNamePrefix = threadNamePrefix;
	}

	public String getThreadNamePrefix() {
		return threadNamePrefix;
	}

	@Override
	public void execute(Runnable command) {
		if (command instanceof PriorityThread) {
			PriorityThread task = (PriorityThread) command;
			// The task is numbered and bound before the handover, because once super.execute has
			// it, it may be queued and compared, or started.
			task.setTaskNumber(taskCounter.incrementAndGet());
			task.setExecutor(this);
		}
		super.execute(command);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		if (r instanceof PriorityThread && t instanceof SchedulerThread)
			running.put((PriorityThread) r, (SchedulerThread) t);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// Removed whether the task ended normally or threw, so the map holds only tasks still
		// running.
		if (r instanceof PriorityThread)
			running.remove(r);
		super.afterExecute(r, t);
	}

	/** The waiting tasks, highest priority first. */
	public PriorityThread[] getQueuedThreads() {
		// The queue's iterator follows no particular order, hence the sort.
		return getQueue().stream().filter(r -> r instanceof PriorityThread).map(r -> (PriorityThread) r)
				.sorted().toArray(PriorityThread[]::new);
	}

	/** The running tasks with the threads running them (a snapshot). */
	public Map<PriorityThread, SchedulerThread> getRunningThreads() {
		return new java.util.HashMap<>(running);
	}

	/**
	 * Takes a waiting task off the queue, or interrupts the thread running it.
	 *
	 * @return false when the task is neither waiting nor running here
	 */
	public boolean abort(PriorityThread task) {
		// A task still waiting is only taken off the queue, never interrupted.
		if (remove(task))
			return true;
		SchedulerThread worker = running.get(task);
		if (worker == null)
			return false;
		// Interrupting only asks. The task stops only if it checks its interrupt status or blocks
		// interruptibly.
		worker.interrupt();
		return true;
	}
}
