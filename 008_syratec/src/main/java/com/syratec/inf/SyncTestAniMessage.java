/*
 * Config update message with no state beyond the source given to the superclass.
 */
package com.syratec.inf;

public class SyncTestAniMessage extends ConfigUpdateMessage {

    private static final long serialVersionUID = -5299352016747132272L;

    public SyncTestAniMessage(Object source) {
        super(source);
    }

}
