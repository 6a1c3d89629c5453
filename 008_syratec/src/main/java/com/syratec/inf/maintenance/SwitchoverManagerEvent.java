package com.syratec.inf.maintenance;

/**
 * Events driving the switchover state machine; comments name which host receives each one.
 */
public enum SwitchoverManagerEvent
{
    /** Shutdown maintenance mode, stop all processing. Received by all nodes */
    MGR_SHUTDOWN_REQ,
    /** some info related to self, may be self died and being brought up by Watcher or active vmgr status changed */
    SELF_UP,
    /** some info related to self, may be self died and being brought up by Watcher */
    SELF_DOWN_REQ,
    /** fired on peer going down, Received by all nodes */
    PEER_DOWN,
    /** fired on peer restarting, Received by all nodes */
    PEER_RESET,
    /** fired on connection gone */
    MNT_DISCONNECT,
    /** Received by maintenance mode host */
    MNT_CONNECT_REQ,
    /** Received by maintenance mode host after MNT_CONNECT_REQ if rejection is not received */
    MNT_CONNECT_TO,
    /** Received by backup host to replace non-grasefully MNT_DISCONNECT */
    CONNECT_REJ,
    /** Received by primary host */
    PRIM_CONNECT_REQ,
    /** Received by both peers */
    SWITCHOVER_SCHED,
    /** Received by both peers */
    START_QUICK_SWITCHOVER,
    /** Received by both peers */
    START_SWITCHOVER,
    /** Received by maintenance mode host */
    SWITCHOVER_MAINTENANCE_REQ,
    /** Received by primary host */
    SWITCHOVER_PRIMARY_REQ,
    /** Received by both hosts, but MUST by primary up to this moment */
    SWITCHOVER_STARTED,
    /** Received by maintenance mode host */
    SWITCHOVER_START_TO,
    /** Received by primary host */
    RESOURCE_RELEASED,
    /** Received by maintenance mode host */
    RESOURCE_ACCEPTED,
    /** Received by maintenance mode host */
    RESOURCE_MIGRATED,
    /** Received by both hosts */
    SWITCHOVER_CANCEL,
    /** Received by primary host */
    SWITCHOVER_COMPLETE_REQ,
    /** Received by maintenance mode host */
    SWITCHOVER_COMPLETE_REQ_TO,
    /** Received by maintenance mode host */
    SWITCHOVER_PRIM_COMPLETED,
    /** Received by both hosts */
    SWITCHOVER_MAINT_COMPLETED, FAILED,
}
