/*
 * Configuration update message that passes its source object to the parent and also carries a NAS
 * id.
 */
package com.syratec.inf;

public class NASUpdateMessage
    extends ConfigUpdateMessage {

    private static final long serialVersionUID = 1L;

    private final long nasId;

    public NASUpdateMessage(Object obj, long nasId) {
        super(obj);
        this.nasId = nasId;
    }

    public long getNasId() {
        return nasId;
    }
}
