package com.syratec.telecom;

import com.syratec.telecom.interfaces.AnalyzeListener;

/**
 * A voice channel that can also analyze the far end (voice or tone detection).
 */
public interface IvrChannel extends VoiceChannel {

    void analyze(AnalyzeListener listener, AnalyzeParams params);

    /**
     * Settable, so call analysis can be turned off for a channel that could do it.
     */
    boolean canDoCallAnalysis();

    void setCanDoCallAnalysis(boolean canDoCallAnalysis);
}
