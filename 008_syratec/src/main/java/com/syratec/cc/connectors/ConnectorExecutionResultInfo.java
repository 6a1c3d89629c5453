package com.syratec.cc.connectors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What came of running the connectors of one call, on the server or on the agent desktop (which
 * sends it to the server for the statistics). The reasons of a failure are the HTTP status codes
 * or the negative codes of {@link ConnectorExecutionUtil}.
 */
public class ConnectorExecutionResultInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ResultCode {
        /** Every connector run succeeded. */
        SUCCESS,
        /** At least one connector failed. */
        FAILED,
        /** No connector had to run. */
        NOT_EXECUTED
    }

    private final String sessionId;
    private final ResultCode resultCode;
    private final List<Integer> unsuccessReasons;

    public ConnectorExecutionResultInfo(String sessionId, ResultCode resultCode, List<Integer> unsuccessReasons) {
        this.sessionId = sessionId;
        this.resultCode = resultCode;
        // Null becomes an empty list, so getUnsuccessReasons never returns null. A given list is
        // copied and wrapped read-only, so later changes by the caller do not show here.
        this.unsuccessReasons = unsuccessReasons == null ? Collections.<Integer>emptyList()
                : Collections.unmodifiableList(new ArrayList<Integer>(unsuccessReasons));
    }

    /** The call session the connectors ran for. */
    public String getSessionId() {
        return sessionId;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    /** One entry per failed connector run. */
    public List<Integer> getUnsuccessReasons() {
        return unsuccessReasons;
    }

    @Override
    public String toString() {
        return "ConnectorExecutionResultInfo{sessionId=" + sessionId + ", resultCode=" + resultCode
                + ", unsuccessReasons=" + unsuccessReasons + "}";
    }
}
