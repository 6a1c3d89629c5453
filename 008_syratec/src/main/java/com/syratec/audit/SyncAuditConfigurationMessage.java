/*
 * A configuration-update message; when AuditService receives it, AuditService resyncs its audit
 * Kafka configuration.
 */
package com.syratec.audit;

import com.syratec.inf.ConfigUpdateMessage;

public class SyncAuditConfigurationMessage extends ConfigUpdateMessage {
    private static final long serialVersionUID = 4573188147435493L;

    public SyncAuditConfigurationMessage(Object source) {
        super(source);
    }
}
