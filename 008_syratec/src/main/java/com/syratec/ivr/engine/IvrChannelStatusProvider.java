package com.syratec.ivr.engine;

import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.ivr.scheduler.ScheduleEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The status of every IVR channel of an account. Voice is always allowed; the visual channel and
 * the chat and email channels follow the account's configuration, read each time a status is
 * asked for; SMS and case need one of the text channels.
 */
public final class IvrChannelStatusProvider {

    private final Map<MediaType, IvrChannelStatus> statuses;

    private IvrChannelStatusProvider(Map<MediaType, IvrChannelStatus> statuses) {
        // Read-only view over the map that create builds.
        this.statuses = Collections.unmodifiableMap(statuses);
    }

    /**
     * The status by one fixed configuration, e.g. a snapshot taken for one validation.
     */
    public static IvrChannelStatusProvider create(IVRChannelConfig config) {
        // Every status reads this same object, so it changes only if the object's own values
        // change.
        return create(() -> config);
    }

    public static IvrChannelStatusProvider create(Supplier<IVRChannelConfig> config) {
        // EnumMap keeps MediaType's declaration order, so getStatuses and getEntries list channels
        // in that order.
        Map<MediaType, IvrChannelStatus> statuses = new EnumMap<MediaType, IvrChannelStatus>(MediaType.class);
        // Voice never reads the configuration; only the schedule entry can switch it off.
        statuses.put(MediaType.VOICE, new IvrChannelStatus(MediaType.VOICE,
                () -> true, ScheduleEntry::isVoiceChannelEnabled));
        statuses.put(MediaType.VISUAL, new IvrChannelStatus(MediaType.VISUAL,
                () -> config.get().isVisualChannelEnabled(), ScheduleEntry::isVisualChannelEnabled));
        statuses.put(MediaType.CHAT, new IvrChannelStatus(MediaType.CHAT,
                () -> config.get().isSccChatAllowed(), ScheduleEntry::isChatChannelEnabled));
        statuses.put(MediaType.EMAIL, new IvrChannelStatus(MediaType.EMAIL,
                () -> config.get().isSccEmailAllowed(), ScheduleEntry::isEmailChannelEnabled));
        // SMS and case have no account switch of their own; either text channel being enabled
        // allows them.
        statuses.put(MediaType.SMS, new IvrChannelStatus(MediaType.SMS,
                () -> config.get().isAnyTextChannelEnabled(), ScheduleEntry::isSmsChannelEnabled));
        // Third-party chat follows the chat allowance, and third-party offline email follows the
        // email allowance.
        statuses.put(MediaType.CHAT_ONLINE_THIRD_PARTY, new IvrChannelStatus(MediaType.CHAT_ONLINE_THIRD_PARTY,
                () -> config.get().isSccChatAllowed(), ScheduleEntry::isChatOnline3rdPartyEnabled));
        statuses.put(MediaType.EMAIL_OFFLINE_THIRD_PARTY, new IvrChannelStatus(MediaType.EMAIL_OFFLINE_THIRD_PARTY,
                () -> config.get().isSccEmailAllowed(), ScheduleEntry::isEmailOffline3rdPartyEnabled));
        statuses.put(MediaType.CASE, new IvrChannelStatus(MediaType.CASE,
                () -> config.get().isAnyTextChannelEnabled(), ScheduleEntry::isCaseChannelEnabled));
        return new IvrChannelStatusProvider(statuses);
    }

    public IvrChannelStatus getStatusFor(MediaType mediaType) {
        // Null for a media type that create did not put in.
        return statuses.get(mediaType);
    }

    public Collection<IvrChannelStatus> getStatuses() {
        // The collection and the set below are read-only views of the same map.
        return statuses.values();
    }

    public Set<Map.Entry<MediaType, IvrChannelStatus>> getEntries() {
        return statuses.entrySet();
    }
}
