/*
 * Joins network and voice control, adding a billing-group lookup and a far-end connection check.
 */
package com.syratec.telecom.registration.interfaces.channels;

public interface PstnChannelsController extends NetworkChannelsController, VoiceChannelsController {

  public String getBillingGroup(Long Id);

  public boolean isFarEndConnected(Long channelId);

}
