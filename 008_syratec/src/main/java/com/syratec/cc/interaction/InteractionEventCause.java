/*
 * Outcome tags that an InteractionEvent carries, from success through errors to cancellation.
 */
package com.syratec.cc.interaction;

public enum InteractionEventCause {
    OK,
    END,
    SERVER_ERROR,
    VALIDATION_ERROR,
    CANCELED
}
