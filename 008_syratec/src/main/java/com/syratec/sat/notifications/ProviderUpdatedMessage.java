/*
 * Carries a list of provider ids whose records were updated, stored by the base class as a payload
 * string and decoded on each getChanges call.
 */
package com.syratec.sat.notifications;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

public class ProviderUpdatedMessage extends JsonConfigUpdatedMessage<ProviderUpdatedMessage.ProviderChanges> {
    private static final long serialVersionUID = 1;

    public ProviderUpdatedMessage(ProviderChanges data) {
        super(data);
    }

    public ProviderChanges getChanges() {
        return getData(ProviderChanges.class);
    }

    @Override
    public String toString() {
        return "ProviderUpdatedMessage(super=" + super.toString() + ")";
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProviderChanges {
        /**
         * Being a list, a provider id may repeat; nothing here removes duplicates.
         */
        private List<ProviderUpdate> updated;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProviderUpdate {
        private long providerId;
    }
}
