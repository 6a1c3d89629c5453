package com.syratec.cc.connectors;

import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.inf.interfaces.CRMRecord;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * An event of a call that may trigger connectors: the trigger, given as the connector flag bit it
 * answers to (22 call accepted, 23 call disconnected, 24 call dispositioned, 30 warm transfer
 * initiated, 31 preview, 48 and 49 e-mail and chat dispositioned), with the data the connectors
 * may send: the call variables, the contact record and the worksheet answers.
 */
public class ConnectorEvent implements Serializable {

    /**
     * Serializing the event also serializes the accessor, record and map, so they must be
     * serializable too.
     */
    private static final long serialVersionUID = 1L;

    private final int eventType;
    private final SystemCAVAccessorInterface cavAccessor;
    private final CRMRecord crmRecord;
    /**
     * Kept as given and may be null. The getter turns null into an empty map.
     */
    private final Map<Long, String> worksheetAnswers;

    /**
     * @param eventType        the connector flag bit of the trigger
     * @param cavAccessor      the call variables of the call
     * @param crmRecord        the contact record of the call, may be null
     * @param worksheetAnswers answers by question id, may be null
     */
    public ConnectorEvent(int eventType, SystemCAVAccessorInterface cavAccessor, CRMRecord crmRecord,
                          Map<Long, String> worksheetAnswers) {
        this.eventType = eventType;
        this.cavAccessor = cavAccessor;
        this.crmRecord = crmRecord;
        this.worksheetAnswers = worksheetAnswers;
    }

    public int getEventType() {
        return eventType;
    }

    public SystemCAVAccessorInterface getCavAccessor() {
        return cavAccessor;
    }

    public CRMRecord getCrmRecord() {
        return crmRecord;
    }

    /** Answers by question id; empty when there are none. */
    public Map<Long, String> getWorksheetAnswers() {
        // Returns the map passed in, not a copy.
        return worksheetAnswers != null ? worksheetAnswers : Collections.<Long, String>emptyMap();
    }

    public String getCallSessionId() {
        // A null accessor gives a null session id rather than throwing.
        return cavAccessor != null ? cavAccessor.getCallSessionId() : null;
    }

    /** The disposition of the call, or null. */
    public Long getDispositionId() {
        // A null accessor gives no disposition, so disposition-limited connectors skip the event.
        return cavAccessor != null ? cavAccessor.getDispositionId() : null;
    }

    @Override
    public String toString() {
        return "ConnectorEvent{eventType=" + eventType + ", callSessionId=" + getCallSessionId() + "}";
    }
}
