/*
 * Holds the agent's contact data and tells CRMListener implementations when it changes. Field
 * views come from the agent's profile or, failing that, from the cached contact fields, and they
 * are rebuilt on each call. Cache and profile changes are only forwarded as crmFieldsChanged. The
 * two customer lists are insertion-ordered maps keyed by record id, each with an optional selected
 * id. Server work (removal, lookups, call history pages) runs as Request commands through execute,
 * which turn any exception into an ErrorCause for the request's listener.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.ui.ViewedCRMField;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallLookupResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact data of the agent: the contact fields as the agent's profile shows them, the lists
 * of customers (looked up, recent) with the selected one, the call history of a time range with
 * its customers, and the record the contact panel works on.
 */
public class CRMManager extends BaseManager<CRMListener, CRMErrorListener> {

    /** The lists of customers the agent keeps. */
    public enum CustomerList {
        LOOKUP,
        RECENT
    }

    /** Whether a customer added to a list becomes its selected one. */
    public enum CustomerSelection {
        SELECT,
        DONT_SELECT
    }

    /** The lists the contact panel shows. */
    public enum DataList {
        CALL_HISTORY,
        CUSTOMER_LOOKUP,
        RECENT_CONTACTS
    }

    /** How far back the call history goes. */
    public enum CallHistoryTimeRange {
        /**
         * Each length is days × 24 × 60 × 60 × 1000 ms: 86,400,000 for one day, 604,800,000 for
         * seven and 2,592,000,000 for thirty. The last is above the int maximum of 2,147,483,647,
         * so the long literals keep the products from overflowing.
         */
        LAST_24_HOURS(24L * 60 * 60 * 1000),
        LAST_7_DAYS(7L * 24 * 60 * 60 * 1000),
        LAST_30_DAYS(30L * 24 * 60 * 60 * 1000);

        private final long duration;

        CallHistoryTimeRange(long duration) {
            this.duration = duration;
        }

        /** The length of the range, in milliseconds. */
        public long getDuration() {
            return duration;
        }
    }

    /**
     * Page size of lookupCustomers and of every call history page.
     */
    private static final int LIMIT = 50;

    /**
     * One synchronized LinkedHashMap per list, filled in the constructor and keyed by record id,
     * so a record whose id is already there replaces the old one in place and keeps the list's
     * order.
     */
    private final Map<CustomerList, Map<Long, CRMRecordValue>> customers =
            new EnumMap<CustomerList, Map<Long, CRMRecordValue>>(CustomerList.class);
    /**
     * Selected record id per list; a list with no entry has no selection.
     */
    private final Map<CustomerList, Long> selected = Collections.synchronizedMap(new EnumMap<CustomerList, Long>(CustomerList.class));
    private final CRMRecordManager activeRecordManager;
    /**
     * Calls of all pages loaded so far, in the order the server returned them.
     */
    private final List<CallLookupResult.Call> callHistory = Collections.synchronizedList(new ArrayList<CallLookupResult.Call>());
    /**
     * Customers of the history's calls by record id, filled by loadCallHistory and cleared with
     * the history on a first load.
     */
    private final Map<Long, CRMRecordValue> callHistoryCustomers = Collections.synchronizedMap(new HashMap<Long, CRMRecordValue>());
    private volatile CallHistoryTimeRange callHistoryTimeRange = CallHistoryTimeRange.LAST_24_HOURS;
    /**
     * State of the current history paging: the cursor for the next page, whether the server has
     * one, and the window end fixed at the first load so later pages cover the same range. They
     * are volatile so a read from another thread sees the last write.
     */
    private volatile CRMCursor callHistoryCursor;
    private volatile boolean moreCallHistory;
    private volatile long callHistoryEnd;

