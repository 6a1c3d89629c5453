/*
 * Reports created and removed links between a provider id and a TTS server id, packed into a
 * payload string by the base class; there is no updated set, since a link is nothing but its two
 * ids.
 */
package com.syratec.sat.notifications;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Set;

public class ProviderTtsServerRelationUpdatedMessage extends JsonConfigUpdatedMessage<ProviderTtsServerRelationUpdatedMessage.ProviderTtsServerRelationChanges> {
    private static final long serialVersionUID = 1;
    /**
     * Unlike the other messages it does not override toString, so logs show the base class form
     * with only the payload.
     */
    public ProviderTtsServerRelationUpdatedMessage(ProviderTtsServerRelationUpdatedMessage.ProviderTtsServerRelationChanges data) {
        super(data);
    }

    public ProviderTtsServerRelationUpdatedMessage.ProviderTtsServerRelationChanges getChanges() {
        return getData(ProviderTtsServerRelationUpdatedMessage.ProviderTtsServerRelationChanges.class);
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProviderTtsServerRelationChanges {
        private Set<ProviderTtsServerRelation> created;
        private Set<ProviderTtsServerRelation> removed;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProviderTtsServerRelation {
        private long providerId;
        private long ttsServerId;
    }
}
