package com.syratec.ivr.engine;

import com.syratec.ivr.scheduler.ScheduleEntry;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Whether one IVR channel may be used: the account must allow the channel, and a schedule entry
 * must switch it on.
 */
public class IvrChannelStatus {

    private final MediaType mediaType;
    private final BooleanSupplier enabledForDomain;
    private final Predicate<ScheduleEntry> enabledInEntry;

    /**
     * Package-private: statuses are built inside the engine package, e.g. by
     * IvrChannelStatusProvider.
     */
    IvrChannelStatus(MediaType mediaType, BooleanSupplier enabledForDomain, Predicate<ScheduleEntry> enabledInEntry) {
        this.mediaType = mediaType;
        this.enabledForDomain = enabledForDomain;
        this.enabledInEntry = enabledInEntry;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Whether the account allows the channel; read anew on each call.
     */
    public boolean isChannelEnabledForDomain() {
        // The supplier is asked on every call, so a change in the account's configuration shows
        // without a new status.
        return enabledForDomain.getAsBoolean();
    }

    /**
     * Whether the entry switches the channel on, whatever the account allows.
     */
    public boolean isChannelEnabledInEntry(ScheduleEntry entry) {
        return enabledInEntry.test(entry);
    }

    /**
     * Whether the channel is both allowed and switched on by the entry.
     */
    public boolean isEnabled(ScheduleEntry entry) {
        // Short-circuit: the entry is tested only when the account allows the channel.
        return isChannelEnabledForDomain() && isChannelEnabledInEntry(entry);
    }

    @Override
    public String toString() {
        return "IvrChannelStatus{" + mediaType + "}";
    }
}
