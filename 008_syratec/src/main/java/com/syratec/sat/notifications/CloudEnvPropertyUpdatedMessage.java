/*
 * Wraps created, updated and removed property id pairs, each tied to its cloud environment, in a
 * config update message whose base class keeps them as a payload string.
 */
package com.syratec.sat.notifications;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Set;

public class CloudEnvPropertyUpdatedMessage extends JsonConfigUpdatedMessage<CloudEnvPropertyUpdatedMessage.CloudEnvPropertyChanges> {
    private static final long serialVersionUID = 1L;

    public CloudEnvPropertyUpdatedMessage(CloudEnvPropertyChanges data) {
        super(data);
    }

    public CloudEnvPropertyChanges getChanges() {
        return getData(CloudEnvPropertyChanges.class);
    }

    @Override
    public String toString() {
        // Prefixes the base class text, which lists only the payload, so logs show which message
        // type carried the changes.
        return "CloudEnvPropertyUpdatedMessage(super=" + super.toString() + ")";
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class CloudEnvPropertyChanges {
        private Set<CloudEnvPropertyData> created;
        private Set<CloudEnvPropertyData> updated;
        private Set<CloudEnvPropertyData> removed;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class CloudEnvPropertyData {
        private long cloudEnvId;
        private long cloudEnvPropertyId;
    }
}
