/*
 * Tracks the liveness of remote endpoints, keyed by locator string, through periodic pings. On the
 * sending side, startClient sends pingReq through a JBoss Remoting Client every pingPeriod ms; on
 * the receiving side, ping records the arrival time for the locator carried in the request. A
 * checker started by the first addListener runs every 2 × pingPeriod ms and drops locators whose
 * last ping is older than connectionTimeout. Dropping a locator clears its state and tasks through
 * stop, then notifies that locator's listeners on the scheduler. Listeners are indexed both by
 * locator and by name.
 */
package com.syratec.inf.maintenance.distributed;

import com.syratec.time.SystemTime;
import com.syratec.util.KeyExtractor;
import com.syratec.util.MultiIndexMap;
import com.syratec.util.NonUniqueKey;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.remoting.Client;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pinger {
	private static final Logger log = LoggerFactory.getLogger(Pinger.class);

	/**
	 * Pairs a callback with the name and locator it was registered under; both serve as keys in
	 * listeners.
	 */
	private class Listener {
		private ConnectionListener listener;
		private String name;
		private String locator;

		public Listener(ConnectionListener listener, String name, String locator) {
			this.listener = listener;
			this.name = name;
			this.locator = locator;
		}

		public ConnectionListener getListener() {
			return listener;
		}

		public String getLocator() {
			return locator;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Indexes listeners by locator; marked NonUniqueKey, and lookups by locator return a
	 * collection of listeners.
	 */
	public static class LocatorKey implements NonUniqueKey, KeyExtractor<Listener, String> {
		@Override
		public String getKey(Listener val) {
			return val.getLocator();
		}
	}

	public static class NameKey implements KeyExtractor<Listener, String> {
		@Override
		public String getKey(Listener val) {
			return val.getName();
		}
	}

	final int pingPeriod;
	final int connectionTimeout;
	/**
	 * Last ping time per locator in SystemTime millis; only locators added through addListener are
	 * tracked, as ping ignores unknown ones.
	 */
	Map<String, Long> lastPings = new ConcurrentHashMap<String, Long>();
	private final ScheduledExecutorService scheduler;
	/**
	 * Shared checker task, created once by addListener and cancelled by stop when no listener
	 * remains.
	 */
	volatile ScheduledFuture<?> serverTask = null;
	/**
	 * Ping-sending task per locator from startClient, guarded by the instance lock.
	 */
	private HashMap<String, ScheduledFuture<?>> tasks = new HashMap<String, ScheduledFuture<?>>();

	MultiIndexMap<Listener> listeners = new MultiIndexMap<Listener>(100, LocatorKey.class, NameKey.class);

	final Pair<String, String> pingReq;

	public Pinger(String locator, int pingPeriod, int connectionTimeout, ScheduledExecutorService scheduler) {
		// Every ping this instance sends carries a marker string and its own locator, which the
		// receiver's ping reads back as the second element.
		pingReq = new Pair<String, String>("$PING$", locator);
		this.pingPeriod = pingPeriod;
		// With no scheduler given, a pool of four threads is created.
		this.scheduler = scheduler == null ? Executors.newScheduledThreadPool(4) : scheduler;
		this.connectionTimeout = connectionTimeout;
	}

	public void checkConnections() {
		for (Map.Entry<String, Long> entry : lastPings.entrySet()) {
			// Example: with connectionTimeout 5000 and the last ping at 10000, the locator is
			// dropped at any check after 15000.
			if (SystemTime.asMillis() - entry.getValue() > connectionTimeout) {
				// connectionDropped removes the entry through stop during iteration;
				// ConcurrentHashMap iterators allow that.
				connectionDropped(entry.getKey(), new Exception("Ping timeout"));
			}
		}
	}

	public void removeListener(String name) {
		if (name == null) {
			return;
		}
		listeners.remove(NameKey.class, name);
	}

	public synchronized void addListener(final String locator, final ConnectionListener listener, String name) {
		// Seeds the time only for a new locator, so a re-add does not reset the timeout.
		if (lastPings.get(locator) == null) {
			lastPings.put(locator, SystemTime.asMillis());
		}
		listeners.put(new Listener(listener, name, locator));
		if (serverTask == null) {
			// Checks every 2 × pingPeriod ms, starting at once; e.g. pingPeriod 1000 gives a check
			// every 2000 ms.
			serverTask = scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					checkConnections();
				}
			}, 0, pingPeriod * 2, TimeUnit.MILLISECONDS);
		}
	}

	public synchronized boolean ping(Object req) {
		// Anything that is not a Pair is no ping and yields false; a Pair's second element must be
		// a String or the cast throws.
		if (!(req instanceof Pair)) {
			return false;
		}
		String locator = (String) ((Pair<?, ?>) req).second;
		if (lastPings.get(locator) != null) {
			lastPings.put(locator, SystemTime.asMillis());
		}
		return true;
	}

	public synchronized void startClient(final Client client, final String locator) {
		// At most one ping task per locator; repeat calls are ignored until stop removes it.
		if (tasks.get(locator) != null) {
			return;
		}
		tasks.put(locator, scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					client.invoke(pingReq);
				} catch (Throwable th) {
					connectionDropped(locator, th);
					// Rethrowing ends the periodic task, since a scheduleAtFixedRate task that
					// throws is not run again.
					throw new RuntimeException(th);
				}
			}
		}, 0, pingPeriod, TimeUnit.MILLISECONDS));
	}

	public synchronized void stop(String locator) {
		listeners.remove(LocatorKey.class, locator);
		lastPings.remove(locator);
		// The checker is cancelled only when no listener at all remains, not just this locator's.
		if (listeners.isEmpty() && serverTask != null) {
			serverTask.cancel(true);
			serverTask = null;
		}
		ScheduledFuture<?> task = tasks.remove(locator);
		if (task != null) {
			task.cancel(true);
		}
	}

	public synchronized void onConnectionDropped(String name, Throwable th) {
		// Only the first listener under this name is used, to find its locator; dropping that
		// locator notifies the listeners registered for it.
		Collection<Listener> ol = listeners.getCollection(NameKey.class, name);
		for (Listener l : ol) {
			connectionDropped(l.getLocator(), th);
			break;
		}
	}

	synchronized void connectionDropped(String locator, Throwable th) {
		log.error("Pinger exception: " + locator, th);
		Collection<Listener> list = listeners.getCollection(LocatorKey.class, locator);
		// Copied before stop removes the listeners from the index, so they can still be notified.
		final Collection<Listener> flist = list == null ? null : new ArrayList<Listener>(list);
		stop(locator);
		if (flist != null) {
			// Callbacks run on the scheduler rather than here, so they don't run while this method
			// holds the Pinger lock.
			scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					for (Listener l : flist) {
						l.getListener().onConnectionDropped();
					}
				}
			}, 0, TimeUnit.MILLISECONDS);
		}
	}

}
