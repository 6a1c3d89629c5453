/*
 * Serializable notice that redeploying one domain under a given request ID failed, carrying the
 * error text and the time the notice was created.
 */
package com.syratec.inf.domain;

import com.syratec.util.FieldAppender;

import java.io.Serializable;

/**
 * Entity to notify of failure of domain redeploy. 
 *
 */
public final class DomainRedeployFailureMessage implements Serializable {
    private final long requestId;
    private final long domainId;
    private final String errorMsg;
    private final long timestamp;

    public DomainRedeployFailureMessage(long requestId, long domainId, String errorMsg) {
        super();
        this.requestId = requestId;
        this.domainId = domainId;
        this.errorMsg = errorMsg;
        // Records the construction time in epoch milliseconds, taken from the wall clock.
        this.timestamp = System.currentTimeMillis();
    }

    public long getRequestId() {
        return requestId;
    }

    public long getDomainId() {
        return domainId;
    }
    
    public String getErrorMsg() {
        return errorMsg;
    }

    public long getTimestamp() {
        return timestamp;
    }
    
    @Override
    public String toString() {
        // FieldAppender renders the fields for this string.
        return FieldAppender.objectToString(this);
    }
}
