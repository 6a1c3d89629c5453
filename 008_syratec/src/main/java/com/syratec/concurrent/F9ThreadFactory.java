package com.syratec.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of one thread group, named by a prefix and a running number, with a given
 * context class loader; child factories make their threads in child groups, so that the threads of
 * a service (or of one domain of it) can be found and dumped together.
 */
public class F9ThreadFactory implements ThreadFactory {

	private final ThreadGroup threadGroup;
	private final String threadNamePrefix;
	private final ClassLoader contextClassLoader;
	/**
	 * Numbering starts at 1, so prefix "db-" gives db-1, db-2 and so on. The atomic counter gives
	 * concurrent callers distinct numbers.
	 */
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	/**
	 * @param contextClassLoader the context class loader of the threads; null keeps the creator's
	 */
	public F9ThreadFactory(ThreadGroup threadGroup, String threadNamePrefix, ClassLoader contextClassLoader) {
		this.threadGroup = threadGroup;
		this.threadNamePrefix = threadNamePrefix;
		this.contextClassLoader = contextClassLoader;
	}

	@Override
	public Thread newThread(Runnable r) {
		// The new thread takes its daemon status from the creating thread, and its priority is
		// capped by the group's maximum.
		Thread thread = new Thread(threadGroup, r, threadNamePrefix + threadNumber.getAndIncrement());
		if (contextClassLoader != null) {
			thread.setContextClassLoader(contextClassLoader);
		}
		return thread;
	}

	/** @return a factory of threads in a child group of this factory's group */
	public F9ThreadFactory newThreadFactory(String childName) {
		// Each call makes a new group. Its counter starts again at 1, so two children of the same
		// name give threads of the same names.
		return new F9ThreadFactory(new ThreadGroup(threadGroup, childName), childName + "-", contextClassLoader);
	}

	/** @return a factory of threads in a child group, with the given thread name prefix and class loader */
	public F9ThreadFactory newThreadFactory(String childName, String threadNamePrefix, ClassLoader contextClassLoader) {
		// A null class loader keeps the creator's loader in the child's threads.
		return new F9ThreadFactory(new ThreadGroup(threadGroup, childName), threadNamePrefix, contextClassLoader);
	}

	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	@Override
	public String toString() {
		return "F9ThreadFactory[" + threadGroup.getName() + "]";
	}
}
