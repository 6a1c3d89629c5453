/*
 * Player parameters fixed to the RECORDING type; every other argument passes unchanged to
 * PlayerParams.
 */
package com.syratec.cc.cm;

public class RecordingPlayerParams extends PlayerParams {

    public RecordingPlayerParams(
            Long dbID, String filename, Long duration, long pauseTimeout,
            float resThresh) {
        super(Type.RECORDING, dbID, filename, duration, pauseTimeout,
                resThresh);
    }
}
