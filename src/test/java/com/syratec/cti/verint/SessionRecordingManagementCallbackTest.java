package com.syratec.cti.verint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cti.verint.ris.ContactManagement;
import com.syratec.cti.verint.ris.ContentType;
import com.syratec.cti.verint.ris.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SessionRecordingManagementCallbackTest {

    /** Answers pause requests as the recorder does and fails resume requests before sending. */
    private static final class Recorder implements SessionRecordingManagement {
        boolean accept;

        @Override
        public void startRecord(String agentID, ContactManagement.RestartSession restartSession, ResponseHandler handler) {
        }

        @Override
        public void stopRecord(String agentID, ContactManagement.RestartSession restartSession, ResponseHandler handler) {
        }

        @Override
        public void pauseRecord(String agentID, ContentType contentType, String requestor, ResponseHandler handler) {
            if (accept) {
                handler.onSuccess(true);
            } else {
                handler.onFailed(true, 1, "E1", "refused");
            }
        }

        @Override
        public void resumeRecord(String agentID, ContentType contentType, String requestor, ResponseHandler handler)
                throws SessionRecordingException {
            throw new SessionRecordingException(new IllegalStateException("not connected"));
        }

        @Override
        public void monitorContact(String agentID, ResponseHandler handler) {
        }

        @Override
        public void blockContact(String agentID, ResponseHandler handler) {
        }
    }

    private static SessionRecordingManagement.Callback recordTo(final List<String> outcomes) {
        return new SessionRecordingManagement.Callback() {
            @Override
            public void onAccept() {
                outcomes.add("accept");
            }

            @Override
            public void onReject() {
                outcomes.add("reject");
            }

            @Override
            public void onFailure(Throwable e) {
                outcomes.add("failure:" + e.getClass().getSimpleName());
            }
        };
    }

    @Test
    void theRecorderAnswerReachesTheCallback() {
        Recorder recorder = new Recorder();
        List<String> outcomes = new ArrayList<String>();
        recorder.accept = true;
        recorder.pauseRecord("7", ContentType.Audio, "agent", recordTo(outcomes));
        recorder.accept = false;
        recorder.pauseRecord("7", ContentType.Audio, "agent", recordTo(outcomes));
        recorder.resumeRecord("7", ContentType.Audio, "agent", recordTo(outcomes));
        assertEquals(List.of("accept", "reject", "failure:SessionRecordingException"), outcomes);
    }
}
