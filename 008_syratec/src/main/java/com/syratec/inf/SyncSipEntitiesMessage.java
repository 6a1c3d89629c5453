/*
 * Field-less config update message that carries only the source passed to its constructor.
 */
package com.syratec.inf;

public class SyncSipEntitiesMessage extends ConfigUpdateMessage {

    private static final long serialVersionUID = -2920455919053846198L;

    public SyncSipEntitiesMessage(Object source) {
        super(source);
    }

}
