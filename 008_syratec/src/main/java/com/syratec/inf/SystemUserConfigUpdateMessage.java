package com.syratec.inf;

import com.syratec.dccom.ReplicationPositionProvider;
import com.syratec.messenger.InvocationParams;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Carries user events captured from database replication. The events can be replayed to a
 * {@link SystemUserUpdatedEventConsumer}.
 */
@VisibleForTesting
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SystemUserConfigUpdateMessage extends ConfigUpdateMessage {

    private static final long serialVersionUID = 1L;

    private final Collection<InvocationParams> events;

    /**
     * Requires the collection to be not null.
     */
    public SystemUserConfigUpdateMessage(Object source, @NonNull Collection<InvocationParams> events) {
        super(source);
        // The copy drops duplicate events while keeping their first order, and it throws on a null
        // element; the stored set cannot be changed later.
        this.events = ImmutableSet.copyOf(events);
    }

    /**
     * Visible for unit tests that supply their own ReplicationPositionProvider.
     *
     * @param replicationPositionProvider the provider of the replication position
     */
    @VisibleForTesting
    SystemUserConfigUpdateMessage(Object source, @NonNull Collection<InvocationParams> events,
                                  ReplicationPositionProvider replicationPositionProvider){
        // The parent class takes the replication position from this provider instead of its
        // default source.
        super(source, replicationPositionProvider);
        this.events = ImmutableSet.copyOf(events);
    }
}
