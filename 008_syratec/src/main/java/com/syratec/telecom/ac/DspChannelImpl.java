package com.syratec.telecom.ac;

import com.syratec.telecom.CallData;
import com.syratec.telecom.MediaChannel;

/**
 * A DSP (media) channel of a board.
 */
public abstract class DspChannelImpl extends ACChannel implements MediaChannel {

    /** The call the channel serves. */
    public final CallData calldata = new CallData();

    protected DspChannelImpl(ACBoard board, int chanId) {
        // A DSP channel belongs to no trunk, hence B channel -1 and mode DSP.
        super(board, chanId, -1, ACUtils.DSP);
    }
}
