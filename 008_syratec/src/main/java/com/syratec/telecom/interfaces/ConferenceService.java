package com.syratec.telecom.interfaces;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.ConferenceChannelNotFoundException;

import java.util.Collection;

/**
 * The conferences of a telephony host: a conference is made on a board's conference channel and
 * identified by the id createConference returns. Integer results are negative on failure.
 */
public interface ConferenceService {

    int createConference(int boardId, Channel channel, ConferenceChannel.ConfereeRole role, String callId,
            boolean generateSignal);

    /**
     * Like the other int results, this is negative on failure.
     */
    int deleteConference(int conferenceId);

    void deleteConferences();

    /**
     * Negative on failure, for example for an unknown conference id.
     */
    int addToConference(int conferenceId, Channel channel, ConferenceChannel.ConfereeRole role);

    int removeFromConference(int conferenceId, Channel channel);

    ConferenceChannel.ConfereeRole getParticipantRole(int conferenceId, Channel channel);

    /** The board the conference runs on. */
    int getBoardId(int conferenceId);

    /** The registration id of the conference channel that holds the conference. */
    long getConfChannelRegId(long conferenceId) throws ConferenceChannelNotFoundException;

    /** The conference channels (on the core side, as ConferenceChannelInfo). */
    @SuppressWarnings("rawtypes")
    Collection getConferenceChannels();

    /**
     * Raw like getConferenceChannels; on the core side its items are ConferenceChannelInfo too.
     */
    @SuppressWarnings("rawtypes")
    Collection getConferenceChannelsInUse();

    /** Clears the peak of used conference resources and returns it. */
    int resetMaxResourceUsed();
}
