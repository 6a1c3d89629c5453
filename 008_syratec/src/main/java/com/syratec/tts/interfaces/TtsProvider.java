package com.syratec.tts.interfaces;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.telecom.RtpChannel;

/**
 * Provides access to TTS service.
 */
public interface TtsProvider {
    /**
     * When the boolean loop argument is true the channel loops; this overload also takes a
     * listener at open time.
     */
    TtsChannel Open(Long sessionId, RtpChannel rtp, TtsChannelListener listener, boolean loop) throws TtsException;
    TtsChannel Open(Long sessionId, RtpChannel rtp, boolean loop) throws TtsException;
    /**
     * Timeout for Open, in milliseconds.
     */
    void setOpenTimeout(int miliseconds);

    void Close(TtsChannel ch);

    /**
     * Create returns an id that Generate, CancelFile and getFile then take.
     */
    long Create(Long sessionId, RemoteBlockFile file) throws TtsException;
    long Create(Long sessionId, String outputFileName) throws TtsException;
    
    /**
     * New method for acting with file and streaming. Use with file-like streams
     * Creates any stream; File instance for example as internal NullStream instance  
     * @return pointer to synthesis, thus, identifier
     * @throws TtsException
     */
    long Create(Long sessionId) throws TtsException;

    
    /**
     * Creates file-like stream for fetching locally
     * 
     * @param id that had been acquired by file creation
     * @param text - for internal stream mapping
     * @param listener - for notifications
     * @see Create()
     */
    void Generate(long id, String text, TtsFileListener listener) throws TtsException;

    /**
     * Cancels streaming and removes NullStream instance from the queue 
     */
    void CancelFile(long id) throws TtsException;

    /**
     * Returns the synthesized bytes for an id obtained from Create.
     */
    byte[] getFile(long id) throws TtsException;

    /**
     * When dtmf is true the recognizer channel also takes DTMF input besides speech.
     */
    RecognizerChannel OpenRecg(Long sessionId, RtpChannel rtp, RecognizerChannelListener listener, boolean loop, boolean dtmf) throws TtsException;
    RecognizerChannel OpenRecg(Long sessionId, RtpChannel rtp, boolean loop, boolean dtmf) throws TtsException;

    /**
     * Pairs with OpenRecg; TTS channels are closed with the other Close overload.
     */
    void Close(RecognizerChannel ch);
}
