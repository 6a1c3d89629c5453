/*
 * Kinds of switchover events, with INVALID first so it has ordinal zero.
 */
package com.syratec.inf.maintenance;

enum SwitchoverEventType {
    INVALID,
    MAINTENANCE_HOST_CONNECTED,
    MAINTENANCE_HOST_DISCONNECTED,
    PREPARE_SWITCHOVER,
    ABOUT_TO_START_SWITCHOVER,
    START_SWITCHOVER,
    CANCEL_SWITCHOVER,
    COMPLETE_SWITCHOVER,
}
