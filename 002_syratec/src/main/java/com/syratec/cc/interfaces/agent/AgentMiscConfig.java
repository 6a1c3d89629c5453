/*
 * Serializable miscellaneous settings. The two display flags are fixed at construction, while the
 * softphone default flags can change later through its setter. The shorter constructors chain into
 * the four-argument one, filling in the DEF_ constants, no overload and ClientAppType.BOTH. Lombok
 * generates getters, equals, hashCode and toString over all fields.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.cc.interfaces.ClientAppType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;

@Getter
@EqualsAndHashCode
@ToString
public class AgentMiscConfig implements Serializable {

    public static final boolean DEF_SHOW_DIAL_ATTEMPTS = false;

    public static final boolean DEF_DIALPAD_BEFORE_CONNECTION = false;

    private final boolean showDialAttempts;

    private final boolean dialpadBeforeConnection;

    private long softphoneDefaultFlags;
    private boolean isClientAppTypeOverloaded;
    private ClientAppType clientAppTypeOverload;

    public AgentMiscConfig() {
        this(DEF_SHOW_DIAL_ATTEMPTS, DEF_DIALPAD_BEFORE_CONNECTION);
    }

    public AgentMiscConfig(boolean showDialAttempts, boolean dialpadBeforeConnection) {
        this(showDialAttempts, dialpadBeforeConnection, false, ClientAppType.BOTH);
    }

    public AgentMiscConfig(
            boolean showDialAttempts,
            boolean dialpadBeforeConnection,
            boolean isClientAppTypeOverloaded,
            ClientAppType clientAppTypeOverload) {
        this.showDialAttempts = showDialAttempts;
        this.dialpadBeforeConnection = dialpadBeforeConnection;
        // All constructors chain through this one, so each starts with 3; only
        // setSoftphoneDefaultFlags changes it.
        this.softphoneDefaultFlags = 3L;
        this.isClientAppTypeOverloaded = isClientAppTypeOverloaded;
        this.clientAppTypeOverload = clientAppTypeOverload;

    }

    /**
     * This field takes part in equals and hashCode, so changing it changes the hash of an instance
     * already stored in a hash-based collection.
     */
    public void setSoftphoneDefaultFlags(long softphoneDefaultFlags) {
        this.softphoneDefaultFlags = softphoneDefaultFlags;
    }
}
