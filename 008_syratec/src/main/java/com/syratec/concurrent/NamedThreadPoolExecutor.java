package com.syratec.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor whose threads carry the task they run in their names, so that thread dumps
 * tell what each thread does.
 */
public class NamedThreadPoolExecutor extends ThreadPoolExecutor {

	private final ThreadLocal<String> baseName = new ThreadLocal<>();

	public NamedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// The first name is kept, so names become base/task and never base/task/task.
		if (baseName.get() == null) {
			baseName.set(t.getName());
		}
		// The task's toString is used, for example "worker-3/ImportJob@1f2a".
		t.setName(baseName.get() + "/" + r);
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// afterExecute runs on the worker itself, so the current thread is the renamed one.
		Thread.currentThread().setName(baseName.get());
	}
}
