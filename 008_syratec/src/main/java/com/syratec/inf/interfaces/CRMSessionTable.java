package com.syratec.inf.interfaces;

import java.util.Map;

public interface CRMSessionTable {

    /**
     * add entry to CRM Session table
     * @param agentId - id of agent that setup this connection to CRM record
     * @param customerId - id of customer that session to connect
     * @param callId - id of call this session belongs to
     * @param parameters - serialized KeyValue[] parameters for crm
     * @return - new session value
     */
    CRMSessionValue addEntry(Long agentId, Long customerId, Long callId, String parameters) throws InfException;

    /**
     * Returns the CRM sessions that match the criteria in the context of the given agent.
     */
    CRMSessionLookupResult lookupCRMSessions(Long agentId, ContactLookupCriteria criteria) throws InfException;

    Map<Long, String> getSessionWorksheet(Long sessionId) throws InfException;

    /**
     * Times are passed as long values. The cursor and lookupLimit page through the results.
     */
    CallLookupResult lookupRecentCalls(Long agentId, long timeFrom, long timeTo, CRMCursor cursor, int lookupLimit)
            throws InfException;

    CallHistoryItemLookupResult getCallHistory(long agentId, CallHistorySearchCriteria criteria) throws InfException;

    CallHistoryItemLookupResult.CallHistoryItem getCallSession(long agentId, long sessionId) throws InfException;

    /**
     * Removes ALL sessions for a customerId from CRM.
     * @param customerIds customerId
     */
    void removeSessionsForCustomer(Long customerIds) throws CRMSessionsRemoveException;

    /**
     * Removes ALL sessions for customerIds from CRM.
     * @param customerIds array of customerId
     */
    void removeSessionsForCustomers(Long[] customerIds) throws CRMSessionsRemoveException;

    /**
     * The second argument carries serialized key-value pairs, in the same form as addEntry's
     * parameters.
     */
    void updateEntry(Long id, String arrayOfKeyValuePairs)
        throws InfException;

    PersonalCallCounters getPersonalCallCounters(long agentId, CallHistorySearchCriteria criteria)
        throws InfException;
}
