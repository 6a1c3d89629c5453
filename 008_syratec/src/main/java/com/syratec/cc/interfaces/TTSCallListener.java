package com.syratec.cc.interfaces;

import com.syratec.telecom.ResultCause;

/**
 * Listener for TTS session
 */
public interface TTSCallListener {
    /**
     * The method is called when speakComplete(EndCallback) method of synthesizer interface executed. So it means that
     * synthesizer implementation executed all needed JS code, generated wav file and played it for a caller
     *
     * @param resultCause result cause
     */
    public void onSpeakComplete(ResultCause resultCause);
}
