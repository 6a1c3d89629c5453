package com.syratec.nice.imm;

/**
 * The IMM event packages a CTI link can subscribe to.
 */
public enum ImmPackage {
    /**
     * Kept in EnumSets, so the constants' order is the order the sets iterate in.
     */
    CALL_STATE,
    AGENT_STATUS
}
