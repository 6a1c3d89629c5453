/*
 * Callbacks delivered for a registered channel, each keyed by registration ID, covering dropped
 * and incoming calls, channel shutdown, operation results and operation completion.
 */
package com.syratec.telecom.registration.interfaces;

public interface ListenerInvoker {
    
    /**
     * Integer tags that tell a dial result apart from an analysis result.
     */
    public static interface DialResponseType {
        public static final int DIAL_RESULT = 1;
        public static final int ANALYZE_RESULT = 2;
    }

    public void onCallDropped(long registrationId, String ANI, String DNIS, com.syratec.telecom.CallData callData);

    /**
     * 
     * @param registrationId
     * @param ANI
     * @param DNIS
     * @param callData
     * @return result of the incoming call notification
     */
    public com.syratec.telecom.IncomingNotificationResult onIncomingCall(long registrationId,
            String ANI, String DNIS, com.syratec.telecom.CallData callData);

    public void onChannelShutdown(long registrationId, com.syratec.telecom.ChannelShutdownState shutdownState);

    /**
     * Result values are passed untyped, as an object array.
     */
    public void sendOpResult(long registrationId, Object[] args);

    public void finishOperation(long registrationId);

}
