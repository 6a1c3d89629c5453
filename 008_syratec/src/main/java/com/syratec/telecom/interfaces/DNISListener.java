/*
 * Receives an incoming call's network event and call data, reports a campaign id, and answers
 * false for isNewPlatform unless overridden.
 */
package com.syratec.telecom.interfaces;

import com.syratec.telecom.CallData;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;

public interface DNISListener {

  IncomingNotificationResult onIncomingCall(NetworkEvent networkEvent, CallData callData);

  Long getCampaignId();

  default boolean isNewPlatform() {
    return false;
  }
}
