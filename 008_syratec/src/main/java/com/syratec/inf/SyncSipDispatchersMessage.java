/*
 * Field-less config update message; only subclasses and package classes can construct it.
 */
package com.syratec.inf;

public class SyncSipDispatchersMessage extends ConfigUpdateMessage {

    protected SyncSipDispatchersMessage(Object source) {
        super(source);
    }

}
