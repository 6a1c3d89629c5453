/*
 * Wraps created, updated and removed cloud client id pairs in a config update message; the base
 * class stores them as a payload string, and getChanges decodes that string again on each call.
 */
package com.syratec.sat.notifications;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Set;

public class CloudClientUpdatedMessage extends JsonConfigUpdatedMessage<CloudClientUpdatedMessage.CloudClientChanges> {
    private static final long serialVersionUID = 1;

    public CloudClientUpdatedMessage(CloudClientChanges data) {
        super(data);
    }

    public CloudClientChanges getChanges() {
        return getData(CloudClientChanges.class);
    }

    @Override
    public String toString() {
        return "CloudClientUpdatedMessage(super=" + super.toString() + ")";
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class CloudClientChanges {
        /**
         * Lombok equals covers both ids, so two entries with env 3 and client 7 count once in a
         * set.
         */
        private Set<CloudClientData> created;
        private Set<CloudClientData> updated;
        private Set<CloudClientData> removed;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class CloudClientData {
        private long cloudEnvId;
        private long cloudClientId;
    }
}
