/*
 * Plays one dual-frequency tone on the call's IVR channel, using the frequencies and duration from
 * the DTMF parameters. A negative playTone result becomes an AcceptanceToneException.
 */
package com.syratec.cc.cm;

import com.syratec.cc.app.AppTCall;

class BeepTonePlayer extends AcceptanceTonePlayerBase {

    private final DTMFParams dtmfData;

    public BeepTonePlayer(AppTCall tCall, DTMFParams dtmfData) throws AcceptanceToneException {
        super(tCall, null);
        this.dtmfData = dtmfData;
    }

    @Override
    protected void playImpl() throws AcceptanceToneException {
        if (ivrChan().playTone(dtmfData.freq1, dtmfData.freq2, 0, 0, dtmfData.duration) < 0) {
            throw new AcceptanceToneException("Can't playTone on IVR channel");
        }
    }
}
