/*
 * Keeps a paged list of the contact sessions for the record held by a followed record manager, and
 * tells sessions listeners when that list or the dial-attempt option changes. Loads run as queued
 * requests that ask the agent session for one page, passing a server cursor and a page size. The
 * first load resets the list and cursor, and later loads append and move the cursor on. A change
 * of the followed record, or setting another record manager, clears the list, cursor and more-flag
 * at once. Adding, commenting and worksheet lookups are separate requests that update the shared
 * list or one session in place.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.LookupCRMSessionsOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The contact sessions of the record of a record manager, loaded a part at a time; with or
 * without all the dial attempts.
 */
public class CRMSessionsManager extends BaseManager<CRMSessionsListener, ErrorListener> {

    /**
     * Page size sent with every lookup; whether more pages remain is decided by the server's
     * result, not by comparing counts with this.
     */
    private static final int LIMIT = 50;

    /**
     * Registered only on the currently followed record manager, so any record change there drops
     * the loaded sessions and no sessions of another record stay listed.
     */
    private final CRMRecordListener recordListener = new CRMRecordListenerAdapter() {
        @Override
        public void recordChanged(CRMRecordManager recordManager) {
            clear();
        }
    };
    private CRMRecordManager recordManager;
    /**
     * Requests add to this list on their own thread while the UI reads it, so it is synchronized;
     * getSessions holds the list's lock while it copies it.
     */
    private final List<CRMSessionValue> sessions = Collections.synchronizedList(new ArrayList<CRMSessionValue>());
    /**
     * Server cursor for the next page; null means the next lookup starts from the beginning.
     */
    private volatile CRMCursor cursor;
    private volatile boolean hasMore;
    private volatile boolean showDialAttempts;

    public CRMSessionsManager(CRMManager crmManager) {
        super(crmManager.getConnection(), CRMSessionsManager.class.getName(), CRMSessionsListener.class, ErrorListener.class);
        // Starts from the agent's permissions; setShowDialAttempts can change it later, and each
        // load reads the value current at the time it runs.
        showDialAttempts = getConnection().getAgentPermissions().getShowDialAttempts();
    }

    /**
     * Base of every request here: any exception from call becomes a failed request, REMOTE for RMI
     * remote exceptions and GENERAL for anything else, and the request's result is then null.
     */
    private abstract class Request<T> extends BaseRequestCommand<T> {

        Request(String name, RequestListener<T> listener) {
            super(CRMSessionsManager.this.log, name, listener);
        }

        @Override
        protected T doProcess() {
            try {
                return call();
            } catch (Exception e) {
                failed(e instanceof java.rmi.RemoteException ? ErrorCause.REMOTE : ErrorCause.GENERAL, e);
                return null;
            }
        }

        abstract T call() throws Exception;
    }

    public synchronized CRMRecordManager getRecordManager() {
        return recordManager;
    }

    /** Follows the record of the record manager (the sessions are those of its record). */
    public void setRecordManager(CRMRecordManager manager) {
        // The listener swap happens under the manager's lock so getRecordManager and recordId see
        // the old or the new manager, never a mix; clear runs after the lock is released, so
        // listeners are notified without holding it.
        synchronized (this) {
            if (recordManager != null) {
                recordManager.removeListener(recordListener);
            }
            recordManager = manager;
            if (manager != null) {
                manager.addListener(recordListener);
            }
        }
        clear();
    }

    /**
     * Notifies even when nothing was loaded, so listeners always redraw after the record or the
     * record manager changes.
     */
    private void clear() {
        sessions.clear();
        cursor = null;
        hasMore = false;
        notifier().sessionsChanged(this);
    }

    public List<CRMSessionValue> getSessions() {
        synchronized (sessions) {
            return new ArrayList<CRMSessionValue>(sessions);
        }
    }

    /** Whether the server has more sessions than the loaded ones. */
    public boolean hasModeSessions() {
        return hasMore;
    }

    public boolean getShowDialAttempts() {
        return showDialAttempts;
    }

