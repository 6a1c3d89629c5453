/*
 * Sends data-modification notifications for a partition to every host of its domain through remote
 * transporter clients, and keeps idle clients in a per-host pool for reuse. notifyDataModification
 * creates the default Holder on first use, unless setNotifier installed another Notifier, and
 * forwards the call to it. Holder takes a pooled client or creates one, sends the start,
 * completion or async call, retries within an attempt budget, then pools the client with an expiry
 * time. A sweeper thread, started when a client is pooled, destroys expired clients every five
 * seconds and ends once the pool is empty.
 */
package com.syratec.inf.dc;

import com.syratec.service.VccServiceUtils;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.SystemPropertiesOrganizer.IntegerProperty;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;
import org.jboss.remoting.CannotConnectException;

public class DCClient extends Object {
    private static final Logger log = Logger.getLogger(DCClient.class);

    private static final IntegerProperty clientPort = new IntegerProperty("five9.dc.clientPort", 2008);
    private static final IntegerProperty clientTimeout = new IntegerProperty("five9.dc.clientTimeout", 30000);

    /**
     * Bit mask read on each failure. Bit 1 keeps the client after a CannotConnectException and bit
     * 2 keeps it after any other failure; the default 0 destroys the client in both cases.
     */
    private static final IntegerProperty failedNotificationsHandlingMode =
            new IntegerProperty("five9.dc.failedNotificationsHandlingMode", 0);

    /**
     * Failure budget for one notify call. It is read once before the host loop, so failures on
     * every host count against the same total.
     */
    private static final IntegerProperty failedNotificationsMaxAttempts =
            new IntegerProperty("five9.dc.failedNotificationsMaxAttempts", 5);

    public static enum NotificationType {
        SYNC_NOTIFICATION_START, SYNC_NOTIFICATION_STOP, ASYNC_NOTIFICATION_CHANGED
    }

    static private final int FNHM_IGNORE_CANTCONNECT_EXCEPTION_BIT = 1;
    static private final int FNHM_IGNORE_ANOTHER_EXCEPTION_BIT = 2;

    /**
     * A pooled client. releaseTime is the epoch-millisecond expiry, set only when the entry goes
     * back into the pool.
     */
    private static class Entry {
        private final DCNotifier notifier;
        private long releaseTime;

        Entry(DCNotifier notifier) {
            this.notifier = notifier;
        }
    }

    static class Holder implements Notifier {
        /**
         * Idle clients keyed by host name, guarded by synchronizing on the map. A host's key is
         * removed as soon as its list empties, so an empty map means no idle clients remain.
         */
        private final Map<String, List<Entry>> map = new HashMap<String, List<Entry>>();
        private final DCClientContext context;
        private final Runnable sweeperRunnable;
        /**
         * The running sweeper, or null once it has stopped. It is read and replaced only while
         * holding the map's lock.
         */
        private Thread sweeper = null;

