/*
 * A config update message with no data beyond its source, sent to one named datacenter.
 */
package com.syratec.inf;

public class DataCenterNameChangedMessage extends ConfigUpdateMessage {
    public DataCenterNameChangedMessage(Object source) {
        super(source);
    }
}
