package com.syratec.inf.domain;

import com.syratec.util.FieldAppender;

import java.io.Serializable;

/**
 * Entity to notify of successful domain redeployment. redeployInfo may contain thread dumps of threads that may indicate incomplete deployment
 *
 */
public final class DomainRedeploySuccessMessage implements Serializable {
    private final long requestId;
    private final DomainRedeployInfo redeployInfo;
    private final long timestamp;

    /**
     * Serializable message; the nested info and its dumps must stay serializable too.
     */
    public DomainRedeploySuccessMessage(long requestId, DomainRedeployInfo redeployInfo) {
        super();
        this.requestId = requestId;
        this.redeployInfo = redeployInfo;
        // Timestamp records when the message was built, separate from the redeploy time inside the
        // info.
        this.timestamp = System.currentTimeMillis();
    }

    public long getRequestId() {
        return requestId;
    }

    public DomainRedeployInfo getRedeployInfo() {
        return redeployInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }
    
    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
