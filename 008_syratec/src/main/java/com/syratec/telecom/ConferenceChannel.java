package com.syratec.telecom;

/**
 * A conference (mixer) resource of a board. Conference ids and integer results are negative on
 * failure.
 */
public interface ConferenceChannel extends RegisterChannel {

    /** What a participant may do in a conference. */
    enum ConfereeRole {
        /** Hears everyone and is heard by everyone. */
        REGULAR_ROLE,
        /** Hears everyone and is heard by no one. */
        SILENT_ROLE,
        /** Heard only by the pupil. */
        COACH_ROLE,
        /** Hears everyone; heard by everyone. Its coach is heard by it alone. */
        PUPIL_ROLE
    }

    /**
     * Returns the new conference id, negative on failure; the other calls take that id.
     */
    int createConference(Channel ch, ConfereeRole role, String callid, boolean generateSignal);

    int deleteConference(int conferenceId);

    int addToConference(int conferenceId, Channel channel, ConfereeRole role);

    int changeConfereeRole(int conferenceId, Channel channel, ConfereeRole role);

    /**
     * Gives the role a channel was added with, or last changed to.
     */
    ConfereeRole getParticipantRole(Channel channel);

    int removeFromConference(int conferenceId, Channel channel);

    int getAvailableResourceCount();

    int getResourceCount();

    int getMaxResourceUsed();

    int resetMaxResourceUsed();
}
