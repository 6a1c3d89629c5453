/*
 * Plays a prompt on the IVR leg and passes the play outcome to the result listener. start bridges
 * the leg for transmit or duplex and plays with this handler as the play listener. A completed
 * play forwards its cause, a network error becomes a hardware-error result, and end of
 * transmission reports nothing. stop only asks the leg to stop.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.PlayOperationListener;

import org.slf4j.Logger;

class RecognizePlayHandler extends RecognizeMediaHandler implements PlayOperationListener {
    private static final String RCSID = "$Id: $"; //NOPMD

    RecognizePlayHandler(final MediaResultListener resultListener, final IvrMediaLeg mediaLeg, final Logger logger) {
        super(resultListener, mediaLeg, logger);
    }

    /**
     * msPlayTime is ignored; the cause goes to the listener unchanged.
     */
    public void onPlayResult(final Long msPlayTime, final ResultCause cause) {
        getResultListener().onMediaResult(cause);
    }

    public void onNetworkError() {
        getResultListener().onMediaResult(ResultCause.hardwareError());
    }

    public void onTransmissionEnded() {
        //do nothing on message end
    }

    @Override
    public void start(final MediaParams params) {
        getIvrLeg().bridge(ChannelMediaLeg.BridgeMode.TRANSMIT_OR_DUPLEX);
        // params must be a PlayParams or the cast throws.
        getIvrLeg().play(this, (PlayParams) params);
    }

    @Override
    public void stop() {
        getIvrLeg().stop();
    }

    @Override
    public String toString() {
        return "Play handler";
    }

}
