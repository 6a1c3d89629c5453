/*
 * Config update message without fields of its own, passing its source to the parent class.
 */
package com.syratec.inf;

public class SyncSipRegistrationsMessage extends ConfigUpdateMessage {

    private static final long serialVersionUID = -5406990785777020515L;

    public SyncSipRegistrationsMessage(Object source) {
        super(source);
    }

}
