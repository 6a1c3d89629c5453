/*
 * Sends a list of cloud environment ids whose settings were updated, packed into a payload string
 * by the base class and read back through getChanges.
 */
package com.syratec.sat.notifications;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

public class CloudEnvUpdatedMessage extends JsonConfigUpdatedMessage<CloudEnvUpdatedMessage.CloudEnvChanges> {
    private static final long serialVersionUID = 1;

    public CloudEnvUpdatedMessage(CloudEnvUpdatedMessage.CloudEnvChanges data) {
        super(data);
    }

    public CloudEnvUpdatedMessage.CloudEnvChanges getChanges() {
        return getData(CloudEnvUpdatedMessage.CloudEnvChanges.class);
    }

    @Override
    public String toString() {
        return "CloudEnvUpdatedMessage(super=" + super.toString() + ")";
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class CloudEnvChanges {
        /**
         * Because this is a list rather than a set, the same environment id may appear more than
         * once.
         */
        private List<CloudEnvUpdate> updated;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class CloudEnvUpdate {
        private long cloudEnvId;
    }
}
