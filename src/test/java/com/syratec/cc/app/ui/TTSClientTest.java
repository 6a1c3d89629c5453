/*
 * Drives a TTS client whose executor runs jobs on the calling thread, with stubbed media, TTS
 * service and license manager. The test speaks, stops, then reports a speak failure. It checks
 * that the listener is still told the speech completed exactly once.
 */
package com.syratec.cc.app.ui;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.cc.spi.tts.TtsAsrLicenseManager;
import com.syratec.inf.SecureValue;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.TTSParams;
import com.syratec.tts.interfaces.TtsChannel;
import com.syratec.tts.interfaces.TtsClientService;

import org.junit.jupiter.api.Test;

class TTSClientTest {

    @Test
    void speakFailureAfterStopIsReportedToTheListener() throws Exception {
        AppTCall tCall = mock(AppTCall.class);
        RtpMediaLeg rtpLeg = mock(RtpMediaLeg.class);
        // The client is expected to obtain its media leg from the call and open its TTS channel on
        // that leg's RTP channel.
        when(tCall.createRtpLeg()).thenReturn(rtpLeg);
        when(rtpLeg.getChannel()).thenReturn(mock(RtpChannel.class));
        TtsClientService ttsService = mock(TtsClientService.class);
        when(ttsService.Open(anyLong(), any(RtpChannel.class), anyBoolean())).thenReturn(mock(TtsChannel.class));
        TtsAsrLicenseManager licenses = mock(TtsAsrLicenseManager.class);
        // A free license lets speaking start without a paid license check.
        when(licenses.acquireTtsLicense(anyString())).thenReturn(TtsAsrLicenseManager.LicenseType.FREE_TTS);
        // Runnable::run executes each submitted job immediately on the test thread, so every call
        // below has finished before the next one runs.
        TTSClient client = new TTSClient(1L, ttsService, tCall, Runnable::run, "tts", licenses);
        TTSCallListener listener = mock(TTSCallListener.class);

        client.onSpeakTTS(listener, new TTSParams(SecureValue.create(false, "hello"), 0, null, false));
        client.onStopTTS();
        // The failure arrives after the stop, as a late notice from the TTS side.
        client.OnSpeakFailed();

        // Mockito's default count means exactly one completion, with any result cause.
        verify(listener).onSpeakComplete(any(ResultCause.class));
    }
}
