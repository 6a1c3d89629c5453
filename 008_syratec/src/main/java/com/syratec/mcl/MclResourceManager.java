/*
 * Contract for handling an incoming call by DNIS and URL-addressed requests.
 */
package com.syratec.mcl;

import com.syratec.telecom.IncomingNotificationResult;

public interface MclResourceManager {

    IncomingNotificationResult onIncomingCall(String dnis);

    String handleMMRequest(String url, String data);
}
