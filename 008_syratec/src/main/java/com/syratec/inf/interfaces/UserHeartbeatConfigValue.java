/*
 * Immutable holder of three heartbeat settings, set once in the constructor and read through
 * getters, with value equality over all three.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * How a user's desktop is watched through heartbeats: whether its pongs are checked, how long one
 * may be awaited, and whether the server's settings win over the user's.
 */
public class UserHeartbeatConfigValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Milliseconds, going by the name; every field is a wrapper type and null is stored as given,
     * with no default filled in.
     */
    private final Long heartbeatPongTimeoutMSec;
    private final Boolean checkHeartbeatPong;
    private final Boolean vccConfigHasHighPriority;

    public UserHeartbeatConfigValue(Long heartbeatPongTimeoutMSec, Boolean checkHeartbeatPong, Boolean vccConfigHasHighPriority) {
        this.heartbeatPongTimeoutMSec = heartbeatPongTimeoutMSec;
        this.checkHeartbeatPong = checkHeartbeatPong;
        this.vccConfigHasHighPriority = vccConfigHasHighPriority;
    }

    public Long getHeartbeatPongTimeoutMSec() {
        return heartbeatPongTimeoutMSec;
    }

    public Boolean getCheckHeartbeatPong() {
        return checkHeartbeatPong;
    }

    public Boolean getVccConfigHasHighPriority() {
        return vccConfigHasHighPriority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserHeartbeatConfigValue)) {
            return false;
        }
        UserHeartbeatConfigValue other = (UserHeartbeatConfigValue) o;
        // Null matches null through Objects.equals, so two configs with the same fields left null
        // are equal.
        return Objects.equals(heartbeatPongTimeoutMSec, other.heartbeatPongTimeoutMSec)
            && Objects.equals(checkHeartbeatPong, other.checkHeartbeatPong)
            && Objects.equals(vccConfigHasHighPriority, other.vccConfigHasHighPriority);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, nulls included, so equal configs hash
        // alike.
        return Objects.hash(heartbeatPongTimeoutMSec, checkHeartbeatPong, vccConfigHasHighPriority);
    }

    @Override
    public String toString() {
        return "UserHeartbeatConfigValue[pongTimeout=" + heartbeatPongTimeoutMSec + ", checkPong=" + checkHeartbeatPong
            + ", vccConfigHasHighPriority=" + vccConfigHasHighPriority + "]";
    }
}
