/*
 * Immutable pair of an optional CRM id and a session id; Lombok's @NonFinal still allows
 * subclasses.
 */
package com.syratec.inf.interfaces;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class SessionCrmId {

    Long crmId;
    String sessionId;

    public SessionCrmId(Long crmId, String sessionId) {
        this.crmId = crmId;
        this.sessionId = sessionId;
    }
}
