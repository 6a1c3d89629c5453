/*
 * A config update message that carries one domain id, fixed at construction, alongside its source.
 */
package com.syratec.inf;

public class DomainFileReplicationsUpdateMessage extends ConfigUpdateMessage {
    private final long domainId;

    public DomainFileReplicationsUpdateMessage(Object source, long domainId) {
        super (source);
        this.domainId = domainId;
    }

    public long getDomainId() {
        return domainId;
    }
}