    /**
     * Only a real change notifies; the loaded sessions stay as they are until the next load runs
     * with the new option.
     */
    public void setShowDialAttempts(boolean show) {
        if (showDialAttempts != show) {
            showDialAttempts = show;
            notifier().showDialAttemptsChanged(this);
        }
    }

    /**
     * Null when there is no record manager, no record or no record id; a load then fetches nothing
     * but still notifies, with an empty list after a first load.
     */
    private Long recordId() {
        CRMRecordManager manager = getRecordManager();
        CRMRecordValue record = manager == null ? null : manager.getRecord();
        return record == null ? null : record.getRecordID();
    }

    /** Loads the first part of the sessions of the record again. */
    public void loadSessions(RequestListener<Object> listener) {
        load(true, listener);
    }

    /** Loads the part after the loaded sessions. */
    public void moreSessions(RequestListener<Object> listener) {
        load(false, listener);
    }

    /**
     * With first set, the reset happens inside the request, in order with other queued requests,
     * not at call time. Example: after a first load of 50 with hasMore true, moreSessions sends
     * the stored cursor and appends the next page to those 50.
     */
    private void load(final boolean first, RequestListener<Object> listener) {
        execute(new Request<Object>("loadSessions", listener) {
            Object call() throws Exception {
                Long id = recordId();
                if (first) {
                    sessions.clear();
                    cursor = null;
                    hasMore = false;
                }
                if (id != null) {
                    Set<LookupCRMSessionsOption> options = EnumSet.noneOf(LookupCRMSessionsOption.class);
                    if (showDialAttempts) {
                        options.add(LookupCRMSessionsOption.INCLUDE_ALL_DIAL_ATTEMPTS);
                    }
                    // A null result leaves the list, cursor and more-flag as they were; otherwise
                    // the page is appended and the cursor and flag come from the result.
                    CRMSessionLookupResult result = getAgentSession().lookupCRMSessions(id, cursor, LIMIT, options);
                    if (result != null) {
                        sessions.addAll(result.getSessions());
                        cursor = result.getCursor();
                        hasMore = result.hasMore();
                    }
                }
                notifier().sessionsChanged(CRMSessionsManager.this);
                return null;
            }
        });
    }

    /** Adds a session of the record (for the call when there is one) with the comments. */
    public void addSession(final Long crmId, final Long cdrSessionId, final String comments, RequestListener<CRMSessionValue> listener) {
        execute(new Request<CRMSessionValue>("addSession", listener) {
            CRMSessionValue call() throws Exception {
                CRMSessionValue value = getAgentSession().addCRMSession(crmId, cdrSessionId, comments);
                // A null value goes back to the listener as it is, with no change to the list and
                // no notification.
                if (value != null) {
                    sessions.add(value);
                    notifier().sessionsChanged(CRMSessionsManager.this);
                }
                return value;
            }
        });
    }

    public void updateSessionComments(final CRMSessionValue session, final String comments, RequestListener<CRMSessionValue> listener) {
        execute(new Request<CRMSessionValue>("updateSessionComments", listener) {
            CRMSessionValue call() throws Exception {
                // The server is asked first; the local comments attribute changes only if that
                // call returns normally, so a failure leaves the shown comments as they were.
                getAgentSession().updateCRMSession(idOf(session), comments);
                session.setAttribute("comments", comments);
                notifier().sessionsChanged(CRMSessionsManager.this);
                return session;
            }
        });
    }

    /** The answers of the worksheet of the session, by question. */
    public void getWorksheetAnswers(final CRMSessionValue session, RequestListener<Map<Long, String>> listener) {
        execute(new Request<Map<Long, String>>("getWorksheetAnswers", listener) {
            Map<Long, String> call() throws Exception {
                return getAgentSession().getSessionWorksheet(idOf(session));
            }
        });
    }

    /**
     * The "id" attribute may be a Number or anything else: numbers are narrowed to long, other
     * values are parsed from their string, so "42" gives 42; a non-numeric string throws
     * NumberFormatException, which the request reports as a GENERAL failure.
     */
    private static Long idOf(CRMSessionValue session) {
        Object id = session.getAttribute("id");
        return id instanceof Number ? Long.valueOf(((Number) id).longValue()) : id == null ? null : Long.valueOf(id.toString());
    }
}