        public Holder(DCClientContext context) {
            this.context = context;
            // Checks for expired entries every 5000 ms and exits when destroyExpiredEntries
            // reports an empty pool. Interruption and other errors also end the thread;
            // releaseEntry starts a new one the next time a client is pooled.
            this.sweeperRunnable = () -> {
                try {
                    for (; ; ) {
                        context.sleep(5000);
                        if (destroyExpiredEntries()) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    log.info("DCClient sweeper has been interrupted");
                    log.trace("", e);
                } catch (Throwable e) {
                    log.error("DCClient sweeper halt", e);
                }
            };
        }

        private static String getLocatorURI(final String host) {
            final StringBuilder s = new StringBuilder(256);
            s.append("rmi://");
            s.append(host);
            s.append(':');
            s.append(clientPort.get());
            s.append("/?timeout=");
            s.append(clientTimeout.get());
            return s.toString();
        }

        /**
         * Takes the entry at the head of the host's list, which releaseEntry appended earliest, or
         * returns null if none is idle. The entry is removed from the pool, so the caller owns it
         * until releasing it.
         */
        private Entry getEntry(String host) throws Exception {
            Entry entry = null;
            synchronized (map) {
                final List<Entry> list = map.get(host);
                if (list != null && !list.isEmpty()) {
                    entry = list.remove(0);
                    if (list.isEmpty()) {
                        map.remove(host);
                    }
                }
            }
            return entry;
        }

        private void releaseEntry(final String host, final Entry entry, final long ttl) {
            if (entry != null) {
                // A non-positive ttl turns off pooling, and the client is destroyed right away.
                if (ttl <= 0) {
                    context.destroyTransporterClient(entry.notifier);
                } else {
                    // For example, ttl 60000 at time T makes the client eligible for destruction
                    // by the sweeper from T+60000 on.
                    entry.releaseTime = context.currentTimeMillis() + ttl;
                    synchronized (map) {
                        List<Entry> list = map.get(host);
                        if (list == null) {
                            list = new LinkedList<Entry>();
                            map.put(host, list);
                        }
                        list.add(entry);
                        // Starting the sweeper under the same lock as the insert means a sweeper
                        // that has just found the map empty and set this field to null is always
                        // replaced.
                        if (sweeper == null || !sweeper.isAlive()) {
                            sweeper = context.createSweeperThread(sweeperRunnable);
                            sweeper.start();
                        }
                    }
                }
            }
        }

        /**
         * Moves every entry whose expiry has passed out of the pool, and drops hosts left with no
         * entries. It returns true when the pool is empty, after clearing the sweeper field under
         * the lock so releaseEntry will start a new sweeper.
         */
        private boolean destroyExpiredEntries() {
            List<Entry> entries = new LinkedList<Entry>();
            boolean stopSweeper = false;
            synchronized (map) {
                final long now = context.currentTimeMillis();
                for (Iterator<Map.Entry<String, List<Entry>>> it = map.entrySet().iterator(); it.hasNext(); ) {
                    final Map.Entry<String, List<Entry>> me = it.next();
                    final List<Entry> list = me.getValue();
                    for (Iterator<Entry> eit = list.iterator(); eit.hasNext(); ) {
                        final Entry e = eit.next();
                        if (e.releaseTime <= now) {
                            entries.add(e);
                            eit.remove();
                        }
                    }
                    if (list.isEmpty()) {
                        it.remove();
                    }
                }
                if (map.isEmpty()) {
                    sweeper = null;
                    stopSweeper = true;
                }
            }
            // Clients are destroyed after the lock is released, so slow remote teardown does not
            // block getEntry or releaseEntry.
            for (Entry e : entries) {
                context.destroyTransporterClient(e.notifier);
            }
            log.debug("" + entries.size() + " expired connections destroyed");
            return stopSweeper;
        }

        @Override
        public void notify(long ttl, Long partitionId, List<? extends Resource> resources, NotificationType notificationType) throws Exception {
            // Fresh budget per call; for example, with the default 5, the fifth failure across all
            // hosts rethrows.
            int attempts = failedNotificationsMaxAttempts.get();
            List<String> hosts = context.getDomainHosts(partitionId);
            for (String host : hosts) {
                Entry entry = null;
                try {
                    entry = getEntry(host);
                    // Repeats only while entry is null, that is, after a failure that destroyed
                    // the client. If a failure leaves the client in place because its mode bit is
                    // set, the loop ends and this host gets no resend.
                    do {
                        if (entry == null) {
                            // An exception from client creation is outside the inner catch, so it
                            // leaves notify at once without using an attempt.
                            final DCNotifier notifier = context.createTransporterClient(getLocatorURI(host));
                            entry = new Entry(notifier);
                        }
                        try {
                            log.debugf("Sending %s notification for partition #%d to host %s", notificationType, partitionId, host);
                            log.tracev("Resources are: {0}", resources);

                            switch (notificationType) {
                                case SYNC_NOTIFICATION_START:
                                    entry.notifier.notifyDataModificationStarted(partitionId, resources);
                                    break;
                                case SYNC_NOTIFICATION_STOP:
                                    // wait until replication is complete
                                    waitReplicationIfCanGetPosition(partitionId, entry);

                                    // Sent only after waitReplicationIfCanGetPosition returns, so
                                    // this host receives the completion call after waiting for
                                    // replication when the position could be read.
                                    entry.notifier.notifyDataModificationCompleted(partitionId, resources);
                                    break;
                                case ASYNC_NOTIFICATION_CHANGED:
                                    entry.notifier.notifyAsyncAboutDataModification(partitionId, resources);
                            }
                            log.trace("Notification has been successfully sent");
                        } catch (CannotConnectException e) {
                            log.error("notifyDataModification(): unable to connect to target host " + host, e);
                            log.debug("notifyDataModification(): trying to recreate a transporter client and resend the notification");
                            // With the bit clear, the failed client is destroyed and entry becomes
                            // null, so the loop builds a new client and resends.
                            if ((failedNotificationsHandlingMode.get() & FNHM_IGNORE_CANTCONNECT_EXCEPTION_BIT) == 0) {
                                context.destroyTransporterClient(entry.notifier);
                                entry = null;
                            }
                            // The original CannotConnectException is rethrown once the budget
                            // reaches zero; the finally block then has no client to release if it
                            // was destroyed.
                            if (--attempts <= 0) {
                                throw e;
                            }
                            Thread.yield();
                        } catch (Throwable e) {
                            log.warn("notifyDataModification() for host " + host + " threw exception: " + e.toString());
                            // Same rule as above for any other failure, but the final rethrow goes
                            // through ExceptionUtils.wrap.
                            if ((failedNotificationsHandlingMode.get() & FNHM_IGNORE_ANOTHER_EXCEPTION_BIT) == 0) {
                                context.destroyTransporterClient(entry.notifier);
                                entry = null;
                            }
                            if (--attempts <= 0) {
                                throw ExceptionUtils.wrap(e);
                            }
                            Thread.yield();
                        }
                    } while (entry == null);
                } finally {
                    // Runs on success and on rethrow alike, so a surviving client always goes back
                    // to the pool or is destroyed according to ttl. A null entry is ignored.
                    releaseEntry(host, entry, ttl);
                }
            }
        }

        private void waitReplicationIfCanGetPosition(Long partitionId, Entry entry) {
            try {
                // The replication position is read before the remote wait. If reading it throws
                // one of the caught types, the wait is skipped, and the completion notification is
                // still sent.
                entry.notifier.waitReplication(partitionId,
                        context.getThisDCId(),
                        context.getPosition(partitionId),
                        clientTimeout.get());
            } catch (FinderException | NamingException | SQLException e) {
                log.error("Can not get replication position", e);
            }
        }
    }

