/*
 * Shares one JMS statistics subscription per domain and statistics window among all sessions. Each
 * shared subscription is reference-counted in a static map guarded by a read-write lock.
 * statisticsSubscribe derives a Key from a StatisticsSelector and either reuses a live Storage by
 * incrementing its count, or builds one: it opens a topic connection, subscribes to stats and
 * status messages, requests statistics and waits for them. statisticsUnsubscribe decrements the
 * count and tears the storage down at zero. On a connection error, JMSExceptionListener marks the
 * storage invalid and starts an UnsubscriberThread, which removes that storage only if it is still
 * the same generation. Readers look up the Storage under the read lock and then query its
 * StatisticsCollector.
 */
package com.syratec.cc.stats.ws;

import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.spi.CCExtendedSupervisorSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.stats.StatisticsSelector;
import com.syratec.cc.stats.StatsObjectType;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.StatsWindow;
import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.util.Logger;
import com.syratec.util.SystemPropertiesOrganizer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.log4j.Level;

public class SharedStatsCollector {
	private static final Logger LOG = new Logger(SharedStatsCollector.class);

	/**
	 * Milliseconds createSubscription keeps polling for the first statistics before failing;
	 * default 60000. The value is read on each subscription.
	 */
	private static final SystemPropertiesOrganizer.IntegerProperty statsTimeToWait = new SystemPropertiesOrganizer.IntegerProperty("com.syratec.supervisor.stats.timeToWait", 60000);
	/**
	 * Sleep between polls in milliseconds; default 500. With both defaults that is about 120
	 * checks.
	 */
	private static final SystemPropertiesOrganizer.IntegerProperty statsTimeToCheck = new SystemPropertiesOrganizer.IntegerProperty("com.syratec.supervisor.stats.timeToCheck", 500);

	/**
	 * Handle returned to a subscriber; it must be passed back to unsubscribe and to the getters.
	 * Only domainId and window decide equality, so keys built by separate subscribe calls with an
	 * equal window find the same map entry.
	 */
	public static class Key {
		private final long domainId;
		private final StatsWindow window;
		// storage this key was issued for; not part of equality
		private Storage storage;

