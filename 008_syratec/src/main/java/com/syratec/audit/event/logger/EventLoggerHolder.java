package com.syratec.audit.event.logger;

import com.syratec.messaging.publisher.MessageSender;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.jboss.logging.Logger;

/**
 * Holds the process's {@link EventLogger}, made by the audit service from the messaging
 * configuration of the host. Without one (audit not configured), {@link #log} does nothing.
 * <p>
 * Events are published as JSON through the {@link MessageSender} the class path provides
 * (ServiceLoader), on a thread of their own, so callers never wait for the bus: when more than
 * {@value #QUEUE_CAPACITY} events wait, new ones are dropped and counted.
 */
public final class EventLoggerHolder {

	private static final Logger LOG = Logger.getLogger(EventLoggerHolder.class);

	/** Configuration entry naming the topic; {@value #DEFAULT_TOPIC} by default. */
	public static final String TOPIC_PROPERTY = "audit.topic";
	public static final String DEFAULT_TOPIC = "vcc_audit_events";
	static final int QUEUE_CAPACITY = 10_000;

	/**
	 * Volatile so log() and isEnabled() read without the lock; writes happen only in the
	 * synchronized install and delete.
	 */
	private static volatile EventLogger logger;
	private static volatile Publisher publisher;

	private EventLoggerHolder() {
	}

	/**
	 * Runs the action with the current logger; does nothing when there is none or when the
	 * thread's {@link com.syratec.audit.AuditParameters} turn events off. Failures are logged,
	 * never thrown: auditing must not break the audited operation.
	 */
	public static void log(Consumer<EventLogger> action) {
		// Read once into a local, so a concurrent delete between the null check and the call
		// cannot hand the action a null.
		EventLogger current = logger;
		if (current == null || EventLogger.isSuppressed())
			return;
		try {
			action.accept(current);
		} catch (RuntimeException e) {
			LOG.error("Exception when logging audit event", e);
		}
	}

	/**
	 * True whenever a logger is installed, even if the current thread's events are suppressed.
	 */
	public static boolean isEnabled() {
		return logger != null;
	}

	/**
	 * Replaces the logger by one publishing with the configuration: {@code config} (producer
	 * settings such as bootstrap.servers) or, when it is empty, the {@code cluster.properties}
	 * of {@code fdsConfig}. When no sender can be made, audit logging is off.
	 */
	public static synchronized void create(long dataCenterId, String hostName, Map<String, Object> config,
			Map<String, Object> fdsConfig, ThreadFactory threadFactory) {
		Map<String, String> settings = settings(config, fdsConfig);
		MessageSender sender = loadSender();
		if (sender == null) {
			LOG.error("No " + MessageSender.class.getName() + " available; audit events will not be published");
			delete();
			return;
		}
		try {
			sender.configure(settings);
		} catch (Exception e) {
			LOG.error("Unable to configure audit event sender with " + settings.keySet(), e);
			// The sender is not kept, so it is closed here before logging is turned off.
			sender.close();
			delete();
			return;
		}
		// Without an audit.topic entry in the settings, events go to DEFAULT_TOPIC.
		install(dataCenterId, hostName, new Publisher(sender, settings.getOrDefault(TOPIC_PROPERTY, DEFAULT_TOPIC), threadFactory));
	}

	static synchronized void install(long dataCenterId, String hostName, Publisher newPublisher) {
		Publisher old = publisher;
		// The new publisher and logger are set before the old one closes, so new events go to the
		// new one. Events that still reach the closed one are rejected and counted as dropped.
		publisher = newPublisher;
		logger = new EventLogger(dataCenterId, hostName, newPublisher);
		if (old != null)
			old.close();
	}

	/** Turns audit logging off; events waiting are still sent before the sender closes. */
	public static synchronized void delete() {
		Publisher old = publisher;
		// The logger is cleared first, so log() stops handing out events before the publisher
		// shuts down.
		logger = null;
		publisher = null;
		if (old != null)
			old.close();
	}

	/**
	 * A non-empty config is used alone. Otherwise the cluster.properties entries come first, and
	 * other fdsConfig entries fill only keys not yet set. Null values and Properties values are
	 * skipped.
	 */
	static Map<String, String> settings(Map<String, Object> config, Map<String, Object> fdsConfig) {
		Map<String, String> result = new HashMap<>();
		if (config != null && !config.isEmpty()) {
			config.forEach((k, v) -> {
				if (v != null)
					result.put(k, v.toString());
			});
		} else if (fdsConfig != null) {
			Object cluster = fdsConfig.get("cluster.properties");
			if (cluster instanceof Properties) {
				Properties p = (Properties) cluster;
				for (String name : p.stringPropertyNames())
					result.put(name, p.getProperty(name));
			}
			fdsConfig.forEach((k, v) -> {
				if (v != null && !(v instanceof Properties))
					result.putIfAbsent(k, v.toString());
			});
		}
		return result;
	}

	/**
	 * The first provider found wins; null when the class path has none.
	 */
	private static MessageSender loadSender() {
		Iterator<MessageSender> it = ServiceLoader.load(MessageSender.class, EventLoggerHolder.class.getClassLoader()).iterator();
		return it.hasNext() ? it.next() : null;
	}

	/** Serializes events and sends them on its own thread. */
	static final class Publisher implements Consumer<AuditEvent> {
		private final MessageSender sender;
		private final String topic;
		private final ThreadPoolExecutor executor;
		private final Gson gson = new Gson();
		private final AtomicLong dropped = new AtomicLong();

		Publisher(MessageSender sender, String topic, ThreadFactory threadFactory) {
			this.sender = sender;
			this.topic = topic;
			// A single worker, so events go out in the order accepted. The bounded queue caps
			// waiting events at QUEUE_CAPACITY.
			this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
					new ArrayBlockingQueue<>(QUEUE_CAPACITY),
					threadFactory == null ? r -> new Thread(r, "EventLogger") : threadFactory,
					(r, e) -> {
						// Warns on the 1st, 1001st, 2001st drop and so on, so a full queue cannot
						// flood the log.
						if (dropped.incrementAndGet() % 1000 == 1)
							LOG.warn("Audit event queue full or closed; " + dropped.get() + " events dropped so far");
					});
		}

		@Override
		public void accept(AuditEvent event) {
			// Serialized on the caller's thread, so later changes to the event object do not reach
			// the published JSON.
			String json = gson.toJson(event);
			// Events without a domain id are sent with a null key.
			String key = event.getDomainId() == null ? null : event.getDomainId().toString();
			executor.execute(() -> {
				try {
					sender.send(topic, key, json);
				} catch (Exception e) {
					LOG.error("Unable to publish audit event " + event.getEventType() + " " + event.getId(), e);
				}
			});
		}

		long getDropped() {
			return dropped.get();
		}

		void close() {
			executor.shutdown();
			try {
				// Waits up to 10 seconds for queued events. shutdownNow then discards the rest and
				// returns how many there were.
				if (!executor.awaitTermination(10, TimeUnit.SECONDS))
					LOG.warn("Audit events still waiting when the publisher closed: " + executor.shutdownNow().size());
			} catch (InterruptedException e) {
				executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
			// The sender is closed last, after the worker has stopped or the wait has run out.
			sender.close();
		}
	}
}
