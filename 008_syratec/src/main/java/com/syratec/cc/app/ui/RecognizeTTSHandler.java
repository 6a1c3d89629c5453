/*
 * Speaks text through a TTS client and forwards the client's completion cause to the result
 * listener. start sets the IVR bridge to idle if a channel is allocated, then hands the TTSParams
 * to the client with this handler as callback. A TtsException during start closes the client and
 * is rethrown as RecognizeMediaException. If stopping fails, the handler reports OK itself so the
 * listener still receives a result.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.TTSParams;
import com.syratec.tts.interfaces.TtsException;

import java.util.concurrent.Executor;

import org.slf4j.Logger;

class RecognizeTTSHandler extends RecognizeMediaHandler implements TTSCallListener {
    private static final String RCSID = "$Id: $"; //NOPMD
    private final TTSClient ttsClient;
    private final Executor executor;

    RecognizeTTSHandler(final MediaResultListener resultListener, final IvrMediaLeg mediaLeg, final TTSClient ttsClient, final Executor executor,
            final Logger logger) {
        super(resultListener, mediaLeg, logger);
        this.ttsClient = ttsClient;
        this.executor = executor;
    }

    /**
     * Called by the TTS client when speech ends; the cause is passed through as given.
     */
    public void onSpeakComplete(final ResultCause resultCause) {
        getResultListener().onMediaResult(resultCause);
    }

    @Override
    public void start(final MediaParams params) throws RecognizeMediaException {
        getIvrLeg().bridgeIfAllocated(ChannelMediaLeg.BridgeMode.IDLE);
        try {
            // params must be a TTSParams or the cast throws before the client is called.
            ttsClient.onSpeakTTS(this, (TTSParams) params);
        } catch (final TtsException ex) {
            // Closing first means a failed start does not leave the client open before the caller
            // sees the exception.
            close();
            throw new RecognizeMediaException("Could not speak on TTS", ex);
        }
    }

    @Override
    public void stop() {
        try {
            ttsClient.onStopTTS();
        } catch (final TtsException ex) {
            getLogger().info("- exception on stop TTS ", ex);
            // The substitute OK result is sent on the executor, so the listener is not called from
            // within stop's own thread.
            executor.execute(new Runnable() {
                public void run() {
                    onSpeakComplete(ResultCause.OK());
                }
            });
        }
    }

    void close() {
        ttsClient.onCloseTTS();
    }

    @Override
    public String toString() {
        return "TTS handler";
    }
}
