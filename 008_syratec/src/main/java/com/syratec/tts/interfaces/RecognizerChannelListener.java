/*
 * Callback contract for a recognizer channel: recognition results with input, failures, start of
 * input and closure.
 */
package com.syratec.tts.interfaces;

import com.syratec.inf.SecureValue;

public interface RecognizerChannelListener {
    public static final int RECG_INPUT_TYPE_DTMF = 0;
    public static final int RECG_INPUT_TYPE_SPEECH = 1;
    
    /**
     * Values passed to OnClosed to tell whether the client or the server closed the channel.
     */
    public static final int CLOSE_BY_CLIENT = 0;
    public static final int CLOSE_BY_SERVER = 1;
     
    void OnRecognitionComplete(SecureValue result, String input);
    void OnRecognitionFailed(String error);
    void OnStartOfTheInput(int dtmfDefined);
    void OnClosed(int closedBy);
}