    CRMManager(AgentConnection connection) {
        super(connection, CRMManager.class.getName(), CRMListener.class, CRMErrorListener.class);
        // Every list gets its map here, so customers.get never returns null later.
        for (CustomerList list : CustomerList.values()) {
            customers.put(list, Collections.synchronizedMap(new LinkedHashMap<Long, CRMRecordValue>()));
        }
        activeRecordManager = new CRMRecordManager(connection);
        // The fallback field views come from this cache and the preferred ones from the profile. A
        // change in either may change getCRMFieldViews, so both are passed on as crmFieldsChanged.
        getConnection().getObjectsCache().getCRMFields().addChangeListener(new ObjectStorageChangeListener<AgentCRMFieldInfoLight>() {
            public void onObjectStorageChanged(ObjectStorageChangeEvent<AgentCRMFieldInfoLight> event) {
                notifier().crmFieldsChanged();
            }
        });
        connection.getPersonalInfo().addListener(new AgentInfoListener() {
            public void userProfileChanged() {
                notifier().crmFieldsChanged();
            }
        });
    }

    private abstract class Request<T> extends BaseRequestCommand<T> {

        Request(String name, RequestListener<T> listener) {
            super(CRMManager.this.log, name, listener);
        }

        @Override
        protected T doProcess() {
            // Any exception from call is reported to the listener with the cause errorCauseOf
            // gives, and the request returns null.
            try {
                return call();
            } catch (Exception e) {
                failed(CRMRecordManager.errorCauseOf(e), e);
                return null;
            }
        }

        abstract T call() throws Exception;
    }

    /** The record the contact panel works on. */
    public CRMRecordManager getActiveRecordManager() {
        return activeRecordManager;
    }

    // ---------------------------------------------------------------- fields

    private UserInfo.UserProfile profile() {
        return getConnection().getPersonalInfo().getUserProfile();
    }

    /**
     * The fields the agent sees: the views of the agent's profile when it has them, otherwise
     * every contact field.
     */
    public Collection<FieldViewFullValue> getCRMFieldViews() {
        UserInfo.UserProfile profile = profile();
        // The profile's views are used only when the profile exists, turns them on and has a list.
        // The copy keeps callers from changing the profile's list.
        if (profile != null && profile.getUseFieldViews() && profile.getFieldViews() != null) {
            return new ArrayList<FieldViewFullValue>(profile.getFieldViews());
        }
        List<FieldViewFullValue> views = new ArrayList<FieldViewFullValue>();
        // Fallback: one view per cached field, in cache order, named after the field and linked to
        // it by a CRM related field; three fields get orders 0, 1 and 2.
        int order = 0;
        for (AgentCRMFieldInfoLight field : getConnection().getObjectsCache().getCRMFields().getValues()) {
            views.add(new FieldViewFullValue(null, field.getName(), order++, 0, true,
                    new RelatedField(RelatedFieldType.CRM, field.getId())));
        }
        return views;
    }