    /**
     * Replaces the notifier used by every later notifyDataModification call in this JVM. The
     * default Holder is left as it is.
     */
    public static void setNotifier(Notifier notifier) {
        DCClient.holder = notifier;
    }

    /**
     * Restores the default Holder. If getNotifier has never run, this sets holder to null, and the
     * next call creates the default.
     */
    public static void resetNotifier() {
        DCClient.holder = defaultNotifier;
    }

    private static volatile Notifier defaultNotifier = null;
    private static volatile Notifier holder = null;

    /**
     * Synchronized so that concurrent first calls create only one default Holder, and with it one
     * client pool and one sweeper.
     */
    private synchronized static Notifier getNotifier() {
        if (holder == null) {
            defaultNotifier = new Holder(new DCClientContextImpl());
            holder = defaultNotifier;
        }
        return holder;
    }

    public static void notifyDataModification(long ttl, Long partitionId, List<? extends Resource> resources, NotificationType notificationType) throws Exception {
        getNotifier().notify(ttl, partitionId, resources, notificationType);
    }

    /**
     * @return an instance of DCSubscriber ready to use
     * @throws Exception in case of errors
     */
    public static DCSubscriber getDCSubscriber() throws Exception {
        // Looks up the service registered as "DataController" and casts it. A service of another
        // type fails with ClassCastException.
        return (DCSubscriber) VccServiceUtils.getService("DataController");
    }

    @FunctionalInterface
    public interface Notifier {
        void notify(long ttl, Long partitionId, List<? extends Resource> resources, NotificationType notificationType) throws Exception;
    }
}
