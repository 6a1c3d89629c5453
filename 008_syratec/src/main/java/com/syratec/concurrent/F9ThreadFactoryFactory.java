package com.syratec.concurrent;

/**
 * Makes F9ThreadFactory instances, each in a thread group of its own under the creator's group.
 */
public final class F9ThreadFactoryFactory {

	private F9ThreadFactoryFactory() {
	}

	/** Threads of a new group of that name, named name-1, name-2, ... */
	public static F9ThreadFactory newThreadFactory(String name) {
		// For example, "db" gives group db with threads db-1, db-2 and so on.
		return newThreadFactory(name, name + "-");
	}

	public static F9ThreadFactory newThreadFactory(String threadGroupName, String threadNamePrefix) {
		return newThreadFactory(threadGroupName, threadNamePrefix, null);
	}

	/**
	 * @param contextClassLoader the context class loader of the threads; null keeps the creator's
	 */
	public static F9ThreadFactory newThreadFactory(String threadGroupName, String threadNamePrefix,
			ClassLoader contextClassLoader) {
		// The new group's parent is the calling thread's group.
		return new F9ThreadFactory(new ThreadGroup(threadGroupName), threadNamePrefix, contextClassLoader);
	}

	/** Threads of the given group, named by the prefix and a number. */
	public static F9ThreadFactory newThreadFactory(ThreadGroup threadGroup, String threadNamePrefix) {
		// Threads join the given group; no group is created.
		return new F9ThreadFactory(threadGroup, threadNamePrefix, null);
	}
}