    /** The contact fields the agent sees, with the names their views give them. */
    public Collection<ViewedCRMField> getViewedCRMFields() {
        List<ViewedCRMField> result = new ArrayList<ViewedCRMField>();
        for (FieldViewFullValue view : getCRMFieldViews()) {
            RelatedField related = view.getRelatedField();
            // Views linked to nothing or to a non-contact field are skipped, and so are views
            // whose field is no longer in the cache.
            if (related == null || related.getType() != RelatedFieldType.CRM) {
                continue;
            }
            AgentCRMFieldInfoLight field = getConnection().getObjectsCache().getCRMFields().findById(related.getId());
            if (field != null) {
                result.add(new ViewedCRMField(field, view.getName()));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- customer lists

    /** The list a data list of the contact panel shows (none for the call history). */
    public static CustomerList getCustomerList(DataList dataList) {
        // CALL_HISTORY has no customer list and gives null.
        switch (dataList) {
            case CUSTOMER_LOOKUP:
                return CustomerList.LOOKUP;
            case RECENT_CONTACTS:
                return CustomerList.RECENT;
            default:
                return null;
        }
    }

    private static DataList getDataList(CustomerList list) {
        // Inverse of getCustomerList; any list other than LOOKUP maps to RECENT_CONTACTS.
        return list == CustomerList.LOOKUP ? DataList.CUSTOMER_LOOKUP : DataList.RECENT_CONTACTS;
    }

    public Collection<CRMRecordValue> getCustomers(CustomerList list) {
        Map<Long, CRMRecordValue> map = customers.get(list);
        // Iterating a synchronized map's values needs the map's own lock, so the copy is made
        // under it.
        synchronized (map) {
            return new ArrayList<CRMRecordValue>(map.values());
        }
    }

    /** The id of the selected customer of the list (null when none is). */
    public Object getSelectedCustomerId(CustomerList list) {
        return selected.get(list);
    }

    public void addToCustomerList(CustomerList list, CRMRecordValue record, CustomerSelection selection) {
        addToCustomerList(list, Collections.singletonList(record), selection);
    }

    /**
     * Adds the records to the list (a record there already is replaced by the new one); selected,
     * the last of them becomes the selected customer and the list is shown.
     */
    public void addToCustomerList(CustomerList list, Collection<CRMRecordValue> records, CustomerSelection selection) {
        Map<Long, CRMRecordValue> map = customers.get(list);
        Long last = null;
        for (CRMRecordValue record : records) {
            // Records without an id can't be keyed and are skipped. last ends as the id of the
            // last kept record, so records with ids 5, none and 9 select 9.
            if (record == null || record.getRecordID() == null) {
                continue;
            }
            map.put(record.getRecordID(), record);
            last = record.getRecordID();
        }
        // The selection is stored before listeners hear of the change, so they already see the new
        // selected id. If every record was skipped, the selection stays and no data list is
        // forced, but listeners still hear of the change.
        if (selection == CustomerSelection.SELECT && last != null) {
            selected.put(list, last);
        }
        notifier().customerListChanged(list);
        if (selection == CustomerSelection.SELECT && last != null) {
            notifier().dataListSelectionForced(getDataList(list));
        }
    }

    public void clearCustomerList(CustomerList list) {
        // The selection goes with the records, since its id would no longer be in the list.
        customers.get(list).clear();
        selected.remove(list);
        notifier().customerListChanged(list);
    }

    /** Removes the customer's record on the server, and from the lists. */
    public void removeCustomer(final CRMRecordValue record) {
        execute(new Request<Object>("removeCustomer", new RequestListener<Object>() {
            // Success needs no reply, because the lists and the active record are updated inside
            // call.
            public void done(Object value) {
            }

            public void failed(ErrorCause cause, Throwable details) {
                errorNotifier().failedRemovingCustomer(cause, details, record, CRMManager.this);
            }
        }) {
            Object call() throws Exception {
                // The server removal comes first. If it throws, Request reports the failure, and
                // the lists and the active record are left as they were.
                getAgentSession().removeCustomer(record.getRecordID());
                for (CustomerList list : CustomerList.values()) {
                    // Only lists that held the record lose their selection of it and notify their
                    // listeners.
                    if (customers.get(list).remove(record.getRecordID()) != null) {
                        if (record.getRecordID().equals(selected.get(list))) {
                            selected.remove(list);
                        }
                        notifier().customerListChanged(list);
                    }
                }
                CRMRecordValue active = activeRecordManager.getRecord();
                // The contact panel's record is dropped too when it is the removed one;
                // setRecord(null) tells its record listeners.
                if (active != null && record.getRecordID().equals(active.getRecordID())) {
                    activeRecordManager.setRecord(null);
                }
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- lookups

    public void lookupCustomer(final Long customerId, RequestListener<CRMRecordValue> listener) {
        execute(new Request<CRMRecordValue>("lookupCustomer", listener) {
            CRMRecordValue call() throws Exception {
                return getAgentSession().lookupCustomer(customerId);
            }
        });
    }

    /** Looks up the customers matching any of the criteria (field name to value). */
    public void lookupCustomers(final Collection<Map<String, String>> criteria, RequestListener<CRMLookupResult> listener) {
        execute(new Request<CRMLookupResult>("lookupCustomers", listener) {
            CRMLookupResult call() throws Exception {
                // Only the first page, with a null cursor and LIMIT records. Passing the result to
                // createCRMLoader with the same criteria lets the loader page on from its cursor.
                return getAgentSession().lookupCustomersByCriteria(CRMLoader.toCriteriaMap(criteria), null, LIMIT);
            }
        });
    }

    public CRMLoader createCRMLoader(String number, CRMLookupResult result) {
        return new CRMLoader(getConnection(), number, result);
    }

    public CRMLoader createCRMLoader(Collection<Map<String, String>> criteria, CRMLookupResult result) {
        return CRMLoader.forCriteria(getConnection(), criteria, result);
    }

    // ---------------------------------------------------------------- call history

    public CallHistoryTimeRange getCallHistoryTimeRange() {
        return callHistoryTimeRange;
    }

    /** Loads the call history of the time range (up to now). */
    public void setCallHistoryTimeRange(CallHistoryTimeRange range, RequestListener<Object> listener) {
        // The range is set before the load reads it, and first=true discards the pages of the old
        // range.
        callHistoryTimeRange = range;
        loadCallHistory(true, listener);
    }

    public void moreCallHistory(RequestListener<Object> listener) {
        // Continues from the saved cursor within the window fixed by the last first load.
        loadCallHistory(false, listener);
    }

    public boolean hasMoreCallHistory() {
        return moreCallHistory;
    }

    public List<CallLookupResult.Call> getCallHistory() {
        synchronized (callHistory) {
            return new ArrayList<CallLookupResult.Call>(callHistory);
        }
    }

    /** The customer of a call of the history (null when the call has none or it is not loaded). */
    public CRMRecordValue getCallHistoryCustomer(Long recordId) {
        // Overload for a boxed id; a null id gives null.
        return recordId == null ? null : callHistoryCustomers.get(recordId);
    }

    public CRMRecordValue getCallHistoryCustomer(long recordId) {
        return callHistoryCustomers.get(recordId);
    }

    public Collection<CRMRecordValue> getCallHistoryCustomers() {
        synchronized (callHistoryCustomers) {
            return new ArrayList<CRMRecordValue>(callHistoryCustomers.values());
        }
    }

    private void loadCallHistory(final boolean first, RequestListener<Object> listener) {
        execute(new Request<Object>("loadCallHistory", listener) {
            Object call() throws Exception {
                // A first load empties both collections, forgets the cursor and fixes the window
                // end at now, so pages loaded later share the same window.
                if (first) {
                    callHistory.clear();
                    callHistoryCustomers.clear();
                    callHistoryCursor = null;
                    callHistoryEnd = System.currentTimeMillis();
                }
                long end = callHistoryEnd;
                // The window runs from end minus the range's length to end; with LAST_24_HOURS and
                // end T it is T − 86,400,000 to T.
                CallLookupResult result = getAgentSession().lookupRecentCalls(end - callHistoryTimeRange.getDuration(), end,
                        callHistoryCursor, LIMIT);
                List<Long> ids = new ArrayList<Long>();
                if (result != null) {
                    for (CallLookupResult.Call call : result.getCalls()) {
                        callHistory.add(call);
                        // Record ids of 0 or below count as no customer, and ids already loaded
                        // are not fetched again.
                        if (call.getRecordId() > 0 && !callHistoryCustomers.containsKey(call.getRecordId())) {
                            ids.add(call.getRecordId());
                        }
                    }
                    callHistoryCursor = result.getCursor();
                    moreCallHistory = result.hasMore();
                } else {
                    // A null result ends the paging without changing the history.
                    moreCallHistory = false;
                }
                if (!ids.isEmpty()) {
                    // Missing customers are fetched in one getCRMRecords call, and null entries in
                    // its answer are skipped.
                    long[] crmIds = new long[ids.size()];
                    for (int i = 0; i < crmIds.length; i++) {
                        crmIds[i] = ids.get(i);
                    }
                    CRMRecordValue[] records = getAgentSession().getCRMRecords(crmIds);
                    if (records != null) {
                        for (CRMRecordValue record : records) {
                            if (record != null) {
                                callHistoryCustomers.put(record.getRecordID(), record);
                            }
                        }
                    }
                }
                // Listeners hear only after the customers are in, so they can look up each call's
                // customer.
                notifier().callHistoryChanged();
                return null;
            }
        });
    }

    @Override
    void startWork() {
        // The history loads only for agents with voice, as a first load of the current range with
        // no listener.
        if (getConnection().getAgentPermissions().isVoiceEnabled()) {
            loadCallHistory(true, null);
        }
    }
}
