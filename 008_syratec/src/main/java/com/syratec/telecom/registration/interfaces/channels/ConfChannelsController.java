/*
 * Conference operations added to the common channel controller and addressed by channel ID. They
 * create and delete conferences, add and remove participants and change their roles, and read
 * resource counts. Conferences are named by an int ID and participants by Long IDs, and all but
 * the role lookup return an int.
 */
package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.ConferenceChannel;

/**
 * Controller for conferencing channel
 * 
 */
public interface ConfChannelsController extends CommonChannelsController {

  public int createConference(Long channelId, Long confServiceId, ConferenceChannel.ConfereeRole role, String name, boolean startForced);

  public int deleteConference(Long channelId, int confId);

  public int getAvailableResourceCount(Long channelId);

  public int getResourceCount(Long channelId);

  public int getMaxResourceUsed(Long channelId);

  public int resetMaxResourceUsed(Long channelId);

  public int removeFromConference(Long channelId, int confId, Long participantId);

  public int addToConference(Long channelId, int confId, Long participantId, ConferenceChannel.ConfereeRole role);

  public int changeConfereeRole(Long channelId, int confId, Long participantId, ConferenceChannel.ConfereeRole role);

  public ConferenceChannel.ConfereeRole getParticipantRole(Long channelId, Long participantId);

}
