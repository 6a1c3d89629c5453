package com.syratec.telecom.interfaces;

import com.syratec.inf.maintenance.pool.RemoveResult;
import com.syratec.telecom.Channel;
import com.syratec.telecom.DelayableWrapperFactory;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.telecom.SlidingUtilizationStatistics;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.WrapperFactory;

import java.util.Iterator;
import java.util.Set;

/**
 * Allocation and release of media and PSTN channels, DNIS listener registration, hold requestors
 * and conference services for one telephony host.
 */
public interface ChannelsService
{

  /**
   * Source-control revision marker kept as a constant string; no code shown reads it.
   */
  public static final String RCSID = "$Id: //releases/7.X/mainframe/construct/source/java/com/syratec/telecom/interfaces/ChannelService.java#2 $";

  void registerMediaChannel( long chStruct, int chType, int boardId );

  RemoveResult unregisterMediaChannel( int chType, int boardId, long chStruct );

  MediaChannel getMediaChannel(
      Set<Integer> excludeNetSwitchIds,
      VoiceChannel voiceChannel,
      ChannelMode mode);

  MediaChannel getMediaChannelNotColocated(Set<Integer> excludeNetSwitchIds,
      VoiceChannel voiceChannel, ChannelMode mode);

  /**
   * Returns the reserved channel's id as a Long, which is the value later passed to
   * releaseReservedMediaChannel.
   */
  Long reserveMediaChannel( int chType, boolean preferHardware, int zoneId );

  /**
   * @param channelId Must be Long(struct chan pointer) on SwitchBoard (old v-board native channels) and  Long(mediaId) on audiocodes/vboard (new v-board)
   * @param chType must be 0 for PSTN (or SWITCH_CH_PSTN const) and 1 for RTP (or SWITCH_CH_RTP const)
   * */
  void releaseReservedMediaChannel(long channelId, int chType );

  /**
   * @param chType must be 0 for PSTN (or SWITCH_CH_PSTN const) and 1 for RTP (or SWITCH_CH_RTP const)
   * @param boardIdMediaId must be null (for v-board) or Long(Board Id) for Old board
   * */
  void releaseMediaChannel(int chType, Long boardIdMediaId);

  /**
   * Release overload that takes the channel object itself rather than a type code and id.
   */
  void releaseMediaChannel( Channel channel );

  void registerPstnChannel( long chStruct, String groupName, int boardId );

  /**
   * Takes the channel struct boxed as Long, unlike registerPstnChannel which takes a primitive
   * long.
   */
  boolean unregisterPstnChannel(String groupName, int boardId, Long chStruct);

  PstnChannelAllocationResult getPstnChannel( String groupName );

  PstnChannelAllocationResult getPstnChannel(
      String groupName,
      boolean preferHardware );

  Iterable< PstnChannelAllocationResult > getPstnChannels(
      Channel channel,
      String groupName,
      boolean preferHardware );

  /**
   * Variant taking an iterator of group names rather than a single group.
   */
  PstnChannelAllocationResult getPstnChannel(
      Channel channel,
      Iterator<String> groupNames,
      boolean preferHardware );

  PstnChannelAllocationResult getInboundPstnChannel(String groupName, Long channelId);

  void releasePstnChannel(PstnChannel pstnUrl);

  /**
   * Throws TelecomException when registration fails; the id and incremental flag go with the
   * listener.
   */
  void addDNISListener(
      String dnis,
      DNISListener dl,
      long id,
      boolean incrementalRegistration )
      throws TelecomException;

  void removeDNISListener( DNISListener dl );

  /**
   * Throws TelecomException when the requestor cannot be added.
   */
  void addHoldRequestor(Object requestor, String textId) throws TelecomException;

  void removeHoldRequestor(Object requestor);

  void resetHoldThreads();

  String getTelephonyHostName();

  void dropAllRegistrations();

  /**
   * PSTN wrappers are keyed by String, media wrappers by Integer.
   */
  void setPstnChannelsFactory(
      DelayableWrapperFactory<PstnChannel, String> factory);

  void setMediaChannelsFactory( WrapperFactory<MediaChannel, Integer> factory );

  SlidingUtilizationStatistics getSlidingStatisitcs();

  ConferenceService getConferenceService();

  void addConferenceService(ConferenceService service);

  void removeConferenceService(ConferenceService service);
}
