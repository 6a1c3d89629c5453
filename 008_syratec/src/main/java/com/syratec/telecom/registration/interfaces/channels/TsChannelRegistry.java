package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.interfaces.ConferenceService;

/**
 * Interface that allows to find channel object by its registration ID
 * 
 */
public interface TsChannelRegistry {

  /**
   * Registers specified PSTN channel by registrationId
   * 
   * @param registrationId
   * @param channel
   * @return <B>true</B> if registration was successful
   */
  public boolean addPstnChannel(Long registrationId, PstnChannel channel);

  /**
   * Registers specified media channel by registrationId
   * 
   * @param registrationId
   * @param channel
   * @return <B>true</B> if registration was successful
   */
  public boolean addMediaChannel(Long registrationId, MediaChannel channel);

  /**
   * Registers specified Conference service or channel by registrationId
   * 
   * @param registrationId
   * @param serviceControllerToAdd
   * @param conferenceChannel
   * @return <B>true</B> if registration was successful
   */
  public boolean addConfSrv(Long registrationId, ConferenceService serviceControllerToAdd, ConferenceChannel conferenceChannel);

  /**
   * De-registers PSTN channel referenced by registration ID
   * 
   * @param registrationId
   * @return channel if it was registered or null
   */
  public PstnChannel removePstnChannel(Long registrationId);

  /**
   * De-registers media channel referenced by registration ID
   * 
   * @param registrationId
   * @return channel if it was registered or null
   */
  public MediaChannel removeMediaChannel(Long registrationId);

  /**
   * De-registers conference resource referenced by registration ID
   * 
   * @param registrationId
   * @return channel if it was registered or null
   */
  public ConferenceService removeConfSrv(Long registrationId, ConferenceChannel conferenceChannel);

  /**
   * Finders return null for an id that is not registered, as findRegistrationId does.
   */
  public PstnChannel findPstnChannel(Long registrationId);

  public MediaChannel findMediaChannel(Long registrationId);

  public ConferenceService findConfSrv(Long registrationId);

  public Channel findChannel(Long registrationId);

  /**
   * Finds registration Id (raw ID w/o board number) of requested channel
   * 
   * @param channel to search
   * @return registration ID or <B>null</B> if can't be found
   */
  public Long findRegistrationId(Channel channel);

}
