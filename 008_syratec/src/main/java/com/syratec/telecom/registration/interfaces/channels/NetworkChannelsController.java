package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.CallData;
import com.syratec.telecom.DialParams;

/**
 * Controller for network channel (PSTN or media)
 * 
 */
public interface NetworkChannelsController extends CommonChannelsController {

  /**
   * @param channelId
   * @return true if network connection was successfully established
   */
  public boolean hasConnection(Long channelId);

  public int acceptIncomingCall(Long channelId);

  /**
   * Synchronous dial returning call data; dialAsync reports through a callback operation id
   * instead.
   */
  public CallData dial(Long channelId, String ani, String dnis, boolean doCallAnalysis, int callAnalysisFlag, String portGroupName, int timeoutSec);

  /**
   * The result is delivered later under callbackOperationId; the returned int is an immediate
   * status.
   */
  public int dialAsync(Long channelId, Long callbackOperationId, DialParams dialParams, Long callParamsId);

  public int hangUp(Long channelId);

  public String getANI(Long channelId);

  public String getDNIS(Long channelId);

}
