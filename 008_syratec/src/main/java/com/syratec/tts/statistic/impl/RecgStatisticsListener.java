package com.syratec.tts.statistic.impl;

public interface RecgStatisticsListener {
    /**
     * Called when ASR license was captured
     */
    void onLicenseCapture();

    /**
     * Called when ASR license freed
     */
    void onLicenseFree();

    /**
     * Called when
     * ASR answer type is speechnomatch or speechnoinput
     */
    void onRequestFail();

    /**
     * Called when
     * ASR answer type is speechrecoresults
     */
    void onRequestSuccessComplete();

    /**
     * Called when ASR answer was got and answer type is speechrecoresults,
     * passed time from RecognitionStart to speechrecoresults
     */
    void onRequestExecutionTimeChanged(long time);

    /**
     * Recognition request get license and send to ASR service, passed time from queue wait till license get
     */
    void onTimeInQueueChanged(long time);

    /**
     * Called when
     * a) new SessionRequest created
     * b) new RecognitionRequest created
     * c) ASR answer was really got
     */
    void onQueueLengthChanged();

    /**
     * Called when a request failed because of license reasons
     */
    void onRequestLicenseFail();

    /**
     * Called when a request failed because of a server problem
     */
    void onRequestServerFail();

    /**
     * Called when a request failed because of timeout
     */
    void onRequestTimeoutFail();
}
