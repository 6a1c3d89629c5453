/*
 * Carries a set of partition ids as the payload of a config-updated notification, handing it to
 * the parent when built and reading it back typed through getData.
 */
package com.syratec.sat.notifications;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@ToString(callSuper = true)
public class DNISUpdateMessage extends JsonConfigUpdatedMessage<DNISUpdateMessage.DNISChanges> {
    private static final long serialVersionUID = 1L;

    public DNISUpdateMessage(DNISChanges changes) {
        super(changes);
    }

    public DNISChanges getChanges() {
        return getData(DNISChanges.class);
    }

    @AllArgsConstructor
    @Data
    public static class DNISChanges {
        private final Set<Long> partitionIds;
        /**
         * The no-argument form starts with an empty set, so partitionIds is not null.
         */
        public DNISChanges() {
            this(new HashSet<>());
        }
    }
}