		public Key(long domainId, StatsWindow window) {
			this.domainId = domainId;
			this.window = window;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the 64-bit id into an int by XORing its high and low halves.
			result = prime * result + (int) (domainId ^ (domainId >>> 32));
			result = prime * result + ((window == null) ? 0 : window.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Key other = (Key) obj;
			if (domainId != other.domainId) {
				return false;
			}
			if (window == null) {
				if (other.window != null) {
					return false;
				}
			} else if (!window.equals(other.window)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "[domainId:" + domainId + ", window:" + window + "]";
		}
	}

	/**
	 * One shared subscription: the collector that accumulates statistics, plus the JMS objects
	 * kept so they can be closed later. It is usable only while creationTimestamp is non-zero.
	 */
	private static class Storage {
		private static final Logger LOG = new Logger(Storage.class);

		/**
		 * Starts at 1 because the subscriber that creates the storage is its first user.
		 */
		private final AtomicInteger refs = new AtomicInteger(1);
		private final CallCenterService ccs;
		private final StatisticsCollector statisticsCollector;
		private final Key myKey;

		// the following fields we have to store in order subsequently
		// release temp objects
		private TopicSession topicSession = null;
		private TopicConnection topicConnection = null;
		private StatisticsCollector.StatisticsCollectorMessageListener firstListener = null;
		private TopicSubscriber firstSelector = null;
		private StatisticsCollector.StatisticsCollectorMessageListener secondListener = null;
		private TopicSubscriber secondSelector = null;
		private JMSExceptionListener exceptionListener = null;
		/**
		 * Zero means no active connection. It is set when a subscription starts, cleared on
		 * teardown and by the exception listener, and compared by statisticsForceUnsubscribe to
		 * tell connection generations apart.
		 */
		private long creationTimestamp = 0;

		public Storage(CallCenterService ccs, Collection<CampaignStateValue> campaignStateValues, Key key) {
			this.ccs = ccs;
			this.myKey = key;
			statisticsCollector = new StatisticsCollector(ccs.getObjectsManager().getCache(), campaignStateValues, String.format("SC{time: %s; key: %s}", creationTimestamp, myKey));
			LOG.info("Storage " + toString() + " created");
		}

		/**
		 * The order matters. The stats subscriber is created before the statistics request, so the
		 * reply is not missed, because a non-durable topic subscriber receives only messages
		 * published after it exists. Any failure tears down whatever was opened and surfaces as
		 * JMSDisconnectedException or the original RuntimeException.
		 */
		public void createSubscription(CCExtendedSupervisorSessionImpl session, StatisticsSelector statisticsSelector) throws JMSDisconnectedException {
			// A non-zero timestamp means JMS objects are still held; the assignments below would
			// overwrite those references without closing them.
			if (creationTimestamp != 0) {
				LOG.warn("createSubscription " + toFullString() + ": storage seems to be active. Going to call destroyTopicConnection() first.");
				destroyTopicConnection();
			}

			javax.jms.TopicConnectionFactory tcFactory = ccs.getPublishingService().getConnectionFactory();
			try {
				// Set before connecting so the exception listener is tagged with the same value
				// that this storage carries.
				creationTimestamp = System.currentTimeMillis();

				topicConnection = tcFactory.createTopicConnection(JMSLoginParams.USER, JMSLoginParams.HASH);

				// The listener gets this generation's timestamp, so a later force-unsubscribe can
				// ignore a newer storage under the same key.
				exceptionListener = new JMSExceptionListener(this, creationTimestamp);
				topicConnection.setExceptionListener(exceptionListener);
				// Non-transacted session; messages are acknowledged automatically on delivery.
				topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topicConnection.start();

				{// subscribe statistics topic
					firstListener = new StatisticsCollector.SupervisorStatsMessageListener(statisticsCollector);
					firstSelector = subscribeToTopic("supervisor", statisticsSelector.selector, firstListener);
				}

				{// request statistics
					LOG.debug("createSubscription " + toString() + ": request statistics");
					session.requestStatistics(statisticsSelector.windowType, statisticsSelector.hourOffset, statisticsSelector.windowTime);
				}

				{// subscribe status topic
					// (to gather information on changed objects (agents, queues and groups))
					String selector = "type <> 6";// everything but stats messages
					secondListener = new StatisticsCollector.SupervisorMessageListener(statisticsCollector);
					secondSelector = subscribeToTopic("supervisor", selector, secondListener);
				}

				// TODO improve checking
				{// make sure we've got the statistics
					long startTime = System.currentTimeMillis();
					long timeToWait = statsTimeToWait.get();
					long timeToCheck = statsTimeToCheck.get();
					// Exits as soon as statsReceived is true or the deadline passes. An interrupt
					// only cuts one sleep short, and polling continues.
					while (!statisticsCollector.statsReceived() && (startTime + timeToWait) > System.currentTimeMillis()) {
						try {
							Thread.sleep(timeToCheck);
						} catch (InterruptedException e) {
						}
					}
					// Checked again because the loop may have ended on the deadline. The throw
					// lands in the catch below, which closes the connection.
					if (!statisticsCollector.statsReceived()) {
						throw new JMSDisconnectedException("createSubscription " + toString() + ": no statistics received during the timeout specified");
					}
				}
			} catch (JMSDisconnectedException e) {
				destroyTopicConnection();
				throw e;
			} catch (InfException e) {
				destroyTopicConnection();
				throw new JMSDisconnectedException(e);
			} catch (JMSException e) {
				destroyTopicConnection();
				throw new JMSDisconnectedException(e);
			} catch (RuntimeException e) {
				destroyTopicConnection();
				throw e;
			}
		}

		/**
		 * Invalidates the listener first, so an error raised while closing does not schedule a
		 * force-unsubscribe. Each subscriber's listener is detached before that subscriber is
		 * closed. Each close has its own try, so one failure does not skip the rest. The finally
		 * block always clears the fields and the timestamp, so a repeated call only empties the
		 * collector again.
		 */
		private void destroyTopicConnection() {
			LOG.entering(Level.INFO, toFullString() + ".destroyTopicConnection");

			try {
				if (exceptionListener != null) {
					exceptionListener.invalidate();
				}

				try {
					if (firstSelector != null) {
						firstSelector.setMessageListener(null);
						firstSelector.close();
					}
				} catch (JMSException e) {
					LOG.warn(this.toString() + ".destroyTopicConnection:firstSelector: " + e.getMessage());
					LOG.trace("destroyTopicConnection()", e);
				}
				if (firstListener != null) {
					firstListener.close();
				}

				try {
					if (secondSelector != null) {
						secondSelector.setMessageListener(null);
						secondSelector.close();
					}
				} catch (JMSException e) {
					LOG.warn(this.toString() + ".destroyTopicConnection:secondSelector: " + e.getMessage());
					LOG.trace("destroyTopicConnection()", e);
				}
				if (secondListener != null) {
					secondListener.close();
				}

				try {
					if (topicSession != null) {
						topicSession.close();
					}
				} catch (JMSException e) {
					LOG.warn(this.toString() + ".destroyTopicConnection:topicSession: " + e.getMessage());
					LOG.trace("destroyTopicConnection()", e);
				}
				try {
					if (topicConnection != null) {
						topicConnection.close();
					}
				} catch (JMSException e) {
					LOG.warn(this.toString() + ".destroyTopicConnection:topicConnection: " + e.getMessage());
					LOG.trace("destroyTopicConnection()", e);
				}

				statisticsCollector.emptyStatistics();
			} catch (RuntimeException e) {
				LOG.error(this.toString() + ".destroyTopicConnection: " + e.getMessage());
				LOG.trace("destroyTopicConnection()", e);
			} finally {
				exceptionListener = null;
				firstListener = null;
				firstSelector = null;
				secondListener = null;
				secondSelector = null;
				topicConnection = null;
				topicSession = null;
				creationTimestamp = 0;
			}

			LOG.exiting(toFullString() + ".destroyTopicConnection");
		}

		private Topic getTopic(String topicName) throws InfException {
			String realTopicName = ccs.getPublishingService().createRealTopicName(topicName);
			return ccs.getPublishingService().getTopic(realTopicName);
		}

		private TopicSubscriber subscribeToTopic(String topicName, String selector, MessageListener listener) throws JMSException, InfException {
			Topic topic = getTopic(topicName);
			// A null selector would receive every message on the topic. noLocal is false, so
			// messages published over this same connection are delivered too.
			TopicSubscriber subscriber = (selector == null) ? topicSession.createSubscriber(topic) : topicSession.createSubscriber(topic, selector, false);
			subscriber.setMessageListener(listener);
			return subscriber;
		}

		public StatisticsCollector getCollector() {
			return statisticsCollector;
		}

		/**
		 * Release this storage, decrementing its internal counter.
		 * If the counter is zero after that, then the storage is released
		 * (i.e. there are no other users) and all resources attached
		 * to it (e.g. JMS listeners) are removed.
		 * @return true if it was actually released, false if it isn't yet.
		 */
		public boolean release() {
			// Uses <= 0 rather than == 0, so a release past zero still tears down. The caller
			// removes the map entry when this returns true.
			if (refs.decrementAndGet() <= 0) {
				// destroy everything bound to this shared storage
				destroyTopicConnection();
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Destroy the object: assign refs counter to 0 and
		 * destroy all resources attached to storage.
		 */
		public void destroy() {
			// Zeroing refs makes statisticsSubscribe treat the storage as unusable even before the
			// teardown below runs.
			refs.set(0);
			destroyTopicConnection();
		}

		public void incrementRefs() {
			refs.incrementAndGet();
		}

		public int getRefs() {
			return refs.get();
		}

		public boolean isValid() {
			return creationTimestamp != 0;
		}

		@Override
		public String toString() {
			return String.format("{time: %s; key: %s; refs: %s; stats: %s}", creationTimestamp, myKey, refs, statisticsCollector.getState());
		}

		public String toFullString() {
			return String.format("{time: %s; key: %s; refs: %s; stats: %s; sess: %s; conn: %s; sel1: %s; sel2: %s; exlist: %s}", creationTimestamp, myKey, refs, statisticsCollector.getState(), topicSession, topicConnection, firstSelector, secondSelector, exceptionListener);
		}

		/**
		 * Null-tolerant variants for log lines about a storage that may be absent.
		 */
		public static String toString(Storage storage) {
			return storage == null ? null : storage.toString();
		}

		public static String toFullString(Storage storage) {
			return storage == null ? null : storage.toFullString();
		}
	}

	/**
	 * Bound to one connection generation. After it acts once or is invalidated it holds no
	 * storage, so later exceptions are only logged.
	 */
	private static class JMSExceptionListener implements ExceptionListener {

		private Storage storage;
		private final long storageCreationTimestamp;

		public JMSExceptionListener(Storage storage, long storageCreationTimestamp) {
			this.storage = storage;
			this.storageCreationTimestamp = storageCreationTimestamp;
		}

		@Override
		public void onException(JMSException e) {
			if (storage == null) {
				LOG.error("JMSExceptionListener: storage is null. The following exception is ignored: " + e);
			} else {
				LOG.error(String.format("Exception occurred for storage %s: %s. Going to destroy topic connection in a separate thread.", storage.toFullString(), e));
				LOG.debug("JMSExceptionListener", e);
				// Marks the storage invalid at once, so a subscribe that runs before the teardown
				// thread replaces it instead of reusing it.
				storage.creationTimestamp = 0;// invalidate so far
				// Teardown runs on a new thread, so this callback returns without waiting for the
				// write lock. It passes the timestamp captured at construction, because the
				// storage's own value was just zeroed.
				new UnsubscriberThread(storage.myKey, storageCreationTimestamp).start();
				invalidate();
			}
		}

		/**
		 * Removes link to storage.
		 */
		public void invalidate() {
			storage = null;
		}
	}

	/**
	 * Carries only the key and the timestamp; the storage is looked up again under the lock when
	 * the thread runs.
	 */
	private static class UnsubscriberThread extends Thread {
		private final Key storageKey;
		private final long storageCreationTimestamp;

		public UnsubscriberThread(Key storageKey, long storageCreationTimestamp) {
			this.storageKey = storageKey;
			this.storageCreationTimestamp = storageCreationTimestamp;
		}

		@Override
		public void run() {
			SharedStatsCollector.statisticsForceUnsubscribe(storageKey, storageCreationTimestamp);
		}
	}


	/**
	 * One storage per Key. HashMap is unsynchronized, so every access goes through statsLock.
	 */
	private static final Map<Key, Storage> sharedStats = new HashMap<Key, Storage>();
	/**
	 * The write lock serializes subscribe, unsubscribe and force-unsubscribe; the read lock covers
	 * lookups.
	 */
	private static final ReentrantReadWriteLock statsLock = new ReentrantReadWriteLock();


	private SharedStatsCollector() {
	}

	/**
	 * Returns a Key whose storage field points at the storage it joined or created. On
	 * JMSDisconnectedException nothing new is added to the map.
	 */
	public static Key statisticsSubscribe(CCExtendedSupervisorSessionImpl session, Collection<CampaignStateValue> campaignStateValues, TimeRange timeRange, long rollingTimePeriod, long timeZone, int timeShift) throws JMSDisconnectedException {
		LOG.entering(Level.INFO, "statisticsSubscribe", new Object[] { timeRange, rollingTimePeriod, timeZone, timeShift });

		StatisticsSelector ss = new StatisticsSelector(timeRange, rollingTimePeriod, timeZone, timeShift);
		// Key equality depends on StatsWindow.equals, so only subscriptions with equal window
		// values share a storage.
		StatsWindow window = new StatsWindow(ss.windowType, ss.hourOffset, ss.windowTime);
		Key key = new Key(session.getCCS().getDomainId(), window);

		ReadWriteLock rwLock = statsLock;
		Lock lock = rwLock.writeLock();
		lock.lock();
		try {
			Storage storage = sharedStats.get(key);
			LOG.info("statisticsSubscribe: current storage for " + key + " is " + Storage.toFullString(storage));
			// Reuses an entry only when it is valid and has a positive count. Example: after a
			// connection error zeroes the timestamp, a subscribe that runs before the teardown
			// thread destroys and replaces the entry. The thread then sees a valid storage with a
			// different timestamp and leaves it alone.
			if (storage == null || !storage.isValid() || storage.getRefs() <= 0) {
				if (storage == null) {
					LOG.info("statisticsSubscribe: storage does not exist for key " + key + ", create new one...");
				} else {
					if (storage.isValid()) {
						LOG.warn("statisticsSubscribe: storage for key " + key + " already exists but has non-positive refs (" + storage.getRefs() + "), destroy and recreate");
					} else {
						LOG.warn("statisticsSubscribe: storage for key " + key + " already exists and marked as invalid, destroy and recreate");
					}

					storage.destroy();// prevent resource leaks (no other subscribers)
				}

				storage = new Storage(session.getCCS(), campaignStateValues, key);
				// Runs while the write lock is held, so other subscribe, unsubscribe and lookup
				// calls wait up to the stats timeout.
				storage.createSubscription(session, ss);// allow all exceptions to be thrown outside

				// Put only on success. On failure a previously destroyed entry stays in the map,
				// invalid, and the next subscribe replaces it.
				sharedStats.put(key, storage);
				LOG.info("statisticsSubscribe: storage " + storage.toFullString() + " created for key " + key);
			} else {
				LOG.info("statisticsSubscribe: storage for key " + key + " already exists (cur refs: " + storage.getRefs() + "), just increment reference counter");
				// update window type to what the user has chosen most recently
				session.setStatisticsWindow(ss.windowType, ss.hourOffset, ss.windowTime);
				storage.incrementRefs();
			}
			// Records which storage this key joined, so unsubscribe can tell whether the entry has
			// since been replaced.
			key.storage = storage;
		} catch (JMSDisconnectedException e) {
			LOG.error("statisticsSubscribe: ", e);
			throw e;
		} catch (RuntimeException e) {
			LOG.error("statisticsSubscribe: ", e);
			throw e;
		} finally {
			lock.unlock();
		}

		return key;
	}

	public static void statisticsUnsubscribe(Key key) {
		ReadWriteLock rwLock = statsLock;
		Lock lock = rwLock.writeLock();
		lock.lock();
		try {
			LOG.info("statisticsUnsubscribe: key = " + key);
			Storage storage = sharedStats.get(key);
			LOG.info("statisticsUnsubscribe: current storage for " + key + " is " + Storage.toFullString(storage));
			// Example: a subscriber joined S1, then S1 failed and S2 replaced it. Its unsubscribe
			// finds S2 != S1 and does nothing, so S2's count for other subscribers is untouched. A
			// key with no recorded storage releases whatever entry it finds.
			if (storage == null || (key.storage != null && key.storage != storage)) {
				LOG.info("statisticsUnsubscribe: nothing to remove for key " + key);
			} else {
				// True only when the count reached zero and the connection was closed; the entry
				// is removed only then.
				if (storage.release()) {
					LOG.info("statisticsUnsubscribe: remove shared collector for key " + key);
					sharedStats.remove(key);
				} else {
					LOG.info("statisticsUnsubscribe: shared collector refs is decreased for key " + key + ", new refs: " + storage.getRefs());
				}
			}
		} catch (RuntimeException e) {
			LOG.error("statisticsUnsubscribe: ", e);
			throw e;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes the entry regardless of its reference count. Holders of older keys then find no
	 * entry or a different storage and unsubscribe as a no-op.
	 */
	static void statisticsForceUnsubscribe(Key key, long storageCreationTimestamp) {
		ReadWriteLock rwLock = statsLock;
		Lock lock = rwLock.writeLock();
		lock.lock();
		try {
			LOG.info("statisticsUnsubscribe: key = " + key + "; FORCE; time = " + storageCreationTimestamp);
			Storage storage = sharedStats.get(key);
			LOG.info("statisticsUnsubscribe: current storage for " + key + " is " + Storage.toFullString(storage));
			if (storage == null) {
				LOG.info("statisticsUnsubscribe: nothing to remove for key " + key);
			} else {
				// Removes an invalid storage, or the exact generation that reported the error; a
				// newer valid storage is kept.
				if (!storage.isValid() || storage.creationTimestamp == storageCreationTimestamp) {
					storage.destroy();

					LOG.info("statisticsUnsubscribe: remove shared collector for key " + key);
					sharedStats.remove(key);
				} else {
					LOG.info("statisticsUnsubscribe: current storage for key " + key + " has different creation timestamp: won't remove");
				}
			}
		} catch (RuntimeException e) {
			LOG.error("statisticsUnsubscribe: ", e);
			throw e;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The storage is looked up under the read lock, but the collector is queried after the lock is
	 * released. Returns null when no storage exists.
	 */
	public static StatsInfo getFullStatistics(Key key, StatsObjectType statsObjectType) {
		Storage storage = getStorage(key);
		LOG.entering("getFullStatistics", key, statsObjectType, Storage.toString(storage));
		if (storage != null) {
			return storage.getCollector().getFullStatistics(statsObjectType);
		} else {
			return null;
		}
	}

	public static Set<String> getStatisticsFields(Key key, StatsObjectType statsObjectType) {
		Storage storage = getStorage(key);
		LOG.entering("getStatisticsFields", key, statsObjectType, Storage.toString(storage));
		if (storage != null) {
			return storage.getCollector().getStatisticsFields(statsObjectType);
		} else {
			// No storage for the key gives an empty set.
			return Collections.emptySet();
		}
	}

	public static long getStatsTimestamp(Key key, StatsObjectType statsObjectType) {
		Storage storage = getStorage(key);
		LOG.entering("getStatsTimestamp", key, statsObjectType, Storage.toString(storage));
		if (storage != null) {
			return storage.getCollector().getStatsTimestamp(statsObjectType);
		} else {
			// No storage for the key gives -1.
			return -1;
		}
	}

	/**
	 * Concurrent lookups proceed together, but they wait while a writer holds the lock, including
	 * during a subscription's stats wait.
	 */
	private static Storage getStorage(Key key) {
		ReadWriteLock rwLock = statsLock;
		Lock lock = rwLock.readLock();
		lock.lock();
		try {
			return sharedStats.get(key);
		} finally {
			lock.unlock();
		}
	}
}
