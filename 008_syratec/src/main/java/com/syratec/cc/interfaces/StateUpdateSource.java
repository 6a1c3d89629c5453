/*
 * Constants tagging a state update's source; declaration order fixes ordinal().
 */
package com.syratec.cc.interfaces;

public enum StateUpdateSource {
    AGENT,
    AUTO_NOT_READY,
    HOOK_STATE_ERROR,
    INITIAL,
    NO_STATION,
    PERMISSION_REMOVED,
    PREVIEW_END_NOT_READY,
    REASON_CODE_DISABLED,
    SUPERVISOR
}
