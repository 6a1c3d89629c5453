/*
 * Base for the handlers that play media during recognition. It holds the listener, IVR leg and
 * logger, which subclasses reach through the getters.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.telecom.MediaParams;

import org.slf4j.Logger;

/**
 * Common logic in media handlers in speech recognition
 */

abstract class RecognizeMediaHandler {

    private static final String RCSID = "$Id: $";

    private final MediaResultListener listener;
    private final IvrMediaLeg ivrLeg;
    private final Logger logger;

    protected RecognizeMediaHandler(MediaResultListener listener,
                                    IvrMediaLeg ivrLeg,
                                    Logger logger) {
        this.listener = listener;
        this.ivrLeg = ivrLeg;
        this.logger = logger;
    }

    protected MediaResultListener getResultListener() { return listener; }

    protected IvrMediaLeg getIvrLeg() { return ivrLeg; }

    protected Logger getLogger() { return logger; }

    /**
     * Begins output for one media item; a throw is passed on to RecognizeClient.startNextMedia.
     */
    public abstract void start(MediaParams params) throws RecognizeMediaException;

    public abstract void stop();

    /**
     * Does nothing by default. RecognizeClient calls it on every cached handler when the channel
     * closes.
     */
    void close() {  }
}
