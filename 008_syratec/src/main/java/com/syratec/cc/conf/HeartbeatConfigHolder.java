/*
 * Maps a role name to one of three HeartbeatConfig instances given at construction; a null or
 * unrecognised role gets a new default HeartbeatConfig each time.
 */
package com.syratec.cc.conf;

import com.syratec.cc.interfaces.HeartbeatConfig;

/**
 * Heartbeat config manager class
 */
final class HeartbeatConfigHolder  {
    private final HeartbeatConfig adminConfig;
    private final HeartbeatConfig agentConfig;
    private final HeartbeatConfig supervisorConfig;

    public HeartbeatConfigHolder(HeartbeatConfig adminConfig, HeartbeatConfig agentConfig, HeartbeatConfig supervisorConfig) {
        this.adminConfig = adminConfig;
        this.agentConfig = agentConfig;
        this.supervisorConfig = supervisorConfig;
    }

    public HeartbeatConfig getHeartbeatConfig(String role) {
        // Switching on a null String throws NullPointerException, hence this check first.
        if (role == null) {
            return new HeartbeatConfig();
        }
        switch (role) {
            // Matching is exact and case-sensitive.
            case "DomainAdmin": return adminConfig;
            case "DomainSupervisor": return supervisorConfig;
            case "Agent": return agentConfig;
            default: return new HeartbeatConfig();
        }
    }
}
