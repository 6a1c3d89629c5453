/*
 * Media operations for a call: TTS, playback, digit collection, recording, music on hold and stop.
 * Each asynchronous operation takes a listener together with its parameter object and returns a
 * boolean.
 */
package com.syratec.cc.app.interfaces;

import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.tts.interfaces.TtsException;

public interface AppUICall {
   /**
    * The TTS methods declare TtsException, except stopTTS. The TTS session is opened with openTTS
    * and released with closeTTS.
    */
   boolean openTTS() throws TtsException;
   void closeTTS() throws TtsException;
   boolean stopTTS();
   boolean speakTTS(TTSCallListener listener, TTSParams params) throws TtsException;
   boolean play(PlayOperationListener listener, PlayParams params);
   boolean getDigits(DigitOperationListener listener, GetDigitParams params);
   boolean record(RecordOperationListener listener, RecordParams params);
   /**
    * Takes the music definition as a plain Object; this interface sets no type for it.
    */
   void playMOH(Object musicDef);
   void stop();
}
