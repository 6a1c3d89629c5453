/*
 * Session interface that joins web interaction, IVR session and ACD task events, and adds timeout
 * control, media-type and far-end connection queries.
 */
package com.syratec.cc.interaction;

import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.ivr.engine.MediaType;

/**
 * Web session service interface
 */
public interface VisualIvrSession extends WebInteraction, IvrSession, AcdTaskListener {
    void onTimeout(Runnable timeoutTask);

    void cancelTimer();

    void switchTimer(boolean enabled);

    MediaType getMediaType();

    boolean isFarEndConnected();
}
