/*
 * Config update message with no state of its own; the source goes to ConfigUpdateMessage.
 */
package com.syratec.inf;

public class SyncSipProvidersMessage extends ConfigUpdateMessage {

    private static final long serialVersionUID = 4728294841111164109L;

    public SyncSipProvidersMessage(Object source) {
        super(source);
    }

}
