package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.AnalyzeParams;

/**
 * Controller for IVR channel controller (TDM or RTP)
 * 
 */
public interface IvrChannelsController extends VoiceChannelsController {

  /**
   * Checks whether call analysis was requested for this channel
   * 
   * @param channelId
   * @return true if analysis was requested
   */
  public boolean canDoCallAnalysis(Long channelId);

  /**
   * Sets the flag that canDoCallAnalysis reports for the channel.
   */
  public void setCanDoCallAnalysis(Long channelId, boolean state);

  /**
   * Result arrives asynchronously under operationId; see
   * ListenerInvoker.DialResponseType.ANALYZE_RESULT.
   */
  public void analyzeAsync(Long channelId, Long operationId, AnalyzeParams analyzeParams);

}
