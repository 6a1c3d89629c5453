/*
 * Fans out the router's events to registered listeners. Incoming messages are handed to each
 * message listener through an executor keyed by listener. View changes (the data center set, the
 * host set and the coordinator) are recorded under this object's lock for JMX and for replay to
 * new listeners, then pushed to every view listener. Listener sets are copy-on-write, so
 * registration can go on while events are being delivered. A message that depends on replication
 * is held on its own thread until its replication position is reached, and only then dispatched.
 */
package com.syratec.dccom.impl.jgroups;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.db.replication.ReplicationException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComReplicationDependedMessage;
import com.syratec.dccom.DCComViewListener;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.QueuedExecutorMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;

/**
 * Dispatches DCCom messages and view changes to the registered listeners.
 */
class DCComNotifier implements DCComObserver {
    private static final Logger log = Logger.getLogger(DCComNotifier.class);

    /** Prophylactic against NPE. */
    public static final String NULL_HOST_NAME = "";
    public static final int    NULL_HOST_ID = -1;

    private final F9ThreadFactory threadFactory;

    /**
     * Copy-on-write sets: delivery loops iterate a snapshot, and adding a duplicate listener
     * returns false.
     */
    private final Set<DCComViewListener> viewListeners = new CopyOnWriteArraySet<DCComViewListener>();

    private final Set<DCComMessageListener> messageListeners = new CopyOnWriteArraySet<DCComMessageListener>();

    /**
     * Live set exposed read-only through getDataCenters and kept equal to the last global group
     * view.
     */
    private final Set<String> dataCenters = new CopyOnWriteArraySet<String>();

    /**
     * Runs each delivery task keyed by its listener, on threads from the shared factory.
     */
    protected QueuedExecutorMap<DCComMessageListener> executor;

    public DCComNotifier(F9ThreadFactory threadFactory) {

        this.threadFactory = threadFactory;
        executor = new QueuedExecutorMap<DCComMessageListener>(threadFactory);
    }

    public Set<String> getDataCenters() {
        // An unmodifiable view, not a copy, so callers see later updates.
        return Collections.unmodifiableSet(dataCenters);
    }

    /** for JMX. */
    private final Set<String> dataCentersInNames = new LinkedHashSet<String>();
    /**
     * Both name sets are guarded by this object's lock and read by toString, the getters and the
     * listener replay.
     */
    private final Set<String> hostsInNames       = new LinkedHashSet<String>();

    public Set<String> getHostsInNames() {
        synchronized (this) {
            // The copy is made under the lock so callers can iterate it while viewHosts replaces
            // the contents.
            return new HashSet<String>(hostsInNames);
        }
    }

    /**
     * Volatile so readers outside the lock see the latest coordinator; it holds "" instead of
     * null.
     */
    private volatile String coordinatorName = NULL_HOST_NAME;

    public String getCoordinatorName() {
        return coordinatorName;
    }

    public boolean addViewListener(DCComViewListener listener) {
        // check that not null first, to don't make/copy before
        boolean result = null != listener && viewListeners.add(listener);
        // Only a newly added listener gets the replay. The snapshots are copied under the lock,
        // but the listener runs outside it. Each callback is guarded separately, so a failing
        // viewDataCenters still lets viewHosts run.
        if ( result ) {

            Set<String> dataCenters_copy = null;
            Set<String> hosts_copy = null;
            synchronized (this) {
                dataCenters_copy = new LinkedHashSet<String>(dataCentersInNames);
                hosts_copy = new LinkedHashSet<String>(hostsInNames);
            }

            try {
                listener.viewDataCenters(dataCenters_copy);
            } catch (Exception e) {
                log.warn("DCCom view listener (viewDataCenters) thrown an exception", e);
            }

            try {
                listener.viewHosts(getCoordinatorName(), hosts_copy);
            } catch (Exception e) {
                log.warn("DCCom view listener (viewHosts) thrown an exception", e);
            }
        }
        return result;
    }

