/*
 * Reference-counts one Shared state. getPublisher creates it when none exists and increments
 * users, and each Handle's close decrements the count once. When the count reaches zero, the state
 * is shut down and the static field is cleared, so the next getPublisher builds a new one.
 * Publishing resolves the header's topic and key templates, turns the message into JSON and passes
 * it to the sender. The heartbeats of each Shared run on one daemon timer thread.
 */
package com.syratec.messaging.publisher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives out handles on the one publisher of the process. The publisher sends through the
 * {@link MessageSender} found by {@link ServiceLoader}; it is made by the first
 * {@link #getPublisher()} and shut down (heartbeats stopped, sender closed) when the last handle
 * is closed. Without a sender, publishing fails with {@link IllegalStateException}.
 */
public final class MessagePublisherFactory {

	private static final Logger LOG = LoggerFactory.getLogger(MessagePublisherFactory.class);

	/**
	 * System properties that start with this prefix are passed to the sender with the prefix
	 * stripped; for example, vcc.messaging.x=1 arrives as key x with value 1.
	 */
	static final String PROPERTY_PREFIX = "vcc.messaging.";
	static final String HEARTBEAT_TOPIC_SUFFIX = "_heartbeat";
	/**
	 * Matches {name} where the name contains no braces, and group 1 is the name; for example,
	 * "{a{b}" matches only "{b}".
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

	private static Shared shared;

	private MessagePublisherFactory() {
	}

	/**
	 * Each call adds one user. If loadSender throws, shared stays null and users is not
	 * incremented, so the next call tries again.
	 */
	public static synchronized IMessagePublisher getPublisher() {
		if (shared == null)
			shared = new Shared(loadSender());
		shared.users++;
		return new Handle(shared);
	}

	private static MessageSender loadSender() {
		// Only the first implementation the ServiceLoader yields is used.
		Iterator<MessageSender> it = ServiceLoader.load(MessageSender.class, MessagePublisherFactory.class.getClassLoader()).iterator();
		if (!it.hasNext()) {
			LOG.warn("No {} implementation found; messages cannot be published", MessageSender.class.getName());
			// With a null sender, heartbeat registration still works, but each beat fails in send
			// and is logged once per failure streak.
			return null;
		}
		MessageSender sender = it.next();
		Map<String, String> props = new HashMap<>();
		Properties system = System.getProperties();
		synchronized (system) {
			for (String name : system.stringPropertyNames())
				if (name.startsWith(PROPERTY_PREFIX))
					props.put(name.substring(PROPERTY_PREFIX.length()), system.getProperty(name));
		}
		try {
			sender.configure(props);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to configure message sender " + sender, e);
		}
		return sender;
	}

	private static synchronized void release(Shared s) {
		// Shutdown runs only on the transition to zero. The static field is cleared only if it
		// still refers to this Shared.
		if (--s.users == 0) {
			s.shutdown();
			if (shared == s)
				shared = null;
		}
	}

	/** A publisher over the sender, for use apart from the shared one (tests, special transports). */
	static IMessagePublisher newPublisher(MessageSender sender) {
		// This Shared is never stored in the static field. Its handle's release shuts it down
		// directly instead of counting down.
		Shared s = new Shared(sender);
		s.users = 1;
		return new Handle(s) {
			@Override
			void release() {
				s.shutdown();
			}
		};
	}

	/** Fills the {@code {name}} placeholders of the template from the header. */
	static String resolve(String template, Map<String, String> header) {
		// A missing template gives null, so an absent partition key yields a null key; an absent
		// topic is rejected by publish.
		if (template == null)
			return null;
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = header.get(m.group(1));
			if (value == null)
				throw new IllegalArgumentException("No header value for " + m.group() + " in '" + template + "'");
			// quoteReplacement keeps $ and backslash in values literal; for example, "t_{id}" with
			// id=a$b gives "t_a$b".
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static final class Shared {
		private final MessageSender sender;
		/**
		 * Null map values appear as JSON null rather than being dropped.
		 */
		private final Gson gson = new GsonBuilder().serializeNulls().create();
		private final Map<IPublisherHeartbeatProvider, ScheduledFuture<?>> heartbeats = new ConcurrentHashMap<>();
		private ScheduledExecutorService timer;
		int users;

		Shared(MessageSender sender) {
			this.sender = sender;
		}

		void publish(Map<String, String> header, Map<String, Object> message) throws Exception {
			String topic = resolve(header.get(IMessagePublisher.TOPIC_NAME), header);
			if (topic == null || topic.isEmpty())
				throw new IllegalArgumentException("No " + IMessagePublisher.TOPIC_NAME + " in header " + header);
			send(topic, resolve(header.get(IMessagePublisher.PARTITION_KEY), header), message);
		}

		void send(String topic, String key, Map<String, Object> message) throws Exception {
			if (sender == null)
				throw new IllegalStateException("No message sender available to publish to " + topic);
			// The message map reaches the sender as one JSON string.
			sender.send(topic, key, gson.toJson(message));
		}

		synchronized void register(IPublisherHeartbeatProvider provider) {
			if (heartbeats.containsKey(provider))
				return;
			if (timer == null) {
				timer = Executors.newSingleThreadScheduledExecutor(r -> {
					Thread t = new Thread(r, "MessagePublisher-heartbeat");
					t.setDaemon(true);
					return t;
				});
			}
			// A period of zero or less would make scheduleAtFixedRate throw, so it is raised to 1
			// ms; for example, getInterval() returning 0 gives a beat every millisecond.
			long interval = Math.max(1, provider.getInterval());
			String topic = provider.getTopicPrefix() + HEARTBEAT_TOPIC_SUFFIX;
			AtomicBoolean failing = new AtomicBoolean();
			// Initial delay 0 sends the first beat at once. Exceptions are caught inside the task
			// because an uncaught one would stop all later runs of a fixed-rate task.
			heartbeats.put(provider, timer.scheduleAtFixedRate(() -> {
				try {
					send(topic, null, provider.getHeartbeatMessage());
					// A success ends the failure streak, so the next failure is logged again.
					failing.set(false);
				} catch (Exception e) {
					// logged once per failure streak, so a missing bus does not flood the log
					if (failing.compareAndSet(false, true))
						LOG.warn("Unable to publish heartbeat to {}", topic, e);
				}
			}, 0, interval, TimeUnit.MILLISECONDS));
		}

		synchronized void unregister(IPublisherHeartbeatProvider provider) {
			ScheduledFuture<?> f = heartbeats.remove(provider);
			if (f != null)
				f.cancel(false);
		}

		synchronized void shutdown() {
			heartbeats.values().forEach(f -> f.cancel(false));
			heartbeats.clear();
			if (timer != null) {
				timer.shutdownNow();
				timer = null;
			}
			if (sender != null) {
				try {
					sender.close();
				} catch (RuntimeException e) {
					LOG.warn("Exception when closing message sender", e);
				}
			}
		}
	}

	private static class Handle implements IMessagePublisher {
		private final Shared shared;
		private final AtomicBoolean closed = new AtomicBoolean();

		Handle(Shared shared) {
			this.shared = shared;
		}

		private void checkOpen() {
			if (closed.get())
				throw new IllegalStateException("Publisher is closed");
		}

		@Override
		public void publish(Map<String, String> header, Map<String, Object> message) throws Exception {
			checkOpen();
			shared.publish(header, message);
		}

		@Override
		public void registerHeartbeatProvider(IPublisherHeartbeatProvider provider) {
			checkOpen();
			shared.register(provider);
		}

		@Override
		public void unregisterHeartbeatProvider(IPublisherHeartbeatProvider provider) {
			// Not guarded by checkOpen, so a provider can still be unregistered after close.
			shared.unregister(provider);
		}

		void release() {
			MessagePublisherFactory.release(shared);
		}

		@Override
		public void close() {
			// compareAndSet makes a repeated close a no-op, so a handle lowers the user count at
			// most once.
			if (closed.compareAndSet(false, true))
				release();
		}
	}
}
