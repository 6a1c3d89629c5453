/*
 * Keeps the contact records of one lookup, by number or by criteria, and pages further through
 * them. The constructor takes the first result. loadMoreRecords then asks the agent session for
 * the next page from the saved cursor on a new thread, appends it through take, and tells the
 * weakly held listeners on the Swing event thread. The records, the cursor and the hasMore and
 * loading flags are shared between that thread and callers, so each is read and written under the
 * loader's lock.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The contact records found for a number (or for criteria): the ones found first, and more of
 * them on request while the server has more.
 */
public class CRMLoader {

    private static final Logger LOG = new Logger(CRMLoader.class);

    /** How many records one request loads. */
    static final int LIMIT = 50;

    private final AgentConnection connection;
    private final String number;
    private final Collection<Map<String, String>> criteria;
    private final List<CRMRecordValue> records = new ArrayList<CRMRecordValue>();
    /**
     * Weak references, so a listener that nothing else holds is dropped on the next notify or
     * remove rather than kept alive by the loader.
     */
    private final List<WeakReference<Runnable>> listeners = new ArrayList<WeakReference<Runnable>>();
    /**
     * Where the server left off; it is passed back to get the next page.
     */
    private CRMCursor cursor;
    private boolean hasMore;
    /**
     * Set while a background load runs, so a second call to loadMoreRecords returns at once
     * instead of loading the same page twice.
     */
    private boolean loading;

    public CRMLoader(AgentConnection connection, String number, CRMLookupResult result) {
        this(connection, number, null, result);
    }

    /** The records found for the criteria (field name to value; any of them may match). */
    public static CRMLoader forCriteria(AgentConnection connection, Collection<Map<String, String>> criteria, CRMLookupResult result) {
        return new CRMLoader(connection, null, criteria, result);
    }

    private CRMLoader(AgentConnection connection, String number, Collection<Map<String, String>> criteria, CRMLookupResult result) {
        this.connection = connection;
        this.number = number;
        this.criteria = criteria;
        take(result);
    }

    /**
     * Appends the result's records and takes its cursor. hasMore stays false when there is neither
     * a number nor criteria, since a later load would have nothing to look up by. A null result
     * changes nothing, so the cursor and hasMore keep their old values.
     */
    private synchronized void take(CRMLookupResult result) {
        if (result == null) {
            return;
        }
        if (result.getRecords() != null) {
            records.addAll(result.getRecords());
        }
        cursor = result.getCursor();
        hasMore = result.hasMoreRecords() && (number != null || criteria != null);
    }

    public synchronized Collection<CRMRecordValue> getRecords() {
        // The copy is made under the lock, so callers can iterate it while a load appends.
        return Collections.unmodifiableList(new ArrayList<CRMRecordValue>(records));
    }

    /** Whether the server has more records than the loaded ones. */
    public synchronized boolean hasMoreMorecords() {
        return hasMore;
    }

    /** Loads the next records; the listeners hear (on the event thread) when they are there. */
    public void loadMoreRecords() {
        synchronized (this) {
            // Checking and setting loading in one locked block keeps two concurrent callers from
            // both starting a thread.
            if (!hasMore || loading) {
                return;
            }
            loading = true;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    CRMCursor current;
                    synchronized (CRMLoader.this) {
                        current = cursor;
                    }
                    CRMLookupResult result;
                    // A number takes precedence, and the criteria are used only when there is no
                    // number.
                    if (number != null) {
                        result = connection.getAgentSession().lookupCustomers(number, current, LIMIT);
                    } else {
                        result = connection.getAgentSession().lookupCustomersByCriteria(toCriteriaMap(criteria), current, LIMIT);
                    }
                    take(result);
                } catch (Exception e) {
                    LOG.error("cannot load more records", e);
                    synchronized (CRMLoader.this) {
                        hasMore = false;
                    }
                } finally {
                    // Runs on success and failure alike, so listeners always hear that the load
                    // ended and can check hasMoreMorecords again.
                    synchronized (CRMLoader.this) {
                        loading = false;
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            notifyListeners();
                        }
                    });
                }
            }
        }, "CRM loader").start();
    }

    /** The criteria maps, each under its own key (the server joins them with OR). */
    static Map<Object, Map<String, String>> toCriteriaMap(Collection<Map<String, String>> criteria) {
        // Keys are the positions 0, 1, 2… in the collection's iteration order, so two criteria
        // maps give {0: first, 1: second}.
        Map<Object, Map<String, String>> result = new HashMap<Object, Map<String, String>>();
        int i = 0;
        for (Map<String, String> map : criteria) {
            result.put(i++, map);
        }
        return result;
    }

    /** The listener is held weakly: it goes when nothing else holds it. */
    public synchronized void addWeakListener(Runnable listener) {
        listeners.add(new WeakReference<Runnable>(listener));
    }

    public synchronized void removeWeakListener(Runnable listener) {
        for (Iterator<WeakReference<Runnable>> i = listeners.iterator(); i.hasNext(); ) {
            Runnable r = i.next().get();
            // Matches by identity and drops cleared references on the way.
            if (r == null || r == listener) {
                i.remove();
            }
        }
    }

    private void notifyListeners() {
        // Live listeners are copied under the lock and run outside it. A listener can then add or
        // remove listeners without a concurrent modification, and the lock is not held while it
        // runs.
        List<Runnable> current = new ArrayList<Runnable>();
        synchronized (this) {
            for (Iterator<WeakReference<Runnable>> i = listeners.iterator(); i.hasNext(); ) {
                Runnable r = i.next().get();
                if (r == null) {
                    i.remove();
                } else {
                    current.add(r);
                }
            }
        }
        for (Runnable r : current) {
            r.run();
        }
    }
}