    public boolean removeViewListener(DCComViewListener listener) {
        // check that not null first, to don't make/copy before
        boolean result = null != listener && viewListeners.remove(listener);
        // A removed listener is told to forget everything: it gets empty data center and host sets
        // with the current coordinator.
        if ( result ) {
            try {
                listener.viewDataCenters(Collections.<String>emptySet());
            } catch (Exception e) {
                log.warn("DCCom view listener (viewDataCenters) thrown an exception", e);
            }

            try {
                listener.viewHosts(getCoordinatorName(), Collections.<String>emptySet());
            } catch (Exception e) {
                log.warn("DCCom view listener (viewHosts) thrown an exception", e);
            }
        }
        return result;
    }

    public boolean addMessageListener(DCComMessageListener listener) {
        // A null listener is rejected and returns false.
        return null != listener && messageListeners.add(listener);
    }

    public boolean removeMessageListener(DCComMessageListener listener) {
        return null != listener && messageListeners.remove(listener);
    }

    /**  Receiver. */
    @Override
    public void receive(final String group, final String host, final Serializable message) {
        assert null != message : "message cannot be null";
        // nothing to deliver without listeners
        if ( messageListeners.isEmpty() ) return;

        // The task reads the listener set when it runs and submits one delivery per listener. A
        // listener's exception is logged and does not affect the others.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                for (final DCComMessageListener listener : messageListeners) {
                    executor.execute(listener, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onDCComMessage(group, host, message);
                            } catch (Throwable t) {
                                log.warn("DCCom message listener thrown an exception", t);
                            }
                        }
                    });
                }
            }
        };

        // Replication-dependent messages wait on a new thread and are dispatched even if the wait
        // fails; all other messages are dispatched on the calling thread.
        if (message instanceof DCComReplicationDependedMessage) {
            final DCComReplicationDependedMessage notification = (DCComReplicationDependedMessage)message;
            if (log.isDebugEnabled())
                log.debug("Received replication depended notification from datacenter " + group + ", host " + host + ", position " + notification.getReplicationPosition());

            threadFactory.newThread(new LoggingRunnable(log) {
                @Override
                public void runLogged() throws Exception {
                    // The thread name shows the replication position being waited for.
                    setThreadName("WaitReplicationPosition[MainDBRW->MainDBRO," + notification.getReplicationPosition() + "]");
                    try {
                        notification.waitForReplication();
                    } catch (ReplicationException e) {
                        log.warn("Exception when waiting for replication position " + notification.getReplicationPosition(), e);
                    }
                    task.run();
                }
            }).start();
        } else {
            task.run();
        }
    }

    /**  Observer. */
    @Override
    public void viewGlobalGroups(Set<String> globalGroups) {
        // For example, when the old set {A,B} meets the new {B,C}, retainAll leaves {B} and addAll
        // gives {B,C}, so B is never absent from dataCenters during the update.
        synchronized (this) {
            dataCentersInNames.clear();
            dataCentersInNames.addAll(globalGroups);
            dataCenters.retainAll(globalGroups);
            dataCenters.addAll(globalGroups);
        }

        // Listeners receive a read-only wrapper around the caller's set, not a copy.
        Set<String> groups = Collections.unmodifiableSet(globalGroups);
        for (DCComViewListener listener : viewListeners) {
            listener.viewDataCenters(groups);
        }
    }

    /**  Observer. */
    @Override
    public void viewHosts(String coordinator, Set<String> hosts) {
        Set<String> hosts_copy = null;
        // Host names and coordinator are updated together under the lock, and a null coordinator
        // is stored as "".
        synchronized (this) {
            // for JMX
            hostsInNames.clear();
            hostsInNames.addAll(hosts);
            // used for immutable hosts
            hosts_copy = new LinkedHashSet<String>(hostsInNames);

            if (null == coordinator) {
                coordinatorName = NULL_HOST_NAME;
            } else {
                coordinatorName = coordinator;
            }
        }

        // One read-only copy is shared by all listeners, so later views do not change what they
        // received.
        hosts_copy = Collections.unmodifiableSet(hosts_copy);
        log.debugf("viewHosts(%s, %s)", getCoordinatorName(), hosts_copy);
        for (DCComViewListener listener : viewListeners) {
            listener.viewHosts(getCoordinatorName(), hosts_copy);
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("coordinator", coordinatorName)
            .append("global groups", dataCentersInNames)
            .append("hosts", hostsInNames)
            .append("listeners and message queue", executor)
        .toString();

    }
}
