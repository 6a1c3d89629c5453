/*
 * Immutable event that carries only the id of the domain whose account changed.
 */
package com.syratec.cc.users.event;

import lombok.Value;

@Value
public class AccountChangedEvent {
    Long domainId;
}
