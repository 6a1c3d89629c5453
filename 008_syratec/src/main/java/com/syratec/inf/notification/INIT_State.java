/*
 * First state; overrides nothing, so every event is logged and ignored.
 */
package com.syratec.inf.notification;

/**
 * Initial state.
 *
 *
 */
class INIT_State extends ReconnectState {

    INIT_State(NotificationService ns) {
        super("INIT", ns);
    }

}
