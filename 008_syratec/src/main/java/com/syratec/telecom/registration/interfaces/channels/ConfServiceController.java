/*
 * Conference control addressed by conference service ID rather than by channel. It lists the
 * service's conference channels and those in use, creates and deletes conferences on a given
 * board, manages participants and their roles, and registers listeners.
 */
package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.interfaces.ConferenceChannelInfo;

import java.util.Collection;

/**
 * Controller for conferencing channel
 *
 */
public interface ConfServiceController {

    Collection<ConferenceChannelInfo> getConferenceChannels(Long serviceId);

    Collection<ConferenceChannelInfo> getConferenceChannelsInUse(Long serviceId);

    int resetMaxResourceUsed(Long serviceId);

    int createConference(long serviceId, int boardId, long channelId, ConferenceChannel.ConfereeRole confereeRole, String name, boolean closed);

    int deleteConference(long serviceId, int conferenceId);

    int addToConference(long serviceId, int conferenceId, long channelId, ConferenceChannel.ConfereeRole confereeRole);

    int removeFromConference(long serviceId, int conferenceId, long channelId);

    ConferenceChannel.ConfereeRole getParticipantRole(long serviceId, int conferenceId, long channelId);

    /**
     * Reports which board hosts a given conference of the service.
     */
    int getBoardId(long serviceId, int conferenceId);

    void addChannelListener(long serviceId);

    void removeChannelListener(long serviceId);

    /**
     * Looks up a conference channel registration ID from a channel ID.
     */
    long getConfChannelRegId(long channelId);
}
