package com.syratec.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Runs tasks in a queue per key: the tasks of one key run one at a time in the order given, the
 * queues of different keys run in parallel on threads of the factory (made as needed, dropped
 * after a minute idle). A task that throws is logged and the queue goes on.
 */
public class QueuedExecutorMap<K> {

	private static final Logger LOG = Logger.getLogger(QueuedExecutorMap.class);

	private final ExecutorService threads;
	/** Keys with tasks waiting or running; guarded by itself. */
	private final Map<K, Deque<Runnable>> queues = new HashMap<>();

	public QueuedExecutorMap(ThreadFactory threadFactory) {
		// There are no core threads and no queue. Each drain runs on an idle thread or a new one,
		// and idle threads end after 60 s.
		this.threads = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>(), threadFactory);
	}

	public void execute(K key, Runnable task) {
		boolean start;
		synchronized (queues) {
			Deque<Runnable> queue = queues.get(key);
			// A key already in the map has a drain running that will take this task. Only an idle
			// key starts a new drain.
			start = queue == null;
			if (start) {
				queue = new ArrayDeque<>();
				queues.put(key, queue);
			}
			queue.addLast(task);
		}
		if (start) {
			try {
				threads.execute(() -> drain(key));
			} catch (RuntimeException e) {
				// No thread could be started. Removing the key lets a later task start a drain
				// again.
				synchronized (queues) {
					queues.remove(key);
				}
				throw e;
			}
		}
	}

	private void drain(K key) {
		while (true) {
			Runnable task;
			synchronized (queues) {
				Deque<Runnable> queue = queues.get(key);
				task = queue.pollFirst();
				// The key is removed under the lock that execute uses. A task added concurrently
				// is either polled here or starts a new drain.
				if (task == null) {
					queues.remove(key);
					return;
				}
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				LOG.error("Task for " + key + " failed", e);
			}
		}
	}
}
