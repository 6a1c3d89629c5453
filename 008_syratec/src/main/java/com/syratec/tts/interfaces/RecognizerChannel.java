package com.syratec.tts.interfaces;

import java.util.Map;

import org.mrcp4j.message.header.MrcpHeaderName;

/**
 * RTP channel to ASR service. Use one per call。
 * Recognition start only when last param is true。Recognizing is occur only one time per session.
 */
public interface RecognizerChannel {
    /**
     * DELAYED_MEDIA, NO_MEDIA and MEDIA select how recognize(String[], RecognizeMode) starts; the
     * boolean Recognize overloads start recognition only when their last argument is true.
     */
    public enum RecognizeMode {DELAYED_MEDIA, NO_MEDIA, MEDIA};

    public void setListener(RecognizerChannelListener listener);
    /**
     * The flag lets the caller state whether a listener that is not active may be overridden.
     */
    public void setListener(RecognizerChannelListener listener, boolean overrideNonActive);
    public boolean isClosed();

    /**
     * Sends a binary machine readable grammar file definition to server.<br>
     * Results of recognition sent to RecognizerChannelListener.
     * Recognition start only when last param is true. Recognizing is occur only one time per session.
     */
    public void DefineGrammer(String grammer, String data) throws TtsException;
    public void DefineGrammerBuiltin(String data) throws TtsException;
    public void Recognize(String url, boolean startRecognizer) throws TtsException;
    public void Recognize(String[] grammar, boolean startRecognizer) throws TtsException;
    /**
     * Lower-case variant that takes a mode instead of the startRecognizer flag.
     */
    public void recognize(String[] grammar, RecognizeMode recognizeMode) throws TtsException;
    public void Recognize(String grammar, String hint, boolean startRecognizer) throws TtsException;
    public void Interpret(String str) throws TtsException;
    public void StartInputTimers() throws TtsException;

    /**
     * Please note, you have to use this method only if you know what are you doing!
     * This means that you have to be familiar with MRCP protocol
     * @return map with headers. Key is header name, value is header value
     */
    public Map<MrcpHeaderName, String> getMrcpHeaders();
    /**
     * Headers set here follow MRCP rules; keys are header names, values are raw header values.
     */
    public void                        setMrcpHeaders(Map<MrcpHeaderName, String> mrcpHeaders);
}
