/*
 * Keeps the agent's callback list and a cache of the CRM records they point to, both refreshed
 * through requests run by execute(). Each change (setting the filter, add, update, remove, start
 * of work, reconnect, an admin's JMS message or a campaign change) ends in load(). load() reads
 * the list from the agent session with the current filter, fetches any uncached records, swaps in
 * a new unmodifiable list and only then fires callbacksChanged, so readers see the old list until
 * that swap.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.jms.AgentTopic;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallbacksChangedEventValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The agent's callbacks (as the filter selects them) and the contact records they are for. Adding,
 * changing and removing a callback reload the list.
 */
public class CallbackManager extends BaseManager<CallbackListener, ErrorListener> {

    /**
     * Replaced as a whole and never changed in place, so a caller holding the returned collection
     * keeps a stable snapshot.
     */
    private volatile Collection<CallbackValue> callbacks = Collections.emptyList();
    /**
     * CRM records keyed by record id; entries are only added, never removed here, so records
     * outlive the callbacks that loaded them.
     */
    private final Map<Long, CRMRecordValue> customers = Collections.synchronizedMap(new HashMap<Long, CRMRecordValue>());
    private volatile CallbacksFilter filter;

    CallbackManager(AgentConnection connection) {
        super(connection, CallbackManager.class.getName(), CallbackListener.class, ErrorListener.class);
    }

    /**
     * Runs call() and turns any exception into failed(): a RemoteException counts as REMOTE,
     * anything else as GENERAL, and the result is then null.
     */
    private abstract class Request<T> extends BaseRequestCommand<T> {

        Request(String name, RequestListener<T> listener) {
            super(CallbackManager.this.log, name, listener);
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

    public Collection<CallbackValue> getCallbacks() {
        return callbacks;
    }

    /** The contact record the callback is for, or null when it has none (or it is not loaded). */
    public CRMRecordValue getCustomer(CallbackValue callback) {
        // Reads only the cache: a record that loadCustomers did not fetch, or that the server did
        // not return, gives null.
        return callback.getCRMId() == null ? null : customers.get(callback.getCRMId());
    }

    /** Shows only the callbacks the filter selects (all of them when it is null). */
    public void setFilter(CallbacksFilter filter) {
        this.filter = filter;
        reload();
    }

    private void reload() {
        execute(new Request<Object>("loadCallbacks", null) {
            Object call() throws Exception {
                load();
                return null;
            }
        });
    }

    private void load() throws Exception {
        // Reads the volatile filter once, so the choice between the two session calls and their
        // arguments come from the same filter even if setFilter runs meanwhile.
        CallbacksFilter current = filter;
        Collection<CallbackValue> values = current == null ? getAgentSession().getCallbacks()
                : getAgentSession().getCallbacks(current.getFrom(), current.getTill(), current.isIncludeCompleted());
        // Copied into a fresh list so the session's collection is not shared; a null result
        // becomes an empty list.
        values = values == null ? new ArrayList<CallbackValue>() : new ArrayList<CallbackValue>(values);
        // Records are loaded before the list is published so getCustomer can resolve the new
        // callbacks as soon as listeners hear of them; if this throws, the old list stays.
        loadCustomers(values);
        callbacks = Collections.unmodifiableCollection(values);
        notifier().callbacksChanged();
    }

    private void loadCustomers(Collection<CallbackValue> values) throws Exception {
        Collection<Long> ids = new ArrayList<Long>();
        for (CallbackValue value : values) {
            if (value.getCRMId() != null && !customers.containsKey(value.getCRMId())) {
                ids.add(value.getCRMId());
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        // Unboxed into the primitive array the session call takes, e.g. ids [7, 12] become {7,
        // 12}.
        long[] crmIds = new long[ids.size()];
        int i = 0;
        for (Long id : ids) {
            crmIds[i++] = id;
        }
        CRMRecordValue[] records = getAgentSession().getCRMRecords(crmIds);
        if (records != null) {
            for (CRMRecordValue record : records) {
                if (record != null) {
                    // Keyed by each returned record's own id, so the order of the reply need not
                    // match the request; null entries are skipped.
                    customers.put(record.getRecordID(), record);
                }
            }
        }
    }

    /** Adds the callback (for the contact record when there is one). */
    public void addCallback(final CallbackValue callback, final CRMRecordValue record) {
        execute(new Request<Object>("addCallback", null) {
            Object call() throws Exception {
                if (record != null) {
                    // Linking the record before the server call makes the stored callback carry
                    // its CRM id, and caching the record lets getCustomer find it without a fetch.
                    callback.setCRMId(record.getRecordID());
                    customers.put(record.getRecordID(), record);
                }
                callback.setId(getAgentSession().addCallback(callback));
                load();
                return null;
            }
        });
    }

    public void updateCallback(final CallbackValue callback, final CRMRecordValue record, RequestListener<Object> listener) {
        execute(new Request<Object>("updateCallback", listener) {
            Object call() throws Exception {
                if (record != null) {
                    callback.setCRMId(record.getRecordID());
                    customers.put(record.getRecordID(), record);
                }
                getAgentSession().updateCallback(callback);
                load();
                return null;
            }
        });
    }

    public void removeCallback(final CallbackValue callback) {
        execute(new Request<Object>("removeCallback", null) {
            Object call() throws Exception {
                getAgentSession().removeCallback(callback);
                load();
                return null;
            }
        });
    }

    @Override
    void startWork() {
        reload();
    }

    @Override
    void postReconnect(com.syratec.cc.ui.login.LoginType loginType) {
        reload();
    }

    /** The callbacks of a campaign were moved or removed by the administrator. */
    void callbacksChanged(CallbacksChangedEventValue event) {
        // Listeners hear of the campaign first; the reload and its callbacksChanged follow as a
        // separate request.
        notifier().callbacksRemovedForCampaign(event.getCampaignId());
        reload();
    }

    @Override
    protected Runnable getMessageCommand(int messageCode, Message message, final Object body) throws JMSException {
        switch (messageCode) {
            case AgentTopic.CALLBACK_ADDED:
                return new Runnable() {
                    public void run() {
                        notifier().callbackAddedByAdmin((CallbackValue) body);
                        reload();
                    }
                };
            case AgentTopic.CALLBACK_REMOVED:
            case AgentTopic.WITHDRAW_CALLBACK:
                return new Runnable() {
                    public void run() {
                        // Listeners are told only when the body is a CallbackValue; the list is
                        // reloaded in every case.
                        if (body instanceof CallbackValue) {
                            notifier().callbackRemovedByAdmin((CallbackValue) body);
                        }
                        reload();
                    }
                };
            default:
                return null;
        }
    }
}
